/*
 * Takes a one-time snapshot of the local team's quest progress and shows it in a screen with a
 * header and two scrolling lists. The constructor creates the panels, scroll bars and close
 * button, then calls build(), which walks every chapter and quest once to fill stats, chapterRows
 * and recentRows, or sets unavailable. The panels' addWidgets turn those lists into row widgets.
 * onInit sizes the screen from the row counts, alignWidgets splits it into two columns, and
 * drawBackground paints the header. Clicking a chapter row closes this screen and opens that
 * chapter.
 */
package com.wellevo.misanthropyquestadditionsomg.client;

import com.wellevo.misanthropyquestadditionsomg.util.ChapterAccess;

import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.icon.Icons;
import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftblibrary.ui.NordTheme;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.PanelScrollBar;
import dev.ftb.mods.ftblibrary.ui.SimpleTextButton;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftblibrary.ui.WidgetLayout;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.util.TooltipList;
import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.client.gui.FTBQuestsTheme;
import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.Task;
import dev.ftb.mods.ftbquests.quest.theme.property.ThemeProperties;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Quest progress overview: the overall numbers with a progress bar, a per-chapter progress list on the left,
 * and the most recently completed quests on the right.
 *
 * <p>All data is collected once at construction as a snapshot.
 */
public final class QuestStatsScreen extends BaseScreen {

	/**
	 * Upper bound on the screen width in pixels; onInit also caps the width at 90 percent of the
	 * screen.
	 */
	private static final int MAX_W = 348;
	/** Rows per panel before it scrolls. */
	private static final int VISIBLE_ROWS = 9;
	/**
	 * Vertical space kept above the panels for the title, progress bar, stat grid, divider and
	 * headings. The last header text is drawn at PAD + 49 = 55, so 66 leaves room below it.
	 */
	private static final int HEADER_H = 66;
	private static final int ROW_H = 13;
	private static final int PAD = 6;
	private static final int GUTTER = 14;
	private static final int SCROLLBAR_W = 6;
	/**
	 * Width of the small progress bar drawn at the right end of each chapter row.
	 */
	private static final int BAR_W = 34;

	private static final Color4I HOVER = Color4I.WHITE.withAlpha(30);
	private static final Color4I BAR_BG = Color4I.BLACK.withAlpha(140);
	private static final Color4I DIM = Color4I.GRAY;

	private static final Component TITLE = Component.m_237115_("misanthropyquestadditionsomg.stats.title");
	private static final Component CHAPTERS_HEADING = Component.m_237115_("misanthropyquestadditionsomg.stats.chapters_heading");
	private static final Component RECENT_HEADING = Component.m_237115_("misanthropyquestadditionsomg.stats.recent_heading");

	private final List<Stat> stats = new ArrayList<>(4);
	private final List<ChapterRow> chapterRows = new ArrayList<>();
	private final List<RecentRow> recentRows = new ArrayList<>();
	/**
	 * Non-null only when build() found no team data; drawBackground then shows just the title and
	 * this message.
	 */
	private Component unavailable;
	/**
	 * Whole-number share of completed visible quests, truncated by integer division; 0 when there
	 * are no quests.
	 */
	private int percent;

	private final Panel chapterPanel;
	private final PanelScrollBar chapterScroll;
	private final Panel recentPanel;
	private final PanelScrollBar recentScroll;
	private final SimpleTextButton closeButton;

	public QuestStatsScreen() {
		chapterPanel = new Panel(this) {
			@Override
			public void addWidgets() {
				for (ChapterRow r : chapterRows) add(new ChapterRowWidget(this, r));
			}

			@Override
			public void alignWidgets() {
				// Row widgets only set their own height, so each row is stretched to the panel
				// width before stacking.
				for (Widget w : getWidgets()) w.setWidth(width);
				align(WidgetLayout.VERTICAL);
			}

			@Override
			public void drawBackground(GuiGraphics g, Theme theme, int x, int y, int w, int h) {
				theme.drawPanelBackground(g, x, y, w, h);
			}
		};
		chapterScroll = new PanelScrollBar(this, chapterPanel);
		recentPanel = new Panel(this) {
			@Override
			public void addWidgets() {
				for (RecentRow r : recentRows) add(new RecentRowWidget(this, r));
			}

			@Override
			public void alignWidgets() {
				for (Widget w : getWidgets()) w.setWidth(width);
				align(WidgetLayout.VERTICAL);
			}

			@Override
			public void drawBackground(GuiGraphics g, Theme theme, int x, int y, int w, int h) {
				theme.drawPanelBackground(g, x, y, w, h);
			}
		};
		recentScroll = new PanelScrollBar(this, recentPanel);
		closeButton = new SimpleTextButton(this, Component.m_237115_("gui.close"), Icons.CLOSE) {
			@Override
			public void onClicked(MouseButton button) {
				playClickSound();
				closeGui(true);
			}

			@Override
			public void drawBackground(GuiGraphics g, Theme theme, int x, int y, int w, int h) {
				NordTheme.THEME.drawButton(g, x, y, w, h, getWidgetType());
			}
		};
		// Fills the row lists that both panels' addWidgets read; until it runs they are empty.
		build();
	}

	@Override
	public boolean onInit() {
		// Example: 3 chapter rows and 18 recent rows take the larger count, 18, which is capped to
		// 9. With no rows at all it still reserves 1 row.
		int rows = Math.max(1, Math.min(VISIBLE_ROWS, Math.max(chapterRows.size(), recentRows.size())));
		int w = Math.min(MAX_W, (int) (getScreen().m_85445_() * 0.9F));
		// Example with 9 rows: 66 + 9 * 13 + 6 = 189, clipped to 90 percent of the screen height,
		// then raised to at least 85 pixels.
		int h = Math.min(HEADER_H + rows * ROW_H + PAD, (int) (getScreen().m_85446_() * 0.9F));
		setSize(w, Math.max(85, h));
		return true;
	}

	@Override
	public Theme getTheme() {
		return FTBQuestsTheme.INSTANCE;
	}

	@Override
	public void addWidgets() {
		add(chapterPanel);
		add(chapterScroll);
		add(recentPanel);
		add(recentScroll);
		add(closeButton);
	}

	@Override
	public void alignWidgets() {
		int contentY = HEADER_H;
		// Never less than one row tall, even when the screen is squeezed below the header height.
		int contentH = Math.max(ROW_H, height - HEADER_H - PAD);
		int columnsW = width - PAD * 3;
		// Example at width 348: columnsW = 330 and leftW = 181, so rightW = 149. The chapter panel
		// spans 6..181 with its scroll bar at 181. The recent panel spans 193..336 with its scroll
		// bar at 336.
		int leftW = columnsW * 11 / 20;
		int rightW = columnsW - leftW;
		chapterPanel.setPosAndSize(PAD, contentY, leftW - SCROLLBAR_W, contentH);
		chapterScroll.setPosAndSize(PAD + leftW - SCROLLBAR_W, contentY, SCROLLBAR_W, contentH);
		recentPanel.setPosAndSize(PAD * 2 + leftW, contentY, rightW - SCROLLBAR_W, contentH);
		recentScroll.setPosAndSize(width - PAD - SCROLLBAR_W, contentY, SCROLLBAR_W, contentH);
		// Sits just outside the right edge of the screen, 2 pixels past it.
		closeButton.setPosAndSize(width + 2, 0, 20, 20);
		// Rows are re-stretched here because the panel widths have just changed.
		chapterPanel.alignWidgets();
		recentPanel.alignWidgets();
	}

	@Override
	public void drawBackground(GuiGraphics g, Theme theme, int x, int y, int w, int h) {
		super.drawBackground(g, theme, x, y, w, h);
		theme.drawString(g, TITLE, x + w / 2, y + PAD, Color4I.WHITE, Theme.CENTERED);

		if (unavailable != null) {
			theme.drawString(g, unavailable, x + w / 2, y + h / 2, DIM, Theme.CENTERED);
			return;
		}

		int innerW = w - PAD * 2;
		int barY = y + PAD + 13;
		BAR_BG.draw(g, x + PAD, barY, innerW, 5);
		// Example with an inner width of 336 at 42 percent: fill width = 336 * 42 / 100 = 141. The
		// max(1, ...) keeps any nonzero percent visible.
		if (percent > 0) {
			ThemeProperties.QUEST_COMPLETED_COLOR.get().draw(g, x + PAD, barY, Math.max(1, innerW * percent / 100), 5);
		}

		// The four stats form a 2x2 grid filled by index: column i % 2 and row i / 2. The order is
		// quests, tasks, chapters and unclaimed. Each value is right-aligned inside its column.
		int columnW = (innerW - GUTTER) / 2;
		for (int i = 0; i < stats.size(); i++) {
			int sx = x + PAD + (i % 2) * (columnW + GUTTER);
			int sy = y + PAD + 22 + (i / 2) * 10;
			Stat s = stats.get(i);
			theme.drawString(g, s.label(), sx, sy, DIM, 0);
			theme.drawString(g, s.value(), sx + columnW - theme.getStringWidth(s.value()), sy, Color4I.WHITE, 0);
		}

		ThemeProperties.WIDGET_BORDER.get().draw(g, x + PAD, y + PAD + 45, innerW, 1);

		// Headings line up with the left edge of each panel, so they follow the column split from
		// alignWidgets.
		theme.drawString(g, CHAPTERS_HEADING, x + chapterPanel.posX, y + PAD + 49, DIM, 0);
		theme.drawString(g, RECENT_HEADING, x + recentPanel.posX, y + PAD + 49, DIM, 0);
	}

	private void openChapter(Chapter chapter) {
		// This screen is closed first; the chapter opens only if a client quest file and its quest
		// screen exist.
		closeGui(true);
		ClientQuestFile file = ClientQuestFile.INSTANCE;
		if (file != null) file.getQuestScreen().ifPresent(s -> s.open(chapter, false));
	}

	private void build() {
		ClientQuestFile file = ClientQuestFile.INSTANCE;
		TeamData data = file == null ? null : file.selfTeamData;
		if (data == null) {
			unavailable = Component.m_237115_("misanthropyquestadditionsomg.stats.unavailable");
			return;
		}

		// Editors count every chapter and quest, including ones not visible to the team.
		boolean canEdit = file.canEdit();
		int questsDone = 0, questsTotal = 0, tasksDone = 0, tasksTotal = 0;
		int chaptersDone = 0, chaptersTotal = 0, unclaimed = 0;
		List<RecentEntry> recent = new ArrayList<>();

		for (Chapter chapter : file.getAllChapters()) {
			if (!canEdit && !chapter.isVisible(data)) continue;
			int done = 0, total = 0;
			for (Quest quest : chapter.getQuests()) {
				if (!canEdit && !quest.isVisible(data)) continue;
				total++;
				if (data.isCompleted(quest)) {
					done++;
					// Only completed quests that have a recorded completion time enter the recent
					// list.
					data.getCompletedTime(quest.id).ifPresent(time -> recent.add(new RecentEntry(quest.getTitle(), time.getTime())));
				}
				// Tasks are counted for every counted quest, whether the quest is complete or not.
				for (Task task : quest.getTasks()) {
					tasksTotal++;
					if (data.isCompleted(task)) tasksDone++;
				}
				if (ClientState.hasUnclaimedRewards(data, quest)) unclaimed++;
			}
			// Every counted chapter adds to the total, even one with no counted quests. That
			// chapter can never count as done, because done == total needs total > 0.
			chaptersTotal++;
			if (total > 0 && done == total) chaptersDone++;
			questsDone += done;
			questsTotal += total;
			// Depth is kept for indentation, and the colour is the completed colour for this
			// chapter.
			chapterRows.add(new ChapterRow(chapter, chapter.getIcon(), chapter.getTitle(), chapter.getTitle().getString(),
					((ChapterAccess) chapter).wellevo$getDepth(), done, total, done + "/" + total, ThemeProperties.QUEST_COMPLETED_COLOR.get(chapter)));
		}

		// Example: 7 of 9 quests gives 700 / 9 = 77 percent.
		percent = questsTotal == 0 ? 0 : questsDone * 100 / questsTotal;
		stats.add(stat("quests", questsDone + " / " + questsTotal));
		stats.add(stat("tasks", tasksDone + " / " + tasksTotal));
		stats.add(stat("chapters", chaptersDone + " / " + chaptersTotal));
		stats.add(stat("unclaimed", String.valueOf(unclaimed)));

		// Newest first, and at most 18 entries are kept.
		recent.sort(Comparator.comparingLong(RecentEntry::completedAt).reversed());
		long now = System.currentTimeMillis();
		for (int i = 0; i < recent.size() && i < 18; i++) {
			RecentEntry e = recent.get(i);
			// Ages are computed against the time build() ran, so they stay fixed while the screen
			// is open.
			recentRows.add(new RecentRow(e.title(), e.title().getString(), age(now - e.completedAt())));
		}
		// A placeholder row takes its text from the recent_empty key, so the right panel is never
		// empty once data exists.
		if (recentRows.isEmpty()) {
			Component s = Component.m_237115_("misanthropyquestadditionsomg.stats.recent_empty");
			recentRows.add(new RecentRow(s, s.getString(), Component.m_237119_()));
		}
	}

	private static Stat stat(String key, String value) {
		return new Stat(Component.m_237115_("misanthropyquestadditionsomg.stats." + key), Component.m_237113_(value));
	}

	private static Component age(long millis) {
		// Negative gaps count as zero. Example: 90 minutes shows as 1 hour; 3000 minutes shows as
		// 2 days.
		long minutes = Math.max(0L, millis) / 60_000L;
		if (minutes < 1L) return Component.m_237115_("misanthropyquestadditionsomg.stats.age_now");
		if (minutes < 60L) return Component.m_237110_("misanthropyquestadditionsomg.stats.age_minutes", minutes);
		if (minutes < 1440L) return Component.m_237110_("misanthropyquestadditionsomg.stats.age_hours", minutes / 60L);
		return Component.m_237110_("misanthropyquestadditionsomg.stats.age_days", minutes / 1440L);
	}

	private record Stat(Component label, Component value) {
	}

	private record RecentEntry(Component title, long completedAt) {
	}

	private record RecentRow(Component title, String titleText, Component age) {
	}

	private record ChapterRow(Chapter chapter, Icon icon, Component title, String titleText, int depth, int done, int total,
							  String count, Color4I color) {
	}

	/** Chapter row: icon + indented title | done/total count | progress bar; click opens the chapter. */
	private final class ChapterRowWidget extends Widget {

		private final ChapterRow row;

		// Measured lazily on draw, since the widths depend on the theme's font.
		private String trimmed = "";
		/**
		 * Width the cached trimmed title was made for; -1 forces a trim on the first draw and a
		 * new one whenever the width changes.
		 */
		private int trimmedFor = -1;
		private int countW = -1;

		private ChapterRowWidget(Panel panel, ChapterRow row) {
			super(panel);
			this.row = row;
			setHeight(ROW_H);
		}

		@Override
		public void draw(GuiGraphics g, Theme theme, int x, int y, int w, int h) {
			if (isMouseOver()) HOVER.draw(g, x, y, w, h);

			// Each depth level indents by 6 pixels, capped at 6 levels (36 pixels).
			int indent = Math.min(row.depth(), 6) * 6;
			int iconX = x + 3 + indent;
			row.icon().draw(g, iconX, y + 2, 9, 9);

			if (countW < 0) countW = theme.getStringWidth(row.count());
			// The layout is built from the right edge. The bar ends 3 pixels from the edge and the
			// count ends 4 pixels before the bar. The title gets whatever remains after the icon,
			// but never less than 8 pixels.
			int barX = x + w - BAR_W - 3;
			int countX = barX - countW - 4;
			int titleX = iconX + 12;
			int titleW = Math.max(8, countX - titleX - 4);
			if (trimmedFor != titleW) {
				trimmedFor = titleW;
				trimmed = theme.trimStringToWidth(row.titleText(), titleW);
			}
			theme.drawString(g, trimmed, titleX, y + 3, Color4I.WHITE, 0);
			theme.drawString(g, row.count(), countX, y + 3, DIM, 0);

			int barY = y + h / 2 - 2;
			BAR_BG.draw(g, barX, barY, BAR_W, 4);
			// Example: 3 of 8 done fills 34 * 3 / 8 = 12 pixels.
			if (row.done() > 0 && row.total() > 0) {
				row.color().draw(g, barX, barY, Math.max(1, BAR_W * row.done() / row.total()), 4);
			}
		}

		@Override
		public boolean mousePressed(MouseButton button) {
			// The press is handled only when the pointer is over this row; otherwise it passes on
			// to other widgets.
			if (isMouseOver()) {
				playClickSound();
				openChapter(row.chapter());
				return true;
			}
			return false;
		}

		@Override
		public void addMouseOverText(TooltipList list) {
			list.add(row.title());
		}
	}

	/** "Completed recently" row: quest title, trimmed, with a right-aligned age. */
	private static final class RecentRowWidget extends Widget {

		private final RecentRow row;

		// As in ChapterRowWidget, measured lazily on draw.
		private String trimmed = "";
		private int trimmedFor = -1;
		private int ageW = -1;

		private RecentRowWidget(Panel panel, RecentRow row) {
			super(panel);
			this.row = row;
			setHeight(ROW_H);
		}

		@Override
		public void draw(GuiGraphics g, Theme theme, int x, int y, int w, int h) {
			if (ageW < 0) ageW = theme.getStringWidth(row.age());
			// The gap beside the age is 12 pixels when there is age text and PAD when its width is
			// zero, so the title can use more of the row.
			int titleW = Math.max(8, w - ageW - (ageW == 0 ? PAD : 12));
			if (trimmedFor != titleW) {
				trimmedFor = titleW;
				trimmed = theme.trimStringToWidth(row.titleText(), titleW);
			}
			theme.drawString(g, trimmed, x + 3, y + 3, Color4I.WHITE, 0);
			// The age is right-aligned with a 3 pixel margin, using the width measured above.
			theme.drawString(g, row.age(), x + w - ageW - 3, y + 3, DIM, 0);
		}

		@Override
		public void addMouseOverText(TooltipList list) {
			list.add(row.title());
		}
	}
}

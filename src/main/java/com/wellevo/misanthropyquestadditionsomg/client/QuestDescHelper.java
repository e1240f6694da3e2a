/*
 * Supplies the parsing, measuring and drawing pieces for a rich quest description view. Parsing
 * helpers walk styled Components run by run to rewrite inline markers, backticked code, & colour
 * codes, table pipes and prefixes, keeping each run's style. Measuring helpers then find code-chip
 * and icon offsets in the rewritten text by reading the insertion tags that the parsing step
 * added. The nested panel and text-field classes paint those results in their draw methods and
 * send clicks and tooltips through handleDescriptionClick and addStyleTooltip, using the bridge to
 * reach the current quest and screen. Static state shared by the panels records the hovered line
 * and which details blocks are open, and linggango$alignPanelText stacks the finished widgets
 * vertically.
 */
package com.wellevo.misanthropyquestadditionsomg.client;

import com.wellevo.misanthropyquestadditionsomg.config.Config;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.icon.Icons;
import dev.ftb.mods.ftblibrary.icon.ItemIcon;
import dev.ftb.mods.ftblibrary.ui.BlankPanel;
import dev.ftb.mods.ftblibrary.ui.CursorType;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.TextField;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.VerticalSpaceWidget;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.util.TooltipList;
import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.client.gui.quests.ChapterPanel;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestObject;
import dev.ftb.mods.ftbquests.quest.QuestObjectBase;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.TooltipFlag;

import org.jetbrains.annotations.Nullable;

public class QuestDescHelper
{
    public static final Set<Long> forceCentered = new HashSet<>();
    public static final Set<Long> forcedUncentered = new HashSet<>();
    public static final Map<Long, Set<Integer>> centeredLines = new HashMap<>();
    public static final Map<Long, Set<Integer>> uncenteredLines = new HashMap<>();

    /**
     * The draw methods below write these whenever the mouse is over a description line: the quest
     * id (or -1 when the bridge has no quest) and that line's index.
     */
    public static long hoveredQuestId = -1;
    public static int hoveredLineIndex = -1;

    /**
     * Left and right inset in pixels, used by the panels below for text, rules, bars, spoiler
     * covers and progress tracks.
     */
    public static final int HORIZ_PADDING = 3;
    /**
     * Gap allowed between two consecutive text widgets in linggango$alignPanelText.
     */
    public static final int PARAGRAPH_SPACING = 4;
    public static final int BOLD_SPACING = 10;

    /**
     * Heading scale factors, one per level. HeadingPanel lays text out in scaled units, so at 1.5
     * an inner width of 150 maps to 100.
     */
    public static final float HEADING_1_SCALE = 1.5f;
    public static final float HEADING_2_SCALE = 1.25f;
    public static final float HEADING_3_SCALE = 1.1f;
    public static final int HEADING_1_SPACE = 12;
    public static final int HEADING_2_SPACE = 9;
    public static final int HEADING_3_SPACE = 7;

    /**
     * Colours are ARGB ints with alpha in the top byte. COL_QUOTE_BG (0x33) and COL_HOVER_LINE
     * (0x20) are translucent tints; the 0xFF ones are opaque.
     */
    public static final int COL_RULE              = 0xFF6A6E78;
    public static final int COL_QUOTE_BAR         = 0xFF5865F2;
    public static final int COL_QUOTE_BAR_BOLD    = 0xFFFFFFFF;
    public static final int COL_QUOTE_BG          = 0x33111118;
    public static final int COL_HOVER_LINE        = 0x205865F2;
    public static final int COL_SPOILER_BG        = 0xFF1E1F22;
    public static final int COL_SPOILER_HOVER     = 0xFF2E303A;
    // spoiler fade-out duration
    public static final long SPOILER_FADE_MS      = 320;
    /**
     * Palette for drawCodeChip: fill, border, a one-pixel top highlight and a bottom shade.
     * ProgressBarPanel also uses the border colour for its frame.
     */
    public static final int COL_CODE_BG           = 0xFF2B2D31;
    public static final int COL_CODE_BORDER       = 0xFF3A3C43;
    public static final int COL_CODE_TEXT         = 0xFFE3E5E8;
    public static final int COL_CODE_HILITE       = 0xFF4A4D55;
    public static final int COL_CODE_SHADE        = 0xFF232529;
    /**
     * Heading text colours. DetailsPanel titles are drawn in the level-2 colour.
     */
    public static final int COL_HEADING_1         = 0xFFFFFFFF;
    public static final int COL_HEADING_2         = 0xFFF2F3F5;
    public static final int COL_HEADING_3         = 0xFFB5BAC1;

    /**
     * Matches a spacing marker such as [gap=-12] and captures a signed value of up to four digits.
     */
    public static final Pattern GAP_PATTERN = Pattern.compile("\\[gap=(-?\\d{1,4})]");
    /**
     * Matches & followed by one legacy formatting code (digit, a-f, k-o or r), ignoring case.
     * convertFormattingCodes swaps the & for the section sign.
     */
    public static final Pattern COLOR_PATTERN = Pattern.compile("(?i)&([0-9a-fk-or])");
    /**
     * Matches an opening or closing tag with optional space-separated attributes, such as <b>,
     * </b> or <color #ff0000>, and also the bare closer </>. stripNonCountingChars removes these
     * before text is measured.
     */
    public static final Pattern TAG_PATTERN = Pattern.compile("(?i)</?[a-z0-9_#:]+(?:\\s+[^>]+)?>|</>");
    /**
     * Bullet line: up to eight leading spaces (group 1, the indent), then "- ", then the item text
     * (group 2). "   - apples" gives an indent of 3.
     */
    public static final Pattern LIST_BULLET_PATTERN = Pattern.compile("^( {0,8})- (.*)$");
    /**
     * Numbered line: indent, a 1-3 digit number, ". " and the text. "  12. step" yields "  ", "12"
     * and "step".
     */
    public static final Pattern LIST_NUMBER_PATTERN = Pattern.compile("^( {0,8})(\\d{1,3})\\. (.*)$");
    /**
     * Colour for list markers; ListItemPanel also uses it for the checkbox outline.
     */
    public static final int COL_LIST_MARKER = 0xFFB5BAC1;
    // callout accent colors: info (blue) / tip (green) / warn (amber) / danger (red)
    public static final int COL_CALLOUT_INFO   = 0xFF5865F2;
    public static final int COL_CALLOUT_TIP    = 0xFF23A55A;
    public static final int COL_CALLOUT_WARN   = 0xFFF0B232;
    public static final int COL_CALLOUT_DANGER = 0xFFF23F43;
    /**
     * Inline marker of the form [kind:id*count|label]. The kind is one of ten keywords; the id is
     * 1-128 chars with no brackets, '|' or '*'. The optional count has up to five digits and the
     * optional label up to 128 chars. [item:minecraft:stone*4|Stone] gives kind item, id
     * minecraft:stone, count 4 and label Stone.
     */
    public static final Pattern INLINE_ICON_PATTERN = Pattern.compile("\\[(item|entity|task|quest|link|copy|cmd|hover|key|lang):([^\\[\\]|*]{1,128})(?:\\*(\\d{1,5}))?(?:\\|([^\\[\\]]{1,128}))?]");
    /**
     * A table separator cell: one or more dashes with an optional colon at either end, such as
     * :---:.
     */
    public static final Pattern TABLE_SEP_CELL_PATTERN = Pattern.compile("^:?-+:?$");
    /**
     * Checklist item: [ ], [x], [X], or a hex object id of up to 16 digits inside the brackets,
     * then an optional space and the text in group 2.
     */
    public static final Pattern CHECKLIST_PATTERN = Pattern.compile("^\\[( |x|X|[0-9a-fA-F]{1,16})] ?(.*)$");
    /**
     * [progress] on its own, or [progress=<hex id>]; the whole string must match.
     */
    public static final Pattern PROGRESS_PATTERN = Pattern.compile("^\\[progress(?:=([0-9a-fA-F]{1,16}))?]$");
    /**
     * Lines that open and close a collapsible block.
     */
    public static final String DETAILS_OPEN = "[details]";
    public static final String DETAILS_CLOSE = "[/details]";
    // style insertion prefix tagging the blank run an inline icon is drawn over
    public static final String ICON_INSERTION = "misa_icon:";
    // table column alignment: 0 = left, 1 = center, 2 = right
    public static final int ALIGN_LEFT = 0, ALIGN_CENTER = 1, ALIGN_RIGHT = 2;
    public static final int TABLE_CELL_PAD = 3;
    public static final int TABLE_ROW_PAD = 2;
    public static final int TABLE_MIN_COL = 10;
    /**
     * Faint white (alpha 0x33) that TablePanel uses for every rule after the first.
     */
    public static final int COL_TABLE_ROW_RULE = 0x33FFFFFF;
    public static final int COL_PROGRESS_TRACK = 0xFF1E1F22;
    /**
     * Side length of the checklist box in ListItemPanel. ProgressBarPanel also takes its 13px
     * height from it.
     */
    public static final int CHECKBOX_SIZE = 8;
    // horizontal gap between nested quote bars
    public static final int QUOTE_BAR_GAP = 3;

    /**
     * vertical offset that centers an inline icon of the configured size on an 8px text line
     */
    public static int iconYOffset()
    {
        // With a 16px icon this is (8 - 16) / 2 = -4, which lifts the icon 4px so it overhangs the
        // 8px line evenly. Sizes below 8 give a positive offset.
        return (8 - Config.INLINE_ICON_SIZE) / 2;
    }

    /**
     * draws an inline-code chip: fill, a 1px border with cut corners, a top highlight and a bottom shade
     */
    public static void drawCodeChip(GuiGraphics graphics, int x0, int y0, int x1, int y1)
    {
        // Chips under 3px in either dimension are skipped, because the border and shading need at
        // least one interior pixel.
        if (x1 - x0 < 3 || y1 - y0 < 3) return;
        // The fill leaves out the outer ring. The four border strips also stop one pixel short of
        // each corner, so the corner pixels stay unpainted.
        graphics.m_280509_(x0 + 1, y0 + 1, x1 - 1, y1 - 1, COL_CODE_BG);
        graphics.m_280509_(x0 + 1, y0, x1 - 1, y0 + 1, COL_CODE_BORDER);
        graphics.m_280509_(x0 + 1, y1 - 1, x1 - 1, y1, COL_CODE_BORDER);
        graphics.m_280509_(x0, y0 + 1, x0 + 1, y1 - 1, COL_CODE_BORDER);
        graphics.m_280509_(x1 - 1, y0 + 1, x1, y1 - 1, COL_CODE_BORDER);
        // Highlight and shade go last, over the top and bottom interior rows of the fill.
        graphics.m_280509_(x0 + 1, y0 + 1, x1 - 1, y0 + 2, COL_CODE_HILITE);
        graphics.m_280509_(x0 + 1, y1 - 2, x1 - 1, y1 - 1, COL_CODE_SHADE);
    }

    /**
     * Expanded state is keyed by quest id and the block's line index. A quest with no entry has
     * every block collapsed.
     */
    public static boolean isDetailsExpanded(long questId, int blockIdx)
    {
        Set<Integer> set = expandedDetails.get(questId);
        return set != null && set.contains(blockIdx);
    }

    public static void toggleDetails(long questId, int blockIdx)
    {
        // Set.remove returns false when the index was absent, so a single call flips the state
        // either way.
        Set<Integer> set = expandedDetails.computeIfAbsent(questId, k -> new HashSet<>());
        if (!set.remove(blockIdx)) set.add(blockIdx);
    }

    /**
     * Shared by every DetailsPanel and held statically, so the open or closed state outlives any
     * single panel instance.
     */
    private static final Map<Long, Set<Integer>> expandedDetails = new HashMap<>();

    /**
     * resolves a callout type to its accent color and icon, or null if the prefix isn't a known callout
     */
    public static CalloutStyle calloutStyle(String type)
    {
        // Types match case-sensitively and each accent has two aliases, so "Info" or an unknown
        // word returns null.
        return switch (type)
        {
            case "info", "note"         -> new CalloutStyle(COL_CALLOUT_INFO, Icons.INFO);
            case "tip", "success"       -> new CalloutStyle(COL_CALLOUT_TIP, Icons.ACCEPT);
            case "warn", "warning"      -> new CalloutStyle(COL_CALLOUT_WARN, Icons.BELL);
            case "danger", "error"      -> new CalloutStyle(COL_CALLOUT_DANGER, Icons.CANCEL);
            default                     -> null;
        };
    }

    /**
     * collects the on-screen bounds of this component's {@code linggango_code} runs, relative to its first glyph
     */
    public static List<CodeBox> precomputeCodeBoxes(Font font, Component text)
    {
        List<CodeBox> list = new ArrayList<>();
        // A one-element array lets the lambda carry the running x offset from run to run.
        int[] x = {0};
        text.m_7451_((s, part) ->
        {
            // Empty runs are skipped, so they add no width and no box.
            if (part.isEmpty()) return Optional.empty();
            // Each run is measured with its own style, because style changes such as bold alter
            // glyph widths.
            int w = font.m_92852_(Component.m_237113_(part).m_130948_(s));
            // Runs styled by codeStyle carry this insertion. A box starts at the total width of
            // all earlier runs: runs "use " (20px) then code "foo" (18px) give CodeBox(20, 18).
            if ("linggango_code".equals(s.m_131189_())) list.add(new CodeBox(x[0], w));
            x[0] += w;
            return Optional.empty();
        }, Style.f_131099_);
        return list;
    }

    /**
     * strips HTML-style tags and (when icons or rich text are enabled) inline markers, so only visible text is measured
     */
    public static String stripNonCountingChars(String s)
    {
        // Null and empty input both give an empty string.
        if (s == null || s.isEmpty()) return "";
        // Tags are removed first, so the marker pattern only sees text with tags already cut out.
        String t = TAG_PATTERN.matcher(s).replaceAll("");
        if (Config.ENABLE_INLINE_ICONS || Config.ENABLE_RICH_TEXT)
        {
            // The indexOf check skips the regex for the common line that has no '['.
            if (t.indexOf('[') >= 0) t = INLINE_ICON_PATTERN.matcher(t).replaceAll("");
        }
        return t;
    }

    /**
     * rebuilds a description line, replacing valid inline markers with padding spaces tagged by an {@link #ICON_INSERTION} insertion and an optional label
     */
    public static InlineIconResult expandInlineIcons(Component src, Font font)
    {
        // Returns the source unchanged with no icons when both features are off or when no run
        // contains '['.
        if ((!Config.ENABLE_INLINE_ICONS && !Config.ENABLE_RICH_TEXT) || !mayHaveIconMarker(src)) return new InlineIconResult(src, Collections.emptyList());
        List<Icon> icons = new ArrayList<>();
        MutableComponent out = Component.m_237119_();
        // Held to at least 1 so the rounding division below can't divide by zero.
        int spaceW = Math.max(1, font.m_92895_(" "));
        // Enough spaces to cover the icon, rounded up. A 16px icon with 4px spaces gives (16 + 3)
        // / 4 = 4 spaces, 16px wide; a 10px icon gives 3 spaces, 12px wide.
        String indent = " ".repeat(Math.max(1, (Config.INLINE_ICON_SIZE + spaceW - 1) / spaceW));
        src.m_7451_((s, part) ->
        {
            // Markers are matched inside one styled run at a time, so a marker split across runs
            // of different styles is not recognised.
            Matcher m = INLINE_ICON_PATTERN.matcher(part);
            int last = 0;
            while (m.find())
            {
                ResolvedMarker resolved = resolveIconMarker(m.group(1), m.group(2), m.group(3), m.group(4));
                // An unresolved marker leaves last unchanged. Its raw text is then copied out with
                // the next plain slice and stays visible as typed.
                if (resolved == null) continue;
                // Text between the previous marker and this one keeps the run's original style.
                if (m.start() > last) out.m_7220_(Component.m_237113_(part.substring(last, m.start())).m_130948_(s));
                // the marker's hover and click events apply to both its icon and its label
                Style markerStyle = s;
                if (resolved.hover() != null) markerStyle = markerStyle.m_131144_(resolved.hover());
                if (resolved.click() != null) markerStyle = markerStyle.m_131142_(resolved.click());
                if (resolved.icon() != null)
                {
                    // The blank run is tagged with the icon's index in the list, and
                    // precomputeIconDraws reads that index back to pair the run with its icon.
                    out.m_7220_(Component.m_237113_(indent).m_130948_(markerStyle.m_131138_(ICON_INSERTION + icons.size())));
                    icons.add(resolved.icon());
                }
                if (resolved.label() != null)
                {
                    // One space separates the icon from the label when both are present.
                    if (resolved.icon() != null) out.m_7220_(Component.m_237113_(" ").m_130948_(markerStyle));
                    // The label is wrapped in an empty parent that carries the marker style. The
                    // label keeps its own styling and inherits the hover and click where it sets
                    // none.
                    out.m_7220_(Component.m_237119_().m_130948_(markerStyle).m_7220_(resolved.label()));
                }
                last = m.end();
            }
            // Copies the tail after the last consumed marker, or the whole run when no marker
            // resolved.
            if (last < part.length()) out.m_7220_(Component.m_237113_(part.substring(last)).m_130948_(s));
            return Optional.empty();
        }, Style.f_131099_);
        return new InlineIconResult(out, icons);
    }

    /**
     * cheap pre-check: whether any run of the component contains a '['
     */
    private static boolean mayHaveIconMarker(Component c)
    {
        // The visitor stops at the first run containing '[', so a present result means there is at
        // least one candidate marker.
        return c.m_7451_((s, part) -> part.indexOf('[') >= 0 ? Optional.of(Boolean.TRUE) : Optional.empty(), Style.f_131099_).isPresent();
    }

    /**
     * resolves one description marker: item:/entity: produce hover tooltip + icon, task:/quest: an icon and (quest) a click-through
     */
    @Nullable
    private static ResolvedMarker resolveIconMarker(String kind, String id, @Nullable String countStr, @Nullable String labelOverride)
    {
        // Any exception from id parsing, registry lookup or number parsing is swallowed below and
        // yields null, so a malformed marker stays as literal text.
        try
        {
            // The override is plain literal text. When it is null, each kind picks its own default
            // label or none.
            Component label = labelOverride == null ? null : Component.m_237113_(labelOverride);
            switch (kind)
            {
                case "item":
                {
                    // Icon-bearing kinds need inline icons enabled; the text-only kinds further
                    // down need rich text instead.
                    if (!Config.ENABLE_INLINE_ICONS) return null;
                    ResourceLocation rl = ResourceLocation.m_135820_(id);
                    // Ids that are not in the item registry give null.
                    if (rl == null || !BuiltInRegistries.f_257033_.m_7804_(rl)) return null;
                    // Count defaults to 1 and is clamped to at least 1, so *0 behaves like *1.
                    int count = countStr == null ? 1 : Math.max(1, Integer.parseInt(countStr));
                    ItemStack stack = new ItemStack(BuiltInRegistries.f_257033_.m_7745_(rl), count);
                    // With no label, counts above 1 get a grey multiplication-sign label: *4 shows
                    // ×4 after the icon, while a count of 1 shows the icon alone.
                    if (label == null && count > 1) label = Component.m_237113_("\u00d7" + count).m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(0xAAAAAA)));
                    // The hover carries the stack so addStyleTooltip can show the item's full
                    // tooltip.
                    return new ResolvedMarker(ItemIcon.getItemIcon(stack), new HoverEvent(HoverEvent.Action.f_130832_, new HoverEvent.ItemStackInfo(stack)), null, label);
                }
                case "entity":
                {
                    if (!Config.ENABLE_INLINE_ICONS) return null;
                    ResourceLocation rl = ResourceLocation.m_135820_(id);
                    if (rl == null || !BuiltInRegistries.f_256780_.m_7804_(rl)) return null;
                    EntityType<?> type = BuiltInRegistries.f_256780_.m_7745_(rl);
                    Component name = type.m_20676_();
                    Icon icon;
                    // Uses the type's spawn egg when one exists; otherwise an empty icon is passed
                    // to InlineEntityIcon as the fallback.
                    SpawnEggItem egg = SpawnEggItem.m_43213_(type);
                    if (egg != null) icon = ItemIcon.getItemIcon(new ItemStack(egg));
                    else icon = Icon.empty();
                    // The hover for an entity shows only the type's display name.
                    return new ResolvedMarker(InlineEntityIcon.of(type, icon), new HoverEvent(HoverEvent.Action.f_130831_, name), null, label);
                }
                case "task":
                {
                    if (!Config.ENABLE_INLINE_ICONS) return null;
                    Task task = lookupTask(id);
                    if (task == null) return null;
                    Icon icon = task.getIcon();
                    Component title = task.getTitle();
                    // An empty task icon becomes null so no blank run is reserved. The label then
                    // defaults to the task title.
                    return new ResolvedMarker(icon.isEmpty() ? null : icon, new HoverEvent(HoverEvent.Action.f_130831_, title), null, label == null ? title : label);
                }
                case "quest":
                {
                    if (!Config.ENABLE_INLINE_ICONS) return null;
                    ClientQuestFile qf = ClientQuestFile.INSTANCE;
                    // Quest ids are hex and are parsed by parseObjectId. If no quest file is
                    // loaded or no quest matches, the result is null.
                    Quest quest = qf == null ? null : parseObjectId(id).map(qf::getQuest).orElse(null);
                    if (quest == null) return null;
                    Icon icon = quest.getIcon();
                    Component title = quest.getTitle();
                    // CHANGE_PAGE carries the quest's code string; handleDescriptionClick parses
                    // it back and opens that object.
                    ClickEvent click = new ClickEvent(ClickEvent.Action.CHANGE_PAGE, QuestObjectBase.getCodeString(quest.id));
                    return new ResolvedMarker(icon.isEmpty() ? null : icon, new HoverEvent(HoverEvent.Action.f_130831_, title), click, label == null ? title : label);
                }
                case "link":
                {
                    if (!Config.ENABLE_RICH_TEXT) return null;
                    String scheme = id.toLowerCase(Locale.ROOT);
                    // Only http and https URLs are accepted, checked without regard to case.
                    // Anything else leaves the marker as text.
                    if (!scheme.startsWith("http://") && !scheme.startsWith("https://")) return null;
                    HoverEvent hover = new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_(id));
                    // The shown text is a copy of the label, or the URL when there is no label,
                    // restyled from an empty style. The hover repeats the URL.
                    Component shown = (label == null ? Component.m_237113_(id) : label.m_6881_())
                        .m_130948_(Style.f_131099_.m_131162_(true));
                    return new ResolvedMarker(null, hover, new ClickEvent(ClickEvent.Action.OPEN_URL, id), shown);
                }
                case "copy":
                {
                    if (!Config.ENABLE_RICH_TEXT) return null;
                    return new ResolvedMarker(null,
                        new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237110_("misanthropyquestadditionsomg.desc.copy", id)),
                        new ClickEvent(ClickEvent.Action.COPY_TO_CLIPBOARD, id),
                        label == null ? Component.m_237113_(id) : label);
                }
                case "cmd":
                {
                    if (!Config.ENABLE_RICH_TEXT) return null;
                    // A slash is added when missing, so [cmd:help] and [cmd:/help] both suggest
                    // /help.
                    String cmd = id.startsWith("/") ? id : "/" + id;
                    return new ResolvedMarker(null,
                        new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237110_("misanthropyquestadditionsomg.desc.command", cmd)),
                        new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, cmd),
                        label == null ? Component.m_237113_(cmd) : label);
                }
                case "hover":
                {
                    // Needs a label. The id is the visible text and the label becomes the tooltip,
                    // as in [hover:HP|Health points].
                    if (!Config.ENABLE_RICH_TEXT || label == null) return null;
                    return new ResolvedMarker(null,
                        new HoverEvent(HoverEvent.Action.f_130831_, label),
                        null, Component.m_237113_(id));
                }
                case "key":
                {
                    if (!Config.ENABLE_RICH_TEXT) return null;
                    // Looks the mapping up by its exact name; unknown names give null.
                    KeyMapping km = findKeyMapping(id);
                    if (km == null) return null;
                    // The tooltip translates the mapping's name. The shown text comes from the
                    // mapping, or from the label, and is styled as inline code through codeStyle.
                    return new ResolvedMarker(null,
                        new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237115_(km.m_90860_())),
                        null, (label == null ? km.m_90863_().m_6881_() : label).m_6881_()
                            .m_130948_(codeStyle(Style.f_131099_, true)));
                }
                case "lang":
                {
                    if (!Config.ENABLE_RICH_TEXT) return null;
                    // No icon, hover or click. The id is a translation key, and a label, if given,
                    // replaces it.
                    return new ResolvedMarker(null, null, null,
                        label == null ? Component.m_237115_(id) : label);
                }
            }
        }
        catch (Exception ignored) {}
        // Reached after a swallowed exception.
        return null;
    }

    /**
     * finds a key mapping by its exact name, or null if none matches
     */
    @Nullable
    private static KeyMapping findKeyMapping(String id)
    {
        Minecraft mc = Minecraft.m_91087_();
        // No mapping can be found if the client or its options are not yet available.
        if (mc == null || mc.f_91066_ == null) return null;
        // Scans every registered mapping; the first exact name match wins.
        for (KeyMapping km : mc.f_91066_.f_92059_) if (km.m_90860_().equals(id)) return km;
        return null;
    }

    /**
     * routes a description click event: change_page opens that quest object, suggest_command opens the chat, anything else goes to the current screen
     */
    public static boolean handleDescriptionClick(ViewQuestPanelBridge bridge, Style style)
    {
        ClickEvent click = style.m_131182_();
        if (click == null) return false;
        // A page change needs the bridge's current quest to reach its quest file; without one the
        // click is not handled.
        if (click.m_130622_() == ClickEvent.Action.CHANGE_PAGE)
        {
            Quest questObj = bridge.linggango$getQuest();
            if (questObj == null) return false;
            // An unparsable id, or an id with no object, still returns true, so the click is
            // consumed with no effect.
            QuestDescHelper.parseObjectId(click.m_130623_()).ifPresent(id ->
            {
                QuestObject target = questObj.getQuestFile().get(id);
                if (target != null) bridge.linggango$getQuestScreen().open(target, false);
            });
            return true;
        }
        if (click.m_130622_() == ClickEvent.Action.SUGGEST_COMMAND)
        {
            // Opens chat prefilled with the command instead of running it.
            Minecraft.m_91087_().m_91152_(new ChatScreen(click.m_130623_()));
            return true;
        }
        // Other actions, such as OPEN_URL and COPY_TO_CLIPBOARD, go to the open screen's own
        // style-click handling. With no screen open the click is not handled.
        return Minecraft.m_91087_().f_91080_ != null && Minecraft.m_91087_().f_91080_.m_5561_(style);
    }

    /**
     * builds a tooltip from a style's hover event: the item tooltip for item hovers, entity lines for entity hovers (advanced tooltips only), else the hover text
     */
    public static void addStyleTooltip(TooltipList list, Style style)
    {
        HoverEvent hover = style.m_131186_();
        if (hover == null) return;
        Minecraft mc = Minecraft.m_91087_();
        // Picks the advanced or normal tooltip flag from the client option.
        TooltipFlag.Default flag = mc.f_91066_.f_92125_ ? TooltipFlag.Default.f_256730_ : TooltipFlag.Default.f_256752_;
        HoverEvent.ItemStackInfo itemInfo = hover.m_130823_(HoverEvent.Action.f_130832_);
        if (itemInfo != null)
        {
            // Item hovers add the stack's full tooltip lines for the local player, then stop.
            itemInfo.m_130898_().m_41651_(mc.f_91074_, flag).forEach(list::add);
            return;
        }
        HoverEvent.EntityTooltipInfo entityInfo = hover.m_130823_(HoverEvent.Action.f_130833_);
        if (entityInfo != null)
        {
            // Entity-info hovers add their lines only when the advanced flag is on.
            if (flag.m_7050_()) entityInfo.m_130884_().forEach(list::add);
            return;
        }
        // Plain text hovers are checked last.
        Component text = hover.m_130823_(HoverEvent.Action.f_130831_);
        if (text != null) list.add(text);
    }

    @Nullable
    public static Task lookupTask(String idHex)
    {
        // Returns no task when no quest file is loaded.
        ClientQuestFile qf = ClientQuestFile.INSTANCE;
        if (qf == null) return null;
        return parseObjectId(idHex).map(qf::getTask).orElse(null);
    }

    public static Optional<Long> parseObjectId(String s)
    {
        // Accepts surrounding whitespace and one leading '#'. Up to 16 hex digits are parsed
        // unsigned, so " #1A2B " gives 6699 and FFFFFFFFFFFFFFFF gives -1 as a long.
        s = s.trim();
        if (s.startsWith("#")) s = s.substring(1);
        // Empty or over-long input is rejected before parsing; non-hex characters land in the
        // catch.
        if (s.isEmpty() || s.length() > 16) return Optional.empty();
        try { return Optional.of(Long.parseUnsignedLong(s, 16)); }
        catch (NumberFormatException ex) { return Optional.empty(); }
    }

    /**
     * collects the on-screen position of each {@link #ICON_INSERTION}-tagged blank run, matched to its icon by the insertion index
     */
    public static List<IconDraw> precomputeIconDraws(Font font, Component line, List<Icon> icons)
    {
        // No icons means nothing to place, so the walk is skipped.
        if (icons.isEmpty()) return Collections.emptyList();
        List<IconDraw> out = new ArrayList<>();
        int[] x = {0};
        line.m_7451_((s, part) ->
        {
            if (part.isEmpty()) return Optional.empty();
            int w = font.m_92852_(Component.m_237113_(part).m_130948_(s));
            String id = s.m_131189_();
            // Runs whose insertion starts with the icon prefix are icon slots; the rest of the
            // insertion is the icon's list index.
            if (id != null && id.startsWith(ICON_INSERTION))
            {
                try
                {
                    int idx = Integer.parseInt(id.substring(ICON_INSERTION.length()));
                    // Out-of-range or non-numeric indices are dropped, so a stray tag draws
                    // nothing.
                    if (idx >= 0 && idx < icons.size()) out.add(new IconDraw(x[0], w, icons.get(idx)));
                }
                catch (NumberFormatException ignored) {}
            }
            // Every run, tagged or not, advances x so later slots land after the text before them.
            x[0] += w;
            return Optional.empty();
        }, Style.f_131099_);
        return out;
    }

    /**
     * An icon with its run's x offset and width. The drawers centre the icon within that width.
     */
    public record IconDraw(int relativeX, int width, Icon icon) {}

    /**
     * description-line marker: icon is drawn over the blank run, hover backs its tooltip, click drives links, label is the shown text
     */
    private record ResolvedMarker(@Nullable Icon icon, @Nullable HoverEvent hover, @Nullable ClickEvent click, @Nullable Component label) {}

    public record CalloutStyle(int color, Icon icon) {}

    /**
     * Text after marker expansion, with icons in the order their ICON_INSERTION indices refer to.
     */
    public record InlineIconResult(Component text, List<Icon> icons) {}

    /**
     * Counts the run of c at the start of s; the result is zero when s is empty or starts with
     * another character.
     */
    public static int countLeading(String s, char c)
    {
        int n = 0;
        while (n < s.length() && s.charAt(n) == c) n++;
        return n;
    }

    public static boolean isTableRow(String trimmed)
    {
        // Any string of two or more chars that contains a pipe counts as a row, so a lone | does
        // not.
        return trimmed.length() > 1 && trimmed.indexOf('|') >= 0;
    }

    @Nullable
    public static int[] parseTableSeparator(String trimmed)
    {
        // Returns one alignment per cell, or null if any cell is not a dash run. "|:--|:-:|--:|"
        // gives LEFT, CENTER, RIGHT.
        if (!isTableRow(trimmed)) return null;
        List<String> cells = splitPipes(trimmed);
        if (cells.isEmpty()) return null;
        int[] out = new int[cells.size()];
        for (int i = 0; i < cells.size(); i++)
        {
            String c = cells.get(i).trim();
            if (!TABLE_SEP_CELL_PATTERN.matcher(c).matches()) return null;
            boolean left = c.startsWith(":"), right = c.endsWith(":");
            // Colons on both ends centre the column, a colon on the right alone right-aligns it,
            // and anything else is left-aligned.
            out[i] = left && right ? ALIGN_CENTER : right ? ALIGN_RIGHT : ALIGN_LEFT;
        }
        return out;
    }

    private static List<String> splitPipes(String trimmed)
    {
        // Removes at most one outer pipe on each side before splitting. "|a|b|" becomes "a|b",
        // giving cells "a" and "b"; "a||b" gives "a", an empty cell and "b".
        String s = trimmed;
        if (s.startsWith("|")) s = s.substring(1);
        if (s.endsWith("|")) s = s.substring(0, s.length() - 1);
        List<String> cells = new ArrayList<>();
        int start = 0;
        for (int i = 0; i < s.length(); i++)
        {
            if (s.charAt(i) == '|')
            {
                cells.add(s.substring(start, i));
                start = i + 1;
            }
        }
        // The text after the last pipe is always added, so n inner pipes give n + 1 cells.
        cells.add(s.substring(start));
        return cells;
    }

    /**
     * splits a component on '|' chars into one Component per table cell, dropping blank leading/trailing border cells
     */
    public static List<Component> splitTableRow(Component row)
    {
        // Cell 0 exists before any text is seen, so a row without pipes yields one cell.
        List<List<StyledRun>> cellRuns = new ArrayList<>();
        cellRuns.add(new ArrayList<>());
        // Pipes are found inside every styled run. A cell boundary can fall mid-run, and one cell
        // can gather runs of several styles.
        row.m_7451_((s, part) ->
        {
            int start = 0;
            for (int i = 0; i < part.length(); i++)
            {
                if (part.charAt(i) != '|') continue;
                // Only non-empty slices become runs, so an empty cell has no runs at all.
                if (i > start) cellRuns.get(cellRuns.size() - 1).add(new StyledRun(s, part.substring(start, i)));
                cellRuns.add(new ArrayList<>());
                start = i + 1;
            }
            if (start < part.length()) cellRuns.get(cellRuns.size() - 1).add(new StyledRun(s, part.substring(start)));
            return Optional.empty();
        }, Style.f_131099_);
        // With a single cell nothing is trimmed, so a row with no pipes keeps its content.
        if (cellRuns.size() > 1)
        {
            // leading/trailing borders produce blank first/last cells; trim those
            if (isBlankCell(cellRuns.get(0))) cellRuns.remove(0);
            if (cellRuns.size() > 1 && isBlankCell(cellRuns.get(cellRuns.size() - 1))) cellRuns.remove(cellRuns.size() - 1);
        }
        List<Component> out = new ArrayList<>(cellRuns.size());
        for (List<StyledRun> cell : cellRuns) out.add(runsToComponent(cell));
        return out;
    }

    private static boolean isBlankCell(List<StyledRun> runs)
    {
        // A cell with no runs counts as blank.
        for (StyledRun run : runs) if (!run.text().isBlank()) return false;
        return true;
    }

    public record StyledRun(Style style, String text) {}

    private static Component runsToComponent(List<StyledRun> runs)
    {
        MutableComponent out = Component.m_237119_();
        for (int i = 0; i < runs.size(); i++)
        {
            String text = runs.get(i).text();
            // Whitespace is stripped only at the cell's outer edges, which keeps the spacing
            // between inner runs.
            if (i == 0) text = text.stripLeading();
            if (i == runs.size() - 1) text = text.stripTrailing();
            if (!text.isEmpty()) out.m_7220_(Component.m_237113_(text).m_130948_(runs.get(i).style()));
        }
        return out;
    }

    /**
     * re-emits every styled run of a component with a tweaked {@link Style}
     */
    public static Component withStyleApplied(Component src, UnaryOperator<Style> op)
    {
        MutableComponent out = Component.m_237119_();
        src.m_7451_((s, part) ->
        {
            // Empty runs are re-emitted too, so the run structure is kept as it was.
            out.m_7220_(Component.m_237113_(part).m_130948_(op.apply(s)));
            return Optional.empty();
        }, Style.f_131099_);
        return out;
    }

    public static int getCenteringWidth(Font font, Component c)
    {
        MutableComponent stripped = Component.m_237119_();
        c.m_7451_((s, part) ->
        {
            if (part.isEmpty()) return Optional.empty();
            // measure only visible text: tags and inline markers don't count
            String clean = stripNonCountingChars(part);
            stripped.m_7220_(Component.m_237113_(clean).m_130948_(s));
            return Optional.empty();
        }, Style.f_131099_);
        // Gives the width of the visible text only. Centred panels and fields use it to compute
        // their shift.
        return font.m_92852_(stripped);
    }

    /**
     * Names passed to super by the panels in this class. Together with TextField, widgets with
     * these names count as text for paragraph spacing; HRule is not in the set.
     */
    private static final Set<String> TEXT_PANEL_IDS = Set.of(
        "H1", "H2", "H3", "Spoiler", "Blockquote", "Callout",
        "ListItem", "Table", "Details", "Progress");

    public static boolean isTextWidget(Widget w)
    {
        // A BlankPanel is matched by comparing its toString with the names above.
        return w instanceof TextField || (w instanceof BlankPanel && TEXT_PANEL_IDS.contains(w.toString()));
    }

    /**
     * stacks the panel's children vertically, with paragraph spacing between consecutive text widgets; returns the content height
     */
    public static int linggango$alignPanelText(BlankPanel panelText)
    {
        List<Widget> widgets = panelText.getWidgets();
        if (widgets.isEmpty()) return 0;

        // yOffset is where the next widget would start; lastH is the bottom of the last widget
        // placed.
        int yOffset = 0;
        int spacing = 1;
        int lastH = 0;
        for (int i = 0; i < widgets.size(); i++)
        {
            Widget w = widgets.get(i);
            if (w instanceof VerticalSpaceWidget)
            {
                // Spacers only move the cursor, and a negative height pulls the next widget up.
                yOffset += w.height;
            }
            else
            {
                int gap = 0;
                if (i > 0)
                {
                    Widget prev = widgets.get(i - 1);
                    // Sets how far the next widget may overlap the previous one: PARAGRAPH_SPACING
                    // between two text widgets, otherwise the widget's own height.
                    gap = isTextWidget(prev) && isTextWidget(w) ? PARAGRAPH_SPACING : w.height;
                }
                if (yOffset < lastH - gap)
                {
                    // Clamps the overlap. With lastH 40, two text widgets and a -10 spacer,
                    // yOffset would be 41 - 10 = 31, but it is raised to 40 - 4 = 36.
                    yOffset = lastH - gap;
                }
                w.setY(yOffset);
                lastH = yOffset + w.height;
                // One extra pixel follows each widget, so with no spacer between them the next
                // widget starts at lastH + 1.
                yOffset += w.height + spacing;
            }
        }
        // Total height is the bottom of the last widget plus 2px; an empty panel returns 0
        // earlier.
        return lastH + 2;
    }

    /**
     * whether {@code tag} is authorized by the whitelist
     */
    public static boolean isWhitelistedTag(String tag, List<? extends String> whitelist)
    {
        // A null list allows nothing, and null entries are skipped.
        if (whitelist == null) return false;
        for (String entry : whitelist)
        {
            if (entry == null) continue;
            // An entry ending in " >" is a prefix rule: "<color >" allows any tag that starts with
            // "<color" and ends with ">", such as "<color #ff0000>". Other entries must match
            // exactly.
            if (entry.endsWith(" >"))
            {
                String base = entry.substring(0, entry.length() - 2);
                if (tag.startsWith(base) && tag.endsWith(">")) return true;
            }
            else if (tag.equals(entry)) return true;
        }
        return false;
    }

    public static Component convertFormattingCodes(Component component)
    {
        MutableComponent out = Component.m_237119_();
        component.m_7451_((s, part) ->
        {
            if (part.isEmpty()) return Optional.empty();
            // Only runs that contain & go through the regex. "&aHi" becomes the section-sign form,
            // and an & before a non-code letter such as &z is left alone.
            String processed = part.contains("&")
                ? COLOR_PATTERN.matcher(part).replaceAll("\u00A7$1")
                : part;
            out.m_7220_(Component.m_237113_(processed).m_130948_(s));
            return Optional.empty();
        }, Style.f_131099_);
        return out;
    }

    public static Component processInlineCode(Component component)
    {
        // A component with no backtick is returned as the same object.
        if (!hasInlineCode(component)) return component;
        MutableComponent out = Component.m_237119_();
        // The code state lives outside the lambda, so a backtick opened in one styled run stays
        // open into the next. An unmatched backtick leaves the rest of the line as code.
        boolean[] inCode = {false};
        component.m_7451_((s, part) ->
        {
            StringBuilder buf = new StringBuilder();
            for (int i = 0; i < part.length(); i++)
            {
                char c = part.charAt(i);
                // Backticks are dropped from the output and only flip the state. "use `foo` now"
                // gives "use ", a code run "foo", then " now".
                if (c == '`')
                {
                    // The buffer is flushed with the state that held before the flip.
                    if (!buf.isEmpty())
                    {
                        out.m_7220_(Component.m_237113_(buf.toString())
                            .m_130948_(codeStyle(s, inCode[0])));
                        buf.setLength(0);
                    }
                    inCode[0] = !inCode[0];
                }
                else
                {
                    buf.append(c);
                }
            }
            if (!buf.isEmpty())
            {
                out.m_7220_(Component.m_237113_(buf.toString())
                    .m_130948_(codeStyle(s, inCode[0])));
            }
            return Optional.empty();
        }, Style.f_131099_);
        return out;
    }

    public static boolean hasInlineCode(Component c)
    {
        return c.m_7451_((s, part) -> part.contains("`") ? Optional.of(Boolean.TRUE) : Optional.empty(), Style.f_131099_).isPresent();
    }

    public static Style codeStyle(Style base, boolean isCode) {
        if (!isCode) return base;
        // The linggango_code insertion is what precomputeCodeBoxes looks for; it takes the place
        // of any insertion the base style had.
        Style s = base.m_131138_("linggango_code");
        // Keeps a colour the author set; uncoloured code gets the light grey code-text colour.
        if (s.m_131135_() == null) {
            s = s.m_131148_(TextColor.m_131266_(0xE3E5E8));
        }
        return s;
    }

    public static boolean hasBold(Component component)
    {
        // Returns true as soon as any run is bold.
        return component.m_7451_((s, part) -> s.m_131154_() ? Optional.of(Boolean.TRUE) : Optional.empty(), Style.f_131099_).isPresent();
    }

    /**
     * removes the first occurrence of {@code prefix}, keeping the style of every run
     */
    public static Component stripPrefix(Component component, String prefix)
    {
        MutableComponent out = Component.m_237119_();
        boolean[] done = {false};
        component.m_7451_((s, part) ->
        {
            // After the first removal, the remaining runs are copied unchanged.
            if (done[0])
            {
                out.m_7220_(Component.m_237113_(part).m_130948_(s));
                return Optional.empty();
            }
            if (part.startsWith(prefix))
            {
                out.m_7220_(Component.m_237113_(part.substring(prefix.length())).m_130948_(s));
                done[0] = true;
                return Optional.empty();
            }
            // the prefix may sit inside a run rather than at its start: cut it out there
            int at = part.contains(prefix) ? part.indexOf(prefix) : -1;
            // Splits the run around the found prefix; both halves keep the run's style.
            if (at >= 0)
            {
                out.m_7220_(Component.m_237113_(part.substring(0, at)).m_130948_(s));
                out.m_7220_(Component.m_237113_(part.substring(at + prefix.length())).m_130948_(s));
                done[0] = true;
                return Optional.empty();
            }
            // Runs before the prefix, or every run when the prefix never occurs, are copied
            // unchanged.
            out.m_7220_(Component.m_237113_(part).m_130948_(s));
            return Optional.empty();
        }, Style.f_131099_);
        return out;
    }

    /**
     * converts a {@link FormattedText} into a Component, keeping the style of every run
     */
    public static Component formattedTextToComponent(FormattedText formattedText)
    {
        // A Component is returned as the same object, not copied.
        if (formattedText instanceof Component) return (Component) formattedText;
        MutableComponent result = Component.m_237119_();
        formattedText.m_7451_((style, string) ->
        {
            result.m_7220_(Component.m_237113_(string).m_130948_(style));
            return Optional.empty();
        }, Style.f_131099_);
        return result;
    }

    /**
     * Clickable header row of a collapsible block, drawing an arrow, the title with its inline
     * icons, and a hover tint. A left click toggles expansion for this quest and line and
     * refreshes the quest view. A right click starts line editing when editing is allowed.
     */
    public static class DetailsPanel extends BlankPanel {
        private final ViewQuestPanelBridge bridge;
        private final int line;
        private final long questId;
        private final Component title;
        private final List<IconDraw> icons;
        private final Font font;
        private final boolean canEdit;
        /**
         * The title starts after the padding, the 8px arrow and a second padding: 3 + 8 + 3 =
         * 14px.
         */
        private final int titleX = HORIZ_PADDING * 2 + 8;

        public DetailsPanel(Panel parent, ViewQuestPanelBridge bridge, int line, long questId, Component title, List<IconDraw> icons, Font font, boolean canEdit) {
            super(parent, "Details");
            this.bridge = bridge;
            this.line = line;
            this.questId = questId;
            this.title = title;
            this.icons = icons;
            this.font = font;
            this.canEdit = canEdit;
            // The row is 12px tall and grows when the title has icons larger than a 9px line; a
            // 16px icon adds 7.
            setSize(parent.width, 12 + (icons.isEmpty() ? 0 : Math.max(0, Config.INLINE_ICON_SIZE - 9)));
        }

        @Override
        public void drawBackground(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
            if (isMouseOver()) {
                // Publishes this row as the hovered line through the shared statics.
                hoveredQuestId = questId;
                hoveredLineIndex = line;
                graphics.m_280509_(x, y, x + w, y + h, COL_HOVER_LINE);
            }
            Icon arrow = QuestDescHelper.isDetailsExpanded(questId, line) ? ChapterPanel.ARROW_EXPANDED : ChapterPanel.ARROW_COLLAPSED;
            // The arrow and the title are each centred vertically in the row.
            arrow.draw(graphics, x + HORIZ_PADDING, y + (h - 8) / 2, 8, 8);
            int ty = y + (h - 9) / 2;
            graphics.m_280614_(font, title, x + titleX, ty, COL_HEADING_2, false);
            int size = Config.INLINE_ICON_SIZE;
            for (IconDraw d : icons) {
                // Icon x is the title origin plus the slot offset, centred within the slot's blank
                // width.
                int ix = x + titleX + d.relativeX() + (d.width() - size) / 2;
                d.icon().draw(graphics, ix, ty + iconYOffset(), size, size);
            }
        }

        @Override
        public boolean mousePressed(MouseButton button) {
            if (isMouseOver()) {
                if (canEdit && button.isRight()) {
                    // Right-click editing is only for editors; other users fall through to
                    // left-click handling or the parent.
                    bridge.linggango$editDescLine(this, line, true, null);
                    return true;
                }
                if (button.isLeft()) {
                    // Toggles the shared state before refreshing, so the refresh sees the new
                    // state.
                    QuestDescHelper.toggleDetails(questId, line);
                    playClickSound();
                    bridge.linggango$getQuestScreen().refreshViewQuestPanel();
                    return true;
                }
            }
            return super.mousePressed(button);
        }

        @Override
        @Nullable
        public CursorType getCursor() {
            // Hand cursor over the whole row, since any left click there toggles it.
            return isMouseOver() ? CursorType.HAND : null;
        }

        // click-only interactive row: all drawing happens in drawBackground, addWidgets/alignWidgets are no-ops
        @Override public void addWidgets() { }
        @Override public void alignWidgets() { }

    }

    /**
     * Single-line heading drawn at a scale factor, with optional centring, code chips, inline
     * icons and an underline. Clicks, cursor and tooltips are hit-tested in the same scaled space.
     */
    public static class HeadingPanel extends BlankPanel {
        private final ViewQuestPanelBridge bridge;
        private final int line;
        private final int level;
        private final float scale;
        private final int textColor;
        private final int innerW;
        private final boolean center;
        private final int centeringWidth;
        private final List<CodeBox> boxes;
        private final List<IconDraw> icons;
        private final Component boldText;
        private final boolean addLine;
        private final int lineColor;
        private final boolean canEdit;

        public HeadingPanel(Panel parent, ViewQuestPanelBridge bridge, int line, int level, float scale, int textColor, int innerW, boolean center, int centeringWidth, List<CodeBox> boxes, List<IconDraw> icons, Component boldText, boolean addLine, int lineColor, boolean canEdit, int widgetH, int panelW) {
            super(parent, "H" + level);
            this.bridge = bridge;
            this.line = line;
            this.level = level;
            this.scale = scale;
            this.textColor = textColor;
            this.innerW = innerW;
            this.center = center;
            this.centeringWidth = centeringWidth;
            this.boxes = boxes;
            this.icons = icons;
            this.boldText = boldText;
            this.addLine = addLine;
            this.lineColor = lineColor;
            this.canEdit = canEdit;
            setSize(panelW, widgetH);
        }

        @Override
        public void drawBackground(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
            if (isMouseOver()) {
                Quest questObj = bridge.linggango$getQuest();
                hoveredQuestId = questObj != null ? questObj.id : -1;
                hoveredLineIndex = line;
                graphics.m_280509_(x, y, x + w, y + h, COL_HOVER_LINE);
            }
            // Pushes the pose, translates to the padded origin, then scales. Everything up to the
            // pop is in unscaled text units.
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_252880_(x + HORIZ_PADDING, y + 1, 0);
            graphics.m_280168_().m_85841_(scale, scale, 1f);
            Font font = Minecraft.m_91087_().f_91062_;
            // Widths are converted into scaled units. innerW 200 at scale 1.5 gives 133, and an
            // 80-wide line centres at offset (133 - 80) / 2 = 26.
            int mappedW = (int) (innerW / scale);
            int offset = center ? Math.max(0, (mappedW - centeringWidth) / 2) : 0;
            for (CodeBox box : boxes) {
                int cx0 = offset + box.relativeX() - 2;
                int cx1 = offset + box.relativeX() + box.width() + 1;
                // Chips span from -2 to 10 around the 9-unit text row.
                QuestDescHelper.drawCodeChip(graphics, cx0, -2, cx1, 10);
            }
            graphics.m_280614_(font, boldText, offset, 0, textColor, false);
            for (IconDraw draw : icons) {
                int iSize = Config.INLINE_ICON_SIZE;
                int ix = offset + draw.relativeX() + (draw.width() - iSize) / 2;
                draw.icon().draw(graphics, ix, iconYOffset(), iSize, iSize);
            }
            if (addLine) {
                // The underline lies one unit below the text row and spans the full mapped width.
                graphics.m_280509_(0, 11, mappedW, 12, lineColor);
            }
            // This pop must pair with the push above; otherwise later drawing would keep the
            // translate and scale.
            graphics.m_280168_().m_85849_();
        }

        @Override
        public boolean mousePressed(MouseButton button) {
            if (!isMouseOver()) return super.mousePressed(button);
            if (canEdit && button.isRight()) {
                bridge.linggango$editDescLine(this, line, true, null);
                return true;
            }
            if (button.isLeft()) {
                Style style = styleAtMouse();
                if (style != null) return QuestDescHelper.handleDescriptionClick(bridge, style);
            }
            return super.mousePressed(button);
        }

        @Nullable
        private Style styleAtMouse() {
            // Reverses the draw transform: subtracts the padded origin, divides by the scale, then
            // removes the centring offset.
            float localX = (getMouseX() - (getX() + HORIZ_PADDING)) / scale;
            float localY = (getMouseY() - (getY() + 1)) / scale;
            // Only the text row, 0 to 9 scaled units tall, can be hit.
            if (localY < 0 || localY > 9) return null;
            int mappedW = (int) (innerW / scale);
            int offset = center ? Math.max(0, (mappedW - centeringWidth) / 2) : 0;
            int localXInt = (int) localX - offset;
            if (localXInt < 0) return null;
            // Looks up the style at that x in the drawn heading text; the result may be null.
            return Minecraft.m_91087_().f_91062_.m_92865_().m_92386_(boldText, localXInt);
        }

        @Override
        @Nullable
        public CursorType getCursor() {
            if (isMouseOver()) {
                Style style = styleAtMouse();
                // Hand cursor only over runs that have a click event.
                if (style != null && style.m_131182_() != null) return CursorType.HAND;
            }
            return null;
        }

        @Override
        public void addMouseOverText(TooltipList list) {
            if (isMouseOver()) {
                Style style = styleAtMouse();
                if (style != null) QuestDescHelper.addStyleTooltip(list, style);
            }
        }

        // scaled single-line text drawn entirely in drawBackground via graphics.m_280614_
        @Override public void addWidgets() { }
        @Override public void alignWidgets() { }

    }

    /**
     * Background for a quoted block. levelLeft bars are drawn on the left, levelRight bars are
     * mirrored on the right, and a translucent fill covers the space between the innermost bars.
     */
    public static class BlockquotePanel extends BlankPanel {
        private final int levelLeft;
        private final int levelRight;
        private final int barThick;
        private final int barColor;

        public BlockquotePanel(Panel parent, int levelLeft, int levelRight, int barThick, int barColor) {
            super(parent, "Blockquote");
            this.levelLeft = levelLeft;
            this.levelRight = levelRight;
            this.barThick = barThick;
            this.barColor = barColor;
        }

        /**
         * Inset that clears the given number of bars. With barThick 2, level 2 gives 1 + 2 * 5 =
         * 11, just past the second bar at x + 9..11; level 0 falls back to the normal padding.
         */
        public static int barInset(int level, int barThick) {
            return level <= 0 ? HORIZ_PADDING : 1 + level * (barThick + QUOTE_BAR_GAP);
        }

        @Override
        public void drawBackground(GuiGraphics g, Theme theme, int x, int y, int w, int h) {
            for (int i = 0; i < levelLeft; i++) {
                int bx = x + 4 + i * (barThick + QUOTE_BAR_GAP);
                g.m_280509_(bx, y, bx + barThick, y + h, barColor);
            }
            for (int i = 0; i < levelRight; i++) {
                // Right bars step inward from the right edge, less the padding and one pixel.
                int bx = x + w - 1 - HORIZ_PADDING - barThick - i * (barThick + QUOTE_BAR_GAP);
                g.m_280509_(bx, y, bx + barThick, y + h, barColor);
            }
            int leftInset = barInset(levelLeft, barThick);
            int rightInset = barInset(levelRight, barThick);
            // The fill starts and ends at the bar insets, so it lies between the bars and never
            // covers one.
            g.m_280509_(x + leftInset, y, x + w - rightInset, y + h, COL_QUOTE_BG);
        }

        public void addWidgets() { }
        @Override
        public void alignWidgets() { }
    }

    /**
     * callout/admonition block: a panel painted with the accent stripe, a faint tint of the accent color, and the type icon
     */
    public static class CalloutPanel extends BlankPanel {
        private final int color;
        private final Icon icon;
        private final int barThick;
        private final int iconSize;

        public CalloutPanel(Panel parent, int color, Icon icon, int barThick, int iconSize) {
            super(parent, "Callout");
            this.color = color;
            this.icon = icon;
            this.barThick = barThick;
            this.iconSize = iconSize;
        }

        @Override
        public void drawBackground(GuiGraphics g, Theme theme, int x, int y, int w, int h) {
            // The tint keeps the accent's RGB with alpha forced to 0x22, so any accent gives a
            // faint wash of its own colour.
            int rgb = color & 0xFFFFFF;
            g.m_280509_(x + 3, y, x + 3 + barThick, y + h, color);
            g.m_280509_(x + 3 + barThick, y, x + w - 3, y + h, 0x22000000 | rgb);
            // The icon sits 3px past the stripe and 4px down from the top.
            icon.draw(g, x + 3 + barThick + 3, y + 4, iconSize, iconSize);
        }

        public void addWidgets() { }
        @Override public void alignWidgets() { }

    }

    /**
     * horizontal rule: a single or double line across the panel width
     */
    public static class HRuleWidget extends BlankPanel {
        private final boolean isDouble;

        public HRuleWidget(Panel parent, boolean isDouble) {
            super(parent, "HRule");
            this.isDouble = isDouble;
            // 5px tall for one line or 9px for two. The first line sits at mid-height (y + 2 or y
            // + 4) and the second 3px below it.
            setSize(parent.width, isDouble ? 9 : 5);
        }

        @Override
        public void drawBackground(GuiGraphics g, Theme theme, int x, int y, int w, int h) {
            int ry = y + h / 2;
            // Lines stop one pixel inside the padding on each side.
            int rx0 = x + HORIZ_PADDING + 1, rx1 = x + w - HORIZ_PADDING - 1;
            g.m_280509_(rx0, ry, rx1, ry + 1, COL_RULE);
            if (isDouble) g.m_280509_(rx0, ry + 3, rx1, ry + 4, COL_RULE);
        }

        public void addWidgets() { }
        @Override public void alignWidgets() { }
    }

    /**
     * table rules: the first at each given offset in the rule color, the rest as faint row separators
     */
    public static class TablePanel extends BlankPanel {
        /**
         * Rule offsets measured from the panel's top; index 0 gets the stronger rule colour.
         */
        private final int[] ruleY;

        public TablePanel(Panel parent, int[] ruleY) {
            super(parent, "Table");
            this.ruleY = ruleY;
        }

        @Override
        public void drawBackground(GuiGraphics g, Theme theme, int x, int y, int w, int h) {
            for (int i = 0; i < ruleY.length; i++) {
                int ry = y + ruleY[i];
                int color = i == 0 ? COL_RULE : COL_TABLE_ROW_RULE;
                g.m_280509_(x + HORIZ_PADDING, ry, x + w - HORIZ_PADDING, ry + 1, color);
            }
        }

        public void addWidgets() { }
        @Override public void alignWidgets() { }
    }

    /**
     * [progress] / [progress=<id>] block: a slim bar showing the team's progress on a task or quest object, with a percent label
     */
    public static class ProgressBarPanel extends BlankPanel {
        /**
         * Lazily filled cache indexed by percent, with 101 slots for 0 through 100.
         */
        private static final String[] PERCENT_LABELS = new String[101];
        @Nullable
        private final QuestObject target;
        @Nullable private final Task task;
        private final int startedColor;
        private final int completedColor;
        private final Font font;

        public ProgressBarPanel(Panel parent, @Nullable QuestObject target, @Nullable Task task,
                                int startedColor, int completedColor, Font font) {
            super(parent, "Progress");
            this.target = target;
            this.task = task;
            this.startedColor = startedColor;
            this.completedColor = completedColor;
            this.font = font;
            // 13px tall, which is CHECKBOX_SIZE + 5.
            setSize(parent.width, CHECKBOX_SIZE + 5);
        }

        /** {@code percent + "%"} for each 0..100, cached: used every frame for every progress bar on screen */
        private static String percentLabel(int pct)
        {
            String s = PERCENT_LABELS[pct];
            if (s == null) { s = pct + "%"; PERCENT_LABELS[pct] = s; }
            return s;
        }

        private int percent() {
            // Shows 0% when there is no quest file or no team data for the local player.
            TeamData teamData = ClientQuestFile.INSTANCE == null ? null : ClientQuestFile.INSTANCE.selfTeamData;
            if (teamData == null) return 0;
            if (task != null) {
                long max = task.getMaxProgress();
                // Task progress is scaled with long arithmetic and clamped to 0..100. 3 of 8 gives
                // 300 / 8 = 37; a non-positive max gives 0.
                return max <= 0 ? 0 : (int) Math.max(0, Math.min(100, teamData.getProgress(task) * 100L / max));
            }
            // Otherwise the target's relative progress is clamped to the same range; with neither
            // a task nor a target the bar is empty.
            return target == null ? 0 : Math.max(0, Math.min(100, teamData.getRelativeProgress(target)));
        }

        @Override
        public void drawBackground(GuiGraphics g, Theme theme, int x, int y, int w, int h) {
            int pct = percent();
            int bx0 = x + HORIZ_PADDING, bx1 = x + w - HORIZ_PADDING;
            // Nothing is drawn when the padding leaves no track width.
            if (bx1 <= bx0) return;
            g.m_280509_(bx0, y + 1, bx1, y + h - 1, COL_PROGRESS_TRACK);
            // Fill width is proportional: 37% of a 200px track is 74px. The completed colour is
            // used only at 100%.
            int fillX = bx0 + (int) ((long) (bx1 - bx0) * pct / 100L);
            if (fillX > bx0) g.m_280509_(bx0, y + 1, fillX, y + h - 1, pct >= 100 ? completedColor : startedColor);
            // The frame is drawn over both track and fill.
            g.m_280509_(bx0, y + 1, bx1, y + 2, COL_CODE_BORDER);
            g.m_280509_(bx0, y + h - 2, bx1, y + h - 1, COL_CODE_BORDER);
            g.m_280509_(bx0, y + 1, bx0 + 1, y + h - 1, COL_CODE_BORDER);
            g.m_280509_(bx1 - 1, y + 1, bx1, y + h - 1, COL_CODE_BORDER);
            String label = percentLabel(pct);
            // Label centred horizontally, with a shadow; at the 13px height its top sits at y + 3.
            g.m_280056_(this.font, label, x + (w - this.font.m_92895_(label)) / 2, y + (h - 9) / 2 + 1, 0xFFFFFFFF, true);
        }

        public void addWidgets() { }
        @Override public void alignWidgets() { }

    }

    /**
     * One wrapped description line as a text field. It draws code chips under the text and icons
     * over it, shifted right when centred, and its click, cursor and tooltip hooks hit-test with
     * the same shift.
     */
    public static class QuestDescTextField extends TextField {

        private final ViewQuestPanelBridge bridge;
        private final int line;
        private final boolean center;
        private final int centeringWidth;
        private final List<CodeBox> boxes;
        private final Font font;
        private final boolean canEdit;
        // whether this field paints its own hover background
        private final boolean drawHoverBg;
        // inline icons drawn over their blank runs (empty for most lines)
        private final List<IconDraw> icons;

        public QuestDescTextField(Panel parent, ViewQuestPanelBridge bridge, int line, Component text, boolean center, int centeringWidth, List<CodeBox> boxes, Font font, boolean canEdit, int usableWidth, int posX, int posY, boolean drawHoverBg, List<IconDraw> icons)
        {
            super(parent);
            this.bridge = bridge;
            this.line = line;
            this.center = center;
            this.centeringWidth = centeringWidth;
            this.boxes = boxes;
            this.font = font;
            this.canEdit = canEdit;
            this.drawHoverBg = drawHoverBg;
            this.icons = icons;
            // Sets vertical centring and 9px line spacing. The height then grows as in
            // DetailsPanel when inline icons are taller than a line.
            addFlags(Theme.CENTERED_V);
            setMaxWidth(usableWidth).setSpacing(9).setText(text);
            setPosAndSize(posX, posY, usableWidth, this.height + (icons.isEmpty() ? 0 : Math.max(0, Config.INLINE_ICON_SIZE - 9)));
        }

        private int getShiftedX(int x, int w)
        {
            // Centred x: with w 200 and centeringWidth 80 the text starts at x + 60. Text wider
            // than w is never shifted left.
            return center ? x + Math.max(0, (w - centeringWidth) / 2) : x;
        }

        @Override
        public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h)
        {
            // record the hovered line; the hover background itself is optional
            boolean mouseOver = isMouseOver();

            if (mouseOver)
            {
                Quest q = bridge.linggango$getQuest();
                hoveredQuestId = q != null ? q.id : -1;
                hoveredLineIndex = line;
                if (drawHoverBg) graphics.m_280509_(x, y, x + w, y + h, COL_HOVER_LINE);
            }

            int textX = getShiftedX(x, w);
            // Top of a 9px text row centred in the field height, used to place the chips and
            // icons.
            int textY = y + (h - 9) / 2;

            // code chips are painted under the text
            for (CodeBox box : boxes)
            {
                int cx0 = textX + box.relativeX() - 2;
                int cx1 = textX + box.relativeX() + box.width() + 1;
                drawCodeChip(graphics, cx0, textY - 2, cx1, textY + 10);
            }

            // The parent draws the text from the shifted x, after the chips and before the icons.
            super.draw(graphics, theme, textX, y, w, h);

            int size = Config.INLINE_ICON_SIZE;
            for (IconDraw draw : icons)
            {
                int ix = textX + draw.relativeX() + (draw.width() - size) / 2;
                draw.icon().draw(graphics, ix, textY + iconYOffset(), size, size);
            }

        }

        @Override
        public Optional<Style> getComponentStyleAt(Theme theme, int mx, int my)
        {
            // undo the centering shift before hit-testing
            int textX = getShiftedX(getX(), width) - getX();
            return super.getComponentStyleAt(theme, mx - textX, my);
        }

        @Override
        public boolean mousePressed(MouseButton button)
        {
            if (!isMouseOver()) return super.mousePressed(button);
            if (canEdit && button.isRight())
            {
                bridge.linggango$editDescLine(this, line, true, null);
                return true;
            }
            // Left clicks are resolved to the style under the mouse only while a screen is open.
            // When a style is found, handleDescriptionClick's result decides whether the click is
            // consumed.
            if (button.isLeft() && Minecraft.m_91087_().f_91080_ != null)
            {
                Optional<Style> style = getComponentStyleAt(bridge.linggango$getQuestScreen().getTheme(), getMouseX(), getMouseY());
                if (style.isPresent()) return handleDescriptionClick(bridge, style.get());
            }
            return super.mousePressed(button);
        }

        @Nullable
        @Override
        public CursorType getCursor()
        {
            if (isMouseOver())
            {
                Optional<Style> style = getComponentStyleAt(bridge.linggango$getQuestScreen().getTheme(), getMouseX(), getMouseY());
                if (style.isPresent() && style.get().m_131182_() != null) return CursorType.HAND;
            }
            return canEdit ? CursorType.IBEAM : null; // every description line doubles as an edit target
        }

        @Override
        public void addMouseOverText(TooltipList list)
        {
            if (!isMouseOver()) return;
            // The parent's tooltip comes first, then the hover text of the style under the mouse.
            super.addMouseOverText(list);
            getComponentStyleAt(bridge.linggango$getQuestScreen().getTheme(), getMouseX(), getMouseY()).ifPresent(style -> QuestDescHelper.addStyleTooltip(list, style));
        }

    }

    /**
     * Draws only a list item's marker at markerX. A checkbox is drawn when checkState is 0 or more
     * (ticked at 1), a small square dot when marker is null, and otherwise the marker string.
     */
    public static class ListItemPanel extends BlankPanel {
        private final String marker;
        private final int markerX;
        private final Font font;
        private final int checkState;

        public ListItemPanel(Panel parent, String marker, int markerX, Font font, int checkState) {
            super(parent, "ListItem");
            this.marker = marker;
            this.markerX = markerX;
            this.font = font;
            this.checkState = checkState;
        }

        @Override
        public void drawBackground(GuiGraphics g, Theme theme, int x, int y, int w, int h) {
            if (checkState >= 0) {
                int bx = x + markerX, by = y + 1;
                // Four one-pixel edges make the hollow box; the tick is inset one pixel on each
                // side.
                g.m_280509_(bx, by, bx + CHECKBOX_SIZE, by + 1, COL_LIST_MARKER);
                g.m_280509_(bx, by + CHECKBOX_SIZE - 1, bx + CHECKBOX_SIZE, by + CHECKBOX_SIZE, COL_LIST_MARKER);
                g.m_280509_(bx, by, bx + 1, by + CHECKBOX_SIZE, COL_LIST_MARKER);
                g.m_280509_(bx + CHECKBOX_SIZE - 1, by, bx + CHECKBOX_SIZE, by + CHECKBOX_SIZE, COL_LIST_MARKER);
                if (checkState == 1) Icons.ACCEPT.draw(g, bx + 1, by + 1, CHECKBOX_SIZE - 2, CHECKBOX_SIZE - 2);
            } else if (this.marker == null) {
                int cy = y + 4;
                // A 2x2 dot placed 4px down from the top.
                g.m_280509_(x + markerX + 1, cy, x + markerX + 3, cy + 2, COL_LIST_MARKER);
            } else {
                g.m_280056_(this.font, this.marker, x + markerX, y + 1, COL_LIST_MARKER, false);
            }
        }

        public void addWidgets() { }
        @Override
        public void alignWidgets() { }
    }

    /**
     * Covered block that hides its children until a left click, then fades the cover out. Before
     * the reveal, neither the children's drawing nor their clicks are reached.
     */
    public static class SpoilerPanel extends BlankPanel {

        private boolean revealed = false;
        private long revealAt = 0L;

        public SpoilerPanel(Panel parent) {
            super(parent, "Spoiler");
        }

        @Override
        public void draw(GuiGraphics g, Theme theme, int x, int y, int w, int h) {
            if (revealed) {
                // draw the children, then fade out the cover over them
                super.draw(g, theme, x, y, w, h);
                long elapsed = System.currentTimeMillis() - revealAt;
                if (elapsed < SPOILER_FADE_MS) {
                    float t = elapsed / (float) SPOILER_FADE_MS;
                    // Ease-out on the elapsed fraction. At 160ms t is 0.5 and eased is 0.75, so
                    // alpha is 0.25 * 0xEE = 59; the cover starts at 0xEE and reaches 0 at 320ms.
                    float eased = 1f - (1f - t) * (1f - t);
                    int alpha = (int) ((1f - eased) * 0xEE);
                    if (alpha > 0) {
                        // The fading cover reuses the spoiler background RGB.
                        g.m_280509_(x + HORIZ_PADDING, y, x + w - HORIZ_PADDING, y + h, (alpha << 24) | 0x1E1F22);
                    }
                }
            } else {
                // While unrevealed only the opaque cover is drawn, lighter under the mouse.
                g.m_280509_(x + HORIZ_PADDING, y, x + w - HORIZ_PADDING, y + h, isMouseOver() ? COL_SPOILER_HOVER : COL_SPOILER_BG);
            }
        }

        @Override
        public boolean mousePressed(MouseButton button) {
            if (!revealed) {
                if (isMouseOver() && button.isLeft()) {
                    revealed = true;
                    revealAt = System.currentTimeMillis();
                    playClickSound();
                    return true;
                }
                // Other clicks on a hidden spoiler return false, so they are not consumed.
                return false;
            }
            // once revealed, the children handle clicks
            return super.mousePressed(button);
        }

        @Override public void addWidgets() { }
        @Override public void alignWidgets() { }
    }

    /**
     * Span of a code chip: its x offset from the line's first glyph and the run's width.
     */
    public record CodeBox(int relativeX, int width) {}

}

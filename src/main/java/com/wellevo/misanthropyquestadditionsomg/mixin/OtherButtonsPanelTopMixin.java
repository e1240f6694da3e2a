/*
 * Appends extra buttons after the top button panel's own widgets on the quest screen. addWidgets
 * always builds a settings button, adds a stats button when Config.ENABLE_STATS_BUTTON is set, and
 * adds back and forward buttons when Config.ENABLE_HISTORY is set, all through the shared
 * wellevo$tabButton factory. The history buttons read NavHistory to enable themselves and to name
 * their target quest in the tooltip. On click they move through NavHistory, then open the resolved
 * quest inside NavHistory.replaying. Quest ids are resolved against ClientQuestFile.INSTANCE, with
 * id 0 or a missing file meaning no destination.
 */
package com.wellevo.misanthropyquestadditionsomg.mixin;

import com.wellevo.misanthropyquestadditionsomg.client.MisaConfigScreen;
import com.wellevo.misanthropyquestadditionsomg.client.NavHistory;
import com.wellevo.misanthropyquestadditionsomg.client.QuestStatsScreen;
import com.wellevo.misanthropyquestadditionsomg.config.Config;

import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.icon.Icons;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.SimpleButton;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.util.TooltipList;
import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.client.gui.quests.OtherButtonsPanel;
import dev.ftb.mods.ftbquests.client.gui.quests.OtherButtonsPanelTop;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;
import dev.ftb.mods.ftbquests.quest.Quest;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds the mod's settings, stats and history back/forward buttons to the quest screen's top
 * button panel.
 */
@Mixin(value = OtherButtonsPanelTop.class, remap = false)
public abstract class OtherButtonsPanelTopMixin extends OtherButtonsPanel {
    public OtherButtonsPanelTopMixin(Panel panel) {super(panel);}

    @Inject(method = "addWidgets", at = @At("TAIL"))
    private void wellevo$addModButtons(CallbackInfo ci) {
        // Captured once so the click lambdas open quests on the screen this panel belonged to when
        // its widgets were added.
        QuestScreen screen = this.questScreen;
        // Settings is always enabled and has no target, so its tooltip shows title, description
        // and the keys line only.
        add(wellevo$tabButton(this, "settings", Icons.SETTINGS, () -> true, () -> null,
                () -> MisaConfigScreen.open(null)));
        // Config is read each time widgets are added, so a changed setting shows on the next
        // rebuild.
        if (Config.ENABLE_STATS_BUTTON)
            add(wellevo$tabButton(this, "stats", Icons.NOTES, () -> true, () -> null,
                    () -> new QuestStatsScreen().openGui()));
        if (Config.ENABLE_HISTORY) {
            // Peek supplies the tooltip without moving the history, while back() moves it on
            // click; if the peeked id is 0 or unknown, the tooltip target is null.
            add(wellevo$tabButton(this, "back", Icons.LEFT, NavHistory::canBack,
                    () -> wellevo$destination(NavHistory.peekBack()),
                    () -> wellevo$navigate(screen, NavHistory.back())));
            add(wellevo$tabButton(this, "forward", Icons.RIGHT, NavHistory::canForward,
                    () -> wellevo$destination(NavHistory.peekForward()),
                    () -> wellevo$navigate(screen, NavHistory.forward())));
        }
    }

    // Resolved at tooltip time; null when there is no such quest.
    @Unique
    @Nullable
    private static Component wellevo$destination(long questId) {
        ClientQuestFile file = ClientQuestFile.INSTANCE;
        // Id 0 means no destination here; without a loaded quest file there is nothing to resolve.
        if (questId == 0L || file == null) return null;
        Quest quest = file.getQuest(questId);
        // A stale id whose quest no longer exists yields null, which the tooltip treats as no
        // target.
        return quest == null ? null : quest.getTitle();
    }

    /**
     * One button for this panel, with a title, a gray description line, optional {@code .empty}
     * and {@code .keys} lines (shown only when those translation keys exist), and a dark-grey icon
     * while disabled.
     *
     * @param tooltipTarget resolved per tooltip; appended as an aqua line when present
     */
    @Unique
    private static SimpleButton wellevo$tabButton(Panel parent, String name, Icon icon,
                                                      BooleanSupplier isEnabled, Supplier<Component> tooltipTarget,
                                                      Runnable onClick) {
        // Every key derives from the name; for example, "back" gives
        // misanthropyquestadditionsomg.button.back plus .desc, .keys and .empty.
        String stem = "misanthropyquestadditionsomg.button." + name;
        Component title = Component.m_237115_(stem);
        Component description = Component.m_237115_(stem + ".desc");
        // Optional lines, shown only when their translation key exists.
        String keysKey = stem + ".keys";
        String emptyKey = stem + ".empty";
        // Existence is checked once when the button is built, not on each tooltip.
        boolean hasKeys = I18n.m_118936_(keysKey);
        boolean hasEmpty = I18n.m_118936_(emptyKey);
        // Built once up front so drawIcon does not recolour the icon every frame.
        Icon dimmed = icon.withColor(Color4I.DARK_GRAY);
        SimpleButton button = new SimpleButton(parent, List.of(title), icon, (widget, btn) -> onClick.run()) {
            // Re-evaluated on every call, so the history buttons enable and disable as NavHistory
            // changes without a rebuild.
            @Override public boolean isEnabled() { return isEnabled.getAsBoolean(); }
            // Tooltip only while hovered.
            @Override public boolean shouldAddMouseOverText() { return isMouseOver(); }
            @Override public void addMouseOverText(TooltipList list) {
                list.add(this.title);
                list.add(description.m_6881_().m_130940_(ChatFormatting.GRAY));
                // Called on each tooltip, so the shown destination follows the current history.
                Component target = tooltipTarget.get();
                // An aqua target takes precedence; the .empty line only appears when there is no
                // target and the button is disabled.
                if (target != null) {
                    list.add(target.m_6881_().m_130940_(ChatFormatting.AQUA));
                } else if (hasEmpty && !isEnabled.getAsBoolean()) {
                    list.add(Component.m_237115_(emptyKey).m_130940_(ChatFormatting.DARK_GRAY));
                }
                if (hasKeys)
                    list.add(Component.m_237115_(keysKey).m_130940_(ChatFormatting.DARK_GRAY));
            }
            // A disabled button draws its icon in dark grey.
            @Override public void drawIcon(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
                if (isEnabled.getAsBoolean()) {
                    super.drawIcon(graphics, theme, x, y, w, h);
                } else {
                    dimmed.draw(graphics, x, y, w, h);
                }
            }
        };
        // A fixed 20 by 18 size shared by all of the mod's buttons on this panel.
        button.setSize(20, 18);
        return button;
    }

    @Unique
    private static void wellevo$navigate(QuestScreen screen, long questId) {
        ClientQuestFile file = ClientQuestFile.INSTANCE;
        // By this point back() or forward() has already moved the history, even when nothing gets
        // opened.
        if (questId == 0L || file == null) return;
        Quest quest = file.getQuest(questId);
        // A quest id that no longer resolves opens nothing; otherwise the open runs inside
        // NavHistory.replaying.
        if (quest != null) NavHistory.replaying(() -> screen.open(quest, false));
    }
}

/*
 * Builds an FTB Library config editor over the mod's client settings and returns it as a screen or
 * opens it directly. create and open both go through build, which fills a root group by calling
 * one method per subgroup. Each group method hands its settings to a leaf helper typed by kind
 * (bool, dbl, integer, text, color, stringList, enumValue). Each helper registers the value read
 * through safeGet, a setter that goes through write or an equivalent guard, and a literal default.
 * Every read and write is gated on Config.CLIENT_SPEC.isLoaded(). Closing with accept adds a
 * Config.save call before returning to the previous screen.
 */
package com.wellevo.misanthropyquestadditionsomg.client;

import com.wellevo.misanthropyquestadditionsomg.config.Config;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftblibrary.config.NameMap;
import dev.ftb.mods.ftblibrary.config.StringConfig;
import dev.ftb.mods.ftblibrary.config.ui.EditConfigScreen;
import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftblibrary.ui.ScreenWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.common.ForgeConfigSpec;

import org.jetbrains.annotations.Nullable;

/**
 * The Misa client settings tree, built from {@link Config} and rendered by FTB Library's own
 * config editor.
 *
 * Every leaf writes straight through to its {@link ForgeConfigSpec.ConfigValue} on change, and
 * {@link Config#bake} runs after each write.
 */
public final class MisaConfigScreen {

    /**
     * Key of the root ConfigGroup; every subgroup added in build sits beneath it.
     */
    private static final String ROOT = "misanthropyquestadditionsomg";

    /**
     * Only static helpers live here, so no instance is ever made.
     */
    private MisaConfigScreen() {
    }

    /** A screen wrapping the config editor. */
    public static Screen create(@Nullable Screen parent) {
        // Wraps the editor in a ScreenWrapper without showing it, for callers that need a Screen
        // object; each call builds a fresh tree, so the values shown are re-read at that moment.
        return new ScreenWrapper(build(parent));
    }

    /** Opens the editor as the current screen. */
    public static void open(@Nullable Screen parent) {
        // Same tree as create, but shown at once through openGui instead of being returned.
        build(parent).openGui();
    }

    /**
     * Assembles the whole settings tree; called anew by both create and open.
     */
    private static EditConfigScreen build(@Nullable Screen parent) {
        // The return target is fixed when the tree is built: the given parent, or otherwise a
        // value read from Minecraft.m_91087_() at that moment.
        Screen back = parent != null ? parent : Minecraft.m_91087_().f_91080_;
        // The close callback runs on both accept and cancel; each change was already pushed to the
        // spec by its setter, so accepting only adds Config.save, and m_91152_(back) is called in
        // both cases.
        ConfigGroup root = new ConfigGroup(ROOT, accepted -> {
            if (accepted) Config.save();
            Minecraft.m_91087_().m_91152_(back);
        });
        description(root.getOrCreateSubgroup("quest_description"));
        editor(root.getOrCreateSubgroup("editor"));
        search(root.getOrCreateSubgroup("search"));
        visuals(root.getOrCreateSubgroup("visuals"));
        sidebar(root.getOrCreateSubgroup("sidebar"));
        navigation(root.getOrCreateSubgroup("navigation"));
        performance(root.getOrCreateSubgroup("performance"));
        return new EditConfigScreen(root);
    }

    // ---- groups -------------------------------------------------------------

    private static void description(ConfigGroup g) {
        // Each literal default here is both the editor's reset value and what safeGet shows while
        // the spec isn't loaded.
        bool(g, "auto_center_text", Config.cQuestDescAutoCenter, false);
        bool(g, "disable_quest_subtitle", Config.cDisableQuestSubtitle, false);
        bool(g, "fix_centering_symbols", Config.cFixCenteringSymbols, true);
        stringList(g, "snowee_whitelist", Config.cSnoweeWhitelist);
        bool(g, "enable_tables", Config.cEnableTables, true);
        bool(g, "enable_inline_icons", Config.cEnableInlineIcons, true);
        bool(g, "enable_rich_text", Config.cEnableRichText, true);
        // Default 12, and the editor limits the value to 8 through 20.
        integer(g, "inline_icon_size", Config.cInlineIconSize, 12, 8, 20);
        bool(g, "enable_checklists", Config.cEnableChecklists, true);
        bool(g, "enable_collapsibles", Config.cEnableCollapsibles, true);
        bool(g, "enable_progress_blocks", Config.cEnableProgressBlocks, true);
    }

    private static void editor(ConfigGroup g) {
        bool(g, "enable_image_paste", Config.cEnableImagePaste, true);
        bool(g, "enable_undo", Config.cEnableEditHistory, true);
        bool(g, "enable_bulk_edit", Config.cEnableBulkEdit, true);
        bool(g, "enable_line_control", Config.cEnableLineControl, true);
        bool(g, "enable_background_images", Config.cEnableBackgroundImages, true);
    }

    private static void search(ConfigGroup g) {
        bool(g, "enable_search_bar", Config.cEnableSearchBar, true);
        bool(g, "pin_search_bar", Config.cPinSearchBar, true);
        // Passing values() offers every BarAlign constant, with TOP as the reset value.
        enumValue(g, "search_bar_alignment", Config.cSearchBarAlignment, Config.BarAlign.TOP, Config.BarAlign.values());
        // Colors go through the color helper, so these hex strings are parsed into ARGB for the
        // picker and not shown as text.
        color(g, "search_spot_color", Config.cSearchSpotColor, "#38BDF8");
        color(g, "search_bar_background_color", Config.cSearchBarBgColor, "#1E1F22");
        color(g, "search_bar_border_color", Config.cSearchBarBorderColor, "#3A3C43");
        color(g, "search_bar_text_color", Config.cSearchBarTextColor, "#E3E5E8");
        bool(g, "search_descriptions", Config.cSearchDescriptions, true);
        bool(g, "search_tasks_and_rewards", Config.cSearchTasksAndRewards, true);
        bool(g, "search_tags", Config.cSearchTags, true);
        bool(g, "highlight_matched_text", Config.cHighlightMatchedText, true);
        bool(g, "show_match_counter", Config.cShowMatchCounter, true);
    }

    private static void visuals(ConfigGroup g) {
        bool(g, "enable_progress_ring", Config.cEnableProgressRing, true);
        // Stored as free text rather than through the color helper, so a word such as "theme" can
        // be kept as it is, which the color picker could not hold.
        text(g, "progress_ring_color", Config.cProgressRingColor, "theme");
        bool(g, "enable_ready_glow", Config.cEnableReadyGlow, true);
        text(g, "ready_glow_color", Config.cReadyGlowColor, "theme");
        bool(g, "enable_reward_pulse", Config.cEnableRewardPulse, true);
        bool(g, "enable_complete_check", Config.cEnableCompleteCheck, true);
        bool(g, "curved_dependency_lines", Config.cCurvedDependencyLines, true);
        // Default 1.0 within the range 0.0 to 3.0.
        dbl(g, "dependency_line_curviness", Config.cDependencyLineCurviness, 1.0, 0.0, 3.0);
        bool(g, "dependency_arrows", Config.cDependencyArrows, true);
        bool(g, "hover_grow_animation", Config.cHoverGrowAnimation, true);
        bool(g, "quest_open_animation", Config.cQuestOpenAnimation, true);
        bool(g, "smooth_pan", Config.cSmoothPan, true);
        bool(g, "smooth_zoom", Config.cSmoothZoom, true);
        bool(g, "sidebar_slide_animation", Config.cSidebarSlideAnimation, true);
        bool(g, "sidebar_hover_animation", Config.cSidebarHoverAnimation, true);
        bool(g, "sidebar_smooth_scroll", Config.cSidebarSmoothScroll, true);
        bool(g, "sidebar_expand_animation", Config.cSidebarExpandAnimation, true);
        bool(g, "auto_expand_chapter_tree", Config.cAutoExpandChapterTree, false);
        bool(g, "quest_close_animation", Config.cQuestCloseAnimation, true);
        bool(g, "smooth_drag", Config.cSmoothDrag, true);
        dbl(g, "animation_speed", Config.cAnimationSpeed, 0.7, 0.1, 3.0);
        enumValue(g, "quest_animation_style", Config.cQuestAnimationStyle, Config.OpenStyle.ZOOM, Config.OpenStyle.values());
        enumValue(g, "quest_close_style", Config.cQuestCloseStyle, Config.CloseStyle.FADE, Config.CloseStyle.values());
        bool(g, "hide_completed_dependency_lines", Config.cHideCompletedDependencyLines, false);
        // The lower bound of 0.15 stops the value from reaching zero in this editor; 1.0 is both
        // the default and the maximum.
        dbl(g, "completed_quest_opacity", Config.cCompletedQuestOpacity, 1.0, 0.15, 1.0);
        bool(g, "enable_new_quest_badge", Config.cEnableNewQuestBadge, true);
        color(g, "new_quest_badge_color", Config.cNewQuestBadgeColor, "#FACC15");
        bool(g, "chapter_progress_bars", Config.cChapterProgressBars, true);
        bool(g, "chapter_progress_text", Config.cChapterProgressText, false);
    }

    private static void sidebar(ConfigGroup g) {
        bool(g, "persist_chapter_tree", Config.cPersistChapterTree, true);
        bool(g, "chapter_drag_reorder", Config.cChapterDragReorder, true);
        bool(g, "show_sidebar_filter_buttons", Config.cShowSidebarFilterButtons, true);
    }

    private static void navigation(ConfigGroup g) {
        bool(g, "enable_history", Config.cEnableHistory, true);
        bool(g, "enable_minimap", Config.cEnableMinimap, false);
        // Default 110 within the range 60 to 240.
        integer(g, "minimap_size", Config.cMinimapSize, 110, 60, 240);
        enumValue(g, "minimap_corner", Config.cMinimapCorner, Config.Corner.BOTTOM_RIGHT, Config.Corner.values());
        dbl(g, "minimap_opacity", Config.cMinimapOpacity, 0.75, 0.1, 1.0);
        bool(g, "enable_stats_button", Config.cEnableStatsButton, true);
    }

    private static void performance(ConfigGroup g) {
        bool(g, "cache_quest_visibility", Config.cCacheQuestVisibility, true);
        bool(g, "cull_offscreen_dependency_lines", Config.cCullOffscreenDependencyLines, true);
    }

    // ---- leaves -------------------------------------------------------------

    private static void bool(ConfigGroup g, String key, ForgeConfigSpec.BooleanValue spec, boolean def) {
        // Shows the spec's value when it is loaded, else def; each change runs write, which sets
        // the spec and re-bakes.
        g.addBool(key, safeGet(spec, def), v -> write(spec, v), def);
    }

    private static void dbl(ConfigGroup g, String key, ForgeConfigSpec.DoubleValue spec, double def, double min, double max) {
        g.addDouble(key, safeGet(spec, def), v -> write(spec, v), def, min, max);
    }

    private static void integer(ConfigGroup g, String key, ForgeConfigSpec.IntValue spec, int def, int min, int max) {
        g.addInt(key, safeGet(spec, def), v -> write(spec, v), def, min, max);
    }

    private static void text(ConfigGroup g, String key, ForgeConfigSpec.ConfigValue<String> spec, String def) {
        g.addString(key, safeGet(spec, def), v -> write(spec, v), def);
    }

    private static void color(ConfigGroup g, String key, ForgeConfigSpec.ConfigValue<String> spec, String def) {
        // The stored string is parsed with the parsed default as its second argument, and that
        // default itself is parsed with 0xFFFFFFFF as its second argument.
        int current = Config.parseColor(safeGet(spec, def), Config.parseColor(def, 0xFFFFFFFF));
        // Colors are stored as hex strings and written back as "#AARRGGBB".
        int defaultArgb = Config.parseColor(def, 0xFFFFFFFF);
        // Each pick is turned back into a hex string by toHex before write stores it, so the spec
        // always holds text.
        g.addColor(key, Color4I.rgba(current), c -> write(spec, toHex(c.rgba())), Color4I.rgba(defaultArgb));
    }

    private static void stringList(ConfigGroup g, String key, ForgeConfigSpec.ConfigValue<List<? extends String>> spec) {
        // Copies the stored entries into a new mutable list, so the editor works on its own list
        // and not on the one the spec returned.
        List<String> current = new ArrayList<>();
        for (String s : safeGet(spec, List.<String>of())) current.add(s);
        // Kept inline rather than going through write, but with the same loaded check and a bake
        // after each set.
        Consumer<List<String>> setter = new Consumer<>() {
            @Override
            public void accept(List<String> list) {
                if (Config.CLIENT_SPEC.isLoaded()) {
                    // List.copyOf snapshots the edited list, so later changes to the editor's list
                    // don't reach the spec; it throws on null elements.
                    spec.set(List.copyOf(list));
                    Config.bake();
                }
            }
        };
        g.addList(key, current, new StringConfig(), setter, "");
    }

    private static <E extends Enum<E>> void enumValue(ConfigGroup g, String key, ForgeConfigSpec.EnumValue<E> spec,
            E def, E[] values) {
        // Ids are the lower-cased constant names and labels come from pretty, so BOTTOM_RIGHT gets
        // id "bottom_right" and the label "Bottom Right".
        NameMap<E> names = NameMap.of(def, values)
                .id(e -> e.name().toLowerCase(Locale.ROOT))
                .name(e -> Component.m_237113_(pretty(e)))
                .create();
        // Falls back to def when the spec isn't loaded or reading it fails.
        E current = safeGet(spec, def);
        g.addEnum(key, current, v -> write(spec, v), names, def);
    }

    private static String pretty(Enum<?> e) {
        // Trace for BOTTOM_RIGHT: lower-casing gives "bottom_right", and splitting on "_" gives
        // ["bottom", "right"].
        String[] parts = e.name().toLowerCase(Locale.ROOT).split("_");
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            // A space goes in only before the second and later parts, so there is no leading
            // space.
            if (!sb.isEmpty()) sb.append(' ');
            // Upper-cases the first character and appends the rest, turning "right" into "Right".
            sb.append(Character.toUpperCase(part.charAt(0))).append(part, 1, part.length());
        }
        return sb.toString();
    }

    private static String toHex(int argb) {
        // %08X pads to eight upper-case hex digits, so 0x0000FF00 becomes "#0000FF00", and a
        // negative int prints its unsigned bits, so -1 becomes "#FFFFFFFF".
        return String.format("#%08X", argb);
    }

    // ---- safe access --------------------------------------------------------

    /** Reads a config value, falling back to the screen's default when the config isn't loaded yet. */
    private static <T> T safeGet(ForgeConfigSpec.ConfigValue<T> spec, T fallback) {
        // A null spec or an unloaded CLIENT_SPEC returns the fallback without touching the spec.
        if (spec == null || !Config.CLIENT_SPEC.isLoaded()) return fallback;
        try {
            // A null value or any RuntimeException from get also yields the fallback, so building
            // the editor doesn't fail on a broken read.
            T value = spec.get();
            return value == null ? fallback : value;
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /**
     * Edits made while CLIENT_SPEC isn't loaded are dropped without notice; otherwise bake runs
     * right after set, so each change takes effect as soon as it is made.
     */
    private static <T> void write(ForgeConfigSpec.ConfigValue<T> spec, T value) {
        if (spec == null || !Config.CLIENT_SPEC.isLoaded()) return;
        spec.set(value);
        Config.bake();
    }

}

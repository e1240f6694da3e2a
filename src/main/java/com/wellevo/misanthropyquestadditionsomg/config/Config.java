/*
 * Declares every setting of the mod as a Forge config entry and copies each current value into a
 * plain static field that the rest of the code reads without going through Forge. Class
 * initialization builds two specs: a client spec with several sections, and a common spec with one
 * performance section. It stores a handle for each entry in the c-prefixed fields. register hands
 * both specs to Forge. The load and reload handlers, set and save all end in bake, which copies
 * each handle into its field and turns hex colour text into ARGB ints through parseColor and
 * parseThemedColor. Until a spec is loaded, its fields keep their initial values.
 */
package com.wellevo.misanthropyquestadditionsomg.config;

import com.mojang.logging.LogUtils;

import java.util.Arrays;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;

import org.slf4j.Logger;

/**
 * A static-only holder. The private constructor and the final modifier mean nothing creates or
 * extends it, and all of its state lives in static fields shared by every caller.
 */
public final class Config {
    /**
     * Used only by save, to report a failed write of the client file.
     */
    private static final Logger LOGGER = LogUtils.getLogger();

    private Config() {}

    /**
     * Both specs are final and assigned exactly once, in the static block below. CLIENT_SPEC
     * carries the display, editor, search, sidebar, navigation and client performance sections;
     * COMMON_SPEC carries only the three common performance toggles.
     */
    public static final ForgeConfigSpec CLIENT_SPEC;
    public static final ForgeConfigSpec COMMON_SPEC;

    /**
     * These constants are passed to defineEnum, so their names are the values a user writes in the
     * config file. Renaming one leaves existing files holding a value the spec no longer accepts.
     */
    public enum BarAlign { TOP, BOTTOM }
    public enum OpenStyle { ZOOM, SLIDE }
    public enum CloseStyle { FADE, SLIDE, NONE }
    public enum Corner { TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT }

    /**
     * Baked values are mutable public statics that bakeClient and bakeCommon overwrite on every
     * bake; within this class nothing else writes them. Each initializer matches the default given
     * to its builder entry, so code that reads them before the config loads sees default
     * behaviour.
     */
    public static boolean QUEST_DESC_AUTO_CENTER = false;
    public static boolean DISABLE_QUEST_SUBTITLE = false;
    public static boolean FIX_CENTERING_SYMBOLS = true;
    /**
     * After a bake this holds whatever list the spec's get() returns, assigned directly. The
     * wildcard element type is what lets it take the spec's List<? extends String> without a copy
     * or cast.
     */
    public static List<? extends String> SNOWEE_WHITELIST = Arrays.asList("<glitch>", "<glitch >");
    public static boolean ENABLE_TABLES = true;
    public static boolean ENABLE_INLINE_ICONS = true;
    public static boolean ENABLE_RICH_TEXT = true;
    /**
     * The spec bounds this to 8..20 through cInlineIconSize.
     */
    public static int INLINE_ICON_SIZE = 12;
    public static boolean ENABLE_CHECKLISTS = true;
    public static boolean ENABLE_COLLAPSIBLES = true;
    public static boolean ENABLE_PROGRESS_BLOCKS = true;

    public static boolean ENABLE_IMAGE_PASTE = true;
    public static boolean ENABLE_EDIT_HISTORY = true;
    public static boolean ENABLE_BULK_EDIT = true;
    public static boolean ENABLE_LINE_CONTROL = true;
    public static boolean ENABLE_BACKGROUND_IMAGES = true;

    public static boolean ENABLE_SEARCH_BAR = true;
    public static boolean PIN_SEARCH_BAR = true;
    public static BarAlign SEARCH_BAR_ALIGNMENT = BarAlign.TOP;
    /**
     * Each colour is kept twice: the raw text as configured, and the parsed ARGB int used for
     * drawing. bakeClient updates both together. Each int initializer is its text default with
     * full alpha, for example "#38BDF8" becomes 0xFF38BDF8.
     */
    public static String SEARCH_SPOT_COLOR = "#38BDF8";
    public static int SEARCH_SPOT_COLOR_ARGB = 0xFF38BDF8;
    public static String SEARCH_BAR_BG_COLOR = "#1E1F22";
    public static int SEARCH_BAR_BG_COLOR_ARGB = 0xFF1E1F22;
    public static String SEARCH_BAR_BORDER_COLOR = "#3A3C43";
    public static int SEARCH_BAR_BORDER_COLOR_ARGB = 0xFF3A3C43;
    public static String SEARCH_BAR_TEXT_COLOR = "#E3E5E8";
    public static int SEARCH_BAR_TEXT_COLOR_ARGB = 0xFFE3E5E8;
    public static boolean SEARCH_DESCRIPTIONS = true;
    public static boolean SEARCH_TASKS_AND_REWARDS = true;
    public static boolean SEARCH_TAGS = true;
    public static boolean HIGHLIGHT_MATCHED_TEXT = true;
    public static boolean SHOW_MATCH_COUNTER = true;

    public static boolean ENABLE_PROGRESS_RING = true;
    /**
     * For the two theme-aware colours, an ARGB of 0 means the text was 'theme', blank or not
     * parseable, because parseThemedColor returns 0 for all of these. A configured '#00000000'
     * also yields 0, so it reads the same as 'theme'.
     */
    public static String PROGRESS_RING_COLOR = "theme";
    public static int PROGRESS_RING_COLOR_ARGB = 0;
    public static boolean ENABLE_READY_GLOW = true;
    public static String READY_GLOW_COLOR = "theme";
    public static int READY_GLOW_COLOR_ARGB = 0;
    public static boolean ENABLE_REWARD_PULSE = true;
    public static boolean ENABLE_COMPLETE_CHECK = true;

    public static boolean CURVED_DEPENDENCY_LINES = true;
    /**
     * The spec bounds this to 0.0..3.0 through cDependencyLineCurviness.
     */
    public static double DEPENDENCY_LINE_CURVINESS = 1.0D;
    public static boolean DEPENDENCY_ARROWS = true;
    public static boolean HOVER_GROW_ANIMATION = true;
    public static boolean QUEST_OPEN_ANIMATION = true;
    public static boolean SMOOTH_PAN = true;
    public static boolean SMOOTH_ZOOM = true;
    public static boolean SIDEBAR_SLIDE_ANIMATION = true;
    public static boolean SIDEBAR_HOVER_ANIMATION = true;
    public static boolean SIDEBAR_SMOOTH_SCROLL = true;
    public static boolean SIDEBAR_EXPAND_ANIMATION = true;
    public static boolean AUTO_EXPAND_CHAPTER_TREE = false;
    public static boolean QUEST_CLOSE_ANIMATION = true;
    public static boolean SMOOTH_DRAG = true;
    /**
     * The spec range is 0.1..3.0, so once Forge has checked the file the baked multiplier is never
     * zero or negative.
     */
    public static double ANIMATION_SPEED = 0.7D;
    public static OpenStyle QUEST_ANIMATION_STYLE = OpenStyle.ZOOM;
    public static CloseStyle QUEST_CLOSE_STYLE = CloseStyle.FADE;

    public static boolean HIDE_COMPLETED_DEPENDENCY_LINES = false;
    /**
     * The range is 0.15..1.0, so the baked opacity never reaches zero; 1.0 means no fading.
     */
    public static double COMPLETED_QUEST_OPACITY = 1.0D;
    public static boolean ENABLE_NEW_QUEST_BADGE = true;
    public static String NEW_QUEST_BADGE_COLOR = "#FACC15";
    public static int NEW_QUEST_BADGE_COLOR_ARGB = 0xFFFACC15;
    public static boolean CHAPTER_PROGRESS_BARS = true;
    public static boolean CHAPTER_PROGRESS_TEXT = false;

    public static boolean PERSIST_CHAPTER_TREE = true;
    public static boolean CHAPTER_DRAG_REORDER = true;
    public static boolean SHOW_SIDEBAR_FILTER_BUTTONS = true;

    public static boolean ENABLE_HISTORY = true;
    public static boolean ENABLE_MINIMAP = false;
    /**
     * The edge length is bounded to 60..240 pixels, and the opacity two lines down to 0.1..1.0.
     */
    public static int MINIMAP_SIZE = 110;
    public static Corner MINIMAP_CORNER = Corner.BOTTOM_RIGHT;
    public static double MINIMAP_OPACITY = 0.75D;
    public static boolean ENABLE_STATS_BUTTON = true;

    public static boolean CACHE_QUEST_VISIBILITY = true;
    public static boolean CULL_OFFSCREEN_DEPENDENCY_LINES = true;

    /**
     * Common-side values. bakeCommon fills them from COMMON_SPEC, not the client spec, so they
     * follow the common config file.
     */
    public static boolean ASYNC_PROGRESS_SAVE = true;
    public static boolean DEFER_TASK_DETECTION = true;
    public static boolean FIX_PROGRESS_RESET_SPAM = true;

    /**
     * Handles into the specs, assigned while the builders run in the static block. Reading them
     * needs a loaded spec, which is why both bake methods check isLoaded before any get() call.
     */
    public static ForgeConfigSpec.BooleanValue cQuestDescAutoCenter;
    public static ForgeConfigSpec.BooleanValue cDisableQuestSubtitle;
    public static ForgeConfigSpec.BooleanValue cFixCenteringSymbols;
    public static ForgeConfigSpec.ConfigValue<List<? extends String>> cSnoweeWhitelist;
    public static ForgeConfigSpec.BooleanValue cEnableTables;
    public static ForgeConfigSpec.BooleanValue cEnableInlineIcons;
    public static ForgeConfigSpec.BooleanValue cEnableRichText;
    public static ForgeConfigSpec.IntValue cInlineIconSize;
    public static ForgeConfigSpec.BooleanValue cEnableChecklists;
    public static ForgeConfigSpec.BooleanValue cEnableCollapsibles;
    public static ForgeConfigSpec.BooleanValue cEnableProgressBlocks;
    public static ForgeConfigSpec.BooleanValue cEnableImagePaste;
    public static ForgeConfigSpec.BooleanValue cEnableEditHistory;
    public static ForgeConfigSpec.BooleanValue cEnableBulkEdit;
    public static ForgeConfigSpec.BooleanValue cEnableLineControl;
    public static ForgeConfigSpec.BooleanValue cEnableBackgroundImages;
    public static ForgeConfigSpec.BooleanValue cEnableSearchBar;
    public static ForgeConfigSpec.BooleanValue cPinSearchBar;
    public static ForgeConfigSpec.EnumValue<BarAlign> cSearchBarAlignment;
    public static ForgeConfigSpec.ConfigValue<String> cSearchSpotColor;
    public static ForgeConfigSpec.ConfigValue<String> cSearchBarBgColor;
    public static ForgeConfigSpec.ConfigValue<String> cSearchBarBorderColor;
    public static ForgeConfigSpec.ConfigValue<String> cSearchBarTextColor;
    public static ForgeConfigSpec.BooleanValue cSearchDescriptions;
    public static ForgeConfigSpec.BooleanValue cSearchTasksAndRewards;
    public static ForgeConfigSpec.BooleanValue cSearchTags;
    public static ForgeConfigSpec.BooleanValue cHighlightMatchedText;
    public static ForgeConfigSpec.BooleanValue cShowMatchCounter;
    public static ForgeConfigSpec.BooleanValue cEnableProgressRing;
    public static ForgeConfigSpec.ConfigValue<String> cProgressRingColor;
    public static ForgeConfigSpec.BooleanValue cEnableReadyGlow;
    public static ForgeConfigSpec.ConfigValue<String> cReadyGlowColor;
    public static ForgeConfigSpec.BooleanValue cEnableRewardPulse;
    public static ForgeConfigSpec.BooleanValue cEnableCompleteCheck;
    public static ForgeConfigSpec.BooleanValue cCurvedDependencyLines;
    public static ForgeConfigSpec.DoubleValue cDependencyLineCurviness;
    public static ForgeConfigSpec.BooleanValue cDependencyArrows;
    public static ForgeConfigSpec.BooleanValue cHoverGrowAnimation;
    public static ForgeConfigSpec.BooleanValue cQuestOpenAnimation;
    public static ForgeConfigSpec.BooleanValue cSmoothPan;
    public static ForgeConfigSpec.BooleanValue cSmoothZoom;
    public static ForgeConfigSpec.BooleanValue cSidebarSlideAnimation;
    public static ForgeConfigSpec.BooleanValue cSidebarHoverAnimation;
    public static ForgeConfigSpec.BooleanValue cSidebarSmoothScroll;
    public static ForgeConfigSpec.BooleanValue cSidebarExpandAnimation;
    public static ForgeConfigSpec.BooleanValue cAutoExpandChapterTree;
    public static ForgeConfigSpec.BooleanValue cQuestCloseAnimation;
    public static ForgeConfigSpec.BooleanValue cSmoothDrag;
    public static ForgeConfigSpec.DoubleValue cAnimationSpeed;
    public static ForgeConfigSpec.EnumValue<OpenStyle> cQuestAnimationStyle;
    public static ForgeConfigSpec.EnumValue<CloseStyle> cQuestCloseStyle;
    public static ForgeConfigSpec.BooleanValue cHideCompletedDependencyLines;
    public static ForgeConfigSpec.DoubleValue cCompletedQuestOpacity;
    public static ForgeConfigSpec.BooleanValue cEnableNewQuestBadge;
    public static ForgeConfigSpec.ConfigValue<String> cNewQuestBadgeColor;
    public static ForgeConfigSpec.BooleanValue cChapterProgressBars;
    public static ForgeConfigSpec.BooleanValue cChapterProgressText;
    public static ForgeConfigSpec.BooleanValue cPersistChapterTree;
    public static ForgeConfigSpec.BooleanValue cChapterDragReorder;
    public static ForgeConfigSpec.BooleanValue cShowSidebarFilterButtons;
    public static ForgeConfigSpec.BooleanValue cEnableHistory;
    public static ForgeConfigSpec.BooleanValue cEnableMinimap;
    public static ForgeConfigSpec.IntValue cMinimapSize;
    public static ForgeConfigSpec.EnumValue<Corner> cMinimapCorner;
    public static ForgeConfigSpec.DoubleValue cMinimapOpacity;
    public static ForgeConfigSpec.BooleanValue cEnableStatsButton;
    public static ForgeConfigSpec.BooleanValue cCacheQuestVisibility;
    public static ForgeConfigSpec.BooleanValue cCullOffscreenDependencyLines;
    /**
     * These three handles belong to COMMON_SPEC; every other handle above belongs to CLIENT_SPEC.
     */
    public static ForgeConfigSpec.BooleanValue cAsyncProgressSave;
    public static ForgeConfigSpec.BooleanValue cDeferTaskDetection;
    public static ForgeConfigSpec.BooleanValue cFixProgressResetSpam;

    static {
        // Each builder is filled before build() turns it into a spec, and filling it assigns the
        // handle fields as a side effect. Java runs static initializers in source order, so any
        // field assigned here must be declared above this block or have no initializer. A later "=
        // null" would wipe a handle.
        ForgeConfigSpec.Builder client = new ForgeConfigSpec.Builder();
        buildClient(client);
        // The spec built here is the one every client handle reads through. Any define call made
        // on the builder after build() would not be part of it.
        CLIENT_SPEC = client.build();

        ForgeConfigSpec.Builder common = new ForgeConfigSpec.Builder();
        buildCommon(common);
        COMMON_SPEC = common.build();
    }

    /**
     * Each push opens a named section and the matching pop closes it. The pairs must balance, or
     * later keys land inside the wrong section of the file. The key strings, defaults and ranges
     * here define the file, not the Java field names, and each comment() text is written above its
     * key.
     */
    private static void buildClient(ForgeConfigSpec.Builder b) {
        b.push("quest_description");
        cQuestDescAutoCenter = b.comment("Center all quest description text. Shift+O toggles it per-quest in-game.")
                .define("auto_center_text", false);
        cDisableQuestSubtitle = b.comment("Hide quest subtitles in the quest view panel.")
                .define("disable_quest_subtitle", false);
        cFixCenteringSymbols = b.comment("Convert &-codes to section codes so centering doesn't measure them as visible characters.")
                .define("fix_centering_symbols", true);
        // An empty list is allowed, and each element must pass the instanceof String check. The
        // two defaults repeat SNOWEE_WHITELIST's initializer, so the value before and after the
        // first bake is the same list.
        cSnoweeWhitelist = b.comment("Snowee's Text Animator tags to skip when parsing blockquotes.",
                        "'<glitch>' matches exactly; '<glitch >' matches any tag opening with '<glitch'.")
                .defineListAllowEmpty(List.of("snowee_whitelist"), () -> Arrays.asList("<glitch>", "<glitch >"), o -> o instanceof String);
        cEnableTables = b.comment("Render markdown pipe tables: '| a | b |' with a '|---|---|' separator row.")
                .define("enable_tables", true);
        cEnableInlineIcons = b.comment("Render [item:modid:name], [entity:modid:name], [task:HEXID] and [quest:HEXID] inline in description text.")
                .define("enable_inline_icons", true);
        cEnableRichText = b.comment("Render [link:url|text], [copy:value|text], [cmd:/command|text], [hover:text|tooltip],",
                        "[key:key.inventory] and [lang:translation.key] inline in description text.",
                        "Also enables the optional '|label' suffix on [item:], [entity:], [task:] and [quest:].")
                .define("enable_rich_text", true);
        // The default is 12 within 8..20. A file value outside that range fails the spec's check
        // instead of reaching INLINE_ICON_SIZE.
        cInlineIconSize = b.comment("Pixel size of inline description icons. The text line is 9px tall, so anything above that",
                        "overhangs slightly - which is what makes item and entity icons read next to the text.")
                .defineInRange("inline_icon_size", 12, 8, 20);
        cEnableChecklists = b.comment("Render '- [ ]' and '- [x]' as checkboxes. '- [1A2B]' tracks that task's completion.")
                .define("enable_checklists", true);
        cEnableCollapsibles = b.comment("Render '[details]Title' blocks as click-to-expand sections, closed by '[/details]'.")
                .define("enable_collapsibles", true);
        cEnableProgressBlocks = b.comment("Render '[progress]' as a quest progress bar and '[progress=HEXID]' as one task's progress.")
                .define("enable_progress_blocks", true);
        b.pop();

        b.push("editor");
        cEnableImagePaste = b.comment("Ctrl+Shift+V pastes the image on your OS clipboard onto the chapter canvas. Editing mode only.",
                        "The PNG is written to config/misanthropyquestadditionsomg/images/ on THIS client and the quest",
                        "file only stores its texture name, so other players see a missing texture unless the pack ships",
                        "the same files. '/misanthropys_quest_additions cleanup_images' deletes the unreferenced ones.")
                .define("enable_image_paste", true);
        // The file key is enable_undo even though the handle and baked field are named after edit
        // history. Changing the key would drop users' existing setting back to the default.
        cEnableEditHistory = b.comment("Ctrl+Z / Ctrl+Y undo and redo for chapter editing: moves, field edits, and undoing a creation.",
                        "Deleting a quest, task or reward is NOT undoable - FTB gives a recreated object a new ID, which",
                        "would break every dependency and [quest:]/[task:] reference to it, so undo refuses instead.",
                        "Deleted chapter images are restored, because those live in the chapter's own data.")
                .define("enable_undo", true);
        cEnableBulkEdit = b.comment("With more than one quest selected, add 'Bulk Edit' and 'Bulk Add Task' to the right-click menu.",
                        "Bulk Edit applies only the fields you actually change, so per-quest titles, positions and",
                        "dependencies are left alone.")
                .define("enable_bulk_edit", true);
        cEnableLineControl = b.comment("Per-line dependency control. 'Prerequisite lines' on a quest's right-click menu hides an",
                        "individual incoming line, optionally bringing it back while either end is hovered, and",
                        "'Add guide point' on the canvas menu drops an editors-only anchor. The nearest line it",
                        "sits alongside bends through it; move it to bend the line, delete it to straighten it.")
                .define("enable_line_control", true);
        cEnableBackgroundImages = b.comment("Draw the background images set on a chapter (canvas, sidebar) and on a quest (quest box,",
                        "quest details). Turning this off leaves the stored values alone, it only stops drawing them.")
                .define("enable_background_images", true);
        b.pop();

        b.push("search");
        cEnableSearchBar = b.comment("Search bar in the chapter panel, highlighting matching quests.")
                .define("enable_search_bar", true);
        cPinSearchBar = b.comment("Keep the search bar fixed while scrolling instead of scrolling with the list.")
                .define("pin_search_bar", true);
        cSearchBarAlignment = b.comment("Where the search bar sits in the chapter panel.")
                .defineEnum("search_bar_alignment", BarAlign.TOP);
        // The text is stored as written and only parsed in bakeClient. An invalid colour passes
        // this entry and is replaced by the fallback at bake time.
        cSearchSpotColor = b.comment("Highlight color around quests matching the search (HEX, #RRGGBB or #AARRGGBB).")
                .define("search_spot_color", "#38BDF8");
        cSearchBarBgColor = b.comment("Search bar background color (HEX).")
                .define("search_bar_background_color", "#1E1F22");
        cSearchBarBorderColor = b.comment("Search bar border color (HEX).")
                .define("search_bar_border_color", "#3A3C43");
        // Blank text is accepted here. bakeClient parses it with fallback 0, giving a fully
        // transparent 0x00000000 rather than this default.
        cSearchBarTextColor = b.comment("Search bar text color (HEX). Empty uses the theme default.")
                .define("search_bar_text_color", "#E3E5E8");
        cSearchDescriptions = b.comment("Also match against quest subtitles and description text, not just titles.")
                .define("search_descriptions", true);
        cSearchTasksAndRewards = b.comment("Also match against task and reward names, so 'diamond' finds quests that want diamonds.")
                .define("search_tasks_and_rewards", true);
        cSearchTags = b.comment("Also match against quest tags. '#tag' always searches tags regardless of this setting.")
                .define("search_tags", true);
        cHighlightMatchedText = b.comment("Underline the matched part of a chapter name in the sidebar.")
                .define("highlight_matched_text", true);
        cShowMatchCounter = b.comment("Show 'n/total' in the search bar. Enter cycles forward, Shift+Enter back.")
                .define("show_match_counter", true);
        b.pop();

        b.push("visuals");
        cEnableProgressRing = b.comment("Ring on started quests showing task completion percentage.")
                .define("enable_progress_ring", true);
        // Any text is accepted. The special word 'theme' is recognized by parseThemedColor, not by
        // the spec.
        cProgressRingColor = b.comment("Progress ring color: 'theme' follows the chapter's quest_started_color, or a HEX color.")
                .define("progress_ring_color", "theme");
        cEnableReadyGlow = b.comment("Pulsing glow on quests whose dependencies are all complete.")
                .define("enable_ready_glow", true);
        cReadyGlowColor = b.comment("Ready glow color: 'theme' follows the chapter's quest_completed_color, or a HEX color.")
                .define("ready_glow_color", "theme");
        cEnableRewardPulse = b.comment("Pulse the alert icon on completed quests with unclaimed rewards.")
                .define("enable_reward_pulse", true);
        cEnableCompleteCheck = b.comment("Pulse the check icon once a completed quest's rewards are collected.")
                .define("enable_complete_check", true);
        cCurvedDependencyLines = b.comment("Draw dependency lines as curves instead of straight lines.")
                .define("curved_dependency_lines", true);
        // These bounds are the spec-enforced range for DEPENDENCY_LINE_CURVINESS.
        cDependencyLineCurviness = b.comment("How hard dependency lines bend: 0 straight, 0.5 subtle, 1 flowchart S, 2 loopy.",
                        "Past 3 the curve leaves the box cull_offscreen_dependency_lines tests and lines pop at screen edges.")
                .defineInRange("dependency_line_curviness", 1.0D, 0.0D, 3.0D);
        cDependencyArrows = b.comment("Arrow on each dependency line pointing at the dependent quest. Needs curved_dependency_lines.")
                .define("dependency_arrows", true);
        cHoverGrowAnimation = b.comment("Quest buttons grow slightly when hovered.")
                .define("hover_grow_animation", true);
        cQuestOpenAnimation = b.comment("Scale-in animation when the quest view opens.")
                .define("quest_open_animation", true);
        cSmoothPan = b.comment("Glide the camera on autofocus, search jumps and quest links instead of snapping.")
                .define("smooth_pan", true);
        cSmoothZoom = b.comment("Animate zoom steps instead of jumping.")
                .define("smooth_zoom", true);
        cSidebarSlideAnimation = b.comment("Slide the chapter sidebar in and out.")
                .define("sidebar_slide_animation", true);
        cSidebarHoverAnimation = b.comment("Chapter entries nudge right and highlight on hover.")
                .define("sidebar_hover_animation", true);
        cSidebarSmoothScroll = b.comment("Glide the chapter sidebar when scrolling.")
                .define("sidebar_smooth_scroll", true);
        cSidebarExpandAnimation = b.comment("Slide chapter rows into place when expanding or collapsing.")
                .define("sidebar_expand_animation", true);
        cAutoExpandChapterTree = b.comment("Unfold the whole chapter tree when the book opens. Chapters you collapse by hand stay collapsed.")
                .define("auto_expand_chapter_tree", false);
        cQuestCloseAnimation = b.comment("Scale-out animation when the quest view closes.")
                .define("quest_close_animation", true);
        cSmoothDrag = b.comment("Dragging the quest map carries slight inertia.")
                .define("smooth_drag", true);
        // The lower bound 0.1 is what keeps ANIMATION_SPEED above zero.
        cAnimationSpeed = b.comment("Speed multiplier for this mod's animations. Lower is slower.")
                .defineInRange("animation_speed", 0.7D, 0.1D, 3.0D);
        cQuestAnimationStyle = b.comment("Quest view open animation. ZOOM can blur text mid-animation.")
                .defineEnum("quest_animation_style", OpenStyle.ZOOM);
        cQuestCloseStyle = b.comment("Quest view close animation.")
                .defineEnum("quest_close_style", CloseStyle.FADE);
        cHideCompletedDependencyLines = b.comment("Hide lines between two completed quests. They reappear on hover.")
                .define("hide_completed_dependency_lines", false);
        cCompletedQuestOpacity = b.comment("Fade completed quests so finished areas of the map recede. 1 draws them normally.")
                .defineInRange("completed_quest_opacity", 1.0D, 0.15D, 1.0D);
        cEnableNewQuestBadge = b.comment("Corner badge on quests that became startable since you last had the book open.")
                .define("enable_new_quest_badge", true);
        cNewQuestBadgeColor = b.comment("New-quest badge color (HEX).")
                .define("new_quest_badge_color", "#FACC15");
        cChapterProgressBars = b.comment("Thin completion bar along the bottom of each chapter row in the sidebar.")
                .define("chapter_progress_bars", true);
        cChapterProgressText = b.comment("Percentage text on each chapter row in the sidebar.")
                .define("chapter_progress_text", false);
        b.pop();

        b.push("sidebar");
        cPersistChapterTree = b.comment("Remember which chapters you collapsed between sessions.")
                .define("persist_chapter_tree", true);
        cChapterDragReorder = b.comment("Drag a chapter onto another in the sidebar to reparent it. Editing mode only.")
                .define("chapter_drag_reorder", true);
        cShowSidebarFilterButtons = b.comment("Show the filter toggles (hide completed / unclaimed only / started only) above the chapter list.")
                .define("show_sidebar_filter_buttons", true);
        b.pop();

        b.push("navigation");
        cEnableHistory = b.comment("Back and forward through viewed quests. Mouse side buttons, or Backspace for back.")
                .define("enable_history", true);
        cEnableMinimap = b.comment("Zoomed-out overview of the current chapter with a viewport box. Click to jump.")
                .define("enable_minimap", false);
        cMinimapSize = b.comment("Minimap edge length in pixels.")
                .defineInRange("minimap_size", 110, 60, 240);
        cMinimapCorner = b.comment("Which corner the minimap sits in.")
                .defineEnum("minimap_corner", Corner.BOTTOM_RIGHT);
        cMinimapOpacity = b.comment("Minimap opacity.")
                .defineInRange("minimap_opacity", 0.75D, 0.1D, 1.0D);
        cEnableStatsButton = b.comment("Add a completion-statistics button to the quest book's top button row.")
                .define("enable_stats_button", true);
        b.pop();

        b.push("performance");
        cCacheQuestVisibility = b.comment("Cache client quest visibility for one tick. FTB Quests recomputes it several times per quest per frame.")
                .define("cache_quest_visibility", true);
        cCullOffscreenDependencyLines = b.comment("Skip dependency lines that are fully off-screen. FTB Quests draws every line in the chapter every frame.")
                .define("cull_offscreen_dependency_lines", true);
        b.pop();
    }

    /**
     * Builds the second spec with a section that is also called performance. It lives in a
     * separate spec and file, so it does not collide with the client section of the same name.
     */
    private static void buildCommon(ForgeConfigSpec.Builder b) {
        b.push("performance");
        cAsyncProgressSave = b.comment("Write team progress files off the server thread. Data is snapshotted on the server thread first.")
                .define("async_progress_save", true);
        cDeferTaskDetection = b.comment("Batch the inventory scan that follows a completed task into one scan per player per tick.")
                .define("defer_task_detection", true);
        cFixProgressResetSpam = b.comment("Skip the cache clear and reset packets when resetting a quest that was never started.")
                .define("fix_progress_reset_spam", true);
        b.pop();
    }

    /**
     * Registers the client spec under the CLIENT type and the common spec under COMMON with the
     * current mod loading context. Forge then loads the files and fires the Loading events handled
     * below. Nothing is baked here, so the fields keep their initial values until those events
     * arrive.
     */
    public static void register() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, CLIENT_SPEC);
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, COMMON_SPEC);
    }

    /**
     * Ignores the event and rebakes both specs. Because each half of bake checks its own spec, a
     * Loading event for one config type never reads the other spec before that one is loaded.
     */
    public static void onLoad(ModConfigEvent.Loading event) {
        bake();
    }

    /**
     * Works the same way as onLoad: a reload of either file refreshes every baked value, including
     * those of the spec that did not change.
     */
    public static void onReload(ModConfigEvent.Reloading event) {
        bake();
    }

    /**
     * The two halves write disjoint sets of fields, so their order does not affect the result.
     */
    public static void bake() {
        bakeClient();
        bakeCommon();
    }

    private static void bakeClient() {
        // If the spec is not loaded yet, every client field is left at its previous value, which
        // at first is its initializer.
        if (!CLIENT_SPEC.isLoaded()) {
            return;
        }

        // Each line copies one handle into its field. A new setting needs a field, a handle, a
        // define call and a line here; without the line its field never moves from its
        // initializer.
        QUEST_DESC_AUTO_CENTER = cQuestDescAutoCenter.get();
        DISABLE_QUEST_SUBTITLE = cDisableQuestSubtitle.get();
        FIX_CENTERING_SYMBOLS = cFixCenteringSymbols.get();
        SNOWEE_WHITELIST = cSnoweeWhitelist.get();
        ENABLE_TABLES = cEnableTables.get();
        ENABLE_INLINE_ICONS = cEnableInlineIcons.get();
        ENABLE_RICH_TEXT = cEnableRichText.get();
        INLINE_ICON_SIZE = cInlineIconSize.get();
        ENABLE_CHECKLISTS = cEnableChecklists.get();
        ENABLE_COLLAPSIBLES = cEnableCollapsibles.get();
        ENABLE_PROGRESS_BLOCKS = cEnableProgressBlocks.get();

        ENABLE_IMAGE_PASTE = cEnableImagePaste.get();
        ENABLE_EDIT_HISTORY = cEnableEditHistory.get();
        ENABLE_BULK_EDIT = cEnableBulkEdit.get();
        ENABLE_LINE_CONTROL = cEnableLineControl.get();
        ENABLE_BACKGROUND_IMAGES = cEnableBackgroundImages.get();

        ENABLE_SEARCH_BAR = cEnableSearchBar.get();
        PIN_SEARCH_BAR = cPinSearchBar.get();
        SEARCH_BAR_ALIGNMENT = cSearchBarAlignment.get();
        SEARCH_SPOT_COLOR = cSearchSpotColor.get();
        // Text and ARGB are set back to back. The fallback is the default colour, so unparseable
        // text such as "blue" draws as 0xFF38BDF8 while SEARCH_SPOT_COLOR still holds "blue".
        SEARCH_SPOT_COLOR_ARGB = parseColor(SEARCH_SPOT_COLOR, 0xFF38BDF8);
        SEARCH_BAR_BG_COLOR = cSearchBarBgColor.get();
        SEARCH_BAR_BG_COLOR_ARGB = parseColor(SEARCH_BAR_BG_COLOR, 0xFF1E1F22);
        SEARCH_BAR_BORDER_COLOR = cSearchBarBorderColor.get();
        SEARCH_BAR_BORDER_COLOR_ARGB = parseColor(SEARCH_BAR_BORDER_COLOR, 0xFF3A3C43);
        SEARCH_BAR_TEXT_COLOR = cSearchBarTextColor.get();
        // The fallback here is 0 rather than the default colour. Blank text trims to length 0 and
        // yields 0x00000000, which differs from the 0xFFE3E5E8 initial value.
        SEARCH_BAR_TEXT_COLOR_ARGB = parseColor(SEARCH_BAR_TEXT_COLOR, 0x00000000);
        SEARCH_DESCRIPTIONS = cSearchDescriptions.get();
        SEARCH_TASKS_AND_REWARDS = cSearchTasksAndRewards.get();
        SEARCH_TAGS = cSearchTags.get();
        HIGHLIGHT_MATCHED_TEXT = cHighlightMatchedText.get();
        SHOW_MATCH_COUNTER = cShowMatchCounter.get();

        ENABLE_PROGRESS_RING = cEnableProgressRing.get();
        PROGRESS_RING_COLOR = cProgressRingColor.get();
        // 'theme', blank or invalid text gives 0; a hex string gives its ARGB value.
        PROGRESS_RING_COLOR_ARGB = parseThemedColor(PROGRESS_RING_COLOR);
        ENABLE_READY_GLOW = cEnableReadyGlow.get();
        READY_GLOW_COLOR = cReadyGlowColor.get();
        READY_GLOW_COLOR_ARGB = parseThemedColor(READY_GLOW_COLOR);
        ENABLE_REWARD_PULSE = cEnableRewardPulse.get();
        ENABLE_COMPLETE_CHECK = cEnableCompleteCheck.get();

        CURVED_DEPENDENCY_LINES = cCurvedDependencyLines.get();
        DEPENDENCY_LINE_CURVINESS = cDependencyLineCurviness.get();
        DEPENDENCY_ARROWS = cDependencyArrows.get();
        HOVER_GROW_ANIMATION = cHoverGrowAnimation.get();
        QUEST_OPEN_ANIMATION = cQuestOpenAnimation.get();
        SMOOTH_PAN = cSmoothPan.get();
        SMOOTH_ZOOM = cSmoothZoom.get();
        SIDEBAR_SLIDE_ANIMATION = cSidebarSlideAnimation.get();
        SIDEBAR_HOVER_ANIMATION = cSidebarHoverAnimation.get();
        SIDEBAR_SMOOTH_SCROLL = cSidebarSmoothScroll.get();
        SIDEBAR_EXPAND_ANIMATION = cSidebarExpandAnimation.get();
        AUTO_EXPAND_CHAPTER_TREE = cAutoExpandChapterTree.get();
        QUEST_CLOSE_ANIMATION = cQuestCloseAnimation.get();
        SMOOTH_DRAG = cSmoothDrag.get();
        ANIMATION_SPEED = cAnimationSpeed.get();
        QUEST_ANIMATION_STYLE = cQuestAnimationStyle.get();
        QUEST_CLOSE_STYLE = cQuestCloseStyle.get();

        HIDE_COMPLETED_DEPENDENCY_LINES = cHideCompletedDependencyLines.get();
        COMPLETED_QUEST_OPACITY = cCompletedQuestOpacity.get();
        ENABLE_NEW_QUEST_BADGE = cEnableNewQuestBadge.get();
        NEW_QUEST_BADGE_COLOR = cNewQuestBadgeColor.get();
        // The same pattern as the search colours: an invalid badge colour falls back to
        // 0xFFFACC15.
        NEW_QUEST_BADGE_COLOR_ARGB = parseColor(NEW_QUEST_BADGE_COLOR, 0xFFFACC15);
        CHAPTER_PROGRESS_BARS = cChapterProgressBars.get();
        CHAPTER_PROGRESS_TEXT = cChapterProgressText.get();

        PERSIST_CHAPTER_TREE = cPersistChapterTree.get();
        CHAPTER_DRAG_REORDER = cChapterDragReorder.get();
        SHOW_SIDEBAR_FILTER_BUTTONS = cShowSidebarFilterButtons.get();

        ENABLE_HISTORY = cEnableHistory.get();
        ENABLE_MINIMAP = cEnableMinimap.get();
        MINIMAP_SIZE = cMinimapSize.get();
        MINIMAP_CORNER = cMinimapCorner.get();
        MINIMAP_OPACITY = cMinimapOpacity.get();
        ENABLE_STATS_BUTTON = cEnableStatsButton.get();

        CACHE_QUEST_VISIBILITY = cCacheQuestVisibility.get();
        CULL_OFFSCREEN_DEPENDENCY_LINES = cCullOffscreenDependencyLines.get();
    }

    private static void bakeCommon() {
        // The same guard as bakeClient. A common spec that has not loaded leaves the three fields
        // below at their initial true values.
        if (!COMMON_SPEC.isLoaded()) {
            return;
        }
        ASYNC_PROGRESS_SAVE = cAsyncProgressSave.get();
        DEFER_TASK_DETECTION = cDeferTaskDetection.get();
        FIX_PROGRESS_RESET_SPAM = cFixProgressResetSpam.get();
    }

    /** Sets a value and rebakes. */
    public static <T> void set(ForgeConfigSpec.ConfigValue<T> value, T newValue) {
        // set changes the in-memory value only; writing to disk is left to save. The bake right
        // after keeps the baked fields in step; without it, readers would see the old value until
        // the next reload.
        value.set(newValue);
        bake();
    }

    /** Writes the client config if it is loaded, then rebakes. */
    public static void save() {
        // Only the client spec is written, so common values changed through set are not saved
        // here. A RuntimeException from the write is logged and swallowed so the rebake below
        // still runs.
        if (CLIENT_SPEC.isLoaded()) {
            try {
                CLIENT_SPEC.save();
            } catch (RuntimeException e) {
                LOGGER.error("Could not write the client config", e);
            }
        }
        // This runs even when the client spec is not loaded, in which case bakeClient returns
        // early and only the common values can change.
        bake();
    }

    /**
     * Accepts hex text with or without a leading '#', either 6 digits (RRGGBB, alpha forced to FF)
     * or 8 digits (AARRGGBB). Null, other lengths and non-hex text return the fallback. For
     * example, " #FACC15 " trims to "FACC15", parses to 0xFACC15 and becomes 0xFFFACC15; "#FFF"
     * has length 3 and returns the fallback.
     */
    public static int parseColor(String s, int fallback) {
        if (s == null) {
            return fallback;
        }
        String t = s.trim();
        // Only one leading '#' is removed, so "##38BDF8" keeps a '#' and fails the length check at
        // 7 characters.
        if (t.startsWith("#")) {
            t = t.substring(1);
        }
        // Any 6- or 8-character string passes this check, including non-hex text. Such text is
        // then rejected by the parse below.
        if (t.length() != 6 && t.length() != 8) {
            return fallback;
        }
        try {
            // Parsed as a long because 8-digit values above 7FFFFFFF, such as "FF000000", overflow
            // Integer.parseInt.
            long parsed = Long.parseLong(t, 16);
            // For 8 digits the cast keeps the low 32 bits, so "80FF0000" becomes the negative int
            // 0x80FF0000 with its alpha of 0x80 intact. For 6 digits the OR supplies the opaque
            // alpha first.
            return t.length() == 6 ? (int) (parsed | 0xFF000000L) : (int) parsed;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Returns 0 for null, blank text, or 'theme' in any case and with surrounding spaces, such as
     * " Theme ". Anything else goes through parseColor with fallback 0, so "#FF0000" gives
     * 0xFFFF0000 and invalid text also gives 0.
     */
    private static int parseThemedColor(String s) {
        if (s == null || s.isBlank() || "theme".equalsIgnoreCase(s.trim())) {
            return 0;
        }
        return parseColor(s, 0);
    }
}

package com.wellevo.misanthropyquestadditionsomg.client;

import com.wellevo.misanthropyquestadditionsomg.config.Config;
import com.wellevo.misanthropyquestadditionsomg.util.ChapterAccess;

import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.reward.Reward;
import dev.ftb.mods.ftbquests.quest.task.Task;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * Quest search: a filter language over the quest book, a per-query matched-chapter set
 * and a per-query flat match list for cycling through results.
 *
 * <p>Query language:</p>
 * <ul>
 *   <li>{@code "}...{@code "} — quoted phrase, whitespace kept inside.</li>
 *   <li>bare words — match the quest haystack (title, plus subtitle/description, task and
 *       reward titles, and tags when the config allows)</li>
 *   <li>{@code #term} — a quest tag contains term</li>
 *   <li>{@code @term} — chapter title contains term</li>
 *   <li>{@code item:term} — a task or reward title contains term</li>
 *   <li>{@code !done} {@code !todo} {@code !started} {@code !new} {@code !locked}
 *       {@code !unclaimed} — quest state for the viewing team (combinable)</li>
 * </ul>
 * Everything ANDs.
 */
public final class SearchIndex {

    private enum State { DONE, TODO, STARTED, NEW, LOCKED, UNCLAIMED }

    // ---- shared state (matched raw long ids) ----
    private static final LongOpenHashSet QUEST_MATCHES = new LongOpenHashSet();
    private static final LongOpenHashSet CHAPTER_MATCHES = new LongOpenHashSet();
    /**
     * Filled in chapter order, then quest order within each chapter; cycle walks this list.
     */
    private static final LongArrayList ORDERED = new LongArrayList();          // match order

    // ---- catalog cache ----
    private static final Long2ObjectOpenHashMap<String> HAYSTACK = new Long2ObjectOpenHashMap<>();
    private static final Long2ObjectOpenHashMap<String> ITEM_HAYSTACK = new Long2ObjectOpenHashMap<>();
    private static ClientQuestFile cachedFile = null;
    /**
     * Flags range from 0 to 7, so -1 never matches and the first update always rebuilds.
     */
    private static int cachedFlags = -1;
    private static String builtQuery = null;

    // ---- active query ----
    private static boolean active = false;
    private static int cursor = -1;
    private static List<String> textTerms = Collections.emptyList();   // haystack contains-all
    private static List<String> tagTerms = Collections.emptyList();    // any tag contains
    private static List<String> chapterTerms = Collections.emptyList();// chapter title contains
    private static List<String> itemTerms = Collections.emptyList();   // task/reward title contains
    private static Set<State> states = EnumSet.noneOf(State.class);

    private SearchIndex() {}

    /**
     * Refresh against {@code query}. Rebuilds only when the query, the config, or the
     * quest file changed.
     */
    public static void update(@Nullable ClientQuestFile file, String rawQuery) {
        String query = rawQuery == null ? "" : rawQuery.trim();
        if (file == null) {
            clear();
            // Nulled so the next update with a file rebuilds even if the query text is unchanged.
            builtQuery = null;
            return;
        }
        int flags = configFlags();
        // Cached haystacks depend on the quest file and the config flags. A change to either
        // discards them and forces a rebuild.
        if (file != cachedFile || flags != cachedFlags) {
            HAYSTACK.clear();
            ITEM_HAYSTACK.clear();
            cachedFile = file;
            cachedFlags = flags;
            builtQuery = null;
        }
        // A repeated query keeps the current matches and the cursor position.
        if (query.equals(builtQuery)) return;
        builtQuery = query;
        cursor = -1;
        rebuild(file, query);
    }

    /** Drop everything. */
    public static void reset() {
        clear();
        HAYSTACK.clear();
        ITEM_HAYSTACK.clear();
        cachedFile = null;
        cachedFlags = -1;
        builtQuery = null;
    }

    public static boolean active() { return active; }

    /** True when a query is active and the quest matches it. */
    public static boolean matchesQuest(long questId) {
        return active && QUEST_MATCHES.contains(questId);
    }

    /** True when the chapter contains matches or is an ancestor of one (or no query). */
    public static boolean matchesChapter(long chapterId) {
        // With no active query every chapter counts as matching, while matchesQuest reports no
        // quest at all.
        return !active || CHAPTER_MATCHES.contains(chapterId);
    }

    public static int matchCount() { return ORDERED.size(); }

    /** 1-based position for UI counters; 0 until the user first cycles. */
    public static int cursorDisplay() { return cursor < 0 ? 0 : cursor + 1; }

    /** The bare-word terms. */
    public static List<String> textTerms() { return textTerms; }

    /** Step the cursor (wrapping) and return that match. */
    @Nullable
    public static Quest cycle(@Nullable ClientQuestFile file, boolean forward) {
        if (file == null || ORDERED.isEmpty()) return null;
        int n = ORDERED.size();
        // A cursor of -1 means not yet cycled, so forward starts at the first match and backward
        // at the last. floorMod wraps: with 3 matches, stepping backward from 0 gives 2.
        cursor = cursor < 0 ? (forward ? 0 : n - 1) : Math.floorMod(cursor + (forward ? 1 : -1), n);
        return file.getQuest(ORDERED.getLong(cursor));
    }

    /**
     * One bit per haystack option. For example, descriptions and tags both on gives 1 | 4 = 5.
     */
    private static int configFlags() {
        return (Config.SEARCH_DESCRIPTIONS ? 1 : 0)
                | (Config.SEARCH_TASKS_AND_REWARDS ? 2 : 0)
                | (Config.SEARCH_TAGS ? 4 : 0);
    }

    private static void clear() {
        QUEST_MATCHES.clear();
        CHAPTER_MATCHES.clear();
        ORDERED.clear();
        textTerms = Collections.emptyList();
        tagTerms = Collections.emptyList();
        chapterTerms = Collections.emptyList();
        itemTerms = Collections.emptyList();
        states = EnumSet.noneOf(State.class);
        active = false;
        cursor = -1;
    }

    private static void rebuild(ClientQuestFile file, String query) {
        clear();
        parse(query);
        // A query with no usable tokens, such as only a pair of quotes, leaves search inactive.
        active = !textTerms.isEmpty() || !tagTerms.isEmpty() || !chapterTerms.isEmpty()
                || !itemTerms.isEmpty() || !states.isEmpty();
        if (!active) return;

        TeamData data = file.selfTeamData;
        boolean canEdit = file.canEdit();
        // Tag, item and state filters test quests, so a chapter title alone can never satisfy
        // them.
        boolean questLevelFilters = !tagTerms.isEmpty() || !itemTerms.isEmpty() || !states.isEmpty();
        for (Chapter chapter : file.getAllChapters()) {
            // Non-editors skip chapters and quests hidden from their team. With no team data,
            // visibility is not checked.
            if (!canEdit && data != null && !chapter.isVisible(data)) continue;
            String chHay = lower(chapter.getTitle());
            boolean chPass = containsAll(chHay, chapterTerms);
            boolean inChapter = false;
            if (chPass) {
                for (Quest quest : chapter.getQuests()) {
                    if (!canEdit && data != null && !quest.isVisible(data)) continue;
                    if (!questMatches(quest, data)) continue;
                    QUEST_MATCHES.add(quest.id);
                    ORDERED.add(quest.id);
                    inChapter = true;
                }
            }
            // A chapter surfaces when it holds matches, or when its title alone satisfies
            // the chapter and text terms and no quest-level filters are set.
            boolean topLevel = chPass && !questLevelFilters && containsAll(chHay, textTerms);
            if (inChapter || topLevel) markChapterAndAncestors(chapter);
        }
    }

    private static void markChapterAndAncestors(Chapter chapter) {
        Chapter c = chapter;
        int guard = 0;
        // Stops at the root, after 64 steps, or at a chapter already marked, whose ancestors were
        // marked with it. The bound stops a parent loop from spinning forever.
        while (c != null && guard++ < 64 && CHAPTER_MATCHES.add(c.id)) {
            c = ((ChapterAccess) c).wellevo$getParentChapter();
        }
    }

    // ---- per-quest predicate ----

    private static boolean questMatches(Quest quest, @Nullable TeamData data) {
        // State checks run first, before any haystack is built for the quest.
        if (!states.isEmpty() && !stateMatches(quest, data)) return false;
        if (!tagTerms.isEmpty()) {
            Set<String> tags = quest.getTags();
            for (String term : tagTerms) {
                boolean hit = false;
                for (String tag : tags) {
                    // Terms were already lowercased by parse, so only the tag is lowered here.
                    if (tag.toLowerCase(Locale.ROOT).contains(term)) { hit = true; break; }
                }
                if (!hit) return false;
            }
        }
        if (!itemTerms.isEmpty() && !containsAll(itemHaystack(quest), itemTerms)) return false;
        // Each haystack part ends in '\n', so an unquoted term never matches across two parts.
        return textTerms.isEmpty() || containsAll(haystack(quest), textTerms);
    }

    private static boolean stateMatches(Quest quest, @Nullable TeamData data) {
        if (data == null) return false; // no team data yet: state filters find nothing
        boolean completed = data.isCompleted(quest);
        boolean started = data.isStarted(quest);
        for (State state : states) {
            boolean match = switch (state) {
                case DONE -> completed;
                case TODO -> !completed;
                // Completed quests are excluded here, so !started and !done together never match.
                case STARTED -> started && !completed;
                // unlocked: no progress yet, but dependencies met and the team may progress
                case NEW -> !started && !completed && data.canStartTasks(quest)
                        && data.areDependenciesComplete(quest);
                case LOCKED -> !completed && !data.canStartTasks(quest);
                case UNCLAIMED -> ClientState.hasUnclaimedRewards(data, quest);
            };
            if (!match) return false;
        }
        return true;
    }

    // ---- haystacks ----

    private static String haystack(Quest quest) {
        // Entries are keyed by quest id only. They stay valid because update clears them whenever
        // the file or the config flags change.
        String cached = HAYSTACK.get(quest.id);
        if (cached != null) return cached;
        StringBuilder sb = new StringBuilder(128);
        append(sb, quest.getTitle());
        if (Config.SEARCH_DESCRIPTIONS) {
            append(sb, quest.getSubtitle());
            for (Component line : quest.getDescription()) append(sb, line);
        }
        // Reuses the cached item haystack, whose parts already end in '\n'.
        if (Config.SEARCH_TASKS_AND_REWARDS) sb.append(itemHaystack(quest));
        if (Config.SEARCH_TAGS) {
            for (String t : quest.getTags()) sb.append(t.toLowerCase(Locale.ROOT)).append('\n');
        }
        String built = sb.toString();
        HAYSTACK.put(quest.id, built);
        return built;
    }

    private static String itemHaystack(Quest quest) {
        String cached = ITEM_HAYSTACK.get(quest.id);
        if (cached != null) return cached;
        StringBuilder sb = new StringBuilder(64);
        for (Task task : quest.getTasks()) append(sb, task.getTitle());
        for (Reward reward : quest.getRewards()) append(sb, reward.getTitle());
        String built = sb.toString();
        ITEM_HAYSTACK.put(quest.id, built);
        return built;
    }

    private static void append(StringBuilder sb, @Nullable Component component) {
        if (component != null) sb.append(component.getString().toLowerCase(Locale.ROOT)).append('\n');
    }

    private static String lower(@Nullable Component component) {
        return component == null ? "" : component.getString().toLowerCase(Locale.ROOT);
    }

    private static boolean containsAll(String haystack, List<String> terms) {
        for (String term : terms) if (!haystack.contains(term)) return false;
        return true;
    }

    // ---- parsing ----

    private static void parse(String query) {
        List<String> text = new ArrayList<>();
        List<String> tags = new ArrayList<>();
        List<String> chapters = new ArrayList<>();
        List<String> items = new ArrayList<>();
        Set<State> found = EnumSet.noneOf(State.class);
        for (String token : tokenize(query)) {
            String lower = token.toLowerCase(Locale.ROOT);
            // Each prefix needs at least one character after it, so a lone "#", "@" or "!" becomes
            // a plain text term.
            if (lower.length() > 1 && lower.charAt(0) == '#') {
                tags.add(lower.substring(1));
            } else if (lower.length() > 1 && lower.charAt(0) == '@') {
                // chapter title filter
                chapters.add(lower.substring(1));
            } else if (lower.startsWith("item:") && lower.length() > 5) {
                // A bare "item:" with nothing after it is likewise kept as a text term.
                items.add(lower.substring(5));
            } else if (lower.length() > 1 && lower.charAt(0) == '!') {
                // The literal term keeps its '!', so "!foo" only matches haystacks containing
                // "!foo".
                State state = parseState(lower.substring(1));
                if (state != null) found.add(state);
                else text.add(lower); // unknown !word: search for it literally
            } else if (!lower.isEmpty()) {
                text.add(lower);
            }
        }
        // Stored as immutable copies, since textTerms() hands this list to callers.
        textTerms = List.copyOf(text);
        tagTerms = List.copyOf(tags);
        chapterTerms = List.copyOf(chapters);
        itemTerms = List.copyOf(items);
        states = found;
    }

    @Nullable
    private static State parseState(String word) {
        // Several aliases map to one state. For example, "wip" means STARTED and "rewards" means
        // UNCLAIMED.
        return switch (word) {
            case "done", "complete", "completed" -> State.DONE;
            case "todo", "incomplete" -> State.TODO;
            case "started", "wip" -> State.STARTED;
            case "new", "available", "ready" -> State.NEW;
            case "locked" -> State.LOCKED;
            case "unclaimed", "rewards" -> State.UNCLAIMED;
            default -> null;
        };
    }

    /**
     * Split on whitespace, except inside ASCII double quotes. The quote characters
     * themselves are dropped, so tokens may mix: {@code #"my tag"}.
     */
    private static List<String> tokenize(String query) {
        List<String> out = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < query.length(); i++) {
            char c = query.charAt(i);
            // Quotes toggle and are dropped, so a"b"c yields abc. An unclosed quote keeps
            // whitespace to the end of the query, and "" alone yields no token.
            if (c == '"') {
                quoted = !quoted;
            } else if (!quoted && Character.isWhitespace(c)) {
                if (!current.isEmpty()) { out.add(current.toString()); current.setLength(0); }
            } else {
                current.append(c);
            }
        }
        // Flushes the last token, including one left open by an unclosed quote.
        if (!current.isEmpty()) out.add(current.toString());
        return out;
    }
}

/*
 * Records and replays whole-chapter snapshots for quest-editor undo and redo, with all state held
 * in static fields shared by every caller. settle stores a capture of the selected chapter in
 * settled, and beforeEdit moves that pending capture onto the undo stack, so each change needs a
 * settle before it and another one afterwards to be recorded. undo and redo both go through step,
 * which captures the live chapter, restores the top snapshot by sending move, edit and delete
 * messages, and pushes the live capture onto the opposite stack. The restoring flag makes
 * beforeEdit ignore the edits that a restore itself triggers.
 */
package com.wellevo.misanthropyquestadditionsomg.client;

import com.wellevo.misanthropyquestadditionsomg.config.Config;
import com.wellevo.misanthropyquestadditionsomg.util.QuestScreenAccess;

import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;
import dev.ftb.mods.ftbquests.net.DeleteObjectMessage;
import dev.ftb.mods.ftbquests.net.EditObjectMessage;
import dev.ftb.mods.ftbquests.net.MoveMovableMessage;
import dev.ftb.mods.ftbquests.quest.BaseQuestFile;
import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.Movable;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestLink;
import dev.ftb.mods.ftbquests.quest.QuestObject;
import dev.ftb.mods.ftbquests.quest.QuestObjectBase;
import dev.ftb.mods.ftbquests.quest.reward.Reward;
import dev.ftb.mods.ftbquests.quest.task.Task;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * Whole-chapter undo/redo for quest-editor changes.
 *
 * Keeps snapshots of the selected chapter and restores them by sending edit, move and delete
 * messages to the server. A snapshot whose objects no longer exist cannot be restored.
 *
 * API: {@link #forget} clears the history, {@link #settle} captures the selected chapter,
 * {@link #beforeEdit} records that capture immediately before a change, and {@link #undo}/
 * {@link #redo} step through the history. Client config controls whether history is recorded.
 */
public final class EditHistory {
    /**
     * Caps both the depth of each stack and the number of entries step will try in one call.
     */
    private static final int LIMIT = 32;
    /**
     * Both stacks keep the newest snapshot at the head because push adds there and trimming
     * removes from the tail.
     */
    private static final Deque<Snapshot> UNDO = new ArrayDeque<>();
    private static final Deque<Snapshot> REDO = new ArrayDeque<>();
    @Nullable
    private static Snapshot settled = null;
    // While restoring, edits must not record themselves; otherwise undo history is polluted.
    private static boolean restoring = false;

    private EditHistory() {
    }

    /**
     * Where a quest or quest link sat, so a later restore can move it back to its chapter.
     */
    private record Home(long chapterId, double x, double y) {
    }

    /**
     * entries holds this chapter's quests, their tasks and rewards, and its links, keyed by id;
     * allIds and homes cover the whole quest file, so objects created or moved elsewhere since the
     * capture can be found.
     */
    private record Snapshot(long chapterId, CompoundTag chapterNbt, Map<Long, CompoundTag> entries,
                            LongOpenHashSet allIds, Long2ObjectOpenHashMap<Home> homes) {
    }

    private enum Outcome { APPLIED, NO_CHANGE, LOST }

    public static void settle() {
        // With history disabled, settled is left as it was, which only matters if the setting
        // changes while editing.
        if (!Config.ENABLE_EDIT_HISTORY) return;
        Chapter chapter = selectedChapter();
        settled = chapter == null ? null : capture(chapter);
    }

    public static void forget() {
        UNDO.clear();
        REDO.clear();
        settled = null;
        // Also clears restoring, so a reset can never leave beforeEdit muted.
        restoring = false;
    }

    /** Call immediately before performing a change; also clears the redo stack. */
    public static void beforeEdit() {
        // Nothing is recorded without a pending settle, and a change made during a restore is
        // never recorded.
        if (restoring || !Config.ENABLE_EDIT_HISTORY || settled == null) return;
        Snapshot before = settled;
        settled = null;
        push(UNDO, before);
        REDO.clear();
    }

    public static boolean undo() { return step(UNDO, REDO); }

    public static boolean redo() { return step(REDO, UNDO); }

    private static boolean step(Deque<Snapshot> from, Deque<Snapshot> to) {
        ClientQuestFile file = ClientQuestFile.INSTANCE;
        // Editing rights are checked before anything is touched, so neither stack changes when
        // editing is not allowed.
        if (file == null || !file.canEdit()) return false;
        // Entries whose chapter is gone and entries that change nothing are dropped and the next
        // one is tried; e.g. with three stale entries on top, the fourth is applied in the same
        // call, but at most LIMIT entries are tried.
        for (int attempts = 0; attempts < LIMIT && !from.isEmpty(); attempts++) {
            Snapshot target = from.peek();
            Chapter chapter = file.getChapter(target.chapterId());
            if (chapter == null) {
                from.pop();
                continue;
            }
            // The live state is captured before restoring, so pushing it onto the opposite stack
            // lets the inverse step return to it.
            Snapshot current = capture(chapter);
            switch (restore(target, file)) {
                case APPLIED -> {
                    from.pop();
                    push(to, current);
                    show(file, chapter);
                    return true;
                }
                // A lost snapshot stays on top of its stack, so every later attempt in that
                // direction reports the same error until the history is cleared.
                case LOST -> {
                    QuestScreen.displayError(
                            Component.m_237115_("misanthropyquestadditionsomg.history.lost"));
                    return false;
                }
                case NO_CHANGE -> from.pop();
            }
        }
        return false;
    }

    // Switches the quest screen to the restored chapter only when another chapter is selected.
    private static void show(ClientQuestFile file, Chapter chapter) {
        file.getQuestScreen().ifPresent(screen -> {
            if (((QuestScreenAccess) screen).wellevo$selectedChapter() != chapter) {
                screen.selectChapter(chapter);
            }
        });
    }

    private static Snapshot capture(Chapter chapter) {
        Map<Long, CompoundTag> entries = new LinkedHashMap<>();
        // Entries are ordered quest, then its tasks and rewards, then the chapter's links, which
        // is also the order restore applies them in.
        for (Quest quest : chapter.getQuests()) {
            entries.put(quest.id, nbtOf(quest));
            for (Task task : quest.getTasks()) entries.put(task.id, nbtOf(task));
            for (Reward reward : quest.getRewards()) entries.put(reward.id, nbtOf(reward));
        }
        for (QuestLink link : chapter.getQuestLinks()) {
            entries.put(link.id, nbtOf(link));
        }
        CompoundTag chapterNbt = new CompoundTag();
        chapter.writeData(chapterNbt);
        BaseQuestFile file = chapter.getQuestFile();
        LongOpenHashSet allIds = new LongOpenHashSet();
        // Every id in the whole file is kept, so deleteCreatedSince can tell which objects
        // appeared after this capture.
        for (QuestObjectBase object : file.getAllObjects()) allIds.add(object.id);
        Long2ObjectOpenHashMap<Home> homes = new Long2ObjectOpenHashMap<>();
        // Positions are taken from every chapter, because a quest moved out of this chapter must
        // still be found and moved back.
        for (Chapter other : file.getAllChapters()) {
            for (Quest quest : other.getQuests()) {
                homes.put(quest.id, new Home(other.id, quest.getX(), quest.getY()));
            }
            for (QuestLink link : other.getQuestLinks()) {
                homes.put(link.id, new Home(other.id, link.getX(), link.getY()));
            }
        }
        return new Snapshot(chapter.id, chapterNbt, entries, allIds, homes);
    }

    private static CompoundTag nbtOf(QuestObjectBase object) {
        CompoundTag nbt = new CompoundTag();
        object.writeData(nbt);
        return nbt;
    }

    private static Outcome restore(Snapshot snapshot, BaseQuestFile file) {
        Chapter chapter = file.getChapter(snapshot.chapterId());
        // Every saved object must still exist before anything is sent, so a snapshot is never
        // applied only in part because an object is missing.
        if (chapter == null) return Outcome.LOST;
        for (long id : snapshot.entries().keySet()) {
            if (file.getBase(id) == null) return Outcome.LOST;
        }
        boolean changed = false;
        // Set inside try with a finally reset, so an exception while sending cannot leave
        // beforeEdit muted.
        restoring = true;
        try {
            // Cross-chapter moves are sent first, then object data, then the chapter's own data,
            // and objects created since the capture are deleted last.
            changed = restoreHomes(snapshot, file);
            for (Map.Entry<Long, CompoundTag> mapping : snapshot.entries().entrySet()) {
                changed |= applyIfDifferent(file.getBase(mapping.getKey()), mapping.getValue());
            }
            changed |= applyIfDifferent(chapter, snapshot.chapterNbt());
            changed |= deleteCreatedSince(chapter, snapshot);
        } finally {
            restoring = false;
        }
        return changed ? Outcome.APPLIED : Outcome.NO_CHANGE;
    }

    private static boolean restoreHomes(Snapshot snapshot, BaseQuestFile file) {
        boolean changed = false;
        for (var mapping : snapshot.homes().long2ObjectEntrySet()) {
            Home home = mapping.getValue();
            QuestObject live = file.get(mapping.getKey());
            // Objects that are not Movable, and ids with no live object, are skipped.
            if (!(live instanceof Movable movable)) continue;
            // Only moves between chapters are sent here; positions within the chapter are
            // restored with the object data below.
            if (movable.getChapter() != null && movable.getChapter().id != home.chapterId()) {
                new MoveMovableMessage(movable, home.chapterId(), home.x(), home.y()).sendToServer();
                changed = true;
            }
        }
        return changed;
    }

    private static boolean applyIfDifferent(QuestObjectBase object, CompoundTag snapshotNbt) {
        // The object's current data is written fresh and compared with the saved tag, so an
        // unchanged object sends no message.
        CompoundTag current = new CompoundTag();
        object.writeData(current);
        if (current.equals(snapshotNbt)) return false;
        // The local object is updated first, then an edit message carries its new state to the
        // server.
        object.readData(snapshotNbt.m_6426_());
        new EditObjectMessage(object).sendToServer();
        return true;
    }

    /**
     * Deletes quests, links, tasks and rewards whose ids were not in the file at capture time;
     * e.g. if quest 3 with task 4 is new and surviving quest 1 gained reward 5, the deletions are
     * reward 5 then quest 3.
     */
    private static boolean deleteCreatedSince(Chapter chapter, Snapshot snapshot) {
        LongOpenHashSet doomedQuests = new LongOpenHashSet();
        List<Long> deletions = new ArrayList<>();
        for (Quest quest : chapter.getQuests()) {
            if (!snapshot.allIds().contains(quest.id)) doomedQuests.add(quest.id);
        }
        for (QuestLink link : chapter.getQuestLinks()) {
            if (!snapshot.allIds().contains(link.id)) deletions.add(link.id);
        }
        // Tasks and rewards under quests that are being deleted are not listed separately; only
        // those under surviving quests are.
        for (Quest quest : chapter.getQuests()) {
            if (doomedQuests.contains(quest.id)) continue;
            for (Task task : quest.getTasks()) {
                if (!snapshot.allIds().contains(task.id)) deletions.add(task.id);
            }
            for (Reward reward : quest.getRewards()) {
                if (!snapshot.allIds().contains(reward.id)) deletions.add(reward.id);
            }
        }
        // Quests are appended last, after links, tasks and rewards.
        deletions.addAll(doomedQuests);
        for (long id : deletions) new DeleteObjectMessage(id).sendToServer();
        return !deletions.isEmpty();
    }

    private static void push(Deque<Snapshot> deque, Snapshot snapshot) {
        deque.push(snapshot);
        while (deque.size() > LIMIT) deque.removeLast();
    }

    @Nullable
    private static Chapter selectedChapter() {
        ClientQuestFile file = ClientQuestFile.INSTANCE;
        // Returns null when there is no quest file, editing is not allowed or no quest screen is
        // open, which leaves settle with no pending capture.
        if (file == null || !file.canEdit()) return null;
        return file.getQuestScreen()
                .map(screen -> ((QuestScreenAccess) screen).wellevo$selectedChapter())
                .orElse(null);
    }
}

// Stand-in for FTB Quests' CopyChapterImageMessage: client -> server, place a copy of an image at x/y in a chapter.
package dev.ftb.mods.ftbquests.net;

import dev.architectury.networking.simple.BaseC2SMessage;
import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.ChapterImage;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

public class CopyChapterImageMessage extends BaseC2SMessage {
    private final CompoundTag nbt;
    private final long chapterId;
    private final double x, y;

    public CopyChapterImageMessage(ChapterImage image, Chapter chapter, double x, double y) {
        this.nbt = image.writeData(new CompoundTag());
        this.chapterId = chapter.id;
        this.x = x;
        this.y = y;
    }

    /** Adds the copy to the server's chapter; returns it (null when the chapter is gone). */
    public ChapterImage handle(ServerPlayer sender) {
        ServerQuestFile file = ServerQuestFile.INSTANCE;
        Chapter chapter = file == null ? null : file.getChapter(chapterId);
        if (chapter == null) return null;
        ChapterImage image = new ChapterImage(chapter);
        image.readData(nbt.m_6426_());
        image.setPosition(x, y);
        chapter.addImage(image);
        file.saveNow();
        return image;
    }
}

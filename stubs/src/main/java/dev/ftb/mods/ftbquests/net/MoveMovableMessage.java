// Stand-in for FTB Quests' MoveMovableMessage: client -> server, a quest, link or image moved to x/y in a chapter.
package dev.ftb.mods.ftbquests.net;

import com.mojang.logging.LogUtils;
import dev.architectury.networking.simple.BaseC2SMessage;
import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.ChapterImage;
import dev.ftb.mods.ftbquests.quest.Movable;
import dev.ftb.mods.ftbquests.quest.QuestObjectBase;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import net.minecraft.server.level.ServerPlayer;

public class MoveMovableMessage extends BaseC2SMessage {
    private final long id;
    private final long chapterId;
    private final double x, y;
    /** Images have no id: their chapter and place in its image list name them. */
    private final long imageChapterId;
    private final int imageIndex;

    public MoveMovableMessage(Movable movable, long chapterId, double x, double y) {
        this.id = movable.getMovableID();
        this.chapterId = chapterId;
        this.x = x;
        this.y = y;
        if (movable instanceof ChapterImage image && image.getChapter() != null) {
            imageChapterId = image.getChapter().id;
            imageIndex = image.getChapter().getImages().indexOf(image);
        } else {
            imageChapterId = 0L;
            imageIndex = -1;
        }
    }

    public void handle(ServerPlayer sender) {
        ServerQuestFile file = ServerQuestFile.INSTANCE;
        if (file == null) return;
        Movable movable = null;
        if (imageIndex >= 0) {
            Chapter chapter = file.getChapter(imageChapterId);
            if (chapter != null && imageIndex < chapter.getImages().size()) movable = chapter.getImages().get(imageIndex);
        } else if (file.getBase(id) instanceof Movable m) {
            movable = m;
        }
        if (movable == null) {
            LogUtils.getLogger().warn("MoveMovableMessage: no movable {}", QuestObjectBase.getCodeString(id));
            return;
        }
        movable.onMoved(x, y, chapterId);
        file.clearCachedData();
        file.saveNow();
    }
}

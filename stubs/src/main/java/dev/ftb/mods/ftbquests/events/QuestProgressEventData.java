// Stand-in for FTB Quests' QuestProgressEventData: who completed what and when, handed to onCompleted.
package dev.ftb.mods.ftbquests.events;

import dev.ftb.mods.ftbquests.quest.QuestObject;
import dev.ftb.mods.ftbquests.quest.TeamData;
import net.minecraft.server.level.ServerPlayer;

import java.util.Date;
import java.util.List;

public class QuestProgressEventData<T extends QuestObject> {
    private final Date time;
    private final TeamData teamData;
    private final T object;
    private final List<ServerPlayer> onlineMembers;

    public QuestProgressEventData(Date time, TeamData teamData, T object, List<ServerPlayer> onlineMembers) {
        this.time = time;
        this.teamData = teamData;
        this.object = object;
        this.onlineMembers = onlineMembers;
    }

    public Date getTime() {
        return time;
    }

    public TeamData getTeamData() {
        return teamData;
    }

    public T getObject() {
        return object;
    }

    public List<ServerPlayer> getOnlineMembers() {
        return onlineMembers;
    }
}

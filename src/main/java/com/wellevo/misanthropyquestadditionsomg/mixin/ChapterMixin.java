/*
 * Adds to each FTB Quests chapter a parent-chapter link, an expand/collapse flag, and presentation
 * fields for its completed and locked states: titles, subtitle, icon, completion sound with volume
 * and pitch, and canvas and sidebar backgrounds. The fields are saved through the
 * writeData/readData hooks and sent to clients through writeNetData/readNetData. They are edited
 * in the "misc" subgroup of the config screen. A parent link is refused if it points at this
 * chapter, at a non-chapter or into a loop, and getGroup is redirected so a child reports its
 * parent's group. On the client a title override is chosen from completed or locked state, with
 * parsed titles cached until data is read, edited or cleared.
 */
package com.wellevo.misanthropyquestadditionsomg.mixin;

import com.wellevo.misanthropyquestadditionsomg.client.ClientState;
import com.wellevo.misanthropyquestadditionsomg.config.Config;
import com.wellevo.misanthropyquestadditionsomg.util.ChapterAccess;
import com.wellevo.misanthropyquestadditionsomg.util.HexIds;
import com.wellevo.misanthropyquestadditionsomg.util.QuestAccess;
import com.mojang.logging.LogUtils;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.events.QuestProgressEventData;
import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.ChapterGroup;
import dev.ftb.mods.ftbquests.quest.QuestObject;
import dev.ftb.mods.ftbquests.quest.QuestObjectBase;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.util.ConfigQuestObject;
import dev.ftb.mods.ftbquests.util.NBTUtils;
import dev.ftb.mods.ftbquests.util.TextUtils;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = Chapter.class, remap = false)
public abstract class ChapterMixin extends QuestObject implements ChapterAccess
{
	/**
	 * Upper bound on parent-chain steps in the depth and cycle walks, so even a malformed or very
	 * deep chain ends.
	 */
	@Unique
	private static final int wellevo$MAX_PARENT_WALK = 64;

	/**
	 * Id of the parent chapter, where 0 means top level; the setter validates it, but readData and
	 * readNetData store whatever arrives.
	 */
	@Unique
	private long misanthropyquestadditionsomg$parentChapterId = 0L;

	/**
	 * Null means the user never toggled this chapter, so areChildrenExpanded falls back to stored
	 * client state or the config default.
	 */
	@Unique
	private Boolean misanthropyquestadditionsomg$childrenExpanded = null;

	/**
	 * Raw text used as the title once the self team completes the chapter; empty disables it, and
	 * it is parsed lazily into the cached Component below.
	 */
	@Unique
	private String misanthropyquestadditionsomg$completedTitle = "";

	/**
	 * Sound id played on completion; empty means no sound, and it is only parsed when the sound is
	 * about to play.
	 */
	@Unique
	private String misanthropyquestadditionsomg$completedSound = "";

	@Unique
	private String wellevo$completedSubtitle = "";

	@Unique
	private ItemStack wellevo$completedIcon = ItemStack.f_41583_;

	@Unique
	private String wellevo$lockedTitle = "";

	/**
	 * Defaults of 1.0 for volume and pitch are left out of NBT, and the editor limits volume to
	 * 0–4 and pitch to 0.5–2.
	 */
	@Unique
	private double wellevo$completedSoundVolume = 1.0;

	@Unique
	private double wellevo$completedSoundPitch = 1.0;

	/**
	 * NO_IMAGE means no custom background and is not written to NBT.
	 */
	@Unique
	private ResourceLocation wellevo$canvasBackground = QuestAccess.NO_IMAGE;

	@Unique
	private ResourceLocation wellevo$sidebarBackground = QuestAccess.NO_IMAGE;

	/**
	 * Null means the raw title must be parsed again on the next display call; invalidateTitleCache
	 * resets both parsed titles.
	 */
	@Unique
	private Component wellevo$completedTitleParsed = null;

	@Unique
	private Component wellevo$lockedTitleParsed = null;

	/**
	 * Time bucket (milliseconds / 50) for which wellevo$locked is valid; MIN_VALUE never equals a
	 * real bucket, so it forces recomputation.
	 */
	@Unique
	private long wellevo$lockedBucket = Long.MIN_VALUE;

	@Unique
	private boolean wellevo$locked = false;

	@Override
	public long wellevo$getParentChapterId()
	{
		return misanthropyquestadditionsomg$parentChapterId;
	}

	@Override
	public void wellevo$setParentChapterId(long id)
	{
		// Zero clears the parent with no checks; any other id must name an existing chapter other
		// than this one that would not make this chapter its own ancestor, otherwise a warning is
		// logged and the old parent stays.
		if (id != 0L)
		{
			if (id == this.id)
			{
				wellevo$LOGGER.warn("Refusing to make chapter {} its own parent", QuestObjectBase.getCodeString(id));
				return;
			}

			var target = getQuestFile().get(id);

			if (!(target instanceof Chapter candidate))
			{
				wellevo$LOGGER.warn("Refusing parent {} for chapter {}: not a chapter", QuestObjectBase.getCodeString(id), getCodeString());
				return;
			}

			if (wellevo$wouldCycle(candidate))
			{
				wellevo$LOGGER.warn("Refusing parent {} for chapter {}: would create a chapter loop", QuestObjectBase.getCodeString(id), getCodeString());
				return;
			}
		}

		misanthropyquestadditionsomg$parentChapterId = id;
	}

	@Override
	public boolean wellevo$areChildrenExpanded()
	{
		// On the client with persistence on, a stored record wins over the in-memory flag; the
		// server side never consults client state.
		if (Config.PERSIST_CHAPTER_TREE && !getQuestFile().isServerSide())
		{
			var stored = wellevo$storedExpanded(id);

			if (stored != null)
			{
				return stored;
			}
		}

		return misanthropyquestadditionsomg$childrenExpanded != null ? misanthropyquestadditionsomg$childrenExpanded : Config.AUTO_EXPAND_CHAPTER_TREE;
	}

	@Override
	public void wellevo$setChildrenExpanded(boolean expanded)
	{
		misanthropyquestadditionsomg$childrenExpanded = expanded;

		// The in-memory flag is always updated, and on the client it is also written to
		// ClientState so the choice can outlive this object.
		if (Config.PERSIST_CHAPTER_TREE && !getQuestFile().isServerSide())
		{
			wellevo$storeExpanded(id, expanded);
		}
	}

	@Override
	@Nullable
	public Chapter wellevo$getParentChapter()
	{
		if (misanthropyquestadditionsomg$parentChapterId == 0L)
		{
			return null;
		}

		// An id that no longer resolves, or that resolves to a non-chapter, reads as no parent, so
		// the chapter shows at top level while the stored id stays unchanged.
		var questObject = getQuestFile().get(misanthropyquestadditionsomg$parentChapterId);
		return questObject instanceof Chapter ? (Chapter) questObject : null;
	}

	@Override
	public int wellevo$getDepth()
	{
		var parent = wellevo$getParentChapter();

		if (parent == null)
		{
			return 0;
		}

		// Counts ancestors, for example 1 for a child of a top-level chapter; the visited set
		// stops at a repeated id, so for a loop A→B→A, asking A gives B (depth 1), then A is
		// already seen and the walk stops at 1.
		var visited = new LongOpenHashSet();
		visited.add(id);

		int depth = 0;

		while (parent != null && depth < wellevo$MAX_PARENT_WALK && visited.add(parent.id))
		{
			depth++;
			parent = ((ChapterAccess) parent).wellevo$getParentChapter();
		}

		return depth;
	}

	@Override
	public boolean wellevo$wouldCycle(@Nullable Chapter candidate)
	{
		// Null is never a cycle because it clears the parent; otherwise the walk climbs from the
		// candidate and returns true only on reaching this chapter's id, so with C→B→A, making C
		// the parent of A finds A after B and returns true.
		if (candidate == null)
		{
			return false;
		}

		if (candidate.id == id)
		{
			return true;
		}

		var visited = new LongOpenHashSet();
		visited.add(candidate.id);

		Chapter walk = ((ChapterAccess) candidate).wellevo$getParentChapter();
		int steps = 0;

		while (walk != null && steps < wellevo$MAX_PARENT_WALK)
		{
			if (walk.id == id)
			{
				return true;
			}

			// A loop that does not pass through this chapter, or a chain longer than 64 steps,
			// ends the walk with false.
			if (!visited.add(walk.id))
			{
				return false;
			}

			walk = ((ChapterAccess) walk).wellevo$getParentChapter();
			steps++;
		}

		return false;
	}

	@Override
	public String wellevo$getCompletedTitle()
	{
		return misanthropyquestadditionsomg$completedTitle;
	}

	@Override
	public String wellevo$getCompletedSubtitle()
	{
		return wellevo$completedSubtitle;
	}

	@Override
	public ItemStack wellevo$getCompletedIcon()
	{
		return wellevo$completedIcon;
	}

	@Override
	public String wellevo$getLockedTitle()
	{
		return wellevo$lockedTitle;
	}

	@Override
	public ResourceLocation wellevo$getCanvasBackground()
	{
		return wellevo$canvasBackground;
	}

	@Override
	public ResourceLocation wellevo$getSidebarBackground()
	{
		return wellevo$sidebarBackground;
	}

	@Override
	@Nullable
	public Component wellevo$getDisplayTitleOverride()
	{
		var completed = misanthropyquestadditionsomg$completedTitle;
		var locked = wellevo$lockedTitle;

		// The server side, and chapters with neither title set, get null so the normal title is
		// used; when both states apply, the completed title wins over the locked one.
		if ((completed.isEmpty() && locked.isEmpty()) || getQuestFile().isServerSide())
		{
			return null;
		}

		// Lock and completion are judged for the client's own team only, so there is no override
		// until that team data exists.
		var team = wellevo$selfTeamData();

		if (team == null)
		{
			return null;
		}

		// The cast goes through Object because this mixin class is not a Chapter subtype at
		// compile time.
		var chapter = (Chapter) (Object) this;

		if (!completed.isEmpty() && team.isCompleted(chapter))
		{
			if (wellevo$completedTitleParsed == null)
			{
				wellevo$completedTitleParsed = TextUtils.parseRawText(completed);
			}

			return wellevo$completedTitleParsed;
		}

		if (!locked.isEmpty() && wellevo$isLocked(team))
		{
			if (wellevo$lockedTitleParsed == null)
			{
				wellevo$lockedTitleParsed = TextUtils.parseRawText(locked);
			}

			return wellevo$lockedTitleParsed;
		}

		return null;
	}

	@Unique
	private boolean wellevo$isLocked(TeamData data)
	{
		// The result is cached for one 50 ms time bucket
		var bucket = System.currentTimeMillis() / 50L;

		// Calls at 1000 ms and 1049 ms both fall in bucket 20 and share one computation; a call at
		// 1050 ms recomputes.
		if (bucket == wellevo$lockedBucket)
		{
			return wellevo$locked;
		}

		wellevo$lockedBucket = bucket;

		var chapter = (Chapter) (Object) this;
		// Locked means visible but not yet started, with no visible quest whose tasks can start
		// and whose dependencies are complete; a single such quest unlocks the chapter.
		var locked = chapter.isVisible(data) && !data.isStarted(chapter);

		if (locked)
		{
			for (var quest : chapter.getQuests())
			{
				if (quest.isVisible(data) && data.canStartTasks(quest) && data.areDependenciesComplete(quest))
				{
					locked = false;
					break;
				}
			}
		}

		wellevo$locked = locked;
		return locked;
	}

	@Unique
	private void wellevo$invalidateTitleCache()
	{
		// Besides dropping the parsed titles, resetting the bucket makes the next lock check
		// recompute instead of reusing a stale answer.
		wellevo$completedTitleParsed = null;
		wellevo$lockedTitleParsed = null;
		wellevo$lockedBucket = Long.MIN_VALUE;
	}

	@Inject(
		method = "getGroup",
		at = @At("HEAD"),
		cancellable = true
	)
	private void onGetGroup(CallbackInfoReturnable<ChapterGroup> cir)
	{
		var chapterId = id;

		// Id 0 is left to the original getGroup.
		if (chapterId == 0L)
		{
			return;
		}

		// Guards against re-entering this lookup for the same chapter on this thread
		var resolving = wellevo$gettingGroup.get();

		// If this chapter is already being resolved on this thread, meaning a parent loop was
		// loaded unvalidated, the hook sets no value and the original getGroup answers, which ends
		// the recursion.
		if (!resolving.add(chapterId))
		{
			return;
		}

		try
		{
			var parent = wellevo$getParentChapter();

			if (parent != null)
			{
				// parent.getGroup() runs this same hook on the parent, so a whole chain reports
				// the group of its topmost resolvable ancestor.
				cir.setReturnValue(parent.getGroup());
			}
		}
		finally
		{
			// Removing the id in finally, even if the lookup throws, keeps later calls from being
			// short-circuited.
			resolving.remove(chapterId);
		}
	}

	@Inject(method = "clearCachedData", at = @At("RETURN"))
	private void onClearCachedData(CallbackInfo ci)
	{
		// Clearing the cached titles here lets the displayed titles follow changes in progress and
		// data.
		wellevo$invalidateTitleCache();
	}

	@Inject(method = "onCompleted", at = @At("RETURN"))
	private void onOnCompleted(QuestProgressEventData<?> data, CallbackInfo ci)
	{
		if (misanthropyquestadditionsomg$completedSound.isEmpty())
		{
			return;
		}

		// Nothing plays unless a sound id is set and at least one team member is online.
		var members = data.getTeamData().getOnlineMembers();

		if (members.isEmpty())
		{
			return;
		}

		var soundId = ResourceLocation.m_135820_(misanthropyquestadditionsomg$completedSound);

		// An unparseable id logs a warning and plays nothing; the id is parsed again on every
		// completion rather than cached.
		if (soundId == null)
		{
			wellevo$LOGGER.warn("Chapter {} has an unparseable completed_sound '{}'", getCodeString(), misanthropyquestadditionsomg$completedSound);
			return;
		}

		var soundEvent = SoundEvent.m_262824_(soundId);
		var volume = (float) wellevo$completedSoundVolume;
		var pitch = (float) wellevo$completedSoundPitch;

		for (var player : members)
		{
			// Plays in each member's own level at that member's position on the MASTER source,
			// with null as the first argument.
			player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), soundEvent, SoundSource.MASTER, volume, pitch);
		}
	}

	@Inject(method = "writeData", at = @At("RETURN"))
	private void onWriteData(CompoundTag nbt, CallbackInfo ci)
	{
		// Only non-default values are written, so the defaults in onReadData rebuild any omitted
		// key; the parent is stored as its code string and read back through HexIds.parse.
		if (misanthropyquestadditionsomg$parentChapterId != 0L)
		{
			nbt.m_128359_("parent", QuestObjectBase.getCodeString(misanthropyquestadditionsomg$parentChapterId));
		}

		if (!misanthropyquestadditionsomg$completedTitle.isEmpty())
		{
			nbt.m_128359_("completed_title", misanthropyquestadditionsomg$completedTitle);
		}

		if (!misanthropyquestadditionsomg$completedSound.isEmpty())
		{
			nbt.m_128359_("completed_sound", misanthropyquestadditionsomg$completedSound);
		}

		if (!wellevo$completedSubtitle.isEmpty())
		{
			nbt.m_128359_("completed_subtitle", wellevo$completedSubtitle);
		}

		if (!wellevo$completedIcon.m_41619_())
		{
			NBTUtils.write(nbt, "completed_icon", wellevo$completedIcon);
		}

		if (!wellevo$lockedTitle.isEmpty())
		{
			nbt.m_128359_("locked_title", wellevo$lockedTitle);
		}

		if (wellevo$completedSoundVolume != 1.0)
		{
			nbt.m_128347_("completed_sound_volume", wellevo$completedSoundVolume);
		}

		if (wellevo$completedSoundPitch != 1.0)
		{
			nbt.m_128347_("completed_sound_pitch", wellevo$completedSoundPitch);
		}

		if (!QuestAccess.NO_IMAGE.equals(wellevo$canvasBackground))
		{
			nbt.m_128359_("canvas_background", wellevo$canvasBackground.toString());
		}

		if (!QuestAccess.NO_IMAGE.equals(wellevo$sidebarBackground))
		{
			nbt.m_128359_("sidebar_background", wellevo$sidebarBackground.toString());
		}
	}

	@Inject(method = "readData", at = @At("RETURN"))
	private void onReadData(CompoundTag nbt, CallbackInfo ci)
	{
		// Every field is reset from the tag, with absent keys giving the same defaults writeData
		// omits, so stale values never survive a reload.
		misanthropyquestadditionsomg$parentChapterId = nbt.m_128441_("parent") ? HexIds.parse(nbt.m_128461_("parent")) : 0L;
		misanthropyquestadditionsomg$completedTitle = nbt.m_128441_("completed_title") ? nbt.m_128461_("completed_title") : "";
		misanthropyquestadditionsomg$completedSound = nbt.m_128441_("completed_sound") ? nbt.m_128461_("completed_sound") : "";
		wellevo$completedSubtitle = nbt.m_128441_("completed_subtitle") ? nbt.m_128461_("completed_subtitle") : "";
		wellevo$completedIcon = nbt.m_128441_("completed_icon") ? NBTUtils.read(nbt, "completed_icon") : ItemStack.f_41583_;
		wellevo$lockedTitle = nbt.m_128441_("locked_title") ? nbt.m_128461_("locked_title") : "";
		wellevo$completedSoundVolume = nbt.m_128441_("completed_sound_volume") ? nbt.m_128459_("completed_sound_volume") : 1.0;
		wellevo$completedSoundPitch = nbt.m_128441_("completed_sound_pitch") ? nbt.m_128459_("completed_sound_pitch") : 1.0;
		wellevo$canvasBackground = wellevo$readImage(nbt, "canvas_background");
		wellevo$sidebarBackground = wellevo$readImage(nbt, "sidebar_background");

		wellevo$invalidateTitleCache();
	}

	@Unique
	private static ResourceLocation wellevo$readImage(CompoundTag nbt, String key)
	{
		// A missing key or an unparseable value both give NO_IMAGE.
		if (!nbt.m_128441_(key))
		{
			return QuestAccess.NO_IMAGE;
		}

		var parsed = ResourceLocation.m_135820_(nbt.m_128461_(key));
		return parsed == null ? QuestAccess.NO_IMAGE : parsed;
	}

	@Inject(method = "writeNetData", at = @At("RETURN"))
	private void onWriteNetData(FriendlyByteBuf buffer, CallbackInfo ci)
	{
		// The buffer has no keys, so this order must match onReadNetData exactly; every field,
		// including defaults, is written, and a new field must go in the same position on both
		// sides.
		buffer.writeLong(misanthropyquestadditionsomg$parentChapterId);
		buffer.m_130070_(misanthropyquestadditionsomg$completedTitle);
		buffer.m_130070_(misanthropyquestadditionsomg$completedSound);
		buffer.m_130070_(wellevo$completedSubtitle);
		buffer.m_130055_(wellevo$completedIcon);
		buffer.m_130070_(wellevo$lockedTitle);
		buffer.writeDouble(wellevo$completedSoundVolume);
		buffer.writeDouble(wellevo$completedSoundPitch);
		buffer.m_130085_(wellevo$canvasBackground);
		buffer.m_130085_(wellevo$sidebarBackground);
	}

	@Inject(method = "readNetData", at = @At("RETURN"))
	private void onReadNetData(FriendlyByteBuf buffer, CallbackInfo ci)
	{
		misanthropyquestadditionsomg$parentChapterId = buffer.readLong();
		// Each string is read with a maximum length of Short.MAX_VALUE.
		misanthropyquestadditionsomg$completedTitle = buffer.m_130136_(Short.MAX_VALUE);
		misanthropyquestadditionsomg$completedSound = buffer.m_130136_(Short.MAX_VALUE);
		wellevo$completedSubtitle = buffer.m_130136_(Short.MAX_VALUE);
		wellevo$completedIcon = buffer.m_130267_();
		wellevo$lockedTitle = buffer.m_130136_(Short.MAX_VALUE);
		wellevo$completedSoundVolume = buffer.readDouble();
		wellevo$completedSoundPitch = buffer.readDouble();
		wellevo$canvasBackground = buffer.m_130281_();
		wellevo$sidebarBackground = buffer.m_130281_();

		wellevo$invalidateTitleCache();
	}

	@Inject(method = "fillConfigGroup", at = @At("RETURN"), require = 0)
	private void onFillConfigGroup(ConfigGroup config, CallbackInfo ci)
	{
		// require = 0 lets loading go on if this target is absent; at RETURN the fields are added
		// after the original ones in the "misc" subgroup.
		var miscGroup = config.getOrCreateSubgroup("misc").setNameKey("ftbquests.quest.misc");

		// The picker offers only null or chapters that would not form a loop, and the setter still
		// runs full validation, mapping null to 0 to clear the parent.
		ConfigQuestObject<Chapter> parentPicker = new ConfigQuestObject<>(o -> o == null || (o instanceof Chapter candidate && !wellevo$wouldCycle(candidate)));
		Consumer<Chapter> parentSetter = chapter -> wellevo$setParentChapterId(chapter == null ? 0L : chapter.id);

		miscGroup.add("parent", parentPicker, wellevo$getParentChapter(), parentSetter, null)
			.setNameKey("misanthropyquestadditionsomg.chapter.parent");

		// Only the two title setters invalidate the cache, because only the titles have a parsed
		// form cached.
		miscGroup.addString("completed_title", misanthropyquestadditionsomg$completedTitle, v -> {
			misanthropyquestadditionsomg$completedTitle = v;
			wellevo$invalidateTitleCache();
		}, "").setNameKey("misanthropyquestadditionsomg.chapter.completed_title");

		miscGroup.addString("completed_subtitle", wellevo$completedSubtitle, v -> wellevo$completedSubtitle = v, "")
			.setNameKey("misanthropyquestadditionsomg.chapter.completed_subtitle");

		miscGroup.addItemStack("completed_icon", wellevo$completedIcon, v -> wellevo$completedIcon = v, ItemStack.f_41583_, false, true)
			.setNameKey("misanthropyquestadditionsomg.chapter.completed_icon");

		miscGroup.addString("locked_title", wellevo$lockedTitle, v -> {
			wellevo$lockedTitle = v;
			wellevo$invalidateTitleCache();
		}, "").setNameKey("misanthropyquestadditionsomg.chapter.locked_title");

		miscGroup.addString("completed_sound", misanthropyquestadditionsomg$completedSound, v -> misanthropyquestadditionsomg$completedSound = v, "")
			.setNameKey("misanthropyquestadditionsomg.chapter.completed_sound");

		miscGroup.addDouble("completed_sound_volume", wellevo$completedSoundVolume, v -> wellevo$completedSoundVolume = v, 1.0D, 0D, 4D)
			.setNameKey("misanthropyquestadditionsomg.chapter.completed_sound_volume");

		miscGroup.addDouble("completed_sound_pitch", wellevo$completedSoundPitch, v -> wellevo$completedSoundPitch = v, 1.0D, 0.5D, 2D)
			.setNameKey("misanthropyquestadditionsomg.chapter.completed_sound_pitch");

		miscGroup.addImage("canvas_background", wellevo$canvasBackground, v -> wellevo$canvasBackground = v, QuestAccess.NO_IMAGE)
			.setNameKey("misanthropyquestadditionsomg.chapter.canvas_background");

		miscGroup.addImage("sidebar_background", wellevo$sidebarBackground, v -> wellevo$sidebarBackground = v, QuestAccess.NO_IMAGE)
			.setNameKey("misanthropyquestadditionsomg.chapter.sidebar_background");
	}

	@Unique
	@Nullable
	private static TeamData wellevo$selfTeamData()
	{
		// Null when no client quest file is loaded, which makes the title override fall back to
		// null.
		var questFile = ClientQuestFile.INSTANCE;
		return questFile == null ? null : questFile.selfTeamData;
	}

	@Unique
	@Nullable
	private static Boolean wellevo$storedExpanded(long chapterId)
	{
		// Turns ClientState's collapsed flag into an expanded value; with no record it gives null
		// so the caller falls back.
		return ClientState.hasCollapseRecord(chapterId) ? !ClientState.isCollapsed(chapterId) : null;
	}

	@Unique
	private static void wellevo$storeExpanded(long chapterId, boolean expanded)
	{
		ClientState.setCollapsed(chapterId, !expanded);
	}

	@Unique
	private static final Logger wellevo$LOGGER = LogUtils.getLogger();

	/**
	 * Per-thread set of chapter ids whose group is being resolved, so lookups on different threads
	 * never see each other's entries.
	 */
	@Unique
	private static final ThreadLocal<Set<Long>> wellevo$gettingGroup = ThreadLocal.withInitial(HashSet::new);

	/**
	 * Present only to satisfy QuestObject's constructor; mixin code is merged into Chapter rather
	 * than constructed itself.
	 */
	private ChapterMixin(long id)
	{
		super(id);
	}
}

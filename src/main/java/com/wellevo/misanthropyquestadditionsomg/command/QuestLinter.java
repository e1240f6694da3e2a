/*
 * Lints the loaded FTB Quests data on a background thread and writes the findings to report files.
 * start captures a snapshot of the chapters, quests, chapter images and known object ids on the
 * calling thread. It then hands the snapshot to a single daemon worker. The worker scans the raw
 * .snbt files as text and runs graph checks on the snapshot. The findings are sorted and written
 * to logs/misaquest_lint.log, plus an optional legacy copy and CSV, and the Result is passed back
 * through server.execute. The shared RUNNING flag allows one run at a time and is cleared on
 * delivery, on a failed start, or when the server stops.
 */
package com.wellevo.misanthropyquestadditionsomg.command;

import com.wellevo.misanthropyquestadditionsomg.util.ChapterAccess;
import com.mojang.logging.LogUtils;

import dev.ftb.mods.ftblibrary.icon.IResourceIcon;
import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.ChapterImage;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestObjectBase;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.loot.RewardTable;
import dev.ftb.mods.ftbquests.quest.reward.RandomReward;
import dev.ftb.mods.ftbquests.quest.reward.Reward;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.tags.ITagManager;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Holds only static state and methods; the private constructor blocks instances.
 */
public final class QuestLinter {
	private static final Logger LOGGER = LogUtils.getLogger();

	/**
	 * Captures a quoted namespace:path string with exactly one colon and no slash, e.g.
	 * "minecraft:stone" yields minecraft:stone. A leading # is outside the character class, so tag
	 * strings never match here.
	 */
	private static final Pattern REGISTRY_PATTERN = Pattern.compile("\"([a-zA-Z0-9_.-]+:[a-zA-Z0-9_.-]+)\"");
	/**
	 * Like REGISTRY_PATTERN but needs a leading # and allows slashes in the path, e.g.
	 * "#forge:ingots/iron" yields forge:ingots/iron.
	 */
	private static final Pattern TAG_PATTERN = Pattern.compile("\"#([a-zA-Z0-9_.-]+:[a-zA-Z0-9_./-]+)\"");
	/**
	 * Anchored to line start, so it matches only an id: field whose quoted value is exactly 16 hex
	 * digits, not ids inside lists.
	 */
	private static final Pattern OBJECT_ID_PATTERN = Pattern.compile("^\\s*id:\\s*\"([0-9A-Fa-f]{16})\"");
	/**
	 * Unanchored: finds every quoted 16-hex-digit value anywhere on a line.
	 */
	private static final Pattern HEX_ID_PATTERN = Pattern.compile("\"([0-9A-Fa-f]{16})\"");

	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	/**
	 * The number of lines searched forward from a dangling dependency to find the owning object's
	 * id line.
	 */
	private static final int OWNER_LOOKAHEAD = 256;
	/**
	 * Caps the upward parent walk so a very long chain cannot loop without end.
	 */
	private static final int MAX_PARENT_DEPTH = 512;

	private static final String LOG_PATH = "logs/misaquest_lint.log";
	private static final String LEGACY_LOG_PATH = "logs/misaquest_broken.log";
	private static final String CSV_PATH = "logs/misaquest_lint.csv";

	/**
	 * Every finding stores one of these translation keys plus its arguments; Finding.message
	 * resolves them.
	 */
	private static final String K = "misanthropyquestadditionsomg.lint.";
	private static final String K_READ_FAILED = K + "read_failed";
	private static final String K_REGISTRY = K + "registry.missing";
	private static final String K_TAG = K + "tags.unknown";
	private static final String K_PARENT_DANGLING = K + "parents.dangling";
	private static final String K_PARENT_SELF = K + "parents.self";
	private static final String K_PARENT_CYCLE = K + "parents.cycle";
	private static final String K_DEP_DANGLING = K + "dependencies.dangling";
	private static final String K_DEP_DANGLING_OWNED = K + "dependencies.dangling_owned";
	private static final String K_DEP_CYCLE = K + "dependencies.cycle";
	private static final String K_DEP_INVISIBLE = K + "dependencies.invisible_chapter";
	private static final String K_NO_TASKS = K + "structure.no_tasks";
	private static final String K_UNNAMED = K + "structure.unnamed";
	private static final String K_DUPLICATE = K + "structure.duplicate_id";
	private static final String K_UNREACHABLE = K + "structure.unreachable";
	private static final String K_MISSING_TABLE = K + "structure.missing_table";
	private static final String K_IMAGE_NAMESPACE = K + "images.bad_namespace";
	private static final String K_IMAGE_UNRESOLVED = K + "images.unresolved";

	/**
	 * True from a successful compareAndSet in start until the result is delivered, the start
	 * fails, or the server stops.
	 */
	private static final AtomicBoolean RUNNING = new AtomicBoolean();
	/**
	 * Created lazily; submit and onServerStopped are both synchronized on the class, so creation
	 * and shutdown never interleave.
	 */
	private static @Nullable ExecutorService executor;

	private QuestLinter() {}

	/**
	 * The checks a caller can select; analyse runs only those present in the given set.
	 */
	public enum Category {
		REGISTRY,
		TAGS,
		PARENTS,
		DEPENDENCIES,
		STRUCTURE,
		IMAGES;

		/**
		 * Computed once per constant, e.g. DEPENDENCIES gets "dependencies", giving the title key
		 * "misanthropyquestadditionsomg.lint.cat.dependencies".
		 */
		private final String id = name().toLowerCase(Locale.ROOT);

		public String id() {
			return id;
		}

		public String titleKey() {
			return K + "cat." + id;
		}
	}

	/**
	 * Declaration order matters: ORDER compares by ordinal, so ERROR findings sort before WARN.
	 */
	public enum Severity {
		ERROR,
		WARN;

		public String titleKey() {
			return K + "sev." + name().toLowerCase(Locale.ROOT);
		}
	}

	/**
	 * Only OK means onDone will later be called; the other values return without queuing work.
	 */
	public enum Start {
		OK,
		BUSY,
		NOT_LOADED,
		NO_FOLDER
	}

	/**
	 * A line of 0 marks an object-level finding with no source line, and an empty objectId means
	 * the finding has no owning object.
	 */
	public record Finding(Category category, Severity severity, String file, int line, String objectId, String key,
						  Object[] args) {
		public MutableComponent message() {
			return Component.m_237110_(key, args);
		}

		/**
		 * When no translation exists, the resolved text equals the key itself. The arguments are
		 * then appended, e.g. "…registry.missing [foo:bar, foo]". With no arguments, the bare key
		 * is returned.
		 */
		public String plain() {
			String text = message().getString();
			return text.equals(key) && args.length > 0 ? key + " " + Arrays.toString(args) : text;
		}
	}

	/**
	 * error is non-null only when the worker threw; findings and written are then empty and
	 * filesScanned is 0.
	 */
	public record Result(List<Finding> findings, @Nullable String error, long millis, int filesScanned,
						 List<String> written) {
		public @Nullable String error() {
			return error;
		}
	}

	/**
	 * The NOT_LOADED and NO_FOLDER checks run before RUNNING is claimed, so those outcomes never
	 * leave the linter marked busy.
	 */
	public static Start start(MinecraftServer server, Set<Category> categories, boolean legacyLog, boolean csv,
							   Consumer<Result> onDone) {
		ServerQuestFile questFile = ServerQuestFile.INSTANCE;
		if (questFile == null) {
			return Start.NOT_LOADED;
		}

		Path folder = questFile.getFolder();
		if (folder == null || !Files.exists(folder)) {
			return Start.NO_FOLDER;
		}

		// Atomically claims the single run slot; a concurrent or overlapping call sees true and
		// gets BUSY.
		if (!RUNNING.compareAndSet(false, true)) {
			return Start.BUSY;
		}

		// The snapshot is built before submitting, so the worker reads only snapshot records and
		// never the live quest objects.
		Snapshot snapshot;
		try {
			snapshot = snapshot(questFile, folder);
		} catch (Exception e) {
			RUNNING.set(false);
			throw e;
		}

		try {
			submit(() -> {
				long started = System.currentTimeMillis();
				Result result;
				try {
					// A one-element array lets textScan pass the file count back out alongside its
					// list result.
					int[] filesScanned = new int[1];
					List<Finding> findings = analyse(snapshot, categories, filesScanned);
					findings.sort(ORDER);
					List<String> written = writeReports(findings, legacyLog, csv);
					result = new Result(findings, null, System.currentTimeMillis() - started, filesScanned[0], written);
				} catch (Exception e) {
					LOGGER.error("Quest lint failed", e);
					result = new Result(List.of(), String.valueOf(e), System.currentTimeMillis() - started, 0, List.of());
				}
				Result finished = result;
				// The flag is cleared on the server thread just before the callback, so onDone may
				// start another run right away.
				server.execute(() -> {
					RUNNING.set(false);
					onDone.accept(finished);
				});
			});
		} catch (RuntimeException e) {
			// If submitting itself throws, no task will ever clear the flag, so it is cleared
			// here.
			RUNNING.set(false);
			throw e;
		}
		return Start.OK;
	}

	/**
	 * Replaces a missing or shut-down executor, so a run after a server stop gets a fresh thread.
	 * The thread is a daemon and does not keep the JVM alive.
	 */
	private static synchronized void submit(Runnable task) {
		if (executor == null || executor.isShutdown()) {
			executor = Executors.newSingleThreadExecutor(r -> {
				Thread thread = new Thread(r, "Wellevo-FTBQ-Lint");
				thread.setDaemon(true);
				return thread;
			});
		}
		executor.submit(task);
	}

	public static synchronized void onServerStopped(ServerStoppedEvent event) {
		if (executor != null) {
			// shutdownNow interrupts any run in progress; the reference is dropped so the next
			// submit builds a new executor.
			executor.shutdownNow();
			executor = null;
		}
		RUNNING.set(false);
	}

	/**
	 * Sorts by severity ordinal, then category ordinal, then file path text, then line. For
	 * example, ERROR/REGISTRY a.snbt:3 precedes a.snbt:10, and line-0 object findings lead within
	 * a file.
	 */
	private static final Comparator<Finding> ORDER = Comparator.<Finding, Severity>comparing(Finding::severity)
			.thenComparing(Finding::category)
			.thenComparing(Finding::file)
			.thenComparingInt(Finding::line);

	/**
	 * deps holds the raw dependency ids. file is the owning chapter's file, because findings about
	 * a quest point at its chapter.
	 */
	private record QuestSnap(long id, String code, long chapterId, String title, int taskCount,
							 long[] deps, boolean missingTable, String file) {
	}

	/**
	 * A parentId of 0 means no parent; checkParents skips it.
	 */
	private record ChapterSnap(long id, String code, long parentId, boolean alwaysInvisible, String file) {
	}

	/**
	 * texture is empty and unresolved is true when the icon is not an IResourceIcon.
	 */
	private record ImageSnap(String chapterCode, String file, String texture, boolean unresolved) {
	}

	private record Snapshot(Path folder, Set<Long> knownIds, List<ChapterSnap> chapters,
							Map<Long, ChapterSnap> chapterById, List<QuestSnap> quests,
							Map<Long, QuestSnap> questById, List<ImageSnap> images) {
	}

	/**
	 * knownIds gathers every quest object id plus every reward table id; textScan uses it to
	 * decide whether a hex id in a dependency list points at anything.
	 */
	private static Snapshot snapshot(ServerQuestFile file, Path folder) {
		Set<Long> knownIds = new HashSet<>();
		for (QuestObjectBase object : file.getAllObjects()) {
			knownIds.add(object.id);
		}
		for (RewardTable table : file.getRewardTables()) {
			knownIds.add(table.id);
		}

		List<ChapterSnap> chapters = new ArrayList<>();
		Map<Long, ChapterSnap> chapterById = new HashMap<>();
		List<QuestSnap> quests = new ArrayList<>();
		Map<Long, QuestSnap> questById = new HashMap<>();
		List<ImageSnap> images = new ArrayList<>();

		for (Chapter chapter : file.getAllChapters()) {
			// Uses the chapter's path when present, otherwise its filename; this string becomes
			// the file column for every chapter, quest and image finding.
			String chapterFile = chapter.getPath().orElse(chapter.getFilename());
			ChapterSnap chapterSnap = new ChapterSnap(chapter.id, chapter.getCodeString(),
					((ChapterAccess) chapter).wellevo$getParentChapterId(), chapter.isAlwaysInvisible(), chapterFile);
			chapters.add(chapterSnap);
			chapterById.put(chapterSnap.id(), chapterSnap);

			for (ChapterImage image : chapter.getImages()) {
				Icon icon = image.getImage();
				// Only resource-backed icons yield a texture string; all others become "" and are
				// flagged as unresolved.
				String texture = icon instanceof IResourceIcon resourceIcon ? String.valueOf(resourceIcon.getResourceLocation()) : "";
				images.add(new ImageSnap(chapterSnap.code(), chapterFile, texture, texture.isEmpty()));
			}

			for (Quest quest : chapter.getQuests()) {
				long[] deps = quest.streamDependencies().mapToLong(dep -> dep.id).toArray();
				boolean missingTable = false;
				for (Reward reward : quest.getRewards()) {
					// One random reward with no table is enough to flag the quest, so the loop
					// stops at the first one.
					if (reward instanceof RandomReward randomReward && randomReward.getTable() == null) {
						missingTable = true;
						break;
					}
				}
				QuestSnap questSnap = new QuestSnap(quest.id, quest.getCodeString(), chapter.id, quest.getRawTitle(),
						quest.getTasks().size(), deps, missingTable, chapterFile);
				quests.add(questSnap);
				questById.put(questSnap.id(), questSnap);
			}
		}

		return new Snapshot(folder, knownIds, chapters, chapterById, quests, questById, images);
	}

	/**
	 * The text scan runs first, then each snapshot check gated by its category. The output order
	 * here does not matter, because start sorts afterwards.
	 */
	private static List<Finding> analyse(Snapshot snapshot, Set<Category> categories, int[] filesScanned) throws IOException {
		List<Finding> findings = new ArrayList<>(textScan(snapshot, categories, filesScanned));
		if (categories.contains(Category.PARENTS)) checkParents(snapshot, findings);
		if (categories.contains(Category.DEPENDENCIES)) checkDependencies(snapshot, findings);
		if (categories.contains(Category.STRUCTURE)) checkStructure(snapshot, findings);
		if (categories.contains(Category.IMAGES)) checkImages(snapshot, findings);
		return findings;
	}

	/**
	 * Returns before walking any files when none of the four text-based categories is selected;
	 * filesScanned then stays 0.
	 */
	private static List<Finding> textScan(Snapshot snapshot, Set<Category> categories, int[] filesScanned) throws IOException {
		List<Finding> findings = new ArrayList<>();
		boolean doRegistry = categories.contains(Category.REGISTRY);
		boolean doTags = categories.contains(Category.TAGS);
		boolean doDuplicates = categories.contains(Category.STRUCTURE);
		boolean doDangling = categories.contains(Category.DEPENDENCIES);
		if (!doRegistry && !doTags && !doDuplicates && !doDangling) return findings;

		List<Path> files;
		// Walks recursively and keeps regular .snbt files only. Sorting makes the scan order
		// stable, so "previous" in a duplicate report is always the earlier path.
		try (Stream<Path> stream = Files.walk(snapshot.folder())) {
			files = stream.filter(Files::isRegularFile)
					.filter(path -> path.toString().endsWith(".snbt"))
					.sorted()
					.toList();
		}
		filesScanned[0] = files.size();

		// Maps each object id to the "file:line" where it first appeared, across all files.
		Map<Long, String> objectIdSeen = new HashMap<>();

		for (Path path : files) {
			// Backslashes become slashes, so report paths look the same on every OS.
			String relative = snapshot.folder().relativize(path).toString().replace('\\', '/');
			List<String> lines;
			try {
				lines = Files.readAllLines(path, StandardCharsets.UTF_8);
			} catch (IOException e) {
				findings.add(new Finding(Category.STRUCTURE, Severity.ERROR, relative, 0, "", K_READ_FAILED,
						new Object[]{String.valueOf(e.getMessage())}));
				continue;
			}

			boolean inDependencies = false;

			for (int index = 0; index < lines.size(); index++) {
				String line = lines.get(index);
				String trimmed = line.trim();
				// A whole-line // comment is skipped by every check, including the tracking of
				// dependency brackets.
				if (trimmed.startsWith("//")) continue;

				if (doDuplicates) {
					Matcher idLine = OBJECT_ID_PATTERN.matcher(line);
					if (idLine.find()) {
						String code = idLine.group(1).toUpperCase(Locale.ROOT);
						String where = relative + ":" + (index + 1);
						// parseUnsignedLong accepts all 16-digit values, e.g. FFFFFFFFFFFFFFFF
						// becomes -1. putIfAbsent keeps the first location and returns it for a
						// repeat, which is then reported.
						String previous = objectIdSeen.putIfAbsent(Long.parseUnsignedLong(code, 16), where);
						if (previous != null) {
							findings.add(new Finding(Category.STRUCTURE, Severity.ERROR, relative, index + 1, code,
									K_DUPLICATE, new Object[]{code, previous}));
						}
					}
				}

				if (doDangling) {
					// The block opens on a line starting with "dependencies:" and closes at a line
					// holding ']'. A one-line list such as dependencies: ["…"] opens and closes on
					// the same line.
					if (trimmed.startsWith("dependencies:")) inDependencies = true;
					if (inDependencies) {
						Matcher depId = HEX_ID_PATTERN.matcher(line);
						while (depId.find()) {
							long depValue = Long.parseUnsignedLong(depId.group(1), 16);
							if (!snapshot.knownIds().contains(depValue)) {
								// The owner search runs forward only. When no id: line follows
								// within the lookahead, the finding falls back to the dangling id
								// as its objectId.
								String owner = findOwner(lines, index);
								findings.add(owner.isEmpty()
										? new Finding(Category.DEPENDENCIES, Severity.ERROR, relative, index + 1,
												depId.group(1), K_DEP_DANGLING, new Object[]{depId.group(1)})
										: new Finding(Category.DEPENDENCIES, Severity.ERROR, relative, index + 1,
												owner, K_DEP_DANGLING_OWNED, new Object[]{depId.group(1), owner}));
							}
						}
						// This check runs after the ids on the line were scanned, so ids on the
						// closing line are still checked.
						if (line.indexOf(']') >= 0) inDependencies = false;
					}
				}

				if (doTags) {
					Matcher tagMatcher = TAG_PATTERN.matcher(line);
					while (tagMatcher.find()) {
						String tagIdString = tagMatcher.group(1);
						// A null result here means the tag is skipped without a finding.
						ResourceLocation tagId = ResourceLocation.m_135820_(tagIdString);
						if (tagId != null && !isKnownTag(tagId)) {
							findings.add(new Finding(Category.TAGS, Severity.ERROR, relative, index + 1, "", K_TAG,
									new Object[]{tagIdString}));
						}
					}
				}

				// Only lines that look like item, block, fluid or entity fields, or that hold an
				// "item"/"id" key or an id: field, are checked; quoted namespaced strings on any
				// other line are ignored.
				if (doRegistry && looksLikeRegistryLine(trimmed)) {
					Matcher idMatcher = REGISTRY_PATTERN.matcher(line);
					while (idMatcher.find()) {
						String idString = idMatcher.group(1);
						// ftbquests ids are skipped. So are ids whose namespace is not a loaded
						// mod; only ids of loaded mods that are missing from every listed registry
						// are reported.
						if (idString.startsWith("ftbquests:")) continue;
						ResourceLocation id = ResourceLocation.m_135820_(idString);
						if (id == null || !ModList.get().isLoaded(id.m_135827_())) continue;
						if (!existsInAnyRegistry(id)) {
							findings.add(new Finding(Category.REGISTRY, Severity.ERROR, relative, index + 1, "", K_REGISTRY,
									new Object[]{idString, id.m_135827_()}));
						}
					}
				}
			}
		}

		return findings;
	}

	/**
	 * Searches from `from` inclusive up to OWNER_LOOKAHEAD lines, clamped to the file end. Returns
	 * the id in upper case, or "" when none is found.
	 */
	private static String findOwner(List<String> lines, int from) {
		int end = Math.min(lines.size(), from + OWNER_LOOKAHEAD);
		for (int i = from; i < end; i++) {
			Matcher match = OBJECT_ID_PATTERN.matcher(lines.get(i));
			if (match.find()) return match.group(1).toUpperCase(Locale.ROOT);
		}
		return "";
	}

	private static boolean looksLikeRegistryLine(String trimmed) {
		return trimmed.startsWith("item:") || trimmed.startsWith("block:") || trimmed.startsWith("fluid:")
				|| trimmed.startsWith("entity:") || trimmed.contains("\"item\"") || trimmed.contains("\"id\"")
				|| trimmed.startsWith("id:");
	}

	/**
	 * Short-circuits across seven registries; the id counts as present if any one of them contains
	 * it.
	 */
	private static boolean existsInAnyRegistry(ResourceLocation id) {
		return ForgeRegistries.ITEMS.containsKey(id)
				|| ForgeRegistries.BLOCKS.containsKey(id)
				|| ForgeRegistries.FLUIDS.containsKey(id)
				|| ForgeRegistries.ENTITY_TYPES.containsKey(id)
				|| ForgeRegistries.MOB_EFFECTS.containsKey(id)
				|| ForgeRegistries.ENCHANTMENTS.containsKey(id)
				|| ForgeRegistries.POTIONS.containsKey(id);
	}

	/**
	 * Asks the item, block, fluid, entity-type and mob-effect tag managers in turn. A null manager
	 * counts as not knowing the tag, and the first hit returns true.
	 */
	private static boolean isKnownTag(ResourceLocation id) {
		ITagManager<Item> itemTags = ForgeRegistries.ITEMS.tags();
		if (itemTags != null && itemTags.isKnownTagName(TagKey.m_203882_(Registries.f_256913_, id))) return true;
		ITagManager<Block> blockTags = ForgeRegistries.BLOCKS.tags();
		if (blockTags != null && blockTags.isKnownTagName(TagKey.m_203882_(Registries.f_256747_, id))) return true;
		ITagManager<Fluid> fluidTags = ForgeRegistries.FLUIDS.tags();
		if (fluidTags != null && fluidTags.isKnownTagName(TagKey.m_203882_(Registries.f_256808_, id))) return true;
		ITagManager<EntityType<?>> entityTags = ForgeRegistries.ENTITY_TYPES.tags();
		if (entityTags != null && entityTags.isKnownTagName(TagKey.m_203882_(Registries.f_256939_, id))) return true;
		ITagManager<MobEffect> effectTags = ForgeRegistries.MOB_EFFECTS.tags();
		return effectTags != null && effectTags.isKnownTagName(TagKey.m_203882_(Registries.f_256929_, id));
	}

	/**
	 * Self-parents and parents that are not known chapters are reported directly. Every other
	 * chapter walks up its ancestors looking for a loop.
	 */
	private static void checkParents(Snapshot snapshot, List<Finding> findings) {
		Set<String> reportedCycles = new HashSet<>();
		for (ChapterSnap chapter : snapshot.chapters()) {
			long parentId = chapter.parentId();
			if (parentId == 0L) continue;
			if (parentId == chapter.id()) {
				findings.add(new Finding(Category.PARENTS, Severity.ERROR, chapter.file(), 0, chapter.code(),
						K_PARENT_SELF, new Object[0]));
				continue;
			}
			if (!snapshot.chapterById().containsKey(parentId)) {
				findings.add(new Finding(Category.PARENTS, Severity.ERROR, chapter.file(), 0, chapter.code(),
						K_PARENT_DANGLING, new Object[]{QuestObjectBase.getCodeString(parentId)}));
				continue;
			}

			List<ChapterSnap> path = new ArrayList<>();
			Set<Long> onPath = new HashSet<>();
			ChapterSnap current = chapter;
			// The walk stops when the next parent id is not a known chapter, when it revisits an
			// id on the path, or after MAX_PARENT_DEPTH steps.
			while (current != null && path.size() < MAX_PARENT_DEPTH) {
				path.add(current);
				onPath.add(current.id());
				ChapterSnap next = snapshot.chapterById().get(current.parentId());
				if (next == null) break;
				if (onPath.contains(next.id())) {
					// The loop runs from the first occurrence of the repeated chapter to the path
					// end and is closed with it. Example: X→A→B with B's parent A gives "A -> B ->
					// A", reported on X's file.
					List<String> cycle = new ArrayList<>();
					boolean started = false;
					for (ChapterSnap node : path) {
						started |= node.id() == next.id();
						if (started) cycle.add(node.code());
					}
					cycle.add(next.code());
					// The canonical form ignores order, so a loop reached from several chapters is
					// reported once, on the first chapter in snapshot order that reaches it.
					if (reportedCycles.add(canonical(cycle))) {
						findings.add(new Finding(Category.PARENTS, Severity.ERROR, chapter.file(), 0, chapter.code(),
								K_PARENT_CYCLE, new Object[]{String.join(" -> ", cycle)}));
					}
					break;
				}
				current = next;
			}
		}
	}

	/**
	 * The first pass warns about dependencies blocked by always-invisible chapters. The second
	 * pass runs a depth-first search over the quest graph for cycles.
	 */
	private static void checkDependencies(Snapshot snapshot, List<Finding> findings) {
		Set<String> reportedCycles = new HashSet<>();

		for (QuestSnap quest : snapshot.quests()) {
			for (long dependencyId : quest.deps()) {
				long blocker = 0L;
				QuestSnap dependency = snapshot.questById().get(dependencyId);
				if (dependency != null) {
					ChapterSnap depChapter = snapshot.chapterById().get(dependency.chapterId());
					// A quest dependency is flagged only when its chapter is always invisible and
					// differs from the dependant's chapter.
					if (depChapter != null && depChapter.alwaysInvisible() && dependency.chapterId() != quest.chapterId()) {
						blocker = depChapter.id();
					}
				} else {
					// An id that is not a quest is checked as a chapter id, and that case has no
					// same-chapter exemption.
					ChapterSnap depChapter = snapshot.chapterById().get(dependencyId);
					if (depChapter != null && depChapter.alwaysInvisible()) blocker = depChapter.id();
				}
				if (blocker != 0L) {
					findings.add(new Finding(Category.DEPENDENCIES, Severity.WARN, quest.file(), 0, quest.code(),
							K_DEP_INVISIBLE, new Object[]{QuestObjectBase.getCodeString(dependencyId),
							QuestObjectBase.getCodeString(blocker)}));
				}
			}
		}

		// settled is shared across all roots, so each quest is fully explored only once overall.
		// onStack holds the quests on the current search path.
		Set<Long> settled = new HashSet<>();
		Set<Long> onStack = new LinkedHashSet<>();
		for (QuestSnap quest : snapshot.quests()) {
			findDependencyCycle(snapshot, quest, settled, onStack, reportedCycles, findings);
		}
	}

	/**
	 * Runs iteratively, so long dependency chains do not grow the Java call stack. frame and
	 * cursor are parallel stacks, and the top cursor is the index of the next dependency to visit
	 * for the top frame.
	 */
	private static void findDependencyCycle(Snapshot snapshot, QuestSnap root, Set<Long> settled, Set<Long> onStack,
											 Set<String> reportedCycles, List<Finding> findings) {
		if (settled.contains(root.id())) return;

		Deque<QuestSnap> frame = new ArrayDeque<>();
		Deque<Integer> cursor = new ArrayDeque<>();
		List<QuestSnap> path = new ArrayList<>();

		frame.push(root);
		cursor.push(0);
		path.add(root);
		onStack.add(root.id());

		while (!frame.isEmpty()) {
			QuestSnap node = frame.peek();
			// Pop-then-push advances the cursor. An exhausted node leaves the path and the stack
			// and becomes settled.
			int next = cursor.pop();

			if (next >= node.deps().length) {
				frame.pop();
				path.remove(path.size() - 1);
				onStack.remove(node.id());
				settled.add(node.id());
				continue;
			}

			cursor.push(next + 1);
			QuestSnap child = snapshot.questById().get(node.deps()[next]);
			// Ids that are not quests, such as chapters or dangling ids, are skipped, and so are
			// settled quests.
			if (child == null || settled.contains(child.id())) continue;

			// A dependency already on the stack closes a cycle. Example: A needs B, B needs C, C
			// needs A gives "A -> B -> C -> A", reported on C.
			if (onStack.contains(child.id())) {
				List<String> cycle = new ArrayList<>();
				boolean started = false;
				for (QuestSnap entry : path) {
					started |= entry.id() == child.id();
					if (started) cycle.add(entry.code());
				}
				cycle.add(child.code());
				if (reportedCycles.add(canonical(cycle))) {
					findings.add(new Finding(Category.DEPENDENCIES, Severity.ERROR, node.file(), 0, node.code(),
							K_DEP_CYCLE, new Object[]{String.join(" -> ", cycle)}));
				}
				// No descent into the cycle, which keeps the search from looping.
				continue;
			}

			frame.push(child);
			cursor.push(0);
			path.add(child);
			onStack.add(child.id());
		}
	}

	private static void checkStructure(Snapshot snapshot, List<Finding> findings) {
		for (QuestSnap quest : snapshot.quests()) {
			if (quest.taskCount() == 0) {
				// A task-less quest gets exactly one warning: unnamed when the title is null or
				// blank, otherwise no_tasks.
				boolean anonymous = quest.title() == null || quest.title().isBlank();
				findings.add(new Finding(Category.STRUCTURE, Severity.WARN, quest.file(), 0, quest.code(),
						anonymous ? K_UNNAMED : K_NO_TASKS, new Object[0]));
			}
			if (quest.missingTable()) {
				findings.add(new Finding(Category.STRUCTURE, Severity.ERROR, quest.file(), 0, quest.code(),
						K_MISSING_TABLE, new Object[0]));
			}
		}

		Map<Long, List<QuestSnap>> byChapter = new HashMap<>();
		for (QuestSnap quest : snapshot.quests()) {
			byChapter.computeIfAbsent(quest.chapterId(), key -> new ArrayList<>()).add(quest);
		}

		for (Map.Entry<Long, List<QuestSnap>> entry : byChapter.entrySet()) {
			List<QuestSnap> chapterQuests = entry.getValue();
			Set<Long> inChapter = new HashSet<>();
			for (QuestSnap quest : chapterQuests) inChapter.add(quest.id());

			Map<Long, List<Long>> dependants = new HashMap<>();
			Deque<Long> queue = new ArrayDeque<>();
			Set<Long> reachable = new HashSet<>();

			// A root has no dependency inside its own chapter, since dependencies in other
			// chapters are ignored. dependants holds the reversed in-chapter edges.
			for (QuestSnap quest : chapterQuests) {
				boolean isRoot = true;
				for (long dep : quest.deps()) {
					if (inChapter.contains(dep)) {
						isRoot = false;
						dependants.computeIfAbsent(dep, key -> new ArrayList<>()).add(quest.id());
					}
				}
				if (isRoot && reachable.add(quest.id())) queue.add(quest.id());
			}

			// A breadth-first walk from the roots along the reversed edges. A quest is reached if
			// any of its in-chapter dependencies is reached, so two quests depending only on each
			// other are both warned.
			while (!queue.isEmpty()) {
				for (long next : dependants.getOrDefault(queue.poll(), List.of())) {
					if (reachable.add(next)) queue.add(next);
				}
			}

			for (QuestSnap quest : chapterQuests) {
				if (!reachable.contains(quest.id())) {
					findings.add(new Finding(Category.STRUCTURE, Severity.WARN, quest.file(), 0, quest.code(),
							K_UNREACHABLE, new Object[0]));
				}
			}
		}
	}

	private static void checkImages(Snapshot snapshot, List<Finding> findings) {
		for (ImageSnap image : snapshot.images()) {
			if (image.unresolved()) {
				findings.add(new Finding(Category.IMAGES, Severity.WARN, image.file(), 0, image.chapterCode(),
						K_IMAGE_UNRESOLVED, new Object[0]));
				continue;
			}
			// A null result is skipped. A texture whose namespace is not a loaded mod gets a
			// namespace warning.
			ResourceLocation texture = ResourceLocation.m_135820_(image.texture());
			if (texture != null && !ModList.get().isLoaded(texture.m_135827_())) {
				findings.add(new Finding(Category.IMAGES, Severity.WARN, image.file(), 0, image.chapterCode(),
						K_IMAGE_NAMESPACE, new Object[]{image.texture(), texture.m_135827_()}));
			}
		}
	}

	/**
	 * Sorted, deduplicated codes joined by commas, e.g. [B, C, B] becomes "B,C". Direction is
	 * lost, so distinct cycles over the same set of codes share one key.
	 */
	private static String canonical(List<String> cycle) {
		return String.join(",", new TreeSet<>(cycle));
	}

	private static List<String> writeReports(List<Finding> findings, boolean legacyLog, boolean csv) throws IOException {
		List<String> lines = new ArrayList<>();
		lines.add("# WellevoQuestAdditions lint - " + LocalDateTime.now().format(STAMP)
				+ " - " + findings.size() + " finding(s)");
		for (Finding finding : findings) {
			// Produces severity, the category id padded to 12 columns, file or file:line, the
			// object id or "-", and the message, e.g. "[WARN] structure    chapters/a.snbt 00AB…
			// text".
			lines.add(String.format("[%s] %-12s %s %s %s", finding.severity(), finding.category().id(),
					finding.line() > 0 ? finding.file() + ":" + finding.line() : finding.file(),
					finding.objectId().isEmpty() ? "-" : finding.objectId(), finding.plain()));
		}

		List<String> written = new ArrayList<>();
		// The paths are relative to the working directory. The main log is always written, and the
		// legacy copy gets the same lines.
		written.add(write(LOG_PATH, lines));
		if (legacyLog) written.add(write(LEGACY_LOG_PATH, lines));

		if (csv) {
			List<String> table = new ArrayList<>();
			table.add("category,severity,file,line,objectId,message");
			for (Finding finding : findings) {
				table.add(String.join(",", quote(finding.category().id()), quote(finding.severity().name()),
						quote(finding.file()), quote(finding.line() > 0 ? String.valueOf(finding.line()) : ""),
						quote(finding.objectId()), quote(finding.plain())));
			}
			written.add(write(CSV_PATH, table));
		}
		return written;
	}

	/**
	 * Creates missing parent folders first. Files.write with default options creates the file or
	 * truncates an existing one, so each run replaces the previous report.
	 */
	private static String write(String path, List<String> lines) throws IOException {
		Path target = Path.of(path);
		Path parent = target.getParent();
		if (parent != null) Files.createDirectories(parent);
		Files.write(target, lines, StandardCharsets.UTF_8);
		return path;
	}

	/**
	 * Wraps a CSV field in quotes and doubles inner quotes, e.g. say "hi" becomes "say ""hi""".
	 * Commas inside the field stay within the quotes.
	 */
	private static String quote(String value) {
		return "\"" + value.replace("\"", "\"\"") + "\"";
	}
}

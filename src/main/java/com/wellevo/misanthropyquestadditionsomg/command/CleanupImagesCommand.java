package com.wellevo.misanthropyquestadditionsomg.command;

import com.wellevo.misanthropyquestadditionsomg.util.PastedImageFiles;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.logging.LogUtils;

import dev.ftb.mods.ftbquests.quest.QuestObjectBase;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * {@code cleanup_images} - deletes pasted-image files in the
 * {@link PastedImageFiles#folder()} folder that no quest object references
 * any more.
 *
 * <p>A file is removed only when its name does not appear in the serialised
 * data of any quest object in the loaded {@link ServerQuestFile}. If any
 * object fails to serialise, nothing is deleted. Running on a dedicated
 * server is refused outright.
 */
public final class CleanupImagesCommand {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String LANG_PREFIX = "misanthropyquestadditionsomg.cleanup.";

    private CleanupImagesCommand() {}

    /**
     * Only the literal and its run handler are built here; attaching it under a parent command is
     * left to the caller.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> node() {
        return Commands.m_82127_("cleanup_images")
            .requires(source -> source.m_6761_(2))
            .executes(ctx -> run(ctx.getSource()));
    }

    private static int run(CommandSourceStack source) {
        if (source.m_81377_().m_6982_()) {
            // Not supported on a dedicated server.
            source.m_81352_(Component.m_237115_(LANG_PREFIX + "dedicated"));
            return 0;
        }
        ServerQuestFile file = ServerQuestFile.INSTANCE;
        if (file == null) {
            source.m_81352_(Component.m_237115_(LANG_PREFIX + "not_loaded"));
            return 0;
        }
        Path imagesDir = PastedImageFiles.folder();
        if (!Files.isDirectory(imagesDir)) {
            // No image folder, so there is nothing to clean up.
            source.m_288197_(() -> Component.m_237115_(LANG_PREFIX + "clean").m_130940_(ChatFormatting.GREEN), false);
            return 0;
        }

        // References are gathered before the folder is listed, so a serialisation failure aborts
        // before any file is touched.
        Set<String> referenced = referenced(file);
        if (referenced == null) {
            // Quest data that can't be serialised means references can't be
            // proven. Refuse rather than risk deleting an image still in use.
            source.m_81352_(Component.m_237115_(LANG_PREFIX + "scan_failed"));
            return 0;
        }

        List<Path> orphans = new ArrayList<>();
        try (Stream<Path> files = Files.list(imagesDir)) {
            // The listing is collected and the stream closed before any deletion, so the directory
            // is never changed while it is being listed.
            for (Path path : files.toList()) {
                String name = path.getFileName().toString();
                // Only ".png" files can be deleted, and other files are always kept. The match is
                // exact and case-sensitive against the full file name.
                if (name.endsWith(".png") && !referenced.contains(name)) {
                    orphans.add(path);
                }
            }
        } catch (IOException ex) {
            LOGGER.error("Could not scan {}", imagesDir, ex);
            source.m_81352_(Component.m_237110_(LANG_PREFIX + "failed", String.valueOf(ex.getMessage())));
            return 0;
        }

        if (orphans.isEmpty()) {
            source.m_288197_(() -> Component.m_237115_(LANG_PREFIX + "clean").m_130940_(ChatFormatting.GREEN), false);
            return 0;
        }

        int deleted = 0;
        long freedBytes = 0L;
        for (Path orphan : orphans) {
            try {
                // The size is read before deleting because it can't be read afterwards. If either
                // call fails, that file is skipped and left out of both totals, and the loop
                // carries on.
                long size = Files.size(orphan);
                Files.delete(orphan);
                deleted++;
                freedBytes += size;
            } catch (IOException ex) {
                LOGGER.warn("Could not delete {}", orphan, ex);
            }
        }
        // Effectively-final copies are needed because the message lambda can't capture the
        // counters changed in the loop.
        int summary = deleted;
        long summaryBytes = freedBytes;
        // Integer division rounds down to whole KiB, so 5000 freed bytes reports 4.
        source.m_288197_(() -> Component.m_237110_(LANG_PREFIX + "done", summary, summaryBytes / 1024).m_130940_(ChatFormatting.GOLD), false);
        // Returns 0 on every early exit, and also when every delete failed.
        return deleted;
    }

    /**
     * Pasted-image file names referenced anywhere in the quest data, or null
     * when a quest object fails to serialise. Every quest object is
     * serialised and the resulting tag text scanned for references.
     */
    @Nullable
    private static Set<String> referenced(ServerQuestFile file) {
        // The set removes duplicates, so an image used by many objects is stored once.
        Set<String> referenced = new HashSet<>();
        for (QuestObjectBase object : file.getAllObjects()) {
            CompoundTag tag = new CompoundTag();
            try {
                // A single object that throws makes the whole scan null, instead of only skipping
                // that object.
                object.writeData(tag);
            } catch (RuntimeException ex) {
                LOGGER.warn("Could not serialise {} while scanning for image references", object.getCodeString(), ex);
                return null;
            }
            // The tag's text form is scanned, so a reference nested anywhere in an object's data
            // counts. Group 1 is compared with directory file names.
            Matcher matcher = PastedImageFiles.REFERENCE.matcher(tag.toString());
            while (matcher.find()) {
                referenced.add(matcher.group(1));
            }
        }
        return referenced;
    }
}

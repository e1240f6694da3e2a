/*
 * Registers the command tree and sends every lint node to run. run asks QuestLinter to start a
 * scan and replies at once with either a refusal or a started notice. The linter hands its Result
 * to report through the callback given at start, so the findings come back apart from the
 * command's return value. report sends a summary, per-category counts and at most CHAT_LIMIT
 * finding lines built by line and hover, then lists any files the export wrote.
 */
package com.wellevo.misanthropyquestadditionsomg;

import com.wellevo.misanthropyquestadditionsomg.command.CleanupImagesCommand;
import com.wellevo.misanthropyquestadditionsomg.command.QuestLinter;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * {@code /misanthropys_quest_additions}: {@code lint} runs the quest linter over every
 * category, or over a single category through its id subcommand; {@code lint all} is the
 * same full sweep and {@code lint export} additionally exports the findings as CSV.
 * {@code scan_broken_quests} runs every category with the legacy log. Both require op
 * level 2. Findings print as clickable chat lines.
 */
public class MisaQuestCommand {

    /**
     * Prefix shared by every translation key here; each message key is this plus a suffix such as
     * busy, summary or more.
     */
    private static final String K = "misanthropyquestadditionsomg.lint.";
    /** Number of findings printed to chat before the rest are only counted. */
    private static final int CHAT_LIMIT = 10;

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> d = event.getDispatcher();

        Set<QuestLinter.Category> all = EnumSet.allOf(QuestLinter.Category.class);
        // The bare lint node runs every category with neither the legacy log nor CSV. The child
        // nodes added below can only be reached through this node, so its op-level requirement
        // also gates them.
        LiteralArgumentBuilder<CommandSourceStack> lint = Commands.m_82127_("lint").requires(s -> s.m_6761_(2))
                .executes(ctx -> run(ctx.getSource(), all, false, false));

        // One child per category, named by its id. Each lambda captures its own loop variable c,
        // so each node lints only that one category.
        for (QuestLinter.Category c : QuestLinter.Category.values()) {
            lint.then(Commands.m_82127_(c.id())
                    .executes(ctx -> run(ctx.getSource(), EnumSet.of(c), false, false)));
        }

        lint.then(Commands.m_82127_("all")
                .executes(ctx -> run(ctx.getSource(), all, false, false)));

        // The only path that passes csv=true; it still covers every category.
        lint.then(Commands.m_82127_("export")
                .executes(ctx -> run(ctx.getSource(), all, false, true)));

        // scan_broken_quests sits outside the lint node, so it needs its own requires. It is the
        // only caller that sets legacyLog.
        d.register(Commands.m_82127_("misanthropys_quest_additions")
                .then(lint)
                .then(Commands.m_82127_("scan_broken_quests")
                        .requires(s -> s.m_6761_(2))
                        .executes(ctx -> run(ctx.getSource(), all, true, false)))
                // The approved-image cleanup, reachable from the same root.
                .then(CleanupImagesCommand.node()));
    }

    /**
     * Returns 1 only when the linter accepts the start. Each of the three refusals sends an error
     * and returns 0, so the command reports failure. Any other Start value falls through the
     * switch to the started notice.
     */
    private static int run(CommandSourceStack source, Set<QuestLinter.Category> categories,
            boolean legacyLog, boolean csv) {
        QuestLinter.Start start = QuestLinter.start(
                source.m_81377_(), categories, legacyLog, csv, r -> report(source, r));
        switch (start) {
            case BUSY -> {
                source.m_81352_(Component.m_237115_(K + "busy"));
                return 0;
            }
            case NOT_LOADED -> {
                source.m_81352_(Component.m_237115_(K + "not_loaded"));
                return 0;
            }
            case NO_FOLDER -> {
                source.m_81352_(Component.m_237115_(K + "no_folder"));
                return 0;
            }
        }
        // Only confirms that the scan began; the findings arrive later through the callback passed
        // to start.
        source.m_243053_(Component.m_237115_(K + "started").m_130940_(ChatFormatting.GRAY));
        return 1;
    }

    /** Prints the summary and clickable lines, then the export confirmations. */
    private static void report(CommandSourceStack source, QuestLinter.Result result) {
        // An error result sends only the failure line and returns early, so no export paths are
        // listed.
        if (result.error() != null) {
            source.m_81352_(Component.m_237110_(K + "failed", result.error()));
            return;
        } else {
            List<QuestLinter.Finding> findings = result.findings();
            if (findings.isEmpty()) {
                source.m_288197_(() -> Component.m_237110_(
                                K + "clean", result.filesScanned(), result.millis())
                        .m_130940_(ChatFormatting.GREEN), true);
            } else {
                // Any severity other than ERROR counts as a warning, so warnings = size − errors.
                // The count is copied into the effectively final e because the supplier lambda
                // cannot capture the changing errors. Example: 7 findings with 3 errors give 7, 3
                // and 4.
                int errors = 0;
                for (QuestLinter.Finding f : findings) if (f.severity() == QuestLinter.Severity.ERROR) errors++;
                int e = errors;
                source.m_288197_(() -> Component.m_237110_(K + "summary",
                        findings.size(), e, findings.size() - e, result.filesScanned(),
                        result.millis()).m_130940_(ChatFormatting.GOLD), true);
                // Per-category breakdown — categories with zero findings stay silent.
                for (QuestLinter.Category cat : QuestLinter.Category.values()) {
                    // The whole list is scanned again for each category, so the cost is categories
                    // × findings. Non-ERROR findings add to cw.
                    int ce = 0, cw = 0;
                    for (QuestLinter.Finding f : findings) {
                        if (f.category() != cat) continue;
                        if (f.severity() == QuestLinter.Severity.ERROR) ce++; else cw++;
                    }
                    if (ce > 0 || cw > 0) {
                        source.m_243053_(Component.m_237110_(K + "category_line",
                                Component.m_237115_(cat.titleKey()), ce, cw)
                                .m_130940_(ChatFormatting.YELLOW));
                    }
                }
                // Example: with 25 findings the first 10 show in list order, then more reports 15.
                // With 4 findings all 4 show and no more line is sent.
                int shown = Math.min(CHAT_LIMIT, findings.size());
                for (QuestLinter.Finding f : findings.subList(0, shown)) {
                    source.m_243053_(line(f));
                }
                if (findings.size() > shown) {
                    source.m_243053_(Component.m_237110_(K + "more", findings.size() - shown)
                            .m_130940_(ChatFormatting.GRAY));
                }
            }
        }
        // Reached after both the clean and the findings branches, so export confirmations always
        // follow the summary.
        for (String path : result.written()) {
            source.m_243053_(Component.m_237110_(K + "written", path)
                    .m_130940_(ChatFormatting.GRAY));
        }
    }

    /** "[SEVERITY] objectId message", coloured by severity, with the file location on hover. */
    private static Component line(QuestLinter.Finding f) {
        // The text is built first and the style is set on the outer component last, so colour,
        // hover and click cover the severity, id and message together. An empty objectId adds no
        // id, no trailing space and no click action.
        MutableComponent line = Component.m_237113_("[")
                .m_7220_(Component.m_237115_(f.severity().titleKey()))
                .m_130946_("] ");
        if (!f.objectId().isEmpty()) line.m_130946_(f.objectId()).m_130946_(" ");
        line.m_7220_(f.message());
        // Only ERROR is red; every other severity is yellow.
        Style style = Style.f_131099_
                .m_131140_(f.severity() == QuestLinter.Severity.ERROR
                        ? ChatFormatting.RED : ChatFormatting.YELLOW)
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, hover(f)));
        // Clicking puts the related object's id into the chat box.
        if (!f.objectId().isEmpty()) {
            style = style.m_131142_(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, f.objectId()));
        }
        return line.m_130948_(style);
    }

    private static Component hover(QuestLinter.Finding f) {
        // Three cases: no file gives hover_unknown, a positive line gives the file and the line,
        // and a line of 0 or less gives only the file.
        if (f.file().isEmpty()) return Component.m_237115_(K + "hover_unknown");
        return f.line() > 0
                ? Component.m_237110_(K + "hover_line", f.file(), f.line())
                : Component.m_237110_(K + "hover_file", f.file());
    }

}

// Stand-in for Brigadier's CommandDispatcher: registers literal trees and executes space-separated literal paths.
// A node whose requirement fails for the source is invisible (as if absent).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.List;

/**
 * Walks children only by exact word match, unlike Brigadier's real dispatcher, which also parses
 * argument nodes and follows redirects and forks.
 */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() { return root; }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        CommandNode<S> node = root;
        List<String> path = new ArrayList<>();
        int pos = 0;
        String trimmed = input.strip();
        for (String word : trimmed.isEmpty() ? new String[0] : trimmed.split("\\s+")) {
            CommandNode<S> child = node.getChild(word);
            if (child == null || !child.canUse(source))
                throw new CommandSyntaxException(node == root ? "Unknown command" : node.getCommand() != null ? "Incorrect argument for command"
                    : "Unknown or incomplete command", trimmed, trimmed.indexOf(word, pos) + word.length());
            pos = trimmed.indexOf(word, pos) + word.length();
            path.add(word);
            node = child;
        }
        if (node == root || node.getCommand() == null)
            throw new CommandSyntaxException("Unknown or incomplete command", trimmed, trimmed.length());
        return node.getCommand().run(new CommandContext<>(source, trimmed, path));
    }
}

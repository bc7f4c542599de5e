// Stand-in for Brigadier's com.mojang.brigadier.CommandDispatcher: a tree of literal commands. execute() walks the
// space-separated words down the tree; a node whose requirement fails is invisible, as in Brigadier.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> roots = new LinkedHashMap<>();

    public void register(LiteralArgumentBuilder<S> command) {
        // A literal registered twice replaces the earlier tree here; Brigadier instead merges the
        // new node's command and children into the existing node.
        roots.put(command.getLiteral(), command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, LiteralArgumentBuilder<S>> children = roots;
        LiteralArgumentBuilder<S> node = null;
        int cursor = 0;
        for (String word : input.split(" ", -1)) {
            LiteralArgumentBuilder<S> next = children.get(word);
            if (next == null || !next.getRequirement().test(source)) {
                throw new CommandSyntaxException(node == null ? "Unknown or incomplete command, see below for error"
                        : "Incorrect argument for command", input, cursor);
            }
            node = next;
            children = next.getChildren();
            cursor += word.length() + 1;
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command, see below for error", input, input.length());
        }
        return node.getCommand().run(new CommandContext<>(source));
    }
}

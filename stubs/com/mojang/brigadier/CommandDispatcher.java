// Stand-in for brigadier's CommandDispatcher: keeps the registered trees, runs a line and lists its completions.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = new LiteralArgumentBuilder<>("");

    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = root;
        // Splits at single spaces and takes the first child that matches in registration order,
        // whereas brigadier reads with a StringReader and picks the best of all matching branches.
        for (int pos = 0; node != null && pos < input.length(); ) {
            ArgumentBuilder<S, ?> current = node;
            node = null;
            for (ArgumentBuilder<S, ?> child : current.children) {
                int next = consume(child, input, pos, source, arguments);
                if (next > 0) {
                    node = child;
                    pos = next;
                    break;
                }
            }
        }
        if (node == null || node.command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.command.run(new CommandContext<>(source, arguments));
    }

    public List<String> complete(String input, S source) {
        List<String> completions = new ArrayList<>();
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = root;
        for (int pos = 0; node != null; pos = input.indexOf(' ', pos) + 1) {
            ArgumentBuilder<S, ?> current = node;
            node = null;
            String typed = input.substring(pos);
            for (ArgumentBuilder<S, ?> child : current.children) {
                boolean typing = typed.indexOf(' ') < 0 || child.literal == null && child.type.greedy;
                if (!child.requirement.test(source)) {
                    continue;
                } else if (typing && child.literal != null && child.literal.startsWith(typed)) {
                    completions.add(child.literal);
                } else if (typing && child.suggestionsProvider != null) {
                    completions.addAll(child.suggestionsProvider.getSuggestions(
                        new CommandContext<>(source, arguments), new SuggestionsBuilder(typed)).join().getList());
                } else if (!typing && node == null && consume(child, input, pos, source, arguments) > 0) {
                    node = child;
                }
            }
        }
        return completions;
    }

    private int consume(ArgumentBuilder<S, ?> child, String input, int pos, S source, Map<String, Object> arguments) {
        int end = input.indexOf(' ', pos);
        if (end < 0 || child.literal == null && child.type.greedy) {
            end = input.length();
        }
        String word = input.substring(pos, end);
        // Any non-empty word fills an argument here, while brigadier's word() accepts only
        // letters, digits and _ - . +.
        if (!child.requirement.test(source) || (child.literal != null ? !child.literal.equals(word) : word.isEmpty())) {
            return -1;
        }
        if (child.literal == null) {
            arguments.put(child.name, word);
        }
        return end + 1;
    }
}

/*
 * Registers a configured alias as a Brigadier command whose optional greedy argument tail becomes
 * the args string, and runs it by checking permissions, sender type and a per-player cooldown
 * before sending an optional echo and dispatching each target through the server. Each target
 * passes through expandPlaceholders and then substituteArgs inside expandCommand, which may also
 * append the raw args. A random alias runs one picked target from the shared static Random. Every
 * permission check goes through hasPermission, which tries fabric-permissions-api reflectively and
 * otherwise falls back to level 2.
 */
package alias;

import com.sytavex.kibblecommands.fabric.KibbleFabric;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_2170;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public class AliasCommand {
    /**
     * Group 1 holds the 1-based argument index, so "{arg:2}" selects the second
     * whitespace-separated word.
     */
    private static final Pattern  argPattern = Pattern.compile("\\{arg:(\\d+)}");
    private static final Random   random = new Random();

    /**
     * The bare node runs with an empty args string, while the child "args" node captures the rest
     * of the line, so "/x a b" gives args "a b". Suggestions are attached only when the alias
     * lists some.
     */
    public static void register(CommandDispatcher<net.minecraft.class_2168> dispatcher, KibbleFabric plugin, AliasEntry alias) {
        LiteralArgumentBuilder<net.minecraft.class_2168> node = class_2170.method_9247(alias.getName())
                .executes(context -> execute(plugin, alias, context, ""));

        RequiredArgumentBuilder<net.minecraft.class_2168, String> argsNode = class_2170.method_9244("args", StringArgumentType.greedyString())
                .executes(context -> execute(plugin, alias, context, StringArgumentType.getString(context, "args")));

        if (!alias.getSuggestions().isEmpty()) {
            argsNode.suggests((context, builder) -> {
                // Matching is a case-insensitive prefix test: remaining "he" offers a suggestion
                // "Hello" unchanged.
                String remaining = builder.getRemaining().toLowerCase();
                for (String suggestion : alias.getSuggestions()) {
                    if (suggestion.toLowerCase().startsWith(remaining)) {
                        builder.suggest(suggestion);
                    }
                }
                return builder.buildFuture();
            });
        }

        node.then(argsNode);
        dispatcher.register(node);
    }

    /**
     * Returns 0 when a check refuses the run and 1 once targets are attempted, even if some fail.
     * The checks run in this order, so a sender lacking the alias permission sees the alias's own
     * message before any sender-type, global-permission or cooldown message.
     */
    private static int execute(KibbleFabric plugin, AliasEntry alias, CommandContext<net.minecraft.class_2168> context, String args) {
        net.minecraft.class_2168 source = context.getSource();
        boolean isPlayer = source.method_43737();
        class_3222 player = source.method_44023();

        if (alias.requiresPermission() && !hasPermission(source, alias.getPermission())) {
            plugin.sendMessage(source, plugin.prefix() + expandPlaceholders(source, alias.getNoPermissionMessage(), alias.getName(), args, 0L));
            return 0;
        }

        if (alias.isPlayerOnly() && !isPlayer) {
            plugin.sendMessage(source, plugin.prefix() + "&cThis command can only be run by a player.");
            return 0;
        }

        if (alias.isConsoleOnly() && isPlayer) {
            plugin.sendMessage(source, plugin.prefix() + "&cThis command can only be run from the console.");
            return 0;
        }

        if (plugin.getConfigLoader().isPermissionRequired() && !hasPermission(source, "kibblecommands.use")) {
            plugin.sendMessage(source, plugin.prefix() + "&cYou do not have permission to run alias commands.");
            return 0;
        }

        // Only a player source with a non-null player is cooled down; either the general bypass
        // node or the per-alias node skips the wait.
        if (alias.getCooldown() > 0 && isPlayer && player != null) {
            if (!hasPermission(source, "kibblecommands.cooldown.bypass") && !hasPermission(source, "kibblecommands.cooldown.bypass." + alias.getName())) {
                long remaining = plugin.getCooldowns().remaining(alias.getName(), player.method_5667(), alias.getCooldown());
                if (remaining > 0) {
                    plugin.sendMessage(source, expandPlaceholders(source, plugin.prefix() + "&cYou must wait &e{cooldown_remaining}s &cbefore doing that again.", alias.getName(), args, remaining));
                    return 0;
                }
            }
        }

        // The cooldown starts before any target runs, so a target that fails to dispatch still
        // leaves the player waiting.
        if (alias.getCooldown() > 0 && isPlayer && player != null) {
            plugin.getCooldowns().start(alias.getName(), player.method_5667());
        }

        if (plugin.getConfigLoader().isEchoEnabled() && !alias.getOutputMessage().isEmpty()) {
            String msg = expandPlaceholders(source, alias.getOutputMessage(), alias.getName(), args, 0L);
            // The message is split on runs of whitespace, so with args "diamond 5" {arg:1} becomes
            // "diamond"; an empty args string gives an empty array rather than one empty word.
            plugin.sendMessage(source, substituteArgs(msg, args.isEmpty() ? new String[0] : args.split("\\s+")));
        }

        List<String> targets = alias.getTargets();
        if (alias.isRandom() && !targets.isEmpty()) {
            // One target is picked uniformly; an empty list leaves targets empty and the loop
            // below does nothing.
            targets = Collections.singletonList(targets.get(random.nextInt(targets.size())));
        }

        MinecraftServer server = source.method_9211();
        // With run-as-console set, targets execute under the source obtained from the server
        // instead of the sender's own, while messages still go to the sender.
        net.minecraft.class_2168 executionSource = alias.isRunAsConsole() ? server.method_3739() : source;
        String[] argParts = args.isEmpty() ? new String[0] : args.split("\\s+");

        // Each target is expanded and dispatched on its own, so one failure is reported and logged
        // and the remaining targets still run.
        for (String target : targets) {
            String cmd = expandCommand(source, alias, target, alias.getName(), argParts, args);
            // A target that expands to blank text is skipped, and a leading slash is removed
            // because the dispatcher expects the bare command.
            if (cmd.isBlank()) continue;
            if (cmd.startsWith("/")) cmd = cmd.substring(1);
            
            try {
                server.method_3734().method_44252(executionSource, cmd);
            } catch (Exception e) {
                plugin.sendMessage(source, plugin.prefix() + "&cError dispatching command. Check server logs.");
                plugin.getLogger().severe("Failed to dispatch Fabric command: /" + alias.getName() + " -> " + cmd);
            }
        }
        return 1;
    }

    /**
     * Example: target "/give {player} {arg:1}", sender Steve, args "diamond 5" gives "give Steve
     * diamond". With append-args set, target "say hi" and args "a b" give "say hi a b".
     */
    private static String expandCommand(net.minecraft.class_2168 source, AliasEntry alias, String target, String name, String[] argParts, String args) {
        String raw = target.startsWith("/") ? target.substring(1) : target;
        String cmd = substituteArgs(expandPlaceholders(source, raw, name, args, 0L), argParts);

        // The raw target is inspected, so a target that already places its arguments through
        // {args}, %args% or {arg:N} never gets them appended a second time.
        boolean hasArgsPlaceholder = raw.contains("{args}") || raw.contains("%args%") || argPattern.matcher(raw).find();
        if (alias.isAppendArgs() && argParts.length > 0 && !hasArgsPlaceholder) {
            cmd = cmd + " " + args;
        }

        return cmd.trim();
    }

    /**
     * The sender name fills {sender}, {player} and %player%; {uuid} becomes empty when the source
     * has no player, and {world} becomes empty when it has no world.
     */
    private static String expandPlaceholders(net.minecraft.class_2168 source, String raw, String alias, String args, long cooldown) {
        String senderName = source.method_9214(); // Get source name
        String world = source.method_9225() != null ? source.method_9225().method_27983().method_29177().toString() : "";
        String uuid = "";
        if (source.method_44023() != null) {
            uuid = source.method_44023().method_5667().toString();
        }

        return raw.replace("{alias}", alias)
                .replace("{sender}", senderName)
                .replace("{player}", senderName)
                .replace("%player%", senderName)
                .replace("{uuid}", uuid)
                .replace("{world}", world)
                .replace("{args}", args)
                .replace("%args%", args)
                .replace("{cooldown_remaining}", String.valueOf(cooldown));
    }

    /**
     * Indices are 1-based; {arg:0} or an index past the end becomes empty, so with ["a","b"]
     * "{arg:2}" gives "b" and "{arg:3}" gives "". quoteReplacement keeps any $ or \ in a value
     * literal.
     */
    private static String substituteArgs(String template, String[] args) {
        Matcher matcher = argPattern.matcher(template);
        StringBuilder builder = new StringBuilder();

        while (matcher.find()) {
            int index = Integer.parseInt(matcher.group(1)) - 1;
            String value = (index >= 0 && index < args.length) ? args[index] : "";
            matcher.appendReplacement(builder, Matcher.quoteReplacement(value));
        }
        matcher.appendTail(builder);
        return builder.toString();
    }

    /**
     * A null or blank permission always grants. The permissions class is looked up on every call,
     * so no compile-time dependency on it exists, and 2 is passed as the default level used when
     * no permission answer is found.
     */
    public static boolean hasPermission(net.minecraft.class_2168 source, String permission) {
        if (permission == null || permission.isBlank()) return true;
        
        // Try fabric-permissions-api via reflection
        try {
            Class<?> permissionsClass = Class.forName("me.lucko.fabric.permissions.Permissions");
            Method checkMethod = permissionsClass.getMethod("check", net.minecraft.class_2172.class, String.class, int.class);
            return (Boolean) checkMethod.invoke(null, source, permission, 2);
        } catch (Throwable ignored) {
            // On any failure, fall back to vanilla permission level 2
            return source.method_9259(2);
        }
    }
}

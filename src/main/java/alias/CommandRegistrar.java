/*
 * Registers the administration command under two roots, /kibblecommands and /kc, which share the
 * same reload, list, help and info subnodes and both require kibblecommands.admin. The list and
 * info handlers read the alias map from the config loader on each call, so they show whatever the
 * last reload produced. Handlers send color-coded lines through plugin.sendMessage and return 1,
 * except info on an unknown alias, which returns 0.
 */
package alias;

import com.sytavex.kibblecommands.fabric.KibbleFabric;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.Collection;

import net.minecraft.class_2170;

public class CommandRegistrar {

    public static void register(CommandDispatcher<net.minecraft.class_2168> dispatcher, KibbleFabric plugin) {
        // The requires predicate on a root hides it and every subcommand from sources that fail
        // it, so list, help and info need the admin node too.
        LiteralArgumentBuilder<net.minecraft.class_2168> kibblecommandsCmd = class_2170.method_9247("kibblecommands")
                .requires(source -> AliasCommand.hasPermission(source, "kibblecommands.admin"))
                .executes(context -> sendHelp(context, plugin));

        LiteralArgumentBuilder<net.minecraft.class_2168> kcCmd = class_2170.method_9247("kc")
                .requires(source -> AliasCommand.hasPermission(source, "kibblecommands.admin"))
                .executes(context -> sendHelp(context, plugin));

        // Reload needs both the admin node from its root and kibblecommands.reload.
        LiteralArgumentBuilder<net.minecraft.class_2168> reloadNode = class_2170.method_9247("reload")
                .requires(source -> AliasCommand.hasPermission(source, "kibblecommands.reload"))
                .executes(context -> reload(context, plugin));

        LiteralArgumentBuilder<net.minecraft.class_2168> listNode = class_2170.method_9247("list")
                .executes(context -> list(context, plugin));

        LiteralArgumentBuilder<net.minecraft.class_2168> helpNode = class_2170.method_9247("help")
                .executes(context -> sendHelp(context, plugin));

        // The alias argument is a single word; suggestions are map keys whose lowercase form
        // starts with the typed text.
        LiteralArgumentBuilder<net.minecraft.class_2168> infoNode = class_2170.method_9247("info")
                .then(class_2170.method_9244("alias", StringArgumentType.word())
                        .suggests((context, builder) -> {
                            String remaining = builder.getRemaining().toLowerCase();
                            for (String alias : plugin.getConfigLoader().getAliases().keySet()) {
                                if (alias.toLowerCase().startsWith(remaining)) {
                                    builder.suggest(alias);
                                }
                            }
                            return builder.buildFuture();
                        })
                        .executes(context -> showInfo(context, plugin, StringArgumentType.getString(context, "alias"))));

        // Bind sub-commands to both /kibblecommands and /kc paths
        kibblecommandsCmd.then(reloadNode).then(listNode).then(helpNode).then(infoNode);
        // The same node objects hang under both roots, so changing a subnode changes it for
        // /kibblecommands and /kc together.
        kcCmd.then(reloadNode).then(listNode).then(helpNode).then(infoNode);

        dispatcher.register(kibblecommandsCmd);
        dispatcher.register(kcCmd);
    }

    private static int sendHelp(CommandContext<net.minecraft.class_2168> context, KibbleFabric plugin) {
        net.minecraft.class_2168 source = context.getSource();
        plugin.sendMessage(source, "&8&m----------------------------------------");
        plugin.sendMessage(source, "&6&lKibbleCommands &7- Fabric Server Edition");
        plugin.sendMessage(source, "&e/kc reload &7- Reload configuration and aliases");
        plugin.sendMessage(source, "&e/kc list &7- List all registered aliases");
        plugin.sendMessage(source, "&e/kc info <alias> &7- Show details for an alias");
        plugin.sendMessage(source, "&e/kc help &7- Show this help message");
        plugin.sendMessage(source, "&8&m----------------------------------------");
        return 1;
    }

    /**
     * Any exception from loadConfigValues is reported with its message instead of propagating, and
     * the command still returns 1.
     */
    private static int reload(CommandContext<net.minecraft.class_2168> context, KibbleFabric plugin) {
        net.minecraft.class_2168 source = context.getSource();
        try {
            plugin.loadConfigValues();
            plugin.sendMessage(source, plugin.prefix() + "&aConfiguration reloaded successfully!");
        } catch (Exception e) {
            plugin.sendMessage(source, plugin.prefix() + "&cFailed to reload configuration: " + e.getMessage());
        }
        return 1;
    }

    private static int list(CommandContext<net.minecraft.class_2168> context, KibbleFabric plugin) {
        net.minecraft.class_2168 source = context.getSource();
        Collection<String> aliases = plugin.getConfigLoader().getAliases().keySet();
        if (aliases.isEmpty()) {
            plugin.sendMessage(source, plugin.prefix() + "&7No aliases currently configured.");
        } else {
            // With aliases "spawn" and "home" the line reads "Active aliases (&e2&7): &aspawn&7,
            // &ahome", in the key set's order.
            plugin.sendMessage(source, plugin.prefix() + "&7Active aliases (&e" + aliases.size() + "&7): &a" + String.join("&7, &a", aliases));
        }
        return 1;
    }

    private static int showInfo(CommandContext<net.minecraft.class_2168> context, KibbleFabric plugin, String aliasName) {
        net.minecraft.class_2168 source = context.getSource();
        // The typed name is lowercased before lookup, so "/kc info Spawn" finds the key "spawn"; a
        // key stored with capitals cannot be found this way.
        AliasEntry alias = plugin.getConfigLoader().getAliases().get(aliasName.toLowerCase());
        
        if (alias == null) {
            plugin.sendMessage(source, plugin.prefix() + "&cAlias not found: &e" + aliasName);
            return 0;
        }

        plugin.sendMessage(source, "&8&m----------------------------------------");
        plugin.sendMessage(source, "&6Alias: &e/" + alias.getName());
        // An empty description is shown as "None" instead of an empty value.
        plugin.sendMessage(source, "&7Description: &f" + (alias.getDescription().isEmpty() ? "None" : alias.getDescription()));
        plugin.sendMessage(source, "&7Target(s): &b" + String.join("&7, &b", alias.getTargets()));
        plugin.sendMessage(source, "&7Execute As: &e" + (alias.isRunAsConsole() ? "Console" : "Sender"));
        plugin.sendMessage(source, "&7Cooldown: &e" + alias.getCooldown() + "s");
        // The permission node is shown only when the alias requires one; otherwise "None".
        plugin.sendMessage(source, "&7Permission: &e" + (alias.requiresPermission() ? alias.getPermission() : "None"));
        plugin.sendMessage(source, "&8&m----------------------------------------");
        return 1;
    }
}

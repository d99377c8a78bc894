// Stand-in for Minecraft's command manager (class_2170), with the vanilla commands say and op.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

public class class_2170 {
    public final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    public class_2170() {
        // Only say and op are registered, and say has no permission check here, whereas
        // Minecraft's say needs permission level 2.
        dispatcher.register(method_9247("say").then(method_9244("message", StringArgumentType.greedyString())
            .executes(context -> {
                class_2168 source = context.getSource();
                source.method_9211().broadcast("[" + source.method_9214() + "] " + StringArgumentType.getString(context, "message"));
                return 1;
            })));
        dispatcher.register(method_9247("op").requires(source -> source.method_9259(3))
            .then(method_9244("player", StringArgumentType.word()).executes(context -> {
                String name = StringArgumentType.getString(context, "player");
                context.getSource().method_9211().op(name);
                context.getSource().method_45068(class_2561.method_43470("Made " + name + " a server operator"));
                return 1;
            })));
        // Listeners receive null for the registry access that Fabric API passes in the game.
        CommandRegistrationCallback.EVENT.listeners.forEach(listener -> listener.register(dispatcher, null, class_5364.DEDICATED));
    }

    public static LiteralArgumentBuilder<class_2168> method_9247(String literal) {
        return new LiteralArgumentBuilder<>(literal);
    }

    public static RequiredArgumentBuilder<class_2168, String> method_9244(String name, StringArgumentType type) {
        return new RequiredArgumentBuilder<>(name, type);
    }

    public void method_44252(class_2168 source, String command) {
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.method_45068(class_2561.method_43470(e.getMessage()));
        }
    }

    public enum class_5364 {
        DEDICATED
    }
}

// Stand-in for a dedicated Minecraft server with Fabric Loader: starts the `server` entrypoint, runs typed lines, stops.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3244;

import static net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents.SERVER_STARTING;
import static net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents.SERVER_STOPPING;

public class MinecraftServer {
    public final Map<String, class_3222> players = new LinkedHashMap<>();
    private final Set<String> operators = new HashSet<>();
    private final class_2168 console = new class_2168("Server", null, this, 4);
    private class_2170 commands;

    public static void main(String[] args) throws Exception {
        MinecraftServer server = start();
        for (Scanner in = new Scanner(System.in); in.hasNextLine(); ) {
            server.handle(in.nextLine());
        }
        server.stop();
    }

    public static MinecraftServer start() throws Exception {
        List.of(CommandRegistrationCallback.EVENT, SERVER_STARTING, SERVER_STOPPING, ServerPlayConnectionEvents.JOIN,
            ServerPlayConnectionEvents.DISCONNECT).forEach(event -> event.listeners.clear());
        String modJson = new String(MinecraftServer.class.getResourceAsStream("/fabric.mod.json").readAllBytes());
        Matcher entrypoint = Pattern.compile("\"server\"\\s*:\\s*\\[\\s*\"([^\"]+)\"").matcher(modJson);
        entrypoint.find();
        ((DedicatedServerModInitializer) Class.forName(entrypoint.group(1)).getConstructor().newInstance()).onInitializeServer();
        MinecraftServer server = new MinecraftServer();
        server.commands = new class_2170();
        SERVER_STARTING.listeners.forEach(listener -> listener.onServerStarting(server));
        return server;
    }

    public List<String> handle(String line) {
        class_2168 source = console;
        // A leading "@name" runs the rest of the line as that player, creating the player on first
        // use, a bare "@name" makes them leave, and a leading "?" prints completions; the real
        // server console has none of these forms.
        if (line.startsWith("@")) {
            String[] parts = line.substring(1).split(" ", 2);
            if (parts.length == 1) {
                leave(parts[0]);
                return List.of();
            }
            if (!players.containsKey(parts[0])) {
                class_3222 player = new class_3222(parts[0], this, operators.contains(parts[0]) ? 4 : 0);
                players.put(parts[0], player);
                ServerPlayConnectionEvents.JOIN.listeners.forEach(listener -> listener.onPlayReady(new class_3244(player), null, this));
            }
            source = players.get(parts[0]).source;
            line = parts[1];
        }
        if (line.startsWith("?")) {
            List<String> completions = commands.dispatcher.complete(line.substring(1), source);
            System.out.println(completions);
            return completions;
        }
        int before = source.messages.size();
        commands.method_44252(source, line);
        return new ArrayList<>(source.messages.subList(before, source.messages.size()));
    }

    public void stop() {
        SERVER_STOPPING.listeners.forEach(listener -> listener.onServerStopping(this));
        new ArrayList<>(players.keySet()).forEach(this::leave);
    }

    private void leave(String name) {
        class_3222 player = players.remove(name);
        if (player != null) {
            ServerPlayConnectionEvents.DISCONNECT.listeners.forEach(listener -> listener.onPlayDisconnect(new class_3244(player), this));
        }
    }

    public void broadcast(String message) {
        players.values().forEach(player -> player.source.method_45068(class_2561.method_43470(message)));
        console.method_45068(class_2561.method_43470(message));
    }

    public void op(String name) {
        operators.add(name);
        if (players.containsKey(name)) {
            players.get(name).source.level = 4;
        }
    }

    public class_2168 method_3739() {
        return console;
    }

    public class_2170 method_3734() {
        return commands;
    }
}

// Stand-in for Minecraft's command source (class_2168): it keeps and prints every message it receives.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.MinecraftServer;

public class class_2168 implements class_2172 {
    public final List<String> messages = new ArrayList<>();
    private final String name;
    private final class_3222 player;
    private final MinecraftServer server;
    public int level;

    public class_2168(String name, class_3222 player, MinecraftServer server, int level) {
        this.name = name;
        this.player = player;
        this.server = server;
        this.level = level;
    }

    public String method_9214() {
        return name;
    }

    public class_3222 method_44023() {
        return player;
    }

    public boolean method_43737() {
        return player != null;
    }

    public MinecraftServer method_9211() {
        return server;
    }

    public class_3218 method_9225() {
        return new class_3218();
    }

    public boolean method_9259(int level) {
        return this.level >= level;
    }

    /**
     * Messages are kept in a list and printed to standard output instead of reaching a player or
     * the server log.
     */
    public void method_45068(class_2561 message) {
        messages.add(message.toString());
        System.out.println(name + "> " + message);
    }
}

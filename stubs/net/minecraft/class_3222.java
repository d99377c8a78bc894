// Stand-in for Minecraft's server player (class_3222), with an offline-mode UUID and its command source.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;

public class class_3222 {
    public final String name;
    public final class_2168 source;

    public class_3222(String name, MinecraftServer server, int level) {
        this.name = name;
        this.source = new class_2168(name, this, server, level);
    }

    public UUID method_5667() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }
}

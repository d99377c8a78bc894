/*
 * Remembers, per player and alias, the millisecond a cooldown began; the length comes in at check
 * time, so a changed cooldown setting applies to cooldowns already running.
 */
package alias;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

// Keeps the cooldowns of online players in memory and saves each new one to the database.
public class CooldownManager {
    private final Database database;
    private final Map<UUID, Map<String, Long>> cooldowns = new HashMap<>();

    public CooldownManager(Database database) {
        this.database = database;
    }

    public void loadPlayer(UUID uuid) {
        cooldowns.put(uuid, database.loadCooldowns(uuid));
    }

    public void unloadPlayer(UUID uuid) {
        cooldowns.remove(uuid);
    }

    public void start(String alias, UUID uuid) {
        long now = System.currentTimeMillis();
        // Creates the player's map if loadPlayer was not called first.
        cooldowns.computeIfAbsent(uuid, key -> new HashMap<>()).put(alias, now);
        database.saveCooldown(uuid, alias, now);
    }

    // Whole seconds left, rounded up.
    public long remaining(String alias, UUID uuid, int cooldownSeconds) {
        Long started = cooldowns.getOrDefault(uuid, Map.of()).get(alias);
        if (started == null) {
            return 0;
        }
        long left = started + cooldownSeconds * 1000L - System.currentTimeMillis();
        // With 60 seconds set and 500 ms gone, left is 59500 and (59500 + 999) / 1000 gives 60.
        return left > 0 ? (left + 999) / 1000 : 0;
    }
}

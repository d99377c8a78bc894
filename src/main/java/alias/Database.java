/*
 * Each row holds the millisecond a player last started an alias, keyed by the pair (uuid, alias).
 * init opens the connection and creates the table, loadCooldowns reads one player's rows, and
 * saveCooldown hands each write to the platform's background runner. The object's monitor guards
 * the connection and the count of writes in flight, and loadCooldowns and close wait for that
 * count to reach zero before going on.
 */
package alias;

import com.sytavex.kibblecommands.common.KibblePlatform;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

// Keeps cooldowns in SQLite or MySQL. Without a connection, cooldowns live in memory only.
public class Database {
    private final KibblePlatform platform;
    private Connection connection;
    private int pendingWrites;

    public Database(KibblePlatform platform) {
        this.platform = platform;
    }

    public synchronized void init() {
        try {
            // Only the type "mysql", in any case, selects MySQL; any other value, including
            // "null", uses an SQLite file named after the database name inside the data folder.
            boolean mysql = "mysql".equalsIgnoreCase(platform.getDatabaseType());
            Class.forName(mysql ? "com.mysql.cj.jdbc.Driver" : "org.sqlite.JDBC");
            connection = mysql
                ? DriverManager.getConnection("jdbc:mysql://" + platform.getDatabaseHost() + ":" + platform.getDatabasePort() + "/"
                    + platform.getDatabaseName(), platform.getDatabaseUser(), platform.getDatabasePass())
                : DriverManager.getConnection("jdbc:sqlite:" + new File(platform.getDataFolder(), platform.getDatabaseName() + ".db"));
            try (Statement statement = connection.createStatement()) {
                // The primary key on (uuid, alias) makes each REPLACE below overwrite the earlier
                // row rather than add a second one.
                statement.executeUpdate("CREATE TABLE IF NOT EXISTS kibble_cooldowns (uuid VARCHAR(36) NOT NULL, "
                    + "alias VARCHAR(64) NOT NULL, last_used BIGINT NOT NULL, PRIMARY KEY (uuid, alias))");
            }
        } catch (Exception e) {
            platform.getLogger().severe("Database unavailable, cooldowns are kept in memory only: " + e);
            // Reset so the other methods see no connection even when connecting succeeded and the
            // table step failed.
            connection = null;
        }
    }

    // Waits for the writes handed to runAsync, so that a read or close after them sees them.
    private void awaitWrites() throws InterruptedException {
        while (pendingWrites > 0) {
            // wait releases the monitor, letting the background write enter its synchronized
            // block, decrement the count and wake this thread; the caller must already hold the
            // monitor.
            wait();
        }
    }

    public synchronized Map<String, Long> loadCooldowns(UUID uuid) {
        Map<String, Long> cooldowns = new HashMap<>();
        try {
            awaitWrites();
            if (connection != null) {
                try (PreparedStatement statement = connection.prepareStatement("SELECT alias, last_used FROM kibble_cooldowns WHERE uuid = ?")) {
                    statement.setString(1, uuid.toString());
                    ResultSet result = statement.executeQuery();
                    while (result.next()) {
                        cooldowns.put(result.getString(1), result.getLong(2));
                    }
                }
            }
        } catch (Exception e) {
            platform.getLogger().warning("Could not load cooldowns: " + e);
        }
        return cooldowns;
    }

    public synchronized void saveCooldown(UUID uuid, String alias, long startedAt) {
        if (connection == null) {
            return;
        }
        // Counted before the hand-off, so a read or close that starts right after already waits
        // for this write.
        pendingWrites++;
        platform.runAsync(() -> {
            synchronized (this) {
                try (PreparedStatement statement = connection.prepareStatement("REPLACE INTO kibble_cooldowns VALUES (?, ?, ?)")) {
                    statement.setString(1, uuid.toString());
                    statement.setString(2, alias);
                    statement.setLong(3, startedAt);
                    statement.executeUpdate();
                } catch (Exception e) {
                    platform.getLogger().warning("Could not save a cooldown: " + e);
                }
                // Runs after a failed write too, otherwise the count would never return to zero
                // and every waiter would block.
                pendingWrites--;
                notifyAll();
            }
        });
    }

    public synchronized void close() {
        try {
            awaitWrites();
            if (connection != null) {
                connection.close();
            }
        } catch (Exception e) {
            platform.getLogger().warning("Could not close the database: " + e);
        }
        connection = null;
    }
}

/*
 * Boots a server-side Fabric mod. onInitializeServer resolves a kibblecommands folder under the
 * loader's config directory, copies and loads config.yml, opens the Database and builds a
 * CooldownManager on it, then hooks command registration and server events. Command registration
 * adds the CommandRegistrar commands plus one AliasCommand per configured alias. Join and
 * disconnect events load and unload per-player cooldowns, and server stop closes the database and
 * the async pool. The getters expose config values and shared services through KibblePlatform, and
 * formatText turns '&'-coded strings into chat text.
 */
package com.sytavex.kibblecommands.fabric;

import alias.AliasCommand;
import alias.AliasEntry;
import alias.CommandRegistrar;
import alias.ConfigLoader;
import alias.CooldownManager;
import alias.Database;

import com.sytavex.kibblecommands.common.KibblePlatform;
import com.mojang.brigadier.CommandDispatcher;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_5250;
import net.minecraft.class_7157;
import net.minecraft.server.MinecraftServer;

public final class KibbleFabric implements KibblePlatform, DedicatedServerModInitializer {

    /**
     * Set in onInitializeServer; getInstance returns null until the loader has called it.
     */
    private static KibbleFabric instance;

    private final Logger logger = Logger.getLogger("KibbleCommands");
    private final ConfigLoader config = new ConfigLoader();
    /**
     * A cached pool creates threads on demand, so runAsync tasks never queue behind one another.
     */
    private final ExecutorService asyncExecutor = Executors.newCachedThreadPool();

    private File dataFolder;
    private Database database;
    private CooldownManager cooldowns;
    /**
     * Captured on SERVER_STARTING, so getServer returns null before the server begins starting.
     */
    private MinecraftServer currentServer;

    public static KibbleFabric getInstance() {
        return instance;
    }

    @Override
    public void onInitializeServer() {
        instance = this;
        dataFolder = FabricLoader.getInstance()
            .getConfigDir()
            .resolve("kibblecommands")
            .toFile();
        // dataFolder must be set before these two calls, and the default file is copied before
        // loadConfigValues reads it.
        saveDefaultConfig();
        loadConfigValues();

        database = new Database(this);
        database.init();
        // CooldownManager takes the initialized database, so it must be built after init.
        cooldowns = new CooldownManager(database);

        // Aliases are read from config each time this callback fires, so it relies on the config
        // loaded above.
        CommandRegistrationCallback.EVENT.register(this::registerCommands);

        ServerLifecycleEvents.SERVER_STARTING.register(server -> this.currentServer = server);

        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            if (database != null) {
                database.close();
            }
            // After shutdown the executor rejects further runAsync submissions.
            asyncExecutor.shutdown();
        });

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // Guarded so a connection without a player object skips cooldown loading instead of
            // throwing.
            if (handler.method_32311() != null) {
                cooldowns.loadPlayer(handler.method_32311().method_5667());
            }
        });

        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            if (handler.method_32311() != null) {
                cooldowns.unloadPlayer(handler.method_32311().method_5667());
            }
        });

        logger.info("KibbleCommands Server-Side Fabric mod enabled.");
    }

    public void saveDefaultConfig() {
        if (!dataFolder.exists()) {
            dataFolder.mkdirs();
        }
        File configFile = new File(dataFolder, "config.yml");
        // Copies only when the file is missing, so an edited config is never overwritten, and
        // Files.copy is never asked to replace an existing target.
        if (!configFile.exists()) {
            try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
                // If the bundled resource is absent, nothing is written.
                if (in != null) {
                    Files.copy(in, configFile.toPath());
                }
            } catch (Exception e) {
                // Failures are logged rather than rethrown, so startup continues.
                logger.warning("Could not save default config.yml: " + e.getMessage());
            }
        }
    }

    public void loadConfigValues() {
        File configFile = new File(dataFolder, "config.yml");
        // Hands ConfigLoader both the on-disk file and the bundled resource stream.
        config.load(configFile, getClass().getResourceAsStream("/config.yml"));
    }

    private void registerCommands(
        CommandDispatcher<class_2168> dispatcher,
        class_7157 registryAccess,
        class_2170.class_5364 environment
    ) {
        CommandRegistrar.register(dispatcher, this);
        // One AliasCommand registration per entry in the alias map.
        for (AliasEntry alias : config.getAliases().values()) {
            AliasCommand.register(dispatcher, this, alias);
        }
    }

    @Override
    public File getDataFolder() {
        return dataFolder;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public void runAsync(Runnable runnable) {
        asyncExecutor.submit(runnable);
    }

    @Override
    public String getDatabaseType() {
        return config.getDatabaseType();
    }

    @Override
    public String getDatabaseHost() {
        return config.getDatabaseHost();
    }

    @Override
    public int getDatabasePort() {
        return config.getDatabasePort();
    }

    @Override
    public String getDatabaseName() {
        return config.getDatabaseName();
    }

    @Override
    public String getDatabaseUser() {
        return config.getDatabaseUser();
    }

    @Override
    public String getDatabasePass() {
        return config.getDatabasePass();
    }

    public CooldownManager getCooldowns() {
        return cooldowns;
    }

    public String prefix() {
        return config.getPrefix();
    }

    public ConfigLoader getConfigLoader() {
        return config;
    }

    public MinecraftServer getServer() {
        return currentServer;
    }

    // Builds a text component from a string using '&'-prefixed formatting codes; unknown codes keep the current format.
    public static class_2561 formatText(String msg) {
        if (msg == null || msg.isEmpty()) {
            return class_2561.method_43473();
        }

        class_5250 textComponent = class_2561.method_43473();

        // Each part after the first starts with its code character; split drops trailing empty
        // strings, and an empty part from "&&" or a leading '&' is skipped below.
        String[] parts = msg.split("&");
        class_124 currentFormat = class_124.field_1068;

        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            // Text before the first '&' keeps the initial format, e.g. "a&cb" appends "a" first.
            if (i == 0 && !msg.startsWith("&")) {
                textComponent.method_10852(
                    class_2561.method_43470(part).method_27692(currentFormat)
                );
                continue;
            }
            if (part.isEmpty()) {
                continue;
            }
            char code = part.charAt(0);
            // For "a&cb" the part "cb" gives code 'c' and text "b".
            String text = part.substring(1);

            // An unknown code is still consumed, so "&zhi" appends only "hi" in the current
            // format.
            class_124 format = class_124.method_544(code);
            if (format != null) {
                currentFormat = format;
            }

            // A code with no text, such as a trailing "&c", only changes the format for later
            // parts.
            if (!text.isEmpty()) {
                textComponent.method_10852(
                    class_2561.method_43470(text).method_27692(currentFormat)
                );
            }
        }

        return textComponent;
    }

    public void sendMessage(class_2168 source, String msg) {
        source.method_45068(formatText(msg));
    }
}

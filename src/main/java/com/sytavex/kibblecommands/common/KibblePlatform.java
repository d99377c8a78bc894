/*
 * Gives the shared database code its host's data folder, logger, background task runner and
 * database connection settings.
 */
package com.sytavex.kibblecommands.common;

import java.io.File;
import java.util.logging.Logger;

public interface KibblePlatform {

    File getDataFolder();

    Logger getLogger();

    void runAsync(Runnable runnable);

    String getDatabaseType();

    String getDatabaseHost();

    int getDatabasePort();

    String getDatabaseName();

    String getDatabaseUser();

    String getDatabasePass();
}

/*
 * Keeps a user YAML file and a bundled default side by side and answers each setting from the file
 * first, falling back to the default path by path. The alias section is taken whole from whichever
 * source has it, so a file with its own aliases drops every default alias instead of merging with
 * them.
 */
package alias;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class ConfigLoader {
    private Map<?, ?> values = Map.of();
    private Map<?, ?> defaults = Map.of();
    private Map<String, AliasEntry> aliases = Map.of();

    // A key the file lacks takes the bundled default. A file that does not parse throws and changes nothing.
    public void load(File file, InputStream defaultStream) {
        // Naming defaultStream in the try closes it as well, so each load needs a fresh default
        // stream.
        try (InputStream in = new FileInputStream(file); defaultStream) {
            Map<?, ?> loaded = read(in);
            defaults = read(defaultStream);
            values = loaded;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Map<String, AliasEntry> loadedAliases = new LinkedHashMap<>();
        if (get("aliases") instanceof Map<?, ?> entries) {
            for (Map.Entry<?, ?> entry : entries.entrySet()) {
                // Names are lowercased, so "Hi" and "hi" share one entry: the later section wins
                // and the first one's place in the order is kept.
                String name = entry.getKey().toString().toLowerCase();
                loadedAliases.put(name, new AliasEntry(name, (Map<?, ?>) entry.getValue()));
            }
        }
        aliases = loadedAliases;
    }

    private static Map<?, ?> read(InputStream in) {
        Object root = new Yaml().load(in);
        return root == null ? Map.of() : (Map<?, ?>) root;
    }

    // Follows a dotted path such as "database.type" through nested sections.
    private static Object lookup(Object section, String path) {
        for (String key : path.split("\\.")) {
            // A missing key or a step that is not a map yields null, for example "database.port"
            // when database is a plain string.
            section = section instanceof Map<?, ?> map ? map.get(key) : null;
        }
        return section;
    }

    private Object get(String path) {
        Object value = lookup(values, path);
        return value != null ? value : lookup(defaults, path);
    }

    /**
     * A prefix absent from both sources comes back as the text "null".
     */
    public String getPrefix() { return String.valueOf(get("prefix")); }

    public boolean isPermissionRequired() { return Boolean.TRUE.equals(get("require-permission")); }

    public boolean isEchoEnabled() { return Boolean.TRUE.equals(get("echo")); }

    public String getDatabaseType() { return String.valueOf(get("database.type")); }

    public String getDatabaseHost() { return String.valueOf(get("database.host")); }

    /**
     * Needs a number under database.port in the file or the defaults; null or a string there
     * throws.
     */
    public int getDatabasePort() { return ((Number) get("database.port")).intValue(); }

    public String getDatabaseName() { return String.valueOf(get("database.name")); }

    public String getDatabaseUser() { return String.valueOf(get("database.user")); }

    public String getDatabasePass() { return String.valueOf(get("database.password")); }

    public Map<String, AliasEntry> getAliases() { return aliases; }
}

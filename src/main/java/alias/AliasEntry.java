/*
 * Turns one alias's section into fixed settings, reading every key once in the constructor so the
 * getters only return stored values. Values are matched by exact type: a flag is on only for a
 * real Boolean true, so the string "true" leaves it off, and a cooldown counts only when it is a
 * Number.
 */
package alias;

import java.util.List;
import java.util.Map;

public class AliasEntry {
    private final String name;
    private final String description;
    private final List<String> targets;
    private final List<String> suggestions;
    private final String permission;
    private final String noPermissionMessage;
    private final boolean playerOnly;
    private final boolean consoleOnly;
    private final int cooldown;
    private final String outputMessage;
    private final boolean random;
    private final boolean runAsConsole;
    private final boolean appendArgs;

    // A key missing from the section takes a plain default.
    public AliasEntry(String name, Map<?, ?> section) {
        this.name = name;
        this.description = text(section, "description", "");
        this.targets = list(section, "targets");
        this.suggestions = list(section, "suggestions");
        this.permission = text(section, "permission", "");
        this.noPermissionMessage = text(section, "no-permission-message", "&cYou do not have permission to use this command.");
        this.playerOnly = Boolean.TRUE.equals(section.get("player-only"));
        this.consoleOnly = Boolean.TRUE.equals(section.get("console-only"));
        // A fractional value is cut by intValue, so 1.9 gives 1; a quoted "60" is not a Number and
        // gives 0.
        this.cooldown = section.get("cooldown") instanceof Number seconds ? seconds.intValue() : 0;
        this.outputMessage = text(section, "output-message", "");
        this.random = Boolean.TRUE.equals(section.get("random"));
        this.runAsConsole = Boolean.TRUE.equals(section.get("run-as-console"));
        this.appendArgs = Boolean.TRUE.equals(section.get("append-args"));
    }

    private static String text(Map<?, ?> section, String key, String fallback) {
        Object value = section.get(key);
        // toString keeps non-string scalars, so a permission written as 5 becomes "5"; only an
        // absent or null key takes the fallback, so an empty string stays empty.
        return value == null ? fallback : value.toString();
    }

    private static List<String> list(Map<?, ?> section, String key) {
        // A value that is not a list gives an empty list; each element goes through
        // String.valueOf, so a number 3 becomes "3".
        return section.get(key) instanceof List<?> values ? values.stream().map(String::valueOf).toList() : List.of();
    }

    public String getName() { return name; }

    public String getDescription() { return description; }

    public List<String> getTargets() { return targets; }

    public List<String> getSuggestions() { return suggestions; }

    public String getPermission() { return permission; }

    /**
     * A permission of only spaces counts the same as the default "" and returns false.
     */
    public boolean requiresPermission() { return !permission.isBlank(); }

    public String getNoPermissionMessage() { return noPermissionMessage; }

    public boolean isPlayerOnly() { return playerOnly; }

    public boolean isConsoleOnly() { return consoleOnly; }

    public int getCooldown() { return cooldown; } // seconds

    public String getOutputMessage() { return outputMessage; }

    public boolean isRandom() { return random; }

    public boolean isRunAsConsole() { return runAsConsole; }

    public boolean isAppendArgs() { return appendArgs; }
}

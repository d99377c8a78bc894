/*
 * Drives a whole server through typed command lines: each test writes CONFIG, starts a server,
 * sends lines and compares what comes back with exact strings. A line starting with @Steve or
 * @Alex is sent as that player and one without it as the console, and a ? asks for completions
 * instead of running the line.
 */
package alias;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytavex.kibblecommands.fabric.KibbleFabric;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.class_124;
import net.minecraft.class_5250;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class KibbleCommandsTest {
    static final Path DIR = Path.of("config/kibblecommands");
    static final String CONFIG = """
        prefix: "[K] "
        database: {name: test}
        aliases:
          hi:
            targets: ["say {player} {uuid} {world} {alias} %player% %args% {arg:1}{arg:3}.", "say more"]
            suggestions: [Alpha, Beta]
            output-message: "&aRan {args}"
          ann: {targets: [say Ann, "say {args}!"], append-args: true, run-as-console: true}
          pick: {targets: [say one, say two], random: true}
          staff: {targets: [say staff], permission: kibble.staff, no-permission-message: "&cNo, {player}"}
          fromplayer: {targets: [say p], player-only: true}
          fromconsole: {targets: [say c], console-only: true}
          wait: {targets: [say waited], cooldown: 60}
        """;
    MinecraftServer server;

    @BeforeEach
    void start() throws Exception {
        Files.createDirectories(DIR);
        // Removes the SQLite file named after database name test in CONFIG, so no stored cooldown
        // carries over from an earlier test.
        Files.deleteIfExists(DIR.resolve("test.db"));
        Files.writeString(DIR.resolve("config.yml"), CONFIG);
        server = MinecraftServer.start();
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    @Test
    void startWritesDefaultConfigAndRegistersCommands() throws Exception {
        server.stop();
        Files.delete(DIR.resolve("config.yml"));
        server = MinecraftServer.start();
        assertEquals(new String(getClass().getResourceAsStream("/config.yml").readAllBytes()), Files.readString(DIR.resolve("config.yml")));
        // greet, announce, day and forecast exist only in the bundled default that was just
        // written out.
        assertTrue(server.handle("?").containsAll(List.of("kc", "kibblecommands", "greet", "announce", "day", "forecast")));
    }

    @Test
    void aliasRunsTargetsWithPlaceholders() {
        List<String> said = server.handle("@Steve hi a b");
        String uuid = server.players.get("Steve").method_5667().toString();
        // The output message comes first and without the prefix; {arg:1} is a, and {arg:3}, past
        // the two arguments, is empty, giving "a.".
        assertEquals(List.of("Ran a b", "[Steve] Steve " + uuid + " minecraft:overworld hi Steve a b a.", "[Steve] more"), said);
        // ann runs as the console; "say Ann" gets x y appended, while the target that already
        // holds {args} does not get them a second time.
        assertEquals(List.of("[Server] Ann x y", "[Server] x y!"), server.handle("@Steve ann x y"));
        List<String> picked = server.handle("pick");
        assertTrue(picked.equals(List.of("[Server] one")) || picked.equals(List.of("[Server] two")), picked.toString());
    }

    @Test
    void accessIsRefusedWithoutPermissionOrFromTheWrongSide() throws Exception {
        // The & code is stripped, {player} is filled and the [K] prefix is added.
        assertEquals(List.of("[K] No, Steve"), server.handle("@Steve staff"));
        assertEquals(List.of("[K] This command can only be run by a player."), server.handle("fromplayer"));
        assertEquals(List.of("[K] This command can only be run from the console."), server.handle("@Steve fromconsole"));
        server.handle("op Steve");
        assertEquals(List.of("[Steve] staff"), server.handle("@Steve staff"));
        // CONFIG ends with a newline, so the extra key lands on a line of its own.
        Files.writeString(DIR.resolve("config.yml"), CONFIG + "require-permission: true\n");
        server.handle("kc reload");
        assertEquals(List.of("[K] You do not have permission to run alias commands."), server.handle("@Alex hi"));
    }

    @Test
    void tabCompletesSuggestionsAndAliasNames() {
        // Suggestions are filtered by the typed text without regard to case: a keeps Alpha and
        // drops Beta.
        assertEquals(List.of("Alpha"), server.handle("@Steve ?hi a"));
        // Alias names starting with fr, in the order the config lists them.
        assertEquals(List.of("fromplayer", "fromconsole"), server.handle("?kc info fr"));
    }

    @Test
    void adminCommandsAnswerOperatorsAndReload() throws Exception {
        // A player who is not an operator cannot reach kc at all, so the line counts as unknown.
        assertEquals(List.of("Unknown or incomplete command: kc list"), server.handle("@Steve kc list"));
        assertEquals(server.handle("kibblecommands"), server.handle("kc help"));
        assertEquals(List.of("[K] Alias not found: nope"), server.handle("kc info nope"));
        // The lookup lowercases the name, so WAIT finds wait.
        assertTrue(server.handle("kc info WAIT").contains("Cooldown: 60s"));
        Files.writeString(DIR.resolve("config.yml"), "prefix: \"[New] \"\naliases: {solo: {targets: [say solo]}}\n");
        assertEquals(List.of("[New] Configuration reloaded successfully!"), server.handle("kc reload"));
        // The file's own aliases replace the defaults entirely, leaving only solo.
        assertEquals(List.of("[New] Active aliases (1): solo"), server.handle("kc list"));
        Files.writeString(DIR.resolve("config.yml"), "aliases: [unclosed");
        // The failed reload keeps the previous prefix [New].
        assertTrue(server.handle("kc reload").get(0).startsWith("[New] Failed to reload configuration: "));
    }

    @Test
    void formatTextKeepsTheFormatOnUnknownCodesAndSkipsDoubledAmpersands() {
        class_5250 text = (class_5250) KibbleFabric.formatText("Hi &zthere &&cred");
        assertEquals("Hi there red", text.toString());
        List<class_124> formats = text.siblings.stream().map(part -> ((class_5250) part).format).toList();
        // &z is no format code, so it only ends a part and format f carries on; the extra & before
        // &c is dropped and red gets c.
        assertEquals(List.of(class_124.field_1068, class_124.field_1068, class_124.method_544('c')), formats);
    }

    @Test
    void cooldownHoldsPlayersAcrossARestart() throws Exception {
        assertEquals(List.of("[Steve] waited"), server.handle("@Steve wait"));
        server.stop();
        server = MinecraftServer.start();
        // The restart reloads Steve's start time from the database; under a second has passed, so
        // 60 seconds remain after rounding up.
        assertEquals(List.of("[K] You must wait 60s before doing that again."), server.handle("@Steve wait"));
    }

    @Test
    void cooldownSkipsOperatorsAndTheConsole() {
        server.handle("op Steve");
        server.handle("@Steve wait");
        assertEquals(List.of("[Steve] waited"), server.handle("@Steve wait"));
        server.handle("wait");
        assertEquals(List.of("[Server] waited"), server.handle("wait"));
    }
}

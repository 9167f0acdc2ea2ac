/*
 * Exercises the plug-in end to end. Each test can write a partial config.yml into a temporary
 * folder, then starts a fresh server, console and plug-in through Host. It dispatches command
 * lines as senders with chosen permissions and compares what each sender received, the SQLite
 * rows, the sidebar or the log. A log handler and a local update server are set up once and shared
 * by every test. Each test must call start before run or text, and stop disables whatever plug-in
 * the test left running.
 */
package io.github.fennovo.TheMostWanted;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;
import standin.Sender;
import standin.UpdateServer;

/**
 * Each command and timed task of the plug-in, loaded and enabled through the stand-in host
 */
class TheMostWantedTest {

    /**
     * A handler attached here sees the records of the logger that getLogger returns for a plug-in
     * named TheMostWanted.
     */
    static final Logger PLUGIN_LOG = Logger.getLogger("TheMostWanted");
    /**
     * A copy-on-write list lets records be added from any thread, such as the timer's, while a
     * test reads the list.
     */
    static final List<String> LOG = new CopyOnWriteArrayList<>();
    static HttpServer sameVersion;
    static final String UPDATE = ChatColor.YELLOW + "[TheMostWanted] There is an update available!";
    static final String CAPTURE_USAGE = "/tmw capture <player> <level> <reason>";

    @TempDir
    Path folder;
    Server server;
    Sender console;
    JavaPlugin plugin;

    @BeforeAll
    static void serveTheSameVersion() throws IOException {
        PLUGIN_LOG.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                // Only the message is kept, so assertions compare it with the raw language text.
                LOG.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        // Port 0 lets the system pick a free port; while this server answers with version 1.0, no
        // update notice is expected.
        sameVersion = UpdateServer.start(0, "1.0");
        // Plain HTTP connections of the JVM go to this proxy host, so the plug-in's update request
        // reaches whichever local server proxyTo last named, whatever host the request names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        proxyTo(sameVersion);
    }

    static void proxyTo(HttpServer updates) {
        // Only the port changes, so the next plug-in start asks the server passed here.
        System.setProperty("http.proxyPort", String.valueOf(updates.getAddress().getPort()));
    }

    /**
     * A null config leaves the folder as it is: empty on a test's first start, or holding the
     * earlier start's files and database on a restart within the same test.
     */
    void start(String config) throws Exception {
        if (config != null) {
            Files.createDirectories(folder.resolve("TheMostWanted"));
            // Keys missing from this text come from the jar's config.yml, which FileConfiguration
            // uses as defaults.
            Files.writeString(folder.resolve("TheMostWanted/config.yml"), config);
        }
        // Cleared here so log assertions see only this start; the handler is shared by all tests.
        LOG.clear();
        // A new console and server per start mean the console's received list begins empty, which
        // the update-notice test relies on.
        console = new Sender("CONSOLE", null);
        server = new Server(console);
        plugin = Host.start(folder.toFile(), server);
    }

    @AfterEach
    void stop() {
        plugin.onDisable();
    }

    List<String> run(Sender sender, String line) {
        int before = sender.received.size();
        server.dispatchCommand(sender, line);
        // The tail after the earlier size is exactly what this dispatch sent to this sender; for
        // example, 2 earlier messages plus 3 new ones give indexes 2 to 4. It is copied because
        // subList is a live view.
        return new ArrayList<>(sender.received.subList(before, sender.received.size()));
    }

    static String text(String key) {
        // The key is the failure message, so a missing key fails by name instead of comparing with
        // null; the table is only filled once a plug-in has started.
        return Objects.requireNonNull(TheMostWanted.language.get(key), key);
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 300 polls of 50 ms, about 15 seconds.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        // Checked once more so that a timeout fails the test.
        assertTrue(condition.getAsBoolean());
    }

    @Test
    void loadMakesTheFilesAndTheTablesAndASecondLoadKeepsTheData() throws Exception {
        start(null);
        for (String file : List.of("config.yml", "lang/default.properties", "lang/spanish.properties", "database.db")) {
            assertTrue(Files.exists(folder.resolve("TheMostWanted/" + file)), file);
        }
        assertTrue(Files.readString(folder.resolve("TheMostWanted/config.yml")).contains("wantedlevels: 5"));
        assertTrue(LOG.contains(text("databasedoesntexists")));
        ResultSet tables = DatabaseManager.connection.createStatement()
                .executeQuery("SELECT group_concat(name) FROM (SELECT name FROM sqlite_master WHERE type='table' ORDER BY name)");
        assertEquals("CriminalHistory,Notification", tables.getString(1));
        run(console, "tmw capture Bob 3 griefing");
        plugin.onDisable();
        start(null);
        assertTrue(LOG.contains(text("databaseexists")));
        // Three lines are the heading, the column line and the one record kept across the restart.
        assertEquals(3, run(console, "tmw history Bob").size());
    }

    @Test
    void enableSetsThePermissionMessageAndOpensTheDatabase() throws Exception {
        start(null);
        Sender stranger = new Sender("Eve", Set.of());
        assertEquals(List.of(text("nopermission")), run(stranger, "tmw"));
        // The leading slash is stripped by dispatchCommand, and this label gets the same refusal
        // as tmw.
        assertEquals(List.of(text("nopermission")), run(stranger, "/themostwanted pending"));
        assertTrue(LOG.contains("Plugin activated succesfully!"));
        assertFalse(DatabaseManager.connection.isClosed());
    }

    @Test
    void eachSubcommandNeedsItsOwnPermission() throws Exception {
        start(null);
        Sender player = new Sender("Steve", Set.of("tmw"));
        // Holding only tmw is enough for the help, but not for any subcommand below.
        assertEquals(6, run(player, "tmw").size());
        assertEquals(List.of(ChatColor.RED + text("capturepermission")), run(player, "tmw capture Bob 3 x"));
        assertEquals(List.of(ChatColor.RED + text("capturedpermission")), run(player, "tmw captured Bob"));
        assertEquals(List.of(ChatColor.RED + text("historypermission")), run(player, "tmw history Bob"));
        assertEquals(List.of(ChatColor.RED + text("pendingpermission")), run(player, "tmw pending"));
        assertEquals(List.of(ChatColor.RED + text("removepermission")), run(player, "tmw remove Bob"));
    }

    @Test
    void helpListsTheSixLines() throws Exception {
        start(null);
        assertEquals(List.of(CAPTURE_USAGE, "/tmw captured <player>", "/tmw history <player>", "/tmw pending ",
                "/tmw remove <player>", "/tmw remove <ID>"), run(console, "tmw"));
    }

    @Test
    void anUnknownSubcommandIsRefused() throws Exception {
        start(null);
        assertEquals(List.of(ChatColor.YELLOW + text("subcommanderror")), run(console, "tmw foo"));
    }

    @Test
    void captureStoresAWarrantAndBroadcastsItToTheNotified() throws Exception {
        start(null);
        Sender officer = new Sender("Officer", Set.of("tmw", "tmw.capture", "tmw.notification"));
        Sender player = new Sender("Steve", Set.of("tmw"));
        // Broadcast reaches the console first, then online senders holding the permission, so the
        // officer and console get the news and the player gets nothing.
        server.online.addAll(List.of(officer, player));
        String news = ChatColor.YELLOW + "Officer " + text("newarrestwarrant") + " Bob";
        assertEquals(List.of(news), run(officer, "tmw capture Bob 3 griefing the spawn"));
        assertTrue(console.received.contains(news));
        assertTrue(player.received.isEmpty());
        ResultSet row = DatabaseManager.connection.createStatement().executeQuery("SELECT * FROM CriminalHistory");
        // executed is 0 while the warrant is open.
        assertEquals("Officer|Bob|3|griefing the spawn|0", row.getString("officer") + "|" + row.getString("accused") + "|"
                + row.getInt("level") + "|" + row.getString("reason") + "|" + row.getInt("executed"));
        assertTrue(row.getString("pubDate").matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));
        // Lower-case bob still matches Bob's open warrant.
        assertEquals(List.of(ChatColor.YELLOW + text("inprogressarrestwarrant")), run(officer, "tmw capture bob 2 again"));
        // Levels 0 and 6, a non-number and a missing reason are each answered with the usage line
        // alone.
        for (String refused : List.of("Al 0 x", "Al 6 x", "Al x x", "Al 3")) {
            assertEquals(List.of(CAPTURE_USAGE), run(officer, "tmw capture " + refused), refused);
        }
    }

    @Test
    void capturedMarksTheOpenWarrantExecuted() throws Exception {
        start(null);
        run(console, "tmw capture Bob 3 x");
        assertEquals(List.of(ChatColor.BLUE + "Bob " + text("setcaptured")), run(console, "tmw captured Bob"));
        assertEquals(List.of(ChatColor.YELLOW + text("nopendingarrests")), run(console, "tmw pending"));
        // The warrant is already executed, so none is open to mark.
        assertEquals(List.of(ChatColor.YELLOW + text("nowarrantarrest")), run(console, "tmw captured Bob"));
        assertEquals(List.of("/tmw captured <player>"), run(console, "tmw captured"));
    }

    @Test
    void historyListsTheRecordsNewestFirstInAlternatingColours() throws Exception {
        start(null);
        // With a fresh database, round i gives the record level i and ID i, and each is closed
        // before the next capture.
        for (int i = 1; i <= 3; i++) {
            run(console, "tmw capture Bob " + i + " reason" + i);
            run(console, "tmw captured Bob");
        }
        List<String> lines = run(console, "tmw history Bob");
        assertEquals(ChatColor.BLUE + text("criminalhistory") + " Bob", lines.get(0));
        assertEquals(5, lines.size());
        // Index 0 is the heading and index 1 the column line; rows run newest first from index 2
        // and alternate starting with gray.
        assertTrue(lines.get(2).startsWith(ChatColor.GRAY.toString()) && lines.get(2).endsWith("| 3 | CONSOLE | reason3 | 3"));
        assertTrue(lines.get(3).startsWith(ChatColor.DARK_GRAY.toString()) && lines.get(3).endsWith("reason2 | 2"));
        assertTrue(lines.get(4).startsWith(ChatColor.GRAY.toString()) && lines.get(4).endsWith("reason1 | 1"));
        assertEquals(List.of(ChatColor.YELLOW + text("nocriminalhistory")), run(console, "tmw history Al"));
        // Two names are answered with usage, as is any count other than one.
        assertEquals(List.of("/tmw history <player>"), run(console, "tmw history Bob Al"));
    }

    @Test
    void pendingListsTheOpenWarrants() throws Exception {
        start(null);
        run(console, "tmw capture Al 1 x");
        run(console, "tmw capture Zed 2 y");
        assertEquals(List.of(ChatColor.BLUE + text("pendingarrests"), "Accused   |   Level   |   Authority   |   Reason",
                ChatColor.GRAY + "Zed | 2 | CONSOLE | y", ChatColor.DARK_GRAY + "Al | 1 | CONSOLE | x"), run(console, "tmw pending"));
        assertEquals(List.of("/tmw pending "), run(console, "tmw pending x"));
    }

    @Test
    void removeDeletesOpenWarrantsByNameOrOneRecordById() throws Exception {
        start(null);
        run(console, "tmw capture Bob 1 old");
        run(console, "tmw captured Bob");
        run(console, "tmw capture Bob 2 new");
        run(console, "tmw capture Al 1 x");
        // A name removes only open warrants, and the reply echoes the name as typed.
        assertEquals(List.of(ChatColor.BLUE + text("deletedwarrantarrest.1") + " bob"), run(console, "tmw remove bob"));
        // Bob's executed record survives, leaving heading, column line and one row.
        assertEquals(3, run(console, "tmw history Bob").size());
        // IDs 1, 2 and 3 went to Bob old, Bob new and Al, so ID 3 is Al's warrant.
        assertEquals(List.of(ChatColor.BLUE + text("deletedwarrantarrest.2") + " 3"), run(console, "tmw remove 3"));
        assertEquals(List.of(ChatColor.YELLOW + text("nowarrantarrest.1")), run(console, "tmw remove Al"));
        assertEquals(List.of(ChatColor.YELLOW + text("nowarrantarrest.2")), run(console, "tmw remove 3"));
        assertEquals(List.of("/tmw remove <player>", "/tmw remove <ID>"), run(console, "tmw remove"));
    }

    @Test
    void theSidebarShowsTheSevenMostWantedAndFollowsCaptureAndRemove() throws Exception {
        start("displayingtime: 1000\n");
        Connection before = DatabaseManager.connection;
        run(console, "tmw capture Bob 1 x");
        // The connection opened at enable is closed once a capture has run.
        assertTrue(before.isClosed());
        run(console, "tmw captured Bob");
        run(console, "tmw capture Bob 1 x");
        run(console, "tmw capture Al 1 x");
        // Bob counts both his executed and open records, so he scores 2 and comes first.
        assertEquals(List.of(text("themostwanted"), "Bob 2", "Al 1"), Host.sidebar());
        run(console, "tmw remove Bob");
        // Bob and Al now tie at 1, so their order is not fixed and a set is compared.
        assertEquals(Set.of(text("themostwanted"), "Bob 1", "Al 1"), Set.copyOf(Host.sidebar()));
        for (int i = 1; i <= 6; i++) {
            run(console, "tmw capture P" + i + " 1 x");
        }
        // Eight names are wanted, but only the title and seven entries are shown.
        assertEquals(8, Host.sidebar().size());
    }

    @Test
    void theTimerShowsAndHidesTheSidebar() throws Exception {
        // Threads alive before the start let the java.util.Timer thread, named Timer- by default,
        // be picked out later.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        start("timer: 2\ndisplayingtime: 1\n");
        List<String> hidden = List.of("Nothing is shown in the sidebar.");
        // Waiting for hidden and then shown proves the timer toggles the sidebar both ways.
        await(() -> Host.sidebar().equals(hidden));
        await(() -> !Host.sidebar().equals(hidden));
        Thread timer = Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> !before.contains(thread) && thread.getName().startsWith("Timer-")).findFirst().orElseThrow();
        plugin.onDisable();
        // Disabling must end the timer thread within five seconds.
        timer.join(5000);
        assertFalse(timer.isAlive());
    }

    @Test
    void withoutTheScoreboardNoObjectiveIsMadeAndCommandsWork() throws Exception {
        start("scoreboard: false\n");
        assertNull(Bukkit.getScoreboardManager().getMainScoreboard().getObjective("CAPTURED"));
        assertEquals(1, run(console, "tmw capture Bob 1 x").size());
        assertEquals(List.of(ChatColor.BLUE + text("deletedwarrantarrest.1") + " Bob"), run(console, "tmw remove Bob"));
    }

    @Test
    void spanishWordsAndTextsAndAnUnknownLanguageFallsBackToEnglish() throws Exception {
        start("language: spanish\n");
        // Under Spanish, the Spanish word is the subcommand and the English one is unknown.
        assertEquals(List.of(ChatColor.YELLOW + "CONSOLE ha dictado una orden de arresto contra Bob"), run(console, "tmw capturar Bob 3 x"));
        assertEquals(List.of(ChatColor.YELLOW + "Subcomando desconocido, escribe /tmw para ver la ayuda."), run(console, "tmw capture Bob 3 x"));
        Properties english = new Properties();
        Properties spanish = new Properties();
        try (InputStream en = new FileInputStream(folder.resolve("TheMostWanted/lang/default.properties").toFile());
                InputStream es = new FileInputStream(folder.resolve("TheMostWanted/lang/spanish.properties").toFile())) {
            english.load(en);
            spanish.load(es);
        }
        // Both files must define the same keys, so either language can look up any text.
        assertEquals(english.keySet(), spanish.keySet());
        plugin.onDisable();
        // The same folder keeps Bob's warrant, so the capture below is refused with the English
        // message.
        start("language: klingon\n");
        // A literal is compared because text now reads the fallback table under test.
        assertEquals(List.of(ChatColor.YELLOW + "This player already has a pending arrest warrant."), run(console, "tmw capture Bob 3 x"));
    }

    @Test
    void anotherVersionOnTheUpdateServerIsToldToTheConsole() throws Exception {
        start(null);
        assertFalse(console.received.contains(UPDATE));
        plugin.onDisable();
        HttpServer newer = UpdateServer.start(0, "1.1");
        try {
            proxyTo(newer);
            start(null);
            // The console is new for this start, so the notice comes from the 1.1 answer alone.
            assertTrue(console.received.contains(UPDATE));
            plugin.onDisable();
            start("updatenotifications: false\n");
            assertFalse(console.received.contains(UPDATE));
        } finally {
            proxyTo(sameVersion);
            newer.stop(0);
        }
    }

    @Test
    void disableClosesTheDatabase() throws Exception {
        start(null);
        plugin.onDisable();
        // The connection field is static, so it is still readable after the plug-in is disabled.
        assertTrue(DatabaseManager.connection.isClosed());
    }
}

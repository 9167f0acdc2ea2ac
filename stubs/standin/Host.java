/* Stand-in host: the game server that loads the plug-in is not served here, so this does its
 * part and no more. It reads plugin.yml from the class path, creates the main class, gives it
 * its data folder plugins/<name>, registers its commands, loads and enables it, and then runs
 * console lines from standard input until "stop" or the end of input. */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.yaml.snakeyaml.Yaml;

/**
 * Loads, enables and runs the plug-in
 */
public class Host {

    /**
     * Create the plug-in that plugin.yml names, register its commands, then load and enable it
     *
     * @param pluginsFolder the folder that holds the plug-in's data folder
     * @param server the server it runs in
     * @return the enabled plug-in
     * @throws ReflectiveOperationException when the main class cannot be created
     */
    @SuppressWarnings("unchecked")
    public static JavaPlugin start(File pluginsFolder, Server server) throws ReflectiveOperationException {
        Map<String, Object> yaml = new Yaml().load(Host.class.getResourceAsStream("/plugin.yml"));
        PluginDescriptionFile description = new PluginDescriptionFile(yaml);
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) yaml.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(server, description, new File(pluginsFolder, description.getName()));
        Map<String, Map<String, String>> commands = (Map<String, Map<String, String>>) yaml.get("commands");
        commands.forEach((name, entry) -> server.commands.put(name,
                new PluginCommand(name, entry.get("permission"), entry.get("usage"), plugin)));
        Bukkit.setServer(server);
        plugin.onLoad();
        plugin.onEnable();
        return plugin;
    }

    /** @return what the sidebar shows: its title, then each entry and score, highest first */
    public static List<String> sidebar() {
        Objective shown = Bukkit.getScoreboardManager().getMainScoreboard().getObjective(DisplaySlot.SIDEBAR);
        List<String> lines = new ArrayList<>();
        if (shown == null) {
            lines.add("Nothing is shown in the sidebar.");
        } else {
            lines.add(shown.getDisplayName());
            shown.getScores().entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                    .forEach(score -> lines.add(score.getKey() + " " + score.getValue()));
        }
        return lines;
    }

    /**
     * Start the plug-in in plugins/ of the working directory and run console lines
     *
     * @param args unused
     * @throws Exception when the plug-in cannot be started or standard input read
     */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        Sender console = new Sender("CONSOLE", null);
        Server server = new Server(console);
        JavaPlugin plugin = start(new File("plugins"), server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            if (line.trim().equals("sidebar")) {
                sidebar().forEach(System.out::println);
            } else if (!line.isBlank()) {
                server.dispatchCommand(console, line);
            }
        }
        plugin.onDisable();
        // A scoreboard task may still be sleeping, and its timer thread ends only after it.
        System.exit(0);
    }
}

/* Stand-in for the server API, which is not served here: only the members the plug-in calls,
 * and those the stand-in host (standin.Host) and the tests use to run commands. */
package org.bukkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * The running server: its commands, console, online senders and scoreboards
 */
public class Server {

    /** Registered commands by name */
    public final Map<String, PluginCommand> commands = new HashMap<>();
    /** Online senders other than the console */
    public final List<CommandSender> online = new ArrayList<>();
    final CommandSender console;
    final ScoreboardManager scoreboardManager = new ScoreboardManager();

    /** @param console the console sender, which holds every permission */
    public Server(CommandSender console) {
        this.console = console;
    }

    /** @param name command name @return the command, or null */
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    /**
     * Run a command line as a sender
     *
     * @param sender who runs it
     * @param line command and arguments, with or without a leading slash
     */
    public void dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().replaceFirst("^/", "").split("\\s+");
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command.");
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }
}

/* Stand-in for the server API, which is not served here: only the members the plug-in calls. */
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * Static entry to the running server
 */
public final class Bukkit {

    private static Server server;

    /** @param running the server that the static members answer for */
    public static void setServer(Server running) {
        server = running;
    }

    /** @return the scoreboard manager of the server */
    public static ScoreboardManager getScoreboardManager() {
        return server.scoreboardManager;
    }

    /** @param name player name @return the player of that name */
    public static OfflinePlayer getOfflinePlayer(String name) {
        return () -> name;
    }

    /**
     * Send a message to the console and every online sender that holds the permission
     *
     * @param message text to send
     * @param permission permission the receivers need
     * @return how many received it
     */
    public static int broadcast(String message, String permission) {
        List<CommandSender> receivers = new ArrayList<>(server.online);
        receivers.add(0, server.console);
        int count = 0;
        for (CommandSender sender : receivers) {
            if (sender.hasPermission(permission)) {
                sender.sendMessage(message);
                count++;
            }
        }
        return count;
    }

    /** @return the console of the server */
    public static CommandSender getConsoleSender() {
        return server.console;
    }
}

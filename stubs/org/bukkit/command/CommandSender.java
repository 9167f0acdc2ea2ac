/* Stand-in for the server API, which is not served here: only the members the plug-in calls. */
package org.bukkit.command;

/**
 * Whoever runs a command: the console or a player
 */
public interface CommandSender {

    /** @param message text to show the sender */
    void sendMessage(String message);

    /** @param messages lines to show the sender */
    default void sendMessage(String[] messages) {
        for (String message : messages) {
            sendMessage(message);
        }
    }

    /** @param permission permission name @return whether the sender holds it */
    boolean hasPermission(String permission);

    /** @return the sender's name */
    String getName();
}

/* Stand-in for the server API, which is not served here: only the members the plug-in calls. */
package org.bukkit;

/**
 * A player known by name, online or not
 */
public interface OfflinePlayer {

    /** @return the player's name */
    String getName();
}

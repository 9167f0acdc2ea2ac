/* Stand-in for the server API, which is not served here: only the members the plug-in calls. */
package org.bukkit.scoreboard;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.OfflinePlayer;

/**
 * A group of players on a scoreboard
 */
public class Team {

    private final Set<String> members = ConcurrentHashMap.newKeySet();

    /** @param player the player to add */
    public void addPlayer(OfflinePlayer player) {
        members.add(player.getName());
    }
}

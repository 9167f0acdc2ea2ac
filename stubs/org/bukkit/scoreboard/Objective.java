/* Stand-in for the server API, which is not served here: only the members the plug-in calls,
 * and the getters by which the stand-in host reads the sidebar. */
package org.bukkit.scoreboard;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.OfflinePlayer;

/**
 * A named score table on a scoreboard
 */
public class Objective {

    private final Scoreboard board;
    private final String name;
    final Map<String, Integer> scores = new ConcurrentHashMap<>();
    private String displayName;
    private DisplaySlot displaySlot;

    Objective(Scoreboard board, String name) {
        this.board = board;
        this.name = name;
        displayName = name;
    }

    /** @param displayName the title shown */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /** @return the title shown */
    public String getDisplayName() {
        return displayName;
    }

    /** @param slot where it is shown, or null to hide it */
    public void setDisplaySlot(DisplaySlot slot) {
        displaySlot = slot;
    }

    /** @return where it is shown, or null */
    public DisplaySlot getDisplaySlot() {
        return displaySlot;
    }

    /** @return each entry's score */
    public Map<String, Integer> getScores() {
        return scores;
    }

    /** Remove it from its scoreboard */
    public void unregister() {
        board.objectives.remove(name, this);
    }

    /** @param player the entry @return the entry's score */
    public Score getScore(OfflinePlayer player) {
        return new Score(this, player.getName());
    }
}

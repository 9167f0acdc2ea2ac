/* Stand-in for the server API, which is not served here: only the members the plug-in calls. */
package org.bukkit.scoreboard;

/**
 * The server's scoreboards
 */
public class ScoreboardManager {

    private final Scoreboard main = new Scoreboard();

    /** @return the scoreboard every player sees */
    public Scoreboard getMainScoreboard() {
        return main;
    }

    /** @return a new, empty scoreboard */
    public Scoreboard getNewScoreboard() {
        return new Scoreboard();
    }
}

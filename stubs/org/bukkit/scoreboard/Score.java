/* Stand-in for the server API, which is not served here: only the members the plug-in calls. */
package org.bukkit.scoreboard;

/**
 * One entry's score in an objective
 */
public class Score {

    private final Objective objective;
    private final String entry;

    Score(Objective objective, String entry) {
        this.objective = objective;
        this.entry = entry;
    }

    /** @param score the entry's new score */
    public void setScore(int score) {
        objective.scores.put(entry, score);
    }
}

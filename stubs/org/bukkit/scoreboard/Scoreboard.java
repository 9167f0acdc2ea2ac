/* Stand-in for the server API, which is not served here: only the members the plug-in calls,
 * and getObjective(DisplaySlot), by which the stand-in host reads the sidebar. */
package org.bukkit.scoreboard;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Objectives and teams, by name
 */
public class Scoreboard {

    final Map<String, Objective> objectives = new ConcurrentHashMap<>();
    private final Map<String, Team> teams = new ConcurrentHashMap<>();

    /** @param name objective name @return the objective, or null */
    public Objective getObjective(String name) {
        return objectives.get(name);
    }

    /** @param slot display slot @return the objective shown there, or null */
    public Objective getObjective(DisplaySlot slot) {
        return objectives.values().stream().filter(o -> o.getDisplaySlot() == slot).findFirst().orElse(null);
    }

    /**
     * @param name objective name, not yet in use
     * @param criteria what the objective counts
     * @return the new objective
     */
    public Objective registerNewObjective(String name, String criteria) {
        Objective objective = new Objective(this, name);
        if (objectives.putIfAbsent(name, objective) != null) {
            throw new IllegalArgumentException("An objective of name '" + name + "' already exists");
        }
        return objective;
    }

    /** @param name team name @return the team, or null */
    public Team getTeam(String name) {
        return teams.get(name);
    }

    /** @param name team name, not yet in use @return the new team */
    public Team registerNewTeam(String name) {
        Team team = new Team();
        if (teams.putIfAbsent(name, team) != null) {
            throw new IllegalArgumentException("Team name '" + name + "' is already in use");
        }
        return team;
    }
}

/* Stand-in for the server API, which is not served here: only the members the plug-in calls. */
package org.bukkit.scoreboard;

/**
 * Where an objective is shown
 */
public enum DisplaySlot {
    SIDEBAR
}

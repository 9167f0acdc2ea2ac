/* Stand-in for the server API, which is not served here: only the members the plug-in calls. */
package org.bukkit.command;

/**
 * A command of the server
 */
public abstract class Command {

    private final String name;

    /** @param name the command's name */
    protected Command(String name) {
        this.name = name;
    }

    /** @return the command's name */
    public String getName() {
        return name;
    }
}

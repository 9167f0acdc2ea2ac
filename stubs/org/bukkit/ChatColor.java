/* Stand-in for the server API, which is not served here: only the members the plug-in calls. */
package org.bukkit;

/**
 * Chat colours, written as the section sign and the colour's code
 */
public enum ChatColor {
    BLUE('9'), DARK_GRAY('8'), GRAY('7'), RED('c'), YELLOW('e');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}

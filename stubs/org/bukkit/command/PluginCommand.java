/* Stand-in for the server API, which is not served here: only the members the plug-in calls,
 * and those the stand-in host (standin.Host) needs to register and run a command. */
package org.bukkit.command;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * A command that plugin.yml declares, run by its plug-in
 */
public class PluginCommand extends Command {

    private final String permission;
    private final String usage;
    private final JavaPlugin owner;
    private String permissionMessage;

    /**
     * @param name the command's name
     * @param permission permission a sender needs, or null
     * @param usage text shown when the plug-in does not take the command, or null
     * @param owner the plug-in that runs it
     */
    public PluginCommand(String name, String permission, String usage, JavaPlugin owner) {
        super(name);
        this.permission = permission;
        this.usage = usage;
        this.owner = owner;
    }

    /** @param message text for a sender that lacks the permission */
    public void setPermissionMessage(String message) {
        permissionMessage = message;
    }

    /**
     * Refuse a sender without the permission, else hand the command to the plug-in, and show
     * the usage when the plug-in does not take it
     *
     * @param sender who runs it
     * @param label the name the sender typed
     * @param args the words after it
     */
    public void execute(CommandSender sender, String label, String[] args) {
        if (permission != null && !sender.hasPermission(permission)) {
            sender.sendMessage(permissionMessage != null ? permissionMessage
                    : "You do not have permission to perform this command.");
        } else if (!owner.onCommand(sender, this, label, args) && usage != null) {
            sender.sendMessage(usage.replace("<command>", label));
        }
    }
}

/* Stand-in host (the game server is not served here): a command sender. The console holds every
 * permission and prints what it is sent; any sender keeps what it got, for the tests. */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.command.CommandSender;

/**
 * The console, or a player with a set of permissions
 */
public class Sender implements CommandSender {

    /** Every message sent to it, in order */
    public final List<String> received = new ArrayList<>();
    private final String name;
    private final Set<String> permissions;

    /**
     * @param name the sender's name
     * @param permissions what it holds, or null for the console, which holds every permission
     */
    public Sender(String name, Set<String> permissions) {
        this.name = name;
        this.permissions = permissions;
    }

    @Override
    public synchronized void sendMessage(String message) {
        received.add(message);
        if (permissions == null) {
            System.out.println(message.replaceAll("\u00a7.", ""));
        }
    }

    @Override
    public boolean hasPermission(String permission) {
        return permissions == null || permissions.contains(permission);
    }

    @Override
    public String getName() {
        return name;
    }
}

/* Stand-in for the server API, which is not served here: only the members the plug-in calls,
 * and init, by which the stand-in host (standin.Host) hands the plug-in its place. */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * A plug-in, created and called by the server
 */
public abstract class JavaPlugin {

    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private FileConfiguration config;

    /**
     * Give the plug-in its server, description and data folder, before onLoad
     *
     * @param server the server
     * @param description plugin.yml
     * @param dataFolder the plug-in's own folder
     */
    public final void init(Server server, PluginDescriptionFile description, File dataFolder) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
    }

    /** Called when the server loads the plug-in */
    public void onLoad() {
    }

    /** Called when the server enables the plug-in */
    public void onEnable() {
    }

    /** Called when the server disables the plug-in */
    public void onDisable() {
    }

    /**
     * Run one of the plug-in's commands
     *
     * @param sender who runs it
     * @param command the command
     * @param label the name the sender typed
     * @param args the words after it
     * @return false to show the command's usage
     */
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    /** @return the plug-in's own folder */
    public File getDataFolder() {
        return dataFolder;
    }

    /** @return the server */
    public Server getServer() {
        return server;
    }

    /** @return plugin.yml */
    public PluginDescriptionFile getDescription() {
        return description;
    }

    /** @return the logger named after the plug-in */
    public Logger getLogger() {
        return Logger.getLogger(description.getName());
    }

    /** @return config.yml of the data folder, with the jar's config.yml as defaults */
    public FileConfiguration getConfig() {
        if (config == null) {
            try {
                config = new FileConfiguration(new File(dataFolder, "config.yml"), getClass().getResourceAsStream("/config.yml"));
            } catch (IOException ex) {
                Logger.getLogger(JavaPlugin.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return config;
    }

    /** Write the configuration to config.yml of the data folder */
    public void saveConfig() {
        try {
            getConfig().save();
        } catch (IOException ex) {
            Logger.getLogger(JavaPlugin.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Copy a resource of the plug-in into the data folder
     *
     * @param path the resource's path, kept in the data folder
     * @param replace whether an existing file is overwritten
     */
    public void saveResource(String path, boolean replace) {
        File target = new File(dataFolder, path);
        if (target.exists() && !replace) {
            return;
        }
        try (InputStream in = getClass().getResourceAsStream("/" + path)) {
            if (in == null) {
                throw new IllegalArgumentException("No resource " + path);
            }
            target.getParentFile().mkdirs();
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ex) {
            Logger.getLogger(JavaPlugin.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}

/* Stand-in for the server API, which is not served here: only the members the plug-in calls,
 * and the name the stand-in plug-in loader needs. */
package org.bukkit.plugin;

import java.util.Map;

/**
 * The plug-in's plugin.yml
 */
public class PluginDescriptionFile {

    private final Map<String, Object> yaml;

    /** @param yaml plugin.yml as read */
    public PluginDescriptionFile(Map<String, Object> yaml) {
        this.yaml = yaml;
    }

    /** @return the plug-in's name */
    public String getName() {
        return String.valueOf(yaml.get("name"));
    }

    /** @return the plug-in's version */
    public String getVersion() {
        return String.valueOf(yaml.get("version"));
    }
}

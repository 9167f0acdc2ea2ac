/* Stand-in for the server API, which is not served here: only the members the plug-in calls. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * A YAML settings file, with defaults for the keys it lacks
 */
public class FileConfiguration {

    private final File file;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private boolean copyDefaults;

    /**
     * @param file the file, read when it exists
     * @param defaultsStream the defaults in YAML, or null
     * @throws IOException when the file cannot be read
     */
    public FileConfiguration(File file, InputStream defaultsStream) throws IOException {
        this.file = file;
        if (defaultsStream != null) {
            try (InputStream in = defaultsStream) {
                putAll(defaults, new Yaml().load(in));
            }
        }
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                putAll(values, new Yaml().load(in));
            }
        }
    }

    private static void putAll(Map<String, Object> target, Map<String, Object> source) {
        if (source != null) {
            target.putAll(source);
        }
    }

    /** @return the options of this file */
    public Options options() {
        return new Options();
    }

    /**
     * How the file is saved
     */
    public class Options {

        /** @param copy whether saving writes the defaults too @return these options */
        public Options copyDefaults(boolean copy) {
            copyDefaults = copy;
            return this;
        }
    }

    private Object get(String path) {
        return values.containsKey(path) ? values.get(path) : defaults.get(path);
    }

    /** @param path key @return its value as text, or null */
    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    /** @param path key @return its value, or false when it is not a boolean */
    public boolean getBoolean(String path) {
        return get(path) instanceof Boolean value && value;
    }

    /** @param path key @return its value, or 0 when it is not a number */
    public long getLong(String path) {
        return get(path) instanceof Number value ? value.longValue() : 0;
    }

    /**
     * Write the values, and the defaults too when copyDefaults is set, to the file
     *
     * @throws IOException when the file cannot be written
     */
    public void save() throws IOException {
        Map<String, Object> out = new LinkedHashMap<>(copyDefaults ? defaults : Map.of());
        out.putAll(values);
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getParentFile().mkdirs();
        try (Writer writer = new FileWriter(file)) {
            new Yaml(options).dump(out, writer);
        }
    }
}

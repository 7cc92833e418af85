package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for Bukkit's YAML file configuration, read and written with SnakeYAML. While defaults
 * are copied, saving writes each default that the config lacks.
 */
public class FileConfiguration extends ConfigurationSection {
    private final Map<String, Object> data;
    private final Map<String, Object> defaults;
    private final Options options = new Options();

    /**
     * The file's values, if it exists, over the defaults read from that URL, if any.
     */
    public FileConfiguration(File file, URL defaults) {
        super(null, "");
        root = this;
        try {
            this.data = file.exists() ? read(Files.newInputStream(file.toPath())) : new LinkedHashMap<String, Object>();
            this.defaults = defaults != null ? read(defaults.openStream()) : new LinkedHashMap<String, Object>();
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    public Map<String, Object> getData() {
        return data;
    }

    public Map<String, Object> getDefaults() {
        return defaults;
    }

    public Options options() {
        return options;
    }

    /**
     * Unlike Bukkit, whose save throws a checked IOException, this stub wraps any write failure in
     * an UncheckedIOException.
     */
    public void save(File file) {
        if (options.copyDefaults) {
            copy(defaults, data);
        }
        DumperOptions dumper = new DumperOptions();
        dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getParentFile().mkdirs();
        try (Writer out = new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8)) {
            new Yaml(dumper).dump(data, out);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    @SuppressWarnings("unchecked")
    private static void copy(Map<String, Object> from, Map<String, Object> to) {
        for (Map.Entry<String, Object> entry : from.entrySet()) {
            Object value = to.get(entry.getKey());
            if (value == null) {
                to.put(entry.getKey(), entry.getValue());
            } else if (value instanceof Map && entry.getValue() instanceof Map) {
                copy((Map<String, Object>) entry.getValue(), (Map<String, Object>) value);
            }
        }
    }

    private static Map<String, Object> read(InputStream in) throws IOException {
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            Map<String, Object> map = new Yaml().load(reader);
            return map != null ? map : new LinkedHashMap<String, Object>();
        }
    }

    /**
     * Stand-in for the options of a file configuration.
     */
    public class Options {
        private boolean copyDefaults;

        public boolean copyDefaults() {
            return copyDefaults;
        }

        public Options copyDefaults(boolean value) {
            copyDefaults = value;
            return this;
        }
    }
}

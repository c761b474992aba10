// Stand-in for the game server's API: settings read and written by dotted paths, with defaults behind.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class FileConfiguration {
    protected Map<String, Object> root = new LinkedHashMap<>();
    private FileConfiguration defaults;

    public void setDefaults(FileConfiguration defaults) {
        this.defaults = defaults;
    }

    public Object get(String path) {
        Object value = root;
        for (String part : path.split("\\.")) {
            value = value instanceof Map<?, ?> map ? map.get(part) : null;
        }
        return value == null && defaults != null ? defaults.get(path) : value;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean b ? b : def;
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number n ? n.intValue() : def;
    }

    public List<String> getStringList(String path) {
        // Every element becomes text here, nested lists and maps included, whereas Bukkit keeps
        // only strings and primitive values and skips the rest.
        return get(path) instanceof List<?> list ? list.stream().map(String::valueOf).toList() : List.of();
    }

    /** Creates the sections on the way; null deletes the key. */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] parts = path.split("\\.");
        Map<String, Object> section = root;
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = section.get(parts[i]);
            if (!(next instanceof Map)) {
                if (value == null) return;
                next = new LinkedHashMap<String, Object>();
                section.put(parts[i], next);
            }
            section = (Map<String, Object>) next;
        }
        if (value == null) section.remove(parts[parts.length - 1]); else section.put(parts[parts.length - 1], value);
    }

    public void save(File file) throws IOException {
        // Unlike Bukkit, the parent folders are not created, so a missing folder makes this throw.
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }

    protected abstract String saveToString();
}

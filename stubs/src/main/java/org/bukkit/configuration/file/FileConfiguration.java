/* Stand-in for Bukkit's FileConfiguration: a configuration that is saved to a file. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {
    protected FileConfiguration(Map<?, ?> map) {
        super(map);
    }

    public abstract void save(File file) throws IOException;
}

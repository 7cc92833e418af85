package org.bukkit.metadata;

/**
 * Stand-in for a metadata value set on a player, such as a vanish plugin's "vanished".
 */
public class MetadataValue {
    private final Object value;

    public MetadataValue(Object value) {
        this.value = value;
    }

    public boolean asBoolean() {
        return Boolean.TRUE.equals(value);
    }
}

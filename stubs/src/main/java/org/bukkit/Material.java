package org.bukkit;

/**
 * Stand-in for Bukkit's item types: the ones the plugin and its default config name.
 */
public enum Material {
    AIR, ANVIL, ARROW, BARRIER, BOOKSHELF, BOOK_AND_QUILL, DIAMOND, EMERALD, EMERALD_BLOCK, GOLD_BLOCK, GRASS,
    ITEM_FRAME, REDSTONE_BLOCK, SIGN, WORKBENCH;

    /**
     * The type of that exact name, or null for an unknown name.
     */
    public static Material getMaterial(String name) {
        for (Material material : values()) {
            if (material.name().equals(name)) {
                return material;
            }
        }
        return null;
    }
}

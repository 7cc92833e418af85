package org.bukkit;

/**
 * Stand-in for Bukkit's chat colours: each one is the section sign and its code.
 */
public enum ChatColor {
    BLUE('9'), YELLOW('e'), RED('c'), GREEN('a'), GRAY('7'), WHITE('f'), GOLD('6'), DARK_GREEN('2'),
    DARK_AQUA('3'), DARK_RED('4'), DARK_GRAY('8'), BOLD('l');

    private static final String CODES = "0123456789AaBbCcDdEeFfKkLlMmNnOoRr";
    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }

    /**
     * Turns each altColorChar followed by a colour or format code into the section sign and that
     * code, in lower case; other characters stay as they are.
     */
    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        char[] chars = textToTranslate.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == altColorChar && CODES.indexOf(chars[i + 1]) >= 0) {
                chars[i] = '\u00a7';
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }
}

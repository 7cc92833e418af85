/*
 * Loads the jars first, then passes each input line to one Server host method; a RuntimeException
 * from a bad line is printed and reading continues until stop or end of input.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Collections;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.event.inventory.ClickType;

/**
 * The stand-in server's console: loads the plugin jars named as arguments, then reads one action a
 * line from standard input (see the README). Settings: standin.version (default 1.12.2),
 * standin.placeholderapi (default true) and standin.titleapi (default false).
 */
public class Main {
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), System.getProperty("standin.version", "1.12.2"),
                !"false".equals(System.getProperty("standin.placeholderapi")), Boolean.getBoolean("standin.titleapi"));
        for (String jar : args) {
            server.loadPlugin(new File(jar));
        }
        server.print("[console] Ready: " + server.getVersion() + "; lines: join, quit, chat, click, give, stop or a console command");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            String[] w = line.trim().split(" +");
            try {
                if (w[0].equals("join")) {
                    server.join(w[1], w.length > 2 && !w[2].equals("-") ? Arrays.asList(w[2].split(",")) : Collections.<String>emptyList(), w.length > 3 && w[3].equals("vanished"));
                } else if (w[0].equals("quit")) {
                    server.quit(w[1]);
                } else if (w[0].equals("chat")) {
                    server.chat(w[1], line.trim().split(" +", 3)[2]);
                } else if (w[0].equals("click")) {
                    server.click(w[1], Integer.parseInt(w[2]), ClickType.valueOf(w.length > 3 ? w[3] : "LEFT"), w.length > 4 && w[4].equals("own"));
                } else if (w[0].equals("give")) {
                    server.give(w[1], Integer.parseInt(w[2]), Material.valueOf(w[3]));
                } else if (!w[0].isEmpty()) {
                    server.command(server.getConsoleSender(), line.trim().replaceFirst("^/", ""));
                }
            } catch (RuntimeException ex) {
                server.print("[console] Cannot do \"" + line + "\": " + ex);
            }
        }
        server.stop();
        System.exit(0);
    }
}

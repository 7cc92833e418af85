package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for Bukkit's plugin manager: it loads and enables plugin jars, keeps their commands and
 * delivers events to the @EventHandler methods of their listeners by parameter type.
 */
public class PluginManager {
    private final Server server;
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final Map<Listener, JavaPlugin> listeners = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();

    public PluginManager(Server server) {
        this.server = server;
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        listeners.put(listener, (JavaPlugin) plugin);
    }

    /**
     * Calls onDisable and drops the plugin's listeners and commands.
     */
    public void disablePlugin(Plugin plugin) {
        JavaPlugin javaPlugin = (JavaPlugin) plugin;
        if (javaPlugin.isEnabled()) {
            javaPlugin.setEnabled(false);
            javaPlugin.onDisable();
            listeners.values().removeIf(plugin::equals);
            // Bukkit keeps a disabled plugin's commands registered and cancels its scheduled
            // tasks; here the commands are dropped and pending tasks still run.
            commands.values().removeIf(command -> command.getPlugin() == plugin);
        }
    }

    public void disableAll() {
        List<JavaPlugin> enabled = new ArrayList<>(plugins.values());
        Collections.reverse(enabled);
        enabled.forEach(this::disablePlugin);
    }

    /**
     * A plugin that the server has without a jar, such as PlaceholderAPI; it does nothing itself.
     */
    public void addHosted(String name) {
        JavaPlugin plugin = new JavaPlugin() {
        };
        plugin.init(server, new PluginDescriptionFile(Collections.<String, Object>singletonMap("name", name)), null, null);
        plugin.setEnabled(true);
        plugins.put(name, plugin);
    }

    /**
     * Reads the jar's plugin.yml, creates its main class, declares its commands and enables it;
     * the data folder is pluginsFolder/name.
     */
    public JavaPlugin load(File jar, File pluginsFolder) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        PluginDescriptionFile description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new PluginDescriptionFile(new Yaml().<Map<String, Object>>load(in));
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(server, description, new File(pluginsFolder, description.getName()), loader.findResource("config.yml"));
        plugins.put(description.getName(), plugin);
        for (Map.Entry<String, Map<String, Object>> command : description.getCommands().entrySet()) {
            Map<String, Object> keys = command.getValue() == null ? Collections.<String, Object>emptyMap() : command.getValue();
            commands.put(command.getKey(), new PluginCommand((String) keys.get("permission"), (String) keys.get("usage"), plugin));
        }
        server.print("[console] Enabling " + description.getName() + " v" + description.getVersion());
        plugin.setEnabled(true);
        try {
            plugin.onEnable();
        } catch (RuntimeException ex) {
            server.print("[console] Error occurred while enabling " + description.getName() + ": " + ex);
            ex.printStackTrace();
            disablePlugin(plugin);
        }
        return plugin;
    }

    public void callEvent(Object event) {
        for (Map.Entry<Listener, JavaPlugin> listener : new ArrayList<>(listeners.entrySet())) {
            // Only public methods are searched, in registration order with no priorities, while
            // Bukkit also finds declared non-public handlers.
            for (Method method : listener.getKey().getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1 && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener.getKey(), event);
                    } catch (InvocationTargetException | IllegalAccessException ex) {
                        Throwable cause = ex.getCause() != null ? ex.getCause() : ex;
                        server.print("[console] Could not pass event " + event.getClass().getSimpleName() + " to " + listener.getValue().getName() + ": " + cause);
                        cause.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Runs a command line without its slash, as the sender typed it.
     */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split(" +");
        // Only the plain names from plugin.yml match, while Bukkit also accepts aliases and the
        // plugin-name prefix.
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage(ChatColor.WHITE + "Unknown command. Type \"/help\" for help.");
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }
}

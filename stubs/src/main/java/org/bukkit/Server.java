// Stand-in for the game server: one world, the whitelist, name bans, a tick scheduler, the plug-ins in plugins/ and the console.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public class Server {

    public final File folder;
    public final World world = new World("world");
    public final Map<String, Player> online = new LinkedHashMap<>();
    public final Set<String> whitelist = new LinkedHashSet<>();
    public final Set<String> ops = new HashSet<>();
    public final BanList bans = new BanList();
    public final Map<String, PluginCommand> commands = new HashMap<>();
    public final List<BukkitTask> tasks = new ArrayList<>();
    public long ticks;
    private final PluginManager pluginManager = new PluginManager();
    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) { System.out.println(message); }
        public boolean hasPermission(String permission) { return true; }
        public String getName() { return "CONSOLE"; }
    };

    public Server(File folder) {
        this.folder = folder;
        // Each new Server replaces the static field, unlike Bukkit, whose setServer refuses a
        // second server.
        Bukkit.server = this;
    }

    public PluginManager getPluginManager() { return pluginManager; }

    /** Reads plugin.yml from the plug-in's class loader, registers its commands and enables it. */
    public void load(ClassLoader loader) throws ReflectiveOperationException {
        YamlConfiguration description = YamlConfiguration.loadConfiguration(
                new InputStreamReader(loader.getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8));
        for (Object name : ((Map<?, ?>) description.get("commands")).keySet()) {
            commands.put(name.toString(), new PluginCommand(description.getString("commands." + name + ".usage")));
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getString("main")).getConstructor().newInstance();
        plugin.init(this, description.getString("name"));
        // onEnable follows init with no onLoad call, unlike Bukkit, which calls onLoad first.
        plugin.onEnable();
    }

    /** Runs the tasks that are due: 20 ticks make a second. */
    public void tick() {
        ticks++;
        for (BukkitTask task : new ArrayList<>(tasks)) {
            if (task.due <= ticks && tasks.remove(task)) task.task.run();
        }
    }

    /** One console line: the stand-in's own join, quit, op and as, else a command run by the console. */
    public void console(String line) throws ReflectiveOperationException {
        String[] words = line.trim().split(" +", 3);
        switch (words[0]) {
            case "join" -> {
                BanEntry ban = bans.entries.get(words[1]);
                if (ban != null) {
                    System.out.println(words[1] + " may not join, banned: " + ban.getReason());
                    return;
                }
                Player player = new Player(words[1]);
                online.put(player.getName(), player);
                System.out.println(player.getName() + " joined the game");
                pluginManager.callEvent(new PlayerJoinEvent(player));
            }
            // quit drops the player without firing an event, unlike Bukkit, which fires
            // PlayerQuitEvent.
            case "quit" -> online.remove(words[1]);
            case "op" -> ops.add(words[1]);
            case "as" -> {
                if (online.containsKey(words[1])) dispatch(online.get(words[1]), words[2]);
                else System.out.println(words[1] + " is not online");
            }
            default -> dispatch(console, line);
        }
    }

    /** Runs a command line as the sender, the way a chat button's click does for a player. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().replaceFirst("^/", "").split(" +");
        String label = words[0];
        switch (label) {
            case "whitelist" -> Bukkit.getOfflinePlayer(words[2]).setWhitelisted(words[1].equals("add"));
            case "ban" -> {
                bans.addBan(words[1], "Banned by an operator.", null, sender.getName());
                if (online.containsKey(words[1])) online.get(words[1]).kickPlayer("Banned by an operator.");
            }
            case "pardon" -> bans.entries.remove(words[1]);
            default -> {
                PluginCommand command = commands.get(label);
                if (command == null) {
                    sender.sendMessage("Unknown command");
                } else if (!command.getExecutor().onCommand(sender, command, label, Arrays.copyOfRange(words, 1, words.length))) {
                    sender.sendMessage(command.getUsage().replace("<command>", label));
                }
                return;
            }
        }
        sender.sendMessage("Done: " + line.trim());
    }

    /** Started in a server folder: loads each jar in plugins/, then ticks and runs the console lines read from standard input. */
    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        Server server = new Server(new File("."));
        try (DirectoryStream<Path> jars = Files.newDirectoryStream(Path.of("plugins"), "*.jar")) {
            for (Path jar : jars) server.load(new URLClassLoader(new URL[]{jar.toUri().toURL()}));
        }
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)).lines().forEach(lines::add);
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            for (String line; (line = lines.poll()) != null; ) {
                if (line.trim().equals("stop")) return;
                try {
                    server.console(line);
                } catch (Exception | Error e) {
                    System.out.println(e);
                }
            }
            server.tick();
            Thread.sleep(50);
        }
    }
}

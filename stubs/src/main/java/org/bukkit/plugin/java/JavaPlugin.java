// Stand-in for the game server's plug-in base class: data folder plugins/<name>/, config.yml, logger and commands.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;

public class JavaPlugin {

    private Server server;
    private File configFile;
    private Logger logger;
    private YamlConfiguration config;

    /** Called by the server before onEnable. */
    public void init(Server server, String name) {
        this.server = server;
        this.configFile = new File(server.folder, "plugins/" + name + "/config.yml");
        this.logger = new Logger(name, null) {
            @Override
            public void log(LogRecord record) { System.out.println("[" + name + "] " + record.getMessage()); }
        };
    }

    public void onEnable() { }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }

    public Server getServer() { return server; }

    public Logger getLogger() { return logger; }

    public PluginCommand getCommand(String name) { return server.commands.get(name); }

    public InputStream getResource(String name) { return getClass().getClassLoader().getResourceAsStream(name); }

    /**
     * Gives null until reloadConfig runs, unlike Bukkit, which loads the file on first use.
     */
    public YamlConfiguration getConfig() { return config; }

    /** Copies the jar's config.yml to the data folder unless one is there. */
    public void saveDefaultConfig() {
        if (configFile.exists()) return;
        try (InputStream in = getResource("config.yml")) {
            configFile.getParentFile().mkdirs();
            Files.copy(in, configFile.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void reloadConfig() {
        try (Reader reader = Files.newBufferedReader(configFile.toPath())) {
            // Keys missing from the file fall back only to the caller's default here, whereas
            // Bukkit also sets the jar's config.yml as defaults.
            config = YamlConfiguration.loadConfiguration(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

package com.example;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Holds the messages of the language that config.yml names, read from lang/<language>.yml in the
 * jar.
 */
public class LanguageManager {

    private final YamlConfiguration messages;

    public LanguageManager(NoEntrance plugin) {
        String language = plugin.getConfig().getString("language", "CN");
        this.messages = YamlConfiguration.loadConfiguration(new InputStreamReader(
                plugin.getResource("lang/" + language + ".yml"), StandardCharsets.UTF_8));
    }

    public String get(String key) {
        return messages.getString(key);
    }
}

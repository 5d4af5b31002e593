// Stand-in for a player the game server knows by name, online or not, with an offline-mode UUID.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class OfflinePlayer {

    private final String name;

    public OfflinePlayer(String name) { this.name = name; }

    public String getName() { return name; }

    public UUID getUniqueId() { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)); }

    public boolean isWhitelisted() { return Bukkit.server.whitelist.contains(name); }

    public void setWhitelisted(boolean value) {
        if (value) Bukkit.server.whitelist.add(name); else Bukkit.server.whitelist.remove(name);
    }
}

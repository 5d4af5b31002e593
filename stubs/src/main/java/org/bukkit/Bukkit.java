// Stand-in for the game server's static API: it reads the one running Server.
package org.bukkit;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;

public final class Bukkit {

    public static Server server;

    public static World getWorld(String name) { return server.world.getName().equals(name) ? server.world : null; }

    public static Collection<Player> getOnlinePlayers() { return server.online.values(); }

    public static Player getPlayer(String name) { return server.online.get(name); }

    public static BanList getBanList(BanList.Type type) { return server.bans; }

    public static OfflinePlayer getOfflinePlayer(String name) {
        Player player = getPlayer(name);
        return player != null ? player : new OfflinePlayer(name);
    }

    /** The stand-in knows players by name: a UUID that no whitelisted name has is a player with no known name. */
    public static OfflinePlayer getOfflinePlayer(UUID id) {
        for (OfflinePlayer player : getWhitelistedPlayers()) if (player.getUniqueId().equals(id)) return player;
        return new OfflinePlayer(null);
    }

    public static Set<OfflinePlayer> getWhitelistedPlayers() {
        Set<OfflinePlayer> players = new LinkedHashSet<>();
        for (String name : server.whitelist) players.add(getOfflinePlayer(name));
        return players;
    }
}

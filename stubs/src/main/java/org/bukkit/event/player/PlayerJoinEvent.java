// Stand-in for the event of a player joining the game server.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public record PlayerJoinEvent(Player player) {

    public Player getPlayer() { return player; }
}

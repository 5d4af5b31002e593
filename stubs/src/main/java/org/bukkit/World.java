// Stand-in for a world of the game server.
package org.bukkit;

public record World(String name) {

    public String getName() { return name; }
}

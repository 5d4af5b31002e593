// Stand-in for a place in a world of the game server.
package org.bukkit;

public record Location(World world, double x, double y, double z, float yaw, float pitch) { }

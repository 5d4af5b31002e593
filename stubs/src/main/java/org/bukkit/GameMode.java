// Stand-in for the game server's game modes.
package org.bukkit;

public enum GameMode { SURVIVAL }

// Stand-in for the game server's mark of a class with event handlers.
package org.bukkit.event;

public interface Listener { }

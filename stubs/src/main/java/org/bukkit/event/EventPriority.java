// Stand-in for the order of event handlers: the lower run first.
package org.bukkit.event;

public enum EventPriority { NORMAL, HIGHEST }

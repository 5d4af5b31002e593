// Stand-in for a command of the game server, with the usage that plugin.yml declares.
package org.bukkit.command;

public class Command {

    private final String usage;

    public Command(String usage) { this.usage = usage; }

    public String getUsage() { return usage; }
}

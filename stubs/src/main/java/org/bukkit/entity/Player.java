// Stand-in for an online player: what the game server does to one is printed to its output.
package org.bukkit.entity;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public class Player extends OfflinePlayer implements CommandSender {

    public Player(String name) { super(name); }

    public boolean isOp() { return Bukkit.server.ops.contains(getName()); }

    /** noentrance.admin is declared "default: op", and so is every permission here. */
    public boolean hasPermission(String permission) { return isOp(); }

    public boolean isOnline() { return Bukkit.getPlayer(getName()) == this; }

    public void sendMessage(String message) { System.out.println("[" + getName() + "] " + message); }

    public void setGameMode(GameMode mode) { System.out.println(getName() + "'s game mode is now " + mode); }

    public void teleport(Location location) { System.out.println(getName() + " teleported to " + location); }

    public void kickPlayer(String reason) {
        Bukkit.server.online.remove(getName());
        System.out.println(getName() + " was kicked: " + reason);
    }

    public Spigot spigot() { return new Spigot(); }

    /** Chat components: their legacy text, then the command of each part that runs one on a click. */
    public class Spigot {

        public void sendMessage(BaseComponent component) { Player.this.sendMessage(component.toLegacyText() + clicks(component)); }

        private String clicks(BaseComponent component) {
            String clicks = component.getClickEvent() == null ? "" : " {" + component.getClickEvent().getValue() + "}";
            if (component.getExtra() != null) {
                for (BaseComponent extra : component.getExtra()) clicks += clicks(extra);
            }
            return clicks;
        }
    }
}

/*
 * Holds each player who joins without being whitelisted for a configurable number of seconds while
 * staff decide. On join it can force survival mode and teleport the player, logs console hints,
 * sends clickable allow/deny buttons to staff, and schedules a timeout task stored in
 * pendingPlayers under the player's UUID. NoeCommand reads that same map: a staff verdict cancels
 * and removes the entry, while an unanswered entry makes the task apply the configured timeout
 * action. banPlayer is shared by both paths.
 */
package com.example;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandExecutor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class NoEntrance extends JavaPlugin implements Listener, CommandExecutor {

    /**
     * Pending verifications keyed by player UUID. An entry exists only between a join and either a
     * staff verdict or the timeout firing, and both the task and NoeCommand check for its
     * presence.
     */
    private final Map<UUID, BukkitTask> pendingPlayers = new HashMap<>();
    private LanguageManager languageManager;

    public Map<UUID, BukkitTask> getPendingPlayers() { return pendingPlayers; }

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only if none exists, then reloads so getConfig reflects
        // the file on disk.
        saveDefaultConfig();
        reloadConfig();

        // 启动语言管理器
        this.languageManager = new LanguageManager(this);

        // The plugin registers itself as the listener, so onPlayerJoin below receives join events.
        getServer().getPluginManager().registerEvents(this, this);

        // getCommand returns null if "noe" is not declared in the plugin's descriptor, so that
        // declaration is required for this line to work.
        getCommand("noe").setExecutor(new NoeCommand(this, languageManager));

        getLogger().info("NoEntrance Loaded. Language: " + getConfig().getString("language", "CN") +
                "。Change the plugin settings:/plugin/NoEntrance/config.yml");
    }

    /**
     * HIGHEST priority makes this run after join handlers of lower priority.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        // Whitelisted players bypass verification entirely, so an allow verdict, which whitelists,
        // also exempts every later join.
        if (player.isWhitelisted()) {
            return;
        }

        int timeout = getConfig().getInt("timeout", 10);
        // A timeout of zero or less turns the gate off: no security measures, no messages and no
        // task.
        if (timeout <= 0) {
            return;
        }

        applySecurityMeasures(player);

        String name = player.getName();

        getLogger().info("=======================================================");
        getLogger().info(languageManager.get("console-log-request").replace("%player%", name));
        getLogger().info(languageManager.get("console-log-allow").replace("%player%", name));
        getLogger().info(languageManager.get("console-log-deny").replace("%player%", name));
        getLogger().info("=======================================================");

        if (getConfig().getBoolean("notify-ops", true)) {
            sendClickableMessageToOps(player.getName());
        }

        UUID uuid = player.getUniqueId();

        // The delay is seconds times 20 ticks, so a timeout of 10 gives 200 ticks. The task
        // captures the Player and its UUID, and acts only if the UUID is still pending, so a
        // verdict that removed the entry turns it into a no-op.
        BukkitTask task = new BukkitRunnable() {
            @Override
            public void run() {
                if (pendingPlayers.containsKey(uuid)) {
                    handleTimeout(player);
                    pendingPlayers.remove(uuid);
                }
            }
        }.runTaskLater(this, timeout * 20L);

        // Stored after scheduling. This is still in time because the task fires at least 20 ticks
        // later. A player who rejoins while pending gets a new timeout, so the earlier one is
        // cancelled.
        BukkitTask previous = pendingPlayers.put(uuid, task);
        if (previous != null) previous.cancel();
    }

    private void applySecurityMeasures(Player player) {
        // Both measures default to on when their keys are absent from the config.
        if (getConfig().getBoolean("security.force-survival", true)) {
            player.setGameMode(GameMode.SURVIVAL);
        }
        if (getConfig().getBoolean("security.teleport-enabled", true)) {
            String worldName = getConfig().getString("security.location.world", "world");
            World world = Bukkit.getWorld(worldName);
            // An unknown world name skips the teleport without a message, and absent coordinate
            // keys read as 0.0.
            if (world != null) {
                Location loc = new Location(world,
                        getConfig().getDouble("security.location.x"),
                        getConfig().getDouble("security.location.y"),
                        getConfig().getDouble("security.location.z"),
                        (float) getConfig().getDouble("security.location.yaw"),
                        (float) getConfig().getDouble("security.location.pitch"));
                player.teleport(loc);
            }
        }
    }

    /**
     * Builds the prompt once and sends the same components to every online player who is op or
     * holds noentrance.admin. The buttons run "/noe <name> allow" or "/noe <name> ban" as the
     * clicking player, and NoeCommand.onCommand handles them.
     */
    private void sendClickableMessageToOps(String playerName) {
        TextComponent separator = new TextComponent("§8================================================");

        String verifyMsg = languageManager.get("verify-request").replace("%player%", playerName);
        TextComponent infoLine = new TextComponent(languageManager.get("prefix") + verifyMsg);

        TextComponent actionHint = new TextComponent(languageManager.get("action-hint"));

        TextComponent yesBtn = new TextComponent(languageManager.get("btn-allow"));
        yesBtn.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/noe " + playerName + " allow"));
        yesBtn.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                new Content[]{new Text(languageManager.get("btn-allow-hover"))}));

        TextComponent space = new TextComponent("   §8|   ");

        TextComponent noBtn = new TextComponent(languageManager.get("btn-deny"));
        noBtn.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/noe " + playerName + " ban"));
        noBtn.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                new Content[]{new Text(languageManager.get("btn-deny-hover"))}));

        TextComponent buttonLine = new TextComponent("  ");
        buttonLine.addExtra(yesBtn);
        buttonLine.addExtra(space);
        buttonLine.addExtra(noBtn);

        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.isOp() || p.hasPermission("noentrance.admin")) {
                p.spigot().sendMessage(separator);
                p.spigot().sendMessage(infoLine);
                p.spigot().sendMessage(actionHint);
                p.spigot().sendMessage(buttonLine);
                p.spigot().sendMessage(separator);
            }
        }
    }

    private void handleTimeout(Player player) {
        // The configured action is upper-cased, so "ban" and "Ban" both match. Any value other
        // than BAN or WHITELIST does nothing here, and the caller still drops the pending entry.
        String action = getConfig().getString("timeout-action", "BAN").toUpperCase();

        if ("BAN".equals(action)) {
            banPlayer(player.getName(), languageManager.get("prefix") + languageManager.get("verify-timeout-ban"));
        } else if ("WHITELIST".equals(action)) {
            // Whitelisting here lets the player's next join skip verification.
            player.setWhitelisted(true);
            getLogger().info(languageManager.get("prefix") + languageManager.get("verify-timeout-white").replace("%player%", player.getName()));
        }
    }

    /**
     * Adds a name ban with a null expiry, which means it never ends, credited to "Console". Then
     * it kicks the player with the same reason if they are online.
     */
    public void banPlayer(String playerName, String reason) {
        Bukkit.getBanList(BanList.Type.NAME).addBan(playerName, reason, null, "Console");
        Player onlinePlayer = Bukkit.getPlayer(playerName);
        if (onlinePlayer != null && onlinePlayer.isOnline()) {
            // The kick is deferred to the next server tick through the scheduler rather than done
            // inline.
            new BukkitRunnable() {
                @Override
                public void run() {
                    onlinePlayer.kickPlayer(reason);
                }
            }.runTask(this);
        }
    }
}

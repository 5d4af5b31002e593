/*
 * Handles the /noe command for holders of noentrance.admin: verdicts on players held by
 * NoEntrance, list views of the name ban list, the whitelist and online players, and a
 * remove-and-ban action. A verdict looks the target up by name and proceeds only if its UUID is in
 * the plugin's pendingPlayers map, cancelling and removing that entry before whitelisting or
 * banning. Players get chat lines with clickable buttons and a navigation bar whose buttons re-run
 * /noe, so each view links to the others, while the console gets plain text with commands to type.
 * The remove and kick buttons route back into handleAction.
 */
package com.example;

import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.BanEntry;
import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class NoeCommand implements CommandExecutor {

    private final NoEntrance plugin;
    private final LanguageManager lang; // 依赖语言管理器

    public NoeCommand(NoEntrance plugin, LanguageManager lang) {
        this.plugin = plugin;
        this.lang = lang;
    }

    /**
     * Checks run in this order: permission, then a two-word verdict, then "action", then the list
     * views. An unknown subcommand gets a usage line for a player and no output for the console.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // 权限提示也使用多语言
        if (!sender.hasPermission("noentrance.admin")) {
            sender.sendMessage(lang.get("no-permission"));
            return true;
        }

        // Returning false makes Bukkit show the command's usage text from the plugin descriptor.
        if (args.length == 0) return false;

        // allow / ban 逻辑
        if (args.length >= 2) {
            // The verdict is checked before the subcommand, so any command whose second word is
            // allow or ban is read as a verdict on the first word. For example, "/noe action ban
            // x" targets a player named "action".
            String action = args[1].toLowerCase();
            if (action.equals("allow") || action.equals("ban")) {
                String targetName = args[0];
                // The name is resolved to a UUID to match the keys NoEntrance stored at join. A
                // name that was never held, or whose verdict or timeout has already happened,
                // fails the check below.
                OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(targetName);
                UUID uuid = offlinePlayer.getUniqueId();

                if (!plugin.getPendingPlayers().containsKey(uuid)) {
                    sender.sendMessage(lang.get("prefix") + lang.get("op-verify-fail"));
                    return true;
                }

                // Cancelling before removing stops the scheduled timeout from running at all.
                // Removal alone would also make it a no-op, since the task checks the map first.
                plugin.getPendingPlayers().get(uuid).cancel();
                plugin.getPendingPlayers().remove(uuid);

                if (action.equals("allow")) {
                    // Whitelisting means the player's later joins skip verification.
                    offlinePlayer.setWhitelisted(true);
                    sender.sendMessage(lang.get("prefix") + lang.get("op-verify-success").replace("%player%", targetName));
                } else {
                    // 封禁时的踢出原因也从lang获取
                    plugin.banPlayer(targetName, lang.get("kick-reason"));
                    sender.sendMessage(lang.get("prefix") + lang.get("op-verify-deny").replace("%player%", targetName));
                }
                return true;
            }
        }

        String subCommand = args[0].toLowerCase();

        // action / 基础指令
        if (subCommand.equals("action") && args.length >= 3) {
            handleAction(sender, args[1], args[2]);
            return true;
        }

        // Player senders get clickable components, which the console cannot use.
        if (sender instanceof Player) {
            Player p = (Player) sender;
            switch (subCommand) {
                case "blacklist": showBlacklistGUI(p); break;
                case "whitelist": showWhitelistGUI(p); break;
                case "players": showOnlineGUI(p); break;
                default: p.sendMessage("§cUsage: /noe <player> <allow|ban> or /noe <blacklist|whitelist|players>"); break;
            }
        } else {
            switch (subCommand) {
                case "blacklist": showBlacklistConsole(sender); break;
                case "whitelist": showWhitelistConsole(sender); break;
                case "players": showOnlineConsole(sender); break;
            }
        }
        return true;
    }

    private void showBlacklistGUI(Player p) {
        // Only name bans are listed. The count line uses the set's size, and the numbering follows
        // the set's iteration order starting at 1.
        Set<BanEntry> bans = Bukkit.getBanList(BanList.Type.NAME).getBanEntries();

        p.sendMessage("§8=========================================");
        p.sendMessage(lang.get("list-header-black"));

        p.sendMessage(lang.get("list-count-black").replace("%count%", String.valueOf(bans.size())));

        int i = 1;
        for (BanEntry entry : bans) {
            String name = entry.getTarget();
            TextComponent line = new TextComponent("§7" + i + ". §f" + name + "                          ");
            TextComponent btn = new TextComponent(lang.get("btn-remove"));
            // The remove button runs the server's /pardon as the clicking player.
            btn.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/pardon " + name));
            btn.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Content[]{new Text(lang.get("btn-remove-hover"))}));
            line.addExtra(btn);
            p.spigot().sendMessage(line);
            i++;
        }
        p.sendMessage("§8=========================================");
        sendNavBar(p);
        p.sendMessage("§8=========================================");
    }

    private void showWhitelistGUI(Player p) {
        Set<OfflinePlayer> whitelisted = Bukkit.getWhitelistedPlayers();

        p.sendMessage("§8=========================================");
        p.sendMessage(lang.get("list-header-white"));

        p.sendMessage(lang.get("list-count-white").replace("%count%", String.valueOf(whitelisted.size())));

        int i = 1;
        for (OfflinePlayer offlinePlayer : whitelisted) {
            String name = offlinePlayer.getName();
            // Whitelist entries with no known name are listed as "Unknown", and their button
            // carries the UUID instead.
            if (name == null) name = "Unknown";
            TextComponent line = new TextComponent("§7" + i + ". §f" + name + "                          ");
            TextComponent btn = new TextComponent(lang.get("btn-remove"));
            btn.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/noe action wl_remove_kick " + (offlinePlayer.getName() != null ? name : offlinePlayer.getUniqueId())));
            btn.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Content[]{new Text(lang.get("btn-remove-hover1"))}));
            line.addExtra(btn);
            p.spigot().sendMessage(line);
            i++;
        }
        p.sendMessage("§8=========================================");
        sendNavBar(p);
        p.sendMessage("§8=========================================");
    }

    private void showOnlineGUI(Player p) {
        // The count is read before iterating, so the count and the listed rows come from separate
        // calls.
        int count = Bukkit.getOnlinePlayers().size();

        p.sendMessage("§8=========================================");
        p.sendMessage(lang.get("list-header-online"));
        p.sendMessage(lang.get("list-count-online").replace("%count%", String.valueOf(count)));

        int i = 1;
        for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
            TextComponent line = new TextComponent("§7" + i + ". §f" + onlinePlayer.getName() + "                          ");
            TextComponent btn = new TextComponent(lang.get("btn-kick"));
            // The kick button uses the same wl_remove_kick action as the whitelist view, so it
            // also removes the player from the whitelist and bans them.
            btn.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/noe action wl_remove_kick " + onlinePlayer.getName()));
            btn.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Content[]{new Text(lang.get("btn-kick-hover"))}));
            line.addExtra(btn);
            p.spigot().sendMessage(line);
            i++;
        }
        p.sendMessage("§8=========================================");
        sendNavBar(p);
        p.sendMessage("§8=========================================");
    }

    /**
     * Sends one line with three buttons that re-run the list subcommands. Each label defaults to
     * fixed English text and is replaced by the localized "-1" text only when the "nav-bar" text
     * contains the matching "-2" text.
     */
    private void sendNavBar(Player p) {
        TextComponent nav = new TextComponent("");

        TextComponent bl = new TextComponent("§8[ §cBlacklist §8]");
        if (lang.get("nav-bar").contains(lang.get("nav-bar-blacklist-2"))) {
            bl = new TextComponent(lang.get("nav-bar-blacklist-1"));
        }
        bl.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/noe blacklist"));
        bl.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Content[]{new Text(lang.get("nav-bar-blacklist-tips"))}));

        // The same split component is added twice, once between each pair of buttons.
        TextComponent split = new TextComponent(" §7| ");

        TextComponent wl = new TextComponent("§8[ §aWhitelist §8]");
        if (lang.get("nav-bar").contains(lang.get("nav-bar-whitelist-2"))) {
            wl = new TextComponent(lang.get("nav-bar-whitelist-1"));
        }
        wl.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/noe whitelist"));
        wl.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Content[]{new Text(lang.get("nav-bar-whitelist-tips"))}));

        TextComponent ol = new TextComponent("§8[ §bOnline §8]");
        if (lang.get("nav-bar").contains(lang.get("nav-bar-online-2"))) {
            ol = new TextComponent(lang.get("nav-bar-online-1"));
        }
        ol.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/noe players"));
        ol.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Content[]{new Text(lang.get("nav-bar-online-tips"))}));

        nav.addExtra(bl);
        nav.addExtra(split);
        nav.addExtra(wl);
        nav.addExtra(split);
        nav.addExtra(ol);

        p.spigot().sendMessage(nav);
    }

    // --- 控制台模式 ---
    private void showBlacklistConsole(CommandSender sender) {
        // Console view of the same ban list, printing each target with a /pardon command to type
        // instead of a button.
        Set<BanEntry> bans = Bukkit.getBanList(BanList.Type.NAME).getBanEntries();

        sender.sendMessage("§f==================================================================================");
        sender.sendMessage(lang.get("terminal-blacklist"));
        sender.sendMessage(lang.get("terminal-blacklist-text1") + "[" + bans.size() + "]" + lang.get("terminal-blacklist-text2"));

        int i = 1;
        for (BanEntry entry : bans) {
            sender.sendMessage(i + "." + entry.getTarget() + lang.get("terminal-blacklist_or_whitelist-instruction") + "/pardon " + entry.getTarget());
            i++;
        }
        sender.sendMessage("§f==================================================================================");
    }

    private void showWhitelistConsole(CommandSender sender) {
        Set<OfflinePlayer> whitelisted = Bukkit.getWhitelistedPlayers();

        sender.sendMessage("§f==================================================================================");
        sender.sendMessage(lang.get("terminal-whitelist"));
        sender.sendMessage(lang.get("terminal-whitelist-text1") + "[" + whitelisted.size() + "]" + lang.get("terminal-whitelist-text2"));

        int i = 1;
        for (OfflinePlayer offlinePlayer : whitelisted) {
            // Unlike the player view, an entry with no known name prints "Unknown" in both
            // suggested commands.
            String name = offlinePlayer.getName() != null ? offlinePlayer.getName() : "Unknown";
            sender.sendMessage(i + "." + name + lang.get("terminal-blacklist_or_whitelist-instruction") + "/whitelist remove " + name + lang.get("terminal-ban-instruction") + "/ban " + name);
            i++;
        }
        sender.sendMessage("§f==================================================================================");
    }

    private void showOnlineConsole(CommandSender sender) {
        sender.sendMessage("§f=====================================================================================");
        sender.sendMessage(lang.get("terminal-online"));
        sender.sendMessage(lang.get("terminal-online-text1") + "[" + Bukkit.getOnlinePlayers().size() + "]" + lang.get("terminal-online-text2"));

        int i = 1;
        for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
            // Each online player is listed with a suggested /ban command.
            sender.sendMessage(i + "." + onlinePlayer.getName() + lang.get("terminal-ban-instruction") + "/ban " + onlinePlayer.getName());
            i++;
        }
        sender.sendMessage("§f=====================================================================================");
    }

    private void handleAction(CommandSender sender, String action, String targetName) {
        // Only wl_remove_kick is recognized. Other actions do nothing, though onCommand still
        // returns true.
        if (action.equalsIgnoreCase("wl_remove_kick")) {
            // A name is at most 16 characters, so 36 means the UUID of an entry with no known name.
            OfflinePlayer target = targetName.length() == 36 ? Bukkit.getOfflinePlayer(UUID.fromString(targetName)) : Bukkit.getOfflinePlayer(targetName);
            // Removes the target from the whitelist, adds a name ban on the raw argument credited
            // to the sender, and kicks by that argument if a player with that name is online.
            target.setWhitelisted(false);
            Bukkit.getBanList(BanList.Type.NAME).addBan(targetName, lang.get("Tips"), null, sender.getName());
            Player onlineTarget = Bukkit.getPlayer(targetName);
            if (onlineTarget != null && onlineTarget.isOnline()) {
                onlineTarget.kickPlayer(lang.get("Tips-2"));
            }
            // The confirmation echoes the raw argument, which is the UUID for an entry with no
            // known name.
            sender.sendMessage(lang.get("prefix") + lang.get("Tips-3") + targetName);
        }
    }
}

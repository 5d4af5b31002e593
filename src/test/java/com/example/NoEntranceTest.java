/*
 * Drives the NoEntrance plug-in end to end through the stub server. Each test calls start, which
 * writes an optional config.yml into a fresh temporary server folder, loads the plug-in through
 * the test's class loader and makes Alice an online, whitelisted op. Console lines go in through
 * run and time passes through ticks. Assertions read the captured standard output, where the stub
 * prints player messages, kicks, teleports and console replies, or they read the server's
 * whitelist, bans, online map and task list directly. start swaps System.out for a buffer, and
 * restoreOutput puts it back after each test.
 */
package com.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.BanEntry;
import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Loads the plug-in in the stand-in server as the host does, then joins players, runs console
 * lines and passes ticks. Alice is an op on the whitelist and online.
 */
class NoEntranceTest {

    /**
     * Kept from class load so restoreOutput can restore the real stream that start replaces.
     */
    private static final PrintStream STDOUT = System.out;
    private static final String PREFIX = "§8[§6NoEntrance§8] §r";

    /**
     * JUnit gives each test a new empty folder, so each server starts with no config.yml.
     */
    @TempDir
    Path folder;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /** Writes the owner's config.yml when one is given; returns what loading printed. */
    private String start(String config) throws Exception {
        // The stub JavaPlugin reads plugins/<name>/config.yml under the server folder, with the
        // name taken from plugin.yml.
        Path file = folder.resolve("plugins/NoEntrance/config.yml");
        // With null nothing is written, so enabling the plug-in copies the jar's default
        // config.yml, as the first test checks.
        if (config != null) {
            Files.createDirectories(file.getParent());
            Files.writeString(file, config);
        }
        out.reset();
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        // A new Server replaces Bukkit.server, so a second start within a test drops the earlier
        // players, whitelist, bans and tasks.
        new Server(folder.toFile()).load(getClass().getClassLoader());
        String log = out.toString(StandardCharsets.UTF_8);
        // Whitelisting Alice before her join keeps her from being held, as the Dan case shows; the
        // log was read first, so it excludes these lines.
        run("op Alice", "whitelist add Alice", "join Alice");
        return log;
    }

    private String run(String... lines) throws Exception {
        out.reset();
        // Server.console treats join, quit, op and "as <name> <command>" as stub commands, and
        // runs anything else as the console.
        for (String line : lines) Bukkit.server.console(line);
        return out.toString(StandardCharsets.UTF_8);
    }

    private void ticks(int count) {
        // The stub counts twenty ticks to a second, so timeout: 1 falls due on the twentieth tick.
        for (int i = 0; i < count; i++) Bukkit.server.tick();
    }

    private BanEntry ban(String name) {
        return Bukkit.getBanList(BanList.Type.NAME).getBanEntries().stream()
                .filter(entry -> entry.getTarget().equals(name)).findFirst().orElse(null);
    }

    @AfterEach
    void restoreOutput() {
        System.setOut(STDOUT);
    }

    @Test
    void loadWritesDefaultConfigAndLogsLanguage() throws Exception {
        assertTrue(start(null).startsWith("[NoEntrance] NoEntrance Loaded. Language: CN"));
        // The relative path assumes the project root is the working directory; the copy must match
        // the resource file exactly.
        assertEquals(Files.readString(Path.of("src/main/resources/config.yml")),
                Files.readString(folder.resolve("plugins/NoEntrance/config.yml")));
    }

    @Test
    void joinHoldsPlayerAndSendsOpsTheButtons() throws Exception {
        start(null);
        String out = run("join Bob");
        assertTrue(out.contains("Bob's game mode is now SURVIVAL"));
        assertTrue(out.contains("Bob teleported to Location[world=World[name=world]"));
        // Console replies come as plain text, while Alice gets chat buttons, which the stub prints
        // as text followed by each click command in braces.
        assertTrue(out.contains("[NoEntrance] 允许进入请输入: noe Bob allow\n[NoEntrance] 封禁请输入: noe Bob ban"));
        assertTrue(out.contains("[Alice] ") && out.contains("[封禁] {/noe Bob allow} {/noe Bob ban}"));
    }

    @Test
    void whitelistedPlayerOrTimeoutOffIsNotHeld() throws Exception {
        start(null);
        run("whitelist add Dan");
        // Output holding only the join line means the plug-in neither held Dan nor announced him.
        assertEquals("Dan joined the game", run("join Dan").strip());
        // The new server has forgotten Dan, and Bob is not whitelisted, so only timeout: 0 keeps
        // him from being held.
        start("timeout: 0");
        assertEquals("Bob joined the game", run("join Bob").strip());
    }

    @Test
    void unknownWorldSkipsTeleportAndNotifyOpsFalseSendsNothing() throws Exception {
        // The stub knows only a world named world, so nether resolves to null: the teleport is
        // skipped, but the game mode is still set.
        start("notify-ops: false\nsecurity:\n  location:\n    world: nether\n");
        String out = run("join Bob");
        assertTrue(out.contains("Bob's game mode is now SURVIVAL"));
        assertFalse(out.contains("teleported"));
        assertFalse(out.contains("[Alice]"));
    }

    @Test
    void timeoutBansThenKicksOnNextTick() throws Exception {
        start("timeout: 1");
        run("join Bob");
        // With timeout: 1 there is no ban after 19 ticks and a ban on the 20th; the kick is a
        // separate task that runs one tick later.
        ticks(19);
        assertNull(ban("Bob"));
        ticks(1);
        assertEquals(PREFIX + "§c验证超时，你已被封禁。", ban("Bob").getReason());
        assertNotNull(Bukkit.getPlayer("Bob"));
        ticks(1);
        assertNull(Bukkit.getPlayer("Bob"));
    }

    @Test
    void timeoutWhitelistsOrDoesNothingForOtherActions() throws Exception {
        start("timeout: 1\ntimeout-action: whitelist");
        run("join Bob");
        ticks(19);
        assertFalse(Bukkit.getOfflinePlayer("Bob").isWhitelisted());
        ticks(1);
        assertTrue(Bukkit.getOfflinePlayer("Bob").isWhitelisted());
        // KICK is neither of the actions tested above, and 40 ticks, twice the timeout, leave Carl
        // online, unlisted and unbanned.
        start("timeout: 1\ntimeout-action: KICK");
        run("join Carl");
        ticks(40);
        assertFalse(Bukkit.getOfflinePlayer("Carl").isWhitelisted());
        assertNull(ban("Carl"));
        assertNotNull(Bukkit.getPlayer("Carl"));
    }

    @Test
    void allowWhitelistsAndCancelsTimeout() throws Exception {
        start(null);
        run("join Bob");
        assertEquals("[Alice] " + PREFIX + "§a已允许 Bob 进入服务器。", run("as Alice /noe Bob allow").strip());
        assertTrue(Bukkit.getOfflinePlayer("Bob").isWhitelisted());
        // An empty task list shows that the pending timeout was cancelled rather than left to run.
        assertTrue(Bukkit.server.tasks.isEmpty());
        // The second allow is refused because Bob has already left the pending list.
        assertEquals(PREFIX + "§c该玩家不在待验证列表中。", run("noe Bob allow").strip());
    }

    @Test
    void banBansKicksOnNextTickAndCancelsTimeout() throws Exception {
        start(null);
        run("join Bob");
        assertTrue(run("noe Bob ban").contains("§c已封禁 Bob。"));
        // This reason differs from the timeout ban's reason, and Bob stays online until the next
        // tick.
        assertEquals("§c你未通过管理员验证。", ban("Bob").getReason());
        assertNotNull(Bukkit.getPlayer("Bob"));
        ticks(1);
        assertNull(Bukkit.getPlayer("Bob"));
        assertTrue(Bukkit.server.tasks.isEmpty());
    }

    @Test
    void blacklistShowsPardonButtonsOrCommands() throws Exception {
        start(null);
        run("ban Carl");
        // Carl was banned offline with the stub's ban command; Alice's reply carries a pardon
        // button, while the console's reply has a typed pardon command.
        String out = run("as Alice /noe blacklist");
        assertTrue(out.contains("1. §fCarl") && out.contains("{/pardon Carl}"));
        assertTrue(out.contains("{/noe blacklist} {/noe whitelist} {/noe players}"));
        assertTrue(run("noe blacklist").contains("共[1]名玩家被封禁\n1.Carl  移除请输入: /pardon Carl\n"));
    }

    @Test
    void whitelistShowsRemoveButtonsOrCommands() throws Exception {
        start(null);
        String out = run("as Alice /noe whitelist");
        assertTrue(out.contains("§a§l白名单") && out.contains("1. §fAlice                          §f§c[移除] {/noe action wl_remove_kick Alice}"));
        assertTrue(run("noe whitelist").contains("1.Alice  移除请输入: /whitelist remove Alice  封禁请输入: /ban Alice\n"));
    }

    @Test
    void playersShowsKickButtonsOrCommands() throws Exception {
        start(null);
        run("join Bob");
        assertTrue(run("as Alice /noe players").contains("2. §fBob                          §f§c[踢出] {/noe action wl_remove_kick Bob}"));
        assertTrue(run("noe players").contains("当前在线[2]人\n1.Alice  封禁请输入: /ban Alice\n2.Bob  封禁请输入: /ban Bob\n"));
    }

    @Test
    void removeKickUnwhitelistsBansAsSenderAndKicksAtOnce() throws Exception {
        start(null);
        run("whitelist add Bob", "join Bob");
        String out = run("as Alice /noe action wl_remove_kick Bob");
        assertFalse(Bukkit.getOfflinePlayer("Bob").isWhitelisted());
        // The source is the sender's name, so the ban is made as Alice, and Bob is kicked at once,
        // with no tick.
        assertEquals("Alice", ban("Bob").getSource());
        assertNull(Bukkit.getPlayer("Bob"));
        assertTrue(out.contains("[Alice] " + PREFIX + "§a已移出白名单、封禁并踢出: Bob"));
    }

    @Test
    void guardsAnswerNoPermissionAndUsage() throws Exception {
        start(null);
        run("join Bob");
        assertEquals("[Bob] §c你没有权限使用此命令。", run("as Bob /noe players").strip());
        // A bare noe prints the plugin.yml usage, which the stub shows when the executor returns
        // false; an unknown argument gets the plug-in's own usage line instead.
        assertEquals("/noe <player> <allow|ban>\n/noe <blacklist|whitelist|players>", run("noe").strip());
        assertEquals("[Alice] §cUsage: /noe <player> <allow|ban> or /noe <blacklist|whitelist|players>", run("as Alice /noe foo").strip());
    }

    @Test
    void languageSettingPicksEnglishMessages() throws Exception {
        // language: EN makes LanguageManager read lang/EN.yml from the jar.
        assertTrue(start("language: EN").startsWith("[NoEntrance] NoEntrance Loaded. Language: EN"));
        assertTrue(run("join Bob").contains("[NoEntrance] To let them in, type: noe Bob allow"));
    }
}

// Stand-in for the game server's list of name bans.
package org.bukkit;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class BanList {

    public enum Type { NAME }

    public final Map<String, BanEntry> entries = new LinkedHashMap<>();

    /**
     * Ignores expires, unlike Bukkit, which keeps it on the entry.
     */
    public BanEntry addBan(String target, String reason, Date expires, String source) {
        BanEntry entry = new BanEntry(target, reason, source);
        entries.put(target, entry);
        return entry;
    }

    public Set<BanEntry> getBanEntries() { return new LinkedHashSet<>(entries.values()); }
}

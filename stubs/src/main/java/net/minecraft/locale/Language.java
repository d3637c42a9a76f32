// Stand-in for Minecraft's Language: the translations the host loaded (the mod's en_us.json and
// the host's item and enchantment names).
package net.minecraft.locale;

import java.util.HashMap;
import java.util.Map;

public final class Language {
    private static final Map<String, String> ENTRIES = new HashMap<>();

    private Language() {
    }

    public static void put(String key, String value) {
        ENTRIES.put(key, value);
    }

    public static String get(String key) {
        return ENTRIES.getOrDefault(key, key);
    }
}

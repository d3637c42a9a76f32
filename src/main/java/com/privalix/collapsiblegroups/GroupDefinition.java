/*
 * Holds one configurable item group as public fields with defaults. normalize repairs blank, null
 * or out-of-range values in place and returns true if it altered anything. resolvedCycleTicks
 * falls back to the shared GroupSettings value when the group sets none. pattern builds a group
 * matched by a single pattern string.
 */
package com.privalix.collapsiblegroups;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class GroupDefinition {
    public String id = "group";
    public String name = "Group";
    public String display_name = "";
    public String display_tag = "";
    public boolean enabled = true;
    public String icon = "minecraft:barrier";
    public boolean cycle_variants = true;
    /**
     * -1 means the value comes from GroupSettings; normalize clamps any other value to 1..1200.
     */
    public int cycle_ticks = -1;
    public boolean show_group_overlay = true;
    public List<String> items = new ArrayList<>();
    public List<String> tags = new ArrayList<>();
    public List<String> patterns = new ArrayList<>();
    public List<String> names = new ArrayList<>();
    public boolean start_collapsed = true;

    /**
     * display_name is set to the same name, so it starts non-blank; every other field keeps its
     * default.
     */
    public static GroupDefinition pattern(String id, String name, String icon, String pattern) {
        GroupDefinition definition = new GroupDefinition();
        definition.id = id;
        definition.name = name;
        definition.display_name = name;
        definition.icon = icon;
        definition.patterns.add(pattern);
        return definition;
    }

    /**
     * Order matters: id is repaired before name and name before display_name, because each falls
     * back to the one before it.
     */
    public boolean normalize(boolean legacyConfig) {
        boolean changed = false;
        if (id == null || id.isBlank()) {
            id = "group";
            changed = true;
        }
        if (name == null || name.isBlank()) {
            name = id;
            changed = true;
        }
        if (display_name == null || display_name.isBlank()) {
            display_name = defaultDisplayName(id, name);
            changed = true;
        }
        if (display_tag == null) {
            display_tag = "";
            changed = true;
        }
        if (icon == null || icon.isBlank()) {
            icon = "minecraft:barrier";
            changed = true;
        }
        // In a legacy config, exactly 30 or 15 is reset to -1, so the group then follows
        // GroupSettings.
        if (legacyConfig && (cycle_ticks == 30 || cycle_ticks == 15)) {
            cycle_ticks = -1;
            changed = true;
        }
        if (cycle_ticks != -1) {
            // Example: 0 or -5 becomes 1, 5000 becomes 1200, 40 stays 40.
            int normalizedCycleTicks = Math.max(1, Math.min(1200, cycle_ticks));
            if (normalizedCycleTicks != cycle_ticks) {
                cycle_ticks = normalizedCycleTicks;
                changed = true;
            }
        }
        if (items == null) {
            items = new ArrayList<>();
            changed = true;
        }
        if (tags == null) {
            tags = new ArrayList<>();
            changed = true;
        }
        if (patterns == null) {
            patterns = new ArrayList<>();
            changed = true;
        }
        if (names == null) {
            names = new ArrayList<>();
            changed = true;
        }
        // The lenient read of groups.json5 turns a trailing comma in a list into a null entry.
        changed |= items.removeIf(Objects::isNull) | tags.removeIf(Objects::isNull)
                | patterns.removeIf(Objects::isNull) | names.removeIf(Objects::isNull);
        // The | operators above do not short-circuit, so all four lists are cleaned even after an
        // earlier one reports a removal.
        return changed;
    }

    /**
     * settings is only read when cycle_ticks is -1.
     */
    public int resolvedCycleTicks(GroupSettings settings) {
        return cycle_ticks == -1 ? settings.cycle_ticks : cycle_ticks;
    }

    /**
     * Only three fixed ids get a built-in label; any other id uses fallbackName, which normalize
     * passes as the already-repaired name.
     */
    private static String defaultDisplayName(String id, String fallbackName) {
        return switch (id) {
            case "minecraft_wool" -> "Wool Blocks";
            case "minecraft_concrete" -> "Concrete Blocks";
            case "minecraft_terracotta" -> "Terracotta Blocks";
            default -> fallbackName;
        };
    }
}

/*
 * Holds the grouping configuration (a version number, a settings object and a list of group
 * definitions) and brings a stored copy up to date. normalize fills in missing parts, hands the
 * settings and each group to their own normalize methods, and, when the stored version is older
 * than the current one, calls migrateBuiltInGroups. That migration rebuilds the built-in list
 * through createBuiltInGroups and merges it into the stored groups by id. createDefaults builds a
 * fresh config from the same built-in list, so defaults and migration share one source of built-in
 * groups. config_version must hold the stored value when normalize is called, because normalize
 * records it and then overwrites it.
 */
package com.privalix.collapsiblegroups;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields are public and can be replaced directly, including with null, which is why normalize
 * checks settings and groups for null before using them.
 */
public final class GroupConfig
{
    /**
     * Version written into every normalized config. Raising it makes the next normalize of any
     * older config run the built-in migration, which resets built-in groups' tags and clears their
     * items, patterns and names.
     */
    private static final int CURRENT_CONFIG_VERSION = 12;

    /**
     * Defaults to the current version, so a freshly constructed config, including one from
     * createDefaults, counts as up to date and is never migrated.
     */
    public int config_version = CURRENT_CONFIG_VERSION;
    public GroupSettings settings = new GroupSettings();
    /**
     * Starts empty. createDefaults fills it, and normalize may append built-in groups that are
     * missing from it. Null entries are tolerated: normalize and findById skip them.
     */
    public List<GroupDefinition> groups = new ArrayList<>();

    /**
     * Returns true when this method or any nested normalize call replaced or adjusted something,
     * and false when the config was already in its current form.
     */
    public boolean normalize()
    {
        // Collects every reason for a change; each step below ORs its own result into it.
        boolean changed = false;
        // Captured before the version is reset below. Without this copy the migration check would
        // always see the current version, and the migration would never run.
        int previousVersion = this.config_version;
        // Configs stored below version 4 are flagged as legacy, and the flag is passed to each
        // group's normalize. A config stored at version 3 gives true; one at version 4 or later
        // gives false.
        boolean legacyConfig = previousVersion < 4;

        // Any mismatch counts as a change, including a stored version newer than the current one.
        // For example, 13 becomes 12, but 13 is not below 12, so that case resets the number
        // without running the migration.
        if (this.config_version != CURRENT_CONFIG_VERSION)
        {
            this.config_version = CURRENT_CONFIG_VERSION;
            changed = true;
        }

        // A null settings object is replaced by a new default one before it is normalized, so the
        // call below never runs on null.
        if (this.settings == null)
        {
            this.settings = new GroupSettings();
            changed = true;
        }

        // The |= form always evaluates its right side, so the settings are normalized even when an
        // earlier step has already found a change.
        changed |= this.settings.normalize();

        // Same null guard for the list, so the loop and the migration below always have a list to
        // work on.
        if (this.groups == null)
        {
            this.groups = new ArrayList<>();
            changed = true;
        }

        // Groups are normalized before the migration. Any group that migrateBuiltInGroups updates
        // or appends in this same call does not pass through group.normalize.
        for (GroupDefinition group : this.groups)
        {
            if (group != null)
            {
                // Null entries are left in the list as they are; only real groups are normalized.
                changed |= group.normalize(legacyConfig);
            }
        }

        // For example, a config stored at 11 is migrated and one stored at 12 is not, even though
        // both end at version 12.
        if (previousVersion < CURRENT_CONFIG_VERSION)
        {
            changed |= migrateBuiltInGroups(this.groups);
        }

        // True if the version, the settings, any group or the built-in merge changed anything.
        return changed;
    }

    /**
     * Builds a config whose version already equals the current one and whose groups are the full
     * built-in list. Calling normalize on it therefore skips the migration.
     */
    public static GroupConfig createDefaults()
    {
        GroupConfig config = new GroupConfig();
        // Adds to the empty list that the field initializer created, so the result holds exactly
        // the built-in groups.
        config.groups.addAll(createBuiltInGroups());
        return config;
    }

    /**
     * Returns a new list of new GroupDefinition objects on every call, so callers can modify or
     * keep the results without affecting other calls. The list order is the default group order,
     * and it is also the order in which migration appends missing groups. The ids are the keys
     * that migration matches against stored groups. Renaming one here leaves stored copies under
     * the old id untouched and adds a new group under the new id.
     */
    private static List<GroupDefinition> createBuiltInGroups()
    {
        List<GroupDefinition> groups = new ArrayList<>();

        // Each call passes the id, the display name, the icon item id and the single tag that
        // fills the group.
        groups.add(tagGroup("minecraft_wool", "Wool Blocks", "minecraft:white_wool", "collapsible_groups:wool_blocks"));
        groups.add(tagGroup("minecraft_carpet", "Wool Carpets", "minecraft:white_carpet", "minecraft:wool_carpets"));
        groups.add(tagGroup("wool_slabs", "Wool Slabs", "wool_collection:white_wool_slab", "forge:slabs/wool"));
        groups.add(tagGroup("wool_vertical_slabs", "Wool Vertical Slabs", "v_slab_compat:wool_collection/white_wool_vertical_slab", "collapsible_groups:wool_vertical_slabs"));
        groups.add(tagGroup("wool_stairs", "Wool Stairs", "wool_collection:white_wool_stairs", "forge:stairs/wool"));
        groups.add(tagGroup("wool_walls", "Wool Walls", "wool_collection:white_wool_wall", "forge:walls/wool"));
        groups.add(tagGroup("wool_fences", "Wool Fences", "wool_collection:white_wool_fence", "forge:fences/wool"));
        groups.add(tagGroup("wool_fence_gates", "Wool Fence Gates", "wool_collection:white_wool_fence_gate", "forge:fence_gates/wool"));
        groups.add(tagGroup("wool_pressure_plates", "Wool Pressure Plates", "wool_collection:white_wool_pressure_plate", "forge:pressure_plates/wool"));
        groups.add(tagGroup("wool_buttons", "Wool Buttons", "wool_collection:white_wool_button", "forge:buttons/wool"));
        groups.add(tagGroup("minecraft_beds", "Beds", "minecraft:white_bed", "minecraft:beds"));
        groups.add(tagGroup("minecraft_stained_glass", "Stained Glass", "minecraft:white_stained_glass", "collapsible_groups:stained_glass"));
        groups.add(tagGroup("minecraft_stained_glass_panes", "Stained Glass Panes", "minecraft:white_stained_glass_pane", "collapsible_groups:stained_glass_panes"));
        groups.add(tagGroup("alive_corals", "Living Corals", "minecraft:tube_coral_block", "collapsible_groups:alive_corals"));
        groups.add(tagGroup("dead_corals", "Dead Corals", "minecraft:dead_tube_coral_block", "collapsible_groups:dead_corals"));
        groups.add(tagGroup("minecraft_concrete", "Concrete Blocks", "minecraft:white_concrete", "collapsible_groups:concrete_blocks"));
        groups.add(tagGroup("minecraft_concrete_powder", "Concrete Powders", "minecraft:white_concrete_powder", "collapsible_groups:concrete_powders"));
        groups.add(tagGroup("dye_the_world_concrete_slabs", "Concrete Slabs", "moreconcrete:white_concrete_slab", "collapsible_groups:concrete_slabs"));
        groups.add(tagGroup("concrete_vertical_slabs", "Concrete Vertical Slabs", "v_slab_compat:moreconcrete/white_concrete_vertical_slab", "collapsible_groups:concrete_vertical_slabs"));
        groups.add(tagGroup("concrete_stairs", "Concrete Stairs", "moreconcrete:white_concrete_stairs", "collapsible_groups:concrete_stairs"));
        groups.add(tagGroup("concrete_walls", "Concrete Walls", "moreconcrete:white_concrete_wall", "collapsible_groups:concrete_walls"));
        groups.add(tagGroup("concrete_fences", "Concrete Fences", "moreconcrete:white_concrete_fence", "collapsible_groups:concrete_fences"));
        groups.add(tagGroup("concrete_fence_gates", "Concrete Fence Gates", "moreconcrete:white_concrete_fence_gate", "collapsible_groups:concrete_fence_gates"));
        groups.add(tagGroup("concrete_pressure_plates", "Concrete Pressure Plates", "moreconcrete:white_concrete_pressure_plate", "collapsible_groups:concrete_pressure_plates"));
        groups.add(tagGroup("concrete_buttons", "Concrete Buttons", "moreconcrete:white_concrete_button", "collapsible_groups:concrete_buttons"));
        groups.add(tagGroup("concrete_levers", "Concrete Levers", "moreconcrete:white_concrete_lever", "collapsible_groups:concrete_levers"));
        groups.add(tagGroup("minecraft_terracotta", "Terracotta Blocks", "minecraft:white_terracotta", "collapsible_groups:terracotta_blocks"));
        groups.add(tagGroup("glazed_terracotta", "Glazed Terracotta", "minecraft:white_glazed_terracotta", "collapsible_groups:glazed_terracotta"));
        groups.add(tagGroup("dye_the_world_terracotta_slabs", "Terracotta Slabs", "clayworks:white_terracotta_slab", "collapsible_groups:terracotta_slabs"));
        groups.add(tagGroup("terracotta_vertical_slabs", "Terracotta Vertical Slabs", "v_slab_compat:clayworks/white_terracotta_vertical_slab", "collapsible_groups:terracotta_vertical_slabs"));
        groups.add(tagGroup("terracotta_stairs", "Terracotta Stairs", "clayworks:white_terracotta_stairs", "collapsible_groups:terracotta_stairs"));
        groups.add(tagGroup("terracotta_walls", "Terracotta Walls", "clayworks:white_terracotta_wall", "collapsible_groups:terracotta_walls"));
        groups.add(tagGroup("terracotta_bricks", "Terracotta Bricks", "clayworks:white_terracotta_bricks", "collapsible_groups:terracotta_bricks"));
        groups.add(tagGroup("chiseled_terracotta_bricks", "Chiseled Terracotta Bricks", "dye_the_world:chiseled_white_terracotta_bricks", "collapsible_groups:chiseled_terracotta_bricks"));
        groups.add(tagGroup("terracotta_brick_slabs", "Terracotta Brick Slabs", "clayworks:white_terracotta_brick_slab", "collapsible_groups:terracotta_brick_slabs"));
        groups.add(tagGroup("terracotta_brick_vertical_slabs", "Terracotta Brick Vertical Slabs", "v_slab_compat:clayworks/white_terracotta_brick_vertical_slab", "collapsible_groups:terracotta_brick_vertical_slabs"));
        groups.add(tagGroup("terracotta_brick_stairs", "Terracotta Brick Stairs", "clayworks:white_terracotta_brick_stairs", "collapsible_groups:terracotta_brick_stairs"));
        groups.add(tagGroup("terracotta_brick_walls", "Terracotta Brick Walls", "clayworks:white_terracotta_brick_wall", "collapsible_groups:terracotta_brick_walls"));
        groups.add(tagGroup("painted_bricks", "Painted Bricks", "paintable:white_painted_bricks", "collapsible_groups:painted_bricks"));
        groups.add(tagGroup("painted_brick_slabs", "Painted Brick Slabs", "paintable:white_painted_brick_slab", "collapsible_groups:painted_brick_slabs"));
        groups.add(tagGroup("painted_brick_vertical_slabs", "Painted Brick Vertical Slabs", "v_slab_compat:paintable/white_painted_brick_vertical_slab", "collapsible_groups:painted_brick_vertical_slabs"));
        groups.add(tagGroup("painted_brick_stairs", "Painted Brick Stairs", "paintable:white_painted_brick_stairs", "collapsible_groups:painted_brick_stairs"));
        groups.add(tagGroup("painted_brick_walls", "Painted Brick Walls", "paintable:white_painted_brick_wall", "collapsible_groups:painted_brick_walls"));
        groups.add(tagGroup("painted_mud_bricks", "Painted Mud Bricks", "paintable:white_painted_mud_bricks", "collapsible_groups:painted_mud_bricks"));
        groups.add(tagGroup("painted_mud_brick_slabs", "Painted Mud Brick Slabs", "paintable:white_painted_mud_brick_slab", "collapsible_groups:painted_mud_brick_slabs"));
        groups.add(tagGroup("painted_mud_brick_vertical_slabs", "Painted Mud Brick Vertical Slabs", "v_slab_compat:paintable/white_painted_mud_brick_vertical_slab", "collapsible_groups:painted_mud_brick_vertical_slabs"));
        groups.add(tagGroup("painted_mud_brick_stairs", "Painted Mud Brick Stairs", "paintable:white_painted_mud_brick_stairs", "collapsible_groups:painted_mud_brick_stairs"));
        groups.add(tagGroup("painted_mud_brick_walls", "Painted Mud Brick Walls", "paintable:white_painted_mud_brick_wall", "collapsible_groups:painted_mud_brick_walls"));
        groups.add(tagGroup("terracotta_shingles", "Terracotta Shingles", "quark:white_shingles", "collapsible_groups:terracotta_shingles"));
        groups.add(tagGroup("terracotta_shingle_slabs", "Terracotta Shingle Slabs", "quark:white_shingles_slab", "collapsible_groups:terracotta_shingle_slabs"));
        groups.add(tagGroup("terracotta_shingle_stairs", "Terracotta Shingle Stairs", "quark:white_shingles_stairs", "collapsible_groups:terracotta_shingle_stairs"));
        groups.add(tagGroup("terracotta_shingle_vertical_slabs", "Terracotta Shingle Vertical Slabs", "quark:white_shingles_vertical_slab", "collapsible_groups:terracotta_shingle_vertical_slabs"));
        groups.add(tagGroup("minecraft_candles", "Candles", "minecraft:white_candle", "collapsible_groups:candles"));
        groups.add(tagGroup("minecraft_shulker_boxes", "Shulker Boxes", "minecraft:white_shulker_box", "collapsible_groups:shulker_boxes"));
        groups.add(tagGroup("minecraft_banners", "Banners", "minecraft:white_banner", "minecraft:banners"));
        groups.add(tagGroup("minecraft_paintings", "Paintings", "minecraft:painting", "collapsible_groups:paintings"));
        groups.add(tagGroup("minecraft_boats", "Boats", "minecraft:oak_boat", "collapsible_groups:boats"));
        groups.add(tagGroup("minecraft_tipped_arrows", "Tipped Arrows", "minecraft:tipped_arrow", "collapsible_groups:tipped_arrows"));
        groups.add(tagGroup("minecraft_suspicious_stews", "Suspicious Stews", "minecraft:suspicious_stew", "collapsible_groups:suspicious_stews"));
        groups.add(tagGroup("music_discs", "Music Discs", "minecraft:music_disc_13", "collapsible_groups:music_discs"));
        groups.add(tagGroup("goat_horns", "Goat Horns", "minecraft:goat_horn", "collapsible_groups:goat_horns"));
        groups.add(tagGroup("banner_patterns", "Banner Patterns", "minecraft:flower_banner_pattern", "collapsible_groups:banner_patterns"));
        groups.add(tagGroup("smithing_templates", "Smithing Templates", "minecraft:coast_armor_trim_smithing_template", "collapsible_groups:smithing_templates"));
        groups.add(tagGroup("dyes", "Dyes", "minecraft:white_dye", "forge:dyes"));
        groups.add(tagGroup("pottery_sherds", "Pottery Sherds", "minecraft:angler_pottery_sherd", "collapsible_groups:pottery_sherds"));
        groups.add(tagGroup("another_furniture_sofas", "Sofas", "another_furniture:white_sofa", "another_furniture:sofas"));
        groups.add(tagGroup("another_furniture_stools", "Stools", "another_furniture:white_stool", "another_furniture:stools"));
        groups.add(tagGroup("another_furniture_tall_stools", "Tall Stools", "another_furniture:white_tall_stool", "another_furniture:tall_stools"));
        groups.add(tagGroup("quark_stools", "Quark Stools", "quark:white_stool", "collapsible_groups:quark_stools"));
        groups.add(tagGroup("another_furniture_curtains", "Curtains", "another_furniture:white_curtain", "another_furniture:curtains"));
        groups.add(tagGroup("another_furniture_lamps", "Lamps", "another_furniture:white_lamp", "another_furniture:lamps"));
        groups.add(tagGroup("domesticationinnovation_pet_beds", "Pet Beds", "domesticationinnovation:pet_bed_white", "domesticationinnovation:pet_beds"));
        groups.add(tagGroup("mca_cribs", "MCA Cribs", "mca:white_oak_crib", "collapsible_groups:mca_cribs"));
        groups.add(tagGroup("ghast_harnesses", "Ghast Harnesses", "happy_ghast_legacy:white_harness", "collapsible_groups:ghast_harnesses"));
        groups.add(tagGroup("quark_shards", "Shards", "quark:white_shard", "collapsible_groups:shards"));
        groups.add(tagGroup("sharestones", "Sharestones", "waystones:white_sharestone", "collapsible_groups:sharestones"));
        groups.add(tagGroup("crystal_lamps", "Crystal Lamps", "quark:red_crystal_lamp", "collapsible_groups:crystal_lamps"));
        groups.add(tagGroup("corundum", "Corundum", "quark:red_corundum", "collapsible_groups:corundum"));
        groups.add(tagGroup("waxed_corundum", "Waxed Corundum", "quark:waxed_red_corundum", "collapsible_groups:waxed_corundum"));
        groups.add(tagGroup("corundum_panes", "Corundum Panes", "quark:red_corundum_pane", "collapsible_groups:corundum_panes"));
        groups.add(tagGroup("corundum_clusters", "Corundum Clusters", "quark:red_corundum_cluster", "collapsible_groups:corundum_clusters"));
        groups.add(tagGroup("framed_glass", "Framed Glass", "quark:white_framed_glass", "collapsible_groups:framed_glass"));
        groups.add(tagGroup("framed_glass_panes", "Framed Glass Panes", "quark:white_framed_glass_pane", "collapsible_groups:framed_glass_panes"));
        groups.add(tagGroup("canvas_signs", "Canvas Signs", "farmersdelight:white_canvas_sign", "collapsible_groups:canvas_signs"));
        groups.add(tagGroup("hanging_canvas_signs", "Hanging Canvas Signs", "farmersdelight:white_hanging_canvas_sign", "collapsible_groups:hanging_canvas_signs"));
        groups.add(tagGroup("bolloom_balloons", "Bolloom Balloons", "endergetic:bolloom_balloon", "collapsible_groups:bolloom_balloons"));
        groups.add(tagGroup("hammocks", "Hammocks", "sleep_tight:hammock_white", "collapsible_groups:hammocks"));
        groups.add(tagGroup("presents", "Presents", "supplementaries:present_white", "collapsible_groups:presents"));
        groups.add(tagGroup("trapped_presents", "Trapped Presents", "supplementaries:trapped_present_white", "collapsible_groups:trapped_presents"));
        groups.add(tagGroup("candle_holders", "Candle Holders", "supplementaries:candle_holder_white", "collapsible_groups:candle_holders"));
        groups.add(tagGroup("gold_candle_holders", "Gold Candle Holders", "suppsquared:gold_candle_holder_white", "collapsible_groups:gold_candle_holders"));
        groups.add(tagGroup("flags", "Flags", "supplementaries:flag_white", "collapsible_groups:flags"));
        groups.add(tagGroup("bunting", "Bunting", "supplementaries:bunting", "collapsible_groups:bunting"));
        groups.add(tagGroup("awnings", "Awnings", "supplementaries:awning_white", "collapsible_groups:awnings"));
        groups.add(tagGroup("sacks", "Sacks", "suppsquared:sack_white", "collapsible_groups:sacks"));
        groups.add(tagGroup("hang_gliders", "Hang Gliders", "wan_ancient_beasts:white_hang_glider", "collapsible_groups:hang_gliders"));
        groups.add(tagGroup("charger_armor", "Charger Armor", "wan_ancient_beasts:white_charger_armor", "collapsible_groups:charger_armor"));
        groups.add(tagGroup("wan_skulls", "Ancient Beast Skulls", "wan_ancient_beasts:charger_skull", "collapsible_groups:wan_skulls"));
        groups.add(tagGroup("scarves", "Scarves", "wardrobe:white_scarf", "collapsible_groups:scarves"));
        groups.add(tagGroup("paint_colours", "Paint Colours", "paintable:white_pnt", "collapsible_groups:paint_colours"));
        groups.add(tagGroup("paint_brushes", "Paint Brushes", "paintable:white_paint_brush", "collapsible_groups:paint_brushes"));
        groups.add(tagGroup("paint_buckets", "Paint Buckets", "paintable:white_paint_bucket", "collapsible_groups:paint_buckets"));
        groups.add(tagGroup("waxed_concrete_powders", "Waxed Concrete Powders", "oreganized:waxed_white_concrete_powder", "collapsible_groups:waxed_concrete_powders"));
        groups.add(tagGroup("crystal_glass", "Crystal Glass", "oreganized:white_crystal_glass", "collapsible_groups:crystal_glass"));
        groups.add(tagGroup("crystal_glass_panes", "Crystal Glass Panes", "oreganized:white_crystal_glass_pane", "collapsible_groups:crystal_glass_panes"));
        groups.add(tagGroup("tuff_podiums", "Tuff Podiums", "sweety_archaeology:white_tuff_podium", "collapsible_groups:tuff_podiums"));
        groups.add(tagGroup("dye_baskets", "Dye Baskets", "dye_depot:white_dye_basket", "collapsible_groups:dye_baskets"));
        groups.add(tagGroup("froglights", "Froglights", "minecraft:ochre_froglight", "collapsible_groups:froglights"));
        groups.add(tagGroup("etcetera_hats", "Hats", "etcetera:white_hat", "collapsible_groups:etcetera_hats"));
        groups.add(tagGroup("etcetera_sweaters", "Sweaters", "etcetera:white_sweater", "collapsible_groups:etcetera_sweaters"));
        groups.add(tagGroup("spirit_helmets", "Spirit Helmets", "unusualend:spirit_grim_helmet", "collapsible_groups:spirit_helmets"));
        groups.add(tagGroup("dark_urns", "Dark Urns", "archeological:dark_urn", "collapsible_groups:dark_urns"));
        groups.add(tagGroup("dark_pieces", "Dark Pieces", "archeological:fearless_dark_piece", "collapsible_groups:dark_pieces"));
        groups.add(tagGroup("petroglyphs", "Petroglyphs", "archeological:arrow_petroglyph", "collapsible_groups:petroglyphs"));
        groups.add(tagGroup("stone_petroglyphs", "Stone Petroglyphs", "archeological:arrow_stone_petroglyph", "collapsible_groups:stone_petroglyphs"));
        groups.add(tagGroup("statue_fragments", "Statue Fragments", "archeological:brute_statue_fragment", "collapsible_groups:statue_fragments"));
        groups.add(tagGroup("archeological_statues", "Statues", "archeological:brute_statue", "collapsible_groups:statues"));
        groups.add(tagGroup("critter_fossils", "Critter Fossils", "more_critters:critter_fossil_1", "collapsible_groups:critter_fossils"));
        groups.add(tagGroup("prehistoric_fossils", "Prehistoric Fossils", "unusual_prehistory:bristle_fossil", "collapsible_groups:prehistoric_fossils"));
        groups.add(tagGroup("marvelous_menagerie_fossils", "Marvelous Menagerie Fossils", "marvelous_menagerie:arandaspis_fossil", "collapsible_groups:marvelous_menagerie_fossils"));
        groups.add(tagGroup("reinforced_glass", "Reinforced Glass", "unusual_prehistory:white_reinforced_glass", "collapsible_groups:reinforced_glass"));
        groups.add(tagGroup("dyed_decorated_pots", "Dyed Decorated Pots", "clayworks:white_decorated_pot", "collapsible_groups:dyed_decorated_pots"));
        groups.add(tagGroup("spawn_dolls", "Spawn Dolls", "more_critters:fungal_zombie_spawn_doll", "collapsible_groups:spawn_dolls"));
        groups.add(tagGroup("critterling_sacks", "Critterling Sacks", "more_critters:critterling_sack_cubefrog", "collapsible_groups:critterling_sacks"));
        groups.add(tagGroup("minecraft_potions", "Potions", "minecraft:potion", "collapsible_groups:potions"));
        groups.add(tagGroup("minecraft_splash_potions", "Splash Potions", "minecraft:splash_potion", "collapsible_groups:splash_potions"));
        groups.add(tagGroup("minecraft_lingering_potions", "Lingering Potions", "minecraft:lingering_potion", "collapsible_groups:lingering_potions"));
        groups.add(tagGroup("minecraft_enchanted_books", "Enchanted Books", "minecraft:enchanted_book", "collapsible_groups:enchanted_books"));
        groups.add(tagGroup("quark_ancient_tomes", "Ancient Tomes", "quark:ancient_tome", "collapsible_groups:ancient_tomes"));
        groups.add(tagGroup("irons_spellbooks_scrolls", "Spell Scrolls", "irons_spellbooks:scroll", "collapsible_groups:spell_scrolls"));
        groups.add(tagGroup("tipped_bamboo_spikes", "Tipped Bamboo Spikes", "supplementaries:bamboo_spikes_tipped", "collapsible_groups:tipped_bamboo_spikes"));
        groups.add(tagGroup("sophisticated_backpack_upgrades", "Backpack Upgrades", "sophisticatedbackpacks:pickup_upgrade", "collapsible_groups:backpack_upgrades"));
        groups.add(tagGroup("dyed_backpacks", "Dyed Backpacks", "sophisticatedbackpacks:backpack", "collapsible_groups:dyed_backpacks"));
        groups.add(tagGroup("all_spawn_eggs", "Spawn Eggs", "minecraft:pig_spawn_egg", "collapsible_groups:spawn_eggs"));

        // Added last and disabled by default. A stored copy keeps its own enabled value through
        // migration, while a copy appended by migration arrives disabled.
        GroupDefinition allVerticalSlabs = tagGroup("all_vertical_slabs", "All Vertical Slabs", "minecraft:stone", "collapsible_groups:all_vertical_slabs");
        allVerticalSlabs.enabled = false;
        groups.add(allVerticalSlabs);

        return groups;
    }

    /**
     * Builds a group from one tag. The name fills both name and display_name, and the tag fills
     * both display_tag and the tags list. The code adds to tags directly, so it expects a new
     * GroupDefinition to start with a non-null tags list.
     */
    private static GroupDefinition tagGroup(String id, String name, String icon, String tag)
    {
        GroupDefinition group = new GroupDefinition();
        group.id = id;
        group.name = name;
        group.display_name = name;
        group.display_tag = tag;
        group.icon = icon;
        group.tags.add(tag);
        return group;
    }

    /**
     * For each built-in group, appends it if no stored group has its id. Otherwise it overwrites
     * the stored group's naming and tag fields and clears its items, patterns and names, while
     * keeping the enabled flag, the cycling settings, the overlay flag and any non-blank icon.
     * Returns true whenever the built-in list is non-empty, because every match and every append
     * sets changed.
     */
    private static boolean migrateBuiltInGroups(List<GroupDefinition> groups)
    {
        boolean changed = false;
        // Each built-in group is looked up in the stored list, so a stored group whose id is not
        // built-in is never touched here.
        for (GroupDefinition builtInGroup : createBuiltInGroups())
        {
            GroupDefinition existingGroup = findById(groups, builtInGroup.id);
            if (existingGroup == null)
            {
                // The freshly built object itself is appended. It comes from this call's
                // createBuiltInGroups and is not shared with any other config.
                groups.add(builtInGroup);
                changed = true;
                continue;
            }

            // These user choices are saved before the rewrite and written back after it. Example:
            // a stored dyes group with enabled false, a blank icon and one item ends with enabled
            // still false, the built-in white dye icon, the built-in tag as its only tag, and no
            // items.
            boolean enabled = existingGroup.enabled;
            boolean cycleVariants = existingGroup.cycle_variants;
            int cycleTicks = existingGroup.cycle_ticks;
            boolean showOverlay = existingGroup.show_group_overlay;
            String customIcon = existingGroup.icon;

            existingGroup.name = builtInGroup.name;
            existingGroup.display_name = builtInGroup.display_name;
            existingGroup.display_tag = builtInGroup.display_tag;
            // Tags are replaced, not merged, so any extra tags stored on a built-in group are
            // dropped.
            existingGroup.tags.clear();
            existingGroup.tags.addAll(builtInGroup.tags);
            // Items, patterns and names stored on a built-in group are all discarded, and nothing
            // from the built-in definition takes their place.
            existingGroup.items.clear();
            existingGroup.patterns.clear();
            existingGroup.names.clear();
            existingGroup.enabled = enabled;
            existingGroup.cycle_variants = cycleVariants;
            existingGroup.cycle_ticks = cycleTicks;
            existingGroup.show_group_overlay = showOverlay;
            // A null, empty or whitespace-only icon falls back to the built-in icon. Any other
            // stored icon is kept, even if it differs from the built-in one.
            existingGroup.icon = customIcon != null && !customIcon.isBlank() ? customIcon : builtInGroup.icon;
            // Set for every matched group, whether or not any value actually differed.
            changed = true;
        }

        return changed;
    }

    /**
     * Linear search that returns the first non-null group with a matching id, or null if there is
     * none. id must be non-null, which holds for all built-in ids. If two stored groups share an
     * id, only the first is found, so migration updates only that one.
     */
    private static GroupDefinition findById(List<GroupDefinition> groups, String id)
    {
        for (GroupDefinition group : groups)
        {
            // Calling equals on the searched id lets a stored group with a null id simply fail to
            // match.
            if (group != null && id.equals(group.id))
            {
                return group;
            }
        }

        // A null result tells migrateBuiltInGroups to append the built-in group.
        return null;
    }

}

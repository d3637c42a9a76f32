/*
 * Defines named groups of items, each keyed by an id in the collapsible_groups namespace, and
 * decides membership by running a predicate over an item stack rather than reading a data tag. A
 * static initializer fills one ordered map with every group once, at class load. Callers then look
 * a group up by id through matcher, isVirtual or matches. Most predicates test the item's registry
 * namespace and path, using helpers that match suffixes, exact ids or colour-prefixed names on the
 * last path segment. The coral groups go further and check item tags, block tags, the block's
 * class hierarchy and, for one namespace, the display name. Membership is not exclusive, so one
 * stack can satisfy several groups at once.
 */
package com.privalix.collapsiblegroups;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

public final class VirtualItemTags {
  /**
   * Namespace of every group id built by register. An id in any other namespace finds no group.
   */
  public static final String NAMESPACE = "collapsible_groups";

  /**
   * Item tags, tested directly on the stack. The block tags further down are tested on the block
   * behind a BlockItem instead.
   */
  private static final TagKey<Item> VANILLA_BOATS = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("minecraft", "boats"));
  private static final TagKey<Item> VANILLA_MUSIC_DISCS = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("minecraft", "music_discs"));
  private static final TagKey<Item> COMMON_MUSIC_DISCS = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("c", "music_discs"));
  private static final TagKey<Item> FORGE_MUSIC_DISCS = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("forge", "music_discs"));
  private static final TagKey<Item> MARVELOUS_CORAL_ITEMS = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("marvelous_menagerie", "coral_items"));
  private static final TagKey<Item> MARVELOUS_CORAL_BLOCK_ITEMS = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("marvelous_menagerie", "coral_block_items"));
  /**
   * Block tags used only by the coral checks, where corals are matched through their block rather
   * than their item.
   */
  private static final TagKey<Block> VANILLA_CORALS = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "corals"));
  private static final TagKey<Block> VANILLA_CORAL_PLANTS = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "coral_plants"));
  private static final TagKey<Block> VANILLA_CORAL_BLOCKS = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "coral_blocks"));
  private static final TagKey<Block> VANILLA_WALL_CORALS = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "wall_corals"));
  private static final TagKey<Block> SPAWN_DEEP_CORALS = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("spawn", "deep_corals"));
  private static final TagKey<Block> SPAWN_DEEP_CORAL_BLOCKS = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("spawn", "deep_coral_blocks"));
  private static final TagKey<Block> SPAWN_DEEP_WALL_CORALS = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("spawn", "deep_wall_corals"));
  private static final TagKey<Block> MARVELOUS_DEAD_CORAL_TARGETS = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("marvelous_menagerie", "pikaia_coral_target"));

  /**
   * Colour words accepted before a family name by isColourNamed and isChiseledColourNamed: the
   * sixteen standard dye colours plus extra colours, 34 in all. A match needs the whole last
   * segment to equal colour_family, so adding a word here widens every colour-named group at once.
   */
  private static final Set<String> COLOUR_NAMES = Set.of(
    "white", "light_gray", "gray", "black", "brown", "red", "orange", "yellow",
    "lime", "green", "cyan", "light_blue", "blue", "purple", "magenta", "pink",
    "amber", "aqua", "beige", "coral", "ginger", "indigo", "maroon", "mint",
    "navy", "olive", "rose", "slate", "tan", "teal", "turquoise", "vermilion",
    "forest", "verdant"
  );

  /**
   * Maps group id to predicate and keeps insertion order. Only register writes to it, during
   * static initialization; registering the same path twice replaces the earlier predicate.
   */
  private static final Map<ResourceLocation, Predicate<ItemStack>> MATCHERS = new LinkedHashMap<>();

  static {
    // The exact colour match keeps families apart: white_wool passes, but plain wool or a longer
    // name such as white_wool_carpet does not.
    register("wool_blocks", stack -> isBlock(stack) && isColourNamed(path(stack), "wool"));
    // This is a suffix match, so any prefix qualifies, not just the listed colour words. One
    // namespace is excluded outright.
    register("stained_glass", stack -> isBlock(stack) && !namespace(stack).equals("born_in_chaos_v1") && path(stack).endsWith("_stained_glass"));
    register("stained_glass_panes", stack -> isBlock(stack) && !namespace(stack).equals("born_in_chaos_v1") && path(stack).endsWith("_stained_glass_pane"));
    register("concrete_blocks", stack -> isBlock(stack) && isColourNamed(path(stack), "concrete"));
    register("concrete_powders", stack -> isBlock(stack) && isColourNamed(path(stack), "concrete_powder"));
    // white_terracotta passes here, while white_glazed_terracotta fails because white_glazed is
    // not a colour word, so it lands only in glazed_terracotta below.
    register("terracotta_blocks", stack -> isBlock(stack) && isColourNamed(path(stack), "terracotta"));
    register("glazed_terracotta", stack -> isBlock(stack) && isColourNamed(path(stack), "glazed_terracotta"));
    // Accepts any prefix, unlike the colour-named terracotta slab group. A concrete vertical slab
    // ends in _vertical_slab, not _concrete_slab, so the two concrete slab groups stay disjoint.
    register("concrete_slabs", blockPathEnds("_concrete_slab"));
    register("terracotta_slabs", stack -> isBlock(stack) && isColourNamed(path(stack), "terracotta_slab"));
    register("concrete_vertical_slabs", blockPathEnds("_concrete_vertical_slab"));
    register("terracotta_vertical_slabs", stack -> isBlock(stack) && isColourNamed(path(stack), "terracotta_vertical_slab"));
    register("concrete_stairs", blockPathEnds("_concrete_stairs"));
    register("concrete_walls", blockPathEnds("_concrete_wall"));
    register("concrete_fences", blockPathEnds("_concrete_fence"));
    register("concrete_fence_gates", blockPathEnds("_concrete_fence_gate"));
    register("concrete_pressure_plates", blockPathEnds("_concrete_pressure_plate"));
    register("concrete_buttons", blockPathEnds("_concrete_button"));
    register("concrete_levers", blockPathEnds("_concrete_lever"));
    register("terracotta_stairs", stack -> isBlock(stack) && isColourNamed(path(stack), "terracotta_stairs"));
    register("terracotta_walls", stack -> isBlock(stack) && isColourNamed(path(stack), "terracotta_wall"));
    register("terracotta_bricks", stack -> isBlock(stack) && isColourNamed(path(stack), "terracotta_bricks"));
    // Needs chiseled_ before the colour, as in chiseled_red_terracotta_bricks. Plain
    // red_terracotta_bricks goes to the group above instead.
    register("chiseled_terracotta_bricks", stack -> isBlock(stack) && isChiseledColourNamed(path(stack), "terracotta_bricks"));
    register("terracotta_brick_slabs", stack -> isBlock(stack) && isColourNamed(path(stack), "terracotta_brick_slab"));
    register("terracotta_brick_stairs", stack -> isBlock(stack) && isColourNamed(path(stack), "terracotta_brick_stairs"));
    register("terracotta_brick_walls", stack -> isBlock(stack) && isColourNamed(path(stack), "terracotta_brick_wall"));
    register("terracotta_brick_vertical_slabs", stack -> isBlock(stack) && isColourNamed(path(stack), "terracotta_brick_vertical_slab"));
    // The namespace check runs first, so items from other namespaces are rejected before the path
    // is read.
    register("terracotta_shingles", stack -> isTerracottaShingleNamespace(stack) && isBlock(stack) && isColourNamed(path(stack), "shingles"));
    register("terracotta_shingle_slabs", stack -> isTerracottaShingleNamespace(stack) && isBlock(stack) && isColourNamed(path(stack), "shingles_slab"));
    register("terracotta_shingle_stairs", stack -> isTerracottaShingleNamespace(stack) && isBlock(stack) && isColourNamed(path(stack), "shingles_stairs"));
    register("terracotta_shingle_vertical_slabs", stack -> isTerracottaShingleNamespace(stack) && isBlock(stack) && isColourNamed(path(stack), "shingles_vertical_slab"));
    // Accepts the uncoloured painted_bricks as well as suffixed ones, limited to block items of a
    // single namespace.
    register("painted_bricks", stack -> isPaintableBlock(stack) && (path(stack).equals("painted_bricks") || path(stack).endsWith("_painted_bricks")));
    register("painted_brick_slabs", stack -> isPaintableBlock(stack) && path(stack).endsWith("_painted_brick_slab"));
    register("painted_brick_stairs", stack -> isPaintableBlock(stack) && path(stack).endsWith("_painted_brick_stairs"));
    register("painted_brick_walls", stack -> isPaintableBlock(stack) && path(stack).endsWith("_painted_brick_wall"));
    // These vertical slabs sit under a paintable/ directory in another namespace. endsWith reads
    // the full path, so paintable/red_painted_brick_vertical_slab matches.
    register("painted_brick_vertical_slabs", stack -> isPaintableVerticalSlab(stack) && path(stack).endsWith("_painted_brick_vertical_slab"));
    register("painted_mud_bricks", stack -> isPaintableBlock(stack) && (path(stack).equals("painted_mud_bricks") || path(stack).endsWith("_painted_mud_bricks")));
    register("painted_mud_brick_slabs", stack -> isPaintableBlock(stack) && path(stack).endsWith("_painted_mud_brick_slab"));
    register("painted_mud_brick_stairs", stack -> isPaintableBlock(stack) && path(stack).endsWith("_painted_mud_brick_stairs"));
    register("painted_mud_brick_walls", stack -> isPaintableBlock(stack) && path(stack).endsWith("_painted_mud_brick_wall"));
    register("painted_mud_brick_vertical_slabs", stack -> isPaintableVerticalSlab(stack) && path(stack).endsWith("_painted_mud_brick_vertical_slab"));
    register("wool_vertical_slabs", blockPathEnds("_wool_vertical_slab"));
    register("candles", stack -> isBlock(stack) && isColourNamed(path(stack), "candle"));
    register("shulker_boxes", stack -> isBlock(stack) && isColourNamed(path(stack), "shulker_box"));
    // && binds tighter than ||, so this is either the boats tag alone, or the namespace check
    // together with either painted boat suffix.
    register("boats", stack -> stack.m_204117_(VANILLA_BOATS)
      || namespace(stack).equals("paintable") && (path(stack).endsWith("_painted_boat") || path(stack).endsWith("_painted_chest_boat")));
    // isCoralFamily runs first and short-circuits, which guarantees a block item before
    // isDeadCoral casts it. Within the coral family the alive and dead groups are exact
    // complements.
    register("alive_corals", stack -> isCoralFamily(stack) && !isDeadCoral(stack));
    register("dead_corals", stack -> isCoralFamily(stack) && isDeadCoral(stack));
    // exactItem needs both namespace and path to be equal, so each of these groups holds a single
    // item id. Stacks of that item with different contents all land in the same group.
    register("paintings", exactItem("minecraft", "painting"));
    register("tipped_arrows", exactItem("minecraft", "tipped_arrow"));
    register("suspicious_stews", exactItem("minecraft", "suspicious_stew"));
    register("potions", exactItem("minecraft", "potion"));
    register("splash_potions", exactItem("minecraft", "splash_potion"));
    register("lingering_potions", exactItem("minecraft", "lingering_potion"));
    register("enchanted_books", exactItem("minecraft", "enchanted_book"));
    register("ancient_tomes", exactItem("quark", "ancient_tome"));
    register("spell_scrolls", exactItem("irons_spellbooks", "scroll"));
    register("tipped_bamboo_spikes", exactItem("supplementaries", "bamboo_spikes_tipped"));
    // Within one namespace, takes both suffix-named upgrades and names with the stack_upgrade_
    // prefix.
    register("backpack_upgrades", stack -> namespace(stack).equals("sophisticatedbackpacks")
      && (path(stack).endsWith("_upgrade") || path(stack).startsWith("stack_upgrade_")));
    register("dyed_backpacks", exactItem("sophisticatedbackpacks", "backpack"));
    register("bunting", exactItem("supplementaries", "bunting"));
    register("goat_horns", exactItem("minecraft", "goat_horn"));
    // Any one test suffices: one of three disc tags, or a disc-shaped name from any namespace.
    register("music_discs", stack -> stack.m_204117_(VANILLA_MUSIC_DISCS)
      || stack.m_204117_(COMMON_MUSIC_DISCS)
      || stack.m_204117_(FORGE_MUSIC_DISCS)
      || path(stack).startsWith("music_disc_")
      || path(stack).endsWith("_music_disc"));
    // There is no namespace or block check, so a matching path from any namespace joins. The same
    // holds for the next three groups.
    register("spawn_eggs", stack -> path(stack).endsWith("_spawn_egg") || path(stack).startsWith("spawn_egg_"));
    // Every item of one namespace joins regardless of its path, alongside any path ending in
    // _banner_pattern from any namespace.
    register("banner_patterns", stack -> path(stack).endsWith("_banner_pattern") || namespace(stack).equals("additionalbanners"));
    register("smithing_templates", pathEnds("_smithing_template"));
    register("pottery_sherds", pathEnds("_pottery_sherd"));
    register("mca_cribs", stack -> namespace(stack).equals("mca") && path(stack).endsWith("_crib"));
    // Parsed as (first namespace and a colour-named stool) or (second namespace and the
    // _quark_stool suffix).
    register("quark_stools", stack -> namespace(stack).equals("quark") && isColourNamed(path(stack), "stool")
      || namespace(stack).equals("dye_the_world") && path(stack).endsWith("_quark_stool"));
    register("ghast_harnesses", stack -> namespace(stack).equals("happy_ghast_legacy")
      && (path(stack).equals("harness") || path(stack).endsWith("_harness")));
    // One predicate is shared by two group ids, so both groups always agree on membership.
    Predicate<ItemStack> shardMatcher = stack -> (namespace(stack).equals("quark") || namespace(stack).equals("dye_the_world"))
      && isColourNamed(path(stack), "shard");
    register("shards", shardMatcher);
    register("quark_shards", shardMatcher);
    register("sharestones", stack -> namespace(stack).equals("waystones") && path(stack).endsWith("_sharestone"));
    register("crystal_lamps", stack -> namespace(stack).equals("quark") && path(stack).endsWith("_crystal_lamp"));
    // The waxed_ prefix test splits this group from waxed_corundum: waxed_red_corundum goes only
    // there, red_corundum only here.
    register("corundum", stack -> namespace(stack).equals("quark") && path(stack).endsWith("_corundum") && !path(stack).startsWith("waxed_"));
    register("waxed_corundum", stack -> namespace(stack).equals("quark") && path(stack).startsWith("waxed_") && path(stack).endsWith("_corundum"));
    register("corundum_panes", stack -> namespace(stack).equals("quark") && path(stack).endsWith("_corundum_pane"));
    register("corundum_clusters", stack -> namespace(stack).equals("quark") && path(stack).endsWith("_corundum_cluster"));
    register("framed_glass", stack -> (namespace(stack).equals("quark") || namespace(stack).equals("dye_the_world"))
      && isColourNamed(path(stack), "framed_glass"));
    register("framed_glass_panes", stack -> (namespace(stack).equals("quark") || namespace(stack).equals("dye_the_world"))
      && isColourNamed(path(stack), "framed_glass_pane"));
    register("canvas_signs", stack -> isCanvasSignNamespace(stack) && isColourNamed(path(stack), "canvas_sign"));
    // A name like red_wall_hanging_canvas_sign fails the first test, because red_wall is not a
    // colour word. It passes the second, wall_hanging form.
    register("hanging_canvas_signs", stack -> isCanvasSignNamespace(stack)
      && (isColourNamed(path(stack), "hanging_canvas_sign") || isColourNamed(path(stack), "wall_hanging_canvas_sign")));
    register("bolloom_balloons", stack -> namespace(stack).equals("endergetic")
      && (path(stack).equals("bolloom_balloon") || path(stack).endsWith("_bolloom_balloon") || path(stack).endsWith("_bollom_balloon")));
    register("hammocks", stack -> namespace(stack).equals("sleep_tight") && path(stack).startsWith("hammock_"));
    register("presents", stack -> namespace(stack).equals("supplementaries") && path(stack).startsWith("present_"));
    register("trapped_presents", stack -> namespace(stack).equals("supplementaries") && path(stack).startsWith("trapped_present_"));
    register("candle_holders", stack -> namespace(stack).equals("supplementaries") && path(stack).startsWith("candle_holder_"));
    register("gold_candle_holders", stack -> namespace(stack).equals("suppsquared") && path(stack).startsWith("gold_candle_holder_"));
    register("flags", stack -> namespace(stack).equals("supplementaries") && path(stack).startsWith("flag_"));
    register("awnings", stack -> namespace(stack).equals("supplementaries") && path(stack).startsWith("awning_"));
    register("sacks", stack -> namespace(stack).equals("suppsquared") && path(stack).startsWith("sack_"));
    register("hang_gliders", stack -> namespace(stack).equals("wan_ancient_beasts") && path(stack).endsWith("_hang_glider"));
    register("charger_armor", stack -> namespace(stack).equals("wan_ancient_beasts") && path(stack).endsWith("_charger_armor"));
    register("wan_skulls", stack -> namespace(stack).equals("wan_ancient_beasts") && path(stack).endsWith("_skull"));
    register("scarves", stack -> namespace(stack).equals("wardrobe") && path(stack).endsWith("_scarf"));
    register("paint_colours", stack -> namespace(stack).equals("paintable") && path(stack).endsWith("_pnt"));
    register("paint_brushes", stack -> namespace(stack).equals("paintable") && path(stack).endsWith("_paint_brush"));
    register("paint_buckets", stack -> namespace(stack).equals("paintable") && path(stack).endsWith("_paint_bucket"));
    register("waxed_concrete_powders", stack -> namespace(stack).equals("oreganized") && path(stack).startsWith("waxed_")
      && path(stack).endsWith("_concrete_powder"));
    register("crystal_glass", stack -> namespace(stack).equals("oreganized") && path(stack).endsWith("_crystal_glass"));
    register("crystal_glass_panes", stack -> namespace(stack).equals("oreganized") && path(stack).endsWith("_crystal_glass_pane"));
    register("tuff_podiums", stack -> namespace(stack).equals("sweety_archaeology") && path(stack).endsWith("_tuff_podium"));
    register("dye_baskets", stack -> namespace(stack).equals("dye_depot") && path(stack).endsWith("_dye_basket"));
    register("froglights", blockPathEnds("_froglight"));
    register("etcetera_hats", stack -> namespace(stack).equals("etcetera") && isColourNamed(path(stack), "hat"));
    register("etcetera_sweaters", stack -> namespace(stack).equals("etcetera") && isColourNamed(path(stack), "sweater"));
    register("spirit_helmets", stack -> namespace(stack).equals("unusualend") && path(stack).startsWith("spirit_") && path(stack).endsWith("_helmet"));
    register("dark_urns", stack -> namespace(stack).equals("archeological")
      && (path(stack).equals("dark_urn") || path(stack).endsWith("_dark_urn")));
    register("dark_pieces", stack -> namespace(stack).equals("archeological")
      && (path(stack).equals("dark_piece") || path(stack).endsWith("_dark_piece")));
    // Excludes the _stone_petroglyph suffix, which the next group claims, so the two groups are
    // disjoint.
    register("petroglyphs", stack -> namespace(stack).equals("archeological")
      && path(stack).endsWith("_petroglyph")
      && !path(stack).endsWith("_stone_petroglyph"));
    register("stone_petroglyphs", stack -> namespace(stack).equals("archeological")
      && (path(stack).endsWith("_stone_petroglyph")
      || path(stack).equals("portal_stone_petroglyph")
      || path(stack).equals("eye_stone_petroglyph")));
    register("statue_fragments", stack -> namespace(stack).equals("archeological") && path(stack).endsWith("_statue_fragment"));
    // A _statue_fragment path does not end in _statue, so fragments stay out of this group.
    register("statues", stack -> namespace(stack).equals("archeological") && path(stack).endsWith("_statue"));
    register("critter_fossils", stack -> namespace(stack).equals("more_critters")
      && (path(stack).startsWith("critter_fossil_") || path(stack).startsWith("critterling_fossil_") || path(stack).startsWith("plant_fossil_")));
    register("prehistoric_fossils", stack -> namespace(stack).equals("unusual_prehistory") && path(stack).endsWith("_fossil"));
    register("marvelous_menagerie_fossils", stack -> namespace(stack).equals("marvelous_menagerie") && path(stack).endsWith("_fossil"));
    register("reinforced_glass", stack -> namespace(stack).equals("unusual_prehistory") && isBlock(stack)
      && isColourNamed(path(stack), "reinforced_glass"));
    register("dyed_decorated_pots", stack -> (namespace(stack).equals("clayworks") || namespace(stack).equals("dye_the_world")) && isBlock(stack)
      && isColourNamed(path(stack), "decorated_pot"));
    register("spawn_dolls", stack -> namespace(stack).equals("more_critters") && path(stack).endsWith("_spawn_doll"));
    register("critterling_sacks", stack -> namespace(stack).equals("more_critters") && path(stack).startsWith("critterling_sack_"));
    // Uses contains, not endsWith, so any block whose path mentions vertical_slab anywhere joins.
    // That includes blocks already in the specific vertical slab groups above.
    register("all_vertical_slabs", stack -> isBlock(stack) && path(stack).contains("vertical_slab"));
  }

  /**
   * Only static lookups are offered, so no instance is ever created.
   */
  private VirtualItemTags() {
  }

  /**
   * Empty when no group has this id. Otherwise it holds the same predicate object stored in the
   * map.
   */
  public static Optional<Predicate<ItemStack>> matcher(ResourceLocation id) {
    return Optional.ofNullable(MATCHERS.get(id));
  }

  /**
   * True only for ids registered in the static block. It says nothing about any particular stack.
   */
  public static boolean isVirtual(ResourceLocation id) {
    return MATCHERS.containsKey(id);
  }

  /**
   * An unknown id yields false rather than an exception, so callers need not check isVirtual
   * first.
   */
  public static boolean matches(ResourceLocation id, ItemStack stack) {
    Predicate<ItemStack> matcher = MATCHERS.get(id);
    return matcher != null && matcher.test(stack);
  }

  /**
   * Builds collapsible_groups:<path> as the key.
   */
  private static void register(String path, Predicate<ItemStack> matcher) {
    MATCHERS.put(new ResourceLocation(NAMESPACE, path), matcher);
  }

  /**
   * Block items only. The suffix is tested on the full path, so a directory prefix does not block
   * a match.
   */
  private static Predicate<ItemStack> blockPathEnds(String suffix) {
    return stack -> isBlock(stack) && path(stack).endsWith(suffix);
  }

  /**
   * Any item, block or not, whose full path ends with the suffix.
   */
  private static Predicate<ItemStack> pathEnds(String suffix) {
    return stack -> path(stack).endsWith(suffix);
  }

  /**
   * Compares the item's own namespace and path with the given pair. A null or empty stack yields
   * empty strings and never matches these non-empty literals.
   */
  private static Predicate<ItemStack> exactItem(String namespace, String path) {
    return stack -> namespace(stack).equals(namespace) && path(stack).equals(path);
  }

  /**
   * Tries the tests in order: registry name, item tags, block tags, the block's class names, then
   * the display name for one namespace. The first hit returns true.
   */
  private static boolean isCoralFamily(ItemStack stack) {
    if (!isBlock(stack)) return false;
    // Only the last path segment is tested, so a directory prefix in the path cannot hide a coral
    // suffix.
    String name = finalPathSegment(path(stack));
    if (isCoralRegistryPath(stack, name)
      || stack.m_204117_(MARVELOUS_CORAL_ITEMS)
      || stack.m_204117_(MARVELOUS_CORAL_BLOCK_ITEMS)) {
      return true;
    }
    // isBlock above has already confirmed the item is a BlockItem, so this cast cannot fail.
    BlockItem blockItem = (BlockItem)stack.m_41720_();
    Block block = blockItem.m_40614_();
    if (block.m_49966_().m_204336_(VANILLA_CORALS)
      || block.m_49966_().m_204336_(VANILLA_CORAL_PLANTS)
      || block.m_49966_().m_204336_(VANILLA_CORAL_BLOCKS)
      || block.m_49966_().m_204336_(VANILLA_WALL_CORALS)
      || block.m_49966_().m_204336_(SPAWN_DEEP_CORALS)
      || block.m_49966_().m_204336_(SPAWN_DEEP_CORAL_BLOCKS)
      || block.m_49966_().m_204336_(SPAWN_DEEP_WALL_CORALS)
      || block.m_49966_().m_204336_(MARVELOUS_DEAD_CORAL_TARGETS)) {
      return true;
    }

    // Walks from the block's runtime class up through each superclass until null. A block counts
    // if any class in that chain has a simple name containing coral; names are lowercased first,
    // so Coral in any case matches.
    for (Class<?> blockClass = block.getClass(); blockClass != null; blockClass = blockClass.getSuperclass()) {
      String className = blockClass.getSimpleName().toLowerCase(Locale.ROOT);
      if (className.contains("coral")) return true;
    }
    String namespace = namespace(stack);
    // Last resort, for one namespace only: the lowercased display name must contain coral.
    if (namespace.equals("marvelous_menagerie")) {
      return stack.m_41786_().getString().toLowerCase(Locale.ROOT).contains("coral");
    }
    return false;
  }

  /**
   * Fan, wall-fan and block suffixes match in any namespace, as with brain_coral_block. Other
   * names fall through to the namespace rule below.
   */
  private static boolean isCoralRegistryPath(ItemStack stack, String name) {
    if (name.endsWith("_coral_block")
      || name.endsWith("_coral_fan")
      || name.endsWith("_coral_wall_fan")) {
      return true;
    }
    // Bare "coral" names only count in the vanilla and spawn namespaces.
    if (!name.equals("coral") && !name.endsWith("_coral")) {
      return false;
    }
    String namespace = namespace(stack);
    return namespace.equals("minecraft") || namespace.equals("spawn");
  }

  /**
   * Precondition: the stack must hold a BlockItem, because the cast is unchecked; the predicates
   * call this only after isCoralFamily has passed. It checks the dead-coral block tag, then the
   * id, then block class names, then the display name for one namespace.
   */
  private static boolean isDeadCoral(ItemStack stack) {
    BlockItem blockItem = (BlockItem)stack.m_41720_();
    if (blockItem.m_40614_().m_49966_().m_204336_(MARVELOUS_DEAD_CORAL_TARGETS)) {
      return true;
    }
    String name = finalPathSegment(path(stack));
    // dead_tube_coral matches the prefix, tube_dead_coral the infix and coral_dead the suffix. The
    // underscores keep a name where dead is only part of a longer word from matching.
    if (name.startsWith("dead_") || name.contains("_dead_") || name.endsWith("_dead")) {
      return true;
    }
    for (Class<?> blockClass = blockItem.m_40614_().getClass(); blockClass != null; blockClass = blockClass.getSuperclass()) {
      String className = blockClass.getSimpleName().toLowerCase(Locale.ROOT);
      // Both words must appear in the same class name. A class chain that mentions only coral
      // leaves the block counted as alive.
      if (className.contains("dead") && className.contains("coral")) return true;
    }
    if (namespace(stack).equals("marvelous_menagerie")) {
      // Falls back to the display name when neither the id nor the block class tells.
      String displayName = stack.m_41786_().getString().toLowerCase(Locale.ROOT);
      // Requires dead as a separate word: Dead Tube Coral lowercases to dead tube coral and passes
      // the prefix test.
      return displayName.startsWith("dead ") || displayName.contains(" dead ");
    }
    return false;
  }

  /**
   * Namespaces allowed for the shingle groups. The colour-name test still applies after this
   * check.
   */
  private static boolean isTerracottaShingleNamespace(ItemStack stack) {
    String namespace = namespace(stack);
    return namespace.equals("quark")
      || namespace.equals("dye_the_world")
      || namespace.equals("v_slab_compat");
  }

  private static boolean isPaintableBlock(ItemStack stack) {
    return isBlock(stack) && namespace(stack).equals("paintable");
  }

  /**
   * The full path, not only its last segment, must begin with paintable/.
   */
  private static boolean isPaintableVerticalSlab(ItemStack stack) {
    return isBlock(stack)
      && namespace(stack).equals("v_slab_compat")
      && path(stack).startsWith("paintable/");
  }

  /**
   * a/b/red_wool gives red_wool. A path with no slash is returned unchanged.
   */
  private static String finalPathSegment(String path) {
    int slash = path.lastIndexOf('/');
    return slash >= 0 ? path.substring(slash + 1) : path;
  }

  /**
   * The set's iteration order does not matter, because any single equal name returns true. Each
   * call builds one candidate string per colour, 34 in all.
   */
  private static boolean isColourNamed(String path, String familyName) {
    String name = finalPathSegment(path);
    for (String colour : COLOUR_NAMES) {
      if (name.equals(colour + "_" + familyName)) return true;
    }
    return false;
  }

  /**
   * Same as isColourNamed, but with chiseled_ placed before the colour.
   */
  private static boolean isChiseledColourNamed(String path, String familyName) {
    String name = finalPathSegment(path);
    for (String colour : COLOUR_NAMES) {
      if (name.equals("chiseled_" + colour + "_" + familyName)) return true;
    }
    return false;
  }

  private static boolean isCanvasSignNamespace(ItemStack stack) {
    String namespace = namespace(stack);
    return namespace.equals("farmersdelight") || namespace.equals("dye_the_world");
  }

  /**
   * False for a null stack, an empty stack or any non-block item. The coral checks rely on this
   * before casting to BlockItem.
   */
  private static boolean isBlock(ItemStack stack) {
    return stack != null && !stack.m_41619_() && stack.m_41720_() instanceof BlockItem;
  }

  /**
   * Returns an empty string when there is no id, so the string tests simply fail instead of
   * throwing on null.
   */
  private static String namespace(ItemStack stack) {
    ResourceLocation id = itemId(stack);
    return id == null ? "" : id.m_135827_();
  }

  /**
   * Same null handling as namespace, applied to the path.
   */
  private static String path(ItemStack stack) {
    ResourceLocation id = itemId(stack);
    return id == null ? "" : id.m_135815_();
  }

  /**
   * Null for a null or empty stack. Otherwise it is the key the item registry returns for the
   * stack's item.
   */
  private static ResourceLocation itemId(ItemStack stack) {
    return stack == null || stack.m_41619_() ? null : ForgeRegistries.ITEMS.getKey(stack.m_41720_());
  }
}

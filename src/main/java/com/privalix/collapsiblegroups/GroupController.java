/*
 * Keeps configured item groups resolved against JEI's item list and uses them to collapse each
 * group into a single entry in the ingredient list and its search results. attach loads the
 * config, builds a baseline of stacks keyed by stackKey, resolves groups, and registers a listener
 * that edits the baseline and queues one deferred re-resolve on the Minecraft executor.
 * resolveGroups rebuilds the mutable maps under the enum's lock, then publishes immutable snapshot
 * maps in volatile fields, which the unsynchronized render and search methods read without
 * locking. mergeSearchResults also records, per group, a matched stack and the keys of all matched
 * members, which rendering and recipe lookup read until the next search or resolve. Hover, popup,
 * bookmark and recipe methods reach JEI through the runtime and return false or empty until attach
 * has run.
 */
package com.privalix.collapsiblegroups;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public enum GroupController {
    INSTANCE;

    /**
     * Both stay null until attach, and most public methods test them first.
     */
    private volatile IJeiRuntime runtime;
    private volatile IIngredientManager ingredientManager;
    /**
     * Replaced on attach and on every scheduled refresh, each time from a fresh config load.
     */
    private volatile GroupSettings settings = new GroupSettings();
    /**
     * The three working maps are rebuilt by resolveGroups under the lock; groupsByStack is only
     * read through its snapshot copy, while groupsById is read directly by the synchronized
     * findRenderGroup.
     */
    private final List<ResolvedGroup> groups = new ArrayList<>();
    private final Map<String, ResolvedGroup> groupsByStack = new LinkedHashMap<>();
    private final Map<String, ResolvedGroup> groupsById = new LinkedHashMap<>();
    /**
     * Stacks with the same stackKey share one entry, so a later add replaces the earlier stack.
     */
    private final Map<String, ItemStack> baselineStacks = new LinkedHashMap<>();
    /**
     * Each snapshot is swapped as a whole and never mutated afterwards, so a reader holding one
     * reference sees a consistent map.
     */
    private volatile Map<String, SearchGroup> searchGroupsByIdSnapshot = Map.of();
    private volatile Map<String, ResolvedGroup> groupByStackSnapshot = Map.of();
    private volatile Map<Item, List<ResolvedGroup>> representativeSnapshot = Map.of();
    private volatile Map<String, ItemStack> searchDisplaySnapshot = Map.of();
    private volatile Map<String, Set<String>> searchMatchKeysSnapshot = Map.of();
    /**
     * Coalesces a burst of listener events into one queued re-resolve.
     */
    private boolean refreshScheduled;
    /**
     * Prevents a second listener on the same manager when attach runs again with an unchanged
     * ingredient manager.
     */
    private IIngredientManager listenerRegisteredOn;
    /**
     * Last group tied to a popup or recipe view; may be null.
     */
    private ResolvedGroup recipeContextGroup;

    public synchronized void attach(IJeiRuntime newRuntime) {
        runtime = newRuntime;
        ingredientManager = newRuntime.getIngredientManager();
        GroupConfig config = ConfigFiles.loadGroups();
        settings = config.settings;
        // Cleared so stacks from an earlier runtime do not leak into the new groups.
        baselineStacks.clear();
        addToBaseline(ingredientManager.getAllItemStacks());
        resolveGroups(config, new ArrayList<>(baselineStacks.values()));
        // Called only after the new snapshots are published, so the refreshed search sees the
        // current groups.
        JeiSearchRefreshSupport.INSTANCE.refresh(newRuntime);

        if (listenerRegisteredOn != ingredientManager) {
            listenerRegisteredOn = ingredientManager;
            ingredientManager.registerIngredientListener(new IIngredientManager.IIngredientListener() {
                @Override
                public <V> void onIngredientsAdded(IIngredientHelper<V> ingredientHelper, Collection<ITypedIngredient<V>> ingredients) {
                    // The baseline is also touched by attach and the queued refresh, so edits take
                    // the same lock.
                    synchronized (GroupController.this) {
                        for (ITypedIngredient<V> ingredient : ingredients) {
                            ingredient.getItemStack().ifPresent(GroupController.this::addToBaseline);
                        }
                        // One refresh per batch, however many stacks changed.
                        scheduleRefresh();
                    }
                }

                @Override
                public <V> void onIngredientsRemoved(IIngredientHelper<V> ingredientHelper, Collection<ITypedIngredient<V>> ingredients) {
                    synchronized (GroupController.this) {
                        for (ITypedIngredient<V> ingredient : ingredients) {
                            ingredient.getItemStack().ifPresent(GroupController.this::removeFromBaseline);
                        }
                        scheduleRefresh();
                    }
                }
            });
        }

        CollapsibleGroupsMod.LOGGER.info("Resolved {} JEI item groups for Forge 1.20.1", groups.size());
    }

    public synchronized GroupSettings settings() {
        return settings;
    }

    /**
     * Returns "" before attach or when JEI has no text, so callers can call isBlank safely.
     */
    public synchronized String currentFilterText() {
        if (runtime == null) {
            return "";
        }
        String filterText = runtime.getIngredientFilter().getFilterText();
        return filterText == null ? "" : filterText;
    }

    public void updateSearchAliases() {
    }

    /**
     * Not synchronized; each snapshot is read once into a local so a concurrent resolve cannot mix
     * old and new maps within one pass. Example with no filter: members A, B, C of one group
     * appear in that order, so A's position gets the group's SearchGroup ingredient and B and C
     * are dropped.
     */
    public Stream<ITypedIngredient<?>> mergeSearchResults(String filterText, Stream<ITypedIngredient<?>> originalResults) {
        List<ITypedIngredient<?>> originals = originalResults.toList();
        Map<String, ResolvedGroup> localGroupsByStack = groupByStackSnapshot;
        Map<String, SearchGroup> localSearchGroups = searchGroupsByIdSnapshot;
        GroupSettings localSettings = settings;
        // With no groups, results pass through unchanged and the match snapshots are cleared so
        // old matches stop showing.
        if (localGroupsByStack.isEmpty() || localSearchGroups.isEmpty()) {
            searchDisplaySnapshot = Map.of();
            searchMatchKeysSnapshot = Map.of();
            return originals.stream();
        }

        // A blank filter means browsing; no matches are recorded and every group member still
        // collapses.
        boolean searching = filterText != null && !filterText.isBlank();
        Set<String> emittedGroupIds = new HashSet<>();
        Map<String, ItemStack> matchedStacks = searching ? new LinkedHashMap<>() : Collections.emptyMap();
        Map<String, LinkedHashSet<String>> matchedStackKeys = searching ? new LinkedHashMap<>() : Collections.emptyMap();
        List<ITypedIngredient<?>> collapsed = new ArrayList<>(originals.size());

        for (ITypedIngredient<?> ingredient : originals) {
            Optional<ItemStack> stackOptional = ingredient.getItemStack();
            // Non-item ingredients always pass through unchanged.
            if (stackOptional.isEmpty()) {
                collapsed.add(ingredient);
                continue;
            }

            ItemStack stack = stackOptional.get();
            ResolvedGroup group = localGroupsByStack.get(stackKey(stack));
            if (group == null) {
                collapsed.add(ingredient);
                continue;
            }

            boolean representative = group.isRepresentative(stack);
            // With search_group_contents off, a member that matched the text but is not the
            // representative is dropped and records no match.
            if (searching && !localSettings.search_group_contents && !representative) {
                continue;
            }

            if (searching) {
                // putIfAbsent keeps the first matched stack in result order as the group's display
                // match.
                matchedStacks.putIfAbsent(group.id(), stack.m_41777_());
                matchedStackKeys.computeIfAbsent(group.id(), ignored -> new LinkedHashSet<>()).add(stackKey(stack));
            }

            // Each group is emitted at most once, at the position of its first member that
            // survived the checks above.
            if (!emittedGroupIds.add(group.id())) {
                continue;
            }

            SearchGroup searchGroup = localSearchGroups.get(group.id());
            if (searchGroup != null) {
                collapsed.add(searchGroup.representativeIngredient());
            } else if (representative) {
                // No prebuilt search ingredient for this group; fall back to the representative itself.
                collapsed.add(ingredient);
            }
        }
        // Replaced on every call, so the stored matches always reflect only the latest query.
        if (searching && !matchedStacks.isEmpty()) {
            Map<String, ItemStack> immutableDisplayMatches = new LinkedHashMap<>();
            matchedStacks.forEach((groupId, matchedStack) -> immutableDisplayMatches.put(groupId, matchedStack.m_41777_()));
            searchDisplaySnapshot = Collections.unmodifiableMap(immutableDisplayMatches);
            Map<String, Set<String>> immutableMatchKeys = new LinkedHashMap<>();
            matchedStackKeys.forEach((groupId, keys) -> immutableMatchKeys.put(groupId, Collections.unmodifiableSet(new LinkedHashSet<>(keys))));
            searchMatchKeysSnapshot = Collections.unmodifiableMap(immutableMatchKeys);
        } else {
            searchDisplaySnapshot = Map.of();
            searchMatchKeysSnapshot = Map.of();
        }
        return collapsed.stream();
    }

    public synchronized boolean openHoveredGroupPopup() {
        // Passes -1 for both coordinates when no mouse position is supplied.
        return openHoveredGroupPopup(-1, -1);
    }

    /**
     * Only a representative opens a popup; recipeContextGroup is set whenever a toggle is
     * attempted.
     */
    public synchronized boolean openHoveredGroupPopup(double mouseX, double mouseY) {
        if (runtime == null || ingredientManager == null) {
            return false;
        }

        Optional<ItemStack> hoveredStack = getHoveredIngredientListStack();
        if (hoveredStack.isEmpty()) {
            return false;
        }

        Optional<ResolvedGroup> groupOptional = findRepresentative(hoveredStack.get());
        if (groupOptional.isEmpty()) {
            return false;
        }

        ResolvedGroup group = groupOptional.get();
        recipeContextGroup = group;
        // Coordinates are rounded with Math.round before the int cast.
        GroupPopup.INSTANCE.toggle(group, Minecraft.m_91087_().f_91080_, (int) Math.round(mouseX), (int) Math.round(mouseY));
        return true;
    }

    /**
     * Needs search_group_contents on, a hovered representative and a non-blank filter, then opens
     * recipes for the stack recorded by the last mergeSearchResults for that group rather than for
     * the representative; returns false when none was recorded.
     */
    public synchronized boolean showSearchMatchedRecipesFromHovered(RecipeIngredientRole role) {
        if (!settings.search_group_contents) {
            return false;
        }
        Optional<ItemStack> hoveredStack = getHoveredIngredientListStack();
        if (hoveredStack.isEmpty()) {
            return false;
        }
        Optional<ResolvedGroup> groupOptional = findRepresentative(hoveredStack.get());
        if (groupOptional.isEmpty()) {
            return false;
        }
        if (currentFilterText().isBlank()) {
            return false;
        }

        ResolvedGroup group = groupOptional.get();
        ItemStack indexedMatch = searchDisplaySnapshot.get(group.id());
        if (indexedMatch != null && !indexedMatch.m_41619_()) {
            showRecipes(indexedMatch.m_41777_(), role, group);
            return true;
        }
        return false;
    }

    /**
     * Uses findGroup, so any member sets the context; a hovered stack in no group sets it to null,
     * but nothing hovered leaves it unchanged.
     */
    public synchronized void noteRecipeContextFromHovered() {
        Optional<ItemStack> hoveredStack = getHoveredIngredientListStack();
        if (hoveredStack.isEmpty()) {
            return;
        }
        recipeContextGroup = findGroup(hoveredStack.get()).orElse(null);
    }

    /**
     * Returns empty for a hovered non-item ingredient; the stack is passed through m_41777_ before
     * returning.
     */
    public synchronized Optional<ItemStack> getHoveredIngredientListStack() {
        if (runtime == null) {
            return Optional.empty();
        }
        Optional<ITypedIngredient<?>> overlayHovered = runtime.getIngredientListOverlay().getIngredientUnderMouse();
        if (overlayHovered.isEmpty()) {
            return Optional.empty();
        }
        return overlayHovered.get().getItemStack().map(ItemStack::m_41777_);
    }

    /**
     * Falls back to the recipes GUI only when nothing in the ingredient list is hovered.
     */
    public synchronized Optional<ItemStack> getHoveredJeiStack() {
        Optional<ItemStack> overlayStack = getHoveredIngredientListStack();
        if (overlayStack.isPresent() || runtime == null) {
            return overlayStack;
        }
        return runtime.getRecipesGui().getIngredientUnderMouse(VanillaTypes.ITEM_STACK)
                .map(ItemStack::m_41777_);
    }

    /**
     * Null or m_41619_ stacks return early and leave recipeContextGroup unchanged.
     */
    public synchronized void showRecipes(ItemStack stack, RecipeIngredientRole role, ResolvedGroup sourceGroup) {
        if (runtime == null || stack == null || stack.m_41619_()) {
            return;
        }
        recipeContextGroup = sourceGroup;
        // Called before show so the popup is prepared ahead of the recipe screen opening.
        GroupPopup.INSTANCE.prepareForRecipeScreenTransition();
        IFocus<ItemStack> focus = runtime.getJeiHelpers().getFocusFactory().createFocus(role, VanillaTypes.ITEM_STACK, stack.m_41777_());
        runtime.getRecipesGui().show(focus);
    }

    /**
     * Requires an exact stackKey match, so a stack differing only in its tag or m_41773_ value
     * finds no group.
     */
    public synchronized Optional<ResolvedGroup> findGroup(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return Optional.empty();
        }
        return Optional.ofNullable(groupByStackSnapshot.get(stackKey(stack)));
    }

    public Optional<ResolvedGroup> findRepresentative(ItemStack stack) {
        return Optional.ofNullable(representativeGroupForRender(stack));
    }

    /**
     * Not synchronized; the Item lookup narrows candidates before isRepresentative decides, and
     * when several groups share an Item the first in config order wins.
     */
    public ResolvedGroup representativeGroupForRender(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return null;
        }
        List<ResolvedGroup> candidates = representativeSnapshot.get(stack.m_41720_());
        if (candidates == null) {
            return null;
        }
        for (ResolvedGroup candidate : candidates) {
            if (candidate.isRepresentative(stack)) {
                return candidate;
            }
        }
        return null;
    }

    public ItemStack getJeiRenderStack(ItemStack stack) {
        // Example: a value of 1000 from Util.m_137550_() gives cycleTick 20.
        return getJeiRenderStack(stack, Util.m_137550_() / 50);
    }

    /**
     * A recorded search match takes precedence over the group's cycling display; a stack that is
     * no representative is returned as the same instance.
     */
    public ItemStack getJeiRenderStack(ItemStack stack, long cycleTick) {
        ResolvedGroup group = representativeGroupForRender(stack);
        if (group == null) {
            return stack;
        }
        ItemStack searchMatch = searchDisplaySnapshot.get(group.id());
        if (searchMatch != null && !searchMatch.m_41619_()) {
            return searchMatch;
        }
        return group.displayedStackForRender(cycleTick);
    }

    /**
     * True only for stacks whose exact key was recorded for this group by the latest search.
     */
    public boolean isCurrentSearchMatch(ResolvedGroup group, ItemStack stack) {
        if (group == null || stack == null || stack.m_41619_()) {
            return false;
        }
        Set<String> matchedKeys = searchMatchKeysSnapshot.get(group.id());
        return matchedKeys != null && matchedKeys.contains(stackKey(stack));
    }

    /**
     * Reads the id that ResolvedGroup.renderGroupId finds on the stack; a blank id returns empty
     * without a map lookup.
     */
    public synchronized Optional<ResolvedGroup> findRenderGroup(ItemStack stack) {
        String groupId = ResolvedGroup.renderGroupId(stack);
        if (groupId.isBlank()) {
            return Optional.empty();
        }
        return Optional.ofNullable(groupsById.get(groupId));
    }

    public synchronized Optional<ResolvedGroup> recipeContextGroup() {
        return Optional.ofNullable(recipeContextGroup);
    }

    /**
     * True only when the hovered list stack passes ItemStack.m_150942_ against the given stack and
     * that stack is a group representative.
     */
    public synchronized boolean isHoveredJeiRepresentative(ItemStack stack) {
        Optional<ItemStack> hovered = getHoveredIngredientListStack();
        return hovered.isPresent()
                && ItemStack.m_150942_(hovered.get(), stack)
                && findRepresentative(stack).isPresent();
    }

    public synchronized boolean isJeiListDisplayed() {
        return runtime != null && runtime.getIngredientListOverlay().isListDisplayed();
    }

    public synchronized boolean isBookmarkKey(int keyCode, int scanCode) {
        return runtime != null && JeiBookmarkSupport.INSTANCE.isBookmarkKey(keyCode, scanCode);
    }

    public synchronized boolean toggleBookmark(ItemStack stack) {
        // Needs attach to have run and a non-empty stack before handing off to bookmark support.
        if (runtime == null || ingredientManager == null || stack == null || stack.m_41619_()) {
            return false;
        }
        return JeiBookmarkSupport.INSTANCE.toggleBookmark(runtime, ingredientManager, stack);
    }

    private void scheduleRefresh() {
        // Skipped while a refresh is already queued.
        if (refreshScheduled) {
            return;
        }
        refreshScheduled = true;
        Minecraft.m_91087_().execute(() -> {
            synchronized (this) {
                // Cleared first, so events that arrive once this task holds the lock queue a new
                // refresh rather than being lost.
                refreshScheduled = false;
                if (ingredientManager == null) {
                    return;
                }
                // Reloads the config on each refresh, so file edits apply along with the changed
                // stacks.
                GroupConfig config = ConfigFiles.loadGroups();
                settings = config.settings;
                // Resolves against m_41777_ results of the baseline stacks.
                resolveGroups(config, copyStacks(baselineStacks.values()));
                JeiSearchRefreshSupport.INSTANCE.refresh(runtime);
            }
        });
    }


    private void addToBaseline(Collection<ItemStack> stacks) {
        for (ItemStack stack : stacks) {
            addToBaseline(stack);
        }
    }

    private void addToBaseline(ItemStack stack) {
        // m_41619_ stacks are skipped and never enter the baseline.
        if (!stack.m_41619_()) {
            baselineStacks.put(stackKey(stack), stack.m_41777_());
        }
    }

    private void removeFromBaseline(ItemStack stack) {
        baselineStacks.remove(stackKey(stack));
    }

    /**
     * Joins the registry id, the m_41773_ value and, when m_41782_ holds, the m_41783_ text, so
     * two stacks share a key only when all three agree. Example: an untagged stack with value 0
     * gives "id|0|".
     */
    private static String stackKey(ItemStack stack) {
        ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        String tag = stack.m_41782_() ? stack.m_41783_().toString() : "";
        return itemId + "|" + stack.m_41773_() + "|" + tag;
    }

    /**
     * Groups claim stacks in config order, so each stack belongs to at most one group and earlier
     * groups win overlaps.
     */
    private void resolveGroups(GroupConfig config, List<ItemStack> allStacks) {
        groups.clear();
        groupsByStack.clear();
        groupsById.clear();
        // Building search text fires the tooltip event, so an old representative under the mouse
        // must not turn a member's own tooltip into the group summary.
        representativeSnapshot = Map.of();

        Set<String> claimedStacks = new HashSet<>();
        // A missing config or group list leaves every snapshot empty, so nothing collapses.
        if (config == null || config.groups == null) {
            searchGroupsByIdSnapshot = Map.of();
            groupByStackSnapshot = Map.of();
            representativeSnapshot = Map.of();
            searchDisplaySnapshot = Map.of();
            searchMatchKeysSnapshot = Map.of();
            return;
        }

        for (GroupDefinition definition : config.groups) {
            // Disabled groups and groups with a null or blank id are ignored.
            if (definition == null || !definition.enabled || definition.id == null || definition.id.isBlank()) {
                continue;
            }

            definition.normalize(false);
            // Groups are keyed by id below, so a repeated id (such as two groups written without
            // one) is made unique rather than hiding the earlier group.
            if (groupsById.containsKey(definition.id)) {
                // Example: a repeated "ores" with three groups already kept becomes "ores#3".
                definition.id = definition.id + "#" + groups.size();
            }
            List<Predicate<ItemStack>> matchers = buildMatchers(definition);
            // A group whose entries all fail to parse or resolve is skipped.
            if (matchers.isEmpty()) {
                continue;
            }

            Map<String, ItemStack> uniqueMembers = new LinkedHashMap<>();
            for (ItemStack stack : allStacks) {
                if (stack.m_41619_()) {
                    continue;
                }
                String memberKey = stackKey(stack);
                if (claimedStacks.contains(memberKey)) {
                    continue;
                }
                // Matchers combine with OR: any one of them suffices for membership.
                if (matchers.stream().anyMatch(predicate -> predicate.test(stack))) {
                    uniqueMembers.putIfAbsent(memberKey, stack.m_41777_());
                }
            }

            // A group matching fewer than two stacks is dropped and its stacks stay free for later
            // groups.
            if (uniqueMembers.size() < 2) {
                continue;
            }

            List<ItemStack> members = new ArrayList<>(uniqueMembers.values());
            ItemStack representative = chooseRepresentative(definition, members);
            String displayTag = detectDisplayTag(definition, members);
            ResolvedGroup resolved = new ResolvedGroup(definition, members, representative, displayTag, definition.resolvedCycleTicks(config.settings));
            groups.add(resolved);
            groupsById.put(resolved.id(), resolved);
            for (ItemStack member : members) {
                groupsByStack.put(stackKey(member), resolved);
            }
            claimedStacks.addAll(uniqueMembers.keySet());
        }

        Map<String, SearchGroup> searchGroupsById = new LinkedHashMap<>();
        // IdentityHashMap keys by Item instance, matching the reference comparison the item
        // matchers use.
        Map<Item, List<ResolvedGroup>> representativesByItem = new IdentityHashMap<>();
        IIngredientManager manager = ingredientManager;
        // With no manager, the representative and search maps stay empty, so nothing is treated as
        // a representative.
        if (manager != null) {
            for (ResolvedGroup group : groups) {
                ItemStack representative = group.representative();
                representativesByItem.computeIfAbsent(representative.m_41720_(), ignored -> new ArrayList<>()).add(group);
                manager.createTypedIngredient(VanillaTypes.ITEM_STACK, representative)
                        .ifPresent(typed -> searchGroupsById.put(group.id(), new SearchGroup(typed)));
            }
        }
        Map<Item, List<ResolvedGroup>> immutableRepresentatives = new IdentityHashMap<>();
        representativesByItem.forEach((item, resolvedGroups) -> immutableRepresentatives.put(item, List.copyOf(resolvedGroups)));
        searchGroupsByIdSnapshot = Collections.unmodifiableMap(new LinkedHashMap<>(searchGroupsById));
        groupByStackSnapshot = Collections.unmodifiableMap(new LinkedHashMap<>(groupsByStack));
        representativeSnapshot = Collections.unmodifiableMap(immutableRepresentatives);
        // New groups invalidate the matches of the last search.
        searchDisplaySnapshot = Map.of();
        searchMatchKeysSnapshot = Map.of();
    }

    /**
     * Builds predicates from item ids, tags, regex patterns and name fragments; unparseable or
     * unregistered entries are skipped silently, and only bad regexes are logged.
     */
    private List<Predicate<ItemStack>> buildMatchers(GroupDefinition definition) {
        List<Predicate<ItemStack>> matchers = new ArrayList<>();

        for (String itemId : definition.items) {
            parseLocation(itemId)
                    .flatMap(ForgeRegistries.ITEMS::getHolder)
                    .ifPresent(holder -> {
                        Item item = holder.m_203334_();
                        matchers.add(stack -> stack.m_41720_() == item);
                    });
        }

        for (String tagId : definition.tags) {
            parseTagLocation(tagId).ifPresent(location -> {
                // Virtual tags from VirtualItemTags take precedence over a registry tag of the
                // same name.
                Optional<Predicate<ItemStack>> virtualMatcher = VirtualItemTags.matcher(location);
                if (virtualMatcher.isPresent()) {
                    matchers.add(virtualMatcher.get());
                } else {
                    TagKey<Item> tag = TagKey.m_203882_(Registries.f_256913_, location);
                    matchers.add(stack -> stack.m_204117_(tag));
                }
            });
        }

        for (String regex : definition.patterns) {
            try {
                Pattern pattern = Pattern.compile(regex);
                matchers.add(stack -> {
                    ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
                    // matches requires the whole registry id to match; for example
                    // "minecraft:.*_wool" accepts "minecraft:red_wool".
                    return id != null && pattern.matcher(id.toString()).matches();
                });
            } catch (PatternSyntaxException exception) {
                CollapsibleGroupsMod.LOGGER.error("Invalid pattern '{}' in group {}", regex, definition.id, exception);
            }
        }

        for (String name : definition.names) {
            if (name == null || name.isBlank()) {
                continue;
            }
            // Locale.ROOT keeps case folding the same whatever the user's locale.
            String expected = name.toLowerCase(Locale.ROOT);
            // Matches when the lowercased m_41786_ text contains the fragment anywhere.
            matchers.add(stack -> stack.m_41786_().getString().toLowerCase(Locale.ROOT).contains(expected));
        }

        return matchers;
    }

    /**
     * Returns the first tag that every member carries: the explicit display_tag, then configured
     * tags in order, then tags common to all members; returns "" when there is none.
     */
    private String detectDisplayTag(GroupDefinition definition, List<ItemStack> members) {
        Optional<ResourceLocation> explicitDisplayTag = parseTagLocation(definition.display_tag);
        if (explicitDisplayTag.isPresent() && allMembersMatchTag(explicitDisplayTag.get(), members)) {
            return "#" + explicitDisplayTag.get();
        }

        for (String configuredTag : definition.tags) {
            Optional<ResourceLocation> location = parseTagLocation(configuredTag);
            if (location.isPresent() && allMembersMatchTag(location.get(), members)) {
                return "#" + location.get();
            }
        }

        // members always holds at least two stacks here, so index 0 exists.
        Set<TagKey<Item>> commonTags = members.get(0).m_204131_().collect(Collectors.toCollection(LinkedHashSet::new));
        // Stops early once no common tag remains.
        for (int index = 1; index < members.size() && !commonTags.isEmpty(); index++) {
            ItemStack member = members.get(index);
            commonTags.removeIf(tag -> !member.m_204117_(tag));
        }

        // Ties are broken by namespace priority, then shorter path, then string order; for example
        // "c:ingots" beats "forge:ingots" on string order alone.
        return commonTags.stream()
                .map(TagKey::f_203868_)
                .min(Comparator.comparingInt(GroupController::namespacePriority)
                        .thenComparingInt(location -> location.m_135815_().length())
                        .thenComparing(ResourceLocation::toString))
                .map(location -> "#" + location)
                .orElse("");
    }

    /**
     * Virtual tags are checked through VirtualItemTags because they have no registry tag.
     */
    private static boolean allMembersMatchTag(ResourceLocation location, List<ItemStack> members) {
        if (VirtualItemTags.isVirtual(location)) {
            return members.stream().allMatch(stack -> VirtualItemTags.matches(location, stack));
        }
        TagKey<Item> tag = TagKey.m_203882_(Registries.f_256913_, location);
        return members.stream().allMatch(stack -> stack.m_204117_(tag));
    }

    /**
     * Lower values sort first: 0 for "minecraft", 1 for "forge" and "c", 2 for the rest.
     */
    private static int namespacePriority(ResourceLocation location) {
        return switch (location.m_135827_()) {
            case "minecraft" -> 0;
            case "forge", "c" -> 1;
            default -> 2;
        };
    }

    /**
     * The icon counts only when one of the members has its Item; otherwise the first member in
     * baseline order represents the group.
     */
    private ItemStack chooseRepresentative(GroupDefinition definition, List<ItemStack> members) {
        Optional<ResourceLocation> iconId = parseLocation(definition.icon);
        if (iconId.isPresent()) {
            Item icon = ForgeRegistries.ITEMS.getValue(iconId.get());
            if (icon != null) {
                for (ItemStack member : members) {
                    if (member.m_41720_() == icon) {
                        return member.m_41777_();
                    }
                }
            }
        }

        return members.get(0).m_41777_();
    }

    private static Optional<ResourceLocation> parseTagLocation(String value) {
        if (value == null || value.isBlank()) {
            return Optional.empty();
        }
        // Strips only one leading "#".
        String cleaned = value.startsWith("#") ? value.substring(1) : value;
        return parseLocation(cleaned);
    }

    private static Optional<ResourceLocation> parseLocation(String value) {
        if (value == null || value.isBlank()) {
            return Optional.empty();
        }
        // ofNullable turns a null result from m_135820_ into empty.
        return Optional.ofNullable(ResourceLocation.m_135820_(value));
    }

    private static List<ItemStack> copyStacks(Collection<ItemStack> stacks) {
        return stacks.stream().map(ItemStack::m_41777_).toList();
    }

    /**
     * Holds a typed ingredient built from the group representative, which is emitted in place of
     * the whole group.
     */
    private record SearchGroup(ITypedIngredient<?> representativeIngredient) {
    }
}

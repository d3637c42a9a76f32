/*
 * Lets the group popup use JEI's bookmark key and bookmark toggle by reaching JEI internals
 * through reflection. ensureInitialized resolves and caches the needed classes, methods and field
 * on first use. Any failure in lookup or use goes to invalidate, which clears that cache and
 * starts a five-second cooldown before the next lookup. It logs only the first failure since the
 * last success. Both public methods are synchronized because they share this cached state.
 */
package com.privalix.collapsiblegroups;

import com.mojang.blaze3d.platform.InputConstants;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Optional;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IJeiKeyMapping;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.world.item.ItemStack;

public enum JeiBookmarkSupport {
    INSTANCE;

    /**
     * Minimum time between a failed lookup and the next attempt; lastFailureTime starts at 0, so
     * the first call always tries.
     */
    private static final long RETRY_DELAY_MS = 5_000L;

    private boolean initialized;
    private long lastFailureTime;
    /**
     * Reset only by a successful initialization, so a run of repeated failures is logged once.
     */
    private boolean loggedFailure;

    private Method getKeyMappingsMethod;
    private Method getBookmarkKeyMethod;
    private Method createIngredientBookmarkMethod;
    private Method toggleBookmarkMethod;
    private Class<?> bookmarkListClass;
    private Field bookmarkListField;
    private Class<?> bookmarkOverlayClass;

    /**
     * Fetches JEI's key mappings from a static method, takes the bookmark mapping and compares it
     * with the key built from keyCode and scanCode; a result that is not an IJeiKeyMapping counts
     * as no match.
     */
    public synchronized boolean isBookmarkKey(int keyCode, int scanCode) {
        if (!ensureInitialized()) {
            return false;
        }
        try {
            Object keyMappings = getKeyMappingsMethod.invoke(null);
            Object bookmarkKey = getBookmarkKeyMethod.invoke(keyMappings);
            if (!(bookmarkKey instanceof IJeiKeyMapping keyMapping)) {
                return false;
            }
            InputConstants.Key minecraftKey = InputConstants.m_84827_(keyCode, scanCode);
            return keyMapping.isActiveAndMatches(minecraftKey);
        } catch (ReflectiveOperationException | RuntimeException exception) {
            invalidate(exception);
            return false;
        }
    }

    public synchronized boolean toggleBookmark(
            IJeiRuntime runtime,
            IIngredientManager ingredientManager,
            ItemStack stack) {
        // Rejected inputs return false before any reflective work, so they neither trigger a
        // lookup nor start a cooldown.
        if (runtime == null || ingredientManager == null || stack == null || stack.m_41619_()) {
            return false;
        }
        if (!ensureInitialized()) {
            return false;
        }
        try {
            Optional<ITypedIngredient<ItemStack>> typedIngredient =
                    ingredientManager.createTypedIngredient(VanillaTypes.ITEM_STACK, stack.m_41777_());
            if (typedIngredient.isEmpty()) {
                return false;
            }

            Object overlay = runtime.getBookmarkOverlay();
            // The field is looked up against the overlay's actual class, which may differ from the
            // class resolved during initialization.
            Field field = getBookmarkListField(overlay.getClass());
            Object bookmarkList = field.get(overlay);
            // The instance check guards toggleBookmarkMethod, which was resolved on
            // bookmarkListClass and cannot be invoked on an object of another type.
            if (bookmarkList == null || !bookmarkListClass.isInstance(bookmarkList)) {
                return false;
            }

            Object bookmark = createIngredientBookmarkMethod.invoke(
                    null,
                    typedIngredient.get(),
                    ingredientManager);
            toggleBookmarkMethod.invoke(bookmarkList, bookmark);
            // True means the toggle was invoked, not whether the bookmark ended up added or
            // removed.
            return true;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            invalidate(exception);
            return false;
        }
    }

    private boolean ensureInitialized() {
        if (initialized) {
            return true;
        }
        long now = System.currentTimeMillis();
        // Example: after a failure at time t, calls before t+5000 ms return false at once, and the
        // call at t+5000 ms looks everything up again.
        if (now - lastFailureTime < RETRY_DELAY_MS) {
            return false;
        }

        try {
            Class<?> internalClass = Class.forName("mezz.jei.common.Internal");
            getKeyMappingsMethod = internalClass.getMethod("getKeyMappings");

            Class<?> keyMappingsClass = Class.forName("mezz.jei.common.input.IInternalKeyMappings");
            getBookmarkKeyMethod = keyMappingsClass.getMethod("getBookmark");

            Class<?> ingredientBookmarkClass =
                    Class.forName("mezz.jei.gui.bookmarks.IngredientBookmark");
            createIngredientBookmarkMethod = ingredientBookmarkClass.getMethod(
                    "create",
                    ITypedIngredient.class,
                    IIngredientManager.class);

            Class<?> bookmarkClass = Class.forName("mezz.jei.gui.bookmarks.IBookmark");
            bookmarkListClass = Class.forName("mezz.jei.gui.bookmarks.BookmarkList");
            toggleBookmarkMethod = bookmarkListClass.getMethod("toggleBookmark", bookmarkClass);

            bookmarkOverlayClass = Class.forName("mezz.jei.gui.overlay.bookmarks.BookmarkOverlay");
            bookmarkListField = findField(bookmarkOverlayClass, "bookmarkList");
            bookmarkListField.setAccessible(true);
            initialized = true;
            loggedFailure = false;
            return true;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            invalidate(exception);
            return false;
        }
    }

    private Field getBookmarkListField(Class<?> actualOverlayClass) throws NoSuchFieldException {
        // bookmarkOverlayClass is set and cleared together with bookmarkListField, so it is
        // non-null here; the cached class or a subclass reuses the cached field, while any other
        // class replaces both cache entries.
        if (bookmarkListField != null && bookmarkOverlayClass.isAssignableFrom(actualOverlayClass)) {
            return bookmarkListField;
        }
        Field field = findField(actualOverlayClass, "bookmarkList");
        field.setAccessible(true);
        bookmarkListField = field;
        bookmarkOverlayClass = actualOverlayClass;
        return field;
    }

    /**
     * Walks up the superclass chain because getDeclaredField only sees fields declared on the
     * class itself; running past the top without a match throws NoSuchFieldException naming the
     * field.
     */
    private static Field findField(Class<?> type, String name) throws NoSuchFieldException {
        Class<?> current = type;
        while (current != null) {
            try {
                return current.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
                current = current.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Also runs after failures while using the cached members, so a single failed invocation
     * discards everything and starts the cooldown.
     */
    private void invalidate(Exception exception) {
        initialized = false;
        lastFailureTime = System.currentTimeMillis();
        getKeyMappingsMethod = null;
        getBookmarkKeyMethod = null;
        createIngredientBookmarkMethod = null;
        toggleBookmarkMethod = null;
        bookmarkListClass = null;
        bookmarkListField = null;
        bookmarkOverlayClass = null;
        if (!loggedFailure) {
            loggedFailure = true;
            CollapsibleGroupsMod.LOGGER.error(
                    "Could not connect popup members to JEI's bookmark action.", exception);
        }
    }
}

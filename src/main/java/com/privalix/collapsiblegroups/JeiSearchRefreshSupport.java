/*
 * Forces JEI's ingredient grid to rebuild. refresh first tries to reach the private filter behind
 * IIngredientFilter reflectively and call its cache invalidation and change notification. The
 * first failure disables that path for good, clears the cached members and logs a warning once.
 * From then on every call uses the public fallback.
 */
package com.privalix.collapsiblegroups;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import mezz.jei.api.runtime.IIngredientFilter;
import mezz.jei.api.runtime.IJeiRuntime;

public enum JeiSearchRefreshSupport {
    INSTANCE;

    private boolean initialized;
    /**
     * Set on the first reflective failure and never cleared, so the reflective path is never
     * retried.
     */
    private boolean reflectionUnavailable;
    private boolean loggedFailure;

    private Object ingredientFilterApi;
    private Object ingredientFilter;
    private Method invalidateCacheMethod;
    private Method notifyListenersMethod;

    public synchronized void refresh(IJeiRuntime runtime) {
        if (runtime == null) {
            return;
        }
        IIngredientFilter ingredientFilterApi = runtime.getIngredientFilter();
        if (!reflectionUnavailable) {
            try {
                initialize(ingredientFilterApi);
                // A throw from either invocation, not only from initialize, switches to the
                // fallback permanently.
                invalidateCacheMethod.invoke(ingredientFilter);
                notifyListenersMethod.invoke(ingredientFilter);
                return;
            } catch (ReflectiveOperationException | RuntimeException exception) {
                reflectionUnavailable = true;
                clearReflectionState();
                if (!loggedFailure) {
                    loggedFailure = true;
                    CollapsibleGroupsMod.LOGGER.warn(
                            "Could not directly refresh JEI's ingredient grid; using the public search refresh fallback.",
                            exception);
                }
            }
        }
        refreshThroughPublicApi(ingredientFilterApi);
    }

    private void initialize(IIngredientFilter ingredientFilterApi)
            throws ReflectiveOperationException {
        // The cache is tied to the identity of the filter API object, so a runtime that returns a
        // different object triggers a fresh lookup.
        if (initialized && this.ingredientFilterApi == ingredientFilterApi) {
            return;
        }

        clearReflectionState();
        // getDeclaredField and getDeclaredMethod look only at the exact runtime class, not at its
        // superclasses.
        Field field = ingredientFilterApi.getClass().getDeclaredField("ingredientFilter");
        field.setAccessible(true);
        Object ingredientFilter = field.get(ingredientFilterApi);
        // A null inner filter is turned into an exception so it goes through the same fallback
        // handling as a missing field.
        if (ingredientFilter == null) {
            throw new IllegalStateException("JEI IngredientFilterApi contained no IngredientFilter");
        }

        Method invalidateCache = ingredientFilter.getClass().getDeclaredMethod("invalidateCache");
        Method notifyListeners =
                ingredientFilter.getClass().getDeclaredMethod("notifyListenersOfChange");
        invalidateCache.setAccessible(true);
        notifyListeners.setAccessible(true);

        this.ingredientFilterApi = ingredientFilterApi;
        this.ingredientFilter = ingredientFilter;
        this.invalidateCacheMethod = invalidateCache;
        this.notifyListenersMethod = notifyListeners;
        initialized = true;
    }

    // Changing the filter text and restoring it forces the grid to rebuild.
    private static void refreshThroughPublicApi(IIngredientFilter ingredientFilter) {
        String filterText = ingredientFilter.getFilterText();
        if (filterText == null) {
            filterText = "";
        }
        // Example: with filter text "iron", this sets "iron " and then "iron" again; a null text
        // is treated as empty, giving " " and then "".
        ingredientFilter.setFilterText(filterText + ' ');
        ingredientFilter.setFilterText(filterText);
    }

    private void clearReflectionState() {
        initialized = false;
        ingredientFilterApi = null;
        ingredientFilter = null;
        invalidateCacheMethod = null;
        notifyListenersMethod = null;
    }
}

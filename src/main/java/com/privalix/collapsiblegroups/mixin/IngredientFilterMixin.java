/*
 * Hooks the return of JEI's IngredientFilter.getIngredientListUncached and replaces its result
 * stream with the one GroupController.INSTANCE.mergeSearchResults builds from the filter text and
 * the original stream. If any class from the ModernFix search tree package is on the current call
 * stack, the hook returns early and leaves the original result in place.
 */
package com.privalix.collapsiblegroups.mixin;

import com.privalix.collapsiblegroups.GroupController;

import java.util.stream.Stream;

import mezz.jei.api.ingredients.ITypedIngredient;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "mezz.jei.gui.ingredients.IngredientFilter", remap = false)
public abstract class IngredientFilterMixin {
    private static final StackWalker STACK_WALKER = StackWalker.getInstance();
    private static final String MODERNFIX_SEARCH_TREE_PACKAGE = "org.embeddedt.modernfix.searchtree.";

    @Inject(
            method = "getIngredientListUncached",
            at = @At("RETURN"),
            cancellable = true,
            remap = false
    )
    private void collapsibleGroups$collapseJeiOverlayResults(
            String filterText,
            CallbackInfoReturnable<Stream<ITypedIngredient<?>>> callback
    ) {
        if (collapsibleGroups$isModernFixSearchTreeLookup()) {
            return;
        }

        callback.setReturnValue(GroupController.INSTANCE.mergeSearchResults(filterText, callback.getReturnValue()));
    }

    /**
     * Walks the whole current stack on every call and matches by class-name prefix, so a search
     * tree frame anywhere in the stack counts.
     */
    private static boolean collapsibleGroups$isModernFixSearchTreeLookup() {
        return STACK_WALKER.walk(frames -> frames
                .map(StackWalker.StackFrame::getClassName)
                .anyMatch(className -> className.startsWith(MODERNFIX_SEARCH_TREE_PACKAGE)));
    }
}

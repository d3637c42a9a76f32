/*
 * Routes Forge client screen events into the GroupPopup and GroupController singletons, and
 * rewrites item tooltips. For input events, the popup gets the first chance to handle them, and
 * the event is cancelled whenever a handler reports it consumed the input, so the screen
 * underneath never sees it. Mouse clicks not taken by the popup fall through to the controller for
 * recipe lookup or opening a group. Tooltip events hide other tooltips while the popup is open. A
 * hovered JEI group representative gets its tooltip replaced with a group summary.
 */
package com.privalix.collapsiblegroups;

import static org.lwjgl.glfw.GLFW.GLFW_MOUSE_BUTTON_LEFT;
import static org.lwjgl.glfw.GLFW.GLFW_MOUSE_BUTTON_MIDDLE;
import static org.lwjgl.glfw.GLFW.GLFW_MOUSE_BUTTON_RIGHT;

import java.util.List;
import java.util.Optional;

import mezz.jei.api.recipe.RecipeIngredientRole;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.RegisterItemDecorationsEvent;
import net.minecraftforge.client.event.RenderTooltipEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

public final class ClientEvents {
	private ClientEvents() {
	}

	/**
	 * Registers the same shared decorator for every item in the Forge registry. It has no
	 * SubscribeEvent annotation because CollapsibleGroupsMod adds it as a listener on the mod
	 * event bus.
	 */
	public static void registerItemDecorators(RegisterItemDecorationsEvent event) {
		for (final Item item : ForgeRegistries.ITEMS.getValues()) {
			event.register(item, GroupItemDecorator.INSTANCE);
		}
	}

	@SubscribeEvent
	public static void onScreenRender(ScreenEvent.Render.Post event) {
		GroupPopup.INSTANCE.render(event.getScreen(), event.getGuiGraphics(), event.getMouseX(), event.getMouseY());
	}

	@SubscribeEvent
	public static void onMouseButtonPressed(ScreenEvent.MouseButtonPressed.Pre event) {
		// Checks run in order and stop at the first success: the open popup, then left click for
		// OUTPUT recipes, right click for INPUT recipes, then middle click to open a group, which
		// is only tried when the open_with_middle_mouse setting is true.
		if (GroupPopup.INSTANCE.isOpen() && GroupPopup.INSTANCE.mouseClicked(event.getMouseX(), event.getMouseY(), event.getButton())) {
			event.setCanceled(true);
		} else if (event.getButton() == GLFW_MOUSE_BUTTON_LEFT && GroupController.INSTANCE.showSearchMatchedRecipesFromHovered(RecipeIngredientRole.OUTPUT)) {
			event.setCanceled(true);
		} else if (event.getButton() == GLFW_MOUSE_BUTTON_RIGHT && GroupController.INSTANCE.showSearchMatchedRecipesFromHovered(RecipeIngredientRole.INPUT)) {
			event.setCanceled(true);
		} else if (event.getButton() == GLFW_MOUSE_BUTTON_MIDDLE && GroupController.INSTANCE.settings().open_with_middle_mouse && GroupController.INSTANCE.openHoveredGroupPopup(
			event.getMouseX(), event.getMouseY())) {
			event.setCanceled(true);
		}
	}

	@SubscribeEvent
	public static void onMouseButtonReleased(ScreenEvent.MouseButtonReleased.Pre event) {
		// No isOpen check is made here; the popup's own return value alone decides whether the
		// release is consumed.
		if (GroupPopup.INSTANCE.mouseReleased(event.getButton())) {
			event.setCanceled(true);
		}
	}

	@SubscribeEvent
	public static void onMouseScrolled(ScreenEvent.MouseScrolled.Pre event) {
		if (GroupPopup.INSTANCE.mouseScrolled(event.getMouseX(), event.getMouseY(), event.getScrollDelta())) {
			event.setCanceled(true);
		}
	}

	@SubscribeEvent
	public static void onKeyPressed(ScreenEvent.KeyPressed.Pre event) {
		if (GroupPopup.INSTANCE.keyPressed(event.getKeyCode(), event.getScanCode())) {
			event.setCanceled(true);
		}
	}

	@SubscribeEvent
	public static void onCharacterTyped(ScreenEvent.CharacterTyped.Pre event) {
		if (GroupPopup.INSTANCE.charTyped(event.getCodePoint())) {
			event.setCanceled(true);
		}
	}

	@SubscribeEvent
	public static void onRenderTooltip(RenderTooltipEvent.Pre event) {
		// While the popup is open, every tooltip is suppressed except the member tooltips the
		// popup draws itself, so screen tooltips cannot draw over it.
		if (GroupPopup.INSTANCE.isOpen() && !GroupPopup.INSTANCE.isRenderingMemberTooltip()) {
			event.setCanceled(true);
		}
	}

	@SubscribeEvent
	public static void onItemTooltip(ItemTooltipEvent event) {
		// Member tooltips drawn by the popup keep their normal item text instead of being replaced
		// with the group summary.
		if (GroupPopup.INSTANCE.isRenderingMemberTooltip()) {
			return;
		}
		final ItemStack stack = event.getItemStack();
		Optional<ResolvedGroup> groupOptional = Optional.empty();
		// The group lookup only happens for a stack the controller reports as the hovered JEI
		// representative; every other stack keeps its tooltip untouched.
		if (GroupController.INSTANCE.isHoveredJeiRepresentative(stack)) {
			groupOptional = GroupController.INSTANCE.findRepresentative(stack);
		}
		groupOptional.ifPresent(group -> replaceWithGroupTooltip(event.getToolTip(), group));
	}

	/**
	 * Clears every existing line, then writes the group name, an optional tag line, the member
	 * count and an open hint, the last two from translation keys.
	 */
	private static void replaceWithGroupTooltip(List<Component> tooltip, ResolvedGroup group) {
		tooltip.clear();
		tooltip.add(Component.m_237113_(group.displayName()).m_130940_(ChatFormatting.DARK_GRAY));
		// The tag line is only added when this client options flag is set and the group's
		// displayTag is not blank.
		if (Minecraft.m_91087_().f_91066_.f_92125_ && !group.displayTag().isBlank()) {
			tooltip.add(Component.m_237113_(group.displayTag()).m_130940_(ChatFormatting.GRAY));
		}
		tooltip.add(Component.m_237110_("tooltip.collapsible_groups_1201.member_count", group.memberCount()).m_130940_(ChatFormatting.GRAY));
		tooltip.add(Component.m_237115_("tooltip.collapsible_groups_1201.control_open").m_130940_(ChatFormatting.DARK_GRAY));
	}
}

/*
 * Registers a JEI plugin whose only job is to hand the JEI runtime to GroupController once JEI
 * makes it available.
 */
package com.privalix.collapsiblegroups;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.resources.ResourceLocation;

@JeiPlugin
public final class CollapsibleGroupsJeiPlugin implements IModPlugin {
	private static final ResourceLocation UID = new ResourceLocation(CollapsibleGroupsMod.MOD_ID, "main");

	@Override
	public ResourceLocation getPluginUid() {
		return UID;
	}

	@Override
	public void onRuntimeAvailable(IJeiRuntime jeiRuntime) {
		// JEI calls this once its runtime exists, and this is the only place in these files where
		// the controller receives it.
		GroupController.INSTANCE.attach(jeiRuntime);
	}
}

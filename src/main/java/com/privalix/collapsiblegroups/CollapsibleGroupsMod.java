/*
 * Acts as the Forge mod entry point. It adds the mixin configuration on every side and wires
 * ClientEvents onto the game and mod event buses only on the physical client.
 */
package com.privalix.collapsiblegroups;

import com.mojang.logging.LogUtils;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;
import org.spongepowered.asm.mixin.Mixins;

@Mod(CollapsibleGroupsMod.MOD_ID)
public final class CollapsibleGroupsMod {
	public static final String MOD_ID = "collapsible_groups_1201";
	public static final Logger LOGGER = LogUtils.getLogger();
	private static final String MIXIN_CONFIG = MOD_ID + ".mixins.json";

	public CollapsibleGroupsMod() {
		Mixins.addConfiguration(MIXIN_CONFIG);
		// DistExecutor only runs ClientBootstrap on the client, so the client-only classes
		// ClientEvents references are never loaded on a dedicated server.
		DistExecutor.safeRunWhenOn(Dist.CLIENT, () -> ClientBootstrap::initialize);
	}

	private static final class ClientBootstrap {
		private static void initialize() {
			// Registering the class subscribes its static SubscribeEvent methods on the game bus.
			// The decorator registration is a mod-lifecycle event, so it is added separately on
			// the mod bus.
			MinecraftForge.EVENT_BUS.register(ClientEvents.class);
			FMLJavaModLoadingContext.get().getModEventBus().addListener(ClientEvents::registerItemDecorators);
		}
	}
}

package com.privalix.collapsiblegroups;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import host.Host;
import mezz.jei.library.runtime.JeiRuntime;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The game of the in-JVM tests: the host's default items registered once, a temporary game
 * directory, and JEI's runtime over those items attached to the controller as the plugin does.
 */
final class TestGame {
    static final Path GAME_DIR;
    static final Path CONFIG;
    static final List<ItemStack> STACKS;

    static {
        try {
            GAME_DIR = Files.createTempDirectory("collapsible-groups-game");
            FMLPaths.setGameDir(GAME_DIR);
            CONFIG = FMLPaths.CONFIGDIR.get().resolve("collapsible_groups_1201/groups.json5");
            STACKS = Host.readItems(JsonParser.parseString(Files.readString(Path.of("stubs/items.json"))).getAsJsonObject());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        Minecraft.m_91087_().setScreen(new InventoryScreen());
    }

    private TestGame() {
    }

    /** Writes the config file (null deletes it) and attaches a new JEI runtime, as JEI does at start. */
    static JeiRuntime start(String config) {
        try {
            Files.deleteIfExists(CONFIG.resolveSibling("groups.json"));
            if (config == null) {
                Files.deleteIfExists(CONFIG);
            } else {
                Files.createDirectories(CONFIG.getParent());
                Files.writeString(CONFIG, config);
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        JeiRuntime runtime = new JeiRuntime(STACKS);
        new CollapsibleGroupsJeiPlugin().onRuntimeAvailable(runtime);
        return runtime;
    }

    static ItemStack stack(String id) {
        return STACKS.stream().filter(stack -> ForgeRegistries.ITEMS.getKey(stack.m_41720_()).equals(new ResourceLocation(id)))
                .findFirst().orElseThrow();
    }
}

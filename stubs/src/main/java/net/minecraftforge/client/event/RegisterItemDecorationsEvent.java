// Stand-in for Forge's RegisterItemDecorationsEvent, and the decorators it collects per item.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraftforge.client.IItemDecorator;
import net.minecraftforge.eventbus.api.Event;

/**
 * Stores decorators in one static map, readable via decorators(), unlike Forge's event.
 */
public class RegisterItemDecorationsEvent extends Event {
    private static final Map<Item, List<IItemDecorator>> DECORATORS = new HashMap<>();

    public void register(Item item, IItemDecorator decorator) {
        DECORATORS.computeIfAbsent(item, ignored -> new ArrayList<>()).add(decorator);
    }

    public static List<IItemDecorator> decorators(Item item) {
        return DECORATORS.getOrDefault(item, List.of());
    }
}

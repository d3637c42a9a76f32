// Stand-in for a Forge registry: values by id, in registration order.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class ForgeRegistry<V> {
    private final Map<ResourceLocation, V> values = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> keys = new IdentityHashMap<>();

    /**
     * Re-registering an id silently replaces its value, unlike Forge, which rejects duplicate
     * registration.
     */
    public void register(ResourceLocation id, V value) {
        values.put(id, value);
        keys.put(value, id);
    }

    public V getValue(ResourceLocation id) {
        return values.get(id);
    }

    public ResourceLocation getKey(V value) {
        return value == null ? null : keys.get(value);
    }

    public Optional<Holder<V>> getHolder(ResourceLocation id) {
        return Optional.ofNullable(values.get(id)).map(Holder::new);
    }

    public Collection<V> getValues() {
        return values.values();
    }
}

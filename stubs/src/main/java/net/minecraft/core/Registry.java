// Stand-in for Minecraft's net.minecraft.core.Registry: ids to values both ways, in registration order.
// Registering an id again replaces its value.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import javax.annotation.Nullable;

public class Registry<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> keys = new IdentityHashMap<>();

    /**
     * Re-registering an id here replaces its value; the game's registries reject a duplicate id.
     */
    public T register(ResourceLocation id, T value) {
        T old = byId.put(id, value);
        if (old != null) {
            keys.remove(old);
        }
        keys.put(value, id);
        return value;
    }

    @Nullable
    public T get(ResourceLocation id) {
        return byId.get(id);
    }

    @Nullable
    public ResourceLocation getKey(T value) {
        return keys.get(value);
    }

    public Collection<T> values() {
        return Collections.unmodifiableCollection(byId.values());
    }

    public HolderLookup<T> m_255303_() {
        return id -> Optional.ofNullable(get(id));
    }
}

// Stand-in for Minecraft 1.21.1 (not the real game): a registry of ids and values, in registration order.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public class Registry<T> {
    private final ResourceLocation key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new LinkedHashMap<>();

    public Registry(ResourceLocation key) {
        this.key = key;
    }

    public <V extends T> V register(ResourceLocation id, V value) {
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration " + id + " in " + key);
        }
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    @Nullable
    public T get(ResourceLocation id) {
        // An unknown id gives null here, while the game's defaulted block registry gives air.
        return byId.get(id);
    }

    @Nullable
    public ResourceLocation getKey(T value) {
        return byValue.get(value);
    }
}

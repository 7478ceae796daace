// Stand-in for Minecraft 1.21.1 (not the real game): registry lookups; nothing is looked up here.
package net.minecraft.core;

public interface HolderLookup<T> {
    /** The registries handed to block entity save and load. */
    interface Provider {
    }
}

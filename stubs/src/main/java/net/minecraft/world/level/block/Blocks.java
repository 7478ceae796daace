// Stand-in for Minecraft 1.21.1 (not the real game): the one vanilla block the game needs, air.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block AIR = BuiltInRegistries.BLOCK.register(
            ResourceLocation.withDefaultNamespace("air"), new Block(BlockBehaviour.Properties.of()));

    private Blocks() {
    }
}

// Stand-in for Minecraft 1.21.1 (not the real game): the registries the mods fill.
package net.minecraft.core.registries;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BuiltInRegistries {
    /**
     * Only blocks, block entity types and menus exist here; the game has many more registries.
     */
    public static final Registry<Block> BLOCK = new Registry<>(ResourceLocation.withDefaultNamespace("block"));
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE =
            new Registry<>(ResourceLocation.withDefaultNamespace("block_entity_type"));
    public static final Registry<MenuType<?>> MENU = new Registry<>(ResourceLocation.withDefaultNamespace("menu"));
    /** The order in which the loader fires their registry events. */
    public static final List<Registry<?>> ALL = List.of(BLOCK, BLOCK_ENTITY_TYPE, MENU);

    private BuiltInRegistries() {
    }
}

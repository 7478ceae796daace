// Stand-in for Minecraft 1.21.1 (not the real game): the shared properties the mod uses.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public final class BlockStateProperties {
    public static final BooleanProperty POWERED = BooleanProperty.create("powered");
    public static final DirectionProperty FACING = DirectionProperty.create("facing", Direction.values());

    private BlockStateProperties() {
    }
}

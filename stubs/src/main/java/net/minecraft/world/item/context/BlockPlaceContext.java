// Stand-in for Minecraft 1.21.1 (not the real game): a block about to be placed against a clicked face.
package net.minecraft.world.item.context;

import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class BlockPlaceContext {
    private final BlockHitResult hit;

    /**
     * Only the hit is kept; the game also keeps level, player, hand and stack.
     */
    public BlockPlaceContext(Level level, Player player, InteractionHand hand, ItemStack stack, BlockHitResult hit) {
        this.hit = hit;
    }

    /** The face of the block that was clicked. */
    public Direction getClickedFace() {
        return hit.getDirection();
    }
}

// Stand-in for Minecraft 1.21.1 (not the real game): the outcome of using a block.
package net.minecraft.world;

public enum InteractionResult {
    /**
     * The game also has SUCCESS_NO_ITEM_USED and CONSUME_PARTIAL.
     */
    SUCCESS, CONSUME, PASS, FAIL;

    /** SUCCESS on the client (swing the arm), CONSUME on the server. */
    public static InteractionResult sidedSuccess(boolean clientSide) {
        return clientSide ? SUCCESS : CONSUME;
    }
}

// Stand-in for Minecraft 1.21.1 (not the real game): only the empty stack is used.
package net.minecraft.world.item;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack();

    private ItemStack() {
    }
}

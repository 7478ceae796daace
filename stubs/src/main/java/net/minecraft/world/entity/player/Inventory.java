// Stand-in for Minecraft 1.21.1 (not the real game): a player's inventory; only its owner is used.
package net.minecraft.world.entity.player;

public class Inventory {
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }
}

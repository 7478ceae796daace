// Stand-in for Minecraft 1.21.1 (not the real game): a player with a profile, an inventory and an open menu.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    /** The open menu; null while only the player's own inventory is open. */
    public AbstractContainerMenu containerMenu;

    protected Player(Level level, GameProfile gameProfile) {
        super(level, gameProfile.getId());
        this.gameProfile = gameProfile;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public Inventory getInventory() {
        return inventory;
    }

    /** Closes the open menu on this side and tells the other side. */
    public void closeContainer() {
        doCloseContainer();
    }

    /**
     * Leaves the field null here; in the game it falls back to inventoryMenu and is never null.
     */
    public void doCloseContainer() {
        if (containerMenu != null) {
            containerMenu.removed(this);
        }
        containerMenu = null;
    }
}

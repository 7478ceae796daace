// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real game): the server's player, who opens
// menus on the client and closes a menu once it is no longer valid.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;

import java.util.OptionalInt;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /**
     * NeoForge: opens the provider's menu here and on the client; pos is written to the open-screen
     * data that the menu type's client factory reads.
     */
    public OptionalInt openMenu(MenuProvider provider, BlockPos pos) {
        if (containerMenu != null) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        int id = containerCounter;
        // No slot listener, slot sync or open event here, unlike the game; the client screen comes
        // from queued work, not a packet.
        AbstractContainerMenu menu = provider.createMenu(id, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        containerMenu = menu;
        RegistryFriendlyByteBuf data = new RegistryFriendlyByteBuf(Unpooled.buffer());
        data.writeBlockPos(pos);
        byte[] bytes = new byte[data.readableBytes()];
        data.readBytes(bytes);
        data.release();
        MenuType<?> type = menu.getType();
        Component title = provider.getDisplayName();
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.execute(() -> MenuScreens.create(type, minecraft, id, title,
                new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(bytes))));
        return OptionalInt.of(id);
    }

    /** Closes the menu here and tells the client to close its screen. */
    @Override
    public void closeContainer() {
        AbstractContainerMenu menu = containerMenu;
        doCloseContainer();
        Minecraft minecraft = Minecraft.getInstance();
        if (menu != null) {
            minecraft.execute(() -> {
                if (minecraft.player != null && minecraft.player.containerMenu != null
                        && minecraft.player.containerMenu.containerId == menu.containerId) {
                    minecraft.player.clientSideCloseContainer();
                }
            });
        }
    }

    public void tick() {
        // Only the validity check; the game's player tick also broadcasts menu changes.
        if (containerMenu != null && !containerMenu.stillValid(this)) {
            closeContainer();
        }
    }
}

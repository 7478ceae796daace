// Stand-in for Minecraft 1.21.1 (not the real game): the client's player.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final Runnable closeOnServer;

    public LocalPlayer(ClientLevel level, GameProfile profile, Runnable closeOnServer) {
        super(level, profile);
        this.closeOnServer = closeOnServer;
    }

    /** Closing from the screen: the server is told, then the screen and menu close here. */
    @Override
    public void closeContainer() {
        // The callback takes the place of the container close packet the game sends to the server.
        closeOnServer.run();
        clientSideCloseContainer();
    }

    /** The server closed the menu, or the player did. */
    public void clientSideCloseContainer() {
        Minecraft.getInstance().setScreen(null);
        doCloseContainer();
    }
}

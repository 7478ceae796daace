// Stand-in for Minecraft 1.21.1 (not the real game): the client, with its level, player, open screen
// and the client thread's queue of work.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.thread.BlockableEventLoop;

import org.jetbrains.annotations.Nullable;

public class Minecraft extends BlockableEventLoop {
    private static Minecraft instance;

    public final Font font = new Font();
    @Nullable
    public ClientLevel level;
    @Nullable
    public LocalPlayer player;
    @Nullable
    public Screen screen;
    private final MinecraftServer server;
    private final int width;
    private final int height;

    public Minecraft(MinecraftServer server, int width, int height) {
        this.server = server;
        this.width = width;
        this.height = height;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /**
     * A null screen simply closes here; the game instead opens its title screen when there is no
     * level.
     */
    public void setScreen(@Nullable Screen newScreen) {
        Screen old = screen;
        screen = newScreen;
        if (old != null) {
            old.removed();
        }
        if (newScreen != null) {
            newScreen.init(this, width, height);
        }
    }

    /** The integrated server this client plays on. */
    public MinecraftServer getSingleplayerServer() {
        return server;
    }
}

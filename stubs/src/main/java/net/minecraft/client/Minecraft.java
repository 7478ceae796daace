// Stand-in for Minecraft 1.21.1 (not the real game): the client, with its level, player, open screen
// and a queue of work for the client thread.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

public class Minecraft {
    private static Minecraft instance;

    public final Font font = new Font();
    @Nullable
    public ClientLevel level;
    @Nullable
    public LocalPlayer player;
    @Nullable
    public Screen screen;
    private final Queue<Runnable> tasks = new ArrayDeque<>();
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

    /** Runs the task on the client thread: queued, and run before the next input is read. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued client work; true when there was some. */
    public boolean runTasks() {
        boolean ran = !tasks.isEmpty();
        while (!tasks.isEmpty()) {
            tasks.poll().run();
        }
        return ran;
    }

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

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }
}

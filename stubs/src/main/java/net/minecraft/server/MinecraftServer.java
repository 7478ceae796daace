// Stand-in for Minecraft 1.21.1 (not the real game): the integrated server with one level, its
// players, the server thread's queue of work and the world folder.
package net.minecraft.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.thread.BlockableEventLoop;
import net.minecraft.world.level.storage.LevelResource;

import org.jetbrains.annotations.Nullable;

public class MinecraftServer extends BlockableEventLoop {
    private final Path worldFolder;
    private final ServerLevel overworld = new ServerLevel(this);
    private final List<ServerPlayer> players = new ArrayList<>();

    public MinecraftServer(Path worldFolder) {
        this.worldFolder = worldFolder;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldFolder.resolve(resource.getId()).normalize();
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    @Nullable
    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    /** One server tick: queued work, the level, then each player (whose menu closes once it is no longer valid). */
    public void tickServer() {
        // Ticks just this one level; the game's tick also covers every dimension, the connections
        // and autosaving.
        runAllTasks();
        overworld.tick();
        for (ServerPlayer player : new ArrayList<>(players)) {
            player.tick();
        }
    }

    /** A tag as the other side gets it: written to bytes and read back, sharing nothing. */
    public static CompoundTag overTheWire(CompoundTag tag) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            NbtIo.write(tag, new DataOutputStream(bytes));
            return NbtIo.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

/*
 * Keeps each player's named logic graphs in one compressed NBT file per UUID under the world
 * folder. Every public method reads the whole file into a compound keyed by the trimmed save name.
 * Save and delete then change one entry and write the whole compound back. Read and write errors
 * are logged, not thrown, and an unreadable file acts as an empty store.
 */
package com.dravevia.logic.controller;

import com.dravevia.logic.graph.LogicGraph;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

import org.slf4j.Logger;

/**
 * The server's store of saved logic: each player's named graphs, one NBT file per player in the
 * world folder. Callers pass the owner from the connection, so a player only reaches their own saves.
 */
public final class LogicLibrary {
    private static final Logger LOGGER = LogUtils.getLogger();

    private LogicLibrary() {
    }

    /** Keeps the graph under the trimmed name, replacing a save of that name. Returns the text to show. */
    public static String save(MinecraftServer server, UUID owner, String name, CompoundTag graph) {
        String key = name.trim();
        if (key.isEmpty()) {
            return "Give the logic a name first";
        }
        // Reading first keeps the owner's other saves, since write replaces the whole file.
        CompoundTag saves = read(server, owner);
        // Stored as the server validates it, never as the client sent it.
        saves.put(key, LogicGraph.load(graph).save());
        write(server, owner, saves);
        return "Saved '" + key + "'";
    }

    /** The saved graph, or null when this owner has no save of that name. */
    public static CompoundTag load(MinecraftServer server, UUID owner, String name) {
        CompoundTag saves = read(server, owner);
        String key = name.trim();
        // 10 is the NBT compound tag type, so a name holding any other tag type counts as absent.
        return saves.contains(key, 10) ? saves.getCompound(key) : null;
    }

    public static String delete(MinecraftServer server, UUID owner, String name) {
        CompoundTag saves = read(server, owner);
        String key = name.trim();
        if (!saves.contains(key, 10)) {
            return "That save no longer exists";
        }
        saves.remove(key);
        write(server, owner, saves);
        return "Deleted '" + key + "'";
    }

    /** The owner's save names, sorted. */
    public static List<String> names(MinecraftServer server, UUID owner) {
        List<String> names = new ArrayList<>(read(server, owner).getAllKeys());
        // A null comparator sorts by natural String order, so uppercase names come before
        // lowercase ones.
        names.sort(null);
        return names;
    }

    private static Path file(MinecraftServer server, UUID owner) {
        // The file is the UUID string plus .dat, inside an asterionlogic folder at the world root.
        return server.getWorldPath(LevelResource.ROOT).resolve("asterionlogic").resolve(owner + ".dat");
    }

    private static CompoundTag read(MinecraftServer server, UUID owner) {
        Path file = file(server, owner);
        if (!Files.exists(file)) {
            return new CompoundTag();
        }
        try {
            return NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
        } catch (IOException e) {
            LOGGER.error("Could not read saved logic {}", file, e);
            // After a read error, a later save writes a file holding only the new entry.
            return new CompoundTag();
        }
    }

    private static void write(MinecraftServer server, UUID owner, CompoundTag saves) {
        Path file = file(server, owner);
        try {
            // The folder is made on the first write; read needs no folder, since a missing file
            // reads as empty.
            Files.createDirectories(file.getParent());
            NbtIo.writeCompressed(saves, file);
        } catch (IOException e) {
            LOGGER.error("Could not write saved logic {}", file, e);
        }
    }
}

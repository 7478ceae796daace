/*
 * Checks the per-player save store against a temporary world folder. It covers blank names,
 * trimming, replacement, sorted listing, per-owner separation, deletion, persistence through a new
 * server object, and that stored graphs are the validated form.
 */
package com.dravevia.logic.controller;

import static org.junit.jupiter.api.Assertions.*;

import com.dravevia.logic.api.CoreNodes;
import com.dravevia.logic.graph.LogicGraph;
import com.dravevia.logic.graph.LogicNode;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogicLibraryTest {
    @TempDir
    Path world;

    /**
     * An empty graph plus one Wait, whose seconds tell the saves apart.
     */
    static CompoundTag graph(float seconds) {
        LogicGraph graph = LogicGraph.emptyGraph();
        graph.add(CoreNodes.WAIT, 0, 0).number = seconds;
        return graph.save();
    }

    @Test
    void savesListsLoadsAndDeletesPerOwner() {
        MinecraftServer server = new MinecraftServer(world);
        UUID owner = UUID.randomUUID();
        UUID other = UUID.randomUUID();
        assertEquals("Give the logic a name first", LogicLibrary.save(server, owner, " \t", graph(1)));
        assertEquals("Saved 'beta'", LogicLibrary.save(server, owner, "beta", graph(1)));
        assertEquals("Saved 'alpha'", LogicLibrary.save(server, owner, " alpha ", graph(2)));
        LogicLibrary.save(server, owner, "zeta", graph(1));
        // Saving beta again replaces it, so beta later loads as the 3-second graph.
        LogicLibrary.save(server, owner, "beta", graph(3));
        assertEquals(List.of("alpha", "beta", "zeta"), LogicLibrary.names(server, owner));
        assertEquals(graph(3), LogicLibrary.load(server, owner, "beta"));
        assertEquals(List.of(), LogicLibrary.names(server, other));
        assertNull(LogicLibrary.load(server, other, "beta"));
        assertNull(LogicLibrary.load(server, owner, "gamma"));
        assertEquals("That save no longer exists", LogicLibrary.delete(server, other, "beta"));
        assertEquals("Deleted 'beta'", LogicLibrary.delete(server, owner, "beta"));
        // A new server on the same folder sees only what reached the disk.
        MinecraftServer reopened = new MinecraftServer(world);
        assertEquals(List.of("alpha", "zeta"), LogicLibrary.names(reopened, owner));
        assertEquals(graph(2), LogicLibrary.load(reopened, owner, "alpha"));
    }

    @Test
    void keepsTheGraphAsValidated() {
        MinecraftServer server = new MinecraftServer(world);
        UUID owner = UUID.randomUUID();
        LogicGraph graph = LogicGraph.emptyGraph();
        LogicNode wait = graph.add(CoreNodes.WAIT, 0, 0);
        // This is a link into the Signal On event, which validation drops, so the stored Wait
        // comes back with next0 of -1.
        wait.next[0] = graph.find(CoreNodes.SIGNAL_ON).id;
        LogicLibrary.save(server, owner, "bad", graph.save());
        // Index 3 is the Wait, after the three event nodes an empty graph starts with.
        CompoundTag kept = LogicLibrary.load(server, owner, "bad").getList("nodes", 10).getCompound(3);
        assertEquals(wait.id, kept.getInt("id"));
        assertEquals(-1, kept.getInt("next0"));
        // Even an empty tag is stored as a full validated graph of three nodes.
        LogicLibrary.save(server, owner, "empty", new CompoundTag());
        assertEquals(3, LogicLibrary.load(server, owner, "empty").getList("nodes", 10).size());
    }
}

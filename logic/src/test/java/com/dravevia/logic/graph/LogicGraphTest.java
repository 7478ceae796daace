/*
 * Tests the graph's structural rules: the node cap and never-reused ids, the links connect
 * refuses, unlinking on remove, and keeping the last event of each kind. It also covers repairing
 * loaded nodes and links, and default wiring only for modules the host holds.
 */
package com.dravevia.logic.graph;

import static org.junit.jupiter.api.Assertions.*;

import com.dravevia.logic.api.ControllerModule;
import com.dravevia.logic.api.CoreNodes;
import com.dravevia.logic.api.LogicApi;
import com.dravevia.logic.api.LogicNodeType;
import com.dravevia.logic.api.ModuleType;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

import org.junit.jupiter.api.Test;

class LogicGraphTest {
    /**
     * Sets both outputs directly, bypassing connect, so that load's own checks are what get
     * tested.
     */
    static CompoundTag node(int id, LogicNodeType type, int next0, int next1) {
        LogicNode node = new LogicNode(id, type, 0, 0);
        node.next[0] = next0;
        node.next[1] = next1;
        return node.save();
    }

    @Test
    void addStopsAtMaxNodesAndNeverReusesIds() {
        LogicGraph g = LogicGraph.emptyGraph();
        LogicNode last = null;
        while (g.nodes.size() < LogicGraph.MAX_NODES) {
            last = g.add(CoreNodes.WAIT, 0, 0);
        }
        assertNull(g.add(CoreNodes.WAIT, 0, 0));
        assertEquals(LogicGraph.MAX_NODES, g.nodes.size());
        g.remove(last.id);
        // The new node gets the id after the removed one, not the freed id.
        assertEquals(last.id + 1, g.add(CoreNodes.WAIT, 0, 0).id);
    }

    @Test
    void connectRefusesBadLinks() {
        LogicGraph g = LogicGraph.emptyGraph();
        LogicNode on = g.find(CoreNodes.SIGNAL_ON);
        LogicNode w = g.add(CoreNodes.WAIT, 0, 0);
        LogicNode r = g.add(CoreNodes.REPEAT, 0, 0);
        // Refused in turn: a self link, a link into an event, output 1 of a one-output Wait, a
        // negative output, and unknown ids; w.next stays unset.
        assertFalse(g.connect(w.id, 0, w.id));
        assertFalse(g.connect(w.id, 0, on.id));
        assertFalse(g.connect(w.id, 1, r.id));
        assertFalse(g.connect(r.id, -1, w.id));
        assertFalse(g.connect(99, 0, w.id));
        assertFalse(g.connect(w.id, 0, 99));
        assertArrayEquals(new int[]{-1, -1}, w.next);
        assertTrue(g.connect(r.id, 1, w.id));
        assertEquals(w.id, r.next[1]);
    }

    @Test
    void removeUnlinksAndLastEventStays() {
        LogicGraph g = LogicGraph.emptyGraph();
        LogicNode on = g.find(CoreNodes.SIGNAL_ON);
        LogicNode on2 = g.add(CoreNodes.SIGNAL_ON, 0, 0);
        LogicNode w = g.add(CoreNodes.WAIT, 0, 0);
        LogicNode r = g.add(CoreNodes.REPEAT, 0, 0);
        g.connect(on.id, 0, w.id);
        g.connect(r.id, 1, w.id);
        g.remove(w.id);
        assertNull(g.get(w.id));
        assertEquals(-1, on.next[0]);
        assertEquals(-1, r.next[1]);
        // on is deletable only while on2 exists; once on2 is gone, the last Signal On must stay,
        // like the only While On.
        assertTrue(g.canDelete(on) && g.canDelete(r));
        g.remove(on2.id);
        assertFalse(g.canDelete(on));
        assertFalse(g.canDelete(g.find(CoreNodes.WHILE_ON)));
    }

    @Test
    void loadValidatesNodesAndLinks() {
        ListTag list = new ListTag();
        list.add(node(0, CoreNodes.WAIT, -1, -1));
        // Of the two id-2 entries only the first is kept, and id 0 is dropped. That leaves 2, 3, 4
        // and 7 plus two added events, for a count of 6.
        list.add(node(2, CoreNodes.WAIT, 2, 3));
        list.add(node(2, CoreNodes.REPEAT, -1, -1));
        list.add(node(3, CoreNodes.REPEAT, 9, 4));
        list.add(node(4, CoreNodes.SIGNAL_ON, 3, -1));
        list.add(node(7, CoreNodes.WAIT, 3, -1));
        CompoundTag tag = new CompoundTag();
        tag.put("nodes", list);
        tag.putInt("nextId", 5);
        LogicGraph g = LogicGraph.load(tag);
        assertEquals(6, g.nodes.size());
        assertSame(CoreNodes.WAIT, g.get(2).type);
        // Cleared: node 2's self link and its second output, and node 3's links to 9, which names
        // no loaded node, and to the event 4.
        assertArrayEquals(new int[]{-1, -1}, g.get(2).next);
        assertArrayEquals(new int[]{-1, -1}, g.get(3).next);
        assertEquals(3, g.get(4).next[0]);
        assertEquals(3, g.get(7).next[0]);
        // Missing events go after the highest id, 7, taking 8 and 9, so the next new node gets 10
        // despite the saved nextId of 5.
        assertEquals(8, g.find(CoreNodes.SIGNAL_OFF).id);
        assertEquals(9, g.find(CoreNodes.WHILE_ON).id);
        assertEquals(10, g.add(CoreNodes.WAIT, 0, 0).id);
    }

    @Test
    void loadStopsAtMaxNodes() {
        ListTag list = new ListTag();
        list.add(node(1, CoreNodes.SIGNAL_ON, -1, -1));
        list.add(node(2, CoreNodes.SIGNAL_OFF, -1, -1));
        list.add(node(3, CoreNodes.WHILE_ON, -1, -1));
        for (int id = 4; id < 70; id++) {
            list.add(node(id, CoreNodes.WAIT, -1, -1));
        }
        CompoundTag tag = new CompoundTag();
        tag.put("nodes", list);
        LogicGraph g = LogicGraph.load(tag);
        // Of 69 entries with ids 1 upward, only the first MAX_NODES are kept.
        assertEquals(LogicGraph.MAX_NODES, g.nodes.size());
        assertNull(g.get(LogicGraph.MAX_NODES + 1));
    }

    static class Mod extends ControllerModule {
    }

    @Test
    void defaultGraphWiresOnlyHostedModules() {
        ModuleType<Mod> hosted = LogicApi.registerModule("graphtest:hosted", Mod::new);
        ModuleType<Mod> other = LogicApi.registerModule("graphtest:other", Mod::new);
        // Only hosted is on the host, so only its wiring runs: a Wait appears behind Signal On,
        // and no Repeat is added.
        LogicApi.addDefaultWiring(hosted, (g, on, off, whileOn) -> g.connect(on.id, 0, g.add(CoreNodes.WAIT, 0, 0).id));
        LogicApi.addDefaultWiring(other, (g, on, off, whileOn) -> g.add(CoreNodes.REPEAT, 0, 0));
        LogicGraph g = LogicGraph.defaultGraph(new TestHost(hosted));
        assertSame(CoreNodes.WAIT, g.get(g.find(CoreNodes.SIGNAL_ON).next[0]).type);
        assertNull(g.find(CoreNodes.REPEAT));
        // With no modules, only the three event nodes remain.
        assertEquals(3, LogicGraph.defaultGraph(new TestHost()).nodes.size());
    }
}

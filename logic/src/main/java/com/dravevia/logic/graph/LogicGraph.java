/*
 * Holds one editable node graph of at most MAX_NODES nodes, each linking to successors by id
 * through its next slots, and converts it to and from NBT. Graphs come from emptyGraph,
 * defaultGraph or load, and each of these calls ensureEvents so that one node of each event type
 * exists. add, connect and remove keep ids unique and links pointing at live, non-event nodes, and
 * load applies the same link rules to stored data. copy is a save/load round trip.
 */
package com.dravevia.logic.graph;

import com.dravevia.logic.api.ControllerHost;
import com.dravevia.logic.api.CoreNodes;
import com.dravevia.logic.api.LogicApi;
import com.dravevia.logic.api.LogicNodeType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public final class LogicGraph {
    public static final int MAX_NODES = 48;
    /**
     * Event types guaranteed by ensureEvents; the array index also sets the default y position,
     * giving 10, 60 and 110.
     */
    private static final LogicNodeType[] EVENTS = {
            CoreNodes.SIGNAL_ON,
            CoreNodes.SIGNAL_OFF,
            CoreNodes.WHILE_ON
    };

    public final List<LogicNode> nodes = new ArrayList<>();
    /**
     * Starts at 1 so every handed-out id is positive, which matches load's rejection of ids at or
     * below 0; -1 in a next slot means no link.
     */
    private int nextId = 1;

    /**
     * Linear search; null when no node has the id, which connect and load treat as a dangling
     * link.
     */
    public LogicNode get(int id) {
        for (LogicNode node : this.nodes) {
            if (node.id == id) {
                return node;
            }
        }
        return null;
    }

    /**
     * Returns null once the cap is reached; nextId only grows, so an id is not reused after
     * removal.
     */
    public LogicNode add(LogicNodeType type, int x, int y) {
        if (this.nodes.size() >= MAX_NODES) {
            return null;
        }
        LogicNode node = new LogicNode(this.nextId++, type, x, y);
        this.nodes.add(node);
        return node;
    }

    /**
     * An event node may be deleted only while another node of the same type remains, so respecting
     * this check keeps every event type present.
     */
    public boolean canDelete(LogicNode node) {
        if (!node.type.isEvent()) {
            return true;
        }
        int count = 0;
        for (LogicNode other : this.nodes) {
            if (other.type == node.type) {
                count++;
            }
        }
        return count > 1;
    }

    private void ensureEvents() {
        for (int i = 0; i < EVENTS.length; i++) {
            if (find(EVENTS[i]) == null) {
                this.nodes.add(new LogicNode(this.nextId++, EVENTS[i], 10, 10 + i * 50));
            }
        }
    }

    public LogicNode find(LogicNodeType type) {
        for (LogicNode node : this.nodes) {
            if (node.type == type) {
                return node;
            }
        }
        return null;
    }

    /**
     * Slots that pointed at the removed id are reset to -1 so no link dangles; an unknown id
     * changes nothing.
     */
    public void remove(int id) {
        this.nodes.removeIf(node -> node.id == id);
        for (LogicNode node : this.nodes) {
            for (int i = 0; i < node.next.length; i++) {
                if (node.next[i] == id) {
                    node.next[i] = -1;
                }
            }
        }
    }

    public boolean connect(int fromId, int output, int toId) {
        LogicNode from = get(fromId);
        LogicNode to = get(toId);
        // Rejects missing ends, self-links, links into an event node (events are entry points
        // only) and an output index outside the type's output count, e.g. output 1 on a one-output
        // type.
        if (from == null || to == null || from == to || to.type.isEvent() || output < 0 || output >= from.type.outputs()) {
            return false;
        }
        // Overwrites whatever link this output held before.
        from.next[output] = toId;
        return true;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        for (LogicNode node : this.nodes) {
            list.add(node.save());
        }
        tag.put("nodes", list);
        tag.putInt("nextId", this.nextId);
        return tag;
    }

    public static LogicGraph load(CompoundTag tag) {
        LogicGraph graph = new LogicGraph();
        // 10 is the NBT compound tag type, so only compound entries are read.
        ListTag list = tag.getList("nodes", 10);
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < list.size() && graph.nodes.size() < MAX_NODES; i++) {
            LogicNode node = LogicNode.load(list.getCompound(i));
            // Non-positive ids and repeated ids are dropped; the first node with a given id wins.
            if (node.id > 0 && seen.add(node.id)) {
                graph.nodes.add(node);
            }
        }
        int maxId = 0;
        for (LogicNode node : graph.nodes) {
            maxId = Math.max(maxId, node.id);
            for (int i = 0; i < node.next.length; i++) {
                LogicNode target = graph.get(node.next[i]);
                // Clears slots beyond the type's outputs and links to unknown ids, to the node
                // itself or into an event node, the same rules connect enforces.
                if (i >= node.type.outputs() || target == null || target == node || target.type.isEvent()) {
                    node.next[i] = -1;
                }
            }
        }
        // Keeps nextId above every loaded id even if the stored counter is lower: ids 3 and 7 with
        // a stored 5 give 8.
        graph.nextId = Math.max(maxId + 1, tag.getInt("nextId"));
        // Runs after nextId is set so any event nodes it adds get fresh ids.
        graph.ensureEvents();
        return graph;
    }

    public LogicGraph copy() {
        return load(save());
    }

    public static LogicGraph emptyGraph() {
        LogicGraph graph = new LogicGraph();
        graph.ensureEvents();
        return graph;
    }

    /**
     * Starts from the three event nodes and lets every registered wiring whose module this host
     * has add and link its own nodes.
     */
    public static LogicGraph defaultGraph(ControllerHost host) {
        LogicGraph graph = emptyGraph();
        LogicNode on = graph.find(CoreNodes.SIGNAL_ON);
        LogicNode off = graph.find(CoreNodes.SIGNAL_OFF);
        LogicNode whileOn = graph.find(CoreNodes.WHILE_ON);
        for (LogicApi.Wiring wiring : LogicApi.wirings()) {
            if (host.hosts(wiring.module())) {
                wiring.wiring().wire(graph, on, off, whileOn);
            }
        }
        return graph;
    }
}

/*
 * Runs the four per-side graphs of a controller. setInputs compares new input levels with the
 * stored ones and, for each side that changed, starts or cancels threads rooted at that side's
 * event nodes; tick then advances each live thread through its graph, at most MAX_STEPS_PER_TICK
 * moves per call, until it waits, ends or is cancelled. Cancellation only flags a thread, and
 * flagged threads are purged after iteration. In legacy mode no graph runs and the combined
 * powered state goes straight to the host's modules. syncNeeded is raised on visible changes, and
 * save and load keep graphs, inputs and live threads under a "logic" compound.
 */
package com.dravevia.logic.graph;

import com.dravevia.logic.api.ControllerHost;
import com.dravevia.logic.api.ControllerModule;
import com.dravevia.logic.api.CoreNodes;
import com.dravevia.logic.api.LogicContext;
import com.dravevia.logic.api.LogicNodeType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public final class LogicRuntime {
    public static final int SIDES = 4;
    /**
     * Caps the moves a thread makes per tick, so a loop with no wait node spreads over ticks
     * instead of running forever in one.
     */
    private static final int MAX_STEPS_PER_TICK = 64;
    /**
     * Cap on stored threads; startEvent silently drops starts beyond it and load reads at most
     * this many.
     */
    private static final int MAX_THREADS = 32;
    // Returned by execute when the thread must stay on the current node this tick.
    private static final int STAY = -2;

    /**
     * One activation of an event node on one side. nodeId is the current node or -1 at a branch
     * end, armed marks a wait node already entered, and repeats is a stack of {repeat node id,
     * remaining iterations} frames.
     */
    public static final class LogicThread {
        private static final int RECENT = 12;

        public final int side;
        public final int eventId;
        public int nodeId = -1;
        public int lastNode = -1;
        public long waitStart;
        public long waitUntil;
        public int waitSide = -1;
        public boolean armed;
        boolean pendingStart;
        boolean cancelled;
        final List<int[]> repeats = new ArrayList<>();
        public final List<long[]> recent = new ArrayList<>();

        LogicThread(int side, int eventId) {
            this.side = side;
            this.eventId = eventId;
        }

        /**
         * Keeps only the last RECENT moves as {from, to, time}, dropping the oldest first.
         */
        void record(int from, int to, long time) {
            this.recent.add(new long[]{from, to, time});
            if (this.recent.size() > RECENT) {
                this.recent.remove(0);
            }
        }

        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.putInt("side", this.side);
            tag.putInt("event", this.eventId);
            tag.putInt("node", this.nodeId);
            tag.putInt("last", this.lastNode);
            tag.putLong("waitStart", this.waitStart);
            tag.putLong("waitUntil", this.waitUntil);
            tag.putInt("waitSide", this.waitSide);
            tag.putBoolean("armed", this.armed);
            tag.putBoolean("pending", this.pendingStart);
            // Frames are flattened into pairs of ints and recent moves into triples of longs.
            int[] flat = new int[this.repeats.size() * 2];
            for (int i = 0; i < this.repeats.size(); i++) {
                flat[i * 2] = this.repeats.get(i)[0];
                flat[i * 2 + 1] = this.repeats.get(i)[1];
            }
            tag.putIntArray("repeats", flat);
            long[] moves = new long[this.recent.size() * 3];
            for (int i = 0; i < this.recent.size(); i++) {
                System.arraycopy(this.recent.get(i), 0, moves, i * 3, 3);
            }
            tag.putLongArray("recent", moves);
            return tag;
        }

        static LogicThread load(CompoundTag tag) {
            LogicThread thread = new LogicThread(tag.getInt("side"), tag.getInt("event"));
            thread.nodeId = tag.getInt("node");
            thread.lastNode = tag.getInt("last");
            thread.waitStart = tag.getLong("waitStart");
            thread.waitUntil = tag.getLong("waitUntil");
            // 3 is the NBT int tag type; a missing or out-of-range wait side becomes -1, meaning
            // no side wait.
            int side = tag.contains("waitSide", 3) ? tag.getInt("waitSide") : -1;
            thread.waitSide = side >= 0 && side < SIDES ? side : -1;
            thread.armed = tag.getBoolean("armed");
            thread.pendingStart = tag.getBoolean("pending");
            int[] flat = tag.getIntArray("repeats");
            Set<Integer> seen = new HashSet<>();
            // Reads pairs, ignores a trailing odd element, drops later frames for an already seen
            // node id, caps the count at MAX_NODES and clamps remaining iterations to 0..100.
            for (int i = 0; i + 1 < flat.length && thread.repeats.size() < LogicGraph.MAX_NODES; i += 2) {
                if (seen.add(flat[i])) {
                    thread.repeats.add(new int[]{flat[i], Math.max(0, Math.min(100, flat[i + 1]))});
                }
            }
            long[] moves = tag.getLongArray("recent");
            for (int i = 0; i + 2 < moves.length; i += 3) {
                thread.recent.add(new long[]{moves[i], moves[i + 1], moves[i + 2]});
            }
            return thread;
        }
    }

    private final ControllerHost host;

    /**
     * One graph per logical side, indexed as in worldDirection.
     */
    public final LogicGraph[] graphs = new LogicGraph[SIDES];
    public final boolean[] inputs = new boolean[SIDES];
    /**
     * Set by load when no logic compound exists; cleared by replaceGraph.
     */
    public boolean legacy = false;
    public boolean classicPowered = false;
    public final List<LogicThread> threads = new ArrayList<>();
    public boolean syncNeeded;

    public LogicRuntime(ControllerHost host) {
        this.host = host;
        for (int i = 0; i < SIDES; i++) {
            this.graphs[i] = LogicGraph.defaultGraph(host);
        }
    }

    // Maps a logical side (left, top, right, bottom) to a world direction for the given facing.
    public static Direction worldDirection(Direction facing, int side) {
        // For a horizontal facing, left and right are the facing turned clockwise and
        // counter-clockwise, and top and bottom are up and down; facing NORTH, side 0 is EAST and
        // side 2 is WEST. A vertical facing uses fixed compass directions.
        if (facing.getAxis().isHorizontal()) {
            return switch (side) {
                case 0 -> facing.getClockWise();
                case 1 -> Direction.UP;
                case 2 -> facing.getCounterClockWise();
                default -> Direction.DOWN;
            };
        }
        return switch (side) {
            case 0 -> Direction.WEST;
            case 1 -> Direction.NORTH;
            case 2 -> Direction.EAST;
            default -> Direction.SOUTH;
        };
    }

    /**
     * now needs at least SIDES entries; only sides whose value changed trigger anything.
     */
    public void setInputs(boolean[] now, boolean anyOfSixSides) {
        for (int side = 0; side < SIDES; side++) {
            if (now[side] != this.inputs[side]) {
                this.inputs[side] = now[side];
                this.syncNeeded = true;
                if (this.legacy) {
                    continue;
                }
                // Rising edge: signal-on starts (flag chooses restarting a live thread) and
                // while-on starts. Falling edge: signal-on cancels only when flag2 is set,
                // while-on cancels and signal-off starts with restart.
                for (LogicNode node : new ArrayList<>(this.graphs[side].nodes)) {
                    if (node.type == CoreNodes.SIGNAL_ON) {
                        if (now[side]) {
                            startEvent(side, node, node.flag);
                        } else if (node.flag2) {
                            cancel(side, node.id);
                        }
                    } else if (node.type == CoreNodes.WHILE_ON) {
                        if (now[side]) {
                            startEvent(side, node, false);
                        } else {
                            cancel(side, node.id);
                        }
                    } else if (node.type == CoreNodes.SIGNAL_OFF && !now[side]) {
                        startEvent(side, node, true);
                    }
                }
            }
        }
        // In legacy mode the combined state of all six sides is forwarded to every module, only
        // when it changes.
        if (this.legacy && anyOfSixSides != this.classicPowered) {
            this.classicPowered = anyOfSixSides;
            for (ControllerModule module : this.host.modules()) {
                module.classicPower(anyOfSixSides);
            }
            this.syncNeeded = true;
        }
    }

    private void startEvent(int side, LogicNode event, boolean restart) {
        // An event whose first output is unlinked has nothing to run.
        if (event.next[0] < 0) {
            return;
        }
        LogicThread existing = find(side, event.id);
        // find skips cancelled threads, so only a live thread for the same event blocks the start
        // or, with restart, is removed and replaced.
        if (existing != null) {
            if (!restart) {
                return;
            }
            this.threads.remove(existing);
        }
        if (this.threads.size() >= MAX_THREADS) {
            return;
        }
        LogicThread thread = new LogicThread(side, event.id);
        // The first move is deferred to run, so the thread only advances inside tick.
        thread.pendingStart = true;
        this.threads.add(thread);
        this.syncNeeded = true;
    }

    private void cancel(int side, int eventId) {
        LogicThread thread = find(side, eventId);
        if (thread != null) {
            thread.cancelled = true;
            this.syncNeeded = true;
        }
    }

    public LogicThread find(int side, int eventId) {
        for (LogicThread thread : this.threads) {
            if (thread.side == side && thread.eventId == eventId && !thread.cancelled) {
                return thread;
            }
        }
        return null;
    }

    /**
     * The old graph's threads are flagged and removed since their node ids refer to that graph;
     * installing a graph also leaves legacy mode.
     */
    public void replaceGraph(int side, LogicGraph graph) {
        this.graphs[side] = graph;
        for (LogicThread thread : this.threads) {
            if (thread.side == side) {
                thread.cancelled = true;
            }
        }
        this.threads.removeIf(thread -> thread.cancelled);
        this.legacy = false;
        this.syncNeeded = true;
    }

    public void tick(long time) {
        if (this.legacy || this.threads.isEmpty()) {
            return;
        }
        // Iterates a copy; threads that ran out or were flagged are removed after the loop.
        for (LogicThread thread : new ArrayList<>(this.threads)) {
            if (!thread.cancelled && !run(thread, time)) {
                thread.cancelled = true;
                this.syncNeeded = true;
            }
        }
        this.threads.removeIf(thread -> thread.cancelled);
    }

    /**
     * Returns false when the thread should be dropped and true to keep it for a later tick.
     */
    private boolean run(LogicThread thread, long time) {
        LogicGraph graph = this.graphs[thread.side];
        LogicNode event = graph.get(thread.eventId);
        // An event deleted or unlinked since the start ends the thread.
        if (event == null || event.next[0] < 0) {
            return false;
        }
        if (thread.pendingStart) {
            thread.pendingStart = false;
            go(thread, event.id, event.next[0], time);
        }
        for (int steps = 0; steps < MAX_STEPS_PER_TICK; steps++) {
            if (thread.cancelled) {
                return false;
            }
            if (thread.waitUntil > time) {
                return true;
            }
            // A side wait clears as soon as the input is high; the loop then re-executes the
            // waiting node, which sees armed and passes on.
            if (thread.waitSide >= 0) {
                if (this.inputs[thread.waitSide]) {
                    thread.waitSide = -1;
                } else {
                    return true;
                }
            }
            if (thread.nodeId < 0) {
                // End of a branch: return to the innermost repeat, restart a while-on loop, or finish.
                if (!thread.repeats.isEmpty()) {
                    go(thread, thread.lastNode, thread.repeats.get(thread.repeats.size() - 1)[0], time);
                    continue;
                }
                // A while-on thread whose side is still powered restarts from its event and pauses
                // one tick before the next pass.
                if (event.type == CoreNodes.WHILE_ON && this.inputs[thread.side]) {
                    go(thread, event.id, event.next[0], time);
                    thread.waitUntil = time + 1L;
                    return true;
                }
                return false;
            }
            LogicNode node = graph.get(thread.nodeId);
            // A node removed from the graph is treated as a branch end.
            if (node == null) {
                thread.nodeId = -1;
                continue;
            }
            // execute returns the next node id, -1 to end the branch, or STAY.
            int next = execute(thread, node, time);
            if (next == STAY) {
                return true;
            }
            go(thread, node.id, next, time);
        }
        return true;
    }

    private void go(LogicThread thread, int from, int to, long time) {
        thread.lastNode = from;
        thread.nodeId = to;
        thread.record(from, to, time);
        this.syncNeeded = true;
    }

    private int execute(LogicThread thread, LogicNode node, long time) {
        LogicNodeType type = node.type;
        if (type == CoreNodes.WAIT) {
            if (!thread.armed) {
                thread.armed = true;
                thread.waitStart = time;
                // Seconds times 20 ticks, at least 1: 0.5 gives 10 ticks and 0 gives 1. The later
                // visit with armed set passes through.
                thread.waitUntil = time + Math.max(1, Math.round(node.number * 20.0F));
                this.syncNeeded = true;
                return STAY;
            }
            thread.armed = false;
            return node.next[0];
        }
        if (type == CoreNodes.WAIT_FOR_SIDE) {
            // number holds a side index, truncated by the cast.
            int side = (int) node.number;
            if (!thread.armed && !this.inputs[side]) {
                thread.armed = true;
                thread.waitSide = side;
                this.syncNeeded = true;
                return STAY;
            }
            thread.armed = false;
            return node.next[0];
        }
        if (type == CoreNodes.IF_SIGNAL) {
            // A powered side takes the first output, an unpowered one the second.
            return node.next[this.inputs[(int) node.number] ? 0 : 1];
        }
        if (type == CoreNodes.REPEAT) {
            // Each repeat frame holds {node id, remaining iterations}; inner frames are dropped on re-entry.
            int index = thread.repeats.size() - 1;
            // Searches from the innermost frame so the nearest enclosing visit of this node is
            // found.
            while (index >= 0 && thread.repeats.get(index)[0] != node.id) {
                index--;
            }
            int[] frame;
            if (index < 0) {
                frame = new int[]{node.id, Math.round(node.number)};
                thread.repeats.add(frame);
            } else {
                frame = thread.repeats.get(index);
                thread.repeats.subList(index + 1, thread.repeats.size()).clear();
            }
            // Exhausted or bodiless frames are popped and the second output taken. With number 2,
            // the first two visits take the body and the third exits, so the body runs twice.
            if (frame[1] <= 0 || node.next[0] < 0) {
                thread.repeats.remove(thread.repeats.size() - 1);
                return node.next[1];
            }
            frame[1]--;
            return node.next[0];
        }
        if (type == CoreNodes.STOP_OTHERS) {
            // Only threads on other sides are flagged; threads on this side keep running.
            for (LogicThread other : this.threads) {
                if (other.side != thread.side) {
                    other.cancelled = true;
                }
            }
            this.syncNeeded = true;
            return node.next[0];
        }
        if (type == CoreNodes.RESET) {
            for (ControllerModule module : this.host.modules()) {
                module.resetToSetup();
            }
            return node.next[0];
        }
        // Other types run their action only when the host offers them; otherwise the node passes
        // straight to its main output.
        if (type.action() != null && this.host.offers(type)) {
            int side = thread.side;
            type.action().run(new LogicContext() {
                @Override
                public ControllerHost controller() {
                    return LogicRuntime.this.host;
                }

                @Override
                public int side() {
                    return side;
                }
            }, node);
            return node.next[0];
        }
        return node.next[0];
    }

    public void save(CompoundTag tag) {
        CompoundTag root = new CompoundTag();
        ListTag graphList = new ListTag();
        for (LogicGraph graph : this.graphs) {
            graphList.add(graph.save());
        }
        root.put("graphs", graphList);
        // One byte per side, 1 for powered.
        byte[] in = new byte[SIDES];
        for (int i = 0; i < SIDES; i++) {
            in[i] = (byte) (this.inputs[i] ? 1 : 0);
        }
        root.putByteArray("inputs", in);
        root.putBoolean("legacy", this.legacy);
        root.putBoolean("classicPowered", this.classicPowered);
        ListTag threadList = new ListTag();
        for (LogicThread thread : this.threads) {
            // Cancelled threads are not stored, so they do not come back on load.
            if (!thread.cancelled) {
                threadList.add(thread.save());
            }
        }
        root.put("threads", threadList);
        tag.put("logic", root);
    }

    public void load(CompoundTag tag) {
        // Data without a logic compound puts the runtime in legacy mode and keeps the current
        // graphs.
        if (!tag.contains("logic", 10)) {
            this.legacy = true;
            return;
        }
        CompoundTag root = tag.getCompound("logic");
        ListTag graphList = root.getList("graphs", 10);
        for (int i = 0; i < SIDES; i++) {
            // Sides with no stored graph get the default graph.
            this.graphs[i] = i < graphList.size() ? LogicGraph.load(graphList.getCompound(i)) : LogicGraph.defaultGraph(this.host);
        }
        byte[] in = root.getByteArray("inputs");
        for (int i = 0; i < SIDES; i++) {
            this.inputs[i] = i < in.length && in[i] != 0;
        }
        this.legacy = root.getBoolean("legacy");
        // The "alarmsOn" key is read when "classicPowered" is absent.
        this.classicPowered = root.contains("classicPowered") ? root.getBoolean("classicPowered") : root.getBoolean("alarmsOn");
        this.threads.clear();
        ListTag threadList = root.getList("threads", 10);
        for (int i = 0; i < threadList.size() && i < MAX_THREADS; i++) {
            LogicThread thread = LogicThread.load(threadList.getCompound(i));
            // A thread with a side outside 0..3 has no graph and is skipped.
            if (thread.side < 0 || thread.side >= SIDES) {
                continue;
            }
            LogicGraph graph = this.graphs[thread.side];
            // Frames whose node is missing or is no longer a repeat node are dropped so execute
            // never resumes into them.
            thread.repeats.removeIf(frame -> {
                LogicNode node = graph.get(frame[0]);
                return node == null || node.type != CoreNodes.REPEAT;
            });
            this.threads.add(thread);
        }
    }
}

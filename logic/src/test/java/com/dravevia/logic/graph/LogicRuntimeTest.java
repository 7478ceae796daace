/*
 * Runs the logic runtime's four side graphs on a TestHost with a counting module and two logging
 * node types. Tests build chains with link, change inputs with set and advance game time with
 * tick. Each action appends side:number to the shared LOG, so its entries show which nodes ran and
 * in what order.
 */
package com.dravevia.logic.graph;

import static org.junit.jupiter.api.Assertions.*;

import com.dravevia.logic.api.ControllerModule;
import com.dravevia.logic.api.CoreNodes;
import com.dravevia.logic.api.LogicAction;
import com.dravevia.logic.api.LogicApi;
import com.dravevia.logic.api.LogicCategory;
import com.dravevia.logic.api.LogicNodeType;
import com.dravevia.logic.api.ModuleType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.Test;

class LogicRuntimeTest {
    static final List<String> LOG = new ArrayList<>();

    static final class Counter extends ControllerModule {
        int resets;
        final List<Boolean> power = new ArrayList<>();

        @Override
        public void resetToSetup() {
            resets++;
        }

        @Override
        public void classicPower(boolean powered) {
            power.add(powered);
        }
    }

    /**
     * Registered once for the class, since a repeated module id throws.
     */
    static final ModuleType<Counter> MOD = LogicApi.registerModule("runtimetest:counter", Counter::new);
    /**
     * Logs the side and the number as an int, so a node with number 2 on side 0 adds 0:2.
     */
    static final LogicAction LOGS = (ctx, node) -> LOG.add(ctx.side() + ":" + (int) node.number);
    static final LogicNodeType ACT = LogicApi.register(LogicNodeType
            .builder("runtimetest:act", "Act", LogicCategory.FLOW).module(MOD).action(LOGS).build());
    static final LogicNodeType FREE = LogicApi.register(LogicNodeType
            .builder("runtimetest:free", "Free", LogicCategory.FLOW).action(LOGS).build());

    LogicRuntime rt;
    Counter counter;
    long time;

    void setup(TestHost host) {
        LOG.clear();
        rt = new LogicRuntime(host);
        counter = host.module(MOD);
        time = 0;
    }

    /**
     * Adds a node on one side and links from's output to it, failing the test if connect refuses.
     * The returned node lets calls nest into chains.
     */
    LogicNode link(int side, LogicNode from, int output, LogicNodeType type, float number) {
        LogicNode node = rt.graphs[side].add(type, 0, 0);
        node.number = number;
        assertTrue(rt.graphs[side].connect(from.id, output, node.id));
        return node;
    }

    LogicNode event(int side, LogicNodeType type) {
        return rt.graphs[side].find(type);
    }

    void set(int side, boolean on) {
        // The clone leaves rt.inputs at the old states until setInputs receives the new array and
        // the any-side-on flag.
        boolean[] now = rt.inputs.clone();
        now[side] = on;
        rt.setInputs(now, now[0] || now[1] || now[2] || now[3]);
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            rt.tick(time++);
        }
    }

    /** Side 0: signal on, a Wait of 1 s, then a logging block. */
    LogicNode onWaitLog(boolean restart, boolean stop) {
        // Signal On's flag chooses whether a new rising edge restarts a running thread, and flag2
        // chooses whether a falling edge stops it.
        setup(new TestHost(MOD));
        LogicNode on = event(0, CoreNodes.SIGNAL_ON);
        on.flag = restart;
        on.flag2 = stop;
        link(0, link(0, on, 0, CoreNodes.WAIT, 1f), 0, ACT, 1);
        set(0, true);
        return on;
    }

    @Test
    void signalOnRestartsOrIgnoresAndStopsOrFinishes() {
        for (boolean restart : new boolean[]{true, false}) {
            onWaitLog(restart, false);
            // A 1 s Wait logs on tick 21. Restarting at tick 10 moves that to 21 ticks later, so
            // 15 ticks give nothing; without restart the retrigger adds no second log.
            tick(10);
            set(0, false);
            set(0, true);
            tick(15);
            assertEquals(restart ? 0 : 1, LOG.size());
            tick(10);
            assertEquals(1, LOG.size());
        }
        for (boolean stop : new boolean[]{true, false}) {
            onWaitLog(true, stop);
            tick(5);
            set(0, false);
            tick(30);
            assertEquals(stop ? 0 : 1, LOG.size());
        }
    }

    @Test
    void signalOffRunsOnFallingEdgeOnly() {
        setup(new TestHost(MOD));
        link(0, event(0, CoreNodes.SIGNAL_OFF), 0, ACT, 1);
        set(0, true);
        tick(2);
        assertTrue(LOG.isEmpty());
        set(0, false);
        tick(1);
        assertEquals(List.of("0:1"), LOG);
    }

    @Test
    void whileOnRepeatsOncePerTickUntilOff() {
        setup(new TestHost(MOD));
        link(2, event(2, CoreNodes.WHILE_ON), 0, ACT, 1);
        set(2, true);
        tick(5);
        assertEquals(Collections.nCopies(5, "2:1"), LOG);
        set(2, false);
        tick(3);
        assertEquals(5, LOG.size());
        assertTrue(rt.threads.isEmpty());
    }

    int ticksUntilLogged(float seconds) {
        setup(new TestHost(MOD));
        link(0, link(0, event(0, CoreNodes.SIGNAL_ON), 0, CoreNodes.WAIT, seconds), 0, ACT, 1);
        set(0, true);
        int ticks = 0;
        while (LOG.isEmpty() && ticks < 100) {
            tick(1);
            ticks++;
        }
        return ticks;
    }

    @Test
    void waitTicksAreRoundedSecondsTimesTwenty() {
        // Seconds times 20, rounded, plus one tick: 0.5 gives 10 + 1 = 11, 0.07 gives round(1.4) +
        // 1 = 2, and 0.08 gives round(1.6) + 1 = 3.
        assertEquals(11, ticksUntilLogged(0.5f));
        assertEquals(2, ticksUntilLogged(0.07f));
        assertEquals(3, ticksUntilLogged(0.08f));
    }

    @Test
    void nestedRepeatsRunBodyThenSecondOutput() {
        setup(new TestHost(MOD));
        LogicNode outer = link(0, event(0, CoreNodes.SIGNAL_ON), 0, CoreNodes.REPEAT, 2);
        LogicNode inner = link(0, outer, 0, CoreNodes.REPEAT, 3);
        link(0, inner, 0, ACT, 1);
        link(0, outer, 1, ACT, 2);
        set(0, true);
        // With no Wait the run fits one tick: 2 outer passes of 3 inner ones log 0:1 six times,
        // then outer output 1 logs 0:2.
        tick(1);
        List<String> expected = new ArrayList<>(Collections.nCopies(6, "0:1"));
        expected.add("0:2");
        assertEquals(expected, LOG);
        // The inner body now leads back to the outer Repeat. The log shows this counts as the
        // outer's next pass and ends the inner loop, so 2 passes log 0:1 twice.
        rt.graphs[0].connect(link(0, inner, 0, ACT, 1).id, 0, outer.id);
        LOG.clear();
        set(0, false);
        set(0, true);
        tick(1);
        assertEquals(List.of("0:1", "0:1", "0:2"), LOG);
    }

    @Test
    void waitForSidePassesIfOnElseWaits() {
        for (boolean already : new boolean[]{true, false}) {
            setup(new TestHost(MOD));
            // WAIT_FOR_SIDE with number 2 watches side 2. If side 2 is on, the first tick passes;
            // otherwise the thread holds until side 2 turns on.
            link(0, link(0, event(0, CoreNodes.SIGNAL_ON), 0, CoreNodes.WAIT_FOR_SIDE, 2), 0, ACT, 1);
            set(2, already);
            set(0, true);
            tick(1);
            assertEquals(already ? 1 : 0, LOG.size());
            set(2, true);
            tick(1);
            assertEquals(1, LOG.size());
        }
    }

    @Test
    void ifSignalTakesOnOrOffOutput() {
        setup(new TestHost(MOD));
        // IF_SIGNAL with number 1 reads side 1: off takes output 1 and logs 0:2, on takes output 0
        // and logs 0:1.
        LogicNode check = link(0, event(0, CoreNodes.SIGNAL_ON), 0, CoreNodes.IF_SIGNAL, 1);
        link(0, check, 0, ACT, 1);
        link(0, check, 1, ACT, 2);
        set(0, true);
        tick(1);
        set(1, true);
        set(0, false);
        set(0, true);
        tick(1);
        assertEquals(List.of("0:2", "0:1"), LOG);
    }

    @Test
    void stopOthersCancelsOtherSidesOnly() {
        setup(new TestHost(MOD));
        for (int side = 0; side < 2; side++) {
            link(side, link(side, event(side, CoreNodes.SIGNAL_ON), 0, CoreNodes.WAIT, 1f), 0, ACT, 1);
        }
        link(2, link(2, event(2, CoreNodes.WHILE_ON), 0, CoreNodes.WAIT, 0.75f), 0, ACT, 4);
        // Stop Others on side 2 cancels the Waits on sides 0 and 1 before they log at tick 21. It
        // spares side 2's While On thread, which logs 2:4 once within the 25 ticks.
        link(2, link(2, event(2, CoreNodes.SIGNAL_ON), 0, CoreNodes.STOP_OTHERS, 0), 0, ACT, 3);
        set(0, true);
        set(1, true);
        set(2, true);
        tick(25);
        assertEquals(List.of("2:3", "2:4"), LOG);
        assertTrue(rt.threads.stream().allMatch(thread -> thread.side == 2));
    }

    @Test
    void resetPutsModulesBackToSetup() {
        setup(new TestHost(MOD));
        link(0, event(0, CoreNodes.SIGNAL_ON), 0, CoreNodes.RESET, 0);
        set(0, true);
        tick(1);
        assertEquals(1, counter.resets);
    }

    @Test
    void actionRunsOnlyWhereItsModuleIsHosted() {
        for (boolean hosted : new boolean[]{true, false}) {
            setup(hosted ? new TestHost(MOD) : new TestHost());
            // Without MOD the ACT node is skipped rather than ending the thread, so FREE after it
            // still logs 0:2.
            link(0, link(0, event(0, CoreNodes.SIGNAL_ON), 0, ACT, 1), 0, FREE, 2);
            set(0, true);
            tick(1);
            assertEquals(hosted ? List.of("0:1", "0:2") : List.of("0:2"), LOG);
        }
    }

    @Test
    void stepAndThreadCaps() {
        setup(new TestHost(MOD));
        LogicNode a = link(0, event(0, CoreNodes.SIGNAL_ON), 0, ACT, 1);
        // A two-ACT loop with no Wait logs 64 per tick, showing a thread is paused after 64 steps
        // and resumed on the next tick.
        rt.graphs[0].connect(link(0, a, 0, ACT, 1).id, 0, a.id);
        set(0, true);
        tick(1);
        assertEquals(64, LOG.size());
        tick(1);
        assertEquals(128, LOG.size());
        LogicGraph g = rt.graphs[1];
        LogicNode wait = g.add(CoreNodes.WAIT, 0, 0);
        g.connect(g.find(CoreNodes.SIGNAL_ON).id, 0, wait.id);
        // 41 Signal On events start threads as soon as side 1 turns on, without a tick, but the
        // runtime keeps only 32.
        for (int i = 0; i < 40; i++) {
            g.connect(g.add(CoreNodes.SIGNAL_ON, 0, 0).id, 0, wait.id);
        }
        set(1, true);
        assertEquals(32, rt.threads.size());
    }

    @Test
    void replaceGraphCancelsThatSideAndLeavesLegacy() {
        setup(new TestHost(MOD));
        for (int side = 0; side < 2; side++) {
            link(side, link(side, event(side, CoreNodes.SIGNAL_ON), 0, CoreNodes.WAIT, 1f), 0, ACT, 1);
            set(side, true);
        }
        tick(1);
        // replaceGraph clears legacy and cancels only side 0's thread, so side 1's Wait thread is
        // all that remains.
        rt.legacy = true;
        rt.replaceGraph(0, LogicGraph.emptyGraph());
        assertFalse(rt.legacy);
        assertEquals(1, rt.threads.size());
        assertEquals(1, rt.threads.get(0).side);
    }

    @Test
    void classicModePowersModulesOnAnySideChange() {
        setup(new TestHost(MOD));
        link(0, event(0, CoreNodes.SIGNAL_ON), 0, ACT, 1);
        set(0, true);
        // Outside legacy mode this input change does not reach classicPower.
        assertTrue(counter.power.isEmpty());
        setup(new TestHost(MOD));
        link(0, event(0, CoreNodes.SIGNAL_ON), 0, ACT, 1);
        rt.load(new CompoundTag());
        assertTrue(rt.legacy);
        set(0, true);
        set(1, true);
        // classicPower fires only when the any-side-on flag flips: on with side 0, nothing for
        // side 1 or the all-off array flagged true, then off. The graph starts no thread here, yet
        // inputs are still recorded.
        rt.setInputs(new boolean[4], true);
        rt.setInputs(new boolean[4], false);
        tick(2);
        assertEquals(List.of(true, false), counter.power);
        assertTrue(rt.threads.isEmpty() && LOG.isEmpty());
        assertFalse(rt.inputs[0]);
    }

    LogicRuntime reload() {
        CompoundTag tag = new CompoundTag();
        rt.save(tag);
        TestHost host = new TestHost(MOD);
        rt = new LogicRuntime(host);
        counter = host.module(MOD);
        rt.load(tag);
        return rt;
    }

    /** Side 0: signal on, Repeat 3 of (Wait 1 s, log 1), then log 2; started and run 5 ticks. */
    LogicNode repeatWaitLog() {
        setup(new TestHost(MOD));
        LogicNode repeat = link(0, event(0, CoreNodes.SIGNAL_ON), 0, CoreNodes.REPEAT, 3);
        link(0, link(0, repeat, 0, CoreNodes.WAIT, 1f), 0, ACT, 1);
        link(0, repeat, 1, ACT, 2);
        set(0, true);
        tick(5);
        return repeat;
    }

    @Test
    void saveAndLoadKeepInputsModeAndThreads() {
        setup(new TestHost(MOD));
        rt.load(new CompoundTag());
        set(0, true);
        // Legacy mode, the classic powered state and the inputs survive the reload, so turning
        // side 0 on again makes no classicPower call.
        reload();
        assertTrue(rt.legacy && rt.classicPowered && rt.inputs[0]);
        set(0, true);
        assertTrue(counter.power.isEmpty());
        repeatWaitLog();
        reload();
        assertFalse(rt.legacy);
        assertTrue(rt.inputs[0]);
        // The restored Wait keeps its progress: 5 ticks before the save plus 16 after make the 21
        // that a 1 s Wait takes.
        tick(15);
        assertTrue(LOG.isEmpty());
        tick(1);
        assertEquals(1, LOG.size());
        tick(40);
        assertEquals(List.of("0:1", "0:1", "0:1", "0:2"), LOG);
    }

    @Test
    void loadDropsThreadsWithBadSidesAndStaleRepeatFrames() {
        LogicNode repeat = repeatWaitLog();
        // Side 4 lies outside the four sides, and turning the Repeat into a Wait leaves the saved
        // Repeat frame with no matching node.
        rt.threads.add(new LogicRuntime.LogicThread(4, 1));
        repeat.type = CoreNodes.WAIT;
        reload();
        // Only the valid thread loads, and without its frame it ends after the body's single log.
        assertEquals(1, rt.threads.size());
        tick(200);
        assertEquals(List.of("0:1"), LOG);
    }
}

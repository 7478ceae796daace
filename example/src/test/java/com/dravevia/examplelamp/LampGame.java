/*
 * Base for the game tests. start() runs a GameRunner on the test's temporary world, writing runner
 * output to log, and tests drive it with script lines through run(). open() places and opens the
 * lamp controller at AT, and side() reaches a side's canvas. send() delivers a client message,
 * while core() and graph() read the server's block entity. run() fails the test once the log
 * contains "error:".
 */
package com.dravevia.examplelamp;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.dravevia.logic.LogicNetwork;
import com.dravevia.logic.api.ControllerHost;
import com.dravevia.logic.api.ControllerModule;
import com.dravevia.logic.api.LogicApi;
import com.dravevia.logic.api.LogicCategory;
import com.dravevia.logic.api.LogicField;
import com.dravevia.logic.api.LogicNodeType;
import com.dravevia.logic.api.ModuleType;
import com.dravevia.logic.block.LogicControllerBlock;
import com.dravevia.logic.block.LogicControllerBlockEntity;
import com.dravevia.logic.controller.ControllerCore;
import com.dravevia.logic.graph.LogicGraph;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.main.GameRunner;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;

import org.junit.jupiter.api.io.TempDir;

/** The lamp controller at 1 0 2 facing north, played through the game runner. */
abstract class LampGame {
    /**
     * The lamp controller is always placed here, facing north.
     */
    static final BlockPos AT = new BlockPos(1, 0, 2);
    /**
     * One block east of AT. Powering it drives the controller's left side, which shows as
     * lamp_left in the state.
     */
    static final BlockPos LEFT = new BlockPos(2, 0, 2);
    /**
     * Click positions of the four sides on the Logic overview, indexed 0 to 3 as side() and
     * graph() number them.
     */
    static final String[] SIDE = {"110 162", "240 101", "368 162", "240 213"};
    /** Toolbar buttons of a side's canvas. */
    static final String BACK = "click 30 35", CLEAR = "click 273 35", RESET = "click 310 35",
            ADD = "click 362 35", SAVE = "click 415 35", LOAD = "click 451 35";

    /**
     * JUnit makes a new folder for each test. A second start() in the same test plays the same
     * world again.
     */
    @TempDir
    Path world;
    /**
     * The log keeps growing through the whole test, so one logged error makes every later run()
     * call fail.
     */
    final ByteArrayOutputStream log = new ByteArrayOutputStream();
    GameRunner g;

    GameRunner start(String player) {
        // Every click position in the tests assumes this 480 by 320 window.
        return g = new GameRunner(world, player, 480, 320, new PrintStream(log, true));
    }

    /** A new game, the controller placed and its screen open. */
    void open() {
        start("Dev");
        run("place examplelamp:lamp_controller 1 0 2 north", "use 1 0 2");
    }

    /** The Logic tab, then side s's canvas. */
    void side(int s) {
        run("click 430 14", "click " + SIDE[s]);
    }

    /** Runner lines; none may fail. */
    void run(String... lines) {
        for (String line : lines) {
            g.run(line);
        }
        // The log is checked only after all the lines have run, and the message shows the whole
        // log.
        assertFalse(log.toString().contains("error:"), log::toString);
    }

    boolean sees(String text) {
        return g.text().contains(text);
    }

    ControllerCore core() {
        // Reads the server's block entity, not the screen's copy, so the tests see what the server
        // accepted.
        return ControllerCore.of(g.server.overworld().getBlockEntity(AT));
    }

    LogicGraph graph(int side) {
        return core().logic.graphs[side];
    }

    String state() {
        return g.state(AT);
    }

    /** A message from this client, delivered, and a frame drawn. */
    void send(Object message) {
        LogicNetwork.sendToServer(message);
        g.settle();
        g.tick(0);
    }

    /** On the Left canvas: signal on -> a new Wait (1 s) -> Set lamp (on), as the session does. */
    void waitThenLampOn() {
        side(0);
        run("click 164 78", "drag 200 220", "release 200 220", "type wait", "key enter",
                "click 326 226", "drag 250 85", "release 250 85");
    }

    /** Types the tests add, registered once the mods are loaded. */
    static final class Extra {
        /**
         * Holds the test-only block types; the category sets their grey colour.
         */
        static final LogicCategory TEST = new LogicCategory("Test", 0xFF808080);
        /** A lamp block whose picker no client mod provides. */
        static final LogicNodeType ODD = LogicApi.register(LogicNodeType.builder("lamptest:odd", "Odd gadget", TEST)
                .module(ExampleLamp.LAMP).fields(LogicField.picker("Kind:", "lamptest:nowhere")).build());
        /** The controllers whose OTHER module was told that the block broke. */
        static final List<ControllerHost> BROKEN = new ArrayList<>();
        /**
         * Each controller hosting this module records itself in BROKEN when the block breaks. That
         * list is static and never cleared.
         */
        static final ModuleType<ControllerModule> OTHER =
                LogicApi.registerModule("lamptest:other", () -> new ControllerModule() {
                    @Override
                    public void onBroken(ControllerHost controller) {
                        BROKEN.add(controller);
                    }
                });
        /** A controller block hosting OTHER, set in the level directly. */
        static final LogicControllerBlock OTHER_CONTROLLER = new LogicControllerBlock(
                LogicControllerBlock.defaultProperties(), () -> Extra.OTHER_ENTITY, OTHER);
        /**
         * OTHER_CONTROLLER reads this field through a supplier, so it may be declared first. This
         * type is built from that block, so it must come after it. Neither is registered; tests
         * place the block with setBlock.
         */
        static final BlockEntityType<LogicControllerBlockEntity> OTHER_ENTITY = BlockEntityType.Builder.of(
                (pos, state) -> new LogicControllerBlockEntity(Extra.OTHER_ENTITY, pos, state), OTHER_CONTROLLER).build(null);
        /** A block for a module the lamp controller does not host. */
        static final LogicNodeType FOREIGN = LogicApi.register(
                LogicNodeType.builder("lamptest:foreign", "Foreign", TEST).module(OTHER).build());
    }
}

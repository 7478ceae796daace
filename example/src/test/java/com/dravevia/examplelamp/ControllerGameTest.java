/*
 * Plays whole games through LampGame's runner and checks the server side. The tests cover
 * load-time registration, the old-id alias, unknown blocks kept across a restart, the block's
 * redstone-driven state, timed logic, classic mode, the limits on which GraphUpdate and Library
 * messages take effect, and per-player saved logic. Each test gets a new world folder. state()
 * reads the block's state text at AT, and graph(s) reads the server's graph for side s.
 */
package com.dravevia.examplelamp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravevia.logic.api.CoreNodes;
import com.dravevia.logic.api.LogicApi;
import com.dravevia.logic.client.LogicControllerScreen;
import com.dravevia.logic.block.LogicControllerBlockEntity;
import com.dravevia.logic.controller.ControllerCore;
import com.dravevia.logic.controller.LogicLibrary;
import com.dravevia.logic.graph.LogicGraph;
import com.dravevia.logic.graph.LogicNode;
import com.dravevia.logic.network.LogicMessages.GraphUpdate;
import com.dravevia.logic.network.LogicMessages.Library;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;

/** The jobs of the world and the server: loading, the API, the block, logic, persistence, updates, saves. */
class ControllerGameTest extends LampGame {

    @Test
    void loadingRegistersMenuPayloadAndScreen() {
        // The screen must be open to check that opening the controller produces the library's
        // screen class.
        open();
        assertNotNull(BuiltInRegistries.MENU.get(ResourceLocation.parse("asterionlogic:controller")));
        assertTrue(PayloadRegistrar.isRegistered(ResourceLocation.parse("asterionlogic:main")));
        assertInstanceOf(LogicControllerScreen.class, g.minecraft.screen);
    }

    @Test
    void addOnTypesResolveAndUnknownBlocksSurviveRestart() {
        open();
        assertSame(ExampleLamp.SET_LAMP, LogicApi.type("examplelamp:lamp_on"));
        LogicGraph graph = LogicGraph.emptyGraph();
        // The id has no registered type, so this adds a placeholder block. Its text is set so the
        // test can show that the text survives too.
        graph.add(LogicApi.typeOrMissing("gonemod:gadget"), 60, 150).text = "kept";
        // This replaces side 2 with the three signal blocks plus the placeholder, sent as from the
        // open screen.
        send(new GraphUpdate(AT, 2, graph.save()));
        run("restart", "use 1 0 2");
        side(2);
        assertTrue(sees("Missing block") && sees("gonemod:gadget"), g::text);
        // The empty graph's three signal blocks come first, so the placeholder is at index 3.
        LogicNode kept = graph(2).nodes.get(3);
        assertEquals("gonemod:gadget", kept.type.id);
        assertTrue(kept.type.isMissing());
        assertEquals("kept", kept.text);
    }

    @Test
    void blockFacesReadsRedstoneLampsFollowAndBreakCloses() {
        start("Dev");
        // LEFT is powered before the block exists. The placed state already shows lamp_left=true,
        // but powered stays false until the first tick runs the logic.
        g.power(LEFT, 15);
        g.place("examplelamp:lamp_controller", AT, Direction.NORTH);
        assertTrue(state().contains("facing=north,powered=false,lamp_left=true,lamp_top=false"), state());
        g.tick(1);
        // One tick lets the default wiring's "signal on" block run Set lamp (on), so the lamp
        // lights in its default white.
        assertTrue(state().contains("powered=true") && state().contains("Lamp: on (white)"), state());
        g.power(LEFT, 0);
        g.tick(1);
        assertTrue(state().contains("powered=false,lamp_left=false") && state().contains("Lamp: off"), state());
        // This position is directly above AT, so powering it sets lamp_top.
        g.power(new BlockPos(1, 1, 2), 15);
        assertTrue(state().contains("lamp_top=true"), state());
        g.place("examplelamp:lamp_controller", new BlockPos(5, 0, 5), Direction.EAST);
        assertTrue(g.state(new BlockPos(5, 0, 5)).contains("facing=east"));
        // The screen is opened first, so breaking the block must also close the screen and the
        // menu.
        g.use(AT);
        g.breakBlock(AT);
        g.tick(1);
        assertNull(g.minecraft.screen);
        assertNull(g.player.containerMenu);
        assertTrue(state().contains("air"), state());
        BlockPos other = new BlockPos(8, 0, 8);
        // OTHER_CONTROLLER is in no registry, so it is set straight into the level. Flag 3 updates
        // neighbours and sends the change to clients.
        g.server.overworld().setBlock(other, Extra.OTHER_CONTROLLER.defaultBlockState(), 3);
        ControllerCore broken = ControllerCore.of(g.server.overworld().getBlockEntity(other));
        g.breakBlock(other);
        // Breaking the block must hand the controller to OTHER's onBroken, which records it in
        // BROKEN.
        assertTrue(Extra.BROKEN.contains(broken));
    }

    @Test
    void waitThenSetLampRuns() {
        open();
        // waitThenLampOn() puts a 1 s Wait, 20 ticks, between "signal on" and Set lamp (on). The
        // lamp is still off after 10 ticks and on after 25.
        waitThenLampOn();
        g.power(LEFT, 15);
        g.tick(10);
        assertTrue(state().contains("Lamp: off"), state());
        g.tick(15);
        assertTrue(state().contains("Lamp: on"), state());
        g.power(LEFT, 0);
        g.tick(1);
        // "Signal off" still runs the default wiring's "off" block at once, with no wait.
        assertTrue(state().contains("powered=false") && state().contains("Lamp: off"), state());
    }

    @Test
    void restartKeepsGraphsInputsThreadsAndLamp() throws Exception {
        open();
        waitThenLampOn();
        g.power(LEFT, 15);
        g.tick(5);
        // The restart comes 5 ticks into the 20-tick wait. The lamp is still off afterwards, and
        // it lights 20 ticks later, so the wait's progress and the side's power survive the save.
        g.restart();
        assertTrue(state().contains("Lamp: off"), state());
        g.tick(20);
        assertTrue(state().contains("lamp_left=true") && state().contains("Lamp: on"), state());
        g.restart();
        g.tick(1);
        assertTrue(state().contains("powered=true") && state().contains("Lamp: on"), state());
        // The Wait block added in the editor must still be in the saved graph after two restarts.
        assertNotNull(graph(0).find(CoreNodes.WAIT));
    }

    @Test
    void classicModeUntilASideIsEdited() {
        start("Dev");
        // Placed before any power, so the lamp starts off.
        run("place examplelamp:lamp_controller 1 0 2 north");
        BlockPos behind = new BlockPos(1, 0, 1);
        g.power(behind, 15);
        // Data without logic, loaded while a side is powered: the first tick reads the signal.
        ServerLevel level = g.server.overworld();
        // An empty tag loads a controller with no logic data. That puts it in classic mode while
        // the side behind it is already powered.
        BlockEntity loaded = ExampleLamp.LAMP_CONTROLLER.get().newBlockEntity(AT, level.getBlockState(AT));
        loaded.loadWithComponents(new CompoundTag(), level.registryAccess());
        level.setBlockEntity(loaded);
        // Nothing reads the signal before the first tick, so the lamp is still off.
        assertTrue(state().contains("Lamp: off"), state());
        g.tick(1);
        run("use 1 0 2", "click 430 14");
        assertTrue(sees("classic mode") && sees("Lamp: on (white)"), g::text);
        assertTrue(state().contains("powered=true"), state());
        g.power(behind, 0);
        // In classic mode the lamp follows the signal straight away, without a tick.
        assertTrue(state().contains("Lamp: off"), state());
        g.power(behind, 15);
        // Clearing the left side counts as editing, which ends classic mode.
        run("click 110 162", CLEAR, BACK);
        assertFalse(sees("classic mode"), g::text);
        g.power(behind, 0);
        g.tick(1);
        // Cutting the power now leaves the lamp on. The cleared side has no Set lamp for "signal
        // off", so nothing turns the lamp off.
        assertTrue(state().contains("Lamp: on"), state());
    }

    @Test
    void graphUpdatesOnlyFromTheOpenControllerForSidesZeroToThree() {
        open();
        side(0);
        run(CLEAR);
        // Clear keeps only the three signal blocks.
        assertEquals(3, graph(0).nodes.size());
        BlockPos other = new BlockPos(5, 0, 2);
        g.place("examplelamp:lamp_controller", other, Direction.NORTH);
        CompoundTag empty = LogicGraph.emptyGraph().save();
        // Side 4, side -1, a controller other than the open one, and any message after the screen
        // is closed must all be ignored.
        send(new GraphUpdate(AT, 4, empty));
        send(new GraphUpdate(AT, -1, empty));
        send(new GraphUpdate(other, 1, empty));
        run("close");
        send(new GraphUpdate(AT, 1, empty));
        for (int s = 1; s < 4; s++) {
            // Sides 1 to 3, and the other controller's side 1, must still hold their default five
            // blocks.
            assertEquals(5, graph(s).nodes.size());
        }
        assertEquals(5, ((LogicControllerBlockEntity) g.server.overworld()
                .getBlockEntity(other)).core().logic.graphs[1].nodes.size());
    }

    @Test
    void savedLogicIsPerPlayerAndKeptInTheWorld() {
        open();
        side(0);
        run(CLEAR, SAVE, "key enter");
        assertTrue(sees("Saved 'Left logic'"), g::text);
        // Ten backspaces erase the default name "Left logic", which is ten characters, so Enter
        // meets an empty name.
        run(SAVE, "key backspace", "key backspace", "key backspace", "key backspace", "key backspace",
                "key backspace", "key backspace", "key backspace", "key backspace", "key backspace", "key enter");
        assertTrue(sees("Give the logic a name first"), g::text);
        // start() reuses the same world folder. Alex plays Dev's world but sees none of Dev's
        // saved logic.
        start("Alex");
        run("place examplelamp:lamp_controller 1 0 2 north", "use 1 0 2");
        side(0);
        run(LOAD);
        assertTrue(sees("No saved logic yet."), g::text);
        start("Dev");
        run("place examplelamp:lamp_controller 1 0 2 north", "use 1 0 2");
        side(0);
        run(LOAD);
        assertTrue(sees("Left logic"), g::text);
        // Clicks the first, and here only, entry in Dev's list.
        run("click 200 118");
        assertTrue(sees("Loaded 'Left logic'"), g::text);
        // The loaded three-block graph replaces the default five.
        assertEquals(3, graph(0).nodes.size());
    }

    @Test
    void libraryRequestWithoutAnOpenControllerIsIgnored() {
        open();
        run("key escape");
        send(new Library(Library.SAVE, "sneaky", LogicGraph.emptyGraph().save(), ""));
        // With no controller open, the save request must not store anything for the player.
        assertTrue(LogicLibrary.names(g.server, g.player.getUUID()).isEmpty());
    }

    @Test
    void menuClosesWhenThePlayerWalksAway() {
        open();
        // At z 9 the player is still in range and the screen stays open. At z 12 the menu closes
        // on the next tick.
        g.player.setPos(1.5, 0, 9);
        g.tick(1);
        assertNotNull(g.minecraft.screen);
        g.player.setPos(1.5, 0, 12);
        g.tick(1);
        assertNull(g.minecraft.screen);
        assertNull(g.player.containerMenu);
    }

    @Test
    void loadReplyAfterThePopupClosedIsIgnored() {
        open();
        side(0);
        run(SAVE, "key enter", CLEAR);
        // The popup was closed before this reply arrived, so it must not load. The side keeps its
        // cleared three blocks.
        send(new Library(Library.LOAD, "Left logic", new CompoundTag(), ""));
        assertFalse(sees("Loaded"), g::text);
        assertEquals(3, graph(0).nodes.size());
    }
}

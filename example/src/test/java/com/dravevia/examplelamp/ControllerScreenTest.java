/*
 * Drives the controller screen with clicks, drags, scrolls and keys at pixel positions in a 480 by
 * 320 window. Each test checks what the screen shows, through sees() on the runner's text dump,
 * and what the server's graphs hold. Some entries in the dump are prefixed by their screen
 * position, as in "382 14 Setup". The tests cover tabs, the page widget, the overview, canvas
 * editing, undo and clipboard, zoom, inspector fields, the save and load popups, and the editor's
 * refusals.
 */
package com.dravevia.examplelamp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravevia.logic.api.CoreNodes;
import com.dravevia.logic.controller.LogicLibrary;
import com.dravevia.logic.graph.LogicGraph;
import com.dravevia.logic.graph.LogicNode;
import com.dravevia.logic.network.LogicMessages.GraphUpdate;

import org.junit.jupiter.api.Test;

/** The jobs of the controller screen and its logic editor, played with mouse and keys. */
class ControllerScreenTest extends LampGame {

    @Test
    void screenTabsPageWidgetToastAndEscape() {
        open();
        // The screen opens on the Setup tab, which shows the lamp's status.
        assertTrue(sees("382 14 Setup") && sees("430 14 Logic") && sees("Lamp: off (white)"), g::text);
        // This click lands on LampPage's button, which flips setupOn in the screen's copy and
        // shows its toast.
        run("click 78 86");
        assertTrue(sees("Changed on this screen only") && sees("white, starts on"), g::text);
        run("click 430 14");
        // Page widgets belong to the Setup tab, so they vanish on the Logic tab and come back on
        // Setup.
        assertFalse(sees("Toggle \"starts on\""), g::text);
        run("click 405 14");
        assertTrue(sees("Toggle \"starts on\""), g::text);
        run("key escape");
        assertNull(g.minecraft.screen);
        assertNull(g.player.containerMenu);
    }

    @Test
    void overviewShowsStatusSidesCountsAndRunning() {
        open();
        run("click 430 14");
        // The overview lists the lamp status, the four sides, and the left side's block count of
        // five.
        for (String s : new String[] {"Lamp: off (white)", "  Left", "  Top", "  Right", "  Bottom", "88 173 5 blocks"}) {
            assertTrue(sees(s), s);
        }
        run("click 110 162", "click 164 178", "drag 250 85", "release 250 85", BACK);
        g.power(LEFT, 15);
        g.tick(2);
        assertTrue(sees("91 173 running") && sees("Lamp: on (white)") && sees("216 112 5 blocks"), g::text);
    }

    @Test
    void canvasAddWireCutMoveDeletePanAndLeave() {
        open();
        side(0);
        // A button-1 click on empty canvas opens the add search. "wait" matches more than one
        // block, and Down then Enter picks Wait for side, placed at canvas position (72, 188).
        run("click 100 250 1", "type wait", "key down", "key enter");
        LogicNode added = graph(0).find(CoreNodes.WAIT_FOR_SIDE);
        assertEquals(72, added.x);
        assertEquals(188, added.y);
        run("click 226 256", "drag 250 135", "release 250 135");
        // After the drag, the block's first output points at block id 5.
        assertEquals(5, graph(0).find(CoreNodes.WAIT_FOR_SIDE).next[0]);
        run("click 226 256 1");
        assertTrue(sees("Wire removed. Ctrl+Z to undo."), g::text);
        // A button-1 click on the wire removes it, and -1 in next[0] means no link.
        assertEquals(-1, graph(0).find(CoreNodes.WAIT_FOR_SIDE).next[0]);
        // A shift-drag moves the selected block. The test checks that it ends at (80, 192).
        run("click 150 260", "drag 153 263 0 shift", "release 153 263");
        added = graph(0).find(CoreNodes.WAIT_FOR_SIDE);
        assertEquals(80, added.x);
        assertEquals(192, added.y);
        run("key delete");
        assertNull(graph(0).find(CoreNodes.WAIT_FOR_SIDE));
        run("click 60 80", "release 60 80", "key delete");
        // Signal blocks are refused on Delete and stay in the graph.
        assertTrue(sees("Signal blocks can't be deleted"), g::text);
        assertNotNull(graph(0).find(CoreNodes.SIGNAL_ON));
        run("click 250 135 1", "click 250 85", "release 250 85", "click 400 294");
        // The graph is back to the three signal blocks.
        assertEquals(3, graph(0).nodes.size());
        run("click 300 250 2", "drag 320 260 2", "release 320 260 2");
        // A button-2 drag pans the view, so the "signal on" block shows at new screen coordinates.
        assertTrue(sees("62 84 When signal turn"), g::text);
        run(BACK);
        assertTrue(sees("88 173 3 blocks"), g::text);
        run("click " + SIDE[0], "key escape");
        // The first Escape leaves the canvas for the overview, and the second closes the screen.
        assertTrue(sees("  Left") && !sees("Back"), g::text);
        run("key escape");
        assertNull(g.minecraft.screen);
    }

    @Test
    void canvasUndoCopyPasteResetClearZoomFit() {
        open();
        side(0);
        run(CLEAR);
        assertTrue(sees("Cleared. Ctrl+Z to undo."), g::text);
        assertEquals(3, graph(0).nodes.size());
        run("key z ctrl");
        // Ctrl+Z restores the five blocks Clear removed, and Ctrl+Y clears them again.
        assertEquals(5, graph(0).nodes.size());
        run("key y ctrl");
        assertEquals(3, graph(0).nodes.size());
        run("key z ctrl", "click 250 85", "release 250 85", "key c ctrl");
        assertTrue(sees("Copied 'Set lamp'. Ctrl+V to paste."), g::text);
        run("key v ctrl", "key d ctrl");
        // After the undo there are five blocks. Ctrl+V and Ctrl+D each add one copy of Set lamp,
        // giving seven.
        assertEquals(7, graph(0).nodes.size());
        run(RESET);
        assertTrue(sees("Logic reset. Ctrl+Z to undo."), g::text);
        // Reset brings back the default wiring's five blocks.
        assertEquals(5, graph(0).nodes.size());
        run("scroll 200 200 -1", "scroll 200 200 -1", "scroll 200 200 -1");
        assertTrue(sees("75%"), g::text);
        run("key f");
        // F resets the zoom to 100%.
        assertTrue(sees("100%"), g::text);
        run("scroll 200 200 1");
        assertTrue(sees("110%"), g::text);
        run("click 184 35");
        assertTrue(sees("100%"), g::text);
    }

    @Test
    void inspectorEditsTheSetLampBlock() {
        open();
        side(0);
        run("click 250 135", "release 250 135", "click 400 229", "type examplelamp:blue");
        // Typing into the colour-id text box writes straight into block 5's text.
        assertEquals("examplelamp:blue", graph(0).get(5).text);
        run("click 250 85", "release 250 85", "click 390 128");
        assertTrue(sees("Turn off") && !graph(0).get(4).flag, g::text);
        run("click 360 168");
        // The list and the text box edit the same text value, so picking from the list sets
        // examplelamp:red.
        assertEquals("examplelamp:red", graph(0).get(4).text);
        run("click 390 198");
        // With flag off and text red, the summary reads "off, red". The Preview button's toast
        // names the colour.
        assertTrue(sees("off, red") && sees("The lamp will glow red") && sees("Leave the colour"), g::text);
    }

    @Test
    void inspectorChoiceSideNumberAndMissingPicker() {
        open();
        side(0);
        run("click 60 80", "release 60 80", "click 430 83");
        assertTrue(sees("ignore if running") && !graph(0).find(CoreNodes.SIGNAL_ON).flag, g::text);
        run("click 100 250 1", "type wait", "key down", "key enter", "click 368 109");
        // The side number 2 is shown as "Right side".
        assertEquals(2f, graph(0).find(CoreNodes.WAIT_FOR_SIDE).number);
        assertTrue(sees("Right side"), g::text);
        run("click 100 200 1", "type wait", "key enter", "click 450 86", "key backspace", "type 900");
        // The number box caps the value: typing 900 stores 600.
        assertEquals(600f, graph(0).find(CoreNodes.WAIT).number);
        run("key enter");
        assertTrue(sees("342 82 600") && sees("Now: 600 s"), g::text);
        assertNotNull(Extra.ODD);
        run(ADD, "type odd", "key enter");
        // No client code registered the picker "lamptest:nowhere", so the inspector says which mod
        // is missing instead of a list.
        assertTrue(sees("Needs the mod that") && sees("lamptest:nowhere"), g::text);
    }

    @Test
    void savePopupCancelListScrollLoadDeleteClose() {
        open();
        side(0);
        run(SAVE);
        assertTrue(sees("Save left side logic") && sees("Left logic") && sees("Only you can load"), g::text);
        // Cancel closes the popup without saving.
        run("click 288 178");
        assertFalse(sees("Save left side logic"), g::text);
        for (int i = 0; i < 9; i++) {
            // The name box keeps the last name, so each save adds one digit: "Left logic0", "Left
            // logic01", and so on up to "Left logic012345678".
            run(SAVE, "type " + i, "click 192 178");
        }
        run(LOAD);
        // The list shows the first names and needs a scroll to reach the last.
        assertTrue(sees("Your saved logic") && sees("Left logic0\n") && !sees("logic012345678\n"), g::text);
        run("scroll 240 150 -1");
        assertTrue(!sees("Left logic0\n") && sees("logic012345678\n"), g::text);
        run("click 311 118");
        assertTrue(sees("Sure?"), g::text);
        // The first click asks "Sure?" and the second deletes, leaving 8 of the 9 saves.
        run("click 311 118");
        assertTrue(sees("Deleted 'Left logic01'"), g::text);
        assertEquals(8, LogicLibrary.names(g.server, g.player.getUUID()).size());
        run("click 200 118");
        assertTrue(sees("Loaded 'Left logic0'") && !sees("Your saved logic"), g::text);
        run(LOAD, "click 309 232");
        assertFalse(sees("Your saved logic"), g::text);
    }

    @Test
    void editorRefusesEmptyUndoForeignPasteAndAFullSide() {
        open();
        LogicGraph foreign = LogicGraph.emptyGraph();
        // Foreign belongs to OTHER, a module the lamp controller does not host. Sending it and
        // reopening the screen puts a block the editor may not paste onto the canvas.
        foreign.add(Extra.FOREIGN, 60, 150);
        send(new GraphUpdate(AT, 0, foreign.save()));
        run("key escape", "use 1 0 2");
        side(0);
        // A freshly opened screen has no undo or redo history.
        run("key z ctrl");
        assertTrue(sees("Nothing to undo"), g::text);
        run("key y ctrl");
        assertTrue(sees("Nothing to redo"), g::text);
        run("click 150 220", "release 150 220", "key c ctrl", "key v ctrl");
        assertTrue(sees("This controller can't use 'Foreign'"), g::text);
        // The paste is refused, so the side keeps its three signal blocks plus Foreign.
        assertEquals(4, graph(0).nodes.size());
        run(RESET, "click 250 85", "release 250 85", "key c ctrl");
        // Reset gives five blocks, and 43 pastes bring the side to the 48-block limit.
        for (int i = 0; i < 43; i++) {
            run("key v ctrl");
        }
        assertEquals(48, graph(0).nodes.size());
        run("key v ctrl");
        assertTrue(sees("This side is full (48 blocks)") && sees("48/48 blocks"), g::text);
        run("tick 60", "click 300 300 1", "type wait", "key enter");
        // Adding a block from the search is refused at the limit too.
        assertTrue(sees("This side is full (48 blocks)"), g::text);
        assertEquals(48, graph(0).nodes.size());
    }
}

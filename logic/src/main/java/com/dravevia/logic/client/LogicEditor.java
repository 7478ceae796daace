package com.dravevia.logic.client;

import com.dravevia.logic.api.ControllerModule;
import com.dravevia.logic.api.CoreNodes;
import com.dravevia.logic.api.LogicApi;
import com.dravevia.logic.api.LogicField;
import com.dravevia.logic.api.LogicNodeType;
import com.dravevia.logic.api.client.LogicClientApi;
import com.dravevia.logic.api.client.LogicPicker;
import com.dravevia.logic.api.client.ScreenContext;
import com.dravevia.logic.graph.LogicGraph;
import com.dravevia.logic.graph.LogicNode;
import com.dravevia.logic.graph.LogicRuntime;
import com.dravevia.logic.network.LogicMessages;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import org.lwjgl.glfw.GLFW;

/**
 * The whole logic program editor, drawn inline inside the controller's configuration
 * screen. Two modes:
 *
 * <ul>
 *   <li><b>Overview</b>: the controller with its status, and the four sides laid out around
 *       it. Click a side to work on that side's program.</li>
 *   <li><b>Canvas</b>: one side's blocks with wires between them: drag from a white output
 *       dot to connect, drag a block to move it, right-click to add, middle-drag to pan,
 *       scroll to zoom, Delete to remove.</li>
 * </ul>
 *
 * <p>Operates on a copy of the graphs and reports every change through a {@link Host}. Undo
 * works by taking a snapshot before every change that touches the blocks; a block drag records
 * its starting state on drop, so the whole drag is one undo step.</p>
 */
public final class LogicEditor {
    private static final int HEADER_H = 18;
    private static final int INSPECTOR_W = 136;
    private static final int GRID = 16;

    private static final int TEXT = 0xFFE8E8E8;
    private static final int MUTED = 0xFF9A9A9A;
    private static final int CANVAS = 0xFF1D1D1D;
    private static final int GRID_LINE = 0xFF262626;
    private static final int PANEL = 0xFF2B2B2B;
    private static final int BLACK = 0xFF111111;
    private static final int WIRE = 0xFFD8D8D8;
    private static final int FLOW = 0xFFFFD84A;
    private static final int LAMP_ON = 0xFFFF3B2F;
    private static final int LAMP_OFF = 0xFF4A1612;

    /** Ticks a baton takes to cross one wire, so the running program is visible. */
    private static final int FLOW_TICKS = 8;

    private final ScreenContext screen;
    private final Font font;
    private final Host host;

    public interface Host {
        /** The program for this side changed. */
        void sendGraph(int side, CompoundTag graph);

        /**
         * Run a library action. {@code op} is {@link LogicMessages.Library#LIST}, {@code SAVE},
         * {@code LOAD} or {@code DELETE}.
         */
        void sendLibrary(int op, String name, CompoundTag graph);
    }

    private record Hit(int x, int y, int w, int h, Runnable action) {
        boolean contains(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    /** Working copies of the four sides, indexed by side, so editing never touches the live chip. */
    private final LogicGraph[] graphs = new LogicGraph[LogicRuntime.SIDES];

    /** Side being edited, or -1 for the overview. */
    private int side = -1;

    private final List<Hit> hits = new ArrayList<>();
    private int x, y, w, h;
    private double mouseX, mouseY;

    // canvas navigation
    private int panX = GRID, panY = GRID;
    private LogicNode selected;
    private final Map<LogicField, EditBox> boxes = new HashMap<>();
    private int pickerScroll;

    // canvas interaction
    private LogicNode dragNode;
    private int dragOffX, dragOffY;
    /** Whether the dragged node actually moved; a click without movement must not record undo. */
    private boolean dragMoved;
    private boolean panning;
    private double panStartX, panStartY;
    private int panOrigX, panOrigY;

    private LogicNode wireFrom;
    private int wireOut;

    // search overlay (opened by right-click / dropping a wire on empty space)
    private boolean searchOpen;
    private int searchX, searchY;   // screen position of the search box
    private int searchCanvasX, searchCanvasY; // where a picked block should be placed
    private LogicNode searchFrom;
    private int searchFromOut;
    private String query = "";
    private int searchIndex;
    private int searchScroll;

    // undo / redo: full-graph snapshots tied to the side they were taken on
    private static final int HISTORY = 64;
    private final List<ArrayDeque<CompoundTag>> undoStacks = new ArrayList<>();
    private final List<ArrayDeque<CompoundTag>> redoStacks = new ArrayList<>();
    private CompoundTag dragSnapshot; // state before the current block drag, recorded on drop
    private CompoundTag boxSnapshot;  // state before editing the selected node's boxes

    // library popup (save / load / manage saved logic)
    /** Popup geometry, captured while rendering so a click outside it can close it. */
    private int[] popupBounds = new int[4];
    private static final float MIN_ZOOM = 0.4f;
    private static final float MAX_ZOOM = 2.0f;
    /** View zoom of the canvas. */
    private float zoom = 1.0f;
    /** Copied block, as NBT; static, so it is kept across editors. */
    private static CompoundTag clipboard;
    /** Index in {@link #hits} where this frame's search overlay starts; clicks before it must not reach the blocks under the panel. */
    private int searchHitStart = -1;
    /** Node currently hovered with a wire in hand, highlighted as the connection target. */
    private LogicNode wireTarget;

    private static final int WIRE_OK = 0xFF55FF55;

    /** Set while a box is tidied programmatically, so its responder ignores the change. */
    private boolean tidying;

    private static final int SEARCH_W = 150;
    /** Blocks per search page. */
    private static final int SEARCH_ROWS = 9;
    /** Description lines under the list. */
    private static final int SEARCH_INFO_LINES = 3;

    public LogicEditor(ScreenContext screen, Host host) {
        this.screen = screen;
        this.font = screen.font();
        this.host = host;
        for (int i = 0; i < LogicRuntime.SIDES; i++) {
            graphs[i] = logic().graphs[i].copy();
            undoStacks.add(new ArrayDeque<>());
            redoStacks.add(new ArrayDeque<>());
        }
        // Server replies reach the most recently constructed editor through this static field.
        active = this;
    }

    @Nullable
    private static LogicEditor active;

    public void close() {
        // The field is cleared only if no newer editor has replaced this one.
        if (active == this) active = null;
    }

    /** The server's saved list arrived. */
    public static void receiveList(List<String> names, @Nullable String message) {
        if (active == null) return;
        active.libraryNames = names;
        // A fresh list clears any pending delete, so a "Sure?" never stays armed on a name across
        // replies.
        active.pendingDelete = null;
        if (message != null && !message.isEmpty()) active.showToast(message);
    }

    /** A saved graph was loaded for us. */
    public static void receiveLoaded(String name, CompoundTag graphTag) {
        LogicEditor editor = active;
        // A load reply is applied only while the load popup is still open on a side. A reply
        // arriving after the popup closed or the overview opened is dropped.
        if (editor == null || editor.side < 0 || editor.libraryMode != 2) return;
        // The side is checkpointed before it is replaced, so Ctrl+Z brings back the program that
        // was there.
        editor.checkpoint();
        editor.graphs[editor.side] = LogicGraph.load(graphTag);
        editor.select(null);
        editor.send();
        editor.libraryMode = 0;
        editor.lastSaveName = name;
        editor.showToast("Loaded '" + name + "'. Ctrl+Z to undo.");
    }

    // ---------------------------------------------------------------- library popup

    /** 0 = closed, 1 = naming a save, 2 = picking one to load (which doubles as the manager). */
    private int libraryMode;
    @Nullable private List<String> libraryNames;
    private int libraryScroll;
    @Nullable private String pendingDelete;
    private String lastSaveName = "";
    @Nullable private EditBox nameBox;
    private final List<Hit> popupHits = new ArrayList<>();

    private void openSave() {
        searchOpen = false;
        libraryMode = 1;
        String suggested = lastSaveName.isEmpty() ? LogicNode.SIDE_NAMES[side] + " logic" : lastSaveName;
        nameBox = new EditBox(font, 0, 0, 188, 16, Component.literal("Name"));
        nameBox.setMaxLength(32);
        nameBox.setValue(suggested);
        nameBox.setFocused(true);
    }

    private void confirmSave() {
        String name = nameBox == null ? "" : nameBox.getValue().trim();
        if (name.isEmpty()) {
            showToast("Give the logic a name first");
            return;
        }
        host.sendLibrary(LogicMessages.Library.SAVE, name, graphs[side].save());
        lastSaveName = name;
        libraryMode = 0;
    }

    private void openLoad() {
        searchOpen = false;
        libraryMode = 2;
        libraryNames = null;
        libraryScroll = 0;
        pendingDelete = null;
        host.sendLibrary(LogicMessages.Library.LIST, "", new CompoundTag());
    }

    private void renderPopup(GuiGraphics g, float partialTick) {
        popupHits.clear();
        int pw = 200;
        int ph = libraryMode == 1 ? 74 : 150;
        int px = x + (w - pw) / 2;
        // The popup starts at least HEADER_H down so it never covers the toolbar.
        int py = y + Math.max(HEADER_H, (h - ph) / 2);
        popupBounds = new int[]{px, py, pw, ph};

        g.fill(px - 2, py - 2, px + pw + 2, py + ph + 2, 0xFF888888);
        g.fill(px, py, px + pw, py + ph, PANEL);
        String title = libraryMode == 1
                ? "Save " + LogicNode.SIDE_NAMES[side].toLowerCase(Locale.ROOT) + " side logic"
                : "Your saved logic";
        g.drawString(font, title, px + 6, py + 5, 0xFFFFFFFF, false);
        // Collect this popup's clicks separately so they win over the canvas behind it.
        List<Hit> before = new ArrayList<>(hits);

        if (libraryMode == 1) {
            nameBox.setX(px + 6);
            nameBox.setY(py + 18);
            nameBox.render(g, (int) mouseX, (int) mouseY, partialTick);
            button(g, px + 6, py + 40, (pw - 16) / 2, 14, "Save", true, this::confirmSave);
            button(g, px + 10 + (pw - 16) / 2, py + 40, (pw - 16) / 2, 14, "Cancel",
                    false, () -> libraryMode = 0);
            g.drawString(font, "Only you can load your saves.", px + 6, py + 60, MUTED, false);
        } else {
            int listY = py + 18;
            int rows = 8;
            g.fill(px + 6, listY, px + pw - 6, listY + rows * 12 + 2, BLACK);
            if (libraryNames == null) {
                g.drawString(font, "Loading...", px + 10, listY + 4, MUTED, false);
            } else if (libraryNames.isEmpty()) {
                g.drawString(font, "No saved logic yet.", px + 10, listY + 4, MUTED, false);
                g.drawString(font, "Use Save to keep this side.", px + 10, listY + 4 + 12, MUTED, false);
            } else {
                // The upper bound can go negative when there are fewer than 8 names, so the outer
                // max pins the scroll at 0. Scrolling never needs clamping elsewhere.
                libraryScroll = Math.max(0, Math.min(libraryScroll, libraryNames.size() - rows));
                for (int i = 0; i < rows && libraryScroll + i < libraryNames.size(); i++) {
                    String name = libraryNames.get(libraryScroll + i);
                    int ry = listY + 1 + i * 12;
                    int delW = 43;
                    int rowW = pw - 12 - delW - 1;
                    boolean hover = inside(mouseX, mouseY, px + 7, ry, rowW, 12);
                    if (hover) g.fill(px + 7, ry, px + 7 + rowW, ry + 12, 0xFF3A3A3A);
                    g.drawString(font, trim(name, rowW - 6), px + 10, ry + 2, TEXT, false);
                    hits.add(new Hit(px + 7, ry, rowW, 12, () -> host.sendLibrary(LogicMessages.Library.LOAD, name, new CompoundTag())));
                    boolean armed = name.equals(pendingDelete);
                    button(g, px + pw - 7 - delW, ry, delW, 12, armed ? "Sure?" : "Delete", armed,
                            () -> {
                                // Deleting takes two clicks. The first arms the row and a second
                                // click on the same name sends the delete.
                                if (name.equals(pendingDelete)) {
                                    host.sendLibrary(LogicMessages.Library.DELETE, name, new CompoundTag());
                                } else {
                                    pendingDelete = name;
                                }
                            });
                }
            }
            button(g, px + pw - 56, py + ph - 18, 50, 14, "Close", false, () -> libraryMode = 0);
            g.drawString(font, "Click a name to load it here", px + 6, py + ph - 15, MUTED, false);
        }

        // Keep only the hits this popup added.
        for (Hit hit : hits) {
            // Whatever is in hits now but was not before this popup drew belongs to the popup.
            if (!before.contains(hit)) popupHits.add(hit);
        }
    }

    // ---------------------------------------------------------------- undo / redo

    /** Push an explicit snapshot (taken before the change was applied). */
    private void pushUndo(CompoundTag before) {
        ArrayDeque<CompoundTag> undo = undoStacks.get(side);
        // New snapshots go on the front, and the oldest are dropped from the back once there are
        // more than 64.
        undo.push(before);
        while (undo.size() > HISTORY) undo.removeLast();
        // Any new change makes the redo stack meaningless, so it is emptied.
        redoStacks.get(side).clear();
    }

    /** Snapshot the current side's blocks as a single undoable step. */
    private void checkpoint() {
        pushUndo(graphs[side].save());
    }

    private void undo() {
        restore(undoStacks.get(side), redoStacks.get(side), "Nothing to undo");
    }

    private void redo() {
        restore(redoStacks.get(side), undoStacks.get(side), "Nothing to redo");
    }

    private void restore(ArrayDeque<CompoundTag> from, ArrayDeque<CompoundTag> to, String empty) {
        if (from.isEmpty()) {
            showToast(empty);
            return;
        }
        // The current state goes onto the opposite stack, so undo and redo can alternate without
        // limit.
        to.push(graphs[side].save());
        graphs[side] = LogicGraph.load(from.pop());
        select(null);
        send();
    }

    /** Throw away this side's program and start fresh. */
    private void resetSide() {
        checkpoint();
        graphs[side] = LogicGraph.defaultGraph(screen.core());
        select(null);
        send();
        showToast("Logic reset. Ctrl+Z to undo.");
    }

    /** Remove every block on this side but keep the signal blocks. */
    private void clearSide() {
        LogicGraph g = graphs[side];
        checkpoint();
        // The loop runs over a copy because remove changes g.nodes while iterating. Signal blocks
        // stay.
        for (LogicNode node : new ArrayList<>(g.nodes)) {
            if (!node.type.isEvent()) g.remove(node.id);
        }
        select(null);
        send();
        showToast("Cleared. Ctrl+Z to undo.");
    }

    // ---------------------------------------------------------------- helpers

    private LogicRuntime logic() {
        return screen.core().logic;
    }

    private float now(float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        // Without a level the time is 0, so no flow animation shows.
        return mc.level == null ? 0 : mc.level.getGameTime() + partialTick;
    }

    private boolean inside(double mx, double my, int bx, int by, int bw, int bh) {
        return mx >= bx && mx < bx + bw && my >= by && my < by + bh;
    }

    private String trim(String text, int max) {
        if (font.width(text) <= max) return text;
        // The cut leaves room for the "..." so the result still fits within max.
        return font.plainSubstrByWidth(text, Math.max(0, max - font.width("..."))) + "...";
    }

    private void button(GuiGraphics g, int bx, int by, int bw, int bh, String text, boolean active, Runnable action) {
        boolean hover = inside(mouseX, mouseY, bx, by, bw, bh);
        g.fill(bx, by, bx + bw, by + bh, BLACK);
        int fill = active ? 0xFF3D5A8A
                : hover ? 0xFF8A8A8A
                : 0xFF6B6B6B;
        g.fill(bx + 1, by + 1, bx + bw - 1, by + bh - 1, fill);
        String label = trim(text, bw - 6);
        g.drawString(font, label, bx + (bw - font.width(label)) / 2, by + (bh - 8) / 2, 0xFFFFFFFF, false);
        // Hits are added in draw order, so the latest button is the one on top.
        hits.add(new Hit(bx, by, bw, bh, action));
    }

    private void lamp(GuiGraphics g, int lx, int ly, boolean on) {
        g.fill(lx - 1, ly - 1, lx + 6, ly + 6, BLACK);
        g.fill(lx, ly, lx + 5, ly + 5, on ? LAMP_ON : LAMP_OFF);
    }

    private int paragraph(GuiGraphics g, @Nullable String text, int px, int py, int pw, int color) {
        if (text == null || text.isEmpty()) return py;
        for (FormattedCharSequence line : font.split(Component.literal(text), pw)) {
            g.drawString(font, line, px, py, color, false);
            // Lines are 10 px apart, and lines() returns the count for the same split.
            py += 10;
        }
        return py;
    }

    private int lines(@Nullable String text, int pw) {
        if (text == null || text.isEmpty()) return 0;
        return font.split(Component.literal(text), pw).size();
    }

    private void showToast(String message) {
        screen.toast(message);
    }

    /** Hand the current side's program to the host. */
    private void send() {
        if (side >= 0) host.sendGraph(side, graphs[side].save());
    }

    // ---------------------------------------------------------------- layout

    private int canvasX() {
        return x;
    }

    private int canvasY() {
        return y + HEADER_H;
    }

    private int canvasW() {
        // The inspector takes its width plus a 4 px gap from the canvas, so fit and hit tests
        // depend on whether a block is selected.
        return w - (selected != null ? INSPECTOR_W + 4 : 0);
    }

    private int canvasH() {
        return h - HEADER_H;
    }

    /** Screen position to canvas position (node coordinates are unscaled). */
    private double toCanvasX(double screen) {
        // This inverts the render transform (translate by pan, then scale by zoom).
        return (screen - canvasX() - panX) / zoom;
    }

    private double toCanvasY(double screen) {
        return (screen - canvasY() - panY) / zoom;
    }

    // ---------------------------------------------------------------- render

    /** Render the editor into the host screen's body region, starting at (ex, ey). */
    public void render(GuiGraphics g, int ex, int ey, int ew, int eh, int mx, int my, float partialTick) {
        this.x = ex;
        this.y = ey;
        this.w = ew;
        this.h = eh;
        this.mouseX = mx;
        this.mouseY = my;
        hits.clear();

        if (side < 0) {
            renderOverview(g, partialTick);
        } else {
            renderGraph(g, partialTick);
        }
    }

    // ---------------------------------------------------------------- overview

    private void renderOverview(GuiGraphics g, float partialTick) {
        LogicRuntime logic = logic();
        List<ControllerModule.StatusLine> lines = screen.core().describe();

        // A box for the controller, sized to its status.
        int bw = 150;
        // For example, 3 status lines without classic mode give max(60, 24 + 42 + 4) = 70.
        int bh = Math.max(60, 24 + Math.max(1, lines.size()) * 14 + (logic.legacy ? 14 : 0) + 4);
        int bx = x + w / 2 - bw / 2;
        int by = y + h / 2 - bh / 2 - 6;
        g.fill(bx - 3, by - 3, bx + bw + 3, by + bh + 3, MUTED);
        g.fill(bx, by, bx + bw, by + bh, GRID_LINE);

        int cy = by + 8;
        String title = trim(screen.core().blockEntity().getBlockState().getBlock().getName().getString(), bw - 10);
        g.drawString(font, title, x + w / 2 - font.width(title) / 2, cy, MUTED, false);
        cy += 18;
        if (lines.isEmpty()) {
            String hint = "No settings to show";
            g.drawString(font, hint, x + w / 2 - font.width(hint) / 2, cy, MUTED, false);
            cy += 14;
        }
        for (ControllerModule.StatusLine line : lines) {
            String text = trim(line.text(), bw - 10);
            g.drawString(font, text, x + w / 2 - font.width(text) / 2, cy, line.color(), false);
            cy += 14;
        }
        if (logic.legacy) {
            String warn = "classic mode";
            g.drawString(font, warn, x + w / 2 - font.width(warn) / 2, cy, FLOW, false);
        }

        // Side entries outside the box.
        int pw = 70;
        int ph = 18;
        // The spots are indexed by side, the same index used for SIDE_NAMES, inputs and graphs.
        int[][] spots = {
                { bx - pw - 18, by + bh / 2 - ph / 2 },
                { x + w / 2 - pw / 2, by - ph - 22 },
                { bx + bw + 18, by + bh / 2 - ph / 2 },
                { x + w / 2 - pw / 2, by + bh + 12 }
        };
        for (int s = 0; s < LogicRuntime.SIDES; s++) {
            final int side = s;
            int px = spots[s][0];
            int py = spots[s][1];
            // The two leading spaces leave room for the lamp drawn at px + 5.
            button(g, px, py, pw, ph, "  " + LogicNode.SIDE_NAMES[s], false, () -> openSide(side));

            lamp(g, px + 5, py + 6, logic.inputs[s]);
            int threads = 0;
            for (LogicRuntime.LogicThread t : logic.threads) if (t.side == side) threads++;
            String saved = threads > 0 ? "running" : graphs[s].nodes.size() + " blocks";
            g.drawString(font, saved, px + (pw - font.width(saved)) / 2, py + ph + 2,
                    threads > 0 ? FLOW : MUTED, false);
        }

        String hint = "Red lamp = redstone reaching that side. Click a side to edit its logic.";
        g.drawString(font, trim(hint, w - 8), x + 4, y + h - 22, MUTED, false);
        if (logic.legacy) {
            String warn = "Classic mode: any powered side turns it on until you edit a side.";
            g.drawString(font, trim(warn, w - 8), x + 4, y + h - 11, FLOW, false);
        }
    }

    private void openSide(int s) {
        side = s;
        libraryMode = 0;
        panX = GRID;
        panY = GRID;
        select(null);
        searchOpen = false;
        wireFrom = null;
        dragNode = null;
        panning = false;
        // Blocks can have been placed far off, so show everything instead of an empty corner.
        if (w > 0 && !fitsAt(zoom)) fitView();
    }

    /** True when every block fits on the canvas at the given zoom, without moving the view. */
    private boolean fitsAt(float zoom) {
        for (LogicNode n : graphs[side].nodes) {
            // The tested box is the block (124 x 24) plus its dots and outline: 6 px left, 8 px
            // right and 4 px below.
            if (panX + (n.x + LogicNode.WIDTH + 8) * zoom > canvasW()) return false;
            if (panY + (n.y + LogicNode.HEIGHT + 4) * zoom > canvasH()) return false;
            if (panX + (n.x - 6) * zoom < 0) return false;
            if (panY + n.y * zoom < 0) return false;
        }
        return true;
    }

    // ---------------------------------------------------------------- canvas

    private void renderGraph(GuiGraphics g, float partialTick) {
        float now = now(partialTick);
        LogicRuntime logic = logic();
        LogicGraph graph = graphs[side];

        // Toolbar belongs to the editor, not the canvas: draw it first and keep it clear.
        button(g, x, y, 46, 14, "◀ Back", false, () -> {
            side = -1;
            select(null);
            searchOpen = false;
        });
        lamp(g, x + 52, y + 4, logic.inputs[side]);

        // Right-aligned group, laid out from the right edge leftwards.
        int bx = x + w;
        bx -= 34;
        button(g, bx, y, 34, 14, "Load", false, this::openLoad);
        bx -= 36;
        button(g, bx, y, 34, 14, "Save", false, this::openSave);
        bx -= 68;
        button(g, bx, y, 64, 14, "+ Add block", false, () -> openSearch(canvasX() + 30, canvasY() + 20, null, 0));
        bx -= 38;
        button(g, bx, y, 36, 14, "Reset", false, this::resetSide);
        bx -= 36;
        button(g, bx, y, 34, 14, "Clear", false, this::clearSide);
        bx -= 18;
        button(g, bx, y, 16, 14, "↷", false, this::redo);
        bx -= 18;
        button(g, bx, y, 16, 14, "↶", false, this::undo);
        bx -= 18;
        button(g, bx, y, 16, 14, "+", false, () -> zoomAt(canvasX() + canvasW() / 2.0, canvasY() + canvasH() / 2.0, zoom * 1.25f));
        bx -= 34;
        button(g, bx, y, 32, 14, Math.round(zoom * 100) + "%", false,
                () -> zoomAt(canvasX() + canvasW() / 2.0, canvasY() + canvasH() / 2.0, 1f));
        bx -= 18;
        button(g, bx, y, 16, 14, "-", false, () -> zoomAt(canvasX() + canvasW() / 2.0, canvasY() + canvasH() / 2.0, zoom / 1.25f));
        // Whatever space is left on the left belongs to the title, so measure from where it starts
        // (x + 62) and not from the centre.
        g.drawString(font, trim(LogicNode.SIDE_NAMES[side] + " side logic", bx - x - 66),
                x + 62, y + 3, TEXT, false);

        int cx = canvasX();
        int cy = canvasY();
        int cw = canvasW();
        int ch = canvasH();
        g.fill(cx, cy, cx + cw, cy + ch, CANVAS);

        // Who a dragged wire would connect to right now, so the snap point is obvious.
        wireTarget = null;
        if (wireFrom != null && overCanvas(mouseX, mouseY)) {
            LogicNode hovered = nodeAt(mouseX, mouseY);
            if (hovered != null && hovered != wireFrom && !hovered.type.isEvent()) wireTarget = hovered;
        }

        // The hint at the bottom is drawn before disableScissor, so it is clipped to the canvas
        // too.
        g.enableScissor(cx, cy, cx + cw, cy + ch);

        // Grid, never finer than 4 pixels.
        int grid = Math.max(4, Math.round(GRID * zoom));
        // floorMod keeps the grid aligned when the pan is negative. At the minimum zoom of 0.4 the
        // step is round(6.4) = 6 px.
        int startX = cx + Math.floorMod(panX, grid);
        int startY = cy + Math.floorMod(panY, grid);
        for (int gx = startX; gx < cx + cw; gx += grid) g.fill(gx, cy, gx + 1, cy + ch, GRID_LINE);
        for (int gy = startY; gy < cy + ch; gy += grid) g.fill(cx, gy, cx + cw, gy + 1, GRID_LINE);

        // Everything below is drawn in node coordinates under a pan + zoom transform; dots and
        // text scale with it.
        g.pose().pushPose();
        g.pose().translate(cx + panX, cy + panY, 0);
        g.pose().scale(zoom, zoom, 1f);

        // Wires first, then nodes on top.
        for (LogicNode node : graph.nodes) {
            for (int out = 0; out < node.type.outputs(); out++) {
                LogicNode target = graph.get(node.next[out]);
                if (target == null) continue;
                float progress = flowProgress(logic, node.id, target.id, now);
                double x0 = outX(node);
                double y0 = outY(node, out);
                double x1 = target.x - 2;
                double y1 = target.y + 6;
                drawWire(g, x0, y0, x1, y1, progress >= 0 ? FLOW : WIRE);
                if (progress >= 0) {
                    double[] p = bezier(x0, y0, x1, y1, progress);
                    g.fill((int) p[0] - 2, (int) p[1] - 2, (int) p[0] + 3, (int) p[1] + 3, 0xFFFFFFFF);
                }
            }
        }
        if (wireFrom != null) {
            drawWire(g, outX(wireFrom), outY(wireFrom, wireOut), toCanvasX(mouseX), toCanvasY(mouseY), FLOW);
        }
        for (LogicNode node : graph.nodes) renderNode(g, logic, node, now);

        g.pose().popPose();

        // The hint is hidden under the popup or search overlay, since their own rows would overlap
        // it.
        if (libraryMode == 0 && !searchOpen) renderCanvasHint(g, graph, cx, cy, cw, ch);
        g.disableScissor();

        g.renderOutline(cx, cy, cw, ch, BLACK);

        if (selected != null) renderInspector(g, partialTick);

        searchHitStart = -1;
        if (libraryMode != 0) {
            // Modal: ESC and clicks are taken before any of this is reached.
            renderPopup(g, partialTick);
        } else if (searchOpen) {
            // This marks where the overlay's hits begin, so mouseClicked can ignore everything
            // drawn before it.
            searchHitStart = hits.size();
            renderSearch(g);
        }
    }

    /** A single line explaining whatever is being hovered, drawn in screen space. */
    private void renderCanvasHint(GuiGraphics g, LogicGraph graph, int cx, int cy, int cw, int ch) {
        String hint;
        if (wireFrom != null) {
            hint = wireTarget != null ? "Release to connect"
                    : "Release on a block to connect, or on empty space to add one";
        } else if (dragNode != null) {
            hint = "Hold Shift to snap to the grid";
        } else if (portAt(mouseX, mouseY) != null && overCanvas(mouseX, mouseY)) {
            hint = "Drag to wire up  ·  Right-click to cut this wire";
        } else if (selected != null) {
            hint = "Del: delete  ·  Ctrl+C / Ctrl+V: copy, paste  ·  Ctrl+D: duplicate";
        } else {
            hint = "Right-click: add block  ·  Drag a white dot to wire  ·  F: fit view  ·  Middle-drag: pan";
        }
        String text = trim(hint, cw - 10);
        int tx = cy + ch - 11;
        g.fill(cx + 1, tx - 2, cx + 6 + font.width(text) + 2, cy + ch - 1, 0xAA1D1D1D);
        g.drawString(font, text, cx + 5, tx, 0xFF7A7A7A, false);
        if (graph.nodes.size() >= 44) {
            String count = graph.nodes.size() + "/" + LogicGraph.MAX_NODES + " blocks";
            g.drawString(font, count, cx + cw - 5 - font.width(count), cy + 4,
                    graph.nodes.size() >= LogicGraph.MAX_NODES ? 0xFFFF6060 : FLOW, false);
        }
    }

    // ---------------------------------------------------------------- flow animation

    /**
     * Where along the from-node → to-node wire the running baton is, as 0..1, or -1 when
     * nothing is moving on it right now. A thread still armed on the target keeps its baton
     * standing at the far end.
     */
    private float flowProgress(LogicRuntime logic, int from, int to, float now) {
        float best = -1f;
        for (LogicRuntime.LogicThread t : logic.threads) {
            if (t.side != side) continue;
            for (long[] move : t.recent) {
                if (move[0] == from && move[1] == to) {
                    // move holds from id, to id and start tick. For example, a move at tick 100
                    // seen at tick 104 gives 4 / 8 = 0.5, so the baton is halfway.
                    float progress = (now - move[2]) / FLOW_TICKS;
                    if (progress >= 0 && progress <= 1) best = Math.max(best, progress);
                }
            }
            // Still standing on the hand-off point: keep the baton at the wire's end.
            if (t.nodeId == to && t.lastNode == from && t.armed) best = Math.max(best, 1f);
        }
        return best;
    }

    private void renderNode(GuiGraphics g, LogicRuntime logic, LogicNode node, float now) {
        int sx = node.x;
        int sy = node.y;
        int nw = LogicNode.WIDTH;
        int nh = LogicNode.HEIGHT;

        LogicRuntime.LogicThread here = null;
        boolean started = false;
        boolean lastRan = false;
        for (LogicRuntime.LogicThread t : logic.threads) {
            if (t.side != side) continue;
            if (t.nodeId == node.id) here = t;
            if (t.eventId == node.id) started = true;
            for (long[] move : t.recent) {
                // A block stays outlined as recently run for 12 ticks (FLOW_TICKS + 4) after a
                // baton reached it.
                if (move[1] == node.id && now - move[2] < FLOW_TICKS + 4) lastRan = true;
            }
        }

        LogicNodeType type = node.type;
        boolean multiOut = type.outputLabel(0) != null || type.outputLabel(1) != null;

        g.fill(sx - 1, sy - 1, sx + nw + 1, sy + nh + 1, BLACK);
        g.fill(sx, sy, sx + nw, sy + 12, type.category.color());
        g.fill(sx, sy + 12, sx + nw, sy + nh, 0xFF2A2A2A);
        g.drawString(font, trim(type.label, nw - (multiOut ? 34 : 8)), sx + 4, sy + 2, 0xFFFFFFFF, false);
        // A waiting block says which side it waits for.
        String subtitle = node.summary();
        if (here != null && type == CoreNodes.WAIT_FOR_SIDE && here.armed) {
            subtitle = "waiting for " + LogicNode.SIDE_NAMES[(int) node.number] + "...";
        }
        g.drawString(font, trim(subtitle, nw - (multiOut ? 34 : 8)), sx + 4, sy + 14, 0xFFC8C8C8, false);

        for (int out = 0; out < type.outputs(); out++) {
            String label = type.outputLabel(out);
            if (label != null) g.drawString(font, label,
                    sx + nw - 4 - font.width(label), outY(node, out) - 4,
                    out == 0 ? 0xFFFFFFFF : 0xFFC8C8C8, false);
        }

        // Wait blocks show their countdown across the bottom edge.
        if (here != null && type == CoreNodes.WAIT && here.armed && here.waitUntil > here.waitStart) {
            // The countdown fraction is clamped to 0..1. The check above that waitUntil exceeds
            // waitStart keeps the denominator positive.
            float progress = Math.max(0, Math.min(1, (now - here.waitStart) / (here.waitUntil - here.waitStart)));
            g.fill(sx + 1, sy + nh - 3, sx + 1 + (int) ((nw - 2) * progress), sy + nh - 1, FLOW);
        }

        int outline;
        // Outline priority: wire target, then running, then recently run, then selected.
        if (wireTarget == node) outline = WIRE_OK;
        else if (here != null || started) outline = FLOW;
        else if (lastRan) outline = 0xFFB0A060;
        else if (node == selected) outline = 0xFFFFFFFF;
        else outline = 0;
        if (outline != 0) g.renderOutline(sx - 2, sy - 2, nw + 4, nh + 4, outline);

        // Connection dots: white with a dark ring.
        if (!node.type.isEvent()) dot(g, sx - 2, sy + 6);
        for (int out = 0; out < node.type.outputs(); out++) dot(g, outX(node), outY(node, out));
    }

    /** A white connection dot with a dark ring around it. */
    private void dot(GuiGraphics g, int cx, int cy) {
        // Two crossing rectangles make a 6 px ring with cut corners, and the white core is drawn
        // the same way inside it.
        g.fill(cx - 3, cy - 2, cx + 3, cy + 2, BLACK);
        g.fill(cx - 2, cy - 3, cx + 2, cy + 3, BLACK);
        g.fill(cx - 2, cy - 1, cx + 2, cy + 1, 0xFFFFFFFF);
        g.fill(cx - 1, cy - 2, cx + 1, cy + 2, 0xFFFFFFFF);
    }

    /** Position of an output dot in canvas (pre-zoom) coordinates. */
    private static int outX(LogicNode n) {
        return n.x + LogicNode.WIDTH + 2;
    }

    private static int outY(LogicNode n, int out) {
        // Output rows are 12 px apart: output 0 at y + 6 and output 1 at y + 18. The input dot
        // also sits at y + 6.
        return n.y + 6 + out * 12;
    }

    private LogicNode nodeAt(double mx, double my) {
        double cx = toCanvasX(mx);
        double cy = toCanvasY(my);
        List<LogicNode> nodes = graphs[side].nodes;
        for (int i = nodes.size() - 1; i >= 0; i--) {
            LogicNode node = nodes.get(i);
            // The hit area starts 4 px left of the block so the input dot at x - 2 counts as part
            // of it.
            if (inside(cx, cy, node.x - 4, node.y, LogicNode.WIDTH + 4, LogicNode.HEIGHT)) return node;
        }
        return null;
    }

    /** An output dot: the node and the index of its output. */
    private record Port(LogicNode node, int out) {}

    /**
     * The output dot under the cursor, if any. Distances are measured in canvas space, with a
     * reach of at least five screen pixels at any zoom.
     */
    @Nullable
    private Port portAt(double mx, double my) {
        double canvasX = toCanvasX(mx);
        double canvasY = toCanvasY(my);
        // For example, at zoom 2 the reach is 4 canvas units (8 screen px), and at zoom 0.4 it is
        // 12.5 units (5 screen px).
        double reach = Math.max(4.0, 5.0 / zoom);
        List<LogicNode> nodes = graphs[side].nodes;
        for (int i = nodes.size() - 1; i >= 0; i--) {
            LogicNode node = nodes.get(i);
            for (int out = 0; out < node.type.outputs(); out++) {
                if (Math.abs(canvasX - outX(node)) <= reach && Math.abs(canvasY - outY(node, out)) <= reach) {
                    return new Port(node, out);
                }
            }
        }
        return null;
    }

    /** Grow/shrink so every block is visible at once. */
    private void fitView() {
        List<LogicNode> nodes = graphs[side].nodes;
        if (nodes.isEmpty()) return;
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        for (LogicNode n : nodes) {
            minX = Math.min(minX, n.x - 6);
            minY = Math.min(minY, n.y - 4);
            maxX = Math.max(maxX, n.x + LogicNode.WIDTH + 8);
            maxY = Math.max(maxY, n.y + LogicNode.HEIGHT + 4);
        }
        int margin = 12;
        // The span is always at least 138 by 28 because of the padding, so neither division is by
        // zero. For example, 300 px of spread on a 250 px canvas gives (250 - 24) / 300 ≈ 0.75.
        float fit = Math.min((float) (canvasW() - margin * 2) / (maxX - minX),
                (float) (canvasH() - margin * 2) / (maxY - minY));
        // Never magnify blocks spread over a small area beyond 100%.
        zoom = Math.max(MIN_ZOOM, Math.min(1.0f, fit));
        // This centres the bounding box. For example, a canvas 400 wide, a span of 200 at zoom 1
        // and minX 50 gives panX = (400 - 200) / 2 - 50 = 50.
        panX = (int) Math.round((canvasW() - (maxX - minX) * zoom) / 2 - minX * zoom);
        panY = (int) Math.round((canvasH() - (maxY - minY) * zoom) / 2 - minY * zoom);
    }

    // ---------------------------------------------------------------- copy / paste

    private void copySelected() {
        if (selected == null) {
            showToast("Click a block first, then Ctrl+C");
            return;
        }
        if (selected.type.isEvent()) {
            showToast("Signal blocks can't be copied");
            return;
        }
        clipboard = selected.save();
        showToast("Copied '" + selected.type.label + "'. Ctrl+V to paste.");
    }

    private void paste(@Nullable CompoundTag source, int canvasX, int canvasY) {
        if (source == null) {
            showToast("Nothing copied yet. Click a block, then Ctrl+C.");
            return;
        }
        LogicNodeType type = LogicApi.typeOrMissing(source.getString("type"));
        if (type.isEvent()) {
            showToast("Signal blocks can't be copied");
            return;
        }
        // A paste must not be a workaround for the palette: the controller has to offer the type.
        if (type.isMissing() || !screen.core().offers(type)) {
            showToast("This controller can't use '" + type.label + "'");
            return;
        }
        LogicGraph graph = graphs[side];
        // This is taken before add, so a full side leaves the history untouched.
        CompoundTag before = graph.save();
        LogicNode node = graph.add(type, canvasX, canvasY);
        if (node == null) {
            showToast("This side is full (48 blocks)");
            return;
        }
        // Only these four values come from the copied block. The position comes from the arguments
        // and the type comes from the "type" key.
        node.text = source.getString("text");
        node.number = source.getFloat("number");
        node.flag = source.getBoolean("flag");
        node.flag2 = source.getBoolean("flag2");
        node.sanitize();
        pushUndo(before);
        select(node);
        send();
    }

    /** Where a paste lands: under the cursor when it is on the canvas, else beside the selection. */
    private int[] pastePosition() {
        if (overCanvas(mouseX, mouseY)) {
            // These offsets put the cursor near the new block's input dot rather than its corner.
            return new int[]{(int) Math.round(toCanvasX(mouseX)) - GRID / 2,
                    (int) Math.round(toCanvasY(mouseY)) - 6};
        }
        if (selected != null) {
            return new int[]{selected.x + GRID, selected.y + GRID + LogicNode.HEIGHT};
        }
        return new int[]{(int) Math.round(toCanvasX(canvasX() + 30)), (int) Math.round(toCanvasY(canvasY() + 20))};
    }

    /** Zoom keeping the point {@code (mx, my)} fixed on screen. */
    private void zoomAt(double mx, double my, float newZoom) {
        newZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom));
        double cx = toCanvasX(mx);
        double cy = toCanvasY(my);
        zoom = newZoom;
        // The canvas point under (mx, my) stays put. For example, cursor 200 px into the canvas,
        // panX 40 and zoom 1 give canvas x 160. At zoom 2, panX becomes 200 - 320 = -120, and (200
        // + 120) / 2 = 160 again.
        panX = (int) Math.round(mx - canvasX() - cx * newZoom);
        panY = (int) Math.round(my - canvasY() - cy * newZoom);
    }

    /** A wire from (x0,y0) to (x1,y1) that leaves to the right and arrives from the left. */
    private static double[] bezier(double x0, double y0, double x1, double y1, double t) {
        // The control points sit level with each end, so the wire leaves and arrives horizontally.
        // The bend of at least 24 keeps short or backward wires looping out.
        double bend = Math.max(24, Math.abs(x1 - x0) * 0.5);
        double c0x = x0 + bend;
        double c1x = x1 - bend;
        double u = 1 - t;
        double px = u * u * u * x0 + 3 * u * u * t * c0x + 3 * u * t * t * c1x + t * t * t * x1;
        double py = u * u * u * y0 + 3 * u * u * t * y0 + 3 * u * t * t * y1 + t * t * t * y1;
        return new double[]{px, py};
    }

    private boolean overCanvas(double mx, double my) {
        return inside(mx, my, canvasX(), canvasY(), canvasW(), canvasH());
    }

    private void drawWire(GuiGraphics g, double x0, double y0, double x1, double y1, int color) {
        // The wire is drawn as 2 px squares, about one per 1.5 px of Manhattan length and never
        // fewer than 17, so it has no gaps.
        int steps = (int) Math.max(16, (Math.abs(x1 - x0) + Math.abs(y1 - y0)) / 1.5);
        for (int i = 0; i <= steps; i++) {
            double[] p = bezier(x0, y0, x1, y1, i / (double) steps);
            g.fill((int) p[0], (int) p[1], (int) p[0] + 2, (int) p[1] + 2, color);
        }
    }

    private EditBox focusedBox() {
        for (EditBox box : boxes.values()) if (box.isFocused()) return box;
        return null;
    }

    // ---------------------------------------------------------------- inspector

    private void select(@Nullable LogicNode node) {
        selected = node;
        pickerScroll = 0;
        boxes.clear();
        if (node == null) return;
        // The first edit through one of the new boxes takes its snapshot, see takeBoxSnapshot.
        boxSnapshot = null;
        for (LogicField field : node.type.fields()) {
            if (field.kind == LogicField.Kind.NUMBER) {
                EditBox box = new EditBox(font, 0, 0, INSPECTOR_W - 12, 16, Component.literal(field.label));
                box.setMaxLength(7);
                box.setValue(format(node.number));
                // Only digits with at least one dot are accepted, so no sign can be typed.
                // Together with the length of 7, this bounds what reaches parseFloat.
                box.setFilter(s -> s.matches("[0-9]*\\.?[0-9]*"));
                box.setResponder(text -> {
                    // The guard ignores changes made by tidyNumberBoxes, partial input such as ""
                    // or "." and responders of boxes whose node is no longer selected.
                    if (tidying || text.isEmpty() || text.equals(".") || selected != node) return;
                    try {
                        float value = Float.parseFloat(text);
                        // A typed value the block would clamp to what it already holds changes
                        // nothing, so no undo step or send is made.
                        if (field.clamp(value) == node.number) return;
                        takeBoxSnapshot();
                        node.number = value;
                        node.sanitize();
                        send();
                    } catch (NumberFormatException ignored) {
                        // not a value yet
                    }
                });
                boxes.put(field, box);
            } else if (field.kind == LogicField.Kind.TEXT) {
                EditBox box = new EditBox(font, 0, 0, INSPECTOR_W - 12, 16, Component.literal(field.label));
                box.setMaxLength(field.maxLength);
                box.setValue(node.text);
                box.setResponder(text -> {
                    if (selected != node || text.equals(node.text)) return;
                    takeBoxSnapshot();
                    node.text = text;
                    node.sanitize();
                    send();
                });
                boxes.put(field, box);
            }
        }
    }

    /**
     * Blocks can clamp the value you type, so the box text and the value the block holds can
     * differ. Once a number field loses focus, bring its text back to the value the block
     * really holds.
     */
    private void tidyNumberBoxes() {
        if (selected == null) return;
        for (Map.Entry<LogicField, EditBox> entry : boxes.entrySet()) {
            EditBox box = entry.getValue();
            // A focused box is skipped so its text is not rewritten while it is being typed in.
            if (entry.getKey().kind != LogicField.Kind.NUMBER || box.isFocused()) continue;
            float parsed;
            try {
                parsed = Float.parseFloat(box.getValue());
            } catch (NumberFormatException e) {
                parsed = Float.NaN;
            }
            // Unparseable text becomes NaN, which never equals the stored number, so the box is
            // always rewritten.
            if (parsed == selected.number) continue;
            // setValue fires the responder, and this flag keeps that from counting as a user edit.
            tidying = true;
            try {
                box.setValue(format(selected.number));
            } finally {
                tidying = false;
            }
        }
    }

    /** Pushes the blocks as they are before an edit through a box, once for a run of typing. */
    private void takeBoxSnapshot() {
        // Typing on one selection folds into one undo step while no other step (a drag, a button)
        // has been pushed since, so one undo never reverts that other edit with the typing.
        if (boxSnapshot != null && undoStacks.get(side).peek() == boxSnapshot) return;
        boxSnapshot = graphs[side].save();
        pushUndo(boxSnapshot);
    }

    private static String format(float value) {
        // Two decimals with trailing zeros and a bare dot stripped: 2.5 becomes "2.5", 3 becomes
        // "3" and 0.125 becomes "0.13".
        return String.format(Locale.ROOT, "%.2f", value).replaceAll("0+$", "").replaceAll("\\.$", "");
    }

    private void renderInspector(GuiGraphics g, float partialTick) {
        LogicNode node = selected;
        int ix = x + w - INSPECTOR_W;
        int iy = canvasY();
        int iw = INSPECTOR_W;
        int ih = canvasH();

        g.fill(ix, iy, ix + iw, iy + ih, PANEL);
        g.renderOutline(ix, iy, iw, ih, BLACK);
        g.fill(ix + 1, iy + 1, ix + iw - 1, iy + 13, node.type.category.color());
        g.drawString(font, trim(node.type.label, iw - 8), ix + 4, iy + 3, 0xFFFFFFFF, false);

        int px = ix + 6;
        int pw = iw - 12;
        int py = iy + 20;
        int bottom = iy + ih - 24;

        tidyNumberBoxes();

        List<LogicField> fields = node.type.fields();
        if (fields.isEmpty()) {
            paragraph(g, node.type.description, px, py, pw, MUTED);
        } else {
            // Blocks without description text simply skip this gap.
            if (node.type.description != null && !node.type.description.isEmpty()) {
                py = paragraph(g, node.type.description, px, py, pw, 0xFF7E7E7E) + 6;
            }
        }

        for (int i = 0; i < fields.size(); i++) {
            LogicField field = fields.get(i);
            switch (field.kind) {
                case CHOICE -> {
                    py = paragraph(g, field.label, px, py, pw, MUTED);
                    // FLAG2 reads flag2 and any other value reads flag, matching setFlag.
                    boolean value = field.flag == LogicField.FLAG2 ? node.flag2 : node.flag;
                    button(g, px, py, pw / 2 - 1, 14, field.on, value, () -> edit(() -> setFlag(node, field.flag, true)));
                    button(g, px + pw / 2 + 1, py, pw / 2 - 1, 14, field.off, !value, () -> edit(() -> setFlag(node, field.flag, false)));
                    py += 22;
                }
                case TOGGLE -> {
                    boolean value = field.flag == LogicField.FLAG2 ? node.flag2 : node.flag;
                    // One button whose label and highlight show the current state.
                    button(g, px, py, pw, 14, value ? field.on : field.off, value,
                            () -> edit(() -> setFlag(node, field.flag, !value)));
                    py += 20;
                }
                case NUMBER -> {
                    g.drawString(font, trim(field.label, pw), px, py, MUTED, false);
                    EditBox box = boxes.get(field);
                    if (box != null) {
                        box.setX(px);
                        box.setY(py + 12);
                        box.render(g, (int) mouseX, (int) mouseY, partialTick);
                    }
                    // Show what the number is worth right now, so pulse widths and delays make sense.
                    g.drawString(font, trim("Now: " + node.summary(), pw), px, py + 34, TEXT, false);
                    py += 48;
                }
                case TEXT -> {
                    g.drawString(font, trim(field.label, pw), px, py, MUTED, false);
                    EditBox box = boxes.get(field);
                    if (box != null) {
                        box.setX(px);
                        box.setY(py + 12);
                        box.render(g, (int) mouseX, (int) mouseY, partialTick);
                    }
                    py += 34;
                }
                case PICKER -> {
                    int below = 0;
                    // The picker gets only the height left after the fields below it, so
                    // fieldHeight must match the py steps in renderInspector.
                    for (int j = i + 1; j < fields.size(); j++) below += fieldHeight(fields.get(j), pw);
                    py = renderPicker(g, field, node, px, py, pw, bottom - below);
                }
                case SIDE -> {
                    py = paragraph(g, field.label, px, py, pw, MUTED);
                    for (int s = 0; s < LogicRuntime.SIDES; s++) {
                        final int chosen = s;
                        int sx = px + (s % 2) * (pw / 2 + 1);
                        int sy = py + (s / 2) * 16;
                        button(g, sx, sy, pw / 2 - 1, 14, LogicNode.SIDE_NAMES[s],
                                (int) node.number == s, () -> edit(() -> node.number = chosen));
                    }
                    py += 38;
                }
                case INFO -> py = paragraph(g, field.label, px, py, pw, MUTED) + 4;
            }
        }

        if (graphs[side].canDelete(node)) {
            button(g, px, iy + ih - 20, pw, 14, "Delete block", false, () -> deleteNode(node));
        } else {
            g.drawString(font, trim("Signal blocks stay on every side", pw), px, iy + ih - 16, MUTED, false);
        }
    }

    /** How tall a field will draw at {@code pw}, so a picker can size itself to leave room for them. */
    private int fieldHeight(LogicField field, int pw) {
        // Each value must equal the py advance its case makes in renderInspector. For example,
        // CHOICE is its label lines times 10 plus the 22 added after the buttons.
        return switch (field.kind) {
            case CHOICE -> lines(field.label, pw) * 10 + 22;
            case TOGGLE -> 20;
            case NUMBER -> 48;
            case TEXT -> 34;
            case SIDE -> lines(field.label, pw) * 10 + 38;
            case INFO -> lines(field.label, pw) * 10 + 4;
            case PICKER -> 64;
        };
    }

    /**
     * A field that picks one entry out of a list reported by whichever mod provides it.
     * Returns the y below everything it drew.
     */
    private int renderPicker(GuiGraphics g, LogicField field, LogicNode node,
                             int px, int py, int pw, int bottom) {
        LogicPicker picker = LogicClientApi.picker(field.picker);
        py = paragraph(g, field.label, px, py, pw, MUTED);

        if (picker == null) {
            // No picker for this field on this client: say so and show no list.
            return paragraph(g, "Needs the mod that provides " + field.picker, px, py, pw, 0xFFFF8080) + 4;
        }

        List<String> options = picker.options(screen);
        List<LogicPicker.Button> buttons = picker.buttons();
        // This is the number of button rows, rounded up because buttons sit two per row.
        int buttonRows = (buttons.size() + 1) / 2;
        // The list shows 3 to 8 rows of 11 px. For example, 120 px of room with one button row
        // gives (120 - 6 - 18) / 11 = 8 rows.
        int rows = Math.max(3, Math.min(8, (bottom - py - 6 - buttonRows * 18) / 11));

        g.fill(px, py, px + pw, py + rows * 11 + 2, BLACK);
        pickerScroll = Math.max(0, Math.min(pickerScroll, Math.max(0, options.size() - rows)));
        for (int row = 0; row < rows && pickerScroll + row < options.size(); row++) {
            String id = options.get(pickerScroll + row);
            int ry = py + 1 + row * 11;
            boolean active = id.equals(node.text);
            boolean hover = inside(mouseX, mouseY, px, ry, pw, 11);
            if (active || hover) g.fill(px + 1, ry, px + pw - 1, ry + 11, active ? 0xFF3D5A8A : 0xFF3A3A3A);
            g.drawString(font, trim(picker.label(id), pw - 6), px + 3, ry + 2, picker.color(id), false);
            hits.add(new Hit(px, ry, pw, 11, () -> edit(() -> node.text = id)));
        }
        py += rows * 11 + 6;

        for (int i = 0; i < buttons.size(); i++) {
            LogicPicker.Button button = buttons.get(i);
            // An odd count leaves the last button to take the whole row.
            boolean wide = i == buttons.size() - 1 && i % 2 == 0;
            int bx = px + (i % 2) * (pw / 2 + 1);
            int bw = wide ? pw : pw / 2 - 1;
            button(g, bx, py + (i / 2) * 18, bw, 14, button.label(), false,
                    () -> button.action().accept(screen, node.text));
        }
        return py + buttonRows * 18;
    }

    private void setFlag(LogicNode node, int flag, boolean value) {
        if (flag == LogicField.FLAG2) node.flag2 = value;
        else node.flag = value;
    }

    /**
     * Every inspector button goes through here, so each click is one undo step followed by a send.
     */
    private void edit(Runnable change) {
        // Blocks about to be replaced, saved first so the edit can be undone.
        checkpoint();
        change.run();
        if (selected != null) selected.sanitize();
        send();
    }

    private void deleteNode(LogicNode node) {
        if (!graphs[side].canDelete(node)) {
            showToast("Signal blocks can't be deleted");
            return;
        }
        checkpoint();
        graphs[side].remove(node.id);
        if (selected == node) select(null);
        send();
    }

    // ---------------------------------------------------------------- search overlay

    /** Non-signal types the controller offers, in registry order, narrowed by the query. */
    private List<LogicNodeType> searchResults() {
        List<LogicNodeType> results = new ArrayList<>();
        String q = query.toLowerCase(Locale.ROOT).trim();
        for (LogicNodeType type : LogicApi.types()) {
            if (type.isEvent() || !screen.core().offers(type)) continue;
            String haystack = (type.label + " " + type.category.name() + " " + type.description)
                    .toLowerCase(Locale.ROOT);
            if (!q.isEmpty() && !haystack.contains(q)) continue;
            results.add(type);
        }
        // Label prefix matches first, then other label matches, then the rest.
        if (!q.isEmpty()) {
            // List.sort is stable, so types keep registry order within each rank.
            results.sort(Comparator.comparingInt((LogicNodeType type) -> {
                String label = type.label.toLowerCase(Locale.ROOT);
                return label.startsWith(q) ? 0 : label.contains(q) ? 1 : 2;
            }));
        }
        return results;
    }

    private void openSearch(int sx, int sy, @Nullable LogicNode fromNode, int fromOut) {
        searchOpen = true;
        query = "";
        searchIndex = 0;
        searchScroll = 0;
        searchFrom = fromNode;
        searchFromOut = fromOut;
        // The canvas point is fixed when the overlay opens, so panning or zooming before picking
        // does not move where the block lands.
        searchCanvasX = (int) Math.round(toCanvasX(sx));
        searchCanvasY = (int) Math.round(toCanvasY(sy));
        searchX = sx;
        searchY = sy;
        // Focus is dropped so no box is still focused when the overlay closes and keys resume
        // going to boxes.
        for (EditBox box : boxes.values()) box.setFocused(false);
    }

    private int[] searchBounds = new int[4];

    private void renderSearch(GuiGraphics g) {
        List<LogicNodeType> results = searchResults();
        int sw = SEARCH_W;
        int listH = 16 + SEARCH_ROWS * 11;
        int sh = listH + 2 + SEARCH_INFO_LINES * 10 + 2;
        // The panel is shifted left or up so it stays inside the editor.
        int sx = Math.min(searchX, x + w - sw);
        int sy = Math.min(searchY, y + h - sh);

        g.fill(sx - 1, sy - 1, sx + sw + 1, sy + sh + 1, 0xFF888888);
        g.fill(sx, sy, sx + sw, sy + sh, PANEL);

        // Blinking caret after the query.
        String caret = System.currentTimeMillis() / 400 % 2 == 0 ? "_" : "";
        g.drawString(font, trim("Search: " + query + caret, sw - 6), sx + 3, sy + 3, 0xFFFFFFFF, false);
        g.fill(sx, sy + 13, sx + sw, sy + 14, 0xFF555555);

        // With no results this yields 0, not -1. The info lookup below is separately guarded by
        // isEmpty.
        searchIndex = Math.max(0, Math.min(searchIndex, results.size() - 1));
        if (searchIndex < searchScroll) searchScroll = searchIndex;
        // The scroll follows the highlighted row so keyboard moves never leave it off the page.
        if (searchIndex >= searchScroll + SEARCH_ROWS) searchScroll = searchIndex - SEARCH_ROWS + 1;

        for (int i = 0; i < SEARCH_ROWS && searchScroll + i < results.size(); i++) {
            LogicNodeType type = results.get(searchScroll + i);
            int ry = sy + 15 + i * 11;
            boolean active = searchScroll + i == searchIndex;
            if (active) g.fill(sx + 1, ry, sx + sw - 1, ry + 11, 0xFF3D5A8A);
            else if (inside(mouseX, mouseY, sx, ry, sw, 11)) g.fill(sx + 1, ry, sx + sw - 1, ry + 11, 0xFF3A3A3A);

            g.fill(sx + 3, ry + 3, sx + 8, ry + 8, type.category.color());
            g.drawString(font, trim(type.label, sw - 16), sx + 11, ry + 2, active ? 0xFFFFFFFF : 0xFFD0D0D0, false);
            hits.add(new Hit(sx, ry, sw, 11, () -> pick(type)));
        }

        if (results.isEmpty()) {
            g.drawString(font, "No matching blocks", sx + 4, sy + 17, MUTED, false);
        }

        // Description of the hovered block, or else of the current one.
        g.fill(sx, sy + listH, sx + sw, sy + listH + 1, 0xFF555555);
        LogicNodeType info = null;
        for (int i = 0; i < SEARCH_ROWS && searchScroll + i < results.size(); i++) {
            if (inside(mouseX, mouseY, sx, sy + 15 + i * 11, sw, 11)) info = results.get(searchScroll + i);
        }
        if (info == null && !results.isEmpty()) info = results.get(searchIndex);
        if (info != null) {
            String text = info.description != null && !info.description.isEmpty()
                    ? info.description : info.category.name() + " block";
            List<FormattedCharSequence> wrapped = font.split(Component.literal(text), sw - 8);
            for (int i = 0; i < Math.min(SEARCH_INFO_LINES, wrapped.size()); i++) {
                g.drawString(font, wrapped.get(i), sx + 4, sy + listH + 3 + i * 10, MUTED, false);
            }
        }
        searchBounds = new int[]{sx, sy, sw, sh};
    }

    private void pick(LogicNodeType type) {
        LogicGraph graph = graphs[side];
        searchOpen = false;
        // The snapshot is taken before add, so a full side (add returns null) pushes no undo step.
        CompoundTag before = graph.save();
        LogicNode node = graph.add(type, searchCanvasX, searchCanvasY);
        if (node == null) {
            showToast("This side is full (48 blocks)");
            return;
        }
        pushUndo(before);
        // The wire is added after pushUndo, but "before" was saved ahead of both the add and the
        // connect. One undo removes the block and its wire together.
        if (searchFrom != null) graph.connect(searchFrom.id, searchFromOut, node.id);
        select(node);
        send();
    }

    // ---------------------------------------------------------------- input

    /** Returns true if this editor consumed the click. */
    public boolean mouseClicked(double mx, double my, int button) {
        if (!inside(mx, my, x, y, w, h)) return false;

        if (side >= 0 && libraryMode != 0) {
            // Modal window: only its own controls react, and a click outside closes it
            // exactly like Escape.
            if (libraryMode == 1 && nameBox != null) {
                // Focus follows the click, so clicking anywhere else in the popup unfocuses the
                // name box.
                boolean inside = nameBox.isMouseOver(mx, my);
                nameBox.setFocused(inside);
                if (inside) {
                    nameBox.mouseClicked(mx, my, button);
                    return true;
                }
            }
            // Only hits this popup added are checked, newest first, so the canvas and toolbar
            // behind it never react.
            for (int i = popupHits.size() - 1; i >= 0; i--) {
                if (popupHits.get(i).contains(mx, my)) {
                    popupHits.get(i).action().run();
                    return true;
                }
            }
            int[] p = popupBounds;
            // A click outside the popup closes it like Escape. The click is still consumed, so it
            // does not fall through to the canvas.
            if (!inside(mx, my, p[0], p[1], p[2], p[3])) libraryMode = 0;
            return true;
        }

        if (side >= 0 && searchOpen) {
            int[] b = searchBounds;
            if (!inside(mx, my, b[0], b[1], b[2], b[3])) {
                searchOpen = false; // click outside closes the palette
                return true;
            }
            // Only the rows this frame drew; the controls under the panel stay unreachable.
            for (int i = hits.size() - 1; i >= Math.max(0, searchHitStart); i--) {
                if (hits.get(i).contains(mx, my)) {
                    hits.get(i).action().run();
                    return true;
                }
            }
            return true;
        }

        // Buttons and rows drawn this frame go first.
        for (int i = hits.size() - 1; i >= 0; i--) {
            Hit hit = hits.get(i);
            if (hit.contains(mx, my)) {
                hit.action().run();
                return true;
            }
        }
        if (side < 0 || searchOpen) return true;

        // Text boxes get the click before the canvas does.
        boolean boxHit = false;
        for (EditBox box : boxes.values()) {
            boolean over = box.isMouseOver(mx, my);
            box.setFocused(over);
            if (over) {
                box.mouseClicked(mx, my, button);
                boxHit = true;
            }
        }
        if (boxHit) return true;

        if (!overCanvas(mx, my)) return true;
        LogicGraph graph = graphs[side];

        if (button == GLFW.GLFW_MOUSE_BUTTON_MIDDLE) {
            startPan(mx, my);
            return true;
        }
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            double canvasX = toCanvasX(mx);
            double canvasY = toCanvasY(my);
            // Ports are tested before blocks because an output dot's reach overlaps the block's
            // right edge. Pressing a dot must start a wire, not a drag.
            Port port = portAt(mx, my);
            if (port != null) {
                wireFrom = port.node();
                wireOut = port.out();
                return true;
            }
            LogicNode node = nodeAt(mx, my);
            if (node != null) {
                if (node != selected) select(node);
                dragNode = node;
                dragSnapshot = graph.save();
                dragOffX = (int) Math.round(canvasX) - node.x;
                dragOffY = (int) Math.round(canvasY) - node.y;
                dragMoved = false;
                // Bring it to the front while dragging.
                graph.nodes.remove(node);
                graph.nodes.add(node);
                return true;
            }
            select(null);
            startPan(mx, my);
            return true;
        }
        if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
            // An output with a wire on it: right-click cuts the wire and keeps the block.
            Port port = portAt(mx, my);
            if (port != null) {
                // A value of -1 in next marks an unused output. Right-clicking an output with no
                // wire does nothing but is still consumed.
                if (port.node().next[port.out()] >= 0) {
                    checkpoint();
                    port.node().next[port.out()] = -1;
                    send();
                    showToast("Wire removed. Ctrl+Z to undo.");
                }
                return true;
            }
            LogicNode node = nodeAt(mx, my);
            if (node != null) {
                deleteNode(node);
            } else {
                openSearch((int) mx, (int) my, null, 0);
            }
            return true;
        }
        return true;
    }

    private void startPan(double mx, double my) {
        panning = true;
        panStartX = mx;
        panStartY = my;
        panOrigX = panX;
        panOrigY = panY;
    }

    public boolean mouseDragged(double mx, double my, int button) {
        this.mouseX = mx;
        this.mouseY = my;
        if (dragNode != null) {
            int nx = (int) Math.round(toCanvasX(mx)) - dragOffX;
            int ny = (int) Math.round(toCanvasY(my)) - dragOffY;
            if (Screen.hasShiftDown()) {
                // Shift snaps to the 16 px grid. For example, nx = 23 becomes round(1.44) * 16 =
                // 16.
                nx = Math.round(nx / (float) GRID) * GRID;
                ny = Math.round(ny / (float) GRID) * GRID;
            }
            // Only once it actually lands somewhere new: a click, or a wiggle with no
            // movement, must not turn into a recorded change.
            dragMoved |= nx != dragNode.x || ny != dragNode.y;
            dragNode.x = nx;
            dragNode.y = ny;
            return true;
        }
        if (panning) {
            // The pan is computed from the press position, not the previous frame, so rounding
            // never accumulates.
            panX = panOrigX + (int) (mx - panStartX);
            panY = panOrigY + (int) (my - panStartY);
            return true;
        }
        return wireFrom != null;
    }

    public boolean mouseReleased(double mx, double my, int button) {
        if (wireFrom != null) {
            LogicNode from = wireFrom;
            int out = wireOut;
            wireFrom = null;
            LogicNode target = nodeAt(mx, my);
            // Signal blocks have no input dot and cannot be wire targets, and a block cannot wire
            // to itself. A drop outside the canvas just cancels the wire.
            if (target != null && target != from && !target.type.isEvent()) {
                checkpoint();
                graphs[side].connect(from.id, out, target.id);
                send();
            } else if (target == null && overCanvas(mx, my)) {
                // Dropped in empty space: ask what to put down there and wire it to it.
                openSearch((int) mx, (int) my, from, out);
            }
            return true;
        }
        if (dragNode != null) {
            // The whole drag becomes one undo step and one send. Nothing is sent per frame, so the
            // host only sees the dropped position.
            if (dragMoved && dragSnapshot != null) {
                pushUndo(dragSnapshot);
                send();
            }
            dragSnapshot = null;
            dragNode = null;
            return true;
        }
        if (panning) {
            panning = false;
            return true;
        }
        return false;
    }

    public boolean mouseScrolled(double mx, double my, double delta) {
        if (side < 0 || !inside(mx, my, x, y, w, h)) return false;
        if (libraryMode == 2) {
            // signum makes one step per wheel notch whatever the delta size. The render clamps the
            // result, so overshooting is harmless.
            libraryScroll -= (int) Math.signum(delta);
            return true;
        }
        if (searchOpen) {
            searchIndex -= (int) Math.signum(delta);
            return true;
        }
        // Scrolling over the inspector moves the picker list instead of zooming the canvas.
        if (selected != null && mx >= x + w - INSPECTOR_W) {
            pickerScroll -= (int) Math.signum(delta);
            return true;
        }
        if (overCanvas(mx, my) && delta != 0) {
            zoomAt(mx, my, delta > 0 ? zoom * 1.1f : zoom / 1.1f);
        }
        return true;
    }

    /** Returns true when the key was meaningful inside the editor. */
    public boolean keyPressed(int key, int scan, int modifiers) {
        if (side < 0) return false;

        // Keys are handled in order of popup, search, focused box, then shortcuts. Escape and
        // Backspace mean different things at each level.
        if (libraryMode != 0) {
            if (key == InputConstants.KEY_ESCAPE) {
                libraryMode = 0;
            } else if (libraryMode == 1 && (key == InputConstants.KEY_RETURN
                    || key == InputConstants.KEY_NUMPADENTER)) {
                confirmSave();
            } else if (libraryMode == 1 && nameBox != null) {
                nameBox.keyPressed(key, scan, modifiers);
            }
            return true;
        }

        if (searchOpen) {
            List<LogicNodeType> results = searchResults();
            switch (key) {
                case InputConstants.KEY_ESCAPE -> searchOpen = false;
                case InputConstants.KEY_RETURN, InputConstants.KEY_NUMPADENTER -> {
                    if (!results.isEmpty()) {
                        // searchIndex is clamped again here because keys can arrive before the
                        // render that clamps it.
                        pick(results.get(Math.max(0, Math.min(searchIndex, results.size() - 1))));
                    }
                }
                case InputConstants.KEY_DOWN -> searchIndex = Math.min(results.size() - 1, searchIndex + 1);
                case InputConstants.KEY_UP -> searchIndex = Math.max(0, searchIndex - 1);
                case InputConstants.KEY_BACKSPACE -> {
                    if (!query.isEmpty()) query = query.substring(0, query.length() - 1);
                    searchIndex = 0;
                }
                default -> {
                }
            }
            return true;
        }

        EditBox box = focusedBox();
        if (box != null) {
            if (key == InputConstants.KEY_ESCAPE || key == InputConstants.KEY_RETURN
                    || key == InputConstants.KEY_NUMPADENTER) {
                box.setFocused(false);
            } else {
                box.keyPressed(key, scan, modifiers);
            }
            return true;
        }

        // Control, or Super (Command on macOS).
        boolean ctrl = (modifiers & (GLFW.GLFW_MOD_CONTROL | GLFW.GLFW_MOD_SUPER)) != 0;
        boolean shift = (modifiers & GLFW.GLFW_MOD_SHIFT) != 0;
        if (ctrl && key == InputConstants.KEY_Z) {
            if (shift) redo();
            else undo();
            return true;
        }
        if (ctrl && key == InputConstants.KEY_Y) {
            redo();
            return true;
        }
        if (ctrl && key == InputConstants.KEY_C) {
            copySelected();
            return true;
        }
        if (ctrl && key == InputConstants.KEY_V) {
            int[] at = pastePosition();
            paste(clipboard, at[0], at[1]);
            return true;
        }
        if (ctrl && key == InputConstants.KEY_D) {
            if (selected == null) {
                showToast("Click a block first, then Ctrl+D");
            } else {
                // The duplicate lands one grid step right and 32 below, clear of the 24 px tall
                // original.
                paste(selected.save(), selected.x + GRID, selected.y + LogicNode.HEIGHT + 8);
            }
            return true;
        }
        if (!ctrl && (key == InputConstants.KEY_F || key == InputConstants.KEY_HOME)) {
            fitView();
            return true;
        }
        // This is reached only when no box is focused and search is closed, so Backspace while
        // typing never deletes a block.
        if ((key == InputConstants.KEY_DELETE || key == InputConstants.KEY_BACKSPACE) && selected != null) {
            deleteNode(selected);
            return true;
        }
        // Escape with nothing else open returns to the overview.
        if (key == InputConstants.KEY_ESCAPE) {
            side = -1;
            select(null);
            return true;
        }
        return false;
    }

    /** Returns true when the character went to a text field. */
    public boolean charTyped(char chr, int modifiers) {
        if (side < 0) return false;
        if (libraryMode != 0) {
            if (libraryMode == 1 && nameBox != null) nameBox.charTyped(chr, modifiers);
            return true;
        }
        if (searchOpen) {
            // Control characters are dropped and the query stops at 24 characters.
            if (chr >= ' ' && query.length() < 24) {
                query += chr;
                searchIndex = 0;
            }
            return true;
        }
        EditBox box = focusedBox();
        if (box != null) {
            box.charTyped(chr, modifiers);
            return true;
        }
        return false;
    }

    /** True while a text field should receive the keyboard. */
    public boolean capturesKeyboard() {
        return side >= 0 && (libraryMode != 0 || searchOpen || focusedBox() != null);
    }
}

/*
 * Controller screen with one tab per registered page whose module the controller hosts, plus a
 * final Logic tab drawn by a LogicEditor. init rebuilds the page list, the per-page widget lists
 * and the tab buttons on each call, while the editor is kept. The tab index decides where input
 * goes: the editor on Logic, otherwise the active page, with the base screen as fallback. The
 * screen is also the PageHost each page is built with, and every page ticks whatever tab is
 * active.
 */
package com.dravevia.logic.client;

import com.dravevia.logic.LogicNetwork;
import com.dravevia.logic.api.client.ControllerPage;
import com.dravevia.logic.api.client.LogicClientApi;
import com.dravevia.logic.api.client.PageHost;
import com.dravevia.logic.controller.ControllerCore;
import com.dravevia.logic.controller.LogicControllerMenu;
import com.dravevia.logic.network.LogicMessages;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;

import org.lwjgl.glfw.GLFW;

public class LogicControllerScreen extends AbstractContainerScreen<LogicControllerMenu> implements PageHost {
    private static final int TOAST = 0xFFFFD84A;

    private final ControllerCore core;
    private final List<ControllerPage> pages = new ArrayList<>();
    /**
     * Widgets each page added during its init, parallel to pages by index; setTab shows only the
     * active page's list.
     */
    private final List<List<AbstractWidget>> pageWidgets = new ArrayList<>();
    private final List<Button> tabButtons = new ArrayList<>();
    /**
     * Non-null only while a page is created and initialised, so addPageWidget knows which page's
     * list to file a widget under.
     */
    private List<AbstractWidget> collecting;
    private LogicEditor editor;

    /** Active tab: &lt; pages.size() = module page; &gt;= pages.size() = the logic editor. */
    private int tab;

    private String toastText = "";
    private int toastTicks;

    public LogicControllerScreen(LogicControllerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.core = menu.core();
    }

    @Override
    protected void init() {
        // The panel is the window minus 8 pixels per side, clamped: a 300x250 window gives 284
        // wide and 260 tall, the height floor overriding the margin.
        imageWidth = Mth.clamp(width - 16, 200, 470);
        imageHeight = Mth.clamp(height - 16, 260, 320);
        super.init();
        // init runs again on resize, so these lists are rebuilt rather than appended to.
        pages.clear();
        pageWidgets.clear();
        tabButtons.clear();
        // Without a core no pages, tabs or editor exist; each input and render hook checks core
        // before touching them.
        if (core == null) {
            return;
        }

        // module pages in registration order, filtered to what this controller hosts
        for (LogicClientApi.Page entry : LogicClientApi.pages()) {
            if (!core.hosts(entry.module())) {
                continue;
            }
            collecting = new ArrayList<>();
            ControllerPage page = entry.factory().create(this);
            page.init();
            pages.add(page);
            pageWidgets.add(collecting);
        }
        // Widgets added after this are still rendered but belong to no page, so tab switches never
        // hide them.
        collecting = null;

        // Created once and kept across re-init; its host sends graph edits for this controller's
        // position, and library operations, to the server.
        if (editor == null) {
            editor = new LogicEditor(this, new LogicEditor.Host() {
                @Override
                public void sendGraph(int side, CompoundTag graph) {
                    LogicNetwork.sendToServer(new LogicMessages.GraphUpdate(core.pos(), side, graph));
                }

                @Override
                public void sendLibrary(int op, String name, CompoundTag graph) {
                    LogicNetwork.sendToServer(new LogicMessages.Library(op, name, graph, ""));
                }
            });
        }

        // tabs right-aligned on the top strip: page tabs, then "Logic"
        List<String> labels = new ArrayList<>();
        for (ControllerPage p : pages) {
            // With exactly one page its tab reads Setup instead of the page's title.
            labels.add(pages.size() == 1 ? "Setup" : p.title());
        }
        labels.add("Logic");
        // Buttons go from the last label leftwards, 4 pixels inside the right edge with 2-pixel
        // gaps, each at least 46 wide: two labels 30 wide start at right minus 50 and right minus
        // 98.
        int x = leftPos + imageWidth - 4;
        for (int i = labels.size() - 1; i >= 0; i--) {
            int w = Math.max(46, font.width(labels.get(i)) + 10);
            x -= w;
            int idx = i;
            // Inserting at index 0 keeps button i matching tab i although they are built in
            // reverse.
            tabButtons.add(0, addRenderableWidget(Button.builder(Component.literal(labels.get(i)),
                    b -> setTab(idx)).pos(x, topPos + 3).size(w, 14).build()));
            x -= 2;
        }
        // If re-init leaves fewer pages, an out-of-range tab falls back to Logic at index
        // pages.size().
        setTab(Math.min(tab, pages.size()));
    }

    private boolean onLogic() {
        return tab >= pages.size();
    }

    private ControllerPage page() {
        return onLogic() ? null : pages.get(tab);
    }

    private void setTab(int newTab) {
        // page() still reads the old tab, so the page being left gets onHidden; leaving Logic
        // notifies nothing.
        if (newTab != tab && page() != null) {
            page().onHidden();
        }
        this.tab = newTab;
        for (int i = 0; i < pageWidgets.size(); i++) {
            for (AbstractWidget w : pageWidgets.get(i)) {
                // Other pages' widgets are hidden and unfocused; on Logic no index matches, so all
                // page widgets hide.
                w.visible = i == newTab;
                if (i != newTab) {
                    w.setFocused(false);
                }
            }
        }
        for (int i = 0; i < tabButtons.size(); i++) {
            tabButtons.get(i).active = i != newTab;
        }
    }

    // --- PageHost ---------------------------------------------------------

    @Override
    public ControllerCore core() {
        return core;
    }

    @Override
    public Font font() {
        return font;
    }

    @Override
    public void toast(String message, int ticks) {
        // Writes go through the client executor, so a toast requested from another thread lands on
        // the client thread.
        Minecraft.getInstance().execute(() -> {
            toastText = message;
            toastTicks = ticks;
        });
    }

    @Override
    public int pageLeft() {
        return leftPos;
    }

    @Override
    public int pageTop() {
        return topPos;
    }

    @Override
    public int pageWidth() {
        return imageWidth;
    }

    @Override
    public int pageHeight() {
        return imageHeight;
    }

    @Override
    public <T extends AbstractWidget> T addPageWidget(T widget) {
        addRenderableWidget(widget);
        if (collecting != null) {
            collecting.add(widget);
        }
        return widget;
    }

    // --- rendering --------------------------------------------------------

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;
        g.fill(x, y, x + imageWidth, y + imageHeight, 0xFF3A3A3A);
        g.fill(x - 1, y - 1, x + imageWidth + 1, y, 0xFF000000);
        g.fill(x - 1, y + imageHeight, x + imageWidth + 1, y + imageHeight + 1, 0xFF000000);
        g.fill(x - 1, y, x, y + imageHeight, 0xFF000000);
        g.fill(x + imageWidth, y, x + imageWidth + 1, y + imageHeight, 0xFF000000);
        g.fill(x, y, x + imageWidth, y + 1, 0xFF2A2A2A);
        g.fill(x, y, x + 1, y + imageHeight, 0xFF2A2A2A);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        g.drawString(font, title, titleLabelX, titleLabelY, 0xFFFFFFFF, false);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        if (core == null) {
            return;
        }
        if (onLogic()) {
            // The editor gets the panel minus 4 pixels at the sides and bottom and 20 at the top,
            // where the tabs sit.
            editor.render(g, leftPos + 4, topPos + 20, imageWidth - 8, imageHeight - 24,
                    mouseX, mouseY, partialTick);
        } else {
            page().render(g, mouseX, mouseY, partialTick);
        }

        if (toastTicks > 0 && !toastText.isEmpty()) {
            int tw = font.width(toastText);
            int tx = leftPos + (imageWidth - tw) / 2;
            int ty = topPos + imageHeight - 14;
            g.fill(tx - 4, ty - 2, tx + tw + 4, ty + 10, 0xCC000000);
            g.drawString(font, toastText, tx, ty, TOAST, false);
        }
        renderTooltip(g, mouseX, mouseY);
    }

    // --- input: routed to the editor or the active page ----------------------

    private boolean capturesKeyboard() {
        return onLogic() ? editor.capturesKeyboard() : page() != null && page().capturesKeyboard();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (core != null) {
            if (onLogic() ? editor.keyPressed(keyCode, scanCode, modifiers)
                    : page().keyPressed(keyCode, scanCode, modifiers)) {
                return true;
            }
            // ESC must still close the window.
            if (capturesKeyboard() && keyCode != GLFW.GLFW_KEY_ESCAPE) {
                // Unhandled keys are swallowed while input is captured, so base-screen shortcuts
                // such as the inventory key do not close the screen.
                return true;
            }
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (core != null && (onLogic() ? editor.charTyped(codePoint, modifiers)
                : page().charTyped(codePoint, modifiers))) {
            return true;
        }
        return super.charTyped(codePoint, modifiers);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (core != null && (onLogic() ? editor.mouseClicked(mouseX, mouseY, button)
                : page().mouseClicked(mouseX, mouseY, button))) {
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Drag and release reach only the editor; on a page tab they go straight to the base
        // screen and its widgets.
        if (core != null && onLogic() && editor.mouseDragged(mouseX, mouseY, button)) {
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (core != null && onLogic() && editor.mouseReleased(mouseX, mouseY, button)) {
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (core != null && (onLogic() ? editor.mouseScrolled(mouseX, mouseY, scrollY)
                : page().mouseScrolled(mouseX, mouseY, scrollY))) {
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // The screen closes itself once the controller's block entity is removed, or when it has
        // no core.
        if (core == null || core.blockEntity().isRemoved()) {
            onClose();
            return;
        }
        if (toastTicks > 0) {
            toastTicks--;
        }
        for (ControllerPage p : pages) {
            p.tick();
        }
    }

    @Override
    public void removed() {
        // editor is null when init returned before creating it, as when there is no core.
        if (editor != null) {
            editor.close();
        }
        super.removed();
    }
}

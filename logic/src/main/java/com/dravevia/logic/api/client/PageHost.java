package com.dravevia.logic.api.client;

import net.minecraft.client.gui.components.AbstractWidget;

/**
 * Mount point available to a {@link ControllerPage}. Widgets added through
 * {@link #addPageWidget} are visible only while this page's tab is active and
 * are hidden otherwise.
 */
public interface PageHost extends ScreenContext {
    /**
     * Page bounds in screen pixels. In the controller screen they are the whole panel, tab strip
     * included.
     */
    int pageLeft();

    int pageTop();

    int pageWidth();

    int pageHeight();

    <T extends AbstractWidget> T addPageWidget(T widget);
}

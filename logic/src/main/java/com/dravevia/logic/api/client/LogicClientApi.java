package com.dravevia.logic.api.client;

import com.dravevia.logic.api.ModuleType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Client half of the extension API. {@link Page}s append tabs to the controller
 * screen; {@link LogicPicker}s extend the logic editor.
 */
public final class LogicClientApi {
    /**
     * Kept in registration order, which is the tab order on the controller screen. Duplicates are
     * kept, so one module can add several tabs.
     */
    private static final List<Page> PAGES = new ArrayList<>();
    private static final Map<String, LogicPicker> PICKERS = new LinkedHashMap<>();

    private LogicClientApi() {
    }

    /** Adds a tab shown only when the controller hosts {@code module}. */
    public static synchronized void registerPage(ModuleType<?> module, ControllerPage.Factory factory) {
        PAGES.add(new Page(module, factory));
    }

    public static synchronized void registerPicker(String category, LogicPicker picker) {
        // A second picker for the same category replaces the first one but keeps its original
        // position.
        PICKERS.put(category, picker);
    }

    public static synchronized List<Page> pages() {
        // Returns a snapshot so callers can iterate without holding the lock.
        return List.copyOf(PAGES);
    }

    public static synchronized LogicPicker picker(String category) {
        // Null when no picker is registered for the category.
        return PICKERS.get(category);
    }

    public record Page(ModuleType<?> module, ControllerPage.Factory factory) {
    }
}

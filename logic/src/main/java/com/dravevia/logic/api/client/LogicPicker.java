package com.dravevia.logic.api.client;

import com.dravevia.logic.graph.LogicNode;

import java.util.List;
import java.util.function.BiConsumer;

/** Describes a module's logic-editor category: what to offer, how to show it. */
public interface LogicPicker {
    /** Current options for this category. */
    List<String> options(ScreenContext ctx);

    /** Human label for a node value. */
    default String label(String value) {
        return LogicNode.prettyId(value);
    }

    /** Accent color for the node chip. */
    default int color(String value) {
        // Opaque ARGB: the high byte is alpha 0xFF.
        return 0xFFB8E0B8;
    }

    /** Optional extra buttons for this category. */
    default List<Button> buttons() {
        // Immutable and empty: a category adds no buttons unless it overrides this.
        return List.of();
    }

    /** A labelled button and the action it runs. */
    record Button(String label, BiConsumer<ScreenContext, String> action) {
    }
}

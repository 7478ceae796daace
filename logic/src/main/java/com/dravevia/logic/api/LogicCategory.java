package com.dravevia.logic.api;

/** A palette group: a name and a color. */
public record LogicCategory(String name, int color) {

    /**
     * Each color has a top byte of 0xFF, which is fully opaque when read as ARGB.
     */
    public static final LogicCategory EVENT = new LogicCategory("Event", 0xFFB8860B);
    public static final LogicCategory FLOW = new LogicCategory("Flow", 0xFF5A5A5A);
    public static final LogicCategory MISSING = new LogicCategory("Missing", 0xFF4A4A4A);
}

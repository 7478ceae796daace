package com.dravevia.logic.api;

import static org.junit.jupiter.api.Assertions.*;

import com.dravevia.logic.graph.LogicNode;

import org.junit.jupiter.api.Test;

class LogicNodeTypeTest {
    static String sanitized(LogicField field, String text) {
        LogicNode node = new LogicNode(1, LogicNodeType.builder("nt:t", "T", LogicCategory.FLOW)
                .fields(field).build(), 0, 0);
        node.text = text;
        return node.sanitize().text;
    }

    static float sanitized(LogicNodeType type, float number) {
        LogicNode node = new LogicNode(1, type, 0, 0);
        node.number = number;
        return node.sanitize().number;
    }

    @Test
    void buildNeedsNamespacedIdAndEmptyLabelsAreNull() {
        assertThrows(IllegalArgumentException.class, () -> LogicNodeType.builder("plain", "P", LogicCategory.FLOW).build());
        assertThrows(IllegalArgumentException.class, () -> LogicNodeType.builder("nt:Bad", "P", LogicCategory.FLOW).build());
        LogicNodeType two = LogicNodeType.builder("nt:two", "T", LogicCategory.FLOW).outputs("yes", "").build();
        assertEquals("yes", two.outputLabel(0));
        assertNull(two.outputLabel(1));
        assertNull(two.outputLabel(2));
        assertNull(LogicNodeType.builder("nt:one", "O", LogicCategory.FLOW).build().outputLabel(0));
    }

    @Test
    void sanitizeClampsNumbersAndSides() {
        assertEquals(600f, sanitized(CoreNodes.WAIT, 1000f));
        assertEquals(0.05f, sanitized(CoreNodes.WAIT, Float.NaN));
        assertEquals(3f, sanitized(CoreNodes.IF_SIGNAL, 7f));
        assertEquals(1f, sanitized(CoreNodes.WAIT_FOR_SIDE, 1.4f));
    }

    @Test
    void sanitizeClearsBadPickerAndStripsThenCutsText() {
        LogicField picker = LogicField.picker("P", "blocks");
        assertEquals("minecraft:stone", sanitized(picker, "minecraft:stone"));
        assertEquals("", sanitized(picker, "minecraft:Stone Bricks"));
        assertEquals("abcde", sanitized(LogicField.text("T", 5), "a\u0001b\u0002cdefg"));
    }

    @Test
    void clampFallsBackRoundsThenClamps() {
        LogicField f = LogicField.number("N", 0.3f, 9.7f, 1f);
        assertEquals(0.3f, f.clamp(Float.NaN));
        assertEquals(0.3f, f.clamp(Float.POSITIVE_INFINITY));
        assertEquals(3f, f.clamp(3.4f));
        assertEquals(0.3f, f.clamp(0.2f));
        assertEquals(9.7f, f.clamp(9.6f));
        LogicField free = LogicField.number("N", 0f, 10f, 0f);
        assertEquals(3.33f, free.clamp(3.33f));
        assertEquals(10f, free.clamp(12f));
        assertEquals(128, LogicField.text("T", 500).maxLength);
        assertEquals(1, LogicField.text("T", 0).maxLength);
    }
}

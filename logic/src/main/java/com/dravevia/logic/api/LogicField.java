/*
 * Immutable description of one inspector setting, built only through the static factories, which
 * fill unused parameters with zero or null. kind decides which members matter: on, off and flag
 * for choices and toggles; min, max and step for numbers and sides; picker and maxLength for
 * pickers and text. LogicNodeType.sanitize applies clamp to number and side fields.
 */
package com.dravevia.logic.api;

/** A user-editable setting shown on a block in the inspector. */
public final class LogicField {

    public enum Kind { CHOICE, TOGGLE, NUMBER, SIDE, PICKER, TEXT, INFO }

    // Which of the node's two flags a choice or toggle field edits.
    public static final int FLAG = 0;
    public static final int FLAG2 = 1;

    public final Kind kind;
    public final String label;
    public final String on;
    public final String off;
    public final int flag;
    public final float min;
    public final float max;
    public final float step;
    public final String picker;
    public final int maxLength;

    private LogicField(Kind kind, String label, String on, String off, int flag,
                       float min, float max, float step, String picker, int maxLength) {
        this.kind = kind;
        this.label = label;
        this.on = on;
        this.off = off;
        this.flag = flag;
        this.min = min;
        this.max = max;
        this.step = step;
        this.picker = picker;
        this.maxLength = maxLength;
    }

    public static LogicField choice(String label, int flag, String whenTrue, String whenFalse) {
        // whenTrue labels the flag's true state and whenFalse its false state, stored in on and
        // off.
        return new LogicField(Kind.CHOICE, label, whenTrue, whenFalse, flag, 0, 0, 0, null, 0);
    }

    public static LogicField toggle(int flag, String onLabel, String offLabel) {
        // A toggle has an empty label; only its on and off texts are shown.
        return new LogicField(Kind.TOGGLE, "", onLabel, offLabel, flag, 0, 0, 0, null, 0);
    }

    public static LogicField number(String label, float min, float max, float step) {
        return new LogicField(Kind.NUMBER, label, null, null, 0, min, max, step, null, 0);
    }

    public static LogicField side(String label) {
        // A side is stored as a number limited to 0–3 in whole steps.
        return new LogicField(Kind.SIDE, label, null, null, 0, 0, 3, 1, null, 0);
    }

    /** {@link #picker} names the list to pick from; the chosen id is stored in the node's text. */
    public static LogicField picker(String label, String pickerId) {
        return new LogicField(Kind.PICKER, label, null, null, 0, 0, 0, 0, pickerId, 128);
    }

    public static LogicField text(String label, int maxLength) {
        // Length is forced into 1–128. For example, text("Name", 0) allows 1 character and
        // text("Name", 500) allows 128.
        return new LogicField(Kind.TEXT, label, null, null, 0, 0, 0, 0, null, Math.max(1, Math.min(128, maxLength)));
    }

    public static LogicField info(String text) {
        return new LogicField(Kind.INFO, text, null, null, 0, 0, 0, 0, null, 0);
    }

    /** Rounds to the step and clamps to range. */
    public float clamp(float value) {
        // NaN and infinities fall back to min before rounding.
        if (!Float.isFinite(value)) {
            value = min;
        }
        if (step > 0) {
            float inverse = 1f / step;
            // Rounds to the nearest multiple of step. With step 0.05, 1.23 × 20 = 24.6 rounds to
            // 25, and 25 / 20 gives 1.25. A step of zero skips rounding.
            value = Math.round(value * inverse) / inverse;
        }
        // Clamping comes after rounding, so rounding can never push a value past min or max.
        return Math.max(min, Math.min(max, value));
    }
}

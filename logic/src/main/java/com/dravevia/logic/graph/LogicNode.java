/*
 * Represents one graph node: an id, a type, an editor position, generic text, number and two flags
 * whose meaning the type defines, and two outgoing link slots. Construction applies the type's
 * defaults; load reads NBT written by save, substitutes values for absent keys and ends with
 * sanitize so fields are finite and in range. The static helpers format values for display
 * summaries.
 */
package com.dravevia.logic.graph;

import com.dravevia.logic.api.LogicApi;
import com.dravevia.logic.api.LogicNodeType;

import java.util.Locale;

import net.minecraft.nbt.CompoundTag;

public final class LogicNode {
    public static final int WIDTH = 124;
    public static final int HEIGHT = 24;
    public static final String[] SIDE_NAMES = {"Left", "Top", "Right", "Bottom"};

    public int id;
    public LogicNodeType type;
    public int x;
    public int y;
    public String text = "";
    public float number;
    public boolean flag;
    public boolean flag2;
    /**
     * next[0] is the main output and next[1] the second output of two-way types; each holds a
     * target node id or -1 for unlinked.
     */
    public final int[] next = {-1, -1};

    public LogicNode(int id, LogicNodeType type, int x, int y) {
        this.id = id;
        this.type = type;
        this.x = x;
        this.y = y;
        type.applyDefaults(this);
    }

    /**
     * Replaces null text and a NaN or infinite number, lets the type correct its own fields, then
     * clamps the position to plus or minus 4000; returns this so load can return it directly.
     */
    public LogicNode sanitize() {
        if (this.text == null) {
            this.text = "";
        }
        if (!Float.isFinite(this.number)) {
            this.number = 0.0F;
        }
        this.type.sanitize(this);
        this.x = Math.max(-4000, Math.min(4000, this.x));
        this.y = Math.max(-4000, Math.min(4000, this.y));
        return this;
    }

    public String summary() {
        return this.type.summary(this);
    }

    public static String formatSeconds(float seconds) {
        // Two decimals with a locale-independent dot, then trailing zeros and a dangling dot are
        // stripped: 1.5 gives "1.5 s", 2 gives "2 s".
        return String.format(Locale.ROOT, "%.2f", seconds).replaceAll("0+$", "").replaceAll("\\.$", "") + " s";
    }

    /**
     * Drops everything up to the first colon and up to the last slash, then turns underscores into
     * spaces: "mod:blocks/red_stone" gives "red stone".
     */
    public static String prettyId(String id) {
        if (id == null || id.isEmpty()) {
            return "(none)";
        }
        String s = id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
        if (s.contains("/")) {
            s = s.substring(s.lastIndexOf('/') + 1);
        }
        return s.replace('_', ' ');
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("id", this.id);
        tag.putString("type", this.type.id);
        tag.putInt("x", this.x);
        tag.putInt("y", this.y);
        tag.putString("text", this.text);
        tag.putFloat("number", this.number);
        tag.putBoolean("flag", this.flag);
        tag.putBoolean("flag2", this.flag2);
        tag.putInt("next0", this.next[0]);
        tag.putInt("next1", this.next[1]);
        return tag;
    }

    public static LogicNode load(CompoundTag tag) {
        // The type is resolved before construction so its defaults are applied, then overwritten
        // by the stored fields below.
        LogicNodeType type = LogicApi.typeOrMissing(tag.getString("type"));
        LogicNode node = new LogicNode(tag.getInt("id"), type, tag.getInt("x"), tag.getInt("y"));
        // Older saves stored the text field under "sound".
        node.text = tag.contains("text") ? tag.getString("text") : tag.getString("sound");
        node.number = tag.getFloat("number");
        node.flag = tag.getBoolean("flag");
        node.flag2 = tag.getBoolean("flag2");
        // Absent link keys become -1 rather than the 0 that getInt returns for a missing key.
        node.next[0] = tag.contains("next0") ? tag.getInt("next0") : -1;
        node.next[1] = tag.contains("next1") ? tag.getInt("next1") : -1;
        return node.sanitize();
    }

    /**
     * Deep copy through save and load, so the copy is also sanitized.
     */
    public LogicNode copy() {
        return load(save());
    }
}

/*
 * Holds one controller's lamp state. The setup values are edited on the Setup page, and the live
 * values are changed by Set lamp blocks or by redstone in classic mode. resetToSetup copies setup
 * onto live. load and save round-trip four NBT keys, and load passes both colours through known(),
 * so every stored colour ends up in COLOURS. isActive and describe report the live state to the
 * controller, and the static helpers turn colour ids into text and ARGB for the block summary, the
 * picker and the page.
 */
package com.dravevia.examplelamp;

import com.dravevia.logic.api.ControllerModule;
import com.dravevia.logic.graph.LogicNode;

import java.util.List;

import net.minecraft.nbt.CompoundTag;

/**
 * The lamp, one per controller that hosts it. The setup values are what the Setup page shows
 * and what "Reset to setup settings" puts back; the live values are what logic blocks change.
 */
public class LampModule extends ControllerModule {

    /** The colours the lamp knows, in the order the picker lists them; the first is the default. */
    public static final List<String> COLOURS = List.of(
            "examplelamp:white", "examplelamp:red", "examplelamp:green", "examplelamp:blue");

    /**
     * The default is COLOURS.get(0), examplelamp:white, which is also the colour every unknown id
     * falls back to.
     */
    public String setupColour = COLOURS.get(0);
    /**
     * Starts false, so a new lamp and a reset lamp are off unless the page's button flips this.
     */
    public boolean setupOn;
    public boolean on;
    /**
     * This is declared after setupColour so that it reads the value already set. In the other
     * order it would start as null.
     */
    public String colour = setupColour;

    @Override
    public void load(CompoundTag data, CompoundTag controllerData) {
        // Absent keys read as false and "", so a controller saved without a lamp gets the defaults.
        setupOn = data.getBoolean("setupOn");
        // An empty or unlisted stored id becomes white here, so rgb() and the picker never see a
        // stray colour after loading.
        setupColour = known(data.getString("setupColour"));
        on = data.getBoolean("on");
        colour = known(data.getString("colour"));
    }

    @Override
    public void save(CompoundTag data) {
        data.putBoolean("setupOn", setupOn);
        // The key names must match the ones load() reads, or the value comes back as the default.
        data.putString("setupColour", setupColour);
        data.putBoolean("on", on);
        data.putString("colour", colour);
    }

    /** A lit lamp powers the controller (its POWERED state). */
    @Override
    public boolean isActive() {
        return on;
    }

    @Override
    public void resetToSetup() {
        // For example, with setupOn true and setupColour red, a reset turns the lamp on in red,
        // whatever the logic had set.
        on = setupOn;
        colour = setupColour;
    }

    /** A controller from before logic existed: the lamp simply follows the redstone signal. */
    @Override
    public void classicPower(boolean powered) {
        on = powered;
    }

    @Override
    public void describe(List<StatusLine> lines) {
        // The line is tinted in the lamp's colour while lit and grey while off, the same rule the
        // page's swatch follows.
        lines.add(new StatusLine(status(), on ? rgb(colour) : 0xFF808080));
    }

    /** For example "Lamp: on (red)". */
    public String status() {
        return "Lamp: " + (on ? "on" : "off") + " (" + name(colour) + ")";
    }

    /** A colour's name: "red" for examplelamp:red. */
    public static String name(String colour) {
        return LogicNode.prettyId(colour);
    }

    /** A colour's ARGB value, white for any other id. */
    public static int rgb(String colour) {
        return switch (colour) {
            case "examplelamp:red" -> 0xFFFF5555;
            case "examplelamp:green" -> 0xFF55FF55;
            case "examplelamp:blue" -> 0xFF5599FF;
            // The default branch also covers examplelamp:white itself, so white needs no case of
            // its own.
            default -> 0xFFFFFFFF;
        };
    }

    private static String known(String colour) {
        // For example, "examplelamp:pink" or "" gives examplelamp:white.
        return COLOURS.contains(colour) ? colour : COLOURS.get(0);
    }
}

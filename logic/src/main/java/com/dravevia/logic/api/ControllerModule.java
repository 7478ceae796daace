package com.dravevia.logic.api;

import java.util.List;

import net.minecraft.nbt.CompoundTag;

/** One piece of the logic controller. */
public abstract class ControllerModule {

    /** A line of text shown on the controller screen, with its color. */
    public record StatusLine(String text, int color) { }

    /** {@code controllerData} is the controller's full tag. */
    public void load(CompoundTag data, CompoundTag controllerData) {
    }

    /**
     * Does nothing by default, so a module that does not override it persists no state.
     */
    public void save(CompoundTag data) {
    }

    /**
     * Lifecycle hooks do nothing by default, so a module overrides only the ones it uses.
     */
    public void onLoad(ControllerHost controller) {
    }

    public void onUnload(ControllerHost controller) {
    }

    public void onBroken(ControllerHost controller) {
    }

    public void apply(ControllerHost controller) {
    }

    /**
     * A module counts as inactive unless it overrides this.
     */
    public boolean isActive() {
        return false;
    }

    /** Puts back the settings from the controller's Setup page. */
    public void resetToSetup() {
    }

    public void classicPower(boolean powered) {
    }

    /** Lines for the controller screen's status area. */
    public void describe(List<StatusLine> lines) {
    }
}

package com.dravevia.logic.api;

/** Everything an action needs: the controller, its input sides, and which side ran. */
public interface LogicContext {

    ControllerHost controller();

    /**
     * The side whose chain is running, indexed the same way as input(side).
     */
    int side();

    default boolean input(int side) {
        return controller().input(side);
    }

    default <T extends ControllerModule> T module(ModuleType<T> type) {
        return controller().module(type);
    }
}

/*
 * Holds a registered module id and the supplier that builds its module; create calls the supplier
 * each time, so each controller gets its own instance.
 */
package com.dravevia.logic.api;

import java.util.function.Supplier;

/**
 * A kind of controller module, made by {@link LogicApi#registerModule}. Types are compared by
 * identity, so each registered id has exactly one instance.
 */
public final class ModuleType<T extends ControllerModule> {
    public final String id;
    private final Supplier<T> factory;

    ModuleType(String id, Supplier<T> factory) {
        this.id = id;
        this.factory = factory;
    }

    /** A fresh module of this type, one per controller. */
    public T create() {
        return factory.get();
    }
}

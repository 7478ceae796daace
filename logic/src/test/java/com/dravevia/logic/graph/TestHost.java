/*
 * Stands in for a controller in graph tests with no world: null level, origin position, facing
 * north, every input false, and markChanged does nothing. The constructor creates one module per
 * given type once, so module, modules and hosts always see those same instances.
 */
package com.dravevia.logic.graph;

import com.dravevia.logic.api.ControllerHost;
import com.dravevia.logic.api.ControllerModule;
import com.dravevia.logic.api.ModuleType;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

/** A controller without a block: hosts one module of each given type. */
final class TestHost implements ControllerHost {
    /**
     * Keeps the order the types were given; a repeated type keeps its first place but holds the
     * module created last.
     */
    private final Map<ModuleType<?>, ControllerModule> modules = new LinkedHashMap<>();

    TestHost(ModuleType<?>... types) {
        for (ModuleType<?> type : types) {
            modules.put(type, type.create());
        }
    }

    public Level level() {
        return null;
    }

    public BlockPos pos() {
        return BlockPos.ZERO;
    }

    public Direction facing() {
        return Direction.NORTH;
    }

    public boolean input(int side) {
        return false;
    }

    @SuppressWarnings("unchecked")
    public <T extends ControllerModule> T module(ModuleType<T> type) {
        return (T) modules.get(type);
    }

    public Collection<ControllerModule> modules() {
        return modules.values();
    }

    public boolean hosts(ModuleType<?> type) {
        return modules.containsKey(type);
    }

    public void markChanged() {
    }
}

/*
 * Interface that modules and actions use to read the controller's world, position, facing, side
 * inputs and hosted modules, and to report changes back through markChanged.
 */
package com.dravevia.logic.api;

import java.util.Collection;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

/** What a controller exposes to the modules it hosts. */
public interface ControllerHost {

    Level level();

    BlockPos pos();

    Direction facing();

    boolean input(int side);

    <T extends ControllerModule> T module(ModuleType<T> type);

    Collection<ControllerModule> modules();

    boolean hosts(ModuleType<?> type);

    default boolean offers(LogicNodeType type) {
        // A null module marks a core block, which is always offered. Any other type needs its
        // module hosted.
        return type.module == null || hosts(type.module);
    }

    void markChanged();
}

package com.dravevia.logic.controller;

import com.dravevia.logic.api.ModuleType;

import java.util.List;

import net.minecraft.world.level.block.state.BlockState;

/**
 * Implemented by a controller block to declare which modules it hosts.
 */
public interface ControllerBlock {
    /** Modules of this block. */
    List<ModuleType<?>> modules();

    /**
     * Blocks that do not implement ControllerBlock host no modules.
     */
    static List<ModuleType<?>> modulesOf(BlockState state) {
        return state.getBlock() instanceof ControllerBlock cb ? cb.modules() : List.of();
    }
}

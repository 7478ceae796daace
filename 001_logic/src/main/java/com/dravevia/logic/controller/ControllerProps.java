package com.dravevia.logic.controller;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Blockstate properties and shapes of the controller block. */
public final class ControllerProps {
    private ControllerProps() {
    }

    /** True while at least one module is active. */
    public static final BooleanProperty POWERED = BlockStateProperties.f_61448_;
    /** The face the controller is mounted on. */
    public static final DirectionProperty FACING = BlockStateProperties.f_61372_;
    /** One lamp per graph side, lit by that side's input signal. */
    public static final BooleanProperty[] SIDE_LAMPS = {
        BooleanProperty.m_61465_("lamp_left"),
        BooleanProperty.m_61465_("lamp_top"),
        BooleanProperty.m_61465_("lamp_right"),
        BooleanProperty.m_61465_("lamp_bottom")
    };

    // Hitbox hugging the mounted face.
    private static final VoxelShape UP = Block.m_49796_(0, 0.0, 0, 16, 1.5, 16);
    /**
     * Each shape is a 1.5-pixel slab on the side opposite the facing: UP sits at y 0..1.5, NORTH
     * at z 14.5..16.
     */
    private static final VoxelShape DOWN = Block.m_49796_(0, 14.5, 0, 16, 16, 16);
    private static final VoxelShape NORTH = Block.m_49796_(0, 0, 14.5, 16, 16, 16);
    private static final VoxelShape SOUTH = Block.m_49796_(0, 0, 0, 16, 16, 1.5);
    private static final VoxelShape WEST = Block.m_49796_(14.5, 0, 0, 16, 16, 16);
    private static final VoxelShape EAST = Block.m_49796_(0, 0, 0, 1.5, 16, 16);

    public static VoxelShape shape(Direction facing) {
        // Covers all six directions, so the switch needs no default.
        return switch (facing) {
            case UP -> UP;
            case DOWN -> DOWN;
            case NORTH -> NORTH;
            case SOUTH -> SOUTH;
            case WEST -> WEST;
            case EAST -> EAST;
        };
    }
}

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
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    /** The face the controller is mounted on. */
    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    /** One lamp per graph side, lit by that side's input signal. */
    public static final BooleanProperty[] SIDE_LAMPS = {
        BooleanProperty.create("lamp_left"),
        BooleanProperty.create("lamp_top"),
        BooleanProperty.create("lamp_right"),
        BooleanProperty.create("lamp_bottom")
    };

    // Hitbox hugging the mounted face.
    private static final VoxelShape UP = Block.box(0, 0.0, 0, 16, 1.5, 16);
    /**
     * Each shape is a 1.5-pixel slab on the side opposite the facing: UP sits at y 0..1.5, NORTH
     * at z 14.5..16.
     */
    private static final VoxelShape DOWN = Block.box(0, 14.5, 0, 16, 16, 16);
    private static final VoxelShape NORTH = Block.box(0, 0, 14.5, 16, 16, 16);
    private static final VoxelShape SOUTH = Block.box(0, 0, 0, 16, 16, 1.5);
    private static final VoxelShape WEST = Block.box(14.5, 0, 0, 16, 16, 16);
    private static final VoxelShape EAST = Block.box(0, 0, 0, 1.5, 16, 16);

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

/*
 * Defines a controller block that declares facing, powered and side-lamp state properties and
 * sizes its outline and collision shapes by facing. When the level is not client side, it passes
 * removal, neighbor updates, placement and ticks to a ControllerCore looked up from its block
 * entity. The module list is fixed at construction, and the block entity type is read from a
 * supplier each time an entity is created. Opening the menu defers to the block entity when it is
 * a MenuProvider.
 */
package com.dravevia.logic.block;

import com.dravevia.logic.api.ModuleType;
import com.dravevia.logic.controller.ControllerBlock;
import com.dravevia.logic.controller.ControllerCore;
import com.dravevia.logic.controller.ControllerProps;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * The Logic Controller block. Which modules a <em>block</em> can host is a property of the block
 * itself ({@link #modules()}), fixed as a {@link ModuleType} list at construction.
 */
public class LogicControllerBlock extends Block implements EntityBlock, ControllerBlock {
    /**
     * Read in newBlockEntity on every creation rather than at construction, so the type is
     * resolved late.
     */
    private final Supplier<? extends BlockEntityType<?>> blockEntityType;
    private final List<ModuleType<?>> modules;

    public LogicControllerBlock(BlockBehaviour.Properties properties,
            Supplier<? extends BlockEntityType<?>> blockEntityType, ModuleType<?>... modules) {
        super(properties);
        this.blockEntityType = blockEntityType;
        // List.of gives an unmodifiable list and throws on a null module; no modules yields an
        // empty list.
        this.modules = List.of(modules);
        // Every property set here must also be declared in createBlockStateDefinition below. Otherwise setting it on
        // the default state fails.
        BlockState state = this.stateDefinition.any()
                .setValue(ControllerProps.FACING, Direction.UP)
                .setValue(ControllerProps.POWERED, false);
        // Each side lamp starts off; the loop covers every entry of SIDE_LAMPS, matching the array
        // registered in createBlockStateDefinition.
        for (int i = 0; i < ControllerProps.SIDE_LAMPS.length; i++) {
            state = state.setValue(ControllerProps.SIDE_LAMPS[i], false);
        }
        this.registerDefaultState(state);
    }

    /** Default properties for a controller block. */
    public static BlockBehaviour.Properties defaultProperties() {
        // noOcclusion keeps neighbouring faces rendered, since the shape is not a full cube.
        return BlockBehaviour.Properties.of().noOcclusion()
                .sound(SoundType.METAL).mapColor(MapColor.METAL);
    }

    @Override
    public List<ModuleType<?>> modules() { return modules; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(ControllerProps.FACING, ControllerProps.POWERED);
        // The whole SIDE_LAMPS array is added, so every lamp property the constructor sets exists
        // in the state definition.
        builder.add(ControllerProps.SIDE_LAMPS);
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Only FACING affects the shape, so powered or lamp changes leave the outline unchanged.
        return ControllerProps.shape(state.getValue(ControllerProps.FACING));
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return ControllerProps.shape(state.getValue(ControllerProps.FACING));
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The clicked face becomes FACING; clicking a block's north face gives NORTH. POWERED and
        // the lamps keep the default values set in the constructor.
        return this.defaultBlockState().setValue(ControllerProps.FACING, context.getClickedFace());
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // The isClientSide flag gates every core call in this class, so core hooks run only where it
        // is false. onBroken is skipped when the new state passes the same-block check.
        if (!level.isClientSide && !state.is(newState.getBlock())) {
            ControllerCore core = ControllerCore.of(level.getBlockEntity(pos));
            // A null core is skipped, so removal still reaches super without a hook.
            if (core != null) core.onBroken();
        }
        // Super runs after onBroken because the base removal can discard the block entity when the
        // block changes, and the core is read from that entity.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    public void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbor, BlockPos fromPos,
                        boolean movedByPiston) {
        if (!level.isClientSide) {
            ControllerCore core = ControllerCore.of(level.getBlockEntity(pos));
            // Any neighbour update triggers a redstone recheck, whichever side it came from.
            if (core != null) core.refreshRedstone();
        }
        super.neighborChanged(state, level, pos, neighbor, fromPos, movedByPiston);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // Super runs first, then the redstone refresh lets the core read neighbouring power as
        // soon as the block is placed.
        super.setPlacedBy(level, pos, state, placer, stack);
        if (!level.isClientSide) {
            ControllerCore core = ControllerCore.of(level.getBlockEntity(pos));
            if (core != null) core.refreshRedstone();
        }
    }

    @Override
    public boolean canConnectRedstone(BlockState state, BlockGetter level, BlockPos pos, @Nullable Direction side) {
        // Returns true for every side, including a null side, so redstone components connect from
        // any direction.
        return true;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker at all where isClientSide is set, so serverTick runs only on the side where it is
        // false.
        return level.isClientSide ? null : (lvl, pos, st, be) -> {
            // The ticker receives the block entity directly, so no position lookup is needed here.
            ControllerCore core = ControllerCore.of(be);
            if (core != null) core.serverTick();
        };
    }

    @Override
    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                            BlockHitResult hit) {
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof MenuProvider provider) {
            // The position is passed along with the provider when the menu opens.
            serverPlayer.openMenu(provider, pos);
        }
        // sidedSuccess gives SUCCESS on the client and CONSUME on the server, so the click counts
        // as handled even when no menu opened.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Nullable
    @Override
    public MenuProvider getMenuProvider(BlockState state, Level level, BlockPos pos) {
        // Returns null when the block entity is missing or is not a MenuProvider.
        return level.getBlockEntity(pos) instanceof MenuProvider provider ? provider : null;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Every entity made here takes its type from the supplier, regardless of the state passed
        // in.
        return new LogicControllerBlockEntity(this.blockEntityType.get(), pos, state);
    }
}

package com.dravevia.logic.controller;

import com.dravevia.logic.api.ControllerHost;
import com.dravevia.logic.api.ControllerModule;
import com.dravevia.logic.api.ModuleType;
import com.dravevia.logic.graph.LogicGraph;
import com.dravevia.logic.graph.LogicRuntime;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Core of a controller block entity: hosts the module set, drives the module
 * life cycle and the logic runtime, and handles their NBT and block state.
 */
public final class ControllerCore implements ControllerHost {
    /** Implemented by the block entity that embeds this core. */
    public interface Holder {
        ControllerCore core();
    }

    private final BlockEntity blockEntity;
    /**
     * Insertion order follows the constructor list, so load, save, apply and describe visit
     * modules in that order. A type listed twice keeps its first position with the later module.
     */
    private final Map<ModuleType<?>, ControllerModule> modules = new LinkedHashMap<>();
    /** Logic graphs and their evaluation. */
    public final LogicRuntime logic;
    /** Set when legacy logic was loaded; the inputs are refreshed on the next server tick. */
    private boolean refreshPending;

    public ControllerCore(BlockEntity blockEntity, List<ModuleType<?>> moduleTypes) {
        this.blockEntity = blockEntity;
        for (ModuleType<?> type : moduleTypes) this.modules.put(type, type.create());
        this.logic = new LogicRuntime(this);
    }

    /**
     * Null when the block entity is not a Holder.
     */
    public static ControllerCore of(BlockEntity blockEntity) {
        return blockEntity instanceof Holder h ? h.core() : null;
    }

    public BlockEntity blockEntity() {
        return this.blockEntity;
    }

    // --- persistence ---

    public void read(CompoundTag tag) {
        // Logic loads before the modules, and each module reads its sub-tag by type id.
        this.logic.load(tag);
        CompoundTag all = tag.getCompound("modules");
        for (Map.Entry<ModuleType<?>, ControllerModule> e : this.modules.entrySet()) {
            // Each module gets its own sub-tag plus the whole tag.
            e.getValue().load(all.getCompound(e.getKey().id), tag);
        }
    }

    public void write(CompoundTag tag) {
        this.logic.save(tag);
        CompoundTag all = new CompoundTag();
        for (Map.Entry<ModuleType<?>, ControllerModule> e : this.modules.entrySet()) {
            CompoundTag sub = new CompoundTag();
            e.getValue().save(sub);
            all.put(e.getKey().id, sub);
        }
        tag.put("modules", all);
    }

    // --- lifecycle ---

    public void onLoad() {
        // Life cycle hooks run only with a level whose isClientSide is false; otherwise nothing
        // happens.
        if (!isServer()) return;
        for (ControllerModule m : this.modules.values()) m.onLoad(this);
        // Legacy logic carries no input state: settle the inputs against the
        // current signals on the first tick.
        if (this.logic.legacy) this.refreshPending = true;
    }

    public void onUnload() {
        if (!isServer()) return;
        for (ControllerModule m : this.modules.values()) m.onUnload(this);
    }

    public void onBroken() {
        if (!isServer()) return;
        for (ControllerModule m : this.modules.values()) m.onBroken(this);
    }

    public void serverTick() {
        if (!isServer()) return;
        if (this.refreshPending) {
            // Cleared first so the refresh runs exactly once.
            this.refreshPending = false;
            this.refreshRedstone();
        }
        this.logic.tick(level().getGameTime());
        this.apply();
    }

    public void refreshRedstone() {
        if (!isServer()) return;
        BlockState state = this.blockEntity.getBlockState();
        // Without FACING the sides cannot be mapped, so the inputs keep their old values.
        if (!state.hasProperty(ControllerProps.FACING)) return;
        Level level = level();
        BlockPos pos = pos();
        Direction facing = state.getValue(ControllerProps.FACING);
        // Index i is a graph side, turned into a world direction from the facing.
        boolean[] now = new boolean[LogicRuntime.SIDES];
        for (int i = 0; i < LogicRuntime.SIDES; i++) {
            Direction side = LogicRuntime.worldDirection(facing, i);
            now[i] = level.getSignal(pos.relative(side), side) > 0;
        }
        // Whether any face of the block receives a signal.
        boolean anySide = false;
        // All six directions are checked, not only the four graph sides.
        for (Direction d : Direction.values()) {
            if (level.getSignal(pos.relative(d), d) > 0) {
                anySide = true;
            }
        }
        this.logic.setInputs(now, anySide);
        this.apply();
    }

    /** Replaces the graph of a side and re-evaluates at once. */
    public void replaceGraph(int side, LogicGraph graph) {
        this.logic.replaceGraph(side, graph);
        this.apply();
        this.blockEntity.setChanged();
    }

    /** Push module states and the logic inputs into the world and the block
     *  state. Only writes the block state when it actually changed. */
    public void apply() {
        if (!isServer()) return;
        for (ControllerModule m : this.modules.values()) m.apply(this);

        BlockState state = this.blockEntity.getBlockState();
        // Blocks without POWERED also skip the side lamps.
        if (state.hasProperty(ControllerProps.POWERED)) {
            boolean on = anyActive();
            boolean wasOn = state.getValue(ControllerProps.POWERED);
            BlockState newState = state.setValue(ControllerProps.POWERED, on);
            // The side lamps show the current input signals.
            for (int i = 0; i < LogicRuntime.SIDES; i++) {
                // SIDE_LAMPS order must match the input index order.
                newState = newState.setValue(ControllerProps.SIDE_LAMPS[i], this.logic.inputs[i]);
            }
            // Block states are shared instances per property combination, so a reference
            // comparison detects a change.
            if (newState != state) {
                // Neighbours are notified only when the powered state changed.
                level().setBlock(pos(), newState, on != wasOn ? 3 : 2);
            }
        }
        // Send a block update only while a player has the menu open; otherwise
        // just mark the block entity dirty.
        if (this.logic.syncNeeded) {
            // Cleared before sending so one request yields one update.
            this.logic.syncNeeded = false;
            if (hasViewers()) {
                this.markChanged();
            } else {
                this.blockEntity.setChanged();
            }
        }
    }

    private boolean hasViewers() {
        Level level = level();
        if (level == null) {
            return false;
        }
        // Scans every player in the level for an open LogicControllerMenu on this exact block
        // entity.
        for (Player p : level.players()) {
            if (p.containerMenu instanceof LogicControllerMenu m
                    && m.getBlockEntity() == this.blockEntity) {
                return true;
            }
        }
        return false;
    }

    public boolean anyActive() {
        for (ControllerModule m : this.modules.values()) if (m.isActive()) return true;
        return false;
    }

    public List<ControllerModule.StatusLine> describe() {
        List<ControllerModule.StatusLine> lines = new ArrayList<>();
        for (ControllerModule m : this.modules.values()) m.describe(lines);
        return lines;
    }

    private boolean isServer() {
        Level level = level();
        return level != null && !level.isClientSide();
    }

    // --- ControllerHost ---

    @Override
    public Level level() {
        return this.blockEntity.getLevel();
    }

    @Override
    public BlockPos pos() {
        return this.blockEntity.getBlockPos();
    }

    @Override
    public Direction facing() {
        BlockState state = this.blockEntity.getBlockState();
        return state.hasProperty(ControllerProps.FACING) ? state.getValue(ControllerProps.FACING) : Direction.UP;
    }

    @Override
    public boolean input(int side) {
        // Sides outside 0..3 read as false.
        return side >= 0 && side < LogicRuntime.SIDES && this.logic.inputs[side];
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends ControllerModule> T module(ModuleType<T> type) {
        // The cast holds because each map value was created by its own key type; null when the
        // type is not hosted.
        return (T) this.modules.get(type);
    }

    @Override
    public boolean hosts(ModuleType<?> type) {
        return this.modules.containsKey(type);
    }

    @Override
    public Collection<ControllerModule> modules() {
        // Read-only view; callers cannot add or remove modules.
        return Collections.unmodifiableCollection(this.modules.values());
    }

    @Override
    public void markChanged() {
        this.blockEntity.setChanged();
        Level level = level();
        if (level != null) {
            BlockState s = this.blockEntity.getBlockState();
            // Same old and new state, with flags 3.
            level.sendBlockUpdated(pos(), s, s, 3);
        }
    }
}

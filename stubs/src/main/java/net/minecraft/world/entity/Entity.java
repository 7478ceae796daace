// Stand-in for Minecraft 1.21.1 (not the real game): an entity with a level and a position.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private final Level level;
    /**
     * Starts at (0.5, 0, 0.5); the game's new entities start at the origin.
     */
    private Vec3 position = new Vec3(0.5, 0, 0.5);
    protected final UUID uuid;

    protected Entity(Level level, UUID uuid) {
        this.level = level;
        this.uuid = uuid;
    }

    public Level level() {
        return level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public double distanceToSqr(Vec3 other) {
        return position.distanceToSqr(other);
    }
}

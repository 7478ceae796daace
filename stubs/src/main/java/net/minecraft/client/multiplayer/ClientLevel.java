// Stand-in for Minecraft 1.21.1 (not the real game): the client's copy of the level, fed by the server.
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel() {
        super(true);
    }

    @Override
    public List<LocalPlayer> players() {
        // Only the local player is listed; the game lists every player in the level.
        LocalPlayer player = Minecraft.getInstance().player;
        return player == null ? List.of() : List.of(player);
    }

    /** The server's time reaches the client every tick. */
    public void setGameTime(long time) {
        gameTime = time;
    }
}

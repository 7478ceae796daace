/*
 * Checks that GraphUpdate and Library survive a write and read through a FriendlyByteBuf.
 * GraphUpdate must come back equal, and a null graph must read back as an empty tag. Library must
 * accept a 64-character name with a 256-character last string, while a 65-character name must make
 * encode throw IllegalArgumentException and decode throw IllegalStateException.
 */
package com.dravevia.logic.network;

import static org.junit.jupiter.api.Assertions.*;

import com.dravevia.logic.graph.LogicGraph;
import com.dravevia.logic.network.LogicMessages.GraphUpdate;
import com.dravevia.logic.network.LogicMessages.Library;

import io.netty.buffer.Unpooled;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

import org.junit.jupiter.api.Test;

class LogicMessagesTest {
    static FriendlyByteBuf buf() {
        return new FriendlyByteBuf(Unpooled.buffer());
    }

    @Test
    void graphUpdateRoundTripsAndNullGraphDecodesEmpty() {
        GraphUpdate update = new GraphUpdate(new BlockPos(3, -60, -7), 2, LogicGraph.emptyGraph().save());
        FriendlyByteBuf buf = buf();
        update.encode(buf);
        assertEquals(update, GraphUpdate.decode(buf));
        // Written after the first message was fully read, so decode starts at this one's bytes.
        new GraphUpdate(BlockPos.ZERO, 1, null).encode(buf);
        assertEquals(new CompoundTag(), GraphUpdate.decode(buf).graph());
    }

    @Test
    void libraryRoundTripsWithinItsLimits() {
        Library full = new Library(Library.SAVE, "n".repeat(64), LogicGraph.emptyGraph().save(), "m".repeat(256));
        FriendlyByteBuf buf = buf();
        full.encode(buf);
        assertEquals(full, Library.decode(buf));
        assertThrows(IllegalArgumentException.class,
                () -> new Library(Library.LOAD, "n".repeat(65), new CompoundTag(), "").encode(buf()));
        // Bytes laid out by hand, since encode refuses the long name; only decode's own check can
        // reject them.
        FriendlyByteBuf tooLong = buf();
        tooLong.writeVarInt(Library.LOAD);
        tooLong.writeUtf("n".repeat(65));
        tooLong.writeNbt(new CompoundTag());
        tooLong.writeUtf("");
        assertThrows(IllegalStateException.class, () -> Library.decode(tooLong));
    }
}

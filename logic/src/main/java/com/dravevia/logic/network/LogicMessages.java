package com.dravevia.logic.network;

import com.dravevia.logic.LogicNetwork;
import com.dravevia.logic.client.LogicEditor;
import com.dravevia.logic.controller.ControllerCore;
import com.dravevia.logic.controller.LogicControllerMenu;
import com.dravevia.logic.controller.LogicLibrary;
import com.dravevia.logic.graph.LogicGraph;
import com.dravevia.logic.graph.LogicRuntime;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;

/**
 * The networking payloads for the logic editor. Both carry a logic-graph NBT document: the client
 * edits it, the server validates and persists it.
 */
public final class LogicMessages {
    private static final Logger LOGGER = LogUtils.getLogger();

    private LogicMessages() {
    }

    /**
     * Client to server. The serialized graph plus the controller and side it belongs to, so the
     * server can check the player actually has that controller's screen open before it trusts
     * anything in the payload.
     */
    public record GraphUpdate(BlockPos pos, int side, CompoundTag graph) {
        public static GraphUpdate decode(FriendlyByteBuf buf) {
            BlockPos pos = buf.readBlockPos();
            int side = buf.readVarInt();
            CompoundTag graph = buf.readNbt();
            // readNbt can yield null; an empty tag is substituted so handleOnServer never passes
            // null to LogicGraph.load.
            return new GraphUpdate(pos, side, graph == null ? new CompoundTag() : graph);
        }

        public void encode(FriendlyByteBuf buf) {
            buf.writeBlockPos(pos);
            buf.writeVarInt(side);
            buf.writeNbt(graph);
        }

        /** Validates context, then replaces the graph. A request without a matching open controller is logged and dropped. */
        public void handleOnServer(ServerPlayer player) {
            if (player == null) {
                return;
            }
            // The open menu has to be a LogicControllerMenu that accepts this pos and player,
            // otherwise nothing in the payload is used.
            if (!(player.containerMenu instanceof LogicControllerMenu menu) || !menu.isFor(pos, player)) {
                LOGGER.warn("Rejected logic graph from {}: no matching open controller at {}",
                        player.getGameProfile().getName(), pos);
                return;
            }
            ControllerCore core = menu.core();
            if (core == null) {
                return;
            }
            // Only sides 0 through 3 reach replaceGraph; any other value is dropped without a log
            // entry.
            if (side < 0 || side >= LogicRuntime.SIDES) {
                return;
            }
            core.replaceGraph(side, LogicGraph.load(graph));
        }
    }

    /**
     * The saved-logic library protocol, in both directions. A player keeps named graphs on the server
     * and swaps them in and out of a controller from its editor window. Each request is validated
     * against an open {@link LogicControllerMenu}, and only the requesting player's own saves are used.
     *
     * <p>Field usage by action:
     * <ul>
     *   <li>{@code LIST} (client -&gt; server): nothing.</li>
     *   <li>{@code SAVE} (client -&gt; server): {@code name}, {@code data} = the graph.</li>
     *   <li>{@code LOAD} (client -&gt; server): {@code name}.</li>
     *   <li>{@code DELETE} (client -&gt; server): {@code name}.</li>
     *   <li>{@code LISTED} (server -&gt; client): {@code data} carries a {@code names} list, {@code message}
     *       carries a result to show, if any.</li>
     *   <li>{@code LOADED} (server -&gt; client): {@code name}, {@code data} = the graph.</li>
     * </ul>
     */
    public record Library(int action, String name, CompoundTag data, String message) {
        public static final int LIST = 0;
        public static final int SAVE = 1;
        public static final int LOAD = 2;
        public static final int DELETE = 3;

        /** Outbound only: names follow in {@code data}, a server message (empty if none) in {@code message}. */
        public static final int LISTED = 10;
        /** Outbound only: the loaded graph follows in {@code data}, under {@code name}. */
        public static final int LOADED = 11;

        public static Library decode(FriendlyByteBuf buf) {
            int action = buf.readVarInt();
            // These limits must match encode; a longer name or message fails to decode, so the
            // sender has to stay within 64 and 256 characters.
            String name = buf.readUtf(64);
            CompoundTag data = buf.readNbt();
            String message = buf.readUtf(256);
            return new Library(action, name, data == null ? new CompoundTag() : data, message);
        }

        public void encode(FriendlyByteBuf buf) {
            buf.writeVarInt(action);
            // name and message must be non-null; replies pass "" rather than null for unused
            // fields.
            buf.writeUtf(name, 64);
            buf.writeNbt(data);
            buf.writeUtf(message, 256);
        }

        /**
         * Server side. Confirms a controller screen is open before it touches anything, then
         * dispatches to the persistence store. Requests without an open controller are logged and dropped.
         */
        public void handleOnServer(ServerPlayer player) {
            if (player == null || player.getServer() == null) {
                return;
            }
            // This check only needs some valid controller screen to be open; saves are keyed by
            // the player, not by pos.
            if (!(player.containerMenu instanceof LogicControllerMenu menu) || !menu.stillValid(player)) {
                LOGGER.warn("Rejected saved-logic request from {}: no controller screen open",
                        player.getGameProfile().getName());
                return;
            }
            MinecraftServer server = player.getServer();
            // The owner comes from the connection, never from the payload, so a request can only
            // reach the sender's own saves.
            UUID owner = player.getUUID();
            switch (action) {
                // An empty message tells the editor there is no result to show.
                case LIST -> reply(player, "");
                // Whatever text save returns is shown to the player beside the refreshed list.
                case SAVE -> reply(player, LogicLibrary.save(server, owner, name, data));
                case LOAD -> {
                    CompoundTag graph = LogicLibrary.load(server, owner, name);
                    // A null graph means the name has no save for this owner.
                    if (graph == null) {
                        reply(player, "That save no longer exists");
                    } else {
                        // Deliver the graph back to the requesting client to install locally.
                        LogicNetwork.sendToPlayer(player, new Library(LOADED, name, graph, ""));
                    }
                }
                case DELETE -> reply(player, LogicLibrary.delete(server, owner, name));
                // LISTED, LOADED and unknown codes arriving at the server fall through here and
                // are ignored.
                default -> { /* unknown action: ignore */ }
            }
        }

        /** Sends the player's current name list back, with an optional result message. */
        private static void reply(ServerPlayer player, String message) {
            ListTag names = new ListTag();
            // Names are read after the action runs, so the list already reflects a save or delete.
            for (String name : LogicLibrary.names(player.getServer(), player.getUUID())) {
                names.add(StringTag.valueOf(name));
            }
            CompoundTag data = new CompoundTag();
            data.put("names", names);
            LogicNetwork.sendToPlayer(player, new Library(LISTED, "", data, message));
        }

        /** Client side. Routes the server's reply to the editor. */
        public void handleOnClient() {
            if (action == LISTED) {
                List<String> names = new ArrayList<>();
                // 8 is the NBT string tag type; a names list holding any other type reads as
                // empty.
                ListTag list = data.getList("names", 8);
                for (int i = 0; i < list.size(); i++) {
                    names.add(list.getString(i));
                }
                LogicEditor.receiveList(names, message);
            } else if (action == LOADED) {
                LogicEditor.receiveLoaded(name, data);
            }
        }
    }
}

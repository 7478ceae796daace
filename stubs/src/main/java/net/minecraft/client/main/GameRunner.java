// The game runner (the host's part of the stand-in, not the real game): loads every mod on the class
// path, starts the integrated server and client with one world folder and one player, then reads
// commands, one a line, and renders a frame of the open screen after each input.
package net.minecraft.client.main;

import com.mojang.authlib.GameProfile;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

import org.lwjgl.glfw.GLFW;

public final class GameRunner {
    public final MinecraftServer server;
    public final ServerPlayer player;
    public final Minecraft minecraft;
    private final PrintStream out;
    private final int width;
    private final int height;
    private BufferedImage frame;
    private List<GuiGraphics.DrawnString> drawn = List.of();
    private int mouseX;
    private int mouseY;

    public GameRunner(Path world, String playerName, int width, int height, PrintStream out) {
        ModLoader.load(Dist.CLIENT);
        this.width = width;
        this.height = height;
        this.out = out;
        GameProfile profile = new GameProfile(
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + playerName).getBytes(StandardCharsets.UTF_8)), playerName);
        server = new MinecraftServer(world);
        player = new ServerPlayer(server, server.overworld(), profile);
        server.getPlayers().add(player);
        minecraft = new Minecraft(server, width, height);
        connect(profile);
        frame = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    /** The client joins: a fresh copy of the level, fed each block the server has. */
    private void connect(GameProfile profile) {
        ClientLevel level = new ClientLevel();
        minecraft.level = level;
        minecraft.player = new LocalPlayer(level, profile,
                () -> server.execute(() -> player.doCloseContainer()));
        ServerLevel serverLevel = server.overworld();
        for (BlockPos pos : serverLevel.blockPositions()) {
            BlockState state = serverLevel.getBlockState(pos);
            serverLevel.sendBlockUpdated(pos, state, state, 3);
        }
        settle();
    }

    public static void main(String[] args) throws IOException {
        Path world = Path.of("run/world");
        String name = "Dev";
        int width = 480;
        int height = 320;
        String script = null;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--world" -> world = Path.of(args[++i]);
                case "--player" -> name = args[++i];
                case "--size" -> {
                    width = Integer.parseInt(args[++i]);
                    height = Integer.parseInt(args[++i]);
                }
                default -> script = args[i];
            }
        }
        GameRunner runner = new GameRunner(world, name, width, height, System.out);
        try (BufferedReader reader = script == null
                ? new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))
                : Files.newBufferedReader(Path.of(script))) {
            String line;
            while ((line = reader.readLine()) != null) {
                runner.run(line);
            }
        }
    }

    /** One command line; an error is printed and the runner goes on. */
    public void run(String line) {
        String trimmed = line.trim();
        if (trimmed.isEmpty() || trimmed.startsWith("#")) {
            return;
        }
        out.println("> " + trimmed);
        String[] a = trimmed.split("\\s+");
        try {
            switch (a[0]) {
                case "place" -> place(a[1], pos(a, 2), Direction.byName(a[5]));
                case "power" -> power(pos(a, 1), Integer.parseInt(a[4]));
                case "use" -> use(pos(a, 1));
                case "click" -> click(num(a, 1), num(a, 2), a.length > 3 ? num(a, 3) : 0, has(a, "shift"));
                case "drag" -> drag(num(a, 1), num(a, 2), a.length > 3 && !a[3].equals("shift") ? num(a, 3) : 0, has(a, "shift"));
                case "release" -> release(num(a, 1), num(a, 2), a.length > 3 ? num(a, 3) : 0);
                case "scroll" -> scroll(num(a, 1), num(a, 2), Double.parseDouble(a[3]));
                case "key" -> key(a[1], has(a, "ctrl"), has(a, "shift"));
                case "type" -> type(line.stripLeading().replaceFirst("^type ?", ""));
                case "tick" -> tick(a.length > 1 ? num(a, 1) : 1);
                case "text" -> out.print(text());
                case "shot" -> shot(Path.of(a[1]));
                case "state" -> out.print(state(pos(a, 1)));
                case "close" -> close();
                case "break" -> breakBlock(pos(a, 1));
                case "restart" -> restart();
                default -> throw new IllegalArgumentException("unknown command " + a[0]);
            }
        } catch (RuntimeException | IOException e) {
            out.println("error: " + e);
        }
    }

    private static BlockPos pos(String[] a, int at) {
        return new BlockPos(num(a, at), num(a, at + 1), num(a, at + 2));
    }

    private static int num(String[] a, int at) {
        return Integer.parseInt(a[at]);
    }

    private static boolean has(String[] a, String word) {
        for (int i = 1; i < a.length; i++) {
            if (a[i].equals(word)) {
                return true;
            }
        }
        return false;
    }

    // --- the world ---

    /** The player places the block at pos, clicking the given face of the block behind it. */
    public void place(String id, BlockPos pos, Direction face) {
        Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(id));
        if (block == null || block == Blocks.AIR || face == null) {
            throw new IllegalArgumentException("no block " + id + " or face");
        }
        ServerLevel level = server.overworld();
        BlockHitResult hit = new BlockHitResult(pos.getCenter(), face, pos.relative(face.getOpposite()), false);
        BlockState state = block.getStateForPlacement(new BlockPlaceContext(level, player, InteractionHand.MAIN_HAND, ItemStack.EMPTY, hit));
        // Unlike the game's block item placement, no survival or entity collision check is made on
        // the state, and no item is used up.
        if (state != null && level.setBlock(pos, state, 11)) {
            block.setPlacedBy(level, pos, state, player, ItemStack.EMPTY);
        }
        settle();
        render();
    }

    public void power(BlockPos pos, int power) {
        server.overworld().setSignal(pos, power);
        settle();
        render();
    }

    /** The player right-clicks the block: first on the client, then on the server. */
    public void use(BlockPos pos) {
        BlockHitResult hit = new BlockHitResult(pos.getCenter(), Direction.UP, pos, false);
        // Only useWithoutItem is called on each side; the game first tries the held item's
        // useItemOn, and the server learns of the click by packet.
        minecraft.level.getBlockState(pos).useWithoutItem(minecraft.level, minecraft.player, hit);
        server.execute(() -> server.overworld().getBlockState(pos).useWithoutItem(server.overworld(), player, hit));
        settle();
        render();
    }

    public void breakBlock(BlockPos pos) {
        server.overworld().removeBlock(pos, false);
        settle();
        render();
    }

    /** n game ticks: the server, then the client. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer();
            settle();
            // The client's time is copied every tick here; the game sends it to the client only
            // periodically, and the client advances it itself in between.
            minecraft.level.setGameTime(server.overworld().getGameTime());
            if (minecraft.screen != null) {
                minecraft.screen.tick();
            }
            settle();
        }
        render();
    }

    /**
     * As a server restart does: the players leave, every block entity is saved to NBT bytes and
     * loaded into a new one, and the client joins again.
     */
    public void restart() throws IOException {
        if (minecraft.screen != null) {
            minecraft.setScreen(null);
        }
        player.doCloseContainer();
        ServerLevel level = server.overworld();
        for (BlockPos pos : level.blockPositions()) {
            BlockEntity old = level.getBlockEntity(pos);
            if (old == null) {
                continue;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The game's chunk save writes saveWithFullMetadata, with id and position; here only
            // the data is round-tripped and the old block state is reused.
            NbtIo.write(old.saveWithoutMetadata(level.registryAccess()), new DataOutputStream(bytes));
            CompoundTag tag = NbtIo.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
            BlockEntity fresh = ((EntityBlock) old.getBlockState().getBlock()).newBlockEntity(pos, old.getBlockState());
            fresh.loadWithComponents(tag, level.registryAccess());
            // The old one is unloaded (setRemoved) as the new one takes its place.
            level.setBlockEntity(fresh);
        }
        connect(player.getGameProfile());
        render();
    }

    /** The block state's properties and the controller's status lines. */
    public String state(BlockPos pos) {
        StringBuilder text = new StringBuilder(server.overworld().getBlockState(pos).toString()).append('\n');
        BlockEntity blockEntity = server.overworld().getBlockEntity(pos);
        // The runner knows no mod: it asks the block entity for its core's status lines by name.
        try {
            Object core = blockEntity.getClass().getMethod("core").invoke(blockEntity);
            for (Object line : (List<?>) core.getClass().getMethod("describe").invoke(core)) {
                text.append("  ").append(line.getClass().getMethod("text").invoke(line)).append('\n');
            }
        } catch (ReflectiveOperationException | NullPointerException e) {
            // not a controller
        }
        return text.toString();
    }

    // --- the screen ---

    private Screen screen() {
        if (minecraft.screen == null) {
            throw new IllegalStateException("no screen is open");
        }
        return minecraft.screen;
    }

    public void click(int x, int y, int button, boolean shift) {
        mouseX = x;
        mouseY = y;
        Screen.holdKeys(shift);
        screen().mouseClicked(x, y, button);
        after();
    }

    public void drag(int x, int y, int button, boolean shift) {
        double dx = x - mouseX;
        double dy = y - mouseY;
        mouseX = x;
        mouseY = y;
        Screen.holdKeys(shift);
        screen().mouseDragged(x, y, button, dx, dy);
        after();
    }

    public void release(int x, int y, int button) {
        mouseX = x;
        mouseY = y;
        screen().mouseReleased(x, y, button);
        after();
    }

    public void scroll(int x, int y, double amount) {
        mouseX = x;
        mouseY = y;
        screen().mouseScrolled(x, y, 0, amount);
        after();
    }

    public void key(String name, boolean ctrl, boolean shift) {
        int key = switch (name.toLowerCase(Locale.ROOT)) {
            case "escape" -> GLFW.GLFW_KEY_ESCAPE;
            case "enter" -> GLFW.GLFW_KEY_ENTER;
            case "backspace" -> GLFW.GLFW_KEY_BACKSPACE;
            case "delete" -> GLFW.GLFW_KEY_DELETE;
            case "up" -> GLFW.GLFW_KEY_UP;
            case "down" -> GLFW.GLFW_KEY_DOWN;
            case "left" -> GLFW.GLFW_KEY_LEFT;
            case "right" -> GLFW.GLFW_KEY_RIGHT;
            case "home" -> GLFW.GLFW_KEY_HOME;
            case "end" -> GLFW.GLFW_KEY_END;
            default -> {
                if (name.length() != 1 || !Character.isLetter(name.charAt(0))) {
                    throw new IllegalArgumentException("unknown key " + name);
                }
                yield GLFW.GLFW_KEY_A + Character.toUpperCase(name.charAt(0)) - 'A';
            }
        };
        int modifiers = (ctrl ? GLFW.GLFW_MOD_CONTROL : 0) | (shift ? GLFW.GLFW_MOD_SHIFT : 0);
        Screen.holdKeys(shift);
        screen().keyPressed(key, 0, modifiers);
        Screen.holdKeys(false);
        after();
    }

    public void type(String text) {
        for (char c : text.toCharArray()) {
            if (minecraft.screen != null) {
                minecraft.screen.charTyped(c, 0);
            }
        }
        after();
    }

    public void close() {
        screen().onClose();
        after();
    }

    /** Each string drawn in the last frame, a line each: x y text. */
    public String text() {
        StringBuilder text = new StringBuilder();
        for (GuiGraphics.DrawnString s : drawn) {
            text.append(s.x()).append(' ').append(s.y()).append(' ').append(s.text()).append('\n');
        }
        return text.toString();
    }

    public void shot(Path file) throws IOException {
        if (file.getParent() != null) {
            Files.createDirectories(file.getParent());
        }
        ImageIO.write(frame, "png", file.toFile());
    }

    private void after() {
        settle();
        render();
    }

    /** Delivers every packet and runs the queued work on both sides, as before the next input. */
    public void settle() {
        while (server.runAllTasks() | minecraft.runAllTasks()) {
            // until both sides are idle
        }
    }

    /** One frame of the open screen, as the game draws every frame. */
    private void render() {
        frame = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        GuiGraphics graphics = new GuiGraphics(frame);
        if (minecraft.screen != null) {
            minecraft.screen.render(graphics, mouseX, mouseY, 0);
        }
        drawn = graphics.drawnStrings();
    }
}

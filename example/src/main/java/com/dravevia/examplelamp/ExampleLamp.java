/*
 * Sets up the example add-on: a lamp module, a "Set lamp" logic block that changes it, and a
 * controller block with its block entity that hosts it. The static fields are built when the class
 * loads, the module first, because the block type and the controller name it. The block and
 * block-entity entries are deferred and are only created after the constructor attaches the two
 * registers to the mod bus. The constructor then registers the logic block, maps an old id onto it
 * and installs a default wiring for new lamp controllers. On the client only, it hands over to
 * ExampleLampClient.
 */
package com.dravevia.examplelamp;

import com.dravevia.examplelamp.client.ExampleLampClient;
import com.dravevia.logic.api.LogicApi;
import com.dravevia.logic.api.LogicCategory;
import com.dravevia.logic.api.LogicField;
import com.dravevia.logic.api.LogicNodeType;
import com.dravevia.logic.api.ModuleType;
import com.dravevia.logic.block.LogicControllerBlock;
import com.dravevia.logic.block.LogicControllerBlockEntity;
import com.dravevia.logic.graph.LogicNode;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The library's example add-on: a logic controller with a lamp. It shows each part of the API
 * once: a module, an action block, a default wiring, an alias, a controller block, and on the
 * client a picker and a page.
 */
@Mod(ExampleLamp.MOD_ID)
public class ExampleLamp {
    public static final String MOD_ID = "examplelamp";

    /**
     * The lamp module. Registered when this class loads, because the action block and the
     * controller block below name it.
     */
    public static final ModuleType<LampModule> LAMP =
            LogicApi.registerModule("examplelamp:lamp", LampModule::new);

    /** "Set lamp": offered only by controllers that host the lamp. */
    public static final LogicNodeType SET_LAMP = LogicNodeType
            .builder("examplelamp:set_lamp", "Set lamp", new LogicCategory("Lamp", 0xFFC89B3C))
            .description("Turns the controller's lamp on or off, and sets its colour if one is picked.")
            .module(LAMP)
            .fields(
                    LogicField.toggle(LogicField.FLAG, "Turn on", "Turn off"),
                    LogicField.picker("Colour:", "examplelamp:colours"),
                    // A block has one text value, so this box edits the same colour id as the list.
                    LogicField.text("Colour id:", 32),
                    LogicField.info("Leave the colour empty to keep the lamp's current colour."))
            .defaults(node -> node.flag = true)
            .summary(node -> (node.flag ? "on" : "off")
                    + (node.text.isEmpty() ? "" : ", " + LampModule.name(node.text)))
            .action((context, node) -> {
                // The context hands back this controller's own lamp. The flag always applies, but
                // the colour changes only for a listed id. For example, text "examplelamp:red"
                // sets red, while "" or "examplelamp:pink" leaves the colour as it was. With flag
                // false and text red, the summary above reads "off, red".
                LampModule lamp = context.module(LAMP);
                lamp.on = node.flag;
                // Only colours the lamp knows; an empty or unknown id keeps the current one.
                if (LampModule.COLOURS.contains(node.text)) {
                    lamp.colour = node.text;
                }
            })
            .build();

    /**
     * Entries added here are only suppliers until the register is attached to the mod bus in the
     * constructor, so nothing below may call get() while the class is loading.
     */
    private static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(BuiltInRegistries.BLOCK, MOD_ID);
    /**
     * Holds the controller's block entity type, created from the same deferred mechanism as
     * BLOCKS.
     */
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(BuiltInRegistries.BLOCK_ENTITY_TYPE, MOD_ID);

    /** The controller block, hosting the lamp. The two entries name each other through suppliers. */
    public static final DeferredHolder<Block, LogicControllerBlock> LAMP_CONTROLLER = BLOCKS.register(
            "lamp_controller", () -> new LogicControllerBlock(LogicControllerBlock.defaultProperties(),
                    ExampleLamp.LAMP_CONTROLLER_ENTITY, LAMP));
    /**
     * The type is built from LAMP_CONTROLLER.get(), so it can only be created after the block
     * exists. The factory reads LAMP_CONTROLLER_ENTITY.get() only when a block entity is made, and
     * by then this holder is filled. build(null) passes no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LogicControllerBlockEntity>>
            LAMP_CONTROLLER_ENTITY = BLOCK_ENTITIES.register("lamp_controller", () -> BlockEntityType.Builder
                    .of((pos, state) -> new LogicControllerBlockEntity(
                            ExampleLamp.LAMP_CONTROLLER_ENTITY.get(), pos, state), LAMP_CONTROLLER.get())
                    .build(null));

    /**
     * Attaching the registers must come first: only then are the deferred block and block entity
     * created during registration.
     */
    public ExampleLamp(IEventBus modBus, ModContainer container, Dist dist) {
        BLOCKS.register(modBus);
        BLOCK_ENTITIES.register(modBus);

        // The alias must resolve to a registered type. After this call,
        // LogicApi.type("examplelamp:lamp_on") returns SET_LAMP, as ControllerGameTest checks.
        LogicApi.register(SET_LAMP);
        // Graphs saved by an older version of this add-on name the block by its old id.
        LogicApi.alias("examplelamp:lamp_on", "examplelamp:set_lamp");
        // A new lamp controller's sides start wired: signal on lights the lamp, signal off puts it out.
        LogicApi.addDefaultWiring(LAMP, (graph, on, off, whileOn) -> {
            // The canvas positions are (160, 10) and (160, 60). Every new side counts five blocks,
            // and Clear leaves three, so these two are the only blocks this wiring adds.
            LogicNode lampOn = graph.add(SET_LAMP, 160, 10);
            LogicNode lampOff = graph.add(SET_LAMP, 160, 60);
            // The defaults set flag to true on every new Set lamp, so only the second block needs
            // changing to "Turn off".
            lampOff.flag = false;
            // Output 0 of each signal block leads to its lamp block. Without these links a powered
            // side would change nothing until a player wires it.
            graph.connect(on.id, 0, lampOn.id);
            graph.connect(off.id, 0, lampOff.id);
        });

        // The client class is loaded only here, so a dedicated server never loads screen classes.
        if (dist.isClient()) {
            ExampleLampClient.init();
        }
    }
}

/*
 * Defines the nine built-in block types with their labels, outputs, fields, defaults and
 * summaries. LogicApi seeds its registry from ALL, and LEGACY_IDS maps older unnamespaced names to
 * current ids. The three event types can only come from here, because LogicApi.register rejects
 * event types. None of these types sets an action.
 */
package com.dravevia.logic.api;

import com.dravevia.logic.graph.LogicNode;

import java.util.List;

/** The built-in blocks. */
public final class CoreNodes {

    /**
     * FLAG picks Restart (true) or Ignore, and FLAG2 picks Stop (true) or Finish. The defaults set
     * only flag, so a new node has flag2 false and summarizes as "restart if running". Setting
     * flag2 appends ", stop on off".
     */
    public static final LogicNodeType SIGNAL_ON = LogicNodeType
            .builder("asterionlogic:signal_on", "When signal turns on", LogicCategory.EVENT)
            .event()
            .fields(
                    LogicField.choice("If already running:", LogicField.FLAG, "Restart", "Ignore"),
                    LogicField.choice("When signal turns off:", LogicField.FLAG2, "Stop", "Finish"))
            .defaults(node -> node.flag = true)
            .summary(node -> (node.flag ? "restart" : "ignore") + " if running" + (node.flag2 ? ", stop on off" : ""))
            .build();
    public static final LogicNodeType SIGNAL_OFF = LogicNodeType
            .builder("asterionlogic:signal_off", "When signal turns off", LogicCategory.EVENT)
            .event()
            .description("Runs once when the signal stops.")
            .build();
    public static final LogicNodeType WHILE_ON = LogicNodeType
            .builder("asterionlogic:while_on", "While signal is on", LogicCategory.EVENT)
            .event()
            .description("Repeats its chain while the signal stays on.")
            .build();

    /**
     * The field clamps number to 0.05–600 in 0.05 steps. A new node waits 1 second, and its
     * summary text comes from LogicNode.formatSeconds.
     */
    public static final LogicNodeType WAIT = LogicNodeType
            .builder("asterionlogic:wait", "Wait", LogicCategory.FLOW)
            .fields(LogicField.number("Seconds (0.05-600)", 0.05f, 600f, 0.05f))
            .defaults(node -> node.number = 1f)
            .summary(node -> LogicNode.formatSeconds(node.number))
            .build();
    /**
     * Output 0 is "loop" and output 1 is "then". The count is a float limited to 1–100 in whole
     * steps. The default of 3 summarizes as "3 times", with Math.round absorbing float noise.
     */
    public static final LogicNodeType REPEAT = LogicNodeType
            .builder("asterionlogic:repeat", "Repeat", LogicCategory.FLOW)
            .outputs("loop", "then")
            .fields(LogicField.number("Times (1-100)", 1f, 100f, 1f))
            .defaults(node -> node.number = 3f)
            .summary(node -> Math.round(node.number) + " times")
            .build();
    /**
     * The side field limits number to whole values 0–3, and the summary casts that number and uses
     * it as an index into SIDE_NAMES.
     */
    public static final LogicNodeType WAIT_FOR_SIDE = LogicNodeType
            .builder("asterionlogic:wait_for_side", "Wait for signal", LogicCategory.FLOW)
            .fields(LogicField.side("Wait until this side gets a signal:"))
            .summary(node -> LogicNode.SIDE_NAMES[(int) node.number] + " side")
            .build();
    /**
     * Output 0 is On and output 1 is Off. The side is stored in number, the same way as the
     * wait-for-signal block.
     */
    public static final LogicNodeType IF_SIGNAL = LogicNodeType
            .builder("asterionlogic:if_signal", "If signal is on", LogicCategory.FLOW)
            .description("Takes the On or Off output based on the selected side's current redstone signal.")
            .outputs("On", "Off")
            .fields(LogicField.side("Check this side:"))
            .summary(node -> LogicNode.SIDE_NAMES[(int) node.number] + " side")
            .build();

    public static final LogicNodeType STOP_OTHERS = LogicNodeType
            .builder("asterionlogic:stop_others", "Stop other sides", LogicCategory.FLOW)
            .description("Cancels chains running on the other sides.")
            .summary(node -> "cancel their chains")
            .build();
    public static final LogicNodeType RESET = LogicNodeType
            .builder("asterionlogic:reset", "Reset to setup settings", LogicCategory.FLOW)
            .description("Puts back the settings from the controller's Setup page, undoing changes made by logic blocks.")
            .summary(node -> "undo logic changes")
            .build();

    /**
     * LogicApi's static block inserts these in this order, so types() lists them first, ahead of
     * any registered types.
     */
    static final List<LogicNodeType> ALL = List.of(SIGNAL_ON, SIGNAL_OFF, WHILE_ON,
            WAIT, REPEAT, WAIT_FOR_SIDE, IF_SIGNAL, STOP_OTHERS, RESET);

    /** Old ids, so saved graphs still resolve. */
    static final String[][] LEGACY_IDS = {
            {"SIGNAL_ON", "asterionlogic:signal_on"},
            {"SIGNAL_OFF", "asterionlogic:signal_off"},
            {"WHILE_ON", "asterionlogic:while_on"},
            {"WAIT", "asterionlogic:wait"},
            {"REPEAT", "asterionlogic:repeat"},
            {"WAIT_FOR_SIDE", "asterionlogic:wait_for_side"},
            {"STOP_OTHERS", "asterionlogic:stop_others"},
            {"RESET", "asterionlogic:reset"}
    };

    private CoreNodes() {
    }
}

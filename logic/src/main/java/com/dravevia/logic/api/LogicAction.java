package com.dravevia.logic.api;

import com.dravevia.logic.graph.LogicNode;

/** Effect of an action block, run when its chain reaches it. */
@FunctionalInterface
public interface LogicAction {
    /**
     * node holds this block's stored settings. context gives the controller and the side whose
     * chain is running.
     */
    void run(LogicContext context, LogicNode node);
}

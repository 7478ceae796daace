/*
 * Immutable definition of a node type, assembled through Builder or created as a placeholder by
 * missing(). It carries display data, the output count and labels, inspector fields, and hooks
 * applied to LogicNode instances: defaults for a new node, a summary string and an action.
 * sanitize brings a node's number and text within its fields' limits. Placeholders keep their data
 * but skip field rules.
 */
package com.dravevia.logic.api;

import com.dravevia.logic.graph.LogicNode;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;

/**
 * A node type: how the palette shows it, what its outputs mean and which
 * settings its inspector exposes. Built via {@link #builder}.
 */
public final class LogicNodeType {

    public final String id;
    public final String label;
    public final LogicCategory category;
    public final String description;
    /** Module the controller must host to offer this type; null for core blocks. */
    public final ModuleType<?> module;
    private final boolean event;
    private final int outputs;
    private final String[] outputLabels;
    private final List<LogicField> fields;
    private final Consumer<LogicNode> defaults;
    private final Function<LogicNode, String> summary;
    private final LogicAction action;
    private final boolean missing;

    private static final int MAX_TEXT_LENGTH = 128;

    private LogicNodeType(Builder builder, boolean missing) {
        id = builder.id;
        label = builder.label;
        category = builder.category;
        description = builder.description;
        module = builder.module;
        event = builder.event;
        // With no outputs call, a type has exactly one unlabeled output. Calling outputs() with no
        // arguments gives zero outputs.
        outputs = builder.outputLabels != null ? builder.outputLabels.length : 1;
        outputLabels = builder.outputLabels;
        fields = List.copyOf(builder.fields);
        defaults = builder.defaults;
        summary = builder.summary;
        action = builder.action;
        this.missing = missing;
    }

    public static Builder builder(String id, String label, LogicCategory category) {
        return new Builder(id, label, category);
    }

    /** Placeholder for an id no installed mod provides: does nothing, kept across saves. */
    public static LogicNodeType missing(String id) {
        // The placeholder skips build(), so the id is not validated here; LogicApi.typeOrMissing
        // checks it first. The placeholder has two outputs with empty labels, no fields, defaults
        // or action, and summarizes as its id.
        return new LogicNodeType(
                new Builder(id, "Missing block", LogicCategory.MISSING)
                        .description("This block comes from a mod that isn't installed (" + id
                                + "). It does nothing and is kept until you delete it.")
                        .outputs("", "")
                        .summary(node -> id),
                true);
    }

    public boolean isEvent() {
        return event;
    }

    public boolean isMissing() {
        return missing;
    }

    public int outputs() {
        return outputs;
    }

    /** Null when the output has no label. */
    public String outputLabel(int output) {
        // Returns null for a type without labels, an index past the labels, or an empty label;
        // REPEAT gives "loop" for 0 and "then" for 1. The index must not be negative.
        return outputLabels != null && output < outputLabels.length && !outputLabels[output].isEmpty()
                ? outputLabels[output] : null;
    }

    public List<LogicField> fields() {
        return fields;
    }

    public LogicAction action() {
        // Null for types built without an action, which includes every core type and every
        // placeholder.
        return action;
    }

    public void applyDefaults(LogicNode node) {
        if (defaults != null) {
            defaults.accept(node);
        }
    }

    public String summary(LogicNode node) {
        // Gives an empty string when no summary function was set.
        return summary == null ? "" : summary.apply(node);
    }

    /** Clamps the node's values to what its fields allow. */
    public void sanitize(LogicNode node) {
        // The 128-character cut applies to every type before any field runs, including types with
        // no text field.
        if (node.text.length() > MAX_TEXT_LENGTH) {
            node.text = node.text.substring(0, MAX_TEXT_LENGTH);
        }

        // Placeholders only lose control characters and skip field clamping, so the number and
        // flags they carry are saved unchanged.
        if (missing) {
            node.text = node.text.replaceAll("\\p{Cntrl}", "");
            return;
        }

        for (LogicField field : fields) {
            switch (field.kind) {
                // Every number or side field clamps the same node.number, so with two such fields
                // the last one's range wins.
                case NUMBER, SIDE -> node.number = field.clamp(node.number);
                case PICKER -> {
                    // Picker text survives only if it is empty or a parseable resource id within
                    // maxLength. Otherwise it is cleared, so "Bad Id" becomes "".
                    if (!node.text.isEmpty()
                            && (node.text.length() > field.maxLength
                                    || ResourceLocation.tryParse(node.text) == null)) {
                        node.text = "";
                    }
                }
                case TEXT -> {
                    // Control characters are stripped first and then the text is cut to the
                    // field's limit. A type with several text fields ends at the smallest limit.
                    String clean = node.text.replaceAll("\\p{Cntrl}", "");
                    node.text = clean.length() > field.maxLength
                            ? clean.substring(0, field.maxLength) : clean;
                }
                // Choice, toggle and info fields store nothing that needs clamping.
                default -> {
                }
            }
        }
    }

    /**
     * Mutable collector in which each setter replaces the earlier value, and build() validates the
     * id.
     */
    public static final class Builder {
        private final String id;
        private final String label;
        private final LogicCategory category;
        private String description = "";
        private ModuleType<?> module;
        private boolean event;
        private String[] outputLabels;
        private List<LogicField> fields = List.of();
        private Consumer<LogicNode> defaults;
        private Function<LogicNode, String> summary;
        private LogicAction action;

        private Builder(String id, String label, LogicCategory category) {
            this.id = id;
            this.label = label;
            this.category = category;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder module(ModuleType<?> module) {
            this.module = module;
            return this;
        }

        public Builder event() {
            this.event = true;
            return this;
        }

        public Builder outputs(String... labels) {
            this.outputLabels = labels;
            return this;
        }

        public Builder fields(LogicField... fields) {
            // Replaces any earlier fields rather than adding to them.
            this.fields = List.of(fields);
            return this;
        }

        public Builder defaults(Consumer<LogicNode> defaults) {
            this.defaults = defaults;
            return this;
        }

        public Builder summary(Function<LogicNode, String> summary) {
            this.summary = summary;
            return this;
        }

        public Builder action(LogicAction action) {
            this.action = action;
            return this;
        }

        public LogicNodeType build() {
            // Requires an explicit namespace. "wait" parses with the default namespace but has no
            // colon, so it is rejected, while "mymod:wait" passes.
            if (ResourceLocation.tryParse(id) == null || !id.contains(":")) {
                throw new IllegalArgumentException("Logic block ids must be namespaced resource ids: " + id);
            }
            return new LogicNodeType(this, false);
        }
    }
}

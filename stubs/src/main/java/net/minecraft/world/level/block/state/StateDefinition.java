// Stand-in for Minecraft 1.21.1 (not the real game): every state of a block, one instance per
// combination of property values, so states compare by reference.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.world.level.block.state.properties.Property;

public final class StateDefinition<O, S> {
    private final List<Property<?>> properties;
    private final Map<Map<Property<?>, Comparable<?>>, S> states = new HashMap<>();
    private final List<S> ordered = new ArrayList<>();

    private StateDefinition(O owner, List<Property<?>> properties,
                            BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
        this.properties = List.copyOf(properties);
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (Property<?> property : properties) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> combo : combos) {
                for (Comparable<?> value : property.getPossibleValues()) {
                    Map<Property<?>, Comparable<?>> more = new LinkedHashMap<>(combo);
                    more.put(property, value);
                    next.add(more);
                }
            }
            combos = next;
        }
        for (Map<Property<?>, Comparable<?>> combo : combos) {
            S state = factory.apply(owner, Map.copyOf(combo));
            states.put(Map.copyOf(combo), state);
            ordered.add(state);
        }
    }

    public S any() {
        return ordered.get(0);
    }

    /**
     * In this stub these come in the order they were added; the game's definition keeps them
     * sorted by name.
     */
    public Collection<Property<?>> getProperties() {
        return properties;
    }

    /** The one state with exactly these values. */
    S lookup(Map<Property<?>, Comparable<?>> values) {
        return states.get(values);
    }

    public static class Builder<O, S> {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        /**
         * In this stub only duplicate names are refused; the game's builder also refuses badly
         * formed names and properties with fewer than two values.
         */
        public Builder<O, S> add(Property<?>... more) {
            for (Property<?> property : more) {
                if (properties.stream().anyMatch(p -> p.getName().equals(property.getName()))) {
                    throw new IllegalArgumentException("Duplicate property " + property.getName());
                }
                properties.add(property);
            }
            return this;
        }

        public StateDefinition<O, S> create(BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
            return new StateDefinition<>(owner, properties, factory);
        }
    }
}

/*
 * Process-wide registry behind synchronized static methods, holding node types by id, old-to-new
 * id aliases, controller module types and default wirings. Its static block seeds the core types
 * and legacy aliases before any method runs. Lookups follow one alias hop to a real type.
 * typeOrMissing returns a placeholder for unknown ids, so graphs using absent blocks still load
 * and save.
 */
package com.dravevia.logic.api;

import com.dravevia.logic.graph.LogicGraph;
import com.dravevia.logic.graph.LogicNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

/** The extension point: registers node types and controller modules. */
public final class LogicApi {

    public static final String MODID = "asterionlogic";

    /**
     * Insertion-ordered, so types() returns core types first and then registered types in call
     * order.
     */
    private static final Map<String, LogicNodeType> TYPES = new LinkedHashMap<>();
    private static final Map<String, String> ALIASES = new LinkedHashMap<>();
    /** Placeholders for ids no installed mod provides, kept so graphs round-trip unchanged. */
    private static final Map<String, LogicNodeType> MISSING = new LinkedHashMap<>();
    /**
     * Cap on cached placeholders. Past it, each lookup of a new unknown id builds a fresh
     * placeholder that is not cached.
     */
    private static final int MAX_MISSING_TYPES = 256;
    /**
     * Ids longer than this fold into the shared invalid id.
     */
    private static final int MAX_TYPE_ID_LENGTH = 64;
    private static final String INVALID_TYPE_ID = MODID + ":invalid";
    private static final List<ModuleType<?>> MODULES = new ArrayList<>();
    private static final List<Wiring> WIRINGS = new ArrayList<>();

    static {
        for (LogicNodeType type : CoreNodes.ALL) {
            TYPES.put(type.id, type);
        }
        for (String[] entry : CoreNodes.LEGACY_IDS) {
            ALIASES.put(entry[0], entry[1]);
        }
    }

    private LogicApi() {
    }

    public static synchronized LogicNodeType register(LogicNodeType type) {
        // Rejects event types and any id already present, core ids included. Aliases are not
        // checked, and since type() looks in TYPES first, a registered id takes precedence over an
        // alias with the same name.
        if (type.isEvent()) {
            throw new IllegalArgumentException("Only Tresvane Logic defines signal blocks: " + type.id);
        }
        if (TYPES.containsKey(type.id)) {
            throw new IllegalArgumentException("Duplicate logic block id " + type.id);
        }
        TYPES.put(type.id, type);
        return type;
    }

    public static synchronized void alias(String oldId, String newId) {
        // A later call for the same old id replaces the earlier mapping. type() follows only one
        // hop, so chained aliases do not resolve.
        ALIASES.put(oldId, newId);
    }

    public static synchronized <T extends ControllerModule> ModuleType<T> registerModule(
            String id, Supplier<T> factory) {
        // Linear scan that rejects a module id that is already registered.
        for (ModuleType<?> existing : MODULES) {
            if (existing.id.equals(id)) {
                throw new IllegalArgumentException("Duplicate controller module " + id);
            }
        }
        ModuleType<T> type = new ModuleType<>(id, factory);
        MODULES.add(type);
        return type;
    }

    /** Registers a default wiring for the given module. */
    public static synchronized void addDefaultWiring(ModuleType<?> module, DefaultWiring wiring) {
        WIRINGS.add(new Wiring(module, wiring));
    }

    public static synchronized LogicNodeType type(String id) {
        LogicNodeType found = TYPES.get(id);
        // Returns null when neither the id nor its alias target is registered, including when an
        // alias points at an id nobody registered.
        if (found == null && ALIASES.containsKey(id)) {
            found = TYPES.get(ALIASES.get(id));
        }
        return found;
    }

    /**
     * Resolves an id to its real type, else to a cached placeholder carrying
     * the id, so blocks owned by absent mods survive loading and saving.
     */
    public static synchronized LogicNodeType typeOrMissing(String id) {
        LogicNodeType found = type(id);
        if (found != null) {
            return found;
        }
        // An alias whose target is unregistered still lends its target as the placeholder id, so
        // the block is saved under the current id. An id without an alias stands as it is.
        String canonical = ALIASES.getOrDefault(id, id);
        // tryParse returns null for malformed ids, such as ones with uppercase letters or spaces.
        // Those ids, a null id, and ids over 64 characters all share one placeholder under the
        // invalid id.
        if (canonical == null || canonical.length() > MAX_TYPE_ID_LENGTH
                || ResourceLocation.tryParse(canonical) == null) {
            canonical = INVALID_TYPE_ID;
        }
        // Returning the cached placeholder gives repeated loads of the same unknown id the same
        // object.
        LogicNodeType existingMissing = MISSING.get(canonical);
        if (existingMissing != null) {
            return existingMissing;
        }
        LogicNodeType missing = LogicNodeType.missing(canonical);
        if (MISSING.size() < MAX_MISSING_TYPES) {
            MISSING.put(canonical, missing);
        }
        return missing;
    }

    public static synchronized List<LogicNodeType> types() {
        // Copies are taken under the lock, so callers can iterate them while registration
        // continues.
        return List.copyOf(TYPES.values());
    }

    public static synchronized List<ModuleType<?>> modules() {
        return List.copyOf(MODULES);
    }

    public static synchronized List<Wiring> wirings() {
        return List.copyOf(WIRINGS);
    }

    @FunctionalInterface
    public interface DefaultWiring {
        void wire(LogicGraph graph, LogicNode on, LogicNode off, LogicNode whileOn);
    }

    public record Wiring(ModuleType<?> module, DefaultWiring wiring) {
    }
}

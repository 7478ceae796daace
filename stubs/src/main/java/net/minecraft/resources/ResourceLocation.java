// Stand-in for Minecraft 1.21.1 (not the real game): a namespaced id "namespace:path".
package net.minecraft.resources;

/**
 * A namespaced id. Namespace characters are [a-z0-9_.-], path characters [a-z0-9_.-/]; an id
 * without ':' is in the "minecraft" namespace.
 */
public final class ResourceLocation {
    private final String namespace;
    private final String path;

    private ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    /** Throws IllegalArgumentException when either part has an invalid character. */
    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        ResourceLocation id = create(namespace, path);
        if (id == null) {
            throw new IllegalArgumentException("Invalid resource location: " + namespace + ":" + path);
        }
        return id;
    }

    public static ResourceLocation withDefaultNamespace(String path) {
        return fromNamespaceAndPath("minecraft", path);
    }

    /** Throws IllegalArgumentException when the id is invalid. */
    public static ResourceLocation parse(String id) {
        ResourceLocation parsed = tryParse(id);
        if (parsed == null) {
            throw new IllegalArgumentException("Invalid resource location: " + id);
        }
        return parsed;
    }

    /** Null when the id is null or invalid. */
    public static ResourceLocation tryParse(String id) {
        if (id == null) {
            return null;
        }
        int colon = id.indexOf(':');
        return colon < 0 ? create("minecraft", id)
                : create(colon == 0 ? "minecraft" : id.substring(0, colon), id.substring(colon + 1));
    }

    private static ResourceLocation create(String namespace, String path) {
        return valid(namespace, false) && valid(path, true) ? new ResourceLocation(namespace, path) : null;
    }

    private static boolean valid(String text, boolean slashAllowed) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!(c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '.' || c == '-'
                    || slashAllowed && c == '/')) {
                return false;
            }
        }
        return true;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation other && other.namespace.equals(namespace) && other.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }
}

// Stand-in for Minecraft's ResourceLocation (host, not rebuilt): a checked "namespace:path" id.
package net.minecraft.resources;

import net.minecraft.ResourceLocationException;

/**
 * Splits and checks ids as Minecraft does: no colon or a leading one gives the minecraft
 * namespace, so ":stone" is minecraft:stone; bad characters throw, while m_135820_ gives null.
 */
public class ResourceLocation implements Comparable<ResourceLocation> {
    private final String namespace;
    private final String path;

    public ResourceLocation(String id) {
        this(split(id)[0], split(id)[1]);
    }

    public ResourceLocation(String namespace, String path) {
        if (!valid(namespace, "[a-z0-9_.-]+") || !valid(path, "[a-z0-9_.\\-/]+"))
            throw new ResourceLocationException("Non [a-z0-9_.-] character in id: " + namespace + ":" + path);
        this.namespace = namespace;
        this.path = path;
    }

    private static String[] split(String id) {
        int i = id.indexOf(':');
        return i < 0 ? new String[] {"minecraft", id} : new String[] {i == 0 ? "minecraft" : id.substring(0, i), id.substring(i + 1)};
    }

    private static boolean valid(String s, String regex) {
        return s != null && s.matches(regex);
    }

    public static ResourceLocation m_135820_(String id) {
        String[] parts = split(id);
        return valid(parts[0], "[a-z0-9_.-]+") && valid(parts[1], "[a-z0-9_.\\-/]+") ? new ResourceLocation(parts[0], parts[1]) : null;
    }

    public static ResourceLocation tryParse(String id) {
        return m_135820_(id);
    }

    public String m_135827_() {
        return namespace;
    }

    public String m_135815_() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public int compareTo(ResourceLocation o) {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}

// Stand-in for Minecraft's net.minecraft.resources.ResourceLocation: a "namespace:path" id (no namespace means
// minecraft); invalid characters are rejected.
package net.minecraft.resources;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import javax.annotation.Nullable;

public final class ResourceLocation {
    private final String namespace;
    private final String path;

    /**
     * Empty parts are rejected here with an IllegalArgumentException; the game accepts an empty
     * namespace or path, reads ":path" as minecraft:path and throws ResourceLocationException for
     * bad characters.
     */
    public ResourceLocation(String namespace, String path) {
        if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]+")) {
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in location: " + namespace + ":" + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    public ResourceLocation(String location) {
        this(location.indexOf(':') < 0 ? "minecraft" : location.substring(0, location.indexOf(':')),
                location.substring(location.indexOf(':') + 1));
    }

    @Nullable
    public static ResourceLocation tryParse(String location) {
        try {
            return new ResourceLocation(location);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Reads an id made of [a-z0-9_.-:/] characters; throws for invalid text. */
    public static ResourceLocation read(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && "abcdefghijklmnopqrstuvwxyz0123456789_.-:/".indexOf(reader.peek()) >= 0) {
            reader.skip();
        }
        ResourceLocation id = tryParse(reader.getString().substring(start, reader.getCursor()));
        if (id == null) {
            reader.setCursor(start);
            throw reader.error("Invalid ID");
        }
        return id;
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
        return o instanceof ResourceLocation other && namespace.equals(other.namespace) && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }
}

// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceProvider: opens a resource
// "ns:path" as assets/<ns>/<path>; here the only pack is the classpath. A missing resource is a
// FileNotFoundException, as the game's resource lookup throws.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface ResourceProvider {
    InputStream open(ResourceLocation location) throws IOException;

    static ResourceProvider classpath() {
        return location -> {
            String path = "assets/" + location.getNamespace() + "/" + location.getPath();
            InputStream in = ResourceProvider.class.getClassLoader().getResourceAsStream(path);
            if (in == null) {
                throw new FileNotFoundException(location.toString());
            }
            return in;
        };
    }
}

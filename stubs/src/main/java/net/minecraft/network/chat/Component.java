// Stand-in for Minecraft's net.minecraft.network.chat.Component: a translatable text. getString() looks the key
// up in every assets/<ns>/lang/en_us.json on the classpath (an unknown key gives the key) and fills %s with the args.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public final class Component {
    private static Map<String, String> lang;

    private final String key;
    private final Object[] args;

    private Component(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public static Component m_237115_(String key) {
        return new Component(key, new Object[0]);
    }

    public static Component m_237110_(String key, Object... args) {
        return new Component(key, args);
    }

    /**
     * String.format fills any Java specifier such as %d here; the game's translations accept only
     * %s, positional %1$s and %%, and show the raw text for anything else.
     */
    public String getString() {
        String text = language().getOrDefault(key, key);
        Object[] strings = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            strings[i] = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
        }
        try {
            return String.format(text, strings);
        } catch (IllegalFormatException e) {
            return text;
        }
    }

    /**
     * Loads every en_us.json on the classpath once and caches it, later files overwriting earlier
     * keys; the game uses the selected language and reloads it with resource packs.
     */
    private static synchronized Map<String, String> language() {
        if (lang == null) {
            Map<String, String> loaded = new HashMap<>();
            try {
                for (URL root : Collections.list(Component.class.getClassLoader().getResources("assets"))) {
                    for (URL file : langFiles(root)) {
                        try (InputStream in = file.openStream()) {
                            Map<String, String> entries = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                                    new TypeToken<Map<String, String>>() { }.getType());
                            loaded.putAll(entries);
                        }
                    }
                }
            } catch (IOException | URISyntaxException e) {
                throw new UncheckedIOException(new IOException("Cannot load en_us.json", e));
            }
            lang = loaded;
        }
        return lang;
    }

    private static List<URL> langFiles(URL assets) throws IOException, URISyntaxException {
        List<URL> files = new ArrayList<>();
        if ("file".equals(assets.getProtocol())) {
            try (Stream<Path> namespaces = Files.list(Path.of(assets.toURI()))) {
                for (Path ns : namespaces.toList()) {
                    Path file = ns.resolve("lang/en_us.json");
                    if (Files.isRegularFile(file)) {
                        files.add(file.toUri().toURL());
                    }
                }
            }
        } else if (assets.openConnection() instanceof JarURLConnection jar) {
            JarFile jarFile = jar.getJarFile();
            for (String name : Collections.list(jarFile.entries()).stream().map(e -> e.getName()).toList()) {
                if (name.matches("assets/[^/]+/lang/en_us\\.json")) {
                    files.add(new URL("jar:" + jar.getJarFileURL() + "!/" + name));
                }
            }
        }
        return files;
    }
}

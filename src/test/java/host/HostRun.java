package host;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tacz.immersive_ballistic.ImmersiveBallistic;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

/** Runs the host runner on a game directory, and reads what it leaves there. */
final class HostRun {
    static final String PACK = "tacz/immersive_ballistic/data/immersive_ballistic/";
    static final String CONFIG = "config/immersive_ballistic/";

    private HostRun() {
    }

    /** Runs the given console lines, returns what was printed. */
    static String run(Path gameDir, String... lines) throws Exception {
        return run(gameDir, new BufferedReader(new StringReader(String.join("\n", lines))));
    }

    static String run(Path gameDir, BufferedReader in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        HostRunner.run(gameDir, in, new PrintStream(bytes, true, StandardCharsets.UTF_8));
        return bytes.toString(StandardCharsets.UTF_8);
    }

    /** Writes the mod's TOML before a run; keys left out get their defaults. */
    static void toml(Path gameDir, String text) throws IOException {
        write(gameDir.resolve(CONFIG + "immersive_ballistic-common.toml"), text);
    }

    static void write(Path file, String text) throws IOException {
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    static JsonObject json(Path file) throws IOException {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    /** The bundled pack as the mod copies it: the classpath folder immersive_ballistic/. */
    static Path source() {
        try {
            return Path.of(ImmersiveBallistic.class.getClassLoader().getResource("immersive_ballistic").toURI());
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Files under root/data/immersive_ballistic/<folder> named name (any name when null). */
    static List<Path> files(Path root, String folder, String name) {
        try (Stream<Path> paths = Files.walk(root.resolve("data/immersive_ballistic/" + folder))) {
            return paths.filter(Files::isRegularFile)
                    .filter(file -> name == null || file.getFileName().toString().equals(name))
                    .sorted().toList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The values of a generated tag file, or null when there is no file. */
    static List<String> tag(Path gameDir, String namespace, String tag) throws IOException {
        Path file = gameDir.resolve("tacz/immersive_ballistic/data/" + namespace + "/tags/blocks/" + tag + ".json");
        if (!Files.exists(file)) {
            return null;
        }
        return json(file).getAsJsonArray("values").asList().stream().map(value -> value.getAsString()).toList();
    }
}

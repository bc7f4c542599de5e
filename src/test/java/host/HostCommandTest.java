/*
 * Drives the host runner with console lines and compares what it prints with the mod's English
 * language strings, so the expected replies follow the lang file rather than literals. One test
 * wraps the input reader so that files vanish just before the reload line is read, then checks
 * that the reload put them back. The other sends the same commands as a player and expects each to
 * be refused.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 7 (commands): help and reload replies as translated text, and the permission check. */
class HostCommandTest {
    /**
     * Reads en_us.json from the classpath on every call, prefixes the key with
     * command.immersive_ballistic. and fills the format placeholders with args. A missing key
     * makes lang.get return null, so the test stops with an exception rather than a failed
     * assertion.
     */
    private static String text(String key, Object... args) throws IOException {
        try (InputStreamReader in = new InputStreamReader(HostCommandTest.class.getClassLoader()
                .getResourceAsStream("assets/immersive_ballistic/lang/en_us.json"), StandardCharsets.UTF_8)) {
            JsonObject lang = JsonParser.parseReader(in).getAsJsonObject();
            return String.format(lang.get("command.immersive_ballistic." + key).getAsString(), args);
        }
    }

    @Test
    void helpAndReloadAnswerAndReloadRedeploysAndRegenerates(@TempDir Path game) throws Exception {
        HostRun.write(game.resolve("blocks.txt"), "cmd:steel_plate metal\n");
        Path metal = game.resolve(HostRun.PACK + "tags/blocks/metal.json");
        // Deletes a deployed file and a generated tag just before the reload line is run.
        BufferedReader in = new BufferedReader(new StringReader("/imball\n/immersiveballistic\n/imball reload\n")) {
            @Override
            public String readLine() throws IOException {
                // The deletion happens when the reader hands out the reload line, so both help
                // lines run with every file in place and only the reload starts from a missing
                // interaction file and tag.
                String line = super.readLine();
                if ("/imball reload".equals(line)) {
                    Files.delete(HostRun.files(game.resolve("tacz/immersive_ballistic"), "bullet_interactions", null).get(0));
                    Files.delete(metal);
                }
                return line;
            }
        };
        String out = HostRun.run(game, in);

        String header = text("help.header");
        String reload = text("help.reload", "/immersiveballistic reload", "/imball reload");
        // Each help alias prints the same header and reload-usage pair, so the two help lines give
        // four lines; the reload then adds its start and success messages, six lines in all.
        assertEquals(List.of(header, reload, header, reload, text("reload.start"), text("reload.success")),
                out.lines().toList());
        // Equal counts show that the deleted interaction file was deployed again.
        assertEquals(HostRun.files(HostRun.source(), "bullet_interactions", null).size(),
                HostRun.files(game.resolve("tacz/immersive_ballistic"), "bullet_interactions", null).size());
        assertTrue(Files.readString(metal).contains("cmd:steel_plate"));
    }

    @Test
    void playerWithoutPermissionIsRefused(@TempDir Path game) throws Exception {
        String out = HostRun.run(game, "@player /imball", "@player /imball reload");
        // Each refused command prints exactly one line, so two commands give two failure lines.
        assertEquals(2, out.lines().count(), out);
        assertTrue(out.lines().allMatch(line -> line.startsWith("[FAIL] ")), out);
    }
}

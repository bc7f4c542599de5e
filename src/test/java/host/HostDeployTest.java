/*
 * Checks how a run copies the bundled pack from the classpath folder into tacz/immersive_ballistic
 * under the game directory, and how it rewrites the pack on the way. It covers the TOML switches
 * that govern copying and overwriting, the ammo_rules.json categories that set each particle
 * file's ammo target, and the flags that turn interaction fields off. Each test runs the host on a
 * fresh temporary game directory and compares the deployed JSON with the source files. Several
 * tests add files to the shared classpath source and remove them in finally blocks, so later tests
 * see the bundle unchanged.
 */
package host;

import static host.HostRun.PACK;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 3 (deploy), 4 (ammo rules) and 5 (interaction overrides), and the rules they rest on. */
class HostDeployTest {
    private static final String AMMO_RULES = HostRun.CONFIG + "ammo_rules.json";
    private static final Set<String> DEFAULT_CATEGORIES = Set.of("rifle", "sniper", "shotgun", "hcal", "rocket");
    /**
     * The value a disabled interaction field is expected to hold.
     */
    private static final JsonObject NEVER = JsonParser.parseString("{\"type\":\"never\"}").getAsJsonObject();

    private static Path target(Path game) {
        return game.resolve("tacz/immersive_ballistic");
    }

    private static List<Path> deployed(Path game, String folder, String name) {
        return HostRun.files(target(game), folder, name);
    }

    /**
     * A particle file's category is its file name without .json, so rifle.json in any subfolder
     * counts as rifle.
     */
    private static String category(Path file) {
        return file.getFileName().toString().replace(".json", "");
    }

    @Test
    void deploysEveryBundledFile(@TempDir Path game) throws Exception {
        HostRun.run(game);
        Path source = HostRun.source();
        List<Path> bundled = HostRun.files(source, "", null);
        assertFalse(bundled.isEmpty());
        for (Path file : bundled) {
            assertTrue(Files.exists(target(game).resolve(source.relativize(file).toString())), file.toString());
        }
    }

    @Test
    void forceUpdateRewritesEditsOnlyWhenOn(@TempDir Path game) throws Exception {
        HostRun.run(game);
        Path edited = deployed(game, "bullet_interactions", null).get(0);
        Path deleted = deployed(game, "bullet_particles", null).get(0);
        String original = Files.readString(edited);

        Files.writeString(edited, "{\"edited\":true}");
        HostRun.run(game);
        // With the default forceUpdateBundledTweaks = true, a plain second run overwrites the edit
        // with the bundled content.
        assertEquals(original, Files.readString(edited));

        HostRun.toml(game, "[tweaks_pack]\nforceUpdateBundledTweaks = false\n");
        Files.writeString(edited, "{\"edited\":true}");
        Files.delete(deleted);
        // The reload redeploys under the new setting, which keeps edited files as they stand.
        HostRun.run(game, "/imball reload");
        assertEquals("{\"edited\":true}", Files.readString(edited));
        assertTrue(Files.exists(deleted), "missing files are still copied");
    }

    @Test
    void copyOffLeavesDeployedFilesAlone(@TempDir Path game) throws Exception {
        // Construction runs before the config is loaded: its reads throw, so it copies missing files in any case.
        Path last = null;
        for (String dir : List.of("first", "second")) {
            last = game.resolve(dir);
            HostRun.toml(last, "[tweaks_pack]\ncopyBundledTweaksToTacz = false\nforceUpdateBundledTweaks = true\n");
            HostRun.run(last);
            assertFalse(deployed(last, "bullet_interactions", null).isEmpty(), dir);
        }
        Path edited = deployed(last, "bullet_interactions", null).get(0);
        Files.writeString(edited, "{\"edited\":true}");
        // Once the config is loaded, the reload honours the copy switch: with copying off, even
        // forceUpdateBundledTweaks = true leaves the edit in place.
        HostRun.run(last, "/imball reload");
        assertEquals("{\"edited\":true}", Files.readString(edited));
    }

    @Test
    void hiddenFilesAndFoldersAreSkipped(@TempDir Path game) throws Exception {
        Path source = HostRun.source();
        Path hiddenFile = source.resolve("data/immersive_ballistic/.hidden_test.json");
        Path hiddenDir = source.resolve(".hidden_test_dir");
        // The hidden entries go into the shared classpath source, so the finally block removes
        // them. The inner file is deleted before its folder because deleteIfExists fails on a
        // non-empty directory.
        try {
            HostRun.write(hiddenFile, "{}");
            HostRun.write(hiddenDir.resolve("inner.json"), "{}");
            HostRun.run(game);
            // Both a dot-prefixed file inside a normal folder and a dot-prefixed folder are left
            // out of the copy.
            assertFalse(Files.exists(target(game).resolve("data/immersive_ballistic/.hidden_test.json")));
            assertFalse(Files.exists(target(game).resolve(".hidden_test_dir")));
        } finally {
            Files.deleteIfExists(hiddenFile);
            Files.deleteIfExists(hiddenDir.resolve("inner.json"));
            Files.deleteIfExists(hiddenDir);
        }
    }

    @Test
    void categoryFilesGetTargetsFromDefaultAmmoRules(@TempDir Path game) throws Exception {
        HostRun.run(game);
        JsonObject rules = HostRun.json(game.resolve(AMMO_RULES)).getAsJsonObject("categories");
        // The rules file written on the first run holds at least the five default categories.
        assertTrue(rules.keySet().containsAll(DEFAULT_CATEGORIES));
        int checked = 0;
        for (Path file : deployed(game, "bullet_particles", null)) {
            JsonObject json = HostRun.json(file);
            // Pistol files must end up with no target at all. A file whose category has a rule
            // must get a target of type ammo built from that rule's list.
            if (category(file).equals("pistol")) {
                assertNull(json.get("target"), file.toString());
            } else if (rules.has(category(file))) {
                assertEquals(ammoTarget(rules.getAsJsonArray(category(file))), json.get("target"), file.toString());
                checked++;
            }
        }
        // Guards against the loop passing with no comparison made, as it would if no deployed file
        // matched a ruled category.
        assertTrue(checked > 0);
    }

    private static JsonObject ammoTarget(JsonArray values) {
        JsonObject target = new JsonObject();
        target.addProperty("type", "ammo");
        target.add("values", values);
        return target;
    }

    @Test
    void ammoRulesAreNormalizedAndApplied(@TempDir Path game) throws Exception {
        Path source = HostRun.source();
        Path custom = source.resolve("data/immersive_ballistic/bullet_particles/zz_host_test");
        try {
            // Two custom category files sit under a test-only subfolder. The rules below name
            // laser but not plasma, so plasma must keep its own x:old target.
            HostRun.write(custom.resolve("laser.json"), "{\"target\":{\"type\":\"ammo\",\"values\":[\"x:old\"]}}");
            HostRun.write(custom.resolve("plasma.json"), "{\"target\":{\"type\":\"ammo\",\"values\":[\"x:old\"]}}");
            // The messy keys test normalization. " Rifle.JSON " is trimmed, lower-cased and
            // stripped of .json to become rifle, and its values " tacz:a " and "" become just
            // tacz:a. As the later entry it replaces rifle's tacz:b. PISTOL is dropped, and
            // shotgun keeps an empty list.
            HostRun.write(game.resolve(AMMO_RULES), "{\"categories\": {\"rifle\": [\"tacz:b\"], "
                    + "\" Rifle.JSON \": [\" tacz:a \", \"\"], \"PISTOL\": [\"tacz:p\"], \"shotgun\": [], "
                    + "\"laser\": [\"tacz:laser\"]}}");
            HostRun.run(game);
        } finally {
            Files.deleteIfExists(custom.resolve("laser.json"));
            Files.deleteIfExists(custom.resolve("plasma.json"));
            Files.deleteIfExists(custom);
        }
        JsonObject rules = HostRun.json(game.resolve(AMMO_RULES)).getAsJsonObject("categories");
        // The rewritten file keeps the order of first appearance, appends the missing defaults
        // sniper, hcal and rocket, then adds an _ignore entry.
        assertEquals(List.of("rifle", "shotgun", "laser", "sniper", "hcal", "rocket", "_ignore"),
                List.copyOf(rules.keySet()));
        assertEquals(JsonParser.parseString("[\"tacz:a\"]"), rules.get("rifle"));

        Map<String, JsonElement> expected = Map.of("rifle", ammoTarget(rules.getAsJsonArray("rifle")),
                "laser", ammoTarget(rules.getAsJsonArray("laser")),
                "plasma", JsonParser.parseString("{\"type\":\"ammo\",\"values\":[\"x:old\"]}"));
        for (Path file : deployed(game, "bullet_particles", null)) {
            String category = category(file);
            JsonElement target = HostRun.json(file).get("target");
            // An empty rule, as for shotgun, leaves its files with no target, the same as pistol.
            if (category.equals("pistol") || category.equals("shotgun")) {
                assertNull(target, file.toString());
            } else if (expected.containsKey(category)) {
                assertEquals(expected.get(category), target, file.toString());
            }
        }
        // Both custom files are deployed, whether or not a rule changed them.
        assertEquals(2, deployed(game, "bullet_particles/zz_host_test", null).size());
    }

    @Test
    void ignoreAmmoRulesCopiesCategoryFilesVerbatim(@TempDir Path game) throws Exception {
        // With ignoreAmmoRules on, the rules file is present but must have no effect.
        HostRun.toml(game, "[ammo_rules]\nignoreAmmoRules = true\n");
        HostRun.write(game.resolve(AMMO_RULES), "{\"categories\": {\"rifle\": [\"tacz:b\"]}}");
        Path source = HostRun.source();
        // Interaction files named after a ruled and a wildcard category keep their target too.
        Path interactions = source.resolve("data/immersive_ballistic/bullet_interactions");
        String interaction = "{\"target\":{\"type\":\"ammo\",\"values\":[\"x:old\"]},\"pierce\":{\"type\":\"count\",\"count\":1}}";
        try {
            HostRun.write(interactions.resolve("rifle.json"), interaction);
            HostRun.write(interactions.resolve("pistol.json"), interaction);
            HostRun.run(game);
        } finally {
            Files.deleteIfExists(interactions.resolve("rifle.json"));
            Files.deleteIfExists(interactions.resolve("pistol.json"));
        }
        for (Path file : HostRun.files(source, "bullet_particles", null)) {
            Path copy = target(game).resolve(source.relativize(file).toString());
            // Files.mismatch returns -1 only for byte-identical files, so each particle file must
            // be copied unchanged rather than re-serialized.
            assertEquals(-1, Files.mismatch(file, copy), copy.toString());
        }
        for (String name : List.of("rifle.json", "pistol.json")) {
            assertEquals(JsonParser.parseString(interaction), HostRun.json(deployed(game, "bullet_interactions", name).get(0)));
        }
    }

    @Test
    void malformedAmmoRulesUseDefaultsAndStayUntouched(@TempDir Path game) throws Exception {
        // Unparseable rules are neither rewritten nor replaced with defaults, yet the default
        // rifle ammo list is still applied to rifle.json files, as tacz:556x45 shows.
        HostRun.write(game.resolve(AMMO_RULES), "{ not json");
        HostRun.run(game);
        assertEquals("{ not json", Files.readString(game.resolve(AMMO_RULES)));
        List<Path> rifles = deployed(game, "bullet_particles", "rifle.json");
        assertFalse(rifles.isEmpty());
        for (Path file : rifles) {
            JsonArray values = HostRun.json(file).getAsJsonObject("target").getAsJsonArray("values");
            assertTrue(values.contains(JsonParser.parseString("\"tacz:556x45\"")), file.toString());
        }
    }

    @Test
    void disableFlagsSetInteractionsToNever(@TempDir Path game) throws Exception {
        Path source = HostRun.source();
        // Each flag runs in its own subdirectory, so the two TOML files and their deployments stay
        // apart.
        for (String flag : List.of("disableBreakBlocks", "disablePierceBlocks")) {
            Path dir = game.resolve(flag);
            HostRun.toml(dir, "[bullet_interactions]\n" + flag + " = true\n");
            HostRun.run(dir);
            String disabled = flag.equals("disableBreakBlocks") ? "block_break" : "pierce";
            String kept = flag.equals("disableBreakBlocks") ? "pierce" : "block_break";
            List<Path> files = HostRun.files(source, "bullet_interactions", null);
            assertFalse(files.isEmpty());
            for (Path file : files) {
                JsonObject copy = HostRun.json(target(dir).resolve(source.relativize(file).toString()));
                // The disabled field becomes the never object in every interaction file. The other
                // field is left as in the source, and when it is absent, both sides are null.
                assertEquals(NEVER, copy.get(disabled), flag + " " + file);
                assertEquals(HostRun.json(file).get(kept), copy.get(kept), flag + " " + file);
            }
        }
    }
}

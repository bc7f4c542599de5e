/*
 * Checks block tag generation. blocks.txt supplies the test blocks with a word that the rules'
 * soundMap turns into a tag, and block_tagger_rules.json holds the rules. Tag files land under
 * tacz/immersive_ballistic/data/<namespace>/tags/blocks. The tests cover the default rules; a
 * custom rule set with includes, excludes, explicit adds and removes and four kinds of ignore;
 * rules that fail to load; and the config switch that turns generation off.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 6 (block tags) and the generator's steps. Blocks stay registered across runs, so each test has its namespace. */
class HostTagsTest {
    private static final String RULES = HostRun.CONFIG + "block_tagger_rules.json";

    /**
     * Reads the tag in the immersive_ballistic namespace; null means no file was written.
     */
    private static List<String> tag(Path game, String tag) throws Exception {
        return HostRun.tag(game, "immersive_ballistic", tag);
    }

    @Test
    void generatesTagsFromTheBlockRegistry(@TempDir Path game) throws Exception {
        HostRun.write(game.resolve("blocks.txt"), "tagjob:steel_plate metal\ntagjob:oak_crate wood\n");
        HostRun.run(game);
        assertTrue(Files.exists(game.resolve(RULES)));
        assertTrue(tag(game, "metal").contains("tagjob:steel_plate"));
        assertTrue(tag(game, "wood").contains("tagjob:oak_crate"));
        assertTrue(tag(game, "glass").contains("#forge:glass"));
        // The ignored "minecraft" namespace drops vanilla blocks, not the default vanilla tag references.
        assertEquals(List.of("#minecraft:wooden_doors", "#minecraft:wooden_trapdoors"), tag(game, "woods/wooden_door"));
        assertTrue(tag(game, "metal").stream().noneMatch(id -> id.startsWith("minecraft:")), "vanilla blocks ignored");
        // Tags are written with replace false, so they add to other sources of the same tag
        // instead of overriding them.
        assertFalse(HostRun.json(game.resolve("tacz/immersive_ballistic/data/immersive_ballistic/tags/blocks/metal.json"))
                .get("replace").getAsBoolean());
    }

    @Test
    void rulesApplyInOrderAndEmptyTagsDeleteTheirFile(@TempDir Path game) throws Exception {
        HostRun.write(game.resolve("blocks.txt"), String.join("\n", "tt:plain_plate metal", "tt:steel_vault metal",
                "tt:white_concrete stone", "tt:concrete_powder stone", "tt:skip_me metal", "tt:exact_out metal",
                "tt:rx_thing metal"));
        // steel_vault matches the metal_thick include and so leaves metal. white_concrete goes to
        // concrete and leaves stone, while concrete_powder is excluded from concrete and stays in
        // stone. skip_me, exact_out and rx_thing fall to ignoreNames, ignoreExactIds and
        // ignoreCustomRegex.
        String rules = """
                {"outputNamespaces": ["immersive_ballistic", "tacztweaks", "tt_out"],
                 "managedTags": ["metal", "metal_thick", "stone", "concrete", "glass"],
                 "soundMap": {"metal": "metal", "stone": "stone"},
                 "materialRules": [{"name": "metal_thick", "include": ".*vault.*"},
                   {"name": "concrete", "include": ".*concrete.*", "exclude": [".*powder.*"]}],
                 "explicitAdds": {"glass": ["tt:added", "tt:added_then_removed", "#minecraft:glass", "#tt:panes"]},
                 "explicitRemoves": {"glass": ["tt:added_then_removed"]},
                 "ignoreMods": ["minecraft"], "ignoreNames": ["skip"], "ignoreExactIds": ["tt:exact_out"],
                 "ignoreCustomRegex": ["^tt:rx_.*$"]}
                """;
        HostRun.write(game.resolve(RULES), rules);
        HostRun.run(game);

        List<String> metal = tag(game, "metal");
        assertTrue(metal.contains("tt:plain_plate"), "sound map");
        for (String gone : List.of("tt:steel_vault", "tt:skip_me", "tt:exact_out", "tt:rx_thing")) {
            assertFalse(metal.contains(gone), gone);
        }
        assertTrue(tag(game, "metal_thick").contains("tt:steel_vault"), "include rule");
        assertTrue(tag(game, "concrete").contains("tt:white_concrete"));
        assertFalse(tag(game, "concrete").contains("tt:concrete_powder"), "exclude rule");
        assertTrue(tag(game, "stone").contains("tt:concrete_powder"));
        assertFalse(tag(game, "stone").contains("tt:white_concrete"), "overlap cleanup");
        // Adds keep their listed order, # tag references included, and the explicit remove takes
        // tt:added_then_removed back out.
        assertEquals(List.of("tt:added", "#minecraft:glass", "#tt:panes"), tag(game, "glass"));
        assertEquals(List.of("tt:added", "#minecraft:glass", "#tt:panes"), HostRun.tag(game, "tt_out", "glass"));
        // tacztweaks is listed as an output namespace, yet no folder may appear for it.
        assertFalse(Files.exists(game.resolve("tacz/immersive_ballistic/data/tacztweaks")));

        // The edits leave glass with tt:added_then_removed, which the remove cancels, and
        // #tt:skip_panes, which only the skip entry in ignoreNames matches. Glass must therefore
        // come out empty, and its files are deleted in both namespaces.
        HostRun.write(game.resolve(RULES), rules.replace("\"#minecraft:glass\", \"#tt:panes\"", "\"#tt:skip_panes\"")
                .replace("\"tt:added\",", ""));
        HostRun.run(game);
        assertNull(tag(game, "glass"));
        assertNull(HostRun.tag(game, "tt_out", "glass"));
    }

    @Test
    void unreadableRulesWriteNothing(@TempDir Path game) throws Exception {
        HostRun.write(game.resolve("blocks.txt"), "tagbad:iron_plate metal\n");
        HostRun.run(game);
        List<String> before = tag(game, "metal");
        assertTrue(before.contains("tagbad:iron_plate"));

        // One rule set is valid JSON with an unclosed regex group; the other is not JSON. Both
        // must leave the earlier metal tag exactly as it was, without the explicit add.
        for (String rules : List.of("{\"materialRules\": [{\"name\": \"metal\", \"include\": \"([\"}], "
                + "\"explicitAdds\": {\"metal\": [\"tagbad:added\"]}}", "{ not json")) {
            HostRun.write(game.resolve(RULES), rules);
            HostRun.run(game);
            assertEquals(before, tag(game, "metal"), rules);
        }
    }

    @Test
    void autoGenerateOffWritesNoTags(@TempDir Path game) throws Exception {
        HostRun.toml(game, "[block_tags]\nautoGenerateBlockTags = false\n");
        HostRun.write(game.resolve("blocks.txt"), "tagoff:steel_plate metal\n");
        // A reload also runs, so neither start-up nor the command may write the rules file or any
        // tag while the switch is off.
        HostRun.run(game, "/imball reload");
        assertFalse(Files.exists(game.resolve(RULES)));
        assertNull(tag(game, "metal"));
    }
}

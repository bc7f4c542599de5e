/*
 * Checks the mod's start-up on the host. One run registers both particle types under the
 * immersive_ballistic namespace, writes the TOML config and the block tagger rules, registers the
 * command and deploys the pack. The TOML is read back with NightConfig to compare defaults and
 * comments, and a partial file must be completed without losing the key it set. The manifest test
 * needs no run: it reads the manifest from the source tree and follows it to the mixin config on
 * the classpath.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tacz.immersive_ballistic.config.ImmersiveBallisticTomlConfig;
import com.tacz.immersive_ballistic.particle.ModParticles;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.jar.Manifest;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 1 (mod start), 2 (TOML config) and 12 (mixin config). */
class HostStartTest {
    private static final String TOML = HostRun.CONFIG + "immersive_ballistic-common.toml";

    @Test
    void startRegistersParticlesAddsListenersRegistersConfigAndDeploys(@TempDir Path game) throws Exception {
        String out = HostRun.run(game, "/imball");

        // getKey maps the registered object back to its id, so this checks the name it was
        // registered under.
        assertEquals(new ResourceLocation("immersive_ballistic", "impact_dust"),
                ForgeRegistries.PARTICLE_TYPES.getKey(ModParticles.IMPACT_DUST.get()));
        assertEquals(new ResourceLocation("immersive_ballistic", "muzzle_smoke"),
                ForgeRegistries.PARTICLE_TYPES.getKey(ModParticles.MUZZLE_SMOKE.get()));
        assertTrue(Files.exists(game.resolve(TOML)));
        assertTrue(Files.exists(game.resolve(HostRun.CONFIG + "block_tagger_rules.json")), "setup work ran");
        // The help command prints a header and a reload-usage line, so exactly two lines mean
        // /imball was registered and answered.
        assertEquals(2, out.lines().count(), "command registered: " + out);
        assertFalse(HostRun.files(game.resolve("tacz/immersive_ballistic"), "bullet_particles", null).isEmpty());
    }

    @Test
    void tomlWrittenWithDefaultsAndCommentsAndReadBack(@TempDir Path game) throws Exception {
        HostRun.run(game);
        Map<String, Boolean> defaults = Map.of(
                "tweaks_pack.copyBundledTweaksToTacz", true, "tweaks_pack.forceUpdateBundledTweaks", true,
                "ammo_rules.ignoreAmmoRules", false, "block_tags.autoGenerateBlockTags", true,
                "bullet_interactions.disableBreakBlocks", false, "bullet_interactions.disablePierceBlocks", false);
        CommentedConfig written = TomlFormat.instance().createParser().parse(Files.readString(game.resolve(TOML)));
        // Each key is read as a dotted section.key path, and each of the six written booleans must
        // equal its default.
        defaults.forEach((key, value) -> assertEquals(value, written.get(key), key));
        assertTrue(written.getComment("tweaks_pack.copyBundledTweaksToTacz")
                .contains("EN: If true, deploys the bundled datapack"));

        // A file with one key keeps its value and gets the others back with their defaults.
        HostRun.toml(game, "[block_tags]\nautoGenerateBlockTags = false\n");
        HostRun.run(game);
        // The run reads the file into the static config values: the key set to false reads false,
        // and a key left out falls back to its default of true.
        assertFalse(ImmersiveBallisticTomlConfig.AUTO_GENERATE_BLOCK_TAGS.get());
        assertTrue(ImmersiveBallisticTomlConfig.FORCE_UPDATE_BUNDLED_TWEAKS.get());
        CommentedConfig corrected = TomlFormat.instance().createParser().parse(Files.readString(game.resolve(TOML)));
        // The file is rewritten with every key: autoGenerateBlockTags keeps the false it was
        // given, and the others get their defaults.
        defaults.forEach((key, value) -> assertEquals(key.endsWith("autoGenerateBlockTags") ? false : value,
                corrected.get(key), key));
    }

    @Test
    void manifestNamesMixinConfigListingTheMixin() throws Exception {
        Manifest manifest;
        // The manifest is read by a path relative to the working directory, so this test expects
        // to run from the project root.
        try (InputStream in = Files.newInputStream(Path.of("src/main/resources/META-INF/MANIFEST.MF"))) {
            manifest = new Manifest(in);
        }
        String configName = manifest.getMainAttributes().getValue("MixinConfigs");
        assertEquals("immersive_ballistic.mixins.json", configName);

        JsonObject config;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(configName)) {
            config = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        assertTrue(config.get("required").getAsBoolean());
        assertTrue(config.getAsJsonArray("mixins").asList().stream().map(JsonElement::getAsString)
                .anyMatch("EntityKineticBulletMixin"::equals));
        // Loading the class from the config's package plus the mixin name checks that the listed
        // mixin exists where the config says; a missing class throws ClassNotFoundException.
        Class.forName(config.get("package").getAsString() + ".EntityKineticBulletMixin");
    }
}

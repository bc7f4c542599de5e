/*
 * Bootstraps the mod under Forge: it registers particle types, a setup hook, commands and a COMMON
 * TOML config, and on the client a block-fragment shader plus one particle provider per particle
 * type. Its main job is mirroring the bundled resource folder immersive_ballistic into <game
 * dir>/tacz/immersive_ballistic, once at construction with no force and again during common setup
 * or reloadAndRegenerate with the force flag taken from config. Each copy first loads
 * config/immersive_ballistic/ammo_rules.json, which maps a category name to ammo IDs, then walks
 * the bundled tree. JSON files that match a category or lie under bullet_interactions/ are
 * rewritten on the way instead of copied byte for byte. After copying, block tags are optionally
 * generated into the same target, and each TOML read goes through a helper that returns a fixed
 * fallback when the value can't be read.
 */
package com.tacz.immersive_ballistic;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import com.tacz.immersive_ballistic.command.ImmersiveBallisticCommand;
import com.tacz.immersive_ballistic.config.ImmersiveBallisticTomlConfig;
import com.tacz.immersive_ballistic.particle.BlockFragmentRenderType;
import com.tacz.immersive_ballistic.particle.ModParticles;
import com.tacz.immersive_ballistic.particle.debris.DebrisParticle;
import com.tacz.immersive_ballistic.particle.dust.DustImpactParticle;
import com.tacz.immersive_ballistic.particle.explosion.ExplosionSmokeParticle;
import com.tacz.immersive_ballistic.particle.fabric.FabricParticle;
import com.tacz.immersive_ballistic.particle.generic.GenericDustParticle;
import com.tacz.immersive_ballistic.particle.generic.GenericPuffParticle;
import com.tacz.immersive_ballistic.particle.glass.GlassShardParticle;
import com.tacz.immersive_ballistic.particle.gunsmoke.GunSmokeHeavyParticle;
import com.tacz.immersive_ballistic.particle.gunsmoke.GunSmokeParticle;
import com.tacz.immersive_ballistic.particle.gunsmoke.MuzzleSmokeParticle;
import com.tacz.immersive_ballistic.particle.leaf.LeafParticle;
import com.tacz.immersive_ballistic.particle.smoke.DebrisSmokeParticle;
import com.tacz.immersive_ballistic.particle.smoke.SmokeParticle;
import com.tacz.immersive_ballistic.particle.spark.MetalSparkParticle;
import com.tacz.immersive_ballistic.particle.wood.WoodLogParticle;
import com.tacz.immersive_ballistic.particle.wood.WoodPlanksParticle;
import com.tacz.immersive_ballistic.tag.AutoBlockTagGenerator;

import java.io.BufferedWriter;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;

@Mod(ImmersiveBallistic.MODID)
public class ImmersiveBallistic {
    public static final String MODID = "immersive_ballistic";
    public static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Serves three roles at once: the bundled resource folder name, the subfolder created under
     * <game dir>/tacz, and the config subfolder that holds the TOML file, ammo_rules.json and the
     * tag source.
     */
    private static final String BUNDLED_TWEAKS_DIR = "immersive_ballistic";

    private static final String AMMO_RULES_FILE = "ammo_rules.json";
    private static final Gson JSON_PRETTY = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    /**
     * Categories whose files always lose their "target" object so they apply to every ammo;
     * normalize() also drops these keys from the rules, so they can never be given an ammo list.
     */
    private static final Set<String> WILDCARD_CATEGORIES = Set.of("pistol");

    public ImmersiveBallistic(FMLJavaModLoadingContext context) {
        IEventBus modBus = context.getModEventBus();

        ModParticles.PARTICLE_TYPES.register(modBus);

        modBus.addListener(this::onCommonSetup);
        MinecraftForge.EVENT_BUS.addListener(this::onRegisterCommands);
        // The file name carries a folder prefix, so the TOML lands in config/immersive_ballistic/
        // beside ammo_rules.json.
        ModLoadingContext.get().registerConfig(
            ModConfig.Type.COMMON,
            ImmersiveBallisticTomlConfig.SPEC,
            BUNDLED_TWEAKS_DIR + "/immersive_ballistic-common.toml"
        );

        // Initial copy during construction, without forced update.
        copyTweakFiles(false);
    }

    /**
     * enqueueWork runs the copy on the main thread after parallel setup, by which point the COMMON
     * config values can be read, unlike during the constructor.
     */
    private void onCommonSetup(FMLCommonSetupEvent event) {
        event.enqueueWork(ImmersiveBallistic::copyBundledTweaksIfMissing);
    }

    private void onRegisterCommands(RegisterCommandsEvent event) {
        ImmersiveBallisticCommand.register(event.getDispatcher());
    }

    /**
     * Shared by common setup and reloadAndRegenerate; the force flag is read from config here, so
     * a forced overwrite only happens on these passes and never on the constructor's early copy.
     */
    private static void copyBundledTweaksIfMissing() {
        copyTweakFiles(isForceUpdateEnabled());

        if (isAutoGenerateBlockTagsEnabled()) {
            try {
                // The target is the same folder the tweaks were just copied into; the generator
                // reads its sources from the mod's config folder.
                Path targetRoot = FMLPaths.GAMEDIR.get().resolve("tacz").resolve(BUNDLED_TWEAKS_DIR);
                Path sourceTagsRoot = FMLPaths.CONFIGDIR.get().resolve(BUNDLED_TWEAKS_DIR);
                AutoBlockTagGenerator.generate(targetRoot, sourceTagsRoot);
            } catch (Exception e) {
                // Any failure in tag generation is logged and swallowed so it never aborts setup
                // or a reload.
                LOGGER.error("No se pudieron generar tags automaticos", e);
            }
        } else {
            LOGGER.info("Generacion automatica de tags desactivada por config (autoGenerateBlockTags=false)");
        }
    }

    /**
     * Loads the ammo rules, locates the bundled folder on the classpath and walks it, handing each
     * entry to copyIfMissing; the force flag decides whether existing files are overwritten.
     */
    @SuppressWarnings("resource")
    private static void copyTweakFiles(boolean forceUpdate) {
        if (!isCopyBundledTweaksEnabled()) {
            LOGGER.info("Copia del pack default desactivada por config TOML (copyBundledTweaksToTacz=false)");
            return;
        }

        Path modConfigDir = FMLPaths.CONFIGDIR.get().resolve(MODID);
        // Loaded once per pass and passed down, so every file in this walk sees the same rules;
        // loading also rewrites the rules file in normalized form.
        AmmoRulesConfig ammoRules = loadOrCreateAmmoRules(modConfigDir);

        Path targetRoot = FMLPaths.GAMEDIR.get().resolve("tacz").resolve(BUNDLED_TWEAKS_DIR);
        URL sourceUrl = ImmersiveBallistic.class.getClassLoader().getResource(BUNDLED_TWEAKS_DIR);
        if (sourceUrl == null) {
            LOGGER.warn("No se encontro el recurso '{}' para copiar a {}", BUNDLED_TWEAKS_DIR, targetRoot);
            return;
        }

        FileSystem jarFs = null;
        try {
            Path sourceRoot;
            URI uri = sourceUrl.toURI();
            // When the mod runs from a jar the resource URI has the jar scheme, and Path.of cannot
            // open it, so a zip file system is mounted and the folder is addressed inside it; in a
            // development tree the URI is a plain file path.
            if ("jar".equalsIgnoreCase(uri.getScheme())) {
                jarFs = FileSystems.newFileSystem(uri, Collections.emptyMap());
                sourceRoot = jarFs.getPath(BUNDLED_TWEAKS_DIR);
            } else {
                sourceRoot = Path.of(uri);
            }

            Files.createDirectories(targetRoot);

            // Files.walk yields the root first and parents before children, so directories exist
            // before their files are written; the stream is closed by try-with-resources.
            try (Stream<Path> paths = Files.walk(sourceRoot)) {
                paths.forEach(source -> copyIfMissing(sourceRoot, source, targetRoot, forceUpdate, ammoRules));
            }
        } catch (IOException | URISyntaxException e) {
            LOGGER.error("No se pudo copiar '{}' hacia {}", BUNDLED_TWEAKS_DIR, targetRoot, e);
        } finally {
            // The mounted jar file system is closed on every exit path, including after a failed
            // walk, and a close error is ignored.
            if (jarFs != null) {
                try {
                    jarFs.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Public entry point that repeats the setup-time work: a copy with the configured force flag
     * followed by optional tag generation.
     */
    public static void reloadAndRegenerate() {
        copyBundledTweaksIfMissing();
    }

    /**
     * If the config value can't be read (an IllegalStateException), copying stays enabled.
     */
    private static boolean isCopyBundledTweaksEnabled() {
        try {
            return ImmersiveBallisticTomlConfig.COPY_BUNDLED_TWEAKS_TO_TACZ.get();
        } catch (IllegalStateException ignored) {
            return true;
        }
    }

    /**
     * Falls back to no forced overwrite when the value can't be read, so user-edited tweak files
     * are kept.
     */
    private static boolean isForceUpdateEnabled() {
        try {
            return ImmersiveBallisticTomlConfig.FORCE_UPDATE_BUNDLED_TWEAKS.get();
        } catch (IllegalStateException ignored) {
            return false;
        }
    }

    /**
     * Falls back to generating tags when the value can't be read.
     */
    private static boolean isAutoGenerateBlockTagsEnabled() {
        try {
            return ImmersiveBallisticTomlConfig.AUTO_GENERATE_BLOCK_TAGS.get();
        } catch (IllegalStateException ignored) {
            return true;
        }
    }

    /**
     * Handles one walked entry: hidden paths are skipped, directories are mirrored, and files are
     * written only when missing unless forceUpdate is set; an IOException is logged per entry so
     * one bad file doesn't stop the walk.
     */
    private static void copyIfMissing(Path sourceRoot, Path source, Path targetRoot, boolean forceUpdate,
            AmmoRulesConfig ammoRules) {
        try {
            // The walk root relativizes to an empty path, which resolves to targetRoot itself and
            // just ensures that directory exists.
            Path relative = sourceRoot.relativize(source);

            if (shouldSkipRelative(relative)) {
                return; // hidden files and folders
            }

            // Resolved by string because source may belong to the jar's zip file system, and
            // Path.resolve with a Path from another provider throws ProviderMismatchException.
            Path target = targetRoot.resolve(relative.toString());

            if (Files.isDirectory(source)) {
                Files.createDirectories(target);
                return;
            }

            String fileName = source.getFileName().toString();
            boolean isJson = fileName.endsWith(".json");

            // Decidir si necesita transformacion dinamica
            boolean isCategoryFile = isJson && requiresJsonTransform(relative, ammoRules);

            // Forced mode overwrites both transformed and plain files regardless of what is on
            // disk.
            if (forceUpdate) {
                Files.createDirectories(target.getParent());
                if (isCategoryFile) {
                    writeTransformedJson(source, target, relative, ammoRules);
                } else {
                    Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING,
                            StandardCopyOption.COPY_ATTRIBUTES);
                    LOGGER.info("Se forzo actualizacion de tweak: {}", target);
                }
                return;
            }

            // Without force, an existing target is left untouched, so a transformed file keeps the
            // rules in force when it was first written until it is deleted or a forced update
            // runs.
            if (!Files.exists(target)) {
                Files.createDirectories(target.getParent());
                if (isCategoryFile) {
                    writeTransformedJson(source, target, relative, ammoRules);
                } else {
                    Files.copy(source, target, StandardCopyOption.COPY_ATTRIBUTES);
                    LOGGER.info("Se copio tweak faltante: {}", target);
                }
            }
        } catch (IOException e) {
            LOGGER.warn("No se pudo copiar {}", source, e);
        }
    }

    /**
     * Decides whether a JSON file goes through applyJsonTransform; the category is the lowercased
     * file name without its .json suffix, e.g. "data/Sniper.json" becomes "sniper", which the
     * default rules contain, so it is transformed.
     */
    private static boolean requiresJsonTransform(Path relative, AmmoRulesConfig ammoRules) {
        // Backslashes are normalized so the bullet_interactions/ check also matches Windows path
        // separators.
        String relStr = relative.toString().replace('\\', '/');
        boolean ignoreAmmoRules = isIgnoreAmmoRulesEnabled();

        // With ammo rules ignored, only the block-break and pierce overrides can apply, and those
        // are only for bullet_interactions files.
        if (ignoreAmmoRules) {
            // Transformacion solo para los booleanos (bullet_interactions)
            return relStr.contains("bullet_interactions/");
        }

        String base = relative.getFileName().toString().toLowerCase(Locale.ROOT);
        String category = base.endsWith(".json") ? base.substring(0, base.length() - 5) : base;

        if (WILDCARD_CATEGORIES.contains(category)) {
            return true;
        }
        if (relStr.contains("bullet_interactions/")) {
            return true;
        }
        // Categorias configuradas en ammo_rules
        return ammoRules.categories.containsKey(category);
    }

    /** Copia el JSON aplicando transformaciones de ammo y bullet_interactions. */
    private static void writeTransformedJson(Path source, Path target, Path relative, AmmoRulesConfig ammoRules)
            throws IOException {
        // Reads, transforms and pretty-prints one JSON file, replacing any existing target; output
        // is reformatted even when the transform changes nothing.
        String relStr = relative.toString().replace('\\', '/');
        boolean isBulletInteraction = relStr.contains("bullet_interactions/");

        // Extraer categoria del nombre del archivo (ej. "sniper.json" -> "sniper")
        String category = relative.getFileName().toString().replace(".json", "").toLowerCase(Locale.ROOT);

        // Leer JSON original
        String content = Files.readString(source, StandardCharsets.UTF_8);
        // Content that fails to parse, or whose top level is not an object, is copied as is with
        // overwrite, so a malformed bundled file never blocks the rest of the walk.
        JsonObject original;
        try {
            original = JsonParser.parseString(content).getAsJsonObject();
        } catch (Exception e) {
            // Si no puede parsearse, copiar sin cambios
            Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
            LOGGER.warn("No se pudo parsear JSON para transformar (se copio sin cambios): {}", source);
            return;
        }

        JsonObject transformed = applyJsonTransform(original, category, isBulletInteraction, ammoRules);

        // Escribir el JSON transformado
        try (BufferedWriter writer = Files.newBufferedWriter(target, StandardCharsets.UTF_8)) {
            JSON_PRETTY.toJson(transformed, writer);
        }
        LOGGER.debug("Tweak transformado [{}]: {}", category, target);
    }

    /**
     * Works on a deep copy so the parsed original is not mutated; the target step and the
     * bullet_interactions step are independent and may both apply to one file.
     */
    private static JsonObject applyJsonTransform(JsonObject original, String category,
            boolean isBulletInteraction, AmmoRulesConfig ammoRules) {
        JsonObject result = original.deepCopy();

        // --- Target de municion ---
        if (isIgnoreAmmoRulesEnabled()) {
            // Ammo rules ignored: the target stays as it is; only the flags below apply.
        } else if (WILDCARD_CATEGORIES.contains(category)) {
            // pistola y wildcards: sin target (aplican a todo)
            result.remove("target");
        } else {
            // A null list means the category is absent from the rules, for example a
            // bullet_interactions file whose name is no category, and its existing target is kept.
            List<String> ammoList = getAmmoList(category, ammoRules);
            if (ammoList != null) {
                if (ammoList.isEmpty()) {
                    result.remove("target"); // sin municiones configuradas -> sin target
                } else {
                    // For the default "shotgun" rule this yields "target": {"type": "ammo",
                    // "values": ["tacz:12g"]}, replacing whatever target the bundled file had.
                    JsonObject targetObj = new JsonObject();
                    targetObj.addProperty("type", "ammo");
                    JsonArray values = new JsonArray();
                    for (String ammo : ammoList) {
                        values.add(ammo);
                    }
                    targetObj.add("values", values);
                    result.add("target", targetObj);
                }
            }
        }

        // --- Booleanos en bullet_interactions/ ---
        if (isBulletInteraction) {
            // Each enabled switch overwrites the file's own rule with {"type": "never"}, so break
            // and pierce are decided by config rather than by the bundled value.
            if (isDisableBreakBlocks()) {
                JsonObject never = new JsonObject();
                never.addProperty("type", "never");
                result.add("block_break", never);
            }
            if (isDisablePierceBlocks()) {
                JsonObject never = new JsonObject();
                never.addProperty("type", "never");
                result.add("pierce", never);
            }
        }

        return result;
    }

    /**
     * Returns a copy so the caller can't change the shared rules; null means the category is
     * absent, distinct from an empty list.
     */
    private static List<String> getAmmoList(String category, AmmoRulesConfig ammoRules) {
        List<String> fromRules = ammoRules.categories.get(category);
        return fromRules == null ? null : new ArrayList<>(fromRules);
    }

    /**
     * Reads the rules file, creating it with defaults when absent or empty; a successful load is
     * normalized and written back, so edits are reformatted and any missing default categories
     * reappear in the file.
     */
    private static AmmoRulesConfig loadOrCreateAmmoRules(Path modConfigDir) {
        Path rulesPath = modConfigDir.resolve(AMMO_RULES_FILE);
        try {
            Files.createDirectories(modConfigDir);

            if (!Files.exists(rulesPath)) {
                AmmoRulesConfig defaults = AmmoRulesConfig.defaults();
                try (BufferedWriter writer = Files.newBufferedWriter(rulesPath, StandardCharsets.UTF_8)) {
                    JSON_PRETTY.toJson(defaults, writer);
                }
                LOGGER.info("Se creo config de ammo rules: {}", rulesPath);
                return defaults;
            }

            String raw = Files.readString(rulesPath, StandardCharsets.UTF_8);
            // Gson yields null for an empty or whitespace-only file, which is treated like a
            // missing file and overwritten with defaults.
            AmmoRulesConfig loaded = JSON_PRETTY.fromJson(raw, AmmoRulesConfig.class);
            if (loaded == null) {
                LOGGER.warn("ammo_rules.json vacio en {}. Se usaran defaults.", rulesPath);
                AmmoRulesConfig defaults = AmmoRulesConfig.defaults();
                try (BufferedWriter writer = Files.newBufferedWriter(rulesPath, StandardCharsets.UTF_8)) {
                    JSON_PRETTY.toJson(defaults, writer);
                }
                return defaults;
            }

            loaded.normalize();
            try (BufferedWriter writer = Files.newBufferedWriter(rulesPath, StandardCharsets.UTF_8)) {
                JSON_PRETTY.toJson(loaded, writer);
            }
            return loaded;
        } catch (Exception e) {
            LOGGER.error("No se pudo cargar ammo_rules.json en {}. Se usaran defaults.", rulesPath, e);
            return AmmoRulesConfig.defaults();
        }
    }

    /**
     * Gson maps these fields by name to the rules file; description and quickGuide are guidance
     * text written to the file and not read by the copy logic.
     */
    private static final class AmmoRulesConfig {
        String description = "EN: Category -> ammo IDs for dynamic json mapping. Category name maps to <category>.json (e.g. laser -> laser.json).";
        List<String> quickGuide = new ArrayList<>(List.of(
            "Each key in categories maps to <key>.json",
            "Use pistol or generic for wildcard files without target",
            "You can add custom categories like laser, plasma, custom_2"
        ));
        Map<String, List<String>> categories = new LinkedHashMap<>();

        /**
         * Builds a fresh instance with fresh lists each call, so callers may mutate the result
         * without affecting later defaults.
         */
        static AmmoRulesConfig defaults() {
            AmmoRulesConfig cfg = new AmmoRulesConfig();
            cfg.categories.put("rifle", new ArrayList<>(List.of(
                "tacz:556x45", "tacz:58x42", "tacz:46x30", "tacz:57x28", "tacz:357mag", "tacz:50ae",
                "tacz:762x54", "tacz:762x39", "tacz:308", "hamster:medium_ammo",
                "suffuse:12.7x55", "suffuse:6x35mm", "suffuse:boomstickshot", "suffuse:545x39"
            )));
            cfg.categories.put("sniper", new ArrayList<>(List.of(
                "tacz:338", "tacz:45_70", "tacz:30_06", "hamster:long_ammo", "suffuse:.408ct", "suffuse:6.8tvcm"
            )));
            cfg.categories.put("shotgun", new ArrayList<>(List.of("tacz:12g")));
            cfg.categories.put("hcal", new ArrayList<>(List.of("tacz:50bmg")));
            cfg.categories.put("rocket", new ArrayList<>(List.of("tacz:rpg_rocket")));
            cfg.categories.put("_ignore", new ArrayList<>(List.of("tacz:40mm")));
            return cfg;
        }

        /**
         * Rebuilds categories in place: keys are trimmed, lowercased and stripped of .json, so "
         * Rifle.json " becomes "rifle"; blank keys and wildcard keys are dropped, and when two
         * keys normalize alike the later one wins.
         */
        void normalize() {
            AmmoRulesConfig defaults = AmmoRulesConfig.defaults();
            if (description == null || description.isBlank()) description = defaults.description;
            if (quickGuide == null || quickGuide.isEmpty()) quickGuide = defaults.quickGuide;

            Map<String, List<String>> normalized = new LinkedHashMap<>();
            if (categories != null) {
                for (Map.Entry<String, List<String>> entry : categories.entrySet()) {
                    if (entry.getKey() == null || entry.getKey().isBlank()) continue;
                    String key = entry.getKey().trim().toLowerCase(Locale.ROOT);
                    if (key.endsWith(".json")) key = key.substring(0, key.length() - 5);
                    if (ImmersiveBallistic.WILDCARD_CATEGORIES.contains(key)) continue;

                    List<String> values = new ArrayList<>();
                    if (entry.getValue() != null) {
                        for (String ammo : entry.getValue()) {
                            // Null or blank ammo IDs are dropped and the rest trimmed, so a list
                            // of only blanks becomes empty and its file loses its target.
                            if (ammo == null || ammo.isBlank()) continue;
                            values.add(ammo.trim());
                        }
                    }
                    normalized.put(key, values);
                }
            }

            // Default categories removed from the file come back on every load; to stop one from
            // getting a target, give it an empty list instead of deleting it.
            for (Map.Entry<String, List<String>> def : defaults.categories.entrySet()) {
                normalized.putIfAbsent(def.getKey(), new ArrayList<>(def.getValue()));
            }

            categories = normalized;
        }
    }

    // ------- Accesores a la config efectiva (fallback si no cargo) ---------

    private static boolean isIgnoreAmmoRulesEnabled() {
        try {
            return ImmersiveBallisticTomlConfig.IGNORE_AMMO_RULES.get();
        } catch (IllegalStateException ignored) {
            return false;
        }
    }

    /**
     * If the value can't be read, the bundled block_break rule is kept.
     */
    private static boolean isDisableBreakBlocks() {
        try {
            return ImmersiveBallisticTomlConfig.DISABLE_BREAK_BLOCKS.get();
        } catch (IllegalStateException ignored) {
            return false;
        }
    }

    /**
     * If the value can't be read, the bundled pierce rule is kept.
     */
    private static boolean isDisablePierceBlocks() {
        try {
            return ImmersiveBallisticTomlConfig.DISABLE_PIERCE_BLOCKS.get();
        } catch (IllegalStateException ignored) {
            return false;
        }
    }

    /**
     * Checks every name element, not just the file name, so both ".git/a.json" and "data/.hidden"
     * are skipped along with everything beneath a dot folder.
     */
    private static boolean shouldSkipRelative(Path relative) {
        for (Path part : relative) {
            String name = part.toString();
            if (name.startsWith(".")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Registered on the mod bus for the physical client only, so the shader and particle classes
     * aren't touched on a dedicated server.
     */
    @Mod.EventBusSubscriber(modid = MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientModEvents {
        @SubscribeEvent
        public static void registerShaders(RegisterShadersEvent event) throws IOException {
            // The shader is loaded as immersive_ballistic:block_fragment with the vertex format
            // from BlockFragmentRenderType, and the callback hands the loaded instance back to
            // that class; a load failure surfaces as IOException.
            event.registerShader(
                    new ShaderInstance(event.getResourceProvider(),
                            new ResourceLocation(MODID, "block_fragment"),
                            BlockFragmentRenderType.FORMAT),
                    BlockFragmentRenderType::setShader);
        }

        @SubscribeEvent
        public static void registerParticleProviders(RegisterParticleProvidersEvent event) {
            // Each particle type gets a sprite-set provider; several types share one particle
            // class through different provider variants, such as dust, dirt and sand.
            event.registerSpriteSet(ModParticles.IMPACT_DUST.get(), DustImpactParticle.DustProvider::new);
            event.registerSpriteSet(ModParticles.IMPACT_DIRT.get(), DustImpactParticle.DirtProvider::new);
            event.registerSpriteSet(ModParticles.IMPACT_SAND.get(), DustImpactParticle.SandProvider::new);
            event.registerSpriteSet(ModParticles.METAL_SPARK.get(), MetalSparkParticle.Provider::new);
            event.registerSpriteSet(ModParticles.DEBRIS.get(), DebrisParticle.Provider::new);
            event.registerSpriteSet(ModParticles.GLASS_SHARD.get(), GlassShardParticle.Provider::new);
            event.registerSpriteSet(ModParticles.LEAF.get(), LeafParticle.Provider::new);
            event.registerSpriteSet(ModParticles.WOOD_LOG.get(), WoodLogParticle.Provider::new);
            event.registerSpriteSet(ModParticles.WOOD_PLANKS.get(), WoodPlanksParticle.Provider::new);
            event.registerSpriteSet(ModParticles.FABRIC.get(), FabricParticle.Provider::new);
            event.registerSpriteSet(ModParticles.GENERIC_DUST.get(), GenericDustParticle.Provider::new);
            event.registerSpriteSet(ModParticles.GENERIC_PUFF.get(), GenericPuffParticle.Provider::new);
            event.registerSpriteSet(ModParticles.EXPLOSION_SMOKE.get(), ExplosionSmokeParticle.Provider::new);
            event.registerSpriteSet(ModParticles.SMOKE.get(), SmokeParticle.Provider::new);
            event.registerSpriteSet(ModParticles.DEBRIS_SMOKE_CONCRETE.get(), DebrisSmokeParticle.ConcreteProvider::new);
            event.registerSpriteSet(ModParticles.DEBRIS_SMOKE_DIRT.get(), DebrisSmokeParticle.DirtProvider::new);
            event.registerSpriteSet(ModParticles.DEBRIS_SMOKE_SAND.get(), DebrisSmokeParticle.SandProvider::new);
            event.registerSpriteSet(ModParticles.MUZZLE_FLASH.get(), GunSmokeParticle.Provider::new);
            event.registerSpriteSet(ModParticles.MUZZLE_FLASH_1.get(), GunSmokeHeavyParticle.Provider::new);
            event.registerSpriteSet(ModParticles.MUZZLE_SMOKE.get(), MuzzleSmokeParticle.Provider::new);
        }
    }
}

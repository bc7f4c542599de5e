/*
 * Builds block tag JSON files from the block registry and a JSON rule file in the mod config
 * directory, creating that file with defaults on first run. generate loads the config and seeds an
 * ordered, empty id set for each managed tag name. It then fills and trims those sets in a fixed
 * order: sound keywords, regex rules, overlap cleanup, explicit adds and removes, then global
 * ignore filters. Last, it writes one file per non-empty tag under each output namespace. The only
 * shared state is the tag map passed from step to step; tag names not listed in managedTags are
 * dropped at every step.
 */
package com.tacz.immersive_ballistic.tag;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.tacz.immersive_ballistic.ImmersiveBallistic;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

public final class AutoBlockTagGenerator {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private AutoBlockTagGenerator() {
    }

    /**
     * Order matters: overlap cleanup runs before explicit overrides, so an explicitly added id can
     * sit in both metal and metal_thick. The blacklist runs after the overrides, so it also
     * filters explicitly added entries. If loading fails, nothing is written or deleted.
     */
    public static void generate(Path tweaksRoot, Path modConfigDir) {
        Path configFile = modConfigDir.resolve("block_tagger_rules.json");
        TaggerConfig config = loadOrCreateConfig(modConfigDir, configFile);
        if (config == null) {
            return;
        }

        // Collected once and reused by every regex rule; blocks without a registry key are left
        // out.
        List<String> allBlocks = ForgeRegistries.BLOCKS.getValues().stream()
                .map(ForgeRegistries.BLOCKS::getKey)
                .filter(java.util.Objects::nonNull)
                .map(ResourceLocation::toString)
                .toList();

        Map<String, Set<String>> tags = new LinkedHashMap<>();
        for (String tagName : config.managedTags) {
            tags.put(tagName, new LinkedHashSet<>());
        }

        applySoundMapping(config, tags);
        applyManualRules(config, tags, allBlocks);
        applyOverlapCleanup(tags);
        applyExplicitOverrides(config, tags);
        applyBlacklist(config, tags);
        writeTags(tweaksRoot, config, tags);
    }

    /**
     * Returns defaults without calling normalize when it creates the file, since defaults are
     * already complete. An empty file makes Gson return null; defaults are then used but not
     * written back. Unreadable or malformed JSON logs an error and returns null, which stops
     * generate.
     */
    private static TaggerConfig loadOrCreateConfig(Path configDir, Path configFile) {
        try {
            Files.createDirectories(configDir);
            if (!Files.exists(configFile)) {
                TaggerConfig defaults = TaggerConfig.defaults();
                try (Writer writer = Files.newBufferedWriter(configFile, StandardCharsets.UTF_8)) {
                    GSON.toJson(defaults, writer);
                }
                ImmersiveBallistic.LOGGER.info("Se creo configuracion de tags: {}", configFile);
                return defaults;
            }

            try (Reader reader = Files.newBufferedReader(configFile, StandardCharsets.UTF_8)) {
                TaggerConfig loaded = GSON.fromJson(reader, TaggerConfig.class);
                if (loaded == null) {
                    ImmersiveBallistic.LOGGER.warn("Config vacia en {}. Se usaran valores por defecto.", configFile);
                    return TaggerConfig.defaults();
                }
                loaded.normalize();
                return loaded;
            }
        } catch (IOException | JsonSyntaxException e) {
            ImmersiveBallistic.LOGGER.error("No se pudo cargar config de tags {}", configFile, e);
            return null;
        }
    }

    /**
     * A block goes into every tag whose soundMap keyword is a substring of its sound string, so
     * one block can land in several tags. Example: a string containing both "gold" and "metal"
     * sends the id to "metal" twice, but the set keeps only one copy.
     */
    private static void applySoundMapping(TaggerConfig config, Map<String, Set<String>> tags) {
        for (Block block : ForgeRegistries.BLOCKS.getValues()) {
            ResourceLocation key = ForgeRegistries.BLOCKS.getKey(block);
            if (key == null) {
                continue;
            }
            String blockId = key.toString();

            String soundLoc;
            try {
                // The m_ call chain yields the string that keywords are matched against. Any
                // exception skips only this block, so one failing block does not end the pass.
                soundLoc = block.m_49966_().m_60827_().m_56776_().m_11660_().toString();
            } catch (Exception ignored) {
                continue;
            }

            for (Map.Entry<String, String> entry : config.soundMap.entrySet()) {
                if (!soundLoc.contains(entry.getKey())) {
                    continue;
                }
                // Keywords that map to a tag not in managedTags get null here and are ignored.
                Set<String> targetTag = tags.get(entry.getValue());
                if (targetTag != null) {
                    targetTag.add(blockId);
                }
            }
        }
    }

    /**
     * matches() needs the whole id to match, so include and exclude patterns need their own ".*"
     * wrappers. Example: "minecraft:white_concrete" is added by the default concrete rule, and
     * "minecraft:white_concrete_powder" is rejected by its ".*powder.*" exclude.
     */
    private static void applyManualRules(TaggerConfig config, Map<String, Set<String>> tags, List<String> allBlocks) {
        for (RuleConfig rule : config.materialRules) {
            Set<String> target = tags.get(rule.name);
            // Rules naming an unmanaged tag, or with a null or blank include, are skipped rather
            // than treated as match-all.
            if (target == null || rule.include == null || rule.include.isBlank()) {
                continue;
            }

            // Patterns are compiled per rule, once before the loop over blocks. A malformed regex
            // throws PatternSyntaxException, which nothing here catches.
            Pattern includePattern = Pattern.compile(rule.include);
            List<Pattern> excludes = rule.exclude.stream().map(Pattern::compile).toList();

            for (String blockId : allBlocks) {
                if (!includePattern.matcher(blockId).matches()) {
                    continue;
                }
                boolean excluded = excludes.stream().anyMatch(pattern -> pattern.matcher(blockId).matches());
                if (!excluded) {
                    target.add(blockId);
                }
            }
        }
    }

    /**
     * Gives precedence to the more specific tag: ids in metal_thick leave metal, and ids in
     * concrete leave stone. The tag names are fixed, so if either tag of a pair is missing from
     * managedTags, that pair is skipped.
     */
    private static void applyOverlapCleanup(Map<String, Set<String>> tags) {
        Set<String> metal = tags.get("metal");
        Set<String> metalThick = tags.get("metal_thick");
        if (metal != null && metalThick != null) {
            metal.removeAll(metalThick);
        }
        Set<String> stone = tags.get("stone");
        Set<String> concrete = tags.get("concrete");
        if (stone != null && concrete != null) {
            stone.removeAll(concrete);
        }
    }

    /**
     * Any id matching any pattern is removed from every tag. ignoreNames match anywhere in the id,
     * so "head" also drops an id such as "mymod:bulkhead".
     */
    private static void applyBlacklist(TaggerConfig config, Map<String, Set<String>> tags) {
        List<Pattern> blacklist = new ArrayList<>();
        // Only block ids are matched, so an ignored namespace keeps its "#tag" references, such as
        // the default "#minecraft:wooden_doors".
        config.ignoreMods.forEach(mod -> blacklist.add(Pattern.compile("^" + Pattern.quote(mod) + ":.*$")));
        // Pattern.quote makes each configured name, mod and id match literally, so a "." or "*" in
        // them is not treated as regex.
        config.ignoreNames.forEach(name -> blacklist.add(Pattern.compile(".*" + Pattern.quote(name) + ".*")));
        config.ignoreExactIds.forEach(id -> blacklist.add(Pattern.compile("^" + Pattern.quote(id) + "$")));
        // Custom entries are used as raw regex with full-match semantics.
        config.ignoreCustomRegex.forEach(regex -> blacklist.add(Pattern.compile(regex)));
        for (Map.Entry<String, Set<String>> entry : tags.entrySet()) {
            Set<String> filtered = entry.getValue().stream()
                    .filter(id -> blacklist.stream().noneMatch(pattern -> pattern.matcher(id).matches()))
                    .collect(Collectors.toCollection(LinkedHashSet::new));
            // The existing set is refilled in place, so the map keeps the same set objects and
            // their insertion order.
            entry.getValue().clear();
            entry.getValue().addAll(filtered);
        }
    }

    /**
     * Adds run before removes, so a value listed in both lists for the same tag ends up absent.
     * Values are not checked against the registry; entries starting with "#" are tag references
     * and are passed through as they are.
     */
    private static void applyExplicitOverrides(TaggerConfig config, Map<String, Set<String>> tags) {
        for (Map.Entry<String, List<String>> entry : config.explicitAdds.entrySet()) {
            Set<String> target = tags.get(entry.getKey());
            if (target == null) {
                continue;
            }
            for (String value : entry.getValue()) {
                if (value != null && !value.isBlank()) {
                    target.add(value);
                }
            }
        }
        for (Map.Entry<String, List<String>> entry : config.explicitRemoves.entrySet()) {
            Set<String> target = tags.get(entry.getKey());
            if (target == null) {
                continue;
            }
            for (String value : entry.getValue()) {
                if (value != null && !value.isBlank()) {
                    target.remove(value);
                }
            }
        }
    }

    /**
     * Each namespace gets its own copy of every tag under data/<namespace>/tags/blocks. The
     * "tacztweaks" namespace is always skipped. If one namespace's folder cannot be created, only
     * that namespace is skipped.
     */
    private static void writeTags(Path tweaksRoot, TaggerConfig config, Map<String, Set<String>> tags) {
        for (String namespace : config.outputNamespaces) {
            if ("tacztweaks".equals(namespace)) {
                continue;
            }

            Path base = tweaksRoot.resolve("data").resolve(namespace).resolve("tags").resolve("blocks");
            try {
                Files.createDirectories(base);
            } catch (IOException e) {
                ImmersiveBallistic.LOGGER.error("No se pudo crear carpeta de tags {}", base, e);
                continue;
            }

            for (Map.Entry<String, Set<String>> entry : tags.entrySet()) {
                Path file = base.resolve(entry.getKey() + ".json");
                // An empty tag deletes any file left by an earlier run, so a tag that no longer
                // matches anything does not keep stale entries.
                if (entry.getValue().isEmpty()) {
                    try {
                        Files.deleteIfExists(file);
                    } catch (IOException e) {
                        ImmersiveBallistic.LOGGER.warn("No se pudo limpiar tag vacio {}", file, e);
                    }
                    continue;
                }

                try {
                    // Needed because tag names may contain "/", as in "woods/wooden_door", which
                    // becomes a woods subfolder.
                    Files.createDirectories(file.getParent());
                } catch (IOException e) {
                    ImmersiveBallistic.LOGGER.error("No se pudo crear carpeta para tag {}", file, e);
                    continue;
                }

                // replace is false, so these values are merged into any other definitions of the
                // same tag, not replacing them.
                TagFileData tagFileData = new TagFileData(false, new ArrayList<>(entry.getValue()));
                try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                    GSON.toJson(tagFileData, writer);
                } catch (IOException e) {
                    ImmersiveBallistic.LOGGER.warn("No se pudo escribir tag {}", file, e);
                }
            }
        }
        // Lists every configured namespace, including "tacztweaks" and any that failed.
        ImmersiveBallistic.LOGGER.info("Tags auto-generados para namespaces: {}", String.join(", ", config.outputNamespaces));
    }

    /**
     * Gson writes the two field names as the JSON keys, giving {"replace": false, "values":
     * [...]}.
     */
    private static final class TagFileData {
        boolean replace;
        List<String> values;

        TagFileData(boolean replace, List<String> values) {
            this.replace = replace;
            this.values = values;
        }
    }

    /**
     * Field names double as the JSON keys. Gson builds the object with the implicit no-arg
     * constructor, so keys missing from the file keep these initial values; keys set to null are
     * repaired by normalize.
     */
    public static final class TaggerConfig {
        String description = "ES: Config de auto-tagging para immersive_ballistic. Edita soundMap, materialRules y explicitAdds/explicitRemoves para customizar bloques. | EN: Auto-tagging config for immersive_ballistic. Edit soundMap, materialRules and explicitAdds/explicitRemoves to customize blocks.";
        List<String> quickGuide = new ArrayList<>(
                Arrays.asList(
                        "soundMap: ES palabra del sonido -> tag destino | EN sound keyword -> target tag",
                        "materialRules: ES reglas regex include/exclude | EN regex include/exclude rules",
                        "explicitAdds: ES anade ids/tags exactos por tag | EN add exact ids/tags per tag",
                        "explicitRemoves: ES elimina ids/tags exactos por tag | EN remove exact ids/tags per tag",
                        "ignore*: ES filtros globales antes de escribir JSON | EN global filters before writing JSON"
                )
        );
        /**
         * Default target namespace; normalize restores it if the list is null or empty.
         */
        List<String> outputNamespaces = new ArrayList<>(Collections.singletonList("immersive_ballistic"));
        Map<String, String> soundMap = new LinkedHashMap<>();
        List<RuleConfig> materialRules = new ArrayList<>();
        Map<String, List<String>> explicitAdds = new LinkedHashMap<>();
        Map<String, List<String>> explicitRemoves = new LinkedHashMap<>();
        /**
         * Defaults drop every id in the "minecraft" namespace, so vanilla blocks reach the files
         * only through "#" tag references.
         */
        List<String> ignoreMods = new ArrayList<>(Collections.singletonList("minecraft"));
        List<String> ignoreNames = new ArrayList<>(Arrays.asList("wall_sign", "wall_torch", "head", "potted"));
        List<String> ignoreExactIds = new ArrayList<>(Arrays.asList("minecraft:barrier", "minecraft:light"));
        List<String> ignoreCustomRegex = new ArrayList<>(Arrays.asList("^create:.*_window$", "^.*:reinforced_glass$"));
        /**
         * Only these names get a set in generate; any other tag name used in soundMap, rules or
         * overrides has no effect.
         */
        List<String> managedTags = new ArrayList<>(
                Arrays.asList(
                        "concrete",
                        "dirt",
                        "grass",
                        "gravel",
                        "metal",
                        "sand",
                        "stone",
                        "wood",
                        "cloth",
                        "foliage",
                        "glass",
                        "ice",
                        "metal_thick",
                        "mud",
                        "log",
                        "woods/wooden_door"
                )
        );

        /**
         * Builds a fresh instance on each call, so normalize can take lists and maps from it
         * without sharing them with another config.
         */
        static TaggerConfig defaults() {
            TaggerConfig config = new TaggerConfig();

            // Entries are checked in insertion order, but since a block may match many keywords,
            // order does not change the result.
            config.soundMap.put("amethyst", "stone");
            config.soundMap.put("dripstone", "stone");
            config.soundMap.put("pointed_dripstone", "stone");
            config.soundMap.put("tuff", "stone");
            config.soundMap.put("calcite", "stone");
            config.soundMap.put("bamboo", "wood");
            config.soundMap.put("scaffolding", "wood");
            config.soundMap.put("chain", "metal");
            config.soundMap.put("lantern", "metal");
            config.soundMap.put("wood", "wood");
            config.soundMap.put("stone", "stone");
            config.soundMap.put("basalt", "stone");
            config.soundMap.put("deepslate", "stone");
            config.soundMap.put("metal", "metal");
            config.soundMap.put("iron", "metal");
            config.soundMap.put("gold", "metal");
            config.soundMap.put("copper", "metal");
            config.soundMap.put("netherite", "metal_thick");
            config.soundMap.put("anvil", "metal_thick");
            config.soundMap.put("glass", "glass");
            config.soundMap.put("grass", "grass");
            config.soundMap.put("gravel", "gravel");
            config.soundMap.put("sand", "sand");
            config.soundMap.put("mud", "mud");
            config.soundMap.put("snow", "cloth");
            config.soundMap.put("wool", "cloth");
            config.soundMap.put("moss", "cloth");
            config.soundMap.put("crop", "foliage");
            config.soundMap.put("vine", "foliage");
            config.soundMap.put("azalea", "foliage");

            // Each rule names its target tag, one include regex and any number of excludes.
            config.materialRules.add(rule("concrete", ".*concrete.*", ".*powder.*"));
            config.materialRules.add(rule("stone", ".*(dripstone|amethyst|geode|tuff|calcite).*"));
            config.materialRules.add(rule("metal", ".*(bars|chain|lantern|torch).*", ".*wood.*"));
            config.materialRules.add(rule("metal_thick", ".*(netherite|anvil|reinforced|bunker|vault|engine).*"));
            config.materialRules.add(rule("cloth", ".*(wool|carpet|canvas|fabric).*"));
            config.materialRules.add(rule("glass", ".*(glass|pane|mirror).*"));
            config.materialRules.add(rule("foliage", ".*(hay|straw|thatch).*"));
            config.materialRules.add(rule("log", ".*(log|stem|hyphae).*"));

            config.explicitAdds.put("woods/wooden_door", new ArrayList<>(Arrays.asList("#minecraft:wooden_doors", "#minecraft:wooden_trapdoors")));
            config.explicitAdds.put("glass", new ArrayList<>(Arrays.asList("#forge:glass", "#forge:glass_panes")));
            config.explicitAdds.put("metal", new ArrayList<>(Arrays.asList("#forge:storage_blocks/iron", "#forge:storage_blocks/copper")));
            config.explicitRemoves.put("glass", new ArrayList<>(Collections.singletonList("minecraft:reinforced_deepslate")));

            return config;
        }

        /**
         * Repairs a loaded config field by field. Only an empty soundMap, outputNamespaces,
         * quickGuide or managedTags falls back to defaults; an empty materialRules list or ignore
         * list stays empty. Null ignore lists become empty, not the default filters.
         */
        void normalize() {
            if (outputNamespaces == null || outputNamespaces.isEmpty()) {
                outputNamespaces = new ArrayList<>(Collections.singletonList("immersive_ballistic"));
            }
            if (description == null || description.isBlank()) {
                description = TaggerConfig.defaults().description;
            }
            if (quickGuide == null || quickGuide.isEmpty()) {
                quickGuide = TaggerConfig.defaults().quickGuide;
            }
            if (soundMap == null || soundMap.isEmpty()) {
                soundMap = TaggerConfig.defaults().soundMap;
            }
            if (materialRules == null) {
                materialRules = TaggerConfig.defaults().materialRules;
            }
            // Gives every rule a non-null exclude list, so applyManualRules can stream it without
            // a null check.
            for (RuleConfig rule : materialRules) {
                if (rule.exclude == null) {
                    rule.exclude = new ArrayList<>();
                }
            }
            if (ignoreMods == null) {
                ignoreMods = new ArrayList<>();
            }
            if (ignoreNames == null) {
                ignoreNames = new ArrayList<>();
            }
            if (ignoreExactIds == null) {
                ignoreExactIds = new ArrayList<>();
            }
            if (ignoreCustomRegex == null) {
                ignoreCustomRegex = new ArrayList<>();
            }
            if (explicitAdds == null) {
                explicitAdds = new LinkedHashMap<>();
            }
            if (explicitRemoves == null) {
                explicitRemoves = new LinkedHashMap<>();
            }
            if (managedTags == null || managedTags.isEmpty()) {
                managedTags = TaggerConfig.defaults().managedTags;
            }
        }

        /**
         * With no exclude arguments, the varargs array is empty and so is the rule's exclude list.
         */
        private static RuleConfig rule(String name, String include, String... excludes) {
            RuleConfig rule = new RuleConfig();
            rule.name = name;
            rule.include = include;
            rule.exclude = new ArrayList<>(Arrays.asList(excludes));
            return rule;
        }
    }

    /**
     * name must match a managed tag for the rule to add anything; exclude starts empty so rules
     * without that key in JSON still work.
     */
    public static final class RuleConfig {
        String name;
        String include;
        List<String> exclude = new ArrayList<>();
    }
}

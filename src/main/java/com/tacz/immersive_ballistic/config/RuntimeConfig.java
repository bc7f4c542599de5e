/*
 * Loads a small JSON settings object from immersive_ballistic_runtime_config.json in the given
 * directory and writes a pretty-printed default file on first run. Read and syntax failures return
 * fresh defaults instead of throwing.
 */
package com.tacz.immersive_ballistic.config;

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

public final class RuntimeConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private RuntimeConfig() {
    }

    public static Data loadOrCreate(Path configDir) {
        Path configFile = configDir.resolve("immersive_ballistic_runtime_config.json");
        try {
            Files.createDirectories(configDir);
            if (!Files.exists(configFile)) {
                Data defaults = Data.defaults();
                try (Writer writer = Files.newBufferedWriter(configFile, StandardCharsets.UTF_8)) {
                    GSON.toJson(defaults, writer);
                }
                ImmersiveBallistic.LOGGER.info("Se creo runtime config: {}", configFile);
                return defaults;
            }

            try (Reader reader = Files.newBufferedReader(configFile, StandardCharsets.UTF_8)) {
                Data loaded = GSON.fromJson(reader, Data.class);
                // Gson yields null for an empty file; defaults are returned then, and the empty
                // file stays on disk.
                if (loaded == null) {
                    return Data.defaults();
                }
                loaded.normalize();
                return loaded;
            }
        } catch (IOException | JsonSyntaxException e) {
            // A broken file is only logged, not rewritten, so the user's edits survive and
            // defaults apply until the file parses.
            ImmersiveBallistic.LOGGER.error("No se pudo cargar runtime config {}", configFile, e);
            return Data.defaults();
        }
    }

    public static final class Data {
        /**
         * Gson builds Data through its no-argument constructor, so a key missing from the JSON
         * keeps this initializer value true.
         */
        public boolean autoGenerateBlockTags = true;

        static Data defaults() {
            return new Data();
        }

        void normalize() {
        }
    }
}

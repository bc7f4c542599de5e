/*
 * Checks the runtime config loader against a real temporary folder in three steps: a missing file
 * is created with defaults, a valid file is read, and malformed content gives the defaults while
 * the file is left as it was.
 */
package com.tacz.immersive_ballistic.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RuntimeConfigTest {

    @Test
    void writesDefaultsReadsTheFileAndFallsBackOnMalformedContent(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("immersive_ballistic_runtime_config.json");

        // The first call finds no file, so it writes one and returns the default, true.
        assertTrue(RuntimeConfig.loadOrCreate(dir).autoGenerateBlockTags);
        assertTrue(Files.readString(file).contains("\"autoGenerateBlockTags\": true"));

        Files.writeString(file, "{\"autoGenerateBlockTags\": false}");
        assertFalse(RuntimeConfig.loadOrCreate(dir).autoGenerateBlockTags);

        // Malformed JSON falls back to the default, and the check after it shows the bad text is
        // not overwritten.
        Files.writeString(file, "{not json");
        assertTrue(RuntimeConfig.loadOrCreate(dir).autoGenerateBlockTags);
        assertEquals("{not json", Files.readString(file));
    }
}

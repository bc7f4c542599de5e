/*
 * Feeds console lines to the host runner through a reader, captures everything it prints in a
 * UTF-8 byte stream, and splits that output into lines. spawns then groups those lines into one
 * Spawn for each /particle. A Spawn opens with a "Spawned" header, collects the tick lines that
 * follow, and closes on "removed at age" or "still alive". A "No particle made" or "[FAIL]" line
 * becomes a Spawn by itself, with no ticks. Tests read lifetimes and the first and last ticks from
 * these records.
 */
package com.tacz.immersive_ballistic.particle;

import static org.junit.jupiter.api.Assertions.assertEquals;

import host.HostRunner;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** Runs console lines through the host runner and reads back what each /particle printed. */
final class ParticleRun {
    /** A 3 x 3 stone floor whose top is at y 64, centred on x 0.5, z 0.5. */
    static final String[] FLOOR = {
            "/setblock -1 63 -1 minecraft:stone", "/setblock -1 63 0 minecraft:stone", "/setblock -1 63 1 minecraft:stone",
            "/setblock 0 63 -1 minecraft:stone", "/setblock 0 63 0 minecraft:stone", "/setblock 0 63 1 minecraft:stone",
            "/setblock 1 63 -1 minecraft:stone", "/setblock 1 63 0 minecraft:stone", "/setblock 1 63 1 minecraft:stone"};

    /**
     * One parsed tick line; spawns fills each field from a fixed word index, so the runner's word
     * order for tick lines must not change.
     */
    record Tick(int age, double x, double y, double z, float size, float alpha, float r, float g, float b,
            int sprite, boolean ground, int verts) {
    }

    /** One /particle: its first line ("Spawned ..." or "No particle made ..."), its ticks and its last line. */
    record Spawn(String header, List<Tick> ticks, String end) {
        boolean made() {
            return this.header.startsWith("Spawned ");
        }

        Tick first() {
            return this.ticks.get(0);
        }

        Tick last() {
            return this.ticks.get(this.ticks.size() - 1);
        }

        /** The tick n ticks before the last one. */
        Tick fromEnd(int n) {
            return this.ticks.get(this.ticks.size() - 1 - n);
        }

        /** Removed after its last tick, which ran at age == lifetime; every tick drew one quad. */
        int lifetime() {
            // The end line must name the age after the last tick: if the last tick ran at age 12,
            // it must read "removed at age 13". The header is used as the failure message.
            assertEquals("removed at age " + (this.last().age() + 1), this.end, this.header);
            this.ticks.forEach(tick -> assertEquals(4, tick.verts(), this.header));
            return this.last().age();
        }
    }

    private ParticleRun() {
    }

    /**
     * The host runs once with the joined lines as its input; the output is decoded only after run
     * returns, so the list holds every printed line.
     */
    static List<String> output(Path gameDir, String... lines) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        HostRunner.run(gameDir, new BufferedReader(new StringReader(String.join("\n", lines))),
                new PrintStream(bytes, true, StandardCharsets.UTF_8));
        return bytes.toString(StandardCharsets.UTF_8).lines().toList();
    }

    /**
     * Lines are split on single spaces. In a tick line, w[1] is the age, w[3] to w[5] the
     * position, w[7] the size, w[9] the alpha, w[11] to w[13] the colour, w[15] the sprite, w[17]
     * the ground flag and w[19] the vertex count.
     */
    static List<Spawn> spawns(Path gameDir, String... lines) throws Exception {
        List<Spawn> spawns = new ArrayList<>();
        String header = null;
        List<Tick> ticks = new ArrayList<>();
        for (String line : output(gameDir, lines)) {
            String[] w = line.split(" ");
            if (line.startsWith("Spawned ")) {
                header = line;
                // Each header starts a fresh tick list, so ticks from the previous spawn never
                // carry over into the next.
                ticks = new ArrayList<>();
            } else if (line.startsWith("No particle made")) {
                spawns.add(new Spawn(line, List.of(), line));
            } else if (line.startsWith("tick ")) {
                ticks.add(new Tick(Integer.parseInt(w[1]), Double.parseDouble(w[3]), Double.parseDouble(w[4]),
                        Double.parseDouble(w[5]), Float.parseFloat(w[7]), Float.parseFloat(w[9]),
                        Float.parseFloat(w[11]), Float.parseFloat(w[12]), Float.parseFloat(w[13]),
                        Integer.parseInt(w[15]), Boolean.parseBoolean(w[17]), Integer.parseInt(w[19])));
            } else if (line.startsWith("removed at age ") || line.startsWith("still alive")) {
                // Either ending closes the current spawn, and the end line lets a test tell
                // removal from a particle still alive.
                spawns.add(new Spawn(header, ticks, line));
            } else if (line.startsWith("[FAIL]")) {
                // A [FAIL] line becomes a spawn with no ticks; any other line, such as setblock
                // output, is ignored.
                spawns.add(new Spawn(line, List.of(), line));
            }
        }
        return spawns;
    }

    /** The single particle that the lines spawn. */
    static Spawn spawn(Path gameDir, String... lines) throws Exception {
        List<Spawn> spawns = spawns(gameDir, lines);
        // Unless exactly one spawn was parsed, the test fails and prints all of them; setblock
        // lines add none.
        assertEquals(1, spawns.size(), spawns.toString());
        return spawns.get(0);
    }
}

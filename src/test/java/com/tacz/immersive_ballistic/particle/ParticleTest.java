package com.tacz.immersive_ballistic.particle;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tacz.immersive_ballistic.particle.ParticleRun.Spawn;
import com.tacz.immersive_ballistic.particle.ParticleRun.Tick;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.ToDoubleFunction;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each particle class spawned by /particle in the host runner: options text, network round trip,
 * provider, then ticked and rendered until removed. Spawns happen at x 0.5, z 0.5.
 */
class ParticleTest {
    private static final double EPS = 0.006;

    @TempDir
    Path dir;

    private static String particle(String rest) {
        return "/particle immersive_ballistic:" + rest;
    }

    private Spawn spawnOnFloor(String rest) throws Exception {
        List<String> lines = new ArrayList<>(Arrays.asList(ParticleRun.FLOOR));
        lines.add(particle(rest));
        return ParticleRun.spawn(this.dir, lines.toArray(String[]::new));
    }

    private static void assertBetween(double min, double max, double value, String what) {
        assertTrue(value >= min - EPS && value <= max + EPS, what + " " + value + " not in [" + min + ", " + max + "]");
    }

    private static void assertNonDecreasing(List<Tick> ticks, ToDoubleFunction<Tick> value) {
        for (int i = 1; i < ticks.size(); i++) {
            assertTrue(value.applyAsDouble(ticks.get(i)) >= value.applyAsDouble(ticks.get(i - 1)) - EPS, ticks.get(i).toString());
        }
    }

    private static void assertColor(Tick tick, double r, double g, double b, double alpha) {
        assertArrayEquals(new double[]{r, g, b, alpha}, new double[]{tick.r(), tick.g(), tick.b(), tick.alpha()}, EPS, tick.toString());
    }

    /** Lands on the floor within a few ticks, then lies still where it landed. */
    private static void assertLandsAndStops(Spawn spawn) {
        int landed = 0;
        while (!spawn.ticks().get(landed).ground()) {
            landed++;
        }
        assertTrue(landed < 6, spawn.header());
        Tick rest = spawn.ticks().get(landed);
        assertEquals(64.0, rest.y(), EPS);
        for (Tick tick : spawn.ticks().subList(landed, spawn.ticks().size())) {
            assertTrue(tick.ground() && tick.x() == rest.x() && tick.y() == rest.y() && tick.z() == rest.z(), tick.toString());
        }
    }

    @Test
    void dustImpactGrowsThroughItsPhasesAndFadesOutOnItsLastFrame() throws Exception {
        List<Spawn> spawns = ParticleRun.spawns(this.dir,
                particle("impact_dust minecraft:stone 1 0.5 65 0.5 0 0 0"),
                particle("impact_dirt minecraft:dirt 1 0.5 65 0.5 0 0 0"),
                particle("impact_sand minecraft:sand 1 0.5 65 0.5 0 0 0"));
        float[] peakAlpha = {0.75F, 0.9F, 0.9F};
        for (int i = 0; i < 3; i++) {
            Spawn spawn = spawns.get(i);
            // The five phases make the lifetime: 1 + 2 + 5 + 5 + 7 ticks at least, 1 + 3 + 7 + 7 + 9 at most.
            assertBetween(20, 27, spawn.lifetime(), spawn.header());
            // The one impact tick starts at 0.7 of the peak alpha, the eruption at the peak.
            assertEquals(0.7 * peakAlpha[i], spawn.first().alpha(), EPS, spawn.header());
            assertEquals(peakAlpha[i], spawn.ticks().get(1).alpha(), EPS, spawn.header());
            assertEquals(0, spawn.last().alpha(), EPS);
            assertTrue(spawn.last().size() > 2 * spawn.first().size(), spawn.header());
            assertNonDecreasing(spawn.ticks(), Tick::sprite);
            // The last of 20 frames shows on the last tick.
            assertEquals(19, spawn.last().sprite());
        }
    }

    @Test
    void genericDustBurstsSwellsAndFadesWithinNineTicks() throws Exception {
        Spawn spawn = ParticleRun.spawn(this.dir, particle("generic_dust minecraft:stone 2 0.5 65 0.5 0 0 0"));
        assertBetween(7, 9, spawn.lifetime(), "lifetime");
        // Size 2 spans 0.5 to 1.4: half way on the one burst tick, then up to 4% past the top.
        assertEquals(0.95, spawn.first().size(), 0.002);
        assertBetween(0.45, 0.6, spawn.first().alpha(), "peak alpha");
        // The fade ends one tick short of t = 1: t = (fadeTicks - 1) / fadeTicks, for 3 or 4 fade ticks.
        double fromSize = (spawn.last().size() / 1.4 - 1) / 0.04;
        double t = Math.abs(fromSize - 2 / 3.0) < Math.abs(fromSize - 3 / 4.0) ? 2 / 3.0 : 3 / 4.0;
        assertEquals(t, fromSize, 0.02);
        assertEquals(spawn.first().alpha() * 0.85 * (1 - t * t), spawn.last().alpha(), 0.01);
        // Stone's map colour (0x707070) half way to 0.9.
        assertEquals(0.67, spawn.first().r(), EPS);
        assertNonDecreasing(spawn.ticks(), Tick::sprite);
    }

    @Test
    void genericPuffFadesInFromNothingAndOutOnItsLastFrame() throws Exception {
        Spawn spawn = ParticleRun.spawn(this.dir, particle("generic_puff minecraft:stone 1 0.5 65 0.5 0 0 0"));
        assertBetween(11, 16, spawn.lifetime(), "lifetime");
        assertTrue(spawn.first().alpha() > 0);
        spawn.ticks().forEach(tick -> assertBetween(0, 0.42, tick.alpha(), "alpha"));
        assertEquals(0, spawn.last().alpha(), EPS);
        assertEquals(0.45 * 1.15, spawn.last().size(), 0.002);
        // Stone's map colour (0x707070) 65% of the way to 0.95.
        assertEquals(0.77, spawn.first().g(), EPS);
        assertNonDecreasing(spawn.ticks(), Tick::sprite);
        // The last of 48 frames shows on the last tick.
        assertEquals(47, spawn.last().sprite());
    }

    @Test
    void explosionSmokeFlashesWarmThenDarkensAndSpreads() throws Exception {
        Spawn spawn = ParticleRun.spawn(this.dir, particle("explosion_smoke 0.5 65 0.5 0 0 0"));
        assertBetween(9, 12, spawn.lifetime(), "lifetime");
        // The first tick is the flash: warm, opaque, at size 0.3; the burst starts at the flash size, 0.6 x sizeVar.
        assertColor(spawn.first(), 1, 0.95, 0.7, 1);
        assertEquals(0.3, spawn.first().size(), EPS);
        double sizeVar = spawn.ticks().get(1).size() / 0.6;
        assertBetween(0.8, 1.2, sizeVar, "size factor");
        assertNonDecreasing(spawn.ticks(), Tick::size);
        // The fade ends one tick short of t = 1: t = (fadeTicks - 1) / fadeTicks, for 3 to 5 fade ticks.
        double t = Math.sqrt(1 - spawn.last().alpha() / 0.85);
        assertTrue(List.of(2 / 3.0, 3 / 4.0, 4 / 5.0).stream().anyMatch(end -> Math.abs(end - t) < 0.01), "fade t " + t);
        assertEquals(sizeVar * (2.5 + 0.7 * 0.3 * t), spawn.last().size(), 0.01);
        assertBetween(0.4 * (1 - 0.35 * t), 0.52 * (1 - 0.35 * t), spawn.last().r(), "final red");
        assertNonDecreasing(spawn.ticks(), Tick::sprite);
        // The last of 9 frames shows on the last tick.
        assertEquals(8, spawn.last().sprite());
    }

    @Test
    void smokeFadesInHoldsThenFadesOutOverItsLongLife() throws Exception {
        Spawn spawn = ParticleRun.spawn(this.dir, particle("smoke minecraft:air 1 0.5 65 0.5 0 0 0"));
        List<Tick> ticks = spawn.ticks();
        // 180 to 239 ticks, of which the runner shows 200.
        if (spawn.end().startsWith("removed")) {
            assertBetween(180, 200, spawn.lifetime(), "lifetime");
            assertEquals(0, spawn.last().alpha(), EPS);
        } else {
            assertEquals(200, ticks.size());
        }
        assertTrue(ticks.get(0).alpha() < 0.1);
        assertEquals(0.2, ticks.stream().mapToDouble(Tick::alpha).max().getAsDouble(), EPS);
        // From age 30 (t >= 30 / 239 > 0.12) it only fades; by age 180 little is left.
        assertNonDecreasing(ticks.subList(29, ticks.size()), tick -> -tick.alpha());
        assertTrue(ticks.get(179).alpha() < 0.1);
        assertNonDecreasing(ticks, Tick::size);
        assertEquals(0.94 / 0.82, ticks.get(ticks.size() - 1).size() / ticks.get(0).size(), 0.02);
        // One sprite for each half of its 180 to 239 ticks: the first before age 90, the second from age 120.
        ticks.stream().filter(tick -> tick.age() < 90).forEach(tick -> assertEquals(0, tick.sprite(), tick.toString()));
        ticks.stream().filter(tick -> tick.age() >= 120).forEach(tick -> assertEquals(1, tick.sprite(), tick.toString()));
    }

    @Test
    void debrisSmokeBurstsToItsPeakThenSpreadsToItsMaterialSizeAndFadesOut() throws Exception {
        List<Spawn> spawns = ParticleRun.spawns(this.dir,
                particle("debris_smoke_concrete minecraft:stone 1 0 64 0 0 0 0"),
                particle("debris_smoke_dirt minecraft:dirt 1 0 64 0 0 0 0"),
                particle("debris_smoke_sand minecraft:sand 1 0 64 0 0 0 0"));
        // Burst + expand + linger + fade ticks, at least and at most, then peak alpha and max size.
        int[][] lifetimes = {{36, 47}, {31, 44}, {26, 39}};
        float[] peakAlpha = {0.82F, 0.72F, 0.60F};
        float[] maxSize = {5.5F, 5.0F, 4.5F};
        for (int i = 0; i < 3; i++) {
            Spawn spawn = spawns.get(i);
            assertBetween(lifetimes[i][0], lifetimes[i][1], spawn.lifetime(), spawn.header());
            assertEquals(peakAlpha[i], spawn.first().alpha(), EPS, spawn.header());
            assertEquals(0, spawn.last().alpha(), EPS, spawn.header());
            assertEquals(maxSize[i], spawn.last().size(), EPS, spawn.header());
            assertNonDecreasing(spawn.ticks(), Tick::sprite);
            // The last of 24 frames shows on the last tick.
            assertEquals(23, spawn.last().sprite(), spawn.header());
        }
    }

    @Test
    void gunSmokeRisesGrowingLinearlyAndFadesOut() throws Exception {
        Spawn spawn = ParticleRun.spawn(this.dir, particle("muzzle_flash 1.5 0.5 65 0.5 0 0.05 0"));
        assertTrue(spawn.header().endsWith("render type PARTICLE_SHEET_TRANSLUCENT"), spawn.header());
        assertBetween(18, 29, spawn.lifetime(), "lifetime");
        assertNonDecreasing(spawn.ticks(), Tick::size);
        // The end size is 0.18 x 1.5 above the start size, reached on the last tick.
        assertBetween(0.38 * 1.5, 0.48 * 1.5, spawn.last().size(), "end size");
        assertEquals(0.27 * (1 - 1.0 / spawn.ticks().size()), spawn.last().size() - spawn.first().size(), 0.002);
        assertBetween(0.18, 0.28, spawn.first().alpha(), "peak alpha");
        assertEquals(0, spawn.last().alpha(), EPS);
        assertNonDecreasing(spawn.ticks(), Tick::y);
    }

    @Test
    void heavyGunSmokeHoldsItsAlphaThenFadesWhileSwelling() throws Exception {
        Spawn spawn = ParticleRun.spawn(this.dir, particle("muzzle_flash_1 1 0.5 65 0.5 0 0.05 0"));
        int lifetime = spawn.lifetime();
        assertBetween(22, 34, lifetime, "lifetime");
        assertBetween(0.35, 0.55, spawn.first().alpha(), "peak alpha");
        for (Tick tick : spawn.ticks()) {
            if (tick.age() < 0.25 * lifetime) {
                assertEquals(spawn.first().alpha(), tick.alpha(), EPS);
            }
        }
        assertEquals(0, spawn.last().alpha(), EPS);
        assertNonDecreasing(spawn.ticks(), Tick::size);
        // 1.14 times the peak size, itself 0.8 to 0.95.
        assertBetween(0.8 * 1.14, 0.95 * 1.14, spawn.last().size(), "end size");
    }

    @Test
    void muzzleSmokeAnimatesThroughItsFramesAsItGrowsAndFades() throws Exception {
        Spawn spawn = ParticleRun.spawn(this.dir, particle("muzzle_smoke 2.0 0 65 0 0 0.05 0"));
        assertBetween(10, 12, spawn.lifetime(), "lifetime");
        assertBetween(0.7, 0.9, spawn.first().alpha(), "peak alpha");
        assertEquals(0, spawn.last().alpha(), EPS);
        assertNonDecreasing(spawn.ticks(), Tick::size);
        assertBetween(2.25, 2.875, spawn.last().size(), "end size");
        assertNonDecreasing(spawn.ticks(), Tick::sprite);
        // The last of 16 frames shows on the last tick.
        assertEquals(15, spawn.last().sprite());
    }

    @Test
    void metalSparkCoolsAndShrinksAwayOrDiesOnTouchingGround() throws Exception {
        List<Spawn> spawns = ParticleRun.spawns(this.dir, particle("metal_spark 0.5 70 0.5 0 0 0"),
                "/setblock 0 64 0 minecraft:stone", particle("metal_spark 0.5 64.5 0.5 0 0 0"));
        Spawn air = spawns.get(0);
        assertBetween(5, 12, air.lifetime(), "lifetime");
        assertColor(air.last(), 1, 0.4, 0, 1);
        assertEquals(0, air.last().size(), EPS);
        // It swells over the first fifth of its life, then shrinks to nothing.
        int largest = 0;
        for (int i = 0; i < air.ticks().size(); i++) {
            largest = air.ticks().get(i).size() > air.ticks().get(largest).size() ? i : largest;
        }
        assertNonDecreasing(air.ticks().subList(0, largest + 1), Tick::size);
        assertNonDecreasing(air.ticks().subList(largest, air.ticks().size()), tick -> -tick.size());
        // Stuck in the stone, its first downward step is stopped: removed at once, long before its lifetime of 5.
        Spawn stuck = spawns.get(1);
        assertTrue(stuck.end().matches("removed at age [1-4]"), stuck.end());
        stuck.ticks().forEach(tick -> assertFalse(tick.ground()));
    }

    @Test
    void debrisLandsOnTheStoneStopsAndFadesOverFiveTicks() throws Exception {
        Spawn spawn = spawnOnFloor("debris minecraft:stone 1 0.5 64 0.5 0 0.2 0");
        assertBetween(20, 39, spawn.lifetime(), "lifetime");
        assertLandsAndStops(spawn);
        for (int i = 0; i < 5; i++) {
            assertEquals(0.2 * i, spawn.fromEnd(i).alpha(), EPS);
        }
        // Stone has no tint: its map colour 0x707070, give or take 0.05.
        assertBetween(0.44 - 0.05, 0.44 + 0.05, spawn.first().r(), "red");
    }

    @Test
    void glassShardLandsStopsAndFadesOverSixTicks() throws Exception {
        Spawn spawn = spawnOnFloor("glass_shard minecraft:glass 1 0.5 64 0.5 0 0.2 0");
        assertTrue(spawn.header().endsWith("render type IMMERSIVE_BALLISTIC_BLOCK_FRAGMENT"), spawn.header());
        assertBetween(15, 34, spawn.lifetime(), "lifetime");
        assertLandsAndStops(spawn);
        assertBetween(0.7, 1.0, spawn.first().alpha(), "base alpha");
        assertEquals(spawn.first().alpha() / 2, spawn.fromEnd(3).alpha(), 0.01);
        assertEquals(0, spawn.last().alpha(), EPS);
    }

    @Test
    void woodLogLandsStopsAndFadesOverFiveTicks() throws Exception {
        Spawn spawn = spawnOnFloor("wood_log minecraft:oak_log 1 0.5 64 0.5 0 0.2 0");
        assertTrue(spawn.header().endsWith("render type IMMERSIVE_BALLISTIC_BLOCK_FRAGMENT"), spawn.header());
        assertBetween(20, 39, spawn.lifetime(), "lifetime");
        assertLandsAndStops(spawn);
        assertEquals(0.2, spawn.fromEnd(1).alpha(), EPS);
        assertEquals(0, spawn.last().alpha(), EPS);
    }

    @Test
    void woodPlanksLandStopAndFadeOverFiveTicks() throws Exception {
        Spawn spawn = spawnOnFloor("wood_planks minecraft:oak_planks 1 0.5 64 0.5 0 0.2 0");
        assertTrue(spawn.header().endsWith("render type IMMERSIVE_BALLISTIC_BLOCK_FRAGMENT"), spawn.header());
        assertBetween(20, 39, spawn.lifetime(), "lifetime");
        assertLandsAndStops(spawn);
        assertEquals(0.2, spawn.fromEnd(1).alpha(), EPS);
        assertEquals(0, spawn.last().alpha(), EPS);
    }

    @Test
    void leafTakesTheLeavesTintAndFadesOverEightTicks() throws Exception {
        Spawn spawn = ParticleRun.spawn(this.dir, particle("leaf minecraft:oak_leaves 0.5 70 0.5 0 0 0"));
        // At most 25 + 24 ticks; a sway that cancels the drift counts as blocked and leaves 3 more.
        assertBetween(1, 49, spawn.lifetime(), "lifetime");
        // The oak leaves tint 0x77AB2F, give or take 0.04 a channel.
        Tick first = spawn.first();
        assertBetween(0.467 - 0.04, 0.467 + 0.04, first.r(), "red");
        assertBetween(0.671 - 0.04, 0.671 + 0.04, first.g(), "green");
        assertBetween(0.184 - 0.04, 0.184 + 0.04, first.b(), "blue");
        assertEquals(0.25, spawn.fromEnd(2).alpha(), EPS);
        assertEquals(0, spawn.last().alpha(), EPS);
    }

    @Test
    void fabricTakesTheWoolColourAndFadesFromThreeQuartersOverEightTicks() throws Exception {
        Spawn spawn = ParticleRun.spawn(this.dir, particle("fabric minecraft:white_wool 0.5 70 0.5 0 0 0"));
        // At most 20 + 14 ticks; a sway that cancels the drift counts as blocked and leaves 3 more.
        assertBetween(1, 34, spawn.lifetime(), "lifetime");
        // Wool has no tint: its map colour, white, less up to 0.05 a channel.
        for (float channel : new float[]{spawn.first().r(), spawn.first().g(), spawn.first().b()}) {
            assertBetween(0.95, 1, channel, "channel");
        }
        spawn.ticks().forEach(tick -> assertBetween(0, 0.75, tick.alpha(), "alpha"));
        assertEquals(0.75 * 2 / 8, spawn.fromEnd(2).alpha(), EPS);
        assertEquals(0, spawn.last().alpha(), EPS);
    }

    @Test
    void airAndMovingPistonMakeNoBlockParticle() throws Exception {
        List<String> lines = new ArrayList<>();
        for (String type : List.of("debris", "glass_shard", "wood_log", "wood_planks")) {
            lines.add(particle(type + " minecraft:air 1 0.5 65 0.5 0 0 0"));
            lines.add(particle(type + " minecraft:moving_piston 1 0.5 65 0.5 0 0 0"));
        }
        lines.add(particle("fabric minecraft:air 0.5 65 0.5 0 0 0"));
        lines.add(particle("fabric minecraft:moving_piston 0.5 65 0.5 0 0 0"));
        lines.add(particle("leaf minecraft:air 0.5 65 0.5 0 0 0"));
        // The leaf provider checks only for air, and dust falls back to its material colour.
        lines.add(particle("leaf minecraft:moving_piston 0.5 65 0.5 0 0 0"));
        lines.add(particle("impact_dust minecraft:air 1 0.5 65 0.5 0 0 0"));
        List<Spawn> spawns = ParticleRun.spawns(this.dir, lines.toArray(String[]::new));
        assertEquals(lines.size(), spawns.size());
        for (int i = 0; i < spawns.size(); i++) {
            assertEquals(i >= spawns.size() - 2, spawns.get(i).made(), lines.get(i));
        }
    }
}

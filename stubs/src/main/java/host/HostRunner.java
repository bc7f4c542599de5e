// Stand-in for the game's loader and server console (Forge's mod loading, the config tracker and the dedicated
// server's command input): starts the mod in a game directory and runs commands read line by line.
package host;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.mojang.brigadier.CommandDispatcher;
import com.tacz.immersive_ballistic.ImmersiveBallistic;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.RegisterEvent;

public final class HostRunner {
    /** A line starting with this runs as a player of permission level 0. */
    public static final String PLAYER_PREFIX = "@player ";

    private HostRunner() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: host.HostRunner <game dir>   (commands on standard input)");
            System.exit(2);
        }
        run(Path.of(args[0]), new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), System.out);
    }

    public static void run(Path gameDir, BufferedReader in, PrintStream out) throws Exception {
        // 1. Paths; a fresh game bus and no configs left from an earlier run in this JVM.
        gameDir = gameDir.toAbsolutePath();
        FMLPaths.setGameDir(gameDir);
        Files.createDirectories(FMLPaths.CONFIGDIR.get());
        MinecraftForge.EVENT_BUS = new EventBus();
        List<ModConfig> configs = ModLoadingContext.get().getConfigs();
        configs.forEach(config -> config.spec().setConfig(null));
        configs.clear();

        // 2. Construction and the mod's event-bus subscribers (client and server ones: this host is both).
        IEventBus modBus = new EventBus();
        new ImmersiveBallistic(new FMLJavaModLoadingContext(modBus));
        registerSubscribers(modBus);

        // 3. Registration: other mods' blocks, then every DeferredRegister.
        Path blocksFile = gameDir.resolve("blocks.txt");
        if (Files.exists(blocksFile)) {
            registerBlocks(Files.readAllLines(blocksFile));
        }
        modBus.post(new RegisterEvent());

        // 4. Configs, written with defaults and comments when missing or incomplete.
        for (ModConfig config : configs) {
            Path file = FMLPaths.CONFIGDIR.get().resolve(config.fileName());
            Files.createDirectories(file.getParent());
            try (CommentedFileConfig fileConfig = CommentedFileConfig.builder(file, TomlFormat.instance())
                    .preserveInsertionOrder().build()) {
                fileConfig.load();
                if (config.spec().correct(fileConfig)) {
                    fileConfig.save();
                }
                // The spec holds a copy, so later edits to the file are not seen; Forge's config
                // tracker watches the file and reloads it. No ModConfigEvent.Loading is posted
                // from here once the values are set, unlike Forge.
                config.spec().setConfig(CommentedConfig.copy(fileConfig));
            }
        }

        // 5. Common setup and its main-thread work.
        FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
        modBus.post(setup);
        setup.runEnqueuedWork();

        // 6. Client registration.
        ClientHost client = ClientHost.start(modBus);

        // 7. Commands.
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));

        // 8. The console.
        String line;
        while ((line = in.readLine()) != null) {
            line = line.strip();
            boolean player = line.startsWith(PLAYER_PREFIX);
            String command = player ? line.substring(PLAYER_PREFIX.length()).strip() : line;
            if (command.startsWith("/")) {
                command = command.substring(1);
            }
            if (command.isEmpty()) {
                continue;
            }
            if (!player && command.equals("stop")) {
                break;
            }
            CommandSourceStack source = new CommandSourceStack(player ? 0 : 4,
                    message -> out.println(message.getString()),
                    message -> out.println("[FAIL] " + message.getString()));
            try {
                // Client commands (/particle, /setblock) need permission 2, so a player only reaches the dispatcher.
                if (player || !client.run(command, out)) {
                    dispatcher.execute(command, source);
                }
            } catch (Exception e) {
                out.println("[FAIL] " + (e.getMessage() != null ? e.getMessage() : e.toString()));
            }
        }
    }

    private static void registerSubscribers(IEventBus modBus) throws Exception {
        Path codeSource = Path.of(ImmersiveBallistic.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        try (FileSystem jar = Files.isDirectory(codeSource) ? null : FileSystems.newFileSystem(codeSource)) {
            Path root = jar == null ? codeSource : jar.getPath("/");
            Path modPackage = root.resolve("com/tacz/immersive_ballistic");
            List<Path> classFiles;
            try (Stream<Path> files = Files.walk(modPackage)) {
                classFiles = files.filter(file -> file.toString().endsWith(".class")).sorted().toList();
            }
            for (Path file : classFiles) {
                String relative = root.relativize(file).toString();
                String name = relative.substring(0, relative.length() - ".class".length()).replace('/', '.');
                Class<?> type = Class.forName(name, false, ImmersiveBallistic.class.getClassLoader());
                // Only the annotation's bus is read. Its modid and its value (the sides to load
                // on) are ignored, so every annotated class under the package is registered.
                // Forge's loader registers a class only for its own mod id and the current side.
                Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
                if (subscriber != null) {
                    (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
                }
            }
        }
    }

    /** One "namespace:path sound" a line, standing in for other installed mods' blocks. */
    private static void registerBlocks(List<String> lines) {
        for (String line : lines) {
            if (line.isBlank()) {
                continue;
            }
            String[] parts = line.strip().split("\\s+");
            ResourceLocation id = parts.length == 2 ? ResourceLocation.tryParse(parts[0]) : null;
            SoundType sound = parts.length == 2 ? SoundType.byName(parts[1]) : null;
            if (id == null || sound == null) {
                throw new IllegalArgumentException("blocks.txt: expected 'namespace:path sound', got '" + line + "'");
            }
            BuiltInRegistries.f_256975_.register(id, new Block(sound, MapColor.STONE, true));
        }
    }
}

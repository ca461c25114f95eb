package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.locale.Language;
import net.minecraft.sounds.SoundSource;

/**
 * Stand-in for the game's start and for Fabric Loader: makes the client for --gameDir, calls the
 * entrypoints of every fabric.mod.json on the classpath, runs the client thread and hands it the
 * player's typed commands, one a line, until "quit" or the end of input.
 */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        int gameDirectoryIndex = List.of(args).indexOf("--gameDir");
        Minecraft client = start(new File(gameDirectoryIndex >= 0 ? args[gameDirectoryIndex + 1] : "."));
        Thread clientThread = Thread.ofPlatform().name("Render thread").start(client::run);

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null && !line.strip().equals("quit"); line = input.readLine()) {
            String command = line.strip();
            if (!command.isEmpty()) {
                client.execute(() -> command(client, command));
            }
        }
        client.execute(client::stop);
        clientThread.join();
        System.exit(0);
    }

    /**
     * Makes the client and loads the mods: every main entrypoint first, then every client one.
     */
    public static Minecraft start(File gameDirectory) throws IOException {
        // A game started again in the same JVM, as tests do, keeps nothing of the one before.
        Event.clearAll();
        gameDirectory.mkdirs();
        Minecraft client = new Minecraft(gameDirectory);
        Language.loadDefault();

        List<JsonObject> mods = new ArrayList<>();
        for (URL modJson : Collections.list(Main.class.getClassLoader().getResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(modJson.openStream(), StandardCharsets.UTF_8)) {
                mods.add(JsonParser.parseReader(reader).getAsJsonObject());
            }
        }
        for (String kind : List.of("main", "client")) {
            for (JsonObject mod : mods) {
                JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
                if (entrypoints == null || !entrypoints.has(kind)) {
                    continue;
                }
                // Each entrypoint must be a plain class name with a public no-argument
                // constructor; Fabric Loader also accepts the object form with an adapter and
                // member references, which this stub does not.
                for (JsonElement entrypoint : entrypoints.getAsJsonArray(kind)) {
                    Object instance = newInstance(entrypoint.getAsString());
                    if (kind.equals("main")) {
                        ((ModInitializer) instance).onInitialize();
                    } else {
                        ((ClientModInitializer) instance).onInitializeClient();
                    }
                }
            }
        }
        return client;
    }

    /**
     * Carries out one typed command; runs on the client thread.
     */
    public static void command(Minecraft client, String line) {
        String[] words = line.strip().split("\\s+", 2);
        String argument = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "join" -> {
                if (client.player == null) {
                    client.player = new LocalPlayer();
                }
            }
            case "leave" -> {
                if (client.player != null) {
                    ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(client.player.connection, client);
                    client.player = null;
                }
            }
            case "key" -> pressKey(client, argument);
            case "esc" -> {
                if (client.screen == null) {
                    client.setScreen(new PauseScreen());
                } else {
                    // Every open screen closes here, unlike the game, which closes a screen on
                    // Escape only when its shouldCloseOnEsc allows it.
                    client.screen.onClose();
                }
            }
            case "click" -> click(client, argument.strip());
            case "screen" -> screenText(client).forEach(System.out::println);
            case "hud" -> hudText(client).forEach(System.out::println);
            case "volume" -> setVolume(client, argument);
            case "status" -> System.out.println("vanilla music: " + (client.getMusicManager().isPlayingMusic() ? "playing" : "silent"));
            case "quit" -> client.stop();
            default -> System.out.println("unknown command: " + line);
        }
    }

    /**
     * The open screen: its title, then what it draws, its widgets first.
     */
    public static List<String> screenText(Minecraft client) {
        Screen screen = client.screen;
        if (screen == null) {
            return List.of("no screen is open");
        }
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(screen.width);
        screen.extractRenderState(graphics, 0, 0, 1.0F);
        List<String> lines = new ArrayList<>(List.of("== " + screen.getTitle().getString()));
        graphics.drawn().forEach(text -> lines.add("  " + text));
        return lines;
    }

    public static List<String> hudText(Minecraft client) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(Minecraft.GUI_WIDTH);
        HudElementRegistry.extractAll(graphics, DeltaTracker.ONE);
        return graphics.drawn().isEmpty() ? List.of("the HUD shows nothing") : graphics.drawn();
    }

    private static void pressKey(Minecraft client, String name) {
        if (client.screen != null) {
            // As in the game, key mappings do not fire while a screen is open.
            System.out.println("a screen is open: it takes the key");
            return;
        }
        final int keyCode;
        try {
            keyCode = InputConstants.class.getField("KEY_" + name.toUpperCase(Locale.ROOT)).getInt(null);
        } catch (ReflectiveOperationException exception) {
            System.out.println("unknown key: " + name);
            return;
        }
        client.options.keyMappings.forEach(mapping -> mapping.click(keyCode));
    }

    /**
     * Presses the widget whose label is LABEL, else the first whose label starts with it.
     */
    private static void click(Minecraft client, String label) {
        if (client.screen == null) {
            System.out.println("no screen is open");
            return;
        }
        List<AbstractWidget> widgets = List.copyOf(client.screen.children());
        Optional<AbstractWidget> widget = widgets.stream().filter(candidate -> label(candidate).equals(label)).findFirst()
                .or(() -> widgets.stream().filter(candidate -> label(candidate).startsWith(label)).findFirst());
        if (widget.isEmpty()) {
            System.out.println("no button: " + label);
        } else if (!widget.get().active) {
            System.out.println("inactive: " + label(widget.get()));
        } else {
            widget.get().onClick();
        }
    }

    private static String label(AbstractWidget widget) {
        return widget.getMessage().getString().strip();
    }

    private static void setVolume(Minecraft client, String argument) {
        String[] parts = argument.split("\\s+");
        try {
            SoundSource source = SoundSource.valueOf(parts[0].toUpperCase(Locale.ROOT));
            client.options.getSoundSourceOptionInstance(source).set(Double.parseDouble(parts[1]));
        } catch (IllegalArgumentException | IndexOutOfBoundsException exception) {
            System.out.println("usage: volume master|music 0.0-1.0");
        }
    }

    private static Object newInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Could not create entrypoint " + className, exception);
        }
    }
}

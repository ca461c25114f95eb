package net.minecraft.client;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;

/**
 * Stand-in for the game client: no world, no rendering, no network. It runs the client thread at 20
 * ticks a second, opens screens and keeps the player, the options and the background music.
 */
public class Minecraft {
    /**
     * A 1920×1080 window at GUI scale 3.
     */
    public static final int GUI_WIDTH = 640;
    public static final int GUI_HEIGHT = 360;

    private static final long TICK_NANOS = TimeUnit.MILLISECONDS.toNanos(50L);

    private static Minecraft instance;

    public final File gameDirectory;
    public final Options options = new Options();
    public final Font font = new Font();
    public LocalPlayer player;
    public Screen screen;

    private final SoundManager soundManager = new SoundManager();
    private final MusicManager musicManager = new MusicManager(this.soundManager);
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private volatile boolean running = true;

    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /**
     * Runs the task on the client thread at the next tick.
     */
    public void execute(Runnable task) {
        this.tasks.add(task);
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        // Unlike the game's setScreen, this one calls no removed() on the screen it replaces, and
        // a null screen simply leaves none open, where the game would open its title screen when
        // no world is loaded.
        if (screen != null) {
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
            ScreenEvents.AFTER_INIT.invoker().afterInit(this, screen, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    public MusicManager getMusicManager() {
        return this.musicManager;
    }

    public SoundManager getSoundManager() {
        return this.soundManager;
    }

    public void tick() {
        for (Runnable task = this.tasks.poll(); task != null; task = this.tasks.poll()) {
            task.run();
        }
        // END_CLIENT_TICK fires here before the screen and the music tick, whereas in Fabric it
        // comes at the very end of the game's tick.
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        Screen openScreen = this.screen;
        if (openScreen != null) {
            openScreen.tick();
            ScreenEvents.afterTick(openScreen).invoker().afterTick(openScreen);
        }
        this.musicManager.tick();
    }

    /**
     * The client thread's loop; it ends after stop().
     */
    public void run() {
        long nextTick = System.nanoTime();
        while (this.running) {
            this.tick();
            nextTick += TICK_NANOS;
            LockSupport.parkNanos(nextTick - System.nanoTime());
        }
    }

    public void stop() {
        if (this.running) {
            this.running = false;
            ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(this);
        }
    }
}

/*
 * Wires the client side of the mod together at startup. It builds the scanner and playback
 * controller for the game directory's music folder, attaches the HUD overlay, pause-menu player,
 * keybinds and vanilla-music bridge, and starts a folder watcher. Every library reload, whether
 * initial, manual or from the watcher, goes through requestReload: it waits on a scheduler, scans
 * on a separate single-thread executor and applies the result back on the client thread. A shared
 * generation counter lets only the newest scan take effect, and close() shuts everything down when
 * the client stops.
 */
package dev.pritetra.tunebox.client;

import dev.pritetra.tunebox.TuneBox;
import dev.pritetra.tunebox.audio.JavaxAudioBackend;
import dev.pritetra.tunebox.audio.PlaybackController;
import dev.pritetra.tunebox.audio.PlaybackListener;
import dev.pritetra.tunebox.client.audio.MinecraftMusicBridge;
import dev.pritetra.tunebox.client.input.Keybinds;
import dev.pritetra.tunebox.client.ui.NowPlayingOverlay;
import dev.pritetra.tunebox.client.ui.PauseMiniPlayer;
import dev.pritetra.tunebox.library.LibraryScanner;
import dev.pritetra.tunebox.library.LibraryWatcher;
import dev.pritetra.tunebox.library.Track;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class TuneBoxClient implements ClientModInitializer {
	/**
	 * Debounce window for watcher-triggered reloads; manual and initial reloads are scheduled with
	 * no delay.
	 */
	private static final long HOT_RELOAD_DELAY_MILLIS = 500L;

	/**
	 * Scans run one at a time on this executor, so a later scan never overlaps an earlier one.
	 */
	private final ExecutorService libraryExecutor = Executors.newSingleThreadExecutor(Thread.ofVirtual()
			.name("tunebox-library-scan-", 0L)
			.factory());
	private final ScheduledExecutorService reloadScheduler = Executors.newSingleThreadScheduledExecutor(Thread.ofVirtual()
			.name("tunebox-library-reload-", 0L)
			.factory());
	/**
	 * Incremented for each scan submitted and once more on close; a scan result is applied only if
	 * its number is still the latest.
	 */
	private final AtomicLong scanGeneration = new AtomicLong();
	private Minecraft client;
	private LibraryScanner libraryScanner;
	private LibraryWatcher libraryWatcher;
	private PlaybackController playbackController;
	/**
	 * The scheduled reload that has not started yet, replaced on each request and read under this
	 * object's lock together with closed.
	 */
	private ScheduledFuture<?> pendingReload;
	/**
	 * The last applied scan result, kept only to tell whether an automatic reload found any
	 * change.
	 */
	private List<Track> loadedTracks = List.of();
	private boolean closed;

	@Override
	public void onInitializeClient() {
		client = Minecraft.getInstance();
		Path musicDirectory = client.gameDirectory.toPath().resolve("music");
		libraryScanner = new LibraryScanner(musicDirectory);
		playbackController = new PlaybackController(new JavaxAudioBackend());

		NowPlayingOverlay nowPlayingOverlay = new NowPlayingOverlay();
		nowPlayingOverlay.register();
		playbackController.addListener(nowPlayingOverlay);
		playbackController.addListener(new PlaybackListener() {
			@Override
			public void onPlaybackFailed(Track track, Throwable error) {
				TuneBox.LOGGER.error("Could not play {}", track.path(), error);
				// The chat message is queued onto the client thread through client.execute rather
				// than sent from the listener's calling thread.
				client.execute(() -> send(Component.translatable("message.tunebox.playback_failed", track.displayName())));
			}
		});

		// One shared action for the pause-menu player, the library screen and the reload key, so
		// all of them go through the same debounce and generation checks.
		Runnable reloadLibrary = () -> requestReload(ReloadReason.MANUAL);
		PauseMiniPlayer pauseMiniPlayer = new PauseMiniPlayer(
				playbackController,
				reloadLibrary
		);
		pauseMiniPlayer.register();
		new Keybinds(playbackController, reloadLibrary, () -> pauseMiniPlayer.openLibrary(client, client.screen)).register();
		new MinecraftMusicBridge(playbackController).register();
		startLibraryWatcher(musicDirectory);
		requestReload(ReloadReason.INITIAL);

		ClientPlayConnectionEvents.DISCONNECT.register((handler, disconnectedClient) -> {
			TuneBox.LOGGER.info("Stopping playback because the client left the world");
			playbackController.stop();
		});
		ClientLifecycleEvents.CLIENT_STOPPING.register(ignored -> close());
	}

	private void startLibraryWatcher(Path musicDirectory) {
		libraryWatcher = new LibraryWatcher(
				musicDirectory,
				() -> requestReload(ReloadReason.AUTOMATIC)
		);
		try {
			libraryWatcher.start();
			TuneBox.LOGGER.info("Watching {} for music library changes", musicDirectory);
		} catch (IOException exception) {
			// A watcher that fails to start is only logged; initial and manual reloads still work
			// without it.
			TuneBox.LOGGER.error("Could not watch {} for music library changes", musicDirectory, exception);
		}
	}

	/**
	 * Synchronized with close() so that closed and pendingReload are read and replaced under one
	 * lock. Each call cancels the reload still waiting, so a burst of automatic requests yields a
	 * single scan 500 ms after the last one. cancel(false) leaves an already running submitScan
	 * alone, and that task only queues a scan.
	 */
	private synchronized void requestReload(ReloadReason reason) {
		if (closed) {
			return;
		}
		if (pendingReload != null) {
			pendingReload.cancel(false);
		}
		long delay = reason == ReloadReason.AUTOMATIC ? HOT_RELOAD_DELAY_MILLIS : 0L;
		pendingReload = reloadScheduler.schedule(() -> submitScan(reason), delay, TimeUnit.MILLISECONDS);
	}

	/**
	 * Takes a new generation number before queueing, so results from earlier scans are discarded
	 * once this one exists. For example, if scan 4 is requested before scan 3's result is applied,
	 * applyScan sees 3 against a counter of 4 and drops it.
	 */
	private void submitScan(ReloadReason reason) {
		long generation = scanGeneration.incrementAndGet();
		libraryExecutor.execute(() -> {
			try {
				List<Track> tracks = libraryScanner.scan();
				client.execute(() -> applyScan(generation, reason, tracks));
			} catch (IOException exception) {
				client.execute(() -> applyScanFailure(generation, reason, exception));
			}
		});
	}

	/**
	 * Runs on the client thread. Manual reloads always report the track count, automatic ones only
	 * when the list differs from the last applied one, and the initial load stays silent.
	 */
	private void applyScan(long generation, ReloadReason reason, List<Track> tracks) {
		if (closed || generation != scanGeneration.get()) {
			return;
		}
		boolean changed = !tracks.equals(loadedTracks);
		loadedTracks = tracks;
		playbackController.setLibrary(tracks);
		TuneBox.LOGGER.info("Found {} supported track(s) in {}", tracks.size(), libraryScanner.musicDirectory());
		if (reason == ReloadReason.MANUAL || (reason == ReloadReason.AUTOMATIC && changed)) {
			send(Component.translatable("message.tunebox.library_reloaded", tracks.size()));
		}
	}

	/**
	 * A failed scan leaves the previous library in place; a failure during the initial load is
	 * only logged.
	 */
	private void applyScanFailure(long generation, ReloadReason reason, IOException exception) {
		if (closed || generation != scanGeneration.get()) {
			return;
		}
		TuneBox.LOGGER.error("Could not scan {}", libraryScanner.musicDirectory(), exception);
		if (reason != ReloadReason.INITIAL) {
			send(Component.translatable("message.tunebox.library_reload_failed"));
		}
	}

	/**
	 * Drops the message when there is no player, such as before a world is joined.
	 */
	private void send(Component message) {
		if (client.player != null) {
			client.player.sendSystemMessage(Component.literal("[TuneBox] ").append(message));
		}
	}

	/**
	 * Runs at most once. Setting closed and bumping the generation makes any scan still in flight
	 * discard its result, and shutdownNow interrupts whatever the executors are still running.
	 */
	private synchronized void close() {
		if (closed) {
			return;
		}
		closed = true;
		scanGeneration.incrementAndGet();
		if (pendingReload != null) {
			pendingReload.cancel(false);
		}
		if (libraryWatcher != null) {
			libraryWatcher.close();
		}
		if (playbackController != null) {
			playbackController.close();
		}
		reloadScheduler.shutdownNow();
		libraryExecutor.shutdownNow();
	}

	/**
	 * Decides both the delay in requestReload and which outcomes are reported in chat.
	 */
	private enum ReloadReason {
		INITIAL,
		AUTOMATIC,
		MANUAL
	}
}

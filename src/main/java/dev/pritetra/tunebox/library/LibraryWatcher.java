/*
 * Watches the music folder tree on one virtual thread and calls the change listener when something
 * that can alter the library happens. start registers every existing folder with a WatchService
 * and launches the loop. The loop registers folders created later and counts overflow, any event
 * on a supported audio file, and the deletion of a known folder as a change. close ends the loop
 * by closing the service, which wakes the blocked take. The listener runs on the watcher thread,
 * at most once per batch of events from one folder.
 */
package dev.pritetra.tunebox.library;

import dev.pritetra.tunebox.TuneBox;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

public final class LibraryWatcher implements AutoCloseable {
    private final Path musicDirectory;
    private final Runnable changeListener;
    /**
     * A single-thread executor, so the first thread is named "tunebox-library-watch-0" and batches
     * are handled one at a time.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(Thread.ofVirtual()
            .name("tunebox-library-watch-", 0)
            .factory());
    // Registered folders, so that a folder moved out of the tree, which only its parent reports
    // by name, still counts as a change.
    private final Set<Path> watchedDirectories = new HashSet<>();

    private WatchService watchService;
    /**
     * volatile so the value written by close on another thread is seen by the loop condition and
     * by the error handler.
     */
    private volatile boolean running;

    public LibraryWatcher(Path musicDirectory, Runnable changeListener) {
        this.musicDirectory = musicDirectory.toAbsolutePath().normalize();
        this.changeListener = Objects.requireNonNull(changeListener, "changeListener");
    }

    public synchronized void start() throws IOException {
        if (this.running) return;

        Files.createDirectories(this.musicDirectory);
        // The tree is registered before running is set and the loop starts, so take never meets a
        // null service and the while check is already true.
        this.watchService = FileSystems.getDefault().newWatchService();
        registerTree(this.musicDirectory);
        this.running = true;
        executor.execute(this::watchLoop);
    }

    private void watchLoop() {
        try {
            while (running) {
                // Blocks until a folder has events; closing the service makes this throw
                // ClosedWatchServiceException, which ends the loop.
                WatchKey key = this.watchService.take();
                Path watchedDirectory = (Path) key.watchable();
                boolean changed = false;

                for (WatchEvent<?> event : key.pollEvents()) {
                    if (event.kind() == StandardWatchEventKinds.OVERFLOW) {
                        changed = true;
                        continue;
                    }

                    // Event contexts are names relative to the watched folder, so they are
                    // resolved against it.
                    Path changedPath = watchedDirectory.resolve((Path) event.context());
                    // A new folder has its whole subtree registered, because files or subfolders
                    // may already exist by the time the event arrives. The folder counts as a
                    // change either way.
                    if (event.kind() == StandardWatchEventKinds.ENTRY_CREATE && Files.isDirectory(changedPath)) {
                        try {
                            registerTree(changedPath);
                        } catch (IOException | UncheckedIOException vanished) {
                            // The folder went before its walk ended; the watch goes on.
                        }
                        changed = true;
                    } else if (LibraryScanner.isSupported(changedPath)
                            || event.kind() == StandardWatchEventKinds.ENTRY_DELETE && this.watchedDirectories.remove(changedPath)) {
                        changed = true;
                    }
                }

                // The key must be reset after each batch or it gets no further events; false means
                // its folder is gone and is no longer watched.
                if (!key.reset()) {
                    TuneBox.LOGGER.debug("Stopped watching removed directory {}", watchedDirectory);
                }

                if (changed) {
                    this.changeListener.run();
                }
            }
        } catch (ClosedWatchServiceException expected) {
            // The watcher was closed during shutdown.
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
        } catch (RuntimeException exception) {
            // Once close has cleared running, exceptions caused by the shutdown are dropped
            // instead of logged.
            if (this.running) {
                TuneBox.LOGGER.error("Music library watcher stopped unexpectedly", exception);
            }
        }
    }

    /**
     * Registers each folder in the subtree for create, delete and modify. A folder already
     * registered is registered again, which the WatchService accepts by returning the same key.
     */
    private void registerTree(Path root) throws IOException {
        try (Stream<Path> paths = Files.walk(root)) {
            Iterator<Path> directories = paths.filter(Files::isDirectory).iterator();
            while (directories.hasNext()) {
                Path directory = directories.next();
                this.watchedDirectories.add(directory);
                directory.register(
                        this.watchService,
                        StandardWatchEventKinds.ENTRY_CREATE,
                        StandardWatchEventKinds.ENTRY_DELETE,
                        StandardWatchEventKinds.ENTRY_MODIFY);
            }
        }
    }

    @Override
    public synchronized void close() {
        // Cleared before the service closes, so the loop's error handler sees the shutdown as
        // expected.
        this.running = false;

        if (this.watchService != null) {
            try {
                this.watchService.close();
            } catch (IOException exception) {
                TuneBox.LOGGER.debug("Could not close music library watcher", exception);
            }
        }

        // shutdownNow interrupts the loop thread if it is still blocked or running the listener.
        this.executor.shutdownNow();
    }
}

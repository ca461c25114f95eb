package dev.pritetra.tunebox.client;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;

/**
 * The stand-in game with TuneBox loaded, driven by typed commands as a player would; the test's
 * thread is the client thread and ticks it by hand.
 */
final class Game implements AutoCloseable {
	final Path music;
	final Minecraft client;

	/**
	 * Starts the game, joins a world and waits for the initial scan to find the given tracks.
	 */
	Game(Path directory, int tracks) throws IOException {
		this.music = directory.resolve("music");
		this.client = Main.start(directory.toFile());
		run("join", "key J");
		// J opens the library screen, whose count shows once the scan is done; esc closes it, so
		// tests start with no screen open.
		await(tracks + " tracks", () -> screen().contains("Library: " + tracks + " tracks"));
		run("esc");
	}

	/**
	 * Each command is followed by one tick, so key presses are handled and screens refreshed.
	 */
	void run(String... commands) {
		for (String command : commands) {
			Main.command(client, command);
			client.tick();
		}
	}

	void await(String what, BooleanSupplier condition) {
		// Ten seconds, in nanoseconds.
		long deadline = System.nanoTime() + 10_000_000_000L;
		while (!condition.getAsBoolean()) {
			if (System.nanoTime() > deadline) {
				// fail throws, ending the wait with chat and screen in the message.
				fail("Timed out waiting for " + what + "; chat: " + chat() + "; " + screen());
			}
			// Only this thread ticks the client, so waiting must tick it or nothing would change.
			client.tick();
			try {
				Thread.sleep(10L);
			} catch (InterruptedException exception) {
				throw new AssertionError(exception);
			}
		}
	}

	void awaitChat(String line) {
		await(line, () -> chat().contains("[TuneBox] " + line));
	}

	List<String> chat() {
		return client.player.chat;
	}

	String lastChat() {
		// Throws when the chat is empty.
		return chat().getLast();
	}

	String screen() {
		return String.join("\n", Main.screenText(client));
	}

	String hud() {
		return String.join("\n", Main.hudText(client));
	}

	@Override
	public void close() {
		run("quit");
	}
}

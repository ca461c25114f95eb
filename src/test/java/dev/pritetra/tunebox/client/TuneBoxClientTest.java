/*
 * Tests the mod end to end in the game that Game drives. Each test writes tones into a temporary
 * music folder and starts the game, which waits for the library scan to find them. It then presses
 * keys, clicks screen buttons or changes files, and checks the chat, screen and HUD text. Waits go
 * through game.await, which ticks the client until a condition holds or ten seconds pass. The game
 * is quit after each test unless the test closed it itself and cleared the field.
 */
package dev.pritetra.tunebox.client;

import static dev.pritetra.tunebox.TestAudio.sinkLevel;
import static dev.pritetra.tunebox.TestAudio.wav;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * One test a job, through the mod as the stand-in game loads it from fabric.mod.json.
 */
class TuneBoxClientTest {
	/**
	 * A fresh folder per test, so each game sees only the files that test wrote.
	 */
	@TempDir
	Path directory;

	/**
	 * Set by start or by a test directly; null means there is nothing left to quit.
	 */
	private Game game;

	@AfterEach
	void quit() {
		if (game != null) {
			game.close();
		}
	}

	@Test
	void loadsAndFillsTheLibraryFromTheMusicFolder() throws IOException {
		// The count given to Game is how it knows the scan is done, since it waits for the library
		// to show that many tracks.
		start(200, "b.wav", "sub/a.wav");
		// The initial scan says nothing in chat.
		assertEquals(List.of(), game.chat());
	}

	@Test
	void keysPlayPauseSkipAndSayWhat() throws IOException {
		start(5000, "a.wav", "b.wav");
		// F7 toggles play and pause, F8 skips forward and F6 goes back, and each says in chat what
		// it did.
		game.run("key F7");
		assertEquals("[TuneBox] Now playing: a", game.lastChat());
		game.run("key F7");
		assertEquals("[TuneBox] Paused: a", game.lastChat());
		game.run("key F7");
		assertEquals("[TuneBox] Now playing: a", game.lastChat());
		game.run("key F8");
		assertEquals("[TuneBox] Next: b", game.lastChat());
		game.run("key F6");
		assertEquals("[TuneBox] Previous: a", game.lastChat());
	}

	@Test
	void keysOnAnEmptyLibrarySaySo() throws IOException {
		// Game waits for a library of 0 tracks, and the music folder must exist even though
		// nothing was written into it.
		game = new Game(directory, 0);
		assertTrue(Files.isDirectory(game.music));
		game.run("key F7", "key F8", "key F6");
		// Each of the three keys gives the same message, and nothing else appears in chat.
		assertEquals(Collections.nCopies(3, "[TuneBox] No music found. Put mp3, ogg, wav or flac files in the music folder."), game.chat());
	}

	@Test
	void anEndedTrackGivesWayToTheNextWrappingToTheFirst() throws IOException {
		// With 300 ms tones, b soon ends after the skip and playback wraps around to a, which the
		// HUD then names.
		start(300, "a.wav", "b.wav");
		game.run("key F8");
		assertEquals("[TuneBox] Next: b", game.lastChat());
		game.await("a to start after b", () -> game.hud().lines().toList().contains("a"));
	}

	@Test
	void anUnplayableFileSaysSoAndStops() throws IOException {
		Files.createDirectories(directory.resolve("music"));
		// Text under an mp3 name counts as a track but cannot be played.
		Files.writeString(directory.resolve("music/broken.mp3"), "not audio");
		game = new Game(directory, 1);
		game.run("key F7");
		game.awaitChat("Could not play broken");
		game.run("key J");
		// The library screen, opened with J, shows that playback stopped after the failure.
		assertTrue(game.screen().contains("Stopped"), game.screen());
	}

	@Test
	void reloadsByKeyAndFollowsTheMusicFolder() throws IOException {
		// Eight-second tones keep a playing through all the reload checks.
		start(8000, "a.wav");
		game.run("key F9");
		assertEquals("[TuneBox] Reloading the music library...", game.lastChat());
		game.awaitChat("Music library reloaded: 1 track(s)");

		game.run("key F7", "key J");
		// Writing a file into a new subfolder is picked up by the folder watcher without any key,
		// which leads to a reload of 2 tracks.
		wav(game.music.resolve("new/b.wav"), 200);
		game.awaitChat("Music library reloaded: 2 track(s)");
		// The playing track stays selected while its file remains.
		assertTrue(game.screen().contains("[> a]"), game.screen());
		assertTrue(game.screen().contains("Playing"), game.screen());

		Files.delete(game.music.resolve("a.wav"));
		// Deleting the playing file stops playback, and b stays listed without the selection mark.
		game.await("the removed track to stop", () -> game.screen().contains("Nothing playing"));
		assertTrue(game.screen().contains("[  b]"), game.screen());

		// A folder moved out of the tree is reported only by its parent, by a name with no audio extension.
		Files.move(game.music.resolve("new"), directory.resolve("new"));
		game.awaitChat("Music library reloaded: 0 track(s)");
	}

	@Test
	void libraryScreenPlaysPagesAndControls() throws IOException {
		// Eight tracks named t1 to t8 fill more than one page, so the screen opens on page 1 of 2
		// with the back arrow inactive.
		start(8000, IntStream.rangeClosed(1, 8).mapToObj(index -> "t" + index + ".wav").toArray(String[]::new));
		game.run("key J");
		assertTrue(game.screen().contains("Page 1/2\n"), game.screen());
		assertTrue(game.screen().contains("[<] (inactive)"), game.screen());
		game.run("click >");
		assertTrue(game.screen().contains("[  t8]\n  [<]\n  [>] (inactive)"), game.screen());

		// Clicking a track plays it and marks it with >. Next from t8 wraps to t1, and Previous
		// from t1 wraps back to t8.
		game.run("click t8");
		assertTrue(game.screen().contains("[> t8]"), game.screen());
		game.run("click Pause");
		assertTrue(game.screen().contains("[Play]") && game.screen().contains("Paused"), game.screen());
		game.run("click Play", "click Next");
		assertTrue(game.screen().contains("\n  t1\n") && game.screen().contains("[Pause]"), game.screen());
		game.run("click Previous");
		assertTrue(game.screen().contains("[> t8]"), game.screen());
		game.run("click Stop");
		assertTrue(game.screen().contains("Nothing playing"), game.screen());
		// Reload from the screen rescans the same eight files.
		game.run("click Reload");
		game.awaitChat("Music library reloaded: 8 track(s)");
		game.run("click Done");
		// Done closes the library screen entirely when it was opened from the game.
		assertEquals("no screen is open", game.screen());
	}

	@Test
	void pauseScreenMiniPlayerControlsPlaybackAndOpensTheLibrary() throws IOException {
		start(8000, "a.wav", "b.wav");
		game.run("esc");
		// The game menu gains a player row. With nothing playing, its first button shows the track
		// count; once a track plays, it shows the track's name and Play becomes Pause.
		assertEquals("== Game Menu\n  [TuneBox: 2 tracks]\n  [Prev]\n  [Play]\n  [Stop]\n  [Next]", game.screen());
		game.run("click Play");
		assertEquals("== Game Menu\n  [a]\n  [Prev]\n  [Pause]\n  [Stop]\n  [Next]", game.screen());
		game.run("click Next");
		assertTrue(game.screen().contains("[b]"), game.screen());
		game.run("click Prev");
		assertTrue(game.screen().contains("[a]"), game.screen());
		game.run("click Stop");
		// Stop brings back the count label and the Play button.
		assertTrue(game.screen().contains("[TuneBox: 2 tracks]\n  [Prev]\n  [Play]"), game.screen());

		game.run("click TuneBox");
		// The label button opens the library screen, whose Done returns to the game menu instead
		// of closing every screen.
		assertTrue(game.screen().startsWith("== TuneBox"), game.screen());
		game.run("click Done");
		assertEquals("== Game Menu\n  [TuneBox: 2 tracks]\n  [Prev]\n  [Play]\n  [Stop]\n  [Next]", game.screen());
	}

	@Test
	void nowPlayingBoxShowsTitleAndArtistForItsTime() throws IOException, URISyntaxException {
		Files.createDirectories(directory.resolve("music"));
		// The mp3 from test resources carries a title and artist for the box. The untagged z tone
		// shows only its file name.
		Files.copy(Path.of(getClass().getResource("/music/morning.mp3").toURI()), directory.resolve("music/morning.mp3"));
		wav(directory.resolve("music/z.wav"), 9000);
		game = new Game(directory, 2);
		game.run("key F7");
		game.await("the box", () -> game.hud().equals("Now Playing\nMorning Light\nThe Larks"));

		game.run("key F8");
		game.await("the box for z", () -> game.hud().equals("Now Playing\nz"));
		// Timed from when z's box first appears; with integer division it must be gone after 3 to
		// 5 whole seconds.
		long shown = System.nanoTime();
		game.await("the box to go", () -> game.hud().equals("the HUD shows nothing"));
		long seconds = (System.nanoTime() - shown) / 1_000_000_000L;
		assertTrue(seconds >= 3 && seconds < 6, "gone after " + seconds + " s");
	}

	@Test
	void followsTheMusicVolumeAndKeepsTheGameMusicSilent() throws IOException, InterruptedException {
		start(9000, "a.wav");
		game.run("key F7");
		long deadline = System.nanoTime() + 5_000_000_000L;
		// Ticks until the device level first passes 1000, for at most five seconds, so measuring
		// begins once the tone is audible.
		while (sinkLevel(200) < 1000 && System.nanoTime() < deadline) {
			game.client.tick();
		}
		double full = sinkLevel(400);
		// Halving both master and music volume scales the amplitude by 0.5 * 0.5 = 0.25, and RMS
		// follows amplitude. The bounds 0.18 to 0.32 around that ratio allow for measuring noise.
		game.run("volume master 0.5", "volume music 0.5");
		// What the device had already taken in still plays at the old volume.
		Thread.sleep(2500L);
		double quarter = sinkLevel(400);
		assertTrue(full > 1000 && quarter / full > 0.18 && quarter / full < 0.32, full + " then " + quarter);

		game.run("key F7");
		// Gives the game's own music 100 ticks to start, first while paused and then while
		// playing; it must not start in either state.
		tick(100);
		assertFalse(game.client.getMusicManager().isPlayingMusic(), "game music while paused");
		game.run("key F7");
		tick(100);
		assertFalse(game.client.getMusicManager().isPlayingMusic(), "game music while playing");
	}

	@Test
	void leavingStopsPlaybackAndQuittingClosesIt() throws IOException {
		start(9000, "a.wav");
		game.run("key F7");
		// The playback thread's name, tunebox-playback, is how the test sees whether playback is
		// running.
		game.await("playback", () -> playbackThreadAlive());
		game.run("leave");
		// Checked with no wait at all, so leaving the world must have ended the thread by the time
		// the command's tick returns.
		assertFalse(playbackThreadAlive());
		game.run("join", "key J");
		assertTrue(game.screen().contains("Nothing playing"), game.screen());

		game.run("esc", "key F7");
		game.await("playback", () -> playbackThreadAlive());
		// The field is cleared after closing so the after-each hook does not quit the game a
		// second time.
		game.close();
		game = null;
		assertFalse(playbackThreadAlive());
	}

	/**
	 * Writes a tone of {@code millis} under music/ for each name and starts the game with them.
	 */
	private void start(int millis, String... names) throws IOException {
		for (String name : names) {
			// Names may hold a subfolder, as in sub/a.wav; wav creates the folder.
			wav(directory.resolve("music/" + name), millis);
		}
		game = new Game(directory, names.length);
	}

	private void tick(int ticks) {
		for (int tick = 0; tick < ticks; tick++) {
			game.client.tick();
		}
	}

	private static boolean playbackThreadAlive() {
		// Checks every live thread by name; the stack traces themselves go unused.
		return Thread.getAllStackTraces().keySet().stream().anyMatch(thread -> thread.getName().equals("tunebox-playback"));
	}
}

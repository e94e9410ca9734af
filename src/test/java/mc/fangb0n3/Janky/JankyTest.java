/*
 * Exercises the Janky plug-in by running it inside the Server class from the stubs, with the
 * test's temporary folder as the server root. Before each test System.out is swapped for an
 * in-memory buffer, and after it the original is put back. run and ticks note the buffer size
 * before acting and return only the output that came after it. edit rewrites
 * plugins/Janky/config.yml before start builds a new Server, which calls the plug-in's onEnable. A
 * second start in one test reuses the same folder, so the edited config carries over while players
 * and scheduler begin fresh.
 */
package mc.fangb0n3.Janky;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.apache.commons.lang.StringUtils.countMatches;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the plug-in in the stand-in server, as its console would, and reads what the console shows. */
class JankyTest {

	/**
	 * Resolved against the working directory; the first test expects the copy written on enable to
	 * match this file byte for byte.
	 */
	private static final Path BUNDLED = Paths.get("src/main/resources/config.yml");

	/**
	 * JUnit gives each test a fresh directory, so every test begins with no config on disk.
	 */
	@TempDir
	File dir;
	private Server server;
	/**
	 * Collects every console line of one test; size offsets into it mark where one call's output
	 * begins.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private PrintStream console;

	@BeforeEach
	void capture() {
		// Kept so restore can reinstate it; without it, later tests would keep printing into this
		// test's buffer.
		console = System.out;
		// Autoflush makes each println reach out at once, so the size read right after a call
		// already counts its output.
		System.setOut(new PrintStream(out, true));
	}

	@AfterEach
	void restore() {
		System.setOut(console);
	}

	private Path config() {
		return dir.toPath().resolve("plugins/Janky/config.yml");
	}

	/** Writes plugins/Janky/config.yml, the bundled one where none is there, with each pair of old and new text replaced. */
	private void edit(String... edits) throws IOException {
		// Reading the existing file first lets edits stack: a later edit in the same test changes
		// the file an earlier one wrote.
		String text = new String(Files.readAllBytes(Files.exists(config()) ? config() : BUNDLED), UTF_8);
		// Edits come as old/new pairs; an odd trailing entry makes edits[i + 1] throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < edits.length; i += 2) {
			text = text.replace(edits[i], edits[i + 1]);
		}
		Files.createDirectories(config().getParent());
		Files.write(config(), text.getBytes(UTF_8));
	}

	private void start(String... edits) throws Exception {
		// With no edits nothing is written, so the plug-in's saveDefaultConfig supplies the
		// bundled file on a fresh folder.
		if (edits.length > 0) {
			edit(edits);
		}
		// The constructor points Bukkit.server at this instance, so the static scheduler lookup
		// sees the newest server.
		server = new Server(dir);
		server.enable();
	}

	/** What the console shows while the lines run. */
	private String run(String... lines) {
		int from = out.size();
		for (String line : lines) {
			server.line(line);
		}
		return since(from);
	}

	private String ticks(int count) {
		int from = out.size();
		for (int i = 0; i < count; i++) {
			server.getScheduler().tick();
		}
		return since(from);
	}

	private String since(int from) {
		return new String(out.toByteArray(), from, out.size() - from, UTF_8);
	}

	private Player op(String name) {
		// The op line already joins the player, so join then returns that same Player object.
		run("op " + name);
		return server.join(name);
	}

	private static boolean onLiquid(Player player) {
		Material type = player.getLocation().getBlock().getType();
		return type == Material.WATER || type == Material.LAVA;
	}

	@Test
	void enableWritesConfigOnlyWhenNoneIsThereAndRegistersBothCommands() throws Exception {
		start();
		assertTrue(since(0).contains("-- Janky TP is ready to go!"));
		assertArrayEquals(Files.readAllBytes(BUNDLED), Files.readAllBytes(config()));
		op("Steve");
		assertTrue(run("Steve: /janky").contains("Teleporting in 3 seconds..."));

		edit("wait: true", "wait: false");
		start();
		assertTrue(new String(Files.readAllBytes(config()), UTF_8).contains("wait: false"));
		op("Steve");
		assertTrue(run("Steve: /jtp").contains("Teleporting..."));
	}

	@Test
	void stopDisablesThePlugin() throws Exception {
		start();
		assertFalse(server.line("stop"));
		assertTrue(since(0).contains("-- Janky TP is disabled!"));
	}

	@Test
	void teleportsAtOnceToTheSurfaceOfTheOwnWorld() throws Exception {
		start("wait: true", "wait: false");
		Player steve = op("Steve");
		String shown = run("Steve: /jtp");
		assertTrue(shown.indexOf("Teleporting...") < shown.indexOf("Teleported!"));
		Location at = steve.getLocation();
		assertEquals("world", at.getWorld().getName());
		assertTrue(at.getX() >= 0 && at.getX() < 7000 && at.getZ() >= 0 && at.getZ() < 7000);
		assertEquals(at.getWorld().getHighestBlockYAt((int) at.getX(), (int) at.getZ()), (int) at.getY());
	}

	@Test
	void countdownTeleportsOnTheRunAfterTheDelayAndStops() throws Exception {
		start();
		Player steve = op("Steve");
		Location spawn = steve.getLocation();
		assertTrue(run("Steve: /jtp").contains("Teleporting in 3 seconds..."));
		// Sixty ticks is three seconds at 20 a second; the test expects three flame effects and no
		// move in that span, then the landing on the next tick.
		String waiting = ticks(60);
		assertEquals(3, countMatches(waiting, "MOBSPAWNER_FLAMES"));
		assertSame(spawn, steve.getLocation());
		String landed = ticks(1);
		assertTrue(landed.contains("BOW_FIRE") && landed.contains("Teleported!"));
		assertFalse(spawn == steve.getLocation());
		// Silence over a further 100 ticks shows the countdown task was cancelled after landing.
		assertEquals("", ticks(100));
	}

	@Test
	void communityWorldTeleportsThereOnlyWhenCommunityIsUsed() throws Exception {
		start("wait: true", "wait: false");
		Player steve = op("Steve");
		run("Steve: /jtp world_nether");
		assertEquals("world_nether", steve.getWorld().getName());

		// Applied to the file the first start wrote, so wait goes from false back to true.
		edit("uses-community: true", "uses-community: false", "wait: false", "wait: true");
		start();
		steve = op("Steve");
		assertTrue(run("Steve: /jtp world_nether").contains("Teleporting in 3 seconds..."));
		assertTrue(ticks(61).contains("Teleported!"));
		assertEquals("world", steve.getWorld().getName());
	}

	@Test
	void refusesPlayersWithoutPermissionTheConsoleAndDisabledWorldsInAnyCase() throws Exception {
		// Lists the first world as WORLD, so the refusal below checks that the world name is
		// matched without regard to case.
		start("- world_the_end", "- WORLD");
		assertTrue(run("Alex: /jtp").contains("You do not have permission to use this."));
		// A line without "NAME: /" runs as the console, which has every permission, yet is still
		// refused.
		assertTrue(run("jtp").contains("You cannot use this here."));
		Player alex = op("Alex");
		Location spawn = alex.getLocation();
		assertTrue(run("Alex: /jtp").contains("You cannot use this here."));
		assertSame(spawn, alex.getLocation());
	}

	@Test
	void refusesUnknownAndUnlistedWorldsWithTheUsageLine() throws Exception {
		start();
		op("Steve");
		String unknown = run("Steve: /jtp nowhere");
		assertTrue(unknown.contains("Nowhere is not a community world.") && unknown.contains("/jtp [world]"));
		String unlisted = run("Steve: /janky world_the_end");
		assertTrue(unlisted.contains("World_the_end is not a community world.") && unlisted.contains("/janky [world]"));
	}

	@Test
	void liquidPicksInTheOwnWorldAreRetriedWithAWarning() throws Exception {
		start("wait: true", "wait: false");
		Player steve = op("Steve");
		String shown = "";
		// The first world gives 1 tenth of its surface to lava and 2 to water, so 40 picks are
		// very likely to hit liquid and show the warning.
		for (int i = 0; i < 40; i++) {
			shown += run("Steve: /jtp");
			assertFalse(onLiquid(steve));
		}
		assertTrue(shown.contains("Unsafe spot in World, picking another..."));
	}

	@Test
	void liquidPicksInLoadedCommunityChunksAreRetried() throws Exception {
		start("wait: true", "wait: false");
		World nether = server.getWorld("world_nether");
		// Loads every 16-column chunk from 0 to 7000 on both axes, so every pick lands in a loaded
		// chunk.
		for (int x = 0; x < 7000; x += 16) {
			for (int z = 0; z < 7000; z += 16) {
				new Location(nether, x, 0, z).getChunk().load();
			}
		}
		Player steve = op("Steve");
		for (int i = 0; i < 20; i++) {
			run("Steve: /jtp world_nether");
			assertSame(nether, steve.getWorld());
			assertFalse(onLiquid(steve));
		}
	}

	@Test
	void configEditAppliesAfterTheNextTeleportReloadsIt() throws Exception {
		start("wait: true", "wait: false");
		op("Steve");
		run("Steve: /jtp");
		// The next teleport still shows the old text and the one after shows the new, as the
		// assertions below expect.
		edit("Teleported!", "Landed!");
		assertTrue(run("Steve: /jtp").contains("Teleported!"));
		assertTrue(run("Steve: /jtp").contains("Landed!"));
	}

	@Test
	void overlappingCountdownsEachTeleportTheirOwnPlayerOnce() throws Exception {
		start();
		Player steve = op("Steve");
		Player alex = op("Alex");
		run("Steve: /jtp");
		// Alex starts 20 ticks into Steve's countdown, so both tasks are scheduled at the same
		// time.
		ticks(20);
		run("Alex: /jtp world_nether");
		ticks(300);
		assertEquals("world", steve.getWorld().getName());
		assertEquals("world_nether", alex.getWorld().getName());
		String all = since(0);
		// The full line carries the section-sign colour codes, so only the landing message for
		// this player is counted.
		assertEquals(1, countMatches(all, "[to Steve] \u00a78[\u00a76Janky\u00a78] \u00a7aTeleported!"));
		assertEquals(1, countMatches(all, "[to Alex] \u00a78[\u00a76Janky\u00a78] \u00a7aTeleported!"));
		assertEquals("", ticks(100));
	}
}

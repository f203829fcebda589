package us.mivolor.messagesx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Loads target/classes on the stand-in server as it loads a plug-in jar, types console lines and
 * advances the ticks.
 */
class MessagesXTest {

	static final String REFUSED = "You do not have permission to use this command.";
	static final String USAGE = "/messages <reload|list|add|remove|interval> ...";

	@TempDir
	File folder;
	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	StandInServer server;

	@BeforeEach
	void start() throws Exception {
		// The constructor sets StandInServer.current, so the static Bukkit calls reach this test's
		// server.
		server = new StandInServer(folder, new PrintStream(bytes, true, StandardCharsets.UTF_8));
		server.load(new File("target/classes"));
		run("join Steve world", "join Alex world_nether");
		// Reading through ticks drops the join and start-up output, so each test begins with an
		// empty buffer.
		ticks(1);
	}

	/** Handles the lines, then returns what was printed since the last call. */
	String run(String... lines) {
		for (String line : lines) {
			server.handle(line);
		}
		String printed = bytes.toString(StandardCharsets.UTF_8);
		bytes.reset();
		return printed;
	}

	String ticks(int count) {
		for (int i = 0; i < count; i++) {
			server.tick();
		}
		return run();
	}

	Path config() {
		return new File(folder, "plugins/MessagesX/config.yml").toPath();
	}

	static int count(String text, String part) {
		// The limit -1 keeps trailing empty strings, so "x,y," split on "," gives three pieces, a
		// count of 2. The part is a regex, hence the escaped brackets in callers.
		return text.split(part, -1).length - 1;
	}

	@Test
	void startRegistersTheCommandSavesDefaultsAndBroadcastsEvery30Seconds() throws IOException {
		String saved = Files.readString(config());
		assertTrue(saved.contains("GlobalMessagesInterval: 30"), saved);
		assertTrue(saved.contains("WorldMessagesInterval: 30"), saved);
		assertTrue(saved.contains("Global: []") && saved.contains("world_the_end: []"), saved);
		assertEquals("", ticks(2), "empty lists broadcast nothing");

		run("messages add global Hi");
		// 30 seconds at 20 ticks a second is 600 ticks, which is one broadcast per window.
		assertEquals(1, count(ticks(600), "\\[to Steve\\] Hi"));
		assertEquals(1, count(ticks(600), "\\[to Steve\\] Hi"));
	}

	@Test
	void globalMessageReachesEveryPlayerWithColours() {
		// An interval of 1 second is 20 ticks, so 40 ticks give two broadcasts.
		run("messages add global &aHello there", "messages interval global 1");
		String printed = ticks(40);
		assertEquals(2, count(printed, "\\[to Steve\\] \u00a7aHello there \n"));
		assertEquals(2, count(printed, "\\[to Alex\\] \u00a7aHello there \n"));
	}

	@Test
	void worldMessageReachesOnlyThatWorldsPlayers() {
		run("messages add world Hi Steve", "messages interval worlds 1");
		String printed = ticks(40);
		assertEquals(2, count(printed, "\\[to Steve\\] Hi Steve \n"));
		// Counting every occurrence, console lines included, shows that neither Alex nor the
		// console got it.
		assertEquals(2, count(printed, "Hi Steve"));
	}

	@Test
	void reloadReadsEditsMadeOnDisk() throws IOException {
		Files.writeString(config(), Files.readString(config()).replace("Global: []", "Global: [edited]"));
		assertTrue(run("messages reload").contains("Successfully reloaded"));
		assertTrue(run("messages list global").contains("1\u00a7a - \"edited"));
	}

	@Test
	void listNumbersFromOneAndDropsTheGlobalTrailingSpace() {
		run("messages add global a b", "messages add global c", "messages add world x y");
		String printed = run("messages list GLOBAL");
		// Entries are numbered from 1, and the global entry lacks the trailing space that the
		// world entry keeps.
		assertTrue(printed.contains("\u00a761\u00a7a - \"a b\u00a7a\""), printed);
		assertTrue(printed.contains("\u00a762\u00a7a - \"c\u00a7a\""), printed);
		assertTrue(run("messages list WORLD").contains("\u00a761\u00a7a - \"x y \u00a7a\""));
		printed = run("messages list nowhere");
		assertTrue(printed.contains("Please provide a valid messages list to fetch.") && printed.contains(USAGE), printed);
	}

	@Test
	void addStoresAndSavesTheWordsAndRefusesBadLists() throws IOException {
		assertTrue(run("messages add global Hi there").contains("Successfully added message."));
		run("messages add world_nether Hey");
		String saved = Files.readString(config());
		// SnakeYAML quotes these strings because of their trailing space.
		assertTrue(saved.contains("- 'Hi there '") && saved.contains("- 'Hey '"), saved);
		assertTrue(run("messages add global").contains("Please provide a message."));
		assertTrue(run("messages add nowhere Hi").contains("Please provide a valid world."));
	}

	@Test
	void removeCountsFromOneAndRefusesBadIndexes() {
		run("messages add global a", "messages add global b", "messages add global c", "messages add world x");
		// Removing 2 from [a, b, c] leaves [a, c], so 3 is now out of range.
		assertTrue(run("messages remove global 2").contains("Successfully removed message."));
		for (String index : new String[] {"0", "3", "x"}) {
			assertTrue(run("messages remove global " + index).contains("valid index."), index);
		}
		String printed = run("messages list global");
		assertTrue(printed.contains("1\u00a7a - \"a") && printed.contains("2\u00a7a - \"c") && !printed.contains("3\u00a7a"), printed);
		run("messages remove world 1");
		// An empty list prints one empty line.
		assertEquals("\n", run("messages list world"));
	}

	@Test
	void intervalSavesTheValueAndSetsThePeriod() throws IOException {
		run("messages add global g", "messages interval global 2");
		assertTrue(Files.readString(config()).contains("GlobalMessagesInterval: 2"));
		// 2 seconds is 40 ticks, so 80 ticks give two.
		assertEquals(2, count(ticks(80), "\\[to Steve\\] g"));
		assertTrue(run("messages interval global soon").contains("Please provide valid arguments."));
		assertTrue(run("messages interval nowhere 5").contains("Please provide global or worlds."));
		// The refused commands left the saved value as it was.
		assertTrue(Files.readString(config()).contains("GlobalMessagesInterval: 2"));
	}

	@Test
	void worldsIntervalTwiceInOneTickLeavesTheGlobalBroadcaster() {
		// Both are set before any tick runs.
		run("messages add global g", "messages interval worlds 3", "messages interval worlds 3");
		ticks(5);
		run("messages interval global 1");
		// Three deliveries in 60 ticks match one global task on a 20-tick period.
		assertEquals(3, count(ticks(60), "\\[to Steve\\] g"));
	}

	@Test
	void tabCompletesAsPermissionsAllow() {
		// The trailing space yields an empty last argument, which is the word being completed;
		// Steve holds no permissions and gets nothing.
		assertEquals("[reload, add, remove, interval, list]\n", run("tab messages "));
		assertEquals("[]\n", run("as Steve tab messages "));
		assertEquals("[global, world, world_nether, world_the_end]\n", run("tab messages add "));
		assertEquals("[worlds, global]\n", run("tab messages interval "));
		run("messages add world Hi Steve");
		// remove offers the stored messages, trailing space included.
		assertEquals("[Hi Steve ]\n", run("tab messages remove world "));
	}

	@Test
	void eachSubcommandRefusesASenderWithoutItsNode() {
		for (String line : new String[] {"reload", "list global", "add global Hi", "remove global 1", "interval global 1"}) {
			String printed = run("as Steve messages " + line);
			assertTrue(printed.contains(REFUSED) && printed.contains(USAGE), line);
		}
		String printed = run("messages");
		assertTrue(printed.contains("Please provide valid arguments.") && printed.contains(USAGE), printed);
	}

}

package net.velriren.zonedefender;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The host started as the README starts it, fed one command at a time. */
public class HostProcess implements AutoCloseable {
	/**
	 * Each command's output ends with a line starting with one of these. A command whose last line
	 * starts with none of them would leave run waiting.
	 */
	private static final List<String> ENDINGS = List.of("ticked", "time set to", "teleported", "gave", "dropped", "used", "damaged", "killed",
			"end of list", "frame drawn", "saved to", "stopped", "error:");
	private final Process process;
	private final BufferedReader out;
	private final Writer in;

	public HostProcess(Path worldFolder) throws IOException {
		// target/classpath.txt must exist and hold the dependency class path; reading it throws
		// otherwise.
		String classpath = "target/classes" + File.pathSeparator + Files.readString(Path.of("target/classpath.txt")).trim();
		// The host's errors go straight to the test's stderr, so that pipe never fills and stalls
		// the host.
		process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-Xshare:off",
				"-Djava.system.class.loader=zonedefender.boot.MixinClassLoader", "-cp", classpath, "zonedefender.boot.Main", worldFolder.toString())
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
		in = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
		// Waits until the host is ready, and throws if it exits first.
		readUntil(line -> line.startsWith("Zone Defender host ready"));
	}

	/** Sends the command and returns what it printed, up to its last line. */
	public String run(String command) throws IOException {
		in.write(command + "\n");
		// Without the flush, the command stays buffered and readUntil waits forever.
		in.flush();
		// stop may print a "saved to" line first, and that prefix is in ENDINGS, so stop waits for
		// "stopped" itself.
		return readUntil(line -> command.equals("stop") ? line.equals("stopped") : ENDINGS.stream().anyMatch(line::startsWith));
	}

	private String readUntil(java.util.function.Predicate<String> last) throws IOException {
		StringBuilder b = new StringBuilder();
		for (String line; (line = out.readLine()) != null; ) {
			b.append(line).append('\n');
			if (last.test(line)) return b.toString();
		}
		// The output ended before a last line, so the host is gone; its output so far goes into
		// the message.
		throw new IOException("the host ended early:\n" + b);
	}

	/** The numbers of the entities of that type in a list output, in list order. */
	public static List<Integer> entities(String list, String type) {
		List<Integer> ids = new ArrayList<>();
		// The trailing space keeps minecraft:pig from matching minecraft:piglin. The quote keeps
		// the dot literal.
		Matcher m = Pattern.compile("(?m)^entity (\\d+) " + Pattern.quote(type) + " ").matcher(list);
		while (m.find()) ids.add(Integer.parseInt(m.group(1)));
		return ids;
	}

	/** Number and health of each wave mob in a list output (every living entity that is not the player or a farm animal). */
	public static Map<Integer, String> waveMobs(String list) {
		// The excluded names end in a space, so minecraft:piglin still counts as a wave mob.
		Matcher m = Pattern.compile("(?m)^entity (\\d+) minecraft:(?!pig |sheep |cow |item )\\S+ health (\\S+)/").matcher(list);
		Map<Integer, String> mobs = new HashMap<>();
		while (m.find()) mobs.put(Integer.parseInt(m.group(1)), m.group(2));
		return mobs;
	}

	/** The line of the list output about that entity. */
	public static String line(String list, int entity) {
		Matcher m = Pattern.compile("(?m)^(entity|player) " + entity + " .*$").matcher(list);
		// Returns an empty string when the entity is absent, so contains and endsWith checks fail
		// rather than throw.
		return m.find() ? m.group() : "";
	}

	public boolean exited() throws InterruptedException {
		// False if the host still runs after 30 seconds.
		return process.waitFor(30, java.util.concurrent.TimeUnit.SECONDS);
	}

	@Override public void close() {
		// Kills the host even after a stop, so no process outlives a test.
		process.destroyForcibly();
	}
}

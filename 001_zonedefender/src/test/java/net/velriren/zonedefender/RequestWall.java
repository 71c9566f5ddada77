package net.velriren.zonedefender;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import zonedefender.host.Host;

/** A request wall in what `render` prints: its "Requests:" line, where it is drawn, and the lines drawn under it. */
record RequestWall(String header, double x, double z, List<String> lines) {
	/** A request line: the item's path, what was collected, what is required. */
	static final Pattern REQUEST = Pattern.compile("item\\.minecraft\\.(\\w+): (\\d+)/(\\d+)");
	/**
	 * Only x and z are kept; the y group is skipped.
	 */
	private static final Pattern TEXT = Pattern.compile("(?m)^text \"(.*)\" at \\((-?[\\d.]+), (-?[\\d.]+), (-?[\\d.]+)\\)$");

	static List<RequestWall> in(String render) {
		List<RequestWall> walls = new ArrayList<>();
		Matcher m = TEXT.matcher(render);
		while (m.find()) {
			// Every other text belongs to the last "Requests:" wall. A text before any header
			// would make get(-1) throw.
			if (m.group(1).equals("Requests:")) walls.add(new RequestWall(m.group(1), Double.parseDouble(m.group(2)), Double.parseDouble(m.group(4)), new ArrayList<>()));
			else walls.get(walls.size() - 1).lines().add(m.group(1));
		}
		return walls;
	}

	/** The walls that an in-process host's `render` draws. */
	static List<RequestWall> render(Host host) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
		try {
			// System.out is put back even if the command throws.
			host.run("render");
		} finally {
			System.setOut(out);
		}
		return in(printed.toString(StandardCharsets.UTF_8));
	}

	/** The closed chunk and its side the wall is on, e.g. "(0,-1) S": the text is centred along the wall, so the wall's own coordinate is whole. */
	String side() {
		// A cast truncates toward zero, so the fractional coordinate is floored first: z −0.5
		// gives chunk −1, not 0. For example, x 16, z 8.5 gives (1,0) W.
		if (x == Math.rint(x)) return "(" + Math.floorDiv((int) x, 16) + "," + Math.floorDiv((int) Math.floor(z), 16) + ") " + (Math.floorMod((int) x, 16) == 0 ? "W" : "E");
		return "(" + Math.floorDiv((int) Math.floor(x), 16) + "," + Math.floorDiv((int) z, 16) + ") " + (Math.floorMod((int) z, 16) == 0 ? "N" : "S");
	}

	static List<String> sides(List<RequestWall> walls) {
		// Sorted, so the order the walls are drawn in does not matter.
		return walls.stream().map(RequestWall::side).sorted().toList();
	}
}

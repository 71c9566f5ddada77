// Stand-in for Fabric Loader and the Minecraft 1.20.1 server and client, written for Zone Defender; not their code.
// It loads the mods as Fabric does (fabric.mod.json entrypoints; zonedefender.boot applies the mixins), makes the
// three worlds and one survival player, and runs the commands that the README lists, read from standard input.
package zonedefender.host;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2561;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3213;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5321;
import net.minecraft.class_638;
import net.minecraft.class_7923;

public class Host {
	private final Path folder;
	private final Map<String, class_3218> worlds = new LinkedHashMap<>();
	private class_3222 player;
	private static boolean modsLoaded;

	public static void main(String[] args) throws Exception {
		Host host = new Host(Paths.get(args.length > 0 ? args[0] : "run/world"));
		System.out.println("Zone Defender host ready, world folder " + host.folder);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null; ) {
			if (!host.run(line.trim())) break;
		}
	}

	public Host(Path folder) throws IOException {
		this.folder = folder;
		List<JsonObject> mods = new ArrayList<>();
		ClassLoader loader = Host.class.getClassLoader();
		// Every fabric.mod.json visible to the class loader counts as a mod, with none of the
		// dependency, version or duplicate checks that Fabric Loader makes.
		for (Enumeration<URL> e = loader.getResources("fabric.mod.json"); e.hasMoreElements(); ) {
			try (InputStream s = e.nextElement().openStream()) {
				mods.add(new Gson().fromJson(new InputStreamReader(s, StandardCharsets.UTF_8), JsonObject.class));
			}
		}
		for (JsonObject mod : mods) {
			InputStream lang = loader.getResourceAsStream("assets/" + mod.get("id").getAsString() + "/lang/en_us.json");
			if (lang != null) class_2561.TRANSLATIONS.putAll(new Gson().<Map<String, String>>fromJson(new InputStreamReader(lang, StandardCharsets.UTF_8), new TypeToken<Map<String, String>>() {}.getType()));
		}
		if (!modsLoaded) {
			modsLoaded = true;
			for (JsonObject mod : mods) for (Object o : entrypoints(mod, "main")) ((ModInitializer) o).onInitialize();
			// Client entrypoints run in the same process as the main ones; Fabric Loader runs
			// "client" entrypoints only on a client, never on a dedicated server.
			for (JsonObject mod : mods) for (Object o : entrypoints(mod, "client")) ((ClientModInitializer) o).onInitializeClient();
		}

		class_2487 level = read(folder.resolve("level.dat"));
		class_1937.timeOfDay = level.getLong("Time");
		for (class_5321<class_1937> key : List.of(class_1937.field_25179, class_1937.field_25180, class_1937.field_25181)) {
			String name = key.method_29177().method_12832();
			class_3218 world = new class_3218(key, folder.resolve(name).resolve("data"));
			worlds.put(name, world);
			class_2499 entities = read(folder.resolve(name).resolve("entities.dat")).method_10554("Entities", 10);
			for (int i = 0; i < entities.size(); i++) {
				class_2487 nbt = entities.method_10602(i);
				class_1297 entity = class_7923.field_41177.method_10223(class_2960.method_12829(nbt.method_10558("id"))).method_5883(world);
				entity.method_5651(nbt);
				world.method_8649(entity);
			}
		}
		class_3218 overworld = worlds.get("overworld");
		player = class_1299.PLAYER.method_5883(overworld);
		if (level.method_10545("Player")) {
			class_2487 p = level.method_10562("Player");
			player.method_5651(p);
			class_2487 inventory = p.method_10562("Inventory");
			for (String slot : inventory.method_10541()) {
				String[] parts = inventory.method_10558(slot).split(" ");
				class_1799 stack = new class_1799(item(parts[0]), Integer.parseInt(parts[1]));
				stack.setDamage(Integer.parseInt(parts[2]));
				player.method_31548().setStack(Integer.parseInt(slot), stack);
			}
			worlds.getOrDefault(p.method_10558("Dimension"), overworld).method_8649(player);
		} else {
			player.method_5814(8.5, overworld.method_8624(class_2902.class_2903.field_13197, 8, 8), 8.5);
			overworld.method_8649(player);
		}
		class_310.method_1551().field_1724 = player;
	}

	private static List<Object> entrypoints(JsonObject mod, String kind) {
		List<Object> list = new ArrayList<>();
		JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
		if (entrypoints == null || !entrypoints.has(kind)) return list;
		for (JsonElement e : entrypoints.getAsJsonArray(kind)) {
			// Only a plain class name is understood, created through its no-argument constructor;
			// Fabric's default adapter also accepts Class::method and Class::field references, and
			// the "adapter" field is ignored here.
			String name = e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString();
			try {
				list.add(Class.forName(name, true, Host.class.getClassLoader()).getDeclaredConstructor().newInstance());
			} catch (ReflectiveOperationException ex) {
				throw new IllegalStateException("Cannot create entrypoint " + name, ex);
			}
		}
		return list;
	}

	private static class_2487 read(Path file) throws IOException {
		if (!Files.exists(file)) return new class_2487();
		try (InputStream in = Files.newInputStream(file)) {
			return class_2487.readFrom(in);
		}
	}

	private static void write(Path file, class_2487 nbt) throws IOException {
		Files.createDirectories(file.getParent());
		try (OutputStream out = Files.newOutputStream(file)) {
			nbt.writeTo(out);
		}
	}

	private static class_1792 item(String id) {
		class_2960 key = class_2960.method_12829(id);
		if (key == null || !class_7923.field_41178.containsId(key)) throw new IllegalArgumentException("unknown item " + id);
		return class_7923.field_41178.method_10223(key);
	}

	/** Runs one command line; false once the host should exit. */
	public boolean run(String line) {
		if (line.isEmpty()) return true;
		String[] a = line.split("\\s+");
		try {
			switch (a[0]) {
				case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
				case "time" -> {
					if (a.length != 3 || !a[1].equals("set")) throw new IllegalArgumentException("usage: time set T");
					class_1937.timeOfDay = Long.parseLong(a[2]);
					System.out.println("time set to " + class_1937.timeOfDay);
				}
				case "tp" -> {
					class_3218 target = a.length > 4 ? world(a[4]) : (class_3218) player.method_37908();
					player.method_14251(target, Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]), player.method_36454(), player.method_36455());
					System.out.println("teleported to " + player.method_19538() + " in " + target.method_27983().method_29177());
				}
				case "give" -> {
					class_1799 stack = new class_1799(item(a[1]), a.length > 2 ? Integer.parseInt(a[2]) : 1);
					String given = stack.toString();
					player.method_7270(stack);
					System.out.println("gave " + given);
				}
				case "drop" -> {
					class_1937 world = player.method_37908();
					double x = Double.parseDouble(a[3]), z = Double.parseDouble(a[4]);
					class_1542 entity = new class_1542(world, x, world.method_8624(class_2902.class_2903.field_13197, (int) Math.floor(x), (int) Math.floor(z)), z, new class_1799(item(a[1]), Integer.parseInt(a[2])));
					entity.pickupDelay = 40;
					world.method_8649(entity);
					System.out.println("dropped entity " + entity.id + " " + entity.method_6983() + " at " + entity.method_19538());
				}
				case "use" -> use(a);
				case "damage" -> {
					class_1297 entity = entity(a[1]);
					System.out.println("damaged: " + entity.method_5643(entity.method_48923().generic(), Float.parseFloat(a[2])));
				}
				case "kill" -> {
					entity(a[1]).method_5768();
					System.out.println("killed entity " + a[1]);
				}
				case "list" -> list();
				case "render" -> render();
				case "save" -> save();
				case "stop" -> {
					save();
					System.out.println("stopped");
					return false;
				}
				default -> throw new IllegalArgumentException("unknown command " + a[0]);
			}
		} catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
			System.out.println("error: malformed line: " + line);
		} catch (IllegalArgumentException e) {
			System.out.println("error: " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("error: " + e);
		}
		return true;
	}

	public class_3222 player() { return player; }

	public class_3218 world(String name) {
		class_3218 world = worlds.get(name.replace("minecraft:", ""));
		if (world == null) throw new IllegalArgumentException("unknown world " + name);
		return world;
	}

	private class_1297 entity(String number) {
		int id = Integer.parseInt(number);
		for (class_3218 world : worlds.values()) for (class_1297 e : world.getEntities()) if (e.id == id) return e;
		throw new IllegalArgumentException("no entity " + number);
	}

	public void tick(int n) {
		for (int i = 0; i < n; i++) {
			class_1937.timeOfDay++;
			for (class_3218 world : worlds.values()) {
				world.tick();
				// Only END_WORLD_TICK fires; Fabric's server also fires START_SERVER_TICK,
				// START_WORLD_TICK and END_SERVER_TICK around each tick.
				ServerTickEvents.END_WORLD_TICK.invoker().onEndTick(world);
			}
		}
		System.out.println("ticked " + n);
	}

	private void use(String[] a) {
		class_1792 item = item(a[1]);
		class_1661 inventory = player.method_31548();
		int slot = -1;
		for (int i = 0; i < 36 && slot < 0; i++) if (inventory.method_5438(i).method_7909() == item) slot = i;
		if (slot < 0) throw new IllegalArgumentException("no " + a[1] + " in the inventory");
		if (slot >= 9) {
			class_1799 held = inventory.method_5438(inventory.selectedSlot);
			inventory.setStack(inventory.selectedSlot, inventory.method_5438(slot));
			inventory.setStack(slot, held);
		} else {
			inventory.selectedSlot = slot;
		}
		class_1799 stack = player.getMainHandStack();
		Object result;
		if (a.length == 3) {
			if (!(entity(a[2]) instanceof class_1309 target)) throw new IllegalArgumentException("entity " + a[2] + " is not a living entity");
			// The item's useOnEntity is called directly; in Minecraft the target entity's own
			// interact runs first, and the item is used only if that does not handle it.
			result = item.method_7847(stack, player, target, class_1268.field_5808);
		} else {
			class_2338 pos = new class_2338(Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]));
			// The item is used with the face fixed as UP, and the clicked block's own onUse gets
			// no turn first, unlike Minecraft's server for a player who is not sneaking.
			result = item.method_7884(new class_1838(player.method_37908(), player, stack, pos, class_2350.UP));
		}
		if (stack.method_7960()) inventory.setStack(inventory.selectedSlot, class_1799.field_8037);
		System.out.println("used " + a[1] + ": " + result);
	}

	private void list() {
		System.out.println("time " + class_1937.timeOfDay);
		for (class_3218 world : worlds.values()) {
			for (class_1297 e : world.getEntities()) {
				StringBuilder b = new StringBuilder(e == player ? "player " : "entity ").append(e.id).append(' ').append(e.method_5864());
				if (e.method_5797() != null) b.append(" \"").append(e.method_5797().getString()).append('"');
				if (e instanceof class_1309 l) b.append(String.format(Locale.ROOT, " health %.1f/%.1f", l.method_6032(), l.method_6063()));
				b.append(" at ").append(e.method_19538()).append(" in ").append(world.method_27983().method_29177());
				if (e instanceof class_1542 i) b.append(" holds ").append(i.method_6983());
				if (e instanceof class_1309 l && e != player) {
					for (Map.Entry<class_1304, class_1799> s : l.getEquipment().entrySet()) if (!s.getValue().method_7960()) b.append(" holds ").append(s.getValue());
				}
				if (e == player) {
					b.append(" inventory:");
					for (int i = 0; i < player.method_31548().method_5439(); i++) {
						class_1799 s = player.method_31548().method_5438(i);
						if (!s.method_7960()) b.append(" [").append(i).append("] ").append(s);
					}
				}
				System.out.println(b);
			}
			System.out.println("particles in " + world.method_27983().method_29177() + ": " + world.particles);
		}
		for (class_3213 bar : class_3213.ALL) {
			System.out.println(String.format(Locale.ROOT, "bossbar \"%s\" %.0f%% %s", bar.getName().getString(), bar.getPercent() * 100, bar.isVisible() && !bar.method_14092().isEmpty() ? "visible" : "hidden"));
		}
		System.out.println("end of list");
	}

	private void render() {
		class_310 client = class_310.method_1551();
		client.field_1687 = new class_638(player.method_37908().method_27983());
		class_4184 camera = new class_4184(player.method_33571());
		client.field_1772.camera = camera.method_19326();
		class_4587 matrices = new class_4587();
		// Only the LAST stage of WorldRenderEvents fires, once per render command, where Fabric
		// fires every stage in order for each frame.
		WorldRenderEvents.LAST.invoker().onLast(new WorldRenderContext() {
			@Override public class_4184 camera() { return camera; }
			@Override public class_4587 matrixStack() { return matrices; }
			@Override public class_4597 consumers() { return null; }
		});
		System.out.println("frame drawn");
	}

	public void save() throws IOException {
		for (Map.Entry<String, class_3218> w : worlds.entrySet()) {
			w.getValue().method_17983().save();
			class_2499 list = new class_2499();
			for (class_1297 e : w.getValue().getEntities()) if (e != player && !e.isRemoved()) list.add(e.method_5647(new class_2487()));
			class_2487 root = new class_2487();
			root.method_10566("Entities", list);
			write(folder.resolve(w.getKey()).resolve("entities.dat"), root);
		}
		class_2487 level = new class_2487();
		level.putLong("Time", class_1937.timeOfDay);
		class_2487 p = player.method_5647(new class_2487());
		p.method_10582("Dimension", player.method_37908().method_27983().method_29177().method_12832());
		class_2487 inventory = new class_2487();
		for (int i = 0; i < player.method_31548().method_5439(); i++) {
			class_1799 s = player.method_31548().method_5438(i);
			if (!s.method_7960()) inventory.method_10582(String.valueOf(i), s.method_7909() + " " + s.method_7947() + " " + s.getDamage());
		}
		p.method_10566("Inventory", inventory);
		level.method_10566("Player", p);
		write(folder.resolve("level.dat"), level);
		System.out.println("saved to " + folder);
	}
}

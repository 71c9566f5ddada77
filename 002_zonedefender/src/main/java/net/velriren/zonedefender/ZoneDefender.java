/*
 * Runs the server side of a zone game. At startup it registers a chunk-data payload, the items and
 * an end-of-tick handler for each world, and loads item drop tiers from a JSON resource. On each
 * world tick with players, onWorldTick fetches that world's open-zone and closed-zone managers and
 * the one wave manager kept on the overworld. It streams all zone chunks to players every other
 * tick, sends players back into open chunks, ticks the managers and runs a day and night wave
 * state machine once per server tick. Static fields hold the world references and manager lists
 * shared with other classes, and playSound and the manager getters depend on onWorldTick having
 * filled them.
 */
package net.velriren.zonedefender;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;

import net.velriren.zonedefender.Objects.ChunkDataPayLoad;
import net.velriren.zonedefender.Objects.CloseChunk;
import net.velriren.zonedefender.Objects.CloseChunkManager;
import net.velriren.zonedefender.Objects.MobsWaveManager;
import net.velriren.zonedefender.Objects.OpenChunk;
import net.velriren.zonedefender.Objects.OpenChunkManager;
import net.velriren.zonedefender.item.ModItemGroups;
import net.velriren.zonedefender.item.ModItems;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5321;
import net.minecraft.class_7923;

import org.joml.Vector3f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZoneDefender implements ModInitializer {
	public static final String MOD_ID = "zone-defender";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
	/**
	 * Set by onWorldTick from the worlds that tick with players, and null until then; playSound
	 * needs world to be set.
	 */
	public static class_3218 world;
	public static class_3218 nether;
	public static class_3218 end;

	/**
	 * For each dimension, holds each player's last block position seen inside an open chunk,
	 * recorded every 10 ticks; teleportToNearestPosition sends the player back there first.
	 */
	public Map<class_5321<class_1937>, Map<class_3222, class_2338>> playersCheckedPos = new HashMap<>();

	/**
	 * Counter for each world that only advances on ticks when the world has players, so the
	 * every-2 and every-10 schedules count populated ticks only.
	 */
	private final Map<class_3218, Integer> ticks = new HashMap<>();
	/**
	 * Cleared when the overworld ticks and set by the first world that runs the wave logic, so
	 * that logic runs at most once per server tick.
	 */
	private boolean waveLogicTicked = false;

	/**
	 * The wave flags are rebuilt from the wave manager on each wave pass; day counts sunrises
	 * seen, and isDay marks that the current daytime was already counted.
	 */
	public boolean dayWave = false;
	public boolean nightWave = false;
	public int day = 0;
	public boolean isDay = false;

	/**
	 * Maps each item to its tier from tiers.json; items missing from it get tier 14 through
	 * getDropTier.
	 */
	private static final Map<class_1792, Integer> dropTiers = new HashMap<>();

	/**
	 * Holds stats for three levels, keyed 1 to 3; each level map is immutable and mixes Float and
	 * Vector3f values, so readers must cast by key.
	 */
	public static final TreeMap<Integer, Map<String, Object>> pigConfig = new TreeMap<>();
	public static final TreeMap<Integer, Map<String, Object>> sheepConfig = new TreeMap<>();
	public static final TreeMap<Integer, Map<String, Object>> cowConfig = new TreeMap<>();

	static {
		pigConfig.put(1, Map.of("HP", 25f, "ReloadTime", 3f, "Damage", 6f, "Range", 20f, "Miss", 0.7f, "ParticleColor", new Vector3f(0.8666667f, 0.49411765f, 0.36078432f),
				"AttackParticleColor", new Vector3f(0.9372549f, 0.62352943f, 0.63529414f)));
		pigConfig.put(2, Map.of("HP", 40f, "ReloadTime", 2.5f, "Damage", 15f, "Range", 35f, "Miss", 0.5f, "ParticleColor", new Vector3f(0.84705883f, 0.84705883f, 0.84705883f),
				"AttackParticleColor", new Vector3f(0.9490196f, 0.8509804f, 0.8509804f)));
		pigConfig.put(3, Map.of("HP", 100f, "ReloadTime", 2.2f, "Damage", 25f, "Range", 45f, "Miss", 0.3f, "ParticleColor", new Vector3f(0.6313726f, 0.9843137f, 0.9098039f),
				"AttackParticleColor", new Vector3f(0.654902f, 0.654902f, 0.827451f)));

		sheepConfig.put(1, Map.of("HP", 10f, "ReloadTime", 5f, "Damage", 3f, "Range", 100f, "Miss", 0.5f, "ParticleColor", new Vector3f(0.8666667f, 0.49411765f, 0.36078432f),
				"AttackParticleColor", new Vector3f(0.92941177f, 0.7529412f, 0.7058824f)));
		sheepConfig.put(2, Map.of("HP", 22f, "ReloadTime", 3.5f, "Damage", 5f, "Range", 200f, "Miss", 0.3f, "ParticleColor", new Vector3f(0.6509804f, 0.6509804f, 0.6509804f),
				"AttackParticleColor", new Vector3f(0.9490196f, 0.8509804f, 0.8509804f)));
		sheepConfig.put(3, Map.of("HP", 35f, "ReloadTime", 3f, "Damage", 10f, "Range", 300f, "Miss", 0.1f, "ParticleColor", new Vector3f(0.6313726f, 0.9843137f, 0.9098039f),
				"AttackParticleColor", new Vector3f(0.654902f, 0.654902f, 0.827451f)));

		cowConfig.put(1, Map.of("HP", 30f, "ReloadTime", 1f, "Damage", 1.5f, "Range", 25f, "Miss", 1f, "ParticleColor", new Vector3f(0.8666667f, 0.49411765f, 0.36078432f),
				"AttackParticleColor", new Vector3f(0.92941177f, 0.7529412f, 0.7058824f)));
		cowConfig.put(2, Map.of("HP", 50f, "ReloadTime", 0.5f, "Damage", 2.5f, "Range", 35f, "Miss", 0.8f, "ParticleColor", new Vector3f(0.6509804f, 0.6509804f, 0.6509804f),
				"AttackParticleColor", new Vector3f(0.9490196f, 0.8509804f, 0.8509804f)));
		cowConfig.put(3, Map.of("HP", 120f, "ReloadTime", 0.4f, "Damage", 4.5f, "Range", 45f, "Miss", 0.5f, "ParticleColor", new Vector3f(0.6313726f, 0.9843137f, 0.9098039f),
				"AttackParticleColor", new Vector3f(0.654902f, 0.654902f, 0.827451f)));
	}

	/**
	 * Filled by onWorldTick without duplicates and exposed through the static getters;
	 * generateFirstChunk empties them and later ticks add the managers back.
	 */
	private static final List<OpenChunkManager> openChunkManagers = new ArrayList<>();
	private static final List<CloseChunkManager> closeChunkManagers = new ArrayList<>();
	private static final List<MobsWaveManager> mobsWaveManagers = new ArrayList<>();

	@Override
	public void onInitialize() {

		LOGGER.info("Инициализация ZoneDefender!");
		// Registered before the tick handler is added, because that handler sends ChunkDataPayLoad
		// to clients.
		PayloadTypeRegistry.playS2C().register(ChunkDataPayLoad.ID, ChunkDataPayLoad.CODEC);

		ModItems.registerModItems();
		ModItemGroups.registerItemGroups();

		ServerTickEvents.END_WORLD_TICK.register(this::onWorldTick);

		// Runs after item registration, so entries in tiers.json that name this mod's items can
		// resolve in the item registry.
		loadDropTiers();
	}

	/**
	 * Reduces world time to one 24000-tick day and treats 13000 through 23000 inclusive as night;
	 * for example 37000 gives 13000, which is night, and 47500 gives 23500, which is day.
	 */
	private boolean isNight(class_3218 serverWorld) {
		long time = serverWorld.method_8532() % 24000L;
		return time >= 13000L && time <= 23000L;
	}

	/**
	 * Reads a JSON object of item ID to tier number and stores each entry whose registry lookup is
	 * not null. Any exception, such as a missing resource caught by requireNonNull or bad JSON, is
	 * printed and leaves whatever entries were added before it.
	 */
	private static void loadDropTiers() {
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<Map<String, Integer>>(){}.getType();

			InputStreamReader reader = new InputStreamReader(Objects.requireNonNull(ZoneDefender.class.getResourceAsStream("/assets/zone-defender/other/tiers.json")));
			Map<String, Integer> tierData = gson.fromJson(reader, type);

			for (Map.Entry<String, Integer> entry : tierData.entrySet()) {
				class_1792 item = class_7923.field_41178.method_10223(class_2960.method_60654(entry.getKey()));
				if (item != null) {
					dropTiers.put(item, entry.getValue());
				}
			}

			reader.close();
		} catch (Exception e) {
			System.err.println("Error loading drop tiers: " + e.getMessage());
		}
	}

	public static int getDropTier(class_1792 item) {
		return dropTiers.getOrDefault(item, 14);
	}

	/**
	 * Matches the full ResourceKey text for the three vanilla dimensions; null and any other text
	 * fall back to the overworld key, so this never returns null.
	 */
	public static class_5321<class_1937> stringToDimension(String string) {
		return switch (string) {
			case "ResourceKey[minecraft:dimension / minecraft:overworld]" -> class_1937.field_25179;
			case "ResourceKey[minecraft:dimension / minecraft:the_nether]" -> class_1937.field_25180;
			case "ResourceKey[minecraft:dimension / minecraft:the_end]" -> class_1937.field_25181;
			case null, default -> class_1937.field_25179;
		};
	}

	public static String dimensionToString(class_5321<class_1937> dimension) {
		return dimension.toString();
	}

	/**
	 * Starts a fresh zone by emptying the three static manager lists, giving every player in this
	 * world one stack of each of two items, and then adding chunkPos as the first open chunk with
	 * the flag true.
	 */
	public void generateFirstChunk(PersistentStateGetter persistentStateGetter, class_3218 serverWorld, class_1923 chunkPos, class_5321<?> dimension) {
		openChunkManagers.clear();
		closeChunkManagers.clear();
		mobsWaveManagers.clear();

		OpenChunkManager openChunkManager = persistentStateGetter.getOpenChunkData(serverWorld);

		LOGGER.info("clear");
		Iterable<class_3222> players = serverWorld.method_18456();
		for (class_3222 player : players) {
			class_1799 treeItemStack = new class_1799(class_1802.field_17535);
			player.method_7270(treeItemStack);
			class_1799 dirtItemStack = new class_1799(class_1802.field_8831);
			player.method_7270(dirtItemStack);
		}

		openChunkManager.addChunk(chunkPos, dimension, true);
	}

	/**
	 * Runs at the end of each world's tick and does nothing for worlds without players.
	 */
	private void onWorldTick(class_3218 serverWorld) {
		// The overworld ticks first in each server tick: the wave logic runs once a server tick, in the first world with players
		if (serverWorld.method_27983() == class_1937.field_25179) waveLogicTicked = false;
		if (serverWorld.method_18456().isEmpty()) return;
		// merge stores 1 on the first populated tick and adds 1 after that, returning the new
		// count used by the modulo schedules below.
		int tick = ticks.merge(serverWorld, 1, Integer::sum);

		// Any world that is neither the overworld nor the nether is stored as end.
		if (serverWorld.method_27983() == class_1937.field_25179) world = serverWorld;
		else if (serverWorld.method_27983() == class_1937.field_25180) nether = serverWorld;
		else end = serverWorld;

		// The wave manager always comes from the overworld's persistent state, so every dimension
		// shares one, and it stays null until the overworld has ticked with players.
		MobsWaveManager mobsWaveManager = null;
		if (!serverWorld.method_18456().isEmpty() && world != null) {
			PersistentStateGetter overworldGetter = (PersistentStateGetter) world;
			mobsWaveManager = overworldGetter.getMobWaveData(world);
		}

		// The cast requires the server world to implement PersistentStateGetter; the open and
		// closed chunk managers are fetched for this world.
		PersistentStateGetter persistentStateGetter = (PersistentStateGetter) serverWorld;
		OpenChunkManager openChunkManager = persistentStateGetter.getOpenChunkData(serverWorld);
		CloseChunkManager closeChunkManager = persistentStateGetter.getCloseChunkData(serverWorld);

		if (world != null && mobsWaveManager != null) {
			// Every second populated tick, each player gets a compound holding the defeat
			// animation value and all of this world's chunks under keys chunk0, chunk1 and so on.
			// index keeps counting across both loops, so two open chunks and one closed chunk give
			// chunk0 and chunk1 as open and chunk2 as close.
			if (tick % 2 == 0) {
				for (class_3222 player : serverWorld.method_18456()) {
					class_2487 nbt = new class_2487();

					nbt.method_10569("dA", (int) mobsWaveManager.defeatAnimation);

					class_2487 chunks = new class_2487();
					int index = 0;

					for (List<OpenChunk> list : openChunkManager.getOpenChunks().values()) {
						for (OpenChunk chunk : list) {
							class_2487 nbtChunk = new class_2487();
							nbtChunk.method_10582("type", "open");
							nbtChunk.method_10569("X", chunk.getChunkPos().field_9181);
							nbtChunk.method_10569("Z", chunk.getChunkPos().field_9180);
							nbtChunk.method_10556("isActive", chunk.isActive());
							nbtChunk.method_10582("dimension", chunk.dimension.toString());

							chunks.method_10566("chunk" + index, nbtChunk);
							index++;
						}
					}

					for (List<CloseChunk> list : closeChunkManager.getCloseChunks().values()) {
						for (CloseChunk chunk : list) {
							class_2487 nbtChunk = new class_2487();
							nbtChunk.method_10582("type", "close");
							nbtChunk.method_10569("X", chunk.getChunkPos().field_9181);
							nbtChunk.method_10569("Z", chunk.getChunkPos().field_9180);
							nbtChunk.method_10556("isActive", chunk.isActive());
							nbtChunk.method_10582("dimension", chunk.dimension.toString());

							// Closed chunks also carry their requested and delivered item maps,
							// flattened by mapToNbt.
							class_2487 request = mapToNbt(chunk.chunkRequest);
							class_2487 itemIn = mapToNbt(chunk.itemIn);

							nbtChunk.method_10566("request", request);
							nbtChunk.method_10566("itemIn", itemIn);

							chunks.method_10566("chunk" + index, nbtChunk);
							index++;
						}
					}

					nbt.method_10566("chunks", chunks);

					ServerPlayNetworking.send(player, new ChunkDataPayLoad(nbt));
				}
			}
			// While the defeat animation is above 90, the tick stops after syncing, so no manager
			// ticks, teleports or wave logic run.
			if (mobsWaveManager.defeatAnimation > 90) return;
		}

		// The contains checks keep each manager once and add them back after generateFirstChunk
		// has cleared the lists.
		if (!openChunkManagers.contains(openChunkManager)) {
			openChunkManagers.add(openChunkManager);
		}
		if (!closeChunkManagers.contains(closeChunkManager)) {
			closeChunkManagers.add(closeChunkManager);
		}
		if (mobsWaveManager != null && !mobsWaveManagers.contains(mobsWaveManager)) {
			mobsWaveManagers.add(mobsWaveManager);
		}

		// Zone creation waits until countLoadedChunks reports at least 10.
		if (countLoadedChunks(serverWorld) >= 10 && !serverWorld.method_18456().isEmpty()) {
			for (class_3222 serverPlayer : serverWorld.method_18456()) {
				class_5321<?> dimension = serverPlayer.method_37908().method_27983();

				OpenChunk mainChunk = null;

				if (openChunkManager.mainChunks != null && !openChunkManager.mainChunks.isEmpty()) {
					for (OpenChunk openChunk : openChunkManager.mainChunks) {
						if (openChunk.dimension == dimension) {
							mainChunk = openChunk;
							break;
						}
					}
				}

				if (mainChunk == null) {
					// The position comes from the first player in the world's list, not the player
					// being checked, and the first chunk is created only if that position is not
					// already open.
					class_1923 chunkPos = serverWorld.method_18456().getFirst().method_31476();
					if (!openChunkManager.containsChunk(chunkPos, dimension)) {
						generateFirstChunk(persistentStateGetter, serverWorld, chunkPos, dimension);
					}
				}
			}
		}

		// Every 10 populated ticks, a player outside this dimension's open chunks is sent back,
		// and a player inside has the current block position recorded as the next return point.
		// Nothing happens for the outside player when there are no open chunks, because
		// findNearestOpenChunk then returns null.
		if (tick % 10 == 0) {
			for (class_3222 player : serverWorld.method_18456()) {
				class_1923 playerChunk = new class_1923(player.method_24515());
				if (!openChunkManager.containsChunk(playerChunk, serverWorld.method_27983())) {
					class_1923 nearestOpenChunk = findNearestOpenChunk(player, openChunkManager);
					if (nearestOpenChunk != null) {
						teleportToNearestPosition(player, nearestOpenChunk, serverWorld);
					}
				} else {
					playersCheckedPos.computeIfAbsent(serverWorld.method_27983(), key -> new HashMap<>()).put(player, player.method_24515());
				}
			}
		}

		// Chunk managers advance on every second populated tick.
		if (tick % 2 == 0) {
			openChunkManager.tick();
			closeChunkManager.tick();
		}

		// Uses the time of this world, which is the first world with players in this server tick.
		if (mobsWaveManager != null && !waveLogicTicked) {
			waveLogicTicked = true;
			// With a wave running, the flags follow its night flag; with no wave, dayWave is
			// forced true, so the day wave check below passes only while a night wave runs.
			nightWave = mobsWaveManager.night;
			dayWave = !mobsWaveManager.night;
			if (!mobsWaveManager.isWave) {
				nightWave = false;
				dayWave = true;
			}

			// The first non-night pass after a night counts a new day, and isDay blocks a recount
			// until night resets it. A day wave can start on days 3, 6, 9 and so on, numbered
			// clearedWavesCount + 1 and spawned over the closed chunks after old mobs are removed.
			if (!isNight(serverWorld) && !isDay) {
				isDay = true;
				day++;
				LOGGER.info("day: " + day);
				if (day % 3 == 0 && !dayWave) {
					LOGGER.info("New Wave!");
					dayWave = true;
					nightWave = false;
					mobsWaveManager.clearAllMobs(false);
					mobsWaveManager.calculateWave(mobsWaveManager.clearedWavesCount + 1, "day");
					Map<class_1923, List<CloseChunk>> closeChunks = closeChunkManager.getCloseChunks();
					mobsWaveManager.spawnWave(closeChunks);

					class_3414 goatHornSound = class_3417.field_39028.get(2).comp_349();
					playSound(goatHornSound, false, null);
				}
			}

			// At dawn a running night wave ends, and the block below ends a running day wave at
			// nightfall. If the wave was already marked clear, isClear is just reset; otherwise
			// clearAllMobs and addClearWave run.
			if (!isNight(serverWorld) && nightWave && mobsWaveManager.isWave) {
				mobsWaveManager.isWave = false;
				nightWave = false;
				mobsWaveManager.removeBossBar();
				if (mobsWaveManager.isClear) {
					mobsWaveManager.isClear = false;
				} else {
					mobsWaveManager.clearAllMobs(false);
					mobsWaveManager.addClearWave();
				}
			}

			if (isNight(serverWorld) && dayWave && mobsWaveManager.isWave) {
				mobsWaveManager.isWave = false;
				dayWave = false;
				mobsWaveManager.removeBossBar();
				if (mobsWaveManager.isClear) {
					mobsWaveManager.isClear = false;
				} else {
					mobsWaveManager.clearAllMobs(false);
					mobsWaveManager.addClearWave();
				}
			}

			// Resetting isDay at night lets the next sunrise increment day.
			if (isNight(serverWorld)) {
				isDay = false;
			}

			// A night wave starts at nightfall when none is running; for example, after 4 cleared
			// waves it calculates wave 5.
			if (isNight(serverWorld) && !nightWave && !mobsWaveManager.isWave) {
				LOGGER.info("New Wave!");
				nightWave = true;
				dayWave = false;
				mobsWaveManager.clearAllMobs(false);
				mobsWaveManager.calculateWave(mobsWaveManager.clearedWavesCount + 1, "night");
				Map<class_1923, List<CloseChunk>> closeChunks = closeChunkManager.getCloseChunks();
				mobsWaveManager.spawnWave(closeChunks);

				class_3414 goatHornSound = class_3417.field_39028.get(2).comp_349();
				playSound(goatHornSound, false, null);
			}

			// A wave counts as clear once the live wave list and the saved "Wave" compound are
			// both empty; it then plays horn variant 0 and bursts particles above every overworld
			// player.
			if (mobsWaveManager.isWave && mobsWaveManager.getWave().isEmpty() && !mobsWaveManager.isClear && mobsWaveManager.savedNbtCompound.method_10562("Wave").method_33133()) {
				mobsWaveManager.isClear = true;
				mobsWaveManager.removeBossBar();

				class_3414 goatHornSound = class_3417.field_39028.get(0).comp_349();
				playSound(goatHornSound, false, null);

				for (class_3222 player : world.method_18456()) {
					world.method_14199(class_2398.field_11248, player.method_23317(), player.method_23318() + 2, player.method_23321(), 40, 0.3, 0.3, 0.3, 0.2);
				}
				mobsWaveManager.addClearWave();
				LOGGER.info("Wave Clear!");
			}

			// The manager ticks once per server tick, even when no wave is running.
			mobsWaveManager.tick();
		}

	}

	/**
	 * Flattens the map into item_N and value_N pairs, with N counting from 0 in iteration order,
	 * so two entries give item_0, value_0, item_1 and value_1; an empty map gives an empty
	 * compound.
	 */
	public static class_2487 mapToNbt(Map<class_1792, Integer> map) {
		class_2487 nbt = new class_2487();
		int index = 0;

		for (Map.Entry<class_1792, Integer> entry : map.entrySet()) {
			class_1792 item = entry.getKey();
			Integer value = entry.getValue();
			class_2960 itemId = class_7923.field_41178.method_10221(item);
			nbt.method_10582("item_" + index, itemId.toString());
			nbt.method_10569("value_" + index, value);
			index++;
		}

		return nbt;
	}

	/**
	 * Reverses mapToNbt, reading from index 0 and stopping at the first missing item_N, so a gap
	 * ends reading early; entries that resolve to field_8162 are dropped.
	 */
	public static Map<class_1792, Integer> nbtToMap(class_2487 nbt) {
		Map<class_1792, Integer> map = new HashMap<>();
		int index = 0;

		while (nbt.method_10545("item_" + index)) {
			String itemId = nbt.method_10558("item_" + index);
			class_1792 item = class_7923.field_41178.method_10223(class_2960.method_60654(itemId));
			int value = nbt.method_10550("value_" + index);
			if (item != class_1802.field_8162) map.put(item, value);
			index++;
		}

		return map;
	}

	/**
	 * With customPos false, the sound plays at each overworld player's position 2 blocks up at
	 * volume 2; otherwise it plays once at pos at volume 1.2. The pitch 1.5 + (r*2-1)*0.8, with r
	 * in [0,1), ranges from 0.7 up to just under 2.3. The int casts truncate toward zero, so an x
	 * of -3.7 becomes -3.
	 */
	public static void playSound(class_3414 sound, boolean customPos, class_243 pos) {
		Random random = new Random();

		if (!customPos) {
			for (class_3222 player : world.method_18456()) {
				world.method_8396(null, new class_2338((int) player.method_23317(), (int) player.method_23318() + 2, (int) player.method_23321()), sound, class_3419.field_15251, 2f, 1.5F + (random.nextFloat() * 2 - 1) * 0.8F);
			}
		} else
			world.method_8396(null, new class_2338((int) pos.method_10216(), (int) pos.method_10214() + 2, (int) pos.method_10215()), sound, class_3419.field_15251, 1.2f, 1.5F + (random.nextFloat() * 2 - 1) * 0.8F);
	}

	/**
	 * Counts down from the value of method_14151, so the result equals that value when it is
	 * positive and 0 otherwise.
	 */
	public int countLoadedChunks(class_3218 serverWorld) {
		int loadedChunks = 0;

		for (int i = serverWorld.method_14178().method_14151(); i > 0; i--) {
			loadedChunks++;
		}

		return loadedChunks;
	}

	/**
	 * Uses the player's last recorded in-zone position, centred on the block, when one exists.
	 * Otherwise it picks the column in nearestChunk with the least X plus Z distance to the
	 * player, with ties going to the lowest x and then the lowest z, and then a free height in
	 * that column.
	 */
	private void teleportToNearestPosition(class_3222 player, class_1923 nearestChunk, class_3218 serverWorld) {
		class_2338 blockPos = playersCheckedPos.getOrDefault(serverWorld.method_27983(), Map.of()).get(player);
		if (blockPos != null) {
			player.method_14251(serverWorld, blockPos.method_10263() + 0.5, blockPos.method_10264(), blockPos.method_10260() + 0.5, player.method_36454(), player.method_36455());
		} else {
			int chunkStartX = nearestChunk.method_8326();
			int chunkStartZ = nearestChunk.method_8328();
			int chunkEndX = nearestChunk.method_8327();
			int chunkEndZ = nearestChunk.method_8329();

			double minDistance = Double.MAX_VALUE;
			int bestX = chunkStartX;
			int bestZ = chunkStartZ;
			// Kept as the height when the scan finds no free spot in the column.
			int bestY = serverWorld.method_31600();

			for (int x = chunkStartX; x <= chunkEndX; x++) {
				for (int z = chunkStartZ; z <= chunkEndZ; z++) {
					double distance = Math.abs(player.method_19538().field_1352 - x) + Math.abs(player.method_19538().field_1350 - z);
					if (distance < minDistance) {
						minDistance = distance;
						bestX = x;
						bestZ = z;
					}
				}
			}

			// Heights in the chosen column where the block and the one above have no collision
			List<Integer> yPos = new ArrayList<>();
			for (int y = serverWorld.method_31600(); y > serverWorld.method_31607(); y--) {
				class_2338 pos = new class_2338(bestX, y, bestZ);
				class_2338 posAbove = pos.method_10084();
				class_2680 block = serverWorld.method_8320(pos);
				class_2680 blockAbove = serverWorld.method_8320(posAbove);
				if (block.method_26220(serverWorld, pos).method_1110() && blockAbove.method_26220(serverWorld, posAbove).method_1110())
					yPos.add(y);
			}

			// Picks the free height closest to the player's block y; because the test is strict
			// and the scan ran top-down, ties keep the higher height, so a player at 64 with free
			// heights 66 and 62 goes to 66.
			double minYDistance = Double.MAX_VALUE;
			for (Integer y : yPos) {
				if (Math.abs(player.method_24515().method_10264() - y) < minYDistance) {
					minYDistance = Math.abs(player.method_24515().method_10264() - y);
					bestY = y;
				}
			}

			player.method_14251(serverWorld, bestX + 0.5, bestY, bestZ + 0.5, player.method_36454(), player.method_36455());
		}
	}

	/**
	 * Returns the open chunk whose position at offset (8, 0, 8) has the least X plus Z distance to
	 * the player, or null when there are no open chunks. For example, a player at x 3.5, z -2 is
	 * 4.5 + 10 = 14.5 from a position at x 8, z 8.
	 */
	private class_1923 findNearestOpenChunk(class_1657 player, OpenChunkManager openChunkManager) {
		class_1923 nearestChunk = null;
		double nearestDistance = Double.MAX_VALUE;

		for (class_1923 openChunk : openChunkManager.getOpenChunks().keySet()) {
			double distance = Math.abs(player.method_19538().field_1352 - openChunk.method_35231(8, 0, 8).method_10263()) +
					Math.abs(player.method_19538().field_1350 - openChunk.method_35231(8, 0, 8).method_10260());
			if (distance < nearestDistance) {
				nearestDistance = distance;
				nearestChunk = openChunk;
			}
		}

		return nearestChunk;
	}

	/**
	 * Logs whether the list is empty and returns the field itself, so callers see later additions
	 * and clears.
	 */
	public static List<OpenChunkManager> getOpenChunkManagers() {
		LOGGER.info("null: " + (openChunkManagers.isEmpty() || openChunkManagers == null));
		return openChunkManagers;
	}

	public static List<CloseChunkManager> getCloseChunkManagers() {
		LOGGER.info("null: " + (closeChunkManagers.isEmpty() || closeChunkManagers == null));
		return closeChunkManagers;
	}

	public static List<MobsWaveManager> getMobsWaveManagers() {
		LOGGER.info("null: " + (mobsWaveManagers.isEmpty() || mobsWaveManagers == null));
		return mobsWaveManagers;
	}
}

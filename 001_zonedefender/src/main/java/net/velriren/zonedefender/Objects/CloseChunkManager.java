/*
 * Keeps a persisted set of "close chunks" grouped by chunk position, each carrying an item request
 * and the items received so far. addChunk derives a difficulty from the distance to the main open
 * chunk of the same dimension and hands it to calculateRequest. calculateRequest scans the terrain
 * drops of up to seven active open chunks and adds player inventories. It then expands that pool
 * with crafting and smelting outputs, subtracts what other close chunks still await, and draws
 * random items whose tier matches a target. tick must run every game tick: it ticks active
 * entries, removes inactive ones, refills empty requests every 120 ticks and calls method_80 every
 * 100 ticks. method_75 and fromNbt write and read the same key layout.
 */
package net.velriren.zonedefender.Objects;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ThreadLocalRandom;

import net.velriren.zonedefender.PersistentStateGetter;
import net.velriren.zonedefender.ZoneDefender;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_18;
import net.minecraft.class_1802;
import net.minecraft.class_1831;
import net.minecraft.class_1856;
import net.minecraft.class_1863;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3861;
import net.minecraft.class_3955;
import net.minecraft.class_3956;
import net.minecraft.class_5321;
import net.minecraft.class_7923;

/**
 * Entries are grouped in a list per position because the same position can hold one entry per
 * dimension; lookups by dimension scan that list.
 */
public class CloseChunkManager extends class_18 {
	/**
	 * addChunk appends only when no active entry with the same position and dimension exists, so
	 * inactive leftovers can coexist with a new entry until tick removes them.
	 */
	public final Map<class_1923, List<CloseChunk>> closeChunks;

	/**
	 * Rebuilt at the end of tick with copied lists, and only while closeChunks is non-empty, so
	 * after everything is removed it keeps the last non-empty snapshot.
	 */
	public Map<class_1923, List<CloseChunk>> savingCloseChunks = new HashMap<>();
	private final class_3218 world;

	/**
	 * Lazy caches keyed by the result item; when several recipes give the same item, the one put
	 * last overwrites the earlier ones.
	 */
	private Map<class_1792, class_3955> craftingRecipes = new HashMap<>();
	private Map<class_1792, class_3861> smeltingRecipes = new HashMap<>();


	public CloseChunkManager(class_3218 world) {
		this.closeChunks = new HashMap<>();
		this.world = world;
	}

	/**
	 * Runs once: the early return keeps later calls from rescanning while the cache has entries.
	 */
	private void loadSmeltingRecipes(class_3218 world) {
		if (!this.smeltingRecipes.isEmpty()) return;
		class_1863 recipeManager = world.method_8433();
		List<class_3861> recipes = recipeManager.method_30027(class_3956.field_17546);
		for (class_3861 entry : recipes) {
			class_1792 result = entry.method_8110(null).method_7909();
			this.smeltingRecipes.put(result, entry);
		}
	}

	/**
	 * Has no guard of its own; callers check isEmpty first, and a repeat call only overwrites
	 * entries because they are keyed by result item.
	 */
	public void loadCraftingRecipes(class_3218 world) {
		class_1863 recipeManager = world.method_8433();
		List<class_3955> recipes = recipeManager.method_30027(class_3956.field_17545);
		for (class_3955 recipeEntry : recipes) {
			class_1799 output = recipeEntry.method_8110(null);
			this.craftingRecipes.put(output.method_7909(), recipeEntry);
		}
	}

	/**
	 * Flattens every entry of every position into one "closeChunks" list; the position is rebuilt
	 * from ChunkX and ChunkZ on load, so map keys are not stored separately.
	 */
	@Override
	public class_2487 method_75(class_2487 nbt) {
		class_2499 nbtList = new class_2499();

		for (List<CloseChunk> list : this.closeChunks.values()) {
			for (CloseChunk closeChunk : list) {
				class_2487 chunkNbt = new class_2487();
				chunkNbt.method_10569("ChunkX", closeChunk.getChunkPos().field_9181);
				chunkNbt.method_10569("ChunkZ", closeChunk.getChunkPos().field_9180);
				chunkNbt.method_10556("IsActive", closeChunk.isActive());
				// Written with String.valueOf and read back through
				// ZoneDefender.stringToDimension, so the two must agree on the text format.
				chunkNbt.method_10582("Dimension", String.valueOf(closeChunk.dimension));

				class_2487 requestNbt = new class_2487();
				class_2499 requestList = new class_2499();
				for (Map.Entry<class_1792, Integer> entry : closeChunk.chunkRequest.entrySet()) {
					class_2487 entryNbt = new class_2487();
					// Items are stored by their registry identifier string, so they can be looked
					// up again in fromNbt through class_7923.field_41178.method_10223.
					entryNbt.method_10582("Item", class_7923.field_41178.method_10221(entry.getKey()).toString());
					entryNbt.method_10569("Count", entry.getValue());
					requestList.add(entryNbt);
				}
				requestNbt.method_10566("Request", requestList);
				chunkNbt.method_10566("ChunkRequest", requestNbt);

				class_2487 itemInNbt = new class_2487();
				class_2499 itemInList = new class_2499();
				for (Map.Entry<class_1792, Integer> entry : closeChunk.itemIn.entrySet()) {
					class_2487 entryNbt = new class_2487();
					entryNbt.method_10582("Item", class_7923.field_41178.method_10221(entry.getKey()).toString());
					entryNbt.method_10569("Count", entry.getValue());
					itemInList.add(entryNbt);
				}
				itemInNbt.method_10566("itemIn", itemInList);
				chunkNbt.method_10566("ChunkItemIn", itemInNbt);

				nbtList.add(chunkNbt);
			}
		}

		nbt.method_10566("closeChunks", nbtList);
		return nbt;
	}

	/**
	 * Reverses method_75. The lists are read with element type 10, the NBT compound tag, which
	 * matches the compounds method_75 writes.
	 */
	public static CloseChunkManager fromNbt(class_3218 world, class_2487 nbt) {
		CloseChunkManager closeChunkManager = new CloseChunkManager(world);

		class_2499 nbtList = nbt.method_10554("closeChunks", 10);

		for (int i = 0; i < nbtList.size(); i++) {
			class_2487 chunkNbt = nbtList.method_10602(i);

			class_1923 chunkPos = new class_1923(chunkNbt.method_10550("ChunkX"), chunkNbt.method_10550("ChunkZ"));
			CloseChunk closeChunk = new CloseChunk(chunkPos, chunkNbt.method_10577("IsActive"), ZoneDefender.stringToDimension(chunkNbt.method_10558("Dimension")));

			// A missing "ChunkRequest" leaves the request empty; tick later refills empty requests
			// of active entries.
			if (chunkNbt.method_10545("ChunkRequest")) {
				class_2487 requestNbt = chunkNbt.method_10562("ChunkRequest");
				class_2499 requestList = requestNbt.method_10554("Request", 10);
				for (int j = 0; j < requestList.size(); j++) {
					class_2487 entryNbt = requestList.method_10602(j);
					String itemId = entryNbt.method_10558("Item");
					int count = entryNbt.method_10550("Count");

					class_1792 item = class_7923.field_41178.method_10223(class_2960.method_12829(itemId));
					closeChunk.chunkRequest.put(item, count);
				}
			}

			if (chunkNbt.method_10545("ChunkItemIn")) {
				class_2487 itemInNbt = chunkNbt.method_10562("ChunkItemIn");
				if (itemInNbt.method_10545("itemIn")) {
					class_2499 itemInList = itemInNbt.method_10554("itemIn", 10);
					for (int j = 0; j < itemInList.size(); j++) {
						class_2487 entryNbt = itemInList.method_10602(j);
						// itemIn entries lacking either key are skipped, while request entries are
						// read without that check.
						if (entryNbt.method_10545("Item") && entryNbt.method_10545("Count")) {
							String itemId = entryNbt.method_10558("Item");
							int count = entryNbt.method_10550("Count");

							class_1792 item = class_7923.field_41178.method_10223(class_2960.method_12829(itemId));
							closeChunk.itemIn.put(item, count);
						}
					}
				}
			}

			// Each saved entry is appended through putChunk, so duplicate saved entries for one
			// position and dimension are both kept.
			closeChunkManager.putChunk(chunkPos, closeChunk);
		}

		return closeChunkManager;
	}
	/**
	 * Builds a fresh list from the old one plus the new entry and puts that list in the map, so
	 * any list taken from the map earlier is left unchanged.
	 */
	private void putChunk(class_1923 chunkPos, CloseChunk closeChunk) {
		List<CloseChunk> closeChunkList = new ArrayList<>(this.closeChunks.getOrDefault(chunkPos, new ArrayList<>()));

		// Добавляем новый CloseChunk
		closeChunkList.add(closeChunk);

		// Помещаем обновленный список в карту
		this.closeChunks.put(chunkPos, closeChunkList);
	}

	/**
	 * Removes only the first entry at this position whose dimension equals the argument, whether
	 * active or not, and marks it inactive first. The position key is dropped once its list is
	 * empty. method_80 is called only when something was removed.
	 */
	public void removeChunk(class_1923 chunkPos, class_5321<?> dimension) {
		List<CloseChunk> list = this.closeChunks.get(chunkPos);
		if (list == null) return;

		CloseChunk chunk = null;
		for (CloseChunk closeChunk : list) {
			if (Objects.equals(closeChunk.dimension, dimension)) {
				chunk = closeChunk;
				break;
			}
		}

		if (chunk != null) {
			chunk.setActive(false);

			list.remove(chunk);

			this.closeChunks.put(chunkPos, list);

			if (list.isEmpty()) this.closeChunks.remove(chunkPos);

			method_80();
		}
	}
	/**
	 * The request is computed before the entry is inserted, so calculateRequest's subtraction of
	 * outstanding requests does not include the new entry itself.
	 */
	public void addChunk(class_1923 chunkPos, class_5321<?> dimension) {
		if (!this.containsChunk(chunkPos, dimension)) {
			CloseChunk closeChunk = new CloseChunk(chunkPos, true, dimension);
			HashMap<class_1792, Integer> request = this.calculateRequest(this.calculateDifficulty(closeChunk));
			closeChunk.setChunkRequest(request);
			this.putChunk(chunkPos, closeChunk);
			method_80();
		}
	}
	/**
	 * Twice the Manhattan distance to the main open chunk of the same dimension; if several match,
	 * the last one in mainChunks wins. For example, close (3,-2) and main (0,0) give (3+2)*2 = 10.
	 * Without a main chunk the result is (x+z)*2: (3,-2) gives 2 and (-5,1) gives -8, and
	 * calculateRequest takes the absolute value.
	 */
	public Integer calculateDifficulty(CloseChunk closeChunk) {
		int difficulty = 1;

		PersistentStateGetter getter = (PersistentStateGetter) this.world;
		OpenChunkManager openChunkManager = getter.getOpenChunkData(this.world);

		class_1923 chunkPos = closeChunk.getChunkPos();
		OpenChunk mainChunk = null;
		for (OpenChunk openChunk : openChunkManager.mainChunks) {
			if (openChunk.dimension == closeChunk.dimension) {
				mainChunk = openChunk;
			}
		}
		if (mainChunk != null) {
			class_1923 mainChunkPos = mainChunk.getChunkPos();
			difficulty = (Math.abs(
					chunkPos.field_9181 - mainChunkPos.field_9181
			) + Math.abs(chunkPos.field_9180 - mainChunkPos.field_9180)) * 2;

		} else {
			difficulty = (chunkPos.field_9181 + chunkPos.field_9180) * 2;
		}

		return difficulty;
	}

	/**
	 * Returns drops bucketed by depth below the column surface, in ascending depth order, plus
	 * player inventories. Only active open chunks in the world's own dimension count toward
	 * maxChunks. Every block from the world bottom up to the surface is asked for its drops with
	 * the given tool, which may be null on the first pass from calculateRequest.
	 */
	public static TreeMap<Float, HashMap<class_1792, Integer>> collectChunkDrops(class_1937 world, class_1799 tool, List<List<OpenChunk>> openChunks, Map<class_1923, List<CloseChunk>> closeChunks, int maxChunks) {
		TreeMap<Float, HashMap<class_1792, Integer>> allItems = new TreeMap<>();
		int processedChunks = 0;

		for (List<OpenChunk> chunkList : openChunks) {
			for (OpenChunk openChunk : chunkList) {
				if (!openChunk.isActive() || !world.method_27983().equals(openChunk.dimension)) continue;

				// This break leaves only the inner loop; the matching check after it stops the
				// outer loop.
				if (processedChunks >= maxChunks) {
					break;
				}
				processedChunks++;

				// Получаем границы чанка
				class_1923 currentChunk = openChunk.getChunkPos();
				int minX = currentChunk.method_8326();
				int minZ = currentChunk.method_8328();
				int maxX = currentChunk.method_8327();
				int maxZ = currentChunk.method_8329();

				// Перебираем все блоки в чанке
				for (int x = minX; x <= maxX; x++) {
					for (int z = minZ; z <= maxZ; z++) {
						// Находим высоту поверхности для текущей колонки
						int surfaceY = world.method_8624(class_2902.class_2903.field_13197, x, z);

						// Начинаем с самого низа мира и идем вверх до поверхности
						for (int y = world.method_31607(); y <= surfaceY; y++) {
							class_2338 blockPos = new class_2338(x, y, z);
							class_2680 blockState = world.method_8320(blockPos);
							class_2248 block = blockState.method_26204();

							// Получаем дроп для текущего блока
							List<class_1799> drops = class_2248.method_9609(
									blockState,
									(class_3218) world,
									blockPos,
									world.method_8321(blockPos),
									null,
									tool
							);

							if (!drops.isEmpty()) {
								// Depth is counted down from the surface: surfaceY 64 and y 60
								// give 4.0, so the deepest blocks get the largest keys.
								float depth = surfaceY - y;

								// The bucket is created even if every drop has count 0, which can
								// leave an empty map at a depth; the request draw skips empty
								// buckets.
								allItems.computeIfAbsent(depth, k -> new HashMap<>());

								for (class_1799 drop : drops) {
									class_1792 item = drop.method_7909();
									int dropCount = drop.method_7947();

									if (dropCount > 0) {
										HashMap<class_1792, Integer> itemsAtDepth = allItems.get(depth);
										itemsAtDepth.put(
												item,
												itemsAtDepth.getOrDefault(item, 0) + dropCount
										);
									}
								}
							}
						}
					}
				}
			}
			if (processedChunks >= maxChunks) {
				break;
			}
		}

		// Собираем ресурсы игроков
		addPlayerResources(world, allItems);

		return allItems;
	}

	/**
	 * The key is the raw heightmap value at the player's column rather than a depth below it. A
	 * surface at 70 therefore files the whole inventory under 70.0, next to terrain depths, and
	 * maxDepth filtering treats it the same way.
	 */
	private static void addPlayerResources(class_1937 world, TreeMap<Float, HashMap<class_1792, Integer>> allItems) {
		// Включаем инвентарь игроков
		for (class_1657 player : world.method_18456()) {
			// Высота поверхности над игроком используется как глубина
			float playerDepth = world.method_8624(
					class_2902.class_2903.field_13197,
					player.method_31477(),
					player.method_31479()
			);

			// Добавляем вещи из инвентаря игрока
			class_1661 inventory = player.method_31548();
			for (int i = 0; i < inventory.method_5439(); i++) {
				class_1799 stack = inventory.method_5438(i);
				if (!stack.method_7960()) {  // Пропускаем пустые слоты
					class_1792 item = stack.method_7909();
					int count = stack.method_7947();

					// Используем глубину игрока (дополняет существующие значения)
					allItems.putIfAbsent(playerDepth, new HashMap<>());
					HashMap<class_1792, Integer> itemsAtPlayerDepth = allItems.get(playerDepth);
					itemsAtPlayerDepth.put(item, itemsAtPlayerDepth.getOrDefault(item, 0) + count);
				}
			}
		}
	}

	/**
	 * Used only to filter recipe outputs in getBestCraftablePickaxe.
	 */
	private boolean isTool(class_1792 item) {
		return item instanceof class_1831;  // Кирки, топоры, лопаты и т.д.
	}

	// От лучшей к худшей
	public List<class_1792> pickaxePriority = Arrays.asList(
			class_1802.field_22024,
			class_1802.field_8377,
			class_1802.field_8403,
			class_1802.field_8387,
			class_1802.field_8647
	);

	/**
	 * A depth-first check of whether every ingredient can be provided. visited holds the result
	 * items on the current path, so a cycle such as A needing B needing A returns false instead of
	 * recursing forever. The item is removed again on every exit, so sibling branches may use it.
	 * Each ingredient is checked against the whole resource map on its own; nothing is deducted
	 * between ingredients.
	 */
	private boolean canCraftRecipe(
			class_3955 recipe,
			TreeMap<Float, HashMap<class_1792, Integer>> resources,
			float maxDepth,
			Set<class_1792> visited) {
		// Получаем выходной предмет рецепта
		class_1792 resultItem = recipe.method_8110(world.method_30349()).method_7909();

		// Проверяем, не был ли результат уже посещён
		if (visited.contains(resultItem)) {
			return false;  // Избегаем рекурсии
		}

		// Добавляем текущий ресурс в visited
		visited.add(resultItem);

		// Рассчитываем необходимые ресурсы
		Map<class_1792, Integer> requiredItems = calculateRequiredItems(recipe);

		// Проверяем каждый ресурс
		for (Map.Entry<class_1792, Integer> entry : requiredItems.entrySet()) {
			if (!canProvideItem(
					entry.getKey(),
					entry.getValue(),
					resources,
					new HashMap<>(),  // Новая мемоизация для каждого ингредиента
					maxDepth,
					visited)) {
				visited.remove(resultItem);
				return false;
			}
		}

		visited.remove(resultItem);
		return true;
	}

	/**
	 * Tries, in order, the memo, the summed count at depths up to maxDepth, a crafting recipe for
	 * the item, and a smelting recipe. For example, needing 3 with 2 at depth 5 and 1 at depth 30
	 * under maxDepth 28 gives 2 < 3, so the recipes are tried.
	 */
	private boolean canProvideItem(
			class_1792 item,
			int requiredCount,
			TreeMap<Float, HashMap<class_1792, Integer>> resources,
			Map<class_1792, Integer> memo,
			float maxDepth,
			Set<class_1792> visited) {

		// The memo stores the count already proven for an item, so a repeat query for that count
		// or less succeeds at once.
		if (memo.getOrDefault(item, 0) >= requiredCount) {
			return true;
		}

		int availableCount = 0;
		for (Map.Entry<Float, HashMap<class_1792, Integer>> entry : resources.entrySet()) {
			float depth = entry.getKey();
			if (depth > maxDepth) continue;

			availableCount += entry.getValue().getOrDefault(item, 0);
		}

		if (availableCount >= requiredCount) {
			memo.put(item, requiredCount);
			return true;
		}

		// Recipe caches are filled on first need, so canProvideItem depends on this.world holding
		// a recipe manager by the time it runs.
		if (craftingRecipes.isEmpty()) {
			loadCraftingRecipes(this.world);
		}

		if (smeltingRecipes.isEmpty()) {
			loadSmeltingRecipes(this.world);
		}

		class_3955 craftingRecipe = craftingRecipes.get(item);
		if (craftingRecipe != null &&
				canCraftRecipe(craftingRecipe, resources, maxDepth, visited)) {
			memo.put(item, requiredCount);
			return true;
		}

		class_3861 smeltingRecipe = smeltingRecipes.get(item);
		if (smeltingRecipe != null) {
			// Only the first listed stack of the first ingredient counts as input. One input per
			// output is assumed, so requiredCount passes through unchanged.
			class_1799 inputStack = smeltingRecipe.method_8117().get(0).method_8105()[0];
			class_1792 inputItem = inputStack.method_7909();

			if (canProvideItem(inputItem, requiredCount, resources, memo, maxDepth, visited)) {
				memo.put(item, requiredCount);
				return true;
			}
		}

		return false;
	}

	/**
	 * Counts one unit per ingredient slot, using the first stack each ingredient lists. Three
	 * slots of A and two of B give {A:3, B:2}; an ingredient with an empty stack array adds
	 * nothing.
	 */
	private Map<class_1792, Integer> calculateRequiredItems(class_3955 recipe) {
		Map<class_1792, Integer> requiredItems = new HashMap<>();

		// Проходим по всем ингредиентам рецепта
		for (class_1856 ingredient : recipe.method_8117()) {
			// Учитываем первый подходящий стек ингредиента: любой из них заменяет остальные
			for (class_1799 stack : ingredient.method_8105()) {
				class_1792 item = stack.method_7909();
				requiredItems.put(item, requiredItems.getOrDefault(item, 0) + 1);
				break;
			}
		}

		return requiredItems;
	}


	/**
	 * A lower index in pickaxePriority is better; on a tie the first stack found is kept. Returns
	 * null when no player holds a listed pickaxe.
	 */
	private class_1799 getBestPickaxeFromPlayers(class_1937 world, List<class_1792> pickaxePriority) {
		class_1799 bestPickaxe = null;

		// Перебираем инвентари всех игроков в мире
		for (class_1657 player : world.method_18456()) {
			class_1661 inventory = player.method_31548();

			// Ищем по всем слотам инвентаря игрока
			for (int i = 0; i < inventory.method_5439(); i++) {
				class_1799 stack = inventory.method_5438(i);

				// Пропускаем пустые слоты
				if (!stack.method_7960()) {
					class_1792 item = stack.method_7909();

					// Сравниваем по приоритету кирки
					if (pickaxePriority.contains(item)) {
						// Если текущая кирка лучше уже найденной, обновляем
						if (bestPickaxe == null || pickaxePriority.indexOf(item) < pickaxePriority.indexOf(bestPickaxe.method_7909())) {
							bestPickaxe = stack;
						}
					}
				}
			}
		}

		return bestPickaxe;
	}

	/**
	 * Walks pickaxePriority best-first and stops at the first one with a craftable recipe. A held
	 * pickaxe of equal or better rank wins over it: holding rank 1 with rank 1 craftable returns
	 * the held one, while holding rank 2 with rank 1 craftable returns the crafted result. If
	 * nothing is craftable, the held pickaxe is returned, and otherwise a new stack of the last
	 * priority entry.
	 */
	private class_1799 getBestCraftablePickaxe(class_1937 world, TreeMap<Float, HashMap<class_1792, Integer>> availableResources, float maxDepth) {
		class_1863 recipeManager = world.method_8433();
		List<class_3955> recipes = recipeManager.method_30027(class_3956.field_17545);

		// Фильтруем только инструменты
		List<class_3955> toolRecipes = recipes.stream()
				.filter(recipe -> isTool(recipe.method_8110(null).method_7909()))
				.toList();

		// Проверяем инвентарь игроков на уже имеющуюся кирку
		class_1799 bestPlayerPickaxe = getBestPickaxeFromPlayers(world, pickaxePriority);

		// Ищем по приоритету
		for (class_1792 pickaxe : pickaxePriority) {
			for (class_3955 recipe : toolRecipes) {
				class_1799 result = recipe.method_8110(null);
				if (result.method_7909() == pickaxe) {
					// Проверяем крафтабельность через canCraftRecipe
					Set<class_1792> visited = new HashSet<>();
					if (canCraftRecipe(recipe, availableResources, maxDepth, visited)) {
						// Если найденная кирка из инвентаря игроков лучше, возвращаем её
						if (bestPlayerPickaxe != null && pickaxePriority.indexOf(bestPlayerPickaxe.method_7909()) <= pickaxePriority.indexOf(pickaxe)) {
							return bestPlayerPickaxe;
						}

						// The returned stack is the one method_8110 gave for the recipe, not one
						// taken from any inventory.
						return result;  // Возвращаем найденную кирку
					}
				}
			}
		}

		// Если найденная кирка из инвентаря игроков лучше любой крафтабельной, возвращаем её
		if (bestPlayerPickaxe != null) {
			return bestPlayerPickaxe;
		}

		// Если не удалось создать или найти кирку, возвращаем кирку по умолчанию
		return new class_1799(class_1802.field_8647);
	}

	/**
	 * Builds one request map in stages: a resource pool from terrain and players, then crafting
	 * and smelting expansion, then subtraction of other entries' outstanding requests, then random
	 * tier-matched draws. Every stage reads live world state, so two calls with the same
	 * difficulty can differ.
	 */
	public HashMap<class_1792, Integer> calculateRequest(Integer difficulty) {
		HashMap<class_1792, Integer> request = new HashMap<>();

		PersistentStateGetter getter = (PersistentStateGetter) this.world;
		OpenChunkManager openChunkManager = getter.getOpenChunkData(this.world);
		Map<class_1923, List<OpenChunk>> openChunks = openChunkManager.getOpenChunks();

		// The value is shifted to be at least 1: a difficulty of 10 becomes 11, and maxDepth below
		// becomes 11*10+8 = 118.
		difficulty = Math.abs(difficulty) + 1;

		int processedChunks = 0;
		int maxChunks = 7;

		float maxDepth = difficulty * 10 + 8;

		// Position groups are shuffled so each call samples a different set of up to seven chunks;
		// both scans reuse this order and so cover the same chunks.
		List<List<OpenChunk>> shuffledChunks = new ArrayList<>(openChunks.values());
		Collections.shuffle(shuffledChunks, new Random());

		class_1799 bestPickaxe = getBestPickaxeFromPlayers(this.world, this.pickaxePriority);

		// Первый вызов: собираем все возможные ресурсы
		TreeMap<Float, HashMap<class_1792, Integer>> allItems = collectChunkDrops(
				this.world, bestPickaxe, shuffledChunks, this.closeChunks, maxChunks
		);

		// The second scan uses the chosen pickaxe, so drops reflect what that tool can harvest.
		bestPickaxe = getBestCraftablePickaxe(this.world, allItems, maxDepth);

		// Второй вызов: пересчитываем ресурсы с учетом лучшей кирки
		allItems = collectChunkDrops(
				this.world, bestPickaxe, shuffledChunks, this.closeChunks, maxChunks
		);

		// Получаем менеджер рецептов
		class_1863 recipeManager = this.world.method_8433();
		List<class_3955> craftingRecipes = recipeManager.method_30027(class_3956.field_17545);
		List<class_3861> smeltingRecipes = recipeManager.method_30027(class_3956.field_17546);

		// Поиск возможных крафтов
		Set<class_1792> processedItems = new HashSet<>();
		// The outer map and each bucket are iterated as copies because outputs are put into
		// allItems, sometimes into the bucket being walked; outputs added here are not expanded
		// again in this pass.
		for (Map.Entry<Float, HashMap<class_1792, Integer>> depthEntry : new TreeMap<>(allItems).entrySet()) {
			if (depthEntry == null) continue;

			float resourceDepth = depthEntry.getKey();

			if (resourceDepth > maxDepth) continue;

			for (Map.Entry<class_1792, Integer> itemEntry : new HashMap<>(depthEntry.getValue()).entrySet()) {
				class_1792 resourceItem = itemEntry.getKey();
				int resourceCount = itemEntry.getValue();

				// Ascending depth order means each item is expanded once, at the shallowest depth
				// it occurs, using only its count at that depth as resourceCount.
				if (processedItems.contains(resourceItem)) continue;
				processedItems.add(resourceItem);

				// Проверяем возможность крафта для текущего ресурса
				for (class_3955 recipe : craftingRecipes) {
					class_1799 result = recipe.method_8110(this.world.method_30349());

					if (result.method_7960()) continue;

					boolean usesCurrentResource = false;
					Map<class_1792, Integer> requiredItems = new HashMap<>();

					// Проверяем ингредиенты рецепта
					for (class_1856 ingredient : recipe.method_8117()) {
						for (class_1799 stack : ingredient.method_8105()) {
							class_1792 item = stack.method_7909();
							requiredItems.put(item, requiredItems.getOrDefault(item, 0) + 1);
							if (item == resourceItem) {
								usesCurrentResource = true;
							}
							break;  // Первый подходящий стек: любой из них заменяет остальные
						}
					}

					if (!usesCurrentResource) continue;

					// Проверяем наличие всех компонентов
					boolean canCraft = true;
					// Starts at this depth's count and is capped by total/needed for every
					// ingredient. With 10 at depth 3 and a recipe needing 3 of an item found 25
					// times in all, the result is min(10, 25/3 = 8) = 8.
					int maxCrafts = resourceCount;

					for (Map.Entry<class_1792, Integer> entry : requiredItems.entrySet()) {
						class_1792 requiredItem = entry.getKey();
						int requiredCount = entry.getValue();

						// Ищем доступное количество
						float finalMaxDepth = maxDepth;
						int availableCount = allItems.entrySet().stream().filter(e -> e.getKey() <= finalMaxDepth).flatMap(e -> e.getValue().entrySet().stream()).filter(e -> e.getKey() == requiredItem).mapToInt(Map.Entry::getValue).sum();
								
						if (availableCount < requiredCount) {
							canCraft = false;
							break;
						}

						maxCrafts = Math.min(maxCrafts, availableCount / requiredCount);
					}

					if (canCraft && maxCrafts > 0) {
						// Рассчитываем глубину крафта как максимальную глубину используемых ресурсов
						float maxResourceDepth = 0.0f;
						for (Map.Entry<class_1792, Integer> entry : requiredItems.entrySet()) {
							class_1792 requiredItem = entry.getKey();
							// Находим максимальную глубину, где есть нужный ресурс
							float itemDepth = allItems.entrySet().stream()
									.filter(e -> e.getValue().containsKey(requiredItem))
									.map(Map.Entry::getKey)
									.max(Float::compare)
									.orElse(20f);
							maxResourceDepth = Math.max(maxResourceDepth, itemDepth);
						}

						// Глубина крафта равна максимальной глубине используемых ресурсов
						if (maxResourceDepth > maxDepth) continue;

						// Добавляем результат крафта
						allItems.putIfAbsent(maxResourceDepth, new HashMap<>());
						HashMap<class_1792, Integer> itemsAtDepth = allItems.get(maxResourceDepth);

						class_1792 craftedItem = result.method_7909();
						// Ingredients are not deducted, so crafted outputs add to the pool on top
						// of their inputs.
						int craftedCount = result.method_7947() * maxCrafts;
						itemsAtDepth.put(
								craftedItem,
								itemsAtDepth.getOrDefault(craftedItem, 0) + craftedCount
						);
					}
				}

				// Проверяем переплавку
				for (class_3861 smeltingRecipe : smeltingRecipes) {
					class_1799 result = smeltingRecipe.method_8110(this.world.method_30349());

					if (result.method_7960()) continue;

					// Проверяем, может ли текущий ресурс быть переплавлен
					boolean canSmelt = false;
					// Matches the resource against every stack of every ingredient; the output
					// lands at the resource's depth, scaled by its count there.
					for (class_1856 ingredient : smeltingRecipe.method_8117()) {
						for (class_1799 stack : ingredient.method_8105()) {
							if (stack.method_7909() == resourceItem) {
								canSmelt = true;
								break;
							}
						}
						if (canSmelt) break;
					}

					if (canSmelt) {
						if (resourceDepth > maxDepth) continue;

						allItems.putIfAbsent(resourceDepth, new HashMap<>());
						HashMap<class_1792, Integer> itemsAtDepth = allItems.get(resourceDepth);

						class_1792 smeltedItem = result.method_7909();
						int smeltedCount = result.method_7947() * resourceCount;
						itemsAtDepth.put(
								smeltedItem,
								itemsAtDepth.getOrDefault(smeltedItem, 0) + smeltedCount
						);
					}
				}
			}
		}

		// Удаляем из allItems ресурсы, требуемые в CloseChunk
		// которые itemIn меньше, чем запрос
		for (Map.Entry<class_1923, List<CloseChunk>> entry : this.closeChunks.entrySet()) {
			for (CloseChunk closeChunk : entry.getValue()) {
				// Получаем запрос и текущий инвентарь из closeChunk
				Map<class_1792, Integer> chunkRequest = closeChunk.chunkRequest;
				Map<class_1792, Integer> itemIn = closeChunk.itemIn;

				// Для каждого предмета в запросе
				for (class_1792 item : chunkRequest.keySet()) {
					int requestCount = chunkRequest.getOrDefault(item, 0);  // Получаем количество запроса
					int itemInCount = itemIn.getOrDefault(item, 0);  // Получаем текущее количество в инвентаре

					// Рассчитываем, сколько нужно вычесть из allItems
					int toSubtract = requestCount - itemInCount;

					// Если требуется вычесть
					if (toSubtract > 0) {
						// Перебираем все глубины, где может быть этот ресурс
						for (HashMap<class_1792, Integer> itemsAtDepth : allItems.values()) {
							if (itemsAtDepth.containsKey(item)) {
								// Получаем текущее количество этого предмета
								int currentCount = itemsAtDepth.get(item);

								// Вычитаем требуемое количество, но не допускаем отрицательных значений
								int newCount = Math.max(0, currentCount - toSubtract);

								if (newCount == 0) {
									itemsAtDepth.remove(item);  // Удаляем, если количество стало 0
									toSubtract -= currentCount;  // Остаток вычитаем на следующих глубинах
								} else {
									itemsAtDepth.put(item, newCount);  // Обновляем количество
									break;
								}
							}
						}
					}
				}
			}
		}

		Random random = new Random();

		// Between ceil(0.8·d/4) and ceil(1.2·d/4) items; d = 11 gives 2.2 to 3.3, so 3 or 4 draws.
		int requestItemCount = (int)Math.ceil(difficulty / 4.0 * (0.8 + random.nextDouble() * 0.4));

		// Получаем запросы для текущего чанка
		for (int i = 0; i < requestItemCount; i++) {
			// The tier rises 0.4 per draw and varies by ±2, clamped to [1, 15]. For d = 11 and i =
			// 0 this is ceil(0.75..4.75), which gives 1 to 5.
			int needTier = (int)Math.ceil(difficulty / 4.0 + (i) * 0.4 + (random.nextDouble() * 4.0 - 2.0));
			needTier = Math.max(Math.min(15, needTier), 1); // Ограничение рандома

			// difficulty*20/needTier is integer division done before scaling: d = 11 and tier 3
			// give 220/3 = 73, scaled to 65..80.
			int needCount = (int)(difficulty * 20 / needTier * (0.9 + random.nextDouble() * 0.2));
			needCount = Math.max(1, needCount); // Ограничение рандома

			boolean found = false;
			int tierStep = -1;
			// Up to 15 attempts. Each walks depths upward to maxDepth and tries the items of a
			// depth in random order, discarding mismatches until one's adjusted tier equals
			// needTier. If all attempts fail, this draw adds nothing, and an empty request is
			// retried by tick every 120 ticks.
			for (int attempts = 15; attempts > 0 && !found; attempts--) {
				List<Float> depthsList = new ArrayList<>(allItems.keySet());
				Collections.sort(depthsList);

				if (depthsList.isEmpty()) break;

				for (float depth : depthsList) {
					if (depth > maxDepth) break;

					HashMap<class_1792, Integer> itemsAtDepth = allItems.get(depth);
					if (itemsAtDepth == null || itemsAtDepth.isEmpty()) continue;

					List<class_1792> itemsList = new ArrayList<>(itemsAtDepth.keySet());

					while (!itemsList.isEmpty()) {
						int randomIndex = random.nextInt(itemsList.size());
						class_1792 item = itemsList.get(randomIndex);

						int count = itemsAtDepth.getOrDefault(item, 0);

						// Увеличиваем tier
						int depthAdjustment = (int)Math.floor(depth / 12f);
						int adjustedTier = ZoneDefender.getDropTier(item) + depthAdjustment;

						// Проверяем tier и количество
						if (adjustedTier == needTier && count > 0) {
							// The drawn amount is removed from the pool so later draws in this
							// call cannot take it again, and an emptied depth key is removed.
							int assignedCount = Math.min(needCount, count);

							request.put(item, request.getOrDefault(item, 0) + assignedCount);

							if (count > assignedCount) {
								itemsAtDepth.put(item, count - assignedCount);
							} else {
								itemsAtDepth.remove(item);
							}

							if (itemsAtDepth.isEmpty()) {
								allItems.remove(depth);
							}

							found = true;
							break;
						} else {
							itemsList.remove(randomIndex);
						}
					}

					if (found) break;
				}

				// On failure the tier moves by tierStep and the direction flips at 1 or 15: 3, 2,
				// 1, then 2, 3 and so on. needCount is recomputed as d*17/(tier*3), and maxDepth
				// grows by 10; that wider depth carries over to later draws.
				if (!found) {
					needTier += tierStep;

					if (needTier <= 1 || needTier >= 15) {
						tierStep = -tierStep;
					}

					needTier = Math.max(needTier, 1);

					needCount = Math.max(1, difficulty * 17 / (needTier * 3));

					maxDepth += 10;
				}
			}
		}

		return request;
	}

	/**
	 * Keeps floor(size·percent/100) randomly chosen depth buckets, each inner map copied; 7
	 * buckets at 50 give 3.
	 */
	private TreeMap<Float, HashMap<class_1792, Integer>> getRandomPercent(
			TreeMap<Float, HashMap<class_1792, Integer>> allItems,
			int percent
	) {
		TreeMap<Float, HashMap<class_1792, Integer>> randomItems = new TreeMap<>();

		List<Map.Entry<Float, HashMap<class_1792, Integer>>> entries = new ArrayList<>(allItems.entrySet());

		int targetSize = (entries.size() * percent) / 100;

		Collections.shuffle(entries, ThreadLocalRandom.current());

		for (int i = 0; i < targetSize; i++) {
			Map.Entry<Float, HashMap<class_1792, Integer>> entry = entries.get(i);
			randomItems.put(entry.getKey(), new HashMap<>(entry.getValue()));
		}

		return randomItems;
	}

	/**
	 * The average depth of the units used, taken from the shallowest buckets first. Needing 4 of A
	 * with 3 at depth 2 and 5 at depth 10 gives (2·3 + 10·1)/4 = 4.0. Returns 0 when nothing is
	 * found, and a partly met need counts only the units found.
	 */
	private float calculateCraftingDepth(
			TreeMap<Float, HashMap<class_1792, Integer>> allItemsCopy,
			Map<class_1792, Integer> requiredItems) {
		float weightedDepthSum = 0;
		int totalResourcesUsed = 0;

		for (Map.Entry<class_1792, Integer> entry : requiredItems.entrySet()) {
			class_1792 requiredItem = entry.getKey();
			int remainingToSatisfy = entry.getValue();

			for (Map.Entry<Float, HashMap<class_1792, Integer>> depthEntry : allItemsCopy.entrySet()) {
				float depth = depthEntry.getKey();
				HashMap<class_1792, Integer> itemsAtDepth = depthEntry.getValue();

				if (!itemsAtDepth.containsKey(requiredItem)) continue;

				int availableCount = itemsAtDepth.get(requiredItem);
				int usedCount = Math.min(availableCount, remainingToSatisfy);

				weightedDepthSum += depth * usedCount;
				totalResourcesUsed += usedCount;
				remainingToSatisfy -= usedCount;

				if (remainingToSatisfy <= 0) {
					break;
				}
			}
		}

		return totalResourcesUsed > 0 ? weightedDepthSum / totalResourcesUsed : 0;
	}

	/**
	 * Inactive entries are ignored, so they never block addChunk.
	 */
	public boolean containsChunk(class_1923 chunkPos, class_5321<?> dimension) {
		for (List<CloseChunk> list : this.closeChunks.values()) {
			for (CloseChunk closeChunk : list) {
				if (closeChunk.getChunkPos().equals(chunkPos) && Objects.equals(closeChunk.dimension, dimension) && closeChunk.isActive()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Counts calls to tick and drives the 120-tick and 100-tick periods; the first refresh runs on
	 * the 120th call.
	 */
	private Integer tick = 0;

	/**
	 * Set after the loop, so if an exception stops the pass it holds only the active entries
	 * counted before it.
	 */
	public int closeChunksCount = 0;

	public void tick() {
		this.tick++;

		int newCloseChunkCount = 0;

		List<class_1923> chunksToRemove = new ArrayList<>();
		List<CloseChunk> closeChunksToRemove = new ArrayList<>();

		try {
			// Итерация по всем блокчанкам
			for (Map.Entry<class_1923, List<CloseChunk>> entry : new HashMap<>(this.closeChunks).entrySet()) {
				class_1923 chunkPos = entry.getKey();
				List<CloseChunk> list = entry.getValue();

				// Проверка каждого CloseChunk в данном блокчанке
				for (CloseChunk closeChunk : new ArrayList<>(list)) {
					if (!closeChunk.isActive()) {
						// Добавляем в список для удаления
						closeChunksToRemove.add(closeChunk);
						chunksToRemove.add(chunkPos);
						continue;
					}

					newCloseChunkCount++;

					// Поиск игрока в текущем измерении
					class_1657 playerForChunk = null;
					// Takes the last listed player whose world key matches the entry's dimension;
					// entries in dimensions with no player are not ticked.
					for (class_1657 playerEntity : this.world.method_18456()) {
						if (playerEntity.method_37908().method_27983() == closeChunk.dimension) {
							playerForChunk = playerEntity;
						}
					}

					// Тикаем для чанка, если игрок найден
					if (playerForChunk != null) {
						closeChunk.tick(playerForChunk.method_37908());
					}
				}
			}
		} catch (Exception e) {
			// One failure ends the pass for all remaining entries, but the removal, refresh and
			// saving below still run.
			ZoneDefender.LOGGER.warn("Close chunk tick failed", e);
		}

		// Удаляем CloseChunk, затем опустевшие блокчанки, после итерации
		for (CloseChunk closeChunk : closeChunksToRemove) {
			// Removal goes through removeChunk, which matches the first entry at that position
			// with the same dimension, and calls method_80 for each removal.
			this.removeChunk(closeChunk.getChunkPos(), closeChunk.dimension);
		}

		for (class_1923 chunkPos : chunksToRemove) {
			if (this.closeChunks.getOrDefault(chunkPos, List.of()).isEmpty()) this.closeChunks.remove(chunkPos);
		}

		// Пересчитываем пустые запросы для активных чанков каждые 120 тиков
		if (this.tick % 120 == 0) {
			this.closeChunks.entrySet().stream()
					.flatMap(entry -> entry.getValue().stream())
					.filter(CloseChunk::isActive)
					.filter(closeChunk -> closeChunk.chunkRequest.isEmpty())
					.forEach(closeChunk -> closeChunk.setChunkRequest(
							this.calculateRequest(this.calculateDifficulty(closeChunk))
					));
		}

		// Обновляем количество CloseChunk
		this.closeChunksCount = newCloseChunkCount;

		// Сохраняем данные каждые 100 тиков
		if (this.tick % 100 == 0) {
			// Calls method_80 on every 100th tick; at the 600th tick this runs together with a
			// request refresh.
			method_80();
		}

		// Обновляем сохранённые чанки, если есть закрытые
		if (!this.closeChunks.isEmpty()) {
			this.savingCloseChunks = new HashMap<>();
			for (Map.Entry<class_1923, List<CloseChunk>> entry : this.closeChunks.entrySet()) {
				this.savingCloseChunks.put(entry.getKey(), new ArrayList<>(entry.getValue()));
			}
		}
	}


	/**
	 * Entries are marked inactive before the map is cleared, so any code still holding them sees
	 * them as inactive.
	 */
	public void clearAll() {
		for (List<CloseChunk> list : this.closeChunks.values()) {
			for (CloseChunk chunk : list) {
				chunk.setActive(false);
			}
		}

		this.closeChunks.clear();

		method_80();
	}


	/**
	 * Returns the live map, not a copy, so changes made by callers affect this manager directly.
	 */
	public Map<class_1923, List<CloseChunk>> getCloseChunks() { return this.closeChunks; }

	public class_3218 getWorld() { return this.world; }
}

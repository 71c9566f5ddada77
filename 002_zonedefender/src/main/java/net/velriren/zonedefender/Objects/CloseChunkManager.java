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
import net.minecraft.class_4284;
import net.minecraft.class_5321;
import net.minecraft.class_7225;
import net.minecraft.class_7923;
import net.minecraft.class_8786;

/**
 * Keys are chunk positions. Each list holds the close chunks at that position, one per dimension,
 * since the same coordinates can be protected in several dimensions.
 */
public class CloseChunkManager extends class_18 {

    public final Map<class_1923, List<CloseChunk>> closeChunks = new HashMap<>(); // Список для хранения активно защищаемых чанков
    public Map<class_1923, List<CloseChunk>> savingCloseChunks = new HashMap<>();
    private final class_3218 world;
    private Map<class_1792, class_3955> craftingRecipes = new HashMap<>();
    private Map<class_1792, class_3861> smeltingRecipes = new HashMap<>();
    private Integer tick = 0;
    public int closeChunksCount = 0;

    public CloseChunkManager(class_3218 world) {
        this.world = world;
    }

    /**
     * Загружает все рецепты плавки
     * @param world встроенная переменная мира
     */
    private void loadSmeltingRecipes(class_3218 world) {
        // One recipe is kept per result item. A later recipe with the same result replaces an
        // earlier one.
        if (!smeltingRecipes.isEmpty()) {
            return; // Рецепты уже загружены
        }

        // Получаем менеджер рецептов
        class_1863 recipeManager = world.method_8433();

        // Получаем рецепты плавки
        List<class_8786<class_3861>> recipes = recipeManager.method_30027(class_3956.field_17546);

        // Проходим по каждому рецепту
        for (class_8786<class_3861> entry : recipes) {
            class_3861 recipe = entry.comp_1933(); // Получаем сам рецепт
            class_1792 result = recipe.method_8110(world.method_30349()).method_7909(); // Получаем результат рецепта

            // Добавляем рецепт в список smeltingRecipes
            smeltingRecipes.put(result, recipe);
        }
    }

    /**
     * Загружает все крафт рецепты
     * @param world встроенная переменная мира
     */
    public void loadCraftingRecipes(class_3218 world) {
        class_1863 recipeManager = world.method_8433();
    
        // Получаем список рецептов крафта
        List<class_8786<class_3955>> recipes = recipeManager.method_30027(class_3956.field_17545);
    
        // Reloading overwrites entries by result item, so calling this twice does not duplicate
        // anything.
        for (class_8786<class_3955> recipeEntry : recipes) {
            class_3955 recipe = recipeEntry.comp_1933();
    
            // Получаем результат
            class_1799 output = recipe.method_8110(world.method_30349());
    
            // Добавляем рецепт в список
            craftingRecipes.put(output.method_7909(), recipe);
        }
    }

    public static class_18.class_8645<CloseChunkManager> getPersistentStateType(class_3218 world) {
        // Both factories capture world, because the manager needs it and it is not part of the
        // saved data.
        return new class_18.class_8645(() -> new CloseChunkManager(world), (nbt, registryLookup) -> fromNbt(world, nbt), class_4284.field_45081);
    }

    /**
     * Инициализирует CloseChunkManager из NBT данных.
     *
     * @param nbt NBT данные, содержащие информацию о защищаемых чанках
     * @return новый экземпляр CloseChunkManager
     */
    public static CloseChunkManager fromNbt(class_3218 world, class_2487 nbt) {
        CloseChunkManager closeChunkManager = new CloseChunkManager(world);
        class_2499 nbtList = nbt.method_10554("closeChunks", 10);

        ZoneDefender.LOGGER.info("Загружаем..." + world.method_27983()); // DEBUG
        for (int i = 0; i < nbtList.size(); ++i) {
            class_2487 chunkNbt = nbtList.method_10602(i);
            // The map key is rebuilt from each entry's own ChunkX and ChunkZ. Repeated positions
            // are appended to the same list by putChunk.
            class_1923 chunkPos = new class_1923(chunkNbt.method_10550("ChunkX"), chunkNbt.method_10550("ChunkZ"));
            // The dimension string must be in the format written by String.valueOf in method_75.
            CloseChunk closeChunk = new CloseChunk(chunkPos, chunkNbt.method_10577("IsActive"), ZoneDefender.stringToDimension(chunkNbt.method_10558("Dimension")));


            // Загружаем ChunkRequest
            if (chunkNbt.method_10545("ChunkRequest")) {
                class_2487 requestNbt = chunkNbt.method_10562("ChunkRequest");
                class_2499 requestList = requestNbt.method_10554("Request", 10);
                for (int j = 0; j < requestList.size(); ++j) {
                    class_2487 entryNbt = requestList.method_10602(j);
                    String itemId = entryNbt.method_10558("Item");
                    int count = entryNbt.method_10550("Count");
                    class_1792 item = class_7923.field_41178.method_10223(class_2960.method_60654(itemId));
                    closeChunk.chunkRequest.put(item, count);
                }
            }

            // Загружаем ChunkItemIn
            if (chunkNbt.method_10545("ChunkItemIn")) {
                class_2487 itemInNbt = chunkNbt.method_10562("ChunkItemIn");
                if (itemInNbt.method_10545("itemIn")) {
                    class_2499 itemInList = itemInNbt.method_10554("itemIn", 10);
                    for (int j = 0; j < itemInList.size(); ++j) {
                        class_2487 entryNbt = itemInList.method_10602(j);

                        // Проверка, что ключи "Item" и "Count" присутствуют в NBT
                        if (entryNbt.method_10545("Item") && entryNbt.method_10545("Count")) {
                            String itemId = entryNbt.method_10558("Item");
                            int count = entryNbt.method_10550("Count");
                            class_1792 item = class_7923.field_41178.method_10223(class_2960.method_60654(itemId));
                            closeChunk.itemIn.put(item, count);
                        }
                    }
                }
            }

            closeChunkManager.putChunk(chunkPos, closeChunk);
        }
        return closeChunkManager;
    }

    private void putChunk(class_1923 chunkPos, CloseChunk closeChunk) {
        // A new list replaces the old one, so lists handed out earlier are not changed by the
        // append.
        List<CloseChunk> closeChunkList = new ArrayList<>(closeChunks.getOrDefault(chunkPos, new ArrayList<>()));
        closeChunkList.add(closeChunk);
        closeChunks.put(chunkPos, closeChunkList);
    }

    /**
     * Сохраняет список закрытых чанков в NBT.
     *
     * @param nbt      текущий объект NBT, куда нужно записать данные о закрытых чанках
     * @param registryLookup
     * @return обновленный объект NBT с данными о закрытых чанках
     */
    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registryLookup) {
        class_2499 nbtList = new class_2499();

        // Итерация по всем элементам в closeChunks
        ZoneDefender.LOGGER.info("Сохраняем - " + world.method_27983()); // DEBUG

        for (List<CloseChunk> list : closeChunks.values()) {
            for (CloseChunk closeChunk : list) {
                class_2487 chunkNbt = new class_2487();
                chunkNbt.method_10569("ChunkX", closeChunk.getChunkPos().field_9181);
                chunkNbt.method_10569("ChunkZ", closeChunk.getChunkPos().field_9180);
                chunkNbt.method_10556("IsActive", closeChunk.isActive());
                chunkNbt.method_10582("Dimension", String.valueOf(closeChunk.dimension));

                // Сохраняем ChunkRequest
                class_2487 requestNbt = new class_2487();
                class_2499 requestList = new class_2499();
                for (Map.Entry<class_1792, Integer> entry : closeChunk.chunkRequest.entrySet()) {
                    class_2487 entryNbt = new class_2487();
                    entryNbt.method_10582("Item", class_7923.field_41178.method_10221(entry.getKey()).toString());
                    entryNbt.method_10569("Count", entry.getValue());
                    requestList.add(entryNbt);
                }
                requestNbt.method_10566("Request", requestList);
                // Both sub-compounds are always written, even when empty, so fromNbt finds the
                // keys it checks for.
                chunkNbt.method_10566("ChunkRequest", requestNbt);

                // Сохраняем ChunkItemIn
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
     * Удаляет чанк из списка закрытых чанков.
     * Если чанк найден и его состояние активно, он деактивируется и удаляется из списка.
     *
     * @param chunkPos Позиция чанка, который нужно удалить.
     * @param dimension Ключ измерения, в котором находится чанк.
     */
    public void removeChunk(class_1923 chunkPos, class_5321<?> dimension) {
        List<CloseChunk> list = closeChunks.get(chunkPos);
        if (list == null) return;
        CloseChunk chunk = null;

        // Поиск нужного чанка с совпадающим измерением
        for (CloseChunk closeChunk : list) {
            if (Objects.equals(closeChunk.dimension, dimension)) {
                chunk = closeChunk;
                break;
            }
        }

        // Удаление чанка
        if (chunk != null) {
            // The chunk is marked inactive before removal, so holders of the same object see it as
            // closed. Only the first match in the given dimension is removed.
            chunk.setActive(false);
            list.remove(chunk);
            closeChunks.put(chunkPos, list);
            // A position whose list becomes empty is dropped from the map. method_80 runs only
            // when something was removed.
            if (list.isEmpty()) {
                closeChunks.remove(chunkPos);
            }
            method_80(); // Обновляем состояние
        }
    }

    /**
     * Добавляет чанк в список защищаемых чанков, если его ещё нет.
     * Если чанк не существует, создаётся новый CloseChunk и добавляется в список.
     *
     * @param chunkPos  Позиция чанка, который нужно добавить.
     * @param dimension Ключ измерения, к которому принадлежит чанк.
     */
    public void addChunk(class_1923 chunkPos, class_5321<?> dimension) {
        // Only active chunks block this, so an inactive entry at the same position and dimension
        // does not prevent adding a new one.
        if (!containsChunk(chunkPos, dimension)) {
            CloseChunk closeChunk = new CloseChunk(chunkPos, true, dimension);
            // The request is computed before the chunk is stored, so its own empty request is not
            // reserved against the resource pool.
            HashMap<class_1792, Integer> request = calculateRequest(calculateDifficulty(closeChunk));
            closeChunk.setChunkRequest(request);
            putChunk(chunkPos, closeChunk);
            method_80(); // Обновляем состояние
        }
    }

    /**
     * Рассчитывает сложность атаки на чанк на основе расстояния между основным чанком
     * и чанком, который необходимо защитить.
     *
     * @param closeChunk Объект CloseChunk, для которого надо
     *                   вычислить сложность.
     * @return Сложность в виде целочисленного значения.
     */
    public Integer calculateDifficulty (CloseChunk closeChunk) {
        // Сложность атаки на CloseChunk находится по формуле:
        // (Manhattan distance между main chunk и target chunk) * 2

        // Если не был найден main chunk с таким же измерением,
        // то difficulty считается как (x + z) * 2
        // по координатам выбранного чанка

        int difficulty = 1; // Сложность

        // Загрузка данных
        PersistentStateGetter getter = (PersistentStateGetter) this.world;
        OpenChunkManager openChunkManager = getter.getOpenChunkData(this.world);

        // Получение необходимых данных
        class_1923 chunkPos = closeChunk.getChunkPos(); // Позиция выбранного CloseChunk
        OpenChunk mainChunk = null; //main chunk, необходимый для расчёта difficulty

        //В этом цикле мы ищем OpenChunk, для того чтобы узнать его координаты
        for (OpenChunk candidate : openChunkManager.mainChunks) {
            // If several main chunks share the dimension, the last one in mainChunks is used.
            if (candidate.dimension == closeChunk.dimension) {
                mainChunk = candidate;
            }
        }

        // Расчёт difficulty
        if (mainChunk != null) { // Если был найден mainChunk
            class_1923 mainChunkPos = mainChunk.getChunkPos(); // Координаты mainChunk

            // This is the Manhattan distance times 2. For chunk (5, -3) and main chunk (2, 1) it
            // is (3 + 4) * 2 = 14.
            difficulty = (Math.abs(chunkPos.field_9181 - mainChunkPos.field_9181) + Math.abs(chunkPos.field_9180 - mainChunkPos.field_9180)) * 2;
        } else { // Если не был найден mainChunk
            // Without a main chunk in this dimension the result can be zero or negative.
            // calculateRequest takes its absolute value.
            difficulty = (chunkPos.field_9181 + chunkPos.field_9180) * 2;
        }

        return difficulty;
    }

    /**
     * Метод для сбора ресурсов в открытых чанках.
     *
     * @param world   Текущий мир.
     * @param tool    Инструмент для проверки возможности сбора ресурсов.
     * @param openChunks Список открытых чанков.
     * @return Карта ресурсов, собранных в открытых чанках.
     */
    public static TreeMap<Float, HashMap<class_1792, Integer>> collectChunkDrops(
            class_1937 world,
            class_1799 tool,
            List<List<OpenChunk>> openChunks,
            Map<class_1923, List<CloseChunk>> closeChunks,
            int maxChunks
    ) {
        TreeMap<Float, HashMap<class_1792, Integer>> allItems = new TreeMap<>();
        int processedChunks = 0;

        // Итерируемся по всем открытым чанкам
        for (List<OpenChunk> chunkList : openChunks) {
            for (OpenChunk openChunk : chunkList) {
                // Only active open chunks in this world's dimension count toward maxChunks.
                // Skipped ones do not use up the limit.
                if (!openChunk.isActive() || !world.method_27983().equals(openChunk.dimension)) {
                    continue;
                }
                if (processedChunks >= maxChunks) {
                    ZoneDefender.LOGGER.info("Reached maximum chunk limit: " + maxChunks);
                    break;
                }

                processedChunks++;
                class_1923 currentChunk = openChunk.getChunkPos();
                int minX = currentChunk.method_8326();
                int minZ = currentChunk.method_8328();
                int maxX = currentChunk.method_8327();
                int maxZ = currentChunk.method_8329();

                for (int x = minX; x <= maxX; x++) {
                    for (int z = minZ; z <= maxZ; z++) {
                        int surfaceY = world.method_8624(class_2902.class_2903.field_13197, x, z);
                        for (int y = world.method_31607(); y <= surfaceY; y++) {
                            class_2338 blockPos = new class_2338(x, y, z);
                            class_2680 blockState = world.method_8320(blockPos);

                            blockState.method_26204();

                            List<class_1799> drops = class_2248.method_9609(
                                    blockState,
                                    (class_3218) world,
                                    blockPos,
                                    world.method_8321(blockPos),
                                    null,
                                    tool
                            );

                            if (!drops.isEmpty()) { // Проверяем, что list не пустой
                                // Depth is measured down from this column's surface height: 0 at
                                // the surface, growing downward. Float keys make the TreeMap
                                // iterate from shallow to deep.
                                float depth = (surfaceY - y);
                                allItems.computeIfAbsent(depth, k -> new HashMap<>());

                                for (class_1799 drop : drops) {
                                    class_1792 item = drop.method_7909();
                                    int dropCount = drop.method_7947();
                                    if (dropCount > 0) {
                                        HashMap<class_1792, Integer> itemsAtDepth = allItems.get(depth);
                                        itemsAtDepth.put(item, itemsAtDepth.getOrDefault(item, 0) + dropCount);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // This repeats the limit check for the outer loop, since the inner break only leaves
            // the current list.
            if (processedChunks >= maxChunks) break;
        }

        addPlayerResources(world, allItems);

        return allItems;
    }

    private static void addPlayerResources(class_1937 world, TreeMap<Float, HashMap<class_1792, Integer>> allItems) {
        for (class_1657 player : world.method_18456()) {
            // Получаем Y координату поверхности под игроком
            float playerDepth = world.method_8624(
                    class_2902.class_2903.field_13197,
                    player.method_31477(),
                    player.method_31479()
            );

            // Получаем инвентарь игрока
            class_1661 inventory = player.method_31548();

            // Проходим по всем предметам в инвентаре
            for (int i = 0; i < inventory.method_5439(); ++i) {
                class_1799 stack = inventory.method_5438(i);
                if (!stack.method_7960()) { // Проверка, что предмет не пустой
                    class_1792 item = stack.method_7909();
                    int count = stack.method_7947();

                    // Добавляем предмет на уровень Y под игроком
                    allItems.putIfAbsent(playerDepth, new HashMap<>());
                    HashMap<class_1792, Integer> itemsAtPlayerDepth = allItems.get(playerDepth);
                    itemsAtPlayerDepth.put(item, itemsAtPlayerDepth.getOrDefault(item, 0) + count);
                }
            }
        }
    }

    /**
     * Проверяет, является ли предмет инструментом.
     *
     * @param item Предмет, который нужно проверить.
     * @return true, если предмет является инструментом, иначе false.
     */
    private boolean isTool(class_1792 item) {
        return item instanceof class_1831;
    }

    /**
     * Проверяет, можно ли скрафтить предмет с использованием рецепта.
     *
     * @param recipe Рецепт, который нужно проверить.
     * @param resources Доступные ресурсы и их количество.
     * @param maxDepth Максимальная глубина, до которой учитываются ресурсы.
     * @param visited Множество уже проверенных предметов для предотвращения бесконечной рекурсии.
     * @return true, если рецепт можно скрафтить, иначе false.
     */
    private boolean canCraftRecipe(class_3955 recipe, TreeMap<Float, HashMap<class_1792, Integer>> resources, float maxDepth, Set<class_1792> visited) {
        // Получаем результат рецепта (то, что он крафтит)
        class_1792 resultItem = recipe.method_8110(world.method_30349()).method_7909();

        // Проверяем, был ли уже этот предмет посещён (для предотвращения бесконечной рекурсии)
        if (visited.contains(resultItem)) {
            return false;
        }
        // The result stays in visited only while its own ingredients are checked, and it is
        // removed on both exits. Only a cycle on the current path fails; the same item can still
        // be reused by sibling branches.
        visited.add(resultItem);

        // Проходим по ингредиентам рецепта
        Map<class_1792, Integer> requiredItems = calculateRequiredItems(recipe);
        for (Map.Entry<class_1792, Integer> entry : requiredItems.entrySet()) {
            if (!canProvideItem(entry.getKey(), entry.getValue(), resources, new HashMap<>(), maxDepth, visited)) {
                visited.remove(resultItem);
                return false;
            }
        }

        visited.remove(resultItem);
        return true;
    }

    /**
     * Проверяет, можно ли предоставить нужное количество предметов, используя доступные ресурсы.
     *
     * @param item Предмет, который нужно проверить.
     * @param requiredCount Необходимое количество предметов.
     * @param resources Доступные ресурсы и их количество.
     * @param memo Кэш для хранения результатов уже проверенных предметов.
     * @param maxDepth Максимальная глубина, до которой учитываются ресурсы.
     * @param visited Множество уже проверенных предметов для предотвращения бесконечной рекурсии.
     * @return true, если предмет можно предоставить, иначе false.
     */
    private boolean canProvideItem(class_1792 item, int requiredCount, TreeMap<Float, HashMap<class_1792, Integer>> resources, Map<class_1792, Integer> memo, float maxDepth, Set<class_1792> visited) {
        // Проверяем, был ли уже этот предмет обработан
        if (memo.getOrDefault(item, 0) >= requiredCount) {
            return true;
        }

        // Проверяем доступные ресурсы
        int availableCount = 0;
        // This sums the item across every depth up to maxDepth. Resources are not reserved, so two
        // ingredients can count the same stock.
        for (Map.Entry<Float, HashMap<class_1792, Integer>> entry : resources.entrySet()) {
            float depth = entry.getKey();
            if (depth > maxDepth) {
                continue; // Игнорируем ресурсы, глубже, чем maxDepth
            }
            availableCount += entry.getValue().getOrDefault(item, 0);
        }

        if (availableCount >= requiredCount) {
            memo.put(item, requiredCount);
            return true;
        }

        // Если ресурсов недостаточно, пытаемся скрафтить предмет
        if (craftingRecipes.isEmpty()) {
            loadCraftingRecipes(world);
        }
        if (smeltingRecipes.isEmpty()) {
            loadSmeltingRecipes(world);
        }

        class_3955 craftingRecipe = craftingRecipes.get(item);
        // Crafting is tried before smelting. canCraftRecipe is asked about one craft, and
        // requiredCount is not passed to it.
        if (craftingRecipe != null && canCraftRecipe(craftingRecipe, resources, maxDepth, visited)) {
            memo.put(item, requiredCount);
            return true;
        }

        // Если crafting не удался, пытаемся использовать плавку
        class_3861 smeltingRecipe = smeltingRecipes.get(item);
        if (smeltingRecipe != null) {
            // Only the first listed stack of the first ingredient counts as smelting input, and
            // the same count is requested of it one-to-one.
            class_1799 inputStack = smeltingRecipe.method_8117().get(0).method_8105()[0];
            class_1792 inputItem = inputStack.method_7909();
            if (canProvideItem(
                    inputItem, requiredCount, resources, memo, maxDepth, visited
            )) {
                memo.put(item, requiredCount);
                return true;
            }
        }

        return false;
    }

    /**
     * Рассчитывает требуемые предметы для крафта рецепта.
     *
     * @param recipe Рецепт, для которого нужно рассчитать требования.
     * @return Карта требуемых предметов и их количества.
     */
    private Map<class_1792, Integer> calculateRequiredItems(class_3955 recipe) {
        Map<class_1792, Integer> requiredItems = new HashMap<>();
        // Each ingredient slot counts one unit of its first listed stack. For example, three slots
        // of the same first item yield that item with a count of 3. A slot with no stacks adds
        // nothing.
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
     * Находит лучший инструмент среди инвентарей игроков.
     *
     * @param world Текущий мир.
     * @param pickaxePriority Список предметов, отсортированный по приоритету.
     * @return Лучший инструмент среди игроков или null, если подходящий инструмент не найден.
     */
    private class_1799 getBestPickaxeFromPlayers(class_1937 world, List<class_1792> pickaxePriority) {
        class_1799 bestPickaxe = null;

        // Проходим по инвентарям игроков для поиска лучшего инструмента
        for (class_1657 player : world.method_18456()) {
            class_1661 inventory = player.method_31548();
            for (int i = 0; i < inventory.method_5439(); ++i) {
                class_1799 stack = inventory.method_5438(i);
                if (!stack.method_7960()) {
                    class_1792 item = stack.method_7909();
                    // A lower index in pickaxePriority is better, and on ties the first stack
                    // found is kept. The stack returned is the one held in the player's inventory.
                    if (pickaxePriority.contains(item) && (bestPickaxe == null || pickaxePriority.indexOf(item) < pickaxePriority.indexOf(bestPickaxe.method_7909()))) {
                        bestPickaxe = stack;
                    }
                }
            }
        }

        return bestPickaxe;
    }

    /**
     * Order matters: index 0 has the highest priority. The last entry is also the default returned
     * by getBestCraftablePickaxe.
     */
    public List<class_1792> pickaxePriority = Arrays.asList(
            class_1802.field_22024,
            class_1802.field_8377,
            class_1802.field_8403,
            class_1802.field_8387,
            class_1802.field_8647
    );
    
    /**
     * Находит лучший крафтабельный инструмент на основе приоритета и доступных ресурсов.
     *
     * @param world Текущий мир.
     * @param availableResources Доступные ресурсы для крафта.
     * @param maxDepth Максимальная глубина, до которой учитываются ресурсы.
     * @return Лучший инструмент для крафта или кирка по умолчанию.
     */
    private class_1799 getBestCraftablePickaxe(class_1937 world, TreeMap<Float, HashMap<class_1792, Integer>> availableResources, float maxDepth) {
        class_1863 recipeManager = world.method_8433();
        List<class_8786<class_3955>> recipes = recipeManager.method_30027(class_3956.field_17545);
        List<class_8786<class_3955>> toolRecipes = recipes.stream().filter(recipeEntry -> isTool(recipeEntry.comp_1933().method_8110(world.method_30349()).method_7909())).toList();

        // Сначала проверяем инвентари игроков на наличие лучшей кирки
        class_1799 bestPlayerPickaxe = getBestPickaxeFromPlayers(world, pickaxePriority);

        // Перебираем кирки в порядке приоритета
        for (class_1792 pickaxe : pickaxePriority) {
            for (class_8786<class_3955> recipe : toolRecipes) {
                class_1799 result = recipe.comp_1933().method_8110(world.method_30349());
                if (result.method_7909() == pickaxe) {
                    Set<class_1792> visited = new HashSet<>();
                    if (canCraftRecipe(recipe.comp_1933(), availableResources, maxDepth, visited)) {
                        // A craftable pickaxe wins only if no player holds one of equal or higher
                        // priority. Otherwise the player's stack is returned as soon as any
                        // craftable candidate is found.
                        if (bestPlayerPickaxe == null || pickaxePriority.indexOf(bestPlayerPickaxe.method_7909()) > pickaxePriority.indexOf(pickaxe)) {
                            return result;
                        }
                        return bestPlayerPickaxe;
                    }
                }
            }
        }

        // Если лучшая кирка из инвентаря игрока подходит, то используем её
        return bestPlayerPickaxe != null ? bestPlayerPickaxe : new class_1799(class_1802.field_8647);
    }

    /**
     * Рассчитывает запрос на ресурсы для CloseChunk.
     *
     * @param difficulty Сложность запроса.
     * @return Карта запрашиваемых ресурсов и их количество.
     */
    public HashMap<class_1792, Integer> calculateRequest(Integer difficulty) {
        HashMap<class_1792, Integer> request = new HashMap<>();

        // Получение открытых чанков
        PersistentStateGetter getter = (PersistentStateGetter) world;
        OpenChunkManager openChunkManager = getter.getOpenChunkData(world);
        Map<class_1923, List<OpenChunk>> openChunks = openChunkManager.getOpenChunks();

        //---------------------------
        difficulty = Math.abs(difficulty)+1;
        ZoneDefender.LOGGER.info("difficulty: " + difficulty); //DEBUG
        int processedChunks = 0;
        int maxChunks = 7;
        // This is the depth cap for collected resources. With difficulty 15 it is 15*10+8 = 158.
        // It is a local variable that the search loop below raises by 10 on every failed attempt,
        // and it is never reset between request items. Later items therefore see the cap already
        // widened by earlier ones.
        float maxDepth = difficulty * 10 + 8;

        List<List<OpenChunk>> shuffledChunks = new ArrayList<>(openChunks.values());
        // The shuffle happens once, and both collectChunkDrops passes below get the same list. So
        // with the 7-chunk limit, the second pass re-reads the same open chunks with the chosen
        // tool, not a different random set.
        Collections.shuffle(shuffledChunks, new Random());


        class_1799 bestPickaxe = getBestPickaxeFromPlayers(world, pickaxePriority);

        /*
            ЛОГИКА ВЫБОРА ИНСТРУМЕНТОВ

            1. Изначально проверяется инвентарь игрока, если там есть инструмент, то
            он помещается в переменную bestPickaxe
            2. Собираются все ресурсы, с учётом инструмента, находящегося в переменной
            3. Идёт проверка на возможность создания инструментов на основе полученных
            на шагу 2 ресурсах `getBestCraftablePickaxe`, если кирки в инвентаре нету
            (или её приоритет ниже по сравнению с той, что можно скрафтить), то
            предмет помещается в переменную bestPickaxe
        */

        // Первичный сбор ресурсов
        TreeMap<Float, HashMap<class_1792, Integer>> allItems = collectChunkDrops(world, bestPickaxe, shuffledChunks, closeChunks, 7);

        // Логика замены переменной bestPickaxe на кирку из списка приоритета со шага 3
        bestPickaxe = getBestCraftablePickaxe(world, allItems, maxDepth);
        ZoneDefender.LOGGER.info("Best available pickaxe: " + bestPickaxe.method_7909()); // DEBUG

        // Вторичный сбор ресурсов с выбранным инструментом
        allItems = collectChunkDrops(world, bestPickaxe, shuffledChunks, closeChunks, 7);

        // Process crafting and smelting recipes
        class_1863 recipeManager = world.method_8433();
        List<class_8786<class_3955>> craftingRecipes = recipeManager.method_30027(class_3956.field_17545);
        List<class_8786<class_3861>> smeltingRecipes = recipeManager.method_30027(class_3956.field_17546);

        // Set to keep track of processed items to prevent re-processing
        Set<class_1792> processedItems = new HashSet<>();

        // The loop walks copies of both the depth map and each depth's item map, because crafting
        // and smelting below add entries to allItems while it runs. New depths created by those
        // additions are not visited in this pass.
        for (Map.Entry<Float, HashMap<class_1792, Integer>> depthEntry : new TreeMap<>(allItems).entrySet()) {
            if (depthEntry == null) continue;
            float resourceDepth = depthEntry.getKey();
            if (resourceDepth > maxDepth) continue;

            for (Map.Entry<class_1792, Integer> itemEntry : new HashMap<>(depthEntry.getValue()).entrySet()) {
                class_1792 resourceItem = itemEntry.getKey();
                int resourceCount = itemEntry.getValue();

                // TreeMap iterates depths in ascending order, so each item is handled once, at the
                // shallowest depth it appears. Its count from deeper levels is not used as
                // resourceCount.
                if (processedItems.contains(resourceItem)) continue;
                processedItems.add(resourceItem);
                
                ZoneDefender.LOGGER.info("Processing item: " + resourceItem + " at depth: " + resourceDepth); // DEBUG
                // CRAFTING LOGIC
                for (class_8786<class_3955> recipeEntry : craftingRecipes) {
                    class_3955 recipe = recipeEntry.comp_1933();
                    class_1799 result = recipe.method_8110(world.method_30349());

                    if (result.method_7960()) continue;

                    boolean usesCurrentResource = false;
                    Map<class_1792, Integer> requiredItems = new HashMap<>();
                    for (class_1856 ingredient : recipe.method_8117()) {
                        for (class_1799 stack : ingredient.method_8105()) {
                            class_1792 item = stack.method_7909();
                            requiredItems.put(item, requiredItems.getOrDefault(item, 0) + 1);
                            if (item == resourceItem) usesCurrentResource = true;
                            break; // Первый подходящий стек: любой из них заменяет остальные
                        }
                    }

                    if (!usesCurrentResource) continue;

                    boolean canCraft = true;
                    // The craft count is capped by the item count at this depth, then by
                    // floor(total available at depths up to maxDepth / needed per craft). For
                    // example, a recipe needing 3 of an item, with 10 at this depth and 10 in
                    // total, gives min(10, 3) = 3 crafts. The output is result count times 3.
                    int maxCrafts = resourceCount;

                    for (Map.Entry<class_1792, Integer> entry : requiredItems.entrySet()) {
                        class_1792 requiredItem = entry.getKey();
                        int requiredCount = entry.getValue();

                        float finalMaxDepth = maxDepth;
                        int availableCount = allItems.entrySet().stream()
                                .filter(e -> e.getKey() <= finalMaxDepth)
                                .flatMap(e -> e.getValue().entrySet().stream())
                                .filter(e -> e.getKey() == requiredItem)
                                .mapToInt(Map.Entry::getValue)
                                .sum();

                        if (availableCount < requiredCount) {
                            canCraft = false;
                            break;
                        }
                        maxCrafts = Math.min(maxCrafts, availableCount / requiredCount);
                    }

                    if (canCraft && maxCrafts > 0) {
                        float maxResourceDepth = 0;
                        for (Map.Entry<class_1792, Integer> entry : requiredItems.entrySet()) {
                            class_1792 requiredItem = entry.getKey();
                            // Crafted output is stored at the deepest depth where any ingredient
                            // appears, searching all depths, not only those up to maxDepth. The
                            // whole craft is skipped when that depth exceeds maxDepth.
                            float itemDepth = allItems.entrySet().stream()
                                    .filter(e -> e.getValue().containsKey(requiredItem))
                                    .map(Map.Entry::getKey)
                                    .max(Float::compare)
                                    .orElse(20f);

                            maxResourceDepth = Math.max(maxResourceDepth, itemDepth);
                        }

                        if (maxResourceDepth > maxDepth) continue;

                        allItems.putIfAbsent(maxResourceDepth, new HashMap<>());
                        HashMap<class_1792, Integer> itemsAtDepth = allItems.get(maxResourceDepth);
                        class_1792 craftedItem = result.method_7909();
                        int craftedCount = result.method_7947() * maxCrafts;

                        itemsAtDepth.put(craftedItem, itemsAtDepth.getOrDefault(craftedItem, 0) + craftedCount);
                        ZoneDefender.LOGGER.info("Crafted: " + craftedItem + " x" + craftedCount + " at depth: " + maxResourceDepth);
                    }
                }

                // SMELTING LOGIC
                for (class_8786<class_3861> smeltingEntry : smeltingRecipes) {
                    class_3861 smeltingRecipe = smeltingEntry.comp_1933();
                    class_1799 result = smeltingRecipe.method_8110(world.method_30349());

                    if (result.method_7960()) continue;

                    boolean canSmelt = false;
                    for (class_1856 ingredient : smeltingRecipe.method_8117()) {
                        for (class_1799 stack : ingredient.method_8105()) {
                            if (stack.method_7909() == resourceItem) {
                                canSmelt = true;
                                break;
                            }
                        }
                        if (canSmelt) break;
                    }

                    if (!canSmelt || resourceDepth > maxDepth) continue;

                    allItems.putIfAbsent(resourceDepth, new HashMap<>());
                    HashMap<class_1792, Integer> itemsAtDepth = allItems.get(resourceDepth);
                    class_1792 smeltedItem = result.method_7909();
                    // Each unit of the resource at this depth counts as one smelt. The output goes
                    // to the same depth and is added to any earlier smelting result for that item.
                    int smeltedCount = result.method_7947() * resourceCount;

                    itemsAtDepth.put(smeltedItem, itemsAtDepth.getOrDefault(smeltedItem, 0) + smeltedCount);
                    ZoneDefender.LOGGER.info("Smelted: " + smeltedItem + " x" + smeltedCount + " at depth: " + resourceDepth);
                }
            }
        }

        // Вычитаем из allItems ещё не внесённые предметы запросов других чанков
        for (Map.Entry<class_1923, List<CloseChunk>> entry : closeChunks.entrySet()) {
            for (CloseChunk closeChunk : entry.getValue()) {
                Map<class_1792, Integer> chunkRequest = closeChunk.chunkRequest;
                Map<class_1792, Integer> itemIn = closeChunk.itemIn;

                for (class_1792 item : chunkRequest.keySet()) {
                    int requestCount = chunkRequest.getOrDefault(item, 0);
                    int itemInCount = itemIn.getOrDefault(item, 0);

                    // Вычитаем itemIn из request
                    int toSubtract = requestCount - itemInCount;
                    if (toSubtract > 0) {
                        // Ищем первый доступный предмет в allItems, независимо от глубины
                        for (Map.Entry<Float, HashMap<class_1792, Integer>> depthEntry : allItems.entrySet()) {
                            HashMap<class_1792, Integer> itemsAtDepth = depthEntry.getValue();

                            if (itemsAtDepth.containsKey(item)) {
                                int currentCount = itemsAtDepth.get(item);
                                int newCount = Math.max(0, currentCount - toSubtract); // Вычитание, но не меньше 0

                                if (newCount == 0) {
                                    itemsAtDepth.remove(item); // Удаляем предмет, если его количество стало 0
                                    toSubtract -= currentCount; // Остаток вычитаем на следующих глубинах
                                    continue;
                                } else {
                                    itemsAtDepth.put(item, newCount); // Сохраняем оставшееся количество
                                }
                                break; // Выходим после вычитания для первого найденного предмета
                            }
                        }
                    }
                }
            }
        }

        ZoneDefender.LOGGER.info("All crafting and smelting recipes processed!");

        Random random = new Random();
        // For difficulty 15 this is ceil(3.75 * [0.8, 1.2)), so 3 to 5 request items.
        int requestItemCount = (int) Math.ceil((difficulty / 4.0) * (0.8+random.nextDouble() * 0.4)); // Количество предметов в запросе

        for (int i = 0; i < requestItemCount; i++) {

            // This is the target tier, clamped to 1..15, and it rises by 0.4 per item index. For
            // difficulty 15 and i = 0 it is ceil(3.75 + [-2, 2)), so 2 to 6.
            int needTier = Math.max( Math.min(15, (int) Math.ceil((difficulty/4.0)+(i*0.4)+((random.nextDouble() * 4) - 2))), 1); // Нужный тир для добавления (1-15)
            // difficulty * 20 / needTier is integer division before the random factor. For
            // example, 15 * 20 / 3 = 100, scaled by [0.9, 1.1), gives 90 to 110. It is never below
            // 1.
            int needCount = Math.max(1, (int)(difficulty * 20 / needTier * (0.9+random.nextDouble() * 0.2 + 0))); // Нужное количество для добавления
            boolean found = false;
            // On each miss the tier steps down by one until it reaches 1, then the direction flips
            // and it climbs to 15, flipping again there. Starting at 4, the sequence is 3, 2, 1,
            // 2, 3, and so on.
            int tierStep = -1;

            // There are at most 15 attempts per request item. An item with no match after all of
            // them adds nothing to the request.
            for (int attempts = 15; attempts > 0 && !found; attempts--) {
                // The depth list is rebuilt on every attempt, because a successful pick can remove
                // an emptied depth from allItems.
                List<Float> depthsList = new ArrayList<>(allItems.keySet());
                Collections.sort(depthsList);


                if (depthsList.isEmpty()) { found = false; break; }

                for (float depth : depthsList) {
                    if (depth > maxDepth) {
                        // Depths are sorted ascending, so every later depth is also past the cap.
                        break;
                    }

                    HashMap<class_1792, Integer> itemsAtDepth = allItems.get(depth);
                    if (itemsAtDepth == null || itemsAtDepth.isEmpty()) continue;

                    List<class_1792> itemsList = new ArrayList<>(itemsAtDepth.keySet());
                    // Items at this depth are tried in random order. Each mismatch is dropped from
                    // the candidate list, so every item is checked at most once per depth and
                    // attempt.
                    while (!itemsList.isEmpty()) {
                        int randomIndex = random.nextInt(itemsList.size());
                        class_1792 item = itemsList.get(randomIndex);
                        int count = itemsAtDepth.getOrDefault(item, 0);

                        // Корректируем тир на основе глубины
                        int depthAdjustment = (int) Math.floor(depth / 12);
                        int adjustedTier = ZoneDefender.getDropTier(item) + depthAdjustment;

                        if (adjustedTier == needTier && count > 0) {
                            int assignedCount = Math.min(needCount, count);
                            // Adds to any amount already chosen for the same item by an earlier
                            // request item. The amount taken comes out of allItems, so later items
                            // cannot reuse it.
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

                    if (found) {
                        break;
                    }
                }

                if (!found) {
                    needTier += tierStep;
                    if (needTier <= 1 || needTier >= 15) tierStep = -tierStep;
                    needTier = Math.max(needTier, 1);
                    // After a miss the count is recomputed without randomness. For example,
                    // difficulty 15 and tier 2 give 255 / 6 = 42.
                    needCount = Math.max( 1, difficulty*17/(needTier*3) );
                    maxDepth += 10;
                }
            }
        }

        if (request.isEmpty()) {
            ZoneDefender.LOGGER.warn("Final request is empty. This should not happen.");
        } else {
            ZoneDefender.LOGGER.info("Final request: " + request); // DEBUG
        }

        return request;
    }

    /**
     * Возвращает случайную выборку глубин из дампа ресурсов
     * (заданный процент от общего числа глубин).
     *
     * @param allItems - все ресурсы по всем глубинам
     * @param percent - процент от 0 до 100
     *
     * @return - уменьшенный дамп ресурсов
     */
    private TreeMap<Float, HashMap<class_1792, Integer>> getRandomPercent(
        TreeMap<Float, HashMap<class_1792, Integer>> allItems,
        int percent
    ) {
        TreeMap<Float, HashMap<class_1792, Integer>> randomItems = new TreeMap<>();

        // Получаем список всех пар Key-Value
        List<Map.Entry<Float, HashMap<class_1792, Integer>>> entries =
            new ArrayList<>(allItems.entrySet());

        // Определяем целевой размер
        int targetSize = entries.size() * percent / 100;

        // Перемешиваем список случайным образом
        Collections.shuffle(entries, ThreadLocalRandom.current());

        // Берём первые targetSize элементов
        for (int i = 0; i < targetSize; i++) {
            Map.Entry<Float, HashMap<class_1792, Integer>> entry = entries.get(i);
            // Inner maps are copied, so changes to the sample do not reach allItems.
            randomItems.put(entry.getKey(), new HashMap<>(entry.getValue()));
        }

        return randomItems;
    }

    /**
     * Рассчитывает среднюю глубину (взвешенную по количеству),
     * на которой добываются требуемые предметы.
     *
     * @param allItemsCopy - ресурсы по глубинам
     * @param request - требуемые предметы и их количество
     *
     * @return - средняя глубина или 0, если ресурсы не найдены
     */
    private float calculateCraftingDepth(
            TreeMap<Float, HashMap<class_1792, Integer>> allItemsCopy,
            Map<class_1792, Integer> request
    ) {
        float weightedDepthSum = 0.0f; // Суммарная глубина (с учётом количества)
        int totalResourcesUsed = 0;   // Общее количество использованных ресурсов

        // Проходим по каждому требуемому предмету
        for (Map.Entry<class_1792, Integer> entry : request.entrySet()) {
            class_1792 requiredItem = entry.getKey();
            int remainingToSatisfy = entry.getValue();

            // Проверяем ресурсы на данной глубине
            for (Map.Entry<Float, HashMap<class_1792, Integer>> depthEntry : allItemsCopy.entrySet()) {
                float depth = depthEntry.getKey();
                HashMap<class_1792, Integer> itemsAtDepth = depthEntry.getValue();

                // Depths are used shallowest first until the required count is met. For example,
                // needing 10 with 4 at depth 0 and 6 at depth 12 gives (0*4 + 12*6) / 10 = 7.2.
                if (!itemsAtDepth.containsKey(requiredItem)) continue;

                int availableCount = itemsAtDepth.get(requiredItem);
                int usedCount = Math.min(availableCount, remainingToSatisfy);

                // Учитываем глубину с учётом количества
                weightedDepthSum += depth * usedCount;
                totalResourcesUsed += usedCount;
                remainingToSatisfy -= usedCount;

                if (remainingToSatisfy <= 0) {
                    break; // Требование удовлетворено
                }
            }
        }

        // Если ни один ресурс не использован, возвращаем 0
        return totalResourcesUsed > 0 ? weightedDepthSum / totalResourcesUsed : 0.0f;
    }

    /**
     * Метод, проверяющий наличие чанка в списке закрытых чанков.
     *
     * @param chunkPos Позиция чанка.
     * @param dimension Ключ измерения.
     * @return true, если чанк найден и активен, иначе false.
     */
    public boolean containsChunk(class_1923 chunkPos, class_5321<?> dimension) {

        // Поиск чанка в списке чанков по позиции и измерению
        for (List<CloseChunk> list : closeChunks.values()) {
            for (CloseChunk closeChunk : list) {
                if (closeChunk.getChunkPos().equals(chunkPos) && Objects.equals(closeChunk.dimension, dimension) && closeChunk.isActive()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Метод tick(), который вызывается каждый игровой тик.
     * Он выполняет следующие действия:
     *
     * 1. Увеличивает счетчик тиков на 1.
     * 2. Удаляет чанки, которые больше не активны (isActive() == false).
     * 3. Вызывает tick() у активных чанков, если в их измерении есть игрок.
     * 4. Каждые 120 тиков вызывает calculateRequest() для чанков без запроса.
     * 5. Каждые 100 тиков сохраняет данные.
     *
     * Исключения обрабатываются для предотвращения сбоев во время итерации.
     */
    public void tick() {
        tick++;
        int newCloseChunkCount = 0;
        class_1923 chunkPos;
        List<class_1923> chunksToRemove = new ArrayList<>();
        List<CloseChunk> closeChunksToRemove = new ArrayList<>();

        try {
            for (Map.Entry<class_1923, List<CloseChunk>> entry : new HashMap<>(closeChunks).entrySet()) {
                chunkPos = entry.getKey();
                List<CloseChunk> list = entry.getValue();
                // Both the map and each list are copied, so removeChunk and closeChunk.tick can
                // change closeChunks without breaking the iteration. Removals are collected here
                // and applied after the loop.
                for (CloseChunk closeChunk : new ArrayList<>(list)) {

                    // Удаляем закрытые чанки, которые неактивны
                    if (!closeChunk.isActive()) {
                        closeChunksToRemove.add(closeChunk);
                        chunksToRemove.add(chunkPos);
                        continue;
                    }
                    newCloseChunkCount++;
                    class_1657 playerForChunk = null;

                    // Ищем игрока, который находится в том же измерении, что и текущий чанк.
                    for (class_1657 playerEntity : this.world.method_18456()) {
                        // If several players are in the dimension, the last one in the player list
                        // is used.
                        if (playerEntity.method_37908().method_27983() == closeChunk.dimension) {
                            playerForChunk = playerEntity;
                        }
                    }
                    if (playerForChunk != null) {
                        // Chunks in a dimension with no player are not ticked.
                        closeChunk.tick(playerForChunk.method_37908()); // Вызываем tick() на каждом чанке.
                    }
                }
            }
        } catch (Exception e) {
            ZoneDefender.LOGGER.warn("OOQOOQOQOQ", e);
        }

        // A position is dropped only when no active chunk is left in its list.
        for (class_1923 pos : chunksToRemove) {
            if (closeChunks.getOrDefault(pos, new ArrayList<>()).stream().noneMatch(CloseChunk::isActive)) {
                closeChunks.remove(pos);
            }
        }

        for (CloseChunk closeChunk : closeChunksToRemove) {
            // The position may already be gone after the loop above. In that case removeChunk
            // finds no list and returns early.
            removeChunk(closeChunk.getChunkPos(), closeChunk.dimension);
        }

        // Only chunks with an empty request get one, so restored or new chunks that failed to get
        // items are retried every 120 ticks.
        if (tick % 120 == 0) {
            for (Map.Entry<class_1923, List<CloseChunk>> entry : closeChunks.entrySet()) {
                List<CloseChunk> list = entry.getValue();
                for (CloseChunk closeChunk : list) {
                    if ((closeChunk.isActive()) && (closeChunk.chunkRequest.isEmpty())) {
                        closeChunk.setChunkRequest(calculateRequest(calculateDifficulty(closeChunk)));
                    }
                }
            }
        }

        // This counts only chunks found active during this tick's loop.
        closeChunksCount = newCloseChunkCount;

        if (tick % 100 == 0) { // Каждые 100 тиков
            method_80(); // Сохранение
        }

        // The snapshot copies each list so it is not changed by later putChunk or removeChunk
        // calls. When closeChunks is empty, the previous snapshot is kept.
        if (!closeChunks.isEmpty()) {
            savingCloseChunks = new HashMap<>();
            
            for (Map.Entry<class_1923, List<CloseChunk>> entry : closeChunks.entrySet()) {
                savingCloseChunks.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            }
        }
    }

    /**
     * Отключает и удаляет все защищаемые чанки.
     */
    public void clearAll() {
        for (List<CloseChunk> list : closeChunks.values()) {
            for (CloseChunk chunk : list) {
                chunk.setActive(false);
            }
        }
        // Chunks are deactivated before the map is cleared, so anyone still holding a CloseChunk
        // sees it as inactive.
        closeChunks.clear();
        method_80();
    }

    public Map<class_1923, List<CloseChunk>> getCloseChunks() {
        return closeChunks;
    }

    public class_3218 getWorld() {
        return world;
    }
}

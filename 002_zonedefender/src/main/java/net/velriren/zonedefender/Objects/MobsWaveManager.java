/*
 * Runs a wave-defense game for one world. calculateWave spends a point budget derived from
 * difficulty on mobs drawn at random from a bundled JSON config, adds mounts, effects, armor and
 * weapons, and queues them in preWave. spawnWave then places them on random columns of the given
 * overworld chunks, near the sheep's height, and moves them into wave. From there tick() drives
 * everything by call counters: defenders of three classes fire particle beams at wave mobs, wave
 * mobs are pointed at the sheep, nearby defenders or nearby players, and mobs near the main
 * chunk's center hurt the sheep. Once method_29504() is true for the sheep, defeat is set, the
 * wave is cleared, and a growing animation destroys defenders and open chunks; method_75 stores
 * the state as UUIDs, and fromNbt keeps the raw compound so entities not yet found are matched by
 * UUID on later ticks.
 */
package net.velriren.zonedefender.Objects;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import net.velriren.zonedefender.PersistentStateGetter;
import net.velriren.zonedefender.ZoneDefender;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.class_11;
import net.minecraft.class_1259;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1430;
import net.minecraft.class_1452;
import net.minecraft.class_1472;
import net.minecraft.class_1548;
import net.minecraft.class_1613;
import net.minecraft.class_1628;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_18;
import net.minecraft.class_1802;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2390;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_268;
import net.minecraft.class_2680;
import net.minecraft.class_270;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_2995;
import net.minecraft.class_3213;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_4284;
import net.minecraft.class_4466;
import net.minecraft.class_5134;
import net.minecraft.class_6880;
import net.minecraft.class_7225;
import net.minecraft.class_7923;

import org.joml.Vector3f;

/**
 * Extends class_18, so the state is written by the method_75 override and rebuilt through the
 * factory from getPersistentStateType; method_80 is called after many of the state changes in this
 * class.
 */
public class MobsWaveManager extends class_18 {
    /**
     * Set in the constructor, after registerDeathListener; tick(), the spawn and placement code
     * and the boss bar methods all dereference it.
     */
    public class_3218 world;
    /**
     * Members leave it through the death listener, the dead-mob sweep every 100 waveTicks and
     * clearAllMobs. method_75 saves their UUIDs, and defender target queries accept only entities
     * contained in it.
     */
    private List<class_1309> wave = new ArrayList<>(); // список мобов в волне
    /**
     * Holds entities that are created but not yet added to the world, mounts as well as riders.
     * spawnWave empties it only when at least one overworld chunk is passed in; otherwise the mobs
     * stay queued.
     */
    private List<class_1309> preWave = new ArrayList<>(); // список мобов до спавна
    /**
     * Initialized with the field, so a missing or unreadable resource makes every construction
     * throw. Each entry's properties are read as "type", "min_difficulty", "cost" and "fly"; Gson
     * yields numbers inside an Object map as Double, hence the Double and Number casts.
     */
    private Map<String, Map<String, Object>> mobsConfiguration = loadMobsConfiguration();
    private int waveTick = 0; // счетчик тиков текущей волны
    /**
     * Counts calls of tick(); its remainder schedules the defender UUID lookup (every 20th),
     * defender firing (every 4th), sheep upkeep (every 10th) and the defeat animation (every 3rd).
     * It is incremented midway through tick(), so the first two checks see the old value and the
     * later ones see the new.
     */
    private int tick = 0;
    public boolean isWave = false;
    /**
     * Restored from NBT and reset to false by spawnWave; when true, tick() returns before the
     * targeting and core-damage steps of an active wave.
     */
    public boolean isClear = false;
    /**
     * Denominator of the boss bar progress: zeroed by spawnWave and then set to wave.size() as
     * mobs are placed, set from the resolved count in fromNbt, and raised by the delayed wave load
     * and by updateBossBar when more mobs remain than it holds.
     */
    private int totalMobs;
    /**
     * Last health read from sheep; a tenth-call check that finds the health below it plays a sound
     * and stores the lower value, so steady health plays nothing. The Float.MAX_VALUE start is
     * replaced as soon as a sheep is assigned.
     */
    private float lastSheepHp = Float.MAX_VALUE;
    public class_1472 sheep;
    /**
     * After fromNbt this is a copy of the loaded compound; tick() keeps reading "SheepUUID" and
     * "Wave" from it until those entities resolve, then removes the keys. On a fresh manager it is
     * empty, so a new sheep is spawned instead of looked up.
     */
    public class_2487 savedNbtCompound = new class_2487();
    /**
     * Set once all saved "Wave" entries are found, which stops the retry in tick(). It is not
     * saved, so it starts false after every load.
     */
    private boolean waveIsLoaded = false;
    /**
     * Set once method_29504() is true for the sheep. From then on the wave steps in tick() stop
     * and only the defeat animation runs.
     */
    public boolean defeat = false;
    public boolean night = false;
    /**
     * Rises by one every third tick() call while defeat is set and the value is at most 90, so it
     * ends at 91. It scales the particle count (10 per step) and the particle spread (2 per step).
     * It is saved as an int, so any fraction would be dropped.
     */
    public float defeatAnimation = 0f;
    /**
     * Refreshed every tenth tick() call while method_5805() is true for the sheep, so the defeat
     * sound and animation are centered where the sheep was last seen in that state.
     */
    private class_243 sheepPos;
    /**
     * Filled once on defeat with every overworld chunk from the open chunk manager; the defeat
     * animation picks random entries, destroys them and removes them from the list.
     */
    private List<OpenChunk> allChunkForDestroy = new ArrayList<>();
    /**
     * Size of that list when it was filled. One percent of it, but at least one, is destroyed per
     * animation step, so 250 chunks go two per step.
     */
    private int allChunkForDestroyCount = 0;
    /**
     * Maps each defender entity to its tier, which is the key into pigConfig,
     * ZoneDefender.sheepConfig or ZoneDefender.cowConfig, chosen by the defender's class.
     */
    public Map<class_1309, Integer> defenders = new HashMap<>();
    /**
     * Per-defender reload counter. It grows by 4 each firing step and is reset to a value between
     * 0 and -4 after each shot cycle.
     */
    public Map<class_1309, Integer> defendersReload = new HashMap<>();
    /**
     * Per-mob counter of targeting passes spent holding the current target. It goes up by 2 per
     * pass, and retargeting happens once it reaches 20.
     */
    public Map<class_1308, Integer> waveReload = new HashMap<>();
    /**
     * Defender UUIDs and tiers restored from NBT that are not yet matched to loaded entities.
     * tick() moves each one into defenders once it resolves to an entity for which method_5805()
     * is true.
     */
    private Map<UUID, Integer> uuidDefenders = new HashMap<>();
    /**
     * Captured when this class is initialized, whereas the sheep and cow tier maps are read from
     * ZoneDefender on each use. The firing code casts its values to float and Vector3f.
     */
    public static final TreeMap<Integer, Map<String, Object>> pigConfig = ZoneDefender.pigConfig;
    /**
     * Players are added in spawnWave and by updateBossBar and removed by removeBossBar;
     * updateBossBar rewrites its title and progress.
     */
    public final class_3213 bossBar = new class_3213(class_2561.method_30163("Remain mobs: 0"), class_1259.class_1260.field_5784, class_1259.class_1261.field_5795);
    /**
     * Shown plus one as the wave number in the boss bar title, and saved as "ClearedWaves".
     */
    public int clearedWavesCount = 0; // счетчик очисток

    /**
     * The listener body never reads this.world, so registering it before world is assigned makes
     * no difference. The dimension is logged on every construction, including those made by
     * fromNbt.
     */
    public MobsWaveManager(class_3218 serverWorld) {
        ZoneDefender.LOGGER.info("Dim: " + serverWorld.method_27983());
        registerDeathListener();
        world = serverWorld;
    }

    /**
     * Reads the bundled JSON through the class loader as a map from mob key to property map. Any
     * failure, including a missing resource, is printed and rethrown as a RuntimeException, so the
     * manager cannot be built without the file.
     */
    private Map<String, Map<String, Object>> loadMobsConfiguration() {
        try {
            String path = "/assets/zone-defender/other/mobs_conf.json";
            InputStream inputStream = getClass().getResourceAsStream(path);
            if (inputStream == null) {
                throw new RuntimeException("NE UDALOS: " + path);
            }
            InputStreamReader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
            Gson gson = new Gson();
            Map<String, Map<String, Object>> config = gson.fromJson(reader, new TypeToken<Map<String, Map<String, Object>>>() {
            }.getType());
            reader.close();
            return config;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("OU", e);
        }
    }

    /**
     * Calls method_5768() on every wave member for which method_5805() is true. The surrounding
     * blocks are broken only when destroyBlocks is false, and both callers in this class pass
     * false. It then empties wave, removes the boss bar, sets isWave to false and calls method_80.
     * With an empty wave it does nothing, so isWave keeps its value.
     */
    public void clearAllMobs(boolean destroyBlocks) {
        if (!wave.isEmpty()) {
            // Iterating over a copy keeps the loop independent of removals from wave made while it
            // runs, such as those by the death listener.
            List<class_1309> waveCopy = new ArrayList<>(wave);
            for (class_1309 entity : waveCopy) {
                if (entity != null && entity.method_5805()) {
                    entity.method_5768();
                    if (!destroyBlocks) {
                        class_2338 mobPos = entity.method_24515();
                        int radius = 2;
                        double radiusSquared = Math.pow(radius, 2);
                        for (int x = -radius; x <= radius; x++) {
                            for (int y = -radius; y <= radius; y++) {
                                for (int z = -radius; z <= radius; z++) {
                                    // The squared-length test keeps a rough sphere of radius 2
                                    // inside the 5x5x5 cube: offset (1,1,1) sums to 3 and is
                                    // broken, while (2,1,0) sums to 5 and is kept.
                                    if (x * x + y * y + z * z <= radiusSquared) {
                                        class_2338 blockPos = mobPos.method_10069(x, y, z);
                                        class_2680 blockState = world.method_8320(blockPos);
                                        // Blocks for which method_26215() is true, and
                                        // class_2246.field_9987 blocks, are left in place.
                                        if (!blockState.method_26215() && !blockState.method_27852(class_2246.field_9987)) {
                                            world.method_22352(blockPos, false);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            wave.clear();
            removeBossBar();
            isWave = false;
            method_80();
        }
    }

    /**
     * Creates the team on first use and applies two settings to it; an existing team is reused
     * unchanged. The mob joins by being written to a fresh compound, having "Team" set to
     * teamName, and reading that compound back.
     */
    public void assignTeamToMob(class_1308 mob, class_3218 world, String teamName) {
        class_2995 scoreboard = world.method_14170();
        class_268 team = scoreboard.method_1153(teamName);
        if (team == null) {
            team = scoreboard.method_1171(teamName);
            team.method_1135(false);
            team.method_1145(class_270.class_271.field_1435);
        }
        class_2487 nbt = new class_2487();
        mob.method_5647(nbt);
        nbt.method_10582("Team", teamName);
        mob.method_5651(nbt);
    }

    /**
     * Draws random mobs until the point budget falls to minPoints or below, and queues each with
     * its mount, effects, armor and weapon in preWave. Worked numbers: difficulty 10 with
     * method_5461() returning 3 gives worldDifficulty 2, scaled difficulty (int)(10 * 2.2) = 22,
     * and points 15 + 10 + 330 = 355. Only the mob cost and mounts are checked against the points
     * left; effects and armor are deducted without a check.
     */
    public void calculateWave(int difficulty, String type) {
        int worldDifficulty = Math.max(world.method_8407().method_5461() - 1, 0);
        difficulty = (int) (difficulty * (1.2 + (0.5 * worldDifficulty))); // множитель 1.2 плюс 0.5 за каждый уровень сложности выше лёгкой
        int points = 15 + worldDifficulty * 5 + difficulty * 15; // очки
        int totalPoints = points;
        Random random = new Random();
        Map<String, Integer> armorCosts = Map.of(
                "leather", 2,
                "chainmail", 5,
                "gold", 5,
                "iron", 9,
                "diamond", 18,
                "netherite", 30
        );
        Map<String, Integer> weaponCosts = Map.of(
                "wooden", 2,
                "stone", 5,
                "golden", 6,
                "iron", 9,
                "diamond", 18,
                "netherite",  27
        );
        Map<class_6880<class_1291>, Map<String, Object>> effectCosts = Map.of(
                class_1294.field_5904, Map.of("cost", 10, "max", 4),
                class_1294.field_5913, Map.of("cost", 12, "max", 6),
                class_1294.field_5910, Map.of("cost", 14, "max", Integer.MAX_VALUE),
                class_1294.field_5907, Map.of("cost", 20, "max", Integer.MAX_VALUE),
                class_1294.field_5918, Map.of("cost", 20, "max", 1)
        );
        // Slot order, as the armor item comments below label them: head, chest, legs, feet. The
        // armor loop fills them in this order, so a shrinking shared armor budget favors the head.
        class_1304[] armorSlots = {
                class_1304.field_6169,
                class_1304.field_6174,
                class_1304.field_6172,
                class_1304.field_6166
        };
        List<String> mobKeys = new ArrayList<>(mobsConfiguration.keySet());
        if (Objects.equals(type, "night")) {
            night = true;
        } else {
            night = false;
        }
        int minPoints = 9;
        if (Objects.equals(type, "day")) minPoints = 9;
        // A draw is discarded when the entry's type is neither the requested one nor "all", when
        // min_difficulty exceeds the scaled difficulty, or when its cost exceeds either the points
        // left or half the starting budget.
        while (points > minPoints) {
            String randomMobKey = mobKeys.get(random.nextInt(mobKeys.size()));
            Map<String, Object> mobConfig = mobsConfiguration.get(randomMobKey);
            String mobType = (String) mobConfig.get("type");
            double minDifficulty = (Double) mobConfig.get("min_difficulty");
            if (!mobType.equals(type) && !mobType.equals("all") || minDifficulty > difficulty) continue;
            int mobCost = ((Number) mobConfig.get("cost")).intValue();
            // Half the starting budget caps the cost of any single mob: with 355 points, entries
            // costing more than 177 are never taken.
            if (points - mobCost < 0 || totalPoints / 2 - mobCost < 0) continue;
            int mobCount = 1;
            // Cheap mobs come in groups. With 355 points and cost 10, 355 / 8 = 44 exceeds 10,
            // giving 44 / 10 = 4 copies; a cost of 50 gives one mob. A group never spends more
            // than an eighth of the points left.
            if (points / 8 > mobCost) {
                mobCount = (points / 8) / mobCost;
            }
            for (int k = 0; k < mobCount; k++) {
                // The key is parsed into an identifier, looked up in class_7923.field_41177 and
                // instantiated with method_5883. The cast expects every configured entry to create
                // a class_1308.
                class_1308 mobEntity = (class_1308) class_7923.field_41177.method_10223(class_2960.method_60654(randomMobKey)).method_5883(world);
                if (mobEntity != null) {
                    // class_1613 instances get a bow in the main hand with drop chance 0, and are
                    // later skipped by the weapon step, so the bow stays.
                    if (mobEntity instanceof class_1613) {
                        class_1799 bow = new class_1799(class_1802.field_8102);
                        mobEntity.method_5673(class_1304.field_6173, bow);
                        mobEntity.method_5946(class_1304.field_6173, 0.0f);
                    }
                    // The cost is charged only when creation returned an entity, so a null
                    // creation just uses up the draw.
                    points -= mobCost;
                    preWave.add(mobEntity);
                    assignTeamToMob(mobEntity, world, "waveMobs"); // Assign team to the mob
                    // Flying entries never get a mount, and spawnWave places them 20 higher.
                    boolean fly = (Boolean) mobConfig.get("fly");
                    boolean onSpider = false;
                    // A spider mount needs scaled difficulty of at least 25, a draw above 0.58
                    // (about 42 percent), and points / 2 - 30 > 10, which with integer division
                    // means at least 82 points. It costs 30 and is queued in preWave alongside its
                    // rider.
                    if (!(mobEntity instanceof class_1628) && !fly && difficulty >= 25 && random.nextFloat() > 0.58 && (points / 2) - 30 > 10) {
                        class_1628 spider = class_1299.field_6079.method_5883(world);
                        if (spider != null) {
                            preWave.add(spider);
                            points -= 30;
                            mobEntity.method_5873(spider, false);
                            onSpider = true;
                        }
                    }
                    if (random.nextFloat() < 0.02) {
                        mobEntity.method_5665(class_2561.method_43470("Smart"));
                    }
                    // A bee mount needs a 40 percent draw, no spider, no fly, scaled difficulty of
                    // at least 45, and points / 2 - 45 > 20, which means at least 132 points. It
                    // costs 45.
                    if (random.nextFloat() < 0.4 && !onSpider && !fly && difficulty >= 45 && (points / 2) - 45 > 20) {
                        class_4466 bee = class_1299.field_20346.method_5883(world);
                        if (bee != null) {
                            preWave.add(bee);
                            points -= 45;
                            mobEntity.method_5873(bee, false);
                            onSpider = true;
                        }
                    }
                    // At scaled difficulty 100, maxEffectPoints is 10 and effectsCount is min(3.0,
                    // 5) = 3, so only the cost-10 effect qualifies. Its amplifier is min((10 / 3 -
                    // 10) / 10, 4) = min(-7 / 10, 4) = 0 under integer division, so it costs 0
                    // points and is applied in each of the three passes.
                    int maxEffectPoints = (int) (difficulty * 0.1f);
                    int effectsCount = (int) Math.min(difficulty * 0.03, effectCosts.size());
                    for (int i = 0; i < effectsCount; i++) {
                        // Применение эффектов
                        List<class_6880<class_1291>> sortedEffects = new ArrayList<>(effectCosts.keySet());
                        // In each outer pass, every effect whose cost fits maxEffectPoints is
                        // applied, in the map's key set order. Each lasts Integer.MAX_VALUE at the
                        // computed amplifier and is charged cost * amplifier points.
                        for (class_6880<class_1291> statusEffect : sortedEffects) {
                            int cost = (int) effectCosts.get(statusEffect).get("cost");
                            int max = (int) effectCosts.get(statusEffect).get("max");
                            if (cost <= maxEffectPoints) {
                                // The amplifier becomes positive only once maxEffectPoints / 3
                                // reaches twice the cost. Level 1 of the cost-10 effect therefore
                                // needs maxEffectPoints 60, which is a scaled difficulty of 600.
                                int amplifier = Math.min(((maxEffectPoints / 3) - cost) / cost, max);
                                points -= cost * amplifier;
                                mobEntity.method_6092(new class_1293(statusEffect, Integer.MAX_VALUE, amplifier, false, true, true));
                            }
                        }
                    }
                    // class_1548 instances get neither armor nor a weapon.
                    if (!(mobEntity instanceof class_1548)) {
                        Set<class_1304> equippedSlots = new HashSet<>();
                        int maxArmorPoints = (int) (difficulty * 0.1); // Сколько очков может выделить мобу на одну часть брони
                        int maxAllArmorPoints = (int) (difficulty * 0.4); // Сколько очков может выделить мобу на всю броню
                        // For each slot, the sorted materials are walked from the cheapest, and
                        // the last one that fits both the per-piece cap and the remaining shared
                        // budget is kept. At scaled difficulty 50 the caps are 5 and 20: head,
                        // chest and legs each take a cost-5 material (20 to 15 to 10 to 5), and
                        // feet get leather because 5 - 5 is not above zero.
                        for (int i = 0; i < 4; i++) {
                            class_1304 armorSlot = armorSlots[i];
                            if (!equippedSlots.contains(armorSlot)) {
                                int armorCost = 0;
                                String armorMaterial = null;
                                List<String> sortedMaterials = new ArrayList<>(armorCosts.keySet());
                                // chainmail and gold tie at cost 5. The stable sort keeps their
                                // key set order, which Map.of leaves unspecified, so either one
                                // may be chosen.
                                sortedMaterials.sort(Comparator.comparingInt(armorCosts::get));
                                for (String material : sortedMaterials) {
                                    if (material == null) continue;
                                    armorCost = armorCosts.get(material);
                                    // The walk stops at the first material that fails, so no later
                                    // entry is reconsidered.
                                    if (armorCost <= maxArmorPoints && maxAllArmorPoints - armorCost > 0) {
                                        equippedSlots.add(armorSlot);
                                        armorMaterial = material;
                                    } else {
                                        break;
                                    }
                                }
                                if (armorMaterial != null) {
                                    armorCost = armorCosts.get(armorMaterial);
                                    class_1799 armorPiece = getArmorItem(armorMaterial, armorSlot);
                                    mobEntity.method_5673(armorSlot, armorPiece);
                                    mobEntity.method_5946(armorSlot, 0.03f);
                                    points -= armorCost;
                                    maxAllArmorPoints -= armorCost;
                                }
                            }
                        }
                        if (!(mobEntity instanceof class_1613)) {
                            class_1304 mainHandSlot = class_1304.field_6173;
                            // Экипировка оружия в основную руку
                            int maxPoints = difficulty / 12; // Максимум очков для оружия
                            // The weapon cap is scaled difficulty / 12, so difficulty 100 allows
                            // 8: wooden, stone and golden fit, and iron at 9 ends the walk,
                            // leaving golden. Unlike armor, a material is taken only while its
                            // cost still fits the points left; a cheaper fitting choice stays when
                            // a dearer one is unaffordable.
                            class_1799 weaponItem = null;
                            int weaponCost = 0;
                            List<String> sortedWeaponMaterials = new ArrayList<>(weaponCosts.keySet());
                            sortedWeaponMaterials.sort(Comparator.comparingInt(weaponCosts::get));
                            for (String weaponMaterial : sortedWeaponMaterials) {
                                if (weaponMaterial == null) continue;
                                int materialCost = weaponCosts.get(weaponMaterial);
                                if (materialCost <= maxPoints) {
                                    if (points - materialCost >= 0) {
                                        weaponItem = getWeaponItem(weaponMaterial, random);
                                        weaponCost = materialCost;
                                    }
                                } else {
                                    break;
                                }
                            }
                            if (weaponItem != null) {
                                mobEntity.method_5673(mainHandSlot, weaponItem);
                                mobEntity.method_5946(mainHandSlot, 0.03f);
                                points -= weaponCost;
                            }
                        }
                    }
                }
            }
        }
        method_80();
    }

    /**
     * Returns the key at a random index below min(6, difficulty / 5); index 0 and a zero bound
     * both give null. Difficulty 12 gives bound 2, so the result is null or the key at index 1 in
     * the map's key set order.
     */
    private String getRandomMaterial(Map<String, Integer> armorCosts, Random random, int difficulty) {
        List<String> materials = new ArrayList<>(armorCosts.keySet());
        int bound = Math.min(6, Math.max(0, difficulty / 5));
        if (bound > 0) {
            int index = random.nextInt(bound);
            if (index > 0) {
                return materials.get(index);
            } else {
                return null;
            }
        } else return null;
    }

    /**
     * One of four items per material is picked with equal odds by random.nextInt(4), the fourth
     * through default; any other material string gives class_1799.field_8037. The keys match
     * weaponCosts, which uses "golden" where armor uses "gold".
     */
    private class_1799 getWeaponItem(String material, Random random) {
        class_1799 weapon;
        int weaponType = random.nextInt(4);
        switch (material) {
            case "wooden" -> weapon = switch (weaponType) {
                case 0 -> new class_1799(class_1802.field_8091); // деревянный меч
                case 1 -> new class_1799(class_1802.field_8406); // деревянный топор
                case 2 -> new class_1799(class_1802.field_8876); // деревянная лопата
                default -> new class_1799(class_1802.field_8167); // деревянная мотыга
            };
            case "stone" -> weapon = switch (weaponType) {
                case 0 -> new class_1799(class_1802.field_8528); // каменный меч
                case 1 -> new class_1799(class_1802.field_8062); // каменный топор
                case 2 -> new class_1799(class_1802.field_8776); // каменная лопата
                default -> new class_1799(class_1802.field_8431); // каменная мотыга
            };
            case "iron" -> weapon = switch (weaponType) {
                case 0 -> new class_1799(class_1802.field_8371); // железный меч
                case 1 -> new class_1799(class_1802.field_8475); // железный топор
                case 2 -> new class_1799(class_1802.field_8699); // железная лопата
                default -> new class_1799(class_1802.field_8609); // железная мотыга
            };
            case "golden" -> weapon = switch (weaponType) {
                case 0 -> new class_1799(class_1802.field_8845); // золотой меч
                case 1 -> new class_1799(class_1802.field_8825); // золотой топор
                case 2 -> new class_1799(class_1802.field_8322); // золотая лопата
                default -> new class_1799(class_1802.field_8303); // золотая мотыга
            };
            case "diamond" -> weapon = switch (weaponType) {
                case 0 -> new class_1799(class_1802.field_8802); // алмазный меч
                case 1 -> new class_1799(class_1802.field_8556); // алмазный топор
                case 2 -> new class_1799(class_1802.field_8250); // алмазная лопата
                default -> new class_1799(class_1802.field_8527); // алмазная мотыга
            };
            case "netherite" -> weapon = switch (weaponType) {
                case 0 -> new class_1799(class_1802.field_22022); // Незеритовый меч
                case 1 -> new class_1799(class_1802.field_22025); // Незеритовый топор
                case 2 -> new class_1799(class_1802.field_22023); // Незеритовая лопата
                default -> new class_1799(class_1802.field_22026); // Незеритовая мотыга
            };
            default ->  weapon = class_1799.field_8037;
        }
        return weapon;
    }

    /**
     * The keys match armorCosts. A slot outside the four listed gives null, and an unknown
     * material gives class_1799.field_8037; calculateWave passes only the four slots in
     * armorSlots.
     */
    private class_1799 getArmorItem(String material, class_1304 slot) {
        return switch (material) {
            case "leather" -> switch (slot) {
                case field_6166 -> // FEET
                        new class_1799(class_1802.field_8370); // Ботинки
                case field_6174 -> // CHEST
                        new class_1799(class_1802.field_8577); // Нагрудник
                case field_6172 -> // LEGS
                        new class_1799(class_1802.field_8570); // Штаны
                case field_6169 -> // HEAD
                        new class_1799(class_1802.field_8267); // Шляпа
                default -> null;
            };
            case "chainmail" -> switch (slot) {
                case field_6166 -> // FEET
                        new class_1799(class_1802.field_8313); // Цепные ботинки
                case field_6174 -> // CHEST
                        new class_1799(class_1802.field_8873); // Цепный нагрудник
                case field_6172 -> // LEGS
                        new class_1799(class_1802.field_8218); // Цепные штаны
                case field_6169 -> // HEAD
                        new class_1799(class_1802.field_8283); // Цепная шапка
                default -> null;
            };
            case "iron" -> switch (slot) {
                case field_6166 -> // FEET
                        new class_1799(class_1802.field_8660); // Железные ботинки
                case field_6174 -> // CHEST
                        new class_1799(class_1802.field_8523); // Железный нагрудник
                case field_6172 -> // LEGS
                        new class_1799(class_1802.field_8396); // Железные штаны
                case field_6169 -> // HEAD
                        new class_1799(class_1802.field_8743); // Железный шлем
                default -> null;
            };
            case "gold" -> switch (slot) {
                case field_6166 -> // FEET
                        new class_1799(class_1802.field_8753); // Золотые ботинки
                case field_6174 -> // CHEST
                        new class_1799(class_1802.field_8678); // Золотой нагрудник
                case field_6172 -> // LEGS
                        new class_1799(class_1802.field_8416); // Золотые штаны
                case field_6169 -> // HEAD
                        new class_1799(class_1802.field_8862); // Золотой шлем
                default -> null;
            };
            case "diamond" -> switch (slot) {
                case field_6166 -> // FEET
                        new class_1799(class_1802.field_8285); // Алмазные ботинки
                case field_6174 -> // CHEST
                        new class_1799(class_1802.field_8058); // Алмазный нагрудник
                case field_6172 -> // LEGS
                        new class_1799(class_1802.field_8348); // Алмазные штаны
                case field_6169 -> // HEAD
                        new class_1799(class_1802.field_8805); // Алмазный шлем
                default -> null;
            };
            case "netherite" -> switch (slot) {
                case field_6166 -> // FEET
                        new class_1799(class_1802.field_22030); // Незеритовые ботинки
                case field_6174 -> // CHEST
                        new class_1799(class_1802.field_22028); // Незеритовый нагрудник
                case field_6172 -> // LEGS
                        new class_1799(class_1802.field_22029); // Незеритовые штаны
                case field_6169 -> // HEAD
                        new class_1799(class_1802.field_22027); // Незеритовый шлем
                default -> null;
            };
            default -> class_1799.field_8037;
        };
    }

    /**
     * Places every queued mob on a random column of the overworld chunks in closeChunks, moves it
     * into wave, then shows the boss bar to every player in world. It returns early with all state
     * untouched when preWave is empty or no overworld chunk is given; otherwise it resets
     * waveTick, isWave, isClear and totalMobs for a new wave.
     */
    public void spawnWave(Map<class_1923, List<CloseChunk>> closeChunks) {
        if (preWave.isEmpty()) return;
        Random random = new Random();
        List<CloseChunk> overworldChunks = new ArrayList<>();
        for (List<CloseChunk> chunkList : closeChunks.values()) {
            for (CloseChunk closeChunk : chunkList) {
                if (closeChunk.dimension == class_1937.field_25179) {
                    overworldChunks.add(closeChunk);
                }
            }
        }

        if (overworldChunks.isEmpty()) return;
        waveTick = 0;
        isWave = true;
        isClear = false;
        totalMobs = 0;

        while (!preWave.isEmpty()) {
            // Mobs are taken in random order, and each config lookup uses the string of its type's
            // registry id. Mounts are in preWave too, so their type ids must also be keys of the
            // config.
            class_1308 mobEntity = (class_1308) preWave.get(random.nextInt(preWave.size()));
            Map<String, Object> mobConfig = mobsConfiguration.get(class_7923.field_41177.method_10221(mobEntity.method_5864()).toString());
            boolean fly = (Boolean) mobConfig.get("fly");
            int nearestY = Integer.MAX_VALUE;
            int x = 0;
            int z = 0;
            int y = 0;
            int nearestX = 0;
            int nearestZ = 0;
            // Up to 100 random columns are tried, each offset 4 to 11 from the chunk position's
            // method_8326() and method_8328() values, at the height from method_8624 with
            // field_13197. A column is kept when method_5805() is true for the sheep, the block
            // below is not class_2246.field_10382, and it is closer to the sheep's height than the
            // best so far; a column within 4 ends the search. Example: with the sheep at 70, a try
            // at 80 is kept, then 73 replaces it and, being 3 off, ends the search.
            for (int i = 0; i < 100; i++) {
                CloseChunk targetChunk = overworldChunks.get(random.nextInt(overworldChunks.size()));
                x = targetChunk.getChunkPos().method_8326() + 4 + random.nextInt(8);
                z = targetChunk.getChunkPos().method_8328() + 4 + random.nextInt(8);
                y = world.method_8624(class_2902.class_2903.field_13197, x, z);
                if (sheep != null && sheep.method_5805() && world.method_8320(new class_2338(x, y - 1, z)).method_26204() != class_2246.field_10382 && Math.abs(sheep.method_23318() - y) < Math.abs(sheep.method_23318() - nearestY)) {
                    nearestY = y;
                    nearestX = x;
                    nearestZ = z;
                    if (Math.abs(sheep.method_23318() - y) < 4) {
                        break;
                    }
                }
            }
            x = nearestX;
            z = nearestZ;
            // With no kept column, or with the best one more than 6 off the sheep's height, a
            // single fresh random column is used with no height or block check.
            if (nearestY == Integer.MAX_VALUE || Math.abs(sheep.method_23318() - nearestY) > 6) {
                CloseChunk targetChunk = overworldChunks.get(random.nextInt(overworldChunks.size()));
                x = targetChunk.getChunkPos().method_8326() + 4 + random.nextInt(8);
                z = targetChunk.getChunkPos().method_8328() + 4 + random.nextInt(8);
                y = world.method_8624(class_2902.class_2903.field_13197, x, z);
                nearestY = y;
            }
            y = nearestY;
            if (fly) {
                y = y + 20;
            }
            // The coordinates are integers, so the mob is placed at a block corner rather than at
            // the block's center.
            class_243 spawnPos = new class_243(x, y, z);
            mobEntity.method_33574(spawnPos);
            mobEntity.method_5971();
            world.method_8649(mobEntity);
            preWave.remove(mobEntity);
            // totalMobs follows the running size, so after the loop it counts the mobs placed here
            // plus any already in wave.
            wave.add(mobEntity);
            totalMobs = wave.size();
        }
        updateBossBar();
        for (class_3222 player : world.method_18456()) {
            bossBar.method_14088(player);
        }
        method_80();
    }

    private static boolean deathListenerRegistered = false;

    /**
     * The static flag lets only the first manager constructed register the listener, for as long
     * as the class stays loaded. Every later instance, including each one built by fromNbt, relies
     * on that single registration.
     */
    public void registerDeathListener() {
        if (deathListenerRegistered) return;
        deathListenerRegistered = true;
        // One listener for all loads: it acts on the wave manager that the mob's world holds now
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            if (entity instanceof class_1309 livingEntity) {
                // The manager is found through the entity's own world, so a death in any world
                // updates that world's manager rather than the one that registered the listener.
                MobsWaveManager manager = livingEntity.method_37908() instanceof class_3218 mobWorld ? ((PersistentStateGetter) mobWorld).getMobWaveData(mobWorld) : null;
                // remove returns true only for wave members, so method_80 is called only when a
                // wave mob dies.
                if (manager != null && manager.wave.remove(livingEntity)) {
                    manager.method_80();
                }
            }
        });
    }

    /**
     * The offsets run from viewer to target, with dy taken between the two eye heights. The radian
     * results are converted to degrees; yaw is shifted by 90 and pitch is negated. Body rotation
     * and head get the same yaw, and class_1308 viewers also get method_5951 with 30 and 30.
     */
    public void lookAtEntity(class_1309 viewer, class_1309 target) {
        class_243 viewerPos = viewer.method_19538();
        class_243 targetPos = target.method_19538();

        double dx = targetPos.field_1352 - viewerPos.field_1352;
        double dy = targetPos.field_1351 + target.method_18381(viewer.method_18376()) - (viewerPos.field_1351 + viewer.method_18381(viewer.method_18376())); // Учет высоты глаз
        double dz = targetPos.field_1350 - viewerPos.field_1350;

        double distanceXZ = Math.sqrt(dx * dx + dz * dz);
        float yaw = (float) (class_3532.method_15349(dz, dx) * (180 / Math.PI)) - 90.0F;
        float pitch = (float) -(class_3532.method_15349(dy, distanceXZ) * (180 / Math.PI));

        viewer.method_36456(yaw);
        viewer.method_5847(yaw);
        viewer.method_36457(pitch);

        if (viewer instanceof class_1308 mob) {
            mob.method_5951(target, 30.0F, 30.0F);
        }
    }

    /**
     * Steps run in this order: resolve waiting defenders, defender firing, sheep upkeep and defeat
     * detection, the defeat animation, then, during a wave that is not defeated, the waveTick
     * steps: boss bar refresh, delayed wave loading, dead-mob sweep, timeout, targeting and core
     * damage. All timing counts calls of this method, so it must be called repeatedly.
     */
    public void tick() {
        // Resolution is retried every 20th call. Matches are collected and removed after the loop
        // because removing while iterating the key set would throw. Any exception only logs a
        // warning and leaves the rest for the next try.
        if (tick %20 == 0 && world != null && !uuidDefenders.isEmpty()) {
            try {
                List<UUID> uuidDefendersForDelete = new ArrayList<>();
                for (UUID uuid : uuidDefenders.keySet()) {
                    class_1297 entity = world.method_14190(uuid);
                    if (entity != null && entity.method_5805()) {
                        defenders.put((class_1309) entity, uuidDefenders.get(uuid));
                        uuidDefendersForDelete.add(uuid);
                    }
                }
                for (UUID uuid : uuidDefendersForDelete) {
                    uuidDefenders.remove(uuid);
                }
            } catch (Exception e) {
                ZoneDefender.LOGGER.warn("OOOPS");
            }
        }
        // Every fourth call, each defender for which method_29504() is false loads its stats, may
        // sink, shows ambient particles, aims at the nearest visible wave mob and advances its
        // reload. The defaults (radius 4, damage 1, reload 1, miss 0, zero colors) apply to
        // defenders of other classes.
        if (tick %4 == 0) {
            for (class_1309 defender : defenders.keySet()) { // Логика дефендера
                if (defender.method_29504()) continue;
                float simulationRadius = 4.0F;
                float damage = 1;
                float reloadTime = 1;
                float miss = 0;
                Vector3f particleColor = new Vector3f();
                Vector3f attackParticleColor = new Vector3f();
                if (defender instanceof class_1452) {
                    int tier = defenders.get(defender);
                    // Range is multiplied by 5, so a tier with Range 2 gets a radius of 10. Values
                    // are cast straight to float and Vector3f, so the config maps must hold those
                    // types.
                    simulationRadius = (float) pigConfig.get(tier).get("Range") * 5;
                    damage = (float) pigConfig.get(tier).get("Damage");
                    reloadTime = (float) pigConfig.get(tier).get("ReloadTime");
                    attackParticleColor = (Vector3f) pigConfig.get(tier).get("AttackParticleColor");
                    particleColor = (Vector3f) pigConfig.get(tier).get("ParticleColor");
                    miss = (float) pigConfig.get(tier).get("Miss");
                }
                if (defender instanceof class_1472) {
                    int tier = defenders.get(defender);
                    simulationRadius = (float) ZoneDefender.sheepConfig.get(tier).get("Range") * 5;
                    damage = (float) ZoneDefender.sheepConfig.get(tier).get("Damage");
                    reloadTime = (float) ZoneDefender.sheepConfig.get(tier).get("ReloadTime");
                    attackParticleColor = (Vector3f) ZoneDefender.sheepConfig.get(tier).get("AttackParticleColor");
                    particleColor = (Vector3f) ZoneDefender.sheepConfig.get(tier).get("ParticleColor");
                    miss = (float) ZoneDefender.sheepConfig.get(tier).get("Miss");
                }
                if (defender instanceof class_1430) {
                    int tier = defenders.get(defender);
                    simulationRadius = (float) ZoneDefender.cowConfig.get(tier).get("Range") * 5;
                    damage = (float) ZoneDefender.cowConfig.get(tier).get("Damage");
                    reloadTime = (float) ZoneDefender.cowConfig.get(tier).get("ReloadTime");
                    attackParticleColor = (Vector3f) ZoneDefender.cowConfig.get(tier).get("AttackParticleColor");
                    particleColor = (Vector3f) ZoneDefender.cowConfig.get(tier).get("ParticleColor");
                    miss = (float) ZoneDefender.cowConfig.get(tier).get("Miss");
                }
                // Опускаем дефендера, если под ним нет опоры
                class_2338 downPos = new class_2338(defender.method_24515().method_10263(), (int) Math.floor(defender.method_24515().method_10264() - 0.4), defender.method_24515().method_10260());
                // For an integer block y, floor(y - 0.4) is y - 1, so 64 gives 63 and the block
                // directly below is tested. When method_1110() is true for its method_26220
                // result, the defender moves down 0.2 per firing step.
                if (world.method_8320(downPos).method_26220(world, downPos).method_1110()) {
                    defender.method_5814(defender.method_23317(), defender.method_23318() - 0.2f, defender.method_23321());
                }
                Random random = new Random();
                world.method_14199(new class_2390(particleColor, random.nextFloat() + 0.5f), defender.method_23317(), defender.method_23318(), defender.method_23321(), 2, 0.5, 0.5, 0.5, 0.1);
                class_1309 nearestEnemy = null;
                // The search box reaches simulationRadius / 2 in each direction, and the distance
                // test accepts only mobs closer than simulationRadius, so with radius 10 a target
                // must lie within 5 on each axis. Each closer unobstructed mob replaces the
                // earlier choice.
                double minDistSquared = simulationRadius * simulationRadius;

                class_238 enemiesBox = new class_238(defender.method_23317() - simulationRadius / 2, defender.method_23318() - simulationRadius / 2, defender.method_23321() - simulationRadius / 2,
                        defender.method_23317() + simulationRadius / 2, defender.method_23318() + simulationRadius / 2, defender.method_23321() + simulationRadius / 2);

                // Only wave members are considered, so players and other entities are never aimed
                // at.
                List<class_1308> enemies = world.method_8390(class_1308.class, enemiesBox, candidate -> wave.contains(candidate));

                for (class_1309 enemy : enemies) {
                    double distSquared = defender.method_19538().method_1025(enemy.method_19538());
                    if (distSquared < minDistSquared) {
                        // Начальная позиция частицы
                        double startX = defender.method_23317();
                        double startY = defender.method_23320();
                        double startZ = defender.method_23321();

                        // Конечная позиция частицы на мобе (центр тела)
                        double endX = enemy.method_23317();
                        double endY = enemy.method_23318() + 0.5; // Centered vertically on the enemy
                        double endZ = enemy.method_23321();

                        // Рассчитываем длину и количество частиц для равномерного заполнения линии
                        double distance = Math.sqrt(Math.pow(endX - startX, 2) + Math.pow(endY - startY, 2) + Math.pow(endZ - startZ, 2));
                        // Line of sight is sampled at 5 points per unit, from the defender's eyes
                        // to 0.5 above the enemy's base; the end point itself is not sampled. A
                        // distance under 0.2 yields no samples and counts as clear.
                        int particleCount = (int) (distance * 5); // 5 particles per block for smoothness

                        boolean obstructed = false;

                        // Проверка на наличие твердого блока вдоль линии
                        for (int i = 0; i < particleCount; i++) {
                            double progress = i / (double) particleCount;
                            double particleX = startX + (endX - startX) * progress;
                            double particleY = startY + (endY - startY) * progress;
                            double particleZ = startZ + (endZ - startZ) * progress;

                            if (!world.method_8320(new class_2338((int) Math.floor(particleX), (int) Math.floor(particleY), (int) Math.floor(particleZ)))
                                    .method_26220(world, new class_2338((int) Math.floor(particleX), (int) Math.floor(particleY), (int) Math.floor(particleZ))).method_1110()) {
                                obstructed = true;
                                break;
                            }
                        }

                        if (!obstructed) {
                            nearestEnemy = enemy;
                            minDistSquared = distSquared;
                        }
                    }
                }
                if (nearestEnemy != null) {
                    lookAtEntity(defender, nearestEnemy);
                }
                // The reload counter rises by 4 per firing step, matching the four-call cadence,
                // until it reaches reloadTime * 20. With reloadTime 1.5 the threshold is 30: from
                // 0 the counter passes 4, 8 ... 28, 32, and the ninth step fires. The reset to
                // 0..-4 staggers defenders and happens even when no enemy is in view.
                defendersReload.putIfAbsent(defender, 0);
                int reloadingTime = defendersReload.get(defender);
                if (reloadingTime < (reloadTime * 20)) {
                    defendersReload.put(defender, reloadingTime + 4);
                } else {
                    defendersReload.put(defender, -random.nextInt(5));
                    if (nearestEnemy != null) {
                        defender.method_5783(class_3417.field_17710, 0.9f, (float) (random.nextFloat() + 0.5));
                        // Начальная позиция лазера
                        double startX = defender.method_23317();
                        double startY = defender.method_23320(); // Eye level of the defender
                        double startZ = defender.method_23321();

                        // Конечная позиция лазера на мобе (центр тела)
                        double endX = nearestEnemy.method_23317();
                        double endY = nearestEnemy.method_23318() + 0.5; // Centered vertically on the enemy
                        double endZ = nearestEnemy.method_23321();
                        // Случайный разброс, растущий с квадратом расстояния
                        double xMiss = ((random.nextFloat() * miss * 2) - (random.nextFloat() * miss)) * (new class_243(startX, startY, startZ).method_1025(new class_243(endX, endY, endZ)) / (100f / miss));
                        double zMiss = ((random.nextFloat() * miss * 2) - (random.nextFloat() * miss)) * (new class_243(startX, startY, startZ).method_1025(new class_243(endX, endY, endZ)) / (100f / miss));
                        double yMiss = ((random.nextFloat() * miss * 2) - (random.nextFloat() * miss)) * (new class_243(startX, startY, startZ).method_1025(new class_243(endX, endY, endZ)) / (100f / miss));
                        endX = endX + xMiss;
                        endY = endY + yMiss;
                        endZ = endZ + zMiss;
                        // Направление луча
                        double directionX = endX - startX;
                        double directionY = endY - startY;
                        double directionZ = endZ - startZ;
                        // The aim point only sets the direction. After normalizing, the beam
                        // always runs the full simulationRadius from the eyes, and so goes past a
                        // closer target.
                        double length = Math.sqrt(directionX * directionX + directionY * directionY + directionZ * directionZ);
                        directionX /= length;
                        directionY /= length;
                        directionZ /= length;

                        // Конечная точка луча для максимального радиуса
                        endX = startX + directionX * simulationRadius;
                        endY = startY + directionY * simulationRadius ;
                        endZ = startZ + directionZ * simulationRadius;

                        // Количество частиц на основе расстояния
                        double distance = simulationRadius;
                        // Samples are taken at 5 per unit and include both ends, so radius 10
                        // gives 51 samples 0.2 apart.
                        int particleCount = (int) (distance * 5); // 5 particles per block for smoothness

                        // Отрисовка лазера с заданным цветом
                        boolean breaks = false;
                        // Sampling stops at the first sample in a block whose shape fails
                        // method_1110(). Every clear sample draws a particle, sized from 2.25 at
                        // the start down to 0.75 at the end.
                        for (int i = 0; i <= particleCount && !breaks; i++) {
                            double progress = (double) i / particleCount;
                            double particleX = startX + (endX - startX) * progress;
                            double particleY = startY + (endY - startY) * progress;
                            double particleZ = startZ + (endZ - startZ) * progress;

                            // Размер частицы
                            float particleSize = (float) (1.5 * (1.5 - progress)); // Меньше в конце лазера

                            // Проверка блока, на который попадает частица
                            if (!world.method_8320(new class_2338((int) Math.floor(particleX), (int) Math.floor(particleY), (int) Math.floor(particleZ)))
                                    .method_26220(world, new class_2338((int) Math.floor(particleX), (int) Math.floor(particleY), (int) Math.floor(particleZ))).method_1110()) {
                                breaks = true; // Stop if laser hits a solid block
                            } else {
                                world.method_14199(new class_2390(attackParticleColor, particleSize), particleX, particleY, particleZ, 1, 0.0, 0.0, 0.0, 0.0);

                                // Each clear sample calls method_5643 with damage on the first
                                // wave mob inside a unit box around it. A class_1430 defender's
                                // beam continues after a hit, so it can reach several mobs and hit
                                // the same mob on consecutive samples; beams of other defenders
                                // stop at the first hit.
                                class_238 simulationBox = new class_238(particleX - 0.5, particleY - 0.5, particleZ - 0.5, particleX + 0.5, particleY + 0.5, particleZ + 0.5);
                                List<class_1308> targets = world.method_8390(class_1308.class, simulationBox, candidate -> wave.contains(candidate));

                                if (!targets.isEmpty()) {
                                    targets.getFirst().method_5643(targets.getFirst().method_48923().method_48826(), damage);
                                    if (!(defender instanceof class_1430)) {
                                        breaks = true;
                                    }
                                }

                            }
                        }
                    }
                }
            }
        }
        // Incremented here, after firing, so the sheep and animation checks below see the new
        // count.
        tick++;
        // Every tenth call, unless defeated, the sheep is resolved, spawned or given a refreshed
        // label and hurt sound. After that, whether defeated or not, the method_29504() check on
        // the sheep can trigger defeat.
        if (tick %10 == 0) {
            if (!defeat) {
                if (sheep == null) {
                    // While "SheepUUID" is still saved, no new sheep is spawned; the lookup
                    // repeats every tenth call until the entity resolves, and only then is the key
                    // removed.
                    if (savedNbtCompound != null && savedNbtCompound.method_10573("SheepUUID", 11)) {
                        UUID uuid = savedNbtCompound.method_25926("SheepUUID");
                        class_1472 sheep = (class_1472) world.method_14190(uuid);
                        if (sheep != null) {
                            this.sheep = sheep;
                            lastSheepHp = sheep.method_6032();
                            savedNbtCompound.method_10551("SheepUUID");
                        }
                    } else {
                        // The spawn site is the first overworld entry in the open chunk manager's
                        // mainChunks; with none, nothing spawns and the check repeats later. Chunk
                        // coordinates times 16 plus 8 give the chunk center, and the height comes
                        // from method_8624.
                        PersistentStateGetter getter = (PersistentStateGetter) world;
                        OpenChunkManager openChunkManager = getter.getOpenChunkData(world);
                        List<OpenChunk> openChunks = openChunkManager.mainChunks;
                        OpenChunk overworldOpenChunk = null;
                        for (OpenChunk openChunk : openChunks) {
                            if (openChunk.dimension == class_1937.field_25179) {
                                overworldOpenChunk = openChunk;
                                break;
                            }
                        }
                        if (overworldOpenChunk != null) {
                            int chunkX = overworldOpenChunk.getChunkPos().field_9181 * 16;
                            int chunkZ = overworldOpenChunk.getChunkPos().field_9180 * 16;
                            class_2338 centerPos = new class_2338(chunkX + 8, world.method_8624(class_2902.class_2903.field_13197, chunkX + 8, chunkZ + 8), chunkZ + 8);
                            class_1472 sheep = class_1299.field_6115.method_5883(world);
                            if (sheep != null) {
                                sheep.method_5814(centerPos.method_10263() + 0.5, centerPos.method_10264(), centerPos.method_10260() + 0.5);
                                sheep.method_5665(class_2561.method_43470("Core HP: " + sheep.method_6032()));
                                sheep.method_5971();
                                if (sheep != null && sheep.method_6127() != null) {
                                    class_1324 maxHealthAttribute = sheep.method_5996(class_5134.field_23716);
                                    if (maxHealthAttribute != null) {
                                        class_2960 identifier = class_2960.method_60655("zone-defender", "custom_max_health");
                                        // The modifier, with value 500 minus method_6063(), is
                                        // stored under a fixed identifier and added only if that
                                        // identifier is not already present; health is then set
                                        // from method_6063().
                                        class_1322 healthModifier = new class_1322(identifier, 500.0 - sheep.method_6063(), class_1322.class_1323.field_6328);
                                        if (!maxHealthAttribute.method_6196(identifier)) {
                                            maxHealthAttribute.method_26837(healthModifier);
                                        }
                                        sheep.method_6033(sheep.method_6063());
                                    }
                                }
                                // Three flags and an effect lasting Integer.MAX_VALUE are set
                                // before the entity is added; the new sheep is then stored and
                                // method_80 is called.
                                sheep.method_5875(true);
                                sheep.method_5977(true);
                                sheep.method_6092(new class_1293(class_1294.field_5912, Integer.MAX_VALUE, 0, false, false, true));
                                world.method_8649(sheep);
                                this.sheep = sheep;
                                lastSheepHp = sheep.method_6032();
                                method_80();
                            }
                        }
                    }
                } else if (sheep.method_5805()) {
                    // The label uses the translation key "core.hp" with health truncated to an
                    // int, replacing the literal text set at spawn.
                    sheep.method_5665(class_2561.method_43469("core.hp", (int) sheep.method_6032()));
                    sheepPos = sheep.method_19538();
                    // Healing is never stored, so after health rises, the sound plays again only
                    // once health falls below the lowest value recorded.
                    if (sheep.method_6032() < lastSheepHp) {
                        ZoneDefender.playSound(class_3417.field_15086, true, sheep.method_19538());
                        lastSheepHp = sheep.method_6032();

                    }
                }
            }
            // The defeat setup runs once, guarded by defeat: a sound at the last recorded
            // position, every overworld open chunk queued for destruction, and
            // clearAllMobs(false), which also breaks blocks around each mob. Later passes only set
            // defeat to true again.
            if (sheep != null && sheep.method_29504()) {
                if (!defeat) {
                    world.method_43128(null, sheepPos.method_10216(), sheepPos.method_10214(), sheepPos.method_10215(), class_3417.field_14773, class_3419.field_15256, 2.0f, 1.1f);
                    PersistentStateGetter getter = (PersistentStateGetter) world;
                    OpenChunkManager openChunkManager = getter.getOpenChunkData(world);
                    for (List<OpenChunk> list : openChunkManager.getOpenChunks().values()) {
                        for (OpenChunk chunk : list) {
                            if (chunk.dimension == class_1937.field_25179) {
                                allChunkForDestroy.add(chunk);
                            }
                        }
                    }
                    allChunkForDestroyCount = allChunkForDestroy.size();
                    clearAllMobs(false);
                }
                defeat = true;
            }
        }
        // Runs every third call while defeat is set and defeatAnimation is at most 90, so 91 steps
        // in all. Step n spawns 10·n particles spread up to 2·n around sheepPos; step 50 gives 500
        // particles within ±100.
        if (tick %3 == 0 && defeatAnimation <= 90 && defeat && sheep != null) {
            defeatAnimation++;
            Random random = new Random();
            for (int i = 0; i < (int) (10f * defeatAnimation); i++) {
                world.method_14199(class_2398.field_38908, sheepPos.method_10216() + ((random.nextFloat() * 2) - 1) * (2f * defeatAnimation), sheepPos.method_10214() + ((random.nextFloat() * 2) - 1) * (2f * defeatAnimation), sheepPos.method_10215() + ((random.nextFloat() * 2) - 1) * (2f * defeatAnimation), 1,0.0,0.0,0.0, 0.1);
            }
            if (!defenders.isEmpty()) { // Логика уничтожения дефендеров
                boolean destroyed = false;
                // Each step destroys one defender for which method_5805() is true, calling
                // method_5768 and then method_8537 with 5.0f at its position. Entries that fail
                // the check are dropped with no effect. The loop ends after one destruction or
                // when no defenders remain.
                while (!destroyed && !defenders.isEmpty()) {
                    // A fresh snapshot is taken on each iteration because entries are removed from
                    // defenders inside the loop.
                    List<class_1309> destroyDefenders = defenders.keySet().stream().toList();
                    class_1309 destroyDefender = destroyDefenders.get(random.nextInt(destroyDefenders.size()));
                    if (destroyDefender.method_5805()) {
                        double xDef = destroyDefender.method_23317();
                        double yDef = destroyDefender.method_23318();
                        double zDef = destroyDefender.method_23321();
                        destroyDefender.method_5768();
                        world.method_8537(null, xDef, yDef, zDef, 5.0f, false, class_1937.class_7867.field_40889);
                        destroyed = true;
                    }
                    defenders.remove(destroyDefender);
                }
            }

            // Destroys one percent of the original count per step, but at least one: 250 queued
            // chunks go two per step, 40 go one. Each pick gets method_8537 with 12.0f at its
            // method_33940()/method_33942() column, at the top height, and is removed so it is not
            // picked again.
            int destroyChunksCount = Math.max(allChunkForDestroyCount / 100, 1);
            if (!allChunkForDestroy.isEmpty()) {
                for (int i = 0; i < destroyChunksCount; i++) { // Уничтожение рандомных чанков
                    OpenChunk openChunk = allChunkForDestroy.get(random.nextInt(allChunkForDestroy.size()));
                    int x = openChunk.getChunkPos().method_33940();
                    int z = openChunk.getChunkPos().method_33942();
                    int y = world.method_8624(class_2902.class_2903.field_13197, x, z);
                    world.method_8537(null, x, y, z, 12.0f, true, class_1937.class_7867.field_40889);
                    allChunkForDestroy.remove(openChunk);
                }
            }
        }
        // Runs on every call, not only during a wave. While waveTick stays at a multiple of 100,
        // such as 0 before the first wave or a value frozen by defeat, method_80 is called on
        // every tick() call.
        if (waveTick % 100 == 0) {
            method_80();
        }
        if (isWave && !defeat) {
            waveTick++;
            if (waveTick %5 == 0) {
                updateBossBar();
            }
            if (waveTick %20 == 0) {
                // Delayed load: every 20 waveTicks, while wave holds fewer mobs than the saved
                // "Wave" compound has entries and waveIsLoaded is false, each saved UUID is looked
                // up and any mob not yet in wave is added. If 12 were saved and fromNbt found 5,
                // the retry continues until all 12 are present, then the key is removed and
                // waveIsLoaded stops the retry.
                if (wave.size() < savedNbtCompound.method_10562("Wave").method_10546() && !waveIsLoaded) {
                    class_2487 waveNbt = savedNbtCompound.method_10562("Wave");
                    ZoneDefender.LOGGER.info("Wave: " + waveNbt);
                    // Итерация по всем ключам/элементам в Wave
                    for (String key : waveNbt.method_10541()) {
                        try {
                            // Получить UUID мобов
                            UUID mobUUID = waveNbt.method_25926(key);
                            class_1309 entity = (class_1309) world.method_14190(mobUUID);
                            if (entity != null && !wave.contains(entity)) {
                                wave.add(entity);
                                totalMobs = wave.size();
                            }
                        } catch (Exception e) {
                            ZoneDefender.LOGGER.error("Error: " + key, e);
                        }
                    }
                    if (wave.size() >= savedNbtCompound.method_10562("Wave").method_10546()) {
                        waveIsLoaded = true;
                        savedNbtCompound.method_10551("Wave");
                        method_80();
                    }
                }
            }
            // Every 100 waveTicks, entries that are null or for which method_5805() is false are
            // removed, in addition to removals made by the death listener.
            if (waveTick %100 == 0) {
                List<class_1309> deadMobs = new ArrayList<>();
                for (class_1309 entity : wave) {
                    if (entity == null || !entity.method_5805()) {
                        deadMobs.add(entity);
                    }
                }
                for (class_1309 mob : deadMobs) {
                    wave.remove(mob);
                }
                method_80();
            }
            // After 9600 waveTicks the remaining mobs are cleared, blocks around them are broken
            // and clearedWavesCount is raised. clearAllMobs sets isWave to false only when wave
            // still has members.
            if (waveTick > 9600 && !isClear) {
                clearAllMobs(false);
                addClearWave();
            }
            if (isClear) return;

            // Every 5 waveTicks, and only while a sheep is set, each wave mob gets a 40-duration
            // effect (when the wave has at most 999 mobs) and may be retargeted among the sheep,
            // defenders within 8, and players within 8 for whom method_7337() is false.
            if (waveTick %5 == 0 && sheep != null) {
                for (class_1309 livingEntity : wave) {
                    class_1308 mob = (class_1308) livingEntity;
                    if (mob != null) {
                        if (wave.size() <= 999) {
                            mob.method_6092(new class_1293(class_1294.field_5912, 40, 0, false, false, true));
                        }
                        class_243 mobPos = mob.method_19538();
                        int offset = 8;
                        // Both boxes reach 8 in every direction from the mob; they are built
                        // separately but are identical.
                        class_238 defendersBox = new class_238(mobPos.method_10216() - offset, mobPos.method_10214() - offset, mobPos.method_10215() - offset, mobPos.method_10216() + offset, mobPos.method_10214() + offset, mobPos.method_10215() + offset);
                        class_238 playersBox = new class_238(mobPos.method_10216() - offset, mobPos.method_10214() - offset, mobPos.method_10215() - offset, mobPos.method_10216() + offset, mobPos.method_10214() + offset, mobPos.method_10215() + offset);

                        List<class_1309> defendersList = world.method_8390(class_1309.class, defendersBox, candidate -> defenders.containsKey(candidate));
                        List<class_3222> players = world.method_8390(class_3222.class, playersBox, candidate -> !candidate.method_7337());

                        // A mob keeps its target while the counter is under 20 and the target is
                        // the sheep, a defender, or a player in the nearby list. Each pass adds 2,
                        // so passes at 0 through 18 keep it and the eleventh retargets, that is
                        // every 55 waveTicks while the target holds. Any other target resets the
                        // counter and retargets at once.
                        waveReload.putIfAbsent(mob, 0);
                        if (mob.method_5968() != null && waveReload.get(mob) < 20 && (mob.method_5968() == sheep || defenders.containsKey(mob.method_5968()) || (mob.method_5968() instanceof class_1657 && players.contains(mob.method_5968())))) {
                            waveReload.put(mob, waveReload.get(mob) + 2);
                        } else {
                            waveReload.put(mob, 0);
                            // A mob for which method_5805() is false has its target cleared and
                            // its navigation stopped with method_6340().
                            if (!mob.method_5805()) {
                                mob.method_5980(null);
                                mob.method_5942().method_6340();
                            } else {
                                // Paths are requested to the sheep, each nearby player and each
                                // nearby defender with method_6349(target, 1); targets that return
                                // no path are ignored.
                                class_11 pathToSheep = mob.method_5942().method_6349(sheep, 1);
                                Map<class_1309, class_11> pathMap = new HashMap<>();
                                for (class_1657 player : players) {
                                    class_11 path = mob.method_5942().method_6349(player, 1);
                                    if (path != null) {
                                        pathMap.put(player, path);
                                    }
                                }
                                for (class_1309 defender : defendersList) {
                                    class_11 path = mob.method_5942().method_6349(defender, 1);
                                    if (path != null) {
                                        pathMap.put(defender, path);
                                    }
                                }
                                // The sheep wins by default. A path with method_21655() true is
                                // scored by method_38(); any other path is scored by the squared
                                // distance from its method_45() node position to the target, and
                                // the lowest score wins. A sheep path with method_21655() false
                                // leaves the sheep's score at Double.MAX_VALUE, so any other path
                                // beats it.
                                class_1309 bestTarget = sheep;
                                double minDistance = Double.MAX_VALUE;
                                if (pathToSheep != null && pathToSheep.method_21655()) {
                                    bestTarget = sheep;
                                    minDistance = pathToSheep.method_38();
                                }
                                for (Map.Entry<class_1309, class_11> entry : pathMap.entrySet()) {
                                    class_11 path = entry.getValue();
                                    class_1309 target = entry.getKey();
                                    double distance;
                                    if (path.method_21655()) {
                                         distance = path.method_38();
                                    } else {
                                         distance = Objects.requireNonNull(path.method_45()).method_35496().method_1025(target.method_19538());
                                    }
                                    if (distance < minDistance) {
                                        minDistance = distance;
                                        bestTarget = target;
                                    }
                                }
                                // A chosen target that is neither the sheep, nor a defender, nor a
                                // nearby player is replaced with the sheep.
                                if (bestTarget != sheep && !defenders.containsKey(bestTarget) && (!(bestTarget instanceof class_1657) || !players.contains(bestTarget))) {
                                    mob.method_5980(sheep);
                                } else {
                                    mob.method_5980(bestTarget);
                                }
                                // If method_5805() is true for the target, the mob is sent along a
                                // fresh path to it. The 5x5x5 cube around the mob is then scanned,
                                // and only the first class_2246.field_10164 block found is
                                // replaced with the default state of class_2246.field_10566, which
                                // also clears the mob's name; at most one block changes per pass.
                                if (mob.method_5968() != null && mob.method_5968().method_5805()) {
                                    class_11 path = mob.method_5942().method_6349(mob.method_5968(), 1);
                                    if (path != null) {
                                        mob.method_5942().method_6334(path, 1);
                                    }
                                    class_2338 center = mob.method_24515();
                                    int radius = 2;
                                    boolean lava = false;
                                    for (int x = -radius; x <= radius && !lava; x++) {
                                        for (int y = -radius; y <= radius && !lava; y++) {
                                            for (int z = -radius; z <= radius && !lava; z++) {
                                                class_2338 currentPos = center.method_10069(x, y, z);
                                                class_2680 blockState = world.method_8320(currentPos);
                                                if (blockState.method_27852(class_2246.field_10164)) {
                                                    class_2680 newBlockState = class_2246.field_10566.method_9564();
                                                    world.method_8501(currentPos, newBlockState);
                                                    lava = true;
                                                    mob.method_5665(class_2561.method_43470(""));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Every 200 waveTicks, if method_5805() is true for the sheep, mobs near the main
                // chunk's center hurt it.
                if (waveTick %200 == 0 && sheep != null && sheep.method_5805()) {
                    PersistentStateGetter getter = (PersistentStateGetter) world;
                    OpenChunkManager openChunkManager = getter.getOpenChunkData(world);
                    List<OpenChunk> openChunks = openChunkManager.mainChunks;
                    OpenChunk overworldOpenChunk = null;
                    for (OpenChunk openChunk : openChunks) {
                        if (openChunk.dimension == class_1937.field_25179) {
                            overworldOpenChunk = openChunk;
                            break;
                        }
                    }
                    // With no overworld main chunk, tick() ends here; nothing follows this step in
                    // the method, so only this step is skipped.
                    if (overworldOpenChunk == null) return;
                    List<class_1309> mobsInCore = new ArrayList<>();
                    for (class_1309 entity : wave) {
                        int x = overworldOpenChunk.getChunkPos().field_9181 * 16 + 8;
                        int z = overworldOpenChunk.getChunkPos().field_9180 * 16 + 8;
                        int y = sheep.method_31478();
                        // Distances are truncated to int, so a mob 7.9 away on x still counts. A
                        // mob qualifies when it is within 7 of the center on both x and z and
                        // within 48 of the sheep's y.
                        int xDis = (int) Math.abs(x - entity.method_23317());
                        int zDis = (int) Math.abs(z - entity.method_23321());
                        int yDis = (int) Math.abs(y - entity.method_23318());
                        if (xDis <= 7 && zDis <= 7 && yDis <= 48) {
                            mobsInCore.add(entity);
                        }
                    }
                    if (mobsInCore.isEmpty()) return;
                    for (class_1309 entity : mobsInCore) {
                        // Each such mob gets method_5643 with 10 from the method_48831() source,
                        // and a particle line is drawn from it to the sheep at 6 particles per
                        // unit.
                        entity.method_5643(entity.method_48923().method_48831(), 10f);
                        double startX = entity.method_23317();
                        double startY = entity.method_23318() + 0.5; // Centered vertically on the mob
                        double startZ = entity.method_23321();

                        double endX = sheep.method_23317();
                        double endY = sheep.method_23318() + 0.5; // Centered vertically on the sheep
                        double endZ = sheep.method_23321();
                        double distance = Math.sqrt(Math.pow(endX - startX, 2) + Math.pow(endY - startY, 2) + Math.pow(endZ - startZ, 2));
                        int particleCount = (int) (distance * 6); // 6 particles per block for smoothness
                        for (int i = 0; i <= particleCount; i++) {
                            double progress = (double) i / particleCount;
                            double particleX = startX + (endX - startX) * progress;
                            double particleY = startY + (endY - startY) * progress;
                            double particleZ = startZ + (endZ - startZ) * progress;
                            world.method_14199(class_2398.field_11205, particleX, particleY, particleZ, 1, 0.0, 0.0, 0.0, 0.0);
                        }
                    }
                    // The sheep gets 2 per qualifying mob, so 3 mobs give 6.
                    sheep.method_5643(sheep.method_48923().method_48831(), mobsInCore.size() * 2f);
                    world.method_14199(class_2398.field_38908, sheep.method_23317(), sheep.method_23318(), sheep.method_23321(), 2, 1.0, 2.0, 1.0, 0.1);
                }
            }
        }
    }

    public void removeBossBar() {
        for (class_3222 player : world.method_18456()) {
            bossBar.method_14089(player);
        }
        bossBar.method_14091(false);
    }

    /**
     * Counts the wave members for which method_5805() is true, sets the title from translation key
     * "wave.info" with the wave number (clearedWavesCount + 1) and that count, and sets progress
     * to remaining / totalMobs, or 0 when there is no total. With 8 of 10 left, progress is 0.8.
     */
    private void updateBossBar() {
        int remainingMobs = 0;
        for (class_1309 entity : wave) {
            if (entity != null && entity.method_5805()) {
                remainingMobs++;
            }
        }
        bossBar.method_5413(class_2561.method_43469("wave.info", (clearedWavesCount + 1), remainingMobs));
        bossBar.method_5408(totalMobs > 0 ? (float) remainingMobs / totalMobs : 0);
        // totalMobs is raised after the progress is set, so mobs loaded late enlarge the total
        // from the next update on.
        if (remainingMobs > totalMobs) {
            totalMobs = remainingMobs;
        }
        // While any mob remains, the bar is made visible and any player in world not yet on it is
        // added, including players who arrive later. With none left, the bar is removed.
        if ((totalMobs > 0 ? (float) remainingMobs / totalMobs : 0) > 0) {
            for (class_3222 player : world.method_18456()) {
                if (!bossBar.method_14092().contains(player)) {
                    bossBar.method_14088(player);
                }
            }
            bossBar.method_14091(true);
        } else {
            removeBossBar();
        }
    }

    /**
     * Writes entries as numbered pairs uuid_i and value_i, starting at 0 and following the map's
     * iteration order: two entries give uuid_0, value_0, uuid_1, value_1.
     */
    public static class_2487 mapToNbt(Map<UUID, Integer> map) { // Типо менеджер сохранения
        class_2487 nbt = new class_2487();
        int index = 0;
        for (Map.Entry<UUID, Integer> entry : map.entrySet()) {
            UUID uuid = entry.getKey();
            Integer value = entry.getValue();
            nbt.method_25927("uuid_" + index, uuid);
            nbt.method_10569("value_" + index, value);
            index++;
        }
        return nbt;
    }

    /**
     * Reads pairs from index 0 upward and stops at the first missing uuid_i, so the indices must
     * be contiguous, as mapToNbt writes them. An empty compound gives an empty map.
     */
    public static Map<UUID, Integer> nbtToMap(class_2487 nbt) {
        Map<UUID, Integer> map = new HashMap<>();
        int index = 0;
        while (nbt.method_10545("uuid_" + index)) {
            UUID uuid = nbt.method_25926("uuid_" + index);
            int value = nbt.method_10550("value_" + index);
            map.put(uuid, value);
            index++;
        }
        return map;
    }

    /**
     * The first supplier builds a fresh manager, and the second rebuilds one from saved data
     * through fromNbt; both are bound to the given world, and class_4284.field_45081 is passed as
     * the third argument.
     */
    public static class_18.class_8645<MobsWaveManager> getPersistentStateType(class_3218 world) {
        return new class_18.class_8645<>(
                () -> new MobsWaveManager(world),
                (nbt, registryLookup) -> fromNbt(world, nbt),
                class_4284.field_45081
        );
    }

    /**
     * Writes wave UUIDs as "MobUUID" plus the list index, so a null entry leaves a gap in the
     * numbering. Defenders go through mapToNbt under "Defenders", followed by counters, flags and
     * the sheep's UUID when a sheep is set. preWave, uuidDefenders, totalMobs and waveIsLoaded are
     * not written.
     */
    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registryLookup) {
        class_2487 waveNbt = new class_2487();
        for (int i = 0; i < wave.size(); ++i) {
            class_1309 mob = wave.get(i);
            if (mob != null) {
                waveNbt.method_25927("MobUUID" + i, mob.method_5667());
            }
        }
        nbt.method_10566("Wave", waveNbt);
        // Keyed by UUID so that fromNbt can match the defenders again after loading; each tier
        // travels with its UUID.
        Map<UUID, Integer> uuidMap = new HashMap<>();
        for (class_1309 entity : defenders.keySet()) {
            uuidMap.put(entity.method_5667(), defenders.get(entity));
        }
        class_2487 defNbt = mapToNbt(uuidMap);
        nbt.method_10566("Defenders", defNbt);
        nbt.method_10569("WaveTick", waveTick);
        nbt.method_10569("ClearedWaves", clearedWavesCount);
        nbt.method_10556("IsWave", isWave);
        nbt.method_10556("IsClear", isClear);
        nbt.method_10556("Defeat", defeat);
        nbt.method_10569("DefeatAnim", (int) defeatAnimation);
        nbt.method_10556("Night", night);
        UUID sheepUuid = null;
        if (sheep != null) sheepUuid = sheep.method_5667();
        if (sheepUuid != null) {
            nbt.method_25927("SheepUUID", sheepUuid);
        }
        return nbt;
    }

    /**
     * Builds through the constructor, so the config load and listener guard apply. It keeps a copy
     * of nbt for the delayed lookups in tick() and adds the saved wave mobs that can already be
     * found. The rest are left for tick(), and defenders wait in uuidDefenders until they resolve.
     */
    public static MobsWaveManager fromNbt(class_3218 world, class_2487 nbt) {
        MobsWaveManager mobsWaveManager = new MobsWaveManager(world);
        mobsWaveManager.savedNbtCompound = nbt.method_10553();
        class_2487 waveNbt = nbt.method_10562("Wave");
        ZoneDefender.LOGGER.info("Wave: " + waveNbt);
        for (String key : waveNbt.method_10541()) {
            try {
                UUID mobUUID = waveNbt.method_25926(key);
                // A failed lookup or cast only logs the key, and the other entries still load.
                class_1309 entity = (class_1309) world.method_14190(mobUUID);
                if (entity != null) {
                    mobsWaveManager.wave.add(entity);
                    ZoneDefender.LOGGER.info("Entity добавлен: " + key + " UUID: " + mobUUID);
                }
            } catch (Exception e) {
                ZoneDefender.LOGGER.error("Error: " + key, e);
            }
        }
        mobsWaveManager.waveTick = nbt.method_10550("WaveTick");
        mobsWaveManager.isWave = nbt.method_10577("IsWave");
        mobsWaveManager.isClear = nbt.method_10577("IsClear");
        mobsWaveManager.clearedWavesCount = nbt.method_10550("ClearedWaves");
        // Counts only the mobs found now; the delayed load and updateBossBar raise it as more
        // appear.
        mobsWaveManager.totalMobs = mobsWaveManager.wave.size();
        mobsWaveManager.defeat = nbt.method_10577("Defeat");
        mobsWaveManager.defeatAnimation = nbt.method_10550("DefeatAnim");
        mobsWaveManager.night = nbt.method_10577("Night");
        Map<UUID, Integer> loadedMap = nbtToMap(nbt.method_10562("Defenders"));
        mobsWaveManager.uuidDefenders.putAll(loadedMap);
        return mobsWaveManager;
    }

    /**
     * Raises the count shown in the boss bar title and calls method_80.
     */
    public void addClearWave() {
        clearedWavesCount++;
        method_80();
    }

    /**
     * Returns the live list rather than a copy, so changes made through it act on the wave
     * directly.
     */
    public List<class_1309> getWave() {
        return wave;
    }

    public class_3218 getWorld() {
        return world;
    }
}

/*
 * Keeps per-world state for waves of hostile mobs sent against a sheep that stands in as the core,
 * plus the defender entities that shoot at those mobs. calculateWave spends a point budget to
 * build mobs into preWave, and spawnWave places them in the overworld and moves them into wave, so
 * calculateWave must run first. tick is the driver: it resolves saved UUIDs, lets defenders fire,
 * spawns or tracks the sheep, retargets wave mobs, damages mobs near the core and plays the defeat
 * sequence once the sheep dies. method_75 writes fields and entity UUIDs to NBT. fromNbt reads
 * them back, and entities not loaded yet are resolved later by tick.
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
import java.util.UUID;

import net.velriren.zonedefender.PersistentStateGetter;
import net.velriren.zonedefender.ZoneDefender;
import net.velriren.zonedefender.item.ModItems;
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
import net.minecraft.class_239;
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
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4466;
import net.minecraft.class_5134;
import net.minecraft.class_7923;

import org.joml.Vector3f;

/**
 * Entities are held twice over: as live references in the lists and maps, and as UUIDs in
 * savedNbtCompound and uuidDefenders until tick finds them in the world.
 */
public class MobsWaveManager extends class_18 {
    public class_3218 world;
    /**
     * Spawned mobs of the current wave. Entries leave through the death listener, the 100-tick
     * sweep in tick and clearAllMobs, and defenders and the core logic only act on mobs in this
     * list.
     */
    private List<class_1309> wave = new ArrayList<>();
    /**
     * Mobs built by calculateWave that are not yet in the world. spawnWave drains this list
     * completely, one random entry at a time.
     */
    private List<class_1309> preWave = new ArrayList<>();

    /**
     * Runs during construction, before the constructor body. Keys are entity registry ids, and
     * each entry is read for "type", "min_difficulty", "cost" and "fly".
     */
    private Map<String, Map<String, Object>> mobsConfiguration = loadMobsConfiguration();
    /**
     * Counts ticks since spawnWave reset it and only advances while a wave runs and there is no
     * defeat. It drives the 5, 20, 100 and 200 tick periods and the 9600 tick limit.
     */
    private int waveTick = 0;
    /**
     * Incremented in the middle of tick, so the every-20 and every-3 checks see the old value and
     * the every-10 check sees the new one.
     */
    private int tick = 0;
    public boolean isWave = false;
    public boolean isClear = false;
    private int totalMobs;
    /**
     * Only lowered, when the core's health is seen below it, so each detected drop is measured
     * against the lowest health recorded so far.
     */
    private float lastSheepHp = Float.MAX_VALUE;
    public class_1472 sheep;
    /**
     * Holds a copy of the loaded NBT. Its "SheepUUID" and "Wave" entries are read lazily by tick
     * and removed once they are resolved.
     */
    public class_2487 savedNbtCompound = new class_2487();
    /**
     * Set once the mobs saved under "Wave" have all been found again, which stops further lookups.
     */
    private boolean waveIsLoaded = false;
    public boolean defeat = false;
    public boolean night = false;
    /**
     * Advances by one every third tick after defeat and stops just above 90. It also scales the
     * particle count and spread, and it is saved as an int.
     */
    public float defeatAnimation = 0;
    private class_243 sheepPos;
    /**
     * Overworld open chunks queued for explosions after defeat. The size at the moment of defeat
     * is kept below it and fixes how many are taken per step.
     */
    private List<OpenChunk> allChunkForDestroy = new ArrayList<>();
    private int allChunkForDestroyCount = 0;

    /**
     * Each defender maps to its NBT, which is read for "upgrade" and "tier" every time it fires.
     */
    public Map<class_1309, class_2487> defenders = new HashMap<>();
    /**
     * Per-defender reload counter. It rises by 3 per firing pass, because passes run every third
     * tick, so it is measured in ticks.
     */
    public Map<class_1309, Integer> defendersReload = new HashMap<>();
    /**
     * Per-mob counter that decides how long a mob keeps its current target before it is
     * re-evaluated.
     */
    public Map<class_1308, Integer> waveReload = new HashMap<>();

    /**
     * Defenders read from a save whose entities have not been found in the world yet. tick moves
     * them into defenders as they appear.
     */
    private Map<UUID, class_2487> uuidDefenders = new HashMap<>();

    public boolean win = false;
    /**
     * Incremented on each spawnWave. It is reset when the core takes damage during a wave or when
     * a heart piece is handed out, and at 2 or more the next spawned wave carries the piece.
     */
    public int saves = 0;
    /**
     * The title is replaced by updateBossBar before the bar is shown.
     */
    public final class_3213 bossBar = new class_3213(class_2561.method_30163("Remain mobs: 0"), class_1259.class_1260.field_5784, class_1259.class_1261.field_5795);
    public int clearedWavesCount = 0;

    /**
     * The listener is registered before world is set, which is fine because the listener looks up
     * the manager through the dying entity's world, not through this instance.
     */
    public MobsWaveManager(class_3218 serverWorld) {
        registerDeathListener();
        this.world = serverWorld;
    }

    /**
     * Gson turns JSON numbers in Object-typed maps into Double, which is why min_difficulty is
     * cast to Double and cost is read through Number. A missing resource or parse error throws, so
     * the manager cannot be built without this file.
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
            Map<String, Map<String, Object>> config = gson.fromJson(reader, new TypeToken<Map<String, Map<String, Object>>>() {}.getType());
            reader.close();
            return config;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("OU", e);
        }
    }

    /**
     * Kills every living mob in the wave and then empties the list. An empty wave makes this a
     * no-op that also leaves isWave and the boss bar untouched.
     */
    public void clearAllMobs(boolean destroyBlocks) {
        if (!wave.isEmpty()) {
            // Iterates a copy so that wave may change while mobs are being killed, for example
            // through the death listener.
            List<class_1309> waveCopy = new ArrayList<>(wave);
            for (class_1309 entity : waveCopy) {
                if (entity != null && entity.method_5805()) {
                    entity.method_5768();
                    // With destroyBlocks false, each block in a radius-2 sphere around the mob is
                    // broken unless it is air or class_2246.field_9987. The test x²+y²+z² ≤ 4
                    // selects 33 of the 125 offsets: the centre, 6 at distance 1, 12 at √2, 8 at
                    // √3 and 6 at 2.
                    if (!destroyBlocks) {
                        class_2338 mobPos = entity.method_24515();
                        int radius = 2;
                        double radiusSquared = Math.pow(radius, 2);
                        for (int x = -radius; x <= radius; x++) {
                            for (int y = -radius; y <= radius; y++) {
                                for (int z = -radius; z <= radius; z++) {
                                    if (x * x + y * y + z * z <= radiusSquared) {
                                        class_2338 blockPos = mobPos.method_10069(x, y, z);
                                        class_2680 blockState = world.method_8320(blockPos);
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
            // Cleared even when some entries were already dead, so no mob from this wave stays
            // tracked.
            wave.clear();
            removeBossBar();
            isWave = false;
            method_80();
        }
    }

    /**
     * Creates the team on first use with method_1135(false) and the class_270.class_271.field_1435
     * rule. It then joins the mob to the team by reading the mob's NBT, writing a "Team" string
     * into it and loading the NBT back into the mob.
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
     * Returns the points spent. The caller's points value is passed by value and never changed
     * here, so the caller must subtract the result itself. class_1548 mobs get nothing and the
     * method returns 0. The armor budget ignores points, and only the weapon choice checks points.
     */
    private int upgradeMob(
            int difficulty,
            Map<class_1291, Map<String, Object>> effectCosts,
            Map<String, Integer> weaponCosts,
            Map<String, Integer> armorCosts,
            class_1308 mobEntity,
            class_1304[] armorSlots,
            int points
    ) {
        int spentPoints = 0;

        if (!(mobEntity instanceof class_1548)) {
            Random random = new Random();

            // Example with difficulty 600: maxEffectPoints is 60 and effectsCount is min(18, 5) =
            // 5. For the cost-10 effect the amplifier is min((20 - 10) / 10, 4) = 1. For the
            // cost-12 effect it is (20 - 12) / 12 = 0.
            int maxEffectPoints = (int) (difficulty * 0.1f);
            int effectsCount = (int) Math.min(difficulty * 0.03, effectCosts.size());

            // The outer loop repeats the full pass over all effects effectsCount times, so each
            // affordable effect is applied that many times with the same amplifier, and its cost
            // is charged on every pass.
            for (int i = 0; i < effectsCount; i++) {
                List<class_1291> sortedEffects = new ArrayList<>(effectCosts.keySet());
                for (class_1291 statusEffect : sortedEffects) {
                    int cost = (int) effectCosts.get(statusEffect).get("cost");
                    int max = (int) effectCosts.get(statusEffect).get("max");
                    if (cost <= maxEffectPoints) {
                        // Integer division truncates toward zero, so the amplifier is never
                        // negative: cost ≥ 10 ≤ maxEffectPoints keeps maxEffectPoints/3 ≥ 3. An
                        // amplifier of 0 still applies the effect but charges 0 points.
                        int amplifier = Math.min(((maxEffectPoints / 3) - cost) / cost, max);
                        points -= cost * amplifier;
                        spentPoints += cost * amplifier;
                        mobEntity.method_6092(new class_1293(statusEffect, Integer.MAX_VALUE, amplifier, false, true, true));
                    }
                }
            }

            Set<class_1304> equippedSlots = new HashSet<>();
            // Each armor piece may cost at most 15% of difficulty, and all four pieces together
            // must stay under 60%.
            final int maxArmorPoints = (int) (difficulty * 0.15);
            int maxAllArmorPoints = (int) (difficulty * 0.6);

            // Materials are tried from cheapest up, and the last one that passes both limits wins.
            // Example at difficulty 60 (cap 9, total 36): slots one to three get iron, leaving 27,
            // 18 and then 9. Slot four fails at iron because 9 - 9 = 0, so it takes a cost-5
            // material.
            for (int i = 0; i < 4; i++) {
                class_1304 armorSlot = armorSlots[i];
                if (!equippedSlots.contains(armorSlot)) {
                    int armorCost = 0;
                    String armorMaterial = null;
                    List<String> sortedMaterials = new ArrayList<>(armorCosts.keySet());
                    // The sort is stable, so the two materials that cost 5 keep the iteration
                    // order of the Map.of they came from, which is unspecified. That order decides
                    // which of them fills a slot.
                    sortedMaterials.sort(Comparator.comparingInt(armorCosts::get));

                    for (String material : sortedMaterials) {
                        if (material == null) continue;
                        armorCost = armorCosts.get(material);

                        if (armorCost > maxArmorPoints || maxAllArmorPoints - armorCost <= 0) break;

                        equippedSlots.add(armorSlot);
                        armorMaterial = material;
                    }

                    if (armorMaterial != null) {
                        armorCost = armorCosts.get(armorMaterial);
                        class_1799 armorPiece = getArmorItem(armorMaterial, armorSlot);
                        mobEntity.method_5673(armorSlot, armorPiece);
                        mobEntity.method_5946(armorSlot, 0.03f);
                        spentPoints += armorCost;
                        maxAllArmorPoints -= armorCost;
                    }
                }
            }

            // class_1613 mobs are left out here because calculateWave already gave them a bow.
            if (!(mobEntity instanceof class_1613)) {
                class_1304 mainHandSlot = class_1304.field_6173;
                // Picks the most expensive weapon with cost ≤ difficulty/12 that still fits in the
                // remaining points. Example: difficulty 60 gives a limit of 5, so wooden (2) and
                // then stone (5) pass, golden (6) stops the loop, and stone is kept.
                int maxPoints = difficulty / 12;
                class_1799 weaponItem = null;
                int weaponCost = 0;
                List<String> sortedWeaponMaterials = new ArrayList<>(weaponCosts.keySet());
                sortedWeaponMaterials.sort(Comparator.comparingInt(weaponCosts::get));

                for (String weaponMaterial : sortedWeaponMaterials) {
                    if (weaponMaterial == null) continue;
                    int materialCost = weaponCosts.get(weaponMaterial);

                    if (materialCost > maxPoints) break;
                    if (points - materialCost >= 0) {
                        // getWeaponItem is called for every material that passes, so it uses up
                        // random numbers each time, but only the last item is kept.
                        weaponItem = getWeaponItem(weaponMaterial, random);
                        weaponCost = materialCost;
                    }
                }

                if (weaponItem != null) {
                    mobEntity.method_5673(mainHandSlot, weaponItem);
                    mobEntity.method_5946(mainHandSlot, 0.03f);
                    spentPoints += weaponCost;
                }
            }
        }

        return spentPoints;
    }


    /**
     * Builds the next wave into preWave without spawning anything. Example: difficulty 10 at
     * worldDifficulty 2 becomes (int)(10 × 2.2) = 22, so points = 15 + 10 + 330 = 355. No single
     * mob type may cost more than 355 / 2 = 177.
     */
    public void calculateWave(int difficulty, String type) {
        final int worldDifficulty = Math.max(this.world.method_8407().method_5461() - 1, 0);
        // The compound assignment multiplies as a double and truncates back to int. From here on,
        // difficulty is the scaled value that min_difficulty and the upgrade thresholds are
        // compared against.
        difficulty *= (1.2 + (0.5 * worldDifficulty));
        int points = 15 + (worldDifficulty * 5) + (difficulty * 15);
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
                "netherite", 27
        );
        Map<class_1291, Map<String, Object>> effectCosts = Map.of(
                class_1294.field_5904, Map.of("cost", 10, "max", 4),
                class_1294.field_5913, Map.of("cost", 12, "max", 6),
                class_1294.field_5910, Map.of("cost", 14, "max", Integer.MAX_VALUE),
                class_1294.field_5907, Map.of("cost", 20, "max", Integer.MAX_VALUE),
                class_1294.field_5918, Map.of("cost", 20, "max", 1)
        );
        class_1304[] armorSlots = new class_1304[]{
                class_1304.field_6169,
                class_1304.field_6174,
                class_1304.field_6172,
                class_1304.field_6166
        };
        List<String> mobKeys = new ArrayList<>(mobsConfiguration.keySet());
        // night is set only from type and saved by method_75. Mob entries match when their "type"
        // equals the requested type or is "all".
        if (Objects.equals(type, "night")) {
            this.night = true;
        } else {
            this.night = false;
        }
        int minPoints = 9;
        if (Objects.equals(type, "day")) {
            minPoints = 9;
        }

        // Draws random configuration entries until at most minPoints remain. Entries that are too
        // expensive or don't match only cost another draw, so progress depends on some affordable
        // entry being drawn.
        while (points > minPoints) {
            String randomMobKey = mobKeys.get(random.nextInt(mobKeys.size()));
            Map<String, Object> mobConfig = mobsConfiguration.get(randomMobKey);

            String mobType = (String) mobConfig.get("type");
            double minDifficulty = (Double) mobConfig.get("min_difficulty");
            if ((mobType.equals(type) || mobType.equals("all")) && minDifficulty <= difficulty) {
                int mobCost = ((Number) mobConfig.get("cost")).intValue();
                if (points - mobCost >= 0 && totalPoints / 2 - mobCost >= 0) {
                    int mobCount = 1;
                    // A batch is bought when an eighth of the remaining points exceeds the cost.
                    // Example: with 355 points and cost 10, 44 / 10 gives 4 mobs. Otherwise a
                    // single mob is bought.
                    if (points / 8 > mobCost) {
                        mobCount = (points / 8) / mobCost;
                    }

                    for (int k = 0; k < mobCount; k++) {
                        class_1308 mobEntity = (class_1308) class_7923.field_41177.method_10223(class_2960.method_12829(randomMobKey)).method_5883(this.world);
                        if (mobEntity != null) {
                            if (mobEntity instanceof class_1613) {
                                class_1799 bow = new class_1799(class_1802.field_8102);
                                mobEntity.method_5673(class_1304.field_6173, bow);
                                mobEntity.method_5946(class_1304.field_6173, 0.0f);
                            }
                            points -= mobCost;
                            preWave.add(mobEntity);
                            assignTeamToMob(mobEntity, this.world, "waveMobs");

                            // The spider rider needs difficulty ≥ 25, a 42% roll and remaining
                            // points of at least 82, because points/2 - 30 must exceed 10. It
                            // charges a flat 30 points in place of what upgradeMob returns for the
                            // spider.
                            boolean fly = (boolean) mobConfig.get("fly");
                            boolean onSpider = false;
                            if (!(mobEntity instanceof class_1628) && !fly && difficulty >= 25 && random.nextFloat() > 0.58 && (points / 2) - 30 > 10) {
                                class_1628 spider = class_1299.field_6079.method_5883(this.world);
                                if (spider != null) {
                                    upgradeMob(difficulty, effectCosts, weaponCosts, armorCosts, spider, armorSlots, points);
                                    preWave.add(spider);
                                    points -= 30;
                                    // mobEntity is linked to the spider through method_5873, and
                                    // onSpider is set so that the same mob cannot also get a bee.
                                    mobEntity.method_5873(spider, false);
                                    onSpider = true;
                                }
                            }
                            // 2% of mobs are given the text "Smart" through method_5665, the same
                            // call used for the core's health label.
                            if (random.nextFloat() < 0.02) {
                                mobEntity.method_5665(class_2561.method_43470("Smart"));
                            }

                            // The bee needs a 40% roll, no spider, a non-flying mob, difficulty ≥
                            // 45 and at least 132 remaining points, because points/2 - 45 must
                            // exceed 20. It charges a flat 45.
                            if (random.nextFloat() < 0.4 && !onSpider && !fly && difficulty >= 45 && (points / 2) - 45 > 20) {
                                class_4466 bee = class_1299.field_20346.method_5883(this.world);
                                if (bee != null) {
                                    upgradeMob(difficulty, effectCosts, weaponCosts, armorCosts, bee, armorSlots, points);
                                    preWave.add(bee);
                                    points -= 45;
                                    mobEntity.method_5873(bee, false);
                                }
                            }

                            // The mob's own upgrades are bought last, with whatever the riders
                            // left, and are the only spending taken from upgradeMob's result.
                            points -= upgradeMob(difficulty, effectCosts, weaponCosts, armorCosts, mobEntity, armorSlots, points);
                        }
                    }
                }
            }
        }
        method_80();
    }

    /**
     * Returns null when difficulty is below 5 or when the random index is 0. Otherwise it returns
     * the key at a random index from 1 up to min(6, difficulty/5) - 1. Example: difficulty 12
     * gives maxIndex 2, so the result is null or the key at index 1, in the map's own key order.
     */
    private String getRandomMaterial(Map<String, Integer> armorCosts, Random random, int difficulty) {
        List<String> materials = new ArrayList<>(armorCosts.keySet());
        int maxIndex = Math.min(6, Math.max(0, difficulty / 5));
        if (maxIndex > 0) {
            int index = random.nextInt(maxIndex);
            if (index > 0) {
                return materials.get(index);
            }
            return null;

        }
        return null;
    }

    /**
     * Each material maps to four items picked by a 0–3 roll. A material with no case gives
     * class_1799.field_8037, but all six weapon keys from calculateWave have a case.
     */
    private class_1799 getWeaponItem(String material, Random random) {
        int weaponType = random.nextInt(4);
        class_1799 stack;

        switch (material) {
            case "wooden":
                switch (weaponType) {
                    case 0 -> stack = new class_1799(class_1802.field_8091);
                    case 1 -> stack = new class_1799(class_1802.field_8406);
                    case 2 -> stack = new class_1799(class_1802.field_8876);
                    default -> stack = new class_1799(class_1802.field_8167);
                }
                break;
            case "stone":
                switch (weaponType) {
                    case 0 -> stack = new class_1799(class_1802.field_8528);
                    case 1 -> stack = new class_1799(class_1802.field_8062);
                    case 2 -> stack = new class_1799(class_1802.field_8776);
                    default -> stack = new class_1799(class_1802.field_8431);
                }
                break;
            case "iron":
                switch (weaponType) {
                    case 0 -> stack = new class_1799(class_1802.field_8371);
                    case 1 -> stack = new class_1799(class_1802.field_8475);
                    case 2 -> stack = new class_1799(class_1802.field_8699);
                    default -> stack = new class_1799(class_1802.field_8609);
                }
                break;
            case "golden":
                switch (weaponType) {
                    case 0 -> stack = new class_1799(class_1802.field_8845);
                    case 1 -> stack = new class_1799(class_1802.field_8825);
                    case 2 -> stack = new class_1799(class_1802.field_8322);
                    default -> stack = new class_1799(class_1802.field_8303);
                }
                break;
            case "diamond":
                switch (weaponType) {
                    case 0 -> stack = new class_1799(class_1802.field_8802);
                    case 1 -> stack = new class_1799(class_1802.field_8556);
                    case 2 -> stack = new class_1799(class_1802.field_8250);
                    default -> stack = new class_1799(class_1802.field_8527);
                }
                break;
            case "netherite":
                switch (weaponType) {
                    case 0 -> stack = new class_1799(class_1802.field_22022);
                    case 1 -> stack = new class_1799(class_1802.field_22025);
                    case 2 -> stack = new class_1799(class_1802.field_22023);
                    default -> stack = new class_1799(class_1802.field_22026);
                }
                break;
            default:
                stack = class_1799.field_8037;
                break;
        }

        return stack;
    }

    /**
     * Only the four slots in armorSlots are ever passed from upgradeMob, so the null results for
     * field_6173 and field_6171 are not reached from there. An unknown material gives
     * class_1799.field_8037, and the default branch throws for any slot constant not listed.
     */
    private class_1799 getArmorItem(String material, class_1304 slot) {
        class_1799 stack;
        switch (material) {
            case "leather":
                switch (slot) {
                    case field_6169 -> stack = new class_1799(class_1802.field_8267);
                    case field_6174 -> stack = new class_1799(class_1802.field_8577);
                    case field_6172 -> stack = new class_1799(class_1802.field_8570);
                    case field_6173 -> stack = null;
                    case field_6171 -> stack = null;
                    case field_6166 -> stack = new class_1799(class_1802.field_8370);
                    default -> throw new IncompatibleClassChangeError();
                }

                break;
            case "chainmail":
                switch (slot) {
                    case field_6169 -> stack = new class_1799(class_1802.field_8283);
                    case field_6174 -> stack = new class_1799(class_1802.field_8873);
                    case field_6172 -> stack = new class_1799(class_1802.field_8218);
                    case field_6173 -> stack = null;
                    case field_6171 -> stack = null;
                    case field_6166 -> stack = new class_1799(class_1802.field_8313);
                    default -> throw new IncompatibleClassChangeError();
                }

                break;
            case "iron":
                switch (slot) {
                    case field_6169 -> stack = new class_1799(class_1802.field_8743);
                    case field_6174 -> stack = new class_1799(class_1802.field_8523);
                    case field_6172 -> stack = new class_1799(class_1802.field_8396);
                    case field_6173 -> stack = null;
                    case field_6171 -> stack = null;
                    case field_6166 -> stack = new class_1799(class_1802.field_8660);
                    default -> throw new IncompatibleClassChangeError();
                }

                break;
            case "gold":
                switch (slot) {
                    case field_6169 -> stack = new class_1799(class_1802.field_8862);
                    case field_6174 -> stack = new class_1799(class_1802.field_8678);
                    case field_6172 -> stack = new class_1799(class_1802.field_8416);
                    case field_6173 -> stack = null;
                    case field_6171 -> stack = null;
                    case field_6166 -> stack = new class_1799(class_1802.field_8753);
                    default -> throw new IncompatibleClassChangeError();
                }

                break;
            case "diamond":
                switch (slot) {
                    case field_6169 -> stack = new class_1799(class_1802.field_8805);
                    case field_6174 -> stack = new class_1799(class_1802.field_8058);
                    case field_6172 -> stack = new class_1799(class_1802.field_8348);
                    case field_6173 -> stack = null;
                    case field_6171 -> stack = null;
                    case field_6166 -> stack = new class_1799(class_1802.field_8285);
                    default -> throw new IncompatibleClassChangeError();
                }

                break;
            case "netherite":
                switch (slot) {
                    case field_6169 -> stack = new class_1799(class_1802.field_22027);
                    case field_6174 -> stack = new class_1799(class_1802.field_22028);
                    case field_6172 -> stack = new class_1799(class_1802.field_22029);
                    case field_6173 -> stack = null;
                    case field_6171 -> stack = null;
                    case field_6166 -> stack = new class_1799(class_1802.field_22030);
                    default -> throw new IncompatibleClassChangeError();
                }

                break;
            default:
                stack = class_1799.field_8037;
        }

        return stack;
    }

    /**
     * Does nothing when preWave is empty. saves is raised before the overworld check, so a call
     * with no overworld chunks still counts toward the heart piece while preWave stays filled.
     */
    public void spawnWave(Map<class_1923, List<CloseChunk>> closeChunks) {
        if (this.preWave.isEmpty()) {
            return;
        }
        saves += 1;
        Random random = new Random();
        boolean spawnWithHeartPiece = false;
        int mobIndex = 0;
        if (saves >= 2) {
            spawnWithHeartPiece = true;
        }


        List<CloseChunk> overworldChunks = new ArrayList<>();
        for (List<CloseChunk> chunkList : closeChunks.values()) {
            for (CloseChunk closeChunk : chunkList) {
                // Only overworld entries are kept, and the chunk lists are flattened so that every
                // chunk has the same chance to be picked.
                if (closeChunk.dimension == class_1937.field_25179) {
                    overworldChunks.add(closeChunk);
                }
            }
        }
        if (overworldChunks.isEmpty()) {
            return;
        }

        // From here the wave counts as started. wave is not cleared, so leftover mobs stay in it
        // and are included in totalMobs.
        waveTick = 0;
        isWave = true;
        isClear = false;
        totalMobs = 0;
        while (!preWave.isEmpty()) {
            // index and mobIndex are drawn independently, so each mob gets the heart piece with
            // chance 1 in the current size of preWave. When one entry is left both draws are 0, so
            // an armed wave always hands out exactly one piece.
            int index = random.nextInt(preWave.size());
            mobIndex = random.nextInt(preWave.size());
            class_1308 mobEntity = (class_1308) preWave.get(index);
            if (mobEntity != null) {
                class_1304 leftHandSlot = class_1304.field_6171;
                if (index == mobIndex && spawnWithHeartPiece) {
                    spawnWithHeartPiece = false;
                    saves = 0;
                    class_1799 piece = new class_1799(ModItems.PIECE_HEART_OF_CORE);
                    mobEntity.method_5673(leftHandSlot, piece);
                    mobEntity.method_5946(leftHandSlot, 1.0f);
                    mobEntity.method_25939(leftHandSlot);
                }

                // The lookup is by the entity type's registry id. Every type placed in preWave,
                // including spider and bee riders, needs an entry in the configuration, or
                // mobConfig is null here.
                Map<String, Object> mobConfig = mobsConfiguration.get(class_7923.field_41177.method_10221(mobEntity.method_5864()).toString());
                boolean fly = (boolean) mobConfig.get("fly");

                int nearestY = Integer.MAX_VALUE;
                int x = 0;
                int z = 0;
                int y = 0;
                int nearestX = 0;
                int nearestZ = 0;
                // Makes up to 100 tries at random columns 4–11 blocks into a chunk, at the top
                // heightmap y. A try counts only while the core sheep is alive and the block below
                // is not class_2246.field_10382. The mob is moved there so that a path to the
                // sheep can be computed from that spot.
                for (int i = 0; i < 100; i++) {
                    CloseChunk targetChunk = overworldChunks.get(random.nextInt(overworldChunks.size()));
                    x = targetChunk.getChunkPos().method_8326() + 4 + random.nextInt(8);
                    z = targetChunk.getChunkPos().method_8328() + 4 + random.nextInt(8);
                    y = this.world.method_8624(class_2902.class_2903.field_13197, x, z);
                    if (sheep != null && sheep.method_5805() && world.method_8320(new class_2338(x, y - 1, z)).method_26204() != class_2246.field_10382) {
                        mobEntity.method_33574(new class_243(x, y, z));
                        class_11 path = mobEntity.method_5942().method_6349(sheep, 2);
                        // Keeps the try whose y is closest to the sheep's and stops once it is
                        // within 4 blocks or has a path. Example with the sheep at 64: a try at 70
                        // is kept but the search goes on, and a try at 66 is kept and ends the
                        // search. A try that is farther in y but has a path is also accepted.
                        if (Math.abs(sheep.method_23318() - y) < Math.abs(sheep.method_23318() - nearestY)) {
                            nearestY = y;
                            nearestX = x;
                            nearestZ = z;
                            if (Math.abs(sheep.method_23318() - y) < 4 || path != null) {
                                break;
                            }
                        } else {
                            if (path != null) {
                                nearestY = y;
                                nearestX = x;
                                nearestZ = z;
                                break;
                            }
                        }
                    }
                }
                // If no try counted, the mob stays at the last column tried rather than at a
                // chosen one.
                if (nearestY != Integer.MAX_VALUE) {
                    x = nearestX;
                    y = nearestY;
                    z = nearestZ;
                }

                // Mobs configured with fly spawn 20 blocks above the chosen surface.
                if (fly) {
                    y += 20;
                }
                class_243 spawnPos = new class_243(x, y, z);
                mobEntity.method_33574(spawnPos);
                mobEntity.method_5971();

                this.world.method_8649(mobEntity);
                // totalMobs follows the list size after each add, so it ends as the full wave size
                // used for the boss bar ratio.
                this.preWave.remove(mobEntity);
                wave.add(mobEntity);
                totalMobs = wave.size();
            }
        }
        updateBossBar();
        for (class_3222 player : world.method_18456()) {
            bossBar.method_14088(player);
        }
        method_80();
    }

    /**
     * Static, so only the first manager ever built registers a listener. Managers built later, as
     * fromNbt does on every load, add no further ones.
     */
    private static boolean deathListenerRegistered = false;

    public void registerDeathListener() {
        if (deathListenerRegistered) return;
        deathListenerRegistered = true;
        // One listener for all loads: it acts on the wave manager that the mob's world holds now
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            // Deaths in worlds that are not class_3218 are ignored, and method_80 is only called
            // when the entity really was in that manager's wave.
            MobsWaveManager manager = entity.method_37908() instanceof class_3218 mobWorld ? ((PersistentStateGetter) mobWorld).getMobWaveData(mobWorld) : null;
            if (manager != null && manager.wave.remove(entity)) {
                manager.method_80();
            }
        });
    }

    /**
     * Turns the viewer toward the target's eye height. Example: dx = 1 and dz = 0 give atan2(0, 1)
     * = 0°, so yaw is -90°. dz = 1 and dx = 0 give yaw 0°. Pitch is negative when the target is
     * higher. Both eye heights use the viewer's pose.
     */
    public void lookAtEntity(class_1309 viewer, class_1309 target) {
        class_243 viewerPos = viewer.method_19538();
        class_243 targetPos = target.method_19538();

        double dx = targetPos.field_1352 - viewerPos.field_1352;
        double dy = (targetPos.field_1351 + target.method_18381(viewer.method_18376())) - (viewerPos.field_1351 + viewer.method_18381(viewer.method_18376()));
        double dz = targetPos.field_1350 - viewerPos.field_1350;

        double distanceXZ = Math.sqrt(dx * dx + dz * dz);

        float yaw = (float) (class_3532.method_15349(dz, dx) * (180.0 / Math.PI)) - 90.0f;
        float pitch = (float) -(class_3532.method_15349(dy, distanceXZ) * (180.0 / Math.PI));

        viewer.method_36456(yaw);
        viewer.method_5847(yaw);
        viewer.method_36457(pitch);

        // Mobs also get method_5951 with limits of 30 and 30.
        if (viewer instanceof class_1308 mob) {
            mob.method_5951(target, 30, 30);
        }
    }

    public void tick() {
        // Every 20 ticks, saved defenders that are now found alive move into defenders. Their
        // UUIDs are removed after the loop so that the key set is not changed while it is being
        // iterated. Any exception, such as a failed cast, is swallowed so that the rest of tick
        // still runs.
        if (tick % 20 == 0 && world != null && !uuidDefenders.isEmpty()) {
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
            } catch (Exception ignored) {
            }
        }

        // Every third tick each defender picks a target and maybe fires. Stats come from
        // ZoneDefender.config, keyed by the defender's class and then its tier, so every defender
        // class and tier in use must be present there with the types cast below.
        if (tick % 3 == 0) {
            for (class_1309 defender : defenders.keySet()) {
                if (defender.method_29504()) {
                    continue;
                }
                float simulationRadius = 4;
                float damage = 1;
                float reloadTime = 1;
                float miss = 0;

                String upgrade = defenders.get(defender).method_10558("upgrade");
                int tier = defenders.get(defender).method_10550("tier");
                // The configured "Range" is multiplied by 5 to get the search and beam length in
                // blocks.
                simulationRadius = ((float) ZoneDefender.config.get(defender.getClass()).get(tier).get("Range")) * 5;
                damage = ((float) ZoneDefender.config.get(defender.getClass()).get(tier).get("Damage"));
                reloadTime = ((float) ZoneDefender.config.get(defender.getClass()).get(tier).get("ReloadTime"));
                Vector3f attackParticleColor = ((Vector3f) ZoneDefender.config.get(defender.getClass()).get(tier).get("AttackParticleColor"));
                Vector3f particleColor = ((Vector3f) ZoneDefender.config.get(defender.getClass()).get(tier).get("ParticleColor"));
                miss = ((float) ZoneDefender.config.get(defender.getClass()).get(tier).get("Miss"));

                // Upgrades change the stats for this shot only. "Speed Up" halves the reload time.
                // "Range" makes the radius 1.5 times larger and divides miss by 1.5. "Durability"
                // and "Champion" reapply a 20-tick effect every third tick, so it never runs out.
                // "Champion" also doubles damage, removes miss, cuts reload to 40%, doubles the
                // radius and fixes the colours.
                if (Objects.equals(upgrade, "Speed Up")) {
                    reloadTime /= 2;
                }
                if (Objects.equals(upgrade, "Range")) {
                    simulationRadius *= 1.5f;
                    miss /= 1.5f;
                }
                if (Objects.equals(upgrade, "Durability")) {
                    defender.method_6092(new class_1293(class_1294.field_5907, 20, 1, false, false, false));
                }
                if (Objects.equals(upgrade, "Champion")) {
                    defender.method_6092(new class_1293(class_1294.field_5907, 20, 1, false, false, false));
                    damage *= 2;
                    miss = 0;
                    reloadTime /= 2.5f;
                    simulationRadius *= 2;
                    particleColor = new Vector3f(0.99215686f, 0.9607843f, 0.37254903f);
                    attackParticleColor = particleColor;
                }

                // Let the defender sink while the block below it has no collision
                class_2338 downPos = new class_2338(defender.method_24515().method_10263(), (int) Math.floor(defender.method_24515().method_10264() - 0.4), defender.method_24515().method_10260());
                if (world.method_8320(downPos).method_26220(world, downPos).method_1110()) {
                    // The defender drops 0.2 blocks per pass, so it moves down at most one block
                    // every fifteen ticks.
                    defender.method_5814(defender.method_23317(), defender.method_23318() - 0.2f, defender.method_23321());
                }


                Random random = new Random();

                this.world.method_14199(new class_2390(particleColor, random.nextFloat() + 0.5f), defender.method_23317(), defender.method_23318(), defender.method_23321(), 2, 0.5, 0.5, 0.5, 0.1);

                class_1309 nearestEnemy = null;
                // The search box has half-width radius/2 while the distance limit is the full
                // radius. Example: Range 2 gives a radius of 10, so the box reaches ±5 per axis
                // and even a box corner, about 8.7 away, passes the 10-block test.
                double minDistSquared = simulationRadius * simulationRadius;
                class_238 enemiesBox = new class_238(defender.method_23317() - simulationRadius / 2f, defender.method_23318() - simulationRadius / 2f, defender.method_23321() - simulationRadius / 2f,
                        defender.method_23317() + simulationRadius / 2f, defender.method_23318() + simulationRadius / 2f, defender.method_23321() + simulationRadius / 2f);
                List<class_1308> enemies = this.world.method_8390(class_1308.class, enemiesBox, target -> this.wave.contains(target));
                for (class_1309 enemy : enemies) {
                    double distSquared = defender.method_19538().method_1025(enemy.method_19538());
                    if (distSquared < minDistSquared) {
                        class_243 startVec = new class_243(defender.method_23317(), defender.method_23320(), defender.method_23321());
                        class_243 endVec = new class_243(enemy.method_23317(), enemy.method_23320(), enemy.method_23321());

                        class_3965 hitResult = this.world.method_17742(new class_3959(
                                startVec,
                                endVec,
                                class_3959.class_3960.field_17558,
                                class_3959.class_242.field_1348,
                                defender
                        ));

                        // An enemy is accepted only when the ray from eye to eye hits no block
                        // (type field_1333). Among visible enemies the closest one wins, because
                        // minDistSquared shrinks with each accepted enemy.
                        if (hitResult.method_17783() == class_239.class_240.field_1333) {
                            nearestEnemy = enemy;
                            minDistSquared = distSquared;
                        }
                    }
                }

                if (nearestEnemy != null) {
                    lookAtEntity(defender, nearestEnemy);
                }

                defendersReload.putIfAbsent(defender, 0);
                int reloadingTime = defendersReload.get(defender);

                // The counter climbs until it reaches reloadTime × 20. Example with reloadTime 1:
                // after a reset to 0 it goes 3, 6 … 21, and the eighth pass fires, 24 ticks after
                // the last shot. A negative reset of up to -4 adds one more pass. With no target
                // the counter stays full, so the defender fires on the first pass that finds one.
                if (reloadingTime < reloadTime * 20) {
                    defendersReload.put(defender, reloadingTime + 3);
                } else {
                    if (nearestEnemy != null) {
                        defendersReload.put(defender, -random.nextInt(5));
                        defender.method_5783(class_3417.field_14927, 0.9f, (float) (random.nextFloat() + 0.5));

                        double startX = defender.method_33571().field_1352;
                        double startY = defender.method_23320();
                        double startZ = defender.method_33571().field_1350;

                        double endX = nearestEnemy.method_23317();
                        double endY = nearestEnemy.method_23320();
                        double endZ = nearestEnemy.method_23321();

                        // On each axis the offset lies between -miss and 2·miss, multiplied by
                        // squaredDistance × miss / 100. Example: miss 1 at a squared distance of
                        // 25 gives an offset in (-0.25, 0.5). With miss 0, 100/miss is float
                        // Infinity, so the offset is exactly 0.
                        double xMiss = (random.nextFloat() * miss * 2 - random.nextFloat() * miss) * (new class_243(startX, startY, startZ).method_1025(new class_243(endX, endY, endZ)) / (100 / miss));
                        double zMiss = (random.nextFloat() * miss * 2 - random.nextFloat() * miss) * (new class_243(startX, startY, startZ).method_1025(new class_243(endX, endY, endZ)) / (100 / miss));
                        double yMiss = (random.nextFloat() * miss * 2 - random.nextFloat() * miss) * (new class_243(startX, startY, startZ).method_1025(new class_243(endX, endY, endZ)) / (100 / miss));
                        endX += xMiss;
                        endY += yMiss;
                        endZ += zMiss;

                        double directionX = endX - startX;
                        double directionY = endY - startY;
                        double directionZ = endZ - startZ;

                        double length = Math.sqrt(directionX * directionX + directionY * directionY + directionZ * directionZ);
                        directionX /= length;
                        directionY /= length;
                        directionZ /= length;

                        // The beam always runs the full radius along the aimed direction, past the
                        // target, with radius × 5 sample points whose particle size shrinks from
                        // 2.25 to 0.75.
                        double maxEndX = startX + directionX * simulationRadius;
                        double maxEndY = startY + directionY * simulationRadius;
                        double maxEndZ = startZ + directionZ * simulationRadius;

                        double distance = simulationRadius;

                        int particleCount = (int) (distance * 5);
                        boolean breaks = false;

                        for (int i = 0; i <= particleCount && !breaks; ++i) {
                            double progress = (double) i / particleCount;

                            double particleX = startX + (maxEndX - startX) * progress;
                            double particleY = startY + (maxEndY - startY) * progress;
                            double particleZ = startZ + (maxEndZ - startZ) * progress;

                            float particleSize = (float) (1.5 * (1.5 - progress));

                            // The beam stops at the first sample point inside a block with a
                            // non-empty collision shape, so walls block shots and also stop the
                            // particles.
                            if (!this.world.method_8320(new class_2338((int) Math.floor(particleX), (int) Math.floor(particleY), (int) Math.floor(particleZ))).method_26220(world, new class_2338((int) Math.floor(particleX), (int) Math.floor(particleY), (int) Math.floor(particleZ))).method_1110()) {
                                breaks = true;
                            } else {
                                this.world.method_14199(new class_2390(attackParticleColor, particleSize), particleX, particleY, particleZ, 1, 0.0, 0.0, 0.0, 0.0);
                                class_238 simulationBox = new class_238(particleX - 0.5, particleY - 0.5, particleZ - 0.5, particleX + 0.5, particleY + 0.5, particleZ + 0.5);
                                List<class_1308> targets = this.world.method_8390(class_1308.class, simulationBox, target -> this.wave.contains(target));

                                // Only the first mob found in the 1×1×1 box at a sample point is
                                // hit. A class_1430 defender keeps going after a hit, so it can
                                // hit more mobs, or the same mob again at the next sample points.
                                // Every other defender stops at its first hit.
                                if (!targets.isEmpty()) {
                                    targets.get(0).method_5643(targets.get(0).method_48923().method_48826(), damage);
                                    if (Objects.equals(upgrade, "Slowdown")) {
                                        targets.get(0).method_6092(new class_1293(class_1294.field_5909, 10, 2, false, false, false));
                                    }
                                    if (Objects.equals(upgrade, "Champion")) {
                                        targets.get(0).method_6092(new class_1293(class_1294.field_5909, 8, 1, false, false, false));
                                    }
                                    if (!((defender instanceof class_1430))) {
                                        breaks = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        tick++;
        // Every 10 ticks the core is handled: spawned when none exists and no UUID was saved,
        // found again from the saved UUID, or else updated from its current health.
        if (tick % 10 == 0) {
            if (!defeat) {
                if (sheep == null) {
                    // 11 is the NBT int array type used for stored UUIDs
                    if (this.savedNbtCompound == null || !this.savedNbtCompound.method_10573("SheepUUID", 11)) {
                        PersistentStateGetter getter = (PersistentStateGetter) this.world;
                        OpenChunkManager openChunkManager = getter.getOpenChunkData(this.world);
                        List<OpenChunk> openChunks = openChunkManager.mainChunks;

                        // The core is placed at the centre column of the first overworld entry in
                        // mainChunks, and the periodic core damage uses the same chunk.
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
                            class_2338 centerPos = new class_2338(chunkX + 8, this.world.method_8624(class_2902.class_2903.field_13197, chunkX + 8, chunkZ + 8), chunkZ + 8);
                            class_1472 sheep = class_1299.field_6115.method_5883(this.world);
                            if (sheep != null) {
                                sheep.method_5814(centerPos.method_10263() + 0.5, centerPos.method_10264(), centerPos.method_10260() + 0.5);
                                sheep.method_5665(class_2561.method_43470("Core HP: " + sheep.method_6032()));
                                sheep.method_5971();
                                if (sheep != null && sheep.method_6127() != null) {
                                    class_1324 maxHealthAttribute = sheep.method_5996(class_5134.field_23716);
                                    if (maxHealthAttribute != null) {
                                        // The modifier adds 500 minus the current maximum.
                                        // Example: a maximum of 8 gets +492, so the maximum
                                        // becomes 500, and method_6033 then fills health up to it.
                                        class_1322 healthModifier = new class_1322("custom_max_health", 500.0 - sheep.method_6063(), class_1322.class_1323.field_6328);
                                        if (!maxHealthAttribute.method_6196(healthModifier)) {
                                            maxHealthAttribute.method_26837(healthModifier);
                                        }
                                        sheep.method_6033(sheep.method_6063());
                                    }
                                }
                                sheep.method_5875(true);
                                sheep.method_5977(true);
                                sheep.method_6092(new class_1293(class_1294.field_5912, Integer.MAX_VALUE, 0, false, false, true));
                                this.world.method_8649(sheep);
                                this.sheep = sheep;
                                lastSheepHp = sheep.method_6032();
                                method_80();
                            }
                        }
                    } else {
                        UUID uuid = this.savedNbtCompound.method_25926("SheepUUID");
                        class_1472 sheep = (class_1472) this.world.method_14190(uuid);
                        if (sheep != null) {
                            this.sheep = sheep;
                            lastSheepHp = this.sheep.method_6032();
                            // The key is removed only once the sheep is found, so a sheep that is
                            // not loaded yet is looked up again every 10 ticks.
                            this.savedNbtCompound.method_10551("SheepUUID");
                        }
                    }
                } else if (this.sheep.method_5805()) {
                    this.sheep.method_5665(class_2561.method_43469("core.hp", (int) this.sheep.method_6032()));
                    // The position is cached while the core is alive because the defeat sound and
                    // particles use it after death.
                    sheepPos = sheep.method_19538();

                    if (this.sheep.method_6032() < lastSheepHp) {
                        ZoneDefender.playSound(class_3417.field_15086, true, this.sheep.method_19538());
                        // Damage during a wave resets saves, so the heart piece only comes with
                        // the second spawnWave after the core was last hurt.
                        if (isWave) {
                            this.saves = 0;
                        }
                        lastSheepHp = this.sheep.method_6032();
                    }
                }
            }
            // The first pass that sees the dead core plays the sound, queues every overworld open
            // chunk and clears the wave, breaking blocks around each mob. Later passes only keep
            // defeat set and the boss bar hidden.
            if (this.sheep != null && this.sheep.method_29504()) {
                if (!defeat) {
                    this.world.method_43128(null, sheepPos.method_10216(), sheepPos.method_10214(), sheepPos.method_10215(), class_3417.field_14773, class_3419.field_15256, 2.0F, 1.1F);
                    PersistentStateGetter getter = (PersistentStateGetter) this.world;
                    OpenChunkManager openChunkManager = getter.getOpenChunkData(this.world);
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
                removeBossBar();
            }
        }
        // The defeat sequence runs every third tick for 91 steps. Each step spawns 10 × step
        // particles spread ±2 × step blocks around the core.
        if (tick % 3 == 0 && defeatAnimation <= 90.0f && defeat && this.sheep != null) {
            defeatAnimation += 1f;

            Random random = new Random();
            for (int i = 0; i < 10 * defeatAnimation; ++i) {
                this.world.method_14199(class_2398.field_38908, sheepPos.method_10216() + (random.nextFloat() * 2.0F - 1.0F) * (2 * defeatAnimation), sheepPos.method_10214() + (random.nextFloat() * 2.0F - 1.0F) * (2 * defeatAnimation), sheepPos.method_10215() + (random.nextFloat() * 2.0F - 1.0F) * (2 * defeatAnimation), 1, 0.0, 0.0, 0.0, 0.1);
            }
            if (!defenders.isEmpty()) {
                boolean destroyed = false;
                // Picks random defenders until one alive is found and blows it up with power 5.
                // Dead ones that are drawn are dropped from the map along the way, so each step
                // removes at most one living defender.
                while (!destroyed && !defenders.isEmpty()) {
                    List<class_1309> destroyDefenders = defenders.keySet().stream().toList();
                    class_1309 destroyDefender = destroyDefenders.get(random.nextInt(destroyDefenders.size()));
                    if (destroyDefender.method_5805()) {
                        double xDef = destroyDefender.method_23317();
                        double yDef = destroyDefender.method_23318();
                        double zDef = destroyDefender.method_23321();
                        destroyDefender.method_5768();
                        this.world.method_8537(null, xDef, yDef, zDef, 5.0f, false, class_1937.class_7867.field_40889);
                        destroyed = true;
                    }
                    defenders.remove(destroyDefender);
                }
            }

            // The batch size is fixed from the count at defeat. Example: 250 chunks give 2 per
            // step, so at most 182 of them explode over the 91 steps. Each explosion has power 12
            // at the surface and removes its chunk from the queue.
            int destroyChunksCount = Math.max(allChunkForDestroyCount / 100, 1);
            if (!allChunkForDestroy.isEmpty()) {
                for (int i = 0; i < destroyChunksCount; i++) {
                    OpenChunk openChunk = allChunkForDestroy.get(random.nextInt(allChunkForDestroy.size()));
                    int x = openChunk.getChunkPos().method_33940();
                    int z = openChunk.getChunkPos().method_33942();
                    int y = this.world.method_8624(class_2902.class_2903.field_13197, x, z);

                    this.world.method_8537(null, x, y, z, 12.0f, true, class_1937.class_7867.field_40889);
                    allChunkForDestroy.remove(openChunk);
                }
            }
        }

        // waveTick does not advance outside a wave, so while it rests on a multiple of 100 this
        // calls method_80 on every tick.
        if (waveTick % 100 == 0) {
            method_80();
        }

        if (isWave && !defeat) {
            waveTick++;

            if (waveTick % 5 == 0) {
                updateBossBar();
            }

            // Loading runs only once waveTick reaches 20, and then every 20 wave ticks. It finds
            // mobs saved under "Wave" that fromNbt could not find at load. Once the live list is
            // as large as the saved compound, the saved entry is dropped and waveIsLoaded stops
            // further passes.
            if (waveTick % 20 == 0 && wave.size() < savedNbtCompound.method_10562("Wave").method_10546() && !waveIsLoaded) {
                class_2487 waveNbt = savedNbtCompound.method_10562("Wave");
                for (String key : waveNbt.method_10541()) {
                    try {
                        UUID mobUUID = waveNbt.method_25926(key);
                        class_1309 entity = (class_1309) this.world.method_14190(mobUUID);
                        if (entity != null && !this.wave.contains(entity)) {
                            this.wave.add(entity);
                            this.totalMobs = this.wave.size();
                        }
                    } catch (Exception ignored) {
                    }
                }
                if (wave.size() >= savedNbtCompound.method_10562("Wave").method_10546()) {
                    waveIsLoaded = true;
                    savedNbtCompound.method_10551("Wave");
                    method_80();
                }
            }
            // Drops dead or null mobs every 100 wave ticks, backing up the death listener for mobs
            // that leave the list without that event.
            if (waveTick % 100 == 0) {
                List<class_1309> deadMobs = new ArrayList<>();
                for (class_1309 entity : wave) {
                    if (entity == null || !entity.method_5805()) deadMobs.add(entity);
                }
                for (class_1309 mob : deadMobs) {
                    wave.remove(mob);
                }
                method_80();
            }

            // After 9600 wave ticks the remaining mobs are cleared, breaking blocks around them,
            // and the wave counts as cleared. clearAllMobs sets isWave false, so this runs once.
            if (waveTick > 9600 && !isClear) {
                clearAllMobs(false);
                addClearWave();
            }
            if (!isClear) {
                if (waveTick % 5 == 0 && sheep != null) {
                    for (class_1309 livingEntity : wave) {
                        class_1308 mob = (class_1308) livingEntity;
                        if (mob == null) continue;
                        if (wave.size() <= 999) {
                            // The 40-tick effect is reapplied every 5 wave ticks, so it stays
                            // active for as long as the wave is at most 999 mobs.
                            mob.method_6092(new class_1293(class_1294.field_5912, 20 * 2, 0, false, false, true));
                        }

                        class_243 mobPos = mob.method_19538();
                        int offset = 8;
                        class_238 defendersBox = new class_238(
                                mobPos.method_10216() - offset,
                                mobPos.method_10214() - offset,
                                mobPos.method_10215() - offset,
                                mobPos.method_10216() + offset,
                                mobPos.method_10214() + offset,
                                mobPos.method_10215() + offset
                        );
                        class_238 playersBox = new class_238(
                                mobPos.method_10216() - offset,
                                mobPos.method_10214() - offset,
                                mobPos.method_10215() - offset,
                                mobPos.method_10216() + offset,
                                mobPos.method_10214() + offset,
                                mobPos.method_10215() + offset
                        );

                        // Defenders and players without method_7337 within ±8 blocks of the mob
                        // are the only targets considered besides the core.
                        List<class_1309> defendersList = world.method_8390(class_1309.class, defendersBox, (target) -> defenders.containsKey(target));
                        List<class_3222> players = world.method_8390(class_3222.class, playersBox, (player) -> !player.method_7337());

                        waveReload.putIfAbsent(mob, 0);

                        // A valid target (the core, a defender or a nearby listed player) is kept
                        // while the counter is below 20, with +2 per pass. That is 10 passes, and
                        // the eleventh, about every 55 wave ticks, recomputes the target.
                        if (mob.method_5968() != null &&
                                waveReload.get(mob) < 20 &&
                                (mob.method_5968() == sheep ||
                                        defenders.containsKey(mob.method_5968()) ||
                                        mob.method_5968() instanceof class_1657 && players.contains(mob.method_5968())
                                )) {
                            waveReload.put(mob, waveReload.get(mob) + 2);
                        } else {
                            waveReload.put(mob, 0);
                            if (!mob.method_5805()) {
                                mob.method_5980(null);
                                mob.method_5942().method_6340();
                                continue;
                            }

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

                            // The core is the default. A full path to the core sets the bar with
                            // its method_38 value. Otherwise any reachable player or defender
                            // beats the core, because the starting distance is MAX_VALUE.
                            class_1309 bestTarget = sheep;
                            double minDistance = Double.MAX_VALUE;

                            if (pathToSheep != null && pathToSheep.method_21655()) {
                                bestTarget = sheep;
                                minDistance = pathToSheep.method_38();
                            }

                            for (Map.Entry<class_1309, class_11> entry : pathMap.entrySet()) {
                                class_11 path = entry.getValue();
                                class_1309 target = entry.getKey();

                                // A path that does not reach its target is scored by the squared
                                // distance from its end node to the target.
                                double distance = path.method_21655()
                                        ? path.method_38()
                                        : Objects.requireNonNull(path.method_45()).method_35496().method_1025(target.method_19538());

                                if (distance < minDistance) {
                                    minDistance = distance;
                                    bestTarget = target;
                                }
                            }

                            if (bestTarget != sheep && !defenders.containsKey(bestTarget) && (!(bestTarget instanceof class_1657) || !players.contains(bestTarget))) {
                                mob.method_5980(sheep);
                            } else {
                                mob.method_5980(bestTarget);
                            }

                            // The mob is sent along a new path toward its target at speed 1.0. In
                            // the 5×5×5 cube around it, the first class_2246.field_10164 block
                            // found becomes field_10566 and the mob's text is cleared. The lava
                            // flag ends the search after that one change.
                            if (mob.method_5968() != null && mob.method_5968().method_5805()) {
                                class_11 path = mob.method_5942().method_6349(mob.method_5968(), 1);
                                if (path != null) {
                                    mob.method_5942().method_6334(path, 1.0);
                                }

                                class_2338 center = mob.method_24515();
                                int radius = 2;
                                boolean lava = false;

                                for (int x = -radius; x <= radius && !lava; x++) {
                                    for (int y = -radius; y <= radius && !lava; y++) {
                                        for (int z = -radius; z <= radius && !lava; z++) {
                                            class_2338 currentPos = center.method_10069(x, y, z);

                                            class_2680 blockState = this.world.method_8320(currentPos);

                                            if (blockState.method_27852(class_2246.field_10164)) {
                                                class_2680 newBlockState = class_2246.field_10566.method_9564();

                                                this.world.method_8501(currentPos, newBlockState);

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

                // Every 200 wave ticks, each mob within the core zone takes 10 damage and a
                // particle line is drawn to the core. The core then takes 2 damage per such mob,
                // so 3 mobs in the zone cost it 6.
                if (waveTick % 200 == 0 && sheep != null && sheep.method_5805()) {
                    PersistentStateGetter getter = (PersistentStateGetter) this.world;
                    OpenChunkManager openChunkManager = getter.getOpenChunkData(this.world);
                    List<OpenChunk> openChunks = openChunkManager.mainChunks;

                    OpenChunk overworldOpenChunk = null;
                    for (OpenChunk openChunk : openChunks) {
                        if (openChunk.dimension == class_1937.field_25179) {
                            overworldOpenChunk = openChunk;
                            break;
                        }
                    }
                    if (overworldOpenChunk != null) {
                        List<class_1309> mobsInCore = new ArrayList<>();
                        for (class_1309 entity : wave) {
                            int x = overworldOpenChunk.getChunkPos().field_9181 * 16 + 8;
                            int z = overworldOpenChunk.getChunkPos().field_9180 * 16 + 8;
                            int y = sheep.method_31478();

                            // Distances are truncated to int, so a mob 7.9 blocks away in x still
                            // counts as 7 and lies inside the zone. The vertical limit is 48
                            // blocks from the sheep's block y.
                            int xDis = (int) Math.abs(x - entity.method_23317());
                            int zDis = (int) Math.abs(z - entity.method_23321());
                            int yDis = (int) Math.abs(y - entity.method_23318());

                            if (xDis <= 7 && zDis <= 7 && yDis <= 48) {
                                mobsInCore.add(entity);
                            }
                        }
                        if (!mobsInCore.isEmpty()) {
                            for (class_1309 entity : mobsInCore) {
                                entity.method_5643(entity.method_48923().method_48831(), 10);
                                double startX = entity.method_23317();
                                double startY = entity.method_23318() + 0.5;
                                double startZ = entity.method_23321();

                                double endX = sheep.method_23317();
                                double endY = sheep.method_23318() + 0.5;
                                double endZ = sheep.method_23321();


                                double distance = Math.sqrt((endX - startX) * (endX - startX) +
                                        (endY - startY) * (endY - startY) +
                                        (endZ - startZ) * (endZ - startZ));

                                int particleCount = (int) (distance * 6);

                                for (int i = 0; i <= particleCount; i++) {
                                    double progress = (double) i / particleCount;

                                    double particleX = startX + (endX - startX) * progress;
                                    double particleY = startY + (endY - startY) * progress;
                                    double particleZ = startZ + (endZ - startZ) * progress;

                                    this.world.method_14199(class_2398.field_11205, particleX, particleY, particleZ, 1, 0.0, 0.0, 0.0, 0.0);
                                }
                            }
                            sheep.method_5643(sheep.method_48923().method_48831(), mobsInCore.size() * 2f);
                            this.world.method_14199(class_2398.field_38908, sheep.method_23317(), sheep.method_23318(), sheep.method_23321(), 2, 1.0, 2.0, 1.0, 0.1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes every player in the world from the bar and then calls method_14091(false) on it.
     */
    public void removeBossBar() {
        for (class_3222 player : world.method_18456()) {
            bossBar.method_14089(player);
        }
        bossBar.method_14091(false);
    }

    /**
     * Counts the living mobs in the wave. The title shows the next wave number, clearedWavesCount
     * + 1, and the progress is remaining / totalMobs, or 0 when the total is 0.
     */
    private void updateBossBar() {
        int remainingMobs = 0;
        for (class_1309 entity : wave) {
            if (entity != null && entity.method_5805()) {
                remainingMobs += 1;
            }
        }

        bossBar.method_5413(class_2561.method_43469("wave.info", clearedWavesCount + 1, remainingMobs));
        bossBar.method_5408(totalMobs > 0 ? (float) remainingMobs / totalMobs : 0.0F);

        // Raises totalMobs when more living mobs are counted than expected, for example after
        // restored mobs were added. This only affects the next update, because progress was
        // already set.
        if (remainingMobs > totalMobs) {
            totalMobs = remainingMobs;
        }

        // With totalMobs and remaining both 0 the ratio is NaN, which is not > 0, so the bar is
        // removed. While mobs remain, players who joined later are added.
        if ((float) remainingMobs / totalMobs > 0.0F) {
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
     * Writes each entry as a uuid_i and value_i pair, numbered from 0 with no gaps, in the map's
     * iteration order. nbtToMap depends on that numbering.
     */
    public static class_2487 mapToNbt(Map<UUID, class_2487> map) {
        class_2487 nbt = new class_2487();

        int index = 0;
        for (Map.Entry<UUID, class_2487> entry : map.entrySet()) {
            UUID uuid = entry.getKey();
            class_2487 value = entry.getValue();

            nbt.method_25927("uuid_" + index, uuid);

            nbt.method_10566("value_" + index, value);

            index++;
        }

        return nbt;
    }

    /**
     * Reads pairs from index 0 up and stops at the first missing uuid_i, so entries after a gap
     * would be skipped.
     */
    public static Map<UUID, class_2487> nbtToMap(class_2487 nbt) {
        Map<UUID, class_2487> map = new HashMap<>();

        int index = 0;
        while (nbt.method_10545("uuid_" + index)) {
            UUID uuid = nbt.method_25926("uuid_" + index);

            class_2487 value = nbt.method_10562("value_" + index);

            map.put(uuid, value);

            index++;
        }

        return map;
    }

    /**
     * Saves wave mobs under MobUUID plus their list index, skipping null entries. fromNbt and tick
     * read every key of the compound, so gaps in the numbering don't matter there. defeatAnimation
     * is saved truncated to int, and SheepUUID is written only while a sheep reference is held.
     */
    public class_2487 method_75(class_2487 nbt) {
        class_2487 waveNbt = new class_2487();
        for (int i = 0; i < wave.size(); i++) {
            class_1309 mob = wave.get(i);
            if (mob != null) {
                waveNbt.method_25927("MobUUID" + i, mob.method_5667());
            }
        }
        nbt.method_10566("Wave", waveNbt);

        Map<UUID, class_2487> uuidMap = new HashMap<>();
        for (class_1309 entity : defenders.keySet()) {
            uuidMap.put(entity.method_5667(), defenders.get(entity));
        }

        class_2487 defNbt = mapToNbt(uuidMap);
        nbt.method_10566("Defenders", defNbt);
        nbt.method_10569("WaveTick", this.waveTick);
        nbt.method_10569("ClearedWaves", this.clearedWavesCount);
        nbt.method_10556("IsWave", this.isWave);
        nbt.method_10556("IsClear", this.isClear);
        nbt.method_10556("Defeat", this.defeat);
        nbt.method_10569("DefeatAnim", (int) this.defeatAnimation);
        nbt.method_10569("Saves", this.saves);
        nbt.method_10556("Night", this.night);
        nbt.method_10556("Win", this.win);
        UUID sheepUuid = null;
        if (this.sheep != null) {
            sheepUuid = this.sheep.method_5667();
        }
        if (sheepUuid != null) {
            nbt.method_25927("SheepUUID", sheepUuid);
        }
        return nbt;
    }

    /**
     * Keeps a full copy of the NBT so that tick can later find the sheep and any wave mobs that
     * were not loaded yet. totalMobs starts from the mobs found right now, and defenders are only
     * queued by UUID for tick to resolve.
     */
    public static MobsWaveManager fromNbt(class_3218 world, class_2487 nbt) {
        MobsWaveManager mobsWaveManager = new MobsWaveManager(world);
        mobsWaveManager.savedNbtCompound = nbt.method_10553();
        class_2487 waveNbt = nbt.method_10562("Wave");
        for (String key : waveNbt.method_10541()) {
            try {
                UUID mobUUID = waveNbt.method_25926(key);
                // A UUID that belongs to an entity of another type makes the cast throw, and that
                // key is skipped by the empty catch.
                class_1309 entity = (class_1309) world.method_14190(mobUUID);
                if (entity != null) mobsWaveManager.wave.add(entity);
            } catch (Exception ignored) {
            }
        }

        mobsWaveManager.waveTick = nbt.method_10550("WaveTick");
        mobsWaveManager.isWave = nbt.method_10577("IsWave");
        mobsWaveManager.isClear = nbt.method_10577("IsClear");
        mobsWaveManager.clearedWavesCount = nbt.method_10550("ClearedWaves");
        mobsWaveManager.totalMobs = mobsWaveManager.wave.size();
        mobsWaveManager.defeat = nbt.method_10577("Defeat");
        mobsWaveManager.defeatAnimation = nbt.method_10550("DefeatAnim");
        mobsWaveManager.night = nbt.method_10577("Night");
        mobsWaveManager.saves = nbt.method_10550("Saves");
        mobsWaveManager.win = nbt.method_10577("Win");
        Map<UUID, class_2487> loadedMap = nbtToMap(nbt.method_10562("Defenders"));
        mobsWaveManager.uuidDefenders.putAll(loadedMap);
        return mobsWaveManager;
    }

    /**
     * The count drives the wave number in the boss bar title and is saved as ClearedWaves.
     */
    public void addClearWave() {
        this.clearedWavesCount += 1;
        this.method_80();
    }

    /**
     * Returns the live list itself, so callers see and change the same list that tick and the
     * death listener use.
     */
    public List<class_1309> getWave() {
        return wave;
    }

    public class_3218 getWorld() {
        return world;
    }
}

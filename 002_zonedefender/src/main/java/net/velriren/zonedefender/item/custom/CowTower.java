/*
 * Item that, when used on a block face in the server-side world whose key equals
 * class_1937.field_25179, spawns a cow beside that face, pins it in place facing the player's yaw,
 * and records it with its tier as a defender in that world's MobsWaveManager. The tier also
 * selects the "HP" entry of ZoneDefender.cowConfig, which becomes a flat health modifier so the
 * cow's maximum lands on the configured value. method_7884 checks the world and consumes the item,
 * spawnCowWithOffset places and sets up the cow, and calculateOffsetPos chooses the block beside
 * the clicked face.
 */
package net.velriren.zonedefender.item.custom;

import net.velriren.zonedefender.Objects.MobsWaveManager;
import net.velriren.zonedefender.PersistentStateGetter;
import net.velriren.zonedefender.ZoneDefender;
import net.minecraft.class_1269;
import net.minecraft.class_1299;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1430;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5134;

public class CowTower extends class_1792 {

    /**
     * Tier key with three uses: the cowConfig lookup, the value stored in the defenders map and
     * the modifier id suffix; it is set only in a constructor.
     */
    private int tier;

    /**
     * One-argument form fixes tier at 1.
     */
    public CowTower(class_1792.class_1793 settings) {
        super(settings);
        this.tier = 1;
    }

    public CowTower(class_1792.class_1793 settings, int tier) {
        super(settings);
        this.tier = tier;
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        class_1937 world = context.method_8045();
        class_2338 pos = context.method_8037();
        class_2350 side = context.method_8038();
        class_1657 player = context.method_8036();

        // Runs only when field_9236 is false and only in the field_25179 world; anywhere else
        // nothing spawns and nothing is consumed, yet the same result is returned. The class_3218
        // cast sits inside this check.
        if (!world.field_9236 && world.method_27983() == class_1937.field_25179) {
            spawnCowWithOffset((class_3218) world, pos, side, player);

            // One item leaves the stack unless player.method_7337() is true.
            if (!player.method_7337()) {
                context.method_8041().method_7934(1);
            }
        }

        return class_1269.field_5812;
    }

    private void spawnCowWithOffset(class_3218 world, class_2338 pos, class_2350 side, class_1657 player) {
        class_2338 offsetPos = calculateOffsetPos(pos, side);
        class_1430 cow = class_1299.field_6085.method_5883(world);
        if (cow != null) {
            // Adding 0.5 to x and z centers the cow on the target block, and 1.2 on y lifts it
            // above that block's base.
            cow.method_5808(
                    offsetPos.method_10263() + 0.5,
                    offsetPos.method_10264() + 1.2,
                    offsetPos.method_10260() + 0.5,
                    0.0F, 0.0F);

            world.method_8649(cow);

            cow.method_5875(false);
            cow.method_5977(true);

            cow.method_36456(player.method_36454());

            cow.method_18799(class_243.field_1353);
            cow.field_6037 = true;

            // The cast works because ServerWorldMixin makes class_3218 implement
            // PersistentStateGetter; the manager is only set for the field_25179 world, which the
            // check in method_7884 already requires.
            PersistentStateGetter overworldGetter = (PersistentStateGetter) world;
            MobsWaveManager mobsWaveManager = overworldGetter.getMobWaveData(world);
            mobsWaveManager.defenders.put(cow, tier);
            mobsWaveManager.method_80();

            // Configured HP minus the cow's current method_6063 value gives the modifier amount; a
            // config HP of 40 against a current 10 gives 30, which added to the base makes 40. A
            // config HP below the current value gives a negative amount.
            float health = (Float) ZoneDefender.cowConfig.get(tier).get("HP") - cow.method_6063();

            cow.method_5971();

            if (cow.method_6127() != null) {
                class_1324 attributeInstance = cow.method_5996(class_5134.field_23716);
                if (attributeInstance != null) {
                    // The id depends only on species and tier, so every cow of one tier carries
                    // the same id.
                    class_2960 modifierId = class_2960.method_60655("zone-defender", "custom_max_health_cow_" + tier + "_tier");

                    class_1322 modifier = new class_1322(modifierId, health, class_1322.class_1323.field_6328);

                    // If this attribute instance already holds a modifier with this id, the new
                    // one is skipped and the existing amount stays.
                    if (!attributeInstance.method_6196(modifierId)) {
                        attributeInstance.method_26837(modifier);
                    }

                    // Health is set after the modifier so it equals the value method_6063 now
                    // reports.
                    cow.method_6033(cow.method_6063());
                }
            }
        }
    }

    /**
     * For the four listed side constants, returns pos moved one block toward that same side; any
     * other side value returns pos itself, so the cow is placed on the clicked block, raised only
     * by the 1.2 y offset.
     */
    private class_2338 calculateOffsetPos(class_2338 pos, class_2350 side) {
        return switch (side) {
            case field_11043 -> pos.method_10079(class_2350.field_11043, 1);
            case field_11035 -> pos.method_10079(class_2350.field_11035, 1);
            case field_11034 -> pos.method_10079(class_2350.field_11034, 1);
            case field_11039 -> pos.method_10079(class_2350.field_11039, 1);
            default -> pos;
        };
    }
}

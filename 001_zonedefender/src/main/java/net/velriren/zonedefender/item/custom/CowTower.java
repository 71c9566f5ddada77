/*
 * Places a tier-tagged cow defender when the item is used on a block, and registers it with the
 * wave data. method_7884 acts only when world.field_9236 is false and the world key equals
 * class_1937.field_25179. It then calls spawnCowWithOffset and takes one item from the held stack
 * if a cow appeared. spawnCowWithOffset refuses if a non-player entity already occupies the space
 * above the clicked block. Otherwise it places a still cow, records its tier in the
 * MobsWaveManager defenders map, and sets its max health from the configured HP for that tier.
 */
package net.velriren.zonedefender.item.custom;

import java.util.List;

import net.velriren.zonedefender.Objects.MobsWaveManager;
import net.velriren.zonedefender.PersistentStateGetter;
import net.velriren.zonedefender.ZoneDefender;
import net.minecraft.class_1269;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1430;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2382;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_5134;

public class CowTower extends class_1792 {

    /**
     * Set only by the constructors; it selects the config entry, is written into the defender tags
     * and is part of the modifier name.
     */
    private int tier;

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

        // Both conditions must hold before the cast to class_3218 below; if either fails, nothing
        // spawns and the stack is left alone.
        if (!world.field_9236 && world.method_27983() == class_1937.field_25179) {
            boolean spawned = spawnCowWithOffset((class_3218) world, pos, side, player);

            // A refused spawn keeps the item, as does a player for whom method_7337 returns true.
            if (spawned && !player.method_7337()) {
                context.method_8041().method_7934(1);
            }
        }

        // The same result comes back whether or not a cow was placed.
        return class_1269.field_5812;
    }

    private boolean spawnCowWithOffset(class_3218 world, class_2338 pos, class_2350 side, class_1657 player) {
        // The block directly above the clicked one, used only for the occupancy check.
        class_2338 offset = new class_2338(new class_2382(pos.method_10263(), pos.method_10264() + 1, pos.method_10260()));
        // Check for nearby entities, but exclude players
        List<class_1309> nearbyEntities = world.method_8390(class_1309.class,
                new class_238(offset).method_1014(0.05),
                entity -> !(entity instanceof class_1657)); // Filter to exclude players

        // Any living non-player entity inside that slightly enlarged block stops placement, so two
        // towers cannot share one spot.
        if (!nearbyEntities.isEmpty()) {
            return false;
        }

        class_1430 cow = class_1299.field_6085.method_5883(world);

        if (cow != null) {
            // Centred on the block's x and z and 1.2 above its y, facing the player's yaw with
            // zero pitch; the position is set before method_8649 adds the cow to the world.
            cow.method_5808(pos.method_10263() + 0.5, pos.method_10264() + 1.2, pos.method_10260() + 0.5, player.method_36454(), 0.0f);
            world.method_8649(cow);
            cow.method_5875(false); // Keep gravity enabled
            cow.method_5977(true); // Disable AI
            cow.method_5803(true); // Silence the cow
            // Clears any starting velocity so the cow stays where it was placed.
            cow.method_18799(class_243.field_1353);
            cow.field_6037 = true;

            // Register the cow in the defender list and assign the tier
            PersistentStateGetter overworldGetter = (PersistentStateGetter) world;
            MobsWaveManager mobsWaveManager = overworldGetter.getMobWaveData(world);
            class_2487 nbt = new class_2487();
            // The tags hold only the tier and an "upgrade" of "None"; the cow entity itself is the
            // map key.
            nbt.method_10569("tier", this.tier);
            nbt.method_10582("upgrade", "None");
            mobsWaveManager.defenders.put(cow, nbt); // Assign the tier to the cow
            mobsWaveManager.method_80(); // Mark as dirty to ensure it is saved properly

            // Set the max health based on tier config
            float health = (float) ZoneDefender.config.get(class_1430.class).get(this.tier).get("HP") - cow.method_6063();
            cow.method_5971(); // Prevent despawning

            // If either null check fails, the cow stays registered but keeps its default health.
            if (cow.method_6127() != null) {
                class_1324 attributeInstance = cow.method_5996(class_5134.field_23716);
                if (attributeInstance != null) {
                    // The amount is the tier's HP minus the cow's current method_6063 value, for
                    // example HP 30 against 10 gives 20; the name embeds the tier, as in
                    // custom_max_health_cow_2_tier.
                    class_1322 modifier = new class_1322("custom_max_health_cow_" + this.tier + "_tier", health, class_1322.class_1323.field_6328);

                    // Added only when method_6196 returns false, so the same modifier is not
                    // applied twice.
                    if (!attributeInstance.method_6196(modifier)) {
                        attributeInstance.method_26837(modifier);
                    }

                    // Update cow's health to reflect max health change
                    cow.method_6033(cow.method_6063());
                }
            }
        }
        // True whenever method_5883 produced a cow, even if the health step was skipped.
        return cow != null;
    }
}

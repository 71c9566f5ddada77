/*
 * Places a defender entity on the clicked block and registers it with the shared MobsWaveManager.
 * method_7884 acts only on the non-client field_25179 world and delegates to
 * spawnAnimalWithOffset. It shrinks the stack only after a successful spawn, and only when
 * method_7337 is false for the player. Each Tower carries a tier and the entity class it spawns.
 * The defenders record built here (tier plus upgrade "None") is what Upgrade and Wrench later read
 * and change.
 */
package net.velriren.zonedefender.item.custom;

import java.util.List;

import net.velriren.zonedefender.Objects.EntityFactory;
import net.velriren.zonedefender.Objects.MobsWaveManager;
import net.velriren.zonedefender.PersistentStateGetter;
import net.velriren.zonedefender.ZoneDefender;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1429;
import net.minecraft.class_1452;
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

public class Tower extends class_1792 {
	/**
	 * Stored in the defender's record and used as the tier key into the config table for health.
	 */
	public int tier;
	/**
	 * Passed to EntityFactory; Wrench also compares it with a defender's exact runtime class.
	 */
	public Class<? extends class_1309> entityClass;
	public Tower(class_1792.class_1793 settings) {
		super(settings);
		this.tier = 1;
		this.entityClass = class_1452.class;
	}
	public Tower(class_1792.class_1793 settings, int tier, Class<? extends class_1309> entityClass) {
		super(settings);
		this.tier = tier;
		this.entityClass = entityClass;
	}
	public class_1269 method_7884(class_1838 context){
		class_1937 world = context.method_8045();
		class_2338 pos = context.method_8037();
		class_2350 side = context.method_8038();
		class_1657 player = context.method_8036();
		if (!world.field_9236 && world.method_27983() == class_1937.field_25179) {
			if(!spawnAnimalWithOffset((class_3218) world, pos, side, player)){
				// A refused spawn returns field_5814 and leaves the stack untouched.
				return class_1269.field_5814;
			}
			if(!player.method_7337()){
				context.method_8041().method_7934(1);
			}
		}
		// Client-side calls and other worlds also reach here, having spawned nothing.
		return class_1269.field_5812;
	}
	private boolean spawnAnimalWithOffset(class_3218 world, class_2338 pos, class_2350 side, class_1657 player) {
		PersistentStateGetter overworldGetter = (PersistentStateGetter)world;
		MobsWaveManager mobsWaveManager = overworldGetter.getMobWaveData(world);
		// Placement is refused after a win or while defeatAnimation is above 1.
		if(!mobsWaveManager.win && !(mobsWaveManager.defeatAnimation > 1f)){
			// Searches the one-block box directly above the clicked block, grown by 0.05 on each
			// side, for living entities that are not players. Any hit refuses the spawn, so the
			// spot must be free.
			List<class_1309> nearbyEntities = world.method_8390(class_1309.class,
					new class_238(
							new class_2338(new class_2382(pos.method_10263(), pos.method_10264()+1, pos.method_10260())))
							.method_1014(0.05),
					entity -> !(entity instanceof class_1657));

			if (!nearbyEntities.isEmpty()) {
				return false;
			}

			// entityClass must yield a class_1429 or the cast throws; a null from the factory
			// makes the method return false.
			class_1429 entity = (class_1429) EntityFactory.createEntity(entityClass, world);
			if (entity != null) {
				// Centred on the block (+0.5 on x and z) and 1.2 above its base, using the
				// player's method_36454 yaw.
				entity.method_5808(pos.method_10263() + 0.5, pos.method_10264() + 1.2, pos.method_10260() + 0.5, player.method_36454(), 0);

				world.method_8649(entity);

				entity.method_5875(false);
				entity.method_5977(true);
				entity.method_5803(true);
				entity.method_18799(class_243.field_1353);
				entity.field_6037 = true;
				entity.method_36456(player.method_36454());

				class_2487 nbt = new class_2487();
				nbt.method_10569("tier", tier);
				nbt.method_10582("upgrade", "None");
				// The nbt object itself is stored, so later edits through defenders.get(entity)
				// change this same record.
				mobsWaveManager.defenders.put(entity, nbt);
				mobsWaveManager.method_80();

				// Looks up entityClass, then tier, then "HP" in the config. The amount is the gap
				// to the current method_6063 value: with HP 40 and a current value of 10, the
				// amount is 30.
				float health = (Float) ZoneDefender.config.get(entityClass).get(tier).get("HP") - entity.method_6063();
				entity.method_5971();

				if (entity.method_6127() != null) {
					class_1324 maxHealthAttribute = entity.method_5996(class_5134.field_23716);
					if (maxHealthAttribute != null) {
						class_1322 healthModifier = new class_1322(
								"custom_max_health_entity_"+tier+"_tier_"+entityClass.toString(), health,
								class_1322.class_1323.field_6328
						);

						// Added only when method_6196 returns false; the name holds tier and
						// class, so each tower kind gets its own modifier name.
						if (!maxHealthAttribute.method_6196(healthModifier)) {
							maxHealthAttribute.method_26837(healthModifier);
						}
						// Read after the modifier is in place, so it reflects the new method_6063
						// value.
						entity.method_6033(entity.method_6063());
					}
				}
			}
			return entity != null;
		}
		return false;
	}
	private class_243 calculateOffsetPos(class_243 pos) {
		return new class_243(pos.method_10216() + 0.5, pos.method_10214() + 1.2, pos.method_10215() + 0.5);
	}
}

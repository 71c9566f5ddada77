/*
 * Takes a registered defender apart in two uses. On a defender with an upgrade, it drops that
 * upgrade's item, clears the entity's name and resets the record to "None". On one without an
 * upgrade, it drops the matching Tower item and moves the entity to (0, -10000, 0). The guards
 * match Upgrade: the field_25179 world, a non-client side, no win and defeatAnimation not above 1.
 */
package net.velriren.zonedefender.item.custom;

import java.util.Objects;

import net.velriren.zonedefender.Objects.MobsWaveManager;
import net.velriren.zonedefender.PersistentStateGetter;
import net.velriren.zonedefender.item.ModItems;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

public class Wrench extends class_1792 {
	public Wrench(class_1792.class_1793 settings) {
		super(settings);
	}

	@Override
	public class_1269 method_7847(class_1799 stack, class_1657 user, class_1309 entity, class_1268 hand) {
		class_1937 world = user.method_37908();
		if(world.method_27983() != class_1937.field_25179 || world.method_8608()){
			return super.method_7847(stack, user, entity, hand);
		}
		PersistentStateGetter overworldGetter = (PersistentStateGetter)world;
		MobsWaveManager mobsWaveManager = overworldGetter.getMobWaveData((class_3218) world);
		if(mobsWaveManager.win || mobsWaveManager.defeatAnimation > 1.0f){
			return super.method_7847(stack, user, entity, hand);
		}

		if(mobsWaveManager.defenders.containsKey(entity)){
			class_2487 nbt = mobsWaveManager.defenders.get(entity);
			// Plays for any defender, before any matching item has been found.
			world.method_43128(null, user.method_23317(), user.method_23318(), user.method_23321(), class_3417.field_15103, class_3419.field_15256, 1.3f, 1.3f);
			if(Objects.equals(mobsWaveManager.defenders.get(entity).method_10558("upgrade"), "None")){
				for(class_1792 item : ModItems.towersList){
					Tower tower = (Tower) item;
					// getClass is the exact runtime class, so only a Tower whose entityClass is
					// that class matches. The tiers must also be equal: a record with tier 2
					// matches only the tier-2 Tower.
					if(Objects.equals(tower.entityClass, entity.getClass()) && Objects.equals(tower.tier, nbt.method_10550("tier"))){
						// With method_7337 no item drops, but the entity is still moved.
						if(!user.method_7337()){
							world.method_8649(new class_1542(world, entity.method_23317(), entity.method_23318(),entity.method_23321(), new class_1799(item)));
						}
						entity.method_33574(new class_243(0,-10000,0));
						break;
					}

				}
			}
			else{
				for(class_1792 item : ModItems.upgradeList){
					Upgrade upgrade = (Upgrade) item;
					if(Objects.equals(upgrade.upgradeName, nbt.method_10558("upgrade"))){
						if(!user.method_7337()){
							world.method_8649(new class_1542(world, entity.method_23317(), entity.method_23318(),entity.method_23321(), new class_1799(item)));
						}
						entity.method_5665(null);
						// The next Wrench use on this defender takes the no-upgrade branch.
						nbt.method_10582("upgrade", "None");
						break;
					}
				}
			}
			if(!user.method_7337()){
				// Uses method_7956 with an empty callback, skipped when method_7337 holds for the
				// user.
				stack.method_7956(1, user, holder -> {});
			}
		}
		return super.method_7847(stack, user, entity, hand);
	}
}

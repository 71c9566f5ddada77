/*
 * Applies a named upgrade to a registered defender when this item is used on it. After the same
 * world and round checks as Wrench, it acts only on keys of MobsWaveManager.defenders. It writes
 * upgradeName into the stored record and shows the upgrade in the entity's name. A defender that
 * already has a different upgrade drops that upgrade's item back. Champion is refused while any
 * defender already holds it.
 */
package net.velriren.zonedefender.item.custom;

import java.util.Objects;

import net.velriren.zonedefender.Objects.MobsWaveManager;
import net.velriren.zonedefender.PersistentStateGetter;
import net.velriren.zonedefender.item.ModItems;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

public class Upgrade extends class_1792 {
	public String upgradeName;
	public Upgrade(class_1792.class_1793 settings) {
		super(settings);
		this.upgradeName = "Speed Up";
	}
	public Upgrade(class_1792.class_1793 settings, String upgradeName) {
		super(settings);
		this.upgradeName = upgradeName;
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
			// Applying the same upgrade again does nothing and keeps the item.
			if(Objects.equals(nbt.method_10558("upgrade"), upgradeName)){
				return super.method_7847(stack, user, entity, hand);
			}
			if(Objects.equals("Champion", upgradeName)){
				// The target cannot match here, since its upgrade was just shown to differ from
				// upgradeName.
				for(class_1309 livingEntity : mobsWaveManager.defenders.keySet()) {
					class_2487 defenderNbt = mobsWaveManager.defenders.get(livingEntity);
					if (Objects.equals(defenderNbt.method_10558("upgrade"), "Champion")) {
						// Sends the "champion.warning" key to the user and returns before anything
						// is consumed.
						user.method_7353(class_2561.method_43471("champion.warning"), true);
						return super.method_7847(stack, user, entity, hand);
					}
				}
			}
			// Skipped when the old value is "None" or when method_7337 holds for the user.
			if(!Objects.equals(nbt.method_10558("upgrade"), "None") && !user.method_7337()){
				// Every entry of upgradeList must be an Upgrade or the cast throws; only the first
				// name match drops an item.
				for(class_1792 item : ModItems.upgradeList){
					Upgrade upgrade = (Upgrade) item;
					if(Objects.equals(upgrade.upgradeName, nbt.method_10558("upgrade"))){
						world.method_8649(new class_1542(world, entity.method_23317(), entity.method_23318(),entity.method_23321(), new class_1799(item)));
						break;
					}
				}
			}
			// Changes the record inside the map in place.
			nbt.method_10582("upgrade", upgradeName);
			// Builds the name from the "upgrade" key with the translated upgradeName as its
			// argument, styled with class_124.field_1060.
			entity.method_5665(class_2561.method_43469("upgrade", class_2561.method_43471(upgradeName).method_10862(class_2583.field_24360.method_10977(class_124.field_1060))));
			entity.method_5880(false);
			world.method_43128(null, user.method_23317(), user.method_23318(), user.method_23321(), class_3417.field_15191, class_3419.field_15256, 1.3f, 1.0f);
			// Consumed only once the upgrade has been applied.
			if(!user.method_7337()){
				stack.method_7934(1);
			}
		}
		return super.method_7847(stack, user, entity, hand);
	}
}

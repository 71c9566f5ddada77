/*
 * Ends a defence round when this item is used on the one entity stored as the wave manager's
 * sheep. It reads the shared MobsWaveManager from the world through PersistentStateGetter. It
 * applies the same four calls to the sheep and to every key of the defenders map, then sets win so
 * the branch cannot run again. Last, it plays a particle show and a sound at the sheep.
 * spawnParticleShow draws three figures in turn: coloured rings, a rising spiral and a sphere.
 */
package net.velriren.zonedefender.item.custom;

import java.util.Random;

import net.velriren.zonedefender.Objects.MobsWaveManager;
import net.velriren.zonedefender.PersistentStateGetter;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1429;
import net.minecraft.class_1472;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2390;
import net.minecraft.class_2398;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

import org.joml.Vector3f;

public class HeartOfCore extends class_1792 {
	public HeartOfCore(class_1792.class_1793 settings) {
		super(settings);
	}

	@Override
	public class_1269 method_7847(class_1799 stack, class_1657 user, class_1309 entity, class_1268 hand) {
		class_1937 world = user.method_37908();

		// Anything happens only when method_8608 is false and the world key is
		// class_1937.field_25179; every other case falls through to the parent call.
		if (!world.method_8608() && world.method_27983() == class_1937.field_25179) {
			PersistentStateGetter overworldGetter = (PersistentStateGetter)world;
			MobsWaveManager mobsWaveManager = overworldGetter.getMobWaveData((class_3218) world);
			if(!mobsWaveManager.win){
				// Identity comparison, so only the exact object held in mobsWaveManager.sheep
				// qualifies.
				if(entity == mobsWaveManager.sheep){
					stack.method_7934(1);
					class_1472 sheep = (class_1472) entity;
					sheep.method_6012();
					sheep.method_5875(false);
					sheep.method_5977(false);
					sheep.method_5665(null);
					// The cast assumes every key of defenders is a class_1429.
					for(class_1309 livingEntity : mobsWaveManager.defenders.keySet()){
						class_1429 animal = (class_1429)livingEntity;
						animal.method_6012();
						animal.method_5875(false);
						animal.method_5977(false);
						animal.method_5665(null);
					}
					// Checked above, so later uses on the sheep do nothing.
					mobsWaveManager.win = true;
					spawnParticleShow((class_3218) world, entity.method_23317(), entity.method_23318(), entity.method_23321());
					world.method_8396(null,entity.method_24515(), class_3417.field_15195, class_3419.field_15248, 1f, 1f);
				}
			}
		}
		return super.method_7847(stack, user, entity, hand);
	}
	private void spawnParticleShow(class_3218 world, double x, double y, double z) {
		Random random = new Random();

		// Создание нескольких колец частиц с разным цветом
		for (int ring = 0; ring < 10; ring++) {
			// Each ring has 72 points (0 to 355 degrees in steps of 5); with 5 particles per
			// point, the ten rings request 3600 particles.
			for (int i = 0; i < 360; i += 5) {
				double angle = Math.toRadians(i);
				// Ring 0 has radius 0, so its 72 points sit on the centre; ring 9 reaches 22.5.
				double radius = 2.5 * ring;  // Увеличиваем радиус для каждого кольца
				double offsetX = Math.cos(angle) * radius;
				double offsetZ = Math.sin(angle) * radius;

				// Цвет частицы задаётся компонентами от 0 до 1
				class_2390 dustParticle = new class_2390(new Vector3f(random.nextInt(255) / 255.0F, random.nextInt(255) / 255.0F, random.nextInt(255) / 255.0F), 1.5f);

				// Only x and z are offset, so the rings lie flat at height y; nextInt(255) gives
				// each colour channel 0 to 254/255.
				world.method_14199(dustParticle, x + offsetX, y, z + offsetZ, 5, 0.1, 0.1, 0.1, 0.05);
			}
		}

		// Спираль
		for (int i = 0; i < 2000; i += 15) {
			// 134 angles (0 to 1995 in steps of 15), about five and a half turns at radius 1.5.
			double angle = Math.toRadians(i);
			// Rises 0.01 per degree, so the last point is 19.95 above y.
			double height = i * 0.01;
			double radius = 1.5;

			double offsetX = Math.cos(angle) * radius;
			double offsetZ = Math.sin(angle) * radius;

			world.method_14199(class_2398.field_11207, x + offsetX, y + height, z + offsetZ, 3, 0.2, 0.2, 0.2, 0.02);
		}

		// Сфера
		for (int theta = 0; theta <= 180; theta += 10) {
			// theta takes 19 values and phi 24, giving 456 points at radius 2.
			for (int phi = 0; phi < 360; phi += 15) {
				double radTheta = Math.toRadians(theta);
				double radPhi = Math.toRadians(phi);
				double radius = 2.0;

				double offsetX = radius * Math.sin(radTheta) * Math.cos(radPhi);
				double offsetY = radius * Math.sin(radTheta) * Math.sin(radPhi);
				double offsetZ = radius * Math.cos(radTheta);

				world.method_14199(class_2398.field_11248, x + offsetX, y + offsetY, z + offsetZ, 1, 0,0,0,0);
			}
		}
	}
}

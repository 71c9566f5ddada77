/*
 * Builds every item the mod adds and registers it under the "zone-defender" namespace while the
 * class is being set up. The order of the fields is the order of registration and of the log
 * lines. There are three plain components and nine towers, one pig, sheep and cow tower at each of
 * tiers 1, 2 and 3. Each tower gets method_7889(1), and the tier-2 and tier-3 towers also get
 * class_1814 values field_8907 and field_8903.
 */
package net.velriren.zonedefender.item;

import net.velriren.zonedefender.ZoneDefender;
import net.velriren.zonedefender.item.custom.CowTower;
import net.velriren.zonedefender.item.custom.PigTower;
import net.velriren.zonedefender.item.custom.SheepTower;
import net.minecraft.class_1792;
import net.minecraft.class_1814;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public class ModItems {

    public static class_1792 COPPER_COMPONENT = registerItem("copper_component", new class_1792(new class_1792.class_1793()));

    /**
     * The last argument is the tower's tier; copper is 1, reinforced 2 and advanced 3.
     */
    public static class_1792 COPPER_PIG_TOWER = registerItem("copper_pig_tower", new PigTower(new class_1792.class_1793().method_7889(1), 1));

    public static class_1792 REINFORCED_COMPONENT = registerItem("reinforced_component", new class_1792(new class_1792.class_1793()));

    public static class_1792 REINFORCED_PIG_TOWER = registerItem("reinforced_pig_tower", new PigTower(new class_1792.class_1793().method_7889(1).method_7894(class_1814.field_8907), 2));

    public static class_1792 ADVANCED_COMPONENT = registerItem("advanced_component", new class_1792(new class_1792.class_1793()));

    public static class_1792 ADVANCED_PIG_TOWER = registerItem("advanced_pig_tower", new PigTower(new class_1792.class_1793().method_7889(1).method_7894(class_1814.field_8903), 3));

    public static class_1792 COPPER_SHEEP_TOWER = registerItem("copper_sheep_tower", new SheepTower(new class_1792.class_1793().method_7889(1), 1));

    public static class_1792 REINFORCED_SHEEP_TOWER = registerItem("reinforced_sheep_tower", new SheepTower(new class_1792.class_1793().method_7889(1).method_7894(class_1814.field_8907), 2));

    public static class_1792 ADVANCED_SHEEP_TOWER = registerItem("advanced_sheep_tower", new SheepTower(new class_1792.class_1793().method_7889(1).method_7894(class_1814.field_8903), 3));

    public static class_1792 COPPER_COW_TOWER = registerItem("copper_cow_tower", new CowTower(new class_1792.class_1793().method_7889(1), 1));
    public static class_1792 REINFORCED_COW_TOWER = registerItem("reinforced_cow_tower", new CowTower(new class_1792.class_1793().method_7889(1).method_7894(class_1814.field_8907), 2));

    public static class_1792 ADVANCED_COW_TOWER = registerItem("advanced_cow_tower", new CowTower(new class_1792.class_1793().method_7889(1).method_7894(class_1814.field_8903), 3));

    /**
     * Logs the name, then registers the item in class_7923.field_41178 under the id
     * "zone-defender:" plus the name, returning the value that method_10230 returns.
     */
    private static class_1792 registerItem(String name, class_1792 item) {
        ZoneDefender.LOGGER.info("Registering item " + name);
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("zone-defender", name), item);
    }

    /**
     * Only logs, but calling it makes Java set up the class, so all the item fields above are
     * built and registered before it returns.
     */
    public static void registerModItems() {

        ZoneDefender.LOGGER.info("Registering mod items for zone-defender");
    }
}

/*
 * Creates and registers every zone-defender item as a static field, so all registrations run in
 * declaration order when the class is first initialized. Each item goes through registerItem,
 * which puts it in the item registry under the zone-defender namespace and returns the same
 * instance. Towers take a tier from 1 to 3 and an entity class, components and upgrades use plain
 * settings, and higher tiers carry rarity settings. registerModItems must be called afterwards to
 * fill the upgrade and tower lists, which stay empty until then.
 */
package net.velriren.zonedefender.item;

import java.util.ArrayList;
import java.util.List;

import net.velriren.zonedefender.item.custom.HeartOfCore;
import net.velriren.zonedefender.item.custom.Tower;
import net.velriren.zonedefender.item.custom.Upgrade;
import net.velriren.zonedefender.item.custom.Wrench;
import net.minecraft.class_1430;
import net.minecraft.class_1452;
import net.minecraft.class_1472;
import net.minecraft.class_1792;
import net.minecraft.class_1814;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public class ModItems {

    public static class_1792 COPPER_COMPONENT = registerItem("copper_component", new class_1792(new class_1792.class_1793()));
    /**
     * Towers stack to one, and the int argument is the tier: 1 for copper, 2 for reinforced and 3
     * for advanced. Reinforced towers share one rarity value and advanced towers another.
     */
    public static class_1792 COPPER_PIG_TOWER = registerItem("copper_pig_tower", new Tower(new class_1792.class_1793().method_7889(1), 1, class_1452.class));

    public static class_1792 REINFORCED_COMPONENT = registerItem("reinforced_component", new class_1792(new class_1792.class_1793()));
    public static class_1792 REINFORCED_PIG_TOWER = registerItem("reinforced_pig_tower", new Tower(new class_1792.class_1793().method_7889(1).method_7894(class_1814.field_8907), 2, class_1452.class));

    public static class_1792 ADVANCED_COMPONENT = registerItem("advanced_component", new class_1792(new class_1792.class_1793()));
    public static class_1792 ADVANCED_PIG_TOWER = registerItem("advanced_pig_tower", new Tower(new class_1792.class_1793().method_7889(1).method_7894(class_1814.field_8903), 3, class_1452.class));

    public static class_1792 COPPER_SHEEP_TOWER = registerItem("copper_sheep_tower", new Tower(new class_1792.class_1793().method_7889(1), 1, class_1472.class));
    public static class_1792 REINFORCED_SHEEP_TOWER = registerItem("reinforced_sheep_tower", new Tower(new class_1792.class_1793().method_7889(1).method_7894(class_1814.field_8907), 2, class_1472.class));
    public static class_1792 ADVANCED_SHEEP_TOWER = registerItem("advanced_sheep_tower", new Tower(new class_1792.class_1793().method_7889(1).method_7894(class_1814.field_8903), 3, class_1472.class));

    public static class_1792 COPPER_COW_TOWER = registerItem("copper_cow_tower", new Tower(new class_1792.class_1793().method_7889(1), 1, class_1430.class));
    public static class_1792 REINFORCED_COW_TOWER = registerItem("reinforced_cow_tower", new Tower(new class_1792.class_1793().method_7889(1).method_7894(class_1814.field_8907), 2, class_1430.class));
    public static class_1792 ADVANCED_COW_TOWER = registerItem("advanced_cow_tower", new Tower(new class_1792.class_1793().method_7889(1).method_7894(class_1814.field_8903), 3, class_1430.class));


    public static class_1792 UPGRADE_SPEED_UP = registerItem("upgrade_speed_up", new Upgrade(new class_1792.class_1793(), "Speed Up"));
    public static class_1792 UPGRADE_RANGE = registerItem("upgrade_range", new Upgrade(new class_1792.class_1793(), "Range"));
    public static class_1792 UPGRADE_SLOWDOWN = registerItem("upgrade_slowdown", new Upgrade(new class_1792.class_1793(), "Slowdown"));
    public static class_1792 UPGRADE_DURABILITY = registerItem("upgrade_durability", new Upgrade(new class_1792.class_1793(), "Durability"));
    /**
     * Champion is the only upgrade given a rarity setting; the string is the label passed to
     * Upgrade.
     */
    public static class_1792 UPGRADE_CHAMPION = registerItem("upgrade_champion", new Upgrade(new class_1792.class_1793().method_7894(class_1814.field_8903), "Champion"));


    /**
     * Stacks to one and has 64 points of durability.
     */
    public static class_1792 WRENCH = registerItem("wrench", new Wrench(new class_1792.class_1793().method_7889(1).method_7895(64)));

    public static class_1792 PIECE_HEART_OF_CORE = registerItem("piece_heart_of_core", new class_1792(new class_1792.class_1793().method_7889(1).method_7894(class_1814.field_8903)));
    /**
     * Only the heart uses this third rarity value, while its piece is a plain item with the
     * advanced rarity.
     */
    public static class_1792 HEART_OF_CORE = registerItem("heart_of_core", new HeartOfCore(new class_1792.class_1793().method_7889(1).method_7894(class_1814.field_8904)));

    /**
     * Filled only by registerModItems, so a second call would add every item again.
     */
    public static List<class_1792> upgradeList = new ArrayList<>();
    public static List<class_1792> towersList = new ArrayList<>();


    /**
     * Registry keys take the form zone-defender:name, so each name must be unique within this
     * class.
     */
    private static class_1792 registerItem(String name, class_1792 item) {

        return class_2378.method_10230(class_7923.field_41178, class_2960.method_43902("zone-defender", name), item);

    }

    /**
     * Tower order here groups by tier and lists cow, pig and sheep within each tier, which differs
     * from the declaration order; anything that indexes towersList sees this order.
     */
    public static void registerModItems() {
        upgradeList.add(UPGRADE_SPEED_UP);
        upgradeList.add(UPGRADE_RANGE);
        upgradeList.add(UPGRADE_SLOWDOWN);
        upgradeList.add(UPGRADE_DURABILITY);
        upgradeList.add(UPGRADE_CHAMPION);
        towersList.add(COPPER_COW_TOWER);
        towersList.add(COPPER_PIG_TOWER);
        towersList.add(COPPER_SHEEP_TOWER);
        towersList.add(REINFORCED_COW_TOWER);
        towersList.add(REINFORCED_PIG_TOWER);
        towersList.add(REINFORCED_SHEEP_TOWER);
        towersList.add(ADVANCED_COW_TOWER);
        towersList.add(ADVANCED_PIG_TOWER);
        towersList.add(ADVANCED_SHEEP_TOWER);
    }
}

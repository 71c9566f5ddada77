/*
 * Registers the mod's creative item group under "zone-defender:zone_defender_group" while the
 * class is being set up. It uses the copper component as its icon and a translated title, and
 * lists the three components followed by the pig, sheep and cow towers, each as copper, reinforced
 * and advanced.
 */
package net.velriren.zonedefender.item;

import net.velriren.zonedefender.ZoneDefender;
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.minecraft.class_1761;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public class ModItemGroups {
    public static final class_1761 ZONE_DEFENDER_GROUP = class_2378.method_10230(class_7923.field_44687, class_2960.method_60655("zone-defender", "zone_defender_group"),
            FabricItemGroup.builder().method_47320(() -> new class_1799(ModItems.COPPER_COMPONENT)).method_47321(class_2561.method_43471("itemgroup.zone-defender.zone_defender_group"))
            .method_47317((displayContext, entries) -> {
                entries.method_45421(ModItems.COPPER_COMPONENT);

                entries.method_45421(ModItems.REINFORCED_COMPONENT);

                entries.method_45421(ModItems.ADVANCED_COMPONENT);

                entries.method_45421(ModItems.COPPER_PIG_TOWER);

                entries.method_45421(ModItems.REINFORCED_PIG_TOWER);

                entries.method_45421(ModItems.ADVANCED_PIG_TOWER);

                entries.method_45421(ModItems.COPPER_SHEEP_TOWER);

                entries.method_45421(ModItems.REINFORCED_SHEEP_TOWER);

                entries.method_45421(ModItems.ADVANCED_SHEEP_TOWER);

                entries.method_45421(ModItems.COPPER_COW_TOWER);

                entries.method_45421(ModItems.REINFORCED_COW_TOWER);

                entries.method_45421(ModItems.ADVANCED_COW_TOWER);
            }).method_47324());

    /**
     * Only logs, but calling it makes Java set up the class, which runs the registration above.
     */
    public static void registerItemGroups() {
        ZoneDefender.LOGGER.info("Registering item groups for zone-defender");
    }
}

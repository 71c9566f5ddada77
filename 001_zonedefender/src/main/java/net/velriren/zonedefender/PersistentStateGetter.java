/*
 * Interface for fetching three per-world managers, for open chunks, closed chunks and mob waves,
 * each taking the class_3218 world to read from.
 */
package net.velriren.zonedefender;

import net.velriren.zonedefender.Objects.CloseChunkManager;
import net.velriren.zonedefender.Objects.MobsWaveManager;
import net.velriren.zonedefender.Objects.OpenChunkManager;
import net.minecraft.class_3218;

public interface PersistentStateGetter {
    OpenChunkManager getOpenChunkData(class_3218 world);
    CloseChunkManager getCloseChunkData(class_3218 world);
    MobsWaveManager getMobWaveData(class_3218 world);
}

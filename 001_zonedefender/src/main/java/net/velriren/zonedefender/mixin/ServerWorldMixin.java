/*
 * Once the world object is constructed, looks up or creates open- and close-chunk managers under a
 * sanitized per-dimension key and stores them in maps keyed by dimension. Only for the dimension
 * equal to class_1937.field_25179 does it also load or create a MobsWaveManager under the key
 * "wave_data". The PersistentStateGetter methods then return these stored instances.
 */
package net.velriren.zonedefender.mixin;

import java.util.HashMap;
import java.util.Map;

import net.velriren.zonedefender.Objects.CloseChunkManager;
import net.velriren.zonedefender.Objects.MobsWaveManager;
import net.velriren.zonedefender.Objects.OpenChunkManager;
import net.velriren.zonedefender.PersistentStateGetter;
import net.velriren.zonedefender.ZoneDefender;
import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_5321;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3218.class)
public abstract class ServerWorldMixin implements PersistentStateGetter {
    // Add a field to store a map of OpenChunkManager instances, one for each dimension
    private final Map<class_5321<class_1937>, OpenChunkManager> openChunkManagers = new HashMap<>();
    private final Map<class_5321<class_1937>, CloseChunkManager> closeChunkManagers = new HashMap<>();

    private MobsWaveManager mobsWaveManager;

    /**
     * Runs at RETURN so that the world's fields are already set before method_27983 and
     * method_17983 are called.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void onWorldInitialized(CallbackInfo ci) {
        // The cast through Object is needed because the mixin class is not statically a subtype of
        // class_3218.
        class_3218 world = (class_3218) (Object) this;
        class_5321<class_1937> dimension = world.method_27983();

        String dimensionName = cleanDimensionName(world.method_27983().method_29177().toString());

        // method_17924 takes a loader from NBT, a factory for a new instance, and a key, so saved
        // data is reused when present.
        OpenChunkManager openManager = world.method_17983().method_17924(
                nbt -> OpenChunkManager.fromNbt(world, nbt),
                () -> new OpenChunkManager(world),
                "open_chunks_" + dimensionName
        );

        CloseChunkManager closeManager = world.method_17983().method_17924(
                nbt -> CloseChunkManager.fromNbt(world, nbt),
                () -> new CloseChunkManager(world),
                "close_chunks_" + dimensionName
        );


        // This is a reference comparison. Every other dimension leaves mobsWaveManager null.
        if (world.method_27983() == class_1937.field_25179) {
            // Get or create MobsWaveManager
            mobsWaveManager = world.method_17983().method_17924(
                    nbt -> MobsWaveManager.fromNbt(world, nbt),
                    () -> new MobsWaveManager(world),
                    "wave_data"
            );
        }

        ZoneDefender.setWorlds(world);



        openChunkManagers.put(dimension, openManager);
        closeChunkManagers.put(dimension, closeManager);
    }

    /**
     * Replaces each character outside letters, digits, dot, underscore and hyphen, so "mod:my dim"
     * becomes "mod_my_dim".
     */
    private String cleanDimensionName(String dimension) {
        // Replace invalid characters with underscores
        return dimension.replaceAll("[^a-zA-Z0-9._-]", "_");
    }

    @Override
    public OpenChunkManager getOpenChunkData(class_3218 world) {
        // Each instance only stores its own dimension, so passing a world of another dimension
        // yields null.
        return openChunkManagers.get(world.method_27983());
    }

    @Override
    public MobsWaveManager getMobWaveData(class_3218 world) {
        // Ignores its argument and returns this instance's manager, which may be null.
        return mobsWaveManager;
    }

    @Override
    public CloseChunkManager getCloseChunkData(class_3218 world) {
        return closeChunkManagers.get(world.method_27983());
    }
}

/*
 * A network payload that carries a single NBT compound under the id zone-defender:chunk. CODEC
 * writes the compound through the nbt accessor and rebuilds the record with its constructor.
 */
package net.velriren.zonedefender.Objects;

import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record ChunkDataPayLoad(class_2487 nbt) implements class_8710 {
    public static final class_8710.class_9154<ChunkDataPayLoad> ID = new class_8710.class_9154<>(class_2960.method_60655("zone-defender","chunk"));

    public static final class_9139<class_9129, ChunkDataPayLoad> CODEC = class_9139.method_56434(class_9135.field_48556, ChunkDataPayLoad::nbt,ChunkDataPayLoad::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}

/*
 * Represents one opened chunk in one dimension, which can be rebuilt from an NBT compound or
 * written back to one, and which draws its outline while it ticks. Each tick in the matching
 * dimension advances a counter, and every second tick the chunk finds the level's OpenChunkManager
 * through the PersistentStateGetter cast and calls generateParticles. That method asks the same
 * manager which of the four bordering chunks are also open, so walls shared with an open neighbour
 * get no particles.
 */
package net.velriren.zonedefender.Objects;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.velriren.zonedefender.PersistentStateGetter;
import net.velriren.zonedefender.ZoneDefender;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2390;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_5321;

import org.joml.Vector3f;

public class OpenChunk {

    private class_1923 chunkPos;
    private boolean isActive;
    /**
     * isMain is public and also has setMain; neither toNbt nor the NBT constructor touch it, so a
     * chunk rebuilt from NBT starts with false.
     */
    public boolean isMain;
    /**
     * Counts only the ticks seen in this chunk's dimension; it is not saved, so the two-tick
     * rhythm restarts after a reload.
     */
    private int tickCounter = 0;
    public class_5321<?> dimension;

    public OpenChunk(class_1923 chunkPos, boolean isActive, class_5321<?> dimension) {
        this.chunkPos = chunkPos;
        this.isActive = isActive;
        this.dimension = dimension;
    }

    // To load from NBT data
    public OpenChunk(class_2487 nbt) {
        // The dimension is read back through ZoneDefender.stringToDimension, and isMain keeps its
        // default of false.
        this.dimension = ZoneDefender.stringToDimension(nbt.method_10558("Dimension"));
        this.chunkPos = new class_1923(nbt.method_10550("ChunkX"), nbt.method_10550("ChunkZ"));
        this.isActive = nbt.method_10577("IsActive");
    }

    // Use: Save the necessary data to save the state of this object using an NBT Compound
    public class_2487 toNbt(class_2487 nbt) {
        // Writes into the caller's compound and returns that same compound so calls can be
        // chained.
        nbt.method_10569("ChunkX", chunkPos.field_9181);
        nbt.method_10569("ChunkZ", chunkPos.field_9180);
        nbt.method_10556("IsActive", isActive);
        return nbt;
    }


    /**
     * Draws particles on the outer blocks of this chunk for a band of heights around every player
     * in the level; the openChunks argument is not read, since neighbours come from the manager.
     */
    public void generateParticles(class_3218 level, Map<class_1923, List<OpenChunk>> openChunks) {
        PersistentStateGetter persistentStateGetter = (PersistentStateGetter) level;
        OpenChunkManager openChunkManager = persistentStateGetter.getOpenChunkData(level);

        int minX = chunkPos.method_8326();
        int minZ = chunkPos.method_8328();
        int maxX = chunkPos.method_8327();
        int maxZ = chunkPos.method_8329();

        // North is z - 1 and south is z + 1, matching the minZ and maxZ walls skipped below; every
        // lookup uses this chunk's own dimension.
        boolean hasNorthNeighbor = openChunkManager.containsChunk(new class_1923(chunkPos.field_9181, chunkPos.field_9180 - 1), this.dimension);
        boolean hasSouthNeighbor = openChunkManager.containsChunk(new class_1923(chunkPos.field_9181, chunkPos.field_9180 + 1), this.dimension);
        boolean hasWestNeighbor = openChunkManager.containsChunk(new class_1923(chunkPos.field_9181 - 1, chunkPos.field_9180), this.dimension);
        boolean hasEastNeighbor = openChunkManager.containsChunk(new class_1923(chunkPos.field_9181 + 1, chunkPos.field_9180), this.dimension);

        // Takes one height for each player in the level, however far that player is from this
        // chunk.
        List<Double> playerHeights = level.method_18456().stream()
                .map(player -> player.method_19538().field_1351)
                .toList();

        // Shares layers between players: players at Y 64 and 67 cover 59..69 and 62..72, so 14
        // layers are drawn, not 22.
        Set<Integer> processedHeights = new HashSet<>();
        for (double playerHeight : playerHeights) {
            int playerY = (int) Math.round(playerHeight);

            // Eleven layers, from five below to five above the rounded player height.
            for (int y = playerY - 5; y <= playerY + 5; y++) {
                if (!processedHeights.add(y)) continue;

                for (int x = minX; x <= maxX; x++) {
                    for (int z = minZ; z <= maxZ; z++) {
                        // A shared wall drops its whole row or column, corners included, so a
                        // corner is skipped when either of its two walls borders an open chunk.
                        if ((x == minX && hasWestNeighbor) || (x == maxX && hasEastNeighbor) ||
                                (z == minZ && hasNorthNeighbor) || (z == maxZ && hasSouthNeighbor)) continue;

                        // Interior blocks fall through here, so only the perimeter makes
                        // particles.
                        if (x == minX || x == maxX || z == minZ || z == maxZ) {
                            // Spread the particle along the wall it sits on
                            double deltaX = (x == minX || x == maxX) ? 1.0 : 0.0;
                            double deltaZ = (z == minZ || z == maxZ) ? 1.0 : 0.0;

                            // The deltas go in swapped: a west or east wall (fixed x) spreads
                            // along z, a north or south wall spreads along x, and a corner spreads
                            // both ways.
                            level.method_14199(new class_2390(new Vector3f(0, 1, 0), 1.0f), x + 0.5, y + 0.5, z + 0.5, 1, deltaZ, 0.0, deltaX, 0.0);
                        }
                    }
                }
            }
        }
    }


    // Set this chunk's activity
    public void setActive(boolean active) {
        this.isActive = active;
    }

    public void setMain(boolean main) {
        this.isMain = main;
    }

    // Tick event to add functions during ticking
    public void tick(class_1937 level) {
        // Only tick in this chunk's dimension
        if (!Objects.equals(level.method_27983(), this.dimension)) return;

        // With the counter starting at 0, particles are drawn on the 2nd, 4th, 6th ... tick seen
        // in this dimension.
        tickCounter++;
        // Generate particles every 2 ticks
        if (tickCounter % 2 == 0) {
            // Generate particles
            PersistentStateGetter persistentStateGetter = (PersistentStateGetter) level;
            // The cast assumes tick is only called with a server level.
            class_3218 serverLevel = (class_3218) level;
            OpenChunkManager chunkManager = persistentStateGetter.getOpenChunkData(serverLevel);
            // To prevent particles spawning in invalid spots, this chunk checks through the OpenChunkManager
            // To see if the particles will spawn on a chunk border it's neighbour will fill
            Map<class_1923, List<OpenChunk>> openChunksMap = chunkManager.getOpenChunks();
            generateParticles(serverLevel, openChunksMap);
        }
    }

    public class_1923 getChunkPos(){
        return chunkPos;
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean isMain() {
        return isMain;
    }
}

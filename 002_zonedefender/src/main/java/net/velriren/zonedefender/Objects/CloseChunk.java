/*
 * Represents a closed chunk that opens once the items it requests have been dropped inside it. It
 * ticks every fifth tick in its own dimension. On each such tick collectItems takes matching item
 * entities out of the chunk and credits them to itemIn, and generateParticles then outlines the
 * walls at surface height, skipping walls shared with other closed chunks from the
 * CloseChunkManager. When every requested count is met, Open adds this position to the
 * OpenChunkManager. Both maps are saved and loaded as NBT lists.
 */
package net.velriren.zonedefender.Objects;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.velriren.zonedefender.PersistentStateGetter;
import net.velriren.zonedefender.ZoneDefender;
import net.minecraft.class_1542;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_2390;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.class_7923;

import org.joml.Vector3f;

public class CloseChunk {

    private class_1923 chunkPos;
    private boolean isActive;
    public class_5321<?> dimension;

    private int tickCounter = 0;

    /**
     * Required count per item; collectItems only takes items that appear here.
     */
    public Map<class_1792, Integer> chunkRequest = new HashMap<>();
    // Items inside
    public Map<class_1792, Integer> itemIn = new HashMap<>();

    public CloseChunk(class_1923 chunkPos, boolean isActive, class_5321<?> dimension) {
        this.chunkPos = chunkPos;
        this.isActive = isActive;
        this.dimension = dimension;
    }

    // To load from NBT data
    public CloseChunk(class_2487 nbt) {
        // Keys match those written by toNbt; each item list is nested one compound deeper, under
        // ChunkRequest/Request and ChunkItemIn/itemIn.
        this.dimension = ZoneDefender.stringToDimension(nbt.method_10558("Dimension"));
        this.chunkPos = new class_1923(nbt.method_10550("ChunkX"), nbt.method_10550("ChunkZ"));
        this.isActive = nbt.method_10577("IsActive");
        // Type 10 asks for the compound entries written by itemsToNbt.
        itemsFromNbt(nbt.method_10562("ChunkRequest").method_10554("Request", 10), this.chunkRequest);
        itemsFromNbt(nbt.method_10562("ChunkItemIn").method_10554("itemIn", 10), this.itemIn);
    }

    // Use: Save the necessary data to save the state of this object using an NBT Compound
    public class_2487 toNbt(class_2487 nbt) {
        nbt.method_10569("ChunkX", chunkPos.field_9181);
        nbt.method_10569("ChunkZ", chunkPos.field_9180);
        nbt.method_10556("IsActive", isActive);
        // The dimension is stored as its String.valueOf text and read back through
        // ZoneDefender.stringToDimension.
        nbt.method_10582("Dimension", String.valueOf(dimension));
        class_2487 requestNbt = new class_2487();
        requestNbt.method_10566("Request", itemsToNbt(chunkRequest));
        nbt.method_10566("ChunkRequest", requestNbt);
        class_2487 itemInNbt = new class_2487();
        itemInNbt.method_10566("itemIn", itemsToNbt(itemIn));
        nbt.method_10566("ChunkItemIn", itemInNbt);
        return nbt;
    }

    /**
     * Writes each map entry as a compound that holds the item's registry id as a string and its
     * integer Count.
     */
    private static class_2499 itemsToNbt(Map<class_1792, Integer> items) {
        class_2499 list = new class_2499();
        for (Map.Entry<class_1792, Integer> entry : items.entrySet()) {
            class_2487 entryNbt = new class_2487();
            entryNbt.method_10582("Item", class_7923.field_41178.method_10221(entry.getKey()).toString());
            entryNbt.method_10569("Count", entry.getValue());
            list.add(entryNbt);
        }
        return list;
    }

    /**
     * Adds entries into the given map rather than replacing it, so a repeated item id keeps the
     * count of the last one in the list.
     */
    private static void itemsFromNbt(class_2499 list, Map<class_1792, Integer> items) {
        for (int i = 0; i < list.size(); i++) {
            class_2487 entryNbt = list.method_10602(i);
            items.put(class_7923.field_41178.method_10223(class_2960.method_60654(entryNbt.method_10558("Item"))), entryNbt.method_10550("Count"));
        }
    }

    /**
     * Stores the caller's map itself, so later changes the caller makes to that map show up in
     * this chunk.
     */
    public void setChunkRequest(Map<class_1792, Integer> request) {
        this.chunkRequest = request;
    }

    /**
     * Outlines the chunk's perimeter at surface height; the closeChunks argument is not read,
     * since neighbours come from the manager.
     */
    public void generateParticles(class_3218 level, Map<class_1923, List<CloseChunk>> closeChunks) {
        PersistentStateGetter persistentStateGetter = (PersistentStateGetter) level;
        CloseChunkManager closeChunkManager = persistentStateGetter.getCloseChunkData(level);

        int minX = chunkPos.method_8326();
        int minZ = chunkPos.method_8328();
        int maxX = chunkPos.method_8327();
        int maxZ = chunkPos.method_8329();

        boolean hasNorthNeighbor = closeChunkManager.containsChunk(new class_1923(chunkPos.field_9181, chunkPos.field_9180 - 1), this.dimension);
        boolean hasSouthNeighbor = closeChunkManager.containsChunk(new class_1923(chunkPos.field_9181, chunkPos.field_9180 + 1), this.dimension);
        boolean hasWestNeighbor = closeChunkManager.containsChunk(new class_1923(chunkPos.field_9181 - 1, chunkPos.field_9180), this.dimension);
        boolean hasEastNeighbor = closeChunkManager.containsChunk(new class_1923(chunkPos.field_9181 + 1, chunkPos.field_9180), this.dimension);

        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                // The surface height is looked up for every column, including the interior ones
                // that draw nothing.
                int surfaceY = level.method_8624(class_2902.class_2903.field_13197, x, z);

                if ((x == minX && hasWestNeighbor) || (x == maxX && hasEastNeighbor) ||
                        (z == minZ && hasNorthNeighbor) || (z == maxZ && hasSouthNeighbor)) continue;

                if (x == minX || x == maxX || z == minZ || z == maxZ) {
                    // Spread of 0.3 horizontally and 0.5 vertically; a different colour vector
                    // from OpenChunk tells the two kinds of outline apart.
                    level.method_14199(new class_2390(new Vector3f(1, 0, 0), 1.0f), x + 0.5, surfaceY + 0.5, z + 0.5, 1, 0.3, 0.5, 0.3, 0);
                }
            }
        }
    }

    // Open this chunk when done
    public void Open(class_1937 level) {
        // The cast assumes a server level; the position is added with the dimension of the level
        // passed in.
        PersistentStateGetter persistentStateGetter = (PersistentStateGetter) level;
        OpenChunkManager openChunkManager = persistentStateGetter.getOpenChunkData((class_3218) level);

        // Open Chunk
        openChunkManager.addChunk(this.chunkPos, level.method_27983(), false);
    }


    // Set this chunk's activity
    public void setActive(boolean active) {
        this.isActive = active;
    }

    private void collectItems(class_3218 level) {
        // Define the bounds of the chunk to check within
        int minX = chunkPos.method_8326();
        int minZ = chunkPos.method_8328();
        int maxX = chunkPos.method_8327();
        int maxZ = chunkPos.method_8329();
        // The box spans the full world height, and the max bounds get + 1 so the last block row
        // and column are inside it.
        class_238 chunkBox = new class_238(minX, level.method_31607(), minZ, maxX + 1, level.method_31600(), maxZ + 1); // Use full height of world

        // Iterate over all item entities within the chunk box
        for (class_1542 itemEntity : level.method_8390(class_1542.class, chunkBox, entity -> true)) {
            class_1799 itemStack = itemEntity.method_6983();
            class_1792 item = itemStack.method_7909();

            // Check if the item is in the request map
            if (chunkRequest.containsKey(item)) {
                // Calculate the remaining amount needed for this item
                int remainingRequired = chunkRequest.get(item) - itemIn.getOrDefault(item, 0);
                int itemCount = itemStack.method_7947();
                int collectAmount = Math.min(remainingRequired, itemCount);

                // Update the itemIn map
                itemIn.put(item, itemIn.getOrDefault(item, 0) + collectAmount);

                // Remove the collected items from the item stack
                itemStack.method_7934(collectAmount);

                // Remove the item entity if it has been fully collected
                if (itemStack.method_7960()) {
                    // An entity whose whole stack was taken is removed from the world; a partly
                    // used stack stays with its reduced count.
                    itemEntity.method_31472();
                }
                PersistentStateGetter persistentStateGetter = (PersistentStateGetter) level;
                CloseChunkManager closeChunkManager = persistentStateGetter.getCloseChunkData(level);

                // Called on the close-chunk manager once for each matching item entity, whether or
                // not anything was collected.
                closeChunkManager.method_80();

                // If all requested items are collected, open the chunk
                if (chunkRequest.get(item).equals(itemIn.get(item)) && chunkRequest.entrySet().stream().allMatch(entry -> itemIn.getOrDefault(entry.getKey(), 0).equals(entry.getValue()))) {
                    Open(level);
                    // Returning stops the scan, so no further entities are collected once the
                    // chunk opens.
                    return;
                }

            }
        }
    }


    /**
     * The dimension check comes before the counter, so ticks from other dimensions do not advance
     * it.
     */
    public void tick(class_1937 level) {
        if (!Objects.equals(level.method_27983(), this.dimension)) return;
        // Tick even when not active

        // Collect items and spawn particles every 5 ticks
        if (++tickCounter < 5) return;
        // The counter goes 1..4 and returns, then reaches 5 and is reset, so work runs once every
        // five calls.
        tickCounter = 0;
        // Items are collected before particles are drawn, so a chunk that opens on this tick is
        // still outlined this time.
        collectItems((class_3218) level);

        PersistentStateGetter persistentStateGetter = (PersistentStateGetter) level;
        CloseChunkManager chunkManager = persistentStateGetter.getCloseChunkData((class_3218) level);
        Map<class_1923, List<CloseChunk>> closeChunksMap = chunkManager.getCloseChunks();
        generateParticles((class_3218) level, closeChunksMap);
    }

    public class_1923 getChunkPos(){
        return chunkPos;
    }

    public boolean isActive() {
        return isActive;
    }
}

/*
 * Tracks one closed chunk column in one dimension, with a map of item counts it requests and a map
 * of counts delivered so far. tick, when called in the matching dimension, acts on every fifth
 * call: collectItems pulls dropped items lying inside the chunk toward the request, then
 * generateParticles marks the chunk's outer edges. Once every requested count is met, the chunk is
 * registered with the OpenChunkManager and a sound plays. toNbt and the NBT constructor write and
 * read the same keys, so a saved chunk restores its position, flag, dimension and both maps.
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
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5321;
import net.minecraft.class_7923;

import org.joml.Vector3f;

public class CloseChunk {
    private class_1923 chunkPos;
    private boolean isActive;
    /**
     * Counts tick calls since the last collection pass and wraps to 0 on the fifth, so items and
     * particles are handled once per five calls.
     */
    private int tickCounter = 0;
    /**
     * Required count per item; only items present here are taken from the ground, and the chunk
     * opens when itemIn matches every entry.
     */
    public Map<class_1792, Integer> chunkRequest = new HashMap<>();
    /**
     * Delivered count per item, raised by collectItems and never above the matching request when
     * that request started at or above the current count.
     */
    public Map<class_1792, Integer> itemIn = new HashMap<>();
    /**
     * Compared with the world's key in tick, so a chunk only acts while ticked in its own
     * dimension.
     */
    public class_5321<?> dimension;

    public CloseChunk(class_1923 chunkPos, boolean isActive, class_5321<?> dimension) {
        this.chunkPos = chunkPos;
        this.isActive = isActive;
        this.dimension = dimension;
    }

    /**
     * Rebuilds a chunk from the compound written by toNbt; the two maps are filled in place, which
     * relies on the field initializers having created them first.
     */
    public CloseChunk(class_2487 nbt) {
        this.dimension = ZoneDefender.stringToDimension(nbt.method_10558("Dimension"));
        this.chunkPos = new class_1923(nbt.method_10550("ChunkX"), nbt.method_10550("ChunkZ"));
        this.isActive = nbt.method_10577("IsActive");
        // List type 10 asks for compound entries, matching the per-item compounds itemsToNbt
        // writes.
        itemsFromNbt(nbt.method_10562("ChunkRequest").method_10554("Request", 10), this.chunkRequest);
        itemsFromNbt(nbt.method_10562("ChunkItemIn").method_10554("itemIn", 10), this.itemIn);
    }

    /**
     * Writes into the caller's compound and returns it, nesting each item list under its own child
     * compound ("ChunkRequest"/"Request" and "ChunkItemIn"/"itemIn").
     */
    public class_2487 toNbt(class_2487 nbt) {
        nbt.method_10569("ChunkX", this.chunkPos.field_9181);
        nbt.method_10569("ChunkZ", this.chunkPos.field_9180);
        nbt.method_10556("IsActive", this.isActive);
        nbt.method_10582("Dimension", String.valueOf(this.dimension));
        class_2487 requestNbt = new class_2487();
        requestNbt.method_10566("Request", itemsToNbt(this.chunkRequest));
        nbt.method_10566("ChunkRequest", requestNbt);
        class_2487 itemInNbt = new class_2487();
        itemInNbt.method_10566("itemIn", itemsToNbt(this.itemIn));
        nbt.method_10566("ChunkItemIn", itemInNbt);
        return nbt;
    }

    /**
     * Each map entry becomes a compound holding the item's registry id as text under "Item" and
     * its count under "Count".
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
     * Resolves each stored id back through the registry and puts it into the target map; a
     * repeated id keeps the last count read.
     */
    private static void itemsFromNbt(class_2499 list, Map<class_1792, Integer> items) {
        for (int i = 0; i < list.size(); i++) {
            class_2487 entryNbt = list.method_10602(i);
            items.put(class_7923.field_41178.method_10223(class_2960.method_12829(entryNbt.method_10558("Item"))), entryNbt.method_10550("Count"));
        }
    }

    /**
     * Stores the caller's map itself, so later changes to that map are seen by collectItems.
     */
    public void setChunkRequest(Map<class_1792, Integer> request) {
        this.chunkRequest = request;
    }

    /**
     * Emits particles along the chunk's edge columns at surface height, skipping any edge whose
     * neighbour in the same dimension is also a closed chunk, so joined closed chunks show one
     * outline around the group.
     */
    public void generateParticles(class_3218 world, Map<class_1923, List<CloseChunk>> closeChunks) {
        PersistentStateGetter getter = (PersistentStateGetter) world;
        CloseChunkManager closeChunkManager = getter.getCloseChunkData(world);

        int minX = this.chunkPos.method_8326();
        int minZ = this.chunkPos.method_8328();
        int maxX = this.chunkPos.method_8327();
        int maxZ = this.chunkPos.method_8329();

        // Borders shared with neighbouring closed chunks get no particles
        boolean hasNorthNeighbor = closeChunkManager.containsChunk(new class_1923(chunkPos.field_9181, chunkPos.field_9180 - 1), dimension);
        boolean hasSouthNeighbor = closeChunkManager.containsChunk(new class_1923(chunkPos.field_9181, chunkPos.field_9180 + 1), dimension);
        boolean hasWestNeighbor = closeChunkManager.containsChunk(new class_1923(chunkPos.field_9181 - 1, chunkPos.field_9180), dimension);
        boolean hasEastNeighbor = closeChunkManager.containsChunk(new class_1923(chunkPos.field_9181 + 1, chunkPos.field_9180), dimension);

        // Visits every column of the chunk; only those on the border are drawn. With no closed
        // neighbours a 16 by 16 chunk gives 60 edge columns.
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                int surfaceY =
                        world.method_8624(class_2902.class_2903.field_13197, x, z); // Get the surface height

                // A column is skipped if it lies on any shared edge, so a corner on a shared west
                // edge is not drawn even when the north edge is open.
                if (!(x == minX && hasWestNeighbor ||
                        x == maxX && hasEastNeighbor ||
                        z == minZ && hasNorthNeighbor ||
                        z == maxZ && hasSouthNeighbor)) {
                    if (x == minX || x == maxX || z == minZ || z == maxZ) {
                        world.method_14199(new class_2390(new Vector3f(1.0F, 0.0F, 0.0F), 1.0F), x + 0.5, surfaceY + 0.5, z + 0.5, 1, 0.3, 0.5, 0.3, 0.0);
                    }
                }
            }
        }
    }

    /**
     * Adds this position to the open-chunk data for the world's dimension with a false flag; the
     * chunk stays in the close manager.
     */
    public void Open(class_1937 world) {
        PersistentStateGetter getter = (PersistentStateGetter) world;
        OpenChunkManager openChunkManager = getter.getOpenChunkData((class_3218) world);

        openChunkManager.addChunk(this.chunkPos, world.method_27983(), false);
    }

    public void setActive(boolean active) {
        this.isActive = active;
    }

    /**
     * Scans item entities within the chunk's block bounds over the height range given by
     * method_31607 and method_31600, taking from stacks of requested items only as much as is
     * still needed.
     */
    private void collectItems(class_3218 world) {
        int minX = chunkPos.method_8326();
        int minZ = chunkPos.method_8328();
        int maxX = chunkPos.method_8327();
        int maxZ = chunkPos.method_8329();

        // The upper corner is max plus one because the box end is exclusive; without it the last
        // row and column of blocks would be missed.
        class_238 chunkBox = new class_238(minX, world.method_31607(), minZ, maxX + 1, world.method_31600(), maxZ + 1);

        List<class_1542> items = world.method_8390(class_1542.class, chunkBox, entity -> true);

        for (class_1542 itemEntity : items) {
            class_1799 stack = itemEntity.method_6983();
            class_1792 item = stack.method_7909();

            if (this.chunkRequest.containsKey(item)) {
                // Example: request 10, already in 7, stack of 5 gives needed 3, so 3 are collected
                // and 2 stay on the ground.
                int needed = this.chunkRequest.get(item) - this.itemIn.getOrDefault(item, 0);
                int toCollect = Math.min(needed, stack.method_7947());

                this.itemIn.put(item, this.itemIn.getOrDefault(item, 0) + toCollect);
                stack.method_7934(toCollect);

                // An emptied stack's entity is removed; a partly used stack stays in the world.
                if (stack.method_7960()) {
                    itemEntity.method_31472();
                }

                PersistentStateGetter getter = (PersistentStateGetter) world;
                CloseChunkManager closeChunkManager = getter.getCloseChunkData(world);

                closeChunkManager.method_80();

                // Completion needs this item's count to equal its request and every requested item
                // to be met; items never delivered count as 0.
                if (this.chunkRequest.get(item).equals(this.itemIn.get(item)) &&
                        this.chunkRequest.entrySet().stream().allMatch(entry -> this.itemIn.getOrDefault(entry.getKey(), 0).equals(entry.getValue()))) {

                    // Opening happens once here, followed by a sound at the chunk's centre column
                    // surface height.
                    this.Open(world);

                    int x = this.chunkPos.method_33940();
                    int z = this.chunkPos.method_33942();
                        int y = world.method_8624(class_2902.class_2903.field_13197, x, z);

                        System.out.println("Playing sound at: " + x + ", " + y + ", " + z);
                        world.method_43128(null, x, y, z, class_3417.field_14709, class_3419.field_15250, 2.0F, 1.0F);

                    // Stops scanning after the chunk opens so no more items are taken for a
                    // finished request.
                    return;
                }
            }
        }
    }
    /**
     * The casts to class_3218 assume a world of that type whenever the dimension matches.
     */
    public void tick(class_1937 world) {

        if (Objects.equals(world.method_27983(), dimension)) {
            if (++tickCounter >= 5) {
                tickCounter = 0;
                collectItems((class_3218) world);

                PersistentStateGetter getter = (PersistentStateGetter) world;
                CloseChunkManager chunkManager = getter.getCloseChunkData((class_3218) world);

                // Generate particles for closed chunks
                Map<class_1923, List<CloseChunk>> closeChunksMap = chunkManager.getCloseChunks();
                generateParticles((class_3218) world, closeChunksMap);
            }
        }
    }


    public class_1923 getChunkPos() {
        return this.chunkPos;
    }

    public boolean isActive() {
        return this.isActive;
    }
}

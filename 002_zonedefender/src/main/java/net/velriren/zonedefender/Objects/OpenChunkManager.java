/*
 * Keeps a world-wide record of "open" chunks per chunk position and dimension, saves and restores
 * them as compound tags, and keeps a ring of close chunks around them in the CloseChunkManager.
 * Both addChunk and tick reach that manager by casting the world to PersistentStateGetter.
 * addChunk marks a chunk open and puts close chunks beside it. tick runs each open chunk against a
 * player's world, and every tenth call also refills the close-chunk ring and drops close chunks
 * with no open neighbour. openChunks is the shared table; containsChunk counts only active entries
 * in it.
 */
package net.velriren.zonedefender.Objects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.velriren.zonedefender.PersistentStateGetter;
import net.velriren.zonedefender.ZoneDefender;
import net.minecraft.class_1657;
import net.minecraft.class_18;
import net.minecraft.class_1923;
import net.minecraft.class_2350;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_3218;
import net.minecraft.class_4284;
import net.minecraft.class_5321;
import net.minecraft.class_7225;

public class OpenChunkManager extends class_18 {
    /**
     * Each position maps to its entries, normally one per dimension, since addChunk skips a
     * position and dimension that already holds an active entry.
     */
    private final Map<class_1923, List<OpenChunk>> openChunks = new HashMap<>();
    /**
     * Filled by setMain with no duplicate check, so calling setMain twice on one chunk lists it
     * twice.
     */
    public List<OpenChunk> mainChunks = new ArrayList<>();
    private final class_3218 world;
    /**
     * Only updated at the end of tick, so between ticks it holds the active count seen by the last
     * tick.
     */
    public int openChunksCount = 0;
    /**
     * Counts tick calls; tick uses it to run the close-chunk sweep once every 10 calls.
     */
    private int tick = 0;

    public OpenChunkManager(class_3218 world) {
        this.world = world;
        ZoneDefender.LOGGER.info("Created..." + world.method_27983());
    }

    public static class_18.class_8645<OpenChunkManager> getPersistentStateType(class_3218 world) {
        // Supplies a fresh empty manager when no saved data exists, and fromNbt when it does, both
        // bound to the given world.
        return new class_18.class_8645<>(() -> new OpenChunkManager(world), (nbt, registryLookup) -> fromNbt(world, nbt), class_4284.field_45081);
    }

    private void putChunk(class_1923 chunkPos, OpenChunk openChunk) {
        // Builds a new list from any existing one and puts it back in the map, so lists read from
        // the map earlier are not changed by this call.
        List<OpenChunk> openChunkList = new ArrayList<>(openChunks.getOrDefault(chunkPos, new ArrayList<>()));
        openChunkList.add(openChunk);
        openChunks.put(chunkPos, openChunkList);
    }

    public static OpenChunkManager fromNbt(class_3218 world, class_2487 nbt) {
        OpenChunkManager openChunkManager = new OpenChunkManager(world);
        // Reads the "OpenChunks" list; the 10 asks for compound entries, matching what method_75
        // writes.
        class_2499 nbtList = nbt.method_10554("OpenChunks", 10);

        for (int i = 0; i < nbtList.size(); i++) {
            class_2487 chunkNbt = nbtList.method_10602(i);
            class_1923 chunkPos = new class_1923(chunkNbt.method_10550("ChunkX"), chunkNbt.method_10550("ChunkZ"));
            // The dimension is rebuilt by ZoneDefender.stringToDimension from the text that
            // method_75 stores with String.valueOf.
            OpenChunk openChunk = new OpenChunk(chunkPos, chunkNbt.method_10577("IsActive"), ZoneDefender.stringToDimension(chunkNbt.method_10558("Dimension")));

            // Saved main chunks go back into mainChunks before being stored, so the main list
            // survives a reload.
            if(chunkNbt.method_10577("IsMain")) {
                openChunkManager.setMain(openChunk);
            }

            openChunkManager.putChunk(chunkPos, openChunk);
        }
        return openChunkManager;
    }

    /**
     * Writes one compound per entry in every list, inactive ones included, with position, active
     * flag, main flag and dimension text, under "OpenChunks" in the given tag.
     */
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registryLookup) {
        class_2499 nbtList = new class_2499();

        for (List<OpenChunk> list : openChunks.values()) {
            for (OpenChunk openChunk : list) {
                class_2487 chunkNbt = new class_2487();
                chunkNbt.method_10569("ChunkX", openChunk.getChunkPos().field_9181);
                chunkNbt.method_10569("ChunkZ", openChunk.getChunkPos().field_9180);
                chunkNbt.method_10556("IsActive", openChunk.isActive());
                chunkNbt.method_10556("IsMain", openChunk.isMain());
                chunkNbt.method_10582("Dimension", String.valueOf(openChunk.dimension));
                nbtList.add(chunkNbt);
            }
        }

        nbt.method_10566("OpenChunks", nbtList);
        return nbt;
    }

    /**
     * Removes only the first entry at this position whose dimension equals the given one; it does
     * nothing if the position is unknown or no dimension matches. Close chunks around it are not
     * touched here.
     */
    public void removeChunk(class_1923 chunkPos, class_5321<?> dimension) {
        List<OpenChunk> list = openChunks.get(chunkPos);
        if (list == null) {
            return;
        }
        OpenChunk chunk = null;

        for (OpenChunk openChunk : list) {
            if (Objects.equals(openChunk.dimension, dimension)) {
                chunk = openChunk;
                break;
            }
        }

        if (chunk != null) {
            // Setting the chunk inactive first means any other holder of this object sees it as
            // closed.
            chunk.setActive(false);
            list.remove(chunk);
            if (list.isEmpty()) {
                // Drops the key once its last entry is gone, so empty lists never stay in the map.
                openChunks.remove(chunkPos);
            }
            mainChunks.remove(chunk);
            method_80();
        }
    }


    /**
     * Returns the new chunk, or null when an active open chunk already exists at this position and
     * dimension. In that case nothing else is added, but a close chunk at the spot is still
     * removed.
     */
    public OpenChunk addChunk(class_1923 chunkPos, class_5321<?> dimension, boolean main) {
        ZoneDefender.LOGGER.info("Ad");

        OpenChunk openChunk = null;

        // The world must implement PersistentStateGetter, or this cast throws ClassCastException.
        PersistentStateGetter getter = (PersistentStateGetter) world;
        CloseChunkManager closeChunkManager = getter.getCloseChunkData(world);
        ZoneDefender.LOGGER.info("world dimension : " + world.method_27983());

        // The position stops being a close chunk before it becomes open, so it is never held by
        // both managers.
        if(closeChunkManager.containsChunk(chunkPos, dimension)) {
            closeChunkManager.removeChunk(chunkPos, dimension);
        }

        if (!containsChunk(chunkPos, dimension)) {
            openChunk = new OpenChunk(chunkPos, true, dimension);
            if(main) {
                setMain(openChunk);
            }
            putChunk(chunkPos, openChunk);
            method_80();

            // Surround the new open chunk with close chunks
            for (class_2350 direction : class_2350.class_2353.field_11062) {
                // For example, a chunk at (3, -2) and a direction with offsets (1, 0) give the
                // neighbour (4, -2).
                class_1923 neighborPos = new class_1923(chunkPos.field_9181 + direction.method_10148(), chunkPos.field_9180 + direction.method_10165());

                // Neighbours that are already open or already close are left alone, so no close
                // chunk is added twice.
                if (!containsChunk(neighborPos, dimension) && !closeChunkManager.containsChunk(neighborPos, dimension)) {
                    closeChunkManager.addChunk(neighborPos, dimension);
                }
            }
        }

        return openChunk;
    }



    public boolean containsChunk(class_1923 chunkPos, class_5321<?> dimension) {
        for (List<OpenChunk> list : openChunks.values()) {
            for (OpenChunk openChunk : list) {
                if (openChunk.getChunkPos().equals(chunkPos) && Objects.equals(openChunk.dimension, dimension) && openChunk.isActive()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setMain(OpenChunk openChunk) {
        openChunk.setMain(true);
        mainChunks.add(openChunk);
    }

    public void tick() {
        this.tick++;
        int currentChunksCount = 0;
        // Loops over a copy of the map, so the table can be changed during the loop without
        // breaking it.
        Map<class_1923, List<OpenChunk>> openChunksCopy = new HashMap<>(openChunks);

        for (List<OpenChunk> openChunkList : openChunksCopy.values()) {
            for (OpenChunk openChunk : openChunkList) {
                if (openChunk.isActive()) {
                    currentChunksCount++;

                    class_1657 playerForChunk = null;
                    // If several players match, the last one in the list wins, and the chunk is
                    // ticked with that player's world.
                    for (class_1657 playerEntity : this.world.method_18456()) {
                        if (playerEntity.method_37908().method_27983() == openChunk.dimension) {
                            playerForChunk = playerEntity;
                        }
                    }

                    // If no player is in the chunk's dimension, it is not ticked but still counted
                    // as active.
                    if (playerForChunk != null) {
                        openChunk.tick(playerForChunk.method_37908());
                    }

                    class_5321<?> dimension = openChunk.dimension;

                    // Every 10 ticks, refresh the ring of close chunks and drop those with no open neighbour
                    if (this.tick % 10 == 0) {
                        PersistentStateGetter getter = (PersistentStateGetter) world;
                        CloseChunkManager closeChunkManager = getter.getCloseChunkData(world);

                        // Looping over a copy keeps the close chunks added just below, and the
                        // removals at the end, from changing the map being read.
                        Map<class_1923, List<CloseChunk>> closeChunks = new HashMap<>(closeChunkManager.getCloseChunks());

                        class_1923 chunkPos = openChunk.getChunkPos();

                        for (class_2350 direction : class_2350.class_2353.field_11062) {
                            class_1923 neighborPos = new class_1923(chunkPos.field_9181 + direction.method_10148(), chunkPos.field_9180 + direction.method_10165());

                            if (!containsChunk(neighborPos, dimension) && !closeChunkManager.containsChunk(neighborPos, dimension)) {
                                closeChunkManager.addChunk(neighborPos, openChunk.dimension);
                            }
                        }

                        // Removals are gathered first and done after the scan, so the lists are
                        // not changed while they are read.
                        List<CloseChunk> chunksToRemove = new ArrayList<>();

                        for (List<CloseChunk> closeChunkList : closeChunks.values()) {
                            for (CloseChunk closeChunk : closeChunkList) {
                                if (closeChunk.isActive()) {
                                    class_1923 closeChunkPos = closeChunk.getChunkPos();

                                    boolean hasActiveNeighbor = false;
                                    for (class_2350 direction : class_2350.class_2353.field_11062) {
                                        class_1923 neighborPos = new class_1923(closeChunkPos.field_9181 + direction.method_10148(), closeChunkPos.field_9180 + direction.method_10165());

                                        // A close chunk is kept only if an active open chunk in
                                        // its own dimension lies next to it.
                                        if (containsChunk(neighborPos, closeChunk.dimension)) {
                                            hasActiveNeighbor = true;
                                            break;
                                        }
                                    }

                                    if (!hasActiveNeighbor) {
                                        closeChunk.setActive(false);
                                        chunksToRemove.add(closeChunk);
                                    }
                                }
                            }
                        }

                        for (CloseChunk chunkToRemove : chunksToRemove) {
                            closeChunkManager.removeChunk(chunkToRemove.getChunkPos(), chunkToRemove.dimension);
                            closeChunkManager.method_80();
                        }
                    }
                }
            }
        }

        this.openChunksCount = currentChunksCount;
    }

    public int getOpenChunksCount() {
        return this.openChunksCount;
    }

    public void clearAll() {
        // Each chunk is set inactive before the table is emptied, so other holders of these
        // objects also see them as closed.
        for (List<OpenChunk> list : openChunks.values()) {
            for (OpenChunk openChunk : list) {
                openChunk.setActive(false);
            }
        }

        openChunks.clear();
        method_80();
    }

    public Map<class_1923, List<OpenChunk>> getOpenChunks() {
        return openChunks;
    }

    public class_3218 getWorld() {
        return world;
    }
}

/*
 * Client side of the mod: it keeps the latest snapshot of closed and open chunks sent by the
 * server and draws each closed chunk's item request as floating text. Packets arrive through a
 * global receiver and are handed to the client thread, where handleChunkData replaces both maps
 * and reads the defeat counter and win flag. Each frame, renderChunkRequestText draws on every
 * wall of a closed chunk that faces an active open chunk in the player's dimension, using
 * generateTextForChunk for the wording. Drawing stops once the defeat counter reaches 90 or the
 * win flag is set.
 */
package net.velriren.zonedefender;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.velriren.zonedefender.Objects.ZoneDefenderNetworkingConstants;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_1923;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4587;
import net.minecraft.class_5321;
import net.minecraft.class_638;
import net.minecraft.class_7833;
import net.minecraft.class_7923;

@Environment(EnvType.CLIENT)
public class ZoneDefenderClient implements ClientModInitializer {
    /**
     * Snapshot entries keyed by chunk position; a list is kept because entries from different
     * dimensions can share the same X and Z.
     */
    private Map<class_1923, List<class_2487>> closeChunks = new HashMap<>();
    private Map<class_1923, List<class_2487>> openChunks = new HashMap<>();
    /**
     * Copied from the "dA" key of each packet; the renderer draws nothing once it is 90 or more.
     */
    private int defeatAnimation = 0;
    private boolean win = false;

    @Override
    public void onInitializeClient() {
        // The render hook and the receiver share the maps; both run on the client thread because
        // packet handling is deferred with execute.
        WorldRenderEvents.LAST.register(this::renderChunkRequestText);

        ClientPlayNetworking.registerGlobalReceiver(ZoneDefenderNetworkingConstants.CLIENT_ID, (client, handler, buf, responseSender) -> {
            // The payload is read as NBT on the network thread and only the parsed compound is
            // passed to the client thread.
            class_2487 nbt = buf.method_10798();
            client.execute(() -> handleChunkData(client, nbt));
        });
    }

    /**
     * Each packet replaces the whole snapshot, so chunks left out of a packet disappear on the
     * client. Entries typed "close" go to closeChunks; any other type, or a missing one, goes to
     * openChunks.
     */
    private void handleChunkData(class_310 client, class_2487 nbt) {
        class_2487 chunks = nbt.method_10562("chunks");
        closeChunks.clear();
        openChunks.clear();

        for (String key : chunks.method_10541()) {
            class_2487 chunkNbt = chunks.method_10562(key);
            class_1923 chunkPos = new class_1923(chunkNbt.method_10550("X"), chunkNbt.method_10550("Z"));

            String type = chunkNbt.method_10558("type");
            Map<class_1923, List<class_2487>> targetMap = "close".equals(type) ? closeChunks : openChunks;
            List<class_2487> chunkDataList = targetMap.computeIfAbsent(chunkPos, k -> new ArrayList<>());
            chunkDataList.add(chunkNbt);
        }

        defeatAnimation = nbt.method_10550("dA");
        win = nbt.method_10577("win");
    }

    /**
     * Checks only the open snapshot, and only entries marked active, matching both position and
     * dimension.
     */
    public boolean containsChunk(class_1923 chunkPos, class_5321<?> dimension) {
        for (List<class_2487> list : openChunks.values()) {
            for (class_2487 nbt : list) {
                if (new class_1923(nbt.method_10550("X"), nbt.method_10550("Z")).equals(chunkPos) &&
                        Objects.equals(ZoneDefender.stringToDimension(nbt.method_10558("dimension")), dimension) &&
                        nbt.method_10577("isActive")) {
                    return true;
                }
            }
        }
        return false;
    }

    private void renderChunkRequestText(WorldRenderContext context) {
        if (class_310.method_1551().field_1687 == null) {
            return;
        }

        class_310 client = class_310.method_1551();
        class_638 world = client.field_1687;

        // Text rendering ends for the rest of the session state once a loss animation has
        // progressed far enough or a win was reported.
        if (defeatAnimation >= 90 || win) {
            return;
        }

        class_327 textRenderer = client.field_1772;
        class_243 cameraPos = context.camera().method_19326();
        class_4587 matrices = context.matrixStack();

        try {
            // Iterates over a copy of the value collection, so the loop does not run over the live
            // collection that handleChunkData rebuilds.
            for (List<class_2487> list : new ArrayList<>(closeChunks.values())) {
                for (class_2487 nbt : list) {

                    assert client.field_1724 != null;
                    if (ZoneDefender.stringToDimension(nbt.method_10558("dimension")) != client.field_1724.method_37908().method_27983()) {
                        continue;
                    }

                    class_1923 chunkPos = new class_1923(nbt.method_10550("X"), nbt.method_10550("Z"));
                    // Text is drawn two blocks above the player's feet, so it follows the player's
                    // height rather than the terrain.
                    double playerY = client.field_1724.method_23318() + 2;


                    // A label is drawn only on walls bordering an active open chunk, which is
                    // where a player would stand to read it.
                    boolean hasOpenNorth = containsChunk(new class_1923(chunkPos.field_9181, chunkPos.field_9180 - 1),
                            world.method_27983());
                    boolean hasOpenSouth = containsChunk(new class_1923(chunkPos.field_9181, chunkPos.field_9180 + 1),
                            world.method_27983());
                    boolean hasOpenWest = containsChunk(new class_1923(chunkPos.field_9181 - 1, chunkPos.field_9180),
                            world.method_27983());
                    boolean hasOpenEast = containsChunk(new class_1923(chunkPos.field_9181 + 1, chunkPos.field_9180),
                            world.method_27983());

                    if (hasOpenNorth) drawTextOnWall(context, matrices, textRenderer, cameraPos, chunkPos, playerY, "north", nbt);
                    if (hasOpenSouth) drawTextOnWall(context, matrices, textRenderer, cameraPos, chunkPos, playerY, "south", nbt);
                    if (hasOpenWest) drawTextOnWall(context, matrices, textRenderer, cameraPos, chunkPos, playerY, "west", nbt);
                    if (hasOpenEast) drawTextOnWall(context, matrices, textRenderer, cameraPos, chunkPos, playerY, "east", nbt);
                }
            }
        }
        catch (Exception e) {
            // Ignore exceptions
        }


    }

    /**
     * Places the text at the middle of the chosen wall, turns it to face out of the chunk and
     * draws one line per request entry. Example: a chunk with min corner (32, -16) gives centre
     * (40, -8); its north label sits at (40, y, -16) and its east label at (47, y, -8).
     */
    private void drawTextOnWall(WorldRenderContext context, class_4587 matrices, class_327 textRenderer, class_243 cameraPos, class_1923 chunkPos, double centerY, String wall, class_2487 nbt) {
        double centerX = chunkPos.method_8326() + 8;
        double centerZ = chunkPos.method_8328() + 8;
        double posX = centerX, posZ = centerZ;

        switch (wall) {
            case "north" -> posZ = chunkPos.method_8328();
            case "south" -> posZ = chunkPos.method_8328() + 15;
            case "west" -> posX = chunkPos.method_8326();
            case "east" -> posX = chunkPos.method_8326() + 15;
        }

        double distance = Math.sqrt(Math.pow(posX - cameraPos.field_1352, 2) + Math.pow(centerY - cameraPos.field_1351, 2) + Math.pow(posZ - cameraPos.field_1350, 2));
        // Labels farther than 30 blocks from the camera are skipped before any matrix work.
        if (distance > 30) return;

        double offsetX = posX - cameraPos.field_1352;
        final double baseY = centerY - cameraPos.field_1351;
        final String text = generateTextForChunk(nbt);
        final double textHeight = calculateTextHeight(textRenderer, text, 0.05f);
        // Raises the block by its scaled height minus one: three lines give 3 × 9 × 0.05 = 1.35,
        // so the text starts 0.35 above centreY.
        final double offsetY = baseY + textHeight - 1;
        double offsetZ = posZ - cameraPos.field_1350;

        matrices.method_22903();
        matrices.method_22904(offsetX, offsetY, offsetZ);

        switch (wall) {
            case "north" -> matrices.method_22907(class_7833.field_40716.rotationDegrees(0));
            case "south" -> matrices.method_22907(class_7833.field_40716.rotationDegrees(180));
            case "west" -> matrices.method_22907(class_7833.field_40716.rotationDegrees(90));
            case "east" -> matrices.method_22907(class_7833.field_40716.rotationDegrees(-90));
        }

        // Negative X and Y scale flips the screen-space text so it reads upright in the world;
        // 0.05 makes one text unit 1/20 of a block, so line spacing of 10 equals half a block.
        matrices.method_22905(-0.05f, -0.05f, 0.05f);
        RenderSystem.enableBlend();

        String[] lines = text.split("\n");

        for (int i = 0; i < lines.length; i++) {
            // Each line is shifted left by half its width so it is centred on the wall point.
            textRenderer.method_27521(lines[i], -textRenderer.method_1727(lines[i]) / 2f, i * 10, 0xFFFFFF,
                    false, matrices.method_23760().method_23761(), context.consumers(),
                    class_327.class_6415.field_33993, 0, 0xF000F0);
        }

        RenderSystem.disableBlend();
        matrices.method_22909();
    }

    /**
     * Height in blocks is line count × 9 × scale.
     */
    private double calculateTextHeight(class_327 textRenderer, String text, float scale) {
        String[] lines = text.split("\n");
        int lineHeight = 9;
        return lines.length * lineHeight * scale;
    }


    /**
     * Reads pairs "item_0"/"value_0", "item_1"/"value_1" and so on until the first missing item
     * key, so a gap in numbering ends the list. Entries that resolve to class_1802.field_8162 are
     * dropped.
     */
    public static Map<class_1792, Integer> nbtToMap(class_2487 nbt) {
        Map<class_1792, Integer> map = new HashMap<>();
        int index = 0;

        while (nbt.method_10545("item_" + index)) {
            String itemId = nbt.method_10558("item_" + index);
            class_1792 item = class_7923.field_41178.method_10223(class_2960.method_12829(itemId));
            int value = nbt.method_10550("value_" + index);

            if (item != class_1802.field_8162) {
                map.put(item, value);
            }
            index++;
        }

        return map;
    }


    /**
     * Starts with the translated "chunk.requests" heading, then adds one line per requested item
     * with its name and "chunk.progress" filled with collected and required counts; items not yet
     * delivered show 0. Line order follows the map's iteration order.
     */
    private String generateTextForChunk(class_2487 nbt) {
        StringBuilder builder = new StringBuilder(class_2561.method_43471("chunk.requests").getString());

        for (Map.Entry<class_1792, Integer> entry : nbtToMap(nbt.method_10562("request")).entrySet()) {
            class_1792 item = entry.getKey();
            int required = entry.getValue();
            int collected = nbtToMap(nbt.method_10562("itemIn")).getOrDefault(item, 0);

            builder.append("\n")
                    .append(item.method_7848().getString())
                    .append(": ")
                    .append(class_2561.method_43469("chunk.progress", collected, required).getString());
        }

        return builder.toString();
    }
}

/*
 * Client side of the mod. It keeps the latest chunk list sent by the server and draws each closed
 * chunk's item requests as floating text on its walls. The payload receiver hands each
 * ChunkDataPayLoad to the client thread, where handleChunkData replaces both maps, sorting entries
 * by their type field. A render hook then runs every frame and, for every closed chunk in the
 * player's dimension, draws the request list on each wall that borders an active open chunk, using
 * containsChunk to check the neighbours.
 */
package net.velriren.zonedefender;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.velriren.zonedefender.Objects.ChunkDataPayLoad;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1792;
import net.minecraft.class_1923;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4587;
import net.minecraft.class_5321;
import net.minecraft.class_638;
import net.minecraft.class_7833;

@Environment(EnvType.CLIENT)
public class ZoneDefenderClient implements ClientModInitializer {
    /**
     * Static maps keyed by chunk position; one position can hold several compounds, such as the
     * same coordinates in different dimensions.
     */
    private static Map<class_1923, List<class_2487>> closeChunks = new HashMap<>();
    private static Map<class_1923, List<class_2487>> openChunks = new HashMap<>();
    /**
     * Read from the payload's dA value; once it reaches 90 the render hook draws no text.
     */
    private static int defeatAnimation = 0;

    @Override
    public void onInitializeClient() {
        // Render the chunk request text every frame
        WorldRenderEvents.LAST.register(this::renderChunkRequestText);

        // Runs handleChunkData on the client thread, so the maps are changed on the same thread
        // that renders from them.
        ClientPlayNetworking.registerGlobalReceiver(ChunkDataPayLoad.ID, (payload, context) ->
                context.client().execute(() -> handleChunkData(context.client(),payload))
        );
    }

    private static void handleChunkData(class_310 client, ChunkDataPayLoad payload) {
        class_2487 nbt = payload.nbt();
        // Parse the compound back into the chunk data
        class_2487 chunks = nbt.method_10562("chunks");
        // Each payload is a full snapshot, so chunks it leaves out disappear from the client.
        closeChunks.clear();
        openChunks.clear();
        for (String key : chunks.method_10541()) {
            // Extract compound for chunk
            class_2487 nbtCompound = chunks.method_10562(key);

            // Decode the type and coordinates for each chunk
            class_1923 chunkPos = new class_1923(nbtCompound.method_10550("X"), nbtCompound.method_10550("Z"));
            // Only the exact string close selects closeChunks; any other value, including a
            // missing type, goes to openChunks.
            String type = nbtCompound.method_10558("type");

            // Select the map based on the type
            Map<class_1923,List<class_2487>> targetMap = "close".equals(type) ? closeChunks : openChunks;

            // Retrieve the existing list or create a new one if absent
            List<class_2487> chunkDataList = targetMap.computeIfAbsent(chunkPos, k -> new ArrayList<>());

            // Add this compound to the list
            chunkDataList.add(nbtCompound);
        }
        defeatAnimation = nbt.method_10550("dA");
    }

    /**
     * Scans every open entry one by one and needs position, dimension and a true isActive to all
     * match; inactive open chunks count as absent.
     */
    public boolean containsChunk(class_1923 chunkPos, class_5321<?> dimension) {
        for (List<class_2487> openChunkList : openChunks.values()) {
            for (class_2487 chunkNbt : openChunkList) {
                // Extract the chunk position from NBT and check if it matches
                if (new class_1923(chunkNbt.method_10550("X"), chunkNbt.method_10550("Z")).equals(chunkPos) &&
                        Objects.equals(ZoneDefender.stringToDimension(chunkNbt.method_10558("dimension")), dimension) &&
                        chunkNbt.method_10577("isActive")) {
                    return true;
                }
            }
        }
        return false;
    }

    private void renderChunkRequestText(WorldRenderContext context){
        // Nothing is drawn until a client level exists.
        if (class_310.method_1551().field_1687 == null) {
            return; // Early return if no level to satisfy nullness checker
        }
        class_310 client = class_310.method_1551();


        class_638 level = client.field_1687;
        if(defeatAnimation>=90) return;
        class_327 textRenderer = client.field_1772;
        class_243 cameraPos = context.camera().method_19326();
        class_4587 matrices = context.matrixStack();
        try {
            // Iterates over a copy of the map's values, so the outer loop does not run over the
            // map's own values view while the text is drawn.
            for (List<class_2487> nbtList : new ArrayList<>(closeChunks.values())) {
                for (class_2487 nbt : nbtList) {
                    assert client.field_1724 != null;
                    // Skips close chunks whose dimension key differs from the player's current
                    // dimension.
                    if(ZoneDefender.stringToDimension(nbt.method_10558("dimension")) != client.field_1724.method_37908().method_27983()) continue;

                    class_1923 chunkPos = new class_1923(nbt.method_10550("X"), nbt.method_10550("Z"));

                    // Text is anchored two blocks above the player's feet, so it follows the
                    // player's height.
                    double playerY = client.field_1724.method_23318() + 2;

                    // Text appears only on walls facing an active open neighbour, the side from
                    // which players can reach the chunk.
                    boolean hasOpenNorth = containsChunk(new class_1923(chunkPos.field_9181, chunkPos.field_9180 - 1), level.method_27983());
                    boolean hasOpenSouth = containsChunk(new class_1923(chunkPos.field_9181, chunkPos.field_9180 + 1), level.method_27983());
                    boolean hasOpenWest = containsChunk(new class_1923(chunkPos.field_9181 - 1, chunkPos.field_9180), level.method_27983());
                    boolean hasOpenEast = containsChunk(new class_1923(chunkPos.field_9181 + 1, chunkPos.field_9180), level.method_27983());

                    if (hasOpenNorth) drawTextOnWall(context, matrices, textRenderer, cameraPos, chunkPos, playerY, "north", nbt);
                    if (hasOpenSouth) drawTextOnWall(context, matrices, textRenderer, cameraPos, chunkPos, playerY, "south", nbt);
                    if (hasOpenWest) drawTextOnWall(context, matrices, textRenderer, cameraPos, chunkPos, playerY, "west", nbt);
                    if (hasOpenEast) drawTextOnWall(context, matrices, textRenderer, cameraPos, chunkPos, playerY, "east", nbt);
                }
            }
        } catch (Exception e) {
            ZoneDefender.LOGGER.error("Render error: ", e);
        }
    }

    /**
     * Places the text at the middle of one wall, facing outward, skipping walls more than 40
     * blocks from the camera.
     */
    private void drawTextOnWall(WorldRenderContext context, class_4587 matrices, class_327 textRenderer, class_243 cameraPos,
                                class_1923 chunkPos, double centerY, String wall, class_2487 nbt) {
        // Example: a chunk with min X 32 and min Z -16 has its centre at (40, -8); the north wall
        // is at Z -16 and the east wall at X 47.
        double centerX = chunkPos.method_8326() + 8.0;
        double centerZ = chunkPos.method_8328() + 8.0;

        double posX = centerX, posZ = centerZ;
        switch (wall) {
            case "north" -> posZ = chunkPos.method_8328();  // Z is at the north wall
            case "south" -> posZ = chunkPos.method_8328() + 15;  // Z is at the south wall
            case "west" -> posX = chunkPos.method_8326();  // X is at the west wall
            case "east" -> posX = chunkPos.method_8326() + 15;  // X is at the east wall
        }

        double distance = Math.sqrt(Math.pow(posX - cameraPos.field_1352, 2) + Math.pow(centerY - cameraPos.field_1351, 2) + Math.pow(posZ - cameraPos.field_1350, 2));
        // Distance is measured from the camera to the wall's anchor point, using the player-based
        // height.
        if (distance > 40.0) return;

        double offsetX = posX - cameraPos.field_1352;
        double baseY = centerY - cameraPos.field_1351;
        String text = generateTextForChunk(nbt);
        double textHeight = calculateTextHeight(textRenderer, text, 0.05f);
        // Example: a header plus two items is 3 lines, 3 * 9 * 0.05 = 1.35, so offsetY is baseY +
        // 0.35 and taller text starts higher.
        double offsetY = baseY + textHeight - 1;
        double offsetZ = posZ - cameraPos.field_1350;

        matrices.method_22903();
        // Translates relative to the camera, because the world render context draws in
        // camera-relative space.
        matrices.method_22904(offsetX, offsetY, offsetZ);

        // Turns the text so it lines up with the chosen wall; push and pop keep these changes
        // local to this call.
        switch (wall) {
            case "north" -> matrices.method_22907(class_7833.field_40716.rotationDegrees(0));
            case "south" -> matrices.method_22907(class_7833.field_40716.rotationDegrees(180));
            case "west" -> matrices.method_22907(class_7833.field_40716.rotationDegrees(90));
            case "east" -> matrices.method_22907(class_7833.field_40716.rotationDegrees(-90));
        }

        // Adjust text scale
        matrices.method_22905(-0.05f, -0.05f, 0.05f);

        // Enable blending for transparency
        RenderSystem.enableBlend();

        // Split the text into lines and render each line
        String[] lines = text.split("\n"); // Split by newline character
        // Each line is centred on the anchor by shifting left half its width and is placed 10
        // units below the one before it, in scaled units.
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];

            // Render the text
            textRenderer.method_27521(
                    line,
                    -textRenderer.method_1727(line) / 2f,
                    i * 10, // Line height
                    0xFFFFFF, // White text color
                    false,
                    matrices.method_23760().method_23761(),
                    context.consumers(),
                    class_327.class_6415.field_33993,
                    0,
                    15728880 // Maximum brightness
            );
        }

        // Disable blending after rendering
        RenderSystem.disableBlend();

        matrices.method_22909();
    }

    /**
     * Assumes 9 units per line and multiplies by the scale, so text of n lines is 0.45 * n blocks
     * tall at scale 0.05; the renderer argument is not used.
     */
    private double calculateTextHeight(class_327 textRenderer, String text, float scale) {
        String[] lines = text.split("\n");
        int lineHeight = 9;
        return (lines.length * lineHeight) * scale;
    }


    /**
     * Builds a translated header followed by one line per requested item, in the form item name:
     * translated progress with collected and required counts.
     */
    private String generateTextForChunk(class_2487 nbt) {
        StringBuilder text = new StringBuilder(class_2561.method_43471("chunk.requests").getString());
        Map<class_1792, Integer> requestMap = ZoneDefender.nbtToMap(nbt.method_10562("request"));

        for (Map.Entry<class_1792, Integer> entry : requestMap.entrySet()) {
            class_1792 item = entry.getKey();
            int requiredAmount = entry.getValue();
            // Items with no itemIn entry show 0 collected; the itemIn compound is parsed again for
            // every requested item.
            int collectedAmount = ZoneDefender.nbtToMap(nbt.method_10562("itemIn")).getOrDefault(item, 0);
            text.append("\n").append(item.method_7848().getString()).append(": ")
                    .append(class_2561.method_43469("chunk.progress", collectedAmount, requiredAmount).getString());
        }
        return text.toString();
    }
}

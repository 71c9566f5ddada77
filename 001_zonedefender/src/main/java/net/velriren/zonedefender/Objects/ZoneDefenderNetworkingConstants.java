/*
 * Holds the shared identifier zone-defender:client_packet_id for client packet handling.
 */
package net.velriren.zonedefender.Objects;

import net.minecraft.class_2960;

public class ZoneDefenderNetworkingConstants {
    public static final class_2960 CLIENT_ID = class_2960.method_43902("zone-defender", "client_packet_id");
}

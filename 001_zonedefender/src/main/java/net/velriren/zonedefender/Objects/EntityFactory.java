/*
 * Builds living entities from a fixed table of three entity classes, each paired with the entity
 * type that creates it. createEntity looks up the class and lets that type create a new entity for
 * the given world; any other class raises IllegalArgumentException naming it.
 */
package net.velriren.zonedefender.Objects;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1430;
import net.minecraft.class_1452;
import net.minecraft.class_1472;
import net.minecraft.class_3218;

public class EntityFactory {
    private static final Map<Class<? extends class_1309>, class_1299<? extends class_1309>> ENTITY_TYPE_MAP = new HashMap<>();

    static {
        ENTITY_TYPE_MAP.put(class_1430.class, class_1299.field_6085);
        ENTITY_TYPE_MAP.put(class_1452.class, class_1299.field_6093);
        ENTITY_TYPE_MAP.put(class_1472.class, class_1299.field_6115);
    }

    public static class_1309 createEntity(Class<? extends class_1309> entityClass, class_3218 world) {
        class_1299<? extends class_1309> entityType = ENTITY_TYPE_MAP.get(entityClass);
        if (entityType != null) {
            return entityType.method_5883(world);
        }
        throw new IllegalArgumentException("Unsupported entity class: " + entityClass.getName());
    }
}

// Stand-in for the game's ClientWorld (class_638): the loaded entities and the world time.
package net.minecraft;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_638 {
    private final List<class_1297> entities = new CopyOnWriteArrayList<>();
    private final Map<Integer, class_1297> entitiesById = new ConcurrentHashMap<>();
    private long time;

    /** addEntity: the target of ClientWorldMixin. */
    public void method_2942(int id, class_1297 entity) {
        // An entity already under this id stays in the list, unlike the game, which removes it
        // first.
        entities.add(entity);
        entitiesById.put(id, entity);
    }

    /** The entity leaves the world and is marked removed. */
    public void removeEntity(int id) {
        class_1297 entity = entitiesById.remove(id);
        if (entity != null) {
            entities.remove(entity);
            entity.setRemoved(true);
        }
    }

    public Iterable<class_1297> method_18112() {
        return entities;
    }

    public class_1297 method_8469(int id) {
        return entitiesById.get(id);
    }

    public long method_8510() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}

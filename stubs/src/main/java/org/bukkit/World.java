// Stand-in for Paper's API: a world whose blocks are kept by position (unset is air) and whose entities are listed.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.inventory.ItemStack;

public class World {

    private record Position(int x, int y, int z) {
    }

    private final Server server;
    private final String name;
    private final Map<Position, Material> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Material blockTypeAt(int x, int y, int z) {
        return blocks.getOrDefault(new Position(x, y, z), Material.AIR);
    }

    public void setBlockTypeAt(int x, int y, int z, Material type) {
        if (type.isAir()) {
            blocks.remove(new Position(x, y, z));
        } else {
            blocks.put(new Position(x, y, z), type);
        }
    }

    // Every chunk of the stand-in world is loaded.
    public boolean isChunkLoaded(int chunkX, int chunkZ) {
        return true;
    }

    /**
     * The heights are fixed at the overworld limits, while in Paper they come from the world's
     * dimension, so nether and end worlds differ.
     */
    public int getMinHeight() {
        return -64;
    }

    public int getMaxHeight() {
        return 320;
    }

    public List<Entity> getEntities() {
        return List.copyOf(entities);
    }

    public List<LivingEntity> getLivingEntities() {
        return entities.stream().filter(LivingEntity.class::isInstance).map(LivingEntity.class::cast).toList();
    }

    public List<Player> getPlayers() {
        return entities.stream().filter(Player.class::isInstance).map(Player.class::cast).toList();
    }

    public <T extends Entity> T addEntity(T entity) {
        entities.add(entity);
        return entity;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public Entity spawnEntity(Location location, EntityType type) {
        Entity entity;
        try {
            entity = type.getEntityClass().getConstructor(EntityType.class, Location.class).newInstance(type, location.clone());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot spawn " + type, e);
        }
        addEntity(entity);
        if (entity instanceof LivingEntity living) {
            CreatureSpawnEvent event = new CreatureSpawnEvent(living);
            server.getPluginManager().callEvent(event);
            if (event.isCancelled()) {
                entity.remove();
            }
        }
        return entity;
    }

    /**
     * The item lands exactly at the given spot, whereas Paper's dropItemNaturally adds a small
     * random offset.
     */
    public Item dropItemNaturally(Location location, ItemStack item) {
        return addEntity(new Item(location.clone(), item));
    }
}

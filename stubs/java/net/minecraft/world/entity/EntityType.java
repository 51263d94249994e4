// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;

/** An entity type with vanilla's box size, eye height, max health, speed and mob category. */
public final class EntityType<T extends Entity> {
    private static final Map<ResourceLocation, EntityType<?>> BY_ID = new LinkedHashMap<>();
    /**
     * Health and speed live on the type in this stub; Minecraft keeps them in per-type attribute
     * suppliers, not in EntityType.
     */
    public static final EntityType<Player> PLAYER = register("player", null, MobCategory.MISC, 0.6F, 1.8F, 1.62F, 20, 0.1);
    public static final EntityType<Cow> COW = register("cow", Cow::new, MobCategory.CREATURE, 0.9F, 1.4F, 1.3F, 10, 0.2);
    public static final EntityType<Pig> PIG = register("pig", Pig::new, MobCategory.CREATURE, 0.9F, 0.9F, 0.765F, 10, 0.25);
    public static final EntityType<Sheep> SHEEP = register("sheep", Sheep::new, MobCategory.CREATURE, 0.9F, 1.3F, 1.235F, 8, 0.23);
    public static final EntityType<Villager> VILLAGER = register("villager", Villager::new, MobCategory.MISC, 0.6F, 1.95F, 1.62F, 20, 0.5);
    public static final EntityType<Zombie> ZOMBIE = register("zombie", Zombie::new, MobCategory.MONSTER, 0.6F, 1.95F, 1.74F, 20, 0.23);
    public static final EntityType<Arrow> ARROW = register("arrow", Arrow::new, MobCategory.MISC, 0.5F, 0.5F, 0.13F, 0, 0.0);
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = register("lightning_bolt", LightningBolt::new, MobCategory.MISC, 0.0F, 0.0F, 0.0F, 0, 0.0);
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new, MobCategory.MISC, 0.25F, 0.25F, 0.2125F, 0, 0.0);

    private final ResourceLocation id;
    private final Factory<T> factory;
    private final MobCategory category;
    private final float width;
    private final float height;
    private final float eyeHeight;
    private final int maxHealth;
    private final double speed;

    private EntityType(ResourceLocation id, Factory<T> factory, MobCategory category, float width, float height, float eyeHeight,
            int maxHealth, double speed) {
        this.id = id;
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
        this.maxHealth = maxHealth;
        this.speed = speed;
    }

    private static <T extends Entity> EntityType<T> register(String name, Factory<T> factory, MobCategory category, float width,
            float height, float eyeHeight, int maxHealth, double speed) {
        EntityType<T> type = new EntityType<>(ResourceLocation.withDefaultNamespace(name), factory, category, width, height, eyeHeight,
                maxHealth, speed);
        BY_ID.put(type.id, type);
        return type;
    }

    /**
     * Minecraft has no such lookup on EntityType and resolves ids through its entity type registry
     * instead.
     */
    public static EntityType<?> byId(ResourceLocation id) {
        return BY_ID.get(id);
    }

    /** Null for types that cannot be created from a level alone (players). */
    public T create(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    public ResourceLocation getId() {
        return id;
    }

    public MobCategory getCategory() {
        return category;
    }

    public float width() {
        return width;
    }

    public float height() {
        return height;
    }

    public float eyeHeight() {
        return eyeHeight;
    }

    public int maxHealth() {
        return maxHealth;
    }

    public double speed() {
        return speed;
    }

    public interface Factory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}

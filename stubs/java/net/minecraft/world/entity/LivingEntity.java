// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.HostOutput;
import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/** Health, effects counting down, attributes, death and line of sight. */
public abstract class LivingEntity extends Entity {
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    public float yHeadRotO;
    public float yBodyRotO;
    public int deathTime;
    protected float yHeadRot;
    protected float yBodyRot;
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new LinkedHashMap<>();
    private float health;
    private boolean dead;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        attributes.put(Attributes.MAX_HEALTH, new AttributeInstance(this, Attributes.MAX_HEALTH, type.maxHealth()));
        attributes.put(Attributes.MOVEMENT_SPEED, new AttributeInstance(this, Attributes.MOVEMENT_SPEED, type.speed()));
        health = type.maxHealth();
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.get(attribute);
    }

    public float getHealth() {
        return health;
    }

    public float getMaxHealth() {
        return (float) getAttribute(Attributes.MAX_HEALTH).getValue();
    }

    public void setHealth(float value) {
        float old = health;
        health = Math.max(0.0F, Math.min(value, getMaxHealth()));
        if (old != health && !level.isClientSide) {
            HostOutput.line("health " + HostOutput.name(this), old + " -> " + health);
        }
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && health > 0.0F;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    public Map<Holder<MobEffect>, MobEffectInstance> getActiveEffectsMap() {
        return effects;
    }

    /**
     * Replaces any instance of the same effect and always returns true, while Minecraft keeps the
     * stronger or longer one and can refuse the effect.
     */
    public boolean addEffect(MobEffectInstance instance) {
        effects.put(instance.getEffect(), instance);
        if (!level.isClientSide) {
            HostOutput.line("effect " + HostOutput.name(this), instance.getEffect().value() + " " + instance.getDuration());
        }
        return true;
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        return effects.remove(effect) != null;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return effects.containsKey(effect);
    }

    /**
     * Takes the full amount straight off health with no hurt cooldown, armor or absorption, unlike
     * Minecraft, so repeated calls in one tick all land.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level.isClientSide || isInvulnerable() || isDeadOrDying()) {
            return false;
        }
        setHealth(health - amount);
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    public void die(DamageSource source) {
        if (dead || NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) {
            return;
        }
        dead = true;
        HostOutput.line("death " + HostOutput.name(this), source.type());
    }

    public boolean isDead() {
        return dead;
    }

    protected void revive() {
        dead = false;
        deathTime = 0;
    }

    /**
     * Empty here, so no swing animation starts, unlike Minecraft.
     */
    public void swing(InteractionHand hand, boolean updateSelf) {
    }

    /**
     * No 128-block distance cutoff here, which Minecraft checks before the ray.
     */
    public boolean hasLineOfSight(Entity other) {
        return other.level() == level && level.clip(new ClipContext(getEyePosition(), other.getEyePosition(),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    /**
     * Always empty for every non-player here; Minecraft reads the mob's equipped hand slot.
     */
    public ItemStack getMainHandItem() {
        return ItemStack.EMPTY;
    }

    public ItemStack getOffhandItem() {
        return ItemStack.EMPTY;
    }

    @Override
    public float getYHeadRot() {
        return yHeadRot;
    }

    @Override
    public void setYHeadRot(float yaw) {
        yHeadRot = yaw;
    }

    public void setYBodyRot(float yaw) {
        yBodyRot = yaw;
    }

    @Override
    public void tick() {
        super.tick();
        yHeadRotO = yHeadRot;
        yBodyRotO = yBodyRot;
        if (!level.isClientSide) {
            effects.values().removeIf(instance -> !instance.tick());
            if (dead && ++deathTime >= 20 && !(this instanceof net.minecraft.world.entity.player.Player)) {
                remove(RemovalReason.KILLED);
            }
        }
        aiStep();
    }

    public void aiStep() {
    }

    @Override
    public void mirror(Entity source) {
        super.mirror(source);
        if (source instanceof LivingEntity living) {
            yHeadRot = living.yHeadRot;
            yBodyRot = living.yBodyRot;
            health = living.health;
            effects.clear();
            effects.putAll(living.effects);
            living.attributes.forEach((attribute, instance) -> attributes.get(attribute).copyFrom(instance));
        }
    }
}

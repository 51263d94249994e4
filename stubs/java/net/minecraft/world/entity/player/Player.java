// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    protected final Inventory inventory = new Inventory(this);
    private final GameProfile gameProfile;
    protected GameType gameMode = GameType.SURVIVAL;
    private boolean sleeping;

    protected Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.getId());
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public boolean addItem(ItemStack stack) {
        return inventory.add(stack);
    }

    /** Throws the stack at the player's feet. */
    public ItemEntity drop(ItemStack stack, boolean randomly) {
        // The randomly flag is ignored and the item gets no throw motion or pickup delay, unlike
        // Minecraft.
        ItemEntity item = EntityType.ITEM.create(level);
        item.setItem(stack.copy());
        item.moveTo(getX(), getEyeY() - 0.3, getZ(), 0.0F, 0.0F);
        stack.setCount(0);
        return level.addFreshEntity(item) ? item : null;
    }

    @Override
    public ItemStack getMainHandItem() {
        return inventory.getSelected();
    }

    @Override
    public ItemStack getOffhandItem() {
        return inventory.offhand;
    }

    public GameType gameMode() {
        return gameMode;
    }

    @Override
    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }

    public boolean isSleeping() {
        return sleeping;
    }

    public void setSleeping(boolean sleeping) {
        this.sleeping = sleeping;
    }

    /**
     * Fixed here; Minecraft reads the entity interaction range attribute, so its modifiers apply.
     */
    public double entityInteractionRange() {
        return 3.0;
    }

    public abstract void sendSystemMessage(Component message);

    @Override
    public void mirror(Entity source) {
        super.mirror(source);
        if (source instanceof Player player) {
            inventory.copyFrom(player.inventory);
            gameMode = player.gameMode;
            sleeping = player.sleeping;
        }
    }
}

/*
 * Represents a client-side remote player drawn with a fixed skin that stays frozen in place: the
 * constructor, tick and aiStep all force zero velocity and no gravity, with tick and aiStep also
 * setting noPhysics. aiStep replaces the inherited one outright, so none of its movement handling
 * runs. The entity can be hit by the crosshair but not pushed, and renders from up to 2048 blocks
 * away.
 */
package com.lantavia.client;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public class HerobrineRemotePlayer extends RemotePlayer {
    private static final double TRACKING_RANGE_BLOCKS = 2048.0;
    private static final ResourceLocation HEROBRINE_TEXTURE = ResourceLocation.fromNamespaceAndPath("lantavia", "textures/entity/herobrine.png");
    /**
     * Only the body texture is set; URL, cape and elytra are null, with the wide arm model.
     */
    private static final PlayerSkin HEROBRINE_SKIN = new PlayerSkin(HEROBRINE_TEXTURE, null, null, null, PlayerSkin.Model.WIDE, false);

    public HerobrineRemotePlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
        this.setNoGravity(true);
        this.setDeltaMovement(Vec3.ZERO);
    }

    @Override
    public void tick() {
        super.tick();
        // Re-applied after super.tick so anything the inherited tick changed is overridden again.
        this.noPhysics = true;
        this.setNoGravity(true);
        this.setDeltaMovement(Vec3.ZERO);
    }

    @Override
    public void aiStep() {
        this.noPhysics = true;
        this.setNoGravity(true);
        this.setDeltaMovement(Vec3.ZERO);
    }

    @Override
    public boolean isPickable() {
        return true;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // The argument is a squared distance, so it is compared against 2048² = 4,194,304.
        return distance < TRACKING_RANGE_BLOCKS * TRACKING_RANGE_BLOCKS;
    }

    @Override
    public PlayerSkin getSkin() {
        return HEROBRINE_SKIN;
    }
}

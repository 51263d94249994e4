// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

public record PlayerSkin(ResourceLocation texture, String textureUrl, ResourceLocation capeTexture, ResourceLocation elytraTexture,
        Model model, boolean secure) {
    /**
     * DEFAULT exists only in this stub; the game gets default skins from DefaultPlayerSkin.
     */
    public static final PlayerSkin DEFAULT = new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png"),
            null, null, null, Model.WIDE, true);

    public enum Model {
        SLIM,
        WIDE
    }
}

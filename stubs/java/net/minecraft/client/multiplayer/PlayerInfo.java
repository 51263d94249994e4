// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import java.util.function.Supplier;
import net.minecraft.client.resources.PlayerSkin;

/** A tab-list entry. */
public class PlayerInfo {
    /** Widened to public and non-final, as the mod's META-INF/accesstransformer.cfg does. */
    public Supplier<PlayerSkin> skinLookup = () -> PlayerSkin.DEFAULT;
    private final GameProfile profile;

    public PlayerInfo(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile getProfile() {
        return profile;
    }

    public PlayerSkin getSkin() {
        return skinLookup.get();
    }
}

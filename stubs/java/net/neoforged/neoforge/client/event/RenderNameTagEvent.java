// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.neoforged.neoforge.client.event;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.common.util.TriState;

public class RenderNameTagEvent extends Event {
    private final Entity entity;
    /**
     * Stored only; NeoForge lets listeners read and replace it.
     */
    private final Component content;
    private TriState canRender = TriState.DEFAULT;

    public RenderNameTagEvent(Entity entity, Component content) {
        this.entity = entity;
        this.content = content;
    }

    public Entity getEntity() {
        return entity;
    }

    public void setCanRender(TriState canRender) {
        this.canRender = canRender;
    }

    public TriState canRender() {
        return canRender;
    }
}

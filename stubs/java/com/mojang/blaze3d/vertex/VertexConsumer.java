// Stand-in of the host library blaze3d (as used by Minecraft 1.21.1), not the real class.
package com.mojang.blaze3d.vertex;

/** Receives the vertices of what is drawn. */
public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(float red, float green, float blue, float alpha);
}

// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

public class LevelRenderer {
    /** Writes a filled box as one strip of 14 vertices, each corner shifted by the pose. */
    public static void addChainedFilledBoxVertices(PoseStack pose, VertexConsumer consumer, double minX, double minY, double minZ,
            double maxX, double maxY, double maxZ, float red, float green, float blue, float alpha) {
        double[] t = pose.last();
        int[][] strip = {{0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 1}, {0, 1, 0}, {0, 1, 1}, {0, 1, 1}, {0, 0, 1}, {1, 1, 1}, {1, 0, 1},
                {1, 0, 1}, {1, 0, 0}, {1, 1, 1}, {1, 1, 0}};
        for (int[] corner : strip) {
            consumer.addVertex((float) ((corner[0] == 0 ? minX : maxX) + t[0]), (float) ((corner[1] == 0 ? minY : maxY) + t[1]),
                    (float) ((corner[2] == 0 ? minZ : maxZ) + t[2])).setColor(red, green, blue, alpha);
        }
    }
}

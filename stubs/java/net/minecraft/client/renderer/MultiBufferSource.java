// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.gui.Frame;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /** Collects vertices per render type and, at endBatch, records into the frame what they drew. */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, Recorder> buffers = new LinkedHashMap<>();
        private Frame frame;

        public void startFrame(Frame frame) {
            this.frame = frame;
            buffers.clear();
        }

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return buffers.computeIfAbsent(type, ignored -> new Recorder());
        }

        /**
         * Here endBatch only records the batch's vertex count and its last colour as a line in the
         * frame, unlike Minecraft, which draws the batched vertices.
         */
        public void endBatch(RenderType type) {
            Recorder recorder = buffers.remove(type);
            if (recorder != null && frame != null && recorder.vertices > 0) {
                frame.add(type.name() + " " + recorder.vertices + " vertices, colour " + recorder.colour);
            }
        }
    }

    final class Recorder implements VertexConsumer {
        private int vertices;
        private List<Float> colour = List.of();

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            vertices++;
            return this;
        }

        @Override
        public VertexConsumer setColor(float red, float green, float blue, float alpha) {
            colour = List.of(red, green, blue, alpha);
            return this;
        }
    }
}

// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.nbt;

import java.io.*;
import java.nio.file.*;
import java.util.zip.*;

/** GZIP'd binary NBT, root compound named "". Reads only the tag types of this package, else IOException. */
public final class NbtIo {
    private NbtIo() {}

    /** Writes a temporary file beside the target, then moves it over the target. */
    public static void writeCompressed(CompoundTag tag, Path path) throws IOException {
        // The game writes straight into the target file; this stub writes a temporary file beside
        // it and then moves it over the target.
        Path tmp = Files.createTempFile(path.toAbsolutePath().getParent(), path.getFileName().toString(), ".tmp");
        try {
            try (DataOutputStream o = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(Files.newOutputStream(tmp))))) {
                write(tag, o);
            }
            try {
                Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException e) {
                Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING);
            }
        } finally {
            Files.deleteIfExists(tmp);
        }
    }

    public static CompoundTag readCompressed(Path path) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(Files.newInputStream(path))))) {
            return read(in);
        }
    }

    public static void write(CompoundTag tag, DataOutput o) throws IOException {
        o.writeByte(Tag.TAG_COMPOUND);
        o.writeUTF("");
        body(tag, o);
    }

    public static CompoundTag read(DataInput in) throws IOException {
        if (in.readByte() != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a compound");
        in.readUTF();
        return (CompoundTag) body(Tag.TAG_COMPOUND, in, 0);
    }

    private static void body(Tag t, DataOutput o) throws IOException {
        if (t instanceof NumericTag n) {
            switch (t.getId()) {
                case Tag.TAG_BYTE -> o.writeByte(n.getAsByte());
                case Tag.TAG_INT -> o.writeInt(n.getAsInt());
                case Tag.TAG_LONG -> o.writeLong(n.getAsLong());
                case Tag.TAG_FLOAT -> o.writeFloat(n.getAsFloat());
                default -> o.writeDouble(n.getAsDouble());
            }
        } else if (t instanceof StringTag) o.writeUTF(t.getAsString());
        else if (t instanceof IntArrayTag a) {
            o.writeInt(a.getAsIntArray().length);
            for (int i : a.getAsIntArray()) o.writeInt(i);
        } else if (t instanceof ListTag l) {
            o.writeByte(l.getElementType());
            o.writeInt(l.size());
            for (Tag e : l) body(e, o);
        } else if (t instanceof CompoundTag c) {
            for (String k : c.getAllKeys()) {
                o.writeByte(c.get(k).getId());
                o.writeUTF(k);
                body(c.get(k), o);
            }
            o.writeByte(Tag.TAG_END);
        } else throw new IOException("Cannot write " + t.getClass());
    }

    private static Tag body(int id, DataInput in, int depth) throws IOException {
        if (depth > 512) throw new IOException("NBT tree too deep");
        switch (id) {
            case Tag.TAG_BYTE: return ByteTag.valueOf(in.readByte());
            case Tag.TAG_INT: return IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG: return LongTag.valueOf(in.readLong());
            case Tag.TAG_FLOAT: return FloatTag.valueOf(in.readFloat());
            case Tag.TAG_DOUBLE: return DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_STRING: return StringTag.valueOf(in.readUTF());
            case Tag.TAG_INT_ARRAY:
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new IntArrayTag(a);
            case Tag.TAG_LIST:
                byte type = in.readByte();
                ListTag l = new ListTag();
                for (int i = in.readInt(); i > 0; i--) l.add(body(type, in, depth + 1));
                return l;
            case Tag.TAG_COMPOUND:
                CompoundTag c = new CompoundTag();
                for (byte t; (t = in.readByte()) != Tag.TAG_END; ) c.put(in.readUTF(), body(t, in, depth + 1));
                return c;
            // Short, byte-array and long-array tags throw here, though the game reads them.
            default: throw new IOException("Unsupported NBT tag type " + id);
        }
    }
}

// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.nbt;

import java.util.*;

/** Getters give 0 / false / "" / a new empty tag when the key is missing or of another type. */
public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public CompoundTag() {}

    /** Returns the previous tag, or null. */
    public Tag put(String k, Tag t) { return tags.put(k, Objects.requireNonNull(t, k)); }
    public void putBoolean(String k, boolean v) { put(k, ByteTag.valueOf(v)); }
    public void putByte(String k, byte v) { put(k, ByteTag.valueOf(v)); }
    public void putInt(String k, int v) { put(k, IntTag.valueOf(v)); }
    public void putLong(String k, long v) { put(k, LongTag.valueOf(v)); }
    public void putFloat(String k, float v) { put(k, FloatTag.valueOf(v)); }
    public void putString(String k, String v) { put(k, StringTag.valueOf(v)); }

    public boolean hasUUID(String k) { return tags.get(k) instanceof IntArrayTag t && t.getAsIntArray().length == 4; }

    /** Throws IllegalArgumentException if the key holds no UUID (as the game does); check hasUUID first. */
    public UUID getUUID(String k) {
        if (!hasUUID(k)) throw new IllegalArgumentException("No UUID at " + k);
        int[] a = ((IntArrayTag) tags.get(k)).getAsIntArray();
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    public Tag get(String k) { return tags.get(k); }
    private NumericTag num(String k) { return tags.get(k) instanceof NumericTag n ? n : ByteTag.valueOf((byte) 0); }
    public boolean getBoolean(String k) { return getByte(k) != 0; }
    public byte getByte(String k) { return num(k).getAsByte(); }
    public int getInt(String k) { return num(k).getAsInt(); }
    public long getLong(String k) { return num(k).getAsLong(); }
    public float getFloat(String k) { return num(k).getAsFloat(); }
    public double getDouble(String k) { return num(k).getAsDouble(); }
    public String getString(String k) { return tags.get(k) instanceof StringTag s ? s.getAsString() : ""; }
    public CompoundTag getCompound(String k) { return tags.get(k) instanceof CompoundTag c ? c : new CompoundTag(); }

    /** The stored list itself, or a new empty list if missing or holding another element type. */
    public ListTag getList(String k, int elementType) {
        return tags.get(k) instanceof ListTag l && (l.isEmpty() || l.getElementType() == elementType) ? l : new ListTag();
    }

    public boolean contains(String k) { return tags.containsKey(k); }

    /** TAG_ANY_NUMERIC matches any numeric tag. */
    public boolean contains(String k, int type) {
        Tag t = tags.get(k);
        return t != null && (t.getId() == type || type == TAG_ANY_NUMERIC && t instanceof NumericTag);
    }

    /** Live view of the keys. */
    public Set<String> getAllKeys() { return tags.keySet(); }
    public void remove(String k) { tags.remove(k); }
    public boolean isEmpty() { return tags.isEmpty(); }
    public int size() { return tags.size(); }

    @Override public byte getId() { return TAG_COMPOUND; }
    @Override public String getAsString() { return toString(); }
    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && tags.equals(c.tags); }
    @Override public int hashCode() { return tags.hashCode(); }

    @Override public CompoundTag copy() {
        CompoundTag c = new CompoundTag();
        tags.forEach((k, t) -> c.put(k, t.copy()));
        return c;
    }

    @Override public String toString() {
        StringJoiner j = new StringJoiner(",", "{", "}");
        tags.forEach((k, t) -> j.add((k.matches("[A-Za-z0-9._+-]+") ? k : StringTag.valueOf(k).toString()) + ":" + t));
        return j.toString();
    }
}

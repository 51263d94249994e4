// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.nbt;

import java.util.*;

/** Tags of one type: set by the first element, cleared when the list empties; a mismatch throws UnsupportedOperationException. */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type;

    public ListTag() {}

    public byte getElementType() { return type; }
    /**
     * set is not overridden, so AbstractList's set throws UnsupportedOperationException, while the
     * game's ListTag replaces the element.
     */
    @Override public Tag get(int i) { return list.get(i); }
    @Override public int size() { return list.size(); }

    @Override public void add(int i, Tag t) {
        if (t.getId() == TAG_END || type != 0 && t.getId() != type) throw new UnsupportedOperationException("Tag type " + t.getId() + " in list of " + type);
        type = t.getId();
        list.add(i, t);
    }

    @Override public Tag remove(int i) {
        Tag t = list.remove(i);
        if (list.isEmpty()) type = 0;
        return t;
    }

    private Tag at(int i, int id) { return i >= 0 && i < list.size() && list.get(i).getId() == id ? list.get(i) : null; }

    /**
     * A non-string element gives "" here, while the game returns that element's SNBT text.
     */
    public String getString(int i) { Tag t = at(i, TAG_STRING); return t == null ? "" : t.getAsString(); }
    public int getInt(int i) { Tag t = at(i, TAG_INT); return t == null ? 0 : ((NumericTag) t).getAsInt(); }
    public double getDouble(int i) { Tag t = at(i, TAG_DOUBLE); return t == null ? 0 : ((NumericTag) t).getAsDouble(); }
    public float getFloat(int i) { Tag t = at(i, TAG_FLOAT); return t == null ? 0 : ((NumericTag) t).getAsFloat(); }
    public CompoundTag getCompound(int i) { Tag t = at(i, TAG_COMPOUND); return t == null ? new CompoundTag() : (CompoundTag) t; }

    @Override public byte getId() { return TAG_LIST; }
    @Override public String getAsString() { return toString(); }
    @Override public String toString() { return "[" + String.join(",", list.stream().map(String::valueOf).toList()) + "]"; }

    @Override public ListTag copy() {
        ListTag c = new ListTag();
        for (Tag t : list) c.add(t.copy());
        return c;
    }
}

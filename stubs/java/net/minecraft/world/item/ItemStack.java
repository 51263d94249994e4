// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item.asItem();
        this.count = count;
    }

    public boolean isEmpty() {
        return item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Any component sets the limit to 1 here, while the game reads a max stack size component, so
     * there a lava bucket holds 1 and a named stack holds 64.
     */
    public int getMaxStackSize() {
        return components.isEmpty() && item != Items.FLINT_AND_STEEL ? 64 : 1;
    }

    public boolean hasComponents() {
        return !components.isEmpty();
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        return (T) components.put(type, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public ItemStack copy() {
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    /** The stack as playerdata keeps it: item, count and a written book's content (its pages as plain text). */
    public Tag save(HolderLookup.Provider registries) {
        // An empty stack is saved here, while the game throws on saving an empty stack.
        CompoundTag tag = new CompoundTag();
        tag.putString("id", getItem().toString());
        tag.putInt("count", getCount());
        WrittenBookContent book = get(DataComponents.WRITTEN_BOOK_CONTENT);
        if (book != null) {
            CompoundTag content = new CompoundTag();
            content.putString("title", book.title().raw());
            content.putString("author", book.author());
            content.putInt("generation", book.generation());
            content.putBoolean("resolved", book.resolved());
            ListTag pages = new ListTag();
            book.pages().forEach(page -> pages.add(StringTag.valueOf(page.raw().getString())));
            content.put("pages", pages);
            tag.put("written_book_content", content);
        }
        return tag;
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        Item item = Item.byId(ResourceLocation.parse(tag.getString("id")));
        if (item == null) {
            return EMPTY;
        }
        ItemStack stack = new ItemStack(item, tag.getInt("count"));
        if (tag.contains("written_book_content")) {
            CompoundTag content = tag.getCompound("written_book_content");
            ListTag pages = content.getList("pages", Tag.TAG_STRING);
            stack.set(DataComponents.WRITTEN_BOOK_CONTENT, new WrittenBookContent(Filterable.passThrough(content.getString("title")),
                    content.getString("author"), content.getInt("generation"), pages.stream()
                    .map(page -> Filterable.<Component>passThrough(Component.literal(page.getAsString()))).toList(),
                    content.getBoolean("resolved")));
        }
        return stack;
    }

    /**
     * The book's title and author are added here, while the game prints only count and item.
     */
    @Override
    public String toString() {
        WrittenBookContent book = get(DataComponents.WRITTEN_BOOK_CONTENT);
        String text = getCount() + " " + getItem();
        return book == null ? text : text + " \"" + book.title().raw() + "\" by " + book.author();
    }
}

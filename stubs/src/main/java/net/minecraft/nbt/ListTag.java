// Stand-in for Minecraft's ListTag: an ordered list of tags.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public final class ListTag implements Tag {
    private final List<Tag> values = new ArrayList<>();

    /**
     * Unlike the game, tags of a type other than the list's are not refused.
     */
    public void add(Tag value) {
        values.add(value);
    }

    public int size() {
        return values.size();
    }

    byte elementType() {
        return values.isEmpty() ? 0 : values.get(0).getId();
    }

    /**
     * An index out of range throws here; the game returns an empty compound.
     */
    public CompoundTag m_128728_(int index) {
        return values.get(index) instanceof CompoundTag compound ? compound : new CompoundTag();
    }

    @Override
    public byte getId() {
        return 9;
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        values.forEach(value -> copy.add(value.copy()));
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ListTag list && values.equals(list.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.stream().map(Tag::toString).collect(Collectors.joining(",", "[", "]"));
    }
}

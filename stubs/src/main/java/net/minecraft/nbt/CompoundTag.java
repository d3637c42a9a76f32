// Stand-in for Minecraft's CompoundTag: named tags, compared by content, written with sorted keys.
package net.minecraft.nbt;

import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

public final class CompoundTag implements Tag {
    private final Map<String, Tag> values = new TreeMap<>();

    public void put(String key, Tag value) {
        values.put(key, value);
    }

    public void m_128359_(String key, String value) {
        values.put(key, new StringTag(value));
    }

    public String m_128461_(String key) {
        return values.get(key) instanceof StringTag string ? string.value() : "";
    }

    /**
     * Doubles truncate here but floor in the game: -1.5 gives -1 here and -2 there.
     */
    public int getInt(String key) {
        return values.get(key) instanceof NumericTag number ? number.value().intValue() : 0;
    }

    /**
     * Here type 99 matches nothing; the game treats it as any number tag.
     */
    public boolean m_128425_(String key, int type) {
        Tag value = values.get(key);
        return value != null && value.getId() == type;
    }

    public ListTag m_128437_(String key, int elementType) {
        if (values.get(key) instanceof ListTag list && (list.size() == 0 || list.elementType() == elementType)) {
            return list;
        }
        return new ListTag();
    }

    @Override
    public byte getId() {
        return 10;
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        values.forEach((key, value) -> copy.put(key, value.copy()));
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CompoundTag compound && values.equals(compound.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.entrySet().stream().map(entry -> entry.getKey() + ":" + entry.getValue()).collect(Collectors.joining(",", "{", "}"));
    }
}

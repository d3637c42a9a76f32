// Stand-in for Minecraft's number tags (int id 3, double id 6).
package net.minecraft.nbt;

public record NumericTag(Number value) implements Tag {
    @Override
    public byte getId() {
        return (byte) (value instanceof Integer ? 3 : 6);
    }

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public String toString() {
        return value instanceof Integer ? value.toString() : value + "d";
    }
}

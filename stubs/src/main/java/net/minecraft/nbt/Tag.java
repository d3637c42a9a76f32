// Stand-in for Minecraft's NBT Tag: a value with a type id and a stable text form.
package net.minecraft.nbt;

public interface Tag {
    byte getId();

    Tag copy();
}

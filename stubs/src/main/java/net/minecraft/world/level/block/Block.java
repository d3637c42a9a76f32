// Stand-in for Minecraft's Block: a block with its block tags, read through its default state.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final BlockState defaultState;

    public Block(Set<TagKey<Block>> tags) {
        this.defaultState = new BlockState(Set.copyOf(tags));
    }

    public BlockState m_49966_() {
        return defaultState;
    }
}

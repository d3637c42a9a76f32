// Stand-in for Minecraft's MutableComponent: translatable text is resolved through Language when
// read; a missing key reads as the key.
package net.minecraft.network.chat;

import java.util.Arrays;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public final class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    /** Text colours are not drawn by the stand-in renderer. */
    public MutableComponent m_130940_(ChatFormatting formatting) {
        return this;
    }

    @Override
    public String getString() {
        if (key == null) {
            return text;
        }
        Object[] values = Arrays.stream(args).map(arg -> arg instanceof Component component ? component.getString() : arg).toArray();
        return String.format(Language.get(key), values);
    }

    @Override
    public String toString() {
        return getString();
    }
}

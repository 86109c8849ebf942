// Stand-in for Minecraft's MutableComponent (the host): only what RalvaNex and the stand-in server call.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key) {
        this.text = text;
        this.key = key;
    }

    public String getText() {
        return text;
    }

    public String getKey() {
        return key;
    }

    public Style getStyle() {
        return style;
    }

    public List<Component> getSiblings() {
        return siblings;
    }

    @Override
    public String getString() {
        StringBuilder builder = new StringBuilder(key != null ? Language.getInstance().getOrDefault(key) : text);
        siblings.forEach(sibling -> builder.append(sibling.getString()));
        return builder.toString();
    }

    @Override
    public MutableComponent m_6881_() {
        MutableComponent copy = new MutableComponent(text, key);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    // append
    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    // withStyle(ChatFormatting)
    public MutableComponent m_130940_(ChatFormatting format) {
        // Every format becomes the colour here, where Minecraft sets formats such as bold as flags
        // and not as a colour.
        style = style.withColor(format);
        return this;
    }

    // withStyle(UnaryOperator<Style>)
    public MutableComponent m_130938_(UnaryOperator<Style> operator) {
        style = operator.apply(style);
        return this;
    }
}

package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.locale.Language;

/**
 * Stand-in for the game's chat component: literal text or a translation key with arguments,
 * followed by appended components; translated when read.
 */
public final class Component {
    private final String text;
    private final Object[] args;
    private final boolean translatable;
    private final List<Component> siblings = new ArrayList<>();

    private Component(String text, Object[] args, boolean translatable) {
        this.text = text;
        this.args = args;
        this.translatable = translatable;
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, args, true);
    }

    public static Component literal(String text) {
        return new Component(text, new Object[0], false);
    }

    public Component append(Component sibling) {
        this.siblings.add(sibling);
        return this;
    }

    public String getString() {
        StringBuilder builder = new StringBuilder();
        if (this.translatable) {
            // Component arguments are read as text, like the game does.
            Object[] values = Arrays.stream(this.args)
                    .map(arg -> arg instanceof Component component ? component.getString() : arg)
                    .toArray();
            builder.append(Language.getInstance().format(this.text, values));
        } else {
            builder.append(this.text);
        }
        this.siblings.forEach(sibling -> builder.append(sibling.getString()));
        return builder.toString();
    }
}

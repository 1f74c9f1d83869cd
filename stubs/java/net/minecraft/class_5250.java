// Stand-in for Minecraft's MutableText (class_5250), not the game's class: a literal or a
// translation key with its arguments, then the texts appended to it. Formatting is not kept.
package net.minecraft;

import java.util.ArrayList;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;

public class class_5250 implements class_2561 {
    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<class_2561> siblings = new ArrayList<>();

    class_5250(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    /**
     * The formatting is dropped; the game's text keeps it in its style.
     */
    public class_5250 method_27692(class_124 formatting) {
        return this;
    }

    public class_5250 method_27695(class_124... formattings) {
        return this;
    }

    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(literal != null ? literal : translated());
        siblings.forEach(sibling -> out.append(sibling.getString()));
        return out.toString();
    }

    private String translated() {
        String template = class_2477.method_10517().method_4679(key);
        if (args.length == 0) {
            return template;
        }
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            shown[i] = args[i] instanceof class_2561 text ? text.getString() : args[i];
        }
        try {
            return String.format(Locale.ROOT, template, shown);
        } catch (IllegalFormatException e) {
            return template;
        }
    }
}

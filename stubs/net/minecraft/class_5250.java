// Stand-in for Minecraft's mutable text (class_5250): a literal part with its format, and the parts appended to it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_5250 implements class_2561 {
    public final String text;
    public final List<class_2561> siblings = new ArrayList<>();
    public class_124 format;

    class_5250(String text) {
        this.text = text;
    }

    public class_5250 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    /**
     * Keeps only the last format; Minecraft's accumulates them.
     */
    public class_5250 method_27692(class_124 format) {
        this.format = format;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder plain = new StringBuilder(text);
        siblings.forEach(plain::append);
        return plain.toString();
    }
}

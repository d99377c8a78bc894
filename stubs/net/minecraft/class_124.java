// Stand-in for Minecraft's text format (class_124), known by its '&' code character.
package net.minecraft;

public record class_124(char code) {
    public static final class_124 field_1068 = new class_124('f');

    public static class_124 method_544(char code) {
        char lower = Character.toLowerCase(code);
        return "0123456789abcdefklmnor".indexOf(lower) < 0 ? null : new class_124(lower);
    }
}

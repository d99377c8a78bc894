// Stand-in for Minecraft's registry key (class_5321), holding the identifier it names.
package net.minecraft;

public record class_5321(String method_29177) {
}

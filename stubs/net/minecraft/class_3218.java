// Stand-in for Minecraft's server world (class_3218); the stand-in server has only the overworld.
package net.minecraft;

public class class_3218 {
    public class_5321 method_27983() {
        return new class_5321("minecraft:overworld");
    }
}

// Stand-in for Minecraft's Formatting (class_124), not the game's class: the constants the mod uses.
package net.minecraft;

public enum class_124 {
    field_1054, field_1060, field_1061, field_1063, field_1067, field_1068, field_1073, field_1075, field_1080
}

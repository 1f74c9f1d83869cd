// Stand-in for Minecraft's EntityType (class_1299), not the game's class: only its id.
package net.minecraft;

public record class_1299(class_2960 id) {
}

// Stand-in for Minecraft's LivingEntity (class_1309), not the game's class.
package net.minecraft;

public class class_1309 extends class_1297 {
    private float health;
    private float absorption;
    private final float maxHealth;

    public class_1309(class_1299 type, String name, double x, double y, double z, float health) {
        super(type, name, x, y, z);
        this.health = health;
        // Here at least 20; the game uses attributes.
        this.maxHealth = Math.max(20F, health);
    }

    public float method_6032() {
        return health;
    }

    public float method_6063() {
        return maxHealth;
    }

    public float method_6067() {
        return absorption;
    }

    @Override
    public boolean method_5805() {
        return health > 0;
    }

    /** Stand-in only: the stand-in game's "health H [A]". */
    public void setHealth(float health, float absorption) {
        this.health = health;
        this.absorption = absorption;
    }
}

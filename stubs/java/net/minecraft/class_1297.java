// Stand-in for Minecraft's Entity (class_1297), not the game's class: a type, a name, a place.
package net.minecraft;

public abstract class class_1297 {
    private final class_1299 type;
    private final String name;
    private final double x;
    private final double y;
    private final double z;

    protected class_1297(class_1299 type, String name, double x, double y, double z) {
        this.type = type;
        this.name = name;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    public class_1299 method_5864() {
        return type;
    }

    public class_238 method_5829() {
        return new class_238(x - 0.3, y, z - 0.3, x + 0.3, y + 1.8, z + 0.3);
    }

    /**
     * Always true here; the game's Entity gives false once it is removed.
     */
    public boolean method_5805() {
        return true;
    }
}

// Part of the stand-in game in stubs/, not Minecraft: where the stand-ins print what the player
// would see or hear, one line each.
package standin;

import java.io.PrintStream;

public final class Host {
    private static PrintStream out = System.out;

    private Host() {}

    public static void output(PrintStream stream) {
        out = stream;
    }

    public static void print(String line) {
        out.println(line);
        out.flush();
    }
}

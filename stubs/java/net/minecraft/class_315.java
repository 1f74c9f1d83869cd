// Stand-in for Minecraft's GameOptions (class_315), not the game's class: writing records every
// key binding in options.txt, and loading sets each binding's key from it, as the game does at
// its start.
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;

import standin.Host;

public class class_315 {
    private final Path file;

    class_315(Path file) {
        this.file = file;
    }

    public void method_1640() {
        // The game writes key names such as key.keyboard.v, not codes, plus every other option.
        String lines = class_304.all().stream()
                .map(binding -> "key_" + binding.translationKey() + ":" + binding.boundCode())
                .collect(Collectors.joining("\n", "", "\n"));
        try {
            Files.writeString(file, lines);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Host.print("[options] saved");
    }

    /** Stand-in only (the game's load): reads the lines method_1640 writes, then rebuilds the key map. */
    public void load() {
        try {
            if (Files.exists(file)) {
                for (String line : Files.readAllLines(file)) {
                    for (class_304 binding : class_304.all()) {
                        String prefix = "key_" + binding.translationKey() + ":";
                        if (line.startsWith(prefix)) {
                            binding.method_1422(class_3675.class_307.field_1668.method_1447(
                                    Integer.parseInt(line.substring(prefix.length()))));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        class_304.method_1426();
    }
}

// Stand-in for Minecraft's GameOptions (class_315), not the game's class: writing records every
// key binding in options.txt.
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
}

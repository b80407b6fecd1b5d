// Stand-in of the Hytale server: a file read and written whole, synchronously.
package com.hypixel.hytale.server.core.util.io;

import java.io.*;
import java.nio.file.*;

public abstract class BlockingDiskFile {
    private final Path path;

    public BlockingDiskFile(Path path) { this.path = path; }
    protected abstract void read(BufferedReader reader) throws IOException;
    protected abstract void write(BufferedWriter writer) throws IOException;
    protected abstract void create(BufferedWriter writer) throws IOException;
    public Path getPath() { return path; }

    /** An absent file is first written by create(), then read. */
    public void syncLoad() {
        try {
            if (!Files.exists(path)) {
                writeVia(true);
            }
            try (BufferedReader reader = Files.newBufferedReader(path)) {
                read(reader);
            }
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public void syncSave() {
        try {
            writeVia(false);
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    private void writeVia(boolean create) throws IOException {
        Path parent = path.toAbsolutePath().getParent();
        Files.createDirectories(parent);
        Path tmp = parent.resolve(path.getFileName() + ".tmp");
        try (BufferedWriter writer = Files.newBufferedWriter(tmp)) {
            if (create) {
                create(writer);
            } else {
                write(writer);
            }
        }
        Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING);
    }
}

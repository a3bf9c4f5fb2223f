package com.rendavel.device;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the device's microphone, which this build has none of: a recording is an AMR file
 * of "no data" frames, one for each 20 ms it lasted.
 */
public class Microphone {
    private final String path;
    private final long startedAt = System.currentTimeMillis();

    public Microphone(String path) {
        this.path = path;
    }

    /** Ends the recording and writes its file. */
    public void stop() throws IOException {
        long frames = (System.currentTimeMillis() - startedAt) / 20;
        try (OutputStream out = new FileOutputStream(path)) {
            out.write("#!AMR\n".getBytes(StandardCharsets.US_ASCII));
            for (long i = 0; i < frames; i++) {
                out.write(0x7C);
            }
        }
    }
}

/*
 * Captures what a program prints to System.out. It swaps in a PrintStream over an in-memory
 * buffer, runs the program, then always restores the previous stream, even when the program
 * throws.
 */
package com.solrevel.exif.lensinfo;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Runs a program's main method and returns what it printed. */
public final class StandardOutput {

    public interface Program {
        void run() throws Exception;
    }

    public static String of(Program program) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream old = System.out;
        System.setOut(new PrintStream(out));
        try {
            program.run();
        } finally {
            // Restoring in finally means a failing program does not leave later output going into
            // this buffer.
            System.setOut(old);
        }
        return out.toString();
    }
}

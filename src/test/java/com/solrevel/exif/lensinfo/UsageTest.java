package com.solrevel.exif.lensinfo;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

public class UsageTest {

    @Test
    public void printsBothExamplePrograms() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream old = System.out;
        System.setOut(new PrintStream(out));
        try {
            Usage.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        String text = out.toString();
        assertTrue(text, text.contains("com.solrevel.exif.lensinfo.canon.Example <image file>"));
        assertTrue(text, text.contains("com.solrevel.exif.lensinfo.nikon.Example <image file>"));
    }
}

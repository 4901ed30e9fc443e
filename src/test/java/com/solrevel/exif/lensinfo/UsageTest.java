/*
 * Checks that Usage.main, run with no arguments, prints a usage line for both the Canon and the
 * Nikon Example, each naming its image-file argument.
 */
package com.solrevel.exif.lensinfo;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UsageTest {

    @Test
    public void printsBothExamplePrograms() throws Exception {
        String text = StandardOutput.of(() -> Usage.main(new String[0]));
        assertTrue(text, text.contains("com.solrevel.exif.lensinfo.canon.Example <image file>"));
        assertTrue(text, text.contains("com.solrevel.exif.lensinfo.nikon.Example <image file>"));
    }
}

/*
 * Checks NikonLensNameExtractor.getName on lens data written as hex, along with a lens type,
 * shutter count and serial number. It also checks the ID lookup in LensNamesForNikon and runs the
 * Nikon Example on a bundled test image.
 */
package com.solrevel.exif.lensinfo.nikon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solrevel.exif.lensinfo.StandardOutput;
import java.util.HexFormat;
import org.junit.Test;

public class NikonLensNameExtractorTest {

    /**
     * Every getName call passes these same two values, so all samples are read with one serial
     * number and one shutter count.
     */
    private static final int SERIAL_NUMBER = 3012345;
    private static final int SHUTTER_COUNT = 12345;

    private final NikonLensNameExtractor extractor = new NikonLensNameExtractor();

    /**
     * Lens types above 127 become negative once narrowed to a byte; for example, 200 is passed as
     * -56.
     */
    private String name(String lensDataHex, int lensType) {
        byte[] lensData = HexFormat.of().parseHex(lensDataHex);
        return extractor.getName(lensData, (byte) lensType, SHUTTER_COUNT, SERIAL_NUMBER);
    }

    @Test
    public void examplePrintsTheLensOfANikonImage() throws Exception {
        String image = getClass().getResource("/nikon.jpg").getPath();
        String text = StandardOutput.of(() -> Example.main(new String[] {image}));
        assertTrue(text, text.contains("NIKON CORPORATION : NIKON D200 : AF-S DX Zoom-Nikkor 18-70mm f/3.5-4.5G IF-ED"));
    }

    @Test
    public void lensIdIsReadWhereTheVersionPutsIt() {
        // "0100": plain text, the ID starts at byte 6
        assertEquals("AF Nikkor 50mm f/1.8D", name("3031303000007658505014147a", 2));
        // "0201": encrypted from byte 4 on, the ID starts at byte 11
        assertEquals("AF-S DX Zoom-Nikkor 18-70mm f/3.5-4.5G IF-ED",
                name("30323031d88173ae32ff150b5c201be6a22f", 6));
    }

    @Test
    public void version0400HoldsTheLensNameAsText() {
        // "0400", then the encrypted 64-byte name "NIKKOR Z 24-70mm f/4 S" padded with NULs at byte 394
        String name = "9bfd9706485876b1e9c254342c5697badd0a0b114f51de037128287103de026f"
                + "25246cfdd7fa661b1960f0c9eb560a074ddcb4d53ff2ee33c198b821d3ce129f";
        // The padding puts the name at byte 4 + 390 = 394, and the expected result shows that the
        // trailing NULs are dropped.
        assertEquals("NIKKOR Z 24-70mm f/4 S", name("30343030" + "00".repeat(390) + name, 6));
    }

    @Test
    public void lensNamesAreFoundByTrimmedUpperCaseId() {
        LensNamesForNikon lensNames = new LensNamesForNikon();
        // This ID is the seven bytes from byte 6 of the first lensIdIsReadWhereTheVersionPutsIt
        // sample plus its lens type 02, hence the same name. It matches despite the spaces.
        assertEquals("AF Nikkor 50mm f/1.8D", lensNames.getLensName(" 7658505014147a02 "));
        // An unknown ID yields fallback text carrying the ID in upper case, so 00000000000000ab
        // appears as 00000000000000AB.
        assertEquals("Unidentified lens (00000000000000AB)", lensNames.getLensName("00000000000000ab"));
    }
}

/*
 * Checks CanonLensNameExtractor.getName, which picks a full lens name from a reported name, a lens
 * type, focal lengths with their unit, and an aperture code. It also runs the Canon Example on a
 * bundled test image.
 */
package com.solrevel.exif.lensinfo.canon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solrevel.exif.lensinfo.StandardOutput;
import org.junit.Test;

public class CanonLensNameExtractorTest {

    private final CanonLensNameExtractor extractor = new CanonLensNameExtractor();

    @Test
    public void examplePrintsTheLensOfACanonImage() throws Exception {
        // If canon.jpg is missing from the test resources, getResource returns null and the test
        // fails with a NullPointerException rather than an assertion.
        String image = getClass().getResource("/canon.jpg").getPath();
        String text = StandardOutput.of(() -> Example.main(new String[] {image}));
        assertTrue(text, text.contains("Canon : Canon EOS 40D : Sigma 18-50mm f/2.8-4.5 DC OS HSM"));
    }

    @Test
    public void lensTypeOfOneLensIsLookedUpDirectly() {
        // Lens type 45 maps to a single lens here, so the focal-length and aperture arguments do
        // not change the result.
        assertEquals("Canon EF-S 18-55mm f/3.5-5.6 [II]", extractor.getName("18-55mm", 45, 18, 55, 1, 0, 0x70));
    }

    @Test
    public void sharedLensTypeIsToldApartByApertureAndFocalLengths() {
        // 180-2500 in tenths of a mm; 0x70 computes to f/3.4, which snaps to 3.5
        assertEquals("Sigma 18-250mm f/3.5-6.3 DC OS HSM",
                extractor.getName("18-250mm", 137, 180, 2500, 10, 0, 0x70));
        // a long focal length of 65535 means none, so the key is that of a prime
        assertEquals("Canon EF 85mm f/1.2L USM", extractor.getName("85mm", 137, 85, 65535, 1, 0, 0x10));
        // When no candidate for the shared type 137 fits, the reported name is returned with its
        // surrounding spaces trimmed.
        assertEquals("18-250mm", extractor.getName(" 18-250mm ", 137, 18, 250, 1, 0, 0x60));
    }

    @Test
    public void lensTypeZeroNamesOnlyEfModels() {
        // For lens type 0, a trimmed reported name starting with EF gets a Canon prefix. Any other
        // name yields the fixed unknown-lens text.
        assertEquals("Canon EF 50mm f/1.8", extractor.getName("EF 50mm f/1.8 ", 0, 50, 50, 1, 0, 0x34));
        assertEquals("Unknown lens on Canon", extractor.getName("50mm", 0, 50, 50, 1, 0, 0x34));
    }
}

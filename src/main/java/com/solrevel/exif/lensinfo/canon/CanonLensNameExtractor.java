package com.solrevel.exif.lensinfo.canon;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Scanner;

/**
 * Class to handle extracting the name of a lens for Canon lenses<br>
 * <br>
 *
 * Access is via the getName() method<br>
 * <br>
 */
public class CanonLensNameExtractor {

    /**
     * Both maps are static but filled by the constructor, so every new instance rebuilds them and
     * all instances share the latest contents.
     */
    private static HashMap lensNameMap;
    private static HashMap reverseLookupMap;
    /**
     * Keys are the Float.toString form of a computed f-number. Values are the nominal f-number
     * used in the reverse lookup key.
     */
    private HashMap roundingMap;

    private static final String UNKOWN_LENS = "Unknown lens on Canon";

    /**
     * The constructor for the class.<br>
     * Sets up and populates the internal data structure which is used to
     * translate from Canon lensIDs to human readable names
     */
    public CanonLensNameExtractor() {
        lensNameMap = new HashMap();
        reverseLookupMap = new HashMap();
        roundingMap = new HashMap();

        // populate the internal data structure that is used to map lensIDs to human readable lens names
        getMap(lensNameMap, "CanonLenses");
        getMap(reverseLookupMap, "CanonLensesReverseLookup");

        // Computed f-numbers have one decimal, and nearby values snap to the nominal stop, e.g.
        // 5.5 and 5.7 both become 5.6. Values not listed, such as 3.2, are kept as computed.
        roundingMap.put("0.9", "1");
        roundingMap.put("1", "1");
        roundingMap.put("1.0", "1");
        roundingMap.put("1.1", "1.2");
        roundingMap.put("1.2", "1.2");
        roundingMap.put("1.3", "1.4");
        roundingMap.put("1.4", "1.4");
        roundingMap.put("1.5", "1.4");
        roundingMap.put("1.7", "1.8");
        roundingMap.put("1.8", "1.8");
        roundingMap.put("1.9", "1.8");
        roundingMap.put("2", "2");
        roundingMap.put("2.0", "2");
        roundingMap.put("2.1", "2");
        roundingMap.put("2.4", "2.5");
        roundingMap.put("2.5", "2.5");
        roundingMap.put("2.6", "2.5");
        roundingMap.put("2.7", "2.8");
        roundingMap.put("2.8", "2.8");
        roundingMap.put("2.9", "2.8");
        roundingMap.put("3.4", "3.5");
        roundingMap.put("3.5", "3.5");
        roundingMap.put("3.6", "3.5");
        roundingMap.put("3.9", "4");
        roundingMap.put("4", "4");
        roundingMap.put("4.0", "4");
        roundingMap.put("4.1", "4");
        roundingMap.put("4.4", "4.5");
        roundingMap.put("4.5", "4.5");
        roundingMap.put("4.6", "4.5");
        roundingMap.put("5.5", "5.6");
        roundingMap.put("5.6", "5.6");
        roundingMap.put("5.7", "5.6");
        roundingMap.put("6.2", "6.3");
        roundingMap.put("6.3", "6.3");
        roundingMap.put("6.4", "6.3");

    }

    /**
     * Method that retrieved the name of the lens that was used.<br>
     * <br>
     * The process is based on the information provided in the file's metadata.
     * This information is provided by the calling program. Calling this method
     * results in the internal data structure being searched in order to find
     * the exact name of the lens.<br>
     * <br>
     * A simple lookup by lens type is done first; if that fails a reverse
     * lookup using lens type, aperture and focal lengths is tried. If no match
     * is found the trimmed lens model passed in is returned.<br>
     * <br>
     *
     * @param _lensModel The lens model information from the metadata
     * @param _lensType The lensType information from the metadata
     * @param _focalShort The focalShort information from the metadata
     * @param _focalLong The focalLong information from the metadata
     * @param _focalUnits The focalUnits information from the metadata
     * @param _apertureMin The apertureMin information from the metadata
     * @param _apertureMax The apertureMax information from the metadata
     * @return The name of the lens as a string
     */
    public synchronized String getName(String _lensModel,
            long _lensType,
            int _focalShort,
            int _focalLong,
            int _focalUnits,
            long _apertureMin,
            long _apertureMax) {

        // Local copies, because the focal and aperture values are rewritten below. lensModel must
        // not be null, since it is trimmed.
        int focalShort = _focalShort;
        int focalLong = _focalLong;
        int focalUnits = _focalUnits;
        int lensType = (int) _lensType;
        float apertureMin = _apertureMin;
        float apertureMax = _apertureMax;
        String lensModel = _lensModel.trim();


        // fix 65535 values
        if (focalShort == 65535) {
            // 65535 is treated as no value and turned into 0, so a missing long focal length
            // yields a prime-style key.
            focalShort = 0;
        }
        if (focalLong == 65535) {
            focalLong = 0;
        }
        if (apertureMin == 65535) {
            apertureMin = 0;
        }
        if (apertureMax == 65535) {
            apertureMax = 0;
        }

        // 1. Handle two special cases:
        // when lensID = 0 and lensModel starts with "EF..." then the real lensModel info is "Canon EF ..."
        if ((lensType == 0) && lensModel.startsWith("EF")) {
            // This is checked before the generic zero case below, so an "EF" model with lensType 0
            // is still named.
            return ("Canon " + lensModel);
        }
        // If lensID is still 0 then this is an unkown lens just return it.
        if (lensType == 0) {
            return (UNKOWN_LENS);
        }

        // 2. Now try and return a useful value:
        // Does a simple lookup using just the lensId value? (often doesn't exist?)
        Object tempLens = lensNameMap.get(String.valueOf(lensType));
        // Simple IDs are looked up by their decimal string, e.g. lensType 5 uses key "5".
        if (tempLens != null) {
            lensModel = tempLens.toString();
        } else {
            // this is not a simple lens type ID, need to do some work to find the right lens type.


            // constuct the 'reverse lookup' string
            // Note: the reverse lookup string is of the form lensID-maxAperture-minFocalLength[-maxFocalLength]
            //       for information on lensID number see CanonLenses file for information on aperture format see the aperture table

            // Start with dealing with value of the camera representation of the units for focal lengths
            if ((focalUnits != 1) && (focalUnits != 0)) {
                // round the focal length
                focalShort = focalShort / focalUnits;
                // Both values are truncated by integer division, e.g. 175 with units 10 gives 17.
                // Units 0 and 1 skip this step, which also avoids dividing by zero.
                focalLong = focalLong / focalUnits;
            }

            // convert the Canon aperture value to an f-number rounded to one decimal

            apertureMax = (float) Math.round(Math.exp(canonEv((long) apertureMax) * Math.log(2) / 2) * 10) / 10;

            // get the rounded aperture value if it exists
            Object tempAperture = roundingMap.get(Float.toString(apertureMax));
            // The lookup text is Float.toString of the computed value, so 5.7 is looked up as
            // "5.7".
            if (tempAperture != null) {
                apertureMax = Float.parseFloat(tempAperture.toString());
            }

            // Create the reverse lookup key
            String lookupKey = "";

            // Keys use Float's text form of apertureMax, e.g. "5-5.6-18-55" for a zoom and
            // "5-2.8-50" for a prime. A whole f-number appears as "4.0".
            if ((focalShort == focalLong) || (focalLong == 0)) {
                // the focal short is the same as focal long --> generate a lookup key without focal long (e.g. for primes)
                lookupKey = lensType + "-" + apertureMax + "-" + focalShort;
            } else {
                // construct the reverse lookup string containing the focalLong value as well as focalShort (e.g. for zooms)
                lookupKey = lensType + "-" + apertureMax + "-" + focalShort + "-" + focalLong;
            }

            // lookup the new lens type
            Object tempLensType = reverseLookupMap.get(lookupKey);
            if (tempLensType != null) {
                // The reverse lookup value is parsed as a float and looked up by its Float text,
                // so "26.1" is found under "26.1" but "26" under "26.0".
                float extendedLensType = Float.parseFloat(tempLensType.toString());
                tempLens = lensNameMap.get(String.valueOf(extendedLensType));
                if (tempLens != null) {
                    lensModel = tempLens.toString();
                }
            }
            // These values go to standard error, so they stay out of the caller's output line.
            System.err.println(focalShort + "-" + focalLong + "-" + apertureMin + "-" + apertureMax);
        }

        // When nothing matches, the trimmed model from the metadata is returned.
        return lensModel;
    }

    /*
     * Method to convert from Canon lens type aperture values to EV values.
     * The result is used as
     * Math.round(Math.exp(canonEv(input) * Math.log(2) / 2) * 10) / 10
     * to get a human readable aperture.
     */
    private static float canonEv(long val) {
        // The low five bits hold a fraction of a stop in 1/32 units, and the rest counts whole
        // stops times 32. Example: 0x74 is 96 + 0x14, giving (96 + 64/3) / 32 = 3.667 EV. Negative
        // input gives the mirrored negative result.
        int sign;
        // remove sign
        if (val < 0) {
            val = -val;
            sign = -1;
        } else {
            sign = 1;
        }
        float frac = val & 0x1f;
        val -= frac; // remove fraction
        if (frac == 0x0c) { // 1/3 and 2/3 stop steps are stored as 0x0c and 0x14
            frac = (float) 0x20 / 3;
        } else if (frac == 0x14) {
            frac = (float) 0x40 / 3;
        }
        return sign * (val + frac) / 32;
    }

    // generic routine to populate the two maps used in the above methods
    private static void getMap(HashMap mapName, String fileName) {

        // A missing resource makes getResourceAsStream return null and the Scanner constructor
        // throw. Each line must be "key|value": a line without '|' throws, and a repeated key
        // keeps the last value.
        InputStream IS = CanonLensNameExtractor.class.getResourceAsStream(fileName);
        Scanner in = new Scanner(IS);

        String[] items;
        while (in.hasNext()) {
            items = in.nextLine().split("\\|");
            mapName.put(items[0], items[1]);
        }
        in.close();
    }
}

package com.solrevel.exif.lensinfo.nikon;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Scanner;

/**
 * This class contains a hash table which associates extended lens IDs with
 * string containing the lens name.
 * 
 * Usage: 
 * 
 * 1. Create an instance of the class, which populates the encapsulated map
 *     LensNamesForNikon lensTable = new LensNamesForNikon();
 * 
 * 2. Use the getLensName method in order to get the lens name string
 *     String lensName = lensTable.getLensName( extendedLensID );
 * 
 * The main method of this class getLensName returns the lens name based on 
 * a search in the internally maintained hash table for the exact value of the
 * parameter passed to it.
 * 
 */
public class LensNamesForNikon {

    // this allows access to all entries containing an extended lens ID and the related
    // String containing the lens name
    private static HashMap lensNameMap;
    
    /**
     * The default constructor which populates the internal hash table.
     */
    public LensNamesForNikon() {
        // The map is static, so each construction rebuilds the table shared by all instances. A
        // missing resource makes the Scanner constructor throw.
        lensNameMap = new HashMap();
        // populate the internal data structure that is used to map lensIDs to human readable lens names
        // The resource "NikonLenses" needs to be next to this class
        InputStream IS = LensNamesForNikon.class.getResourceAsStream("NikonLenses");
        Scanner in = new Scanner(IS);

        String[] items;
        // Lines must be "key|value": a line without '|' throws, and a repeated key keeps the last
        // value.
        while (in.hasNext()) {
            items = in.nextLine().split("\\|");
            lensNameMap.put(items[0], items[1]);
        }
        in.close();
    }
    
    /**
     * The method used to get the name of a lens based on an extended lens ID
     * number.
     * 
     * This will search the internal list and return the lens name or an
     * unidentified message if none matches exist.
     * 
     * @param nikonExtendedLensID The extended lens ID 
     * @return lens name
     */
    public String getLensName(String nikonExtendedLensID) {
        // The lookup trims and uppercases the ID, so keys in the file must be stored in uppercase
        // to match. A null ID throws.
        Object nikonLens = lensNameMap.get(nikonExtendedLensID.trim().toUpperCase());
        if (nikonLens == null) {
            // The message carries the trimmed, uppercased ID that failed to match.
            return "Unidentified lens (" + nikonExtendedLensID.trim().toUpperCase() + ")";
        }
        return nikonLens.toString();
    }
}

package com.solrevel.exif.lensinfo.nikon;

import java.util.Formatter;

/**
 * Class to handle extracting the name of a lens for Nikon lenses.<br>
 * <br>
 *
 * Access is via the getName() method
 * <p/>
 * see example.java for usage<br>
 * <br>
 */
public class NikonLensNameExtractor {

    /**
     * Two 256-entry tables. Row 0 is indexed by the low byte of the serial number and row 1 by the
     * shutter-count key, both in 0 to 255.
     */
    private static final byte[][] XLAT = {{-63, -65, 109, 13, 89, -59, 19, -99, -125, 97, 107, 79, -57, 127, 61, 61, 83, 89, -29, -57, -23, 47, -107, -89, -107, 31, -33, 127, 43, 41, -57, 13, -33, 7, -17, 113, -119, 61, 19, 61, 59, 19, -5, 13, -119, -63, 101, 31, -77, 13, 107, 41, -29, -5, -17, -93, 107, 71, 127, -107, 53, -89, 71, 79, -57, -15, 89, -107, 53, 17, 41, 97, -15, 61, -77, 43, 13, 67, -119, -63, -99, -99, -119, 101, -15, -23, -33, -65, 61, 127, 83, -105, -27, -23, -107, 23, 29, 61, -117, -5, -57, -29, 103, -89, 7, -15, 113, -89, 83, -75, 41, -119, -27, 43, -89, 23, 41, -23, 79, -59, 101, 109, 107, -17, 13, -119, 73, 47, -77, 67, 83, 101, 29, 73, -93, 19, -119, 89, -17, 107, -17, 101, 29, 11, 89, 19, -29, 79, -99, -77, 41, 67, 43, 7, 29, -107, 89, 89, 71, -5, -27, -23, 97, 71, 47, 53, 127, 23, 127, -17, 127, -107, -107, 113, -45, -93, 11, 113, -93, -83, 11, 59, -75, -5, -93, -65, 79, -125, 29, -83, -23, 47, 113, 101, -93, -27, 7, 53, 61, 13, -75, -23, -27, 71, 59, -99, -17, 53, -93, -65, -77, -33, 83, -45, -105, 83, 73, 113, 7, 53, 97, 113, 47, 67, 47, 17, -33, 23, -105, -5, -107, 59, 127, 107, -45, 37, -65, -83, -57, -59, -59, -75, -117, -17, 47, -45, 7, 107, 37, 73, -107, 37, 73, 109, 113, -57}, {-89, -68, -55, -83, -111, -33, -123, -27, -44, 120, -43, 23, 70, 124, 41, 76, 77, 3, -23, 37, 104, 17, -122, -77, -67, -9, 111, 97, 34, -94, 38, 52, 42, -66, 30, 70, 20, 104, -99, 68, 24, -62, 64, -12, 126, 95, 27, -83, 11, -108, -74, 103, -76, 11, -31, -22, -107, -100, 102, -36, -25, 93, 108, 5, -38, -43, -33, 122, -17, -10, -37, 31, -126, 76, -64, 104, 71, -95, -67, -18, 57, 80, 86, 74, -35, -33, -91, -8, -58, -38, -54, -112, -54, 1, 66, -99, -117, 12, 115, 67, 117, 5, -108, -34, 36, -77, -128, 52, -27, 44, -36, -101, 63, -54, 51, 69, -48, -37, 95, -11, 82, -61, 33, -38, -30, 34, 114, 107, 62, -48, 91, -88, -121, -116, 6, 93, 15, -35, 9, 25, -109, -48, -71, -4, -117, 15, -124, 96, 51, 28, -101, 69, -15, -16, -93, -108, 58, 18, 119, 51, 77, 68, 120, 40, 60, -98, -3, 101, 87, 22, -108, 107, -5, 89, -48, -56, 34, 54, -37, -46, 99, -104, 67, -95, 4, -121, -122, -9, -90, 38, -69, -42, 89, 77, -65, 106, 46, -86, 43, -17, -26, 120, -74, 78, -32, 47, -36, 124, -66, 87, 25, 50, 126, 42, -48, -72, -70, 41, 0, 60, 82, 125, -88, 73, 59, 45, -21, 37, 73, -6, -93, -86, 57, -89, -59, -89, 80, 17, 54, -5, -58, 103, 74, -11, -91, 18, 101, 126, -80, -33, -81, 78, -77, 97, 127, 47}};
    /**
     * Per-call state is kept in fields, so getName is synchronized.
     */
    private byte[] lensData;
    private LensNamesForNikon nikonLensNames = new LensNamesForNikon();
    private String extendedLensID;
    private byte lensType;
    private int shutterCount;
    private int serialNumber;
    private int lensDataVersion;

    /* this function extracts the lensData version number (4 bytes ASCII characters) and returns
    * them as a single integer_32 value.
    *
    * returns -1 if something goes wrong (e.g. can't find it, or it doesn't make sense in some way
    */
    private int getLensDataVersion() {
        //get the version of the file (4 characters / bytes)
        int tmpLensDataVersion = -1;
        // Bytes are taken as Latin-1 characters, e.g. "0204" parses to 204. A short or null array,
        // or non-digit text, yields -1, which takes the default case below.
        char[] tmpChar = new char[4];

        try {
            tmpChar[0] = (char) (0xff & lensData[0]);
            tmpChar[1] = (char) (0xff & lensData[1]);
            tmpChar[2] = (char) (0xff & lensData[2]);
            tmpChar[3] = (char) (0xff & lensData[3]);
            tmpLensDataVersion = Integer.parseInt(new String(tmpChar));
        } catch (Exception e) {
        }

        return tmpLensDataVersion;
    }

    /**
     * Method that retrieved the name of the lens that was used.<br>
     * <br>
     * The process is based on the information provided in the file's metadata.
     * This information is provided by the calling program. Calling this method
     * results in the Nikon lensid being calculated
     * and used to get a unique readable string.<br>
     * <br>
     *
     * @param _lensData The LensData information from the metadata
     * @param _lensType The lensType information from the metadata
     * @param _shutterCount The shutter count information from the metadata
     * @param _serialNumber The serial number information from the metadata
     * @return The name of the lens as a string
     */
    public synchronized String getName(byte[] _lensData, byte _lensType, int _shutterCount, int _serialNumber) {

        lensData = _lensData;
        lensType = _lensType;
        shutterCount = _shutterCount;
        serialNumber = _serialNumber;

        extendedLensID = "0000000000000000";
        // The version is read before decryption. Those four bytes are never altered, and the
        // version decides whether to decrypt at all.
        lensDataVersion = getLensDataVersion();

        String lensInfoStr = "Unidentified Nikon lens";

        // The LensData tag begins with a 4 character version number which
        // determines whether the data is encrypted and where the lens ID starts

        boolean hasExtendedLensID;
        // Only versions 100 and 101 are left undecrypted. Every other version, including -1, is
        // decrypted.
        boolean isEncrypted = true;
        int startIdx = 0;

        // will contain the raw 8-byte extended lens ID number
        byte[] tempByteArray = new byte[8];

        // startIdx is where the lens ID bytes start. For 400 to 402 it is where a 64-byte text
        // name starts, so those arrays must hold at least 458 bytes.
        switch (lensDataVersion) {
            case 100:
                hasExtendedLensID = true;
                isEncrypted = false;
                startIdx = 6;
                break;
            case 101:
                hasExtendedLensID = true;
                isEncrypted = false;
                startIdx = 11;
                break;
            // Versions 201 to 203 share start index 11 and stay encrypted.
            case 201:
            case 202:
            case 203:
                hasExtendedLensID = true;
                startIdx = 11;
                break;

            case 204:
                hasExtendedLensID = true;
                startIdx = 12;
                break;
            case 400:
            case 401:
            case 402:
                hasExtendedLensID = false;
                startIdx = 394;
                break;

            // Unknown or unreadable versions are handled like 204.
            default:
                hasExtendedLensID = true;
                startIdx = 12;
                break;
        }

        if (isEncrypted) {
            // bytes from location 4 through to the end of lensData are encrypted,
            // the first 4 bytes (the version) are plain text.
            // The key is derived from the shutter count, the serial number
            // selects the start value from the XLAT cipher table.

            int key = 0;
            // Example: shutterCount 0x00012345 gives key 0x45 ^ 0x23 ^ 0x01 ^ 0x00 = 0x67. An XOR
            // of bytes always stays within 0 to 255.
            for (int i = 0; i < 4; i++) {
                key = key ^ ((shutterCount >> (i * 8)) & 0xFF);
            }

            byte ci = XLAT[0][(serialNumber & 0xff)];
            byte cj = XLAT[1][key];
            byte ck = 0x60;
            // Byte arithmetic wraps modulo 256: ck counts up from 0x60 and passes 127 into
            // negatives, and cj keeps only the low byte of each sum. The caller's array is changed
            // in place from index 4 on.
            for (int i = 4; i < lensData.length; i++) {
                cj += ci * ck++;
                lensData[i] ^= cj;
            }
        }

        // at this point the data should be decrypted and clear enough to import ...

        if (hasExtendedLensID) {
            // Seven bytes from startIdx plus lensType form the 8-byte ID, e.g. 20 38 AD 10 03 52
            // 76 followed by type 00.
            for (int i = 0; i < 7; i++) {
                tempByteArray[i] = lensData[startIdx + i];
            }
            tempByteArray[7] = lensType;
            extendedLensID = bytesToHexString(tempByteArray);

            // This will return the actual name of a lens when a 16-digit extended lens ID has been calculated:
            lensInfoStr = nikonLensNames.getLensName(extendedLensID);
        } else {
            // version 4.0x stores the lens name as text

            // retrive the 64 bytes
            byte[] version40xtemp = new byte[64];
            for (int i = 0; i < 64; i++) {
                version40xtemp[i] = lensData[startIdx + i];
            }
            // trim drops trailing NUL padding as well as spaces. The bytes are decoded with the
            // platform default charset.
            lensInfoStr = new String(version40xtemp).trim();
        }
        return lensInfoStr;
    }

    ///////////////////////////////////////////////////////////////////////////////
    // Method Name : bytesToHexString
    // Description: takes a byte array and converts it into string of hex digits
    // each byte = 2 digits
    //
    // Example:  20 38 AD 10 03 52 76 00 => "2038AD1003527600"
    //
    // Inputs: byte[] inbytes: an array of bytes
    // Output: Returns a String containing a sequential list of hex digits
    //
    static private String bytesToHexString(byte[] bytes) {
        // %02x prints a negative byte as its unsigned value, e.g. -83 becomes "ad", so each byte
        // gives exactly two digits before uppercasing.
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        Formatter formatter = new Formatter(sb);
        for (byte b : bytes) {
            formatter.format("%02x", b);
        }
        return sb.toString().toUpperCase();
    }
}

/*
 * Prints how to run the Canon and Nikon example programs, each of which takes one image file path.
 */
package com.solrevel.exif.lensinfo;

public class Usage {

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        // The arguments are ignored, and both lines go to standard output.
        System.out.println("Usage:\nCanon: java -cp jLensInfo.jar com.solrevel.exif.lensinfo.canon.Example <image file>");
        System.out.println("Nikon: java -cp jLensInfo.jar com.solrevel.exif.lensinfo.nikon.Example <image file>");

    }

}

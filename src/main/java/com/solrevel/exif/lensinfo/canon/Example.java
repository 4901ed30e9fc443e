package com.solrevel.exif.lensinfo.canon;

import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.CanonMakernoteDirectory;
import com.drew.metadata.exif.CanonMakernoteDirectory.CameraSettings;
import com.drew.metadata.exif.ExifIFD0Directory;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Example program for using the CanonLensNameExtractor Class.
 * 
 * This program reads the metadata of a JPEG file, extracts the relevant
 * Canon specific lens metadata and passes this data to the CanonLensNameExtractor
 * class in order to get the name of the lens.
 */
public class Example {

    /**
     * 
     * This class demonstrates how to use the CanonLensNameExtractor Class in 
     * order to annotate the lens name.
     * 
     * It is assumed that the image file containing the Canon specific lens metadata
     * can be read and relevant information be extracted using the Metadata
     * Extractor library.
     * 
     * The Metadata is extracted from the file and stored in a metadata structure
     * This in turn is searched for known metadata;
     * once the lens relevant information is collected this is passed to the
     * CanonLensNameExtractor class in order to get the name of the lens used.
     * 
     * This class then simply prints it to standard out.
     * 
     * @param args system command line argumnets
     */
    public static void main(String[] args) {

        // These defaults are what getName receives when a tag is absent. focalUnits 1 makes it
        // skip the unit division.
        File f = null;      // the image file from command line
        Metadata metadata;
        String maker = "Unknown maker";
        String model = "Unknown model";

        ExifIFD0Directory exifIfd0Directory = new ExifIFD0Directory();
        CanonMakernoteDirectory canonMakernoteDirectory = new CanonMakernoteDirectory();
        Directory workDir;

        // define the variables with the information that we need to extract the Canon lens name
        String lensModel = "Unknown lens on Canon";
        long lensType = 0;
        int focalShort = 0;
        int focalLong = 0;
        int focalUnits = 1;
        long apertureMin = 0;
        long apertureMax = 0;

        // reads the file name from the command line parameters
        if (args.length == 1) {
            // Anything but exactly one argument prints usage and exits with -1.
            f = new File(args[0]);
        } else {
            System.out.println("Wrong number of parameters!\nUsage: java -cp jLensInfo.jar " +
                               "com.solrevel.exif.lensinfo.canon.Example <image file> ");
            System.exit(-1);
        }

        // main try{} block begins here
        try {
            // Get the metadata from the file and store it in the metadata structure
            metadata = ImageMetadataReader.readMetadata(f);

            // Create a new instance of he CanonLensNameExtractor Class
            CanonLensNameExtractor myCanonLensNameExtractor = new CanonLensNameExtractor ();
            
            // Get the basic camera maker and model info. via the ExifIFD0Directory structure in order
            // to validate that this really a Canon file
            if (metadata.containsDirectory(exifIfd0Directory.getClass())) {
                // Without an IFD0 directory no maker check is made, and processing continues with
                // the default maker and model.
                workDir = metadata.getDirectory(exifIfd0Directory.getClass());
                if (workDir.containsTag(ExifIFD0Directory.TAG_MAKE)) {
                    // Only a Make that is present and lacks "CANON" in any case stops the program.
                    // A missing Make passes.
                    maker = workDir.getString(ExifIFD0Directory.TAG_MAKE);
                    if (!maker.toUpperCase().contains("CANON")) {
                        System.out.println("The metadata info in the provided file is corrupt " +
                                           "or not a Canon file\nCamera Maker found was: " + maker);
                        System.exit(-1);
                    }
                }
                // A missing Model ends the program, even when the maker is Canon.
                if (workDir.containsTag(ExifIFD0Directory.TAG_MODEL)) {
                    model = workDir.getString(ExifIFD0Directory.TAG_MODEL);
                } else {
                    System.out.println("Not able to get the Camera Model name");
                    System.exit(-1);
                }
            }

            // Get the Canon specific metadata which is required to determine the lens name
            // represent in the CanonMakernoteDirectory
            if (metadata.containsDirectory(canonMakernoteDirectory.getClass())) {
                // Without the Canon makernote directory nothing is printed, and the program ends
                // normally.
                workDir = metadata.getDirectory(canonMakernoteDirectory.getClass());
                if (workDir.containsTag(CanonMakernoteDirectory.TAG_LENS_MODEL)) {
                    lensModel = workDir.getString(CanonMakernoteDirectory.TAG_LENS_MODEL);
                }
                // A value of 65535 leaves lensType at 0, which getName treats as an unknown or
                // plain "EF" lens.
                if (workDir.containsTag(49430) && (workDir.getInt(49430) != 65535)) {
                    lensType = workDir.getLong(49430);
                }
                if (workDir.containsTag(CameraSettings.TAG_SHORT_FOCAL_LENGTH)) {
                    focalShort = workDir.getInt(CameraSettings.TAG_SHORT_FOCAL_LENGTH);
                }
                if (workDir.containsTag(CameraSettings.TAG_LONG_FOCAL_LENGTH)) {
                    focalLong = workDir.getInt(CameraSettings.TAG_LONG_FOCAL_LENGTH);
                }
                if (workDir.containsTag(CameraSettings.TAG_FOCAL_UNITS_PER_MM)) {
                    focalUnits = workDir.getInt(CameraSettings.TAG_FOCAL_UNITS_PER_MM);
                }
                // Tag 49435 is passed as apertureMin and 49434 as apertureMax. Only apertureMax
                // enters the lookup key.
                if (workDir.containsTag(49435)) {
                    apertureMin = workDir.getLong(49435);
                }
                if (workDir.containsTag(49434)) {
                    apertureMax = workDir.getLong(49434);
                }

                // get the name of the lens used and print the full annotation
                System.out.println(maker + " : " + model + " : " + 
                                   myCanonLensNameExtractor.getName(lensModel,
                                                                    lensType,
                                                                    focalShort,
                                                                    focalLong, 
                                                                    focalUnits, 
                                                                    apertureMin, 
                                                                    apertureMax));
            }
            
        // the following catch() structures are here to provide some helpful information in case
        // they are arrise during operation of this program.
        } catch (FileNotFoundException FNFE) {
            System.out.println("An error occured:\nCan't find the file: " +  f.getAbsolutePath());
        } catch (ImageProcessingException IMPE) {
            System.out.println("Image Processing Exception");
        } catch (Exception e) {
            System.out.println("An error occured:\n" + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }
}

package com.solrevel.exif.lensinfo.nikon;

import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.drew.metadata.exif.NikonType2MakernoteDirectory;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Example program for using the NikonLensNameExtractor Class.
 * 
 * This program reads the metadata of a JPEG file, extracts the relevant Nikon 
 * specific lens metadata and passes this data to the NikonLensNameExtractor
 * class in order to get the name of the lens.
 * 
 */
public class Example {

    /**
     * 
     * This class demonstrates how to use the NikonLensNameExtractor Class in
     * order to annotate the lens name.
     *
     * It is assumed that the image file containing the Nikon specific lens
     * metadata can be read and relevant information be extracted using the
     * Metadata Extractor library.
     *
     * The Metadata is extracted from the file and stored in a metadata
     * structure This in turn is searched for known metadata.
     * Once the lens relevant information is collected this is passed to
     * the NikonLensNameExtractor class in order to get the name of the lens
     * used.
     *
     * This class then simply prints it to standard out.
     *
     * @param args system command line arguments
     */
    public static void main(String[] args) {
        // These instances only supply the directory classes used for the lookups below.
        ExifIFD0Directory exifIfd0Directory = new ExifIFD0Directory();
        NikonType2MakernoteDirectory nikonMakernoteDirectory = new NikonType2MakernoteDirectory();

        // The file name entered by the user
        File f = null;
        // The maker of the camera as present in ExifIFD0Directory
        String maker = "unknown maker";
        // The model of the camera as present in ExifIFD0Directory
        String model = "unknown model";

        // These are pieces of information required to complete the lens name
        byte[] lensType = {0};
        byte[] lensData = null;
        int serialNumber = 0;
        int shutterCount = 0;

        // LensNamesForNikon is responsible for populating the known lens names
        LensNamesForNikon nikonLensNames = null;

        // reads the file name from the command line parameters
        if (args.length == 1) {
            // Anything but exactly one argument prints usage and exits with -1.
            f = new File(args[0]);
        } else {
            System.out.println("Wrong number of parameters!\nUsage: java -cp jLensInfo.jar "
                    + "com.solrevel.exif.lensinfo.nikon.Example <image file> ");
            System.exit(-1);
        }

        // This try catch block calls the necessary methods to extract relevant
        // data and throws possible exceptions
        try {
            // Create a new instance of LensNamesForNikon for getting the name of a lens
            // with having an extended lens ID
            nikonLensNames = new LensNamesForNikon();

            // Get the metadata from the file and store it in the metadata structure
            Metadata metadata = ImageMetadataReader.readMetadata(f);

            Directory workDir;

            // Getting the maker and model  of the camera in order to check if the
            // picture is really a Nikon picture and maybe for further use
            if (metadata.containsDirectory(exifIfd0Directory.getClass())) {
                // Without an IFD0 directory the maker check is skipped and the default model text
                // is kept, which also decides the serial number fallback below.
                workDir = metadata.getDirectory(exifIfd0Directory.getClass());
                if (workDir.containsTag(ExifIFD0Directory.TAG_MAKE)) {
                    maker = workDir.getString(ExifIFD0Directory.TAG_MAKE);
                    // Only a Make that is present and lacks "NIKON" in any case stops the program.
                    if (!maker.toUpperCase().contains("NIKON")) {
                        System.out.println("The metadata info in the provided file is corrupt "
                                + "or not a Nikon file\nCamera Maker found was: " + maker);
                        System.exit(-1);
                    }
                }
                if (workDir.containsTag(ExifIFD0Directory.TAG_MODEL)) {
                    model = workDir.getString(ExifIFD0Directory.TAG_MODEL);
                } else {
                    System.out.println("Not able to get the Camera Model name");
                    System.exit(-1);
                }
            }

            // Get the Nikon specific metadata which is required to determine the lens name
            // represent in the NikonType2MakernoteDirectory
            if (metadata.containsDirectory(nikonMakernoteDirectory.getClass())) {
                // Without the Nikon type 2 makernote directory nothing is printed.
                workDir = metadata.getDirectory(nikonMakernoteDirectory.getClass());

                // The lens type is a uint8 with information on the type of the lens
                if (workDir.containsTag(NikonType2MakernoteDirectory.TAG_NIKON_TYPE2_LENS_TYPE)) {
                    // Only the first byte of this array is passed on, and it becomes the last byte
                    // of the extended lens ID. Without the tag, type 0 (no flags) is passed on.
                    lensType = workDir.getByteArray(NikonType2MakernoteDirectory.TAG_NIKON_TYPE2_LENS_TYPE);
                }
                // The LensData is a a byte array which holds information needed to
                // determine the name of the lens used
                if (workDir.containsTag(NikonType2MakernoteDirectory.TAG_NIKON_TYPE2_LENS_DATA)) {
                    // getName may rewrite this array in place while decrypting it.
                    lensData = workDir.getByteArray(NikonType2MakernoteDirectory.TAG_NIKON_TYPE2_LENS_DATA);
                }

                // The serial Number and the shutter count are needed to decrypt the
                // lens data information
                // In case of an error using the standard value
                try {
                    // The serial number must parse as a decimal integer, otherwise a fixed value
                    // chosen by model is used. Only its low byte matters, because it selects the
                    // start value in the cipher table.
                    serialNumber = Integer.parseInt(workDir.getString(NikonType2MakernoteDirectory.TAG_NIKON_TYPE2_CAMERA_SERIAL_NUMBER));
                } catch (Exception e) {
                    if (model.equals("NIKON D50")) {
                        serialNumber = 0x22;
                    } else {
                        serialNumber = 0x60;
                    }
                }

                // Getting the shutter count out of the NikonType2MakernoteDirectory
                try {
                    // The shutter count forms the decryption key, so without it the program exits
                    // with -1.
                    shutterCount = workDir.getInt(NikonType2MakernoteDirectory.TAG_NIKON_TYPE2_EXPOSURE_SEQUENCE_NUMBER);
                } catch (Exception e) {
                    System.out.println("Not able to retrive the Shutter Count");
                    System.exit(-1);
                }

                // Create a new instance of the NikonLensNameExtractor Class
                NikonLensNameExtractor myNikonLensNameExtractor = new NikonLensNameExtractor();


                // get the name of the lens and print the short annotation
                System.out.println(maker + " : " + model + " : "
                        + myNikonLensNameExtractor.getName(lensData, lensType[0], shutterCount, serialNumber));
            }

            // the following catch structures are here to provide some helpful information in case
            // they are arrise during operation of this program.
        } catch (FileNotFoundException FNFE) {
            System.out.println("An error occured:\nCan't find the file: " + f.getAbsolutePath());
        } catch (ImageProcessingException IMPE) {
            System.out.println("Image Processing Exception");
        } catch (Exception e) {
            // Other failures, including tags missing above, end here with the message only.
            System.out.println("An error occured:\n" + e.getLocalizedMessage());
        }
    }
}

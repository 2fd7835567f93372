package com.galtania.drivealertnow.utils;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zip archive class
 */
class Compress {

    /**
     * Bytes copied per read, also used as the input buffer size.
     */
    private static final int BUFFER = 2048;

    /**
     * Create a standard "zip" archive
     * @param _zipFile create a compressed file at this location
     * @param files a list of files to be added to the archive
     */
    static void zip(String _zipFile, List<String> files) {
        // Any exception aborts the whole archive and is only printed. The zip file may be left
        // partly written.
        //create a ZipOutputStream to zip the data to
        try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(_zipFile)))) {

            //assign a zip entry to the zip output stream and write the data
            // One buffer is reused for every file.
            byte[] data = new byte[BUFFER];
            int count;

            for (String file : files) {
                Log.v("Compress", "Adding: " + file);
                try (InputStream in = new BufferedInputStream(new FileInputStream(file), BUFFER)) {
                    //entry name starts three characters before the last "/" of the path
                    ZipEntry entry = new ZipEntry(file.substring(file.lastIndexOf("/") - 3));
                    out.putNextEntry(entry);
                    while ((count = in.read(data, 0, BUFFER)) != -1) {
                        out.write(data, 0, count);
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}

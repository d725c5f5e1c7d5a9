/*
 * Writes text exports and copies the app database to and from a backup, all inside one folder
 * named "NorvitiaRun" under the external storage root. The GPX and KML writers call
 * createDefaultFolder first, so the folder exists before their output stream opens. exportDB and
 * importDB copy whole files with FileChannel.transferFrom, from position 0 up to the source size.
 * Errors are printed and swallowed. Only exportDB reports failure, through its return value.
 */
package com.norvitia.fitzeeerun.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FilesUtils {

    /**
     * mkdirs also creates missing parents, and its result is ignored, so a failure only shows up
     * later when a file inside the folder is opened.
     */
    public static void createDefaultFolder() {
        File mFile = new File(Environment.getExternalStorageDirectory(), "NorvitiaRun");
        if (!mFile.exists()) {
            mFile.mkdirs();
        }
    }

    public static void writeToGPXFile(String xml) {
        // The folder must exist first, because FileOutputStream throws FileNotFoundException when
        // the parent directory is missing.
        createDefaultFolder();

        File mFile = new File(Environment.getExternalStorageDirectory(), "NorvitiaRun");
        File myFile = new File(mFile.getPath() + "/activity.gpx");
        // FileOutputStream opens without append, so each call replaces the previous activity.gpx.
        // try-with-resources closes the stream on success and on error.
        try (FileOutputStream fos = new FileOutputStream(myFile)) {
            // getBytes with no argument encodes with the platform default charset.
            fos.write(xml.getBytes());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like writeToGPXFile but targets activity.kml, so the GPX and KML exports never
     * overwrite each other.
     */
    public static void writeToKMLFile(String xml) {
        createDefaultFolder();

        File mFile = new File(Environment.getExternalStorageDirectory(), "NorvitiaRun");
        File myFile = new File(mFile.getPath() + "/activity.kml");
        try (FileOutputStream fos = new FileOutputStream(myFile)) {
            fos.write(xml.getBytes());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * exports database to a visible file
     *
     * @return true if backup was successful, false if it was not
     */
    public static boolean exportDB(Context context) {
        try {
            // getDatabasePath returns a path whether or not the file exists. If the database is
            // missing, FileInputStream throws and the method returns false.
            String inFileName = context.getDatabasePath("db.db").toString();
            File dbFile = new File(inFileName);
            FileInputStream fis = new FileInputStream(dbFile);

            File mFile = new File(Environment.getExternalStorageDirectory(), "NorvitiaRun");
            String outFileName = mFile.getPath() + "/activities.bk";

            // Open the backup file as the output stream
            FileOutputStream output = new FileOutputStream(outFileName);
            // Transfer bytes from the input file to the output file
            FileChannel src = fis.getChannel();
            FileChannel dst = output.getChannel();
            // Copies up to src.size() bytes into dst starting at position 0. dst was opened
            // without append, so an older backup is truncated first.
            dst.transferFrom(src, 0, src.size());
            // Closing a stream's channel also closes the stream it came from.
            src.close();
            dst.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Any IOException, such as a missing database or an unwritable folder, turns into
            // false.
            return false;
        }

        return true;
    }

    /**
     * reads a backup file into a database
     */
    public static void importDB(Context context) {
        try {
            // The destination is the database file itself, whose contents are replaced by the
            // backup bytes.
            String outFileName = context.getDatabasePath("db.db").toString();
            File mFile = new File(Environment.getExternalStorageDirectory(), "NorvitiaRun");
            String inFileName = mFile.getPath() + "/activities.bk";

            // Open the backup file as the input stream
            FileInputStream fis = new FileInputStream(inFileName);
            // Transfer bytes from the input file to the output file
            FileChannel src = fis.getChannel();
            // The backup is opened before the database output stream. So when activities.bk is
            // missing, FileInputStream throws first and the database file is never truncated.
            FileOutputStream output = new FileOutputStream(outFileName);
            FileChannel dst = output.getChannel();
            dst.transferFrom(src, 0, src.size());
            src.close();
            dst.close();
        } catch (IOException e) {
            // Failures are only printed. The void return gives the caller no way to tell success
            // from failure.
            e.printStackTrace();
        }
    }
}

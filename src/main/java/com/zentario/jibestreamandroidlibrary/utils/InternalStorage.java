package com.zentario.jibestreamandroidlibrary.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class InternalStorage {
    /**
     * Check to see whether or not a file exists
     */
    public static boolean fileExists(Context context, String fileName) {
        // The name resolves inside the app's private files directory. A name containing a path
        // separator throws IllegalArgumentException.
        File file = context.getFileStreamPath(fileName);
        return file.exists();
    }

    /**
     * Saves a file to the device
     *
     * @param context
     * @param fileName File name needs to exclude the file path
     * @param data
     * @return TRUE for success, FALSE for fail
     */
    public static boolean saveFile(Context context, String fileName, String data) {
        // I/O errors are reported as false rather than thrown.
        boolean result = false;
        try {
            // MODE_PRIVATE replaces any existing content rather than appending to it.
            FileOutputStream openFileOutput = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            // Encoded with the platform default charset, the same default that readFile uses to
            // decode.
            try {
                openFileOutput.write(data.getBytes());
                openFileOutput.flush();
            } finally {
                openFileOutput.close();
            }
            result = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads a file from internal storage
     *
     * @param context
     * @param fileName
     * @return the contents of the file
     * @throws IOException
     */
    public static String readFile(Context context, String fileName) throws IOException {
        String data = "";

        // Throws FileNotFoundException when the file is absent.
        InputStream inStream = context.openFileInput(fileName);

        if (inStream != null) {
            InputStreamReader inReader = new InputStreamReader(inStream);

            BufferedReader reader = new BufferedReader(inReader);

            StringBuilder builder = new StringBuilder();

            String line;

            try {
                while (!((line = reader.readLine()) == null)) {
                    // readLine strips line terminators, so a multi-line file comes back joined
                    // with no separators.
                    builder.append(line);
                }
            } finally {
                inStream.close();
            }

            data = builder.toString();
        }

        return data;
    }
}

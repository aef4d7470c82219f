/*
 * Copies a whole input stream into a file, making missing parent directories, and closes both
 * streams whatever happens; copyStream is the same call.
 */
package com.alsania.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Writes the whole stream to the file and closes the stream. On failure the partial file is
     * deleted and false is returned.
     */
    public static boolean writeToFile(InputStream in, File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // If the directories cannot be made, opening the file throws and false comes back.
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int length;
            // read gives -1 at end of stream; each chunk is written as read.
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            return false;
        } finally {
            // The caller's stream is closed too, so it cannot be read after this call.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    public static boolean copyStream(InputStream in, File file) {
        return writeToFile(in, file);
    }

    /**
     * Close errors are printed and never change the result.
     */
    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

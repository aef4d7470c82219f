package com.alsania.resource;

import com.alsania.ui.ShowSelfApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * File helpers of the resource tables: asset text, text files on disk, serialized objects in the
 * app's files folder.
 */
public class FileUtil {

    /** The text of an asset, or null when it can't be read. */
    public static String getAssertData(String assetPath) {
        try (InputStream in = ShowSelfApp.getInstance().getAssets().open(assetPath)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void saveStrToFile(String path, String data) {
        if (data == null) {
            return;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            w.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The object serialized in the app's files folder under name, or null. */
    public static Object getObject(String name) {
        File file = new File(ShowSelfApp.getInstance().getFilesDir(), name);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}

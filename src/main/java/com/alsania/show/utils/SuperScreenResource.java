/*
 * Downloads a zip of background frames named by a constants key, unpacks it into the app cache and
 * decodes the frames into bitmaps for a listener. The constructor resolves the key to a URL and
 * clears the old cache when the stored URL differs. load either decodes an existing unpacked
 * directory at once or starts a DownloadTask. That task saves a temp file, renames it to a .res
 * archive, unzips it into a directory named by the URL hash and deletes the archive. onPostExecute
 * then decodes on the UI thread.
 */
package com.alsania.show.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.alsania.resource.ResourceManager;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.FileUtils;
import com.alsania.utils.HashUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SuperScreenResource {

    /**
     * All cache paths sit under this directory, keyed by HashUtils.hash of the resolved URL.
     */
    private static final String cacheDir = ShowSelfApp.getInstance().getCacheDir().getAbsolutePath()+File.separator+"superScreenMsg";
    private ArrayList<Bitmap> bitmaps;
    private BitmapsListener listener;
    private String resourceName;
    /**
     * Shared across instances: a URL is added when its download starts and removed in
     * onDownloaded, even if the download failed.
     */
    private static ArrayList<String> loadingUrls = new ArrayList<String>();

    public SuperScreenResource(String zipUrlName) {
        String zipUrl = ResourceManager.getConstantsString(zipUrlName);
        //如果本地版本与现在服务器的不一致，就删除之前的版本 并更新
        if(!zipUrl.equals(AppPreferences.getSuperFlyMsg(zipUrlName))){
            // The directory cleared is the one hashed from the previously stored URL, not the new
            // one.
            clearCache(AppPreferences.getSuperFlyMsg(zipUrlName));
            AppPreferences.saveSuperFlyMsg(zipUrlName,zipUrl);
        }
        File directory = new File(cacheDir);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        // resourceName holds the resolved URL, not the key; both the cache names and the download
        // use it.
        resourceName = zipUrl;
    }

    public void load() {
        String filename = HashUtils.hash(resourceName);
        File file = new File(cacheDir + File.separator + filename);
        if (!file.exists()) {
            if (!loadingUrls.contains(resourceName)) {
                //没有加载
                loadingUrls.add(resourceName);
                // When another instance is already downloading this URL, nothing starts and this
                // instance's listener is never called.
                new DownloadTask().execute(resourceName);
            }
        } else {
            // A cached directory is decoded synchronously, so the listener fires before load
            // returns.
            decodeBitmaps();
        }
    }

    private void decodeBitmaps() {
        String filename = HashUtils.hash(resourceName);
        File file = new File(cacheDir + File.separator + filename);
        // If the directory is missing, for example after a failed download, bitmaps stays null and
        // the listener receives null.
        if (file.exists() && file.isDirectory()) {
            bitmaps = new ArrayList<>();
            for (File pictureFile : file.listFiles()) {
                // Empty files are skipped, and frames keep the order listFiles returns, which File
                // does not guarantee to be sorted.
                if (pictureFile.length() > 0) {
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(pictureFile);
                        Bitmap bitmap = BitmapFactory.decodeStream(fis);
                        bitmaps.add(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        if (listener != null) {
            listener.onBitmapsLoaded(bitmaps);
        }
    }

    private void unzipResource(File file) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(file);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            // The extraction directory is the archive path without its extension:
            // .../superScreenMsg/H.res unpacks into .../superScreenMsg/H, which is the directory
            // load looks for.
            String unzipDir = file.getAbsolutePath().substring(0, file.getAbsolutePath().lastIndexOf("."));
            File unzipFile = new File(unzipDir);
            unzipFile.mkdirs();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.isDirectory()) {
                    String unzipFilePath = unzipDir + File.separator + entry.getName();
                    File file1 = new File(unzipFilePath);
                    // Entries whose canonical path falls outside the extraction directory, such as
                    // names containing ../, are skipped.
                    if (!isInsideDir(unzipFile, file1)) {
                        continue;
                    }
                    file1.mkdir();
                    continue;
                }
                File unzipedFile = new File(unzipFile, entry.getName());
                if (!isInsideDir(unzipFile, unzipedFile)) {
                    continue;
                }
                InputStream in = zipFile.getInputStream(entry);
                // An existing file of the same name is deleted first, so each entry is written
                // fresh.
                if (unzipedFile.exists()) {
                    unzipedFile.delete();
                }
                FileUtils.writeToFile(in, unzipedFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The archive is deleted whether or not extraction succeeded.
        file.delete();
    }

    private static boolean isInsideDir(File dir, File target) throws IOException {
        // The trailing separator stops sibling prefixes from matching: with dir /c/abc, the path
        // /c/abcd/x fails while /c/abc/x passes.
        String dirPath = dir.getCanonicalPath() + File.separator;
        return target.getCanonicalPath().startsWith(dirPath);
    }

    private class DownloadTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            String url = params[0];
            // The original URL is returned even on failure, so onDownloaded can always remove it
            // from loadingUrls.
            String resultUrl = url;
            try {
                URL Url = new URL(url);
                HttpURLConnection con = (HttpURLConnection) Url.openConnection();
                con.setDoInput(true);
                con.setConnectTimeout(5000);
                con.setReadTimeout(5000);
                con.connect();
                InputStream is = con.getInputStream();
                File tempFile = new File(cacheDir + File.separator + HashUtils.hash(url) + "temp.restemp");
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                FileUtils.writeToFile(is, tempFile);
                // An empty or missing temp file leaves no archive, so the later decode finds
                // nothing.
                if (tempFile.exists() && tempFile.length() > 0) {
                    File resourceZipFile = new File(cacheDir + File.separator +HashUtils.hash(resourceName)  + ".res");
                    if (resourceZipFile.exists()) {
                        resourceZipFile.delete();
                    }
                    // After a successful rename the temp file no longer exists, so the following
                    // delete only acts when the rename failed.
                    tempFile.renameTo(resourceZipFile);
                    tempFile.delete();
                    unzipResource(resourceZipFile);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultUrl;
        }

        @Override
        protected void onPostExecute(String s) {
            onDownloaded(s);
        }

        /**
         * Runs on the UI thread after doInBackground, so the listener is called there.
         */
        protected void onDownloaded(String url) {
            loadingUrls.remove(url);
            decodeBitmaps();
        }
    }

    /**
     * Deletes only the direct children of the hashed directory; the directory itself is kept.
     */
    public static void clearCache(String zipUrlName){
        String filename = HashUtils.hash(zipUrlName);
        File file = new File(cacheDir + File.separator + filename);
        if (file.exists()){
            File[] listFiles = file.listFiles();
            for (File file1 : listFiles) {
                file1.delete();
            }
        }
    }

    public void setListener(BitmapsListener listener) {
        this.listener = listener;
    }

    public interface BitmapsListener {
        void onBitmapsLoaded(ArrayList<Bitmap> bitmapArrayList);
    }
}

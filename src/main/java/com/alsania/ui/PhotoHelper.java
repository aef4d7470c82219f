package com.alsania.ui;

import com.alsania.data.AlbumPhoto;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the album a screen shows to the full-screen viewer. The lists are kept by reference, so
 * photos the screen loads later are seen by the viewer too.
 */
public class PhotoHelper {
    /** The logged-in user's own album (viewer phototype 1). */
    private static List<AlbumPhoto> photoList = new ArrayList<>();
    /** Another user's album (viewer phototype 2). */
    private static List<AlbumPhoto> cache = new ArrayList<>();

    public static void setPhotoList(List<AlbumPhoto> photos) {
        photoList = photos;
    }

    public static void setCache(List<AlbumPhoto> photos) {
        cache = photos;
    }

    public static List<AlbumPhoto> getPhotos(int photoType) {
        return photoType == 2 ? cache : photoList;
    }
}

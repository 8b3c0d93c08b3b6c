// Stand-in for the phone's gallery (the system's media store, not part of this program): an image file handed to
// MediaStore.Images.Media.insertImage is kept in the gallery's list, as the gallery would show it. A Robolectric
// shadow; a test that saves to the gallery runs with @Config(shadows = Gallery.class).
package com.normevik.stubs;

import android.content.ContentResolver;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

@Implements(MediaStore.Images.Media.class)
public class Gallery {
    /** The image files in the gallery, in the order they came. */
    public static final List<File> images = new ArrayList<>();

    @Implementation
    protected static String insertImage(ContentResolver cr, String imagePath, String name, String description)
            throws FileNotFoundException {
        File image = new File(imagePath);
        if (!image.isFile()) {
            throw new FileNotFoundException(imagePath);
        }
        images.add(image);
        return "content://media/external/images/media/" + images.size();
    }
}

package util;

import android.os.Environment;

import java.io.File;

/** The public folder where the photos of an imported KMZ file are saved. */
public final class StorageDir {
    private StorageDir() {
    }

    public static File getDirectory() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyGLocations");
        dir.mkdirs();
        return dir;
    }
}

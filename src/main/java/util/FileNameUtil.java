package util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

/** The display name of a document the user picked or created. */
public final class FileNameUtil {
    private FileNameUtil() {
    }

    /**
     * The OpenableColumns display name of a content Uri, the last path segment of any other Uri,
     * or null when neither is known.
     */
    public static String getFileName(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                    return cursor.getString(0);
                }
            } catch (RuntimeException e) {
                // Not every provider answers the query: fall back to the path.
            }
        }
        return uri.getLastPathSegment();
    }
}

/*
 * Gathers image and video file paths from the MediaStore's internal and external tables and sorts
 * single files into GIF, panorama or plain image. Also deletes the app's own data. Each query
 * feeds processCursor, which reads the one projected path column into a set and closes the cursor,
 * so duplicates collapse within each media kind.
 */
package com.telvetra.personalphotos.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.common.model.FileType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FileUtils {

    /**
     * Both projections ask only for the file path column, which is why processCursor reads column
     * 0.
     */
    private static final String[] IMAGE_PROJECTION =
            new String[]{MediaStore.Images.Media.DATA};
    private static final String[] VIDEO_PROJECTION;

    static {
        VIDEO_PROJECTION =
                new String[]{MediaStore.Video.Media.DATA};
    }

    /**
     * Adds only direct child files and skips subfolders without descending; directory must be an
     * existing, readable folder, since listFiles returns null otherwise.
     */
    public static void addFiles(Set<String> imagePaths, File directory) {
        for(File child : directory.listFiles()) {
            if (child.isDirectory()) {
                continue;
            } else {
                imagePaths.add(child.toString());
            }
        }
    }

    public static void clearApplicationData(Context context) {

        // From API 23 the system call wipes all app data; below that, every entry in the cache
        // folder's parent is deleted except lib.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context.getSystemService(ActivityManager.class).clearApplicationUserData();
        } else {
            File cache = context.getCacheDir();
            File appDir = new File(cache.getParent());
            if (appDir.exists()) {
                String[] children = appDir.list();
                for (String s : children) {
                    if (!s.equals("lib")) {
                        deleteDir(new File(appDir, s));
                    }
                }
            }
        }
    }

    /**
     * Deletes depth first so each folder is empty before its own delete, and returns false at the
     * first child that cannot be removed. A plain file is deleted directly; dir must not be null.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        return dir.delete();
    }

    public static List<String> getAllMediaPaths(Context context) {
        List<String> list = new ArrayList<>();
        list.addAll(getAllPicturePaths(context));
        list.addAll(getAllVideoPaths(context));
        return list;
    }

    public static Set<String> getAllPicturePaths(Context context) {
        Set<String> imageItems = new HashSet<>();
        Cursor cursorExternal = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION, null, null, null);
        Cursor cursorInternal = context.getContentResolver().query(
                MediaStore.Images.Media.INTERNAL_CONTENT_URI, IMAGE_PROJECTION, null, null, null);
        // Internal rows are added before external ones; the set drops a path seen in both.
        processCursor(cursorInternal, imageItems);
        processCursor(cursorExternal, imageItems);


        return imageItems;
    }

    public static Set<String> getAllVideoPaths(Context context) {
        Set<String> videoItems = new HashSet<>();
        Cursor cursorExternal = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_PROJECTION, null, null, null);
        Cursor cursorInternal = context.getContentResolver().query(
                MediaStore.Video.Media.INTERNAL_CONTENT_URI, VIDEO_PROJECTION, null, null, null);
        processCursor(cursorInternal, videoItems);
        processCursor(cursorExternal, videoItems);
        return videoItems;
    }

    public static FileType getFileType(String filePath) {
        FileType fileType = FileType.IMAGE;
        // The extension comes from the path text, not the file content, so a.GIF counts as a GIF.
        String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
        boolean isGif = extension.equalsIgnoreCase("gif");
        if (isGif) {
            fileType = FileType.GIF;
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the pixel size without allocating the bitmap; if decoding fails, both
            // sizes are -1 and the result stays IMAGE.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(new File(filePath).getAbsolutePath(), options);
            int outHeight = options.outHeight;
            int outWidth = options.outWidth;
            float ratio = (float) outHeight / (float) outWidth;
            // An image at least twice as wide as it is tall is a panorama: 4000x2000 gives ratio
            // 0.5 and PANORAMA, while 4000x2500 gives 0.625 and IMAGE.
            if (outWidth > outHeight && ratio <= 0.5f) {
                fileType = FileType.PANORAMA;
            }
        }
        return fileType;
    }

    public static boolean isFileExists(String filePath) {
        boolean exists = false;
        // Null or empty paths return false without logging.
        if (!TextUtils.isEmpty(filePath)) {
            exists = new File(filePath).exists();
            if (!exists) {
                Logger.d("File", "Not exist: " + filePath);
            }
        }
        return exists;
    }

    public static void processCursor(Cursor cursor, Set<String> imageItems) {
        // moveToFirst is false on an empty cursor, so nothing is added, but the cursor is still
        // closed below.
        if (cursor != null && cursor.moveToFirst()) {
            String path;

            do {
                path = cursor.getString(0);
                imageItems.add(path);
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }
    }
}

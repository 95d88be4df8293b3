package com.dravedex.sales.Classes;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.UUID;

import io.reactivex.Completable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Picture files: scaled decoding, compressed copies under the app's external files folders,
 * copying, and keeping the download folders within size.
 */
public class ImageFileUtils {

    /** The picture in file, scaled down by powers of two to at least width x height; null if unreadable. */
    public static Bitmap decodeScaledBitmap(File file, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * Writes bitmap as a JPEG named like source into folder under the app's external files
     * directory and returns that file (source itself when it already lives there).
     */
    public static File saveCompressedBitmap(Bitmap bitmap, File source, String folder, Context context) {
        File dir = new File(context.getExternalFilesDir(null), folder);
        dir.mkdirs();
        File target = new File(dir, source.getName());
        if (bitmap != null) {
            try (OutputStream out = new FileOutputStream(target)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } catch (IOException e) {
                android.util.Log.e("ImageFileUtils", e.getMessage(), e);
            }
        }
        return target;
    }

    /** Shrinks the picture in file in place (as a 400 x 640 JPEG) on a background thread. */
    public static void compressInBackground(CompositeDisposable disposables, Context context, File file) {
        disposables.add(Completable.fromAction(() -> {
            Bitmap bitmap = decodeScaledBitmap(file, 400, 640);
            if (bitmap != null) {
                try (OutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                }
            }
        }).subscribeOn(Schedulers.io()).onErrorComplete().subscribe());
    }

    /** The file path behind a picked picture's Uri. */
    public static String getRealPathFromUri(Uri uri, Context context) {
        if (uri == null) return "";
        if ("file".equals(uri.getScheme())) return uri.getPath();
        String[] columns = {MediaStore.Images.Media.DATA};
        try (Cursor c = context.getContentResolver().query(uri, columns, null, null, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : uri.getPath();
        }
    }

    public static void copyFile(File source, File target) throws IOException {
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }

    public static String generateUniqueId() {
        return UUID.randomUUID().toString();
    }

    /** Bytes of all files under dir. */
    public static long folderSize(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                size += f.isDirectory() ? folderSize(f) : f.length();
            }
        }
        return size;
    }

    /** Deletes the count least recently modified files in dir. */
    public static void deleteOldestFiles(File dir, int count) {
        File[] files = dir.listFiles(File::isFile);
        if (files == null) return;
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (int i = 0; i < Math.min(count, files.length); i++) {
            files[i].delete();
        }
    }
}

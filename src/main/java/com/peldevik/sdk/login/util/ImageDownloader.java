package com.peldevik.sdk.login.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.peldevik.sdk.common.util.Logger2;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a web page's image and keeps it in the device's pictures.
 */
public class ImageDownloader {
    private static final int TIMEOUT_MS = 10000;

    /** The host part of url, or null when it has none. */
    public static String getHost(String url) {
        return url == null ? null : Uri.parse(url).getHost();
    }

    /** The last segment of url's path, e.g. "code.png". */
    public static String getFileName(String url) {
        return Uri.parse(url).getLastPathSegment();
    }

    /** The image at url, or null when it can't be fetched or decoded. */
    public static Bitmap downloadBitmap(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (IOException e) {
            Logger2.log("ImageDownloader", "download failed: " + url + " " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Adds bitmap to the device's pictures under the title name. Returns the new picture's URI as
     * text, or null when there is no bitmap or it could not be stored.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String name) {
        if (bitmap == null) {
            return null;
        }
        return MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, name, null);
    }
}

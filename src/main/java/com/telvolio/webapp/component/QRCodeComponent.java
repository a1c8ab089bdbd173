package com.telvolio.webapp.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.EnumMap;
import java.util.Map;

/**
 * 识别长按图片中的二维码，结果以本地广播 LongClickImage 发出（extra "result"，未识别到为 null）
 */
public class QRCodeComponent {
    public static final String ACTION_LONG_CLICK_IMAGE = "com.dorviria.zxing.utils.LongClickImage";

    public static void image(Activity activity, final String imageUrl) {
        final Context app = activity.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                Bitmap bitmap = load(app, imageUrl);
                if (bitmap != null) {
                    result = decode(bitmap);
                    // The pixels are already copied into an int array by decode(), so the bitmap's
                    // memory is freed before the broadcast goes out.
                    bitmap.recycle();
                }
                Intent intent = new Intent(ACTION_LONG_CLICK_IMAGE);
                // A failed load and an image with no code both send the same null extra, so
                // receivers cannot tell the two apart.
                intent.putExtra("result", result);
                LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
            }
        }).start();
    }

    /**
     * 读取图片：http(s) 地址、data: 地址、content:// 或本地文件（file:// 或路径）
     */
    private static Bitmap load(Context context, String url) {
        if (TextUtils.isEmpty(url)) return null;
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            if (url.startsWith("data:")) {
                // Everything after the first comma is treated as the Base64 payload. With no
                // comma, indexOf gives -1 and the whole string, data: prefix included, is decoded;
                // Base64 rejects the ':' with IllegalArgumentException, which is caught below and
                // gives null.
                byte[] bytes = Base64.decode(url.substring(url.indexOf(',') + 1), Base64.DEFAULT);
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
            // Any string starting with "http" covers both http and https and uses ten-second
            // connect and read timeouts.
            if (url.startsWith("http")) {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                in = connection.getInputStream();
            } else if (url.startsWith("content://")) {
                in = context.getContentResolver().openInputStream(Uri.parse(url));
            } else {
                in = new FileInputStream(url.startsWith("file://") ? Uri.parse(url).getPath() : url);
            }
            // decodeStream returns null rather than throwing when the bytes are not an image, so
            // null covers both I/O failure and undecodable data.
            return BitmapFactory.decodeStream(in);
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream and connection are released on every path, including the early data:
            // return, where both are still null.
            try {
                if (in != null) in.close();
            } catch (IOException ignored) {
            }
            if (connection != null) connection.disconnect();
        }
    }

    private static String decode(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        // One ARGB int per pixel; a 1000x1000 image needs 1,000,000 ints, about 4 MB, on top of
        // the bitmap itself.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // 透明像素按白色处理（透明底的二维码图片）
        for (int i = 0; i < pixels.length; i++) {
            // Alpha is the top byte, so >>> 24 gives 0..255 and only fully transparent pixels are
            // replaced. A pixel such as 0x00000000 would otherwise count as black by its RGB and
            // blend with dark modules.
            if ((pixels[i] >>> 24) == 0) pixels[i] = Color.WHITE;
        }
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER makes the reader spend more time searching, which suits a one-off decode of a
        // single still image.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        MultiFormatReader reader = new MultiFormatReader();
        try {
            // HybridBinarizer is tried first. If it finds nothing, GlobalHistogramBinarizer, which
            // thresholds from one histogram of the whole image, gets a second attempt on the same
            // luminance source and hints.
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (NotFoundException e) {
            try {
                return reader.decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)), hints).getText();
            } catch (NotFoundException e2) {
                // Null here means neither binarizer located a code.
                return null;
            }
        }
    }
}

/*
 * Converts drawables to bitmaps and reshapes bitmaps: rounded corners, circles, resizing and
 * sampled thumbnails, plus turning a Uri into a file path. The rounded and circular shapes both go
 * through clip, which paints the source through a shader into a new ARGB_8888 bitmap, leaving the
 * area outside the shape transparent.
 */
package com.selbetor.chatui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

/**
 * 图片处理工具
 */
public class ImageUtils {

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable's own bitmap is returned directly instead of being redrawn.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report -1, so each side is raised to at least 1 to keep
        // createBitmap from rejecting the size.
        int w = Math.max(drawable.getIntrinsicWidth(), 1);
        int h = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // This changes the drawable's bounds as a side effect.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /** 圆角图片 */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int roundPx) {
        return clip(bitmap, bitmap.getWidth(), bitmap.getHeight(), roundPx);
    }

    /**
     * 圆形图片
     *
     * @param diameter 直径，不大于0时取原图的短边
     * @param scale true时整图缩放到直径内，false时从中间截取
     */
    public static Bitmap createCircleImage(Bitmap source, int diameter, boolean scale) {
        // Example: a 400 x 300 source with diameter 0 gets side 300.
        int side = diameter > 0 ? diameter : Math.min(source.getWidth(), source.getHeight());
        Bitmap src = source;
        if (scale) {
            src = Bitmap.createScaledBitmap(source, side, side, true);
        } else if (source.getWidth() != source.getHeight()) {
            int s = Math.min(source.getWidth(), source.getHeight());
            // For that 400 x 300 source, the centered square is 300 x 300 starting at (50, 0).
            src = Bitmap.createBitmap(source, (source.getWidth() - s) / 2, (source.getHeight() - s) / 2, s, s);
            src = Bitmap.createScaledBitmap(src, side, side, true);
        }
        // A corner radius of half the side turns the rounded square into a circle.
        return clip(src, side, side, side / 2f);
    }

    private static Bitmap clip(Bitmap src, int w, int h, float radius) {
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader paints the source from the output's top-left corner at its own size, and
        // CLAMP repeats edge pixels wherever the output is larger.
        paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
        return out;
    }

    /** 缩放到指定宽高 */
    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** 读取图片文件的缩略图 */
    public static Bitmap loadImgThumbnail(String filePath, int w, int h) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // Only reads the image size into opts; no pixels are decoded here.
        BitmapFactory.decodeFile(filePath, opts);
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h) sample *= 2;
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
        // A file that can't be decoded gives null; otherwise the sampled bitmap is stretched to
        // exactly w x h, without keeping its aspect ratio.
        return bitmap == null ? null : zoomBitmap(bitmap, w, h);
    }

    /** file://形式的Uri的文件路径；其他Uri返回null */
    public static String getAbsolutePathFromNoStandardUri(Uri uri) {
        return uri != null && "file".equals(uri.getScheme()) ? uri.getPath() : null;
    }

    /** 通过媒体库查询content://形式的Uri的文件路径 */
    public static String getAbsoluteImagePath(Context context, Uri uri) {
        return PhotoUtils.getPath(context, uri);
    }
}

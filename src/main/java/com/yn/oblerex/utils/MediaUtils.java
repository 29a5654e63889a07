/*
 * Static helpers for dp/px conversion, hex color parsing and image compression. compressImage
 * reads an image from a content Uri or, for a Uri without a scheme, from a file path. getFilePath
 * resolves that path by querying the MediaStore DATA column through getDataColumn, falling back to
 * getPathFromUri. The image is downsampled toward 720x1280, then re-encoded as JPEG at falling
 * quality until it fits a KB budget. It is written under the oblerex folder on external storage
 * and returned with its decoded size in a CompressedImage.
 */
package com.yn.oblerex.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MediaUtils {

    /**
     * 将dip或dp值转换为px值，保证尺寸大小不变
     *
     * @param context  上下文
     * @param dipValue dip或dp
     * @return
     */
    public static int dpToPx(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 11 dp at density 1.5 gives
        // 16.5 + 0.5 = 17 px.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * 将px值转换为dip或dp值，保证尺寸大小不变
     *
     * @param context
     * @param pxValue
     * @return
     */
    public static int pxToDp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding: 100 px at density 3 gives 33.3 + 0.5, truncated to 33 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 将色彩值（如FF0000） 转换成可在Android中使用的格式
     *
     * @param str
     * @return
     */
    public static int parseColor(String str) {
        str = str.replace("#", "");
        // 按long解析，使带透明度的8位色值不会溢出
        int num = (int) Long.parseLong(str, 16);
        // Six digits carry no alpha, so opaque alpha is added: FF0000 becomes 0x00FF0000 +
        // 0xFF000000 = 0xFFFF0000. Other lengths keep their parsed bits, so an eight-digit value
        // supplies its own alpha.
        if (str.length() == 6) {
            num += 0xFF000000;
        }

        return num;
    }

    /**
     * Result of compressImage: the written file, or null when writing failed, plus the pixel size
     * of the decoded bitmap.
     */
    public static class CompressedImage {
        public File file;
        public int width;
        public int height;

        public CompressedImage(File file, int width, int height) {
            this.file = file;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * 将图片压缩到指定大小
     *
     * @param context
     * @param imgUri    图片Uri
     * @param fileName
     * @param targetLen 压缩目标大小（KB）
     * @return
     */
    public static CompressedImage compressImage(Context context, Uri imgUri, String fileName, int targetLen) {
        // A null Uri gives null at once.
        if (imgUri == null) {
            return null;
        }

        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true; // 此处解码图片不会生成bitmap对象，而是返回null
        try {
            Bitmap bmp = null;

            // A Uri with a scheme is opened through the ContentResolver. One without a scheme is
            // resolved to a file path, which requires the context to be an Activity.
            if (imgUri.getScheme() != null) {
                InputStream in = context.getContentResolver().openInputStream(imgUri);
                bmp = BitmapFactory.decodeStream(in, null, newOpts);
                closeQuietly(in);
            } else {
                String path = getFilePath((Activity) context, imgUri);
                InputStream in = new FileInputStream(path);
                bmp = BitmapFactory.decodeStream(in, null, newOpts);
                closeQuietly(in);
            }

            float targetHeight, targetWidth;
            targetWidth = 720; //默认针对的宽度为720，如1280*720
            targetHeight = 1280; //默认针对的高度为1280，如1280*720
            // Scale factors round up: a 3000x4000 image gives ceil(4.17) = 5 and ceil(3.125) = 4.
            int widthScale = (int) Math.ceil(newOpts.outWidth / targetWidth);
            int heightScale = (int) Math.ceil(newOpts.outHeight / targetHeight);

            Log.i("WriteMapActivity", "tempBmp.getWidth():" + String.valueOf(newOpts.outWidth));
            // Both factors are whole numbers, so > 1.5 means at least 2. The larger factor wins,
            // so the example above gets inSampleSize 5, while an image whose factors are both 1 is
            // not sampled.
            if (widthScale > 1.5 || heightScale > 1.5) {
                newOpts.inSampleSize = widthScale > heightScale ? widthScale : heightScale;
            } else {
                newOpts.inSampleSize = 1;
            }
            // RGB_565 uses two bytes per pixel and drops alpha.
            newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
            newOpts.inPurgeable = true;
            newOpts.inInputShareable = true;
            Log.i("WriteMapActivity", "inSampleSize:" + String.valueOf(newOpts.inSampleSize));
            // Switched off so the next decode returns pixels instead of only bounds.
            newOpts.inJustDecodeBounds = false;

            // 初始压缩品质
            int options = 90;

            if (bmp != null)
            {
                bmp.recycle();
            }

            // The source is opened again because the first stream was consumed and closed.
            if (imgUri != null && imgUri.getScheme() != null) {
                InputStream in = context.getContentResolver().openInputStream(imgUri);
                bmp = BitmapFactory.decodeStream(in, null, newOpts);
                closeQuietly(in);
            } else {
                String path = getFilePath((Activity) context, imgUri);
                InputStream in = new FileInputStream(path);
                bmp = BitmapFactory.decodeStream(in, null, newOpts);
                closeQuietly(in);
            }

            Log.i("WriteMapActivity", "pic.getWidth():" + String.valueOf(bmp.getWidth()) + ";pic.getHeight():" + String.valueOf(bmp.getHeight()));
            int width = bmp.getWidth();
            int height = bmp.getHeight();

            // Quality starts at 90, and the loop below lowers it by 10 while the JPEG is over
            // targetLen KB, stopping at 0 at the latest. That allows at most nine retries. Sizes
            // are whole KB by integer division, so 1023 bytes counts as 0.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);

            Log.i("ImageUtils", "compressed baos.toByteArray().length:" + String.valueOf((baos.toByteArray().length / 1024)) + ",options:" + options);

            // 循环判断如果压缩后图片是否大于targetLen,大于继续压缩
            while (baos.toByteArray().length / 1024 > targetLen && options > 0) {
                // 重置baos即让下一次的写入覆盖之前的内容
                baos.reset();
                // 每次递减10的质量
                options -= 10;
                // 这里压缩options%，把压缩后的数据存放到baos中
                bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
                Log.i("ImageUtils", "compressed baos.toByteArray().length:" + String.valueOf((baos.toByteArray().length / 1024)) + ",options:" + options);
            }

            //获取menda目录
            File Xgd = new File(Environment.getExternalStorageDirectory() + "/oblerex");
            // mkdirs also creates any missing parent folders.
            if (!Xgd.exists()) {
                Xgd.mkdirs();//创建目录
            }
            // Written to the oblerex folder in external storage. FileOutputStream truncates any file
            // of that name.
            File newFile = new File(Environment.getExternalStorageDirectory() + "/oblerex/" + fileName);
            // Write errors are logged and give a null file.
            FileOutputStream fos = null;
            try {
                newFile.createNewFile();//创建文件

                fos = new FileOutputStream(newFile);
                fos.write(baos.toByteArray());//将数据写入文件
                fos.flush();//清空数据流
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                newFile = null;
            } catch (IOException e) {
                e.printStackTrace();
                newFile = null;
            } finally {
                closeQuietly(fos);
            }

            // 释放资源
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }

            // 提示手动回收
            System.gc();
            // Width and height come from the decoded bitmap.
            return new CompressedImage(newFile, width, height);
        }
        catch (FileNotFoundException e) {
            // Opening either input stream can fail this way, and the caller then gets null.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Closes c if it is present, logging an IOException instead of throwing it.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception from the MediaStore query switches to the scheme-based fallback, for example a
     * null cursor or a missing DATA column.
     */
    public static String getFilePath(Activity mContext, Uri uri){
        Log.i("MediaUtils","getFilePath Uri:"+uri.getPath());
        String path;
        try {
            path = getDataColumn(mContext,uri);
        } catch (Exception e) {
            Log.e("MediaUtils", "getFilePathError:" + e.toString());
            path = getPathFromUri(mContext, uri);
        }
        return path;
    }

    /*
        获取绝对地址
     */
    public static String getDataColumn(Activity mContext, Uri uri) {
        // Reads the DATA column of the first row; errors propagate to getFilePath.
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = mContext.getContentResolver().query(uri, projection, null, null, null);
        try {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String path = cursor.getString(columnIndex);
            return path;
        } finally {
            // Closes the cursor whether or not reading succeeded.
            cursor.close();
        }
    }

    /**
     * Returns null when the scheme is neither content nor file and the string does not start with
     * /storage.
     */
    public static String getPathFromUri(Activity mContext, Uri uri) {
        String path = null;
        if (uri != null && uri.getScheme() != null) {
            if (uri.getScheme().toString().compareTo("content") == 0) {
                Cursor actualimagecursor = mContext.getContentResolver().query(uri, null, null, null, null);

                if (actualimagecursor != null) {
                    try {
                        if (actualimagecursor.moveToFirst()) {
                            int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            path = actualimagecursor.getString(actual_image_column_index);

                            // Paths not already under /storage or /mnt get /mnt prefixed:
                            // /sdcard/a.jpg becomes /mnt/sdcard/a.jpg.
                            if (!path.startsWith("/storage") && !path.startsWith("/mnt")) {
                                path = "/mnt" + path;
                            }
                        }
                    } finally {
                        actualimagecursor.close();
                    }
                }
            } else if (uri.getScheme().compareTo("file") == 0) {        // file:///开头的uri
                uri.toString();
                path = uri.toString().replace("file://", "");

                int index = path.indexOf("/sdcard");
                if (index != -1) {
                    path = path.substring(index);
                }

                if (!path.startsWith("/mnt") && !path.startsWith("/storage")) {
                    path = "/mnt" + path;
                }
            }
        } else if (uri.toString().startsWith("/storage")) {
            // A scheme-less string under /storage is used unchanged as the path.
            path = uri.toString();
        }
        return path;
    }
}

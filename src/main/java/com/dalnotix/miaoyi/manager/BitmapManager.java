/*
 * Pairs one in-memory bitmap cache with a disk cache behind a shared instance, and adds static
 * helpers that crop, round or rescale a bitmap onto a newly allocated canvas. The private
 * constructor builds both caches from the static size limits. So init must run before the first
 * getInstance call for its width and height to reach the memory cache, and init replaces any
 * instance that already exists. Each loadXxxToMemory overload first asks the memory cache whether
 * the name is held and otherwise hands the load to that cache. The static helpers share no state
 * with the caches.
 */
package com.dalnotix.miaoyi.manager;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.dalnotix.miaoyi.utils.BitmapDiskCache;
import com.dalnotix.miaoyi.utils.BitmapMemoryCache;
import com.dalnotix.miaoyi.utils.FileManager;
import com.dalnotix.miaoyi.utils.LogUtility;

import java.io.File;

/**
 * 位图管理
 */
public class BitmapManager {

    /**
     * getInstance creates this lazily, and init overwrites it with a new instance.
     */
    private static BitmapManager mBitmapManager;//位图管理器单例

    /**
     * These limits are read only by the constructor, so changing them after the instance exists
     * does not affect its memory cache.
     */
    private static int MAX_BITMAP_WIDTH = 800;//最大的位图的宽
    private static int MAX_BITMAP_HEIGHT = 600;//最大的位图的高
    /**
     * The constructor passes this limit to the memory cache; init does not change it.
     */
    private static int maxCacheSize = 4147200;//最大缓存量

    public static float SCREEN_DENSITY = 1f;//屏幕密度
    public static int screenWidth = 720; // 屏幕宽度

    private final String TAG = "BitmapManager";
    private BitmapMemoryCache bitmapMemoryCache;//内存缓存图片
    private BitmapDiskCache mBitmapDiskCache;
    /**
     * 构建配置过程
     * @param maxBitmapWidth  最大位图宽度
     * @param maxBitmapHeight 最大位图高度
     * @param maxCacheSize    最大缓存量（未使用）
     */
    public static void init(int maxBitmapWidth, int maxBitmapHeight, int maxCacheSize){
        // The limits are set before construction so the new memory cache picks them up.
        MAX_BITMAP_HEIGHT = maxBitmapHeight;
        MAX_BITMAP_WIDTH = maxBitmapWidth;
        mBitmapManager = new BitmapManager();
    }


    public static BitmapManager getInstance(){
        if (mBitmapManager == null){
            mBitmapManager = new BitmapManager();
        }
        return mBitmapManager;

    }
    private BitmapManager() {
        bitmapMemoryCache = new BitmapMemoryCache(MAX_BITMAP_WIDTH, MAX_BITMAP_HEIGHT, maxCacheSize);
        mBitmapDiskCache = new BitmapDiskCache();
    }

    /**
     * 位图圆角处理
     *
     * @param bitmap
     * @param pixels
     * @return Bitmap
     */
    public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
        // The output is a square whose side is the shorter edge. For example, a 300x200 source
        // gives a 200x200 result taken from the source's top-left 200x200 region, because the
        // source and target rects are the same.
        int size = bitmap.getWidth() < bitmap.getHeight() ? bitmap.getWidth() : bitmap.getHeight();
        int round = pixels;

        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, size, size);
        final RectF rectF = new RectF(rect);
        final float roundPx = round;

        paint.setAntiAlias(true);
        // Clearing to fully transparent keeps the corners outside the rounded rectangle
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps source pixels only where the rounded rectangle was painted, so only the
        // mask's shape matters and not its colour.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * 判断缓存文件是否存在
     * @param filePath 文件路径
     * @return 结果
     */
    public boolean isDiskCacheExits(String filePath) {
        File file = new File(filePath);
        // File.length returns 0 for a missing file, so an empty file and a missing file both count
        // as absent.
        return file.length() != 0 && file.exists() && file.isFile();
    }

    /**
     * 图片修剪为圆形
     *
     * @param bitmap
     * @return
     */
    public static Bitmap toCircle(Bitmap bitmap) {
        if (bitmap == null)
            return null;
        // The side is capped at 256 px, which bounds the size of the ARGB_4444 output.
        int min = bitmap.getWidth() < bitmap.getHeight() ? bitmap.getWidth() : bitmap.getHeight();
        if (min > 256) {
            min = 256;
        }
        Bitmap bm = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bm);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        Matrix matrix = new Matrix();
        float scaleWidth = ((float) min) / bitmap.getWidth();
        float scaleHeight = ((float) min) / bitmap.getHeight();
        // Taking the larger ratio makes the shorter source edge fill the square. For example,
        // 400x300 gives ratios 0.64 and about 0.853; 0.853 scales the source to about 341x256, and
        // the overflow on the right is clipped away.
        scaleWidth = scaleWidth > scaleHeight ? scaleWidth : scaleHeight;
        scaleHeight = scaleWidth;
        matrix.postScale(scaleWidth, scaleHeight);
        int width = bm.getWidth();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);

        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Path path = new Path();

        // The radius is 2 px less than half the side, which leaves a thin transparent rim; width /
        // 2 is integer division done before the float cast.
        path.addCircle((float) (width / 2), (float) (width / 2),
                (float) (width / 2 - 2), Path.Direction.CCW);

        canvas.clipPath(path);
        canvas.drawBitmap(bitmap, matrix, paint);
        return bm;
    }

    /**
     * 位图比例伸缩
     *
     * @param sacle  to scale
     * @param bitmap
     * @return Bitmap
     */
    public static Bitmap getScaledBitmap(float sacle, Bitmap bitmap) {

        // Dimensions are truncated, so 101x50 at a scale of 0.5 gives 50x25; a scale that yields 0
        // makes createBitmap throw.
        final Bitmap output = Bitmap.createBitmap(
                (int) (bitmap.getWidth() * sacle),
                (int) (bitmap.getHeight() * sacle), Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(output);

        Matrix matrix = new Matrix();
        matrix.postScale(sacle, sacle);

        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        // RGB_565 has no alpha channel, so the white fill shows wherever the source is
        // transparent.
        canvas.drawColor(Color.WHITE);
        paint.setColor(Color.WHITE);
        canvas.drawBitmap(bitmap, matrix, paint);// 位图矩阵伸缩变换

        return output;

    }

    /**
     * 位图 比例伸缩
     *
     * @param dstWidth
     * @param dstHeight
     * @param bitmap
     * @return Bitmap
     */
    public static Bitmap getBitmap(int dstWidth, int dstHeight, Bitmap bitmap) {

        final Bitmap output = Bitmap
                .createBitmap(dstWidth, dstHeight, Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(output);

        Matrix matrix = new Matrix();
        // X and Y scale independently, so the aspect ratio is not kept; for example, fitting
        // 400x200 into 100x100 uses 0.25 and 0.5.
        final float _sx = (float) dstWidth / (float) bitmap.getWidth();
        final float _sy = (float) dstHeight / (float) bitmap.getHeight();
        matrix.postScale(_sx, _sy);

        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawColor(Color.WHITE);
        paint.setColor(Color.WHITE);
        canvas.drawBitmap(bitmap, matrix, paint);// 位图矩阵伸缩变换

        return output;
    }



    public void clearMemoryCache(){
        bitmapMemoryCache.clearStack();
    }


    public boolean isBitmapContainsInMemory(String fileName){
        return  bitmapMemoryCache.contains(fileName);
    }

    public boolean isBitmapContainsInDisk(String diskPath){
        return mBitmapDiskCache.isCacheExist(diskPath);
    }

    public String getBitmapDiskCachePath(String filePath){
        return mBitmapDiskCache.getCachePath(filePath);
    }

    public void saveDiskCache(String filePath,Bitmap bitmap){
        // An existing cache file is left in place, so a different bitmap for the same path is not
        // written.
        if (!mBitmapDiskCache.isCacheExist(filePath)){
            mBitmapDiskCache.saveBitmapToDisk(filePath,bitmap);
        }
    }


    public void loadToMemoryCache(String bitmapName, Bitmap bitmap) {
        // The first bitmap stored under a name is kept, and later calls with that name change
        // nothing.
        if (!bitmapMemoryCache.contains(bitmapName)) {
            bitmapMemoryCache.put(bitmapName, bitmap);
        }
    }

    public Bitmap getBitmapFromMemory(String bitmapName) {
        if (bitmapMemoryCache.contains(bitmapName)) {
            return bitmapMemoryCache.getBitmap(bitmapName);
        } else {
            return null;
        }
    }

    public Bitmap loadBitmapToMemory(String bitmapName, String srcPath, boolean isSquare) {
        Bitmap bitmap = null;
        if (bitmapMemoryCache.contains(bitmapName)) {
            LogUtility.LOGI(TAG, "the bitmap is contained");
            bitmap = bitmapMemoryCache.getBitmap(bitmapName);
            // Unlike the other overloads, a name that is held but maps to null falls through to a
            // reload from the file.
            if (bitmap != null) return bitmap;
        }
        bitmap = bitmapMemoryCache.loadBitmapFromFile(bitmapName, srcPath, isSquare);
        return bitmap;
    }

    public Bitmap loadCircleBitmapToMemory(String bitmapName, String srcPath, int size) {
        Bitmap bitmap = null;
        if (bitmapMemoryCache.contains(bitmapName)) {
            LogUtility.LOGI(TAG, "the bitmap is contained");
            bitmap = bitmapMemoryCache.getBitmap(bitmapName);
        } else {
            bitmap = bitmapMemoryCache.loadCircledBitmapFromFile(bitmapName, srcPath, size);
        }
        return bitmap;
    }
    
    /**
     * 加载图片,加载固定大小
     *
     * @param bitmapName
     * @param srcPath
     * @param widthDst
     * @param heightDst
     * @return
     */
    public Bitmap loadBitmapToMemory(String bitmapName, String srcPath,
                                     int widthDst, int heightDst) {
        Bitmap bitmap = null;
        // Hits are keyed by name only, so a cached bitmap is returned as it is even if it was
        // loaded at a size other than widthDst x heightDst.
        if (bitmapMemoryCache.contains(bitmapName)) {
            LogUtility.LOGI(TAG, "the bitmap is contained");
            bitmap = bitmapMemoryCache.getBitmap(bitmapName);
        } else {
            bitmap = bitmapMemoryCache.loadBitmapFromFile(bitmapName,
                    srcPath, widthDst, heightDst);
        }
        return bitmap;
    }

    /**
     * 加载图片，加载固定大小
     *
     * @param bitmapName
     * @param srcPath
     * @param widthDst
     * @param heightDst
     * @param isSquare
     * @return
     */
    public Bitmap loadBitmapToMemory(String bitmapName, String srcPath,
                                     int widthDst, int heightDst, boolean isSquare) {
        Bitmap bitmap = null;
        // As in the other overloads, a cached entry wins over the requested size and the isSquare
        // flag.
        if (bitmapMemoryCache.contains(bitmapName)) {
            LogUtility.LOGI(TAG, "the bitmap is contained");
            bitmap = bitmapMemoryCache.getBitmap(bitmapName);
        } else {
            bitmap = bitmapMemoryCache.loadBitmapFromFile(bitmapName,
                    srcPath, widthDst, heightDst, isSquare);
        }
        return bitmap;
    }

    /**
     * 直接加载resource 中的Bitmap
     *
     * @param resId     资源id
     * @param resources 上下文环境
     * @return 返回Bitmap
     */
    public Bitmap loadBitmapToMemory(String bitmapName, int resId, Resources resources) {
        Bitmap bitmap = null;
        if (bitmapMemoryCache.contains(bitmapName)) {
            LogUtility.LOGI(TAG, "the bitmap is contained");
            bitmap = bitmapMemoryCache.getBitmap(bitmapName);
        } else {
            bitmap = bitmapMemoryCache.loadBitmapFromResource(bitmapName, resId, resources);
        }
        return bitmap;
    }

    /**
     * 直接加载resource 中的Bitmap
     *
     * @param resId     资源id
     * @param width     宽度
     * @param height    高度
     * @param resources 上下文环境
     * @return 返回Bitmap
     */
    public Bitmap loadBitmapToMemory(String bitmapName, int resId, Resources resources,
                                     int width, int height) {
        Bitmap bitmap = null;
        // A hit ignores width and height, because the key is only bitmapName.
        if (bitmapMemoryCache.contains(bitmapName)) {
            LogUtility.LOGI(TAG, "the bitmap is contained");
            bitmap = bitmapMemoryCache.getBitmap(bitmapName);
        } else {
            bitmap = bitmapMemoryCache.loadBitmapFromResource(bitmapName, resId, width, height, resources);
        }
        return bitmap;
    }

    /**
     * 位图混合的方法
     *
     * @param bitmapName
     * @param bitmapRes
     * @return 返回位图路径
     */
    public String composeBitmap(String bitmapName, String bitmapRes) {
        // Only bitmapRes shapes the file name, which sits under a fixed cache folder below the SD
        // card path.
        String filePath = FileManager.getSDCardPath() + "/com.xiaojianya.youjia/cache/images/" + bitmapRes;
        // bitmapName is passed as both arguments; a null result makes the method return null
        // without writing a file.
        Bitmap bitmap = bitmapMemoryCache.loadBitmap(bitmapName, bitmapName);
        if (bitmap == null) {
            filePath = null;
        } else {
            FileManager.saveBitmapToFile(bitmap, filePath);
        }
        return filePath;
    }

}

/*
 * Keeps decoded bitmaps in memory under string keys, in two parallel lists. Index 0 is the entry
 * evicted first and the end holds the most recent, because getBitmap moves a hit to the end. Every
 * loader reads the image bounds first and picks a sample size from them. It then evicts from the
 * front until the estimated cost fits under maxCacheSize, decodes, and appends. Cost is charged at
 * two bytes per pixel, matching the RGB_565 and ARGB_4444 configs used here. Some loaders redraw
 * the decode into a new bitmap of a requested size, cropped or circled, and cache that bitmap
 * instead.
 */
package com.dalnotix.miaoyi.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

public class BitmapMemoryCache {
    private static final String TAG = "BitmapMemoryCache";

    /**
     * These bounds apply to the loaders that take no target size; wider or taller images are
     * sampled down toward them.
     */
    private int maxBitmapWidth = 512; // maximum width allowed to create bitmap
                                      // instance

    private int maxBitmapHeight = 512; // maximum height allowed to create
                                       // bitmap instance

    private int currentCacheSize = 0; // current used memory space
    /**
     * Budget in bytes compared against currentCacheSize. Each insertion raises currentCacheSize by
     * its estimated cost, and each eviction lowers it by width×height×2 of the removed bitmap.
     */
    private int maxCacheSize = 6220800; // maximum memory allowed for the class

    /**
     * keys and cache stay index-aligned: every insertion and removal touches both lists at the
     * same position.
     */
    private ArrayList<String> keys = new ArrayList<String>();
    private ArrayList<Bitmap> cache = new ArrayList<Bitmap>();

    public BitmapMemoryCache(int width, int height, int size) {
        maxBitmapHeight = height;
        maxBitmapWidth = width;

        // The budget is raised so that at least one bitmap of the maximum size fits; for 512×512
        // and size 100000 the cost 524288 exceeds size, so maxCacheSize becomes 524288.
        if (size < (width * height * 2)) {
            maxCacheSize = width * height * 2;
        } else {
            maxCacheSize = size;
        }
    }

    /**
     * Clear the bitmap cache.
     */
    public void clearStack() {
        keys.clear();
        cache.clear();
        currentCacheSize = 0;
    }

    /**
     * Put bitmap into cache.
     */
    public boolean put(String key, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int memorySize = width * height * 2; // memory size change

        // The cost must be strictly below the budget, so a bitmap costing exactly maxCacheSize is
        // refused with false.
        if (memorySize < maxCacheSize) {
            /*
             * check if the current memory is enough to create bitmap instance,
             * if not, try to free the memory
             */
            while ((maxCacheSize - currentCacheSize) < memorySize) {
                // Evicts the front entry, the one least recently added or fetched, and subtracts
                // its cost until the free room covers the new bitmap.
                Bitmap tmpBitmap = cache.get(0);
                keys.remove(0);
                cache.remove(0);
                if (tmpBitmap == null) {
                    break;
                }
                int releaseSize = tmpBitmap.getWidth()
                        * tmpBitmap.getHeight() * 2;
                currentCacheSize -= releaseSize;
            }

            /*
             * after releasing, add to cache
             */
            keys.add(key);
            cache.add(bitmap);
            currentCacheSize += memorySize;

            return true;
        } else {
            return false;
        }
    }

    /**
     * Check whether the bitmap instance is existed already;
     */
    public boolean contains(String key) {
        return keys.contains(key);
    }

    /**
     * Get bitmap from cache and move it to the most recently used position.
     */
    public Bitmap getBitmap(String key) {
        Bitmap bitmap;
        int idx;
        if (keys.contains(key) == false) {
            return null;
        } else {
            idx = keys.indexOf(key);
            bitmap = cache.get(idx);
            // Removing and re-appending the pair moves the hit to the end, so eviction from index
            // 0 drops whatever was used longest ago.
            keys.remove(idx);
            cache.remove(idx);
            keys.add(key);
            cache.add(bitmap);
            return bitmap;
        }
    }

    /**
     * Load bitmap from file path.
     */
    public Bitmap loadBitmap(String key, String imgPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the decode returns no pixels and only fills outWidth and
        // outHeight.
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = true;
        BitmapFactory.decodeFile(imgPath, options);

        if (options.outWidth > maxBitmapWidth
                || options.outHeight > maxBitmapHeight) {
            // The larger overflow ratio is rounded up and passed through Utils.pow2; for example,
            // a 2000×1000 file against 512×512 gives ratios 3.91 and 1.95, so 4 goes to
            // Utils.pow2.
            double ratioWidth = (float) (options.outWidth) / maxBitmapWidth;
            double ratioHeight = (float) (options.outHeight) / maxBitmapHeight;
            double radio = ratioWidth > ratioHeight ? ratioWidth : ratioHeight;
            options.inSampleSize = Utils.pow2((int) Math.ceil(radio));
            // Decoding the bounds again with inSampleSize set updates outWidth and outHeight to
            // the sampled size, which the cost estimate below relies on.
            BitmapFactory.decodeFile(imgPath, options);
        }

        int memorySize = options.outHeight * options.outWidth * 2;
        // Space is freed before the real decode, so entries are already evicted even when that
        // decode fails and null is returned.
        while ((maxCacheSize - currentCacheSize) < memorySize) {
            Bitmap tmpBitmap = cache.get(0);
            if (tmpBitmap == null) {
                break;
            }
            keys.remove(0);
            cache.remove(0);
            int releaseSize = tmpBitmap.getWidth()
                    * tmpBitmap.getHeight() * 2;
            currentCacheSize -= releaseSize;
        }

        // This must be cleared, or the decode below would again return bounds only.
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath, options);
        if (bitmap == null) {
            return null;
        }

        keys.add(key);
        cache.add(bitmap);
        currentCacheSize += memorySize;
        return bitmap;
    }

    /**
     * Load a bitmap with powed by 2 or not(控制是否对图片进行2的倍次缩放).
     * @param compose true即图片大小在进行压缩后其宽高都会变为2的倍次,false即图片只做减值处理不做2的倍次
     */
    public Bitmap loadBitmapFromFile(String key, String imgPath, boolean compose){
        Bitmap bitmap = null;
        File file = new File(imgPath);
        // Unlike loadBitmap, a missing file returns null before any bounds decode.
        if(file.exists() == false)
            return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = true;
        // With compose false, this repeats loadBitmap's sample, evict and decode steps. With
        // compose true, Utils.pow2 of the original dimensions becomes the target size for the
        // four-argument loadBitmapFromFile, so maxBitmapWidth and maxBitmapHeight play no part on
        // that path.
        if(compose == false){
            BitmapFactory.decodeFile(imgPath, options);
            if (options.outWidth > maxBitmapWidth
                    || options.outHeight > maxBitmapHeight) {
                double ratioWidth = (float) (options.outWidth) / maxBitmapWidth;
                double ratioHeight = (float) (options.outHeight) / maxBitmapHeight;
                double radio = ratioWidth > ratioHeight ? ratioWidth : ratioHeight;
                options.inSampleSize = Utils.pow2((int) Math.ceil(radio));
                BitmapFactory.decodeFile(imgPath, options);
            }
            int memorySize = options.outHeight * options.outWidth * 2;
            while ((maxCacheSize - currentCacheSize) < memorySize) {
                Bitmap tmpBitmap = cache.get(0);
                if (tmpBitmap == null) {
                    break;
                }
                keys.remove(0);
                cache.remove(0);
                int releaseSize = tmpBitmap.getWidth()
                        * tmpBitmap.getHeight() * 2;
                currentCacheSize -= releaseSize;
            }
            options.inJustDecodeBounds = false;
            Log.i("lihua", "maxCacheSize is 1 "+maxCacheSize+",memorySize is "+memorySize+":"+imgPath);
            bitmap = BitmapFactory.decodeFile(imgPath, options);
            Log.i("lihua", "maxCacheSize is 2  "+maxCacheSize+",memorySize is "+memorySize+":"+imgPath);
            if (bitmap == null) {
                return null;
            }
            keys.add(key);
            cache.add(bitmap);
            currentCacheSize += memorySize;          
        } else {
            BitmapFactory.decodeFile(imgPath, options);
            int width = Utils.pow2(options.outWidth);
            int height = Utils.pow2(options.outHeight);
            bitmap = loadBitmapFromFile(key, imgPath, width, height);
        }
        return bitmap;
    }
    
    /**
     * Load bitmap from res, scaled down to fit the maximum bitmap size.
     */
    public Bitmap loadBitmapFromResource(String key, int resID,
            Resources resources) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = true;
        BitmapFactory.decodeResource(resources, resID, options);

        int pow2Width = Utils.pow2(options.outWidth);
        int pow2Height = Utils.pow2(options.outHeight);

        if (options.outWidth > maxBitmapWidth
                || options.outHeight > maxBitmapHeight) {
            double ratioWidth = (float) (options.outWidth) / maxBitmapWidth;
            double ratioHeight = (float) (options.outHeight) / maxBitmapHeight;
            double radio = ratioWidth > ratioHeight ? ratioWidth : ratioHeight;
            options.inSampleSize = Utils.pow2((int) Math.ceil(radio));
            BitmapFactory.decodeResource(resources, resID, options);
        }

        int memorySize = options.outHeight * options.outWidth * 2;
        while ((maxCacheSize - currentCacheSize) < memorySize) {
            Bitmap tmpBitmap = cache.get(0);
            if (tmpBitmap == null) {
                break;
            }
            keys.remove(0);
            cache.remove(0);
            int releaseSize = tmpBitmap.getWidth()
                    * tmpBitmap.getHeight() * 2;
            currentCacheSize -= releaseSize;

            // Resets currentCacheSize to 0 once the list is empty, dropping any difference left
            // between the amounts charged and released.
            if (cache.size() == 0) {
                currentCacheSize = 0;
            }
        }

        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resID, options);

        keys.add(key);
        cache.add(bitmap);
        currentCacheSize += memorySize;
        return bitmap;
    }

    /**
     * Load bitmap from the specified path with specified width and height.
     */
    public Bitmap loadBitmapFromFile(String key, String imgPath, int width,
            int height) {
        int memorySize;
        Bitmap bitmap;

        // Both sides are halved together until the target's cost fits the budget; with
        // maxCacheSize 524288, a 1024×1024 target costs 2097152 and halves once to 512×512, whose
        // 524288 is not above the budget. Integer division drops odd remainders, so 1025 becomes
        // 512.
        while ((width * height * 2) > maxCacheSize) {
            width /= 2;
            height /= 2;
        }

        int originWidth = width;
        int originHeight = height;
        LogUtility.LOGI(TAG, "test --------------1");
        // Decode bitmap with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeFile(imgPath, options);

        // Sampling happens when either side differs from the target. Only a source matching both
        // sides is decoded at full size.
        if (options.outWidth != width || options.outHeight != height) {
            // A source smaller than the target gives ratios below 1, which round up to at most 1;
            // for example, 300×300 into 512×512 gives ceil(0.59) = 1.
            double ratioWidth = (float) (options.outWidth) / width;
            double ratioHeight = (float) (options.outHeight) / height;
            double radio = ratioWidth > ratioHeight ? ratioWidth : ratioHeight;
            options.inSampleSize = Utils.pow2((int) Math.ceil(radio));
            BitmapFactory.decodeFile(imgPath, options);
        }
        // The cost is charged for the target size, not the decoded size, because the bitmap cached
        // is the redrawn one.
        memorySize = width * height * 2;

        while ((maxCacheSize - currentCacheSize) < memorySize) {
            LogUtility.LOGI(TAG, "memorySizse is " + memorySize
                    + ".currentCacheSize is " + currentCacheSize);
            Bitmap tmpBitmap = cache.get(0);
            keys.remove(0);
            cache.remove(0);
            if (tmpBitmap == null) {
                break;
            }
            int releaseSize = tmpBitmap.getWidth()
                    * tmpBitmap.getHeight() * 2;
            currentCacheSize -= releaseSize;

            if (cache.size() == 0) {
                currentCacheSize = 0;
            }
        }

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(imgPath, options);
        if (bitmap == null) {
            return null;
        }
        Bitmap cutImg = Bitmap.createBitmap(originWidth, originHeight,
                Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(cutImg);
        Matrix matrix = new Matrix();
        float scaleWidth = 0;
        float scaleHeight = 0;

        // The x and y scales are set independently, so the decode is stretched to exactly
        // originWidth×originHeight without keeping its aspect ratio; a 1000×500 decode into
        // 512×512 scales by 0.512 and 1.024.
        scaleWidth = ((float) (originWidth) / bitmap.getWidth());
        scaleHeight = ((float) (originHeight) / bitmap.getHeight());
        matrix.postScale(scaleWidth, scaleHeight);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        canvas.drawBitmap(bitmap, matrix, paint);

        memorySize = width * height * 2;
        keys.add(key);
        cache.add(cutImg);
        currentCacheSize += memorySize;

        LogUtility.LOGI(TAG, "AFTER CREATE:the max cache size is "
                + maxCacheSize + ", the current cache size is "
                + currentCacheSize);

        return cutImg;
    }

    /**
     * Load bitmap from the specified path with specified width and height.
     * The source bitmap is shifted by half the difference of its sides and
     * scaled to the given size; shouldCut is not used.
     */
    public Bitmap loadBitmapFromFile(String key, String imgPath, int width,
            int height, boolean shouldCut) {
        int memorySize;
        Bitmap bitmap;

        // Decode bitmap with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = true;
        BitmapFactory.decodeFile(imgPath, options);

        if (options.outWidth > maxBitmapWidth
                || options.outHeight > maxBitmapHeight) {
            double ratioWidth = (float) (options.outWidth) / maxBitmapWidth;
            double ratioHeight = (float) (options.outHeight) / maxBitmapHeight;
            double radio = ratioWidth > ratioHeight ? ratioWidth : ratioHeight;
            options.inSampleSize = Utils.pow2((int) Math.ceil(radio));
            BitmapFactory.decodeFile(imgPath, options);
        }

        // Eviction is sized by the decoded source, while the amount charged after drawing is
        // width×height×2 of the output.
        memorySize = options.outHeight * options.outWidth * 2;
        while ((maxCacheSize - currentCacheSize) < memorySize) {
            Bitmap tmpBitmap = cache.get(0);
            if (tmpBitmap == null) {
                break;
            }
            keys.remove(0);
            cache.remove(0);
            int releaseSize = tmpBitmap.getWidth()
                    * tmpBitmap.getHeight() * 2;
            currentCacheSize -= releaseSize;
        }

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(imgPath, options);
        if (bitmap == null) {
            return null;
        }

        Bitmap cutImg = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(cutImg);
        Matrix matrix = new Matrix();
        float scaleWidth = 0;
        float scaleHeight = 0;

        int resizeScale = Math.min(bitmap.getWidth(), bitmap.getHeight());

        // The translation comes before the scale, so the shift is scaled too. A 400×300 decode
        // into 100×100 is shifted right by 50, then scaled by 0.25 and 0.333. It ends 12.5 pixels
        // right in the output, with its right edge at 112.5, past the canvas.
        if (resizeScale != bitmap.getWidth()) {
            matrix.postTranslate((bitmap.getWidth() - resizeScale) / 2,
                    0);
        } else {
            matrix.postTranslate(0, (bitmap.getHeight() - resizeScale) / 2);
        }

        scaleWidth = ((float) (width) / bitmap.getWidth());
        scaleHeight = ((float) (height) / bitmap.getHeight());
        matrix.postScale(scaleWidth, scaleHeight);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        canvas.drawBitmap(bitmap, matrix, paint);

        memorySize = width * height * 2;
        keys.add(key);
        cache.add(cutImg);
        currentCacheSize += memorySize;

        return cutImg;
    }

    /**
     * Load a circle from img path.
     */
    public Bitmap loadCircledBitmapFromFile(String key, String imgPath, int size) {
        int memorySize;
        Bitmap baseBitmap;

        memorySize = size * size * 2;
        // Refuses up front when one circle of this size could never fit the budget.
        if (memorySize > maxCacheSize) {
            LogUtility.LOGI(TAG,
                    "the stack memory size is too low to create it");
            return null;
        }

        int originalSize = size;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeFile(imgPath, options);

        // Sampling happens when either side differs from size.
        if (options.outWidth != size || options.outHeight != size) {
            double ratioWidth = (float) (options.outWidth) / size;
            double ratioHeight = (float) (options.outHeight) / size;
            double radio = ratioWidth > ratioHeight ? ratioWidth : ratioHeight;
            options.inSampleSize = Utils.pow2((int) Math.ceil(radio));
            BitmapFactory.decodeFile(imgPath, options);
        }

        memorySize = size * size * 2;
        while ((maxCacheSize - currentCacheSize) < memorySize) {
            Bitmap tmpBitmap = cache.get(0);
            keys.remove(0);
            cache.remove(0);
            if (tmpBitmap == null) {
                break;
            }
            int releaseSize = tmpBitmap.getWidth()
                    * tmpBitmap.getHeight() * 2;
            currentCacheSize -= releaseSize;
        }

        options.inJustDecodeBounds = false;
        baseBitmap = BitmapFactory.decodeFile(imgPath, options);
        if (baseBitmap == null) {
            return null;
        }

        // The canvas is two pixels wider and taller than size, but the cache is charged only
        // size×size×2.
        Bitmap scaleBitmap = Bitmap.createBitmap(originalSize + 2,
                originalSize + 2, Bitmap.Config.ARGB_4444);

        Canvas canvas = new Canvas(scaleBitmap);
        // Clearing to transparent leaves everything outside the disc see-through in the ARGB_4444
        // output.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        Matrix matrix = new Matrix();

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);

        paint.setColor(Color.WHITE);

        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // White circle behind the photo, leaving a thin ring around the
        // clipped photo
        canvas.drawCircle(originalSize / 2, originalSize / 2, originalSize / 2,
                paint);

        // Create a path to clip canvas with specified radius
        Path path = new Path();
        // For size 100, the white disc has radius 50 at (50, 50) and the clip radius is 48, which
        // leaves the 2-pixel ring. The clip is set after the disc is drawn, so it limits only the
        // photo.
        path.addCircle(originalSize / 2, originalSize / 2, originalSize / 2 - 2,
                Path.Direction.CCW);
        canvas.clipPath(path);

        // The photo is stretched to size×size with independent scales, so a non-square source is
        // distorted rather than cropped before clipping.
        float scaleWidth = ((float) originalSize / baseBitmap.getWidth());
        float scaleHeight = ((float) originalSize / baseBitmap.getHeight());
        matrix.postScale(scaleWidth, scaleHeight);
        canvas.drawBitmap(baseBitmap, matrix, paint);

        memorySize = size * size * 2;
        keys.add(key);
        cache.add(scaleBitmap);
        currentCacheSize += memorySize;
        return scaleBitmap;
    }

    /**
     * Load bitmap from res with specified height and width.
     */
    public Bitmap loadBitmapFromResource(String key, int resID, int width,
            int height, Resources resources) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = true;
        BitmapFactory.decodeResource(resources, resID, options);

        if (options.outWidth > maxBitmapWidth
                || options.outHeight > maxBitmapHeight) {
            double ratioWidth = (float) (options.outWidth) / maxBitmapWidth;
            double ratioHeight = (float) (options.outHeight) / maxBitmapHeight;
            double radio = ratioWidth > ratioHeight ? ratioWidth : ratioHeight;
            options.inSampleSize = Utils.pow2((int) Math.ceil(radio));
            BitmapFactory.decodeResource(resources, resID, options);
        }

        int memorySize = options.outHeight * options.outWidth * 2;
        while ((maxCacheSize - currentCacheSize) < memorySize) {
            Bitmap tmpBitmap = cache.get(0);
            if (tmpBitmap == null) {
                break;
            }
            keys.remove(0);
            cache.remove(0);
            int releaseSize = tmpBitmap.getWidth()
                    * tmpBitmap.getHeight() * 2;
            currentCacheSize -= releaseSize;
        }

        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resID, options);

        Bitmap cutImg = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(cutImg);
        Matrix matrix = new Matrix();
        float scaleWidth = 0;
        float scaleHeight = 0;

        // Uses the same shift-then-scale drawing as the five-argument file loader, but reads from
        // resources.
        int resizeScale = Math.min(bitmap.getWidth(), bitmap.getHeight());

        if (resizeScale != bitmap.getWidth()) {
            matrix.postTranslate((bitmap.getWidth() - resizeScale) / 2,
                    0);
        } else {
            matrix.postTranslate(0, (bitmap.getHeight() - resizeScale) / 2);
        }

        scaleWidth = ((float) (width) / bitmap.getWidth());
        scaleHeight = ((float) (height) / bitmap.getHeight());
        matrix.postScale(scaleWidth, scaleHeight);

        memorySize = width * height * 2;

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        canvas.drawBitmap(bitmap, matrix, paint);

        keys.add(key);
        cache.add(cutImg);
        currentCacheSize += memorySize;

        return cutImg;
    }
}

/*
 * Static file helpers for external storage: saving bitmaps, appending log lines, listing
 * directories, reading text, recursive delete, copying a raw resource to the SD card, and
 * stream-to-file downloads. Paths are built by plain string concatenation with getSDCardPath(), so
 * callers supply the separators. Directory helpers report status through the int codes declared at
 * the top. write2SDFromInput shares the static queue so that only one write runs for a given path
 * at a time.
 */
package com.dalnotix.miaoyi.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class FileManager {
    private static final String TAG = "FileManager";
    /**
     * Error codes are offsets from this base (241 to 245), so they cannot collide with the success
     * value of -1.
     */
    private static final int FILE_ERR_BEGIN = 240;
    public static final int FILE_OPERATION_SUCCESS = -1;
    public static final int ERR_NO_SDCARD = FILE_ERR_BEGIN + 1;
    public static final int ERR_NO_SUCH_FILE = FILE_ERR_BEGIN + 2;
    public static final int ERR_CREATE_DIRCTORY_FAIL = FILE_ERR_BEGIN + 3;
    public static final int ERR_NO_SUCH_DIRCTORY = FILE_ERR_BEGIN + 4;
    public static final int ERR_FILE_OPERATION_FAIL = FILE_ERR_BEGIN + 5;

    /**
     * Paths that write2SDFromInput is currently writing. Every read and update happens inside
     * synchronized (queue).
     */
    private static List<String> queue = new ArrayList<String>();

    /**
     * Creates missing parent directories, then writes the bitmap as PNG. The quality argument 0 is
     * ignored for the lossless PNG format. Any failure is only printed, and the caller gets no
     * signal.
     */
    public static void saveBitmapToFile(Bitmap bt, String filePath) {
        File file = new File(filePath);
        File parent = file.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bt.compress(Bitmap.CompressFormat.PNG, 0, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one line ending in CRLF by seeking to the current file length.
     * RandomAccessFile.writeBytes keeps only the low eight bits of each char.
     */
    public static void saveLogAppend(String recoderString, String fileName) {
        File file = new File(fileName);
        File parent = file.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }

        RandomAccessFile raf = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            raf = new RandomAccessFile(file, "rw");
            raf.seek(file.length());
            String temp = recoderString + "\r\n";
            raf.writeBytes(temp);
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            try {
                raf.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取sd卡路径
     * @return
     */
    public static String getSDCardPath() {
        // Returns the external storage root only when its state is MEDIA_MOUNTED, and an empty
        // string otherwise. Callers prepend the result directly to their own paths.
        File SDdir = Environment.getExternalStorageDirectory();
        boolean sdcardExist = Environment.getExternalStorageState()
                .equals(android.os.Environment.MEDIA_MOUNTED);
        String path = "";
        if (SDdir != null && sdcardExist) {
            path = SDdir.getAbsolutePath();
        }
        return path;
    }

    /**
     * 列出目录下的文件，expect 不为空时只保留以其结尾的文件
     */
    public static int getFileList(String dirPath, ArrayList<String> files, String expect) {
        // -1 is the same value as FILE_OPERATION_SUCCESS.
        int result = -1;
        File pFile = new File(dirPath);
        // A missing directory is created but still reported as ERR_NO_SUCH_DIRCTORY. The next call
        // then succeeds with an empty list.
        if (!pFile.exists() || !pFile.isDirectory()) {
            // dirPath may be invalid
            if (!pFile.exists()) {
                pFile.mkdirs();
            }
            return ERR_NO_SUCH_DIRCTORY;
        }
        String pl[];
        pl = pFile.list();
        for (int i = 0; i < pl.length; i++) {
            String tmpPath = pl[i];
            if (expect == null) {
                // dirPath is concatenated without a separator, so it must end with "/". For
                // example, "/x/lyric/" with entry "a.lrc" gives "/x/lyric/a.lrc". When expect is
                // ".lrc", "a.txt" is skipped.
                files.add(dirPath + tmpPath);
            } else {
                // accept file compare
                if (tmpPath.endsWith(expect)) {
                    files.add(dirPath + tmpPath);
                }
            }
        }
        return result;
    }

    /**
     * Creates the directory before checking it, so a new directory yields success with nothing
     * added. Unlike getFileList, this adds bare names rather than full paths.
     */
    public static int getDirList(String dirPath, ArrayList<String> dirs) {
        int result = -1;
        File pFile = new File(dirPath);
        if (!pFile.exists()) {
            pFile.mkdirs();
        }
        if (!pFile.exists() || !pFile.isDirectory()) {
            // dirPath may be invalid
            return ERR_NO_SUCH_DIRCTORY;
        }
        File[] pl = pFile.listFiles();
        for (int i = 0; i < pl.length; i++) {
            File tmpFile = pl[i];
            if (tmpFile.isDirectory()) {
                dirs.add(tmpFile.getName());
            }
        }
        return result;
    }

    /**
     * Uses mkdirs, so the given path becomes a directory, not an empty file.
     */
    public static void createFile(String filePath) {
        File f = new File(filePath);
        if (!f.exists()) {
            f.mkdirs();
        }
    }

    /**
     * Reads a text file as GB2312 and joins its lines with no separator, dropping the line breaks.
     * Returns null when the path is missing, is a directory, or cannot be read.
     */
    public static String getString(String strPath) {
        strPath = strPath.replaceAll("\\\\", "/");

        File file = new File(strPath);
        if (file.exists() && !file.isDirectory()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                InputStreamReader isr = new InputStreamReader(
                        fis, "GB2312");
                BufferedReader in = new BufferedReader(isr);

                StringBuffer sb = new StringBuffer();
                String line;

                while ((line = in.readLine()) != null) {
                    sb.append(line);
                }
                in.close();
                String str = sb.toString();
                // Re-encodes with the platform default charset and decodes the result again.
                return new String(str.getBytes());

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                closeQuietly(fis);
            }
        }
        return null;
    }

    /**
     * Depth-first: each child is deleted before its parent, because File.delete removes only empty
     * directories. A path that is not a directory is left untouched.
     */
    public static void removeDir(String dir) {
        File file = new File(dir);
        if (file.isDirectory()) {
            File[] childs = file.listFiles();
            for (int i = 0; i < childs.length; i++) {
                File child = childs[i];
                if (child.isFile()) {
                    child.delete();
                } else {
                    removeDir(child.getAbsolutePath());
                }
            }
            file.delete();
        }
    }

    /**
     * 获取文件名（不包含扩展名）
     */
    public static String getFileName(String filePath) {
        File file = new File(filePath);
        String fileName = file.getName();
        int pos = fileName.lastIndexOf('.');
        return pos < 0 ? fileName : fileName.substring(0, pos);
    }

    /**
     * Copies a raw resource to getSDCardPath() + dbFileName in 1 KB chunks, so dbFileName should
     * start with "/". Returns true only after the whole copy is flushed. The finally block closes
     * both streams on every path, including failures.
     */
    public static boolean writeDBToSDCard(Context context, int rawID,
                                          String dbFileName) {
        String fileName = getSDCardPath() + dbFileName;
        InputStream is = context.getResources().openRawResource(rawID);
        File file = new File(fileName);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(fileName));
            byte[] buffer = new byte[1024];
            int count = 0;
            while ((count = is.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
            fos.flush();
            fos.close();
            is.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fos);
            closeQuietly(is);
        }
        return false;
    }

    /**
     * 根据指定的路径参数返回该文件是否存在
     * @param filePath 相对sd卡的文件路径
     * @return 是否存在
     */
    public static boolean isDBFileExist(String filePath) {
        String fileName = getSDCardPath() + filePath;
        File file = new File(fileName);
        return file.exists();
    }

    /**
     * The caller gives up ownership of the stream, which is closed on every path. A second call
     * for a path already in queue gets onFailed and null at once, without reading the stream.
     * onGetBytes receives each chunk's size (at most 2048), not a running total. onGetLength is
     * never called here.
     */
    public static File write2SDFromInput(String filePath, InputStream is, DownloadWatcher dw) {
        LogUtility.LOGI("chenfei", "filepath is " + filePath);
        synchronized (queue) {
            if (queue.contains(filePath)) {
                dw.onFailed();
                LogUtility.LOGI("chenfei", "filepath is in the queue");
                return null;
            } else {
                queue.add(filePath);
            }
        }

        File file = new File(filePath);
        File parent = file.getParentFile();
        String dir = parent.getAbsolutePath() + "/";
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        FileOutputStream fos = null;
        try {
            byte[] buffer = new byte[2048];
            fos = new FileOutputStream(file);
            int length = 0;
            while ((length = is.read(buffer)) > 0) {
                fos.write(buffer, 0, length);
                dw.onGetBytes(length);
                LogUtility.LOGI("chenfei", "get byte length " + length);
            }
            fos.flush();
            fos.close();
            is.close();
            // The path stays in queue until after onCompleted returns, so a new write to the same
            // path started from inside that callback is refused.
            dw.onCompleted();
            synchronized (queue) {
                queue.remove(filePath);
            }
            LogUtility.LOGI("chenfei", "download success");
            return file;
        } catch (FileNotFoundException e) {
            // Deletes the partial file so a failed download leaves nothing behind.
            file.delete();
            e.printStackTrace();
            LogUtility.LOGI("chenfei", e.toString());
        } catch (IOException e1) {
            file.delete();
            e1.printStackTrace();
            LogUtility.LOGI("chenfei", e1.toString());
        } finally {
            closeQuietly(fos);
            closeQuietly(is);
        }
        // Reached only after an exception. The path is released so a retry can proceed, and null
        // signals the failure.
        dw.onFailed();
        LogUtility.LOGI("chenfei", "download failed");
        synchronized (queue) {
            queue.remove(filePath);
            file = null;
        }
        return file;
    }

    /**
     * Tolerates null so the finally blocks can close streams that were never opened.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

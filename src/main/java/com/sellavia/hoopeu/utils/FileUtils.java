/*
 * Gathers static helpers for the app's file work: picking storage folders, copying and writing
 * files, keeping key-value property files, splitting paths, formatting sizes, saving images and
 * reading assets. The folder helpers check whether external storage is mounted and otherwise fall
 * back to the app's internal cache folder, build string paths and create the folders on demand.
 * Most read and write helpers copy through 1024-byte buffers and close streams through closeStream
 * in finally blocks, logging failures and returning false, null or an empty string instead of
 * throwing. There is no instance state; ROOT_DIR is computed once at class load from
 * App.getInstance(), so the App instance must exist before this class is first touched.
 */
package com.sellavia.hoopeu.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.format.Time;
import android.util.Log;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.sellavia.common.utils.LogUtils;
import com.sellavia.common.utils.StringUtils;
import com.sellavia.hoopeu.App;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

/**
 * 文件处理类
 */
public class FileUtils {
    /**
     * Android建议的目录
     */
    public final static String ROOT_DIR = "Android/data/" + App.getInstance().getPackageName();
    /**
     * Used by both getDownloadDir, which places it under the app root, and getDownLoadPath, which
     * places it directly under the external storage root, so the two resolve to different folders.
     */
    public final static String DOWNLOAD_DIR = "download";
    public final static String ICON_DIR = "icon";
    public final static String CACHE_DIR = "cache";


    /**
     * 判断SDCard是否可用
     *
     * @return boolean SDCard是否可用
     */
    public static boolean isSDCardAvailable() {
        // Only the fully mounted state counts; read-only or removed media give false, which sends
        // the path helpers to the internal cache folder.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 删除文件方法（文件，目录或子目录与文件）
     * @param files
     */
    public static void deleteAllFiles(File files) {
        //判断是否有子文件
        File[] subFile = files.listFiles();
        // listFiles returns null for a plain file or an unreadable folder, so the loop is skipped;
        // the folder passed in is kept and only its contents are removed.
        if (subFile != null) {
            for (File file : subFile) {
                // Children are emptied first because File.delete fails on a non-empty folder; the
                // delete result is not checked.
                if (file.isDirectory()) {
                    //是文件夹判断是否有子文件，有则递归调用
                    deleteAllFiles(file);
                    //删除文件夹
                    try {
                        file.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (file.exists()) {
                        // For a plain file this recursive call finds no children and returns at
                        // once, so only the delete below acts.
                        deleteAllFiles(file);
                        try {
                            file.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

    }

    /**
     * 获取下载文件的存储目录
     *
     * @return String 目录的路径
     */
    public static String getDownloadDir() {
        return getDir(DOWNLOAD_DIR);
    }

    /**
     * 获取缓存文件的存储目录
     *
     * @return String 目录的路径
     */
    public static String getCacheDir() {
        return getDir(CACHE_DIR);
    }

    /**
     * 获取语音文件存储的目录
     *
     * @return String 目录的路径
     */
    public static String getVoiceDir() {
        StringBuilder builder = new StringBuilder();
        if (isSDCardAvailable()) {
            builder.append(getExternalStoragePath());
        } else {
            builder.append(getCachePath());
        }
        // Both bases end in a separator, so this gives e.g. <cache>/chat/voice/voice; unlike
        // getDir the result has no trailing separator, so callers must add one before a file name.
        builder.append("chat/voice/voice");
        String voicePath = builder.toString();
        File file = new File(voicePath);
        // The mkdirs result is ignored, so the path is returned even if the folders could not be
        // made.
        if (!(file.exists() && file.isDirectory())) {
            file.mkdirs();
        }
        return voicePath;
    }
    /**
     * 获取icon图标存储的目录
     *
     * @return String 目录的路径
     */
    public static String getIconDir() {
        return getDir(ICON_DIR);
    }


    /**
     * 获取应用自定义文件夹存储路径
     *
     * @param dir 文件夹名称
     */
    public static String getDir(String dir) {
        StringBuilder storageDir = new StringBuilder();
        if (isSDCardAvailable()) {
            storageDir.append(getExternalStoragePath());
        } else {
            storageDir.append(getCachePath());
        }
        // Example: dir "icon" with storage mounted gives <external>/Android/data/<package>/icon/,
        // ending in the separator so a file name can be appended directly.
        storageDir.append(String.format("%s%s", dir, File.separator));
        String downloadDir = storageDir.toString();
        if (createDirs(downloadDir)) {
            return downloadDir;
        }
        // An empty string, not null, signals that the folder could not be created.
        return "";
    }

    /**
     * 获取SDCard的目录路径
     *
     * @return String
     */
    public static String getExternalStoragePath() {

        // The trailing separator is what getDir and getVoiceDir rely on when appending their
        // folder names.
        return Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + ROOT_DIR + File.separator;
    }

    /**
     * 自定义下载文件夹
     *
     * @return String
     */
    public static String getDownLoadPath() {

        // Sits directly under the external storage root rather than under ROOT_DIR, has no
        // trailing separator, and is returned even when createDirs fails.
        String downloadPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + DOWNLOAD_DIR;
        createDirs(downloadPath);
        return downloadPath;
    }
    public static String getCachePath() {
        File dir = App.getInstance().getCacheDir();
        // Null comes back when the context has no cache folder; otherwise the path ends in "/" for
        // the same appending reason as getExternalStoragePath.
        if (dir == null) {
            return null;
        }
        return dir.getAbsolutePath() + "/";
    }

    /**
     * 创建目录
     *
     * @param dirPath 目录路径
     * @return boolean 创建是否成功
     */
    public static boolean createDirs(String dirPath) {
        File file = new File(dirPath);
        // An existing folder counts as success; if a plain file already sits at the path, mkdirs
        // fails and false is returned.
        if (file.exists() && file.isDirectory()) {
            return true;
        }
        return file.mkdirs();
    }

    /**
     * 拷贝文件
     *
     * @param sourcePath 源文件路径
     * @param targetPath 目标文件路径
     * @param isCut      是否是剪切（如果是true，会删除原文件）
     * @return boolean 是否操作成功
     */
    public static boolean copyFile(String sourcePath, String targetPath, boolean isCut) {
        return copyFile(new File(sourcePath), new File(targetPath), isCut);
    }

    public static boolean copyFile(File source, File dest, boolean isCut) {
        // Only an existing regular file is copied; a folder or missing source returns false at
        // once without touching dest.
        if (source.exists() && source.isFile()) {
            FileOutputStream fos = null;
            InputStream is = null;
            try {
                is = new FileInputStream(source);
                // Opening dest truncates any file already there, and its parent folder must
                // already exist or the open throws and false is returned.
                fos = new FileOutputStream(dest);
                byte[] buffer = new byte[1024];
                int length = 0;
                while ((length = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, length);
                    fos.flush();
                }
                // The source is deleted only after the whole copy finished without an exception;
                // the delete result is not checked.
                if (isCut) {
                    source.delete();
                }
                return true;
            } catch (Exception e) {
                LogUtils.e(e);
            } finally {
                // Both streams are closed whatever happened; closeStream ignores null, which
                // covers a failed open of either file.
                closeStream(fos);
                closeStream(is);
            }
        }
        return false;
    }

    /**
     * 判断路径是否可写
     *
     * @param path
     * @return
     */
    public static boolean isWriteable(String path) {
        try {
            // Empty path, missing file or no write permission all give false, and any exception is
            // logged and also gives false.
            if (StringUtils.isEmpty(path)) return false;
            File f = new File(path);
            return f.exists() && f.canWrite();
        } catch (Exception e) {
            LogUtils.e(e);
            return false;
        }
    }

    /**
     * 更改文件操作权限
     *
     * @param path      路径
     * @param authority 权限表达式，如777
     */
    public static void chmod(String path, String authority) {
        try {
            String command = "chmod " + authority + " " + path;
            // exec splits the command on whitespace and starts the process without waiting for it
            // or reading its exit code, so the mode may not be changed yet when this returns.
            Runtime.getRuntime().exec(command);
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    /**
     * 向一个文件写内容
     *
     * @param inputStream 源文件的输入流
     * @param targetPath  目标文件路径
     * @param overwrite   是否重写
     * @return
     */
    public static boolean writeFile(InputStream inputStream, String targetPath, boolean overwrite) {
        boolean isSuccess = false;
        FileOutputStream fos = null;
        File targetFile = new File(targetPath);
        try {
            // With overwrite off, an existing target fails the next check and false is returned
            // without writing; with overwrite on the old file is removed first.
            if (overwrite && targetFile.exists()) {
                targetFile.delete();
            }

            // A null stream also returns false; the parent folders are created so the
            // FileOutputStream below can open.
            if (!targetFile.exists() && inputStream != null) {
                File parentFile = new File(targetFile.getParent());
                parentFile.mkdirs();
            } else {
                return false;
            }

            byte[] buffer = new byte[1024];
            int length = 0;
            fos = new FileOutputStream(targetFile);
            while ((length = inputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, length);
            }
            isSuccess = true;
        } catch (Exception e) {
            LogUtils.e(e);
        } finally {
            // The caller's stream is closed here on every path, including the early false returns,
            // so the caller must not reuse it.
            closeStream(fos);
            closeStream(inputStream);
        }
        return isSuccess;
    }

    /**
     * 向一个文件写内容
     *
     * @param byteArray   源文件的字节
     * @param targetPath  目标文件路径
     * @param append      是否追加（false时先清空原文件）
     * @return
     */
    public static boolean writeFile(byte[] byteArray,String targetPath, boolean append) {
        boolean isSuccess = false;
        File targetFile = new File(targetPath);
        RandomAccessFile randomAccessFile = null;
        try {
            // With append false an existing file is recreated empty; with append true, or for a
            // new file, it is kept as it is.
            if (targetFile.exists()) {
                if (!append) {
                    targetFile.delete();
                    targetFile.createNewFile();
                }
            } else {
                targetFile.createNewFile();
            }
            if (!targetFile.canWrite()) {
                return false;
            }

            randomAccessFile = new RandomAccessFile(targetFile, "rw");
            // Seeking to the current length puts every write at the end: writing 5 bytes over a
            // 3-byte file leaves 5 bytes when append is false and 8 bytes when append is true.
            randomAccessFile.seek(randomAccessFile.length());
            randomAccessFile.write(byteArray);

            isSuccess = true;
        } catch (Exception e) {
            LogUtils.e(e);
        } finally {
            closeStream(randomAccessFile);
        }
        return isSuccess;
    }

    /**
     * 向一个文件写内容
     *
     * @param content    文本内容
     * @param targetPath 目标文件路径
     * @param append     是否追加（false时先清空原文件）
     * @return
     */
    public static boolean writeFile(String content, String targetPath, boolean append) {
        // getBytes uses the platform default charset.
        return writeFile(content.getBytes(), targetPath, append);
    }


    /**
     * 写配置数据到指定的文件
     * @param filePath 配置文件的路径
     * @param key 键
     * @param value 键所对应的值
     * @param description 键的描述
     */
    public static void writeProperties(String filePath, String key, String value, String description) {
        if (StringUtils.isEmpty(key) || StringUtils.isEmpty(filePath)) return;

        File file = new File(filePath);
        InputStream is = null;
        FileOutputStream os = null;
        try {
            // A missing file is created empty so the load below reads an empty set instead of
            // failing.
            if (!file.exists() || !file.isFile()) {
                file.createNewFile();
            }

            is = new FileInputStream(file);
            Properties prop = new Properties();
            prop.load(is);
            prop.setProperty(key, value);

            // The whole file is loaded, one key set and every entry written back, so other keys
            // survive; the output stream is opened only after load has read the file, because
            // opening it truncates the file.
            os = new FileOutputStream(file);
            // store writes description as a comment line, plus a timestamp comment, before the
            // entries.
            prop.store(os, description);
        } catch (Exception e) {
            LogUtils.e(e);
        } finally {
            closeStream(is);
            closeStream(os);
        }
    }

    /**
     * 从文件中读取指定的配置
     *
     * @param filePath
     * @param key
     * @param defValue 如果没有读取到，用这个默认值
     * @return
     */
    public static String readProperties(String filePath, String key, String defValue) {
        // Empty key or path returns null, not defValue; defValue applies only when the file loads
        // but lacks the key.
        if (StringUtils.isEmpty(key) || StringUtils.isEmpty(filePath)) return null;

        File file = new File(filePath);
        String value = null;
        FileInputStream is = null;
        try {
            if (!file.exists() || !file.isFile()) {
                // Reading a missing path leaves an empty file behind.
                file.createNewFile();
            }
            is = new FileInputStream(file);
            Properties prop = new Properties();
            prop.load(is);
            value = prop.getProperty(key, defValue);
        } catch (IOException e) {
            // On an I/O error value stays null, so the caller gets null rather than defValue.
            LogUtils.e(e);
        } finally {
            closeStream(is);
        }
        return value;
    }

    /**
     * 向文件写入Map内容
     *
     * @param filePath    文件路径
     * @param map         Map内容
     * @param appendCover 是追加还是覆盖
     * @param description 描述
     */
    public static void writeMap(String filePath, Map<String, String> map, boolean appendCover, String description) {
        // A null or empty map, or an empty path, returns without touching the file.
        if (map == null || map.size() == 0 || StringUtils.isEmpty(filePath)) return;

        File file = new File(filePath);
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            if (!file.exists() || !file.isFile()) {
                file.createNewFile();
            }

            Properties prop = new Properties();
            // Example: the file holds a=1,b=2 and the map is b=3,c=4; appendCover true stores
            // a=1,b=3,c=4, while false stores only b=3,c=4.
            if (appendCover) {
                //如果是追加，先读入文件的原有值，再用新的map覆盖
                fis = new FileInputStream(file);
                prop.load(fis);
            }
            prop.putAll(map);

            fos = new FileOutputStream(file);
            prop.store(fos, description);
        } catch (Exception e) {
            LogUtils.e(e);
        } finally {
            closeStream(fis);
            closeStream(fos);
        }
    }

    /**
     * 读取文件并转换成Map对象
     *
     * @param filePath 文件路径
     * @return
     */
    public static Map<String, String> readMap(String filePath, String description) {
        if (StringUtils.isEmpty(filePath)) return null;

        Map<String, String> map = null;
        File file = new File(filePath);
        FileInputStream is = null;
        try {
            if (!file.exists() || !file.isFile()) {
                file.createNewFile();
            }
            is = new FileInputStream(file);
            Properties prop = new Properties();
            prop.load(is);
            // Properties is a Hashtable of Object, so it is cast through a raw Map to copy its
            // entries; a new empty file yields an empty map, while an empty path or a failure
            // yields null.
            map = new HashMap<String, String>((Map) prop);
        } catch (Exception e) {
            LogUtils.e(e);
        } finally {
            closeStream(is);
        }
        return map;
    }

    /**
     * 拷贝文件
     *
     * @param sourceFileUriStr 源路径
     * @param targetFileUriStr 目标路径
     * @param deleteSrcFile    是否删除原文件
     * @return
     */
    public static boolean copy(String sourceFileUriStr, String targetFileUriStr, boolean deleteSrcFile) {
        File sourceFile = new File(sourceFileUriStr);
        // Only existence is checked; a folder as source fails to open, and the catch turns that
        // into false.
        if (!sourceFile.exists()) return false;

        File targetFile = new File(targetFileUriStr);

        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(sourceFile);
            fos = new FileOutputStream(targetFile);
            byte[] buffer = new byte[1024];
            int length = -1;
            while ((length = fis.read(buffer)) != -1) {
                fos.write(buffer, 0, length);
                fos.flush();
            }
            // Streams are closed before the delete so the source is no longer held open; the
            // finally closes them again, which closeStream tolerates.
            closeStream(fis);
            closeStream(fos);
            //只有拷贝成功才删除原文件
            if (deleteSrcFile) {
                sourceFile.delete();
            }
            return true;
        } catch (Exception e) {
            LogUtils.e(e);
        } finally {
            closeStream(fis);
            closeStream(fos);
        }
        return false;
    }

    /**
     * 从路径中获得文件所在的文件夹路径
     *
     * @param filePath
     * @return
     */
    public static String getDirFromPath(String filePath) {
        if (filePath != null && filePath.length() > 0) {
            // Example: "/a/b/c.txt" gives "/a/b/" with its trailing slash; a path with no slash or
            // ending in a slash is returned unchanged, and null stays null.
            int i = filePath.lastIndexOf('/');

            if ((i > -1) && (i < (filePath.length() - 1))) {
                filePath = filePath.substring(0, i + 1);
            }
        }

        return (filePath);
    }
    /**
     * 从路径中获得完整文件名（带后缀名）
     *
     * @param filePath
     * @return
     */
    public static String getFileNameFromPath(String filePath) {
        if (filePath != null && filePath.length() > 0) {
            // Example: "/a/b/c.txt" gives "c.txt", while "/a/b/" and "c.txt" come back unchanged.
            int i = filePath.lastIndexOf('/');

            if ((i > -1) && (i < (filePath.length() - 1))) {
                filePath = filePath.substring(i + 1);
            }
        }

        return (filePath);
    }
    /**
     * 从路径中获得完整文件名（不带后缀名）
     *
     * @param filePath
     * @return
     */
    public static String getFileNameNoEx(String filePath) {
        if ((filePath != null) && (filePath.length() > 0)) {
            // Cuts at the last dot in the whole string and keeps any folder part: "/a/b/c.txt"
            // gives "/a/b/c", and input with no dot is returned as is.
            int dot = filePath.lastIndexOf('.');
            if ((dot > -1) && (dot < (filePath.length()))) {
                return filePath.substring(0, dot);
            }
        }
        return filePath;
    }
    /**
     * 从路径中获取文件的扩展名
     *
     * @param filePath
     * @return
     */
    public static String getExtensionName(String filePath) {
        if ((filePath != null) && (filePath.length() > 0)) {
            int dot = filePath.lastIndexOf('.');
            // Example: "c.tar.gz" gives "gz"; a trailing dot or no dot gives the empty string,
            // never null.
            if ((dot > -1) && (dot < (filePath.length() - 1))) {
                return filePath.substring(dot + 1);
            }
        }

        return "";
    }

    /**
     * 转换文件大小
     *
     * @param fileS
     * @return B/KB/MB/GB
     */
    public static String formatSize(float fileS) {
        String fileSizeString;
        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;
        // Thresholds are powers of 1024: 500 gives "500 B" with any fraction cut by the int cast,
        // 1536 gives "1.50 KB", 1048576 gives "1.00 MB"; the decimal mark follows the default
        // locale.
        if (fileS < kb) {
            fileSizeString = String.format("%d B", (int) fileS);
        } else if (fileS < mb) {
            fileSizeString = String.format("%.2f KB", (float) fileS / kb);
        } else if (fileS < gb) {
            fileSizeString = String.format("%.2f MB", (float) fileS / mb);
        } else {
            fileSizeString = String.format("%.2f GB", (float) fileS / gb);
        }
        return fileSizeString;
    }

    /**
     * 转换文件大小
     *
     * @param fileSize
     * @return
     */
    public static String formateFileSize(double fileSize) {
        double kb = 1024;
        double mb = (kb * 1024);
        double gb = (mb * 1024);
        double tb = (gb * 1024);
        double pb = (tb * 1024);
        double eb = (pb * 1024);
        double zb = (eb * 1024);
        double yb = (zb * 1024);

        double sizeOffset = fileSize / kb;
        // Below 1024 the raw double is printed, so 500 gives "500.0 B", unlike formatSize.
        if (sizeOffset < 1) {
            return fileSize + " B";
        }
        sizeOffset = fileSize / mb;
        if (sizeOffset < 1) {
            // Going through Double.toString before HALF_UP rounding rounds the printed decimal:
            // 1536 / 1024 = 1.5 becomes "1.50 KB", and 1100 / 1024 = 1.07421875 becomes "1.07 KB".
            BigDecimal bigDecimal = new BigDecimal(Double.toString(fileSize
                    / kb));
            return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + " KB";
        }
        sizeOffset = fileSize / gb;
        if (sizeOffset < 1) {
            BigDecimal bigDecimal = new BigDecimal(Double.toString(fileSize
                    / mb));
            return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + " MB";
        }
        sizeOffset = fileSize / tb;
        if (sizeOffset < 1) {
            BigDecimal bigDecimal = new BigDecimal(Double.toString(fileSize
                    / gb));
            return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + " GB";
        }
        sizeOffset = fileSize / pb;
        if (sizeOffset < 1) {
            BigDecimal bigDecimal = new BigDecimal(Double.toString(fileSize
                    / tb));
            return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + " TB";
        }
        sizeOffset = fileSize / eb;
        if (sizeOffset < 1) {
            BigDecimal bigDecimal = new BigDecimal(Double.toString(fileSize
                    / pb));
            return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + " PB";
        }
        sizeOffset = fileSize / zb;
        if (sizeOffset < 1) {
            BigDecimal bigDecimal = new BigDecimal(Double.toString(fileSize
                    / eb));
            return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + " EB";
        }
        sizeOffset = fileSize / yb;
        if (sizeOffset < 1) {
            BigDecimal bigDecimal = new BigDecimal(Double.toString(fileSize
                    / zb));
            return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + " ZB";
        } else {
            // Here sizeOffset already holds fileSize / yb, so values of 1024 ZB and above are
            // shown in YB.
            return new BigDecimal(sizeOffset).setScale(2,
                    BigDecimal.ROUND_HALF_UP).toPlainString()
                    + " YB";
        }
    }

    /**
     * 保存Bitmap到sdcard
     *
     * @param b
     */
    public static String saveBitmap(Context mContext, Bitmap b) {
        long dataTake = System.currentTimeMillis();
        // The name is the current time in milliseconds plus ".JPEG", so two calls in the same
        // millisecond get the same name.
        return saveBitmap(mContext, b, dataTake + ".JPEG");
    }

    public static String saveBitmap(Context mContext, Bitmap b, String bitName) {

        // Toast.makeText needs a thread with a Looper, so these failure paths expect the main
        // thread; both return an empty string rather than null.
        if (!isSDCardAvailable()) {
            Toast.makeText(mContext, "SD卡不可用", Toast.LENGTH_SHORT).show();
            return "";
        }
        if (b == null) {
            Toast.makeText(mContext, "bitmap为空", Toast.LENGTH_SHORT).show();
            return "";

        }
        FileOutputStream fout = null;
        try {
            // Saved into getDownLoadPath, the download folder at the external storage root, not
            // under ROOT_DIR.
            File file = new File(getDownLoadPath(), bitName);
            if (!file.exists()) {
                file.createNewFile();
            }
            fout = new FileOutputStream(file);
            // JPEG at quality 100; an existing file of the same name is truncated by the
            // FileOutputStream above and replaced.
            b.compress(Bitmap.CompressFormat.JPEG, 100, fout);
            fout.flush();
            fout.close();
            return file.getAbsolutePath();

        } catch (Exception e) {
            Log.e("saveBitmap", e.getMessage());
            e.printStackTrace();
            // On an exception the stream is closed here and an empty string is returned; the
            // success path closes it itself before returning the absolute path.
            closeStream(fout);
            return "";
        }
    }

    /**
     * 关闭流
     *
     * @param stream
     */
    public static void closeStream(Closeable stream) {
        // Exceptions from close are swallowed and null is ignored, so a stream may be closed
        // twice, as copy does.
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception e) {

            }
        }
    }

    public static File saveImageToSdCard(Context context, String url) {
        File file = null;

        try {
            // submit().get() blocks until Glide has the file, so this must run off the main
            // thread; Glide's own file is then copied rather than returned.
            File sourceFile = Glide.with(context).asFile().load(url).submit().get();

            if (sourceFile == null || sourceFile.length() <= 0) return null;

            // Lands in the image subfolder of getCacheDir(), under the app's external folder when
            // storage is mounted and the internal cache otherwise.
            File dirFile = new File(FileUtils.getCacheDir(), "image");

            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }

            // currentTimeMillis and nextInt(100) are added as numbers before the text is joined,
            // so a time of 1000 and a draw of 42 give "1042.png".
            file = new File(dirFile, System.currentTimeMillis() + new Random().nextInt(100) + ".png");

            if (!file.exists()) {
                file.createNewFile();
            }
            // A failed copy makes the method return null.
            if (!FileUtils.copyFile(sourceFile, file, false)) return null;
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a failed or interrupted Glide load, ends in null.
            file = null;
        }
        return file;
    }

    public static String getVoiceFileName(long chatId){
        Time t=new Time();
        t.setToNow();
        // The first eight characters of Time.toString() are the year, month and day digits, so the
        // name is chatId followed by the date and is the same for every call on one day for one
        // chat.
        return  chatId + t.toString().substring(0, 8);
    }


    public static String getAssetsJson(Context context,String fileName){
        StringBuilder content = new StringBuilder();
        BufferedReader br = null;
        try {
            AssetManager manager = context.getAssets();
            // InputStreamReader uses the platform default charset, and a missing asset throws
            // IOException from open.
            br = new BufferedReader(new InputStreamReader(manager.open(fileName)));
            String line;
            while((line = br.readLine()) != null) {
                // readLine strips line breaks, so the lines are joined with nothing between them.
                content.append(line);
            }
        }catch(IOException e){
            e.printStackTrace();
        } finally {
            closeStream(br);
        }
        // On an I/O error the text read so far is returned, or an empty string if nothing was
        // read.
        return content.toString();
    }
}

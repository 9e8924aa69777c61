/*
 * Lists, probes and copies files in the APK's assets through the global context's AssetManager,
 * and builds the external obb directory or the private files directory as a copy target. Every
 * method catches its own errors, logs them under the caller's tag and returns an empty or false
 * result instead of throwing.
 */
package com.gallavik.utils;

import android.content.Context;
import android.os.Environment;

import com.gallavik.Xlab;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * assets 读取与拷贝（obb 拷贝用）
 */
public class AssetsUtils {
    public static final int PATH_OBB = 1;

    /** assets 下某目录的文件名列表 */
    public static String[] getNameList(String tag, String path) {
        try {
            String[] list = Xlab.getContext().getAssets().list(path);
            // A null listing becomes an empty array, and so does an error, so callers can loop
            // without a null check.
            return list == null ? new String[0] : list;
        } catch (Exception e) {
            LogUtils.e(tag + "getNameList error,path=" + path + ",e=" + e);
        }
        return new String[0];
    }

    /** assets 中是否存在该文件 */
    public static boolean checkFile(String tag, String path) {
        // Opening and then closing the stream is the existence test; any failure, not only a
        // missing file, returns false.
        try (InputStream in = Xlab.getContext().getAssets().open(path)) {
            return true;
        } catch (Exception e) {
            LogUtils.d(tag + "checkFile " + path + " not found");
        }
        return false;
    }

    /** 1：外部存储上本应用的 obb 目录（Android/obb/包名）；其他：应用私有文件目录 */
    public static String getPhonePath(int type) {
        Context context = Xlab.getContext();
        if (type == PATH_OBB) {
            // The path is built from the external storage root plus the package name; any type
            // value other than 1 gets the internal files directory.
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/obb/" + context.getPackageName();
        }
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * 把 assets 中的文件拷贝到 dir 下（保持文件名），成功返回 true
     */
    public static boolean copyFileToSD(String tag, String assetPath, String dir) {
        // Takes the text after the last '/', or the whole path when there is none, e.g.
        // "obb/main.obb" gives "main.obb".
        String name = assetPath.substring(assetPath.lastIndexOf('/') + 1);
        File outDir = new File(dir);
        // The directory is created only when it is missing, and creating it may also make missing
        // parent directories.
        if (!outDir.exists() && !outDir.mkdirs()) {
            LogUtils.e(tag + "copyFileToSD,mkdirs fail " + dir);
            return false;
        }
        File outFile = new File(outDir, name);
        // An existing file with the same name is overwritten, and both streams are closed on
        // success and on error.
        try (InputStream in = Xlab.getContext().getAssets().open(assetPath);
             OutputStream out = new FileOutputStream(outFile)) {
            byte[] buffer = new byte[64 * 1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (Exception e) {
            LogUtils.e(tag + "copyFileToSD error,e=" + e);
            return false;
        }
        LogUtils.d(tag + "copyFileToSD " + assetPath + " -> " + outFile);
        return true;
    }
}

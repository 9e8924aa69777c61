/*
 * Copies the game's OBB expansion file bundled in the APK assets to the device's OBB folder, and
 * records in the shared-preference flag "isCopyObb" that the step is done. init starts copyObb.
 * getObbName finds the source path by walking the assets tree, checkObb confirms that the file
 * exists, and checkObbEnd lets callers ask whether the copy has finished. The copy runs on
 * background threads with one delayed retry. A second failure shows a dialog whose positive button
 * starts the whole copy again.
 */
package com.gallavik.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.gallavik.ad.AdUtils;
import com.gallavik.internal.ActivityLifecycleTracker;
import com.gallavik.utils.AssetsUtils;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SPUtils;
import com.gallavik.utils.ThreadUtils;

public class GameSDK{
    public static final String TAG = "GameSDK.";
    /**
     * Written by the copy worker threads and read by checkObbEnd on other threads, which is why it
     * is volatile.
     */
    private static volatile boolean isCopyTrue = false;
    /**
     * Allows the exception path in copyObb exactly one automatic re-run; once it is false it is
     * never set back.
     */
    private static boolean isFirstCopyError = true;

    public static void init(Context context) {
        LogUtils.d(TAG + "init");
        copyObb(context);
    }

    public static String getObbName(){
        try {
            String path = "Android/obb";
            // Takes the first entry at each of two levels, so a directory "a" holding a file "b"
            // gives "Android/obb/a/b". An empty listing throws on index 0, which ends in the catch
            // and returns "".
            String []namelist = AssetsUtils.getNameList(TAG, path);
            String name = namelist[0];
            path = path + "/" + name;
            namelist = AssetsUtils.getNameList(TAG, path);
            name = namelist[0];
            path = path + "/" + name;
            return path;
        } catch (Exception e) {
            LogUtils.d(TAG + "getObbName error,e=" + e);
        }
        return "";
    }

    public static boolean checkObb(){
        try {
            // An empty name means no OBB was found, so there is nothing to check.
            if(getObbName().equals(""))
                return false;
            return AssetsUtils.checkFile(TAG,getObbName());
        } catch (Exception e) {
            LogUtils.d(TAG + "checkObb error,e=" + e);
        }
        return false;
    }

    public static boolean checkObbEnd(){
        // Copies the in-memory success into the preference, so the stored flag is the only answer
        // returned; it is also true when there was no OBB to copy.
        if(isCopyTrue){
            SPUtils.put("isCopyObb", true);
        }
        return SPUtils.getBoolean("isCopyObb");
    }

    private static void copyObb(Context context){
        // True means either copied before or nothing to copy, so every later init returns at once.
        if(SPUtils.getBoolean("isCopyObb"))
            return;
        try {
            String obbName = getObbName();
            if(!checkObb()){
                LogUtils.d(TAG + "is not have obb game");
                // Marks the step done so a game without an OBB skips the check on later launches.
                SPUtils.put("isCopyObb", true);
                return;
            }
            String phonePath = AssetsUtils.getPhonePath(AssetsUtils.PATH_OBB);
            LogUtils.d(TAG + "copyObb " + obbName + " to " + phonePath);
            // First copy runs 500 ms later on a worker thread, off the UI thread; on failure one
            // retry follows 1000 ms later, and only a failed retry shows the dialog (on the UI thread).
            ThreadUtils.runOnUiThreadDelayed(()-> new Thread(()->{
                isCopyTrue = AssetsUtils.copyFileToSD(TAG,obbName,phonePath);
                if(isCopyTrue)
                    SPUtils.put("isCopyObb", true);
                else
                {
                    ThreadUtils.runOnUiThreadDelayed(()-> new Thread(()->{
                        isCopyTrue = AssetsUtils.copyFileToSD(TAG,obbName,phonePath);
                        if(!isCopyTrue) {
                            ThreadUtils.runOnUiThread(GameSDK::tipDialog);
                        } else {
                            SPUtils.put("isCopyObb", true);
                        }
                    }).start(),1000);
                }
            }).start(),500);
        } catch (Exception e) {
            // When setup throws, copyObb is re-run once after 1000 ms, guarded by
            // isFirstCopyError; a second exception is only logged.
            ThreadUtils.runOnUiThreadDelayed(()->{
                if(isFirstCopyError){
                    isFirstCopyError = false;
                    copyObb(context);
                }
            }, 1000);
            LogUtils.d(TAG + "copyObb error,e=" + e);
        }
    }

    private static void tipDialog(){
        // The dialog is built on the activity the lifecycle tracker reports as current. Chinese
        // text is the default, and English replaces it when AdUtils.isOutChannel() is true.
        final Activity activity = ActivityLifecycleTracker.getCurrentActivity();
        String title = "温馨提示";
        String message = "缺失文件读写权限，游戏可能因无法加载数据而无法打开";
        String okText = "我知道了";
        String cancelText = "退出游戏";
        if(AdUtils.isOutChannel()){
            title = "Tips";
            message = "Missing file read/write permission, the game may not open due to failure to load data";
            okText = "I know";
            cancelText = "Exit the game.";
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText ,new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is still false here, so copyObb repeats the existence check and
                        // both delayed attempts from the start.
                        GameSDK.copyObb(activity);
                    }
                })//积极的按钮
                .setNegativeButton(cancelText,new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })//消极的按钮
                .show();
    }
}

/*
 * Unity host activity that, on creation, lets content draw into display cutouts and stores itself
 * in the static instance field until it is destroyed. It also gives WebView a per-process data directory, ignores one
 * watchdog timeout crash and logs its signing-key hashes. Activity-result, pause, resume, destroy
 * and back events go to the LifeCycle singleton after the superclass has handled them. sendToUnity
 * posts its messages onto the main thread's looper.
 */
package com.weldanix.sdk.framework;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeoutException;

public class GameActivity extends UnityPlayerActivity {

    private static String packageName = "com.ixlanor.tilemaster3d";

    public static GameActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Applied before super.onCreate, and only on API 28 and higher, where the short-edges
        // cutout mode exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        // Only the first activity created is stored; later ones leave the field unchanged until it
        // is destroyed, as on a configuration change.
        if(instance == null)
        {
            instance = this;
        }

        super.onCreate(savedInstanceState);
        initWebView();
        IgnoreUncaughtException();
        getKeyHash();
    }

    /**
     * On API 28 and higher, any process whose name differs from the package name gets a WebView
     * data directory suffix. The suffix is the process name, or tilemaster3d when the name is null
     * or blank. The main process keeps the default directory.
     */
    private void initWebView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            String processName = getProcessName(this);
            if (!packageName.equals(processName)) {
                if (isEmpty(processName)) processName = "tilemaster3d";
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }

    public boolean isEmpty(String input) {
        return input == null || 0 == input.trim().length();
    }

    /**
     * Finds the entry whose pid equals this process's pid. It returns null when the context is
     * null or when no entry matches.
     */
    public String getProcessName(Context context) {
        if (context == null) return null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }

    private void sendToUnity_Authentication(String message) {
        sendToUnity("LoginManager","LoginCall",message);
    }

    /**
     * Posting to the main looper means the Unity message is delivered from the main thread,
     * whichever thread calls this.
     */
    private void sendToUnity(final String obj, final String funcName, final String param) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                UnityPlayer.UnitySendMessage(obj, funcName, param);
            }
        });
    }

    @Override
    protected String updateUnityCommandLineArguments(String s) {
        return s;
    }

    /**
     * Wraps the handler that was the default before this call. A TimeoutException on the
     * FinalizerWatchdogDaemon thread is dropped; every other crash is passed on unchanged.
     */
    private void IgnoreUncaughtException() {
        final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {

                if (t.getName().equals("FinalizerWatchdogDaemon")
                        && e instanceof TimeoutException) {
                    return;
                }

                defaultUncaughtExceptionHandler.uncaughtException(t, e);
            }
        });
    }

    /**
     * Looks up this app's signatures by the package name held in packageName. It logs the Base64
     * SHA digest of each signature. A failed lookup or a missing digest algorithm is silently
     * ignored.
     */
    private void getKeyHash() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    packageName,
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LifeCycle.getInstance().onActivityResult(requestCode,resultCode,data);
    }

    public String getCountryZipCode(){
        // Returns the country part of the current resource locale, such as US, and may be empty if
        // the locale has no country.
        return getResources().getConfiguration().locale.getCountry();
    }


    @Override
    public void onPause() {
        // Each lifecycle override lets the superclass act first and then forwards the event to
        // LifeCycle.
        super.onPause();
        LifeCycle.getInstance().onPause(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        LifeCycle.getInstance().onResume(this);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) instance = null;

        LifeCycle.getInstance().onDestroy( this);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        LifeCycle.getInstance().onBackPressed( );
    }

}

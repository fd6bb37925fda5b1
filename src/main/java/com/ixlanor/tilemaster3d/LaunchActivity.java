/*
 * Entry activity that starts mUnityPlayerActivity only while that class's static instance is null,
 * and closes itself in every case.
 */
package com.ixlanor.tilemaster3d;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.safedk.android.utils.Logger;

public class LaunchActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mUnityPlayerActivity.instance == null){
            Intent intent = new Intent(this, mUnityPlayerActivity.class);
            Logger.d("SafeDK-Special|SafeDK: Call> Lcom/ixlanor/tilemaster3d/LaunchActivity;->startActivity(Landroid/content/Intent;)V");
            if(intent != null) {
                startActivity(intent);
            }
        }
        // Runs on both paths, so this activity never stays open, whether or not the game activity
        // was started.
        finish();
    }
}

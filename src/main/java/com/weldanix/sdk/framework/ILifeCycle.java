/*
 * A listener of the game activity's lifecycle, registered with LifeCycle. Activity results are
 * optional to handle; the other events must be.
 */
package com.weldanix.sdk.framework;

import android.app.Activity;
import android.content.Intent;

public abstract class ILifeCycle {

    public abstract void onPause(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void onBackPressed();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}

/*
 * The game activity under the name that the manifest declares and LaunchActivity starts; all of
 * its work is GameActivity's.
 */
package com.ixlanor.tilemaster3d;

import com.weldanix.sdk.framework.GameActivity;

public class mUnityPlayerActivity extends GameActivity {
}

// Stand-in for Unity's player activity: Unity is not rebuilt here.
package com.unity3d.player;

/**
 * Empty, unlike Unity's, which hosts the player.
 */
public class UnityPlayerActivity extends android.app.Activity {
}

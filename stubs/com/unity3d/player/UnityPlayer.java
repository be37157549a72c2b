// Stand-in for the Unity engine's player view; the engine itself is not rebuilt in this project.
// UnitySendMessage logs what would reach the game's scripts under the tag "Unity".
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
	public static final String TAG = "Unity";

	public UnityPlayer(Context context) {
		super(context);
	}

	public static void UnitySendMessage(String target, String method, String message) {
		Log.d(TAG, target + "." + method + "(" + message + ")");
	}
}

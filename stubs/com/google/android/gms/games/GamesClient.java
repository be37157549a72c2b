// Stand-in for the Google Play Games client: sign-in is not rebuilt here. connect() signs the
// player in at once, unlocked achievement ids are remembered, and the achievements screen is an
// intent that nothing on this machine answers.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;

import java.util.LinkedHashSet;
import java.util.Set;

public class GamesClient {
	public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
	private final Set<String> unlocked = new LinkedHashSet<String>();
	private boolean connected;

	public GamesClient(Context context) {
	}

	public void connect() {
		connected = true;
	}

	public boolean isConnected() {
		return connected;
	}

	public void unlockAchievement(String id) {
		unlocked.add(id);
	}

	public Set<String> getUnlockedAchievements() {
		return unlocked;
	}

	public Intent getAchievementsIntent() {
		return new Intent(ACTION_SHOW_ACHIEVEMENTS);
	}
}

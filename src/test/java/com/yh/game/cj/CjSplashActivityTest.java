/*
 * Robolectric tests of the splash activity. The splash holds its 25-frame animation until its
 * sound has loaded, then plays the sound and runs the animation, and reaching the last frame
 * starts the game through the LANUCHER action and finishes the splash. Returning to a stopped
 * splash skips the wait and opens the game at once. LastSoundPool records the pool the sound loads
 * into, so a test can report that load itself and fix when the animation starts.
 */
package com.yh.game.cj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.SoundPool;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CjSplashActivityTest.LastSoundPool.class)
public class CjSplashActivityTest {
	/**
	 * The resolveActivity check in the first test proves that this action reaches
	 * YhMNUnityPlayerActivity.
	 */
	static final String LANUCHER = "com.valnemex.uaa.utils.update.action.lanucher";

	/** Keeps the pool that the splash loads its sound into, so a test can report the load. */
	@Implements(SoundPool.class)
	public static class LastSoundPool extends ShadowSoundPool {
		/**
		 * Static, so each load overwrites it and the value outlives the shadow instance. The tests
		 * read it only after the splash has loaded its sound.
		 */
		static SoundPool last;
		@RealObject SoundPool pool;

		@Override
		@Implementation
		protected int load(android.content.Context context, int resId, int priority) {
			// Recorded before delegating, so the shadow still does its own bookkeeping, which
			// notifyResourceLoaded and wasResourcePlayed depend on.
			last = pool;
			return super.load(context, resId, priority);
		}
	}

	@Test
	public void soundStartsTheAnimationThenTheLastFrameOpensTheGame() {
		CjSplashActivity splash = Robolectric.buildActivity(CjSplashActivity.class).setup().get();
		assertEquals(25, splash.anim.getNumberOfFrames());
		assertFalse(splash.anim.isRunning());
		// Three idle seconds with no load report must not finish the splash. This shows the start
		// waits for the sound, not for a timer.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertFalse("no sound, no animation, no launch", splash.isFinishing());

		// Looked up by name because notifyResourceLoaded matches by resource id, which must be the
		// id the splash passed to load.
		int sound = splash.getResources().getIdentifier("zalvovan_bi_sound", "raw", splash.getPackageName());
		shadowOf(LastSoundPool.last).notifyResourceLoaded(sound, true);
		// The load listener's work runs on the main looper, so it has to be idled before the
		// animation counts as running.
		ShadowLooper.idleMainLooper();
		assertTrue(splash.anim.isRunning());
		assertTrue(shadowOf(LastSoundPool.last).wasResourcePlayed(sound));

		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		// Frame index 24 is the last of the 25, and the launch checked next comes from reaching
		// it.
		assertEquals(splash.anim.getFrame(24), splash.anim.getCurrent());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(LANUCHER, next.getAction());
		// Resolving through the package manager checks the manifest's mapping of the action, not
		// only that an intent was sent.
		ResolveInfo game = splash.getPackageManager().resolveActivity(next, 0);
		assertEquals(YhMNUnityPlayerActivity.class.getName(), game.activityInfo.name);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void stoppedAndResumedGoesStraightToTheGame() {
		ActivityController<CjSplashActivity> controller = Robolectric.buildActivity(CjSplashActivity.class).setup();
		// A full pause, stop, restart, start and resume cycle, with no sound report, is enough to
		// start the game.
		controller.pause().stop().restart().start().resume();
		assertEquals(LANUCHER, shadowOf(controller.get()).getNextStartedActivity().getAction());
		assertTrue(controller.get().isFinishing());
	}
}

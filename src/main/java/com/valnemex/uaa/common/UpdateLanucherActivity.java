/*
 * Launch screen that sets up the shared resource and asset helpers, shows an UpdateView with a
 * splash image, then starts the update on a background thread. The string file must load before
 * any update message arrives, because the handler reads all its wording from AssetsUtils.
 */
package com.valnemex.uaa.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

public class UpdateLanucherActivity extends Activity {
	private static final String UPDATE_ACTION = "com.valnemex.uaa.utils.update.action.lanucher";
	public UpdateView updateView;
	UpdateManagerHandler handler = new LanucherUpdateHandler(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ResourcesUtils.NewInstance(this);
		AssetsUtils.NewInstance(this);
		AssetsUtils.GetInstance().initString("uaa_update_string.txt");
		updateView = new UpdateView(this, this);
		setContentView(updateView);
		updateView.buildLayout();
		Bitmap bitmap = AssetsUtils.GetInstance().getBitmap("bin/Data/splash.png");
		updateView.imageView.setImageBitmap(bitmap);
		new UpdateThread(this).start();
	}
}

package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.Button;

import com.hawk.tuisangsanguo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app as a device would (MyApplication, then AppActivity through onCreate and onResume)
 * and prints what it printed, logged and shows. Not part of the test suite; see README.md.
 * -Ddevice.storage=granted grants the storage permission; -Ddevice.store=installed installs Play
 * services and the store app; -Dcocos2d.debug=true makes it a debug build.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceRun {
	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		if ("granted".equals(System.getProperty("device.storage"))) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		if ("installed".equals(System.getProperty("device.store"))) {
			Game.installStore();
		}
		AppActivity activity = Game.start();
		Game.settle(activity);

		System.out.println("\n== on screen: " + (activity.findViewById(R.id.progressBar) != null
				? "the download screen (R.layout.main)" : "the game's GL view"));
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog instanceof AlertDialog) {
				AlertDialog alert = (AlertDialog) dialog;
				StringBuilder line = new StringBuilder("== dialog: " + shadowOf(alert).getTitle() + " / "
						+ shadowOf(alert).getMessage());
				for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
					Button button = alert.getButton(which);
					if (button != null && button.getText().length() > 0) {
						line.append(" [").append(button.getText()).append("]");
					}
				}
				System.out.println(line);
			}
		}
		System.out.println("== billing status: " + AppActivity.GoogleBillStatus + ", finishing: " + activity.isFinishing());
	}
}

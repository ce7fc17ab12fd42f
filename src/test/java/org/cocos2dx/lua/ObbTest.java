/*
 * Covers the expansion-file path of start-up: the storage permission dialog, the download screen
 * when the obb is absent, the copy out of a present or just-downloaded obb, and the skip once a
 * copy is recorded in update/copyfiles.xml. Each test mounts external storage and fixes the obb
 * path for version 15. Helpers build a zip obb, write the copy record, find the storage dialog by
 * its message, click dialog buttons and poll the looper until the activity finishes.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ProgressBar;

import com.expansion.downloader.SampleDownloaderService;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.hawk.tuisangsanguo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The expansion file: storage permission, download screen, copy out of the obb, and its skip. */
@RunWith(RobolectricTestRunner.class)
public class ObbTest {
	/**
	 * Compared with a dialog's message to tell the storage dialog apart from any other dialog.
	 */
	private static final String STORAGE_MESSAGE = "访问存储装置保存游戏数据和用户";
	private Application app;
	private File obb;

	@Before
	public void device() {
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Only the path is fixed here; writeObb creates the file when a test needs it to be
		// present.
		obb = new File(Environment.getExternalStorageDirectory(),
				"Android/obb/com.hawk.tuisangsanguo/main.15.com.hawk.tuisangsanguo.obb");
	}

	/** A zip at the end of a sparse file of the size that AppActivity.xAPKS names. */
	private void writeObb() throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			for (String name : new String[] { "update/res/a.png", "update/src/main.lua", "update/README" }) {
				out.putNextEntry(new ZipEntry(name));
				// Each entry's content is its own name, so a test can check a copied file's bytes
				// against its path.
				out.write(name.getBytes(StandardCharsets.UTF_8));
				out.closeEntry();
			}
		}
		obb.getParentFile().mkdirs();
		try (RandomAccessFile file = new RandomAccessFile(obb, "rw")) {
			// The zip ends exactly at offset 402268072, so the obb has that length with the zip as
			// its tail and a sparse gap before it.
			file.seek(402268072L - zip.size());
			file.write(zip.toByteArray());
		}
	}

	private void writeCopyFiles(String version) throws Exception {
		File xml = new File(app.getFilesDir(), "update/copyfiles.xml");
		xml.getParentFile().mkdirs();
		// A test writes this record to mark a copy as done for the given version.
		Files.writeString(xml.toPath(), "<message><copy_done>1</copy_done><copy_version>" + version
				+ "</copy_version></message>");
	}

	private static boolean storageDialogShown() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d instanceof AlertDialog
					&& STORAGE_MESSAGE.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
				return true;
			}
		}
		return false;
	}

	/** The copy runs in an AsyncTask; it ends with a restart or a finish. */
	private static void awaitCopy(AppActivity activity) throws InterruptedException {
		// Up to 1000 rounds of 10 ms each, about ten seconds in all, drain the main looper so the
		// task's UI steps run. The loop stops once the activity is finishing and does not fail on
		// a timeout.
		for (int i = 0; i < 1000 && !activity.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private static void click(int button) {
		// Clicks a button on the latest alert dialog only, then idles the looper so the click's
		// follow-up runs.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void storageDialogAsksAgainOnDenialAndLeaves() throws Exception {
		AppActivity activity = Game.start();
		// The positive button must lead to a request for the external-storage write permission.
		click(DialogInterface.BUTTON_POSITIVE);
		assertArrayEquals(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		// Clearing the shown dialogs lets storageDialogShown prove that the dialog appears again
		// after the denial.
		ShadowDialog.reset();

		activity.onRequestPermissionsResult(1, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				new int[] { PackageManager.PERMISSION_DENIED });
		// A denial opens the app's details settings screen and shows the storage dialog again.
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		assertTrue(storageDialogShown());
		click(DialogInterface.BUTTON_NEGATIVE);
		// The negative button on the repeated dialog finishes the activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void missingFileShowsTheDownloadScreenAndACompletedDownloadIsCopied() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		AppActivity activity = Game.start();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(SampleDownloaderService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertNotNull(activity.findViewById(R.id.progressBar));
		assertNotNull(activity.findViewById(R.id.progressAsPercentage));
		assertNotNull(activity.findViewById(R.id.lvbu_animation));
		Field state = AppActivity.class.getDeclaredField("mState");
		state.setAccessible(true);
		// mState is private, so it is read through reflection; right after start it is expected to
		// hold STATE_FAILED_UNLICENSED.
		assertEquals(IDownloaderClient.STATE_FAILED_UNLICENSED, state.getInt(activity));

		writeObb();
		// Reporting STATE_COMPLETED starts the copy from the obb written just before.
		activity.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
		awaitCopy(activity);
		assertFalse(obb.exists());
	}

	@Test
	public void presentFileIsCopiedRecordedDeletedAndTheAppRestarts() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		writeObb();
		AppActivity activity = Game.start();
		awaitCopy(activity);

		File files = app.getFilesDir();
		assertEquals("update/res/a.png", Files.readString(new File(files, "update/res/a.png").toPath()));
		assertTrue(new File(files, "update/src/main.lua").exists());
		// README lies outside res and src and is not copied.
		assertFalse(new File(files, "update/README").exists());
		// Two files were copied, and the bar's progress ends at 2.
		assertEquals(2, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());
		String xml = Files.readString(new File(files, "update/copyfiles.xml").toPath());
		// The record names version 15, the version in the obb's file name.
		assertTrue(xml, xml.contains("<copy_done>1</copy_done><copy_version>15</copy_version>"));
		assertFalse(obb.exists());
		assertTrue(activity.isFinishing());
		assertEquals(AppActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void doneCopySkipsAndAnotherVersionClearsUpdateRes() throws Exception {
		// With copy_done recorded for version 15, start-up shows no storage dialog.
		writeCopyFiles("15");
		Game.start();
		assertFalse(storageDialogShown());

		File old = new File(app.getFilesDir(), "update/res/old.png");
		old.getParentFile().mkdirs();
		old.createNewFile();
		// A record of another version makes start-up delete update/res and go through the obb step
		// again, storage dialog included.
		writeCopyFiles("14");
		Game.start();
		assertFalse(new File(app.getFilesDir(), "update/res").exists());
		assertTrue(storageDialogShown());
	}
}

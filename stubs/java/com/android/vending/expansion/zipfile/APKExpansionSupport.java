/*
 * Stand-in for the expansion-file zip library's APKExpansionSupport: it opens
 * main.<version>.<package>.obb (and patch.<version>.<package>.obb when that version is above 0)
 * under <external storage>/Android/obb/<package>/.
 */
package com.android.vending.expansion.zipfile;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class APKExpansionSupport {
	public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion)
			throws IOException {
		String packageName = ctx.getPackageName();
		// Unlike the library, this does not first check that external storage is mounted.
		File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName);
		List<String> files = new ArrayList<String>();
		File main = new File(obbDir, "main." + mainVersion + "." + packageName + ".obb");
		if (mainVersion > 0 && main.isFile()) {
			files.add(main.getPath());
		}
		File patch = new File(obbDir, "patch." + patchVersion + "." + packageName + ".obb");
		if (patchVersion > 0 && patch.isFile()) {
			files.add(patch.getPath());
		}
		return files.isEmpty() ? null : new ZipResourceFile(files);
	}
}

/*
 * Stand-in for the expansion-file zip library's ZipResourceFile, over java.util.zip: the entries
 * of the main expansion file and, over them, those of the patch file.
 */
package com.android.vending.expansion.zipfile;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unlike the library, ZipEntryRO here keeps only the name and its ZipFile, with no offsets,
 * lengths or asset file descriptors.
 */
public class ZipResourceFile {
	public static final class ZipEntryRO {
		public final String mFileName;
		final ZipFile mZip;

		ZipEntryRO(ZipFile zip, String fileName) {
			mZip = zip;
			mFileName = fileName;
		}
	}

	private final Map<String, ZipEntryRO> mEntries = new LinkedHashMap<String, ZipEntryRO>();

	ZipResourceFile(List<String> zipFileNames) throws IOException {
		for (String name : zipFileNames) {
			ZipFile zip = new ZipFile(name);
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				if (!entry.isDirectory()) {
					mEntries.put(entry.getName(), new ZipEntryRO(zip, entry.getName()));
				}
			}
		}
	}

	public ZipEntryRO[] getAllEntries() {
		return new ArrayList<ZipEntryRO>(mEntries.values()).toArray(new ZipEntryRO[0]);
	}

	public InputStream getInputStream(String assetPath) throws IOException {
		ZipEntryRO entry = mEntries.get(assetPath);
		return entry == null ? null : entry.mZip.getInputStream(entry.mZip.getEntry(assetPath));
	}
}

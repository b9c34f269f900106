/*
 * Small file helpers: deleting a cached file, deleting a path on a new thread, and reading a whole
 * file into memory.
 */
package com.dalriro.util;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtils {

	public static void deleteFile(File cachedFile, String url) {
		// The url is only tested for emptiness; the file deleted is cachedFile.
		if (TextUtils.isEmpty(url) || cachedFile == null) {
			return;
		}
		if (cachedFile.exists()) {
			cachedFile.delete();
		}
	}

	public static void deleteFileAsync(final String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// The argument is used as a local file path, not a network address.
		final File file = new File(url);
		if (file == null || !file.exists()) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				file.delete();
			}
		}.start();
	}

	public static byte[] readBytes(File f) {
		try (InputStream is = new FileInputStream(f)) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = is.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			baos.close();
			return baos.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns null on any read error, so callers must check before use.
		return null;
	}
}

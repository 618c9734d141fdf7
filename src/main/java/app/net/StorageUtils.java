/*
 * Reports whether internal or external storage has room for a given number of bytes, using StatFs
 * block counts on the chosen root directory.
 */
package app.net;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtils {

	private static File getStorageDir(boolean external) {
		File f = null;
		if (external) {
			if (isExternalMounted()) {
				f = Environment.getExternalStorageDirectory();
			}
		} else {
			f = Environment.getDataDirectory();
		}

		return f;
	}

	public static boolean isExternalMounted() {
		String state = Environment.getExternalStorageState();
		if (state.compareTo(Environment.MEDIA_MOUNTED) == 0) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean hasFreeSpace(long size, boolean external) {
		long freeSpace = getAvailableBytes(external);
		// With 10 MB free, a request for 9 MB fails: 9 MB plus the 1 MB reserve is not strictly
		// less than 10 MB.
		if (freeSpace > size + 1024 * 1024L) { // always leave 1M free space
			return true;
		} else {
			return false;
		}
	}

	synchronized private static long getAvailableBytes(boolean external) {
		File f = getStorageDir(external);
		// Unmounted external storage gives no directory and counts as 0 bytes, so hasFreeSpace
		// returns false for any non-negative size.
		if (f == null) {
			return 0;
		}

		StatFs fs = new StatFs(f.getPath());
		long availableBlocks = fs.getAvailableBlocks();
		long blockSize = fs.getBlockSize();
		return availableBlocks * blockSize;
	}

}

package com.brabenor.csf.common.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

/**
 * this util is used to copy dll/so/jnilib to JavaLibraryPath
 * javaLibraryPath:
 * -Djava.library.path
 * the value of this is a list of paths separated by a java.io.File.pathSeparator character for search library
 */
public class LibFileUtil {

	/**
	 * this method is used to get java library path from System.properties
	 *
	 * @return If exist then return the path ,else return null .
	 */
	public static String getJavaLibraryPath() {
		// Returns the first entry that exists on disk, or null if none does.
		String libraryPath = System.getProperty("java.library.path");
		String[] paths;
		if (isWin()) {
			paths = libraryPath.split(";");
		} else {
			paths = libraryPath.split(":");
		}

		// test is exist
		for (String temp : paths) {
			File file = new File(temp);
			// Skipping "." keeps the working directory from being chosen.
			if (".".equals(temp)) continue;
			if (file.exists()
			) return temp;
		}
		return null;
	}

	/**
	 * @return is windows
	 */
	public static boolean isWin() {
		String osName = System.getProperty("os.name");
		osName = osName.toUpperCase();
		return osName.startsWith("WINDOWS");
	}


	/**
	 * this method is used to copy No system lib file to java library path
	 *
	 * @param libFileName lib file Name
	 */
	public static void copyLibToJavaLibraryPath(String srcLibPath, String libFileName) {
		String javaLibraryPath = getJavaLibraryPath();
		copyLibToJavaLibraryPath(javaLibraryPath, srcLibPath, libFileName);
	}

	/**
	 * this method is used to copy No system lib file to java library path
	 *
	 * @param javaLibraryPath java library path
	 * @param srcLibPath      lib rescourse path
	 * @param libFileName     lib file Name
	 */

	public static void copyLibToJavaLibraryPath(String javaLibraryPath, String srcLibPath, String libFileName) {
		InputStream in = null;
		FileOutputStream fos = null;
		File file = null;
		String libFilePath = null;
		String libResourcePath = null;
		try {
			// normalize collapses "." and ".." segments. It returns null when ".." climbs above
			// the root, and the File constructor then throws, which is caught below.
			libFilePath = FilenameUtils.normalize(javaLibraryPath + "/" + libFileName);
			libResourcePath = srcLibPath + "/" + libFileName;

			file = new File(libFilePath);

			in = getInputStreamByPath(libResourcePath);

			// Copies only when the target is missing or its bytes differ, so an identical library
			// is never rewritten.
			boolean isNeedToCopy = false;
			if (!file.exists()) {
				isNeedToCopy = true;
			} else {
				//judge libFileName is the same,if not equal then need to replace;
				FileInputStream fin = new FileInputStream(file);
				// A missing resource has already thrown NullPointerException above, so in is never
				// null here.
				if (!IOUtils.contentEquals(fin, in)) {
					isNeedToCopy = true;
					//reload resource input stream since it was already read by the comparison
					closeStream(in);
					in = getInputStreamByPath(libResourcePath);
				}
				closeStream(fin);
			}
			if (isNeedToCopy) {
				fos = new FileOutputStream(file);
				IOUtils.copy(in, fos);
			}
		} catch (Exception e) {
			// Every failure ends here, and the caller cannot tell whether the copy happened.
			e.printStackTrace();
		} finally {
			closeStream(in);
			closeStream(fos);
		}
	}


	private static void closeStream(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * get file resource from file path
	 *
	 * @param filePath
	 * @return
	 * @throws NullPointerException if the resource cannot be found
	 */
	private static InputStream getInputStreamByPath(String filePath) throws NullPointerException {
		// The Class fallback resolves a path without a leading "/" relative to this class's
		// package.
		InputStream in = LibFileUtil.class.getClassLoader().getResourceAsStream(filePath);
		if (in == null) {
			in = LibFileUtil.class.getResourceAsStream(filePath);
		}
		if (in == null) {
			throw new NullPointerException("get file: " + filePath + " stream failed");
		} else {
			return in;
		}
	}
}

/*
 * Places a native library bundled on the classpath into a directory from java.library.path so it
 * can be loaded from disk. The target is the first existing entry other than "." and is written
 * only if no file exists there or its bytes differ from the resource. ActivationSoImpl uses it to
 * place libcspllwarpper.so before loading it. Errors are printed and swallowed.
 */
package com.brabenor.csf.activation.support;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public class LibFileUtil {

	/**
	 * 从java library path获取可以向其中添加文件的路径
	 * 
	 * @return 第一个存在且不是"."的路径，没有时返回null
	 */
	public static String getJavaLibraryPath() {
		
		String libraryPath = System.getProperty("java.library.path");
		String[] paths = null;
		// Splits on ';' on Windows and ':' elsewhere; for "/usr/lib:.:/opt/lib" with /usr/lib
		// missing, "." is skipped and /opt/lib is returned if it exists.
		if (isWin()) {
			paths = libraryPath.split(";");
		} else {
			paths = libraryPath.split(":");
		}
		for (String temp : paths) {

			File file = new File(temp);
			if (!".".equals(temp) && file.exists()) {
				return temp;
			}

		}
		return null;
	}

	/**
	 * 判断当前操作系统是否是windows
	 */
	public static boolean isWin() {
		// Case-insensitive prefix test, so any os.name starting with "Windows" counts.
		String osName = System.getProperty("os.name").toUpperCase();
		return osName.startsWith("WINDOWS");
	}

	/**
	 * 从资源路径(srcLibPath)拷贝库文件(libFileName)到JAVA LIBRARY PATH(javaLibraryPath)
	 * 如果JAVA LIBRARY PATH下存在相同的文件，则二进制的对该文件的内容进行对比，如果是相同的则不覆盖，不同则进行覆盖
	 * 
	 * @param javaLibraryPath
	 * @param srcLibPath
	 * @param libFileName
	 */
	public static void copyLibToJavaLibraryPath(String javaLibraryPath, String srcLibPath, String libFileName) {
		InputStream in = null;
		FileOutputStream fos = null;
		File file = null;
		String libFilePath = null;
		String libResourcePath = null;

		try {
			// normalize collapses doubled separators, so "/usr/lib/" plus "/libx.so" gives
			// "/usr/lib/libx.so".
			libFilePath = FilenameUtils.normalize(javaLibraryPath + "/" + libFileName);
			libResourcePath = srcLibPath +  "/" + libFileName;
			file = new File(libFilePath);
			in = getInputStreamByPath(libResourcePath);

			boolean isNeedToCopy = false;
			if (!file.exists()) {
				isNeedToCopy = true;
			} else {
				FileInputStream fin = new FileInputStream(file);
				// contentEquals reads the resource stream to its end, so when a copy is needed the
				// stream is closed and reopened to copy from the start.
				if (!IOUtils.contentEquals(fin, in)) {
					isNeedToCopy = true;
					closeStream(in);
					in = getInputStreamByPath(libResourcePath);
				}
				closeStream(fin);
			}
			if (isNeedToCopy) {
				// Overwrites any existing file at the target path.
				fos = new FileOutputStream(file);
				IOUtils.copy(in, fos);
			}

		} catch (Exception e) {
			// Any failure, including a missing resource, is only printed, so the library may still
			// be absent when it is loaded later.
			e.printStackTrace();
		} finally {
			closeStream(in);
			closeStream(fos);
		}
	}
	
	public static void copyLibToJavaLibraryPath(String srcLibPath, String libFileName) {
		String javaLibraryPath = getJavaLibraryPath();
		copyLibToJavaLibraryPath(javaLibraryPath, srcLibPath, libFileName);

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
	 * 根据文件在classpath下的路径获取对应的stream，先使用classloader读取，获取不到再使用class来读取
	 * 注意classloader最前面不需要跟/，如果前面部分有/，则不能获取到对应的stream
	 * 
	 * @param filePath
	 * @return 资源对应的stream
	 * @throws NullPointerException 两种方式都获取不到时抛出
	 */
	private static InputStream getInputStreamByPath(String filePath) throws NullPointerException {
		InputStream in;
		in = LibFileUtil.class.getClassLoader().getResourceAsStream(filePath);
		// The Class lookup treats a leading slash as the classpath root, so
		// "/so/libcspllwarpper.so" from ActivationSoImpl is found here.
		if (in == null) {
			in = LibFileUtil.class.getResourceAsStream(filePath);
		}
		if (in == null) {
			throw new NullPointerException("get file: " + filePath + " stream failed");
		}
		return in;
	}

	
}

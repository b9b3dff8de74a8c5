/*
 * Writes a byte array to a path and creates missing parent directories first; Files.write with no
 * options creates or truncates the file.
 */
package com.brabenor.csf.common.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * NIO文件工具
 */
public class NioUtil {

	/**
	 * 写入文件，目录不存在时先创建；已有文件被覆盖
	 *
	 * @param bytes 文件内容
	 * @param path  文件路径
	 */
	public static void write(byte[] bytes, String path) throws IOException {
		Path file = Paths.get(path);
		// A bare file name has no parent, so no directory is created.
		if (file.getParent() != null) {
			Files.createDirectories(file.getParent());
		}
		Files.write(file, bytes);
	}
}

/*
 * Static helpers that read files into bytes, strings or line lists, write and copy files, delete
 * files and directory trees, and send file or text contents to an HttpServletResponse. The
 * response helpers call reset first, which discards any status, headers or buffered body set
 * earlier, and then write their own. Many methods catch IOException, print it and return null, an
 * empty list or partial data. Others, such as the fileWrite family, fileContent, encodeFile and
 * getFileString, let it propagate. Several methods close streams through the private close helper,
 * which logs close failures instead of throwing.
 */
package com.brabenor.csf.common.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import javax.activation.MimetypesFileTypeMap;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class FileUtil {

	private static final Logger logger = LoggerFactory.getLogger(FileUtil.class);

	/**
	 * Reads the whole file into memory and sends it as an attachment named after the file. The
	 * finally block then deletes the file, even when reading or sending failed.
	 */
	public static void downloadFile(String filePath, HttpServletResponse response) {
		File file = new File(filePath);
		OutputStream os = null;
		try {
			BufferedInputStream is = new BufferedInputStream(new FileInputStream(filePath));
			byte[] content = new byte[is.available()]; // Get content of file
			is.read(content);
			is.close();
			String filename = file.getName();
			// Clear buffer
			response.reset();
			// Encoding the name to GB2312 bytes and reading them back as ISO-8859-1 keeps one
			// header character per byte, so the client receives the GB2312-encoded name unchanged.
			response.addHeader("Content-Disposition", "attachment;filename=\"" + new String(filename.getBytes("gb2312"), "ISO8859-1") + "\"");
			response.setContentType("application/octet-stream;charset=gb2312");

			os = new BufferedOutputStream(response.getOutputStream());
			os.write(content);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (os != null) {
					os.flush();
					os.close();
				}
				file.delete();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Streams the file to the response without loading it all into memory. A non-empty destName
	 * sets the download name; otherwise the file's own name is used. Unlike the two-argument form,
	 * this one leaves the file in place and lets exceptions propagate, closing the input stream
	 * once it has been opened.
	 */
	public static void downloadFile(String destFilePath, String destName, HttpServletResponse response) throws Exception {
		File file = new File(destFilePath);
		if (StringUtils.isEmpty(destName))
			destName = file.getName();
		// reset
		response.reset();
		response.addHeader("Content-Disposition", "attachment;filename=\"" + new String(destName.getBytes("gb2312"), "ISO8859-1") + "\"");
		response.setContentType("application/octet-stream;charset=gb2312");
		FileInputStream in = new FileInputStream(file);
		try {
			IOUtils.copy(in, response.getOutputStream());
		} finally {
			close(in);
		}
	}

	/**
	 * Writes msg as GBK bytes under a text/html content type. A null or empty msg returns before
	 * reset, so the response is left untouched.
	 */
	public static void writeStringToResponse(String msg, HttpServletResponse response) {
		OutputStream os = null;
		try {
			if (StringUtils.isEmpty(msg)) {
				return;
			}
			// Clear buffer
			response.reset();
			response.setContentType("text/html;charset=gb2312");
			os = new BufferedOutputStream(response.getOutputStream());
			os.write(msg.getBytes("gbk"));
			os.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(os);
		}
	}

	/**
	 * Deletes depth-first, removing children before their directory because File.delete fails on a
	 * non-empty directory. Missing paths are ignored, and failed deletes are not reported.
	 */
	public static void deleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				// listFiles returns null on an I/O error, and that case is treated like an empty
				// directory.
				File[] files = file.listFiles();
				if (files != null && files.length > 0) {
					for (File tempFile : files) {
						deleteFile(tempFile);
					}
				}
				file.delete();
			}
		}
	}

	/**
	 * Creates or truncates toFile and copies every byte into it. Failures are printed and not
	 * rethrown, so the caller cannot tell whether the copy completed.
	 */
	public static void copyFile(File fromFile, File toFile) {
		FileInputStream ins = null;
		FileOutputStream out = null;
		try {
			ins = new FileInputStream(fromFile);
			out = new FileOutputStream(toFile);
			IOUtils.copy(ins, out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(ins);
			close(out);
		}
	}

	/**
	 * Creates rootPath's directories if missing and returns rootPath + "/" + fileName + ext,
	 * without creating the file. ext is appended as given, so it must carry its own dot: ("/data",
	 * "a", ".txt") gives "/data/a.txt".
	 */
	public static String getFilePath(String rootPath, String fileName, String ext) {
		StringBuilder dirStrB = new StringBuilder(rootPath);
		File dir = new File(dirStrB.toString());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		dirStrB.append("/").append(fileName);
		if (ext != null) {
			dirStrB.append(ext);
		}
		return dirStrB.toString();
	}

	/**
	 * Keeps the part after the last '/', so "dir/sub/a.txt" gives "a.txt". With no '/',
	 * lastIndexOf is -1 and the whole name is returned. Null or blank input gives null.
	 */
	public static String getRealFileName(String fileName) {
		if (fileName == null || fileName.trim().length() == 0) {
			return null;
		}
		int i = fileName.lastIndexOf("/");
		return fileName.substring(i + 1);
	}

	/**
	 * Recurses up to make sure the parent chain exists, then calls mkdirs on file itself, so file
	 * ends up as a directory rather than a regular file.
	 */
	public static void createDir(File file) {
		if (!file.getParentFile().exists() || !file.getParentFile().isDirectory()) {
			createDir(file.getParentFile());
		}
		file.mkdirs();
	}

	/**
	 * Sizes the array from available() and fills it. A null file, or a file that cannot be opened,
	 * gives null after the error is printed.
	 */
	public static byte[] getFileBytes(File file) {
		byte[] bytes = null;
		FileInputStream fin = null;
		if (file != null) {
			try {
				fin = new FileInputStream(file);
				bytes = new byte[fin.available()];
				IOUtils.read(fin, bytes);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				close(fin);
			}
		}
		return bytes;
	}

	/**
	 * Copies the file into a ByteArrayOutputStream in chunks of buffSize, which must be positive.
	 * Returning the stream after close works because closing a ByteArrayOutputStream does not
	 * affect its data. If the file cannot be opened, out is never assigned and null is returned.
	 */
	public static ByteArrayOutputStream getOutStreamByte(String filename, int buffSize) {
		BufferedInputStream in = null;
		ByteArrayOutputStream out = null;
		try {
			in = new BufferedInputStream(new FileInputStream(filename));
			out = new ByteArrayOutputStream(buffSize);
			byte[] temp = new byte[buffSize];
			int size = 0;
			while ((size = in.read(temp)) != -1) {
				out.write(temp, 0, size);
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(in);
			close(out);
		}
		return out;
	}

	/**
	 * Removes dir and everything below it. A null, missing or non-directory argument does nothing.
	 */
	public static void deleteDir(File dir) {
		if (dir != null && dir.exists() && dir.isDirectory()) {
			if (dir.listFiles() != null) {
				for (File file : dir.listFiles()) {
					if (file.isFile()) {
						file.delete();
					} else if (file.isDirectory()) {
						deleteDir(file);
					}
				}
			}
			dir.delete();
		}
	}

	/**
	 * Deletes only the regular files directly inside folder; subdirectories and their contents are
	 * kept.
	 */
	public static void clearFile4Folder(File folder) {
		if (folder != null && folder.exists() && folder.isDirectory()) {
			if (folder.listFiles() != null) {
				for (File file : folder.listFiles()) {
					if (file.isFile()) {
						deleteFile(file);
					}
				}
			}
		}
	}

	public static void fileWrite(File file, String content) throws IOException {
		fileWrite(file, content, false);
	}

	/**
	 * Writes content as UTF-8, appending when append is true and truncating otherwise. Null
	 * content returns before the file is opened, so an existing file keeps its data.
	 */
	public static void fileWrite(File file, String content, boolean append) throws IOException {
		if (content == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file, append);
			IOUtils.write(content, out, "utf-8");
		} finally {
			close(out);
		}
	}

	public static void fileWrite(File file, byte[] content) throws IOException {
		fileWrite(file, content, false);
	}

	/**
	 * Byte-array form of the writer above, with the same null and append rules.
	 */
	public static void fileWrite(File file, byte[] content, boolean append) throws IOException {
		if (content == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file, append);
			IOUtils.write(content, out);
		} finally {
			close(out);
		}
	}

	public static void fileWriteAppend(File file, byte[] content) throws IOException {
		fileWrite(file, content, true);
	}

	/**
	 * Reads the whole file through its channel into a buffer sized from the channel size,
	 * returning null if the file is missing. The size is cast to int, so the file must fit in a
	 * single array.
	 */
	public static byte[] fileContent(File file) throws IOException {
		if (!file.exists()) {
			return null;
		}
		byte[] bytes = null;
		FileInputStream in = new FileInputStream(file);
		FileChannel inChannel = in.getChannel();
		try {
			// get file size
			long size = inChannel.size();
			ByteBuffer byteBuffer = ByteBuffer.allocate((int) size);
			inChannel.read(byteBuffer);
			bytes = byteBuffer.array();
		} finally {
			if (inChannel != null) {
				inChannel.close();
			}
			if (in != null) {
				in.close();
			}
		}
		return bytes;
	}

	/**
	 * Re-encodes source from charset sourceCode to targetCode by writing a sibling file whose name
	 * adds ".0", then deleting source and renaming the new file onto its name. A null, missing or
	 * directory source is ignored.
	 */
	public static void encodeFile(File source, String sourceCode, String targetCode) throws IOException {
		if (source == null || !source.exists() || source.isDirectory()) {
			return;
		}
		String path = source.getParentFile().getPath() + "/";
		String newfilename = source.getName() + ".0";
		FileInputStream fi = new FileInputStream(path + source.getName());
		FileOutputStream fo = new FileOutputStream(path + newfilename);
		byte[] buf = new byte[fi.available()];
		int len = 0;
		String content = "";
		while ((len = fi.read(buf)) > 0) {
			content = new String(buf, 0, len, sourceCode).replace(sourceCode, targetCode);
			fo.write(content.getBytes(targetCode));
		}
		fo.flush();
		if (fi != null) {
			try {
				fi.close();
			} catch (Exception e) {
			}
		}
		if (fi != null) {
			try {
				fo.close();
			} catch (Exception e) {
			}
		}
		source.delete();
		File newfile = new File(path, newfilename);
		newfile.renameTo(source);
	}

	/**
	 * Decodes the bytes with the platform default charset. Read errors propagate, while a failure
	 * on close is ignored.
	 */
	public static String getFileString(File file) throws IOException {
		String content = null;
		InputStream stream = null;
		try {
			stream = new FileInputStream(file);
			byte[] bs = new byte[stream.available()];
			stream.read(bs);
			content = new String(bs);
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					// nothing todo with this exception
				}
				stream = null;
			}
		}
		return content;
	}

	/**
	 * Returns the file's bytes in an array of its length, or null when the file does not exist.
	 * Read errors are printed, and the array is returned as it stands.
	 */
	public static byte[] getContent(String path, HttpServletResponse response) {
		File file = new File(path);
		if (file.exists()) {
			Long filelength = file.length();
			byte[] filecontent = new byte[filelength.intValue()];
			try {
				FileInputStream in = new FileInputStream(file);
				in.read(filecontent);
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return filecontent;
		}
		return null;
	}

	/**
	 * Sends a text file as text/plain with status 200 and a Content-Length. A missing file writes
	 * no body, and a read error sets 404.
	 */
	public static void toWebClient(String path, HttpServletResponse response) {
		response.reset();
		response.setContentType("text/plain");
		try {
			File file = new File(path);
			if (file.exists()) {
				response.setStatus(HttpServletResponse.SC_OK);
				// The writer re-encodes the text, so the length is that of the bytes it writes.
				String content = getFileString(file);
				// Content-Length is added before the writer starts sending, because headers added
				// after the response is committed are ignored.
				response.addHeader("Content-Length", "" + content.getBytes(response.getCharacterEncoding()).length);
				PrintWriter toClient = response.getWriter();
				toClient.write(content);
			}
		} catch (IOException ex) {
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			ex.printStackTrace();
		}
	}

	/**
	 * Sends the raw bytes with a content type that MimetypesFileTypeMap guesses from the file
	 * name. A missing file writes nothing, and a read error sets 404.
	 */
	public static void imageFile(String path, HttpServletResponse response) {
		response.reset();
		try {
			File file = new File(path);
			if (file.exists()) {
				response.setContentType(new MimetypesFileTypeMap().getContentType(file));
				response.setStatus(HttpServletResponse.SC_OK);
				response.getOutputStream().write(fileContent(file));
				response.getOutputStream().flush();
			}
		} catch (IOException ex) {
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			ex.printStackTrace();
		}
	}

	/**
	 * Collects the non-empty lines, each cut to its first 20 characters, so a 25-character line
	 * keeps characters 0 to 19. If the file cannot be opened, an empty list is returned.
	 */
	public static List readTxtFile(String file_name) {
		File f_in = new File(file_name);
		ArrayList ls = new ArrayList();
		try {

			String sline = "";
			FileReader fr_in = new FileReader(f_in);
			BufferedReader br_in = new BufferedReader(fr_in);
			while (sline != null) {
				sline = br_in.readLine();
				// A null from readLine also counts as empty, so at end of file the loop test ends
				// the loop without adding anything.
				if (StringUtils.isEmpty(sline)) {
					continue;
				}
				if (sline.length() >= 20) {
					ls.add(sline.substring(0, 20));
				} else {
					ls.add(sline);
				}
			}
			br_in.close();
			fr_in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ls;
	}

	/**
	 * Like readTxtFile, but keeps whole lines, trimmed, and skips blank or whitespace-only lines.
	 */
	public static List readTxtFile2(String file_name) {
		File f_in = new File(file_name);
		ArrayList ls = new ArrayList();
		try {
			String sline = "";
			FileReader fr_in = new FileReader(f_in);
			BufferedReader br_in = new BufferedReader(fr_in);
			while (sline != null) {
				sline = br_in.readLine();
				if (sline == null || sline.length() == 0 || sline.trim().length() == 0) {
					continue;
				}
				ls.add(sline.trim());
			}
			br_in.close();
			fr_in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ls;
	}

	/**
	 * Casts each element to String. An empty list gives null, not an empty array, and an element
	 * that is not a String throws ClassCastException.
	 */
	public static String[] getList2Strs(List ls) {
		String[] strs = null;
		if (ls.size() > 0) {
			strs = new String[ls.size()];
			for (int i = 0; i < ls.size(); i++) {
				strs[i] = (String) ls.get(i);
			}
		}
		return strs;
	}

	/**
	 * convert input stream to file and return it
	 *
	 * @param inputStream
	 * @param desFileName
	 * @return
	 * @throws IOException
	 */
	public static File inputStreamToFile(InputStream inputStream, String desFileName) throws IOException {
		File desFile = new File(desFileName);
		OutputStream os = null;
		try {
			os = new FileOutputStream(desFile);
			IOUtils.copy(inputStream, os);
		} finally {
			// The caller's inputStream is closed here as well, so it cannot be used after this
			// call.
			close(inputStream);
			close(os);
		}
		return desFile;
	}

	/**
	 * Replaces any existing file at the path with a new one holding content as UTF-8, and returns
	 * only the file's name. Null content leaves the new file empty.
	 */
	public static String createFile(String filePathName, String content) throws IOException {
		File desFile = new File(filePathName);
		if (desFile.exists()) {
			desFile.delete();
		}
		desFile.createNewFile();
		fileWrite(desFile, content);
		return desFile.getName();
	}

	/**
	 * Skips null and logs any IOException, so a close failure never replaces an exception thrown
	 * in the caller's try block.
	 */
	private static void close(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}
	}
}

/*
 * Declares file operations on HDFS paths: copying a local file in, making directories, reading
 * size or existence, deleting, writing string content, and reading a file as bytes or as a stream,
 * each able to throw IOException.
 */
package com.brabenor.csf.utils.api.hdfs;

import java.io.IOException;
import java.io.InputStream;

public interface HdfsApi {
	
	public void copyFileToHdfs(String localPath,String hdfsPath) throws IOException;
	
	public void mkdirs(String hdfsPath) throws IOException;
	
	public long getFileSize(String hdfsPath) throws IOException;
	
	public boolean exists(String fullPath) throws IOException;
	
	public void delete(String fullPath) throws IOException;
	
	public void writeFile(String fullPath,String content) throws IOException;
	
	public byte[] getFile(String fullPath) throws IOException;
	
	public InputStream getFileStream(String fullPath) throws IOException;
	
}

/*
 * Installs a native library from the classpath into a directory on java.library.path so it can be
 * loaded from there. The two-argument copy method picks the target directory with
 * getJavaLibraryPath, then the three-argument method opens the resource with getInputStreamByPath.
 * It writes the file only when it is missing or its bytes differ from the resource. Failures are
 * printed and not rethrown, so callers cannot tell whether the copy happened.
 */
package com.brabenor.csf.sigar.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

/**
 * jni 动态链接库文件拷贝工具
 */
public class LibFileUtil {
    /**
     * 获取到java.library.path的所有以分号";"或者冒号":"分隔的路径的集合，
     * 取第一个存在且不为"."的路径作为jni库的文件存放路径
     * @return java.library.path 动态库的路径
     */
    public static String getJavaLibraryPath() {
        // The property is split on the platform's path separator, and the result is the first
        // entry that exists on disk and is not "."; if no entry qualifies, null is returned.
        String libraryPath = System.getProperty("java.library.path");
        String[] paths = null;
        if (isWin()) {
            paths = libraryPath.split(";");
        } else {
            paths = libraryPath.split(":");
        }
        String ret = null;
        for (String temp : paths) {
            File file = new File(temp);
            if (!".".equals(temp)) {
                if (file.exists()) {
                    ret = temp;
                    break;
                }
            }
        }
        return ret;
    }
    /**
     * 判断当前操作系统是否为windows系统
     *
     * @return 是否为windows系统
     */
    public static boolean isWin() {
        // Matching on the upper-cased "os.name" prefix accepts every name that starts with
        // "Windows", whatever its case.
        String osName = System.getProperty("os.name").toUpperCase();
        return osName.startsWith("WINDOWS");
    }

    /**
     * 将资源文件夹下面的库文件借助java的file流拷贝相应的java.library.path目录下
     * @param javaLibraryPath java.library.path库的路径
     * @param srcLibPath 资源文件中库的路径
     * @param libFileName 库文件的名称,包含后缀名
     */
    public static void copyLibToJavaLibraryPath(String javaLibraryPath, String srcLibPath, String libFileName) {
            InputStream in = null;
            FileOutputStream fos = null;
            File file = null;
            String libFilePath = null;
            String libResourcePath = null;
            try {
                // normalize tidies separators in the joined path, for example a trailing slash on
                // the directory giving "dir//name".
                libFilePath = FilenameUtils.normalize(javaLibraryPath + "/" + libFileName);
                libResourcePath = srcLibPath + "/" + libFileName;
                file = new File(libFilePath);
                in = getInputStreamByPath(libResourcePath);
                boolean isNeedToCopy = false;
                if (!file.exists()) {
                    isNeedToCopy = true;
                } else {
                    FileInputStream fin = new FileInputStream(file);
                    // contentEquals reads the resource stream to the end. The stream is closed and
                    // reopened before copying so the copy starts from byte zero. When the contents
                    // match, nothing is written.
                    if (!IOUtils.contentEquals(fin, in)) {
                        isNeedToCopy = true;
                        closeStream(in);
                        in = getInputStreamByPath(libResourcePath);
                    }
                    closeStream(fin);
                }
                if (isNeedToCopy) {
                    // FileOutputStream truncates any existing file, so the resource fully replaces
                    // the stale copy.
                    fos = new FileOutputStream(file);
                    IOUtils.copy(in, fos);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeStream(in);
                closeStream(fos);
            }
    }
    /**
     * 将资源文件夹下面的库文件借助java的file流拷贝相应的java.library.path目录下
     * @param srcLibPath jni库的路径
     * @param libFileName 库文件的名称
     */
    public static void copyLibToJavaLibraryPath(String srcLibPath, String libFileName) {
        String javaLibraryPath = getJavaLibraryPath();
        copyLibToJavaLibraryPath(javaLibraryPath, srcLibPath, libFileName);

    }
    /**
     * 关闭流
     * @param closeable 要关闭的流
     */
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
     * 先通过类加载器、再通过类本身获取资源文件的输入流
     * @param filePath 文件的路径
     * @return 文件的输入流
     * @throws NullPointerException 找不到资源文件时抛出的异常
     */
    private static InputStream getInputStreamByPath(String filePath) throws NullPointerException {
        // A ClassLoader lookup takes names without a leading slash. The Class lookup strips a
        // leading "/" and otherwise resolves names relative to this class's package. The fallback
        // therefore finds paths such as "/sigar/...".
        InputStream in = LibFileUtil.class.getClassLoader().getResourceAsStream(filePath);
        if (in == null) {
            in = LibFileUtil.class.getResourceAsStream(filePath);
        }
        if (in == null) {
            // A missing resource is reported as a NullPointerException rather than by returning
            // null.
            throw new NullPointerException("get file: " + filePath + " stream failed");
        }
        return in;
    }
}

/*
 * Reports CPU, memory and local-disk figures as JSON through the Sigar library. A static
 * initializer first copies the platform's native library into a java.library.path directory, then
 * builds the one Sigar instance that every getter shares. getCpu, getMem and getDisk each return
 * their own JSONObject. getSysInfo combines them under the keys "cpu", "mem" and "disk".
 */
package com.brabenor.csf.sigar.util;

import com.alibaba.fastjson.JSONObject;

import java.io.File;

import org.hyperic.sigar.CpuInfo;
import org.hyperic.sigar.CpuPerc;
import org.hyperic.sigar.FileSystem;
import org.hyperic.sigar.FileSystemUsage;
import org.hyperic.sigar.Mem;
import org.hyperic.sigar.Sigar;
import org.hyperic.sigar.SigarException;

public class SysInfoUtil {
    private static final String SIGAR_DLL_NAME = "sigar-amd64-winnt.dll";
    private static final String SIGAR_SO_NAME = "libsigar-amd64-linux.so";
    /**
     * Assigned once in the static block; all queries go through this instance.
     */
    private static Sigar sigar = null;
    static {
        if (LibFileUtil.isWin()) {
            // Windows gets the DLL and every other OS gets the Linux .so, both from the "/sigar"
            // resource folder.
            LibFileUtil.copyLibToJavaLibraryPath("/sigar", SIGAR_DLL_NAME);
        } else {
            LibFileUtil.copyLibToJavaLibraryPath("/sigar", SIGAR_SO_NAME);
        }
        // Created only after the copy, so the native library is already in place when Sigar loads
        // it.
        sigar = new Sigar();

    }
    private static boolean isWin() {
        String osName = System.getProperty("os.name").toUpperCase();
        return osName.startsWith("WINDOWS");
    }
    /**
     * Follows the same rule as LibFileUtil.getJavaLibraryPath: the first existing entry that is
     * not ".".
     */
    private static String getJavaLibraryPath() {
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

    public static JSONObject getCpu() throws SigarException {
        JSONObject cpu = new JSONObject();
        CpuPerc cpuPerc = sigar.getCpuPerc();
        //转为百分比并四舍五入
        cpu.put("usage", Math.round(cpuPerc.getCombined()*100));
        // Only the first CPU entry supplies the vendor and model, joined with a space.
        CpuInfo cpuInfo = sigar.getCpuInfoList()[0];
        cpu.put("model", cpuInfo.getVendor()+' '+cpuInfo.getModel());

        return cpu;
    }

    public static JSONObject getMem() throws SigarException {
        JSONObject mem = new JSONObject();
        Mem memInfo = sigar.getMem();
        mem.put("total", memInfo.getTotal());
        // Uses Sigar's "actual" free and used values rather than getFree and getUsed.
        mem.put("free", memInfo.getActualFree());
        mem.put("used", memInfo.getActualUsed());
        // getUsedPercent is already a percentage and is only rounded, so 63.4 becomes 63.
        mem.put("usage", Math.round(memInfo.getUsedPercent()));

        return mem;
    }

    public static JSONObject getDisk() throws SigarException {
        JSONObject disk = new JSONObject();

        long total = 0;
        long used = 0;
        long free = 0;
        FileSystem[] fileSystemArr = sigar.getFileSystemList();
        for (FileSystem fileSystem : fileSystemArr) {
            switch (fileSystem.getType()) {
                // Only local disks are summed; every other filesystem type falls to the default
                // case and is ignored.
                case FileSystem.TYPE_LOCAL_DISK: {
                    FileSystemUsage fileSystemUsage = sigar.getFileSystemUsage(fileSystem.getDirName());
                    total = total + fileSystemUsage.getTotal();
                    free = free + fileSystemUsage.getFree();
                    used = used + fileSystemUsage.getUsed();
                    break;
                }

                default:
                    break;
            }
        }
        // Sigar reports these sizes in kilobytes, so multiplying by 1024 gives bytes.
        disk.put("total", total*1024);
        disk.put("used", used*1024);
        disk.put("free", free*1024);
        // Multiplying by 1.0 forces floating-point division, so used 300 and total 1000 give 0.3,
        // which becomes 30. With no local disks the ratio is NaN and Math.round returns 0.
        disk.put("usage", Math.round((used / (total*1.0)) * 100));

        return disk;
    }

    public static JSONObject getSysInfo() {
        JSONObject result = null;
        try {
            result = new JSONObject();
            result.put("cpu", getCpu());
            result.put("mem", getMem());
            result.put("disk", getDisk());
        } catch (SigarException e) {
            e.printStackTrace();
            // Any SigarException discards the partial result and returns null.
            return null;
        }

        return result;
    }
}

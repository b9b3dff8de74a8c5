package com.brabenor.csf.common.util;

/**
 * IP地址范围判断（IPv4）
 */
public class IpUtil {

    /**
     * 判断IP是否在范围内。范围的写法：
     * <ul>
     * <li>单个地址：192.168.1.10</li>
     * <li>起止地址：192.168.1.10-192.168.1.20，或只写末段：192.168.1.10-20</li>
     * <li>CIDR：192.168.1.0/24</li>
     * <li>通配符：192.168.1.*</li>
     * </ul>
     * Blanks around either value are ignored. An address or range that is not IPv4 matches only
     * an identical string, and a malformed range matches nothing.
     */
    public static boolean ipExistsInRange(String ip, String ipRange) {
        if (ip == null || ipRange == null) {
            return false;
        }
        ip = ip.trim();
        ipRange = ipRange.trim();
        if (ipRange.isEmpty()) {
            return false;
        }
        if (ipRange.equals(ip)) {
            return true;
        }
        long ipNum = toLong(ip);
        if (ipNum < 0) {
            return false;
        }
        if (ipRange.contains("/")) {
            String[] parts = ipRange.split("/");
            long net = toLong(parts[0].trim());
            int bits;
            try {
                bits = Integer.parseInt(parts[1].trim());
            } catch (NumberFormatException e) {
                return false;
            }
            if (net < 0 || bits < 0 || bits > 32) {
                return false;
            }
            long mask = bits == 0 ? 0 : (0xFFFFFFFFL << (32 - bits)) & 0xFFFFFFFFL;
            return (ipNum & mask) == (net & mask);
        }
        if (ipRange.contains("-")) {
            String[] parts = ipRange.split("-");
            if (parts.length != 2) {
                return false;
            }
            String start = parts[0].trim();
            String end = parts[1].trim();
            if (!end.contains(".")) {
                end = start.substring(0, start.lastIndexOf('.') + 1) + end;
            }
            long startNum = toLong(start);
            long endNum = toLong(end);
            return startNum >= 0 && endNum >= 0 && ipNum >= startNum && ipNum <= endNum;
        }
        if (ipRange.contains("*")) {
            long low = toLong(ipRange.replace("*", "0"));
            long high = toLong(ipRange.replace("*", "255"));
            if (low < 0 || high < 0) {
                return false;
            }
            String[] rangeParts = ipRange.split("\\.");
            String[] ipParts = ip.split("\\.");
            for (int i = 0; i < 4; i++) {
                if (!"*".equals(rangeParts[i]) && Integer.parseInt(rangeParts[i]) != Integer.parseInt(ipParts[i])) {
                    return false;
                }
            }
            return true;
        }
        return ipNum == toLong(ipRange);
    }

    /**
     * The address as an unsigned number, or -1 when it is not a dotted IPv4 address.
     */
    private static long toLong(String ip) {
        String[] parts = ip.split("\\.", -1);
        if (parts.length != 4) {
            return -1;
        }
        long result = 0;
        for (String part : parts) {
            if (part.isEmpty() || part.length() > 3 || !part.chars().allMatch(Character::isDigit)) {
                return -1;
            }
            int value = Integer.parseInt(part);
            if (value > 255) {
                return -1;
            }
            result = (result << 8) | value;
        }
        return result;
    }
}

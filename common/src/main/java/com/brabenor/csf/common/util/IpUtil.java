/*
 * Decides whether an IPv4 address lies in a single address or an inclusive start-end range, by
 * turning each dotted address into an unsigned number and comparing numerically.
 */
package com.brabenor.csf.common.util;

/**
 * IP地址范围判断（IPv4）
 */
public class IpUtil {

	/**
	 * 判断IP是否在范围内。范围是单个地址（192.168.1.10），或起止地址（192.168.1.10-192.168.1.20，含两端）。
	 */
	public static boolean ipExistsInRange(String ip, String ipRange) {
		if (ip == null || ipRange == null) {
			return false;
		}
		if (ipRange.equals(ip)) {
			return true;
		}
		String[] parts = ipRange.split("-", -1);
		if (parts.length != 2) {
			return false;
		}
		long ipNum = toLong(ip);
		long start = toLong(parts[0]);
		long end = toLong(parts[1]);
		return start >= 0 && end >= 0 && ipNum >= start && ipNum <= end;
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

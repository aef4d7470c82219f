/*
 * Produces a device ID and caches it in a file on external storage. getDeviceId returns the cached
 * value when there is one. Otherwise, once LoginChecker reports agreement, it takes the MD5 of the
 * MAC address, falling back to a random "temp" ID. The chosen ID is written back so later calls
 * read it. md5 and toHex are standalone helpers that return lowercase or uppercase hex.
 */
package com.alsania.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * 描述: 生成并缓存设备ID
 */

public class DeviceIdUtils {

	public static String getDeviceId(Context context) {
		String id = "";
		StringBuffer rawId = new StringBuffer();

		// 读取缓存
		id = readCachedId(context);

		// readCachedId gives null when the file cannot be read and "" when it is empty; both fall
		// through to making a new ID.
		if (id != null && !"".equals(id)) {
			return id;
		}

		// 读取MAC地址
		if (LoginChecker.isAgreed()) {
			String macaddr = getMacAddress(context);
			if (macaddr != null && !"".equals(macaddr)) {
				// Colons are stripped, so "AA:BB:CC:DD:EE:FF" is hashed as "AABBCCDDEEFF".
				rawId.append(macaddr.replace(":", ""));
			}
		}

		// 无可读数据
		if (rawId.length() <= 0) {
			// For the random fallback, "temp" plus the 32-character hash's last 28 characters,
			// still 32 long, is saved and returned, so later calls read back the same value.
			rawId.append(UUID.randomUUID().toString().replace("-", ""));
			id = "temp" + md5(rawId.toString(), false).substring(4);
			if (rawId.length() > 0) {
				saveCachedId(id, context);
			}
			return id;
		}

		// MD5编码
		id = md5(rawId.toString(), false);
		// rawId is non-empty on this path, so the ID is always cached.
		if (rawId.length() > 0) {
			saveCachedId(id, context);
		}
		return id;
	}

	/**
	 * Reads the whole file as UTF-8 one character at a time; a missing file throws
	 * FileNotFoundException, which is an IOException, so null is returned.
	 */
	public static String readCachedId(Context context) {
		File file = getCacheFile(context);
		StringBuffer out = new StringBuffer();

		try {
			FileInputStream fis = new FileInputStream(file);
			InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
			BufferedReader br = new BufferedReader(isr);
			int c = 0;
			while ((c = br.read()) > -1) {
				out.append((char) c);
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return out.toString();
	}

	/**
	 * 获得本机mac地址
	 */
	private static String getMacAddress(Context context) {
		StringBuffer sb = new StringBuffer();

		try {
			// Tries eth1 before wlan0; any exception, including a null hardware address reaching
			// the loop, yields "".
			NetworkInterface ni = NetworkInterface.getByName("eth1");
			if (ni == null) {
				ni = NetworkInterface.getByName("wlan0");
			}
			if (ni == null)
				return "";

			byte[] macBytes = ni.getHardwareAddress();
			for (byte b : macBytes) {
				sb.append(String.format("%02X:", b));
			}
			// Removes the colon appended after the last byte.
			if (sb.length() > 0)
				sb.deleteCharAt(sb.length() - 1);

		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return sb.toString();
	}

	/**
	 * 缓存当前的id
	 */
	public static void saveCachedId(String deviceId, Context context) {
		// Overwrites any earlier ID; a write failure is only logged, so the next call generates an
		// ID again.
		File file = getCacheFile(context);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
			osw.write(deviceId);
			osw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return;
	}

	/**
	 * MD5加密
	 */
	public static String md5(String str, boolean uppercase) {
		// Hashes the bytes of str in the platform default charset; returns "" if MD5 cannot be
		// obtained.
		try {
			// 拿到一个MD5转换器（如果想要SHA1参数换成”SHA1”）
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");

			// 输入的字符串转换成字节数组
			byte[] inputByteArray = str.getBytes();

			// inputByteArray是输入字符串转换得到的字节数组
			messageDigest.update(inputByteArray);

			// 转换并返回结果，也是字节数组，包含16个元素
			byte[] resultByteArray = messageDigest.digest();

			// 字符数组转换成字符串返回
			return toHex(resultByteArray, uppercase);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * 十进制转十六进制
	 */
	public static String toHex(byte[] byteArray, boolean uppercase) {
		// Each byte becomes two hex digits: negative bytes are moved into 0..255 (-1 becomes 255,
		// "ff"), and values below 16 get a leading zero (10 becomes "0a"), so a 16-byte digest
		// gives 32 characters.
		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < byteArray.length; i++) {

			int val = byteArray[i];
			if (val < 0) {
				val = 256 + val;
			}

			if (val < 16) {
				hexValue.append("0");
			}
			hexValue.append(Integer.toHexString(val));
		}

		if (uppercase)
			return hexValue.toString().toUpperCase();
		else
			return hexValue.toString().toLowerCase();
	}

	/**
	 * 获取缓存的所保存的文件
	 */
	private static File getCacheFile(Context context) {
		// The directory is created on demand, so the first save works on a fresh device.
		File dir = new File(Utils.getExternalStorageDir(), "LKNB/cache/devices");
		if (!dir.exists()) {
			dir.mkdirs();
		}

		File file = new File(dir, "CMKSO");
		return file;
	}
}

/* Stand-in for the telvovex log SDK, which can't be had here: network helpers, and the parsed result of a request. */
package com.telvovex.plugin.common;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class NetHelper<T> {

	/** "aa-bb-cc-dd-ee-ff" or "aabbccddeeff" as "AA:BB:CC:DD:EE:FF"; "-" when unknown. */
	public static String formatMac(String mac) {
		if (mac == null) {
			return "-";
		}
		String hex = mac.replaceAll("[^0-9A-Fa-f]", "").toUpperCase(Locale.US);
		if (hex.length() != 12) {
			return "-";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 12; i += 2) {
			if (i > 0) {
				sb.append(':');
			}
			sb.append(hex, i, i + 2);
		}
		return sb.toString();
	}

	/** The first IPv4 address of this device that is not loopback; "-" when there is none. */
	public static String getLanIp() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "-";
	}

	/** The entity's instance fields as a JSON object. */
	public static String serialize(Object entity) {
		JSONObject json = new JSONObject();
		for (Field field : entity.getClass().getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			field.setAccessible(true);
			try {
				json.put(field.getName(), field.get(entity));
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return json.toString();
	}
}

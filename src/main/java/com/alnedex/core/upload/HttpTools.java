/*
 * Static helpers for checking connectivity and building GET URLs, with no shared state. The two
 * isConnectingToInternet overloads read the active network from ConnectivityManager and differ
 * only in whether non-Wi-Fi links count. buildRequestUrl turns a parameter map into a query with
 * buildQuery, then appends it to a base URL with buildURl. buildURl uses isEmpty to decide whether
 * a query is worth appending.
 */
package com.alnedex.core.upload;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.alnedex.core.log.LogFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class HttpTools {

	public static final String TAG = "HttpTools";
	public static final String DEFAULT_CHARSET = "utf-8";
	public static final String ALL_NET = "all net";
	public static final String JUST_WIFI = "just wifi";
	public static final int SUC = 100; 
	public static final int FAIL = -1;
	public static final int WAITING =-2;
	public static final int NONE = 0x00;
	public static final int TIMEOUT = 6000;
	
	/**
	 * InetAddress.getByName may block on a DNS lookup; an unknown host is printed and yields an
	 * empty string.
	 */
	public static String getAddressHost(String host) {
		String result = "";
		try {
			InetAddress mInetAddress = InetAddress.getByName(host);
			result = mInetAddress.getHostAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * True only for a connected Wi-Fi network; no active network, a disconnected one or mobile
	 * data all give false.
	 */
	public static boolean isConnectingToInternet(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info != null) {
			if ((info.isConnected())) {
				switch (info.getType()) {
				case ConnectivityManager.TYPE_WIFI:
					return true;
				default:
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public static boolean isConnectingToInternet(Context context, String setOfNet) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info != null) {
			if ((info.isConnected())) {
				switch (info.getType()) {
				case ConnectivityManager.TYPE_WIFI:
					return true;
				default:
					// Non-Wi-Fi links count only when the caller passes ALL_NET; JUST_WIFI or any
					// other string acts like the one-argument overload.
					if(ALL_NET.equals(setOfNet)){
						return true;
					}
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * Always passes isSlashPath false, and any failure, such as a malformed url, is printed and
	 * gives null instead of throwing.
	 */
	public static String buildRequestUrl(String url, Map<String, String> params, boolean isNeedEncoder) {
		String fullUrl = null;
		try {
			String paramsStr = buildQuery(params, DEFAULT_CHARSET, isNeedEncoder);
			fullUrl = buildURl(url, paramsStr, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fullUrl;
	}
	
	public static String buildQuery(Map<String, String> params, String charset,
			boolean paramIsNeedEncode) throws IOException {
		if ((params != null) && (!params.isEmpty())) {
			StringBuilder query = new StringBuilder();
			Set<Entry<String, String>> entries = params.entrySet();
			boolean hasParam = false;

			for (Entry<String, String> entry : entries) {
				String name = entry.getKey();
				String value = entry.getValue();

				// Entries with a null or empty key or value are dropped, so {a=1, b=} gives "a=1".
				// If every entry is dropped the result is an empty string; a null or empty map
				// gives null.
				if ((TextUtils.isEmpty(name))
						|| (TextUtils.isEmpty(value))) {
					continue;
				}
				if (hasParam) {
					query.append("&");
				} else {
					hasParam = true;
				}

				query.append(name).append("=");
				// Only values are encoded, so "x y" becomes "x+y". Unencoded, the space stays and
				// buildURl's isEmpty check then discards the whole query.
				if (paramIsNeedEncode) {
					query.append(URLEncoder.encode(value, charset));
				} else {
					query.append(value);
				}
			}
			return query.toString();
		}
		return null;
	}
	
	public static String buildURl(String url, String queryStr, boolean isSlashPath) throws MalformedURLException {
		URL urlObj = new URL(url);
		// A null, empty or space-containing query leaves the url unchanged, but the URL
		// constructor above still rejects a malformed url first.
		if (!isEmpty(queryStr)) {
			queryStr = queryStr.trim();
			String existsQuery = urlObj.getQuery();
			if (isEmpty(existsQuery)) {
				if (url.endsWith("?")) {
					url = url + queryStr;
				} else {
					if (isSlashPath) {
						if (url.endsWith("/")) {
							url = url + "?" + queryStr;
						} else {
							url = url + "/?" + queryStr;
						}
					} else {
						url = url + "?" + queryStr;
					}
				}
			} else if (url.endsWith("&")) {
				url = url + queryStr;
			} else {
				url = url + "&" + queryStr;
			}
		}
		return url;
	}
	
	/**
	 * Stricter than TextUtils.isEmpty: after trimming, any inner whitespace logs an error and
	 * returns true, so "a b" counts as empty.
	 */
	public static boolean isEmpty(String value) {
		if ((value == null) || (value.length() == 0))
			return true;
		value = value.trim();

		int valueSize = value.length();
		for (int i = 0; i < valueSize; i++) {
			if (Character.isWhitespace(value.charAt(i))) {
				LogFactory.createLog().e("the value: " + value + " is contain space !!!");
				return true;
			}
		}
		return false;
	}
	
}

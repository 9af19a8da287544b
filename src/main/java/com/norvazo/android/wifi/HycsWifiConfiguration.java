/*
 * Holds the fields of a platform WifiConfiguration and moves them between the two types.
 * getHycsWifiConfig copies a saved network and folds in a user password in the form its security
 * type needs, and getWifiConfig builds a platform object back from the result. Both directions
 * assign the BitSets and the wepKeys array by reference, so the objects share them.
 * getConnectConfig finds the saved network matching the current connection's SSID.
 */
package com.norvazo.android.wifi;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.BitSet;
import java.util.List;

public class HycsWifiConfiguration {

	private BitSet allowedAuthAlgorithms;
	private BitSet allowedGroupCiphers;
	private BitSet allowedKeyManagement;
	private BitSet allowedPairwiseCiphers;
	private BitSet allowedProtocols;

	private String BSSID;
	private boolean hiddenSSID;
	private String SSID;
	private int priority;

	private int wepTxKeyIndex;

	private String preSharedKey;
	private String wepKeys[];

	private int status;

	/**
	 * The return values of getSecurity, which drives the password handling in getHycsWifiConfig.
	 */
	static final int SECURITY_NONE = 0;
	static final int SECURITY_WEP = 1;
	static final int SECURITY_PSK = 2;
	static final int SECURITY_EAP = 3;

	@Override
	public String toString() {
		StringBuffer sbuf = new StringBuffer();
		sbuf.append(" SSID: ").append(SSID).append(" BSSID: ").append(BSSID)
				.append(" PRIO: ").append(priority).append('\n');
		sbuf.append(" preSharedKey: ").append(preSharedKey).append(
				" wepKeys: ").append(wepKeys);

		sbuf.append('\n');
		return sbuf.toString();
	}

	/**
	 * Inflate a WifiConfiguration from this object.
	 * 
	 * @return Inflated WifiConfiguration
	 */
	public WifiConfiguration getWifiConfig() {
		// Each field is assigned, not copied, so changing a BitSet on the returned config also
		// changes this object.
		WifiConfiguration config = new WifiConfiguration();

		config.allowedAuthAlgorithms = allowedAuthAlgorithms;
		config.allowedGroupCiphers = allowedGroupCiphers;
		config.allowedKeyManagement = allowedKeyManagement;
		config.allowedPairwiseCiphers = allowedPairwiseCiphers;
		config.allowedProtocols = allowedProtocols;
		config.BSSID = BSSID;
		config.hiddenSSID = hiddenSSID;
		config.SSID = SSID;
		config.priority = priority;
		config.wepTxKeyIndex = wepTxKeyIndex;
		config.preSharedKey = preSharedKey;
		config.wepKeys = wepKeys;
		return config;
	}
	/**
	 * Copy a WifiConfiguration into a new HycsWifiConfiguration, applying the
	 * given password according to the network's security type.
	 * 
	 * @param config
	 *            WifiConfiguration to copy
	 * @return Copy of the WifiConfiguration
	 */
	public static HycsWifiConfiguration getHycsWifiConfig(
			WifiConfiguration config, String pwd) {
		HycsWifiConfiguration c = new HycsWifiConfiguration();

		c.allowedAuthAlgorithms = config.allowedAuthAlgorithms;
		c.allowedGroupCiphers = config.allowedGroupCiphers;
		c.allowedKeyManagement = config.allowedKeyManagement;
		c.allowedPairwiseCiphers = config.allowedPairwiseCiphers;
		c.allowedProtocols = config.allowedProtocols;
		c.BSSID = config.BSSID;
		c.hiddenSSID = config.hiddenSSID;
		c.SSID = config.SSID;
		c.priority = config.priority;
		c.wepTxKeyIndex = config.wepTxKeyIndex;

		c.wepKeys = config.wepKeys;

		c.preSharedKey = config.preSharedKey;
		// For PSK, 64 hex characters are taken as a raw key and anything else as a passphrase in
		// double quotes; for example, pwd secret becomes "secret". A null or empty pwd keeps the
		// config's existing key, and EAP or open networks ignore pwd.
		switch (getSecurity(config)) {
		case SECURITY_PSK:
			if (!TextUtils.isEmpty(pwd)) {
				if (pwd.matches("[0-9A-Fa-f]{64}")) {
					c.preSharedKey = pwd;
				} else {
					// Add quotes around the password.
					c.preSharedKey = '"' + pwd + '"';
				}
			}
			break;

		case SECURITY_WEP:
			if (!TextUtils.isEmpty(pwd)) {
				// For WEP, hex keys of length 10, 26 or 58 are stored raw and anything else is
				// quoted; for example, a 5-character "abc12" is stored quoted. The write goes into
				// the wepKeys array shared with config, so the source config's key 0 changes too.
				int length = pwd.length();
				// WEP-40, WEP-104, and 256-bit WEP (WEP-232?)
				if ((length == 10 || length == 26 || length == 58)
						&& pwd.matches("[0-9A-Fa-f]*")) {
					c.wepKeys[0] = pwd;
				} else {
					c.wepKeys[0] = '"' + pwd + '"';
				}
			}
			break;
		case SECURITY_NONE:
		default:

			break;
		}

		return c;
	}

	/**
	 * Checks in a fixed order: WPA_PSK first, then WPA_EAP or IEEE8021X, and only then a non-null
	 * WEP key 0. So a network that allows PSK counts as PSK even if it also has WEP keys.
	 */
	private static int getSecurity(WifiConfiguration config) {
		if (config.allowedKeyManagement.get(KeyMgmt.WPA_PSK)) {
			return SECURITY_PSK;
		}
		if (config.allowedKeyManagement.get(KeyMgmt.WPA_EAP)
				|| config.allowedKeyManagement.get(KeyMgmt.IEEE8021X)) {
			return SECURITY_EAP;
		}
		return (config.wepKeys[0] != null) ? SECURITY_WEP : SECURITY_NONE;
	}

	/**
	 * Looks through the saved networks for one whose SSID equals the current connection's SSID as
	 * it is, or wrapped in double quotes.
	 */
	public static WifiConfiguration getConnectConfig(WifiManager mWifiManager){
		
		WifiInfo wifiinfo = mWifiManager.getConnectionInfo();
		
		List<WifiConfiguration> wificonfig = mWifiManager
				.getConfiguredNetworks();
		
		if (wificonfig != null) {
			for (WifiConfiguration config : wificonfig) {
				// The name matches quoted or unquoted, and the first match wins. Returns null when
				// the list is null or nothing matches.
				if (config.SSID.equals(wifiinfo.getSSID()) || config.SSID.equals("\"" + wifiinfo.getSSID() + "\"")) {
					
					return config;
				}
			}
		}
		
		return null;
	}
}

/*
 * Serializable holder for app settings: push options, server address and ports, image packet
 * download, storage and auto-logout limits, and notification display. It has no constructor or
 * field initializers, so every boolean starts false, every number 0 and every String null until
 * set. SETTING_KEY gives it a key that does not depend on its field values.
 */
package com.ralvetro.base.mo;

public class SettingMO extends MobileObject {

	/**
	 * Computed once at class load from a fixed literal, so it is identical across runs; nothing
	 * here assigns it to persistenceKey, which is left to callers.
	 */
	public final static long SETTING_KEY = ("RalveTroSetting").hashCode();
	private boolean pushEnabled;
	private int maxMemoryUsage;
	/**
	 * The server address and both ports are kept as Strings, so no numeric or range check happens
	 * here.
	 */
	private String serverIP;
	private String serverPort;
	private String SSPPort;
	private boolean useHTTPS;
	private boolean imagePacketDownload;
	/**
	 * A stored count beside imagePacketDownload; this class does not check that it is positive or
	 * tie it to that flag.
	 */
	private int imagePacketSize;
	/**
	 * Floats, so fractional values such as 0.5 are kept as given.
	 */
	private float maxDaysStudiesStored;
	private float autoLogoutTimeInterval;
	private boolean autoLogout;
	private boolean autoDelete;
	private int timeIntervalPushListener;

	private boolean showStatusBarNotifications;

	private boolean pushParallelTransfer;

	public float getAutoLogoutTimeInterval() {
		return autoLogoutTimeInterval;
	}

	public void setAutoLogoutTimeInterval(float autoLogoutTimeInterval) {
		this.autoLogoutTimeInterval = autoLogoutTimeInterval;
	}

	public int getTimeIntervalPushListener() {
		return timeIntervalPushListener;
	}

	public void setTimeIntervalPushListener(int timeIntervalPushListener) {
		this.timeIntervalPushListener = timeIntervalPushListener;
	}

	public boolean isAutoDelete() {
		return autoDelete;
	}

	public void setAutoDelete(boolean autoDelete) {
		this.autoDelete = autoDelete;
	}

	public boolean isAutoLogout() {
		return autoLogout;
	}

	public void setAutoLogout(boolean autoLogout) {
		this.autoLogout = autoLogout;
	}

	public boolean isUseHTTPS() {
		return useHTTPS;
	}

	public void setUseHTTPS(boolean useHTTPS) {
		this.useHTTPS = useHTTPS;
	}

	public String getServerPort() {
		return serverPort;
	}

	public void setServerPort(String serverPort) {
		this.serverPort = serverPort;
	}

	public String getSSPPort() {
		return SSPPort;
	}

	/**
	 * The parameter name differs from the field only by case, so the field is assigned without
	 * this.
	 */
	public void setSSPPort(String sSPPort) {
		SSPPort = sSPPort;
	}

	public boolean isPushParallelTransfer() {
		return pushParallelTransfer;
	}

	public void setPushParallelTransfer(boolean pushParallelTransfer) {
		this.pushParallelTransfer = pushParallelTransfer;
	}

	public boolean isPushEnabled() {
		return pushEnabled;
	}

	public void setPushEnabled(boolean pushEnabled) {
		this.pushEnabled = pushEnabled;
	}

	public int getMaxMemoryUsage() {
		return maxMemoryUsage;
	}

	public void setMaxMemoryUsage(int maxMemoryUsage) {
		this.maxMemoryUsage = maxMemoryUsage;
	}

	public String getServerIP() {
		return serverIP;
	}

	public void setServerIP(String serverIP) {
		this.serverIP = serverIP;
	}

	public boolean isImagePacketDownload() {
		return imagePacketDownload;
	}

	public void setImagePacketDownload(boolean imagePacketDownload) {
		this.imagePacketDownload = imagePacketDownload;
	}

	public int getImagePacketSize() {
		return imagePacketSize;
	}

	public void setImagePacketSize(int imagePacketSize) {
		this.imagePacketSize = imagePacketSize;
	}

	public float getMaxDaysStudiesStored() {
		return maxDaysStudiesStored;
	}

	public void setMaxDaysStudiesStored(float maxDaysStudiesStored) {
		this.maxDaysStudiesStored = maxDaysStudiesStored;
	}

	public boolean isShowStatusBarNotifications() {
		return showStatusBarNotifications;
	}

	public void setShowStatusBarNotifications(boolean showStatusBarNotifications) {
		this.showStatusBarNotifications = showStatusBarNotifications;
	}

}

package com.jalrevik;

/**
 * The platforms an application can run against, each with its server addresses. The name of the
 * constant is the platform name that the control API reports.
 */
public enum ApplicationVersion {

	/**
	 * The production servers; the control API falls back to the same addresses when no
	 * {@link Version} has been injected.
	 */
	PROD("https://m.vendor.example", "https://client.vendor.example");

	/**
	 * Each constant is given both addresses when it is declared, so a new platform means a new
	 * constant with both values.
	 */
	private final String osgiServerAddress;

	private final String serverBaseURL;

	ApplicationVersion(String osgiServerAddress, String serverBaseURL) {
		this.osgiServerAddress = osgiServerAddress;
		this.serverBaseURL = serverBaseURL;
	}

	/**
	 * @return the address of the mobile (OSGi) server, without a trailing slash
	 */
	public String getOsgiServerAddress() {
		return osgiServerAddress;
	}

	/**
	 * @return the base URL of the core REST server, without a trailing slash
	 */
	public String getServerBaseURL() {
		return serverBaseURL;
	}
}

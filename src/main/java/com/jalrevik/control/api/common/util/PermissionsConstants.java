/*
 * Declares which remote API methods need the master role. Each Method constant pairs the name used
 * on the wire with a flag given through NO_MASTER or REQUIRES_MASTER. requiresMater looks a
 * request's method name up against those wire names. The three integer constants at the end stand
 * apart from the enum.
 */
package com.jalrevik.control.api.common.util;

public interface PermissionsConstants {
	
	/**
	 * Interface fields are implicitly public static final; these two only make the enum's second
	 * argument readable.
	 */
	boolean NO_MASTER = false;
	boolean REQUIRES_MASTER = true;

	/**
	 * Constant order matters only to values(), which requiresMater scans from first to last; the
	 * first matching wire name wins, so wire names should stay unique.
	 */
	enum Method {
		GetChannelPreferences("GetChannelPreferences", REQUIRES_MASTER),
		SetChannelPreferences("SetChannelPreferences", REQUIRES_MASTER),
		
		GetPublicChannels("GetPublicChannels", NO_MASTER),
		GetUserChannels ("GetUserChannels", NO_MASTER),
		InstallChannel("InstallChannel", REQUIRES_MASTER), 
		InstallLeasedChannel("InstallLeasedChannel", REQUIRES_MASTER), 
		RemoveChannel("RemoveChannel", REQUIRES_MASTER),
		AddDeviceListener("AddDeviceListener", NO_MASTER),
		Browse("Browse", NO_MASTER),
		Forward("Forward", NO_MASTER),
		GetDevices("GetDevices", NO_MASTER),
		GetDeviceCapabilities("GetDeviceCapabilities", NO_MASTER),
		GetMediaInfo ("GetMediaInfo", NO_MASTER),
		GetPositionInfo ("GetPositionInfo", NO_MASTER),
		GetSortCapabilities("GetSortCapabilities", NO_MASTER),
		GetSearchCapabilities("GetSearchCapabilities", NO_MASTER),
		GetVolumeInfo ("GetVolumeInfo", NO_MASTER),
		IsPlaying("IsPlaying", NO_MASTER), 
		Next("Next", NO_MASTER),
		Pause ("Pause", NO_MASTER),
		Play ("Play", NO_MASTER), 
		Previous ("Previous", NO_MASTER),
		RemoveDeviceListener("RemoveDeviceListener", NO_MASTER),
		Resume ("Resume", NO_MASTER),
		Rewind ("Rewind", NO_MASTER),
		Search("Search", NO_MASTER),
		SetMute ("SetMute", NO_MASTER),
		SetVolume ("SetVolume", NO_MASTER),
		Stop ("Stop", NO_MASTER),
		SubscribeToPlayerEvents("SubscribeToPlayerEvents", NO_MASTER),
		UnsubscribeToPlayerEvents("UnsubscribeToPlayerEvents", NO_MASTER),	
		GetCurrentShifts("GetCurrentShifts", NO_MASTER),
		GetRemoteSourcePlaces("GetRemoteSourcePlaces", NO_MASTER),
		GetRemoteTargetPlaces("GetRemoteTargetPlaces", NO_MASTER),
		StartShifting("StartShifting", REQUIRES_MASTER),
		StartLeasedShifting("StartLeasedShifting", REQUIRES_MASTER),
		StopShifting("StopShifting", REQUIRES_MASTER),
		CheckCredentials("CheckCredentials", NO_MASTER),
		Login("Login", NO_MASTER),
		SignUp("SignUp", NO_MASTER),
		UpdateUserDetails("UpdateUserDetails", NO_MASTER),
		UpdatePassword("UpdatePassword", NO_MASTER),
		Hello("Hello", REQUIRES_MASTER),
		Goodbye("Goodbye", REQUIRES_MASTER),
		Refresh("Refresh", REQUIRES_MASTER),
		PostPlayEvent("PostPlayEvent", NO_MASTER),
		PostDeviceEvent("PostDeviceEvent", NO_MASTER),
		GetSystemState("GetSystemState", NO_MASTER),
		GetJalrevikState("GetJalrevikState", NO_MASTER),
		/**
		 * The wire name differs from the constant name here: lookups by "GetJalrevikLogs" match,
		 * "GetSystemLogs" does not.
		 */
		GetSystemLogs("GetJalrevikLogs", NO_MASTER)
		;
		
		private String methodName;
		private boolean requiresMaster;
		
		/**
		 * Enum constructors are implicitly private, so the set of methods and their flags is fixed
		 * at compile time.
		 */
		Method(String methodName, boolean requiresMaster) {
			this.methodName = methodName;
			this.requiresMaster = requiresMaster;
		}
		public String getMethodName() {
			return methodName;
		}
		
		/**
		 * Matches on the wire name, not the constant name, and is case-sensitive. An unknown or
		 * null name returns false, so anything not listed is treated as open. Example: Hello
		 * returns true and Play returns false.
		 */
		public static boolean requiresMater(String methodName) {
			boolean required = false;
			for (Method method : values()) {
				if (method.getMethodName().equals(methodName)) {
					required = method.getRequiresMaster();
					break;
				}
			}
			
			return required;
		}
		
		public boolean getRequiresMaster() {
			return requiresMaster;
		}
	}
	
	/**
	 * Boxed Integer constants, implicitly public static final like the flags above.
	 */
	Integer CAP_RATING_1 = 1;
	Integer CAP_RATING_100 = 100;
	Integer CAP_RATING_1000 = 1000;
	
}

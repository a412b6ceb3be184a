package com.qualcomm.qce.allplay.jukebox.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.jalrevik.control.api.common.util.APIUtil;
import com.qualcomm.qce.allplay.controllersdk.MediaItem;
import com.qualcomm.qce.allplay.controllersdk.UpdateStatus;
import com.qualcomm.qce.allplay.controllersdk.Zone;
import com.qualcomm.qce.allplay.jukebox.R;

/**
 * Static helpers shared by the activities and fragments: app version, Wi-Fi state, external
 * sources, default thumbnails, and the alert dialogs that tell why a zone cannot be used.
 */
public class Utils {
	private static final String TAG = Utils.class.getSimpleName();

	// Media kinds of a category, as getMediaKind returns them.
	private static final int MEDIA_KIND_UNKNOWN = 0;
	/**
	 * The constants are private, so callers see only these numbers; keep the values stable.
	 */
	private static final int MEDIA_KIND_AUDIO = 1;
	private static final int MEDIA_KIND_VIDEO = 2;
	private static final int MEDIA_KIND_PHOTO = 3;

	// Ids of the dialogs other than the general uninterruptible one (0); callers pass them as the
	// first argument of the show methods.
	private static final int DIALOG_UNINTERRUPTIBLE_PLAY = 1;
	/**
	 * GROUP changes only the message; its title stays the general one.
	 */
	private static final int DIALOG_UNINTERRUPTIBLE_GROUP = 2;

	/**
	 * Content sources of a player's own inputs, which play outside the playlist and cannot be
	 * interrupted. "line-in" is another spelling of "linein".
	 */
	private static final String SOURCE_LINEIN = "linein";
	private static final String SOURCE_LINE_IN = "line-in";
	private static final String SOURCE_BLUETOOTH = "bluetooth";
	private static final String SOURCE_AIRPLAY = "airplay";

	/**
	 * The one dialog shown through this class at a time; showing another dismisses it first.
	 */
	private static AlertDialog sAlertDialog = null;

	/**
	 * No instances; every member is static.
	 */
	private Utils() {
	}

	/**
	 * Returns the versionName of the app's package, or an empty string if it cannot be read.
	 */
	public static String getVersionName(Context context) {
		String versionName = null;
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Logged only; the version is then reported as empty.
			Log.e(TAG, "getVersionName: " + e);
		}
		// A package without a versionName also gives an empty string, never null.
		return versionName == null ? "" : versionName;
	}

	/**
	 * True unless the phone is connected to a Wi-Fi network; Wi-Fi that is on but not connected,
	 * for instance while switching networks, counts as off.
	 */
	public static boolean isWifiOff(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service or missing Wi-Fi network info also counts as off.
		NetworkInfo wifiInfo = connectivityManager == null ? null : connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifiInfo == null || !wifiInfo.isConnected();
	}

	/**
	 * Returns the SSID of the connected Wi-Fi network without its quotes, or null when Wi-Fi is
	 * off.
	 */
	public static String getWifiNetworkName(Context context) {
		String networkName = null;
		if (!isWifiOff(context)) {
			// The application context is asked so the service holds no reference to an activity.
			WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
			if (wifiInfo != null) {
				networkName = wifiInfo.getSSID();
				// Quotes are removed only when both ends have one, e.g. "\"home\"" becomes "home".
				if (networkName != null && networkName.length() > 1 && networkName.startsWith("\"") && networkName.endsWith("\"")) {
					networkName = networkName.substring(1, networkName.length() - 1);
				}
			}
		}
		return networkName;
	}

	/**
	 * Returns the phone's Wi-Fi IP address in dotted form, e.g. "192.168.1.20"; "0.0.0.0" without
	 * an address, and an empty string when there is no Wi-Fi information at all.
	 */
	public static String getLocalIPAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
		if (wifiInfo == null) {
			return "";
		}
		// WifiInfo holds the address in network byte order, so the lowest byte comes first.
		int ip = wifiInfo.getIpAddress();
		return String.format("%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff), (ip >> 16 & 0xff), (ip >> 24 & 0xff));
	}

	/**
	 * True for a non-empty string of digits only, e.g. the id of a local song.
	 */
	public static boolean isNumber(String string) {
		return APIUtil.isNumber(string);
	}

	/**
	 * True when the string is a content source of a player's input (line-in, Bluetooth, AirPlay),
	 * given either as its id, in any case, or as its display name.
	 */
	public static boolean isExternalSource(String source, Context context) {
		if (TextUtils.isEmpty(source)) {
			return false;
		}
		// Ids match in any case; display names must match the current locale's strings exactly.
		return getExternalSourceNameId(source) != 0
				|| source.equals(context.getString(R.string.dialog_interruptible_source_linein))
				|| source.equals(context.getString(R.string.dialog_interruptible_source_bluetooth))
				|| source.equals(context.getString(R.string.dialog_interruptible_source_airplay));
	}

	/**
	 * Returns the name to show for a content source, e.g. "linein" gives the line-in name. Any
	 * other source is returned as it is.
	 */
	public static String getExternalSourceDisplayName(String source, Context context) {
		int nameId = getExternalSourceNameId(source);
		// Unknown sources, null included, come back unchanged.
		return nameId == 0 ? source : context.getString(nameId);
	}

	/**
	 * 0 means no external source; a real resource id is never 0.
	 */
	private static int getExternalSourceNameId(String source) {
		int nameId = 0;
		if (source != null) {
			// Both spellings map to the same display name.
			if (source.equalsIgnoreCase(SOURCE_LINEIN) || source.equalsIgnoreCase(SOURCE_LINE_IN)) {
				nameId = R.string.dialog_interruptible_source_linein;
			} else if (source.equalsIgnoreCase(SOURCE_BLUETOOTH)) {
				nameId = R.string.dialog_interruptible_source_bluetooth;
			} else if (source.equalsIgnoreCase(SOURCE_AIRPLAY)) {
				nameId = R.string.dialog_interruptible_source_airplay;
			}
		}
		return nameId;
	}

	/**
	 * Returns the kind of media of a category type, e.g. "music" or "audio" give the audio kind.
	 */
	public static int getMediaKind(String categoryType) {
		// Null or any other type gives the unknown kind, 0.
		int mediaKind = MEDIA_KIND_UNKNOWN;
		if (categoryType != null) {
			if (categoryType.equalsIgnoreCase("music") || categoryType.equalsIgnoreCase("audio")) {
				mediaKind = MEDIA_KIND_AUDIO;
			} else if (categoryType.equalsIgnoreCase("video")) {
				mediaKind = MEDIA_KIND_VIDEO;
			} else if (categoryType.equalsIgnoreCase("photo")) {
				mediaKind = MEDIA_KIND_PHOTO;
			}
		}
		return mediaKind;
	}

	/**
	 * Returns the thumbnail shown until an item's own image is loaded, as the ImageDownloader
	 * takes it: the music thumbnail for audio (kind 1), -1 (none) for other kinds.
	 */
	public static int getDefaultThumb(int mediaKind) {
		// Video, photo and unknown kinds all get -1.
		return mediaKind == MEDIA_KIND_AUDIO ? R.drawable.thumb_small_music : -1;
	}

	/**
	 * Tells that the zone plays from an input that cannot be interrupted. The id picks the
	 * message: 0 for the zone in general, 1 when something was to be played, 2 when the zone was
	 * to be grouped. The messages take the zone's name and the source's name.
	 */
	public static void showUninterruptibleDialog(int dialogId, Activity activity, Zone zone) {
		Log.v(TAG, "showUninterruptibleDialog(" + dialogId + ")");
		// Empty rather than null, so the message still reads sensibly without a zone or a known
		// item.
		String zoneName = "";
		String sourceName = "";
		if (zone != null) {
			zoneName = zone.getDisplayName();
			// The playlist is null until the native library reports it, so it is checked before
			// asking for the item.
			MediaItem item = zone.getPlaylist() == null ? null : zone.getPlaylist().getCurrentItem();
			if (item != null && item.getContentSource() != null) {
				// A source that is not external is shown by its raw value.
				sourceName = getExternalSourceDisplayName(item.getContentSource(), activity);
			}
		}

		int titleId = R.string.dialog_interruptible_title;
		int messageId = R.string.dialog_interruptible_message;
		if (dialogId == DIALOG_UNINTERRUPTIBLE_PLAY) {
			titleId = R.string.dialog_interruptible_play_title;
			messageId = R.string.dialog_interruptible_play_message;
		} else if (dialogId == DIALOG_UNINTERRUPTIBLE_GROUP) {
			messageId = R.string.dialog_interruptible_group_message;
		}

		// Argument order must match the message placeholders: zone name first, then source name.
		showAlertDialog(activity, activity.getString(titleId), activity.getString(messageId, zoneName, sourceName));
	}

	/**
	 * Tells that a group cannot be made because no other player has party mode enabled. The id
	 * (3) follows those of showUninterruptibleDialog.
	 */
	public static void showPartyModeDialog(int dialogId, Activity activity) {
		Log.v(TAG, "showPartyModeDialog(" + dialogId + ")");
		// dialogId is only logged; every id shows the same dialog.
		showAlertDialog(activity, activity.getString(R.string.partymode_dialog_title),
				activity.getString(R.string.partymode_dialog_single_player_message));
	}

	/**
	 * Tells how a device's firmware update ended, or that it started. NONE shows nothing. The
	 * messages take the device's name.
	 */
	public static void showFirmwareUpdateDialog(String deviceName, UpdateStatus updateStatus, Activity activity) {
		Log.v(TAG, "showFirmwareUpdateDialog(" + deviceName + ", " + updateStatus + ")");
		int titleId;
		int messageId;
		// updateStatus must not be null; a switch on null throws NullPointerException.
		switch (updateStatus) {
		case UPDATING:
			titleId = R.string.dialog_updating_firmware_title;
			messageId = R.string.dialog_updating_firmware_message;
			break;
		case SUCCESSFUL:
			titleId = R.string.firmware_updatecomplete;
			messageId = R.string.firmware_successfullyupdated;
			break;
		case UPDATE_FAILED:
			titleId = R.string.dialog_firmware_update_error_dialog_title;
			messageId = R.string.dialog_firmware_update_error_dialog_message;
			break;
		case LOW_BATTERY:
			titleId = R.string.dialog_firmware_update_low_battery_dialog_title;
			messageId = R.string.dialog_firmware_update_low_battery_dialog_message;
			break;
		case UPDATE_NOT_NEEDED:
			titleId = R.string.dialog_firmware_update_notneeded_dialog_title;
			messageId = R.string.dialog_firmware_update_notneeded_dialog_message;
			break;
		default:
			// NONE and any status not listed return here, leaving the current dialog as it is.
			return;
		}
		showAlertDialog(activity, activity.getString(titleId), activity.getString(messageId, deviceName));
	}

	/**
	 * Dismisses the dialog shown through this class, if any. Throws IllegalArgumentException
	 * when its activity's window is already gone.
	 */
	public static void dismissAlertDialog() {
		AlertDialog alertDialog = sAlertDialog;
		// Cleared before dismissing, so a dismiss that throws leaves no stale reference behind.
		sAlertDialog = null;
		// A dialog already closed with OK is still referenced until here, so isShowing is checked
		// first.
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
	}

	/**
	 * Shows an alert with an OK button in place of the previous one. Nothing is shown for a
	 * finishing activity.
	 */
	private static void showAlertDialog(Activity activity, String title, String message) {
		// Nothing changes for a missing or finishing activity; the previous dialog also stays.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		try {
			// A dialog whose window went away with its activity throws here; that must not stop
			// the new one.
			dismissAlertDialog();
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "showAlertDialog: previous dialog already gone " + e);
		}
		sAlertDialog = new AlertDialog.Builder(activity)
				.setIcon(R.drawable.icon_warning)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Only dismisses; sAlertDialog still points at it until the next show or
						// dismissAlertDialog.
						dialog.dismiss();
					}
				})
				.create();
		// Stored before show, so dismissAlertDialog can always reach the dialog on screen.
		sAlertDialog.show();
	}
}

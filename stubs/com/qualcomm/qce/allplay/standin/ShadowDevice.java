/*
 * Stand-in for the speakers and the SDK's native library, written for running the app under
 * Robolectric: this shadow routes native methods to Speakers.
 */
package com.qualcomm.qce.allplay.standin;

import com.qualcomm.qce.allplay.controllersdk.Device;
import com.qualcomm.qce.allplay.controllersdk.Error;
import com.qualcomm.qce.allplay.controllersdk.ScanInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * The native methods of Device: a speaker's name, password, firmware and network, and its setup.
 * A speaker with a password asks for it before it changes its name or password, restarts or
 * resets.
 */
@Implements(value = Device.class, isInAndroidSdk = false)
public class ShadowDevice {

    @RealObject
    private Device mDevice;

    @Implementation
    protected Error setDisplayName(String displayName) {
        Error error = Speakers.current().authorize(mDevice);
        return error != Error.NONE ? error : Speakers.current().setDisplayName(mDevice, displayName);
    }

    @Implementation
    protected Error setPassword(String password) {
        Error error = Speakers.current().authorize(mDevice);
        return error != Error.NONE ? error : Speakers.current().setPassword(mDevice, password);
    }

    @Implementation
    protected Error setAutoUpdate(boolean autoUpdate) {
        return Speakers.current().setAutoUpdate(mDevice, autoUpdate);
    }

    @Implementation
    protected Error checkForNewFirmware() {
        return Speakers.current().checkForNewFirmware(mDevice);
    }

    @Implementation
    protected Error updateFirmware() {
        return Speakers.current().updateFirmware(mDevice);
    }

    @Implementation
    protected Error reboot() {
        Error error = Speakers.current().authorize(mDevice);
        return error != Error.NONE ? error : Speakers.current().reboot(mDevice);
    }

    @Implementation
    protected Error factoryReset() {
        Error error = Speakers.current().authorize(mDevice);
        return error != Error.NONE ? error : Speakers.current().factoryReset(mDevice);
    }

    @Implementation
    protected Error updateNetworkInfo() {
        return Speakers.current().updateNetworkInfo(mDevice);
    }

    @Implementation
    protected Error updateScanInfoList() {
        return Speakers.current().updateScanInfoList(mDevice);
    }

    @Implementation
    protected Error sendOnboardingInfo(ScanInfo scanInfo, String passphrase) {
        return Speakers.current().sendOnboardingInfo(mDevice, scanInfo, passphrase);
    }
}

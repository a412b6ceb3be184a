/*
 * Maps capability ratings to the API method names each rating unlocks, and answers whether a
 * caller with a given rating may invoke a method. A static block fills a map from rating
 * thresholds to lists of names taken from Method. methodsSupported merges every list whose
 * threshold is at or below the caller's rating, and methodSupported checks membership in that
 * merged list. requiresMaster is a separate check passed straight to Method.
 */
package com.jalrevik.control.api.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionsUtil implements PermissionsConstants
{
    // Map when provided with a capability rating, returns a list of supported methods
    private static final Map<Integer, List<String>> capabilityRatingToMethodsSupported = new HashMap<Integer, List<String>>();

    /**
     * Runs once at class load and gives each threshold its own new list, so adding to one list
     * never touches another. Keys come from PermissionsConstants, and a repeated key replaces the
     * list stored before it.
     */
    static
    {
        List<String> capRatingMethods = new ArrayList<String>();
        capabilityRatingToMethodsSupported.put(CAP_RATING_1, capRatingMethods);

        capRatingMethods = new ArrayList<String>();
        capRatingMethods.add(Method.AddDeviceListener.getMethodName());
        capRatingMethods.add(Method.Browse.getMethodName());
        capRatingMethods.add(Method.CheckCredentials.getMethodName());
        capRatingMethods.add(Method.Forward.getMethodName());
        capRatingMethods.add(Method.GetPublicChannels.getMethodName());
        capRatingMethods.add(Method.GetUserChannels.getMethodName());
        capRatingMethods.add(Method.GetDevices.getMethodName());
        capRatingMethods.add(Method.GetCurrentShifts.getMethodName());
        capRatingMethods.add(Method.GetDeviceCapabilities.getMethodName());
        capRatingMethods.add(Method.GetMediaInfo.getMethodName());
        capRatingMethods.add(Method.GetPositionInfo.getMethodName());
        capRatingMethods.add(Method.GetRemoteSourcePlaces.getMethodName());
        capRatingMethods.add(Method.GetRemoteTargetPlaces.getMethodName());
        capRatingMethods.add(Method.GetSearchCapabilities.getMethodName());
        capRatingMethods.add(Method.GetSortCapabilities.getMethodName());
        capRatingMethods.add(Method.GetVolumeInfo.getMethodName());
        capRatingMethods.add(Method.IsPlaying.getMethodName());
        capRatingMethods.add(Method.Login.getMethodName());
        capRatingMethods.add(Method.Next.getMethodName());
        capRatingMethods.add(Method.Pause.getMethodName());
        capRatingMethods.add(Method.Play.getMethodName());
        capRatingMethods.add(Method.Previous.getMethodName());
        capRatingMethods.add(Method.RemoveDeviceListener.getMethodName());
        capRatingMethods.add(Method.Resume.getMethodName());
        capRatingMethods.add(Method.Rewind.getMethodName());
        capRatingMethods.add(Method.Search.getMethodName());
        capRatingMethods.add(Method.SetMute.getMethodName());
        capRatingMethods.add(Method.SetVolume.getMethodName());
        capRatingMethods.add(Method.SignUp.getMethodName());
        capRatingMethods.add(Method.Stop.getMethodName());
        capRatingMethods.add(Method.SubscribeToPlayerEvents.getMethodName());
        capRatingMethods.add(Method.UnsubscribeToPlayerEvents.getMethodName());
        capRatingMethods.add(Method.UpdateUserDetails.getMethodName());
        capRatingMethods.add(Method.UpdatePassword.getMethodName());
        capabilityRatingToMethodsSupported.put(CAP_RATING_100, capRatingMethods);

        capRatingMethods = new ArrayList<String>();
        capRatingMethods.add(Method.GetChannelPreferences.getMethodName());
        capRatingMethods.add(Method.SetChannelPreferences.getMethodName());
        capRatingMethods.add(Method.InstallChannel.getMethodName());
        capRatingMethods.add(Method.InstallLeasedChannel.getMethodName());
        capRatingMethods.add(Method.RemoveChannel.getMethodName());
        capRatingMethods.add(Method.StartShifting.getMethodName());
        capRatingMethods.add(Method.StartLeasedShifting.getMethodName());
        capRatingMethods.add(Method.StopShifting.getMethodName());
        capRatingMethods.add(Method.Hello.getMethodName());
        capRatingMethods.add(Method.Goodbye.getMethodName());
        capRatingMethods.add(Method.Refresh.getMethodName());
        capabilityRatingToMethodsSupported.put(CAP_RATING_1000, capRatingMethods);

        capRatingMethods = new ArrayList<String>();
        capRatingMethods.add(Method.PostPlayEvent.getMethodName());
        capRatingMethods.add(Method.PostDeviceEvent.getMethodName());
        capRatingMethods.add(Method.GetSystemState.getMethodName());
        capRatingMethods.add(Method.GetJalrevikState.getMethodName());
        capRatingMethods.add(Method.GetSystemLogs.getMethodName());
        // Stored under CAP_RATING_1, the key used at the top of the block, so this list replaces
        // the empty one put there and these five names are what that key yields.
        capabilityRatingToMethodsSupported.put(CAP_RATING_1, capRatingMethods);
    }

    /**
     * Builds the full merged list for the rating and scans it, so the cost grows with the number
     * of names unlocked. The match is an exact String.equals, so a name that differs only in case
     * is reported as unsupported.
     */
    public static boolean methodSupported(int capabilityRating, String methodName)
    {
        boolean supported = false;

        List<String> methodsSupported = methodsSupported(capabilityRating);

        if(methodsSupported.contains(methodName))
        {
            supported = true;
        }

        return supported;
    }

    /**
     * Returns a new list on each call, never null, and a rating below every threshold yields an
     * empty list. Example with hypothetical thresholds 1, 100 and 1000: a rating of 900 passes the
     * first two tests and gets both their lists, while 1001 gets all three. Order follows HashMap
     * key iteration, which is unspecified, so callers should not rely on it.
     */
    public static List<String> methodsSupported(int capabilityRating)
    {
        List<String> methodsSupported = new ArrayList<String>();

        for(Integer internalCapRating : capabilityRatingToMethodsSupported.keySet())
        {
            // The comparison is inclusive, so a rating equal to a threshold unlocks that
            // threshold's methods.
            if(internalCapRating <= capabilityRating)
            {
                // addAll copies the names, so changing the returned list leaves the static map
                // intact.
                methodsSupported.addAll(capabilityRatingToMethodsSupported.get(internalCapRating));
            }
        }

        return methodsSupported;
    }

    /**
     * Passes the name straight to Method.requiresMater; capability ratings play no part in this
     * answer.
     */
    public static boolean requiresMaster(String methodName)
    {
        return Method.requiresMater(methodName);
    }

    /**
     * Prints sample lookups, including two names that differ only in the case of their first
     * letter, to show the exact matching.
     */
    public static void main(String[] args)
    {
        System.out.println(methodSupported(900, "getDevices"));
        System.out.println(methodSupported(16000, "GetDevices"));
        System.out.println(methodSupported(16000, "Browse"));
        System.out.println(methodsSupported(100));
        System.out.println(methodsSupported(1001));

        System.out.println(requiresMaster("getUserChannels"));
        System.out.println(requiresMaster("installChannel"));
    }

}

package com.jalrevik.upnp.driver.advert;

import com.jalrevik.upnp.driver.AbstractUpnpCore;
import com.jalrevik.upnp.driver.ActionStatus;
import com.jalrevik.upnp.driver.UpnpCoreImpl;
import com.jalrevik.upnp.driver.ssdp.AbstractSsdpControlPoint;
import com.jalrevik.upnp.driver.ssdp.SsdpListener;
import com.jalrevik.upnp.driver.ssdp.message.SsdpDiscover;
import com.jalrevik.upnp.driver.ssdp.message.SsdpDiscoverResponse;
import com.jalrevik.upnp.driver.ssdp.message.SsdpMessage;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * <p> Advertise a UPnP device or service. Advertisement must be explicitly started and stopped. </p>
 */
public class UpnpDeviceAdvertiser implements SsdpListener, Runnable
{
    /**
     * Search target that asks for a response for every advertised type at once.
     */
    public static final String SSDP_ALL = "ssdp:all";
    /**
     * Upper bound in milliseconds for the random delay before alive rounds; the sender raises it
     * to its 200 ms minimum.
     */
    private static final int ALIVE_MAX_DELAY = 100;

    // TODO: Wait for this end of this delay before stopping entire dlna server?
    public static final int BYEBYE_MAX_DELAY = 750;

    /**
     * The first alive round waits this long after the initial byebye rounds are queued.
     */
    private static final long INITIAL_DELAY_SECONDS = 3L;

    // A device treats an MX value greater than 5 as 5 (UDA 1.1)
    private static final int MAX_MX_SECONDS = 5;

    private UpnpCoreImpl upnp;

    private AbstractSsdpControlPoint ssdp;

    private DeviceAdvert advert;

    // Maybe this should be part of configuration?
    private static final int SEND_MESSAGE_COUNT = 2;

    /**
     * Half the default TTL less five seconds, matching calculateAliveFrequency for the default
     * value.
     */
    protected static final int DEFAULT_ALIVE_FREQUENCY =
            (SsdpMessage.DEFAULT_CACHE_CONTROL / 2) + 0 - // Half the TTL
            5;                        // Small buffer

    private ScheduledFuture<Void> advertise;

    /**
     * Enable device to be advertised via SSDP over UPnP using default implementation of UpnpCore
     *
     * @param ssdp
     * @param advert
     */
    public UpnpDeviceAdvertiser(final AbstractSsdpControlPoint ssdp, final DeviceAdvert advert)
    {
        this(new UpnpCoreImpl(ssdp), ssdp, advert);
    }

    /**
     * Enable device to be advertised via SSDP over UPnP.
     *
     * @param upnp  if null, won't receive action or event notifications
     * @param ssdp
     * @param advert
     */
    public UpnpDeviceAdvertiser(final UpnpCoreImpl upnp, final AbstractSsdpControlPoint ssdp, final DeviceAdvert advert)
    {
        this.upnp = upnp;
        this.ssdp = ssdp;
        this.advert = advert;

        // Messages are built once here, so changes to the advert afterwards are not sent unless
        // createMessages is called again.
        advert.createMessages();
    }

    /**
     * Validate passed in values.
     *
     * @throws UpnpDeviceAdvertiserException
     */
    public void init() throws UpnpDeviceAdvertiserException
    {
        if (ssdp == null)
        {
            throw new UpnpDeviceAdvertiserException("AbstractSsdpControlPoint == null");
        }
        if (advert == null)
        {
            throw new UpnpDeviceAdvertiserException("DeviceAdvert == null");
        }
    }

    /**
     * Send any initial messages and start repeated advertisement
     */
    public void advertise()
    {
        int aliveFrequency = calculateAliveFrequency(advert.getCacheControl());
        // Registered before sending so discover requests are answered from the start.
        ssdp.addListener(this);

        // Send byebye messages before the repeated alive advertisement starts
        sendMessages(advert.getByeByeMessages(), ActionStatus.ADVERTISE_DEVICE_BYEBYE, SEND_MESSAGE_COUNT, BYEBYE_MAX_DELAY, null);

        // Repeats every aliveFrequency seconds until stopAdvertise cancels it; the cast relies on
        // the returned future type.
        advertise = (ScheduledFuture<Void>)AbstractUpnpCore.executeScheduledRunnable(this, UpnpDeviceAdvertiser.INITIAL_DELAY_SECONDS,
                aliveFrequency, TimeUnit.SECONDS);
    }

    /**
     * <p> Continually advertise service </p>
     */
    public void run()
    {
        start = System.currentTimeMillis();
        sendMessages(advert.getAliveMessages(), ActionStatus.ADVERTISE_DEVICE_ALIVE, SEND_MESSAGE_COUNT, ALIVE_MAX_DELAY, null);
    }

    long start = System.currentTimeMillis();

    /**
     * <p> Sends byebye messages and stops repeated (i.e. alive) advertisement </p>
     * <p>
     *     - Wait for a random delay of up to 750 milliseconds, then 200 milliseconds, before sending messages
     *     - For each SsdpMessage in the service advert, send the messages
     *     - Wait for 20 milliseconds before sending the next message in the group
     * </p>
     *
     */
    public void stopAdvertise(CountDownLatch doneSignal)
    {
        // Cancelled first so no alive round is scheduled after the byebye; advertise must have
        // run, or this field is null.
        advertise.cancel(true);
        sendMessages(advert.getByeByeMessages(), ActionStatus.ADVERTISE_DEVICE_BYEBYE, SEND_MESSAGE_COUNT, BYEBYE_MAX_DELAY, doneSignal);
        ssdp.removeListener(this);
    }

    @Override
    public void onException(Exception e)
    {
        if (upnp != null)
        {
            upnp.notifyEventListeners(e);
        }
    }

    // TODO: Need to distinguish between NOTIFY and discover response
    @Override
    public synchronized void onMessage(SsdpMessage message)
    {
        if (message instanceof SsdpDiscover)
        {
            SsdpDiscover discover = (SsdpDiscover)message;

            // getSt is dereferenced directly, so a discover without ST throws here.
            if (discover.getSt().equals(SSDP_ALL))
            {
                SsdpDiscoverResponse[] discoverResponses = advert.createAllDiscoverResponses(discover, UpnpCoreImpl.SERVER);

                // TODO: Look at 1000 being writ in stone everywhere
                // Responses are spread over the MX window given by the control point, at most MAX_MX_SECONDS
                int maxDelay = mxWindowMillis(discover) - 500; // A fudge to ensure there is a minimum response
                // With MX 3 this bound is 2500 ms; with MX 0 it is negative and the sender raises
                // it to 200 ms.
                sendMessages(discoverResponses, ActionStatus.ADVERTISE_DEVICE_DISCOVER_RESPONSE, SEND_MESSAGE_COUNT, maxDelay, null);
            }

            else
            {
                SsdpDiscoverResponse discoverResponse = advert.createDiscoverResponse(discover, UpnpCoreImpl.SERVER);
                if (discoverResponse != null)
                {
                    // With MX 5 the bound is 4925 ms.
                    int maxDelay = mxWindowMillis(discover) - 75;
                    sendMessage(discoverResponse, ActionStatus.ADVERTISE_DEVICE_DISCOVER_RESPONSE, SEND_MESSAGE_COUNT, maxDelay);
                }
            }
        }
    }

    private static int mxWindowMillis(SsdpDiscover discover)
    {
        // MX is capped at 5 seconds, so the window never exceeds 5000 ms.
        return Math.min(discover.getMx(), MAX_MX_SECONDS) * 1000;
    }

    /**
     *
     * @param cacheControl
     * @return half the cacheControl less a small buffer; the default frequency if cacheControl is 12 or less
     */
    protected static int calculateAliveFrequency(final int cacheControl)
    {
        // Notify all control points at least every half TTL (from Section 1.1.3 Advertisement, in UDA 1.0)
        int aliveFrequency = DEFAULT_ALIVE_FREQUENCY;
        // For 12 or less, half minus five would be 1 second or less, so the default frequency is
        // kept. For 200: 200 / 2 - 5 = 95 seconds.
        if (cacheControl > 12)
        {
            aliveFrequency = (cacheControl / 2) + 0 - // Half the TTL
                              5;                        // Small buffer
        }

        return aliveFrequency;
    }

    /**
     * Send SSDP message n times with random delay
     *
     * @param messages
     * @param status
     * @param maxDelay
     * @param count number of messages to send
     */
    private void sendMessages(SsdpMessage[] messages, ActionStatus status, int count, int maxDelay, final CountDownLatch doneSignal)
    {
        if (messages != null)
        {
            // A null array is skipped, and then the latch is not counted down either.
            AbstractUpnpCore.executeThread(new UpnpDeviceSendMessage(upnp, messages, status, maxDelay, count, doneSignal));
        }
    }

    /**
     * Send SSDP message
     *
     * @param message
     * @param status
     * @param maxDelay
     * @param count number of messages to send
     */
    private void sendMessage(SsdpMessage message, ActionStatus status, int count, int maxDelay)
    {
        SsdpMessage[] messages = new SsdpMessage[] {message};
        AbstractUpnpCore.executeThread(new UpnpDeviceSendMessage(upnp, messages, status, maxDelay, count, null));
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder(super.toString());
        sb.append(" ssdp: ").append(ssdp)
          .append(" advert: ").append(advert);

        return sb.toString();
    }

    public static void main(String[] args)
    {
        System.out.println("Alive frequency: " + calculateAliveFrequency(200));
    }
}

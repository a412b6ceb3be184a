package com.jalrevik.upnp.driver.advert;

import com.jalrevik.upnp.driver.AbstractUpnpCore;
import com.jalrevik.upnp.driver.Action;
import com.jalrevik.upnp.driver.ActionStatus;
import com.jalrevik.upnp.driver.UpnpPacketLogging;
import com.jalrevik.upnp.driver.ssdp.AbstractSsdpControlPoint;
import com.jalrevik.upnp.driver.ssdp.message.SsdpMessage;
import com.jalrevik.upnp.driver.ssdp.message.SsdpSendMessageException;

import java.util.Random;
import java.util.concurrent.CountDownLatch;

/**
 * <p> Send array of SSDP messages with a delay </p>
 */
public class UpnpDeviceSendMessage implements Runnable
{
    /**
     * Gap in milliseconds after each sent message within one round.
     */
    private static final int DELAY_MILLIS_BETWEEN_MESSAGES = 20;

    /**
     * Also the floor for the random delay bound, since Random.nextInt rejects a bound of zero or
     * below.
     */
    public static final int MIN_DELAY_MILLIS_BETWEEN_MESSAGES = 200;

    private static Random random = new Random();

    private AbstractUpnpCore upnp;

    private SsdpMessage[] messages;
    private ActionStatus status;
    private int maxDelayMillis;
    private int count;
    private CountDownLatch doneSignal;

    /**
     * <p> Send array of SSDP messages with a delay </p>
     *
     * @param messages
     * @param status
     * @param maxDelayMillis upper bound of the random delay before sending; raised to 200 if smaller
     * @param count number of times to send messages
     * @param doneSignal to signal when done
     */
    public UpnpDeviceSendMessage(AbstractUpnpCore upnp, SsdpMessage[] messages, ActionStatus status, int maxDelayMillis, int count, CountDownLatch doneSignal)
    {
        this.upnp = upnp;
        this.messages = messages;
        this.status = status;

        // The random delay bound must be positive
        if (maxDelayMillis < UpnpDeviceSendMessage.MIN_DELAY_MILLIS_BETWEEN_MESSAGES)
        {
            this.maxDelayMillis = UpnpDeviceSendMessage.MIN_DELAY_MILLIS_BETWEEN_MESSAGES;
        }
        else
        {
            this.maxDelayMillis = maxDelayMillis;
        }

        this.count = count;
        this.doneSignal = doneSignal;
    }

    @Override
    public void run()
    {
        // When upnp or ssdp is missing nothing is sent, yet the latch below is still counted down
        // so waiters never block.
        if (upnp != null)
        {
            AbstractSsdpControlPoint ssdp = upnp.getSsdp();

            if (ssdp != null)
            {
                if (messages != null)
                {
                    // Random delay to avoid congestion
                    int delay = random.nextInt(maxDelayMillis);
                    sleep(delay);

                    for (int n = 0; n < count; n++)
                    {
                        // Delay before each round of messages
                        sleep(UpnpDeviceSendMessage.MIN_DELAY_MILLIS_BETWEEN_MESSAGES);

                        for (int i = 0; i < messages.length; i++)
                        {
                            SsdpMessage message = messages[i];
                            try
                            {
                                // A failed send skips the pause and logging for that message only;
                                // the remaining messages still go out.
                                ssdp.sendMessage(message);
                                // Delay between messages in the round
                                sleep(DELAY_MILLIS_BETWEEN_MESSAGES);

                                // TODO: Throttle
                                Action action = new Action(message, status);
                                UpnpPacketLogging.log(action);
                                upnp.notifyActionListeners(action);
                            }
                            catch (SsdpSendMessageException e)
                            {
                                upnp.notifyEventListeners(e);
                            }
                        }
                    }
                }
            }
        }

        if (doneSignal != null)
        {
            // Runs once per task, after all rounds, so a waiter on stopAdvertise resumes only when
            // the byebyes are out.
            doneSignal.countDown();
        }
    }

    private void sleep(int delay)
    {
        try
        {
            // An interruption cuts only this pause short; sending continues and the interrupt flag
            // is cleared.
            Thread.sleep(delay);
        }
        catch (InterruptedException ignore)
        {
        }
    }
}

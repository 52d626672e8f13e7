package com.elravo.giservices.stats;

import com.elravo.giservices.utils.GILogger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Hands each statistics event to every registered sender. */
public class Stats
{
    public static final String SENDER_FB = "fb";

    private final List<StatsSender> mSenders = new CopyOnWriteArrayList<>();

    /** Registers a sender that gets the events from now on. */
    public Stats WithEarlySender(StatsSender sender)
    {
        mSenders.add(sender);
        return this;
    }

    public void SendEvent(AdsEvent event)
    {
        GILogger.d("Stats: event: " + event);
        for (StatsSender sender : mSenders)
        {
            try
            {
                sender.SendEvent(event.mEventName, event);
            }
            catch (Exception e)
            {
                GILogger.w("Stats: sender " + sender.GetName() + " failed: " + e.getMessage());
            }
        }
    }
}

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
            if (sender.IsFiltered(event.mEventName))
            {
                continue;
            }
            try
            {
                sender.SendEvent(event.mEventName, event);
                if (event.mFlush)
                {
                    sender.Flush();
                }
            }
            catch (Exception e)
            {
                GILogger.w("Stats: sender " + sender.GetName() + " failed: " + e.getMessage());
            }
        }
    }

    // ads: the reports of the ads code, each handed to the senders as an event

    private volatile String mLastNetwork = "";

    /** The network of the last finished video, before the one being reported now. */
    public String GetLastNetwork()
    {
        return mLastNetwork;
    }

    public void OnVideoFinished(String gameSlot, String slotId, String network, boolean result, boolean skipped, String adId, String fid, String placementId, String lastNetwork)
    {
        SendEvent(new AdsEvent("video_finished").With("game_slot", gameSlot).With("slot_id", slotId).With("network", network)
                .With("result", result).With("skipped", skipped).With("ad_id", adId).With("fid", fid)
                .With("placement_id", placementId).With("last_network", lastNetwork));
        mLastNetwork = network;
    }

    public void OnVideoStarted(String gameSlot, String slotId, String network, String adId, String fid, String placement)
    {
        SendEvent(new AdsEvent("video_started").With("game_slot", gameSlot).With("slot_id", slotId).With("network", network)
                .With("ad_id", adId).With("fid", fid).With("placement_id", placement));
    }

    public void OnRequestVideo(String slotId, String network, AdsRequestPersonalizedEnum personalized)
    {
        SendEvent(new AdsEvent("request_video").With("slot_id", slotId).With("network", network).With("personalized", personalized.name()));
    }

    public void OnRequestVideoCompleted(String slotId, String network, String adId, String fid, AdsRequestPersonalizedEnum personalized)
    {
        SendEvent(new AdsEvent("request_video_completed").With("slot_id", slotId).With("network", network).With("ad_id", adId)
                .With("fid", fid).With("personalized", personalized.name()));
    }

    public void OnRequestVideoFailed(String slotId, String network, String reason, String adId, String fid, AdsRequestPersonalizedEnum personalized)
    {
        SendEvent(new AdsEvent("request_video_failed").With("slot_id", slotId).With("network", network).With("reason", reason)
                .With("ad_id", adId).With("fid", fid).With("personalized", personalized.name()));
    }

    public void OnImpressionConfirm(String impressionId, String adId, String fid, String network, int revenueMicros)
    {
        SendEvent(new AdsEvent("impression_confirm").With("impression_id", impressionId).With("ad_id", adId).With("fid", fid)
                .With("network", network).With("revenue_micros", revenueMicros));
    }

    public void OnInsentiveShown(String adId, String fid)
    {
        SendEvent(new AdsEvent("insentive_shown").With("ad_id", adId).With("fid", fid));
    }

    public void OnSlotOnScreen(String name, String slotId, String network, boolean canShow, boolean qualifies, boolean pressed)
    {
        SendEvent(new AdsEvent("slot_on_screen").With("game_slot", name).With("slot_id", slotId).With("network", network)
                .With("can_show", canShow).With("qualifies", qualifies).With("pressed", pressed));
    }

    public void OnPrerollPlayed(String name)
    {
        SendEvent(new AdsEvent("preroll_played").With("name", name));
    }

    public void OnInitAds(String integrationsHash)
    {
        SendEvent(new AdsEvent("init_ads").With("integrations", integrationsHash));
    }

    public void OnItemUsed(String itemName)
    {
        SendEvent(new AdsEvent("item_used").With("item", itemName));
    }

    public void OnLogGIResult(int level, int score, int stars, int result, int boughtBonus, int rewarded)
    {
        SendEvent(new AdsEvent("gi_result").With("level", level).With("score", score).With("stars", stars)
                .With("result", result).With("bought_bonus", boughtBonus).With("rewarded", rewarded));
    }
}

package com.elravo.giads.rewarded;

import com.elravo.giads.GIAds;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/** One rewarded video request: its id and the bidders the integrations offer for it. */
public class AdsSlot
{
    private static final AtomicInteger counter = new AtomicInteger();

    private final GIAds ads;
    private final String id;
    private final List<RewardedBidder> bidders = new CopyOnWriteArrayList<>();

    public AdsSlot(GIAds ads, String projectId)
    {
        this.ads = ads;
        this.id = projectId + "_v" + counter.incrementAndGet();
    }

    public String GetID()
    {
        return id;
    }

    public List<RewardedBidder> GetBidders()
    {
        return bidders;
    }

    public void AddBidder(RewardedBidder bidder)
    {
        bidders.add(bidder);
    }

    @Override
    public String toString()
    {
        return "AdsSlot " + id + " " + bidders.size() + " bidders";
    }
}

package com.elravo.giads.interstitial;

import com.elravo.giads.GIAds;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/** One interstitial request: its id and the bidders the integrations offer for it. */
public class AdsSlotInterstitial
{
    private static final AtomicInteger counter = new AtomicInteger();

    private final GIAds ads;
    private final String id;
    private final List<InterstitialBidder> bidders = new CopyOnWriteArrayList<>();

    public AdsSlotInterstitial(GIAds ads, String projectId)
    {
        this.ads = ads;
        this.id = projectId + "_i" + counter.incrementAndGet();
    }

    public String GetID()
    {
        return id;
    }

    public List<InterstitialBidder> GetBidders()
    {
        return bidders;
    }

    public void AddBidder(InterstitialBidder bidder)
    {
        bidders.add(bidder);
    }

    @Override
    public String toString()
    {
        return "AdsSlotInterstitial " + id + " " + bidders.size() + " bidders";
    }
}

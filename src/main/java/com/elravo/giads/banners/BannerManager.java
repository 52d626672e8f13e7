package com.elravo.giads.banners;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elravo.giads.GIAds;
import com.elravo.giads.mediators.admob.banners.AdmobBannerBidder;
import com.elravo.giservices.settings.AdsSettings;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The banner providers the integrations offer; the one named by AdsSettings.BANNER_PROVIDER makes the banners, which are
 * shown in a group at the top or bottom of the activity's content.
 */
public class BannerManager
{
    private final GIAds ads;
    private final List<AdmobBannerBidder> bidders = new CopyOnWriteArrayList<>();
    private ViewGroup group;

    public BannerManager(GIAds ads)
    {
        this.ads = ads;
    }

    public void addBidder(AdmobBannerBidder bidder)
    {
        bidders.add(bidder);
    }

    public boolean hasAvailableProvider()
    {
        return !bidders.isEmpty();
    }

    public boolean hasChosenProvider()
    {
        return chosen() != null;
    }

    private AdmobBannerBidder chosen()
    {
        for (AdmobBannerBidder bidder : bidders)
        {
            if (bidder.getNetwork().equalsIgnoreCase(AdsSettings.BANNER_PROVIDER))
            {
                return bidder;
            }
        }
        return null;
    }

    public AdsBannerDisplayer createDisplayer(Activity activity)
    {
        AdmobBannerBidder bidder = chosen();
        return bidder == null ? null : bidder.createDisplayer(activity);
    }

    /** A new group for a banner at the edge, in place of the previous one. */
    public ViewGroup createGroup(Activity activity, AdsBannerEnum gravity)
    {
        if (group != null && group.getParent() instanceof ViewGroup)
        {
            ((ViewGroup) group.getParent()).removeView(group);
        }
        group = new FrameLayout(activity);
        int vertical = gravity == AdsBannerEnum.TOP ? Gravity.TOP : Gravity.BOTTOM;
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(group, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, vertical | Gravity.CENTER_HORIZONTAL));
        return group;
    }
}

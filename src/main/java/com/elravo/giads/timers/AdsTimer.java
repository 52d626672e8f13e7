package com.elravo.giads.timers;

import android.content.Context;
import android.content.SharedPreferences;

import com.elravo.giads.GIAds;
import com.elravo.giservices.utils.GILogger;

import java.time.LocalDate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Paces the ads of each placement the game registers: the n-th show of a day (counting from 0) waits delays[n] seconds
 * (the last delay for every later show) after the previous show, the day's first show after the placements were
 * registered. The shows of each placement are counted per day and in total, and kept across starts.
 */
public class AdsTimer
{
    private static final String FILE = "gi.ads.timers";

    private final GIAds ads;
    private final Map<String, int[]> placements = new ConcurrentHashMap<>();
    private long registeredAt = System.currentTimeMillis();

    public AdsTimer(GIAds ads)
    {
        this.ads = ads;
    }

    private SharedPreferences preferences()
    {
        return ads.GetContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public void RegisterPlacement(String name, AdPlacementStrategy strategy, int[] delays)
    {
        GILogger.d("AdsTimer: RegisterPlacement " + name + " " + strategy);
        placements.put(name, delays == null ? new int[0] : delays.clone());
    }

    public void PlacementsRegistered()
    {
        registeredAt = System.currentTimeMillis();
        GILogger.d("AdsTimer: placements registered: " + placements.keySet());
    }

    public void OnSettingsUpdated()
    {
        GILogger.d("AdsTimer: settings updated, " + placements.size() + " placements");
    }

    /** True for a placement the game registered. */
    public boolean Qualify(String name)
    {
        return placements.containsKey(name);
    }

    public boolean CanShow(String name)
    {
        return Qualify(name) && GetTimeToNext(name) == 0;
    }

    /** Seconds until the placement may show its next ad. */
    public long GetTimeToNext(String name)
    {
        int[] delays = placements.get(name);
        if (delays == null || delays.length == 0)
        {
            return 0;
        }
        int today = GetTodayAmount(name);
        long last = today == 0 ? registeredAt : preferences().getLong(name + ".last", registeredAt);
        long wait = delays[Math.min(today, delays.length - 1)] * 1000L - (System.currentTimeMillis() - last);
        return wait <= 0 ? 0 : (wait + 999) / 1000;
    }

    public int GetTotalAmount(String name)
    {
        return preferences().getInt(name + ".total", 0);
    }

    public int GetTodayAmount(String name)
    {
        SharedPreferences preferences = preferences();
        return preferences.getLong(name + ".day", -1) == LocalDate.now().toEpochDay() ? preferences.getInt(name + ".today", 0) : 0;
    }

    public synchronized void Shown(String name)
    {
        preferences().edit()
                .putInt(name + ".today", GetTodayAmount(name) + 1)
                .putLong(name + ".day", LocalDate.now().toEpochDay())
                .putInt(name + ".total", GetTotalAmount(name) + 1)
                .putLong(name + ".last", System.currentTimeMillis())
                .apply();
    }
}

package com.elravo.giservices.stats;

import java.util.ArrayList;
import java.util.List;

/**
 * A statistics event: a name with attributes (texts) and metrics (numbers), built by chained
 * With calls and handed to the senders by GIServices.RecordInnerEvent.
 */
public class AdsEvent
{
    public static class Attribute
    {
        public String mName;
        public String mValue;
        /** A long value (a whole receipt or response); senders may leave it out. */
        public boolean mLong;

        public Attribute(String name, String value, boolean isLong)
        {
            mName = name;
            mValue = value;
            mLong = isLong;
        }
    }

    public static class Metric
    {
        public String mName;
        public double mValue;

        public Metric(String name, double value)
        {
            mName = name;
            mValue = value;
        }
    }

    public String mEventName;
    public List<Attribute> mAttributes = new ArrayList<>();
    public List<Metric> mMetrics = new ArrayList<>();

    public AdsEvent(String name)
    {
        mEventName = name;
    }

    // ads: an event the senders send at once (Stats flushes them after it)
    public boolean mFlush;

    public AdsEvent(String name, boolean flush)
    {
        this(name);
        mFlush = flush;
    }

    public AdsEvent With(String name, String value)
    {
        return With(name, value, false);
    }

    public AdsEvent With(String name, String value, boolean isLong)
    {
        mAttributes.add(new Attribute(name, value, isLong));
        return this;
    }

    public AdsEvent With(String name, boolean value)
    {
        return With(name, value ? "true" : "false");
    }

    public AdsEvent With(String name, int value)
    {
        mMetrics.add(new Metric(name, value));
        return this;
    }

    @Override
    public String toString()
    {
        StringBuilder result = new StringBuilder(mEventName);
        for (Attribute attribute : mAttributes)
        {
            result.append(' ').append(attribute.mName).append('=').append(attribute.mValue);
        }
        for (Metric metric : mMetrics)
        {
            result.append(' ').append(metric.mName).append('=').append(metric.mValue);
        }
        return result.toString();
    }
}

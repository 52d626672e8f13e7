package com.elravo.giservices.stats;

/** A destination of statistics events (an analytics service), registered with Stats. */
public abstract class StatsSender
{
    protected final String mName;

    public StatsSender(String name)
    {
        mName = name;
    }

    public String GetName()
    {
        return mName;
    }

    public void SendEvent(String name, AdsEvent event)
    {
    }

    public void Flush()
    {
    }
}

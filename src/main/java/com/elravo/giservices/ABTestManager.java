package com.elravo.giservices;

/**
 * The A/B test group of this player, sent with the settings request while a test is enabled.
 * Nothing in this program enrols the player in a test, so it stays disabled.
 */
public class ABTestManager
{
    private final boolean mEnabled = false;
    private final String mParams = "{}";
    private final String mTags = "";

    public boolean GetABTestEnabled()
    {
        return mEnabled;
    }

    /** The test's parameters as a JSON object text. */
    public String GetABTestParams()
    {
        return mParams;
    }

    public String GetABTestTags()
    {
        return mTags;
    }
}

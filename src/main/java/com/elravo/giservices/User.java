package com.elravo.giservices;

/**
 * The player as the GI servers know them: the user id sent with settings requests and purchase
 * validations, and the attribution id (AFID), which nothing in this program knows, so it is empty.
 */
public class User
{
    private final String mUserID;
    private final String mAFID = "";

    public User(String userID)
    {
        mUserID = userID;
    }

    public String GetUserID()
    {
        return mUserID;
    }

    public String GetAFID()
    {
        return mAFID;
    }
}

package com.elravo.giservices.utils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class GIUtils
{
    /** URL-encodes a value for a query string or a form body (UTF-8). */
    public static String Encode(String value)
    {
        try
        {
            return URLEncoder.encode(value, "UTF-8");
        }
        catch (Exception e)
        {
            GILogger.e("GIUtils: Encode: " + e.getMessage());
            return "";
        }
    }

    /** Lower-case hex MD5 of the UTF-8 bytes of the text. */
    public static String GetMD5Hash(String text)
    {
        try
        {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder result = new StringBuilder();
            for (byte b : digest)
            {
                result.append(String.format("%02x", b & 0xff));
            }
            return result.toString();
        }
        catch (Exception e)
        {
            GILogger.e("GIUtils: GetMD5Hash: " + e.getMessage());
            return "";
        }
    }
}

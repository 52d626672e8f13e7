package com.elravo.giservices.utils;

public interface GIHTTPListener
{
    void OnError(String error);

    void OnSuccess(String result);
}

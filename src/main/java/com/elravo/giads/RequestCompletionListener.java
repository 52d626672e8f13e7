package com.elravo.giads;

/** Told when a displayer has (or has failed to get) its ad ready to show. */
public interface RequestCompletionListener
{
    void OnRequestCompleted();

    void OnRequestFailed(String reason);
}

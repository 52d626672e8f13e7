package com.elravo.giservices.utils;

/**
 * The queue through which ad networks download their creatives (GIServices.GetDownloadQueue). No network in this
 * program downloads any, so the queue has no members.
 */
public class GIDownloadQueue
{
}

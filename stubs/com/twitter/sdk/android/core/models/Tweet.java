// Stand-in for com.twitter.sdk.android.core.models.Tweet of the Twitter Kit (not served by any registry): the answer
// type of the statuses requests; the project reads none of its fields.
package com.twitter.sdk.android.core.models;

public class Tweet {
}

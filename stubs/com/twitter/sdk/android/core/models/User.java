// Stand-in for com.twitter.sdk.android.core.models.User of the Twitter Kit (not served by any registry): the answer
// type of the friendships request; the project reads none of its fields.
package com.twitter.sdk.android.core.models;

public class User {
}

/*
 * Builds VKUser lists from raw VK responses and converts them to ArraySocialUserData. The two
 * parsers handle two reply shapes: in one the users sit under response.items, in the other
 * response is itself the array. A parse error is logged, and the method returns whatever users
 * were added before it.
 */
package com.elravo.thetribezcastlez.vk;

import android.util.Log;

import com.elravo.thetribezcastlez.swig.ArraySocialUserData;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class VKUsersList extends ArrayList<VKUser> {

  private static final String TAG = "VKUsersList";

  public static VKUsersList fromFriendsResponse(VKResponse response) {
    VKUsersList result = new VKUsersList();

    // On a JSONException the partly filled list is returned, never null. For example, if the entry
    // at index 3 is bad, entries 0 to 2 remain and any later ones are dropped.
    try {
      JSONObject reply = new JSONObject(response.responseString);
      JSONArray userData = reply.getJSONObject("response").getJSONArray("items");
      for (int i = 0; i < userData.length(); ++i) {
        JSONObject friend = userData.getJSONObject(i);
        VKUser user = new VKUser(friend);
        result.add(user);
      }
    } catch (JSONException e) {
      Log.e(TAG, "unable to parse friend data: "+response.responseString);
      e.printStackTrace();
    }

    return result;
  }

  public static VKUsersList fromUsersGetResponse(VKResponse response) {
    VKUsersList result = new VKUsersList();

    try {
      JSONObject reply = new JSONObject(response.responseString);
      // Here the response value is the user array itself, with no items wrapper as in
      // fromFriendsResponse.
      JSONArray userData = reply.getJSONArray("response");
      for (int i = 0; i < userData.length(); ++i) {
        JSONObject friend = userData.getJSONObject(i);
        VKUser user = new VKUser(friend);
        result.add(user);
      }
    } catch (JSONException e) {
      Log.e(TAG, "unable to parse friend data: "+response.responseString);
      e.printStackTrace();
    }

    return result;
  }
  
  public ArraySocialUserData toNative(){
    ArraySocialUserData result = new ArraySocialUserData();
    // Reserve is called with the final count before one converted SocialUserData is appended per
    // user, in list order.
    result.Reserve(this.size());
    
    for(VKUser user : this)
      result.Append(user.toNative());
    
    return result;
  }

}

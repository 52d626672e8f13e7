/*
 * Holds a VK user's id, full name and photo URL parsed from a JSON object. Equality and hashing
 * use only the id, and toNative copies the fields into a SocialUserData.
 */
package com.elravo.thetribezcastlez.vk;

import com.elravo.thetribezcastlez.swig.SocialUserData;

import org.json.JSONException;
import org.json.JSONObject;

public class VKUser {
	public static final String DEFAULT_PHOTO = "http://vk.com/images/camera_b.gif";

	public String id = "";
	public String name = "";
	public String photo =  "";
	
	public VKUser() {}
	
	/**
	 * Throws JSONException if id, first_name, last_name or photo_max is missing. For example,
	 * first_name "Ann" and last_name "Lee" give the name "Ann Lee".
	 */
	public VKUser(JSONObject vkUserData) throws JSONException {
		id = vkUserData.getString("id");
		name = String.format(
				"%s %s",
				vkUserData.getString("first_name"),
				vkUserData.getString("last_name")
		);
		photo = vkUserData.getString("photo_max");
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		VKUser other = (VKUser) obj;
		return id.equals(other.id);
	}
	
	public SocialUserData toNative(){
		SocialUserData result = new SocialUserData();
		result.setId(id);
		result.setName(name);
		// A photo equal to DEFAULT_PHOTO is left out, so that user's SocialUserData gets no
		// picture URL at all.
		if (!photo.equals(DEFAULT_PHOTO)) {
			result.setPictureUrl(photo);
		}
		return result;
	}
	
}

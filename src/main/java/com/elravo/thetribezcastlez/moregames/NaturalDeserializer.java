package com.elravo.thetribezcastlez.moregames;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.internal.StringMap;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

/**
 * Turns JSON into plain Java values: strings, booleans, numbers as Double, arrays as ArrayList and
 * objects as StringMap, the same values gson's own Object adapter gives and MoreGamesController reads.
 */
public class NaturalDeserializer implements JsonDeserializer<Object> {

	@Override
	public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		if (json == null || json.isJsonNull()) {
			return null;
		}
		if (json.isJsonPrimitive()) {
			JsonPrimitive primitive = json.getAsJsonPrimitive();
			if (primitive.isBoolean()) {
				return primitive.getAsBoolean();
			}
			if (primitive.isNumber()) {
				return primitive.getAsDouble();
			}
			return primitive.getAsString();
		}
		if (json.isJsonArray()) {
			JsonArray array = json.getAsJsonArray();
			ArrayList<Object> list = new ArrayList<Object>(array.size());
			for (JsonElement element : array) {
				list.add(deserialize(element, typeOfT, context));
			}
			return list;
		}
		JsonObject object = json.getAsJsonObject();
		StringMap<Object> map = new StringMap<Object>();
		for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
			map.put(entry.getKey(), deserialize(entry.getValue(), typeOfT, context));
		}
		return map;
	}
}

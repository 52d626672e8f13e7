/*
 * Query parameter with no setters; a null name is rejected, while a null value is stored as the
 * text "null", so it is sent as name=null.
 */
package com.elravo.fzmobile.task;

public class NameValuePair {
	private String name;
	private String value;
	
	public NameValuePair (String name, String value) {
		if ( name == null ) {
    		throw new NullPointerException("name must not be null");
		}
		if ( value == null ) {
			value = "null";
		}
		this.name = name;
		this.value = value;
	}
	
	public String getName () {
		return name;
	}
	
	public String getValue() {
		return value;
	}
}

/*
 * Supplies defaults for providers: the production host URI, no custom GCM sender id, and GCM
 * enabled.
 */
package com.elravo.fzmobile.service;

import com.elravo.fzmobile.Constants;

import java.net.URI;

public abstract class GameValuesProviderBase implements GameValuesProvider{
	
	public URI getHost(){
		return Constants.HOST_URI_PRODUCTION;				
	};		
	
	public String getCustomGcmSenderID(){
		return null;
	};	
	
	public boolean isGcmEnabled(){
		return true;
	};
}

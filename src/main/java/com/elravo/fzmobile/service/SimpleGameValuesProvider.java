package com.elravo.fzmobile.service;

import java.net.URI;
import java.net.URISyntaxException;

public class SimpleGameValuesProvider extends GameValuesProviderBase{
	
	private String host;
	private String consumerKey;
	private String consumerSecret;
	private String gameVersion;
	private String playerLevel;
	private String supportId;
	
	public SimpleGameValuesProvider(String consumerKey, String consumerSecret, String host, String gameVersion, String playerLevel, String supportId) {	
		this.consumerKey=consumerKey;
		this.consumerSecret=consumerSecret;
		this.host=host;
		this.gameVersion=gameVersion;
		this.playerLevel=playerLevel;
		this.supportId=supportId;
	}	
	
	@Override
	public String getConsumerKey() {		
		return consumerKey;
	}

	@Override
	public String getConsumerSecret() {
		return consumerSecret;
	}

	@Override
	public String getGameVersion() {		
		return gameVersion;
	}
	
	@Override
	public URI getHost(){
		// The stored string is parsed on every call. A malformed host throws IllegalArgumentException
		// carrying the parse error. A null host makes the URI constructor throw NullPointerException, which is
		// not caught here.
		try {
			return new URI(host);
		} catch (URISyntaxException e) {			
			throw new IllegalArgumentException("Invalid host: " + host, e);
		}		
	}

	@Override
	public String getPlayerLevel() {		
		return playerLevel;
	}

	@Override
	public String getSupportId() {
		return supportId;
	}
}

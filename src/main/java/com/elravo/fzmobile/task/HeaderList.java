/*
 * A list of HttpHeader entries whose setHeaders and addHeader reject a null argument; HttpManager
 * reads it through getHeaders, which returns the list itself rather than a copy.
 */
package com.elravo.fzmobile.task;

import java.util.ArrayList;
import java.util.List;

public class HeaderList extends ArrayList<HttpHeader> {

	private static final long serialVersionUID = -8487150235633126500L;
	
	public void setHeaders (List<HttpHeader> headers) {
		if ( headers == null ) {
    		throw new NullPointerException("headers must not be null");
		}
		// Replaces the current headers instead of appending to them.
		this.clear();
		this.addAll(headers);
	}

	public void addHeader(HttpHeader header) {
		if ( header == null ) {
    		throw new NullPointerException("header must not be null");
		}
		this.add(header);
	}
	
	/* package */ List<HttpHeader> getHeaders() {
		return this;
	}
}

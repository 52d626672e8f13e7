package com.elravo.fzmobile.task;

/**
 * OK covers every 2xx code. HttpManager sets each status.
 */
public enum ResultStatus {
	/** completed without errors */
	OK, 
	/** completed with an HTTP error status */
	HTTP_ERROR,
	/** failed because of network errors (host unreachable or not found, I/O error, etc) */
	NETWORK_ERROR,
	/** unexpected exception occurred */
    UNEXPECTED_ERROR
}

/*
 * Declares accessors for a public key string and a salt byte array.
 */
package com.renrolin.billing.utils;

public interface IConfiguration {
	String getPublicKey();

	byte[] getObfuscationSalt();

}

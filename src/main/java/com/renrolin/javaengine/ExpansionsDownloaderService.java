/*
 * Supplies the expansion-file downloader with the public key and salt from the application's
 * configuration, returning null for both while no configuration is set. It names
 * SampleAlarmReceiver as its alarm receiver.
 */
package com.renrolin.javaengine;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class ExpansionsDownloaderService extends DownloaderService {
	@Override
	public String getPublicKey() {
		if (GameApplication.getInstance().configuration == null) {
			return null;
		} else {
			return GameApplication.getInstance().configuration.getPublicKey();
		}
	}

	@Override
	public byte[] getSALT() {
		if (GameApplication.getInstance().configuration == null) {
			return null;
		} else {
			return GameApplication.getInstance().configuration.getObfuscationSalt(); 
		}
	}

	@Override
	public String getAlarmReceiverClassName() {
		return SampleAlarmReceiver.class.getName();
	}
}

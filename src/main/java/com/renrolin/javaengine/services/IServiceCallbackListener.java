/*
 * Receives the result code and data that a command reported for a request id.
 */
package com.renrolin.javaengine.services;

import android.content.Intent;
import android.os.Bundle;

public interface IServiceCallbackListener
{
	void onServiceCallback(int requestId, Intent intent, int resultCode, Bundle data);
}

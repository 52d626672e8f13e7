/*
 * Contract for analytics events: a readable description plus a send action that reports the event.
 */
package com.elravo.thetribezcastlez.analytics.d2d;

public interface Dev2DevEvent
{
    public String toString();
    public void send();
}

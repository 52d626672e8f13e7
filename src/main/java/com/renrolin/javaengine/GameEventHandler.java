/*
 * Keeps a process-wide registry that maps each event name to a queue of listeners, and forwards
 * posted events to the service layer. addEventListener creates one entry per name the first time a
 * listener is added for it. postEvent does not call those listeners. It hops onto the app's UI
 * thread and hands the name and Bundle to the service task manager. processEvents is the delivery
 * path: it calls each listener registered under a name, in order of addition. Both the registry
 * and each listener list are concurrent queues, so iterating while another thread modifies them
 * does not throw.
 */
package com.renrolin.javaengine;

import android.os.Bundle;

import com.renrolin.billing.utils.Logger;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

public class GameEventHandler
{
	/**
	 * addEventListener keeps names unique here, and entries are never removed, so a name's entry
	 * stays, possibly empty, after its listeners go.
	 */
	private ConcurrentLinkedQueue<EventMapEntry> m_eventMap;
	
	/**
	 * The holder class is initialised on the first getInstance call, and class initialisation
	 * guarantees the single instance is built exactly once across threads.
	 */
	private static class GameEventHandlerHolder
	{
		private static final GameEventHandler instance = new GameEventHandler();
	}
	
	public static GameEventHandler getInstance()
	{
		return GameEventHandlerHolder.instance;
	}
	
	private GameEventHandler()
	{
		m_eventMap = new ConcurrentLinkedQueue<EventMapEntry>();
	}

	/**
	 * Synchronized so two threads adding under a new name cannot both miss the lookup and create
	 * duplicate entries; re-adding a listener already under that name does nothing.
	 */
	public synchronized void addEventListener(EventListener listener, String eventName)
	{
		Iterator<EventMapEntry> it = m_eventMap.iterator();
		EventMapEntry entry = null;
		while (it.hasNext())
		{
			EventMapEntry t = it.next();
			if (t.eventName.equals(eventName))
			{
				if (t.listeners.contains(listener)) return;
				t.listeners.add(listener);
				return;
			}
		}

		entry = new EventMapEntry();
		entry.eventName = eventName;
		entry.listeners.add(listener);
		m_eventMap.add(entry);
	}
	
	/**
	 * Removes the listener from every event name at once; the entries themselves remain.
	 */
	public void removeEventListener(EventListener listener)
	{
		Iterator<EventMapEntry> it = m_eventMap.iterator();
		while (it.hasNext())
		{
			EventMapEntry entry = it.next();
			entry.listeners.remove(listener);
		}
	}
	
	public void removeEventListener(EventListener listener, String eventName)
	{
		Iterator<EventMapEntry> it = m_eventMap.iterator();
		while (it.hasNext())
		{
			EventMapEntry entry = it.next();
			if (entry.eventName.equals(eventName))
			{
				entry.listeners.remove(listener);
			}
		}
	}
	
	/**
	 * Empties every listener queue but keeps the entries, so later adds reuse them.
	 */
	public void removeAllListeners()
	{
		Iterator<EventMapEntry> it = m_eventMap.iterator();
		while (it.hasNext())
		{
			EventMapEntry entry = it.next();
			Iterator<EventListener> itListeners = entry.listeners.iterator();
			while (itListeners.hasNext())
			{
				itListeners.next();
				itListeners.remove();
			}
		}
	}

	/**
	 * Any exception while getting the app or scheduling is printed and swallowed, so the caller
	 * gets no failure signal.
	 */
	public synchronized void postEvent(final String eventName, final Bundle userData)
	{
		Logger.e("GameEventHandler", "start postEvent: " + eventName);
		try
		{
			GameApplication.getInstance().getApp().runOnUiThread(new Runnable()
			{
				public void run()
				{
					Logger.e("GameEventHandler", "send to service Event: " + eventName);
					GameApplication.getInstance().getServiceTaskManager().postEvent(eventName, userData);
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public synchronized void postEvent(final String eventName)
	{
		postEvent(eventName, null);
	}

	/**
	 * Listeners run on the calling thread; an unknown name calls nothing, and the loop stops at
	 * the first match because names are unique.
	 */
	public void processEvents(String eventName, Bundle userData)
	{
		Iterator<EventMapEntry> it = m_eventMap.iterator();
		while (it.hasNext())
		{
			EventMapEntry t = it.next();
			if (!t.eventName.equals(eventName)) continue;

			Iterator<EventListener> itListeners = t.listeners.iterator();
			while (itListeners.hasNext())
			{
				itListeners.next().EventOccured(eventName, userData);
			}
			break;
		}
	}

	public class EventMapEntry
	{
		public String eventName = "";
		public ConcurrentLinkedQueue<EventListener> listeners;

		public EventMapEntry()
		{
			listeners = new ConcurrentLinkedQueue<EventListener>();
		}
	}
}

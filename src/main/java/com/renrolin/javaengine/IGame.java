/*
 * Contract for a game object that exposes its event registry.
 */
package com.renrolin.javaengine;

public interface IGame
{
	public GameEventHandler getEvents();
}

/*
 * Translates Android key events from a GameView into engine key codes and queues them on the
 * rendering thread. Back, Enter, Delete and Menu map to engine codes 27, 13, 8 and
 * SYSTEM_KEY_HOME. Other keys send code 0 with their Unicode character. Key down sends only
 * KeyDown; key up sends KeyUp, then KeyChar.
 */
package com.renrolin.javaengine;

import android.view.KeyEvent;
import android.view.View;

public class KeyListener implements View.OnKeyListener
{

	private GameView m_SurfaceView;
	final private int IK_Unknown = 0;
	final private int IK_Backspace = 8;
	final private int IK_Return = 13;
	final private int IK_Escape = 27;
	final private int SYSTEM_KEY_HOME = 1073741906;

	public KeyListener(GameView view)
	{
		m_SurfaceView = view;
	}

	public boolean onKey(View v, int keyCode, KeyEvent event)
	{

		// Returning false lets Android's default handling deal with repeated-key batches.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
		{
			return false;
		}
		char keyChar = (char) event.getUnicodeChar();
		int codeKey = IK_Unknown;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			keyChar = (char) IK_Escape;
			codeKey = IK_Escape;
		}
		else if (keyCode == KeyEvent.KEYCODE_ENTER)
		{
			keyChar = (char) IK_Unknown;
			codeKey = IK_Return;
		}
		else if (keyCode == KeyEvent.KEYCODE_DEL)
		{
			keyChar = (char) IK_Unknown;
			codeKey = IK_Backspace;
		}
		else if (keyCode == KeyEvent.KEYCODE_HOME)
		{
			return false; // Do nothing, handled by the system
		}
		else if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			keyChar = (char) IK_Unknown;
			codeKey = SYSTEM_KEY_HOME;
		}
		else if (keyCode == KeyEvent.KEYCODE_SEARCH)
		{
			return true; // Consumed without passing it to the game
		}

		// Final copies so the anonymous Runnables below can capture them.
		final int _codeKey = codeKey;
		final char _codeChar = keyChar;

		if (event.getAction() == KeyEvent.ACTION_DOWN)
		{
			m_SurfaceView.queueEvent(new Runnable()
			{
				// This method will be called on the rendering
				// thread:
				public void run()
				{
					GameView.KeyDown(_codeKey);
				}
			});

		}
		if (event.getAction() == KeyEvent.ACTION_UP)
		{
			m_SurfaceView.queueEvent(new Runnable()
			{
				// This method will be called on the rendering
				// thread:
				public void run()
				{
					GameView.KeyUp(_codeKey);
					GameView.KeyChar(_codeChar);
				}
			});
		}
		// Consumes every remaining action, including ones that queued nothing.
		return true;
	}

}

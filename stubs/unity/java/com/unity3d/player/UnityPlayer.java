package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's UnityPlayer, which the engine supplies at run time. It is not
 * part of the SDK and is left out of its jar. It holds the game's current activity and prints
 * each message sent to the game as one line on standard output, so a run shows what the Unity
 * game would receive.
 */
public class UnityPlayer {

	/** The activity that runs the Unity game */
	public static Activity currentActivity;

	/**
	 * Sends a message to a method of a game object of the Unity scene
	 * @param gameObject - Name of the game object
	 * @param methodName - Name of its method
	 * @param message - Argument of the method
	 */
	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		System.out.println(gameObject + "." + methodName + " " + message);
	}
}

/*
 * Declares a contract that exposes a user id and a landSystems action.
 */
package com.ixretec.dreamtime;

public interface NotLandListener {
	public int getUserId();
	public void landSystems();
}

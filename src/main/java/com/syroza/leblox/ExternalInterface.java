package com.syroza.leblox;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Unity -> Java bridge (the Java side of the scene's "ExternalInterface" object). The scene hands
 * each of its messages ("LevelLoaded", "BloxData-...") to sendMessage from its own thread, and the
 * editors receive them as Strings with @Subscribe on getCurrentBus().
 */
public class ExternalInterface {
	// Unity posts from its own thread, so the bus must accept any thread.
	private final Bus currentBus = new Bus(ThreadEnforcer.ANY);

	public Bus getCurrentBus() {
		return currentBus;
	}

	public void sendMessage(String message) {
		currentBus.post(message);
	}
}

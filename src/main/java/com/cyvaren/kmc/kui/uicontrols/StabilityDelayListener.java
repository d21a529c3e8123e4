/*
 * Callback for each stable reading and for the reading that ends stability.
 */
package com.cyvaren.kmc.kui.uicontrols;

interface StabilityDelayListener {
	void onStabilityDelay(StabilityDelayEvent event);
}

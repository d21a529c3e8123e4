package com.cyvaren.kmc.kui.uicontrols;

import java.util.EventObject;

/** A reading while the device is stable, or the reading that ends its stability. */
class StabilityDelayEvent extends EventObject {
	StabilityDelayEvent(LevelManager source) {
		super(source);
	}
}

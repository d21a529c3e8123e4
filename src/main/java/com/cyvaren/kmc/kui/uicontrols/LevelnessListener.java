/*
 * Callback for the tilt from every LevelManager sensor reading.
 */
package com.cyvaren.kmc.kui.uicontrols;

public interface LevelnessListener {
	void onLevelness(LevelnessEvent event);
}

/*
 * Defines what plugins implement: receive forwarded activity results and initialise with two
 * native pointers.
 */
package com.garvavex.sprat;

import android.content.Intent;

public interface SpPluginInterface {
	public void onActivityResult(int requestCode, int resultCode, Intent data);
	public void initPlugins(long graphicPointer, long rootScenePointer);
}

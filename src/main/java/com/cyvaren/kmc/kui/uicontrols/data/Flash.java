package com.cyvaren.kmc.kui.uicontrols.data;

/** The camera's flash mode for the photo. */
public enum Flash {
	OFF, ON, AUTO
}

package com.cyvaren.kmc.kui.uicontrols.data;

/** The guide line drawn over the preview: none, along the long side, or across it. */
public enum GuidingLine {
	OFF, LANDSCAPE, PORTRAIT
}

/*
 * Plain value holder for an x and y offset and a colour.
 */
package com.quavarel;

/**
 * One coloured layer that Font draws under or over a glyph, moved by an offset.
 */
class Effect {
	int offsetX;
	int offsetY;
	int color;
}

/*
 * Stand-in for the shape types of the LanSo box renderer (com.lansosdk.box; its compiled part isn't
 * served), as BitmapSprite names them.
 */
package com.lansosdk.box;

public enum ShapeType {
	RECTANGLE
}

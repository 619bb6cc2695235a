/*
 * Stand-in for the 2D shape of the LanSo box renderer (com.lansosdk.box; its compiled GL part isn't
 * served), as BitmapSprite builds it.
 */
package com.lansosdk.box;

public class Shape2d {

	public Shape2d(ShapeType type) {
	}
}

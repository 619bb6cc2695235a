/*
 * Stand-in for the shader program types of the LanSo box renderer (com.lansosdk.box; its compiled
 * part isn't served). TEXTURE_2D draws a texture as it is.
 */
package com.lansosdk.box;

public enum ProgramType {
	TEXTURE_2D
}

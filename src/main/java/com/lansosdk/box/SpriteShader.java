/*
 * Declares the native entry points that build or switch a shader program, return handles inside it
 * for position, texture coordinates, two matrices and the alpha and color channels, and release
 * it. All take an int program id except switchFilterShader, which takes vertex source.
 */
package com.lansosdk.box;

/**
 * Sprite所用Shader的native接口, 用于创建program和获取各个handler.
 */
public class SpriteShader {
    public static native int switchFilterShader(String vertex);
    public static native int createProgramHandler(int mProgram);
    public static native int getPostion(int mProgram);
    public static native int getTexCoord(int mProgram);
    public static native int getPMatrix(int mProgram);
    public static native int getTMatrix(int mProgram);
    public static native int getAlphaHandler(int mProgram);
    
    public static native int getRedHandler(int mProgram);
    public static native int getGreenHandler(int mProgram);
    public static native int getBlueHandler(int mProgram);
    
    public static native void releaseProgramHandler(int mProgram);


}

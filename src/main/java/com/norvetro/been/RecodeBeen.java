/*
 * Serializable holder for one face record: a face bitmap, a hair string, landmark points, an
 * STMobile106 result, face centre and width, a file path, an index and a camera value. Each field
 * is set and read through a plain accessor with no checks or copying, so values stay exactly as
 * the caller gave them.
 */
package com.norvetro.been;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.sensetime.stmobileapi.STMobile106;

import java.io.Serializable;

public class RecodeBeen implements Serializable {

    private Bitmap face_bt;
    private String hair_bt;
    /**
     * The setter keeps the caller's array reference and the getter returns that same reference, so
     * a change made to the array through either side shows in both.
     */
    private PointF[] faces_points;
    private STMobile106 stmoblie106_r;
    /**
     * These ints read as 0 until their setters are called.
     */
    private int centerx, centery, facewidth;
    private String face_path;
    /**
     * Reached through getindex and setindex rather than through accessors named after the field.
     */
    private int mindex;
    private int camera;

    public Bitmap getFace_bt() {
        return face_bt;
    }

    public void setFace_bt(Bitmap face_bt) {
        this.face_bt = face_bt;
    }

    public PointF[] getFaces_points() {
        return faces_points;
    }

    public void setFaces_points(PointF[] faces_points) {
        this.faces_points = faces_points;
    }

    public STMobile106 getStmoblie106_r() {
        return stmoblie106_r;
    }

    public void setStmoblie106_r(STMobile106 stmoblie106_r) {
        this.stmoblie106_r = stmoblie106_r;
    }

    public int getCenterx() {
        return centerx;
    }

    public void setCenterx(int centerx) {
        this.centerx = centerx;
    }

    public int getCentery() {
        return centery;
    }

    public void setCentery(int centery) {
        this.centery = centery;
    }

    public int getFacewidth() {
        return facewidth;
    }

    public void setFacewidth(int facewidth) {
        this.facewidth = facewidth;
    }

    public String getHair_bt() {
        return hair_bt;
    }

    public void setHair_bt(String hair_bt) {
        this.hair_bt = hair_bt;
    }

    public String getFace_path() {
        return face_path;
    }

    public void setFace_path(String face_path) {
        this.face_path = face_path;
    }

    public int getindex() {
        return mindex;
    }

    public void setindex(int index) {
        this.mindex = index;
    }

    public int getCamera() {
        return camera;
    }

    public void setCamera(int camera) {
        this.camera = camera;
    }
}

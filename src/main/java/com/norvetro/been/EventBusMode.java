/*
 * Carries one event through greenrobot EventBus: the int type picks the meaning, listed in the
 * class comment, and only the fields that event needs are set, while the rest keep the Java
 * defaults of 0, false or null. MainActivity posts type 6 with main_camera set to a
 * Camera.CameraInfo facing constant. The array and STMobile106 fields are stored by reference, so
 * a subscriber sees the same objects the poster set.
 */
package com.norvetro.been;

import android.graphics.PointF;

import com.sensetime.stmobileapi.STMobile106;

/**
 * EventBus 事件. type: 1 编辑模式, 2 有选中项, 3 已删除, 5 帧数据, 6 切换摄像头, 7 影片已缓存
 */
public class EventBusMode {

	/**
	 * Picks which of the other fields are meaningful; subscribers switch on it.
	 */
	private int type;
	private boolean istrue;
	private String upload_id;
	private String type_id;
	private int main_camera;
	private int mIndex;
	private int mCamera;
	/**
	 * The setter keeps the caller's array itself, so the poster must not reuse that buffer while
	 * subscribers still read it.
	 */
	private byte[] nv21_data;
	private PointF[] faces_points;
	private STMobile106 stmoblie106_r;

	public EventBusMode() {
	}

	public EventBusMode(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean getIstrue() {
		return istrue;
	}

	public void setIstrue(boolean istrue) {
		this.istrue = istrue;
	}

	public String getUpload_id() {
		return upload_id;
	}

	public void setUpload_id(String upload_id) {
		this.upload_id = upload_id;
	}

	public String getType_id() {
		return type_id;
	}

	public void setType_id(String type_id) {
		this.type_id = type_id;
	}

	public int getMain_camera() {
		return main_camera;
	}

	public void setMain_camera(int main_camera) {
		this.main_camera = main_camera;
	}

	public int getmIndex() {
		return mIndex;
	}

	public void setmIndex(int mIndex) {
		this.mIndex = mIndex;
	}

	public int getmCamera() {
		return mCamera;
	}

	public void setmCamera(int mCamera) {
		this.mCamera = mCamera;
	}

	public byte[] getNv21_data() {
		return nv21_data;
	}

	public void setNv21_data(byte[] nv21_data) {
		this.nv21_data = nv21_data;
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
}

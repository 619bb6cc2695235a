/*
 * Draws a bitmap as a textured rectangle with an orthographic projection sized to width by height.
 * init builds the Sprite2d, shader and texture, sets a default square scale centred in the view,
 * and then signals waitInit. Position, rotation, scale and colour setters act on objects created
 * in init, so the transform setters and getters need init to have run. draw renders only while the
 * sprite is visible and not marked for release.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.Matrix;
import android.view.View;

/**
 * 本类是将bitmap加入到画面上的精灵.
 */
public class BitmapSprite implements ISprite{

	
	/**
	 * Rectangle geometry handed to the Sprite2d in init.
	 */
	private final Shape2d shape = new Shape2d(ShapeType.RECTANGLE);

	
	/**
	 * Null until init runs with a non-null bitmap.
	 */
	private Sprite2d transform;
	
	/**保存matrix*/
	private float[] matrix = new float[16];
	
	private ShaderProgram colorEffect;
	private final Bitmap bitmap;

	/**
	 * The bitmap's own size, used to derive scale; width and height are the view size used for the
	 * projection.
	 */
	private final int bitmapWidth;
	private final int bitmapHeight;
	private final int width;
	private final int height;
	
	private int textureId;
	/**
	 * Wraps the bitmap texture so getVideoTexture has something to return.
	 */
	private SurfaceTexture surfaceTexture;

	
	/**
	 * Together with initLock, forms the handshake between init and waitInit.
	 */
	private volatile boolean initialized = false;
	private final Object initLock = new Object();
	/**
	 * Projection, scale and position are set only on the first init, although the texture is
	 * created on every call.
	 */
	private boolean configured=false;
	
	private String logId=null;
	/**
	 * Only View.VISIBLE or View.INVISIBLE is ever stored.
	 */
	private int visibility=View.VISIBLE;  //0表示显示,4表示不显示.
	
	private boolean willRelease=false;  //准备这个Sprite要被释放掉

	
	public BitmapSprite(Bitmap bitmap, int width, int height) {
		this.bitmap = bitmap;
		
		bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();

		this.width = width;
		this.height = height;
	}

	@Override
	public boolean awaitFrameAvailable() {
		return true;
	}

	@Override
	public void draw() {
		// Once willRelease is set, draw does nothing even while visible.
		if(!willRelease){
			if(visibility==View.VISIBLE){
				transform.draw(colorEffect, matrix);
			}
		}
	}

	@Override
	public boolean getFrameAvailable() {
		return true;
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public String getLogID() {
		return logId;
	}

	@Override
	public float getPositionX() {
		return transform.getPositionX();
	}

	@Override
	public float getPositionY() {
		return transform.getPositionY();
	}

	@Override
	public float getRotation() {
		return transform.getRotation();
	}

	@Override
	public float getScaleX() {
		return transform.getScaleX();
	}

	@Override
	public float getScaleY() {
		return transform.getScaleY();
	}

	@Override
	public SurfaceTexture getVideoTexture() {
		return surfaceTexture;
	}

	@Override
	public int getVisibility() {
		return visibility;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int init() { //Sprite初始化和配置是在一起的.
		//1; set the texture;
		if(bitmap!=null){
			transform = new Sprite2d(shape);
			colorEffect = new ShaderProgram(ProgramType.TEXTURE_2D);
			// Uploads the bitmap as a texture, and the Sprite2d draws with that id.
			textureId = BaseSurfaceTexture.initTexture(bitmap);
			
			transform.setColor(0.9f, 0.1f, 0.1f);
			transform.setTexture(textureId);
			surfaceTexture = new SurfaceTexture(textureId);
		}
		
		//2;配置sprite.
		if (width > 0 && height > 0 && configured==false) {
			
	         // set matrix for camera;
	        Matrix.orthoM(matrix, 0, 0, width, 0, height, -1, 1);
	            
	        
	        transform.setColor(0.9f,0.1f,0.1f); // set default be red;
	        
	        // Example: a 640x480 bitmap gets a 480x480 square, centred at (360, 640) in a 720x1280
	        // view.
	        int scaleSize = Math.min(bitmapWidth, bitmapHeight); //get the min len of bitmap;
	        transform.setScale(scaleSize,scaleSize);
	        
	        transform.setPosition(width/2f, height/2f);
	        configured = true;
	        
		}
		// notify wakes a thread blocked in waitInit.
		synchronized (initLock) {
			initialized = true;
			initLock.notify();
		}
		return 0;
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public boolean isWillRelease() {
		return willRelease;
	}

	@Override
	public void release() {
		if(colorEffect!=null){
			colorEffect.release();
			colorEffect=null;
		}
	}

	@Override
	public void setAlphaPercent(int percent) {
		if(colorEffect!=null){
			// Percent maps to a 0 to 1 factor, so 50 gives 0.5; before init, the call is ignored.
			colorEffect.setAlpha(percent/100f);
		}
			
	}

	@Override
	public void setBluePercent(int percent) {
		if(colorEffect!=null){
			colorEffect.setBlue(percent/100f);
		}
			
	}

	@Override
	public void setGreenPercent(int percent) {
		if(colorEffect!=null){
			colorEffect.setGreen(percent/100f);
		}
		
			
	}

	@Override
	public void setLogID(String id) {
		logId=id;
	}

	
	/**
	 * 设置当前bitmap的位置坐标,
	 * 要转换到当前GL坐标上去.
	 * 
	 * 而不是输入的DISPLAY坐标. 
	 */
	@Override
	public void setPosition(float x, float y) {
		// The projection puts y = 0 at the bottom, so display y is flipped; in a view 1280 high, y
		// = 100 becomes 1180.
		y = height-y; //高度减掉当前y的位置.
		transform.setPosition(x, y);
	}

	@Override
	public void setRedPercent(int percent) {
		if(colorEffect!=null){
			colorEffect.setRed(percent/100f);
		}
			
	}

	@Override
	public void setRotate(float angle) {
		transform.setRotation(angle);
	}

	@Override
	public void setScale(float factor) {
		
		// Keeps the bitmap's aspect ratio, unlike init's square; factor 0.5 on 640x480 gives
		// 320x240.
		float width = bitmapWidth*factor;
		float height = bitmapHeight*factor;
		transform.setScale(width,height);
	}

	@Override
	public void setViewPort(int w, int h) {
	}

	@Override
	public void setVisibility(int vis) {
		// Any other value, such as View.GONE, is stored as VISIBLE.
		if(vis==View.VISIBLE || vis==View.INVISIBLE){
			visibility=vis;
		}else{
			visibility =View.VISIBLE;
		}
	}
	@Override
	public void setWillRelease() {
		synchronized (this) {
			willRelease=true;
		}
	}
	@Override
	public void updateTexImage() {
	}
	@Override
	public void waitInit() {
		synchronized (initLock) {
			// The loop re-checks after spurious wakeups, and an interrupt is swallowed so waiting
			// continues.
			while (!initialized) {
				try {
					initLock.wait();
				} catch (InterruptedException e) {
					
				}
			}
		}
		
	}
}

package com.norvetro.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.hardware.Camera;

import com.sensetime.stmobileapi.STMobile106;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 图片处理: 保存、删除、人脸抠图与合成到模板帧
 */
public class PicUtils {

	/** 保存图片: .png 存为 PNG, 其余存为 JPEG */
	public static void saveBitmap(String path, Bitmap bitmap) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			bitmap.compress(path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static byte[] bitmap2byte(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	public static void dele_file(String path) {
		new File(path).delete();
	}

	/**
	 * 无关键点时的抠图: 画面中央的椭圆 (人脸提示框的位置), 其外透明
	 */
	public static Bitmap getFaceBitmap(Context context, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		float w = bitmap.getWidth() / 2f, h = w * 1.25f;
		float left = (bitmap.getWidth() - w) / 2, top = (bitmap.getHeight() - h) / 2;
		Bitmap out = Bitmap.createBitmap((int) w, (int) h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		canvas.translate(-left, -top);
		canvas.drawOval(new RectF(left, top, left + w, top + h), shaderPaint(bitmap));
		return out;
	}

	/** 边缘羽化; lenth (素材帧数) 不影响结果 */
	public static Bitmap setPicAlpha(Context context, Bitmap bitmap, int lenth) {
		return getPicAlpha(context, bitmap);
	}

	/** 边缘羽化: 透明度由中心向边缘渐变 */
	public static Bitmap getPicAlpha(Context context, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new RadialGradient(w / 2f, h / 2f, Math.max(w, h) / 2f,
				new int[] { Color.BLACK, Color.BLACK, Color.TRANSPARENT }, new float[] { 0f, 0.7f, 1f },
				Shader.TileMode.CLAMP));
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		new Canvas(out).drawRect(0, 0, w, h, paint);
		return out;
	}

	/**
	 * 人脸与发饰合成: 按关键点的外轮廓从相机帧抠出人脸, 转正 (roll), 缩放到 facewidth 宽,
	 * 中心放到发饰图的 (centerx, centery), 再把发饰画在上面. 结果与发饰图同大; 缺图时返回 null
	 */
	public static Bitmap getFaceBitmap_test(Context context, Bitmap bitmap, PointF[] points, STMobile106 face,
			String hairPath, int centerx, int centery, int facewidth, int index) {
		if (bitmap == null || points == null || points.length < 3) {
			return null;
		}
		Bitmap hair = BitmapFactory.decodeFile(hairPath);
		if (hair == null) {
			return null;
		}
		Path outline = hull(points);
		RectF box = new RectF();
		outline.computeBounds(box, true);
		float scale = facewidth / box.width();
		Bitmap out = Bitmap.createBitmap(hair.getWidth(), hair.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		canvas.save();
		canvas.translate(centerx, centery);
		canvas.scale(scale, scale);
		canvas.rotate(-face.roll);
		canvas.translate(-box.centerX(), -box.centerY());
		canvas.drawPath(outline, shaderPaint(bitmap));
		canvas.restore();
		canvas.drawBitmap(hair, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
		hair.recycle();
		return out;
	}

	/**
	 * 把 face 画到 oldPath 的帧上: 左上角 (x, y), 大小 w*h, 绕左上角顺时针转 rotation 度;
	 * 前置摄像头的脸左右镜像 (与预览一致). 结果以 JPEG 写到 newPath
	 */
	public static void writePictrue(String newPath, String oldPath, Bitmap face, int x, int y, int w, int h,
			int rotation, int camera) {
		Bitmap frame = BitmapFactory.decodeFile(oldPath);
		if (frame == null) {
			return;
		}
		Bitmap out = frame.copy(Bitmap.Config.ARGB_8888, true);
		frame.recycle();
		if (face != null) {
			Canvas canvas = new Canvas(out);
			canvas.rotate(rotation, x, y);
			if (camera == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				canvas.scale(-1, 1, x + w / 2f, y);
			}
			canvas.drawBitmap(face, null, new RectF(x, y, x + w, y + h), new Paint(Paint.FILTER_BITMAP_FLAG));
		}
		saveBitmap(newPath, out);
		out.recycle();
	}

	private static Paint shaderPaint(Bitmap bitmap) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		return paint;
	}

	/** 关键点的凸包 (单调链) */
	private static Path hull(PointF[] points) {
		PointF[] p = points.clone();
		Arrays.sort(p, new Comparator<PointF>() {
			@Override
			public int compare(PointF a, PointF b) {
				return a.x != b.x ? Float.compare(a.x, b.x) : Float.compare(a.y, b.y);
			}
		});
		PointF[] h = new PointF[2 * p.length];
		int k = 0;
		for (int i = 0; i < p.length; i++) {
			while (k >= 2 && cross(h[k - 2], h[k - 1], p[i]) <= 0) k--;
			h[k++] = p[i];
		}
		for (int i = p.length - 2, t = k + 1; i >= 0; i--) {
			while (k >= t && cross(h[k - 2], h[k - 1], p[i]) <= 0) k--;
			h[k++] = p[i];
		}
		Path path = new Path();
		path.moveTo(h[0].x, h[0].y);
		for (int i = 1; i < k - 1; i++) {
			path.lineTo(h[i].x, h[i].y);
		}
		path.close();
		return path;
	}

	private static float cross(PointF o, PointF a, PointF b) {
		return (a.x - o.x) * (b.y - o.y) - (a.y - o.y) * (b.x - o.x);
	}
}

package com.norvetro.widget.st;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 重力传感器: getDirection 返回设备方向 (四分之一圈): 0 横屏 (左侧朝下), 1 竖屏,
 * 2 横屏 (右侧朝下), 3 倒置. 没有读数时为 1 (竖屏).
 */
public class Accelerometer implements SensorEventListener {
	private static int direction = 1;
	private SensorManager sensorManager;

	public Accelerometer(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void start() {
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	public static int getDirection() {
		return direction;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1];
		if (Math.abs(x) > Math.abs(y)) {
			direction = x > 0 ? 0 : 2;
		} else {
			direction = y > 0 ? 1 : 3;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}

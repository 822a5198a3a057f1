/*
 * Listens to the accelerometer and magnetometer and, once both have reported, computes a rotation
 * matrix, a remapped copy and orientation angles, and sends them to native code under handle.
 * Start registers this listener for every sensor of those two types at the UI rate; Stop
 * unregisters it. Each event stores its sensor's latest values, rebuilds the matrix when both are
 * present, then reports.
 */
package com.calvotor.PuyoQuest;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

public class MotionSensorAndroid implements SensorEventListener {
	private static final String TAG = "MotionSensorAndroid";
	private static final int MATRIX_SIZE = 16;
	
	private Context context;
	/**
	 * 16 floats is the 4x4 form that getRotationMatrix and remapCoordinateSystem accept.
	 */
	private float[] rotationMatrix = new float[MATRIX_SIZE]; // センサーから回転行列を取得
	private float[] remappedMatrix = new float[MATRIX_SIZE]; // 座標系変換後の回転行列
	/**
	 * getOrientation fills azimuth, pitch and roll, in radians.
	 */
	private float[] orientation = new float[3]; // 姿勢を取得
	// null until the sensor has reported
	private float[] accelerometerValues = null;
	private float[] magnetometerValues = null;
	private SensorManager sensorManager;

	private int handle = 0;

	public MotionSensorAndroid(int hd, Context c) {
		handle = hd;
		context = c;
	}

	// 以下SensorEventListener継承時に必要なメソッド
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	// センサーの値に変化があると呼ばれるメソッド
	@Override
	public void onSensorChanged(SensorEvent event) {
		// 値を取得する
		checkAndUpdateLatestSensorValues(event);
		// 加速度と地磁気からAndroid端末の向きを計算する
		checkAndUpdateOrientationValues();
		// Nothing is sent until each sensor has delivered at least one event.
		if (accelerometerValues != null && magnetometerValues != null) {
			// 変換後の絶対平面座標系の回転行列を取得
			SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, remappedMatrix);
			// Android端末の向きを取得
			SensorManager.getOrientation(rotationMatrix, orientation);
			native_callback_updateAttitude(handle, orientation);
			native_callback_updateAttitudeMatrix(handle, remappedMatrix);
		}
	}
	
	/**
	 * The sensor manager is kept for Stop, and the flags record whether anything was registered.
	 */
	public void Start() {
		sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		List<Sensor> sensorList = sensorManager.getSensorList(Sensor.TYPE_ALL);
		for (Sensor s : sensorList) {
			if (s.getType() == Sensor.TYPE_ACCELEROMETER) {
				sensorManager.registerListener(this, s,
						SensorManager.SENSOR_DELAY_UI);
				accelerometerRegistered = true;
			}
			if (s.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
				sensorManager.registerListener(this, s,
						SensorManager.SENSOR_DELAY_UI);
				magnetometerRegistered = true;
			}		
		}		
	}
	
	public void Stop() {
		// The flags let Stop run before Start, or twice, without touching a null sensor manager.
		if(accelerometerRegistered || magnetometerRegistered) {
			sensorManager.unregisterListener(this);
			accelerometerRegistered = false;
			magnetometerRegistered = false;
		}
	}
	
	private boolean accelerometerRegistered = false;
	private boolean magnetometerRegistered = false;
	// センサーからの値を取得
	private void checkAndUpdateLatestSensorValues(SensorEvent sensorEvent) {
		switch (sensorEvent.sensor.getType()) {
		case Sensor.TYPE_ACCELEROMETER:
			// The values are cloned because the framework may reuse an event's array.
			accelerometerValues = sensorEvent.values.clone();
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:
			magnetometerValues = sensorEvent.values.clone();
			break;
		default:
			// その他のセンサー
		}
	}
	
	// 加速度情報と地磁気情報から向きを算出
	private void checkAndUpdateOrientationValues() {
		if (accelerometerValues != null && magnetometerValues != null) {
			SensorManager.getRotationMatrix(
					rotationMatrix, null, accelerometerValues, magnetometerValues);
		}
	}
	
	private native void native_callback_updateAttitude(int hd, float[] attitude);
	private native void native_callback_updateAttitudeMatrix(int hd, float[] attitudeMatrix);
}

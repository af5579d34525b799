/*
 * Process-wide holder of one camera: openDriver opens it and binds the preview surface,
 * startPreview and requestPreviewFrame drive it, and closeDriver releases it. getFramingRect
 * computes a centered square in preview-frame coordinates and caches it, and the cache is reset
 * each time a camera is opened.
 */
package com.brirolio.decode.decoding;

import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 摄像头管理：打开、预览、取一帧、关闭，并给出取景框在预览帧中的位置
 */
public final class CameraManager {

	private static final CameraManager cameraManager = new CameraManager();
	private Camera camera;
	private Rect framingRect;

	public static CameraManager get() {
		return cameraManager;
	}

	void openDriver(SurfaceHolder holder) throws IOException {
		// A second call while a camera is held does nothing, so the surface bound first stays in
		// use.
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no camera");
			}
			camera.setPreviewDisplay(holder);
			framingRect = null;
		}
	}

	void startPreview() {
		camera.startPreview();
	}

	/**
	 * 预览的下一帧交给 callback
	 */
	void requestPreviewFrame(Camera.PreviewCallback callback) {
		if (camera != null) {
			camera.setOneShotPreviewCallback(callback);
		}
	}

	void closeDriver() {
		if (camera != null) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * 取景框：预览帧中央、边长为短边四分之三的正方形，坐标按预览帧计
	 */
	public synchronized Rect getFramingRect() {
		// Returns null while no camera is open and nothing is cached.
		if (framingRect == null && camera != null) {
			Camera.Size size = camera.getParameters().getPreviewSize();
			// For a 640x480 preview, side is 480*3/4 = 360, left is (640-360)/2 = 140 and top is
			// (480-360)/2 = 60, giving a rect from 140,60 to 500,420.
			int side = Math.min(size.width, size.height) * 3 / 4;
			int left = (size.width - side) / 2;
			int top = (size.height - side) / 2;
			framingRect = new Rect(left, top, left + side, top + side);
		}
		return framingRect;
	}
}

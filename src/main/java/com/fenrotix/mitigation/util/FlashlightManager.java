package com.fenrotix.mitigation.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import com.fenrotix.mitigation.MyApplication;

/**
 * Switches the camera torch for barcode scanning (the asset tracker's "use camera" boxes).
 */
public final class FlashlightManager {

	private FlashlightManager() {
	}

	public static boolean isFlashlightSupported() {
		Context ctx = MyApplication.getContext();
		return ctx != null && ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
	}

	public static void enableFlashlight() {
		setTorch(true);
	}

	public static void disableFlashlight() {
		setTorch(false);
	}

	/** Sets the torch of the first camera that has a flash unit; does nothing without one. */
	private static void setTorch(boolean on) {
		Context ctx = MyApplication.getContext();
		if (ctx == null)
			return;
		try {
			CameraManager cm = (CameraManager) ctx.getSystemService(Context.CAMERA_SERVICE);
			for (String id : cm.getCameraIdList()) {
				Boolean flash = cm.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
				if (Boolean.TRUE.equals(flash)) {
					cm.setTorchMode(id, on);
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

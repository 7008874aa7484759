package com.fenrotix.mitigation.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.util.ImageFileUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Camera2 preview on the screen's texture view and still capture for CustomCameraActivity2. Each
 * shot is saved like the legacy camera does it: JPEG in the loss folder, GPS, date stamp,
 * orientation, a LOSSPIC row (saveInTable) and the EXIF description with the row's guid.
 */
public class CameraControllerV2WithPreview {
	private final CustomCameraActivity2 _act;
	private final AutofitTexttureView2 _textureView;
	private final HandlerThread _thread;
	private Handler _handler;
	private CameraDevice _device;
	private CameraCaptureSession _session;
	private ImageReader _reader;
	private Size _size;
	private int _sensorOrientation;

	public CameraControllerV2WithPreview(CustomCameraActivity2 act, AutofitTexttureView2 textureView) {
		_act = act;
		_textureView = textureView;
		_thread = new HandlerThread("CameraV2");
		_thread.start();
		_handler = new Handler(_thread.getLooper());
		if (_textureView.isAvailable()) {
			openCamera();
		}
		_textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
			public void onSurfaceTextureAvailable(SurfaceTexture st, int w, int h) {
				openCamera();
			}

			public void onSurfaceTextureSizeChanged(SurfaceTexture st, int w, int h) {
			}

			public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
				if (_device != null) {
					_device.close();
					_device = null;
				}
				return true;
			}

			public void onSurfaceTextureUpdated(SurfaceTexture st) {
			}
		});
	}

	private void openCamera() {
		CameraManager manager = (CameraManager) _act.getSystemService(Context.CAMERA_SERVICE);
		try {
			for (String id : manager.getCameraIdList()) {
				CameraCharacteristics cc = manager.getCameraCharacteristics(id);
				Integer facing = cc.get(CameraCharacteristics.LENS_FACING);
				if (facing != null && facing != CameraCharacteristics.LENS_FACING_BACK) continue;
				StreamConfigurationMap map = cc.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
				_size = Collections.max(Arrays.asList(map.getOutputSizes(ImageFormat.JPEG)), new Comparator<Size>() {
					public int compare(Size a, Size b) {
						return Long.compare((long) a.getWidth() * a.getHeight(), (long) b.getWidth() * b.getHeight());
					}
				});
				Integer so = cc.get(CameraCharacteristics.SENSOR_ORIENTATION);
				_sensorOrientation = so == null ? 0 : so;
				_reader = ImageReader.newInstance(_size.getWidth(), _size.getHeight(), ImageFormat.JPEG, 1);
				_reader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
					public void onImageAvailable(ImageReader reader) {
						Image image = reader.acquireNextImage();
						ByteBuffer buf = image.getPlanes()[0].getBuffer();
						byte[] data = new byte[buf.remaining()];
						buf.get(data);
						image.close();
						savePicture(data);
					}
				}, _handler);
				_textureView.setAspectRatio(_size.getHeight(), _size.getWidth());
				manager.openCamera(id, new CameraDevice.StateCallback() {
					public void onOpened(CameraDevice device) {
						_device = device;
						startPreview();
					}

					public void onDisconnected(CameraDevice device) {
						device.close();
						_device = null;
					}

					public void onError(CameraDevice device, int error) {
						device.close();
						_device = null;
					}
				}, _handler);
				return;
			}
		} catch (CameraAccessException | SecurityException e) {
			e.printStackTrace();
		}
	}

	private void startPreview() {
		try {
			SurfaceTexture st = _textureView.getSurfaceTexture();
			st.setDefaultBufferSize(_size.getWidth(), _size.getHeight());
			final Surface surface = new Surface(st);
			_device.createCaptureSession(Arrays.asList(surface, _reader.getSurface()), new CameraCaptureSession.StateCallback() {
				public void onConfigured(CameraCaptureSession session) {
					if (_device == null) return;
					_session = session;
					try {
						CaptureRequest.Builder b = _device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
						b.addTarget(surface);
						b.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
						_session.setRepeatingRequest(b.build(), null, _handler);
					} catch (CameraAccessException e) {
						e.printStackTrace();
					}
				}

				public void onConfigureFailed(CameraCaptureSession session) {
				}
			}, _handler);
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called when the screen is destroyed. The texture view reports its surface destroyed only
	 * after that, so it is no longer listened to. The device and the reader are closed on the
	 * camera thread, after a picture already queued there is saved, and the thread then ends once
	 * the device's close callback has run.
	 */
	public void release() {
		_textureView.setSurfaceTextureListener(null);
		_handler.post(new Runnable() {
			public void run() {
				if (_device != null) {
					_device.close();
					_device = null;
				}
				if (_reader != null) {
					_reader.close();
				}
				_thread.quitSafely();
			}
		});
	}

	/** Takes one still picture; it is saved when the JPEG arrives. */
	public void takePicture() {
		if (_device == null || _session == null) return;
		try {
			CaptureRequest.Builder b = _device.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
			b.addTarget(_reader.getSurface());
			b.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
			_session.capture(b.build(), null, _handler);
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
	}

	private void savePicture(byte[] data) {
		try {
			Date captured = new Date();
			Loss l = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
			String filePath = ImageFileUtils.createvFilePath(_act._parentType, l.get_loss_nm(), "IMAGE", ".jpg", _act._parentId);
			try (FileOutputStream out = new FileOutputStream(filePath)) {
				out.write(data);
			}
			_act._lastFilePath = filePath;
			double[] geo = Utils.geoTagImage(_act, filePath);
			boolean dated = _act.embedDateDetailsOnPhoto(filePath, captured);
			// Re-encoding for the date stamp drops the orientation tag, so it is written last. The
			// screen's rotation is taken off the sensor's, as Utils.setCameraOrientation does.
			_act.setExifOrientation(filePath, (_sensorOrientation - 90 * _act.getWindowManager().getDefaultDisplay().getRotation() + 360) % 360);
			String guid = _act.saveInTable(filePath, geo, dated ? 1 : 0);
			Utils.setImageDescriptionExifInfo(filePath,
					new StringUtil().getFormmatedPicInfo(_act._parentId, guid, Utils.getKeyValue("LOSSID")), _act._parentId, guid);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

// Stand-in for dm77's me.dm7.barcodescanner.zxing.ZXingScannerView: a camera preview whose frames zxing core
// decodes; each result goes to the handler once, and resumeCameraPreview asks for the next.
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

public class ZXingScannerView extends FrameLayout implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private final SurfaceView _surface;
    private final MultiFormatReader _reader = new MultiFormatReader();
    private Camera _camera;
    private ResultHandler _resultHandler;
    private boolean _surfaceReady;

    public ZXingScannerView(Context context) {
        super(context);
        _surface = new SurfaceView(context);
        _surface.getHolder().addCallback(this);
        addView(_surface);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        _resultHandler = resultHandler;
    }

    /** Opens the back camera (none when it is missing or busy); the preview starts once the surface exists. */
    public void startCamera() {
        try {
            _camera = Camera.open();
        } catch (RuntimeException e) {
            _camera = null;
        }
        startPreview();
    }

    /** Stops the preview and releases the camera, so other screens can open it. */
    public void stopCamera() {
        if (_camera == null)
            return;
        _camera.setPreviewCallback(null);
        _camera.stopPreview();
        _camera.release();
        _camera = null;
    }

    public void resumeCameraPreview(ResultHandler resultHandler) {
        _resultHandler = resultHandler;
        startPreview();
    }

    private void startPreview() {
        if (_camera == null || !_surfaceReady)
            return;
        try {
            _camera.setPreviewDisplay(_surface.getHolder());
            _camera.setPreviewCallback(this);
            _camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Decodes a preview frame (NV21: its first width*height bytes are the luminance). */
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (_resultHandler == null)
            return;
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
                size.width, size.height, false);
        Result result;
        try {
            result = _reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return;
        } finally {
            _reader.reset();
        }
        ResultHandler handler = _resultHandler;
        _resultHandler = null;
        camera.setPreviewCallback(null);
        camera.stopPreview();
        handler.handleResult(result);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        _surfaceReady = true;
        startPreview();
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        _surfaceReady = false;
        if (_camera != null)
            _camera.stopPreview();
    }
}

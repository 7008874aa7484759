/*
 * Lets the user draw annotations over a photo in a WebView page and save the result back over the
 * same file. onCreate sets up the WebView, exposes JavascriptBridge to the page as "jb", loads the
 * annotation asset page and wires each button to a JavaScript drawing function. When the page
 * finishes loading, the photo is decoded at about screen size, scaled, rotated by the orientation
 * extra and passed to initCanvas with a capped width and height. saveAnnotatedImage can be called
 * from the page's JavaScript. It captures the WebView's picture on the UI thread and writes it as
 * a JPEG to imagePath.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenrotix.mitigation.util.ScalingUtilities;
import com.fenrotix.mitigation.util.UIUtils;

import java.io.FileOutputStream;

public class ImageAnnotateV2Activity extends Activity{

	private Button btnRect;
	private Button btnCircle;
	private Button btnArrow;
	private Button btnText;
	private Button btnFree;
	private Button btnSave;
	private String imagePath;
	private WebView _wView;
	private int _orientation;

	/**
	 * These caps only limit the width and height strings passed to initCanvas; the bitmap itself
	 * is not resized to them.
	 */
	private static final int MAX_IMAGE_WIDTH=1024;	
	private static final int MAX_IMAGE_HEIGHT=768;

	int _originalWidth;
	int _originalHeight;
	/**
	 * The target size computed in doBitmapSampling, also used as the crop size when rotating in
	 * onPageFinished.
	 */
	int _scaledWidth;
	int _scaledHeight;
	Bitmap mBitmap;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			// A missing ImagePath extra leaves imagePath null.
			imagePath=getIntent().getExtras().getString("ImagePath");
		}catch(Throwable t){}
		_orientation=getIntent().getExtras().getInt("orientation");
		setContentView(R.layout.imageannotate2);
		_wView=(WebView)findViewById(R.id.web_view);

		_wView.clearCache(true);
		_wView.clearHistory();
		WebSettings settings = _wView.getSettings();
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(true);
		settings.setSupportZoom(true);
		_wView.setPadding(0, 0, 0, 0);
		// Only @JavascriptInterface methods of the bridge can be called from the page.
		_wView.addJavascriptInterface(new JavascriptBridge(), "jb");
		try{
			// The initial scale is density times 100 percent; a density of 2.0 gives 200. A zero
			// density falls back to 100.
			float density=UIUtils.getDisplayMetrics(ImageAnnotateV2Activity.this).density;
			density = density == 0 ? 1.0f : density;
			int webViewZoom = (int)(100*density);
			_wView.setInitialScale(webViewZoom);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDomStorageEnabled(true);

		// The buttons below call functions defined by this page, so they only act once it has
		// loaded.
		_wView.loadUrl("file:///android_asset/floorplan/imageannotate.html");
		btnRect=(Button)findViewById(R.id.button);
		btnRect.setOnClickListener( new View.OnClickListener(){
			public void onClick(View arg0){
				_wView.loadUrl("javascript:drawRect()");
			}
		});
		btnCircle=(Button)findViewById(R.id.button6);
		btnCircle.setOnClickListener( new View.OnClickListener(){
			public void onClick(View arg0){
				_wView.loadUrl("javascript:drawCircle()");
			}
		});

		btnArrow=(Button)findViewById(R.id.button10);
		btnArrow.setOnClickListener( new View.OnClickListener(){
			public void onClick(View arg0){
				_wView.loadUrl("javascript:drawArrow()");
			}
		});
		btnText=(Button)findViewById(R.id.button13);
		btnText.setOnClickListener( new View.OnClickListener(){
			public void onClick(View arg0){
				showTextInputPrompt();
			}
		});

		btnFree=(Button)findViewById(R.id.button14);
		btnFree.setOnClickListener( new View.OnClickListener(){
			public void onClick(View arg0){
				_wView.loadUrl("javascript:drawFreeHand()");
			}
		});

		btnSave=(Button)findViewById(R.id.button5);
		btnSave.setOnClickListener( new View.OnClickListener(){
			public void onClick(View arg0){
				_wView.loadUrl("javascript:saveImage()");
			}
		});

		_wView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				// Image setup waits for onPageFinished so that initCanvas exists when it is
				// called.
				doBitmapSampling(imagePath);
				try{
					// If scaling throws, mBitmap keeps the sampled bitmap from doBitmapSampling.
					mBitmap = getScaledBitmap(mBitmap, ScalingUtilities.ScalingLogic.FIT);
				}catch(Throwable t){}
				if(mBitmap==null){
					Toast.makeText(ImageAnnotateV2Activity.this, "Unable to load image", Toast.LENGTH_LONG).show();
					return;
				}
				Matrix matrix=new Matrix();
				// postRotate takes degrees, so the angle is three times _orientation.
				try{matrix.postRotate(_orientation*3);}catch(Exception e){e.printStackTrace();}
				try{
					// Crops from the origin to the target size. If that runs past the bitmap's
					// bounds, createBitmap throws and the retry uses the bitmap's full size.
					mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, _scaledWidth, _scaledHeight, matrix, true);
				}catch(Throwable t){
					mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(),mBitmap.getHeight(), matrix, true);
				}
				// A 1280x720 bitmap gives width "1024" and height "720".
				String width=String.valueOf(mBitmap.getWidth()<=MAX_IMAGE_WIDTH?mBitmap.getWidth():MAX_IMAGE_WIDTH);
				String height=String.valueOf(mBitmap.getHeight()<=MAX_IMAGE_HEIGHT?mBitmap.getHeight():MAX_IMAGE_HEIGHT);
				// Backslashes are escaped before quotes, so the backslashes added for quotes are
				// not doubled.
				String jsPath=imagePath.replace("\\", "\\\\").replace("'", "\\'");
				_wView.loadUrl("javascript:initCanvas('"+jsPath+"','"+width+"','"+height+"')");
			}
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation loads in this WebView instead of being handed to another app.
				view.loadUrl(url);
				return true;
			}
		});
		_wView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});
	}
	
	/**
	 * The full decode only records the original size. The target is the display size minus the
	 * UIUtils result for 150 on the height. It is then decoded with FIT scaling.
	 */
	private void doBitmapSampling(String imagePath) {
		DisplayMetrics dm=UIUtils.getDisplayMetrics(ImageAnnotateV2Activity.this);
		try{
			// If the decode fails, for example because the file is missing, the error is swallowed
			// and the original size keeps its previous value (0 at first).
			Bitmap bm=BitmapFactory.decodeFile(imagePath);
			_originalWidth=bm.getWidth();
			_originalHeight=bm.getHeight();
		}catch(Throwable t){}
		float widthFactor=1.0f;
		float heightFactor=1.0f;
		float dispWidth = dm.widthPixels;
		float dispHeight = dm.heightPixels;

		dispHeight = dispHeight-UIUtils.getConvertDpToPx(ImageAnnotateV2Activity.this, 150);
		// rotated images swap the target width and height
		if(_orientation==0||_orientation==180){
			_scaledWidth = (int)((dispWidth/widthFactor));
			_scaledHeight = (int)((dispHeight/heightFactor));
			mBitmap = ScalingUtilities.decodeFile(imagePath,_scaledWidth, _scaledHeight, ScalingUtilities.ScalingLogic.FIT);
		}else{
			_scaledWidth = (int)((dispHeight/heightFactor));
			_scaledHeight = (int)((dispWidth/widthFactor));
			mBitmap = ScalingUtilities.decodeFile(imagePath, _scaledWidth, _scaledHeight, ScalingUtilities.ScalingLogic.FIT);
		}
	}

	/**
	 * Unlike doBitmapSampling, this subtracts 300 raw pixels from the display height. Width and
	 * height are swapped unless the orientation is 0 or 180.
	 */
	private Bitmap getScaledBitmap(Bitmap unscaledBitmap, ScalingUtilities.ScalingLogic scalingLogic) {

		Display display = getWindowManager().getDefaultDisplay();

		float dispWidth = display.getWidth();
		float dispHeight = display.getHeight()-300;

		float widthFactor=1.0f;
		float heightFactor=1.0f;

		if(_orientation==0||_orientation==180){
			return ScalingUtilities.createScaledBitmap(unscaledBitmap, (int)(dispWidth/widthFactor), (int)(dispHeight/heightFactor), scalingLogic);
		}else{
			return ScalingUtilities.createScaledBitmap(unscaledBitmap, (int)(dispHeight/heightFactor), (int)(dispWidth/widthFactor), scalingLogic);
		}
	}

	private void showTextInputPrompt(){
		AlertDialog.Builder alert = new AlertDialog.Builder(ImageAnnotateV2Activity.this);
		alert.setTitle("Enter Annotation Text");
		final EditText input = new EditText(ImageAnnotateV2Activity.this);
		input.setInputType(InputType.TYPE_CLASS_TEXT);					 
		alert.setView(input);
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String value = input.getText().toString();
				// escape the text for the single-quoted JavaScript string
				value = value.replace("\\", "\\\\").replace("'", "\\'");
				InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				// toggleSoftInput switches the keyboard's visibility, so one that is showing gets
				// hidden.
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
				_wView.loadUrl("javascript:addText('"+value+"')");
			}
		});
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		alert.show();
	}

	private void saveImage(){
		// JavascriptInterface methods run on a WebView background thread, so the capture is posted
		// to the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {

				Picture picture=_wView.capturePicture();
				// ARGB_8888 uses 4 bytes per pixel; a 1000x800 capture takes 3.2 MB.
				Bitmap bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				picture.draw(canvas);	
				try{
					// Overwrites the source photo in place, as JPEG at quality 70.
					FileOutputStream fout=new FileOutputStream(imagePath);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fout);
					fout.close();
					bitmap.recycle();
					Toast.makeText(ImageAnnotateV2Activity.this, "Image Saved", Toast.LENGTH_LONG).show();
				}catch(Exception e){
					Log.e("ImageAnnotate2",String.valueOf(e.getMessage()));
					Toast.makeText(ImageAnnotateV2Activity.this, "Image could not be saved", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Exposed to the page as "jb" in onCreate.
	 */
	final class JavascriptBridge {		
		@JavascriptInterface
		public void saveAnnotatedImage() {
			saveImage();
		}
	}
}

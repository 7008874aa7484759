/*
 * Shows one downloaded document passed in the filePath extra. Names ending in BMP are decoded into
 * the ImageView at about screen size, and every other file is loaded into the WebView as a file
 * URL. The share button sends the file through a FileProvider Uri, back returns to
 * DocumentListActivity, and the remaining button goes to HomeDrawerActivity.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import com.fenrotix.mitigation.util.ScalingUtilities;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.File;

public class DocumentViewerActivity extends Activity{
	private Button _btnBack;
	private Button _btnHome;
	private Button _btnShare;
	private WebView _wView;
	private ImageView _imgView;
	private String _filePath;
    private Bitmap mBitmap;

	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.documentviewer);
		_btnHome = (Button) findViewById(R.id.BtnHome);
		_btnBack = (Button) findViewById(R.id.BtnBack);
		_btnShare = (Button) findViewById(R.id.BtnShare);
		_btnHome.setOnClickListener(Button_OnClick);
		_btnBack.setOnClickListener(Button_OnClick);
		_btnShare.setOnClickListener(Button_OnClick);
				
		_wView =(WebView) findViewById(R.id.psywebview);
		_imgView = (ImageView) findViewById(R.id.imageView1);
		
		_wView.setVisibility(RelativeLayout.GONE);
		_imgView.setVisibility(RelativeLayout.GONE);
		
		// A missing extras bundle or extra leaves _filePath null, and then both views stay hidden.
		try{
			_filePath = getIntent().getExtras().getString("filePath");
		}catch(Exception ex){
			_filePath = null;
		}
		
		if(_filePath != null){
			if(_filePath.toUpperCase().endsWith("BMP")){	
				_imgView.setVisibility(RelativeLayout.VISIBLE);
				showBitmapImage();
			}else{
				_wView.setVisibility(RelativeLayout.VISIBLE);
				setContentInWebView();				
			}
			
		}
		
		
	}
	
	private View.OnClickListener Button_OnClick = new View.OnClickListener(){
		public void onClick(View v){
			if(v == _btnBack)
				moveBack();
			else if(v == _btnShare)
				showSharingIntent();
			else
				Utils.changeActivity(DocumentViewerActivity.this, HomeDrawerActivity.class);
		}
	};

    /**
     * Offers the file to other apps through a chooser; the content Uri comes from the provider
     * whose authority is the package name plus ".provider", and the read grant lets the receiving
     * app open it.
     */
    private void showSharingIntent(){
    	Intent shareIntent = new Intent(Intent.ACTION_SEND);
    	shareIntent.setType(StringUtil.getMimeType(_filePath));
    	shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(_filePath)));
    	shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    	startActivity(Intent.createChooser(shareIntent, "Share"));
    }     	
	
	/**
	 * Decodes and then scales the bitmap, catching each step on its own; a null bitmap after both
	 * steps shows the decode failure message.
	 */
	private void showBitmapImage(){		
		try{
			doBitmapSampling(_filePath);				
		}catch(Throwable t){			
			t.printStackTrace();
		}
		try{
	        if (mBitmap != null)
	            mBitmap = getScaledBitmap(mBitmap);
	    } catch (Throwable t) {
	        t.printStackTrace();
	    }
	    
	    if (mBitmap != null)
	        _imgView.setImageBitmap(mBitmap);
	    else 
	    	Utils.showMessage1(this, "Failed to decode bitmap image");

	}	
	
   /**
    * Targets the display width and the height less 50 pixels, e.g. a 1080x1920 display gives
    * 1080x1870, passed with ScalingLogic.FIT.
    */
   private Bitmap getScaledBitmap(Bitmap bitmap) {
        Display display = getWindowManager().getDefaultDisplay();

        float destWidth;
        float destHeight;

        destWidth = display.getWidth();
        destHeight = display.getHeight()-50;
    
        return ScalingUtilities.createScaledBitmap(bitmap, (int) destWidth,
                (int) destHeight, ScalingUtilities.ScalingLogic.FIT);
    }
	
	/**
	 * Decodes through ScalingUtilities.decodeFile with the same target of display width and height
	 * minus 50; the result, possibly null, goes to mBitmap.
	 */
	private void doBitmapSampling(String filePath) {
        Display display = getWindowManager().getDefaultDisplay();
        float destWidth;
        float destHeight;
        destWidth = display.getWidth();
        destHeight = display.getHeight()-50;
        mBitmap = ScalingUtilities.decodeFile(filePath, (int) destWidth,
                (int) destHeight, ScalingUtilities.ScalingLogic.FIT);
	}	
	
	/**
	 * Clears cached content and history before loading, so the view starts with only this file.
	 */
	private void setContentInWebView(){
		_wView.clearCache(true);
		_wView.clearHistory();
		Utils.loadUrlnWebView(_wView, "file:///" + _filePath);
	}
	
	/**
	 * Consumes the back key to return to the list; other keys report unhandled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveBack();
			return true;
		}
		return false;
	}
	
	private void moveBack(){		
		Utils.changeActivity(this, DocumentListActivity.class);
	}
	
}

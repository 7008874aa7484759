package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ShareActionProvider;

import androidx.core.content.FileProvider;

import com.fenrotix.mitigation.util.ScalingUtilities;
import com.fenrotix.mitigation.util.Utils;

import java.io.File;

public class FranchiseDocumentViewActivity extends Activity{
	private String _filePath,_docType;
	private Button _btnBack,_btnHome,_btnShare;
    private ImageView _imgView;
	/**
	 * Holds the sampled decode of the file, which is then replaced by its scaled copy.
	 */
	private Bitmap mBitmap;
	/**
	 * This is set only in onCreateOptionsMenu, so showSharingIntent needs the menu to have been
	 * created already.
	 */
	private Menu _optionsMenu;
	private WebView _wView;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.documentviewer);		
		_btnHome = (Button) this.findViewById(R.id.BtnHome);
		_btnBack = (Button) this.findViewById(R.id.BtnBack);
		_btnHome.setOnClickListener(Button_OnClick);
		_btnBack.setOnClickListener(Button_OnClick);
        _btnShare=(Button) this.findViewById(R.id.BtnShare);
        _btnShare.setOnClickListener(Button_OnClick);
		_wView = (WebView)findViewById(R.id.psywebview);
		// Wide viewport with overview mode first fits the page to the view's width; built-in zoom
		// controls then allow pinch zoom.
		_wView.getSettings().setUseWideViewPort(true);
		_wView.getSettings().setLoadWithOverviewMode(true);
		_wView.getSettings().setBuiltInZoomControls(true);
        _imgView=(ImageView) findViewById(R.id.imageView1);
        _wView.setVisibility(View.GONE);
        _imgView.setVisibility(View.GONE);
		try{_filePath=getIntent().getExtras().getString("filePath");
		}catch(Exception e){}	
		
		try{
			_docType=getIntent().getExtras().getString("DOCTYPE");			
		}catch(Throwable t){}
		
		if(_filePath !=null){	
			// The extension test ignores case, and only BMP goes to the ImageView; a null path
			// leaves both views hidden.
			if(!_filePath.toUpperCase().endsWith("BMP")){
                _wView.setVisibility(View.VISIBLE);
                setContentInWebView();
            }else{
                _imgView.setVisibility(View.VISIBLE);
                showBitmapImage();
            }
		}
	}

    private void showSharingIntent(){
        openOptionsMenu();
        // Triggers the share action item directly, so the chooser appears without the user picking
        // the item from the menu.
        _optionsMenu.performIdentifierAction(R.id.menu_item_share, 0);
    }

    private void showBitmapImage(){
        try{
            // Decoding is bounded by the display width and by its height minus 50 pixels with FIT
            // logic; a failure leaves mBitmap null, which leads to the error message below.
            doBitmapSampling(_filePath);
        }catch(Throwable e){
            e.printStackTrace();
        }

        try{
            if(mBitmap!=null)
                mBitmap=getScaledBitmap(mBitmap);
        }catch(Throwable t){t.printStackTrace();}
        if(mBitmap!=null){
            _imgView.setImageBitmap(mBitmap);
        }else{
            Utils.showMessage1(this,"Failed to decode bitmap image");
        }
    }

    private Bitmap getScaledBitmap(Bitmap b){
        Display d = getWindowManager().getDefaultDisplay();
        // The bitmap is scaled again to the same bounds used when it was decoded.
        return ScalingUtilities.createScaledBitmap(b, d.getWidth(), d.getHeight()-50, ScalingUtilities.ScalingLogic.FIT);
    }

    private void doBitmapSampling(String filePath){
        Display d = getWindowManager().getDefaultDisplay();
        mBitmap=ScalingUtilities.decodeFile(filePath, d.getWidth(), d.getHeight()-50, ScalingUtilities.ScalingLogic.FIT);
    }

    private OnClickListener Button_OnClick = new OnClickListener() {
		public void onClick(View v) {
            if (v == _btnBack){
                moveBack();
            }else if(v==_btnShare){
                showSharingIntent();
            }else{
                Utils.changeActivity2(FranchiseDocumentViewActivity.this, HomeDrawerActivity.class);
            }
        }
	};

	private void setContentInWebView(){
		_wView.clearCache(true);
		_wView.clearHistory();
		Utils.loadUrlnWebView(_wView,"file:///"+_filePath);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveBack();
			return true;
		}		
		return false;
	}
	
	/**
	 * DOCTYPE is passed back so the list runs the same query it showed before.
	 */
	private void moveBack() {
		Intent intent=new Intent(this,FranchiseDocumentListActivity.class);
        intent.putExtra("DOCTYPE",_docType);
        startActivity(intent);
		finish();
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.share_menu, menu);
        _optionsMenu=menu;
        MenuItem item = menu.findItem(R.id.menu_item_share);
        ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
        provider.setShareHistoryFileName("share_history.xml");
        provider.setShareIntent(createShareIntent());
        return true;
    }

    private Intent createShareIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        String ext = _filePath.substring(_filePath.lastIndexOf('.') + 1).toLowerCase();
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        intent.setType(mime != null ? mime : "*/*");
        // The authority is the package name plus ".provider", which must match the FileProvider
        // the app declares; the read grant lets the receiving app open the content URI.
        intent.putExtra(Intent.EXTRA_STREAM,FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(_filePath)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_TITLE,"Image");
        return intent;
    }
}

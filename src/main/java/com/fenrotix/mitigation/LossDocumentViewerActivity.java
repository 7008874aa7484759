/*
 * Shows one document file whose path arrives in the "filePath" extra. BMP files are decoded,
 * scaled to the screen and shown in the ImageView, and every other file is loaded into the WebView
 * as a file URL. The share button opens the options menu and fires its share item, whose
 * ShareActionProvider holds an ACTION_SEND intent with a FileProvider content URI. Because of
 * this, sharing relies on _optionsMenu having been set by onCreateOptionsMenu. Back returns to
 * LossDocumentListActivity and Home goes to HomeDrawerActivity.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ShareActionProvider;

import androidx.core.content.FileProvider;

import com.fenrotix.mitigation.util.ScalingUtilities;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.File;

public class LossDocumentViewerActivity extends Activity {

    private WebView _wView;
    private Button _btnBack, _btnHome, _btnShare;
    private String _filePath;
    private ImageView _imgView;
    /**
     * Holds the decoded bitmap first, then its screen-fitted copy.
     */
    private Bitmap mBitmap;
    /**
     * Set only in onCreateOptionsMenu; showSharingIntent uses it to trigger the share action.
     */
    private Menu _optionsMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.documentviewer);

        _btnHome = (Button) findViewById(R.id.BtnHome);
        _btnBack = (Button) findViewById(R.id.BtnBack);
        _btnHome.setOnClickListener(Button_OnClick);
        _btnBack.setOnClickListener(Button_OnClick);

        _btnShare = (Button) findViewById(R.id.BtnShare);
        _btnShare.setOnClickListener(Button_OnClick);

        _wView = (WebView) findViewById(R.id.psywebview);
        _imgView = (ImageView) findViewById(R.id.imageView1);
        _wView.getSettings().setUseWideViewPort(true);
        _wView.getSettings().setLoadWithOverviewMode(true);
        _wView.getSettings().setBuiltInZoomControls(true);
        _wView.setVisibility(View.GONE);
        _imgView.setVisibility(View.GONE);

        // Missing extras leave _filePath null, and both views stay hidden.
        try {
            _filePath = this.getIntent().getExtras().getString("filePath");
        } catch (Exception e) {
        }
        if (_filePath != null) {
            // The check ignores case, so ".bmp" and ".BMP" both go to the ImageView.
            if (!_filePath.toUpperCase().endsWith("BMP")) {
                _wView.setVisibility(View.VISIBLE);
                setContentInWebView();
            } else {
                _imgView.setVisibility(View.VISIBLE);
                showBitmapImage();
            }
        }
    }

    private View.OnClickListener Button_OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == _btnBack) {
                moveBack();
            } else if (v == _btnShare) {
                showSharingIntent();
            } else {
                Utils.changeActivity(LossDocumentViewerActivity.this, HomeDrawerActivity.class);
            }
        }
    };


    private void showSharingIntent() {
        openOptionsMenu();
        _optionsMenu.performIdentifierAction(R.id.menu_item_share, 0);
    }

    /**
     * Uses two steps: decodeFile samples the file down near the target size, then
     * createScaledBitmap fits the result exactly. Either failure is logged; if no bitmap remains,
     * an error message is shown.
     */
    private void showBitmapImage() {

        try {
            doBitmapSampling(_filePath);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            if (mBitmap != null)
                mBitmap = getScaledBitmap(mBitmap);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (mBitmap != null) {
            _imgView.setImageBitmap(mBitmap);
        } else {
            Utils.showMessage1(LossDocumentViewerActivity.this, "Failed to decode bitmap image");
        }
    }

    private Bitmap getScaledBitmap(Bitmap bitmap) {
        Display dis = getWindowManager().getDefaultDisplay();
        Bitmap b = ScalingUtilities.createScaledBitmap(bitmap, dis.getWidth(),
                (dis.getHeight() - 50), ScalingUtilities.ScalingLogic.FIT);
        return b;
    }

    private void doBitmapSampling(String filePath) {

        // The target is the display width by the display height minus 50 px, e.g. 1080x1920 gives
        // 1080x1870, fitted with FIT logic.
        Display dis = getWindowManager().getDefaultDisplay();
        mBitmap = ScalingUtilities.decodeFile(filePath, dis.getWidth(),
                (dis.getHeight() - 50), ScalingUtilities.ScalingLogic.FIT);

    }

    private void setContentInWebView() {
        // Clearing the cache and history keeps content from an earlier file out of this view.
        _wView.clearCache(true);
        _wView.clearHistory();
        Utils.loadUrlnWebView(_wView, "file:///" + _filePath);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                moveBack();
                return true;

        }
        return false;
    }

    private void moveBack() {
        Utils.changeActivity(LossDocumentViewerActivity.this, LossDocumentListActivity.class);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share_menu, menu);
        _optionsMenu = menu;
        ShareActionProvider actionProvider = (ShareActionProvider) menu.findItem(R.id.menu_item_share).getActionProvider();
        actionProvider.setShareHistoryFileName(ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
        actionProvider.setShareIntent(createShareIntent());
        return true;
    }

    /**
     * The type comes from the full path. The authority, package name plus ".provider", must match
     * a FileProvider the app declares, and the read-grant flag lets the receiving app open the
     * URI. The title is "Image" for every file type.
     */
    private Intent createShareIntent() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(StringUtil.getMimeType(_filePath));
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(_filePath));
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_TITLE, "Image");
        return shareIntent;
    }
}

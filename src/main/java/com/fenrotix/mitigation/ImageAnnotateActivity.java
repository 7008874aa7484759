/*
 * Lets the user draw shapes, arrows, freehand strokes and text over a stored picture, then bakes
 * those marks into the picture file and updates its LOSSPIC database row. The picture is the
 * background of an HTML page loaded into a WebView, and the toolbar buttons and picker callbacks
 * drive that page by calling its JavaScript functions. Once the page has loaded, the picture is
 * decoded, rotated and sized, and the page canvas is set to 800 by 600 or 600 by 800; every later
 * coordinate is measured against that page size. Saving asks the page for its objects as JSON and
 * parses them with Gson. Each object is redrawn on a Canvas over a full-size decode of the file,
 * written as JPEG and copied over the original. The same screen also edits the picture's notes, by
 * typing or by speech recognition, and its picture tag.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.LossPictures;
import com.fenrotix.mitigation.beans.PictureTags;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.camera.CameraUtils;
import com.fenrotix.mitigation.imageannotate.Object2;
import com.fenrotix.mitigation.imageannotate.Point;
import com.fenrotix.mitigation.imageannotate.Root;
import com.fenrotix.mitigation.ui.ColorPickerDialog;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.ui.SizePickerDialog;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.ImageUtils;
import com.fenrotix.mitigation.util.ScalingUtilities;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives the chosen stroke color and width from ColorPickerDialog and SizePickerDialog through
 * colorChanged and valueChanged, which forward them to the page.
 */
public class ImageAnnotateActivity extends Activity implements ColorPickerDialog.OnColorChangedListener,
        SizePickerDialog.OnValueChangedListener {


    public String _imagePath = null;
    public String _areaName1;
    public String _dlGuid;
    public String _areaGuid;
    public String _areaType;
    public String _fromScreen;
    private DisplayMetrics dm;
    /**
     * Size of the page canvas in page units, 800 by 600 or 600 by 800. It is zero until
     * onPageFinished sets it, and both the WebView layout and every coordinate conversion in the
     * render methods divide by it.
     */
    private int _maxImageWidth;
    private int _maxImageHeight;
    /**
     * Subtracted from the display height as 300 raw pixels in getScaledBitmap. In doBitmapSampling
     * only half of it, 150, is used, and it is first passed through a dp-to-px conversion.
     */
    private static final int SCREEN_HEIGHT_OFFSET = 300;
    private boolean _isLandScape;
    private String _tagText;
    private String pictureGuid;
    private String _editMode;
    private Button _btnSavePic;


    private Button _ivPointer;
    private Button _ivArrow;
    private Button _ivUndo;

    private Button _ivSize;

    private Button _ivText;


    private int _orientation;

    private String _parentId;
    private String _parentType;

    private String _intent;
    /**
     * Static, so its value is shared by every instance of this screen. It is cleared when the
     * caller passes intent "gallery" and set by any edit of the notes box.
     */
    private static boolean _isChanged;
    public static boolean _zoomIn;
    /** Path of the picture before annotation; the picture screens clear it before opening this one. */
    public static String _originalPath;
    private EditText _etLossNotes;
    private ImageView _ivSpToTxt;
    private Button _btnClose;
    private LinearLayout _lnrPic;
    private String _lossNotes;
    private int _selectedPos = -1;
    /**
     * Divides every target size. The shown code keeps it at 1, so the targets equal the
     * screen-derived sizes.
     */
    private int _zoomFactor = 1;
    private boolean _isBackKeyEnter = false;
    private Bitmap mBitmap;	
    private List<Path> listPath;
    private int _originalHeight;
    private int _originalWidth;
    private int _scaledHeight;
    private int _scaledWidth;
    private Path mPath;
    String currentOri = "";
    private Button imgPicCircle;

    private Button _ivPaint;
    private Button _ivColor;
    private Button _ivImageRect;

    private float centreX = 0;
    private float centreY = 0;


    private String getWorkFlow;

	private String picGuid="";
	private String picturePath;
	private boolean loadFile=true;
	
	private boolean isExternalPhoto;
	private WebView _wView;
	/**
	 * Marks that the user has changed the drawing; saveAnnotatedImage only replaces the file when
	 * it is true.
	 */
	private boolean isDirty;
	boolean shouldSave=false;
	ArrayList<PictureTags> alTags=null;
	boolean tagEmpty=false;
	
	public String _lat;
	public String _long;
	
	private TextView tvTag;
	
    /**
     * Called when the activity is first created.
     */

    @Override
    protected void onCreate(Bundle savedState) {
        // The outer try catches any Throwable, so a failure in any setup step below is logged and
        // the method carries on to the LOSSPIC lookup after it. Each optional extra sits in its
        // own try, leaving its field at its default when the extra is missing.
        try {
            super.onCreate(savedState);
            listPath = new ArrayList<Path>();
            isDirty = false;
            
            try {
                _imagePath = this.getIntent().getExtras().getString("ImagePath");
                // currentOri keeps the EXIF orientation already written in the file.
                currentOri = CameraUtils.getExistingExifOrientation(_imagePath);
                BitmapFactory.Options bounds = new BitmapFactory.Options();
				bounds.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(_imagePath, bounds);
			} catch (Exception e1) {
			}
            try{getWorkFlow = this.getIntent().getExtras().getString("WorkFlow");}catch(Exception e){ }
            try{isExternalPhoto = this.getIntent().getExtras().getBoolean("ExternalPhoto",false);}catch(Throwable t){ }
            try{_lat = this.getIntent().getExtras().getString("latitude");}catch(Throwable t){ }
            try{_long = this.getIntent().getExtras().getString("longitude");}catch(Throwable t){ }
            try{_lossNotes = this.getIntent().getExtras().getString("lossPicNotes");}catch(Throwable t){ }
            try{_tagText = this.getIntent().getExtras().getString("TAG");}catch(Throwable t){ }
            
            try{pictureGuid = this.getIntent().getExtras().getString("IMAGE_GUID");}catch(Throwable t){ }
            // LOADFILE replaces the default of true only when the key is present, since getBoolean
            // returns false for a missing key.
            try{if(this.getIntent().getExtras().containsKey("LOADFILE"))
            		loadFile = this.getIntent().getExtras().getBoolean("LOADFILE");
            	}catch(Throwable t){ }
            try {
                _dlGuid = this.getIntent().getExtras().getString("levelGuid");
                _areaGuid = this.getIntent().getExtras().getString("areaGuid");
                _areaName1 = this.getIntent().getExtras().getString("areaName");
                _areaType=this.getIntent().getExtras().getString("areaType");
                this.getIntent().getExtras().getString("chamberid");
                this.getIntent().getExtras().getString("chamberidnb");
            } catch (Exception e) {


            }
            try {
                _fromScreen = this.getIntent().getExtras().getString("fromScreen");
            } catch (Exception e) {	   }

            // These reads have no inner try. If the intent carries no extras bundle, the exception
            // goes to the outer catch and all the view setup below is skipped.
            _editMode = this.getIntent().getExtras().getString("Edit");
            _parentId = this.getIntent().getExtras().getString("Id");
            _parentType=this.getIntent().getExtras().getString("Type");
            // getInt returns 0 for a missing key, which makes _orientation 0 and selects the
            // upright branches in the sizing code.
            _selectedPos=this.getIntent().getExtras().getInt("pos");
            _orientation=this.getIntent().getExtras().getInt("orientation");
            this.getIntent().getExtras().getString("MptUniqueId");
            this.getIntent().getExtras().getString("MptPtsText");
            this.getIntent().getExtras().getString("AreaName");
            this.getIntent().getExtras().getString("from");
            try{_intent=this.getIntent().getExtras().getString("intent");
                if ("gallery".equalsIgnoreCase(_intent)) {
                    _isChanged=false;
                }
            }catch(Exception e){}

            dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            setContentView(R.layout.imageannotate);
            // Kept so moveBack can restore the requested orientation on the way out.
            _prevOrientation=getRequestedOrientation();

            imgPicCircle = (Button) findViewById(R.id.ImgPicCircle);

            initializeAnnotatePanel();

            _lnrPic = (LinearLayout) findViewById(R.id.LinearLayout01);
            _etLossNotes = (EditText) findViewById(R.id.EditTextLossNotes);
            Utils.closeSoftKeyBoard(this, _etLossNotes);

            // The TextWatcher is attached only further down, so filling in notes passed by the
            // caller does not count as a change.
            if (!StringUtil.isEmpty(_lossNotes)) {
                _etLossNotes.setText(_lossNotes);
                _isChanged = false;
            }

            _btnClose = (Button) findViewById(R.id.ImgBack);

            _btnClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    moveBack();

                }
            });
            imgPicCircle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                	reSetColor();
                	 isDirty=true;
                	_wView.evaluateJavascript("drawCircle()", null);
                }
            });

            _etLossNotes.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable edit) {

                    // Any typing, or a speech result appended in onActivityResult, flags the notes
                    // as changed and shows the arrow button.
                    _isChanged = true;
                    _ivArrow.setVisibility(View.VISIBLE);

                }
            });

            _btnSavePic = (Button) findViewById(R.id.ImgSavePic);

            _btnSavePic.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // evaluateJavascript hands the value returned by the page's saveImage() to the
                    // callback as JSON text. The callback runs on the UI thread, so the whole save
                    // in saveAnnotatedImage runs there too.
                    runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							_wView.evaluateJavascript("saveImage()", new ValueCallback<String>() {
					            @Override
					            public void onReceiveValue(String s) {
									saveAnnotatedImage(s);
					            }
					        });
						}
					});
                }
            });

            _ivSpToTxt = (ImageView) findViewById(R.id.imgSpToText1);
            _ivSpToTxt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startSpeechRecognition();

                }
            });

            _wView = (WebView) findViewById(R.id.myview1);
            _wView.clearCache(true);
            _wView.clearHistory();
            final WebSettings webSettings = _wView.getSettings();
            _wView.setPadding(0, 0, 0, 0);


            try {
            	DisplayMetrics metrics = UIUtils.getDisplayMetrics(this);
            	float density = metrics.density;
            	// setInitialScale takes a percentage, so the page starts at 95 percent per density
            	// unit; at density 2 that is 190. A density of 0 is treated as 1 so the scale is
            	// never 0.
            	if (density == 0) {
            		density = 1;
            	}
            	final int initialScale = (int) (95.0f * density);
            	_wView.setInitialScale(initialScale);
            } catch (Exception e1) {
            	e1.printStackTrace();
            }
            
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

            // loadUrl returns before the page loads, so the WebViewClient set just below still
            // receives onPageFinished for this page.
            _wView.loadUrl("file:///android_asset/floorplan/imageannotate.html");
            
           
            _wView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(final WebView webView, String url) {

                	// The background setup waits for the page because its last step calls
                	// setCanvasBackgroundImageUrl on it. In order, it decodes the picture sampled
                	// to the screen, fits it, rotates it, picks the page canvas size and sizes the
                	// WebView.
                	doBitmapSampling(_imagePath);
                	
                    try {
                        mBitmap = getScaledBitmap(mBitmap, ScalingUtilities.ScalingLogic.FIT);
                    } catch (final Throwable t) {
                    }
                    Matrix mat = new Matrix();
                    try {
                        mat.postRotate(_orientation * 3);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // Cropping to _scaledWidth by _scaledHeight throws when that box is larger
                        // than the fitted bitmap; the fallback then uses the bitmap's own size.
                        mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, _scaledWidth, _scaledHeight, mat, true);
                    } catch (Throwable t) {
                        mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), mat, true);
                    }
                    // initializeAnnotatePanel set isDirty during onCreate. Clearing it here means
                    // only actions taken after the background is shown count as edits.
                    isDirty=false;
                    // The page canvas follows the picture's shape. A 1080 by 720 bitmap gets 800
                    // wide by 600 high, while a square one falls to the else branch and gets 600
                    // by 800.
                    if (mBitmap.getWidth() > mBitmap.getHeight()) {
                        _maxImageHeight = 600;
                        _maxImageWidth = 800;
                    } else {
                        _maxImageWidth = 600;
                        _maxImageHeight = 800;
                    }
                    setWebViewLayoutParams();

                  
					// The path and both sizes go into the call as single-quoted JavaScript
					// strings.
					_wView.evaluateJavascript("setCanvasBackgroundImageUrl('" + _imagePath + "','" + _maxImageWidth + "','" + _maxImageHeight + "')", null);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Any link the page follows is loaded in this same WebView instead of being
                    // handed to another app.
                    view.loadUrl(url);
                    return true;
                }

            });

            _wView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                    return super.onJsAlert(view, url, message, result);
                }
            });

          
            
            
            // The label shows the tag's display name from the master list for this loss, falling
            // back to the raw TAG code when the lookup fails or gives nothing. setTag stores
            // pictureGuid as the TextView's tag, and the click handler reads it back to know which
            // LOSSPIC row to update.
            try{tvTag = (TextView) findViewById(R.id.textViewTagTxt);
            Loss loss=GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
            String tag="";
            try {
            	tag=GenericDAO.getPictureTagDisplayName(loss.get_guid_tx(),_parentType,loss.get_franid(),loss.get_pri_acct_cd(),_tagText).getDisplayText();
			} catch (Exception e) {
				e.printStackTrace();
			}
            if(StringUtil.isEmpty(tag))
            	tag=_tagText;
            
            setTag(tag,pictureGuid);
            
           
            
            tvTag.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTagSelectionPopup(tvTag.getTag().toString());
				}
			});}catch(Throwable t){t.printStackTrace();}
        } catch (Throwable t) {
            t.printStackTrace();
        }
		
		// Runs even when the setup above failed. picGuid and picturePath stay empty when no
		// LOSSPIC row matches the parent and path, and saveInTable later writes against them.
		LossPictures lossPic = GenericDAO.getLossPicInfo(_parentId,_parentType, _imagePath);
		if (lossPic != null && !StringUtil.isEmpty(lossPic.get_guid())) {
			picGuid = StringUtil.toString(lossPic.get_guid());
			picturePath=lossPic.get_picPath();
		}
            reSetColor();
		((LinearLayout) findViewById(R.id.topHeader)).setVisibility(isExternalPhoto?View.INVISIBLE:View.VISIBLE);
    }
    
    /**
     * Gives the WebView the page canvas size, in dp converted to pixels, centred. It is called
     * from onPageFinished and from onConfigurationChanged; before the page loads both sizes are
     * zero, so the view would get zero size.
     */
    private void setWebViewLayoutParams()
    {
    	float w = convertDpToPixel(_maxImageWidth,this);
        float h = convertDpToPixel(_maxImageHeight,this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)w,(int)h);
        params.gravity = Gravity.CENTER;
        _wView.setLayoutParams(params);
    }
    
    public static float convertDpToPixel(float dp,Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi over 160 is the dp scale, so an 800 dp width at 480 dpi becomes 2400 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px; 
    }

    /**
     * Copies the arrow PNG from assets to the root of external storage in 1 KB chunks and returns
     * the destination path. The page draws from that path and the "image" branch of
     * renderObjecInCanvas decodes it again. If the asset cannot be opened the method returns an
     * empty string; failures after that still return the full path. Both streams are closed in
     * finally whatever happens.
     */
    private String copyFile() {
        AssetManager assetManager = getAssets();
        String desc = "";
        InputStream istr = null;
        OutputStream os = null;
        try {
            istr = assetManager.open("shapearrow.png");
            desc = Environment.getExternalStorageDirectory() + "/shapearrow.png";
            os = new FileOutputStream(desc);

            byte[] buffer = new byte[1024];

            int len;
            while ((len = istr.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            istr.close();
            os.flush();
            os.close();
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        } finally {
            try {
                if (istr != null)
                    istr.close();
            } catch (Exception e) {
            }
            try {
                if (os != null)
                    os.close();
            } catch (Exception e) {
            }
        }
        return desc;
    }
    
    /**
     * Decodes the whole file once just to record its original size, ignoring any failure. It then
     * decodes again through ScalingUtilities to fit a box of screen width by screen height minus
     * the 150 dp offset, swapping the box for orientations other than 0 and 180. On a 1080 by 1920
     * screen where the offset converts to 450 px, that box is 1080 by 1470 upright and 1470 by
     * 1080 sideways. _scaledWidth and _scaledHeight record the box for the crop in onPageFinished.
     */
    private void doBitmapSampling(String path) {
        DisplayMetrics dm = UIUtils.getDisplayMetrics(this);
        try{Bitmap b=BitmapFactory.decodeFile(path);
        _originalWidth=b.getWidth();
        _originalHeight=b.getHeight();
        }catch(Throwable t){};
        
        float dWidth = (float) dm.widthPixels;
        float dHeight = (float) dm.heightPixels - UIUtils.getConvertDpToPx(this, SCREEN_HEIGHT_OFFSET / 2);
        switch (_orientation) {
            case 0:
            case 180:
                _scaledWidth=(int)(dWidth / _zoomFactor);
                _scaledHeight=(int)(dHeight / _zoomFactor);
                mBitmap = ScalingUtilities.decodeFile(path, (int) (dWidth / _zoomFactor), (int) (dHeight / _zoomFactor), ScalingUtilities.ScalingLogic.FIT);
                break;
            default:
                _scaledWidth=(int)(dHeight / _zoomFactor);
                _scaledHeight=(int)(dWidth / _zoomFactor);
                mBitmap = ScalingUtilities.decodeFile(path, (int) (dHeight / _zoomFactor), (int) (dWidth / _zoomFactor), ScalingUtilities.ScalingLogic.FIT);
                break;
        }
    }


    /**
     * Loads the tag master list for the current loss and shows it in a spinner. strTags is filled
     * in the same order as alTags, so the spinner position indexes alTags directly. With no tags,
     * a toast asks for the master list download instead.
     */
    private void showTagSelectionPopup(final String imageGuid) {
        String[] strTags = null;
        Loss loss=GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
        alTags = GenericDAO.getPictureTags(loss.get_guid_tx(),_parentType,loss.get_franid(), loss.get_pri_acct_cd());
        if (alTags != null && alTags.size() > 0) {
            int count = 0;
            strTags = new String[alTags.size()];
            for (PictureTags tag : alTags) {
                strTags[count] = tag.getDisplayText();
                count++;
            }
        }
        if (strTags != null && strTags.length > 0) {
            final AlertDialog.Builder input = new AlertDialog.Builder(ImageAnnotateActivity.this);
            final Spinner spnTags = new Spinner(ImageAnnotateActivity.this);
            final ArrayAdapter<String> adp = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strTags);
            spnTags.setAdapter(adp);

            adp.setDropDownViewResource(R.layout.spinnerlayoutbackground);

            input.setTitle("Picture Tags");
            input.setView(spnTags);
            input.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Position 0 is refused as no choice, so the first tag in the list can never
                    // be saved. On a real choice, the tag code, a cleared upload flag, the user
                    // and a UTC time go into the LOSSPIC row with this GUID, then the label and
                    // the loss timestamp are updated.
                    if (spnTags.getSelectedItemPosition() > 0) {
                        String tagCode=alTags.get(spnTags.getSelectedItemPosition()).getDisplayCode();
                        String tagText=alTags.get(spnTags.getSelectedItemPosition()).getDisplayText();
                        ContentValues cv = new ContentValues();
        				cv.put("TAG", tagCode);
        				cv.put("ISUPLOADED", "0");
        				cv.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
        				cv.put("UPDATE_DT", StringUtil.getUTCTime2());
        				DBInitializer.getDbHelper().updateRow2("LOSSPIC", cv, "GUID_TX=?", imageGuid);        				
                        setTag(tagText,imageGuid);
                        Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
                    } else {
                        Utils.showToast(ImageAnnotateActivity.this, "Please select a tag.");
                    }
                }
            });
            input.setNegativeButton("Cancel", null);
            input.show();
        } else {
            Utils.showToast(this, "Tag list not found, please download Master List from Downloads");
        }
    }

    private void setTag(String tag, String tagGuid) {
    	// The placeholder text "SELECT PICTURE TAG" counts as no tag in any letter case. No tag
    	// shows a red "Click to add" prompt and sets tagEmpty.
    	if (!StringUtil.isEmpty(tag) && !"SELECT PICTURE TAG".equalsIgnoreCase(tag)) {
    		setTextStateAvlNotes(tvTag, tagGuid,"Tag: "+tag,false);
    		tagEmpty=false;
    	}
    	else
    	{
    		setTextStateAvlNotes(tvTag, tagGuid, "Tag: Click to add", false);
    		tvTag.setVisibility(View.VISIBLE);
    		tvTag.setTextColor(Color.RED);
    		tagEmpty=true;
    	}
    }
    
	/**
	 * The guid is stored as the view's tag for the click handler. The text is bolded through HTML
	 * and all of it underlined.
	 */
	private void setTextStateAvlNotes(TextView tv, String itemGuid, String notes, boolean noImageLink) {
		if (noImageLink) {
			tv.setTextAppearance(this, R.style.noimagelink);
		} else {
			tv.setTextAppearance(this, R.style.tableheaderequipforfitem);
		}
		tv.setTag(itemGuid);
		String text = "<html><body><b>" + formatNotes(notes) + "</b></body></html>";
		Spanned result = Html.fromHtml(text, null, null);
		SpannableString content = new SpannableString(result);
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		tv.setText(content);
	}
	
	/**
	 * Empty notes become "Note". Notes longer than 150 characters are cut to 147 plus "...", so a
	 * 200-character note shows as exactly 150.
	 */
	private String formatNotes(String notes) {
		String note = "Note";
		if (!StringUtil.isEmpty(notes)) {
			if (notes.length() > 150) {
				note = notes.substring(0, 147) + "...";
			} else {
				note = notes;
			}
		}
		return note;
	}

    @Override
    public void colorChanged(int color) {
        // The mask drops alpha, so 0xFF336699 becomes "#336699", the form sent to setStrokeColor.
        String hexColor = String.format("#%06X", (0xFFFFFF & color));
        _wView.evaluateJavascript("setStrokeColor('" + hexColor + "')", null);
        
    }

    /**
     * Fits the bitmap into the display size minus 300 pixels of height, swapping the box for
     * sideways orientations as doBitmapSampling does.
     */
    private Bitmap getScaledBitmap(Bitmap bitmap, ScalingUtilities.ScalingLogic scalingLogic) {
        Bitmap b = null;

        Display dispDeviceDefault = getWindowManager().getDefaultDisplay();
        float dWidth = (float) dispDeviceDefault.getWidth();
        float dHeight = (float) dispDeviceDefault.getHeight() - SCREEN_HEIGHT_OFFSET;

        switch (_orientation) {
            case 0:
            case 180:
                b = ScalingUtilities.createScaledBitmap(bitmap, (int) (dWidth / _zoomFactor), (int) (dHeight / _zoomFactor), scalingLogic);
                break;
            default:
                b = ScalingUtilities.createScaledBitmap(bitmap, (int) (dHeight / _zoomFactor), (int) (dWidth / _zoomFactor), scalingLogic);
                break;
        }
        return b;
    }

    private void saveInTable(String imageDesc) {

        // Points the row found in onCreate at picturePath and resets ISUPLOADED and
        // CLOUD_UPLOAD_STATUS to 0; database errors are swallowed.
        ContentValues cv = new ContentValues();
        cv.put("PIC_PATH", picturePath);
        cv.put("ISUPLOADED", "0");
        cv.put("CLOUD_UPLOAD_STATUS", "0");
        try {
			DBInitializer.getDbHelper().updateRow2("LOSSPIC", cv, "GUID_TX=?", picGuid);
		} catch (Throwable e) {
		}
    }

    @Override
    public void valueChanged(String value) {
        isDirty=true;
        // The value is put into the call unquoted, so it must be numeric text.
        _wView.evaluateJavascript("setStrokeWidth(" + value + ")", null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through moveBack so the orientation and bitmap are handled before the screen
        // finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveBack();
            return true;
        }
        return false;
    }


    /**
     * Restores the orientation requested before this screen and recycles the bitmap. Unless the
     * caller was "Readings", it records the quick-links class in CachedInfo and the parent id in
     * AllPicFragment._id, then finishes.
     */
    private void moveBack() {
        setRequestedOrientation(_prevOrientation);
        if (mBitmap != null) {
            mBitmap.recycle();
        }
        mBitmap = null;
        if (mPath != null) {
            mPath.close();
        }
        mPath = null;
        if (!"Readings".equalsIgnoreCase(_fromScreen)) {
            CachedInfo._usedQuickLinks = QuickmenuTabActivity.class;
            new Intent(ImageAnnotateActivity.this, CachedInfo._usedQuickLinks);
            if (!StringUtil.isEmpty(_parentId)) {
                AllPicFragment._id = _parentId;
            }
        }
        ImageAnnotateActivity.this.finish();
        System.gc();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setWebViewLayoutParams();
    }

    /**
     * Request code 1 ties the recognizer's answer to onActivityResult. startActivityForResult
     * throws when no app handles the recognizer intent, and that turns into a toast.
     */
    private void startSpeechRecognition() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
        try {
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Opps! Your device doesn't support Speech to Text", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results != null && !results.isEmpty()) {
                // The top result is appended after a space, or replaces empty notes: "wet drywall"
                // plus "in hall" gives "wet drywall in hall".
                String text = _etLossNotes.getText().toString();
                _etLossNotes.setText(StringUtil.isEmpty(text) ? results.get(0) : text + " " + results.get(0));
            }
        }
    }

    private int _prevOrientation;
    
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // moveBack already nulls mBitmap, so this check keeps the bitmap from being recycled
        // twice.
        if (mBitmap != null) {
            mBitmap.recycle();
        }
        mBitmap = null;
    }


    
    /**
     * Asks for a line of text and hands it to the page's addText; OK also marks the drawing dirty.
     */
    private void showTextInputPrompt() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
 
        alert.setTitle("Enter Annotation Text");
 
        // Set an EditText view to get user input
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        alert.setView(input);
 
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() { 
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            String value = input.getText().toString();
            InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard .toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
			isDirty=true;
            // quote the text as a JS string literal so quotes in it don't break the call
            _wView.evaluateJavascript("addText(" + JSONObject.quote(value) + ")", null);
            }
        });
 
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
              }
        });
 
        alert.show();
    }

    private void initializeAnnotatePanel() {
        _ivPaint = (Button) findViewById(R.id.imageViewFree);
        _ivColor = (Button) findViewById(R.id.imageViewColor);
        _ivText = (Button) findViewById(R.id.imageViewText);
        _ivSize = (Button) findViewById(R.id.imageViewSize);
        _ivImageRect = (Button) findViewById(R.id.imageViewRect);
        _ivArrow = (Button) findViewById(R.id.imageViewArrow);
        // The arrow asset is copied out first so the page gets a file path to draw from.
        _ivArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	reSetColor();
                String desc = copyFile();
                isDirty=true;
                _wView.evaluateJavascript("drawImage('" + desc + "')", null);
            }
        });

        _ivUndo = (Button) findViewById(R.id.imageViewUndo);
        isDirty=true;
        _ivUndo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                _wView.evaluateJavascript("undo()", null);
            }
        });
        _ivPointer = (Button) findViewById(R.id.imageViewPointer);
        _ivPointer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(ImageAnnotateActivity.this, "Point on rectangle/oval/arrow to drag/move/resize", Toast.LENGTH_LONG).show();
                reSetColor();
                _wView.evaluateJavascript("resetDrawingMode()", null);
            }
        });

        AnnotatePanelHandler annotatePaneHandler = new AnnotatePanelHandler();
        DisplayMetrics metrics = UIUtils.getDisplayMetrics(this);
        int width = metrics.widthPixels / 8;
        _ivPaint.setOnClickListener(annotatePaneHandler);
        _ivColor.setOnClickListener(annotatePaneHandler);
        _ivText.setOnClickListener(annotatePaneHandler);
        _ivSize.setOnClickListener(annotatePaneHandler);
        _ivImageRect.setOnClickListener(annotatePaneHandler);
    }

    /**
     * One listener serves five buttons, told apart by view identity. Color and size open pickers
     * whose answers come back in colorChanged and valueChanged, and the color picker starts at
     * black.
     */
    class AnnotatePanelHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            reSetColor();
            if (v == _ivPaint) {
            	isDirty=true;
                _wView.evaluateJavascript("drawFreeHand()", null);
            } else if (v == _ivColor) {

                new ColorPickerDialog(ImageAnnotateActivity.this, ImageAnnotateActivity.this, Color.BLACK).show();

            } else if (v == _ivSize) {

                new SizePickerDialog(ImageAnnotateActivity.this, ImageAnnotateActivity.this).show();

            } else if (v == _ivText) {
            	reSetColor();
            	showTextInputPrompt();
            } else if (v == _ivImageRect) {
            	reSetColor();
                isDirty=true;
                _wView.evaluateJavascript("drawRect()", null);
            }

        }
    }

    class SaveTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... temp) {
            
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					SaveTask task=new SaveTask();
					task.execute("");
				}
			});
            
            return null;
        }

        @Override
        public void onPostExecute(String result) {
        }
    }
    
    ProgressScreenDialog dialog;
    
    /**
     * Called with the page's saveImage() JSON; a parse failure only logs and leaves r null. The
     * file is decoded at full size, rotated by _orientation degrees and copied into a mutable
     * bitmap that mCanvas draws into. Page objects are redrawn onto it, scaled from page space to
     * its size, and the result is written as JPEG to a scratch file. Only when the drawing was
     * edited and the write succeeded is the original replaced and its row updated.
     */
    public void saveAnnotatedImage(String s)
    {
    	Log.d("image",s);
    	
    	Gson gson=new Gson();
    	Root r=null;
    	
    	try{
    		r=gson.fromJson(s, Root.class);	
    	
    	}catch(Throwable t)
    	{
    		t.printStackTrace();
    	}
    	
    	try {
			mBitmap=getScaledBitmap(mBitmap, ScalingUtilities.ScalingLogic.FIT);
		} catch (Throwable e) {
		}
    	
    	Matrix mat=new Matrix();
    	mat.postRotate(_orientation);
    	
    	try {
    		// The decoded file is turned by its orientation, as the page shows it, and copied as a
    		// mutable ARGB_8888 bitmap because a Canvas can only draw into a mutable bitmap.
    		Bitmap b=BitmapFactory.decodeFile(_imagePath);
    		mBitmap=Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), mat, true).copy(Bitmap.Config.ARGB_8888, true);
		} catch (Throwable e) {
		}
		
    	mCanvas=new Canvas(mBitmap);
    	
    	renderObjecInCanvas(r.objects, r.backgroundImage.scaleX, r.backgroundImage.scaleY,mBitmap.getWidth(),mBitmap.getHeight());
    	
    	mCanvas.drawBitmap(mBitmap, (int)(r.backgroundImage.left *r.backgroundImage.scaleX), (int) (r.backgroundImage.top* r.backgroundImage.scaleY), new Paint());
    	
    	
    	String path="";
    	boolean written=false;
    	FileOutputStream out = null;

    	try {
			// The scratch file sits at a fixed path in the external storage root and is
			// overwritten on every save.
			path=Environment.getExternalStorageDirectory() + "/testfile124"+".jpg";
			
			out = new FileOutputStream(path);
			// The bytes are JPEG at quality 80, matching the .jpg name.
			written = mBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		    out.flush();
		    out.close();
		} catch (Throwable e) {
			written = false;
			e.printStackTrace();
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (Throwable t) {
			}
		}
    	
    	Log.d("image",r.toString());
    	
    	// The assignment stores isDirty in shouldSave while testing it, so shouldSave records
    	// whether edits were made even when the write failed.
    	if((shouldSave = isDirty) && written)
    	{
    		
    		File f=new File(_imagePath);
    		File backup=new File(_imagePath + ".bak");
    		// Before copying, the original is renamed to a .bak file. If the copy throws, whatever
    		// was written at the original path is deleted, the backup is renamed back, and the
    		// method returns without touching the database or showing a toast. If the rename
    		// fails, the copy writes over the original directly with no backup.
    		boolean moved = f.exists() && f.renameTo(backup);
    		try {
    			Utils.copyFile(path, _imagePath);
    		} catch (Throwable t) {
    			t.printStackTrace();
    			if (moved) {
    				f.delete();
    				backup.renameTo(f);
    			}
    			return;
    		}
    		// The backup is removed only after a successful copy.
    		if (moved)
    			backup.delete();
    		saveInTable(_imagePath);
    		runOnUiThread(new Runnable() {

    			@Override
    			public void run() {
    				if(dialog!=null)
    					dialog.dismiss();
    				Toast.makeText(ImageAnnotateActivity.this, "Picture Saved...", Toast.LENGTH_LONG).show();		
    			}
    		});
    	}
    	

    }
    
    /**
     * Canvas over the current mBitmap, set in saveAnnotatedImage. The render methods draw through
     * it, so they must only run after it is assigned.
     */
    Canvas mCanvas;
    
	/**
	 * Stroke-only paint built from a page object. Color.parseColor throws IllegalArgumentException
	 * for a color string it cannot read, which would end the render.
	 */
	private Paint getPaint(com.fenrotix.mitigation.imageannotate.Object object) {
		Paint mPaint = new Paint();
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeWidth((int) object.strokeWidth);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.parseColor(object.stroke));
		return mPaint;
	}

	
	/**
	 * Same as the paint above, but for group children: it adds the miter limit and leaves out the
	 * round join.
	 */
	private Paint getPaint(Object2 object) {
		Paint mPaint = new Paint();
		mPaint.setStrokeWidth((int) object.strokeWidth);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeMiter((int) object.strokeMiterLimit);
		mPaint.setColor(Color.parseColor(object.stroke));
		return mPaint;
	}

	/**
	 * Maps position and size by the ratio of bitmap size to page size on each axis, then
	 * multiplies only the size by the object's scale. A mapped width of 500 with scaleX 1.5
	 * becomes 750 while the left edge stays put. Each step truncates to int.
	 */
	private RectF getRectangle(com.fenrotix.mitigation.imageannotate.Object object, int bwidth, int bheight) {
		int x = (int) (object.left / _maxImageWidth * bwidth);
		int y = (int) (object.top / _maxImageHeight * bheight);
		int w = (int) (object.width / _maxImageWidth * bwidth);
		int h = (int) (object.height / _maxImageHeight * bheight);

		w = (int) (w * object.scaleX);
		h = (int) (h * object.scaleY);

		RectF rectangle = new RectF(x, y, x + w, y + h);

		return rectangle;
	}

	/**
	 * Draws each page object onto mCanvas by its type, compared without case; types not named here
	 * are skipped. Coordinates go through the same page-to-bitmap ratio as getRectangle.
	 */
	private void renderObjecInCanvas(List<com.fenrotix.mitigation.imageannotate.Object> list, double parentScaleX,double parentScaleY, int bwidth, int bheight) {
		
		for (com.fenrotix.mitigation.imageannotate.Object object : list) {

			

			if ("rect".equalsIgnoreCase(object.type)) {

				
				RectF rectangle = getRectangle(object, bwidth, bheight);
				mCanvas.drawRect(rectangle, getPaint(object));

			} else if ("circle".equalsIgnoreCase(object.type)) {

				// Same mapping as getRectangle. The oval is drawn inside those bounds, so unequal
				// width and height give an ellipse.
				int x = (int) (object.left / _maxImageWidth * bwidth);
				int y = (int) (object.top / _maxImageHeight * bheight);
				int w = (int) (object.width / _maxImageWidth * bwidth);
				int h = (int) (object.height / _maxImageHeight * bheight);
				w = (int) (w * object.scaleX);
				h = (int) (h * object.scaleY);
				OvalShape oval = new OvalShape();
				oval.resize(w, h);
		        ShapeDrawable mDrawable = new ShapeDrawable(oval);
		        mDrawable.setBounds(x, y, x + w, y + h);
		        mDrawable.getPaint().setStrokeJoin(Paint.Join.ROUND);
		        mDrawable.getPaint().setStrokeWidth((int)object.strokeWidth);
		        mDrawable.getPaint().setStyle(Paint.Style.STROKE);
		        mDrawable.getPaint().setColor(Color.parseColor(object.stroke));
		        mDrawable.draw(mCanvas);

			} else if ("path".equalsIgnoreCase(object.type)) {

				double left = object.left;
				double top = object.top;
				double width = object.width;
				double height = object.height;

				Paint mPaint=new Paint();
				mPaint.setStrokeWidth((int) object.strokeWidth);
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setStrokeMiter((int) object.strokeMiterLimit);
				mPaint.setColor(Color.parseColor(object.stroke));
				
				Path path=new Path();
				
				
				// Each entry in path is a segment of strings: a command letter followed by its
				// numbers. A number that does not parse throws NumberFormatException out of the
				// render.
				List<List<String>> l = object.path;

				if (!l.isEmpty()) {

					int listSize = l.size();

					for (int i = 0; i < listSize; i++) {

						List<String> seg = l.get(i);
						int size=seg.size();

						// A three-part segment is a command letter plus one point. "M" moves the
						// pen, "L" draws a line to the point, and other letters are skipped.
						if(size==3)
						{
							String label=seg.get(0);
							
							if("M".equalsIgnoreCase(label) || "L".equalsIgnoreCase(label))
							{
								String sx = seg.get(1);
								String sy = seg.get(2);
								
								float x = Float.parseFloat(sx);
								float y = Float.parseFloat(sy);
								
								// Page to bitmap: with an 800 by 600 page and a 4000 by 3000
								// bitmap, "L 400 300" draws a line to 2000, 1500.
								x = (int) (x / _maxImageWidth * bwidth);
								y = (int) (y / _maxImageHeight * bheight);
								
								if("L".equalsIgnoreCase(label))
									path.lineTo((int)x,(int) y);
								else
									path.moveTo((int)x,(int) y);
							}							
						}
						else if(size==5)
						{
							// A five-part segment carries two points after its letter. They are
							// joined by two straight lines, first to the first point and then to
							// the second, with no curve.
							String sx1 = seg.get(1);
							String sy1 = seg.get(2);
							
							String sx2 = seg.get(3);
							String sy2 = seg.get(4);
							
							float x1 = Float.parseFloat(sx1);
							float y1 = Float.parseFloat(sy1);
							
							float x2 = Float.parseFloat(sx2);
							float y2 = Float.parseFloat(sy2);
															
							x1 = (int) (x1 / _maxImageWidth * bwidth);
							y1 = (int) (y1 / _maxImageHeight * bheight);
							
							x2 = (int) (x2 / _maxImageWidth * bwidth);
							y2 = (int) (y2 / _maxImageHeight * bheight);
							
							path.lineTo(x1,y1);
							path.lineTo(x2,y2);
						}
						
						

					}
				}

                mCanvas.drawPath(path, mPaint);
				
			}else if ("polyline".equalsIgnoreCase(object.type)) {

				double left = object.left;
				double top = object.top;
				double width = object.width;
				double height = object.height;
				
				double scaleX=object.scaleX;
				double scaleY=object.scaleY;

				Paint mPaint=new Paint();
				mPaint.setStrokeWidth((int) object.strokeWidth);
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setStrokeMiter((int) object.strokeMiterLimit);
				mPaint.setColor(Color.parseColor(object.stroke));
				
				Path path=new Path();				
				
				// A polyline starts at its first point and draws straight lines through the rest
				// in order; an empty list draws nothing. Points are mapped without the object's
				// left, top or scale.
				List<Point> l = object.points;

				if (!l.isEmpty()) {

					
					Point firstPoint=l.get(0);
					
					double sx = firstPoint.x;
					double sy = firstPoint.y;
					
					double x = (int) (sx / _maxImageWidth * bwidth);
					double y = (int) (sy / _maxImageHeight * bheight);
					
					
					path.moveTo((float)x,(float) y);
					
					int listSize = l.size();

					for (int i = 1; i < listSize; i++) {

						Point p = l.get(i);
						

							double sx1 = p.x;
							double sy1 = p.y;
							
							
							
							double x1 = (int) (sx1 / _maxImageWidth * bwidth);
							double y1 = (int) (sy1 / _maxImageHeight * bheight);
							
							path.lineTo((float)x1,(float) y1);

					}

					mCanvas.drawPath(path, mPaint);
				}

			
			}
			else if ("text".equalsIgnoreCase(object.type)) {
				
				int left = (int) (object.left / _maxImageWidth * bwidth);
				int top = (int) (object.top / _maxImageHeight * bheight);
				double width = object.width;
				double height = object.height;
			      
				Paint rectPaint = new Paint();

				

				// The font size comes from ImageUtils based on the canvas, not from the page
				// object, and the color comes from fill rather than stroke.
				int textSize=ImageUtils.getFontSizeForImageAnnotate(mCanvas);
				
				rectPaint.setTextSize(textSize);



				rectPaint.setColor(Color.parseColor(object.fill));


				String mtext = object.text;


				Rect bounds = new Rect();
				rectPaint.getTextBounds(mtext, 0, mtext.length(), bounds);
				int boundsHeight=bounds.height();

				rectPaint.measureText(mtext, 0,mtext.length());

				// drawText takes a baseline, so adding the text's bound height puts the top of the
				// text near the mapped top.
				mCanvas.drawText(mtext, left, top+boundsHeight, rectPaint);

			}else if ("image".equalsIgnoreCase(object.type)) {

				int x = (int) (object.left / _maxImageWidth * bwidth);
				int y = (int) (object.top / _maxImageHeight * bheight);
				int w = (int) (object.width / _maxImageWidth * bwidth);
				int h = (int) (object.height / _maxImageHeight * bheight);
				// Both the width and the height get the object's scale.
				w = (int) (w * object.scaleX);
				h = (int) (h * object.scaleY);
				double angle = object.angle;

				// arrow bitmap copied out of the assets by copyFile()
				Bitmap arrow = null;
				// If the file cannot be decoded, arrow stays null, the next block throws, and this
				// object is skipped.
				try {
					arrow = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/shapearrow.png");
				} catch (Throwable t) {
				}
				try {
					// getResizedBitmap recycles the bitmap it is given, so it gets a copy.
					Bitmap arrowCopy = arrow.copy(Bitmap.Config.ARGB_8888, true);
					Bitmap resizedBitmap = getResizedBitmap(arrowCopy, w, h, angle);
					// save and restore keep the rotation, which is in degrees about the arrow's
					// mapped top-left corner, from carrying over to later objects.
					mCanvas.save();
					mCanvas.rotate((float) angle, x, y);
					mCanvas.drawBitmap(resizedBitmap, x, y, null);
					mCanvas.restore();
				} catch (Throwable t) {
					t.printStackTrace();
				}

			}else if ("group".equalsIgnoreCase(object.type)) {

				// Inside a group only "line" children are drawn, each as a horizontal line
				// starting at the group's mapped left and top and as long as the child's mapped
				// width.
				List<Object2> items = object.objects;
				for (Object2 gObj : items) {

					
					 if ("line".equalsIgnoreCase(gObj.type)) {

						 double left=object.left;
						 double top=object.top;
						 double x1=gObj.x1;
						 double x2=gObj.x2; 
						 double y1=gObj.y1;
						 double y2=gObj.y2;
						 
						 int x = (int) (object.left/_maxImageWidth * bwidth);
						 int y = (int) (object.top/_maxImageHeight * bheight);
						 
						 int w = (int) (gObj.width / _maxImageWidth * bwidth);
														
							Path path=new Path();
							path.moveTo(x, y);
							path.lineTo(x+w, y);
							
							Paint mPaint=getPaint(gObj);
					        mCanvas.drawPath(path, mPaint);
						 					    
					}
					else if ("triangle".equalsIgnoreCase(gObj.type)) {

						double left=object.left;
						 double top=object.top;
						 double x1=gObj.x1;
						 double x2=gObj.x2; 
						 double y1=gObj.y1;
						 double y2=gObj.y2;
						 double width=gObj.width;

					}
				}
			}
		}
	}
	
	/**
	 * Scales by newWidth over width and newHeight over height, so a 100 by 50 bitmap asked for 400
	 * by 100 gets factors 4 and 2. The input bitmap is recycled, so the caller must not use it
	 * afterwards.
	 */
	public Bitmap getResizedBitmap(Bitmap bit, int newWidth, int newHeight,
			double angle) {

		int width = bit.getWidth();

		int height = bit.getHeight();

		float scaleWidth = ((float) newWidth) / width;

		float scaleHeight = ((float) newHeight) / height;

		Matrix matrix = new Matrix();

		matrix.postScale(scaleWidth, scaleHeight);

		Bitmap resizedBitmap = Bitmap.createBitmap(bit, 0, 0, width, height,

				matrix, false);

		bit.recycle();

		return resizedBitmap;

		}
    
	private void reSetColor(){
	}

}

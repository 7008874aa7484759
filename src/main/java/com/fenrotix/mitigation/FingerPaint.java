/*
 * Runs a full-screen sketch pad where a user draws straight or freehand strokes, erases and places
 * text labels over a grid, then saves the picture and its vector data for one level of a loss.
 * Each stroke is recorded twice: as pixels on the off-screen bitmap mBitmap, and as points divided
 * by _xFactor and _yFactor in alObjs, with its colour in alSpColor and width in alDrAttr at the
 * same index. MyView turns touches into those lists and repaints from them and from the stored
 * XML. ImageSaver writes the bitmap to a file off the UI thread, then records the image row, new
 * annotations and stroke XML.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.fenrotix.mitigation.beans.Annotations;
import com.fenrotix.mitigation.beans.DrawingAttributes;
import com.fenrotix.mitigation.beans.StrokePointColor;
import com.fenrotix.mitigation.beans.StylusPoint;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.ui.ColorPickerDialog;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.ui.SizePickerDialog;
import com.fenrotix.mitigation.ui.TextPickerDialog;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class FingerPaint extends Activity implements
		ColorPickerDialog.OnColorChangedListener,SizePickerDialog.OnValueChangedListener, View.OnClickListener

{

	/**
	 * Static, so it is shared by every instance; each MyView construction sets it to a name built
	 * from the level and loss ids.
	 */
	static String _imagePath;
	/**
	 * Static; set when text mode is chosen or a finger moves, and cleared after a save or when the
	 * unsaved-changes dialog is declined.
	 */
	private static boolean _isChanged = false;
	private DisplayMetrics dm;
	private Bitmap mBitmap;
	private ImageButton _btnSave, _btnBrushStraight, _btnBrushFree, _btnColor,
			_btnSize, _btnText, _btnEraser, _btnCancel, _btnUndo;
	private Paint mPaint, recPaint,_txtPaint;
	private Path mPath,recPath;
    private MyView mv;
	private Canvas mCanvas;
	/**
	 * True draws a two-point straight line, false a freehand path; the eraser forces false.
	 */
	private boolean _isStraightLine = true;
	private int lastLvindex;
	/**
	 * _drawLine routes touches to stroke drawing, and while it is false a tap is read as a text
	 * position instead.
	 */
	private boolean _drawLine = true,_isNewStroke,_isErasing;
	/**
	 * Screen position of the last tap in text mode, used by the text dialog callback.
	 */
	private float[] coords = new float[2];
	private String _text = "",_levelGuid,lossGuId;
	/**
	 * All annotations shown on screen; the first _existingAnnotationCount came from the database,
	 * and later ones were placed in this session.
	 */
	private ArrayList<Annotations> _alExistingAnnotations;
	/**
	 * Only annotations placed since the last save, keyed by their generated id, so each is
	 * inserted into the database once.
	 */
	private HashMap<String,Annotations> _hmNewAnnotations = new HashMap<String,Annotations>();
	/**
	 * _invalidate switches annotation drawing from a database reload to the in-memory list;
	 * _mouseUp asks onDraw to repaint every stroke into the bitmap.
	 */
	private boolean _drawText = false,_existingDataDrawn,_invalidate,_mouseUp;
	private ArrayList<StylusPoint> alSp;
	/**
	 * Undo stack of "Line" or "Text" markers, one per finished action, that tells the undo branch
	 * which list to shrink.
	 */
	private ArrayList<String> _steps;
	/**
	 * One point list per stroke; loaded strokes come first, so indexes below _existingStrokeCount
	 * belong to strokes already stored.
	 */
	private ArrayList<ArrayList<StylusPoint>> alObjs;
	private String _existingPointXml = null;
	/**
	 * Counts of loaded or already-saved strokes and annotations; undo never removes below them,
	 * and saving starts serialising at the stroke count.
	 */
	private int _existingStrokeCount, _existingAnnotationCount;
	private ArrayList<StrokePointColor> alSpColor;
	private ArrayList<DrawingAttributes> alDrAttr;
	/**
	 * Ratios between the screen and the stored coordinate space; screen values are divided by them
	 * before storing and stored values are multiplied by them before drawing.
	 */
	private float _xFactor,_yFactor;
	/**
	 * Brush width and colour saved when the eraser is picked, so the brush buttons can restore
	 * them.
	 */
	private float _prevWidth;
	private int _prevColor;
	LinearLayout _lnrLayout;
	/**
	 * Set only by the dialog's Yes button, so that a successful save also leaves this screen and
	 * opens the next one.
	 */
	private boolean _shouldClose = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any Throwable during setup is only printed, so the activity stays open even if it is
		// only partly built.
		try{
		super.onCreate(savedInstanceState);
		alSp = new ArrayList<StylusPoint>();
		alObjs = new ArrayList<ArrayList<StylusPoint>>();
		alDrAttr = new ArrayList<DrawingAttributes>();
		alSpColor = new ArrayList<StrokePointColor>();
		_steps= new ArrayList<String>();
		// The loss id comes from a shared key-value store rather than the intent, and onResume
		// reads it again.
		lossGuId = Utils.getKeyValue("LOSSID");

        requestWindowFeature(Window.FEATURE_NO_TITLE);;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.sketcpad);
		// When the intent has no extras, getExtras returns null and the catch swallows the
		// failure, leaving _levelGuid null and lastLvindex 0.
		try{
			getIntent().getExtras().getString("levelName");
			_levelGuid = getIntent().getExtras().getString("levelGuid");
			getIntent().getExtras().getBoolean("useTempFile");
			lastLvindex = getIntent().getExtras().getInt("LvIndex");
			getIntent().getExtras().getString("WorkFlow");
			Utils.setKeyValue("QUICKMENUINDEX",String.valueOf(CachedInfo._fPlandefTabActivity));	
		}catch(Throwable e){
		}
		
		GenericDAO.isSketchPadExists(_levelGuid);
		dm = new DisplayMetrics();
		// getMetrics fills dm in place with the current display size.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// _isNewStroke decides whether strokes are inserted as a new Strokes row or appended to
		// the stored XML, and whether stored strokes are drawn at all. isStrokeExists answers true
		// when the level has no Strokes row yet.
		_isNewStroke = GenericDAO.isStrokeExists(lossGuId,_levelGuid);
		// MyView must be built after lossGuId and _levelGuid are set, because its constructor
		// looks up the stored maximum X and Y for this level to derive the scale factors.
		mv = new MyView(this);
		mv.setBackgroundColor(Color.WHITE);
		// Buttons are looked up in the layout set just above, so initialize must follow
		// setContentView.
		initialize();
		_lnrLayout = (LinearLayout)findViewById(R.id.mylayout);
		_lnrLayout.addView(mv);

		// mPaint is the one paint shared by the brush, the eraser and the live preview; every
		// stroke's colour and width are read from it when the finger lifts.
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(3);
		new EmbossMaskFilter(new float[] { 1, 1, 1 },
				0.4f, 6, 3.5f);

		new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);
		
		_txtPaint = new Paint();
		_txtPaint.setColor(Color.BLACK);
		_txtPaint.setTextSize(20);
		setTitle("Press Menu for options");


		}catch(Throwable e){
		e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	
	   // Reading the key again on resume means later saves use the loss id current at that moment.
	   this.lossGuId = Utils.getKeyValue("LOSSID");
	}

	private void initialize() {
		_btnSave = (ImageButton) findViewById(R.id.ButtonSave);
		_btnBrushStraight = (ImageButton) findViewById(R.id.ButtonBrushStraight);
		_btnBrushFree = (ImageButton) findViewById(R.id.ButtonFree);

		_btnColor = (ImageButton) findViewById(R.id.ButtonColor);
		_btnSize = (ImageButton) findViewById(R.id.ButtonSize);
		_btnText = (ImageButton) findViewById(R.id.ButtonText);
		_btnEraser = (ImageButton) findViewById(R.id.ButtonEraser);
		_btnCancel = (ImageButton) findViewById(R.id.ButtonCancel);
		_btnUndo = (ImageButton) findViewById(R.id.ButtonUndo);
		// The undo button is hidden here, so its branch in onClick runs only if something else
		// makes it visible.
		_btnUndo.setVisibility(View.GONE);

		_btnSave.setOnClickListener(this);
		_btnBrushStraight.setOnClickListener(this);
		_btnBrushFree.setOnClickListener(this);
		_btnCancel.setOnClickListener(this);
		_btnColor.setOnClickListener(this);
		_btnSize.setOnClickListener(this);
		_btnText.setOnClickListener(this);
		_btnEraser.setOnClickListener(this);
		_btnUndo.setOnClickListener(this);

		_btnClose = (Button)findViewById(R.id.ButtonClose);
		_btnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				moveBack();
			}
		});
	}

	@Override
	//This method is used to change the color of the stroke.
	public void colorChanged(int color) {
		// Both brush buttons reapply _prevColor, so the picked colour survives a trip to the
		// eraser.
		_prevColor = mPaint.getColor();
		mPaint.setColor(color);
		_prevColor = color;
	}

	// Keeps a new text annotation placed by tapping on the screen; new
	// annotations are written to the DB when the image is saved.
	private void saveAnnotations(String s, int x, int y) {
		if (SupervisorInfo.supervisor_fran_list == null)
			Utils.loadSupervisorInfo();
		Annotations a = new Annotations();
		a.set_projectId(lossGuId);
		a.set_levelId(_levelGuid);
		a.set_annotationId(StringUtil.getGuid());
		a.set_annotationText(s);
		// The tap position is divided by the scale factors to store it in the same space as stroke
		// points; for example, x 540 with _xFactor 1.5 is stored as 360.
		a.set_annotationPointX(x / _xFactor);
		a.set_annotationPointY(y / _yFactor);
		a.set_creationUserId(SupervisorInfo.supervisor_id);
		a.set_creationDt(getCurrentDate());
		a.set_updateUserId(SupervisorInfo.supervisor_id);
		a.set_updateUserDt(getCurrentDate());
		if (_alExistingAnnotations == null)
			_alExistingAnnotations = new ArrayList<Annotations>();
		// Adding to both collections lets the annotation appear at once on screen while the map
		// keeps only unsaved ones for the next save.
		_alExistingAnnotations.add(a);
		_hmNewAnnotations.put(a.get_annotationId(), a);
	}

	private String getCurrentDate() {	
		return StringUtil.getUTCTime2();
	}
	
	private Button _btnClose;
	
	// This method is used to save the bitmap as image which was created in
	// drawing board.
	private void saveBitmap() {
		 // The empty string argument is ignored by ImageSaver; the file path is chosen in its
		 // constructor.
		 new ImageSaver(this).execute("");			
	}
	
	//This method is used to make stroke collection string and insert into table.
	private void saveStrokesInTable(){
		
		StringBuilder sb = new StringBuilder();
		// The current screen size is written as the collection's width and height only when a new
		// XML document is started.
		DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
	    int height =metrics.heightPixels;
	
		if(_isNewStroke){
			sb.append("<StrokeCollection width=\""+width+"\" height=\""+height+"\">");
		}
		int size = alObjs.size();
		// Starting at _existingStrokeCount skips the strokes already stored, so only
		// strokes drawn since loading or the last save are serialised. alObjs, alSpColor and alDrAttr must stay
		// index-aligned for get(i) to pair each stroke with its colour and width.
		for(int i=_existingStrokeCount;i<size;i++){
			ArrayList<StylusPoint> Sp= alObjs.get(i);
			StrokePointColor col = alSpColor.get(i);
			int r = col.get_red();
			int g = col.get_green();
			int b = col.get_blue();
			DrawingAttributes dr = alDrAttr.get(i);
			// A single stored width is written as both Height and Width of the stroke.
			int w = dr._width;
			int h = dr._width;
			sb.append("<Stroke>");
			sb.append("<DrawingAttributes Height=\""+h+"\" Width=\""+w+"\" FitToCurve=\"False\" IgnorePressure=\"False\" IsHighlighter=\"False\">");	
			sb.append("<Color A=\"255\" R=\""+r+"\" G=\""+g+"\"  B=\""+b+"\" ScA=\"1\" ScR=\"0\" ScG=\"0\" ScB=\"0\"/>");
			sb.append("<StylusTip></StylusTip><Matrix M11=\"1\" M12=\"0\" M21=\"0\" M22=\"1\" OffsetX=\"0\" OffsetY=\"0\"/></DrawingAttributes><StylusPointCollection>");
			for(StylusPoint sfin: Sp){
				// Points are already in stored space, because the touch handlers divided them by
				// the scale factors; PressureFactor is always written as 0.5.
				sb.append("<StylusPoint X=\""+sfin.getX()+"\" Y=\""+sfin.getY()+"\" PressureFactor=\"0.5\">");
				sb.append("<StylusPointDescription></StylusPointDescription></StylusPoint>");
			}
			sb.append("</StylusPointCollection></Stroke>");	
					
		}
		if(_isNewStroke) sb.append("</StrokeCollection>");
			
		try{
			if(_isNewStroke){
				// Keeping the inserted XML lets a later save in the same session append to it,
				// since ImageSaver then clears _isNewStroke.
				_existingPointXml = sb.toString();
				insertIntoStrokes(_existingPointXml);
			}
			else
			{
				// When strokes were already stored, the saved XML is kept up to its last closing
				// Stroke tag and the new strokes are spliced in before a fresh closing
				// StrokeCollection tag. 9 is the length of "</Stroke>": in
				// "<Stroke>a</Stroke></StrokeCollection>" the tag starts at 9, and substring(0,
				// 18) keeps "<Stroke>a</Stroke>". Without a Stroke tag, the XML is kept up to its
				// closing StrokeCollection tag.
				int i = _existingPointXml.lastIndexOf("</Stroke>");
				int end = i >= 0 ? i+9 : _existingPointXml.lastIndexOf("</StrokeCollection>");
				_existingPointXml = _existingPointXml.substring(0, end) + sb.toString() + "</StrokeCollection>";
				updateExistingStrokes(_existingPointXml);
			}
			// Marking all current strokes as saved keeps the next save from writing them again.
			_existingStrokeCount = size;
		}catch(Throwable e){
			// Wrapping in RuntimeException is what makes ImageSaver report the save as failed.
			throw new RuntimeException(e);
		}
	}
	
	private void insertIntoStrokes(String s){
		 // The supervisor id bound below is loaded first if the supervisor list has not been read
		 // yet.
		 if (SupervisorInfo.supervisor_fran_list == null)
		    Utils.loadSupervisorInfo();
		    ContentValues cv = new ContentValues();
		    String currentDt = getCurrentDate();
		    cv.put("PROJECT_ID_TX", lossGuId);
			cv.put("LEVEL_ID_TX", _levelGuid);		
			cv.put("DATA_TX", "");
			cv.put("STROKE_DT", currentDt);
			cv.put("ACTIVE", "1");
			cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
			cv.put("CREATION_DT", currentDt);
			cv.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
			cv.put("UPDATE_DT", currentDt);
		    cv.put("DATA_XML",s);
		    
		SQLiteStatement ss = null;
		try{
			// The ten placeholders are bound in column order; DATA_TX is always bound to an empty
			// string and ACTIVE to "1", and the XML goes into DATA_XML.
			String sql = "INSERT INTO Strokes(PROJECT_ID_TX,LEVEL_ID_TX,DATA_TX,STROKE_DT,ACTIVE,CREATION_USER_ID,CREATION_DT,UPDATE_USER_ID,UPDATE_DT,DATA_XML) VALUES(?,?,?,?,?,?,?,?,?,?)";
			ss = DBInitializer.getDbHelper().db.compileStatement(sql);
			ss.clearBindings();
			ss.bindString(1,lossGuId);
			ss.bindString(2,_levelGuid);
			ss.bindString(3,"");
			ss.bindString(4,currentDt);
			ss.bindString(5,"1");
			ss.bindString(6,SupervisorInfo.supervisor_id);
			ss.bindString(7,currentDt);
			ss.bindString(8,SupervisorInfo.supervisor_id);
			ss.bindString(9,currentDt);
			ss.bindString(10,s);
			ss.executeInsert();
		}catch(Throwable e){
			// Database failures are rethrown so the save reports an error, and the finally block
			// still closes the compiled statement.
			throw new RuntimeException(e);
		}finally{
			if(ss!=null) ss.close();
		}
	}
	
	private void updateExistingStrokes(String s){
		
		// The argument order matches the placeholders: new XML, then loss id, then level id.
		String[] arr = {s,lossGuId,_levelGuid};
		String sql = "UPDATE Strokes SET DATA_XML=? WHERE PROJECT_ID_TX=? AND LEVEL_ID_TX=?";
		try{
			// Any failure here is swallowed, so the save still reports success even when the XML
			// was not updated.
			DBInitializer.getDbHelper().tryExecuteWithArgs(sql, arr);
		}catch(Throwable e){
		}
	}
	
	private void saveInTable(String imagePath) {
		String imageID = StringUtil.getGuid();
		ContentValues cv = new ContentValues();
		cv.put("PARENT_ID_TX", _levelGuid);
		cv.put("PARENT_TYPE", "FLOOR");
		if(_isNewStroke)
		cv.put("GUID_TX", imageID);
		cv.put("TIMESTAMP", ""
				+ Calendar.getInstance().getTimeInMillis());
		cv.put("PIC_PATH", imagePath);
		cv.put("LOSS_GUID", lossGuId);
		cv.put("ISUPLOADED", "0");
		cv.put("ISSKETCHPAD", "1");
		cv.put("IMG_LAT", "0");
		cv.put("IMG_LON", "0");
		DBHelper db = DBInitializer.getDbHelper();
		double[] cords = {0,0};
		try {
	
			// For an existing sketch, cv updates the LOSSPIC row matched by loss, level and FLOOR;
			// a new sketch instead gets a media record built from the path, zero coordinates and
			// the level id.
			if (!_isNewStroke) {
				cv.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
				String formatted = StringUtil.formatDate(Calendar.getInstance().getTimeInMillis());
				cv.put("UPDATE_DT", formatted);
				cv.put("CREATION_DT", formatted);
				cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
				db.updateRow2("LOSSPIC", cv, "LOSS_GUID=? AND PARENT_TYPE='FLOOR' AND PARENT_ID_TX=?", lossGuId,_levelGuid);
			
			} else {
				cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
				cv.put("CREATION_DT", StringUtil.formatDate(Calendar.getInstance().getTimeInMillis()));
				 CustomSQLHelper.insertRecordToMedia(imagePath, cords, 1, _levelGuid, "FLOOR", "", "", 0);

			}	
			// The loss is flagged as changed after either branch; an exception in either branch is
			// only printed and does not stop the rest of the save.
			GenericDAO.updateLossChangedStatus("1");

		} catch (Throwable e) {
			e.printStackTrace();
		}		
	}


	@Override
	public void valueChanged(String value) {
		// The size dialog's value is parsed as a float, so non-numeric text throws
		// NumberFormatException.
		mPaint.setStrokeWidth(Float.parseFloat(value));
	}
	
	public boolean onKeyDown(int iKeyCode, KeyEvent event) {		
       // Back closes the screen without the unsaved-changes prompt; other keys return false
       // without calling the superclass.
       if (iKeyCode == KeyEvent.KEYCODE_BACK) {
           moveBack();
           return true;
       }
       return false;
	}

	private void moveBack() {
		finish();
	}

	private void showConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Information");
		builder.setMessage("Changes have not been saved.  Save now?");
		// Yes sets _shouldClose before saving so that ImageSaver's onPostExecute leaves the screen
		// once the save succeeds.
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				_shouldClose = true;
				saveBitmap();
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// No discards the pending changes and leaves without saving.
				_isChanged = false;
				moveBack();
			}
		});
		builder.show();
	}

	@Override
	//This method has click listener for all toolbar buttons.
	public void onClick(View v) {
		
		// Clearing the transfer mode and restoring full alpha first undoes the eraser's CLEAR mode
		// whatever button is tapped; the eraser branch sets it again.
		mPaint.setXfermode(null);
		mPaint.setAlpha(0xff);
		// In each branch only the tapped button is made focusable and given focus, so it shows as
		// the selected tool.
		if (v == _btnSave) {
			_btnSave.setFocusable(true);
			_btnSave.setFocusableInTouchMode(true);
			_btnSave.requestFocus();
			_btnBrushStraight.setFocusable(false);
			_btnBrushFree.setFocusable(false);
			_btnColor.setFocusable(false);
			_btnSize.setFocusable(false);
			_btnText.setFocusable(false);
			_btnEraser.setFocusable(false);
			_btnCancel.setFocusable(false);
			// Clearing the flag keeps the toolbar save from closing the screen, even if the dialog
			// set it earlier.
			_shouldClose = false;
			saveBitmap();
		} else if (v == _btnBrushStraight) {
			_btnSave.setFocusable(false);
			_btnBrushStraight.setFocusable(true);
			_btnBrushStraight.setFocusableInTouchMode(true);
			_btnBrushStraight.requestFocus();
			_btnBrushFree.setFocusable(false);
			_btnColor.setFocusable(false);
			_btnSize.setFocusable(false);
			_btnText.setFocusable(false);
			_btnEraser.setFocusable(false);
			_btnCancel.setFocusable(false);
			// _prevWidth is positive only after the eraser stored the brush width, so otherwise
			// the current width is kept.
			if(_prevWidth>0){
			mPaint.setStrokeWidth(_prevWidth);
			}
			// 0 is transparent and -1 is Color.WHITE, the colour the eraser sets, so either
			// becomes black; this also stops a white eraser colour from becoming the brush colour.
			if(_prevColor==0)
				_prevColor = Color.BLACK;
			else if(_prevColor==-1)
				_prevColor = Color.BLACK;
			mPaint.setColor(_prevColor);
			_isErasing = false;
			_isStraightLine = true;
			_drawLine = true;
		} else if (v == _btnBrushFree) {
			_btnSave.setFocusable(false);
			_btnBrushStraight.setFocusable(false);
			_btnBrushFree.setFocusable(true);
			_btnBrushFree.setFocusableInTouchMode(true);
			_btnBrushFree.requestFocus();
			_btnColor.setFocusable(false);
			_btnSize.setFocusable(false);
			_btnText.setFocusable(false);
			_btnEraser.setFocusable(false);
			_btnCancel.setFocusable(false);			
			if(_prevWidth>0){
				mPaint.setStrokeWidth(_prevWidth);
				}
			if(_prevColor==0)
				_prevColor = Color.BLACK;
			else if(_prevColor==-1)
				_prevColor = Color.BLACK;
			mPaint.setColor(_prevColor);
			_isErasing = false;
			_isStraightLine = false;
			_drawLine = true;
		} else if (v == _btnColor) {
			_btnSave.setFocusable(false);
			_btnBrushStraight.setFocusable(false);
			_btnBrushFree.setFocusable(false);
			_btnColor.setFocusable(true);
			_btnColor.setFocusableInTouchMode(true);
			_btnColor.requestFocus();
			_btnSize.setFocusable(false);
			_btnText.setFocusable(false);
			_btnEraser.setFocusable(false);
			_btnCancel.setFocusable(false);
			// The picker always starts at black, not at the current colour; the choice arrives
			// through colorChanged.
			new ColorPickerDialog(this, this, Color.BLACK).show();
		} else if (v == _btnSize) {
	    	_btnSave.setFocusable(false);
			_btnBrushStraight.setFocusable(false);
			_btnBrushFree.setFocusable(false);
			_btnColor.setFocusable(false);
			_btnSize.setFocusable(true);
			_btnSize.setFocusableInTouchMode(true);
			_btnSize.requestFocus();
			_btnText.setFocusable(false);
			_btnEraser.setFocusable(false);
			_btnCancel.setFocusable(false);
			new SizePickerDialog(this, this).show();
		} else if (v == _btnText) {
			_btnSave.setFocusable(false);
			_btnBrushStraight.setFocusable(false);
			_btnBrushFree.setFocusable(false);
			_btnColor.setFocusable(false);
			_btnSize.setFocusable(false);
			_btnText.setFocusable(true);
			_btnText.setFocusableInTouchMode(true);
			_btnText.requestFocus();
			_btnEraser.setFocusable(false);
			_btnCancel.setFocusable(false);
			// Text mode turns stroke drawing off, so the next tap on the view opens the text
			// dialog instead of starting a stroke.
			_isChanged = true;
			_drawLine = false;
			_drawText = true;
		} else if (v == _btnEraser) {
			_btnSave.setFocusable(false);
			_btnBrushStraight.setFocusable(false);
			_btnBrushFree.setFocusable(false);
			_btnColor.setFocusable(false);
			_btnSize.setFocusable(false);
			_btnText.setFocusable(false);
			_btnEraser.setFocusable(true);
			_btnEraser.setFocusableInTouchMode(true);
			_btnEraser.requestFocus();
			_btnCancel.setFocusable(false);
			_drawLine = true;
			_drawText = false;
			_isErasing = true;
			_isStraightLine = false;
			// The brush width and colour are saved before the eraser overrides them, so the brush
			// buttons can restore them.
			_prevWidth = mPaint.getStrokeWidth();
			_prevColor = mPaint.getColor();
			mPaint.setStrokeWidth(10);
			// White is what the stroke lists record for an eraser stroke, and drawNewStrokes
			// recognises it; CLEAR governs the live drawing with mPaint.
			mPaint.setColor(Color.WHITE);
			PorterDuffXfermode pdf = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
			mPaint.setXfermode(pdf);
		} else if (v == _btnCancel) {
			_btnSave.setFocusable(false);
			_btnBrushStraight.setFocusable(false);
			_btnBrushFree.setFocusable(false);
			_btnColor.setFocusable(false);
			_btnSize.setFocusable(false);
			_btnText.setFocusable(false);
			_btnEraser.setFocusable(false);	
			_btnCancel.setFocusable(true);
			_btnCancel.setFocusableInTouchMode(true);
			_btnCancel.requestFocus();
			moveBack();
		}else if (v == _btnUndo) {
			if(_steps!=null&&_steps.size()>0){	
			// The last step marker decides whether undo removes the newest annotation or the
			// newest stroke together with its colour and width entries.
			if("Text".equalsIgnoreCase(_steps.get(_steps.size()-1))){
			if(_alExistingAnnotations!=null&&_alExistingAnnotations.size()>0){
				// Annotations loaded from the database are never removed; only those placed in
				// this session can be undone.
				if(_alExistingAnnotations.size()>_existingAnnotationCount){				
				   _alExistingAnnotations.remove(_alExistingAnnotations.size()-1);			
					_invalidate = true;	
					_mouseUp = true;
				    // A fresh MyView builds a new blank bitmap, and with _existingDataDrawn
				    // already true, its first draw repaints from the lists, so the removed item
				    // disappears.
				    mv = new MyView(this);
					_lnrLayout.addView(mv);
				}
			}
			}else{
				mPath.reset();
				if(alObjs!=null&&alObjs.size()>0){
					// The three stroke lists shrink together to keep their indexes aligned; loaded
					// strokes are protected by _existingStrokeCount.
					if(alObjs.size()>_existingStrokeCount){
					alObjs.remove(alObjs.size()-1);
					alDrAttr.remove(alDrAttr.size()-1);
					alSpColor.remove(alSpColor.size()-1);		
					_mouseUp = true;
				    mv = new MyView(this);
					_lnrLayout.addView(mv);
					}
				}
			}
			// The marker is popped even when nothing could be removed, so a protected item still
			// consumes one undo step.
			_steps.remove(_steps.size()-1);
		   }else{
		   Utils.showToast(this,"No steps to undo");		
		   }
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {	
	        super.onConfigurationChanged(newConfig);
	}
	

	/**
	 * Draws the sketch: touches become strokes in the shared lists and mPaint previews, onDraw
	 * composes the bitmap, the strokes, the text and the grid, and text taps go through
	 * TextPickerDialog back to textChanged.
	 */
	private class MyView extends View implements TextPickerDialog.OnTextChangedListener {
		
		private StringBuilder sb;
		private Paint mBitmapPaint;
		private float _startX, _startY, _endX,_endY;
		private boolean _isMoving;

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	        super.onSizeChanged(w, h, oldw, oldh);   
	    }
		private MyView(Context c) {
			super(c);	
			sb = new StringBuilder();
			// With no stored points the maxima default to the screen size, giving _xFactor 1 and a
			// _yFactor just below 1.
			float[] maxArr =   getMaxWidthAndHeight();
			float y = maxArr[1];
			_xFactor = getXFactorForText(maxArr[0]);
			_yFactor = getYFactorForText(y);
			try{
			 DisplayMetrics metrics = new DisplayMetrics();
			 getWindowManager().getDefaultDisplay().getMetrics(metrics);
			 // The off-screen bitmap matches the screen size; it is the image that ImageSaver
			 // compresses, and each new MyView replaces it with a blank one.
			 mBitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels,Bitmap.Config.ARGB_8888);
		     _imagePath = Environment.getExternalStorageDirectory() + "/" + _levelGuid + lossGuId + ".jpg";
			}catch(Throwable e){
			e.printStackTrace();
			}
			mCanvas = new Canvas(mBitmap);	
			mPath = new Path();
			recPath = new Path();
			mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		}

	    @Override
	    protected void onDraw(Canvas canvas) {
	        // Layer order: white background, saved bitmap, live straight-line preview, current
	        // freehand path, annotations, and the grid last.
	        canvas.drawColor(0xFFFFFFFF);
	        canvas.drawBitmap( mBitmap, 0, 0, mBitmapPaint);
	 
	         if (_isStraightLine && _isMoving) {
	            canvas.drawLine(_startX, _startY, _endX, _endY, mPaint);
	       
	         }
	         
	    	   canvas.drawPath(mPath,mPaint);	
	    	if(!StringUtil.isEmpty(_text)){	
	    		canvas.drawText(_text,coords[0],coords[1]	,_txtPaint);
	    	}
	    	// Stored strokes are painted only on the first draw; after that, every draw that
	    	// follows a finished stroke repaints all strokes into both the screen and the bitmap.
	    	if(!_existingDataDrawn){
	    		drawExistingStrokes(canvas);
	            _existingDataDrawn = true;
	    	}else if(_mouseUp){
	    		drawNewStrokes(canvas);
	    	}
	    	// Until text is placed, annotations are reloaded from the database on every draw;
	    	// afterwards the in-memory list, which holds the new ones too, is used.
	    	if(!_invalidate){
	    	 drawAnnotatedText(canvas);
	    	}else{
	    	 drawNewAnnotatedText(canvas);
	        }
	    	// The grid is drawn on the screen canvas only, never on mBitmap, so it stays out of
	    	// the saved image.
	    	drawGrid(canvas);	  
	    }	   
	    
	    private void drawAnnotatedText(Canvas c){
	    	int x,y;
	    	String s;	
	    		// Reloading replaces the in-memory list and resets the undo floor to the number of
	    		// stored annotations.
	    		_alExistingAnnotations = GenericDAO.getAnnotatonText(lossGuId,_levelGuid);	
	    		_existingAnnotationCount = _alExistingAnnotations.size();
	    	    for(Annotations a:_alExistingAnnotations){
	    			// Stored positions are multiplied back by the scale factors, and the text is
	    			// drawn into mBitmap as well so that it is part of the saved image.
	    			x = (int)(a.get_annotationPointX()  * _xFactor);
	    			y = (int)(a.get_annotationPointY() * _yFactor);	
	    			s= a.get_annotationText();
	    			c.drawText(s,x,y,_txtPaint);
	    			mCanvas.drawText(s,x,y,_txtPaint);
	    		}
	    }
	    
	    private void drawNewAnnotatedText(Canvas c){
	    	int x,y;
	    	String s;	   		
	    	    for(Annotations a:_alExistingAnnotations){
	    			x = (int)(a.get_annotationPointX()* _xFactor);
	    			y = (int)(a.get_annotationPointY()* _yFactor);	
	    			s= a.get_annotationText();
	    			c.drawText(s,x,y,_txtPaint);
	    			mCanvas.drawText(s,x,y,_txtPaint);
	    		}
	    }
	    
	    //This method draw the existing strokes and parse the info.Fetch the info from db.
	    private void drawExistingStrokes(Canvas c){	
	    	try{
	    		// When the level has no stored Strokes row, there is nothing to load.
	    		if(_isNewStroke) return;
				_existingPointXml = GenericDAO.getStrokeXml(lossGuId,_levelGuid);   
				
				// The parser receives the four lists; the code after it treats every parsed stroke
				// as already stored by taking alObjs' size as the saved count.
				new ParsingUtil().parseStylusPoints(_existingPointXml,alSp,alObjs,alSpColor,alDrAttr);			
				if(alObjs!=null&&alObjs.size()>0){
					int size = alObjs.size();
					_existingStrokeCount = size;
					
					for(int j=0; j< size;j++){
						StrokePointColor col = alSpColor.get(j);
						DrawingAttributes dr = alDrAttr.get(j);
						recPaint = new Paint();
						// Loaded strokes keep their stored alpha and width, and each point is
						// scaled back to the screen before it is joined into a path.
						recPaint.setColor(Color.argb(col.get_alpha(), col.get_red(), col.get_green(), col.get_blue()));
						recPaint.setAntiAlias(true);
						recPaint.setDither(true);
						recPaint.setStyle(Paint.Style.STROKE);
						recPaint.setStrokeJoin(Paint.Join.ROUND);
						recPaint.setStrokeCap(Paint.Cap.ROUND);
						recPaint.setStrokeWidth(dr._width);
						int x,y;
						ArrayList<StylusPoint> touchLinePoints = alObjs.get(j);
						if(touchLinePoints!=null&&touchLinePoints.size()>0){
							StylusPoint defaultPoint = touchLinePoints.get(0);
							int count = touchLinePoints.size();
							x  = (int) (defaultPoint.getX() * _xFactor);
							y = (int) (defaultPoint.getY() * _yFactor);
							recPath.moveTo(x,y);
							for(int k =1;k<count;k++){
								StylusPoint sp = touchLinePoints.get(k);
								x = (int) (sp.getX() * _xFactor);
								y = (int) (sp.getY() * _yFactor);
								recPath.lineTo(x,y);
							}
						    c.drawPath(recPath,recPaint);
						    mCanvas.drawPath(recPath,recPaint);
						    // The shared path is reset after each stroke, so strokes are not
						    // joined to one another.
						    recPath.reset();
						}						
					}
				}
			    }catch(Throwable e){
				}
	    }
	    
	    //This method redraws all strokes held in memory.
	    private void drawNewStrokes(Canvas c){	
	    	try{
				if(alObjs!=null&&alObjs.size()>0){
					int size = alObjs.size();				
					// Every stroke is repainted in list order, loaded ones included, so later
					// strokes and eraser strokes cover earlier ones.
					for(int j=0; j< size;j++){
						StrokePointColor col = alSpColor.get(j);
						DrawingAttributes dr = alDrAttr.get(j);
						recPaint = new Paint();
						recPaint.setXfermode(null);
						recPaint.setColor(Color.argb(col.get_alpha(), col.get_red(), col.get_green(), col.get_blue()));
						recPaint.setAntiAlias(true);
						recPaint.setDither(true);
						recPaint.setStyle(Paint.Style.STROKE);
						recPaint.setStrokeJoin(Paint.Join.ROUND);
						recPaint.setStrokeCap(Paint.Cap.ROUND);
						recPaint.setStrokeWidth(dr._width);
						int x,y;
						// white strokes are eraser strokes
						if(col.get_red()==255&&col.get_green()==255&&col.get_blue()==255)	{
							recPaint.setColor(Color.WHITE);	
							recPaint.setStrokeWidth(12);
						}
						ArrayList<StylusPoint> touchLinePoints = alObjs.get(j);
						if(touchLinePoints!=null&&touchLinePoints.size()>0){
						    StylusPoint defaultPoint = touchLinePoints.get(0);
							int count = touchLinePoints.size();
							x  = (int) (defaultPoint.getX() * _xFactor);
							y = (int) (defaultPoint.getY() * _yFactor);
							recPath.moveTo(x,y);
							for(int k =1;k<count;k++){
								StylusPoint sp = touchLinePoints.get(k);							
								x = (int) (sp.getX() * _xFactor);
								y = (int) (sp.getY() * _yFactor);
								recPath.lineTo(x,y);
								
							}
						    c.drawPath(recPath,recPaint);
						    mCanvas.drawPath(recPath,recPaint);
						    recPath.reset();
						}						
					}
				}
			    }catch(Throwable e){
				}
	    }
	    
	    
	    private void drawGrid(Canvas c){
        	Paint p = new Paint();
 			p.setStyle(Paint.Style.FILL);
 			p.setColor(Color.WHITE);
 	 	    Display display = getWindowManager().getDefaultDisplay(); 
            float Xvalue = display.getWidth();  
            float yValue = display.getHeight();
            // The screen is cut into sevenths; for a width of 1050, vertical lines fall at 150,
            // 300 and so on up to 1050, the last on the right edge.
            float xPoint = Xvalue/7 ;
            float yPoint = yValue /7;
            
            for (int i=0; i<7; i++){
                p.setColor(Color.argb(155, 155, 155, 155));
                c.drawLine(xPoint+(xPoint*i), 0, xPoint+(xPoint*i), yValue, p);
            }	
            p.setStyle(Paint.Style.STROKE);
            int j=0;
            for (int i=0; i<7; i++){
                p.setColor(Color.argb(155, 155, 155, 155));
                // Horizontal lines start 5 pixels down and repeat every seventh of the height,
                // seven lines in all.
                c.drawLine(0, 5+(yPoint*j), Xvalue, 5+(yPoint*j), p);
              j++;
            }	    
        }

	          
	    private float mX, mY;
		/**
		 * A freehand point is recorded only after the finger moves at least 4 pixels on either
		 * axis, which limits points per stroke.
		 */
		private static final float TOUCH_TOLERANCE = 4;
	   
	   
		private void touch_start(float x, float y) {
			_mouseUp = false;
			// Pushing "Line" at touch-down means every stroke, even a tap, gets an undo step.
			_steps.add("Line");
			alSp = new ArrayList<StylusPoint>();
			// sb keeps the points as text in "x,y-x,y" form, using the same scaled values as the
			// point list.
			sb = new StringBuilder();
			sb.append(String.valueOf(x/_xFactor));
			sb.append(",");
			sb.append(String.valueOf(y/_yFactor));			
			StylusPoint sp = new StylusPoint();
			sp.setX(x/_xFactor);
			sp.setY(y/_yFactor);
			alSp.add(sp);
			mPath.reset();
			if(!_isStraightLine){
			mPath.moveTo(x, y);
			mX = x;
			mY = y;
			}else{
			_startX = x;
			_startY = y;
			// No preview is drawn until the first move sets an end point.
			_isMoving = false;
			}
	
		}

		private void touch_move(float x, float y) {
			// Any movement marks the sketch as changed, even in straight-line mode.
			_isChanged= true;
		     _isChanged= true;
				
			if(!_isStraightLine){
			float dx = Math.abs(x - mX);
			float dy = Math.abs(y - mY);
			
			if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) { 
			            StylusPoint sp = new StylusPoint();
						sp.setX(x/_xFactor);
						sp.setY(y/_yFactor);
						alSp.add(sp);
						mPath.lineTo(x, y);
						mX = x;
						mY = y;				
						sb.append("-");
						sb.append(String.valueOf(x/_xFactor));
						sb.append(",");
						sb.append(String.valueOf(y/_yFactor));		
						if(_isErasing){
							_endX = x;
							_endY = y;
						}
				   }
			}else{
				// Straight-line moves only update the preview end point; the stroke stores just
				// its start and end points.
				_endX = x;
				_endY = y;
				_isMoving = true;	
			}
		}

		private void touch_up(float x, float y) {
			sb.append("-");
			sb.append(String.valueOf(x/_xFactor));
			sb.append(",");
			sb.append(String.valueOf(y/_yFactor));	
			StylusPoint sp = new StylusPoint();
			sp.setX(x/_xFactor);
			sp.setY(y/_yFactor);
			// The lift position is always added, so a straight stroke holds exactly two points.
			alSp.add(sp);			
			if(_isStraightLine){
			_isMoving = false;		
			}else{
			mX = x;
			mY = y;      	
			}
			// The point list, colour and width are appended in the same step, which keeps the
			// three lists index-aligned for saving, drawing and undo.
			alObjs.add(alSp);
			setStrokePointColor();
			setStrokeWidth();
			// _mouseUp makes the next onDraw repaint all strokes into the bitmap, which is how a
			// finished stroke becomes part of the saved image.
			_mouseUp = true;
		}	
		
		private void setStrokePointColor(){
		   int color = mPaint.getColor();		
		   int r = Color.red(color);
		   int g = Color.green(color);
		   int b = Color.blue(color);
		   // Alpha is read from the paint itself; onClick resets it to 0xff before a tool is used.
		   int alpha = mPaint.getAlpha();
		   StrokePointColor col = new StrokePointColor();
		   col.set_alpha(alpha);
		   col.set_blue(b);
		   col.set_red(r);
		   col.set_green(g);
		   alSpColor.add(col);
		}
		
		
		
		private void setStrokeWidth(){
			// The width is cut to an int, so 2.7 is stored as 2.
			int width = (int)mPaint.getStrokeWidth();;
			DrawingAttributes dr = new DrawingAttributes();
			dr._width = width;
			alDrAttr.add(dr);
		}
		

	    @Override
	    public boolean onTouchEvent(MotionEvent event) {
	        // Touches go to stroke drawing while _drawLine is set; otherwise, in text mode, one
	        // tap records its position and opens the text dialog.
	        if(_drawLine){
	        float x = event.getX();
	        float y = event.getY();
	        switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	                touch_start(x, y);
	                invalidate();	              
	                break;
	            case MotionEvent.ACTION_MOVE:
	                touch_move(x, y);
	                invalidate();
	                break;
	            case MotionEvent.ACTION_UP:
	                touch_up(x, y);
	                invalidate();
	                break;
	        }
	        }else if(_drawText){
	        	coords[0] = event.getX();
	        	coords[1] = event.getY();
	    	    new TextPickerDialog(FingerPaint.this, this).show();
	    	    // Clearing _drawText allows one label per text button press; _drawLine stays
	    	    // false, so later taps do nothing until a brush or the eraser is chosen.
	    	    _drawText = false;
	        }
	        // Returning true for every event keeps the move and up events coming after a down.
	        return true;
	    }

	
		@Override
		public void textChanged(String s) {
			// The label is drawn into the bitmap at the tap position, then stored in scaled form
			// and marked as an undo step.
			mCanvas.drawText(s,coords[0],coords[1],_txtPaint);
			_steps.add("Text");
			saveAnnotations(s,(int)coords[0],(int)coords[1]);	
			// _invalidate switches onDraw to the in-memory annotation list, which now holds the
			// new label.
			_invalidate = true;
			invalidate();
		}   
		
	}

	private float getXFactorForText(float originalImgWidth)
	{
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// A zero stored width gives a factor of 1; otherwise a 1080-pixel screen over a stored
		// width of 720 gives 1.5.
		return (originalImgWidth == 0 ? 1 : dm.widthPixels
				/ originalImgWidth);
	}

	private float getYFactorForText(float originalImgHeight)
	{
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The height ratio leaves out 60 dp of screen; for example, with a screen 1280 high,
		// density 2 and stored height 1280, it is (1280 - 120) / 1280, about 0.906.
		return (originalImgHeight == 0 ? 1 : (dm.heightPixels - pxFromDp(60))
				/ originalImgHeight);
	}

	private float pxFromDp(float dp)
	{
		// For example, 60 dp at density 3 is 180 pixels.
		return dp * this.getResources().getDisplayMetrics().density;
	}
	
	private float[] getMaxWidthAndHeight(){
		
		float[] maxArr = GenericDAO.getMaxXAndY(lossGuId,_levelGuid);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);		
		// A zero maximum, as when no points are stored, falls back to the screen size on that
		// axis.
		if(maxArr[0]==0) maxArr[0] = metrics.widthPixels ;
	    if(maxArr[1]==0) maxArr[1] = metrics.heightPixels;
		return maxArr;	
	}
	
	@Override
	 public void onDestroy(){
		super.onDestroy();
		if(mBitmap!=null){
		// Nulling after recycle keeps this method from recycling the bitmap twice.
		mBitmap.recycle();
		mBitmap = null;
		}
	}
	
	/**
	 * Saves the sketch off the UI thread: a progress dialog while running, the file and database
	 * writes in the background, then a toast or a screen change once it is done.
	 */
	private class ImageSaver extends AsyncTask<String,Integer,String> {
		
		private ProgressScreenDialog _dialog;
		private Activity _act;
		private String imagePath = "";
		private ImageSaver(Activity act){
		 _act = act;
		 // The file name is built from the current time in milliseconds, so each save writes a new
		 // file; Utils.validateFileName may adjust the path.
		 imagePath = Environment.getExternalStorageDirectory() + "/" + Calendar.getInstance().getTimeInMillis() + "_DRYLEVEL_SKTPAD.jpg";
		 imagePath = Utils.validateFileName(imagePath);
		
		}
		@Override
		public  void  onPreExecute(){
			
			_dialog = new ProgressScreenDialog(_act,"Saving Image");
			_dialog.show();
			
		}	
		@Override
		public String doInBackground(String ...params){
			
			try {

				FileOutputStream out = new FileOutputStream(imagePath);					
				try{
					// The bitmap is written as PNG, for which the quality argument of 100 has no
					// effect, and the stream is closed even if compressing fails.
					mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.flush();
				}finally{
					out.close();
				}
				// The writes run in order: the image row, new annotations, stroke XML; the
				// annotation map is cleared so a later save does not insert those annotations
				// again.
				saveInTable(imagePath);
				saveAnnotationsInTable();
				_hmNewAnnotations.clear();
				saveStrokesInTable();
				_isChanged = false;
				// After a successful save, later saves in this session update the existing rows
				// instead of inserting new ones.
				_isNewStroke = false;

		} catch (FileNotFoundException e) {

				e.printStackTrace();
		} catch (RuntimeException e) {
				e.printStackTrace();
				// Only a RuntimeException returns the non-empty result that onPostExecute reports
				// as a failure; file exceptions are printed and fall through to the empty result.
				return "error";
		} catch (IOException e) {

				e.printStackTrace();
		}			
			return "";	
		}
		
		@Override
		public void onPostExecute(String output){
			// The progress dialog is dismissed on the UI thread before either outcome is shown.
			_dialog.dismiss();
			if(!StringUtil.isEmpty(output)){
				Utils.showToast(FingerPaint.this,"Sketch could not be saved");
				return;
			}
		// The toolbar save clears _shouldClose, so that save leaves the activity open. When the
		// flag is set and the save succeeded, the activity finishes and starts CachedInfo._usedQuickLinks with the level
		// index it was opened with.
		if(_shouldClose){
				FingerPaint.this.finish();
				Intent i=new Intent(FingerPaint.this,CachedInfo._usedQuickLinks);
				i.putExtra("LevelIndex", lastLvindex);
				FingerPaint.this.startActivity(i);
			}	
			
		}
	}
	

    private void saveAnnotationsInTable(){
    	
    	// Only annotations added since the last save are inserted, and a failure on one is
    	// swallowed so the rest are still tried.
    	for(String s:_hmNewAnnotations.keySet()){
    		Annotations a = _hmNewAnnotations.get(s);
    		ContentValues cv = new ContentValues();
    		cv.put("ProjectId", a.get_projectId());
    		cv.put("LevelId", a.get_levelId());
    		cv.put("AnnotationId", a.get_annotationId());
    		cv.put("AnnotationText", a.get_annotationText());
    		cv.put("AnnotationPointX",  Double.valueOf(a.get_annotationPointX()/_xFactor));
    		cv.put("AnnotationPointY",  Double.valueOf(a.get_annotationPointY()/_yFactor));
    		cv.put("CREATION_USER_ID", a.get_creationUserId());
    		cv.put("CREATION_DT",  a.get_creationDt());
    		cv.put("UPDATE_USER_ID", a.get_updateUserId());
    		cv.put("UPDATE_DT",  a.get_updateUserDt());
    			SQLiteStatement ss = null;
    			try{
    				String sql = "INSERT INTO Annotations(ProjectId,LevelId,AnnotationId,AnnotationText,AnnotationPointX,AnnotationPointY,CREATION_USER_ID,CREATION_DT,UPDATE_USER_ID,UPDATE_DT) VALUES(?,?,?,?,?,?,?,?,?,?)";
    				ss = DBInitializer.getDbHelper().db.compileStatement(sql);
    				ss.clearBindings();
    				ss.bindString(1,a.get_projectId());
    				ss.bindString(2,a.get_levelId());
    				ss.bindString(3,a.get_annotationId());
    				ss.bindString(4,a.get_annotationText());
    				// The stored coordinates are already scaled, and they are bound as strings
    				// through the ten placeholders in column order.
    				ss.bindString(5,String.valueOf(a.get_annotationPointX()));
    				ss.bindString(6,String.valueOf(a.get_annotationPointY()));
    				ss.bindString(7,a.get_creationUserId());
    				ss.bindString(8,a.get_creationDt());
    				ss.bindString(9,a.get_updateUserId());
    				ss.bindString(10,a.get_updateUserDt());
    				ss.executeInsert();
    			}catch(Throwable e){
    	    	}finally{
    	    		if(ss!=null) ss.close();
    	    	}
    	    	}	
    }

	
}

/*
 * Runs a non-cancelable dialog that scans equipment into or out of one node of a loss tree: the
 * loss itself, a level or an area, which areaInfo() reads from SQLite. Typed codes, camera scans
 * and Bluetooth scanner text all reach add(), which first tries the quick-start QR path in
 * isQuickStartEquipmentQRCode and otherwise hands the text to ScannedEquipmentContainer with
 * status "ONSITE" or "ONSITEPO". Shared state is the place-in/pull-out mode in _placeIn, the
 * container's pending list alEqpMaster, and running air mover and dehu counts with AHAM and SCFM
 * totals that feed the recommendation texts. The Done button saves or stops every pending item,
 * rebuilds the existing-equipment views and resets the list. The dialog can be hosted by a
 * Fragment whose selected tree node gives the area, or by an Activity that passes the node id and
 * type; act() and scEquipLayoutContainer() work for either host.
 */
package com.fenrotix.mitigation.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.EquipmentsAddActivity;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.ResponseWebViewActivity;
import com.fenrotix.mitigation.beans.DCPintsDetails;
import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryLevel;
import com.fenrotix.mitigation.beans.DryLog;
import com.fenrotix.mitigation.beans.EquipmentMaster;
import com.fenrotix.mitigation.beans.ExistingEquipmentLayout;
import com.fenrotix.mitigation.beans.QSEquipmentModel;
import com.fenrotix.mitigation.beans.QSEquipmentTypeMapping;
import com.fenrotix.mitigation.beans.ScannedEquipmentContainer;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.treeview.NodeInfo;
import com.fenrotix.mitigation.treeview.TreeNodeInfo;
import com.fenrotix.mitigation.treeview.TreeViewList;
import com.fenrotix.mitigation.util.Base64;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.btutils.BTEventListener;
import com.fenrotix.mitigation.util.btutils.BTStreamProcessor;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Implements BTEventListener so the shared Bluetooth stream processor can push scanned text into
 * submitAction; the resolved node is cached in dr and re-read whenever setPlaceInAttribute clears
 * it.
 */
public class ScannedEquipmentArea extends Dialog implements BTEventListener {
	/**
	 * Null when the Activity constructor was used; parent(), defaultVisibility, showEquipments and
	 * the close handler test this to tell the two kinds of host apart.
	 */
	private Fragment _activity;
	private LinearLayout _lnEqpRowContainer;
	/**
	 * Looked up once from the content view and cached; equipmentContainerControl() looks up the
	 * same view id and caches it in a separate field.
	 */
	private LinearLayout lnEquipRowContainer() {
		if (_lnEqpRowContainer == null)
			_lnEqpRowContainer = (LinearLayout) findViewById(R.id.lnequipContainer);
		return _lnEqpRowContainer;
		
	}	
	private EditText _barcodeControl;
	/**
	 * Inflates its own copy of R.layout.scanequipment on first use, apart from the content view
	 * that setContentView builds; this copy is the root view handed to the container.
	 */
	private View rootViewControl() {
		if (_rootViewControl == null)
			_rootViewControl = act().getLayoutInflater().inflate(
					R.layout.scanequipment, null);
		return _rootViewControl;
		
	}
	private LinearLayout _scanlayoutControl;
	private ImageView _cameraScanControl;
	private ImageView _imgBtSettings;
	private ImageView _addControl;
	private LinearLayout _eqpConControl;
	private LinearLayout _existEqpConControl;
	private View _rootViewControl;
	/**
	 * Overwritten on every scEquipLayoutContainer() call with the container instance, after that
	 * call has pointed the container at this dialog.
	 */
	ScannedEquipmentContainer _sContainer;
	private Button _btnMoveControl;
	private Button _btnPlaceIn;
	private TextView _txtCaption;
	private Button _btnPullOut;
	private boolean _isDcSel;
	private TreeViewList _treeNode;
	private ArrayList<NodeInfo> nodes;
	int LEVEL_NUMBER = 3;
	int areanode = 2;
	/**
	 * Cache for areaInfo(); null means not yet resolved or not found, and setPlaceInAttribute sets
	 * it back to null to force a fresh query.
	 */
	DryArea dr = null;
	/**
	 * These tree levels are what the Activity constructor maps parentType onto;
	 * getDryAreasWithDcAreaChecked queries LOSS for 0, DRY_LEVEL for 1 and DRY_AREA for any other
	 * value.
	 */
	int lossnode = 0;
	int level = 1;
	int area = 2;
	private Fragment parent() {
		return _activity;
		
	}
	
	/** Set instead of _activity by the older Activity screens, with the tree level of _ids.get(0). */
	private Activity _act;
	private int _actLevel;
	
	/**
	 * Gives the Activity used for inflating, toasts, dialogs and starting activities: the
	 * Fragment's activity when a Fragment host exists, otherwise the Activity passed in.
	 */
	private Activity act() {
		return _activity != null ? _activity.getActivity() : _act;
	}
	
	/**
	 * Registers this dialog as the host's foreground dialog; it leaves _ids unset and does not
	 * listen for Bluetooth input, which the three-argument Fragment constructor adds.
	 */
	public ScannedEquipmentArea(Fragment con) {
		super(con.getActivity());
		this._activity = con;
		((EquipmentsAddActivity) (con)).setCurrentForeGroundDialog(this);
		
	}
	
	private TableLayout _tlHdr;
	
	private TableLayout _tlData;
	
	/**
	 * Chains to the one-argument constructor, then stores the node ids and the flag and attaches
	 * this dialog to the Bluetooth processor.
	 */
	public ScannedEquipmentArea(Fragment con, ArrayList<String> ids,
			boolean isDcSel) {
		this(con);
		this._ids = ids;
		this._isDcSel = isDcSel;
		listenBt();
		
	}
	
	/**
	 * For the older screens: ids holds the node to scan into, a loss, level or area as parentType
	 * says ("LOSS", "LEVEL", else an area).
	 */
	public ScannedEquipmentArea(Activity con, ArrayList<String> ids,
			boolean isDcSel, String parentType) {
		super(con);
		this._act = con;
		this._ids = ids;
		this._isDcSel = isDcSel;
		// For example parentType "level" gives level (1) and the DRY_LEVEL query, while "ROOM" or
		// null gives area (2); equalsIgnoreCase is called on the constant, so a null parentType
		// does not throw.
		this._actLevel = "LOSS".equalsIgnoreCase(parentType) ? lossnode
				: "LEVEL".equalsIgnoreCase(parentType) ? level : area;
		listenBt();
		
	}
	
	/**
	 * Acts only when a Bluetooth socket is already cached. The processor and its thread are
	 * created once and kept in CachedInfo, so a later dialog just replaces the listener and
	 * becomes the one that receives scans.
	 */
	private void listenBt() {
		if (CachedInfo._socket != null
				) {
			if (CachedInfo._btProcessor == null) {
				CachedInfo._btProcessor = new BTStreamProcessor(act());
				new Thread(CachedInfo._btProcessor).start();
			}
			CachedInfo._btProcessor.setEventListener(this);
		}
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The dialog is sized to the full display width and to the display height minus the value
		// Utils.convertDpeqvPix returns for 150, and the root2 layout gets those pixel sizes.
		setContentView(R.layout.scanequipment);
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		act().getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;
		int height = displaymetrics.heightPixels
				- Utils.convertDpeqvPix(act(), 150);
		FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(
				width, height);
		((LinearLayout) findViewById(R.id.root2))
				.setLayoutParams(mLayoutParams);
		
		// The order matters: initialize finds the views, attachlistener needs them, and
		// defaultVisibility and the final click use both.
		this.initialize();
		this.attachlistener();
		this.defaultVisibility();
		// With these two calls neither the back key nor an outside touch closes the dialog; the
		// close image and the code paths that call dismiss do.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		this.addTableHeader();
		// The click is routed through Image_OnClick, so the dialog always starts in place-in mode,
		// with the recommendation panel shown only if the container already holds pending items.
		this.placeInControl().performClick();
		
	}
	
	private ImageView ivClose;
	
	private RadioGroup rgrpOptions;
	
	private RadioButton rbAm;
	
	private RadioButton rbDehu;
	
	private TextView tvAmRecomMsg;
	
	private TextView tvAmRecom;
	
	private TextView tvDehuRecomMsg;
	
	private TextView tvDeuuRecom;
	
	private LinearLayout lnrRecommend;
	
	private TableLayout tlHdr;
	
	private ScrollView svDataRows;
	
	private TextView tvNodeInfo;
	
	private void addTableHeader() {
	}
	
	/**
	 * These four running values are changed through the public setters, decremented by
	 * deleteFromList, zeroed when Done commits or pull-out discards the list, and read by the
	 * recommendation methods.
	 */
	private int amCount=0;
	
	private int dehuCount=0;
	
	private double totAham=0.0D;
	
	private double totalCfm=0.0D;
	
	public void setAmCount(int count) {
		this.amCount=count;
		
	}
	
	public int getAmCount() {
		return this.amCount;
		
	}
	
	public void setDehuCount(int count) {
		this.dehuCount=count;
		
	}
	
	public int getDehuCount() {
		return this.dehuCount;
		
	}
	
	public void setTotalAham(double tot) {
		this.totAham=tot;
		
	}
	
	public double getTotalAham() {
		return this.totAham;
		
	}
	
	public void setTotalCfm(double tot) {
		this.totalCfm=tot;
		
	}
	
	public double getTotalCfm() {
		return this.totalCfm;
		
	}
	
	/**
	 * A zero width with a weight lets a TableRow share its width between cells in proportion to
	 * their weights.
	 */
	private void setTextViewLayoutParams(TextView tv, float wt) {
		TableRow.LayoutParams params=new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT);
		params.weight=wt;
		tv.setLayoutParams(params);
		
	}
	
	/**
	 * Rebuilds the whole data table from the list on each call, inflating one R.layout.scaneqprow
	 * per item. Model figures equal to zero print as "--", so an AHAM of 0.0 shows "--" and 70.0
	 * shows "70.0".
	 */
	public void addRowData(ArrayList<EquipmentMaster> equipments) {
		_tlData.removeAllViews();
		boolean isOdd=true;
		Iterator<EquipmentMaster> iterator = equipments.iterator();
		while (iterator.hasNext()) {
			final EquipmentMaster em = iterator.next();
			TableRow tr = (TableRow) act().getLayoutInflater().inflate(
					R.layout.scaneqprow, null);
			TextView tvSrl = (TextView) tr.findViewById(R.id.textViewSrlTxt);
			TextView tvName = (TextView) tr
					.findViewById(R.id.textViewNameTxt);
			TextView tvAham = (TextView) tr
					.findViewById(R.id.textViewAhamTxt);
			TextView tvScfm = (TextView) tr
					.findViewById(R.id.textViewScfmTxt);
			TextView tvAmpr = (TextView) tr
					.findViewById(R.id.textViewAmprTxt);
			TextView tvVolt = (TextView) tr
					.findViewById(R.id.textViewVoltTxt);
			final TextView tvUrl = (TextView) tr
					.findViewById(R.id.textViewUrlTxt);
			tvSrl.setText(em.barCode());
			// When a category name exists the label combines both, e.g. category "Air Mover" and
			// type "AMVR" give "Air Mover {AMVR}"; otherwise only the mitigation type is shown.
			String typeName = StringUtil.toString(em.entityCatName());
			String type = GenericDAO.getMitigationType(em.barCode());
			if (!StringUtil.isEmpty(typeName)) {
				type = typeName + " {" + type + "}";
			}
			tvName.setText(type);
			final QSEquipmentModel model = GenericDAO.getQsModelInfo(
					em.getManuId(), em.getModelNum());
			if (model != null) {
				double aham = model.getAham();
				double scfm = model.getScfm();
				double amp = model.getAmperage();
				double volt = model.getVoltage();
				String str1 = String.valueOf(aham);
				str1=(aham != 0) ? str1 : "--";
				String str2 = String.valueOf(scfm);
				str2=(scfm != 0) ? str2 : "--";
				String str3 = String.valueOf(amp);
				str3=(amp != 0) ? str3 : "--";
				String str4 = String.valueOf(volt);
				str4=(volt != 0) ? str4 : "--";				
				tvAham.setText(str1);
				tvScfm.setText(str2);
				tvAmpr.setText(str3);
				tvVolt.setText(str4);
			} else {
				tvAham.setText("--");
				tvScfm.setText("--");
				tvAmpr.setText("--");
				tvVolt.setText("--");
			}
			// The URL cell becomes a red underlined link only when a QS URL exists for the
			// barcode; the URL rides in the view's tag and is read when clicked.
			String url = GenericDAO.getQSUrl(em.barCode());
			if (StringUtil.isEmpty(url)) {
				tvUrl.setText("--");
			} else {
				tvUrl.setText("Go to url");
				tvUrl.setTextColor(Color.RED);
				tvUrl.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
				tvUrl.setTag(url);
				tvUrl.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						gotoUrl(tvUrl.getTag().toString());						
					}
				});
			}
			
			this._tlData.addView(tr);
			// Backgrounds alternate, so the first row gets gridrepeater0, the second
			// grid_repeater, and so on.
			if (isOdd) {
				tr.setBackgroundResource(R.drawable.gridrepeater0);
				isOdd=false;
			} else {
				tr.setBackgroundResource(R.drawable.grid_repeater);
				isOdd=true;
			}
			
			// Each delete icon carries its row's barcode; deleteFromList compares ignoring case,
			// so every pending item with that barcode in any case is removed.
			final ImageView ivDel = (ImageView) tr.findViewById(R.id.imageViewDel);
			
			ivDel.setTag(em.barCode());
			ivDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteFromList(ivDel.getTag().toString());					
				}
			});
		}
		
	}
	
	/**
	 * Opens ResponseWebViewActivity on the given URL with an empty "MSG" extra.
	 */
	private void gotoUrl(String url) {
		Intent in = new Intent(act(), ResponseWebViewActivity.class);
		in.putExtra("URL", url);
		in.putExtra("MSG", "");
		act().startActivity(in);
		
	}
	
	/**
	 * Builds the same table in code rather than from a row layout, with blanks instead of "--" for
	 * zero or missing figures; it reads _activity directly, so it needs the Fragment host.
	 */
	public void addRowData2(ArrayList<EquipmentMaster> equipments) {
		_tlData.removeAllViews();
		
		boolean isOdd=true;
		String txt = "";
		
		int col=5;
		
		int Width=UIUtils.getDisplayMetrics(_activity.getActivity()).widthPixels;
		
		txt="";
		
		int wd=(int) (Width / (double) col);
		
		Iterator<EquipmentMaster> iterator = equipments.iterator();
		while (iterator.hasNext()) {
			final EquipmentMaster em = iterator.next();
			TableRow tbRow=new TableRow(_activity.getActivity());
			UIUtils.setTableRowLayout(tbRow);
			txt=em.barCode() + "  ";
			UIUtils.addListTextFirstItem(tbRow, _activity, txt, "", Width, col);
			
			String typeName = StringUtil.toString(em.entityCatName());
			String type = GenericDAO.getMitigationType(em.barCode());
			if (!StringUtil.isEmpty(typeName)) {
				type = typeName + " {" + type + "}";
			}
			txt=type;
			UIUtils.addListTextFirstItem(tbRow, _activity, txt, "", Width, col);
			
			final QSEquipmentModel model = GenericDAO.getQsModelInfo(
					em.getManuId(), em.getModelNum());
			if (model != null) {
				double aham = model.getAham();
				double scfm = model.getScfm();
				double amp = model.getAmperage();
				double volt = model.getVoltage();								
				String str1 = String.valueOf(aham);
				str1=(aham != 0) ? str1 : "";
				String str2 = String.valueOf(scfm);
				str2=(scfm != 0) ? str2 : "";
				String str3 = String.valueOf(amp);
				str3=(amp != 0) ? str3 : "";
				String str4 = String.valueOf(volt);
				str4=(volt != 0) ? str4 : "";
				String _am1="";
				_am1=(aham != 0) ? str1 : "";
				UIUtils.addListTextFirstItem(tbRow, _activity, _am1, "", Width, col);
				String _am2="";
				_am2=(scfm != 0) ? str2 : "";
				UIUtils.addListTextFirstItem(tbRow, _activity, _am2, "", Width, col);
			} else{
				UIUtils.addListTextFirstItem(tbRow, _activity, "", "", Width, col);
				UIUtils.addListTextFirstItem(tbRow, _activity, "", "", Width, col);
			}
			
			// URL cell and delete image
			final TextView qrUrl=UIUtils.addListTextFirstItem(tbRow, _activity, "", "", Width, col);
			// The delete image is sized from 10 passed through Utils.convertDpeqvPix and is tagged
			// with the barcode for deleteFromList.
			final ImageView ivDel = UIUtils.addImageViewToList2(tbRow, _activity, em.barCode(), R.drawable.delscannedeqp2, Utils.convertDpeqvPix(_activity.getActivity(), 10));
			ivDel.setTag(em.barCode());
			ivDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteFromList(ivDel.getTag().toString());					
				}
			});
			// Only items that came from a QR code get the bold red "Go to url" text, with the QS
			// URL stored in the tag; other rows leave the cell empty.
			if (em.isQrEqp()) {
				String url = GenericDAO.getQSUrl(em.barCode());
				qrUrl.setText("Go to url");
				qrUrl.setTag(url);
				qrUrl.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
				qrUrl.setTextColor(Color.RED);
				qrUrl.setTypeface(qrUrl.getTypeface(), Typeface.BOLD);
			}else{
				qrUrl.setText("");
			}
			
			//Add table row to list
			UIUtils.addTableRow(_tlData, tbRow);
			if (isOdd) {
				tbRow.setBackgroundResource(R.drawable.gridrepeater0);
				isOdd=false;
			} else {
				tbRow.setBackgroundResource(R.drawable.grid_repeater);
				isOdd=true;
			}			
			
		}
		
	}
	
	/**
	 * Removes matching items from the pending list and adjusts the running totals, then redraws
	 * the table and both recommendations; nothing happens when the list is null or empty.
	 */
	private void deleteFromList(String barcode) {
		if ((scEquipLayoutContainer().alEqpMaster != null)
				&& (scEquipLayoutContainer().alEqpMaster.size() > 0)) {
			// Looping over a clone lets the original list be changed inside the loop without a
			// ConcurrentModificationException.
			for (EquipmentMaster em : (ArrayList<EquipmentMaster>) (this.scEquipLayoutContainer().alEqpMaster.clone())
					) {
				if (em.barCode().equalsIgnoreCase(barcode)) {
					this.scEquipLayoutContainer().alEqpMaster.remove(em);
					String mitType = GenericDAO.getMitigationType(barcode);
					// Air movers only lower amCount. Dehumidifiers and desiccants both lower
					// dehuCount and subtract the model's AHAM and SCFM, so totals 140 and 600
					// minus a 70/300 model leave 70 and 300.
					if ("AMVR".equalsIgnoreCase(mitType) || "AIRMOVER".equalsIgnoreCase(mitType)) {
						this.amCount--;
					} else if ("DEHU".equalsIgnoreCase(mitType) || "DEHUMIDIFIER".equalsIgnoreCase(mitType)) {
						this.dehuCount--;
						QSEquipmentModel model = GenericDAO.getQsModelInfo(em.getManuId(), em.getModelNum());
						if(model != null) {
							double aham = model.getAham();
							double scfm = model.getScfm();
							this.totAham=this.totAham - aham;
							this.totalCfm=this.totalCfm - scfm;
						}
						
					} else if ("DESC".equalsIgnoreCase(mitType) || "DESICCANT".equalsIgnoreCase(mitType)) {
						this.dehuCount--;
						QSEquipmentModel model = GenericDAO.getQsModelInfo(em.getManuId(), em.getModelNum());
						if(model != null) {
							double aham = model.getAham();
							double scfm = model.getScfm();
							this.totAham=this.totAham - aham;
							this.totalCfm=this.totalCfm - scfm;
						}
					}
				}
			}
			this.addRowData(this.scEquipLayoutContainer().alEqpMaster);
			showAmRecommendation();
			showDehuRecommendaion();
		}
		
	}
	
	/**
	 * A Fragment host with a selected node starts in place-in layout; an Activity host has no
	 * parent, so the cast yields null and the Bluetooth button is hidden.
	 */
	private void defaultVisibility() {
		EquipmentsAddActivity con = (EquipmentsAddActivity) parent();
		if ((con != null) && (con.areaInfo() != null)) {
			setPlaceInAttribute();
		}
		// BluetoothSettingsUi needs the Equipment tab, so the older screens get no button for it.
		if (con == null) bluetoothSettings().setVisibility(View.GONE);
		
	}
	
	/**
	 * One listener serves all the buttons; Image_OnClick tells them apart by comparing the clicked
	 * view with each cached control.
	 */
	private void attachlistener() {
		addControl().setOnClickListener(Image_OnClick);
		cameraScanControl().setOnClickListener(Image_OnClick);
		doneControl().setOnClickListener(Image_OnClick);
		placeInControl().setOnClickListener(Image_OnClick);
		pullControl().setOnClickListener(Image_OnClick);
		moveControl().setOnClickListener(Image_OnClick);
		bluetoothSettings().setOnClickListener(Image_OnClick);
		ivClose.setOnClickListener(Image_OnClick);
		
	}
	
	private AlertDialog _adlg;
	
	/**
	 * Shown when switching to pull-out while items are pending. Ok discards the list and all four
	 * totals and switches to pull-out; Cancel stays in place-in and underlines its tab again.
	 */
	private void showAlert() {
		AlertDialog.Builder builder=new AlertDialog.Builder(act());
		builder.setTitle("Warning");
		builder.setMessage("The action will clear the list of equipment to be placed in.  Press Ok to confirm, Cancel to abort");
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The list is replaced before addRowData so the table is rebuilt empty, then the
				// totals are zeroed to match.
				scEquipLayoutContainer().alEqpMaster=new ArrayList<>();
				addRowData(scEquipLayoutContainer().alEqpMaster);
				amCount=0;
				dehuCount=0;
				totAham=0.0D;
				totalCfm=0.0D;
				setPullOutAttribute();
				hideRecommendPanel();
				setButtonFocused(pullControl());
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				setButtonFocused(placeInControl());
			}
		});
		builder.show();
		
	}
	
	/**
	 * Saves every pending item into the current node: items read from a QR code go through
	 * saveQREqp with their mitigation type and category name, others through saveEquipments.
	 */
	private void addEqpFromList() {
		if ((scEquipLayoutContainer().alEqpMaster != null)
				&& (scEquipLayoutContainer().alEqpMaster.size() > 0)) {
			for (EquipmentMaster em : (this.scEquipLayoutContainer().alEqpMaster)
					) {
				if(em.isQrEqp()){
					String type = GenericDAO.getMitigationType(em
							.barCode());
					scEquipLayoutContainer().saveQREqp(
							areaInfo(), em, type,em.entityCatName());
				}else{
					scEquipLayoutContainer().saveEquipments(
							areaInfo(), em);
				}
				
			}
			
		}
		
	}
	
	/**
	 * Stops every pending item by barcode in the current node; used by Done in pull-out mode.
	 */
	private void stopEqpFromList() {
		if ((scEquipLayoutContainer().alEqpMaster != null)
				&& (scEquipLayoutContainer().alEqpMaster.size() > 0)) {
			for (EquipmentMaster em : (this.scEquipLayoutContainer().alEqpMaster)
					) {
				scEquipLayoutContainer().stopEquipment(
						em.barCode(), areaInfo());
			}
			
		}
		
	}
	
	/**
	 * An Activity host resolves _ids.get(0) at the level set in its constructor; a Fragment host
	 * uses the level and node id of its selected TreeNodeInfo. A null result is not cached, so the
	 * next call queries again.
	 */
	private DryArea areaInfo() {
		if (this.dr == null) {
			EquipmentsAddActivity con = (EquipmentsAddActivity) parent();
			if (con == null) // an older screen: the node it passed
				return this.dr = getDryAreasWithDcAreaChecked(_actLevel, _ids.get(0));
			TreeNodeInfo tn = (TreeNodeInfo) con.areaInfo();
			DryArea da = null;
			if (tn != null) {
				da = this.getDryAreasWithDcAreaChecked(tn.getLevel(), tn
						.getNode().getId());
				this.dr = da;
			}
		}
		return this.dr;
		
	}
	
	/**
	 * Each of the three queries returns the same eight columns, so one reader fills the DryArea; a
	 * row counts as active when ACTIVE is '1', 'TRUE' in any case, or null. Only the first row is
	 * used, and a failed query returns null.
	 */
	private DryArea getDryAreasWithDcAreaChecked(int level, String id) {
		Cursor cs = null;
		DryArea da = null;
		String query = "";
		String[] arg = { id };
		if (level == 0) {
			// Loss and level rows return empty chamber columns and '0' air movers, so they always
			// come back with no drying chamber association.
			query = "SELECT '' AS PARENT_ID_TX,DA.GUID_TX,DA.CONTACT_NM,'' AS CHAMBERNM,'' AS CHAMBERGUID,'' AS CHAMBERAREAGUID,'LOSS' AS CLASSTYPE, '0' AS AIRMOVERNB from LOSS DA "
					+ "WHERE (DA.ACTIVE='1' OR UPPER(DA.ACTIVE)='TRUE' OR DA.ACTIVE IS NULL) AND DA.GUID_TX=? "
					+ "ORDER BY CONTACT_NM";
		} else if (level == 1) {
			query = "SELECT '' AS PARENT_ID_TX,DA.GUID_TX,DA.LEVEL_NM,'' AS CHAMBERNM,'' AS CHAMBERGUID,'' AS CHAMBERAREAGUID,'LEVEL' AS CLASSTYPE, '0' AS AIRMOVERNB from DRY_LEVEL DA "
					+ "LEFT JOIN FLOOROBJECT FO ON DA.GUID_TX = FO.PARENTID "
					+ "WHERE (FO.ACTIVE='1' OR UPPER(FO.ACTIVE)='TRUE' OR FO.ACTIVE IS NULL) "
					+ "AND (DA.ACTIVE='1' OR UPPER(DA.ACTIVE)='TRUE' OR DA.ACTIVE IS NULL) AND DA.GUID_TX=? "
					+ "ORDER BY LEVEL_NM";
		} else {
			query = "SELECT DA.PARENT_ID_TX,DA.GUID_TX,DA.AREA_NM,DC.CHAMBER_NM,DC.GUID_TX,DCA.GUID_TX,'AREA' AS CLASSTYPE,DA.area_act_air_mov_nb AS AIRMOVERNB from DRY_AREA DA "
					+ "INNER JOIN FLOOROBJECT FO ON DA.GUID_TX = FO.UNIQUEID "
					+ "LEFT JOIN DRY_CHAMBER_AREA DCA ON DA.GUID_TX = DCA.AREA_ID_TX "
					+ "LEFT JOIN DRY_CHAMBER DC ON DC.GUID_TX = DCA.PARENT_ID_TX "
					+ "WHERE (FO.ACTIVE='1' OR UPPER(FO.ACTIVE)='TRUE' OR FO.ACTIVE IS NULL) "
					+ "AND (DA.ACTIVE='1' OR UPPER(DA.ACTIVE)='TRUE' OR DA.ACTIVE IS NULL) AND DA.GUID_TX=? "
					+ "ORDER BY AREA_NM";
		}
		try {
			DBHelper dbh = DBInitializer.getDbHelper();
			SQLiteDatabase db = dbh.getWritableDatabase();
			cs = db.rawQuery(query, arg);
		} catch (Throwable e2) {
			GenericDAO.closeCursor(cs);
			return da;
		}
		try {
			if (cs.moveToNext()) {
				da = new DryArea();
				da.set_parent_id_tx(cs.getString(0));
				da.set_guid_tx(cs.getString(1));
				da.set_area_nm(cs.getString(2));
				da.setDcName(cs.getString(3));
				da.setDcGuId(cs.getString(4));
				da.setDcAssociate(true);
				// Chamber association follows the chamber-area id in column 5; for an area outside
				// any chamber the LEFT JOINs leave it null and the flag is cleared.
				if (StringUtil.isEmpty(cs.getString(5))) {
					da.setDcAssociate(false);
				}
				da.setClassType(cs.getString(6));
				da.set_area_act_air_mov_nb(cs.getString(7));
			}
		} catch (Throwable e1) {
			GenericDAO.closeCursor(cs);
			return da;
		}
		GenericDAO.closeCursor(cs);
		return da;
		
	}
	
	private void closeAllDialog() {
		this.dismiss();
		
	}
	
	/**
	 * A quick-start QR code that was placed in (or pulled out in pull mode) returns 1 and skips the
	 * plain-barcode path. Any other text is placed as a barcode with status "ONSITE", or "ONSITEPO" in pull
	 * mode. Either way the loss timestamp is updated and the parent list is refreshed.
	 */
	protected void add() {		
		if (_placeIn) {
			if(isQuickStartEquipmentQRCode(barcodeControl().getText().toString(),true)==0){
				scEquipLayoutContainer().placeInEquipment(
					barcodeControl().getText().toString(), areaInfo(), "ONSITE");		
			}
			barcodeControl().setText("");
		} else {
			if(isQuickStartEquipmentQRCode(barcodeControl().getText().toString(),false)==0){
				scEquipLayoutContainer().placeInEquipment(
					barcodeControl().getText().toString(), areaInfo(), "ONSITEPO");
			}				
		}
		// After either path the timestamp of the loss stored under "LOSSID" is updated, the input
		// is cleared, and the host's list is refreshed when there is a Fragment host.
		Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
		this.barcodeControl().setText("");
		showEquipments();
		
	}
	
	/**
	 * Pulls one barcode out of the current node through the container.
	 */
	public void pullOut(String barCode) {
		scEquipLayoutContainer().pullEquipment(barCode, areaInfo());
		
	}
	
	private String equipBarCode() {
		return barcodeControl().getText().toString();
		
	}
	
	/**
	 * Each call sets the activity, this dialog, the root view and the current node on the
	 * container before returning it, so the dialog that called it last is the one the container
	 * works with; it also runs areaInfo(), which may query the database.
	 */
	private ScannedEquipmentContainer scEquipLayoutContainer() {
		_sContainer = ScannedEquipmentContainer.getInstance();
		if (_act == null) _sContainer.setCurrentActivity(parent());
		else _sContainer.setCurrentActivity(_act);
		_sContainer.setDialog(this);
		_sContainer.setRootView(rootViewControl());
		_sContainer.setDryArea(this.areaInfo());
		return _sContainer;
		
	}	
	
	private View.OnClickListener Image_OnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == addControl()) {
				add();
			} else if (v == cameraScanControl()) {
				openCameraScanner();
			} else if (v == doneControl()) {
				
				// Done with nothing pending only shows a toast and leaves the mode unchanged.
				if ((scEquipLayoutContainer().alEqpMaster == null)
						|| (scEquipLayoutContainer().alEqpMaster.size() == 0)) {
					Utils.showToast(act(), "None found");
					return;
				}
				
				// Place-in saves every pending item, rebuilds the existing-equipment views, then
				// empties the list, zeroes the totals and recomputes both recommendations.
				if (_placeIn) {
					addEqpFromList();
					scEquipLayoutContainer()
							.populate(areaInfo(), equipmentContainerControl());
					scEquipLayoutContainer()
							.loadExistingEquipLayouts(equipmentContainerControl());
					Utils.showToast(act(), "Equipment placed in.");
					scEquipLayoutContainer().alEqpMaster=new ArrayList<EquipmentMaster>();
					addRowData(scEquipLayoutContainer().alEqpMaster);					
					amCount=0;
					dehuCount=0;
					totAham=0.0D;
					totalCfm=0.0D;
					showAmRecommendation();
					showDehuRecommendaion();
				} else {
					// Pull-out stops every pending item, rebuilds the views and empties the list;
					// the counts and totals are left as they are.
					stopEqpFromList();
					scEquipLayoutContainer()
							.populate(areaInfo(), equipmentContainerControl());
					scEquipLayoutContainer()
							.loadExistingEquipLayouts(equipmentContainerControl());
					Utils.showToast(act(), "Equipment pulled out.");
					scEquipLayoutContainer().alEqpMaster=new ArrayList<EquipmentMaster>();
					addRowData(scEquipLayoutContainer().alEqpMaster);
				}
				
			} else if (v == moveControl()) {
				moveEquipment();
			} else if (v == bluetoothSettings()) {
				openBtSettings();
			} else if (v == placeInControl()) {
				// Re-applies place-in, which also re-reads the node; the recommendation panel
				// appears only when items are pending.
				setPlaceInAttribute();
				setButtonFocused(placeInControl());
				if ((scEquipLayoutContainer().alEqpMaster != null)
						&& (scEquipLayoutContainer().alEqpMaster.size() > 0)) {
					showRecommendPanel();
				} else {
					hideRecommendPanel();
				}
			} else if (v == pullControl()) {				
				// Switching to pull-out would discard pending items, so a non-empty list asks for
				// confirmation first.
				if ((scEquipLayoutContainer().alEqpMaster != null)
						&& (scEquipLayoutContainer().alEqpMaster.size() > 0)) {
					showAlert();
				} else {				
					setPullOutAttribute();
					setButtonFocused(pullControl());
					hideRecommendPanel();
				}				
			} else if(v == ivClose) {
				// A Fragment host's summary button is clicked before the dialog closes; an
				// Activity host just closes.
				if (_activity != null) ((EquipmentsAddActivity)_activity).btnSummary.performClick();
				dismiss();
			}
			
		}		
	};
	
	/**
	 * A camera view over this dialog reads one QR code, which is applied the same way as a typed
	 * code (submitAction), to the dialog's area in its current mode.
	 */
	protected void openCameraScanner() {
		final Dialog dlg = new Dialog(act());
		final DecoratedBarcodeView scanner = new DecoratedBarcodeView(act());
		// The SCAN_MODE extra set to QR_CODE_MODE limits the decoder to QR codes.
		scanner.initializeFromIntent(new Intent().putExtra("SCAN_MODE", "QR_CODE_MODE"));
		dlg.setContentView(scanner);
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				// Pausing on dismiss releases the camera whether the dialog closes after a scan or
				// is cancelled by the user.
				scanner.pause();
			}
		});
		scanner.decodeSingle(new BarcodeCallback() {
			@Override
			public void barcodeResult(BarcodeResult result) {
				// decodeSingle delivers one result; the camera dialog is closed before the text is
				// applied, so toasts and refreshes appear over this dialog.
				dlg.dismiss();
				submitAction(result.getText());
			}
			
			@Override
			public void possibleResultPoints(List<ResultPoint> points) {
			}
		});
		scanner.resume();
		dlg.show();
		
	}
	
	/**
	 * Sets pull-out mode, shows the scan input, hides the equipment container, and refreshes the
	 * caption text through captionControl.
	 */
	protected void setPullOutAttribute() {
		_placeIn = false;
		scanlayoutControl().setVisibility(View.VISIBLE);
		lnEquipRowContainer().setVisibility(View.GONE);
		
		captionControl();
		
	}
	
	/**
	 * Both tabs are reset to the normal background, then only the given one gets the underline
	 * bar.
	 */
	private void setButtonFocused(Button btnFocused) {
		this.placeInControl().setBackgroundResource(
				R.drawable.button_tab_normalstate);
		this.pullControl().setBackgroundResource(
				R.drawable.button_tab_normalstate);
		btnFocused.setBackgroundResource(R.drawable.button_tab_underlinebar);
	}
	
	private boolean _placeIn=true;
	
	public boolean isPlaceIn() {
		return _placeIn;
		
	}
	
	/**
	 * Clearing dr makes areaInfo() pick up the host's current selection. Without a node the scan
	 * input is hidden and a toast is shown, yet populate and loadExistingEquipLayouts still run
	 * with a null area.
	 */
	public void setPlaceInAttribute() {
		this.dr=null;
		this._placeIn = true;
		if (areaInfo() != null) {
			scanlayoutControl().setVisibility(View.VISIBLE);
			lnEquipRowContainer().setVisibility(View.GONE);
		} else {
			scanlayoutControl().setVisibility(View.GONE);
			Utils.showToast(act(), "Please select a node");
		}		
		captionControl();
		scEquipLayoutContainer().populate(areaInfo(),
				equipmentContainerControl());
		scEquipLayoutContainer()
				.loadExistingEquipLayouts(equipmentContainerControl());
		
	}
	
	/**
	 * BluetoothSettingsUi is given the Fragment host; an Activity host never shows this button, as
	 * set in defaultVisibility.
	 */
	protected void openBtSettings() {
		BluetoothSettingsUi pairedDevices = new BluetoothSettingsUi(_activity);
		pairedDevices.show();
		
	}
	
	/**
	 * Needs a resolved node and at least one checked existing equipment entry; if the container
	 * holds no existing entries, nothing is shown at all.
	 */
	protected void moveEquipment() {
		if (areaInfo() == null) {
			Utils.showToast(act(),
					"Please select an node");
			return;
		}
		if ((scEquipLayoutContainer().ExistingEquipLayouts() != null)
				&& (scEquipLayoutContainer().ExistingEquipLayouts().size() > 0)) {
			ArrayList<ExistingEquipmentLayout> ids = scEquipLayoutContainer()
					.ExistingEquipLayouts();
			boolean found = false;
			for (Iterator<ExistingEquipmentLayout> iterator = ids.iterator(); iterator
					.hasNext();) {
				ExistingEquipmentLayout existingEquipmentLayout = iterator
						.next();
				if (existingEquipmentLayout.barcodeControl().isChecked()) {
					found = true;
					break;
				}
			}
			if (found) {
				chooseOptions(areaInfo().Id(),
						scEquipLayoutContainer().ExistingEquipLayouts());
			} else {
				Utils.showToast(act(),
						"Atleast one item should be checked before click move");
			}
		}
		
	}
	
	/**
	 * Refreshes the Fragment host's equipment list; with an Activity host nothing happens.
	 */
	public void showEquipments() {
		if (_activity != null) ((EquipmentsAddActivity) (_activity)).showEquipments();
		
	}
	
	/**
	 * Lists the candidate targets by name; the tapped index picks the same position in alDryArea,
	 * and the checked equipment is moved there from the current node. A null candidate list shows
	 * nothing.
	 */
	private void chooseOptions(String areaId,
							   final ArrayList<ExistingEquipmentLayout> layouts) {
		final ArrayList<DryArea> alDryArea = getAvailableAreasToAdd(areaId);
		if (alDryArea != null) {
			int i = 0;
			String[] areaArr = new String[alDryArea.size()];
			for (Iterator<DryArea> iterator = alDryArea.iterator(); iterator
					.hasNext();) {
				DryArea dryArea = iterator.next();
				areaArr[i] = dryArea.Name();
				i++;
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(act());
			
			builder.setItems(areaArr, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 'which' is the index of the chosen target node
					scEquipLayoutContainer().moveEquipments(areaInfo(),
							alDryArea.get(which), layouts,
							equipmentContainerControl());
					
				}
			});
			builder.show();
		}
		
	}
	
	/**
	 * Collects the possible move targets in one UNION: the loss itself (ORDERNM 0), its active
	 * levels (1) and the active areas under those levels (2), each excluding selectedId and sorted
	 * by ORDERNM. Area names read "area(level)", e.g. "Kitchen(Main)".
	 */
	private ArrayList<DryArea> getAvailableAreasToAdd(String selectedId) {
		Cursor cs = null;
		String sql = "SELECT L.CONTACT_NM AS NAME,L.GUID_TX ID, '' AS PARENTID, '' AS CHABERAREAID,0 AS ORDERNM, 0 AS AIRMOVERNB FROM LOSS L WHERE L.GUID_TX = ? AND L.GUID_TX <> ? "
				+ "UNION "
				+ "SELECT DL.LEVEL_NM  AS NAME , DL.GUID_TX AS ID, '' AS PARENTID, '' AS CHABERAREAID,1 AS ORDERNM,0 AS AIRMOVERNB  FROM DRY_LEVEL DL "
				+ "WHERE PARENT_ID_TX IN(SELECT GUID_TX FROM LOSS WHERE GUID_TX=?) AND ( Ifnull(DL.active, '1') = '1' OR Upper(DL.active) = 'TRUE' ) AND DL.GUID_TX <> ? "
				+ "UNION "
				+ "SELECT dr.AREA_NM || \"(\" || DL.LEVEL_NM || \")\" AS NAME ,DR.GUID_TX, DL.GUID_TX AS PARENTID,DCA.PARENT_ID_TX AS CHABERAREAID,2 AS ORDERNM, dr.AREA_ACT_AIR_MOV_NB AS AIRMOVERNB FROM   dry_area dr  "
				+ "INNER JOIN DRY_LEVEL DL ON DR.PARENT_ID_TX = DL.GUID_TX LEFT JOIN DRY_CHAMBER_AREA DCA ON DR.GUID_TX = DCA.AREA_ID_TX WHERE  "
				+ "DR.parent_id_tx IN (SELECT guid_tx FROM   dry_level "
				+ "WHERE parent_id_tx = ? AND ( Ifnull(active, '1') = '1' OR Upper(active) = 'TRUE' )) AND dr.guid_tx <> ? "
				+ "AND ( Ifnull(dr.active, '1') = '1' OR Upper(dr.active) = 'TRUE' ) ORDER BY ORDERNM ";
		String lossId = Utils.getKeyValue("LOSSID");
		// The six arguments fill the placeholders in pairs, loss id then selected id, once for
		// each branch of the UNION.
		String[] args = { lossId, selectedId,
				lossId, selectedId,
				lossId, selectedId, };
		ArrayList<DryArea> alDryArea = null;
		DBHelper dbh = DBInitializer.getDbHelper();
		try {
			SQLiteDatabase db = dbh.getWritableDatabase();
			cs = db.rawQuery(sql, args);
		} catch (Throwable e) {
			GenericDAO.closeCursor(cs);
			return alDryArea;
		}
		try {
			// Zero rows leave alDryArea null, as does a failed query, so callers must handle null.
			if (cs.getCount() > 0) {
				DryArea dArea = null;
				alDryArea = new ArrayList<DryArea>();
				while (cs.moveToNext()) {
					dArea = new DryArea();
					if (cs.getInt(4) == 0) {
						dArea.set_area_nm(cs.getString(0));
					} else {
						dArea.set_area_nm(cs.getString(0));
					}
					dArea.set_guid_tx(cs.getString(1));
					dArea.set_parent_id_tx(cs.getString(2));
					dArea.setDcGuId(cs.getString(3));
					dArea.setDcAssociate(true);
					// Column 3 is the chamber id for areas and empty for the loss and levels, so
					// only areas inside a drying chamber are marked as associated.
					if (StringUtil.isEmpty(cs.getString(3))) {
						dArea.setDcAssociate(false);
					}
					dArea.set_area_act_air_mov_nb(cs.getString(5));
					alDryArea.add(dArea);
				}
			}
		} catch (Throwable e1) {
			GenericDAO.closeCursor(cs);
			return alDryArea;
		}
		GenericDAO.closeCursor(cs);
		return alDryArea;
		
	}
	
	/**
	 * Pulls all equipment through the container, then closes the dialog.
	 */
	protected void pullEquipment() {
		scEquipLayoutContainer().pullEquipments();
		closeAllDialog();
		
	}
	
	/**
	 * Closes only when a node is resolved; otherwise a toast asks for an area.
	 */
	protected void addEquipment() {
		if (areaInfo() != null) {
			closeAllDialog();
		} else {
			Utils.showToast(act(),
					"Please select an area to place equipment");
		}
		
	}
	
	private Button pullControl() {
		if (this._btnPullOut == null)
			this._btnPullOut = (Button) findViewById(R.id.btnScanout);
		return this._btnPullOut;
		
	}
	
	private Button placeInControl() {
		if (this._btnPlaceIn == null)
			this._btnPlaceIn = (Button) findViewById(R.id.btnScanin);
		return this._btnPlaceIn;
		
	}
	
	private Button moveControl() {
		if (this._btnMoveControl == null)
			this._btnMoveControl = (Button) findViewById(R.id.btnMoveEqp);
		return this._btnMoveControl;
		
	}
	
	/**
	 * Besides returning the caption view, every call rewrites its text for the current mode, which
	 * is how the mode setters update it.
	 */
	private TextView captionControl() {
		if (this._txtCaption == null)
			this._txtCaption = (TextView) findViewById(R.id.txtCaption);
		this._txtCaption
				.setText("Please enter or scan equipment ID to pull equipment");
		if (_placeIn) {
			this._txtCaption
					.setText("Please enter or scan equipment ID to place equipment");
		}
		return this._txtCaption;
		
	}
	
	/**
	 * Same view id as lnEquipRowContainer(), cached in a separate field.
	 */
	private LinearLayout equipmentContainerControl() {
		if (_eqpConControl == null)
			_eqpConControl = (LinearLayout) findViewById(R.id.lnequipContainer);
		return _eqpConControl;
		
	}
	
	private ImageView cameraScanControl() {
		if (this._cameraScanControl == null)
			this._cameraScanControl = (ImageView) findViewById(R.id.imgCamera);
		return this._cameraScanControl;
		
	}
	
	private LinearLayout scanlayoutControl() {
		if (this._scanlayoutControl == null)
			this._scanlayoutControl = (LinearLayout) findViewById(R.id.lnscanequiplayout);
		return this._scanlayoutControl;
		
	}
	
	private ImageView bluetoothSettings() {
		if (this._imgBtSettings == null)
			this._imgBtSettings = (ImageView) findViewById(R.id.imgbtsettings);
		return this._imgBtSettings;
		
	}
	
	private ImageView addControl() {
		if (this._addControl == null)
			this._addControl = (ImageView) findViewById(R.id.imgAdd);
		return this._addControl;
		
	}
	
	/**
	 * Not cached: the EditText is looked up again on every call.
	 */
	private EditText barcodeControl() {
		this._barcodeControl = (EditText) findViewById(R.id.etEqpBarcode);
		return this._barcodeControl;
		
	}
	
	private Button _doneControl;
	
	private Button doneControl() {
		if (_doneControl == null)
			_doneControl = (Button) findViewById(R.id.imgDone);
		return _doneControl;
		
	}
	
	/**
	 * Called by the Bluetooth processor and by the camera scanner; empty text is ignored, anything
	 * else is put in the input and handled as if the add button were pressed.
	 */
	@Override
	public void submitAction(String barCode) {
		if (!StringUtil.isEmpty(barCode)) {
			barcodeControl().setText(barCode);
			barcodeEnterAction();
		}
		
	}
	
	public void barcodeEnterAction() {
		add();
		
	}
	
	/**
	 * The first element is the node id used by an Activity host in areaInfo() and by
	 * getNodeCaption().
	 */
	private ArrayList<String> _ids;
	
	/**
	 * Collects the barcode property of each equipment floor object under the current area and
	 * hands the list to the container. Each map holds one entry keyed "BARCODE", since the
	 * property name is upper-cased; no rows or a failed query pass null.
	 */
	public void populateExistingEquipmentsUnderArea1() {
		if (areaInfo() == null) {
			return;
		}
		String query = "SELECT FO.type,FOP.parentid,FOP.propertyname,FOP.propertyvalue "
				+ "FROM   floorobjectproperties FOP "
				+ "INNER JOIN floorobject FO ON FO.uniqueid = FOP.parentid "
				+ "INNER JOIN dry_area DR ON DR.guid_tx = FO.parentid "
				+ "WHERE  Upper(FO.type) = 'EQUIPMENT' "
				+ "AND DR.guid_tx = ?";
		String[] arg = { areaInfo().Id() };
		DBHelper dbh = DBInitializer.getDbHelper();
		ArrayList<HashMap<String, String>> alMapEqps = null;
		Cursor cs = null;
		try {
			SQLiteDatabase db = dbh.getWritableDatabase();
			cs = db.rawQuery(query, arg);
		} catch (Throwable e) {
			e.printStackTrace();
			GenericDAO.closeCursor(cs);
			scEquipLayoutContainer().populateExistingEquipments(alMapEqps,
					exequipConControl());
			return;
		}
		try {
			if (cs.getCount() > 0) {
				alMapEqps = new ArrayList<HashMap<String, String>>();
				HashMap<String, String> mapEquip = null;
				while (cs.moveToNext()) {
					if ("Barcode".equalsIgnoreCase(cs.getString(2))) {
						mapEquip = new HashMap<String, String>();
						mapEquip.put(cs.getString(2).toUpperCase(),
								cs.getString(3));
						alMapEqps.add(mapEquip);
					}
				}
			}
		} catch (Throwable e1) {
			e1.printStackTrace();
		} finally {
			GenericDAO.closeCursor(cs);
		}
		scEquipLayoutContainer().populateExistingEquipments(alMapEqps,
				exequipConControl());
		
	}
	
	private LinearLayout exequipConControl() {
		if (_existEqpConControl == null)
			_existEqpConControl = (LinearLayout) findViewById(R.id.lnExistsEquipContainer);
		return _existEqpConControl;
		
	}
	
	// Returns 1 when the scanned text is a quick-start QR code that was placed in or pulled out, otherwise 0
	private int isQuickStartEquipmentQRCode(CharSequence qrurl,boolean placeIn) {
		try{
			// Matches http or https URLs whose last path part is two word characters, an
			// underscore and a payload, e.g. ".../AB_xyz" gives manufacturer id "AB" and payload
			// "xyz".
			Pattern pattern=Pattern.compile("http[s]?:\\/\\/.*\\/(\\w{2})\\_(.+)", Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(qrurl);
			if(matcher.matches()){
				// The two characters after the last slash are the manufacturer id, the next
				// character is the underscore, and the payload starts four characters after the
				// slash.
				int startIndex = qrurl.toString().lastIndexOf("/");
				String manufacturerId = qrurl.toString().substring(
						startIndex + 1, startIndex + 3);
				String url = qrurl.toString().substring(startIndex + 4,
						qrurl.toString().length());
				try {
					url = URLDecoder.decode(url, "UTF-8");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				String manuKey = "";
				// The manufacturer's key is Base64-decoded before use; if the lookup or decoding
				// throws, manuKey keeps the value it held when the exception occurred.
				try {
					manuKey = GenericDAO.getManuFacKey(manufacturerId);					
					manuKey = new String(Base64.decode(manuKey, 0));
				} catch (Throwable th) {

				}
				String result = StringUtil.getDecodedData1(url, manuKey);
				// The manufacturer id, an underscore and the decoded result must total 26
				// characters, so with a two-character id the result must be exactly 23 characters
				// long.
				if (!StringUtil.isEmpty(result) && (manufacturerId + "_" + result).length() == 26) {
					String[] parts = result.split("_");
					if (parts.length < 3) return 0;
					String modelNumber = parts[0];
					String identifer = parts[1];
					// parseBoolean gives true only for "true" in any case; any other third part
					// means false.
					boolean identifierFlag = Boolean.parseBoolean(parts[2]);
					// The serial joins manufacturer id, model number and identifier without
					// separators, e.g. "AB", "M100" and "X7" give "ABM100X7".
					String serial = String.format("%s%s%s", manufacturerId, modelNumber.toString(), identifer );
					QSEquipmentModel model=GenericDAO.getQsEqpModel(manufacturerId, modelNumber);
					// Place-in with a known model returns 1. In pull mode the pull happens here and
					// 1 is returned too, so add() does not also place the raw scanned text.
					if(placeIn){
						// A place-in with an unknown model falls through to return 0, so add()
						// places the raw scanned text as a plain barcode.
						if(model!=null){
							saveScannedEntry(model, serial, manufacturerId, modelNumber, identifer, identifierFlag, qrurl.toString(), placeIn);
							return 1;
						}
					} else{
						scEquipLayoutContainer().pullEquipment(serial, areaInfo());
						return 1;
					}					
				}
			}
		} catch (PatternSyntaxException ex) {
			ex.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Fills defaults for missing model and type values, records the scan in QSEquipment, creates
	 * or refreshes the asset master row for the serial, then places the serial into the current
	 * node. Failures of the QSEquipment insert are ignored.
	 */
	private void saveScannedEntry(QSEquipmentModel model,String serial,String manufacturerId,String modelNumber,String identifer,boolean identifierFlag,String _url,boolean placeIn){
		QSEquipmentTypeMapping qsEqpTypeMap = GenericDAO.getQSEqpMappingInfo(model.getEqpType());
		String _qsEqpType=model.getEqpType();
		String _qsModelName=model.getModelName();
		double _volt=model.getVoltage();
		double _amp=model.getAmperage();
		double _aham=model.getAham();
		double _scfm=model.getScfm();
		String _qsNotes=model.getNotes();
		String _mitEqpType=qsEqpTypeMap.getMitEqpType();
		String _mitEqpSubType=qsEqpTypeMap.getMitEqpSubType();
		String _assetEqpType=qsEqpTypeMap.getAssetEqpTpe();
		String _assetEqpSubType=qsEqpTypeMap.getAssetEqpSubType();
		// Defaults: model name "Equipment", mitigation type "OTHER", and a mitigation subtype
		// taken from the model name, or "OTHER" when that is empty.
		if(StringUtil.isEmpty(_qsModelName)){
			_qsModelName="Equipment";
		}
		if(StringUtil.isEmpty(_mitEqpType)){
			_mitEqpType="OTHER";
		}
		if(StringUtil.isEmpty(_mitEqpSubType)){
			if(!StringUtil.isEmpty(_qsModelName)){
				_mitEqpSubType=_qsModelName;
			}else{
				_mitEqpSubType="OTHER";
			}
		}
		// With no asset type, the subtype is copied into it, or the subtype becomes "EQP" when
		// both are empty; with a type set, a subtype of AMVR, DEHU, ASCR or RSCM replaces it.
		// Example: type "" and subtype "DEHU" give "DEHU" for both.
		if(StringUtil.isEmpty(_assetEqpType)){
			if(StringUtil.isEmpty(_assetEqpSubType)){
				_assetEqpSubType="EQP";
			}else{
				_assetEqpType=_assetEqpSubType;
			}
		} else{
			if(	"AMVR".equalsIgnoreCase(_assetEqpSubType) || "DEHU".equalsIgnoreCase(_assetEqpSubType) || "ASCR".equalsIgnoreCase(_assetEqpSubType) || "RSCM".equalsIgnoreCase(_assetEqpSubType)){
				_assetEqpType=_assetEqpSubType;
			}
		}
		// Any subtype still empty takes the asset type, or "EQP".
		if(StringUtil.isEmpty(_assetEqpSubType)){
			if(!StringUtil.isEmpty(_assetEqpType)){
				_assetEqpSubType=_assetEqpType;
			}else{
				_assetEqpSubType="EQP";
			}
		}
		// The flag is written as 1 or 0, e.g. "AB_M100_X7_1" for a true flag.
		String _qsCode=String.format("%s_%s_%s_%d", manufacturerId,modelNumber,identifer,(identifierFlag? 1:0));
		String guid=StringUtil.getGuid();
		ContentValues cvEqpRow=new ContentValues();
		cvEqpRow.put("EquipmentID", guid);
		cvEqpRow.put("MICA_Asset_Serial", serial);
		cvEqpRow.put("MICA_Asset_EquipmentType", _assetEqpType);
		cvEqpRow.put("MICA_Asset_EquipmentSubtype", _assetEqpSubType);
		cvEqpRow.put("MICA_MIT_EquipmentType", _mitEqpType);
		cvEqpRow.put("MICA_MIT_EquipmentSubtype", _mitEqpSubType);
		cvEqpRow.put("EquipmentURL", _url);
		cvEqpRow.put("ManufacturerID",manufacturerId);
		cvEqpRow.put("ModelNumber",modelNumber);
		cvEqpRow.put("Identifier",identifer);
		cvEqpRow.put("IdentifierFlag",identifierFlag);
		cvEqpRow.put("CreatedByUserId", SupervisorInfo.supervisor_id);
		cvEqpRow.put("CreatedBy", SupervisorInfo.supervisor_name);
		cvEqpRow.put("CreatedOn", StringUtil.getUTCTime2());
		SQLiteStatement objS = null;
		try {
			DBHelper _db = DBInitializer.getDbHelper();
			String _qry = "INSERT INTO QSEquipment(EquipmentID,MICA_Asset_Serial,MICA_Asset_EquipmentType,MICA_Asset_EquipmentSubtype,MICA_MIT_EquipmentType,MICA_MIT_EquipmentSubtype,"
								+ "EquipmentURL,ManufacturerID,ModelNumber,Identifier,IdentifierFlag,CreatedByUserId,CreatedBy,CreatedOn) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			objS = _db.db.compileStatement(_qry);
			objS.clearBindings();
			objS.bindString(1, guid);
			objS.bindString(2, serial);
			objS.bindString(3, _assetEqpType);
			objS.bindString(4, _assetEqpSubType);
			objS.bindString(5, _mitEqpType);
			objS.bindString(6, _mitEqpSubType);
			objS.bindString(7, _url);
			objS.bindString(8, manufacturerId);
			objS.bindString(9, modelNumber);
			objS.bindString(10, identifer);
			// Stored here as the text "true" or "false", while the master row's QSFlag gets 1 or
			// 0.
			objS.bindString(11, String.valueOf(identifierFlag));
			objS.bindString(12, SupervisorInfo.supervisor_id);
			objS.bindString(13, SupervisorInfo.supervisor_name);
			objS.bindString(14, StringUtil.getUTCTime2());
			objS.executeInsert();
		}catch(Throwable th){
		} finally {
			if (objS != null) objS.close();
		}
			
		// A new master row is created only when no asset exists for the serial and both ids are
		// non-empty; it shares its GUID with the QSEquipment row and takes the account code of the
		// current loss.
		if(!GenericDAO.isAsseEqpCreated(serial)){
			if(!StringUtil.isEmpty(manufacturerId) && !StringUtil.isEmpty(modelNumber)){						
				ContentValues cvAtEqpMaster=new ContentValues();
				cvAtEqpMaster.put("GUID_TX", guid);
				cvAtEqpMaster.put("EQUIPMENT_NAME", String.format("%s-%s", _qsModelName,serial));
				cvAtEqpMaster.put("EQUIPMENT_TYPE",_assetEqpSubType);
				cvAtEqpMaster.put("PARENT_TYPE", _assetEqpType);
				if(!StringUtil.isEmpty(_assetEqpSubType)){
					cvAtEqpMaster.put("PARENT_TYPE_NAME", _assetEqpSubType);
				}else if(!StringUtil.isEmpty(_assetEqpType)){
					cvAtEqpMaster.put("PARENT_TYPE_NAME", _assetEqpType);
				}else{
					cvAtEqpMaster.put("PARENT_TYPE_NAME", _qsModelName);
				}					
				cvAtEqpMaster.put("BARCODE", serial);
				cvAtEqpMaster.put("NOTE", _qsNotes);
				cvAtEqpMaster.put("ACTIVE", "1");
				cvAtEqpMaster.put("QSCode",_qsCode);
				cvAtEqpMaster.put("QSManufacturerId", manufacturerId);
				cvAtEqpMaster.put("QSModelNumber", modelNumber);
				cvAtEqpMaster.put("QSIdentifier", identifer);
				cvAtEqpMaster.put("QSFlag", (identifierFlag ? 1:0));
				cvAtEqpMaster.put("PRI_ACCT_CD", GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1").get_pri_acct_cd());
				cvAtEqpMaster.put("FRANID", "SYSTEM");
				try {
					CustomSQLHelper.insertRowsToAtEqpMaster(cvAtEqpMaster);
				}catch(Throwable th){
					th.printStackTrace();
				}
			}
		}else{
			// An existing asset row, matched by BARCODE, gets the current types and is set active
			// again.
			ContentValues cvEqp=new ContentValues();
			cvEqp.put("EQUIPMENT_TYPE", _assetEqpSubType);
			cvEqp.put("PARENT_TYPE", _assetEqpType);
			if(!StringUtil.isEmpty(_assetEqpSubType)){
				cvEqp.put("PARENT_TYPE_NAME", _assetEqpSubType);
			}else if(!StringUtil.isEmpty(_assetEqpType)){
				cvEqp.put("PARENT_TYPE_NAME", _assetEqpType);
			}else{
				cvEqp.put("PARENT_TYPE_NAME", _qsModelName);
			}
			cvEqp.put("ACTIVE", "1");
			try {
				DBHelper db=DBInitializer.getDbHelper();
				db.updateRow2("AT_EquipmentMaster", cvEqp, "BARCODE=?", serial);
			}catch(Throwable th){}				
		}
		if("AMVR".equalsIgnoreCase(_mitEqpType) || "DEHU".equalsIgnoreCase(_mitEqpType) || "DEHUMIDIFIER".equalsIgnoreCase(_mitEqpType) ||
		   "DESC".equalsIgnoreCase(_mitEqpType) || "DESICCANT".equalsIgnoreCase(_mitEqpType)){
			scEquipLayoutContainer().placeInQREquipment(serial, areaInfo());
		}else{
			scEquipLayoutContainer().placeInQREquipment(serial, areaInfo());
		}			
		
	}
	
	/**
	 * Finds all views before any listener or visibility code needs them, computes both
	 * recommendations, and labels the node "External" for a loss or no node and with the level or
	 * area name otherwise.
	 */
	private void initialize() {
		rootViewControl();
		bluetoothSettings();
		placeInControl();
		pullControl();
		barcodeControl();
		addControl();
		cameraScanControl();
		this.doneControl();

		_tlHdr = (TableLayout) findViewById(R.id.TableLayoutHdr);
		_tlData = (TableLayout) findViewById(R.id.TableLayoutData);
		
		ivClose = (ImageView) findViewById(R.id.imgClose);		
		
		this.setButtonFocused(this.placeInControl());
		
		rgrpOptions = (RadioGroup) findViewById(R.id.radioGroup1);
		rbAm = (RadioButton) findViewById(R.id.radioAm);
		rbDehu = (RadioButton) findViewById(R.id.radioDehu);
		// Only a change to the air mover option recomputes a recommendation; choosing the dehu
		// option triggers nothing here.
		rgrpOptions.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (group.getCheckedRadioButtonId() == rbAm.getId()) {
					showAmRecommendation();
				}
			}
		});
		tvAmRecomMsg = (TextView) findViewById(R.id.textView2);		
		tvAmRecom = (TextView) findViewById(R.id.txtAmRecom);
		tvDeuuRecom = (TextView) findViewById(R.id.txtDehuRecom);
		tvDehuRecomMsg = (TextView) findViewById(R.id.textView10);
		lnrRecommend = (LinearLayout) findViewById(R.id.lnrRecommend);
		tlHdr = (TableLayout) findViewById(R.id.TableLayoutHdr);
		svDataRows = (ScrollView) findViewById(R.id.ScrollView01);
		tvNodeInfo = (TextView) findViewById(R.id.txtNode);
		
		this.showAmRecommendation();
		this.showDehuRecommendaion();
		if (areaInfo() != null) {
			if ("LOSS".equalsIgnoreCase(areaInfo().classType())) {
				tvNodeInfo.setText("External");
			} else if ("LEVEL".equalsIgnoreCase(areaInfo().classType())) {
				tvNodeInfo.setText(areaInfo().get_area_nm());
			} else {
				tvNodeInfo.setText(areaInfo().get_area_nm());
			}
		} else {
			tvNodeInfo.setText("External");
		}
	}
	
	/**
	 * Tries _ids.get(0) as a level first, then as an active area, and returns "" when neither is
	 * found.
	 */
	private String getNodeCaption() {
		DryLevel dl = GenericDAO.getDryLevel(_ids.get(0));
		if (dl != null) {
			return StringUtil.toString(dl.get_level_nm());
		} else {
			DryArea da= GenericDAO.getDryArea(_ids.get(0), "1");
			if(da != null) {
				return StringUtil.toString(da.get_area_nm());
			}
		}
		return "";
		
	}
	
	/**
	 * Hides the recommendation texts, the table header and the data rows together.
	 */
	private void hideRecommendPanel() {
		lnrRecommend.setVisibility(View.GONE);
		tvAmRecom.setVisibility(View.GONE);
		tvDeuuRecom.setVisibility(View.GONE);		
		tlHdr.setVisibility(View.GONE);
		svDataRows.setVisibility(View.GONE);		
		
	}
	
	/**
	 * lnrRecommend stays hidden here as in hideRecommendPanel; only the two recommendation texts
	 * and the table become visible.
	 */
	public void showRecommendPanel() {
		lnrRecommend.setVisibility(View.GONE);
		tvAmRecom.setVisibility(View.VISIBLE);
		tvDeuuRecom.setVisibility(View.VISIBLE);		
		tlHdr.setVisibility(View.VISIBLE);
		svDataRows.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * Builds two versions of the text: multi-line plain text for tvAmRecomMsg and a comma-joined
	 * HTML line under a blue title for tvAmRecom. Any exception is caught and printed.
	 */
	public void showAmRecommendation() {
		try {
			String loadingId = "";
			try {
				loadingId=areaInfo().get_guid_tx();
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			
			StringBuilder sbMsg=new StringBuilder();
			StringBuilder sbRec=new StringBuilder();
			String titleBar="<font color='blue'>Air Mover Recommendation:</font><br>";
			String titleMsg="";
			if("LOSS".equalsIgnoreCase(areaInfo().classType())) {
				titleMsg="Recommendation not available as equipment being placed in external";
				sbMsg.append(titleMsg);
				sbRec.append(titleMsg);
				tvAmRecomMsg.setText(sbMsg.toString());				
			} else if("LEVEL".equalsIgnoreCase(areaInfo().classType())) {
				titleMsg="Recommendation not available as equipment being placed in level";
				sbMsg.append(titleMsg);
				sbRec.append(titleMsg);
				tvAmRecomMsg.setText(sbMsg.toString());
			}
			
			// Without saved water damage information only that message is shown; otherwise e.g.
			// "Air Max: 8, Air Min: 5, Currently in use: 3" is followed by the scanned air mover
			// count.
			if(!GenericDAO.isTotalAffectedSaved(loadingId)) {
				titleMsg="Water damage information is missing";
				sbMsg.append(titleMsg);
				sbRec.append(titleMsg);
			} else {
				String maxAir = Utils.getAirMax(loadingId);
				String minAir = Utils.getAirMin(loadingId);
				int curInUse = GenericDAO.getAmCount(loadingId);
				titleMsg="Air Max: "+maxAir+ ", Air Min: "+minAir+ ", Currently in use: "+curInUse;
				sbMsg.append(titleMsg);
				sbRec.append(titleMsg);					
				sbMsg.append("\n\nNumber of Air Movers scanned: "+getAmCount());
				sbRec.append(",Number of Air Movers scanned: "+getAmCount());
			}
			tvAmRecomMsg.setText(sbMsg.toString());
			
			sbRec.append("<br>");
			
			tvAmRecom.setText(Html.fromHtml(titleBar + sbRec.toString()));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Builds the dehu recommendation from the drying chamber of the current node: the amount still
	 * to remove, what running dehus remove now, and what the scanned dehus add. Any exception is
	 * caught and printed.
	 */
	public void showDehuRecommendaion() {
		try {			
			StringBuilder sbMsg=new StringBuilder();
			StringBuilder sbRec=new StringBuilder();
			String titleMsg="";
			if("LOSS".equalsIgnoreCase(areaInfo().classType())) {
				titleMsg="Recommendation not available as equipment is being placed in external";
				sbMsg.append(titleMsg);
				sbRec.append(titleMsg);
				tvDehuRecomMsg.setText(sbMsg.toString());				
			} else if("LEVEL".equalsIgnoreCase(areaInfo().classType())) {
				titleMsg="Recommendation not available as equipment is being placed in level";
				sbMsg.append(titleMsg);
				sbRec.append(titleMsg);
				tvDehuRecomMsg.setText(sbMsg.toString());
			}
			
			String drycha = areaInfo().dcGuId();
			if(StringUtil.isEmpty(drycha)) {
				titleMsg="Selected area does not belong to any drying chamber";
				sbMsg.append(titleMsg);
				sbRec.append(titleMsg);					
			} else {
				String mxCls = StringUtil.toString(GenericDAO.getMaxClassIdFromDryAreaUnderDc(drycha, "1"));
				
				ArrayList<DryLog> pintsDLogs = GenericDAO.getDryChamberLogsForScan(drycha, "dl.LOG_CD IN('D')", "1","");
				ArrayList<DryLog> cfmDLogs = GenericDAO.getDryChamberLogsForScan(drycha, "dl.LOG_CD IN('C')", "1","1");	
				// A chamber whose highest room class is empty or "0" gets only a prompt to
				// classify a room, and no removal figures.
				if(StringUtil.isEmpty(mxCls) || "0".equalsIgnoreCase(mxCls)) {
					sbMsg.append("You should at least have one room with class and  category inside a drying chamber.");
					sbRec.append("You should at least have one room with class and  category inside a drying chamber.");
				} else {					
					DCPintsDetails detail=GenericDAO.getDcPintsDetails(drycha);
					// Method 1 uses the detailed pints and CFM figures, otherwise the plain ones;
					// both are rounded up, so 12.3 shows as "13.0". They are shown only when the
					// chamber has no 'D' and no 'C' logs.
					if (detail.getDtlMethodUsed() == 1) {
						float pintsToBeRemoved = (float) Math.ceil(detail.getPintsDtl()); 
						float cfmToBeRemoved = (float) Math.ceil(detail.getCfmDtl());
						if((pintsDLogs.size() == 0) && (cfmDLogs.size() == 0)) {
							titleMsg="Pints to be remvoed: "+pintsToBeRemoved + " or CFM to be removed: " + cfmToBeRemoved;
							sbMsg.append(titleMsg);
							sbRec.append(titleMsg);
						}
					} else {
						float pintsToBeRemoved = (float) Math.ceil(detail.getPints());
						float cfmToBeRemoved = (float) Math.ceil(detail.getCfm());
						if((pintsDLogs.size() == 0) && (cfmDLogs.size() == 0)) {
							titleMsg="Pints to be remvoed: "+pintsToBeRemoved + " or CFM to be removed: " + cfmToBeRemoved;
							sbMsg.append(titleMsg);
							sbRec.append(titleMsg);
						}						
					}
					double removedPints=0;
					if((pintsDLogs != null) && (pintsDLogs.size() > 0)) {
						for(DryLog dl : pintsDLogs) {
							// Only logs whose dehu has started and not stopped count, and their
							// logged values are summed; e.g. 20 and 25.5 give "Currently you are
							// removing :45.5 pints".
							if((!Utils.isDehuStopped(dl.get_guid_tx())) && Utils.isDehuStarted((dl.get_guid_tx()))) {
								String lgrValue = GenericDAO.getLgrValueForDryLog(dl.get_guid_tx());
								if(!StringUtil.isEmpty(lgrValue)) {
									removedPints=removedPints + Double.parseDouble(lgrValue);
								}
							}
						}
					}
					
					double removedCfm=0;
					if((cfmDLogs != null) && (cfmDLogs.size() > 0)) {
						for(DryLog dl : cfmDLogs) {
							if((!Utils.isDehuStopped(dl.get_guid_tx())) && Utils.isDehuStarted((dl.get_guid_tx()))) {
								String lgrValue = GenericDAO.getLgrValueForDryLog(dl.get_guid_tx());
								if(!StringUtil.isEmpty(lgrValue)) {
									removedCfm=removedCfm + Double.parseDouble(lgrValue);
								}
							}
						}
					}
					
					if(removedPints > 0) {
						titleMsg="Currently you are removing :"+removedPints+" pints";
						sbMsg.append(titleMsg);
						sbRec.append(titleMsg);
					}
					
					if(removedCfm > 0) {
						titleMsg=" Currently you are removing :"+removedCfm+" cfm";
						sbMsg.append(titleMsg);
						sbRec.append(titleMsg);
					}
				}				
			}
			sbMsg.append("\n\nNumber of dehu(s) scanned: "+dehuCount);
			sbRec.append(",Number of dehu(s) scanned: "+dehuCount);
			
			// The scanned totals are rounded for display, so an AHAM total of 140.4 shows as 140.
			if(dehuCount > 0) {
				sbMsg.append("\n\nUsing the scanned dehu(s) "+ Math.round(totAham) + " AHAM or "+ Math.round(totalCfm) + " SCFM can be removed");
				sbRec.append(",Using the scanned dehu(s) "+ Math.round(totAham) + " AHAM or "+ Math.round(totalCfm) + " SCFM can be removed");
			}
			tvDehuRecomMsg.setText(sbMsg.toString());
			
			String titleBar="<font color='blue'>Dehu Recommendation:</font><br>";
			// The blue title is prepended only after all parts are appended, so it always leads
			// the HTML text.
			sbRec.insert(0, titleBar);
			tvDeuuRecom.setText(Html.fromHtml(sbRec.toString()));
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}		
	}
	
	
}

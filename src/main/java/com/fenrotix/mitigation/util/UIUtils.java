/*
 * Builds the Android views that make up the app's table-style screens. Each add* method gets a
 * widget (TextView, EditText, Spinner, CheckBox, image, button or switch) from a matching get*
 * factory, sizes it as one column share of a row width (totalwidth / divideby), appends it to the
 * caller's TableRow and often sets that row's background. Hosts arrive as an Activity, a Fragment,
 * or an Object that hostActivity resolves, and several factories choose margins, gravity and
 * backgrounds by testing the host against particular screen classes. Other helpers convert dp to
 * pixels from the window's display metrics, size rows and list views, underline text, estimate the
 * screen diagonal and animate collapsing views.
 */
package com.fenrotix.mitigation.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.CustomPricingHome;
import com.fenrotix.mitigation.EquipmentsAddActivity;
import com.fenrotix.mitigation.GridReadingFragment;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.ReadingModule_MM;
import com.fenrotix.mitigation.WoTemplateActivity;
import com.fenrotix.mitigation.WorksheetActivity;
import com.fenrotix.mitigation.customswitch.SwitchButton;
import com.fenrotix.mitigation.ui.MacroItemsDialog;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.mmap.MyTouchListener;
import com.fenrotix.mitigation.util.string.StringUtil;

/**
 * Has only static methods and no fields, so each call depends only on its arguments and the host
 * activity's resources and display.
 */
public class UIUtils {

	/** The Activity of a Fragment host, or the host itself when it is an Activity. */
	private static Activity hostActivity(Object host) {
		// Any non-null host that is neither a Fragment nor an Activity makes the cast throw
		// ClassCastException, and a null host is returned as null. A Fragment that is not attached
		// returns null from getActivity.
		return host instanceof Fragment ? ((Fragment) host).getActivity() : (Activity) host;
	}

	/**
	 * Fills a fresh DisplayMetrics from the default display of the activity's window manager.
	 * getConvertDpToPx and isStandardScreenSize both read these metrics, while getTabletSize reads
	 * the resources' metrics instead.
	 */
	public static DisplayMetrics getDisplayMetrics(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/**
	 * Here columnWidth is a column count, not a pixel width: the spinner is totalwidth /
	 * columnWidth wide, so 900 and 3 give 300 px, and 0 throws ArithmeticException. Each call also
	 * resets the row background to table_row_title.
	 */
	public static Spinner addSpinnerToList(TableRow tr, Object frag,
			String[] sitem, int totalwidth, int columnWidth) {
		Spinner spinner = getSpinner(frag, sitem, totalwidth, columnWidth);
		tr.setBackgroundResource(R.drawable.table_row_title);
		tr.addView(spinner);
		return spinner;
	}

	public static Spinner addSpinnerToList(TableRow tr, Object frag,
											String[] sitem, int pos, int totalwidth, int columnWidth) {
		Spinner spinner = getSpinner(frag, sitem, totalwidth, columnWidth);
		// setSelection runs after getSpinner has attached the adapter, so pos is an index into
		// sitem.
		spinner.setSelection(pos);
		tr.setBackgroundResource(R.drawable.table_row_title);
		tr.addView(spinner);
		return spinner;
	}

	/**
	 * Takes the host as an Object and uses getGridTextItem, so the cell is centered, a column
	 * share wide and fixed at 45 dp high.
	 */
	public static TextView addGridViewTextItem(TableRow tr, Object fragment,
			String info, int totalwidth, int divideby, boolean isBold) {
		TextView view = getGridTextItem(fragment, info, totalwidth, divideby,
				isBold);
		tr.setBackgroundResource(R.drawable.table_row_title);
		tr.addView(view);
		return view;
	}

	public static TextView addGridViewTextItem2(TableRow tr, Fragment fragment,
												String info, int totalwidth, int divideby, boolean isBold) {
		// Uses the fragment's activity for both context and resources, so the fragment must be
		// attached.
		return addGridViewTextItem2(tr, fragment.getActivity(), info, totalwidth, divideby, isBold);
	}

	public static TextView addGridViewTextItem2(TableRow tr, Activity fragment,
												String info, int totalwidth, int divideby, boolean isBold) {
		// getGridViewTextItem makes the cell MATCH_PARENT wide and left-aligned, so totalwidth and
		// divideby do not set this cell's width.
		TextView view = getGridViewTextItem(fragment, info, totalwidth,
				divideby, isBold);
		tr.setBackgroundColor(fragment.getResources().getColor(
				R.color.gryeblue));
		tr.addView(view);
		// Padding is in raw pixels, not dp, and is applied again on every cell added to the same
		// row.
		tr.setPadding(10, 10, 5, 30);
		return view;
	}

	public static TextView addGridViewTextNoteItem(TableRow tr,
			Fragment fragment, String info, int totalwidth, int divideby,
			boolean isBold) {
		// The note cell wraps its width to the text and is 45 dp high, so long notes widen the row
		// instead of being cut to a column share.
		TextView view = getGridTextNoteItem(fragment, info, totalwidth,
				divideby, isBold);
		tr.setBackgroundResource(R.drawable.table_row_title);
		tr.addView(view);
		return view;
	}

	public static EditText addEditTextToList(TableRow tr, Fragment frag,
			String type, int totalwidth, int divideby) {
		// getEditText starts the field empty; use addEditTextValueToList to prefill it.
		EditText etext = getEditText(frag, type, totalwidth, divideby);
		tr.setBackgroundResource(R.drawable.table_row_title);
		tr.addView(etext);
		return etext;
	}

	public static EditText addEditTextValueToList(TableRow tr, Object frag,
			String value, String type, int totalwidth, int divideby) {
		// Takes any host that hostActivity accepts, so Activity screens such as the worksheet can
		// use it as well as fragments.
		EditText etext = getEditTextValue(frag, value, type, totalwidth,
				divideby);
		tr.setBackgroundResource(R.drawable.table_row_title);
		tr.addView(etext);
		return etext;
	}

	public static CheckBox addCheckBoxToList(TableRow tr, Fragment frag,
			String text, String tag, int totalwidth, int divideby, boolean flag) {
		return addCheckBoxToList(tr, frag.getActivity(), text, tag, totalwidth, divideby, flag);
	}

	public static CheckBox addCheckBoxToList(TableRow tr, Activity frag,
			String text, String tag, int totalwidth, int divideby, boolean flag) {
		// getCheckBox already gives the box a column-share width, centered vertically, with
		// cboxtextstyle and the tag.
		CheckBox cbox = getCheckBox(frag, text, tag, totalwidth, divideby);
		if (flag) {
			// setTextColor comes after setTextAppearance because the style, if it defines a color,
			// would otherwise replace the black.
			cbox.setTextAppearance(frag, R.style.cboxtextstyle);
			cbox.setTextColor(Color.BLACK);
		}
		cbox.setTag(tag);
		// These params replace those from getCheckBox, so the box keeps the same width but loses
		// the CENTER_VERTICAL gravity set there.
		cbox.setLayoutParams(new TableRow.LayoutParams((totalwidth / divideby),
				android.widget.TableRow.LayoutParams.WRAP_CONTENT));
		tr.addView(cbox);
		return cbox;
	}
	public static Switch addSwitchToList(TableRow tr, Fragment frag,
												 String text, String tag, int totalwidth, int divideby, boolean flag) {
		// getSwitch returns a bare Switch, so every label, tag and size comes from the lines
		// below.
		Switch swButton = getSwitch(frag, text, tag, totalwidth, divideby);

		// The off state reads Show and the on state reads Hide.
		swButton.setTextOff("Show");
		swButton.setTextOn("Hide");

		swButton.setTag(tag);
		swButton.setLayoutParams(new TableRow.LayoutParams((totalwidth / divideby),
				android.widget.TableRow.LayoutParams.WRAP_CONTENT));
		tr.addView(swButton);
		return swButton;
	}

	public static CheckBox addCheckBoxToList(TableRow tr, Fragment frag,
			String text, String tag, int totalwidth, int divideby) {
		CheckBox cbox = getCheckBox(frag, text, tag, totalwidth, divideby);
		// The label is cleared and the width fixed at 30 dp, which leaves room only for the box;
		// the text argument is only used while building it.
		cbox.setText("");
		cbox.setTag(tag);
		cbox.setLayoutParams(new TableRow.LayoutParams(
				getConvertDpToPx(frag.getActivity(), 30),
				android.widget.TableRow.LayoutParams.WRAP_CONTENT));
		tr.addView(cbox);
		return cbox;
	}

	private static Spinner getSpinner(Object frag, String[] sitem,
			int totalwidth, int columnWidth) {
		// Context and adapter both come from hostActivity, so Fragment and Activity hosts behave
		// the same.
		Spinner spinner = new Spinner(hostActivity(frag));
		ArrayAdapter adapter = new ArrayAdapter(hostActivity(frag),
				R.layout.spinnerlayout, sitem);

		// The closed spinner draws each item with spinnerlayout, while the open list draws its
		// rows with spinnerlayoutbackground.
		adapter.setDropDownViewResource(R.layout.spinnerlayoutbackground);
		spinner.setAdapter(adapter);
		spinner.setLayoutParams(new TableRow.LayoutParams(
				(totalwidth / columnWidth),
				android.widget.TableRow.LayoutParams.WRAP_CONTENT));

		spinner.setBackgroundResource(R.drawable.spinner_background_holo_light);
		return spinner;
	}

	/**
	 * Builds a prefilled field whose input type depends on type and whose layout depends on the
	 * host class. The first instanceof match wins, so a host must match only the branch intended
	 * for it.
	 */
	private static EditText getEditTextValue(Object frag, String value,
			String type, int totalwidth, int divideby) {
		EditText etext = new EditText(hostActivity(frag));

		// A non-empty value is selected at once and again on each focus, so the first keystroke
		// replaces the old value instead of appending to it.
		if (!StringUtil.isEmpty(value)) {
			etext.setText(value);
			etext.selectAll();
			etext.setSelectAllOnFocus(true);
		}

		TableRow.LayoutParams params = null;

		// "Notes" is matched ignoring case. Any other type, null included, gets decimal number
		// input without the signed flag, so the number keyboard offers no minus sign.
		if ("Notes".equalsIgnoreCase(type)) {
			etext.setInputType(InputType.TYPE_CLASS_TEXT);
		} else {
			etext.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}
		// At least five ems wide, which matters in the default branch where the width only wraps
		// the content.
		etext.setMinEms(5);

		if (frag instanceof WorksheetActivity) {
			params = new TableRow.LayoutParams(totalwidth / divideby,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(20, 5, 0, 5);
			params.gravity = Gravity.CENTER_VERTICAL;
		} else if (frag instanceof CustomPricingHome) {
			params = new TableRow.LayoutParams(totalwidth / divideby,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(20, 5, 0, 5);
			params.gravity = Gravity.CENTER_VERTICAL;
		} else if (frag instanceof ReadingModule_MM) {
			params = new TableRow.LayoutParams(totalwidth / divideby,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Unlike the 20 px and 5 px margins of the other branches, this 7 dp gap is converted
			// to pixels, so it scales with the screen.
			params.setMargins(0, 0, 0, getConvertDpToPx(hostActivity(frag), 7));
			params.gravity = Gravity.CENTER_VERTICAL;
			// Numbers are right-aligned to line up in reading columns, while notes keep the
			// default start alignment.
			if (!"Notes".equalsIgnoreCase(type))
				etext.setGravity(Gravity.RIGHT);
			etext.setBackgroundResource(R.drawable.apptheme_edit_text_holo_light);
		} else if (frag instanceof GridReadingFragment) {
			params = new TableRow.LayoutParams(totalwidth / divideby,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 0, getConvertDpToPx(hostActivity(frag), 7));
			params.gravity = Gravity.CENTER_VERTICAL;
			if (!"Notes".equalsIgnoreCase(type))
				etext.setGravity(Gravity.RIGHT);
			etext.setBackgroundResource(R.drawable.apptheme_edit_text_holo_light);
		} else {
			// Any other host gets a field that wraps its content instead of taking a column share.
			params = new TableRow.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 5, 0, 5);
			params.gravity = Gravity.CENTER_VERTICAL;
		}
		etext.setLayoutParams(params);
		return etext;
	}

	private static EditText getEditText(Fragment frag, String type,
			int totalwidth, int divideby) {
		EditText etext = new EditText(frag.getActivity());
		TableRow.LayoutParams params = null;
		// Worked out once because it is tested twice: once for select-all and again in the layout
		// chain below.
		boolean isWorksheet = (frag instanceof WorksheetActivity) ? true
				: false;

		// Select-all is set on an empty field so that text entered later is selected again each
		// time the field gets focus; worksheet fields keep the caret instead.
		if (!isWorksheet) {
			etext.selectAll();
			etext.setSelectAllOnFocus(true);
		}

		if ("Notes".equalsIgnoreCase(type)) {
			etext.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		} else if ("Calculation".equalsIgnoreCase(type)) {
			// "Calculation" fields get TYPE_NULL rather than a text or number class, so the input
			// method works in its plain key-event mode.
			etext.setInputType(InputType.TYPE_NULL);
		} else {
			etext.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}

		// This default background is set first on purpose: the two reading branches below replace
		// it with the app-theme drawable, and the other branches keep it.
		etext.setBackgroundResource(R.drawable.edit_text_holo_light);
		if (frag instanceof ReadingModule_MM) {
			params = new TableRow.LayoutParams(totalwidth / divideby,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 0, getConvertDpToPx(frag.getActivity(), 7));
			params.gravity = Gravity.CENTER_VERTICAL;
			if (!"Notes".equalsIgnoreCase(type))
				etext.setGravity(Gravity.RIGHT);
			etext.setBackgroundResource(R.drawable.apptheme_edit_text_holo_light);
		} else if (frag instanceof GridReadingFragment) {
			params = new TableRow.LayoutParams(totalwidth / divideby,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 0, getConvertDpToPx(frag.getActivity(), 7));
			params.gravity = Gravity.CENTER_VERTICAL;
			if (!"Notes".equalsIgnoreCase(type))
				etext.setGravity(Gravity.RIGHT);
			etext.setBackgroundResource(R.drawable.apptheme_edit_text_holo_light);
		} else if (isWorksheet) {
			params = new TableRow.LayoutParams(totalwidth / divideby,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(20, 5, 0, 5);
		} else if (frag instanceof CustomPricingHome) {
			params = new TableRow.LayoutParams(totalwidth / divideby,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(20, 5, 0, 5);
		} else {
			params = new TableRow.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 5, 0, 5);
		}

		etext.setLayoutParams(params);
		return etext;
	}

	/**
	 * The shared checkbox factory: label, cboxtextstyle, tag, and a column-share width centered
	 * vertically.
	 */
	private static CheckBox getCheckBox(Fragment frag, String text, String tag,
			int totalwidth, int divideby) {
		CheckBox checkbox = new CheckBox(frag.getActivity());
		checkbox.setText(text);
		checkbox.setTextAppearance(frag.getActivity(), R.style.cboxtextstyle);
		checkbox.setTag(tag);
		TableRow.LayoutParams params = new TableRow.LayoutParams(
				totalwidth / divideby,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		checkbox.setLayoutParams(params);
		return checkbox;
	}

	private static Switch getSwitch(Fragment frag, String text, String tag,
										int totalwidth, int divideby) {
		Switch swButton = new Switch(frag.getActivity());
		return swButton;
	}

	public static TextView addListTextItemForCalc(TableRow tr, Fragment frag,
			String info, int totalwidth, int divideby) {
		// The row background is set after the view is added; the order makes no difference to the
		// result.
		TextView view = getListTextItemForCalc(frag, info, totalwidth, divideby);
		tr.addView(view);
		tr.setBackgroundResource(R.drawable.table_row_title);
		return view;
	}

	private static TextView getListTextItemForCalc(Fragment frag, String info,
			int totalwidth, int divideby) {
		TextView tview = new TextView(frag.getActivity());
		// A null, or the literal text "null" in any case (for example "NULL"), becomes "---". A
		// blank string such as "  " also becomes "---". The gravity set here is replaced by CENTER
		// a few lines down, so every cell ends up centered.
		if (info == null || info.equalsIgnoreCase("null")) {
			info = "---";
			tview.setGravity(Gravity.CENTER);
		} else if (info.trim().equals("")) {
			info = "---";
		}
		tview.setText(info);
		tview.setTextAppearance(frag.getActivity(),
				R.style.tableheaderbodyforequip);
		tview.setGravity(Gravity.CENTER);
		tview.setLayoutParams(new TableRow.LayoutParams(totalwidth / divideby,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return tview;
	}

	public static TextView addHeaderTextItem(TableRow tr, Fragment frag,
			String info, int totalwidth, int divideby) {
		// Header cells give the whole row the table_header background instead of table_row_title.
		TextView view = getHeaderTextItem(frag, info, totalwidth, divideby);
		tr.addView(view);
		tr.setBackgroundResource(R.drawable.table_header);
		return view;
	}

	private static TextView getHeaderTextItem(Fragment frag, String info,
			int totalwidth, int divideby) {
		TextView view = new TextView(frag.getActivity());
		// Only null always becomes "---". A blank string becomes "---" only on WorksheetActivity
		// or EquipmentsAddActivity hosts, so on other hosts "" shows an empty header cell.
		if (info == null) {
			info = "---";
			view.setGravity(Gravity.CENTER);
		} else if (info.trim().equals("")
				&& frag instanceof WorksheetActivity) {
			info = "---";
			view.setGravity(Gravity.CENTER);
		} else if (info.trim().equals("") && frag instanceof EquipmentsAddActivity) {
			info = "---";
		}
		view.setText(info);
		view.setTextAppearance(frag.getActivity(), R.style.tableheaderbody);
		view.setGravity(Gravity.CENTER);
		// Headers are a fixed 40 dp high, so long titles are clipped rather than making the row
		// taller.
		view.setLayoutParams(new TableRow.LayoutParams(totalwidth / divideby,
				getConvertDpToPx(frag.getActivity(), 40)));
		return view;
	}

	public static TextView getGridViewTextItem(Fragment frag, String info,
			int totalwidth, int divideby, boolean isBold) {
		// Fragment form; it delegates to the Activity overload below, so the fragment must be
		// attached.
		return getGridViewTextItem(frag.getActivity(), info, totalwidth, divideby, isBold);
	}

	public static TextView getGridViewTextItem(Activity frag, String info,
			int totalwidth, int divideby, boolean isBold) {
		TextView view = new TextView(frag);
		// Null or blank text such as " " becomes "---".
		if (info == null || info.trim().equals("")) {
			info = "---";
			view.setGravity(Gravity.LEFT);
		}
		view.setText(info);
		// When bold, the typeface is set first and gridtextStyle is applied after it, so that
		// style gets the last word on the text's look.
		if (isBold) {
			view.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
			view.setTextAppearance(frag, R.style.gridtextStyle);
		}
		view.setGravity(Gravity.LEFT);
		// The cell fills the parent's width, so totalwidth and divideby have no effect on its
		// size.
		TableRow.LayoutParams params = new TableRow.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.LEFT;
		view.setLayoutParams(params);
		return view;
	}

	private static TextView getGridTextItem(Object frag, String info,
			int totalwidth, int divideby, boolean isBold) {
		// hostActivity is called for the context, the style and the dp conversion alike, so a
		// detached Fragment host fails at the first of these.
		TextView view = new TextView(hostActivity(frag));
		if (info == null || info.trim().equals("")) {
			info = "---";
			view.setGravity(Gravity.CENTER);
		}
		view.setText(info);
		if (isBold) {
			view.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
			view.setTextAppearance(hostActivity(frag), R.style.gridtextStyle);
		}
		// Every grid cell is centered, and its height is fixed at 45 dp no matter how much text it
		// holds.
		view.setGravity(Gravity.CENTER);
		TableRow.LayoutParams params = new TableRow.LayoutParams(
				totalwidth / divideby,
				getConvertDpToPx(hostActivity(frag), 45));
		params.gravity = Gravity.CENTER;
		view.setLayoutParams(params);
		return view;
	}

	private static TextView getGridTextNoteItem(Fragment frag, String info,
			int totalwidth, int divideby, boolean isBold) {
		TextView view = new TextView(frag.getActivity());
		if (info == null || info.trim().equals("")) {
			info = "---";
			view.setGravity(Gravity.CENTER);
		}
		view.setText(info);
		if (isBold) {
			view.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
			view.setTextAppearance(frag.getActivity(), R.style.gridtextStyle);
		}
		// No final gravity is set here, so only the "---" placeholder is centered and real notes
		// keep the default alignment.
		view.setLayoutParams(new TableRow.LayoutParams(
				android.widget.TableRow.LayoutParams.WRAP_CONTENT,
				getConvertDpToPx(frag.getActivity(), 45)));
		return view;
	}

	/** Like addListTextItem, but leaves the row's background as it is. */
	public static TextView addListTextItemNoBorder(TableRow tr, Activity activity,
			String info, int totalwidth, int divideby) {
		// The Activity form of getListTextItem replaces only null with "---"; an empty or blank
		// string is shown as it is.
		TextView view = getListTextItem(activity, info, totalwidth, divideby);
		tr.addView(view);
		return view;
	}

	/** A decimal EditText one column share wide holding value; the row's background is left as it is. */
	public static EditText addEditTextToListNoBorder(TableRow tr, Activity activity,
			String value, int totalwidth, int divideby) {
		EditText etext = new EditText(activity);
		// Unlike getEditTextValue, the text is not preselected and no host-specific margin,
		// gravity or background is applied.
		etext.setText(value);
		etext.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		etext.setLayoutParams(new TableRow.LayoutParams(totalwidth / divideby,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		tr.addView(etext);
		return etext;
	}

	public static TextView addListTextItem(TableRow tr, Activity activity,
			String info, int totalwidth, int divideby) {
		// Uses the Activity factory, so blank text is not replaced, unlike the Fragment overload
		// on worksheet and equipment hosts.
		TextView view = getListTextItem(activity, info, totalwidth, divideby);
		tr.addView(view);
		tr.setBackgroundResource(R.drawable.table_row_title);
		return view;
	}

	/** A centered moisture-map list cell, bold when isBold (header cells); the row keeps its background. */
	public static TextView addMmapListTextItem(TableRow tr, Activity activity,
			String info, int totalwidth, int divideby, boolean isBold) {
		TextView view = getListTextItem(activity, info, totalwidth, divideby);
		if (isBold)
			view.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		// Set after the factory runs so that every cell is centered, not only the null
		// placeholders.
		view.setGravity(Gravity.CENTER);
		tr.addView(view);
		return view;
	}

	public static TextView addListTextItem(TableRow tr, Fragment frag,
			String info, int totalwidth, int divideby) {
		TextView view = null;
		// WoTemplateActivity hosts get fixed 40 dp high centered cells; every other host gets
		// cells that wrap their height, which getListTextItem centers only when it shows a
		// placeholder.
		if (frag instanceof WoTemplateActivity) {
			view = getListTextItemForWoTemp(frag, info, totalwidth, divideby);
		}else{
			view = getListTextItem(frag, info, totalwidth, divideby);
		}
		tr.addView(view);
		tr.setBackgroundResource(R.drawable.table_row_title);
		return view;
	}

	public static ImageView addImageViewTolist(TableRow tr, Fragment frag,
			String text, int totalwidth, int divideby, int srcRes) {
		// The view is added before its params are set; setLayoutParams on an attached view asks
		// for a new layout, so the final size is the column share, centered vertically.
		ImageView view = new ImageView(frag.getActivity());
		view.setImageResource(srcRes);
		tr.addView(view);
		TableRow.LayoutParams params = new TableRow.LayoutParams(totalwidth
				/ divideby, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		view.setLayoutParams(params);
		return view;
	}

	/**
	 * Bold, centered category cell; null or blank text becomes "---".
	 */
	private static TextView getListTextItemForClassCat(Fragment frag,
			String info, int totalwidth, int divideby) {
		TextView view = new TextView(frag.getActivity());
		if (info == null || info.trim().equals("")) {
			info = "---";
			view.setGravity(Gravity.CENTER);
		}
		view.setText(info);
		view.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		view.setTextAppearance(frag.getActivity(),
				R.style.tableheaderbodyforequip);
		view.setGravity(Gravity.CENTER);
		TableRow.LayoutParams params = new TableRow.LayoutParams(
				totalwidth / divideby,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		view.setLayoutParams(params);
		return view;
	}

	private static TextView getListTextItemForWoTemp(Fragment frag,
													 String info, int totalwidth, int divideby) {
		TextView view = new TextView(frag.getActivity());
		// Uses the same placeholder rules as getHeaderTextItem: null always becomes "---", blank
		// only on worksheet or equipment hosts. It differs in its tableheaderbodyforequip style
		// and CENTER_VERTICAL params.
		if (info == null) {
			info = "---";
			view.setGravity(Gravity.CENTER);
		} else if (info.trim().equals("")
				&& frag instanceof WorksheetActivity) {
			info = "---";
			view.setGravity(Gravity.CENTER);
		} else if (info.trim().equals("") && frag instanceof EquipmentsAddActivity) {
			info = "---";
		}
		view.setText(info);
		view.setTextAppearance(frag.getActivity(), R.style.tableheaderbodyforequip);
		view.setGravity(Gravity.CENTER);
		TableRow.LayoutParams params = new TableRow.LayoutParams(totalwidth / divideby,
				getConvertDpToPx(frag.getActivity(), 40));
		params.gravity = Gravity.CENTER_VERTICAL;
		view.setLayoutParams(params);
		return view;
	}

	private static TextView getListTextItem(Fragment frag, String info,
			int totalwidth, int divideby) {
		TextView view = new TextView(frag.getActivity());
		// The style is applied before the text and before the gravity, so the placeholder's CENTER
		// gravity below is not changed by the style.
		view.setTextAppearance(frag.getActivity(),
				R.style.tableheaderbodyforequip);
		// Null becomes "---". Blank becomes "---" only on WorksheetActivity and
		// EquipmentsAddActivity hosts, where it is also centered; on other hosts blank cells stay
		// empty and keep their default alignment.
		if (info == null) {
			info = "---";
			view.setGravity(Gravity.CENTER);
		} else if (info.trim().equals("") && frag instanceof WorksheetActivity) {
			info = "---";
			view.setGravity(Gravity.CENTER);
		} else if (info.trim().equals("") && frag instanceof EquipmentsAddActivity) {
			info = "---";
			view.setGravity(Gravity.CENTER);
		}
		view.setText(info);
		TableRow.LayoutParams params = new TableRow.LayoutParams(totalwidth / divideby,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		view.setLayoutParams(params);
		return view;
	}

	private static TextView getListTextItem(Activity activity, String info,
			int totalwidth, int divideby) {
		// The Activity variant has no host-specific rules: only null becomes a centered "---".
		TextView view = new TextView(activity);
		view.setTextAppearance(activity, R.style.tableheaderbodyforequip);
		if (info == null) {
			info = "---";
			view.setGravity(Gravity.CENTER);
		}
		view.setText(info);
		TableRow.LayoutParams params = new TableRow.LayoutParams(totalwidth / divideby,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		view.setLayoutParams(params);
		return view;
	}

	public static void addTableRow(LinearLayout container, TableRow tableRow) {
		container.addView(tableRow);
	}

	public static void addLinearLayout(LinearLayout container, LinearLayout layout) {
		container.addView(layout);
	}

	public static void setTableRowLayout(TableRow tableRow, Activity activity) {
		// Gives the same layout as the one-argument overload.
		setTableRowLayout(tableRow);
	}

	public static void setTableRowLayout(TableRow tableRow) {
		// Full width with wrap height; CENTER_VERTICAL aligns cells of different heights within
		// the row.
		tableRow.setLayoutParams(new TableRow.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		tableRow.setGravity(Gravity.CENTER_VERTICAL);
	}


	public static TableRow addTableListGroup(LinearLayout container,
			Fragment frag, String itemName) {
		// Group titles are 16 sp bold in a fixed color with 5 px padding, on a table_row_title
		// row.
		TableRow row = getTableListGroup(frag, itemName);
		container.addView(row);
		return row;
	}

	public static TableRow addTableListSubGroup(LinearLayout container,
			Fragment frag, String itemName) {
		// A sub-group row: the name indented by three spaces, 12 sp, bold and blue.
		TableRow row = new TableRow(frag.getActivity());
		TextView tv = new TextView(frag.getActivity());
		tv.setText("   " + itemName);
		tv.setTextSize(12);
		tv.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		tv.setTextColor(Color.BLUE);
		row.setBackgroundResource(R.drawable.table_row_title);
		row.addView(tv);
		container.addView(row);
		return row;
	}

	private static TableRow getTableListGroup(Fragment frag, String itemName) {
		TableRow row = new TableRow(frag.getActivity());
		TextView tv = null;
		tv = new TextView(frag.getActivity());
		tv.setText(itemName);
		tv.setTextSize(16);
		tv.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		tv.setTextColor(Color.parseColor("#D7A40A"));
		tv.setPadding(5, 5, 0, 5);
		row.setBackgroundResource(R.drawable.table_row_title);
		row.addView(tv);
		return row;
	}

	/**
	 * The returned view is not added to any parent; its MATCH_PARENT height and CENTER_HORIZONTAL
	 * gravity assume the caller puts it in a TableRow.
	 */
	public static TextView getTextMsgToShow(Fragment frag, String msg) {
		TextView tv = new TextView(frag.getActivity());
		tv.setTypeface(Typeface.SERIF, Typeface.BOLD_ITALIC);
		tv.setTextSize(20);
		TableRow.LayoutParams params = new TableRow.LayoutParams(
				android.widget.TableRow.LayoutParams.WRAP_CONTENT,
				android.widget.TableRow.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setLayoutParams(params);
		tv.setText(msg);
		return tv;
	}

	public static TextView addListTextFirstItem2(TableRow tr, Fragment frag,
			String info, String filename, int totalwidth, int divideby) {
		// Null or blank text becomes "---"; the cell is a full column share wide and wraps its
		// height.
		TextView view = getListTextFirstItemForClassCat2(frag, info, filename,
				totalwidth, divideby);
		tr.addView(view);
		tr.setBackgroundResource(R.drawable.table_row_title);
		return view;
	}

	private static TextView getListTextFirstItemForClassCat2(Fragment frag,
			String info, String foldername, int totalwidth, int divideby) {
		TextView view = new TextView(frag.getActivity());
		if (info == null || info.trim().equals("")) {
			info = "---";
		}
		view.setText(info);
		view.setLayoutParams(new TableRow.LayoutParams(totalwidth / divideby,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return view;
	}

	public static TextView addListTextFirstItem(TableRow tr, Fragment frag,
			String info, String filename, int totalwidth, int divideby) {
		TextView view = getListTextFirstItemForClassCat(frag, info, filename,
				totalwidth, divideby);
		tr.addView(view);
		tr.setBackgroundResource(R.drawable.table_row_title);
		return view;
	}
	
	/**
	 * Width is totalwidth / divideby - 30, because division binds tighter, so 900 and 3 give 270
	 * px; height is fixed at 40 px. name becomes the tag, and the tag is how callers tell the
	 * buttons apart.
	 */
	public static RadioButton addRadioButon(TableRow tr, Fragment frag, String name, String info, int totalwidth, int divideby){
		RadioButton rb= new RadioButton(frag.getActivity());
		rb.setText(info);
		rb.setTag(name);
		rb.setGravity(Gravity.LEFT);
		// The params are built before addView but applied after it; the button ends up with these
		// params either way.
		TableRow.LayoutParams params = new TableRow.LayoutParams(
				totalwidth / divideby-30,40);
		tr.addView(rb);		
		rb.setLayoutParams(params);
		return rb;
	}

	private static TextView getListTextFirstItemForClassCat(Fragment frag,
			String info, String foldername, int totalwidth, int divideby) {
		TextView view = new TextView(frag.getActivity());
		// Null or blank text becomes "---".
		if (info == null || info.trim().equals("")) {
			info = "---";
		}
		view.setText(info);
		// Same arithmetic as addRadioButon: 900 / 3 - 30 = 270 px, leaving 30 px of the column
		// share unused beside the text.
		TableRow.LayoutParams params = new TableRow.LayoutParams(totalwidth
				/ divideby-30,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		view.setLayoutParams(params);
		return view;

	}

	/**
	 * Returns the index of the first child whose tag, turned into a string, reads "true" in any
	 * case (Boolean.valueOf rules), or -1 when no child matches or the container is empty. Every
	 * child must be a TableRow, or the cast throws ClassCastException.
	 */
	public static int getCurrentRowIndex(LinearLayout container) {
		int index = -1;
		int count = container.getChildCount();
		for (int i = 0; i < count; i++) {
			TableRow v = (TableRow) container.getChildAt(i);
			boolean isSelected = Boolean.valueOf(StringUtil.toString(v.getTag()));
			if (isSelected) {
				index = i;
				break;
			}
		}
		return index;
	}

	public static TextView addListTextItem(Fragment frag,
			LinearLayout container, String info, TableRow tr) {
		TextView view = new TextView(frag.getActivity());
		// Works on a fifth of the usable width: the display width minus 30 dp. For example, 1080
		// px at a scaled density of 3 gives 1080 - 90 = 990, and 990 / 5 = 198 px per cell.
		int displayWidth = getDisplayMetrics(frag.getActivity()).widthPixels
				- UIUtils.getConvertDpToPx(frag.getActivity(), 30);
		int totalwidth = displayWidth / 5;
		TableRow.LayoutParams params = new TableRow.LayoutParams(
				totalwidth,
				android.widget.TableRow.LayoutParams.WRAP_CONTENT);
		// The params center the cell in its row slot, while the view's own gravity only centers
		// its text vertically.
		params.gravity = Gravity.CENTER;
		view.setText(info);
		view.setGravity(Gravity.CENTER_VERTICAL);
		view.setLayoutParams(params);
		tr.addView(view);
		return view;
	}

	public static CheckBox addCheckBoxToListForDcham(TableRow tr,
			Fragment frag, String text, String tag, int totalwidth, int divideby) {
		// Keeps getCheckBox's column-share params and its label, unlike the other overloads, which
		// narrow the box to 30 dp and clear the text.
		CheckBox cbox = getCheckBox(frag, text, tag, totalwidth, divideby);
		cbox.setText(text);
		cbox.setTag(tag);
		tr.addView(cbox);
		return cbox;
	}

	public static void crateHyperLinkStyle(String text, TextView tv) {
		// The underline spans from index 0 to the text's length; nothing else is added, so the
		// text looks like a link but does not react to clicks.
		SpannableString content = new SpannableString(text);
		UnderlineSpan us = new UnderlineSpan();
		content.setSpan(us, 0, content.length(), 0);
		tv.setText(content);
	}

	/**
	 * Returns new params centered vertically; nothing is applied to a view here.
	 */
	public static TableRow.LayoutParams setLayoutParams(int totalWidth,
			int height) {
		TableRow.LayoutParams params = new TableRow.LayoutParams(totalWidth,
				height);
		params.gravity = Gravity.CENTER_VERTICAL;
		return params;
	}

	public static TableRow.LayoutParams setLayoutParams(int totalWidth) {
		// The height is a fixed 40 px, not 40 dp, so it does not scale with screen density.
		TableRow.LayoutParams params = new TableRow.LayoutParams(totalWidth, 40);
		params.gravity = Gravity.CENTER_VERTICAL;
		return params;
	}

	public static TextView addListTextTitle(TableRow tr, Object frag,
			String info, int totalwidth, int divideby) {
		TextView view = getListTextTitle(frag, info, totalwidth, divideby);
		tr.addView(view);
		tr.setBackgroundResource(R.drawable.table_row_title);
		return view;
	}

	public static TextView getListTextTitle(Object frag, String info,
			int totalwidth, int divideby) {
		// Uses the tableheadertitle style; only null becomes "---", which is then centered.
		TextView view = new TextView(hostActivity(frag));
		view.setTextAppearance(hostActivity(frag), R.style.tableheadertitle);
		if (info == null) {
			info = "---";
			view.setGravity(Gravity.CENTER);
		}
		view.setText(info);
		view.setLayoutParams(new TableRow.LayoutParams(totalwidth / divideby,
				android.widget.TableRow.LayoutParams.WRAP_CONTENT));
		return view;
	}

	public static TextView addHeaderTitle(Fragment frag,
			LinearLayout container, String info, int totalwidth, int divideby) {
		return addHeaderTitle(frag.getActivity(), container, info, totalwidth, divideby);
	}

	public static TextView addHeaderTitle(Activity frag,
			LinearLayout container, String info, int totalwidth, int divideby) {
		// Resets the container's background on every call, so each title added paints the same
		// separator.
		container.setBackgroundResource(R.drawable.gridtable_separator);
		TextView view = new TextView(frag);
		if (info == null) {
			info = "---";
			view.setGravity(Gravity.CENTER);
		}
		view.setTypeface(null, Typeface.BOLD);
		view.setTextColor(frag.getResources().getColor(R.color.white));
		view.setTextSize(20);
		view.setPadding(10, 10, 10, 10);
		view.setText(info);
		// TableRow.LayoutParams extends LinearLayout.LayoutParams, so the LinearLayout container
		// accepts these params.
		view.setLayoutParams(new TableRow.LayoutParams(totalwidth / divideby,
				android.widget.TableRow.LayoutParams.WRAP_CONTENT));
		container.addView(view);
		return view;
	}

	public static TextView addHeaderTextTitle(Object frag,
			LinearLayout container, String info, int totalwidth, int divideby) {
		// Like addHeaderTitle, but the text is underlined with a span and colored offwhite_blue,
		// and the container's background is left as it is.
		TextView view = new TextView(hostActivity(frag));
		if (info == null) {
			info = "---";
			view.setGravity(Gravity.CENTER);
		}
		SpannableString content = new SpannableString(info);
		UnderlineSpan us = new UnderlineSpan();
		content.setSpan(us, 0, content.length(), 0);
		view.setTypeface(null, Typeface.BOLD);
		view.setTextColor(view.getResources().getColor(R.color.offwhite_blue));
		view.setTextSize(20);
		view.setPadding(10, 10, 10, 10);
		view.setText(content);
		view.setLayoutParams(new TableRow.LayoutParams(totalwidth / divideby,
				android.widget.TableRow.LayoutParams.WRAP_CONTENT));
		container.addView(view);
		return view;
	}

	public static void addHeaderPanel(Fragment frag, LinearLayout container,
			TableRow tr, int backImg) {
		// Padding and wrap sizing are in raw pixels; the row is appended to the container in the
		// order of the calls.
		tr.setPadding(10, 10, 10, 10);
		tr.setLayoutParams(new TableRow.LayoutParams(
				android.widget.TableRow.LayoutParams.WRAP_CONTENT,
				android.widget.TableRow.LayoutParams.WRAP_CONTENT));
		container.addView(tr);
	}

	public static void makeTextViewUnderLine(TextView tv, String writeUp) {
		// Underlines the whole of writeUp the same way crateHyperLinkStyle does.
		SpannableString content = new SpannableString(writeUp);
		UnderlineSpan us = new UnderlineSpan();
		content.setSpan(us, 0, content.length(), 0);
		tv.setText(content);
	}

	public static Button addButtonsOnTableRow(TableRow tr, Object frag,
			String text, String tag, int totalwidth, int divideby) {
		Button btn = getButtonOntTitle(frag, text, tag, totalwidth, divideby);
		tr.addView(btn);
		tr.setBackgroundResource(R.drawable.table_row_title);
		return btn;
	}

	public static Button getButtonOntTitle(Object frag, String text,
			String tag, int totalwidth, int divideby) {
		// Unlike other cells, totalwidth / divideby is treated as dp and converted here: 300 / 3 =
		// 100 dp, which is 300 px at a scaled density of 3. The height is 50 dp with 5 px top and
		// bottom margins.
		Button btn = new Button(hostActivity(frag));
		btn.setBackgroundResource(R.drawable.custom_theme_button);
		btn.setText(text);
		btn.setTextColor(hostActivity(frag).getResources().getColor(R.color.losslistcolor));
		btn.setTag(tag);
		TableRow.LayoutParams params = new TableRow.LayoutParams(
				getConvertDpToPx(hostActivity(frag), totalwidth / divideby),
				getConvertDpToPx(hostActivity(frag), 50));
		params.setMargins(0, 5, 0, 5);
		btn.setLayoutParams(params);
		return btn;
	}

	public static TextView addSFormListTextItemForRg(TableRow tr, Fragment frag,
			String info, int totalwidth, int divideby) {
		// Adds the form label without changing the row background.
		TextView view = getSFormListTextItem(frag, info, totalwidth, divideby);
		tr.addView(view);
		return view;
	}

	public static TextView addSFormListTextItem(TableRow tr, Fragment frag,
			String info, int totalwidth, int divideby) {
		return addSFormListTextItem(tr, frag.getActivity(), info, totalwidth, divideby);
	}

	public static TextView addSFormListTextItem(TableRow tr, Activity frag,
			String info, int totalwidth, int divideby) {
		TextView view = getSFormListTextItem(frag, info, totalwidth, divideby);
		tr.addView(view);
		return view;
	}

	public static TextView getSFormListTextItem(Fragment frag, String info,
			int totalwidth, int divideby) {
		return getSFormListTextItem(frag.getActivity(), info, totalwidth, divideby);
	}

	public static TextView getSFormListTextItem(Activity frag, String info,
			int totalwidth, int divideby) {
		// Form labels use a brown serif bold face, right-aligned and centered vertically. The
		// padding of 5 px left and 25 px right plus the 10 px right margin keep them clear of the
		// field that follows. Only null becomes "---".
		TextView view = new TextView(frag);
		view.setTextAppearance(frag,
				R.style.tableheaderbodyforsform);
		if (info == null) {
			info = "---";
		}
		view.setText(info);
		view.setTextColor(frag.getResources().getColor(R.color.browncolor));
		view.setTypeface(Typeface.SERIF, Typeface.BOLD);
		view.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		view.setPadding(5, 0, 25, 0);
		TableRow.LayoutParams params = new TableRow.LayoutParams
				(totalwidth / divideby, android.widget.TableRow.LayoutParams.WRAP_CONTENT);
		params.rightMargin = 10;
		view.setLayoutParams(params);
		return view;
	}

	public static EditText addSFormEditTextToList(TableRow tr, EditText tv,
			Fragment frag, int tvtype, int totalWidth, int columnWidth,
			boolean sform) {
		return addSFormEditTextToList(tr, tv, frag.getActivity(), tvtype, totalWidth, columnWidth, sform);
	}

	public static EditText addSFormEditTextToList(TableRow tr, EditText tv,
			Activity frag, int tvtype, int totalWidth, int columnWidth,
			boolean sform) {
		// The caller's EditText is styled and added, so it must not already have a parent; a view
		// that has one makes addView throw IllegalStateException.
		EditText etext = getSFormEditText(frag, tv, tvtype, totalWidth,
				columnWidth, sform);
		tr.addView(etext);
		return etext;
	}

	private static EditText getSFormEditText(Activity frag, EditText etext,
			int tvtype, int totalwidth, int columnWidth, boolean sform) {
		etext.setTextColor(Color.BLACK);
		etext.setInputType(tvtype);
		TableRow.LayoutParams params = null;
		// Form fields take a quarter of totalwidth no matter what columnWidth is: with 1000 px,
		// sform gives 250 px, and otherwise 1000 / 2 - 100 = 400 px. Height is
		// Utils.convertDpeqvPix(frag, 50).
		if (sform) {
			params = new TableRow.LayoutParams(
					totalwidth / 4,
					Utils.convertDpeqvPix(frag, 50));
		} else {
			params = new TableRow.LayoutParams(
					totalwidth / 2 - 100,
					Utils.convertDpeqvPix(frag, 50));
		}
		params.setMargins(2, 10, 2, 10);
		etext.setLayoutParams(params);
		etext.setBackgroundResource(R.drawable.custom_edittext);
		return etext;
	}

	/**
	 * Multiplies dp by scaledDensity, which is the density times the user's font scale, and
	 * truncates toward zero. At density 2 with a font scale of 1.3, 7 dp gives 18.2, which becomes
	 * 18 px; the result grows when the user picks larger text.
	 */
	public static int getConvertDpToPx(Activity activity, float dp) {
		DisplayMetrics dm = getDisplayMetrics(activity);
		float scale = dm.scaledDensity;
		int pixel = (int) (dp * scale);
		return pixel;
	}

	public static int getConvertDpToPx(Context activity, float dp) {
		// The Context is cast to Activity, so any other Context, such as an application context,
		// throws ClassCastException.
		DisplayMetrics dm = getDisplayMetrics((Activity) activity);
		float scale = dm.scaledDensity;
		int pixel = (int) (dp * scale);
		return pixel;
	}

	public static void setActivityBackground(Activity activity) {
	}

	public static ImageView addImageViewToList(TableRow tr, Fragment frag,
											   String tag, int imgResId) {
		ImageView view = new ImageView(frag.getActivity());
		// The drawable is set as the background and stretches to the view's bounds. The view wraps
		// its size, is centered in the row with a 20 px left margin, and is tagged so click
		// handlers can identify it.
		view.setBackgroundResource(imgResId);
		view.setScaleType(ScaleType.FIT_XY);
		TableRow.LayoutParams params = new TableRow.LayoutParams();
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER;
		params.leftMargin = 20;
		view.setLayoutParams(params);
		view.setTag(tag);
		tr.addView(view);
		return view;
	}

	public static ImageView addImageViewToList(TableRow tr, Activity activity,
			String tag, int imgResId) {
		// Activity form with the same background image, wrap size, centering, 20 px margin and tag
		// as the Fragment overload.
		ImageView view = new ImageView(activity);
		view.setBackgroundResource(imgResId);
		view.setScaleType(ScaleType.FIT_XY);
		TableRow.LayoutParams params = new TableRow.LayoutParams();
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER;
		params.leftMargin = 20;
		view.setLayoutParams(params);
		view.setTag(tag);
		tr.addView(view);
		return view;
	}


	public static ImageButton addImageButtonToList(TableRow tableRow,
			Fragment frag, String tag, int imgID) {
		// The image is the button's foreground content, scaled FIT_XY inside the button's own
		// background, with a 20 px left margin and a tag.
		ImageButton imageButton = new ImageButton(frag.getActivity());
		imageButton.setImageResource(imgID);
		imageButton.setScaleType(ScaleType.FIT_XY);
		TableRow.LayoutParams params = new TableRow.LayoutParams();
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER;
		params.leftMargin = 20;
		imageButton.setLayoutParams(params);
		imageButton.setTag(tag);
		tableRow.addView(imageButton);
		return imageButton;
	}

	public static ImageButton addImageButtonToList(TableRow tableRow,
			Fragment frag, String tag, Bitmap bitmap) {
		ImageButton imageButton = new ImageButton(frag.getActivity());
		// Same layout as the resource overload, but shows a bitmap the caller already holds.
		imageButton.setImageBitmap(bitmap);
		imageButton.setScaleType(ScaleType.FIT_XY);
		TableRow.LayoutParams params = new TableRow.LayoutParams();
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER;
		params.leftMargin = 20;
		imageButton.setLayoutParams(params);
		imageButton.setTag(tag);
		tableRow.addView(imageButton);
		return imageButton;
	}

	public static Spinner addSFormSpinnerToList(TableRow tr, Spinner spinner,
			Object frag, String[] sitem, int totalwidth, int columnWidth) {
		// Returns the same spinner object that was passed in, after it has been styled and
		// appended.
		spinner = getSFormSpinner(frag, spinner, sitem, totalwidth, columnWidth);
		tr.addView(spinner);
		return spinner;
	}

	private static Spinner getSFormSpinner(Object frag, Spinner spinner,
			String[] sitem, int totalwidth, int columnWidth) {
		if (sitem == null) {
			sitem = new String[] { "Select" };
		}
		TableRow.LayoutParams params = new TableRow.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Wrap size with margins of 2 px at the sides and 10 px at top and bottom, matching
		// getSFormEditText's margins.
		params.setMargins(2, 10, 2, 10);
		spinner.setLayoutParams(params);
		spinner.setBackgroundResource(R.drawable.spinner_background_holo_light);
		return spinner;
	}

	public static void setSelectorForImageView(ImageView imgView, Drawable img,
			Drawable img2) {
		// StateListDrawable uses the first state set that matches, so the specific pressed and
		// focused sets come first and the empty set, which matches every state, must be last. Here
		// img2 shows when the view is pressed or focused, and img shows otherwise.
		StateListDrawable statesDrawable = new StateListDrawable();
		statesDrawable.addState(new int[] { android.R.attr.state_pressed,
				android.R.attr.state_focused }, img2);
		statesDrawable.addState(new int[] { android.R.attr.state_pressed }, img2);
		statesDrawable.addState(new int[] { android.R.attr.state_focused }, img2);
		statesDrawable.addState(new int[] {}, img);
		imgView.setImageDrawable(statesDrawable);
	}

	/**
	 * Works out the diagonal in inches as sqrt((w/xdpi)^2 + (h/ydpi)^2), truncated to an int, and
	 * returns true at 9 or more. For example, 1600 x 2560 px at 320 dpi gives 5 and 8, sqrt(89) =
	 * 9.43, truncated to 9, so the result is true.
	 */
	public static boolean isStandardScreenSize(Activity act) {
		boolean isTab = false;
		DisplayMetrics metrics = getDisplayMetrics(act);
		if (metrics != null) {
			float x = metrics.xdpi;
			float y = metrics.ydpi;
			float x2 = metrics.widthPixels / x;
			x2 = x2 * x2;
			float y2 = metrics.heightPixels / y;
			y2 = y2 * y2;
			int size = (int) Math.sqrt((x2 + y2));
			if (size >= 9) {
				isTab = true;
			}
		}
		return isTab;
	}

	public static void setTableRowLayoutForDialog(TableRow tableRow) {
		// Full width and wrap height, like setTableRowLayout but with no gravity set on the row.
		tableRow.setLayoutParams(new TableRow.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public static void addTextItemInDialogTableRow(Fragment frag, String text,
			TableRow tr, boolean frt, int width) {
		TextView view = new TextView(frag.getActivity());
		view.setLayoutParams(new TableRow.LayoutParams(
				android.widget.TableRow.LayoutParams.WRAP_CONTENT,
				android.widget.TableRow.LayoutParams.MATCH_PARENT));
		view.setGravity(Gravity.CENTER_VERTICAL);
		// frt selects the first-column dialog style with 5 px left padding; otherwise the plain
		// item style is used. The text is parsed as HTML, so markup in text is rendered, not
		// shown.
		if (frt) {
			view.setPadding(5, 0, 0, 0);
			view.setTextAppearance(frag.getActivity(), R.style.dilogboxfitemtext);
		} else {
			view.setTextAppearance(frag.getActivity(), R.style.dilogboxlitemtext);
		}

		view.setText(Html.fromHtml(text));
		tr.addView(view);
	}

	public static TextView addTextItemInDialogTableRow1(Fragment frag,
			String text, TableRow tr, boolean frt, int width) {
		TextView view = new TextView(frag.getActivity());

		TableRow.LayoutParams lp = new TableRow.LayoutParams(
				android.widget.TableRow.LayoutParams.WRAP_CONTENT,
				android.widget.TableRow.LayoutParams.MATCH_PARENT);
		// Same as addTextItemInDialogTableRow, plus a right margin from
		// Utils.convertDpeqvPix(frag.getActivity(), 30) between columns, and it returns the view.
		lp.setMargins(0, 0, Utils.convertDpeqvPix(frag.getActivity(), 30), 0);

		view.setLayoutParams(lp);
		view.setGravity(Gravity.CENTER_VERTICAL);

		if (frt) {
			view.setPadding(5, 0, 0, 0);
			view.setTextAppearance(frag.getActivity(), R.style.dilogboxfitemtext);
		} else {
			view.setTextAppearance(frag.getActivity(), R.style.dilogboxlitemtext);
		}

		view.setText(Html.fromHtml(text));
		tr.addView(view);
		return view;
	}

	public static void setActivityTitle(Activity activity) {

		// The title is the Name() of the loss record returned by GenericDAO.getLoss for the stored
		// LOSSID key and "1". When the activity is embedded in a parent activity, the parent's
		// title is set instead, since that is the one the window shows.
		if (activity.getParent() != null)
			activity.getParent().setTitle(
					GenericDAO
							.getLoss(Utils.getKeyValue("LOSSID"),
									"1").Name());
		else if (activity != null)
			activity.setTitle(GenericDAO.getLoss(Utils.getKeyValue("LOSSID"),
					"1").Name());
	}

	public static TableRow setHeaderTableRowLayout(Activity activity) {
		// Builds but does not attach the row. Its LinearLayout params, full width and 40 px high,
		// assume the caller adds it to a LinearLayout.
		TableRow tableRow = new TableRow(activity);
		tableRow.setBackgroundResource(R.drawable.table_header);
		tableRow.setGravity(Gravity.CENTER_VERTICAL);
		tableRow.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 40));
		return tableRow;
	}

	// Animate views
	public static void expandOrCollapse(final View v, String exp_or_colpse) {
		// Any string other than "expand" collapses the view, and a null string throws
		// NullPointerException. Offsets are in pixels from getHeight, which is 0 before the first
		// layout, so a view that has never been laid out appears without sliding.
		TranslateAnimation anim = null;
		if (exp_or_colpse.equals("expand")) {
			anim = new TranslateAnimation(0.0f, 0.0f, -v.getHeight(), 0.0f);
			// Made visible before the animation starts so that the slide down can be seen.
			v.setVisibility(View.VISIBLE);
		} else {
			anim = new TranslateAnimation(0.0f, 0.0f, 0.0f, -v.getHeight());
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					// A view animation only moves what is drawn, so without this listener the view
					// would snap back into place when the slide ends; GONE then also frees its
					// layout space.
					v.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
			});
		}

		// 300 ms with an acceleration factor of 0.5, so both directions start slowly and speed up.
		anim.setDuration(300);
		anim.setInterpolator(new AccelerateInterpolator(0.5f));
		v.startAnimation(anim);
	}

	public static void setImageColor(Activity activity, Drawable buttonBCancel) {
		// SRC_ATOP paints black only where the drawable already has pixels, so the icon keeps its
		// shape; reSetImageColor undoes this.
		buttonBCancel.setColorFilter(activity.getResources()
				.getColor(R.color.black),
				android.graphics.PorterDuff.Mode.SRC_ATOP);
	}

	public static void reSetImageColor(Drawable buttonBAdd) {
		buttonBAdd.clearColorFilter();
	}

	// Dialog Box layout params
	public static void setLayoutParamsForDialogComponents(
			DisplayMetrics metrics, Activity activity, TableRow tableRow) {

		// Each child gets an equal share of the screen width minus 20 px. For example, 1080 px
		// with 4 children gives 1060 / 4 = 265 px each. A null metrics leaves the row unchanged,
		// and an empty row skips the loop, so there is no division by zero.
		if (metrics != null) {
			int childCount = tableRow.getChildCount();
			int screenWidth = metrics.widthPixels - 20;
			for (int i = 0; i < childCount; i++) {
				View v = tableRow.getChildAt(i);
				v.setLayoutParams(new TableRow.LayoutParams(screenWidth
						/ childCount, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}
	}

	public static double getTabletSize(Activity act) {
		double size = 0;
		try {
			// Reads the resources' metrics, not the window's. For example, 1080 x 1920 px at 480
			// dpi gives 2.25 and 4.0 inches and a diagonal of about 4.59. Any Throwable is caught
			// and the method returns 0.
			DisplayMetrics dm = act.getResources().getDisplayMetrics();
			int width_px = dm.widthPixels;
			float width_inch = width_px / dm.xdpi;
			int height_px = dm.heightPixels;
			float height_inch = height_px / dm.ydpi;
			size = Math
					.sqrt(Math.pow(width_inch, 2) + Math.pow(height_inch, 2));
		} catch (Throwable t) {
			// ignored, size stays 0
		}
		return size;
	}

	public static void setTableRowLayoutInBottom(TableRow tableRow) {
		// The 20 px top and 10 px bottom margins set the closing row of a table apart from the
		// rows above it.
		TableRow.LayoutParams layoutParam = new TableRow.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParam.setMargins(0, 20, 0, 10);
		tableRow.setLayoutParams(layoutParam);
		tableRow.setGravity(Gravity.CENTER_VERTICAL);
	}

	public static void setGridTableRowLayout(TableRow tableRow, Activity act,
			int width) {
		// Width is in pixels as given; height is 40 dp converted to pixels.
		tableRow.setLayoutParams(new TableRow.LayoutParams(width,
				getConvertDpToPx(act, 40)));
		tableRow.setGravity(Gravity.CENTER_VERTICAL);
	}

	public static ImageView addImageViewToList(TableRow tableRow,
			Fragment frag, Object tag, int imgResId, int marginLeft,
			int marginRight) {
		// getImageView receives an empty tag, and the Object tag given by the caller replaces it
		// right after.
		ImageView view = getImageView(frag, "", imgResId, marginLeft,
				marginRight);
		view.setTag(tag);
		tableRow.addView(view);
		return view;
	}

	public static ImageView addImageViewToList(TableRow tableRow,
			Object frag, String tag, int imgResId, int marginRight) {
		// The Object host is resolved by hostActivity, the left margin is 0, and the tag is set by
		// getImageView.
		ImageView view = getImageView(frag, tag, imgResId, 0, marginRight);
		tableRow.addView(view);
		return view;
	}

	public static ImageView addImageViewToList2(TableRow tableRow,
			Fragment frag, String tag, int imgResId, int marginRight) {
		ImageView view = getImageView2(frag, tag, imgResId, 0, marginRight);
		tableRow.addView(view);
		return view;
	}

	public static ImageView getImageView2(Fragment frag, String tag,
			int imgResId, int marginLeft, int marginRight) {
		// Same as getImageView except that it needs a Fragment host.
		ImageView view = new ImageView(frag.getActivity());
		view.setImageResource(imgResId);
		view.setScaleType(ScaleType.FIT_XY);
		TableRow.LayoutParams params = new TableRow.LayoutParams();
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER;
		params.leftMargin = marginLeft;
		params.rightMargin = marginRight;
		view.setLayoutParams(params);
		view.setTag(tag);
		view.setScaleType(ScaleType.FIT_XY);
		return view;
	}

	public static ImageView getImageView(Object frag, String tag,
			int imgResId, int marginLeft, int marginRight) {
		// The image is wrap-sized and centered, with caller-chosen side margins in pixels.
		ImageView view = new ImageView(hostActivity(frag));
		view.setImageResource(imgResId);
		view.setScaleType(ScaleType.FIT_XY);
		TableRow.LayoutParams params = new TableRow.LayoutParams();
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER;
		params.leftMargin = marginLeft;
		params.rightMargin = marginRight;
		view.setLayoutParams(params);
		view.setTag(tag);
		return view;
	}

	public static ImageButton addImageButtonToList(TableRow tableRow,
			Fragment frag, String tag, int imgID, int marginLeft) {
		// Same as the three-argument ImageButton overload, with the left margin chosen by the
		// caller instead of 20 px.
		ImageButton imageButton = new ImageButton(frag.getActivity());
		imageButton.setImageResource(imgID);
		imageButton.setScaleType(ScaleType.FIT_XY);
		TableRow.LayoutParams params = new TableRow.LayoutParams();
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER;
		params.leftMargin = marginLeft;
		imageButton.setLayoutParams(params);
		imageButton.setTag(tag);
		tableRow.addView(imageButton);
		return imageButton;
	}

	/**
	 * Builds a note or number field followed by a menu icon that fills the field from note macros.
	 * NumericTextBox behaviour beyond what is set here lives in that class.
	 */
	public static NumericTextBox addNumericTextBoxWithImageToList(
			TableRow tableRow, final Fragment parent, String text, String type,
			int totalwidth, int divideby, boolean isTouchable,
			boolean isAllowNegetiveValue, boolean isAllowDecimalValue) {

		RelativeLayout rl = new RelativeLayout(parent.getActivity());
		final NumericTextBox etText = getNumericTextValue(parent, text, type,
				totalwidth, divideby);

		// The icon is the menu drawable from the Fragment form of getImageView.
		final ImageView ibtn = UIUtils.getImageView(parent);

		int widthOffset = UIUtils.getConvertDpToPx(parent.getActivity(), 10);

		// Replaces the params from setEditTextProperties: the width is the column share minus 100
		// px for the icon, so 900 / 3 gives 200 px, and the height matches the row.
		etText.setLayoutParams(new TableRow.LayoutParams((totalwidth / divideby)-100,
				ViewGroup.LayoutParams.MATCH_PARENT));

		TableRow.LayoutParams params = new TableRow.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// The icon has 10 dp side margins, plus padding of 20 dp on the left and bottom, measured
		// in the same dp units.
		params.setMargins(widthOffset, 0, widthOffset, 0);

		// The touch listener is added only when asked for, so plain fields keep their default
		// touch handling.
		if (isTouchable)
			etText.setOnTouchListener(new MyTouchListener(parent));

		ibtn.setLayoutParams(params);
		ibtn.setPadding(2 * widthOffset, 0, 0, 2 * widthOffset);

		// The macro list is read once, when the field is built; the click handler reuses that
		// array, so macros added later appear only after the row is rebuilt.
		final String[] macroItems = GenericDAO
				.getNoteMacro("LOSS_LOSSNOTE");

		// Hide the menu icon if there is no macro list
		if (macroItems == null || macroItems.length == 0) {
			ibtn.setVisibility(ImageView.GONE);
		}

		ibtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openNoteMacro(parent, etText, macroItems);
			}
		});

		tableRow.setBackgroundResource(R.drawable.table_row_title);
		tableRow.addView(etText);
		tableRow.addView(ibtn);

		// The allow flags are set last, after the field is in the row; their effect is defined by
		// NumericTextBox.
		etText.setAllowDecimalValue(isAllowDecimalValue);
		etText.setAllowNegetiveValue(isAllowNegetiveValue);
		return etText;
	}

	public static void openNoteMacro(Fragment frag, EditText editText,
			String[] macroItems) {
		// The fragment's parent must be a ReadingModule_MM, or the cast throws ClassCastException.
		// The dialog receives the target EditText so it can write the chosen macro into it.
		MacroItemsDialog dialog = new MacroItemsDialog(frag.getActivity(),
				((ReadingModule_MM) frag.getParentFragment()), macroItems,
				editText);
		dialog.show();
	}

	public static NumericTextBox addNumericTextBoxValueToList(TableRow tr,
															  Object frag, String text, String type, int totalwidth,
															  int divideby, boolean isTouchable, boolean isAllowNegetiveValue,
															  boolean isAllowDecimalValue) {
		NumericTextBox etext = getNumericTextValue(frag, text, type,
				totalwidth, divideby);

		// With isTouchable set, frag is cast to Fragment, so an Activity host throws
		// ClassCastException; without it, Activity hosts work.
		if (isTouchable)
			etext.setOnTouchListener(new MyTouchListener((Fragment) frag));

		tr.setBackgroundResource(R.drawable.table_row_title);
		tr.addView(etext);

		etext.setAllowDecimalValue(isAllowDecimalValue);
		etext.setAllowNegetiveValue(isAllowNegetiveValue);
		return etext;
	}

	private static NumericTextBox getNumericTextValue(Object frag,
			String value, String type, int totalwidth, int divideby) {
		// Creates the NumericTextBox on the host activity. setEditTextProperties then fills the
		// text and applies the Notes or number input type and the host-specific layout.
		NumericTextBox etext = new NumericTextBox(hostActivity(frag));

		if ("Notes".equalsIgnoreCase(type)) {
			etext.setInputType(InputType.TYPE_CLASS_TEXT);
			setEditTextProperties(etext, frag, value, type, totalwidth, divideby);
		} else {
			setEditTextProperties(etext,frag, value, type, totalwidth,divideby);
		}
		return etext;
	}

	/**
	 * Same rules as getEditTextValue with two differences: worksheet fields also get the
	 * custom_edittext background, and there is no CustomPricingHome branch, so those hosts fall to
	 * the wrap-content default.
	 */
	private static void setEditTextProperties(EditText etext,Object frag, String value,String type, int totalwidth, int divideby) {
		TableRow.LayoutParams params = null;

		// A non-empty value is selected now and on each focus, so typing replaces it.
		if (!StringUtil.isEmpty(value)) {
			etext.setText(value);
			etext.selectAll();
			etext.setSelectAllOnFocus(true);
		}

		if ("Notes".equalsIgnoreCase(type)) {
			etext.setInputType(InputType.TYPE_CLASS_TEXT);
		} else {
			etext.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}
		etext.setMinEms(5);

		if (frag instanceof WorksheetActivity) {
			params = new TableRow.LayoutParams(totalwidth / divideby,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(20, 5, 0, 5);
			params.gravity = Gravity.CENTER_VERTICAL;
			etext.setBackgroundResource(R.drawable.custom_edittext);
		} else if (frag instanceof ReadingModule_MM) {
			params = new TableRow.LayoutParams(totalwidth / divideby,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 0, getConvertDpToPx(hostActivity(frag), 7));
			params.gravity = Gravity.CENTER_VERTICAL;
			if (!"Notes".equalsIgnoreCase(type))
				etext.setGravity(Gravity.RIGHT);
			etext.setBackgroundResource(R.drawable.apptheme_edit_text_holo_light);
		} else if (frag instanceof GridReadingFragment) {
			params = new TableRow.LayoutParams(totalwidth / divideby,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 0, getConvertDpToPx(hostActivity(frag), 7));
			params.gravity = Gravity.CENTER_VERTICAL;
			if (!"Notes".equalsIgnoreCase(type))
				etext.setGravity(Gravity.RIGHT);
			etext.setBackgroundResource(R.drawable.apptheme_edit_text_holo_light);
		} else {
			params = new TableRow.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 5, 0, 5);
			params.gravity = Gravity.CENTER_VERTICAL;
		}
		etext.setLayoutParams(params);
	}

	/**
	 * Sets a ListView's height so every row shows without scrolling. Each row is built by the
	 * adapter and measured with no limit, the heights are added up, and the divider height is
	 * added once for each gap between rows. For example, three 48 px rows with 1 px dividers give
	 * 144 + 2 = 146.
	 */
	public static void setTotalHeightofListView(ListView listView) {
		ListAdapter mAdapter = listView.getAdapter();

		if (mAdapter == null) {
			return;
		}

		int totalHeight = 0;

		for (int i = 0; i < mAdapter.getCount(); i++) {
			// A null convertView makes the adapter build a new row for each position, so measuring
			// leaves the visible rows as they are.
			View mView = mAdapter.getView(i, null, listView);

			mView.measure(
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

			totalHeight += mView.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Without layout params there is nothing to set the height on, so the method returns
		// without doing anything.
		if (params == null) {
			return;
		}

		// Math.max keeps the divider count at 0 for an empty adapter, which gives a height of 0.
		params.height = totalHeight+ (listView.getDividerHeight() * Math.max(0, mAdapter.getCount() - 1));
		listView.setLayoutParams(params);
		listView.requestLayout();
	}

	public static void setImageColor(Object frag, Drawable drawable, int color) {
		// color is an ARGB int, not a resource ID, and SRC_ATOP tints only the drawable's opaque
		// pixels.
		drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
	}

	public static ImageView getImageView(Fragment frag) {
		ImageView view = new ImageView(frag.getActivity());
		// The menu icon used by addNumericTextBoxWithImageToList.
		view.setImageResource(R.drawable.menu);
		return view;
	}

	public static TextView addGridViewTextItem(TableRow tr, Fragment fragment,
			String info, int totalwidth, int divideby, int textSize,
			boolean isBold) {
		TextView view = getGridTextItem(fragment, info, totalwidth, divideby,
				isBold);
		// Size is in dp (COMPLEX_UNIT_DIP), so the user's font scale does not change it, unlike sp
		// sizes.
		view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		// Fragment.getResources needs the fragment to be attached, or it throws
		// IllegalStateException.
		view.setTextColor(fragment.getResources().getColor(R.color.light_grey));
		view.setGravity(Gravity.CENTER);

		// Replaces the 45 dp height from getGridTextItem with 33 dp; the row background is left as
		// it is, unlike the other overload.
		TableRow.LayoutParams params = new TableRow.LayoutParams(
				totalwidth / divideby,
				getConvertDpToPx(fragment.getActivity(), 33));
		params.gravity = Gravity.CENTER;
		view.setLayoutParams(params);

		tr.addView(view);
		return view;
	}

	public static SwitchButton addSwitchButtonToList(TableRow tr,
			Object frag, String text, String tag, int totalwidth,
			int divideby, boolean flag) {
		SwitchButton swButton = getSwitch(frag);

		// The width is totalwidth itself, not totalwidth / divideby as in the other cells.
		android.widget.TableRow.LayoutParams params = new TableRow.LayoutParams(
				totalwidth,
				android.widget.TableRow.LayoutParams.WRAP_CONTENT);
		// The WRAP_CONTENT height is replaced by a fixed 30 dp.
		params.height = UIUtils.getConvertDpToPx(hostActivity(frag), 30);
		// Both the switch's content and its slot in the row are aligned right and centered
		// vertically, with 5 px side margins.
		swButton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		params.setMargins(5, 0, 5, 0);
		swButton.setLayoutParams(params);

		tr.addView(swButton);
		return swButton;
	}

	private static SwitchButton getSwitch(Object frag) {
		SwitchButton mySwitch = new SwitchButton(hostActivity(frag));
		return mySwitch;
	}

	public static View addViewToTableRow(LinearLayout container, Fragment frag) {
		return addViewToTableRow(container, frag.getActivity());
	}

	public static View addViewToTableRow(LinearLayout container, Activity frag) {
		// A separator 1 dp high and full width in the viewgreen color; setBackgroundResource also
		// accepts a color resource.
		View view = new View(frag);
		view.setLayoutParams(new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT,UIUtils.getConvertDpToPx(frag, 1)));
		view.setBackgroundResource(R.color.viewgreen);
		container.addView(view);
		return view;
	}

	public static CheckBox addCheckBoxToList(TableRow tr, Activity activity,
			String text, String tag, int totalwidth, int divideby) {
		// Activity form of the label-less 30 dp checkbox.
		CheckBox cbox = getCheckBox(activity, text, tag, totalwidth, divideby);
		cbox.setText("");
		cbox.setTag(tag);
		cbox.setLayoutParams(new TableRow.LayoutParams((UIUtils
				.getConvertDpToPx(activity, 30)),
				android.widget.TableRow.LayoutParams.WRAP_CONTENT));
		tr.addView(cbox);
		return cbox;
	}
	private static CheckBox getCheckBox(Activity activity, String text,
										String tag, int totalwidth, int divideby) {
		// Activity copy of the Fragment checkbox factory, with the same style, tag, column share
		// and vertical centering.
		CheckBox checkbox = new CheckBox(activity);
		checkbox.setText(text);
		checkbox.setTextAppearance(activity, R.style.cboxtextstyle);
		checkbox.setTag(tag);
		TableRow.LayoutParams params = new TableRow.LayoutParams(
				totalwidth / divideby,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		checkbox.setLayoutParams(params);
		return checkbox;
	}

	public static TextView addHeaderTextItem(TableRow tr, Activity frag,
			String info, int totalwidth, int divideby) {
		// Activity form; the row gets the table_header background.
		TextView view = getHeaderTextItem(frag, info, totalwidth, divideby);
		tr.addView(view);
		tr.setBackgroundResource(R.drawable.table_header);
		return view;
	}

	private static TextView getHeaderTextItem(Activity frag, String info,
			int totalwidth, int divideby) {
		TextView view = new TextView(frag);
		// Only null becomes "---"; unlike the Fragment overload, there is no rule for blank text
		// depending on the host.
		if (info == null) {
			info = "---";
			view.setGravity(Gravity.CENTER);
		}
		view.setText(info);
		view.setTextAppearance(frag, R.style.tableheaderbody);
		view.setGravity(Gravity.CENTER);
		view.setLayoutParams(new TableRow.LayoutParams(totalwidth / divideby,
				getConvertDpToPx(frag, 40)));
		return view;
	}

	public static ImageButton addImageButtonToList(TableRow tableRow,
			Activity frag, String tag, int imgID) {
		// Activity form of the ImageButton cell, with a 20 px left margin.
		ImageButton imageButton = new ImageButton(frag);
		imageButton.setImageResource(imgID);
		imageButton.setScaleType(ScaleType.FIT_XY);
		TableRow.LayoutParams params = new TableRow.LayoutParams();
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER;
		params.leftMargin = 20;
		imageButton.setLayoutParams(params);
		imageButton.setTag(tag);
		tableRow.addView(imageButton);
		return imageButton;
	}

	/** Row layout of the custom-pricing and line-item rows; the same as setTableRowLayout. */
	public static void setTableRowLayoutForCp(TableRow tableRow, Activity activity) {
		setTableRowLayout(tableRow);
	}

	/** Activity forms of the list cells, built by com.fenrotix.mitigation.UIUtils. */
	public static TextView addListTextFirstItem(TableRow tr, Activity activity,
			String info, String tag, int totalwidth, int divideby) {
		// The full name is needed because, inside this class, the simple name UIUtils means this
		// class, so a plain call would call this same method again and never end.
		return com.fenrotix.mitigation.UIUtils.addListTextFirstItem(tr, activity, info, tag, totalwidth, divideby);
	}

	public static TextView addListTextItemForDesc(TableRow tr, Activity activity,
			String info, int totalwidth, int divideby) {
		// Delegates to the other UIUtils class.
		return com.fenrotix.mitigation.UIUtils.addListTextItemForDesc(tr, activity, info, totalwidth, divideby);
	}

	public static TextView addListTextItemForCalc(TableRow tr, Activity activity,
			String info, int totalwidth, int divideby) {
		// Delegates to the other UIUtils class; the Fragment overload in this class has its own
		// placeholder rules.
		return com.fenrotix.mitigation.UIUtils.addListTextItemForCalc(tr, activity, info, totalwidth, divideby);
	}

	/** The activity-code spinner of a line-item input row, totalwidth / columnWidth wide. */
	public static Spinner getSpinner2(Activity activity, String[] sitem, TableRow tr,
			int totalwidth, int columnWidth) {
		// An Activity passed as the Object host comes back unchanged from hostActivity. Note that
		// the row background is also set to table_row_title.
		return addSpinnerToList(tr, activity, sitem, totalwidth, columnWidth);
	}

	/** An empty decimal field width px wide for the Price, Calc or Qty column named by type. */
	public static EditText addEditTextToListVer2(TableRow tr, Activity activity, String type, int width) {
		// divideby 1 makes the column share equal to width, and the field starts empty.
		return addEditTextToListNoBorder(tr, activity, "", width, 1);
	}

	/** The notes icon (type "Notes") of a line-item row, tagged with tag. */
	public static ImageView addImageViewToList(TableRow tr, Activity activity, String tag, String type) {
		// Any type other than "Notes" passes resource 0, and setBackgroundResource(0) leaves the
		// view with no background.
		return addImageViewToList(tr, activity, tag, "Notes".equalsIgnoreCase(type) ? R.drawable.notes : 0);
	}

	/** An image cell without an image; the caller sets it. */
	public static ImageView addCustommageViewToList(TableRow tr, Activity activity, String tag, String type) {
		// This resolves to the Object-host overload with marginRight 0; resource 0 leaves the view
		// without an image.
		return addImageViewToList(tr, activity, tag, 0, 0);
	}

	/** Sizes an inflated list cell to one column share (totalwidth / divideby). */
	public static void setListTextParams(Activity activity, TextView tv, String info, int totalwidth, int divideby) {
		// tv must already have layout params, as an inflated view does; a null result throws
		// NullPointerException. Only the width changes and the height is kept.
		ViewGroup.LayoutParams params = tv.getLayoutParams();
		params.width = totalwidth / divideby;
		tv.setLayoutParams(params);
	}

	public static void setButtonsLayout(Activity activity, Button btn, String text, int totalwidth, int divideby) {
		// Button extends TextView, so it can reuse the TextView width helper.
		setListTextParams(activity, btn, text, totalwidth, divideby);
	}
}

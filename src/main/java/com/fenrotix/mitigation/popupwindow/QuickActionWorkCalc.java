/*
 * Shows a calculator keypad in a popup tied to one EditText, keeping the typed value in the
 * StringBuilder sb and writing it back to the field after each accepted key. The constructor seeds
 * sb from the field, dismisses the popup when the field loses focus, and inflates the horizontal
 * or vertical frame. addActionItem then inflates the keypad into that frame and enables the C, F,
 * P and W letter keys from GenericDAO lookups for the host's area. show places the window above or
 * below an anchor, so the calls go constructor, addActionItem, show. The Close key turns the text
 * into a quantity, writes it into a second EditText and dismisses.
 */
package com.fenrotix.mitigation.popupwindow;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.CustomPricingHome;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.WorksheetActivity;
import com.fenrotix.mitigation.beans.FloorObjectWalls;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

/**
 * Popup window with a calculator keypad for worksheet entries, positioned on top or bottom of an anchor view.
 */
public class QuickActionWorkCalc extends PopupWindows implements PopupWindow.OnDismissListener {
	private Button _btnClose;
	private View mRootView;
	private ImageView mArrowUp;
	private ImageView mArrowDown;
	private LayoutInflater mInflater;
	private ViewGroup mTrack;
	private ScrollView mScroller;
	private OnDismissListener mDismissListener;

	/**
	 * HORIZONTAL selects popup_horizontal; any other value selects popup_vertical.
	 */
	private int mOrientation;
	/**
	 * 0 means not measured yet; the first show stores the measured width and later shows reuse it.
	 */
	private int rootWidth=0;
	private Fragment _context;
	private EditText _et;
	/**
	 * Receives the rounded quantity when Close is pressed in a dry area.
	 */
	private EditText _etRelativeEditText;
	private Button _btn0, _btn1, _btn2, _btn3, _btn4, _btn5, _btn6, _btn7,
			_btn8, _btn9, _btnErase, _btnC, _btnF, _btnP, _btnW;
	/**
	 * While this is 1, the next digit key clears the field instead of appending; it starts at 1
	 * and goes back to 1 only when erase is pressed on an empty value.
	 */
	private int keyCount = 1;
	/**
	 * Stays 0 in this class, so the keypad becomes the first child of the track.
	 */
	private int mInsertPos;
	/**
	 * show resets this to false, and onDismiss only forwards to the listener while it is false.
	 */
	private boolean mDidAction;

	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;
	public static final int ANIM_GROW_FROM_LEFT = 1;
	public static final int ANIM_GROW_FROM_RIGHT = 2;
	public static final int ANIM_GROW_FROM_CENTER = 3;
	public static final int ANIM_REFLECT = 4;
	public static final int ANIM_AUTO = 5;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            Fragment hosting the popup
	 * @param orientation
	 *            Layout orientation, can be vertical or horizontal
	 */
	public QuickActionWorkCalc(Fragment context, EditText et, int orientation,
			EditText etRelativeEditText) {
		super(context.getContext());
		_context = context;
		_et = et;
		_etRelativeEditText = etRelativeEditText;
		// sb already exists here because all field initializers run before the constructor body,
		// even those declared further down.
		sb.append(et.getText().toString());
		mOrientation = orientation;

		// Leaving the field closes the keypad, so keys cannot edit a field the user has moved away
		// from.
		_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus==false) {
					dismiss();
				}
			}
		});

		// The inflater must be set before setRootViewId, which uses it to inflate the frame.
		mInflater = (LayoutInflater) context.getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (mOrientation == HORIZONTAL) {
			setRootViewId(R.layout.popup_horizontal);
		} else {
			setRootViewId(R.layout.popup_vertical);
		}

	}

	/**
	 * Constructor taking an additional array of resource ids, which is not used
	 * 
	 * @param context
	 *            Fragment hosting the popup
	 * @param orientation
	 *            Layout orientation, can be vertical or horizontal
	 */
	public QuickActionWorkCalc(Fragment context, EditText et, int orientation,
			EditText etRelativeEditText, int[] ignoreResIds) {
		 super(context.getContext());
		_context = context;
		_et = et;
		_etRelativeEditText = etRelativeEditText;
		// sb starts from the field's current text, so erase and append act on the existing value.
		sb.append(et.getText().toString());
		mOrientation = orientation;

		_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false) {
					dismiss();
				}
			}
		});

		mInflater = (LayoutInflater) context.getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (mOrientation == HORIZONTAL) {
			setRootViewId(R.layout.popup_horizontal);
		} else {
			setRootViewId(R.layout.popup_vertical);
		}

	}

	/**
	 * Show quickaction popup. Popup is automatically positioned, on top or bottom of anchor view.
	 * 
	 */
	public void show(View anchor) {
		preShow();
		mDidAction = false;

		// get all sizes and positions
		int[] location = new int[2];
		anchor.getLocationInWindow(location);

		// The anchor's bounds in window coordinates, which the placement checks below compare with
		// the display size.
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1]	+ anchor.getHeight());

		// measure the popup
		mRootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// rootHeight is measured again on every show; only the width is cached.
		int rootHeight=mRootView.getMeasuredHeight();
		if (rootWidth==0) {
			rootWidth=mRootView.getMeasuredWidth();
		}
		int screenWidth=mWindowManager.getDefaultDisplay().getWidth();
		int screenHeight=mWindowManager.getDefaultDisplay().getHeight();

		// check available space and rearrange popup if necessary
		int yPos;
		int xPos, arrowPos;

		// check on which side there is more space - top or bottom
		boolean onTop = (anchorRect.top > screenHeight - anchorRect.bottom) ? true : false;

		// try to align popup horizontally with anchor view (in the middle of anchor view)
		if ((anchorRect.left + rootWidth) > screenWidth) {
			// If the popup would overflow the right edge, its right edge lines up with the
			// anchor's right edge, clamped at 0. For example, with a screen width of 720, an
			// anchor left of 600 and width of 100, and rootWidth 300, xPos = 600 - 200 = 400 and
			// arrowPos = 650 - 400 = 250.
			xPos = anchorRect.left - (rootWidth - anchor.getWidth());
			if (xPos < 0) {
				xPos = 0;
			}
			arrowPos = anchorRect.centerX() - xPos;
		} else {
			// An anchor wider than the popup centres the popup on it; otherwise both share the
			// same left edge.
			if (anchor.getWidth() > rootWidth) {
				xPos = anchorRect.centerX() - (rootWidth / 2);
			} else {
				xPos = anchorRect.left;
			}
			// arrowPos is measured from the popup's left edge, so the arrow points at the anchor's
			// centre.
			arrowPos = anchorRect.centerX() - xPos;
		}

		// decide where popup will be aligned - on top of the anchor or at the bottom
		if (onTop) {
			// align popup vertically with anchor view (on top of the anchor)
			// also check if we have 'negative' yPos, if so - adjust size of scroller
			if (rootHeight > anchorRect.top) {
				// limit the size of scroller to available space on top
				ViewGroup.LayoutParams l = mScroller.getLayoutParams();
				// Too tall to fit above: the scroller is shrunk to the space above minus the
				// anchor height, and the window is pinned near the top.
				l.height = anchorRect.top- anchor.getHeight();
				yPos =15;
			} else {
				// Fits above: the popup's bottom edge sits on the anchor's top edge.
				yPos = anchorRect.top - rootHeight;
			}
		} else {
			yPos = anchorRect.bottom;
			if (rootHeight > (screenHeight - anchorRect.bottom)) {
				ViewGroup.LayoutParams l = mScroller.getLayoutParams();
				// Below the anchor, the scroller is capped to the space left under the anchor.
				l.height = screenHeight - anchorRect.bottom;
			}
		}

		// A popup above the anchor shows the downward arrow, and one below shows the upward arrow.
		showArrow(((onTop) ? R.id.arrow_down : R.id.arrow_up), arrowPos);
		
		// show popup window
		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}

	/**
	 * Show arrow
	 * 
	 * @param whichArrow
	 *            arrow type resource id
	 * @param requestedX
	 *            distance from left screen
	 */
	private void showArrow(int whichArrow, int requestedX) {
		View showArrow = (whichArrow == R.id.arrow_up) ? mArrowUp : mArrowDown;
		View hideArrow = (whichArrow == R.id.arrow_up) ? mArrowDown : mArrowUp;

		// Both arrows are assumed to share the up arrow's measured width.
		final int arrowWidth = mArrowUp.getMeasuredWidth();

		showArrow.setVisibility(View.VISIBLE);
		
		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)showArrow.getLayoutParams();
		
		// Centres the arrow on requestedX; for example, 250 with a 40-pixel arrow gives a left
		// margin of 230.
		param.leftMargin = requestedX - arrowWidth / 2;
		
		// INVISIBLE rather than GONE keeps the hidden arrow's space in the layout.
		hideArrow.setVisibility(View.INVISIBLE);
	}

	/**
	 * Set root view.
	 *
	 * @param id
	 *            Layout resource id
	 */
	public void setRootViewId(int id) {
		// Replaces every view reference, so it must run before addActionItem and show, which use
		// mTrack and mScroller.
		mRootView	= (ViewGroup) mInflater.inflate(id, null);
		mTrack 		= (ViewGroup) mRootView.findViewById(R.id.tracks);
		mArrowDown 	= (ImageView) mRootView.findViewById(R.id.arrow_down);
		mArrowUp 	= (ImageView) mRootView.findViewById(R.id.arrow_up);
		mScroller 	= (ScrollView) mRootView.findViewById(R.id.scroller);

		mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(mRootView);
	}

	/**
	 * Set listener on window dismissed.
	 * 
	 * @param listener
	 */
	public void setOnDismissListener(QuickActionWorkCalc.OnDismissListener listener) {
		// Passing this cannot call this method again, because this class does not implement its
		// own OnDismissListener; the window's dismissal then reaches onDismiss below, which
		// forwards it to the listener.
		setOnDismissListener(this);

		mDismissListener = listener;
	}

	@Override
	public void onDismiss() {
		if (!mDidAction && mDismissListener != null) {
			mDismissListener.onDismiss();
		}
	}

	/**
	 * Add the calculator keypad
	 *
	 */
	public void addActionItem() {
		View container;
		// Both orientations inflate the same keypad layout.
		if (mOrientation == HORIZONTAL) {
			container = mInflater.inflate(R.layout.worksheetcalculator, null);
		} else {
			container = mInflater.inflate(R.layout.worksheetcalculator, null);
		}

		_btn0 = (Button) container.findViewById(R.id.Button0);
		_btn1 = (Button) container.findViewById(R.id.Button1);
		_btn2 = (Button) container.findViewById(R.id.Button2);
		_btn3 = (Button) container.findViewById(R.id.Button3);
		_btn4 = (Button) container.findViewById(R.id.Button4);
		_btn5 = (Button) container.findViewById(R.id.Button5);
		_btn6 = (Button) container.findViewById(R.id.Button6);
		_btn7 = (Button) container.findViewById(R.id.Button7);
		_btn8 = (Button) container.findViewById(R.id.Button8);
		_btn9 = (Button) container.findViewById(R.id.Button9);
		_btnC = (Button) container.findViewById(R.id.ButtonC);
		_btnF = (Button) container.findViewById(R.id.ButtonF);
		_btnP = (Button) container.findViewById(R.id.ButtonP);
		_btnW = (Button) container.findViewById(R.id.ButtonW);
		_btnClose = (Button) container.findViewById(R.id.ButtonCalcClose);
		_btnErase = (Button) container.findViewById(R.id.ButtonErase);

		// Every key shares one handler, which tells them apart by object identity.
		_btnClose.setOnClickListener(Button_OnClick);
		_btn0.setOnClickListener(Button_OnClick);
		_btn1.setOnClickListener(Button_OnClick);
		_btn2.setOnClickListener(Button_OnClick);
		_btn3.setOnClickListener(Button_OnClick);
		_btn4.setOnClickListener(Button_OnClick);
		_btn5.setOnClickListener(Button_OnClick);
		_btn6.setOnClickListener(Button_OnClick);
		_btn7.setOnClickListener(Button_OnClick);
		_btn8.setOnClickListener(Button_OnClick);
		_btn9.setOnClickListener(Button_OnClick);
		_btnErase.setOnClickListener(Button_OnClick);
		_btnC.setOnClickListener(Button_OnClick);
		_btnF.setOnClickListener(Button_OnClick);
		_btnP.setOnClickListener(Button_OnClick);
		_btnW.setOnClickListener(Button_OnClick);

		mTrack.addView(container, mInsertPos);


		// Letter keys are enabled only when the host has a dry area record for its id, and W also
		// needs at least one wall. A host of neither type leaves the keys in their layout's
		// default state.
		if (_context instanceof WorksheetActivity) {
			WorksheetActivity worksheetActivity = (WorksheetActivity) _context;
			boolean isAllow = isDryArea(worksheetActivity);
			_btnC.setEnabled(isAllow);
			_btnF.setEnabled(isAllow);
			_btnP.setEnabled(isAllow);
			if (isAllow) {
				boolean hasWalls = hasWalls(worksheetActivity);
				if (hasWalls) {
					_btnW.setEnabled(true);
				} else {
					_btnW.setEnabled(false);
				}
			} else {
				_btnW.setEnabled(false);
			}
		} else if (_context instanceof CustomPricingHome) {
			CustomPricingHome pricingHome = (CustomPricingHome) _context;
			boolean isAllow = isDryArea(pricingHome);
			_btnC.setEnabled(isAllow);
			_btnF.setEnabled(isAllow);
			_btnP.setEnabled(isAllow);
			if (isAllow) {
				boolean hasWalls = hasWalls(pricingHome);
				if (hasWalls) {
					_btnW.setEnabled(true);
				} else {
					_btnW.setEnabled(false);
				}
			} else {
				_btnW.setEnabled(false);
			}
		}
	}

	private boolean hasWalls(WorksheetActivity worksheetActivity) {
		// A null result and an empty list both count as no walls.
		ArrayList<FloorObjectWalls> allWalls = GenericDAO.getFloorObjectWalls(worksheetActivity._areaGuid, "1");
		return allWalls != null && allWalls.size() > 0;
	}

	private boolean hasWalls(CustomPricingHome pricingHome) {
		ArrayList<FloorObjectWalls> allWalls = GenericDAO.getFloorObjectWalls(pricingHome._selectedId, "1");
		return allWalls != null && allWalls.size() > 0;
	}

	private boolean isDryArea(WorksheetActivity worksheetActivity) {
		// Any non-null record counts as a dry area.
		return GenericDAO.getDryArea(worksheetActivity._areaGuid, "1") != null;
	}

	private boolean isDryArea(CustomPricingHome pricingHome) {
		return GenericDAO.getDryArea(pricingHome._selectedId, "1") != null;
	}

	public interface OnDismissListener {
		public abstract void onDismiss();
	}

	/**
	 * Not referenced anywhere in this class.
	 */
	public interface OnActionItemClickListener {
		public abstract void onItemClick(QuickActionWorkCalc source, int pos,
				int actionId);
	}

	/**
	 * Every accepted key edits sb and then copies it into the field, so sb and the field text stay
	 * equal.
	 */
	private View.OnClickListener Button_OnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Erase drops the last character and moves the cursor to the end. Raising keyCount
			// makes later digits append; on an empty value it resets keyCount, so the next digit
			// clears again.
			if (v == _btnErase) {
				if (sb.length() > 0) {
					sb.deleteCharAt(sb.length() - 1);
					_et.setText(sb.toString());
					_et.setSelection(_et.getText().toString().length());
					keyCount++;

				} else {
					keyCount = 1;
				}
			} else {
				Button activeButton = (Button) v;
				String currentValueOfET = _et.getText().toString();

                // Once the field ends in a letter key's character, every key except Close is
                // ignored.
                boolean isStop = isShouldStopEntries(activeButton, currentValueOfET);

				if (!isStop) {
					// Letter keys append without checking keyCount, so they never clear the
					// existing value.
					if (activeButton == _btnC) {
						sb.append("C");
						_et.setText(sb.toString());
					} else if (activeButton == _btnF) {
						sb.append("F");
						_et.setText(sb.toString());
					} else if (activeButton == _btnP) {
						sb.append("P");
						_et.setText(sb.toString());
					}  else if (activeButton == _btnW) {
						sb.append("W");
						_et.setText(sb.toString());
					} else if (activeButton == _btnClose) {
						// fill the relative field with the computed quantity
						if (_context instanceof WorksheetActivity) {
							WorksheetActivity worksheetActivity = (WorksheetActivity) _context;
							boolean isAllow = isDryArea(worksheetActivity);
							if (isAllow) {
								String areaGuid = worksheetActivity._areaGuid;
								// The field text, letters included, is turned into a quantity for
								// the area and rounded by Utils.roundUpFloorAndCeiling before
								// being shown.
								float attQty = GenericDAO.getAttQty(_et.getText().toString(), areaGuid);
								int attachedFloorToCeilingVal = Utils.roundUpFloorAndCeiling(attQty);
								_etRelativeEditText.setText(String.valueOf(attachedFloorToCeilingVal));
							}
						} else if (_context instanceof CustomPricingHome) {
							CustomPricingHome pricingHome = (CustomPricingHome) _context;
							boolean isAllow = isDryArea(pricingHome);
							if (isAllow) {
								String areaGuid = pricingHome._selectedId;
								float attQty = GenericDAO.getAttQty(_et.getText().toString(), areaGuid);
								// The cast truncates, so for example 0.4 counts as zero. A zero
								// quantity only fills the relative field when it is empty, so an
								// existing value is not replaced by 0; any other quantity always
								// overwrites it.
								if ((int) attQty == 0) {
									if (StringUtil.isEmpty(_etRelativeEditText.getText().toString())) {
										int attachedFloorToCeilingVal = Utils.roundUpFloorAndCeiling(attQty);
										_etRelativeEditText.setText(String.valueOf(attachedFloorToCeilingVal));
									}
								} else {
									int attachedFloorToCeilingVal = Utils.roundUpFloorAndCeiling(attQty);
									_etRelativeEditText.setText(String.valueOf(attachedFloorToCeilingVal));
								}
							}
						}
						// Errors from setSelection are printed and not rethrown, so dismiss still
						// runs.
						try {
							_et.setSelection(_et.getText().toString().length());
						} catch(Exception e) {
							e.printStackTrace();
						}
						dismiss();
					} else {
						if (_et.getTag() != null) {
							// Inch fields accept a single key, or "1" followed by 0 or 1, so "10"
							// and "11" are the only two-character values. keyCount is ignored
							// here, so an existing value such as "5" blocks every key until it is
							// erased.
							if ("inch".equalsIgnoreCase(_et.getTag()
									.toString())) {
								if (((Button) v).getText().toString()
										.equalsIgnoreCase("1")
										|| ((Button) v).getText().toString()
												.equalsIgnoreCase("0")) {
									if (sb.toString().contains("1")) {
										if (sb.length() > 1) {
											return;
										} else {
											sb.append(((Button) v).getText());
											_et.setText(sb.toString());
										}
									} else {
										if (sb.length() >= 1) {
											return;
										} else {
											sb.append(((Button) v).getText());
											_et.setText(sb.toString());
										}
									}
								} else {
									if (sb.length() >= 1) {
										return;
									} else {
										sb.append(((Button) v).getText());
										_et.setText(sb.toString());
									}

								}

							} else {
								// Only one decimal point is allowed. Raising keyCount keeps the
								// next digit from clearing the value, so "12" becomes "12." and
								// then "12.5".
								if (((Button) v).getText().toString()
										.equalsIgnoreCase(".")) {
									if (sb.toString().contains(".")) {
										return;
									} else {
										sb.append(((Button) v).getText());
										_et.setText(sb.toString());
										_et.setSelection(_et.getText()
												.toString().length());
										keyCount++;
									}
								} else if (((Button) v).getText().toString()
										.equalsIgnoreCase("-")) {
									// The minus sign is put at the front once; pressing it again
									// is ignored rather than toggling it off.
									if (!sb.toString().contains("-")) {
										sb.insert(0, "-");
										_et.setText(sb.toString());
										keyCount++;
									} else {
										return;
									}
								} else {
									// The first digit typed after the popup opens replaces the
									// existing value instead of appending to it. Erase, the point
									// and the minus raise keyCount, so after them digits append.
									if (keyCount == 1) {
										sb = new StringBuilder();
										_et.setText("");
										keyCount++;
									}
									// At most two digits are allowed after the point: for "3.2",
									// idx is 1 and 3 - 1 - 1 = 1, so a digit is added; for "3.25",
									// the count is 2, so the key is dropped.
									if (sb.toString().contains(".")) {
										int idx = 0;
										for (int i = 0; i <= sb.length() - 1; i++) {
											char c = sb.charAt(i);
											if (c == '.') {
												idx = i;
												break;
											}
										}
										int substring = sb.length() - 1 - idx;
										if (substring < 2) {
											sb.append(((Button) v).getText());
											_et.setText(sb.toString());
											_et.setSelection(_et.getText()
													.toString().length());
										} else {
											return;
										}
									} else {
										sb.append(((Button) v).getText());
										_et.setText(sb.toString());
										_et.setSelection(_et.getText()
												.toString().length());
									}

								}
							}
						} else {
							// A field with no tag follows the same rules as a tag other than
							// "inch".
							if (((Button) v).getText().toString()
									.equalsIgnoreCase(".")) {
								if (sb.toString().contains(".")) {
									return;
								} else {
									sb.append(((Button) v).getText());
									_et.setText(sb.toString());
									_et.setSelection(_et.getText()
											.toString().length());
									keyCount++;
								}
							} else if (((Button) v).getText().toString()
									.equalsIgnoreCase("-")) {
								if (!sb.toString().contains("-")) {
									sb.insert(0, "-");
									_et.setText(sb.toString());
									keyCount++;
								} else {
									return;
								}
							} else {
								if (keyCount == 1) {
									sb = new StringBuilder();
									_et.setText("");
									keyCount++;
								}
								if (sb.toString().contains(".")) {
									int idx = 0;
									for (int i = 0; i <= sb.length() - 1; i++) {
										char c = sb.charAt(i);
										if (c == '.') {
											idx = i;
											break;
										}
									}
									int substring = sb.length() - 1 - idx;
									if (substring < 2) {
										sb.append(((Button) v).getText());
										_et.setText(sb.toString());
										_et.setSelection(_et.getText()
												.toString().length());
									} else {
										return;
									}
								} else {
									sb.append(((Button) v).getText());
									_et.setText(sb.toString());
									_et.setSelection(_et.getText()
											.toString().length());
								}
							}
						}
					}
				}
			}
		}
	};
	/**
	 * The handler replaces this builder when the first digit clears the value, so other code must
	 * read the field, not an old reference.
	 */
	private StringBuilder sb = new StringBuilder();

	/**
	 * Returns true only for keys other than Close while the current text ends in C, W, P or F; for
	 * example, "12W" blocks every digit.
	 */
	private boolean isShouldStopEntries(Button activeButton, String currentValueOfET) {
		if (activeButton != _btnClose) {
			if (currentValueOfET.endsWith("C") || currentValueOfET.endsWith("W") || currentValueOfET.endsWith("P") ||
					currentValueOfET.endsWith("F") ) {
				return true;
			}
		} else {
			return false;
		}
		return false;
	}
}

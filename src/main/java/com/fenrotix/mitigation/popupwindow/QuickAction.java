/*
 * A pop-up numeric keypad, anchored to a view, that edits an EditText's text through a
 * StringBuilder buffer. The constructor seeds the buffer with the field's current text and
 * inflates the root layout through setRootViewId. addActionItem then inserts the keypad buttons
 * into that layout, so it must come after the constructor. show or showForDialog measures the
 * popup, places it beside the anchor and points an arrow at it. Each key press edits the buffer
 * and writes it back to the field, with keyCount deciding whether the first digit replaces the
 * seeded text.
 */
package com.fenrotix.mitigation.popupwindow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import com.fenrotix.mitigation.R;

public class QuickAction extends PopupWindows implements PopupWindow.OnDismissListener
{
	public static final int ANIM_GROW_FROM_LEFT = 1;
	public static final int ANIM_GROW_FROM_RIGHT = 2;
	public static final int ANIM_GROW_FROM_CENTER = 3;
	public static final int ANIM_REFLECT = 4;
	public static final int ANIM_AUTO = 5;

	private View mRootView;
	private ImageView mArrowUp;
	private ImageView mArrowDown;
	private LayoutInflater mInflater;
	private ViewGroup mTrack;
	private ScrollView mScroller;

	private OnDismissListener mDismissListener;

	/**
	 * Zero means not yet measured. The first show caches the measured width here, and later shows
	 * reuse it.
	 */
	private int rootWidth = 0;
	private boolean mDidAction;
	private int mOrientation;
	/**
	 * Index in mTrack at which addActionItem inserts the keypad view.
	 */
	private int mInsertPos;

	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	private Button _btn0, _btn1, _btn2, _btn3, _btn4, _btn5,
			_btn6, _btn7, _btn8, _btn9, _btnErase, _btnClose, _btnPoint,
			_btnMinus;

	private EditText _et;
	/**
	 * At 1, the next digit press clears the buffer and the field before appending. Accepted erase,
	 * point and minus presses raise it, as does that first digit.
	 */
	private int keyCount = 1;
	private Activity _context;
	/**
	 * Mirrors the field's text; every accepted key edits this buffer first, then copies it into
	 * the field with setText.
	 */
	private StringBuilder sb = new StringBuilder();

	public QuickAction(Context context, EditText et, int orientation)
	{
		super(context);
		// The cast needs an Activity and throws ClassCastException otherwise. The Activity's decor
		// view is the fallback parent when showing fails.
		_context = (Activity) context;
		_et = et;
		sb.append(et.getText().toString());
		mOrientation = orientation;

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Any orientation value other than HORIZONTAL gets the vertical layout.
		if (mOrientation == HORIZONTAL)
		{
			setRootViewId(R.layout.popup_horizontal);
		} else
		{
			setRootViewId(R.layout.popup_vertical);
		}
	}

	public QuickAction(View anchor, EditText et, int i, Dialog dialog)
	{
		super(anchor);
	}

	public void show(View anchor)
	{
		preShow();

		int yOffset = 0;
		int arrowPos;
		mDidAction = false;

		int[] location = new int[2];

		// If reading the window position throws, the screen position is used instead.
		try
		{
			anchor.getLocationInWindow(location);
		}
		catch (Exception ex)
		{
			anchor.getLocationOnScreen(location);
			ex.printStackTrace();
		}

		Rect anchorRect = new Rect(location[0], location[1], location[0]+ anchor.getWidth(), location[1] + anchor.getHeight());

		mRootView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		int height = mRootView.getMeasuredHeight();

		if (rootWidth == 0)
		{
			rootWidth = mRootView.getMeasuredWidth();
		}

		int screenWidth = mWindowManager.getDefaultDisplay().getWidth();
		int screenHeight = mWindowManager.getDefaultDisplay().getHeight();
		int xPos, xOffset;

		// If the popup would run past the right screen edge, its right edge is aligned with the
		// anchor's right edge and clamped at 0. Example: screen 480, anchor left 400, width 60,
		// rootWidth 200 gives 600 > 480, so xPos = 400 - 140 = 260.
		if ((anchorRect.left + rootWidth) > screenWidth)
		{
			xPos = anchorRect.left - (rootWidth - anchor.getWidth());
			xPos = (xPos < 0) ? 0 : xPos;
			xOffset = anchorRect.centerX();
		}
		else
		{
			// An anchor wider than the popup gets the popup centred under it; otherwise the two
			// left edges align.
			if (anchor.getWidth() > rootWidth)
			{
				xPos = anchorRect.centerX() - (rootWidth / 2);
			}
			else
			{
				xPos = anchorRect.left;
			}

			xOffset = anchorRect.centerX();
		}

		int dyTop = anchorRect.top;
		int dyBottom = screenHeight - anchorRect.bottom;
		// The popup goes on the side with more room; a tie puts it below.
		boolean onTop = (dyTop > dyBottom) ? true : false;

		if (onTop)
		{
			// When the popup is too tall for the space above, it sits at y 15 and the scroller is
			// shrunk to the space above minus the anchor's height.
			if (height > dyTop)
			{
				yOffset = 15;
				mScroller.getLayoutParams().height = dyTop - anchor.getHeight();
			}
			else
			{
				// Example: anchor top 500, popup height 300 gives yOffset 200, so the popup's
				// bottom meets the anchor's top.
				yOffset = anchorRect.top - height;
			}
		}
		else
		{
			// Below the anchor, the popup starts at the anchor's bottom edge, and the scroller is
			// capped to the remaining height when needed.
			yOffset = anchorRect.bottom;
			if (height > dyBottom)
			{
				mScroller.getLayoutParams().height = dyBottom;
			}
		}

		// Arrow position relative to the popup's left edge; the example above gives 430 - 260 =
		// 170.
		arrowPos = xOffset - xPos;
		// Above the anchor, the down arrow is used so it points at the anchor.
		showArrow(((onTop) ? R.id.arrow_down : R.id.arrow_up), arrowPos);
		try
		{
			mWindow.showAtLocation(anchor.getRootView(), Gravity.NO_GRAVITY, xPos, yOffset);
		}
		catch (Throwable th)
		{
			th.printStackTrace();
			mWindow.showAtLocation(_context.getWindow().getDecorView(),Gravity.NO_GRAVITY, xPos, yOffset);
		}

	}

	/**
	 * Same placement as show, except the popup's parent view is the anchor itself rather than the
	 * anchor's root view.
	 */
	public void showForDialog(View anchor)
	{
		preShow();

		int yOffset = 0;
		int arrowPos;
		mDidAction = false;

		int[] location = new int[2];
		try
		{
			anchor.getLocationInWindow(location);
		}
		catch (Exception ex)
		{
			anchor.getLocationOnScreen(location);
			ex.printStackTrace();
		}

		Rect anchorRect = new Rect(location[0], location[1], location[0]
				+ anchor.getWidth(), location[1] + anchor.getHeight());

		mRootView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		int height = mRootView.getMeasuredHeight();

		if (rootWidth == 0)
		{
			rootWidth = mRootView.getMeasuredWidth();
		}

		int screenWidth = mWindowManager.getDefaultDisplay().getWidth();
		int screenHeight = mWindowManager.getDefaultDisplay().getHeight();
		int xPos, xOffset;

		if ((anchorRect.left + rootWidth) > screenWidth)
		{
			xPos = anchorRect.left - (rootWidth - anchor.getWidth());
			xPos = (xPos < 0) ? 0 : xPos;
			xOffset = anchorRect.centerX();
		}
		else
		{
			if (anchor.getWidth() > rootWidth)
			{
				xPos = anchorRect.centerX() - (rootWidth / 2);
			}
			else
			{
				xPos = anchorRect.left;
			}

			xOffset = anchorRect.centerX();
		}
		int dyTop = anchorRect.top;
		int dyBottom = screenHeight - anchorRect.bottom;
		boolean onTop = (dyTop > dyBottom) ? true : false;

		if (onTop)
		{
			if (height > dyTop)
			{
				yOffset = 15;
				mScroller.getLayoutParams().height = dyTop - anchor.getHeight();
			}
			else
			{
				yOffset = anchorRect.top - height;
			}
		}
		else
		{
			yOffset = anchorRect.bottom;
			if (height > dyBottom)
			{
				mScroller.getLayoutParams().height = dyBottom;
			}
		}

		arrowPos = xOffset - xPos;
		showArrow(((onTop) ? R.id.arrow_down : R.id.arrow_up), arrowPos);
		try
		{
			mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yOffset);
		}
		catch (Throwable th)
		{
			th.printStackTrace();
			mWindow.showAtLocation(_context.getWindow().getDecorView(),Gravity.NO_GRAVITY, xPos, yOffset);
		}

	}

	/**
	 * The second parameter is the arrow's x offset within the popup. Subtracting half the arrow's
	 * width centres the arrow on it: offset 170 with a 20-pixel arrow gives margin 160. Both
	 * arrows use the up arrow's width, and INVISIBLE keeps the hidden arrow's space in the layout.
	 */
	private void showArrow(int whichArrow, int anchorRect)
	{
		final View showArrow = (whichArrow == R.id.arrow_up) ? mArrowUp : mArrowDown;
		final View hideArrow = (whichArrow == R.id.arrow_up) ? mArrowDown : mArrowUp;
		final int arrowWidth = mArrowUp.getMeasuredWidth();

		showArrow.setVisibility(View.VISIBLE);
		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) showArrow.getLayoutParams();

		param.leftMargin = anchorRect - arrowWidth / 2;

		hideArrow.setVisibility(View.INVISIBLE);
	}

	/**
	 * show, showForDialog and addActionItem use mTrack, mScroller and both arrows, so this must
	 * run before any of them.
	 */
	public void setRootViewId(int id)
	{
		mRootView = (ViewGroup) mInflater.inflate(id, null);
		mTrack = (ViewGroup) mRootView.findViewById(R.id.tracks);
		mArrowDown = (ImageView) mRootView.findViewById(R.id.arrow_down);
		mArrowUp = (ImageView) mRootView.findViewById(R.id.arrow_up);
		mScroller = (ScrollView) mRootView.findViewById(R.id.scroller);
		mRootView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setContentView(mRootView);
	}

	public void setOnDismissListener(QuickAction.OnDismissListener listener)
	{
		// QuickAction implements only PopupWindow.OnDismissListener, so this call goes to an
		// overload taking that type, not back into this method.
		setOnDismissListener(this);

		mDismissListener = listener;
	}

	@Override
	public void onDismiss()
	{
		// The client listener is told of a dismissal only while mDidAction is false, which both
		// show methods set.
		if (!mDidAction && mDismissListener != null)
		{
			mDismissListener.onDismiss();
		}
	}

	public static interface OnActionItemClickListener
	{
		public abstract void onItemClick(QuickAction source, int pos, int actionId);
	}

	public static interface OnDismissListener
	{
		public abstract void onDismiss();
	}

	/**
	 * Both orientations inflate the same keypad layout. Calling this again adds another keypad,
	 * and the button fields then point at the newest one.
	 */
	public void addActionItem()
	{
		View view;
		if (mOrientation == HORIZONTAL)
		{
			view = mInflater.inflate(R.layout.numericpopup, null);
		}
		else
		{
			view = mInflater.inflate(R.layout.numericpopup, null);
		}
		_btn0 = (Button) view.findViewById(R.id.Button0);
		_btn1 = (Button) view.findViewById(R.id.Button1);
		_btn2 = (Button) view.findViewById(R.id.Button2);
		_btn3 = (Button) view.findViewById(R.id.Button3);
		_btn4 = (Button) view.findViewById(R.id.Button4);
		_btn5 = (Button) view.findViewById(R.id.Button5);
		_btn6 = (Button) view.findViewById(R.id.Button6);
		_btn7 = (Button) view.findViewById(R.id.Button7);
		_btn8 = (Button) view.findViewById(R.id.Button8);
		_btn9 = (Button) view.findViewById(R.id.Button9);
		_btnErase = (Button) view.findViewById(R.id.ButtonErase);
		_btnClose = (Button) view.findViewById(R.id.ButtonCalcClose);
		_btnPoint = (Button) view.findViewById(R.id.ButtonPoint);
		_btnMinus = (Button) view.findViewById(R.id.ButtonMinus);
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
		_btnClose.setOnClickListener(Button_OnClick);
		_btnPoint.setOnClickListener(Button_OnClick);
		_btnMinus.setOnClickListener(Button_OnClick);
		mTrack.addView(view, mInsertPos);
	}

	/**
	 * Close and erase are told apart by object identity; every other key is handled by its label
	 * text.
	 */
	private View.OnClickListener Button_OnClick = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			if (v == _btnClose)
			{
				dismiss();
			}
			else if (v == _btnErase)
			{
				// Erase drops the last character and moves the cursor to the end. Raising keyCount
				// means the next digit appends to, rather than replaces, the remaining text.
				if (sb.length() > 0)
				{
					sb.deleteCharAt(sb.length() - 1);
					_et.setText(sb.toString());
					_et.setSelection(_et.getText().toString().length());
					keyCount += 1;
				}
				else
				{
					keyCount = 1;
				}
			}

			else
			{

				Button _clickBtn = (Button) v;

				// A tag whose text equals "inch", ignoring case, limits the field to the values 0
				// to 11.
				boolean inch = false;
				Object tag = _et.getTag();
				if (tag != null)
				{
					String _tag = _et.getTag().toString();
					if ("inch".equalsIgnoreCase(_tag))
					{
						inch = true;
					}
				}
				// inch fields only accept 0-11
				if (inch)
				{
					// For "1" or "0", a buffer holding a "1" accepts one more character, giving
					// "10" or "11". Otherwise a key is accepted only into an empty buffer.
					// keyCount isn't consulted here, so seeded text must be erased first.
					if (_clickBtn.getText().toString()
							.equalsIgnoreCase("1")
							|| _clickBtn.getText().toString()
									.equalsIgnoreCase("0"))
					{
						if (sb.toString().contains("1"))
						{
							if (sb.length() > 1)
							{
								return;
							}
							sb.append(_clickBtn.getText());
							_et.setText(sb.toString());
						}
						else
						{
							if (sb.length() >= 1)
							{
								return;
							}
							sb.append(_clickBtn.getText());
							_et.setText(sb.toString());
						}

					}
					else
					{
						// Any other label, "." and "-" included, is accepted only into an empty
						// buffer.
						if (sb.length() >= 1)
						{
							return;
						}
						sb.append(_clickBtn.getText());
						_et.setText(sb.toString());
					}

				}
				else
				{
					if (_clickBtn.getText().toString()
							.equalsIgnoreCase("."))
					{
						// A second decimal point is ignored.
						if (sb.toString().contains("."))
						{

							return;
						}
						else
						{
							sb.append(_clickBtn.getText());
							_et.setText(sb.toString());
							_et.setSelection(_et.getText().toString()
									.length());
							keyCount += 1;
						}

					}
					else if (_clickBtn.getText().toString()
							.equalsIgnoreCase("-"))
					{
						// The minus sign is inserted at the front, and only once.
						if (sb.toString().contains("-"))
						{

							return;
						}
						else
						{
							sb.insert(0, "-");
							_et.setText(sb.toString());
							keyCount += 1;

						}

					}
					else
					{
						// The first digit after opening discards the seeded text, so typing
						// replaces the old value.
						if (keyCount == 1)
						{
							sb = new StringBuilder();
							_et.setText("");
							keyCount += 1;
						}
						// Finds the first '.' so the number of digits after it can be counted.
						// Example: "3.1" gives index 1 and count 3 - 1 - 1 = 1, so a digit is
						// accepted, giving "3.12". At count 2 further digits are ignored.
						if (sb.toString().contains("."))
						{
							int len = sb.length();
							int index = 0;
							for (int i = 0; i <= len - 1; i++)
							{
								char c = sb.charAt(i);
								if (c == '.')
								{
									index = i;
									break;
								}
							}
							// at most two digits after the decimal point
							int count = sb.length() - 1 - index;
							if (count < 2)
							{
								sb.append(_clickBtn.getText());
								_et.setText(sb.toString());
								_et.setSelection(_et.getText().toString()
										.length());
							}
							else
							{
								return;
							}
						}
						else
						{
							sb.append(_clickBtn.getText());
							_et.setText(sb.toString());
							_et.setSelection(_et.getText().toString()
									.length());
						}
					}
				}
			}

		}
	};

}

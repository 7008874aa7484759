/*
 * Pops up a numeric keypad next to a view and types the pressed keys into a given TextView. The
 * constructor inflates a horizontal or vertical frame, and addActionItem inflates the keypad into
 * its track and wires the digit and erase buttons to one click handler. show measures the frame
 * and puts it above or below the anchor, whichever has more room. If the frame does not fit, show
 * clips the scroll area, then points an arrow at the anchor. Typed text is kept in a StringBuilder
 * and copied to the TextView after each accepted key, and the TextView's tag chooses the input
 * rules.
 */
package com.fenrotix.mitigation.ui.popupwindow;

import com.fenrotix.mitigation.popupwindow.PopupWindows;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenrotix.mitigation.R;

public class QuickAction extends PopupWindows implements PopupWindow.OnDismissListener{
    private View mRootView;
    private LayoutInflater mInflater;
    private ViewGroup mTrack;
    private ScrollView mScroller;
    private OnActionItemClickListener mItemClickListener;
    /**
     * Listener supplied by the caller, invoked from onDismiss.
     */
    private OnDismissListener mDismissListener;
    private Activity _context;
    private boolean mDidAction;
    private int mChildPos;
    private int mInsertPos;
    private int mAnimStyle;
    private int mOrientation;
    /**
     * Measured width of the frame, cached the first time show runs and reused afterwards.
     */
    private int rootWidth = 0;
    /**
     * Target of the keypad; its tag selects the input rules in the click handler.
     */
    private TextView _et;
    /**
     * A value of 1 means the next digit replaces whatever the TextView held: the digit branch then
     * clears sb and moves this to 2.
     */
    private int keyCount=1;
    /**
     * Typed text; each accepted key edits it and then copies it into _et.
     */
    private StringBuilder sb = new StringBuilder();
    private ImageView mArrowUp;
    private ImageView mArrowDown;
    private Button _btn0;
    private Button _btn1;
    private Button _btn2;
    private Button _btn3;
    private Button _btn4;
    private Button _btn5;
    private Button _btn6;
    private Button _btn7;
    private Button _btn8;
    private Button _btn9;
    private Button _btnClose;
    private Button _btnErase;
    private Button _btnMinus;
    private Button _btnPoint;
    /**
     * Orientation values: HORIZONTAL picks popup_horizontal, and any other value picks
     * popup_vertical.
     */
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    public static final int ANIM_GROW_FROM_LEFT = 1;
    public static final int ANIM_GROW_FROM_RIGHT = 2;
    public static final int ANIM_GROW_FROM_CENTER = 3;
    public static final int ANIM_REFLECT = 4;
    public static final int ANIM_AUTO = 5;

    public interface OnActionItemClickListener
    {
        public void onItemClick(QuickAction source, int pos, int actionId);
    }

    public interface OnDismissListener
    {
        public void onDismiss();
    }

    public QuickAction(Context paramContext, TextView view, int orientation){
        super(paramContext);
        // The context must be an Activity; otherwise the cast throws ClassCastException.
        _context = (Activity) paramContext;
        _et = view;
        this.mOrientation = orientation;
        this.mInflater = ((LayoutInflater)paramContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        if (this.mOrientation == HORIZONTAL)
            setRootViewId(R.layout.popup_horizontal);
        else{
            setRootViewId(R.layout.popup_vertical);
        }
        this.mAnimStyle = ANIM_AUTO;
        this.mChildPos = 0;
    }

    public void show(View paramView){
        preShow();
        // Cleared on each show so that a later dismiss reaches the caller's listener.
        this.mDidAction = false;
        int[] location = new int[2];
        paramView.getLocationInWindow(location);
        Rect anchorRect = new Rect(location[0], location[1], location[0]
                + paramView.getWidth(), location[1] + paramView.getHeight());
        // Measured before placement so rootHeight and rootWidth are known.
        this.mRootView.measure(-2, -2);
        int rootHeight = this.mRootView.getMeasuredHeight();
        if (this.rootWidth == 0)
            this.rootWidth = this.mRootView.getMeasuredWidth();
        // The popup's coordinates below are checked against the default display's size.
        int screenWidth = this.mWindowManager.getDefaultDisplay().getWidth();
        int screenHeight = this.mWindowManager.getDefaultDisplay().getHeight();
        int xPos = 0;
        int arrowPos = 0;
        // If the popup would run past the right edge, it is aligned to the anchor's right edge and
        // clamped at 0. For example, with a screen width of 1080, anchor left 900, anchor width
        // 100 and rootWidth 400, 1300 > 1080, so xPos = 900 - 300 = 600 and the popup spans 600 to
        // 1000, ending with the anchor.
        if (anchorRect.left + this.rootWidth > screenWidth){
            xPos = anchorRect.left - (this.rootWidth - paramView.getWidth());
            if(xPos<0){
                xPos = 0;
            }
            arrowPos = anchorRect.centerX();
        }else{
            // Otherwise an anchor wider than the popup centres it, and a narrower one left-aligns
            // it.
            if (paramView.getWidth() > this.rootWidth)
                xPos = anchorRect.centerX() - this.rootWidth / 2;
            else
                xPos = anchorRect.left;
            arrowPos = anchorRect.centerX();
        }

        int dyTop = anchorRect.top;
        int dyBottom = screenHeight - anchorRect.bottom;
        // The popup goes on the side with more room; a tie puts it below.
        boolean onTop = dyTop > dyBottom ? true : false;
        int yPos = 0;
        if (onTop){
            // If it is too tall for the room above, it is pinned at y 15 and the scroll area is
            // shrunk to dyTop minus the anchor height, so the content scrolls instead.
            if (rootHeight > dyTop){
                yPos = 15;
                ViewGroup.LayoutParams l = this.mScroller.getLayoutParams();
                l.height = (dyTop - paramView.getHeight());
            }else{
                yPos = anchorRect.top - rootHeight;
            }
        }else{
            // Below the anchor, the popup's top edge sits on the anchor's bottom, and the scroll
            // area is cut to the remaining height if needed.
            yPos = anchorRect.bottom;
            if (rootHeight > dyBottom){
                ViewGroup.LayoutParams l = this.mScroller.getLayoutParams();
                l.height = dyBottom;
            }
        }

        // Converts the anchor's centre to an offset inside the popup; for example, a centre of 950
        // with xPos 600 gives 350.
        arrowPos = arrowPos - xPos;

        // Above the anchor the downward arrow is used; below it, the upward one.
        showArrow(onTop ? R.id.arrow_down : R.id.arrow_up, arrowPos);

       // Gravity 0 places the window's top-left corner at (xPos, yPos).
       this.mWindow.showAtLocation(paramView, 0, xPos, yPos);
    }

    private void showArrow(int whichArrow, int arrowPos){
        View showArrow;
        View hideArrow;
        if (whichArrow == R.id.arrow_up){
            showArrow = this.mArrowUp;
        }else{
            showArrow = this.mArrowDown;
        }
        if (whichArrow == R.id.arrow_up){
            hideArrow = this.mArrowDown;
        }else{
            hideArrow = this.mArrowUp;
        }
        // Both arrows are placed using the up arrow's width, and the left margin centres the arrow
        // on arrowPos; for example, 350 with a width of 20 gives 340.
        int arrowWidth = this.mArrowUp.getMeasuredWidth();
        showArrow.setVisibility(View.VISIBLE);
        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)showArrow.getLayoutParams();
        param.leftMargin = (arrowPos - arrowWidth / 2);
        // INVISIBLE rather than GONE, so the hidden arrow still holds its space.
        hideArrow.setVisibility(View.INVISIBLE);
    }

    /**
     * Called by the constructor; addActionItem and show need the mTrack, arrows and mScroller set
     * here, and calling it again replaces them with a newly inflated layout.
     */
    public void setRootViewId(int id){
        this.mRootView = this.mInflater.inflate(id, null);
        this.mTrack = ((ViewGroup)this.mRootView.findViewById(R.id.tracks));

        this.mArrowDown = ((ImageView)this.mRootView.findViewById(R.id.arrow_down));
        this.mArrowUp = ((ImageView)this.mRootView.findViewById(R.id.arrow_up));

        this.mScroller = ((ScrollView)this.mRootView.findViewById(R.id.scroller));
        this.mRootView.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(this.mRootView);
    }

    public void setOnDismissListener(OnDismissListener paramOnDismissListener)
    {
        // This object becomes the window's dismiss listener, so it can filter the callback in
        // onDismiss.
        super.setOnDismissListener(this);
        this.mDismissListener = paramOnDismissListener;
    }

    public void onDismiss(){
        // The caller's listener runs only when mDidAction is false.
        if ((!this.mDidAction) && (this.mDismissListener != null))
            this.mDismissListener.onDismiss();
    }

    /**
     * Needs mTrack from setRootViewId; both orientations use the same keypad layout. Each call
     * inflates a fresh keypad, points the button fields at its buttons, and inserts it at
     * mInsertPos, which keeps its default of 0 in this class.
     */
    public void addActionItem(){
        View container;
        if (this.mOrientation == HORIZONTAL){
            container = this.mInflater.inflate(R.layout.quicknumericpop, null);
        }else{
            container = this.mInflater.inflate(R.layout.quicknumericpop, null);
        }

        this._btn0=(Button) container.findViewById(R.id.Button0);
        this._btn1=(Button) container.findViewById(R.id.Button1);
        this._btn2=(Button) container.findViewById(R.id.Button2);
        this._btn3=(Button) container.findViewById(R.id.Button3);
        this._btn4=(Button) container.findViewById(R.id.Button4);
        this._btn5=(Button) container.findViewById(R.id.Button5);
        this._btn6=(Button) container.findViewById(R.id.Button6);
        this._btn7=(Button) container.findViewById(R.id.Button7);
        this._btn8=(Button) container.findViewById(R.id.Button8);
        this._btn9=(Button) container.findViewById(R.id.Button9);
        this._btnErase= (Button)container.findViewById(R.id.ButtonErase);

        this._btn0.setOnClickListener(Button_OnClick);
        this._btn1.setOnClickListener(Button_OnClick);
        this._btn2.setOnClickListener(Button_OnClick);
        this._btn3.setOnClickListener(Button_OnClick);
        this._btn4.setOnClickListener(Button_OnClick);
        this._btn5.setOnClickListener(Button_OnClick);
        this._btn6.setOnClickListener(Button_OnClick);
        this._btn7.setOnClickListener(Button_OnClick);
        this._btn8.setOnClickListener(Button_OnClick);
        this._btn9.setOnClickListener(Button_OnClick);
        this._btnErase.setOnClickListener(Button_OnClick);

        this.mTrack.addView(container, this.mInsertPos);
    }

    /**
     * Shared handler for the keypad: close and erase are recognised by comparing the view with
     * those button fields, and every other key by the button's text.
     */
    private View.OnClickListener Button_OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int dotfound=0;
            if(view == _btnClose){
                dismiss();
            }else if (view == _btnErase){
                // Erase drops the last character and increments keyCount; on an empty buffer it
                // resets keyCount to 1, so the next digit starts a fresh value.
                if(sb.length()>0){
                    sb.deleteCharAt(sb.length() - 1);
                    _et.setText(sb.toString());
                    keyCount++;
                }else{
                    keyCount=1;
                }
            }else{
                Button bb=(Button) view;
                if(_et.getTag() != null){
                    // With the tag "inch", at most two keys are taken: any single key on an empty
                    // buffer, then only a 0 or 1 following a buffer that contains 1, giving 10 or
                    // 11. keyCount plays no part here.
                    if("inch".equalsIgnoreCase(_et.getTag().toString())){
                        if(bb.getText().toString().equalsIgnoreCase("1") || bb.getText().toString().equalsIgnoreCase("0")){
                            if(sb.toString().contains("1")){
                                if(sb.length()>1){return;}
                                sb.append(bb.getText());
                                _et.setText(sb.toString());
                            }else{
                                if(sb.length()>=1){return;}
                                sb.append(bb.getText());
                                _et.setText(sb.toString());
                            }
                        }else{
                            if(sb.length()>=1){return;}
                            sb.append(bb.getText());
                            _et.setText(sb.toString());
                        }
                    }else{
                        // A decimal point is accepted once and appended at the end.
                        if(bb.getText().toString().equalsIgnoreCase(".")){
                            if(sb.toString().contains(".")){return;}
                            sb.append(bb.getText());
                            _et.setText(sb.toString());
                        }else if(bb.getText().toString().equalsIgnoreCase("-")){
                            if(sb.toString().contains("-")){return;}
                            sb.insert(0,"-");
                            _et.setText(sb.toString());
                        }else{
                            if(keyCount==1){
                                sb = new StringBuilder();
                                _et.setText("");
                                keyCount++;
                            }
                            // After a point at most two decimals are allowed: dotfound is the
                            // point's index, so for 3.14 the count after it is 4 - 1 - 1 = 2 and a
                            // further digit is ignored.
                            if(sb.toString().contains(".")){
                                int len=sb.length();
                                for(int i=0;i<=len-1;i++){
                                    if(sb.charAt(i) == '.'){
                                        dotfound=i;
                                        break;
                                    }
                                }
                                if((sb.length()-1-dotfound) < 2){
                                    sb.append(bb.getText());
                                    _et.setText(sb.toString());
                                }
                            }else{
                                sb.append(bb.getText());
                                _et.setText(sb.toString());
                            }
                        }

                    }
                }else{
                    // With no tag, the non-inch rules apply: one point, one leading minus, a fresh
                    // start on the first digit, and at most two decimals.
                    if(bb.getText().toString().equalsIgnoreCase(".")){
                        if(sb.toString().contains(".")){return;}
                        sb.append(bb.getText());
                        _et.setText(sb.toString());
                    }else if(bb.getText().toString().equalsIgnoreCase("-")){
                        if(sb.toString().contains("-")){return;}
                        sb.insert(0,"-");
                        _et.setText(sb.toString());
                    }else{
                        if(keyCount==1){
                            sb = new StringBuilder();
                            _et.setText("");
                            keyCount++;
                        }
                        if(sb.toString().contains(".")){
                            int len=sb.length();
                            for(int i=0;i<=len-1;i++){
                                if(sb.charAt(i) == '.'){
                                    dotfound=i;
                                    break;
                                }
                            }
                            if((sb.length()-1-dotfound) < 2){
                                sb.append(bb.getText());
                                _et.setText(sb.toString());
                            }
                        }else{
                            sb.append(bb.getText());
                            _et.setText(sb.toString());
                        }
                    }
                }
            }
        }
    };
}

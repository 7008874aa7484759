/*
 * Shows a pop-up numeric keypad that edits the text of one EditText directly, placed below the
 * field or at a fixed spot in the window. The Fragment and Activity constructors all reach the
 * private one, which inflates the key layout, hides keys depending on the host fragment, seeds a
 * buffer with the field's current text and wires every key to onClick. onClick edits that buffer
 * and writes the whole buffer back to the field after each key, while keyCount decides whether a
 * key replaces the seeded value or extends it. Fields tagged "inch" take one key into an empty
 * value, or a 0 or 1 after a lone "1"; other fields take a decimal with a leading minus and at
 * most two places.
 */
package com.fenrotix.mitigation.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.AreaDamageFragment;
import com.fenrotix.mitigation.DrawFloorPlanActivity2;
import com.fenrotix.mitigation.EquipmentsAddActivity;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.WoTemplateActivity;

public class NumericPopup extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {
    public Button _btn0;
    public Button _btn1;
    public Button _btn2;
    public Button _btn3;
    public Button _btn4;
    public Button _btn5;
    public Button _btn6;
    public Button _btn7;
    public Button _btn8;
    public Button _btn9;
    public Button _btnErase;
    public Button _btnClose;
    public Button _btnPoint;
    public Button _btnMinus;
    TextView tv;
    private View _popupView;
    private EditText _et;
    /**
     * When true, show() places the popup at a fixed window offset instead of below the field; only
     * the three-argument Fragment constructor sets it.
     */
    private boolean _isDialog;
    /**
     * Host fragment, read only to choose which keys are hidden; null for Activity hosts.
     */
    private Fragment _act;
    /**
     * Working copy of the value, seeded once at construction; text put into the field by other
     * means afterwards is not picked up, because each key overwrites the field with this buffer.
     */
    private StringBuilder sb = new StringBuilder();
    /**
     * While this is 1, the next digit, point or minus replaces the whole value instead of extending it. Erasing
     * a character raises it, so digits typed after an erase append.
     */
    private int keyCount=1;
    public NumericPopup(Dialog act, EditText et) {}

    /**
     * Same as the two-argument Fragment form, but isDialog selects the fixed-position placement in
     * show().
     */
    public NumericPopup(Fragment act, EditText et,boolean isDialog){
        this(act,et);
        _isDialog=isDialog;
    }

    /**
     * Inflates through the fragment's activity and keeps the fragment for key visibility; the
     * fragment must be attached, since getActivity() supplies the inflater.
     */
    public NumericPopup(Fragment act, EditText et) {
        this(act.getActivity(), et, act);
    }

    /** For hosts that are Activities; such a host shows every key. */
    public NumericPopup(Activity activity, EditText et) {
        this(activity, et, null);
    }

    private NumericPopup(Activity activity, EditText et, Fragment act) {
        super(activity);
        _act = act;

        _popupView = activity.getLayoutInflater().inflate(R.layout.numericpopup, null);
        setContentView(_popupView);

        // _et must be set before the buffer is seeded from it below; initialize() needs the view
        // inflated above.
        _et=et;
        initialize();

        _popupView.setBackgroundColor(Color.BLACK);
        // Seeding lets Erase trim the existing value, while with keyCount still 1 the first digit,
        // point or minus discards it instead.
        sb.append(_et.getText().toString());

        setOutsideTouchable(true);
        this.setWidth(LayoutParams.WRAP_CONTENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);

        attachListener();
        setOnDismissListener(this);
    }

    public  NumericPopup(Fragment act, EditText et,float dimAmount){
        this(act,et);
    }

    public void show(){
        // Drops down directly below the field, or, for a dialog host, sits 50 px right and down
        // from the window's top-left with no gravity.
        if(!_isDialog){
            showAsDropDown(_et, 0, 0);
        }else{
            showAtLocation(_et, Gravity.NO_GRAVITY, 50, 50);
        }
    }

    private void initialize() {
        _btn0 = (Button) _popupView.findViewById(R.id.Button0);
        _btn1 = (Button) _popupView.findViewById(R.id.Button1);
        _btn2 = (Button) _popupView.findViewById(R.id.Button2);
        _btn3 = (Button) _popupView.findViewById(R.id.Button3);
        _btn4 = (Button) _popupView.findViewById(R.id.Button4);
        _btn5 = (Button) _popupView.findViewById(R.id.Button5);
        _btn6 = (Button) _popupView.findViewById(R.id.Button6);
        _btn7 = (Button) _popupView.findViewById(R.id.Button7);
        _btn8 = (Button) _popupView.findViewById(R.id.Button8);
        _btn9 = (Button) _popupView.findViewById(R.id.Button9);
        _btnErase = (Button) _popupView.findViewById(R.id.ButtonErase);
        _btnClose = (Button) _popupView.findViewById(R.id.ButtonCalcClose);
        _btnPoint = (Button) _popupView.findViewById(R.id.ButtonPoint);
        _btnMinus = (Button) _popupView.findViewById(R.id.ButtonMinus);

        setButtonsVisible();
    }

    private void setButtonsVisible(){
          // Hosts of the first three types lose both point and minus, so only whole non-negative
          // numbers can be typed; AreaDamageFragment loses only minus; any other host, including
          // null, shows both.
          if (_act instanceof EquipmentsAddActivity) {
              setVisibility(View.GONE);
          }else if(_act instanceof DrawFloorPlanActivity2){
              setVisibility(View.GONE);
          }else if(_act instanceof WoTemplateActivity){
              setVisibility(View.GONE);
          } else if(_act instanceof AreaDamageFragment){
              _btnMinus.setVisibility(View.GONE);
          }
             else{
              setVisibility(View.VISIBLE);
          }
    }

    /**
     * Clears the buffer only for the first key after construction or after Erase was pressed on an
     * already empty value; keyCount then moves to 2 so later keys extend the value. The field is
     * not cleared here, because the caller's next setText overwrites it.
     */
    private void startFreshValue(){
        if(keyCount==1){
            sb=new StringBuilder();
            keyCount=keyCount+1;
        }
    }

    /**
     * Shows or hides the point and minus keys together.
     */
    private void  setVisibility(int visibilty){
        _btnMinus.setVisibility(visibilty);
        _btnPoint.setVisibility(visibilty);
    }

    private void attachListener() {
        _btn0.setOnClickListener(this);
        _btn1.setOnClickListener(this);
        _btn2.setOnClickListener(this);
        _btn3.setOnClickListener(this);
        _btn4.setOnClickListener(this);
        _btn5.setOnClickListener(this);
        _btn6.setOnClickListener(this);
        _btn7.setOnClickListener(this);
        _btn8.setOnClickListener(this);
        _btn9.setOnClickListener(this);
        _btnErase.setOnClickListener(this);
        _btnClose.setOnClickListener(this);
        _btnPoint.setOnClickListener(this);
        _btnMinus.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == _btnClose) {
            dismiss();
        } else {

            // Erase removes the last character and puts the caret at the end; on an already empty
            // value it only resets keyCount to 1, so the next key again starts a fresh value.
            if(v == _btnErase){
                if(sb.length() > 0){
                    sb.deleteCharAt(sb.length()-1);
                    if(_et != null){
                        _et.setText(sb.toString());
                        _et.setSelection(_et.getText().toString().length());
                    }else{
                        tv.setText(sb.toString());
                    }
                    keyCount=keyCount+1;
                }else{
                    keyCount=1;
                }
            }else{

                // Every key except Close and Erase is a Button whose label is the character it
                // types, so the label text drives the branches below.
                Button v1 =(Button) v;

                if(_et.getTag()!=null){
                    String tag=_et.getTag().toString();
                    // Inch fields ignore keyCount, so a pre-filled value must be erased before new
                    // keys are taken. For example "1" then "0" gives "10", while "2" followed by
                    // any key stays "2", and "10" followed by any key stays "10".
                    if("inch".equalsIgnoreCase(tag)){

                        if(v1.getText().toString().equalsIgnoreCase("1")||v1.getText().toString().equalsIgnoreCase("0")){
                            if(sb.toString().contains("1")){
                                if(sb.length()>1){
                                    return;
                                }
                                sb.append(v1.getText());
                                _et.setText(sb.toString());
                            }else{
                                if(sb.length()>=1){
                                    return;
                                }

                                sb.append(v1.getText());
                                _et.setText(sb.toString());
                            }
                        }
                        else{
                            if(sb.length()>=1){
                                return;
                            }

                            sb.append(v1.getText());
                            if(_et != null){
                                _et.setText(sb.toString());
                            }
                        }
                    }
                    else{
                        if(v1.getText().toString().equalsIgnoreCase(".")){
                            startFreshValue();
                            if(sb.toString().contains(".")){
                                return;
                            }
                            sb.append(v1.getText());
                            _et.setText(sb.toString());
                            _et.setSelection(_et.getText().toString().length());
                        }else if(v1.getText().toString().equalsIgnoreCase("-")){

                            startFreshValue();
                            if(sb.toString().contains("-")){
                                return;
                            }
                            sb.insert(0, "-");
                            _et.setText(sb.toString());
                        }else{

                            // The first digit after construction replaces the seeded text,
                            // clearing the field as well.
                            if(keyCount==1){
                                sb=new StringBuilder();
                                _et.setText("");
                                keyCount=keyCount+1;
                            }
                            // With a point present, a digit is appended only while fewer than two
                            // characters follow the first point: "3.1" gives 3-1-1=1, so "3.14" is
                            // allowed, and then 4-1-1=2 blocks further digits.
                            if(sb.toString().contains(".")){
                                int len=sb.length();
                                int startIndex=0;
                                for(int i=0;i<=len-1;i++){
                                    if(sb.charAt(i)=='.'){
                                        startIndex=i;
                                        break;
                                    }

                                }
                                if(sb.length()-1-startIndex<2){
                                    sb.append(v1.getText());
                                    _et.setText(sb.toString());
                                    _et.setSelection(_et.getText().toString().length());
                                }
                            }else{
                                sb.append(v1.getText());
                                _et.setText(sb.toString());
                                _et.setSelection(_et.getText().toString().length());
                            }
                        }

                    }
                }else{
                    // Without a tag the same decimal rules apply as for a tag other than "inch".
                    if(v1.getText().toString().equalsIgnoreCase(".")){
                        startFreshValue();
                        if(sb.toString().contains(".")){
                            return;
                        }
                        sb.append(v1.getText());
                        _et.setText(sb.toString());
                        _et.setSelection(_et.getText().toString().length());
                    }else if(v1.getText().toString().equalsIgnoreCase("-")){

                        startFreshValue();
                        if(sb.toString().contains("-")){
                            return;
                        }
                        sb.insert(0, "-");
                        _et.setText(sb.toString());
                    }else{

                        if(keyCount==1){
                            sb=new StringBuilder();
                            _et.setText("");
                            keyCount=keyCount+1;
                        }
                        if(sb.toString().contains(".")){
                            int len=sb.length();
                            int startIndex=0;
                            for(int i=0;i<=len-1;i++){
                                if(sb.charAt(i)=='.'){
                                    startIndex=i;
                                    break;
                                }

                            }
                            if(sb.length()-1-startIndex<2){
                                sb.append(v1.getText());
                                _et.setText(sb.toString());
                                _et.setSelection(_et.getText().toString().length());
                            }
                        }else{
                            sb.append(v1.getText());
                            _et.setText(sb.toString());
                            _et.setSelection(_et.getText().toString().length());
                        }
                    }

                }
            }
        }
    }

    @Override
    public void onDismiss() {
    }
}

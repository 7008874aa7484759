/*
 * Shows a dialog for one drying area that lays out the container's affected-area rows and
 * recommends a class. The constructor reads the area's SIG_ABSORB flag from active DRY_AREA rows,
 * sets the layout and window size, and looks up the controls. It then attaches listeners and fills
 * the layout through one lazily created ClassDeterminContainer. Ticking the absorb checkbox asks
 * the container to recompute the recommended class. The Save button starts hidden, and Close
 * cancels the dialog.
 */
package com.fenrotix.mitigation.ui;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenrotix.mitigation.ListActivity;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.beans.ClassDeterminContainer;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.data.GenericDAO;

public class ClassDeterHelper extends Dialog {
   private LinearLayout _newAffSqftHeader;
   private LinearLayout _newAffSqftContainer, _newExtraFldContainer;
   private View _rootView;
   ClassDeterminContainer _clsRecContainer;
   private int _levelIndex=0;
   private Button _btnSave;private Button _btnClose;
   private CheckBox _sigAbsorbControl;
   private String _areaId;
   private ListActivity _parent;
   private boolean _isSigAbsorb;

   private boolean isSigAbsorb(){
      return  _isSigAbsorb;
   }

   private ListActivity GetActivity(){
      return _parent;
   }

   public ClassDeterHelper(Context context,String areaId) {
      super(context);
      // The context must be a ListActivity, or this cast throws.
      _parent= (ListActivity)context;
      _areaId=areaId;
      // The area id is the single bind argument. Rows count as active when ACTIVE is null, '1', or
      // 'TRUE' in any case.
      _isSigAbsorb= GenericDAO.isFloorwetOnly(command(), new String[]{AreaId()});
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.dlg_classdethelper);
      /***************** Inflate Root View **************/
      _rootView = GetActivity().getLayoutInflater().inflate(R.layout.dlg_classdethelper, null);
      setDialogParams();
      initialize();
      attachListener();
      showLayoutView();
   }

   private int levelIndex(){
      return _levelIndex;
   }

   private void setDialogParams(){
      WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
      lp.copyFrom(this.getWindow().getAttributes());
      /********** Get the Screen Cordinate ************/
      DisplayMetrics dm = UIUtils.getDisplayMetrics(GetActivity());
      // If no metrics are available, the window keeps its default size.
      if (dm != null) {
         // The width is the screen width minus the pixel value UIUtils gives for 5. For example,
         // if that is 15 px, a 1080 px wide screen gives a 1065 px dialog.
         lp.width = dm.widthPixels - UIUtils.getConvertDpToPx(GetActivity(), 5);
         lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
         lp.gravity=Gravity.CENTER;
         this.getWindow().setAttributes(lp);
      }
   }

   /**************** show view within Dialog **************/
   private void showLayoutView() {
      populateLayout();
   }

   public String AreaId(){
      return _areaId;
   }

   private void populateLayout() {
      // The container's header field is cleared before Header() is called. The header container is
      // also emptied before the header is added, so repeated population never stacks two headers.
      ClassDeterminLayoutContainer()._header =null;/* Resetting Header Flag */
      ClassDeterminLayoutContainer().Header();
      ClassDeterminLayoutContainer().populateFoSpecSqft(AreaId());
      NewAffSqftContainerHeader().removeAllViews();
      NewAffSqftContainerHeader().addView(ClassDeterminLayoutContainer().Header());
      ClassDeterminLayoutContainer().loadLayouts(NewAffSqftContainer(), NewExtraFldContainer(),false);

   }

   /**
    * One container is created per dialog on first use. It must not be called before _rootView is
    * set, which the constructor does before showLayoutView().
    */
   public ClassDeterminContainer ClassDeterminLayoutContainer(){
      if (_clsRecContainer == null)
         _clsRecContainer = new ClassDeterminContainer(GetActivity(), this, RootView());
      return _clsRecContainer;
   }

   private LinearLayout NewAffSqftContainerHeader(){
      if (_newAffSqftHeader == null)
         _newAffSqftHeader = (LinearLayout) findViewById(R.id.LnHeader);
      return _newAffSqftHeader;
   }

   public LinearLayout ParentFldContainer(){
      if (_lnParentContainer == null)
         _lnParentContainer = (LinearLayout) findViewById(R.id.LnScrollContainer);
      return _lnParentContainer;
   }

   private LinearLayout NewExtraFldContainer(){
      if (_newExtraFldContainer == null)
         _newExtraFldContainer = (LinearLayout) findViewById(R.id.LnExtraFldContainer);
      return _newExtraFldContainer;
   }

   private LinearLayout NewAffSqftContainer(){
      if (_newAffSqftContainer == null)
         _newAffSqftContainer = (LinearLayout) findViewById(R.id.lnAffSqftContainer);
      return _newAffSqftContainer;
   }

   private View RootView(){
      return _rootView;
   }

   private void attachListener() {
      saveControl().setOnClickListener(Button_OnClick);
      closeControl().setOnClickListener(Button_OnClick);
      sigAbsorbControl().setOnCheckedChangeListener(OnCheckedChange);
   }

   public CheckBox sigAbsorbControl(){
      if(_sigAbsorbControl== null){
         // The checkbox is set from the stored flag before attachListener adds the change
         // listener, so this first state does not trigger setRecommendedClass.
         _sigAbsorbControl = (CheckBox) findViewById(R.id.chkAbsorb);
         _sigAbsorbControl.setChecked(isSigAbsorb());
      }
      return _sigAbsorbControl;
   }

   private void initialize() {
      sigAbsorbControl();
      closeControl();
      saveControl();
   }

   public void closeDialog(){
      cancel();
      dismiss();
   }

   private Button saveControl(){
      if(_btnSave == null){
         _btnSave = (Button) findViewById(R.id.saveControl);
         // The button is hidden on first lookup, although its click is still routed to the
         // container's save.
         _btnSave.setVisibility(View.GONE);
      }
      return _btnSave;
   }
   private Button closeControl(){
      if(_btnClose == null){
         _btnClose = (Button) findViewById(R.id.closeControl);
      }
      return _btnClose;
   }
   private View.OnClickListener Button_OnClick = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
         // Any view other than the save button closes the dialog.
         if (v == saveControl()) {
            ClassDeterminLayoutContainer().save();
         } else {
            closeDialog();
         }
      }
   };
   private CompoundButton.OnCheckedChangeListener OnCheckedChange = new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
         ClassDeterminLayoutContainer().setRecommendedClass();
      }
   };
   private String getAreaId() {
      return _areaId;
   }
   private String command() {
      return "SELECT SIG_ABSORB FROM DRY_AREA WHERE GUID_TX=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
   }

   private LinearLayout _lnParentContainer;
}

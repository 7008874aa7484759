/*
 * A full-screen dialog that switches between a simple and a detailed dehumidifier recommendation
 * page, both held as child fragments in one frame. Before the dialog is shown, callers set the
 * area id and the owning fragment, and for floor plans also an x/y point. onCreateView builds both
 * pages from these values and adds the detailed page first. It then checks the starting radio
 * button, using the SLA rule when there is one and the chamber's saved method when there is not. A
 * static field holds the live dialog from construction until dismissal. Only the area id and
 * allowAdd survive saved state.
 */
package com.fenrotix.mitigation.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenrotix.mitigation.DetailRecomFragment;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.SimpleRecommendFragment;
import com.fenrotix.mitigation.beans.DCPintsDetails;
import com.fenrotix.mitigation.beans.DryChamber;
import com.fenrotix.mitigation.beans.SlaRules;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

public class DehuRecoFragDlg extends DialogFragment {
	FragmentTransaction ft = null;
	Fragment newFragment = null;
	Fragment newFragment1 = null;
	FrameLayout frame = null;
	private String _areaId;
	private Fragment _act;
	private boolean allowAdd = true;
	private View _rootView;
	TextView tvMsg;
	TableRow trMsg;
	private boolean isFloorPlan;
	private float x;
	private float y;

	/**
	 * Every constructor call sets this field and onDismiss clears it, so newInstance hands back
	 * the existing dialog until that dialog is dismissed.
	 */
	private static DehuRecoFragDlg instance = null;

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	public void isFloorPlan(boolean isFloorPlan) {
		this.isFloorPlan = isFloorPlan;
	}

	public DehuRecoFragDlg() {
		// The fragment manager makes the dialog again after a rotation or a restored process, so
		// that one becomes the shared instance that the pages dismiss.
		instance = this;
	}

	/**
	 * While a dialog is live, repeated calls return that same object, so setters called on the
	 * result change the shared dialog.
	 */
	public static DialogFragment newInstance() {
		if (instance == null) {
			instance = new DehuRecoFragDlg();
		}
		return instance;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		instance = null;
	}

	public void setAreaId(String id) {
		_areaId = id;

	}

	public void setActivity(Fragment act) {
		_act = act;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The pages are not restored: onCreateView builds them again from the saved area.
		super.onCreate(null);
		if (savedInstanceState != null) {
			_areaId = savedInstanceState.getString("areaId");
			allowAdd = savedInstanceState.getBoolean("allowAdd");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("areaId", _areaId);
		outState.putBoolean("allowAdd", allowAdd);
	}

	@Override
	public void onResume() {
		super.onResume();
		// This runs on every resume, so the full-screen size is applied again each time the dialog
		// comes back to the front.
		Window window = getDialog().getWindow();
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		window.setGravity(Gravity.CENTER);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The rule is read once each time the view is created. The radio listener below captures
		// it, so changes to the stored rule take effect only when the view is rebuilt.
		final SlaRules slaRule = GenericDAO.getDehuRecommendationMethod();

		// requestWindowFeature must run before the dialog's content is set, and DialogFragment
		// sets that content after onCreateView returns.
		this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View rootView = inflater.inflate(R.layout.recomfrag, container, false);

		// In floor-plan mode both pages also receive the stored x/y point. Otherwise they get only
		// the area and the two owners.
		if (!isFloorPlan) {
			newFragment = new SimpleRecommendFragment(_areaId, _act, this);
			newFragment1 = new DetailRecomFragment(_areaId, _act, this);
		}

		else {
			newFragment = new SimpleRecommendFragment(_areaId, x, y, true,
					_act, this);
			newFragment1 = new DetailRecomFragment(_areaId, x, y, true, _act,
					this);
		}
		frame = (FrameLayout) rootView.findViewById(R.id.frm1);
		ft = getChildFragmentManager().beginTransaction();
		try {
			// The detail page is added without a back-stack entry, so it still shows when no radio
			// button ends up checked. An example is an area with no SLA rule and no drying
			// chamber.
			ft.add(frame.getId(), newFragment1).commit();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		RadioGroup radioGroup = (RadioGroup) rootView
				.findViewById(R.id.radioGroup1);
		RadioButton radioButton1 = (RadioButton) rootView
				.findViewById(R.id.radio1);
		RadioButton radioButton0 = (RadioButton) rootView
				.findViewById(R.id.radio0);
		// The listener uses trMsg and tvMsg, which are only assigned further down. That works
		// because the setChecked calls that fire the listener also come after those assignments.
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						// find which radio button is selected
						trMsg.setVisibility(View.GONE);
						// radio0 shows the simple page. A warning appears when the rule's code is
						// D (whose default is radio1), overriding is allowed ("1" or "TRUE", any
						// case), and the user picks radio0 anyway.
						if (checkedId == R.id.radio0) {
							try{
								if (slaRule != null) {
									String canOverride = slaRule.getCanOverride();
									if ("D".equalsIgnoreCase(slaRule.getCode())
											&& ("1".equalsIgnoreCase(canOverride) || "TRUE"
													.equalsIgnoreCase(canOverride))) {
										Utils.showToast(getActivity(),"You are using a non-recommended method");
										tvMsg.setText("You are using a non-recommended method");
										trMsg.setVisibility(View.VISIBLE);
									}
								}
							}
							
							catch(Exception e){
								e.printStackTrace();
							}
							try{
								
								// Popping before each replace keeps at most one back-stack entry,
								// so switching back and forth does not stack pages up behind the
								// frame.
								getChildFragmentManager().popBackStack();
								FragmentTransaction ff = getChildFragmentManager()
										.beginTransaction();
								ff.replace(frame.getId(), newFragment);
								ff.addToBackStack(null);
								ff.commit();
							}
							catch(Throwable t){
								t.printStackTrace();
							}

						} else {
							try {
								
								try{
									// This mirrors the check above. Code S with overriding allowed
									// warns when the detail page is picked over the default
									// radio0.
									if (slaRule != null) {
										String canOverride = slaRule.getCanOverride();
										if ("S".equalsIgnoreCase(slaRule.getCode())
												&& ("1".equalsIgnoreCase(canOverride) || "TRUE"
														.equalsIgnoreCase(canOverride))) {
											Utils.showToast(getActivity(),"You are using a non-recommended method");
											tvMsg.setText("You are using a non-recommended method");
											trMsg.setVisibility(View.VISIBLE);
										}
									}
								}
								
								catch(Exception e){
									e.printStackTrace();
								}
								getChildFragmentManager().popBackStack();
								FragmentTransaction f2 = getChildFragmentManager()
										.beginTransaction();
								f2.replace(frame.getId(), newFragment1);
								f2.addToBackStack(null);
								f2.commit();
							} catch (Throwable t) {
								t.printStackTrace();
							}
						}

					}
				});

		trMsg = (TableRow) rootView.findViewById(R.id.tableRowMsg);
		tvMsg = (TextView) rootView.findViewById(R.id.textView1);
		trMsg.setVisibility(View.GONE);

		if (slaRule != null) {

			if (!StringUtil.isEmpty(slaRule.getCode())) {
				if ("D".equalsIgnoreCase(slaRule.getCode())) {
					// dehu
					radioButton1.setChecked(true);
					
					// When overriding is refused ("0" or "FALSE", any case), the other button is
					// disabled, which holds the user to the rule's method. Any other value leaves
					// both buttons enabled.
					if("0".equalsIgnoreCase(slaRule.getCanOverride()) || "FALSE".equalsIgnoreCase(slaRule.getCanOverride()))
						radioButton0.setEnabled(false);
				} else if ("S".equalsIgnoreCase(slaRule.getCode())) {
					// simple
					radioButton0.setChecked(true);
					if("0".equalsIgnoreCase(slaRule.getCanOverride()) || "FALSE".equalsIgnoreCase(slaRule.getCanOverride()))
						radioButton1.setEnabled(false);
				}
				// The rule's own message replaces anything the listener wrote, and an empty
				// message hides the row again.
				trMsg.setVisibility(View.VISIBLE);
				tvMsg.setText(slaRule.getMessage());
				if(StringUtil.isEmpty(slaRule.getMessage())){
					trMsg.setVisibility(View.GONE);
				}

			}
			else{
				// A rule with an empty code falls back to the detail page and shows no message.
				trMsg.setVisibility(View.GONE);
				radioButton1.setChecked(true);
				
			}
		}

		else {
			// With no rule, the chamber's saved method decides: 1 checks the detail button, and
			// any other value or missing pints details checks the simple one. An area with no
			// chamber leaves both buttons unchecked.
			String chamberId = GenericDAO.getDryingChamberGuidByAreaId(_areaId);
			if (!StringUtil.isEmpty(chamberId)) {
				DCPintsDetails dcPintDet = GenericDAO
						.getDcPintsDetails(chamberId);
				if (dcPintDet != null) {
					// if dtl method used =1(detail)
					if (dcPintDet.getDtlMethodUsed() == 1) {
						radioButton1.setChecked(true);
					} else {
						radioButton0.setChecked(true);
					}
				} else
					radioButton0.setChecked(true);
			}

		}

		TextView tv = (TextView) rootView.findViewById(R.id.textView2);
		tv.setBackground(getActivity().getResources().getDrawable(
				R.drawable.dialog_btn_bgrndpanel));

		// The header names the chamber and its total cubic feet. It stays blank when the chamber
		// record or its pints details are missing, and shows a notice when the area belongs to no
		// chamber.
		if (!StringUtil.isEmpty(_areaId)) {
			String chamberId = GenericDAO.getDryingChamberGuidByAreaId(_areaId);
			String html = "";
			if (StringUtil.isEmpty(chamberId)) {
				html = "<B><font color='#F9F1F0'> Selected area does not belong to any drying chamber</font><b>";
			} else {
				DryChamber chmData = GenericDAO.getDryChamber(chamberId, "1");
				if (chmData != null) {
					DCPintsDetails dcPts = GenericDAO
							.getDcPintsDetails(chamberId);
					if (dcPts != null)
						html = "<B><font color='#F9F1F0'>" + chmData.get_chamber_nm()
								+ " Total cubic feet "
								+ Utils.convertDecToFeetInchesDotSeperated(dcPts.getTotCft())
								+ "</font></b>";
				}

			}
			tv.setText(Html.fromHtml(html));
		}
		TextView disclaimertv = (TextView) rootView
				.findViewById(R.id.textViewDisclaimer);
		String disclaimerText = Utils.getDisclaimerText(getActivity());
		// The disclaimer text is joined straight after the colon; no space is added here.
		String finalDisclaimerText = "Disclaimer:" + disclaimerText;
		disclaimertv.setText(finalDisclaimerText);

		return rootView;
	}

	public boolean isAllowAdd() {
		return allowAdd;
	}

	public void setAllowAdd(boolean allowAdd) {
		this.allowAdd = allowAdd;
	}

}

/*
 * Builds and caches the table row that shows one drying area on a drying chamber screen, and
 * passes check box changes up to its parent view model. ContentView is the entry point. It
 * inflates the child row layout and calls AreaControl, which creates the row, adds the check box
 * and any duplicate-chamber warning, and attaches the row to that layout. The name and three
 * dimension cells are then appended to the same row. Each control is created once on first access
 * and reused. The fragment, root view and display metrics all come from the parent.
 */
package com.fenrotix.mitigation.beans;

import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;

import java.util.ArrayList;

public class DCAreaViewModel {
	
	private DryArea _area;
	private DCViewModel _parent;

	private TextView _nameControl;
	private TextView _lnftControl, _sqFtControl, _cuFtControl;
	private CheckBox _areaControl;
	private LinearLayout _childLayout;
	private TableRow _tableRowData;

	View _contentView;

	public DCAreaViewModel(DCViewModel parent, DryArea area) {
		setParent(parent);
		setArea(area);
	}

	public DCViewModel Parent() {
		return _parent;
	}

	public void setParent(DCViewModel _parent) {
		this._parent = _parent;
	}

	public DryArea Area() {
		return _area;
	}

	public void setArea(DryArea _area) {
		this._area = _area;
	}

	public Fragment CurrentActivity() {
		return Parent().CurrentActivity();
	}

	public View RootView() {
		return Parent().RootView;
	}

	public DisplayMetrics MetricsControl() {
		return Parent().MetricsControl();
	}

	public TableRow Row() {
		if (_tableRowData == null) {
			// Uses the fragment's host activity as context; every cell getter below adds its view
			// to this one row.
			_tableRowData = new TableRow(CurrentActivity().getActivity());
			_tableRowData.setGravity(Gravity.CENTER_VERTICAL);
		}
		return _tableRowData;
	}

	public TextView NameControl() {
		if (_nameControl == null) {
			// Cells are appended to the row in the order the getters are first called, so that
			// call order sets the column order.
			_nameControl = UIUtils.addListTextItem(Row(), CurrentActivity(), Area().get_area_nm(), MetricsControl().widthPixels, 5);
			setLayoutParams(_nameControl);
		}
		return _nameControl;
	}

	public TextView LnFtControl() {
		if (_lnftControl == null) {
			_lnftControl = UIUtils.addListTextItem(Row(), CurrentActivity(), formatDimension(Area().get_area_ln_feet_tx()),
					MetricsControl().widthPixels, 5);
			setLayoutParams(_lnftControl);
		}
		return _lnftControl;
	}

	public TextView SqFtControl() {
		if (_sqFtControl == null) {
			_sqFtControl = UIUtils.addListTextItem(Row(), CurrentActivity(), formatDimension(Area().get_area_sq_feet_tx()),
					MetricsControl().widthPixels, 5);
			setLayoutParams(_sqFtControl);
		}
		return _sqFtControl;
	}

	public TextView CuFtControl() {
		if (_cuFtControl == null) {
			_cuFtControl = UIUtils.addListTextItem(Row(), CurrentActivity(), formatDimension(Area().get_area_cb_feet_tx()),
					MetricsControl().widthPixels, 5);
			setLayoutParams(_cuFtControl);
		}
		return _cuFtControl;
	}

	public CheckBox AreaControl() {
		if (_areaControl == null) {
			String allAreaNames = Area().get_chamberGuId();
			// Chamber names returned for this area's guid and chamber guid fill the warning below;
			// a null or empty result adds no warning cell.
			ArrayList<String> chambers = GenericDAO.getChamberNames(Area().get_guid_tx(), allAreaNames);
			_areaControl = UIUtils.addCheckBoxToList(Row(), CurrentActivity(), Area().FullAreaName(), "",
					MetricsControl().widthPixels, 5, true);
			setLayoutParams(_areaControl);

			_areaControl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					setParentControlVisibility(isChecked);
				}
			});
			
			if(chambers!=null && chambers.size()>0){
				TextView error=UIUtils.addListTextFirstItem(Row(), CurrentActivity(), "","", MetricsControl().widthPixels, 1);
				StringBuilder sb=new StringBuilder();
				for (String chamber : chambers) {
					sb.append(chamber);
					sb.append(",");
				}
				// Drops the trailing comma; the size check above guarantees at least one. For
				// example, chambers A and B give "A,B".
				sb.deleteCharAt(sb.length()-1);
				error.setText(Html.fromHtml( "<font color='red'> The same room can't be in different drying chambers. "+
						"  Room is already present in " +  sb.toString()+"</font>"));
			}

			// Runs only while _areaControl was still null, so the row is added to the child layout
			// once.
			UIUtils.addTableRow(ChildLayoutControl(), Row());
			Object area = (Object) Area();
			// The area is kept as the check box tag so code holding the box can read back its
			// DryArea.
			_areaControl.setTag(area);
		}
		return _areaControl;
	}

	/**
	 * The argument is not used. Visibility is recomputed from every sibling check box, so
	 * unchecking one box still shows the buttons while another stays checked.
	 */
	protected void setParentControlVisibility(boolean visible) {
		//default the button visibility to false, we are going to show them based on logic
		Parent().MoveRoomControl().setVisibility(View.GONE);
		Parent().RemoveRoomControl().setVisibility(View.GONE);

		// With one chamber only Remove appears; with two or more, Move appears as well.
		int count= Parent().Parent().ChamberInfo().size();
		//Move and delete buttons are only visible while at least one room check box is checked
		
		for (DCAreaViewModel area : Parent().ChamberAreas()) {
			if (area.AreaControl().isChecked()) {
				
				if (count > 1) { 
					Parent().MoveRoomControl().setVisibility(View.VISIBLE); //if more than 1 chamber exist then only display move button
				}
				Parent().RemoveRoomControl().setVisibility( View.VISIBLE);
				// One checked box is enough to decide, so the loop stops at the first one.
				break;
			}
		}

	}

	LinearLayout ChildLayoutControl() {
		if (_childLayout == null) {
			_childLayout = (LinearLayout) ContentView().findViewById(R.id.DcChildLayout);
		}
		return _childLayout;
	}

	public View ContentView() {
		if (_contentView == null) {
			// Assigned before the control calls below, because AreaControl reaches
			// ChildLayoutControl, which calls ContentView again; the cached view makes that inner
			// call return this same inflated view.
			_contentView = CurrentActivity().getLayoutInflater().inflate(R.layout.dcchamberchildrow, null);
			AreaControl();

			NameControl();
			LnFtControl();
			SqFtControl();
			CuFtControl();

		}
		return _contentView;

	}

	private String formatDimension(String inch) {

		try {
			// Every double quote ends up as a single quote, so 12"" becomes 12'' and 5" becomes
			// 5'. A null input throws inside the try, the trace is printed, and null is returned.
			inch = inch.replaceAll("\"\"", "''");
			inch = inch.replaceAll("\"", "'");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return inch;
	}

	private void setLayoutParams(View control) {
		// Zero width with weight 0.3 shares the row width by weight. CheckBox is a TextView
		// subclass, so every control passed here, the check box included, gets the 5 dp left
		// margin.
		TableRow.LayoutParams lp = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.3f);

		if (control instanceof TextView) {
			lp.leftMargin = Utils.convertDpeqvPix(CurrentActivity().getActivity(), 5);
		}

		control.setLayoutParams(lp);
	}
}

/*
 * Offers five ways to choose line items for one area and forwards the choice to the matching
 * screen. onCreate reads the areaId and parentType extras and sends the user to ReadingTabActivity
 * when no area is given. Otherwise initialize wires the four navigation buttons and fills the list
 * from the options array through IconicAdapter. A tapped row's position goes to handleEvent, which
 * starts the next screen and finishes this one.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.WorkGroupItems;
import com.fenrotix.mitigation.ui.SimpleListAdapter;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

public class ShowLineItemOption extends Activity {

	private String areaId;
	/**
	 * Starts empty but is overwritten in onCreate by the parentType extra, which Bundle.getString
	 * returns as null when the key is absent.
	 */
	private String _parentType = "";
	private Button _btnHome, _btnBack, _btnNext, _btnWkFlow;
	/**
	 * Targets for the back and next buttons; when either is null the click handler falls back to a
	 * fixed activity.
	 */
	private Class _prevClass, _nextClass;
	private SimpleListAdapter simpleListAdap;
	private ListView _lvOptions;
	private ArrayList<WorkGroupItems> _alWgItems;
	IconicAdapter adap = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lineitemoption);

        // If the intent carries no extras, getExtras returns null and the resulting exception is
        // printed and swallowed, leaving areaId null for the check below.
        try{
			this.setAreaId(this.getIntent().getExtras().getString("areaId"));
        } catch(Throwable t){
            t.printStackTrace();
        }

		try{
			_parentType=this.getIntent().getExtras().getString("parentType");
		}catch(Exception e){}

        // Without an area it redirects and returns before initialize, so no views, adapter or
        // listeners are set up in that case.
        if (StringUtil.isEmpty(this.getAreaId())) {
            Utils.changeActivity(ShowLineItemOption.this,ReadingTabActivity.class);
            return;
        }

		initialize();

	}

	private void setAreaId(String areaId1) {
		areaId = areaId1;
	}

	private String getAreaId() {
		return areaId;
	}

	/**
	 * Row labels in list order; index 0 to 4 here must match the positions handled in handleEvent
	 * and the icon cases in setIcon.
	 */
	String[] options = { "Worksheet", "Macro", "Category", "Search",
			"Saved Items" };

	private void initialize() {

		_lvOptions = (ListView) findViewById(R.id.lvLineItemOp);
		String[] lstValues = { "WorkSheet", "Saved Items" };

		_btnHome = (Button) this.findViewById(R.id.ButtonHome);
		_btnBack = (Button) this.findViewById(R.id.BtnBack);
		_btnNext = (Button) this.findViewById(R.id.Button04);
		_btnWkFlow = (Button) this.findViewById(R.id.BtnWFlow);

		_btnHome.setOnClickListener(Image_OnClick);
		_btnBack.setOnClickListener(Image_OnClick);
		_btnNext.setOnClickListener(Image_OnClick);
		_btnWkFlow.setOnClickListener(Image_OnClick);

		_lvOptions = (ListView) findViewById(R.id.lvLineItemOp);

		adap = new IconicAdapter();
		_lvOptions.setAdapter(adap);

		// The row position, not its label, decides the target, so reordering options changes which
		// screen each row opens.
		_lvOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int val,
					long id) {

                handleEvent(val);

			}
		});

	}

    /**
     * Positions 0 to 3 open LineItemsActivity with itemType Worksheet, Macro, Category or Search,
     * and 4 opens SaveLineItemsActivity with only the areaId; any other position does nothing.
     */
    private void handleEvent(int val){
        Intent i=null;
        switch (val) {
            case 0: {

                i = new Intent(this, LineItemsActivity.class);
                i.putExtra("itemType", "Worksheet");
                i.putExtra("itemType", "Worksheet");
                i.putExtra("parentType", _parentType);
                i.putExtra("areaId", getAreaId());
                startActivity(i);
                finish();
            }
            break;

            case 1: {

                i = new Intent(this, LineItemsActivity.class);
                i.putExtra("itemType", "Macro");
                i.putExtra("areaId", getAreaId());
                i.putExtra("parentType", _parentType);
                startActivity(i);
                finish();
            }
            break;

            case 2: {

                i = new Intent(this, LineItemsActivity.class);
                i.putExtra("itemType", "Category");
                i.putExtra("areaId", getAreaId());
                i.putExtra("parentType", _parentType);
                startActivity(i);
                finish();
            }
            break;

            case 3: {

                // Unlike positions 0 to 2, the Search branch sends no parentType extra.
                i = new Intent(this, LineItemsActivity.class);
                i.putExtra("itemType", "Search");
                i.putExtra("areaId", getAreaId());
                startActivity(i);
                finish();
            }
            break;

            case 4: {

                i = new Intent(this, SaveLineItemsActivity.class);
                i.putExtra("areaId", getAreaId());
                startActivity(i);
                finish();
            }
            break;
        }
    }

	/**
	 * Draws each entry of options as a row with a black label; a new row is inflated on every call
	 * rather than reusing convertView.
	 */
	class IconicAdapter extends ArrayAdapter {

		IconicAdapter() {
			super(ShowLineItemOption.this, R.layout.row, options);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View row = inflater.inflate(R.layout.row, parent, false);
			TextView label = (TextView) row.findViewById(R.id.label);
			label.setText(options[position]);
			label.setTextColor(Color.BLACK);

			ImageView icon = (ImageView) row.findViewById(R.id.icon);
        	// The icon is hidden before setIcon assigns its image, so the drawable is set but not
        	// shown.
        	icon.setVisibility(View.GONE);
			setIcon(icon, position);

			return (row);
		}

		/**
		 * Picks a drawable by row index; indexes outside 0 to 8 leave the ImageView unchanged.
		 */
		private void setIcon(ImageView icon, int index) {
			switch (index) {
            case 0:
                icon.setImageResource(R.drawable.portfolio);
                break;
            case 1:
                icon.setImageResource(R.drawable.loupe);
                break;
            case 2:
                icon.setImageResource(R.drawable.clouddownload);
                break;
            case 3:
                icon.setImageResource(R.drawable.docs);
                break;
            case 4:
                icon.setImageResource(R.drawable.actionred);
                break;
            case 5:
                icon.setImageResource(R.drawable.help1);
                break;
            case 6:
                icon.setImageResource(R.drawable.exit1);
                break;
            case 7:
                icon.setImageResource(R.drawable.upload);
                break;
            case 8:
                icon.setImageResource(R.drawable.exit);
                break;
			}
		}
	}

	enum operation {
        WORKSHEET, MACRO, SAVEDITEMS
	}

	/**
	 * Normalizes itemType by trimming, passing it through StringUtil.removeMidSpaces and
	 * upper-casing, then resolves it with valueOf, which throws IllegalArgumentException when the
	 * result matches none of the three constants. SAVEDITEMS opens SaveLineItemsActivity with the
	 * area only; the others open LineItemsActivity with the original itemType.
	 */
	protected void switchToNextActivity(String itemType) {
		Intent i = null;

		operation op = operation.valueOf(StringUtil.removeMidSpaces(itemType
				.trim()).toUpperCase());

		switch (op) {

		case SAVEDITEMS:
			i = new Intent(this, SaveLineItemsActivity.class);
			i.putExtra("areaId", getAreaId());
			startActivity(i);
			finish();
			break;
		default:
			i = new Intent(this, LineItemsActivity.class);
			i.putExtra("itemType", itemType);
			i.putExtra("areaId", getAreaId());
			startActivity(i);
			finish();
			break;

		}

	}

	/**
	 * Tells the buttons apart by reference comparison with the fields set in initialize; each
	 * branch returns after acting, and any other view is ignored.
	 */
	private View.OnClickListener Image_OnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == _btnHome) {
				Utils.changeActivity(ShowLineItemOption.this,
						HomeDrawerActivity.class);
				return;
			}
			if (v == _btnBack) {
				if (_prevClass == null) {
                    Utils.changeActivity(ShowLineItemOption.this,ReadingTabActivity.class);
				}else {
                    Utils.changeActivity(ShowLineItemOption.this,_prevClass);
                }
				return;
			}
			if (v == _btnNext) {
				if (_nextClass == null)
					Utils.changeActivity(ShowLineItemOption.this,
							PicCategorySelectActivity.class);
				else {
                    Utils.changeActivity(ShowLineItemOption.this,_nextClass);
                }
				return;
			}
			if (v == _btnWkFlow) {
				WorkflowDialog dialog = new WorkflowDialog(
						ShowLineItemOption.this);
				dialog.show();
				return;
			}
		}
	};

	/**
	 * Back goes to LineItemsAreaSelectActivity and is consumed; other keys get the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}
	private void goBack() {
        Utils.changeActivity(this,LineItemsAreaSelectActivity.class);
	}

}

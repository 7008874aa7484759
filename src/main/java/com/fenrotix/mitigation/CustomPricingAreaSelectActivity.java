/*
 * Shows the current loss's levels and areas as one indented list and hands the chosen entry to
 * CustomPricingModi. onCreate reads the category and quote extras, wires the workflow buttons, and
 * flattens the data into aArea: an External entry for the loss itself, then each level followed by
 * its areas. onResume builds the adapter and click handler from aArea, so list positions and aArea
 * indexes must stay aligned. When the incoming CHANGEORDER extra is false, the screen skips the
 * choice and forwards straight to CustomPricingModi.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryLevel;
import com.fenrotix.mitigation.beans.WorkGroupItems;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;

import java.util.ArrayList;

public class CustomPricingAreaSelectActivity extends Activity
{
	private ArrayList<WorkGroupItems> _alWgItems;

	private Button _btnHome;

	private Button _btnWkFlow;

	private ImageButton _btnTrip;

	private Button _btnGo;

	private Button _btnWfBack;

	private TextView tvHeader;

	/**
	 * Go and Back targets; when null, Image_OnClick falls back to PicCategorySelectActivity and
	 * ReadingTabActivity.
	 */
	private Class _nextClass;

	private Class _prevClass;

	IconicAdapter ic;
	ArrayList<DryLevel> aLevel = null;
	/**
	 * Flattened tree in display order. Each entry's levelNum (0 loss, 1 level, 2 area) drives
	 * indentation, row colour and the parentType sent on click, and its index equals the list row
	 * position.
	 */
	ArrayList<DryArea> aArea = new ArrayList();

	ListView lvArea = null;
	ArrayList<String> listData = new ArrayList<String>();
    private boolean _changeOrder;
    private String _categoryId;
    private String _categoryName;
	private String _areaId;
	private int _storeVersion;
	private boolean _hasQuote;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

        // getIntentValues below overwrites this from the CHANGEORDER extra, and a missing extra
        // reads as false there, which triggers the forward at the end of onCreate.
        _changeOrder=true;
		setContentView(R.layout.equipmentcategoryselect);
		tvHeader = (TextView) findViewById(R.id.tv1);
		tvHeader.setText("Select an area");
		// getIntentValues calls getExtras() with no null check, so this screen must be started
		// with extras.
		getIntentValues();
		// A failure while wiring buttons is printed and swallowed so the list still loads; buttons
		// not yet reached then have no listener.
		try
		{
			initialize();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}


		aLevel = GenericDAO.getDryLevels(CachedInfo._lossId,"1");
		// The first row stands for the whole loss: it carries the loss id and level 0, so clicking
		// it sends parentType LOSS.
		DryArea dArea = new DryArea();
		dArea.set_guid_tx(CachedInfo._lossId);
		dArea.set_area_nm("External");
		dArea.setLevelNum(0);
		aArea.add(dArea);

		if (aLevel != null && aLevel.size() > 0) {
			for (DryLevel l : aLevel) {

				// Each level row is followed directly by its own areas; levels A (areas a1, a2)
				// and B give External, A, a1, a2, B.
				DryArea d = new DryArea();
				d.set_guid_tx(l.get_guid_tx());
				d.set_area_nm(l.get_level_nm());
				d.setLevelNum(1);
				aArea.add(d);


				ArrayList<DryArea> a = GenericDAO.getDryAreasForMM(l.get_guid_tx());

				for (DryArea list : a) {
					// Areas are forced to level 2 here, so they indent furthest and map to
					// parentType AREA.
					list.setLevelNum(2);
					aArea.add(list);
				}
			}
		}

		lvArea = (ListView) findViewById(R.id.listView1);
        // With no change order the area choice is skipped: only the category, quote and version
        // extras go to CustomPricingModi, with no areaId, and this screen closes.
        if (!_changeOrder) {
            Intent refreshIntent = new Intent(this, CustomPricingModi.class);
            refreshIntent.putExtra("CATEGORYID", _categoryId);
            refreshIntent.putExtra("CATEGORYDESC", _categoryName);
            refreshIntent.putExtra("HASQUOTE",_hasQuote);
            refreshIntent.putExtra("STOREVERSION",_storeVersion);
            refreshIntent.putExtra("CHANGEORDER", _changeOrder);
            startActivity(refreshIntent);
            this.finish();
        }

	}

	/**
	 * Missing booleans read as false and the missing int as 0.
	 */
	private void getIntentValues() {
        _categoryId =getIntent().getExtras().getString("CATEGORYID");
        _categoryName =getIntent().getExtras().getString("CATEGORYDESC");
        _changeOrder=getIntent().getExtras().getBoolean("CHANGEORDER");
		_hasQuote=getIntent().getExtras().getBoolean("HASQUOTE");
		_storeVersion=getIntent().getExtras().getInt("STOREVERSION");
    }

    /**
     * Labels come from _data, but background, indentation and icon are looked up in aArea by the
     * same position, so both must hold the same entries in the same order.
     */
    class IconicAdapter extends ArrayAdapter
	{
		String _data[];
		IconicAdapter(String[] data)
		{
			super(CustomPricingAreaSelectActivity.this, R.layout.row1, data);
			_data = data;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			LayoutInflater inflater = getLayoutInflater();
			// Every call inflates a new row, so the translucent background set below never carries
			// over to another position.
			View row = inflater.inflate(R.layout.row1, parent, false);

			TextView label = (TextView) row.findViewById(R.id.label);

		 	LinearLayout layout=(LinearLayout) row.findViewById(R.id.lnrRowData);

		// Only level rows get the translucent background, setting them apart from the areas listed
		// under them.
		if (aArea.get(position).getLevelNum()==1) layout.setBackgroundColor(CustomPricingAreaSelectActivity.this.getResources( ).getColor(R.color.translucent));

			String areaId=aArea.get(position).get_guid_tx();

			setLabelText(position, label);

			ImageView icon = (ImageView) row.findViewById(R.id.icon);

			setIcon(icon, position, areaId);

			icon.setVisibility(View.VISIBLE);

			return (row);

		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Names are copied in aArea order so adapter positions match the aArea indexes used by
		// getView and the click handler.
		String _data[]=new String[aArea.size()];
		 int k=0;

		for (DryArea l : aArea) {

			_data[k]=l.get_area_nm();
		k++;
		};

		// The adapter and listener are rebuilt on every resume from the aArea list built once in
		// onCreate.
		ic = new IconicAdapter(_data);

		try
		{
			lvArea.setAdapter(ic);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		lvArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View selectedView, int x, long y) {

                Intent refreshIntent = new Intent(CustomPricingAreaSelectActivity.this, CustomPricingModi.class);
				refreshIntent.putExtra("STOREVERSION",_storeVersion);
				refreshIntent.putExtra("areaId",aArea.get(x).get_guid_tx());
				// levelNum indexes this array: 0 gives LOSS, 1 LEVEL, 2 AREA; any other value
				// throws ArrayIndexOutOfBoundsException.
				refreshIntent.putExtra("parentType", new String[] {"LOSS", "LEVEL", "AREA"}[aArea.get(x).getLevelNum()]);
                refreshIntent.putExtra("CATEGORYID",_categoryId);
				refreshIntent.putExtra("CATEGORYDESC",_categoryName);
                refreshIntent.putExtra("HASQUOTE",_hasQuote);
                startActivity(refreshIntent);
                // Finishing removes this screen from the back stack, so returning from
                // CustomPricingModi does not land here.
                CustomPricingAreaSelectActivity.this.finish();
			}
		});

	}

	private String getAreaId() {
		return _areaId;
	}

	protected void setAreaId(String areaId) {
		_areaId = areaId;
	}

	private void initialize()
	{

		_btnHome = (Button) findViewById(R.id.ButtonHome);
		_btnWkFlow = (Button) findViewById(R.id.Button01);
		_btnTrip = (ImageButton) findViewById(R.id.imageButton16);
		_btnWfBack = (Button) findViewById(R.id.ButtonBack);


		_btnHome.setOnClickListener(Image_OnClick);
		_btnTrip.setOnClickListener(Image_OnClick);
		_btnWkFlow.setOnClickListener(Image_OnClick);
		_btnWfBack.setOnClickListener(Image_OnClick);

		_btnGo = (Button) findViewById(R.id.Button04);
		_btnGo.setOnClickListener(Image_OnClick);

	}

	private View.OnClickListener Image_OnClick = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// Views are matched by identity against the buttons stored in initialize, so only
			// those five buttons act.
			if (v == _btnHome)
			{
				Utils.changeActivity2(CustomPricingAreaSelectActivity.this, HomeDrawerActivity.class);
			}
			else if (v == _btnWkFlow)
			{
				new WorkflowDialog(CustomPricingAreaSelectActivity.this).show();
			}
			else if (v == _btnTrip)
			{
				Utils.changeActivity2(CustomPricingAreaSelectActivity.this, TripSelectActivity.class);
			} else if (v == _btnGo) {
				if (_nextClass == null) {
					Utils.changeActivity(CustomPricingAreaSelectActivity.this, PicCategorySelectActivity.class);
				} else {
					Utils.changeActivity(CustomPricingAreaSelectActivity.this, _nextClass);
				}
			} else if (v == _btnWfBack) {
				if (_prevClass == null) {
					Utils.changeActivity(CustomPricingAreaSelectActivity.this, ReadingTabActivity.class);
				} else {
					Utils.changeActivity(CustomPricingAreaSelectActivity.this, _prevClass);
				}
			}

		}
	};

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		if ((keyCode == KeyEvent.KEYCODE_BACK))
		{
			goBack();
		}

		// Returning true for every key consumes all key presses, not just Back, so the default
		// Back handling never runs.
		return true;
	}

	private void goBack()
	{
		// Pops the previous workflow screen off the shared CachedInfo stack, removing it, and
		// opens a new instance of its class; a null stack, an empty stack or a null entry all fall
		// back to LossListActivity.
		if (CachedInfo._prevWkFlowActivityStack != null)
		{
			if (!CachedInfo._prevWkFlowActivityStack.isEmpty())
			{
				Activity a = CachedInfo._prevWkFlowActivityStack.pop();
				if (a != null)
				{
					Utils.changeActivity(CustomPricingAreaSelectActivity.this, a.getClass());
				}
				else
				{
					Utils.changeActivity(CustomPricingAreaSelectActivity.this, LossListActivity.class);
				}
			}
			else
			{
				Utils.changeActivity(CustomPricingAreaSelectActivity.this, LossListActivity.class);
			}
		}
		else
		{
			Utils.changeActivity(CustomPricingAreaSelectActivity.this, LossListActivity.class);
		}
	}

	private void setLabelText(int pos, TextView v) {

		DryArea l = aArea.get(pos);

		// Indents by level: none for External, three spaces for levels, eight for areas, so an
		// area named Kitchen shows as eight spaces then Kitchen.
		String prefix="";
		int z = l.getLevelNum();
		if (z==1) {
			prefix="   ";

		}
		if (z==2) {
			prefix="        ";

		}

		v.setText(prefix+aArea.get(pos).get_area_nm());
	}

	private void setIcon( ImageView iv,int pos,String aId){

		// Green when the DAO returns any non-null result for this id, even an empty one, and
		// yellow when it returns null; the lookup runs for every row drawn.
		if (GenericDAO.getPricingSavedItemsForAdapter(aId)!=null) {
			iv.setImageResource(R.drawable.tripgreen);

		} else {
			iv.setImageResource(R.drawable.tripyellow);

		}
	}



}

/*
 * Shows a grid of download categories, each row with an icon, a label and a checkbox, and keeps
 * each row's selection in flagArr as 1 or 0. The adapter writes flagArr from its checkbox
 * listeners. checkedConfirm reads flagArr to tell whether anything is selected, and
 * setAllCheckBoxState writes every flag and updates the visible rows. A DownloadEventHandler built
 * on this fragment is attached to the select-all box and to the download and cancel buttons, both
 * when the view is created and on each resume. A video button is shown only when a link for
 * "MOD_DOWNLOAD" was found.
 */
package com.fenrotix.mitigation;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.ui.event.DownloadEventHandler;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

public class DownloadActivity extends Fragment {

    /**
     * Sizes flagArr (18 entries) and _boxes (17 slots); the grid shows _items.length = 17 rows, so
     * adapter positions 0 to 16 always index inside flagArr.
     */
    private static final int MAX_ITEM_COUNT = 18;
    private GridView _gridView;
    public CheckBox _chkSelAll;
    public Button _btnDownload;
    private Button _btnCancel;
    /**
     * Holds separate checkboxes from the downloadmenu layout, filled by initializeControls and
     * toggled together by selectAll.
     */
    public CheckBox[] _boxes = new CheckBox[MAX_ITEM_COUNT - 1];

    /**
     * Labels by grid position; _drawables is read with the same index, so both arrays must keep
     * the same order and length.
     */
    private String[] _items = {"Work Authorization Forms", "Wall Materials", "Price List", "Dehumidifiers",
            "Equipment", "Loss Adjustment List", "Insurance Companies", "Worksheet Items", "Master List",
            "Franchise", "Note Macro", "Smart Form", "Rules", "Macro items", "Asset MasterList",
            "Update Profile", "Update Patch"};

    private int[] _drawables = new int[]{R.drawable.dlworkauthorization, R.drawable.dlwallmaterial,
            R.drawable.dlpricelist, R.drawable.dldehues, R.drawable.dlequipment,
            R.drawable.dllossadjustment, R.drawable.dlinsurencecompanies, R.drawable.dlworksheet,
            R.drawable.list, R.drawable.dlfranchises, R.drawable.dlnotemacro, R.drawable.dlsmartforms,
            R.drawable.dlrulestatus, R.drawable.dlmacronote, R.drawable.dlassetmasterlist, R.drawable.user1, R.drawable.downloadpatches1};

    View rootView;
    /**
     * Per-position selection, 1 for selected and 0 otherwise, written by the adapter's listeners
     * and setAllCheckBoxState and read by checkedConfirm.
     */
    public byte[] flagArr = new byte[MAX_ITEM_COUNT];
    private  boolean _isCalledFromActivity = false;

    private String _videoUrl ;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _isCalledFromActivity = false;
        rootView = inflater.inflate(R.layout.downloadmenu, container, false);
        _gridView = (GridView) rootView.findViewById(R.id.gridDownMenu);
        // Clears every selection each time the view is built, so a recreated grid starts with all
        // boxes unchecked.
        for (int i = 0; i < MAX_ITEM_COUNT; i++)
            flagArr[i] = 0;
        _gridView.setAdapter(new ImageAdapter(getActivity()));
        // A failed lookup is ignored and _videoUrl keeps its prior value, null on first creation,
        // which keeps the video button hidden.
        try {
            _videoUrl = GenericDAO.getVideoLink("MOD_DOWNLOAD");
        } catch (Exception e) {
        }
        // Runs after inflation and the video link lookup, since it finds views in rootView and
        // reads _videoUrl to decide visibility.
        initializeControls();
        // Needs the controls found by initializeControls; calling it earlier would hit null
        // fields.
        setDownloadHandler();
        setDefaultSelection();
        UIUtils.setActivityBackground(getActivity());
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume binds a new DownloadEventHandler to the select-all box and both buttons,
        // replacing the earlier listeners.
        setDownloadHandler();
        setDefaultSelection();
    }

    public void setDownloadHandler() {
        DownloadEventHandler handler = new DownloadEventHandler(this);
        _chkSelAll.setOnCheckedChangeListener(handler);
        this._btnDownload.setOnClickListener(handler);
        this._btnCancel.setOnClickListener(handler);
    }

    private void initializeControls() {
        _chkSelAll = (CheckBox) rootView.findViewById(R.id.CheckBoxSelAll);
        _btnDownload = (Button) rootView.findViewById(R.id.ButtonDownload);
        _btnCancel = (Button) rootView.findViewById(R.id.ButtonCancel);
        _boxes[0] = (CheckBox) rootView.findViewById(R.id.ToggleButtonWOTemplate);
        _boxes[1] = (CheckBox) rootView.findViewById(R.id.ToggleButtonWallMat);
        _boxes[2] = (CheckBox) rootView.findViewById(R.id.ToggleButtonPriceList);
        _boxes[3] = (CheckBox) rootView.findViewById(R.id.ToggleButtonDehumidifiers);
        _boxes[4] = (CheckBox) rootView.findViewById(R.id.ToggleButtonLossAdjustments);
        _boxes[5] = (CheckBox) rootView.findViewById(R.id.ToggleButtonInsCompany);
        _boxes[6] = (CheckBox) rootView.findViewById(R.id.ToggleButtonWorksheet);
        _boxes[7] = (CheckBox) rootView.findViewById(R.id.ToggleMasterType);
        _boxes[8] = (CheckBox) rootView.findViewById(R.id.CbFran);
        _boxes[9] = (CheckBox) rootView.findViewById(R.id.CbNoteMacro);
        _boxes[10] = (CheckBox) rootView.findViewById(R.id.CbSmartForm);
        _boxes[11] = (CheckBox) rootView.findViewById(R.id.CbEquipments);
        _boxes[12] = (CheckBox) rootView.findViewById(R.id.CbRules);
        _boxes[13] = (CheckBox) rootView.findViewById(R.id.CheckBoxMacroItems);
        _boxes[14] = (CheckBox) rootView.findViewById(R.id.CbAssetMaster);
        _boxes[15] = (CheckBox) rootView.findViewById(R.id.CbAssetMaster);

        btnVideo = (ImageButton) rootView.findViewById(R.id.BtnVideo);
        btnVideo.setVisibility(View.GONE);

        btnVideo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startVideo();
            }
        });

        if (StringUtil.isEmpty(this._videoUrl)) {
            btnVideo.setVisibility(View.GONE);
        } else {
            btnVideo.setVisibility(View.VISIBLE);
        }
    }

    private void startVideo() {
        Utils.startVideViewer(getActivity(), this._videoUrl);
    }

    public void selectAll(boolean checked) {
        for (CheckBox box : this._boxes) {
            // not every slot of _boxes is bound to a view
            if (box != null) {
                box.setChecked(checked);
            }
        }
    }

    /**
     * Scans flagArr and stops at the first 1; with only flagArr[3] set it returns true at i = 3,
     * and with all zeros it returns false.
     */
    public boolean checkedConfirm() {
        boolean flag = false;
        for (int i = 0; i < MAX_ITEM_COUNT; i++) {
            if (flagArr[i] == 1) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    // Adapter class
    public class ImageAdapter extends BaseAdapter {
        private Context mContext;

        public ImageAdapter(Context c) {
            mContext = c;
        }

        /**
         * Returns 17 with the shown labels, or 0 if _items is null.
         */
        public int getCount() {
            return _items == null ? 0 : _items.length;

        }

        /**
         * getView reads _items, _drawables and flagArr directly by position, so these return fixed
         * values.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Reuses a recycled row when the grid offers one, so every part of the row below must
            // be reset for the new position.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.customgridview, null);
            }
            ImageView imageView = (ImageView) convertView.findViewById(R.id.imageViewClose);
            // A row with a null label keeps whatever background its recycled view already had.
            if (_items[position] != null)
                imageView.setBackgroundResource(_drawables[position]);

            LinearLayout l1 = (LinearLayout) convertView.findViewById(R.id.LnParent);
            final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
            // Tapping anywhere on the row toggles the checkbox, and that change reaches the
            // listener below, which updates flagArr.
            l1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                    } else
                        checkBox.setChecked(true);

                }
            });
            final TextView textView = (TextView) convertView.findViewById(R.id.tvItems);
            textView.setText(_items[position]);
            // Show this position's stored state without writing to another position's flag.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(flagArr[position] == 1);
            // The listener captures this position, so a toggle made by hand, by the row click or
            // by setAllCheckBoxState writes only that position's flag.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        flagArr[position] = 1;
                    } else
                        flagArr[position] = 0;
                }
            });

            return convertView;
        }
    }

    /**
     * getChildAt returns only views currently attached to the grid. Every flag is updated, and
     * item position i maps to child index i minus the first visible position.
     */
    public void setAllCheckBoxState(boolean _state) {
        if (this._gridView != null) {
            int count = this._gridView.getAdapter().getCount();
            int first = this._gridView.getFirstVisiblePosition();
            for (int i = 0; i < count; i++) {
                if (_state)
                    flagArr[i] = 1;
                else
                    flagArr[i] = 0;
                // With first = 6, position 8 maps to child 2, while position 3 gives index -3 and
                // getChildAt returns null, so only its flag changes; the row reads that flag in
                // getView once scrolled into view.
                LinearLayout l1 = (LinearLayout) this._gridView.getChildAt(i - first);
                if (l1 == null)
                    continue;
                CheckBox checkBox = (CheckBox) l1.findViewById(R.id.checkBox1);
                // Setting the box also fires the adapter's listener, which writes the same value
                // into flagArr[i] again.
                checkBox.setChecked(_state);
            }
        }
    }

    private void setDefaultSelection() {
    }

    /**
     * Bound and shown or hidden in initializeControls; when tapped it opens _videoUrl through
     * startVideo.
     */
    private ImageButton btnVideo;
}

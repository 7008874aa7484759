package com.fenrotix.mitigation.popupwindow;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.GridReadingFragment;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.SelectableListAdapter;
import com.fenrotix.mitigation.StateListItem;
import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.util.UIUtils;

import java.util.ArrayList;

/**
 * Shows a focusable popup listing dry areas as "Name( ParentName )", with the current area marked
 * through SelectableListAdapter and the list scrolled to the last position. Tapping a row may pass
 * the row's title and index to the GridReadingFragment, then closes the popup. The popup height
 * depends on the number of areas.
 */
public class ChangeAreaPopup extends PopupWindow implements View.OnClickListener {

    private ArrayList<DryArea> mDryArea;
    private ListView lvAreas;
    private SelectableListAdapter _sla;
    private String mSelAreaId;
    private StateListItem[] _sil;
    private Fragment mFragment;
    private Fragment mParent;
    private View popuplayout;
    private int _lastPosition;

    public ChangeAreaPopup(Fragment frag, Fragment parent, View anchorView, ArrayList<DryArea> areaList, String areaId, int lastPosition) {
        // The anchor view is passed as the initial content view and is replaced by setContentView
        // below; the final true makes the popup focusable.
        super(anchorView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        _lastPosition=lastPosition;
        // The frag argument is stored as mParent and the parent argument as mFragment; mParent
        // supplies the layout inflater and activity, and mFragment must be a GridReadingFragment
        // for clicks to work.
        mParent = frag;
        mFragment = parent;
        mDryArea = areaList;
        mSelAreaId = areaId;
        popuplayout = frag.getLayoutInflater().inflate(R.layout.popup_changearea, null);
        popuplayout.setBackgroundColor(Color.parseColor("#ACCAEB"));
        setContentView(popuplayout);
        // This must run after popuplayout is inflated, because it looks up the list view inside
        // it.
        initialize();
        setOutsideTouchable(true);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        // Up to five areas wrap their content; with six or more, the height is capped at 300dp
        // converted to pixels, and the list scrolls.
        if (mDryArea.size() <= 5) setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        else setHeight(UIUtils.getConvertDpToPx(mParent.getActivity(), 300));
    }

    @Override
    public void onClick(View v) {
    }

    private void initialize() {
        lvAreas = (ListView) popuplayout.findViewById(R.id.lvchangearea);
        // The array is sized to the area list and filled in the same order, so list position i
        // maps to mDryArea entry i.
        _sil = new StateListItem[mDryArea.size()];
        int i = 0;
        for (DryArea area : mDryArea) {
            _sil[i] = new StateListItem(area.Name() + "( " + area.ParentName() + " )", area.Id());
            i++;
        }
        _sla = new SelectableListAdapter(mParent, _sil, mSelAreaId, 1);
        lvAreas.setAdapter(_sla);
        lvAreas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                GridReadingFragment gr = (GridReadingFragment) mFragment;
                // Choosing the row already recorded as the fragment's last position changes
                // nothing, but the popup is dismissed in either case.
                if (i != gr.getLastPosition()) gr.setRoomName(_sil[i].itemTitle,i);
                dismiss();
            }
        });

        // setSelection already places the list; any failure from the smooth scroll is ignored, so
        // the popup still opens.
        lvAreas.setSelection(_lastPosition);
        try {
            lvAreas.smoothScrollToPosition(_lastPosition);
        } catch (Throwable t) {
        }
    }

}

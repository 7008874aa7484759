/*
 * Shows one image per bitmap in a grid and, when a shown image is tapped, looks up the picture
 * record at the same index to check its path. The grid size comes from the bitmap list, and the
 * picture list is read by the same position, so the two lists must line up index by index. A
 * record with no path produces a message instead of further work.
 */
package com.fenrotix.mitigation.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.beans.LossPictures;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

public class CustomGridViewAdapter extends BaseAdapter {

    private ArrayList<LossPictures> _alPics;
    private Context mContext;
    private ArrayList<Bitmap> _alBitMap;
    private Activity _activity;

    public CustomGridViewAdapter(Context c, ArrayList<LossPictures> alPics, ArrayList<Bitmap> alBitMap) {
        mContext = c;
        // The context is cast to Activity here, so passing any other kind of Context throws
        // ClassCastException at construction.
        _activity = (Activity) mContext;
        _alPics = alPics;
        _alBitMap = alBitMap;
    }

    public int getCount() {
        // A null bitmap list gives an empty grid; the picture list plays no part in the count.
        return _alBitMap == null ? 0 : _alBitMap.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.gridviewgalleryitem, null);
        }
        ImageView iv = (ImageView) convertView.findViewById(R.id.imgItems);
        // A recycled convertView still carries the previous position's image and listener, so a
        // null slot clears both rather than leaving stale content clickable.
        if (_alBitMap.get(position) != null) {
            iv.setImageBitmap(_alBitMap.get(position));
            iv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Any error from the lookup, including an index past the end of the picture
                    // list, is printed and swallowed, so the tap does nothing.
                    try {
                        editSelectedPicture(_alPics.get(position), position);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            });
        } else {
            iv.setImageBitmap(null);
            iv.setOnClickListener(null);
        }
        return convertView;
    }

    private void editSelectedPicture(LossPictures lp, int index) {
        String picPath = "";
        if (lp != null) {
            picPath = lp.get_picPath();
            lp.get_notes();
        }

        // Both a null record and a record with an empty path end here, with the message shown and
        // nothing further done.
        if (StringUtil.isEmpty(picPath)) {
            Utils.showSuccessMessage(_activity, "Selected picture path not found!");
            return;
        }

        Utils.isVideoFile(picPath);
    }
}

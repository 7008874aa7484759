/*
 * Backs a grid of image thumbnails where each cell shows a bitmap, the file's size on disk and,
 * optionally, a check box. Selection state lives in a boolean array that runs parallel to the path
 * and bitmap arrays. The caller's shared list holds one detached CheckBox per selected image,
 * tagged with its path. Clicking a cell's box flips its array entry, adds or removes the matching
 * tagged box in that list, and reports the new list size to the hosting CustomGalleryActivity.
 */
package com.fenrotix.mitigation.ui.multiimage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.util.Utils;

import java.io.File;
import java.util.ArrayList;

public class ImageGridView extends ArrayAdapter<String> {

    private final static int BYTES = 1024;
    /**
     * KB works out to 1024*1024 and MB to 1024*1024*1024. getFormmatedFileLength uses them as the
     * upper bounds of its KB and MB bands and as divisors.
     */
    private final static int KB = BYTES*BYTES;
    private final static int MB = KB*BYTES;
    private final static long GB = MB*BYTES;
    private final String folderName = "";
    private final Activity _activity;
    private final int resLayoutId;
    private final String[] path;
    private final Bitmap[] bmpImages;
    private final ArrayList<ViewHolder> alHolders = new ArrayList<ViewHolder>();
    private CustomGalleryActivity custCalActivity;
    /**
     * Indexed by grid position and sized from bmpImages. Path and bmpImages must have the same
     * length, because getView reads all three at the same position.
     */
    private boolean[] thumbnailsselection;
    private boolean selectionChanged = false;
    /**
     * Owned by the caller and changed in place by the click listener, so the caller sees every add
     * and remove.
     */
    private ArrayList<CheckBox> selectedChkBox;
    private boolean showCheckBox = false;
    private boolean thumbNailSet = false;

    /**
     * The activity is cast to CustomGalleryActivity, so passing any other Activity throws
     * ClassCastException here. Every position starts unselected.
     */
    public ImageGridView(final Activity activity, final int resLayoutId,
                         final String[] path, final Bitmap[] bmpImages,final boolean selectionChanged) {
        super(activity, resLayoutId, path);
        this._activity = activity;
        this.resLayoutId = resLayoutId;
        this.path = path;
        this.bmpImages = bmpImages;
        this.thumbnailsselection = new boolean[bmpImages.length];
        this.custCalActivity = (CustomGalleryActivity) activity;
    }

    //for edit function
    public ImageGridView(final Activity activity, final int resLayoutId, final String[] path
            , final Bitmap[] bmpImages,ArrayList<CheckBox> selectedChkBox, boolean showCheckBox,final boolean selectionChanged) {

        this(activity,resLayoutId,path,bmpImages,selectionChanged);
        this.selectedChkBox = selectedChkBox;
        this.showCheckBox = showCheckBox;
        this.selectionChanged = selectionChanged;
        this.thumbnailsselection = new boolean[bmpImages.length];
        this.custCalActivity = (CustomGalleryActivity) activity;

        // With no list passed in, every thumbnail starts unchecked.
        if(selectedChkBox!=null){
            //mark image selection index in grid
            for(int indx:getPathIndices(path,selectedChkBox)){
                // A stored path that matches no grid path adds no index, so nothing is marked for
                // it.
                thumbnailsselection[indx] = true;
            }
        }
    }

    @Override
    public View getView(final int position, final View convertView,
                        final ViewGroup parent) {
        final ViewHolder holder;
        View row = convertView;

        if (row == null) {

            holder = new ViewHolder();

            final LayoutInflater inflater = _activity.getLayoutInflater();
            row = inflater.inflate(R.layout.imageviewadapterview, null);

            holder.imageview = (ImageView) row.findViewById(R.id.imageView1);
            holder.checkbox = (CheckBox) row.findViewById(R.id.checkBox1);
            holder.tvFileName = (TextView) row.findViewById(R.id.textView12);

            row.setTag(holder);

        } else {
            holder = (ViewHolder) row.getTag();
        }

        // The visibility is set on every bind because a recycled row keeps whatever visibility it
        // had for its earlier position.
        if(!showCheckBox)
        {
            holder.checkbox.setVisibility(View.GONE);
        }else{
            holder.checkbox.setVisibility(View.VISIBLE);
        }

        // Storing the position as the view id lets the listener find its selection entry through
        // v.getId(). It is rewritten on each bind because rows are reused.
        holder.checkbox.setId(position);
		holder.imageview.setId(position);
		//this property is being used for removing
        //image path using file name later. tag=image path
        holder.checkbox.setTag(path[position]);
        holder.checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final int id = v.getId();

                // The entry toggles, so a box that was checked is unchecked and its tagged box is
                // dropped from the shared list.
                if (thumbnailsselection[id]) {
                    thumbnailsselection[id] = false;
                    // Each selected image is kept as a box of its own tagged with its path, so
                    // it is found by that tag.
                    int index = getImagePathIndex(path[position]);
                    // At -1 no stored box matches this path, so the list is left as it is and only
                    // the count is reported.
                    if (index > -1) {
                        selectedChkBox.remove(index);
                    }
                    custCalActivity.notifyCountChange(selectedChkBox.size());
                } else {
                    thumbnailsselection[id] = true;
                    // This box is never shown; only its path tag and checked state carry the
                    // selection back to the caller.
                    final CheckBox selChk = new CheckBox(_activity);
                    selChk.setTag(path[position]);
                    selChk.setChecked(true);
                    selectedChkBox.add(selChk);
                    custCalActivity.notifyCountChange(selectedChkBox.size());
                }
            }
        });


        holder.imageview.setImageBitmap(bmpImages[position]);
        // Restores the check state from the array, since a recycled row still shows the state of
        // the position it last displayed.
        holder.checkbox.setChecked(thumbnailsselection[position]);
        //show file size
        File file = new File(path[position]);
        // The size label is set when the file exists and cleared otherwise.
        if(file.exists()){
            holder.tvFileName.setText(getFormmatedFileLength(file));
        } else {
            holder.tvFileName.setText("");
        }

        holder.id = position;

        return row;
    }

    //Functions for edit/ updating existing image path
    private int getImagePathIndex(String path){
        int i =0;
        for(CheckBox checkBox:selectedChkBox){
            if(checkBox.getTag().toString().equalsIgnoreCase(path)){
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * For each stored box, collects every grid position whose path matches its tag, ignoring case.
     * If the same path appears twice in the array, both positions are returned.
     */
    private ArrayList<Integer> getPathIndices(String[] path,ArrayList<CheckBox> chkLst){
        ArrayList<Integer> indexList = new ArrayList<Integer>();
        for(CheckBox chkb:chkLst){
            int i =0;
            for(String p:path){
                if(p.equalsIgnoreCase(chkb.getTag().toString())){
                    indexList.add(i);
                }
                i++;
            }
        }
        return indexList;
    }

    /**
     * Picks a band by size. Up to 1024 bytes prints bytes, up to 1048576 divides by 1024 for KB,
     * and up to 1073741824 divides by 1048576 for MB. Anything larger falls to the GB branch. For
     * example, 1536 bytes falls in the second band: 1536/1024 = 1.5, rounded to two places as "1.5
     * KB". A missing file yields an empty string.
     */
    private String getFormmatedFileLength(File file) {
        double sizeInDouble=0.0;
        String size = "";
        if (file.exists()) {
            long fileSize = file.length();
            if (fileSize <= BYTES) {
                size = String.format("%d Bytes",fileSize);
            }
            else if (fileSize > BYTES && fileSize <= KB) {
                sizeInDouble = ((double) fileSize / BYTES);
                size = String.format("%s KB",Utils.round(sizeInDouble,2));
            }
            else if (fileSize > KB && fileSize <= MB) {
                sizeInDouble = ((double) fileSize / KB);
                size = String.format("%s MB",Utils.round(sizeInDouble,2));
            } else {
                sizeInDouble = ((double) fileSize / MB);
                size = String.format("%s GB",Utils.round(sizeInDouble,2));
            }
        }
        return size;
    }

    /**
     * Caches the row's child views in the row's tag, so recycled rows skip findViewById.
     */
    class ViewHolder {
        public CheckBox checkbox;
        public TextView tvFileName;
        public int id;
        public ImageView imageview;
    }

}

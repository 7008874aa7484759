/*
 * Shows the pictures and videos stored for one moisture point or one piece of equipment as a
 * four-column grid of thumbnails, and opens a tapped item in an annotation or video screen. Each
 * constructor records which owner it serves in _isEquipment and then calls showPicturesInGridView.
 * That method reads the records from GenericDAO, keeps those whose file exists and builds one
 * thumbnail per kept record. Thumbnails in _alBitMap and records in _alTempPics are filled in
 * step, and ImageAdapter pairs them by that shared index. When nothing is found, the dialog
 * dismisses itself during construction.
 */
package com.fenrotix.mitigation;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.provider.MediaStore.Video.Thumbnails;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.LossPictures;
import com.fenrotix.mitigation.util.ScalingUtilities;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.File;
import java.util.ArrayList;

public class MMPointPicDialog extends Dialog
{
	private Button _btnClose;
	private GridView _gvImages;
	private ArrayList<String>									_imageGuids;
	private ArrayList<LossPictures>				               _alPics,_alTempPics;
	private ArrayList<Bitmap>								   _alBitMap;
	private ImageAdapter										imgAdapter;
	private ArrayList<String>                                   _alPicGuId;
	private String _mptUniqueId,_eqpUniqueId;
	/**
	 * Only one of _context and _eqpContext is set, by the constructor used; _isEquipment tells
	 * every later branch which one to read.
	 */
	private ReadingModule_MM _context;
	private EquipmentsAddActivity _eqpContext;
	private boolean _isEquipment;
	private ImageView ivClose; 
	public MMPointPicDialog(ReadingModule_MM context,String mptUniqueId ){
		super(context.getActivity());
		_context=context;
		_isEquipment=false;
		_mptUniqueId=mptUniqueId;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mmpointpicsdialog);
		setHeaderText("Moisture Point Pictures");
		attachCloseListener();
		_btnClose=(Button)findViewById(R.id.buttonApply);
		// Calling cancel after dismiss still fires any cancel listener the caller registered,
		// since Dialog.cancel sends its cancel message before dismissing.
		_btnClose.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				MMPointPicDialog.this.dismiss();
				MMPointPicDialog.this.cancel();
			}
		});
		 _gvImages=(GridView) findViewById(R.id.gridViewPicture);
		 showPicturesInGridView();
	}
	
	private void attachCloseListener()
	{
		ivClose=(ImageView)findViewById(R.id.imageView1);
		ivClose.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				MMPointPicDialog.this.dismiss();;
				MMPointPicDialog.this.cancel();
			}
		});
	}
	
	private void setHeaderText(String title)
	{
		TextView tvTitle=(TextView)findViewById(R.id.textViewHeader);
		tvTitle.setText(title);
	}

	public MMPointPicDialog(EquipmentsAddActivity context,String eqpUniqueId )
	{
		super(context.getActivity());
		_eqpContext=context;
		_eqpUniqueId=eqpUniqueId;
		_isEquipment=true;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mmpointpicsdialog);
		setHeaderText("Equipment Pictures");
		attachCloseListener();
		_btnClose=(Button)findViewById(R.id.buttonApply);
		_btnClose.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				MMPointPicDialog.this.dismiss();
				MMPointPicDialog.this.cancel();
			}
		});
		 _gvImages=(GridView) findViewById(R.id.gridViewPicture);
		 showPicturesInGridView();
	}

	/**
	 * Empties the thumbnail list and the guid list that the two lazy loaders below create, so a
	 * repeated call does not append to old thumbnails.
	 */
	private void clearAllDetails()
	{
		loadBitMap().clear();
		loadPicGuId().clear();
	}

	private ArrayList<Bitmap> loadBitMap()
	{
		if (_alBitMap == null)
			_alBitMap = new ArrayList<Bitmap>();
		return _alBitMap;
	}
	private ArrayList<String> loadPicGuId()
	{
		if (_alPicGuId == null)
			_alPicGuId = new ArrayList<String>();
		return _alPicGuId;
	}
	
	/**
	 * ThumbnailUtils returns null when no frame can be extracted; that null is still added to the
	 * thumbnail list, so the cell shows no image.
	 */
	private Bitmap getVideoImage(String path) {
		Bitmap videoThumbnail=null;
		videoThumbnail=ThumbnailUtils.createVideoThumbnail(new File(path).getAbsolutePath(), Thumbnails.MINI_KIND);
		return videoThumbnail;
	}

	public void showPicturesInGridView()
	{
		clearAllDetails();
		 _gvImages.setNumColumns(4);
		 ArrayList<LossPictures> lstPic=null;
		 if(!_isEquipment)
		 {
			 lstPic=GenericDAO.getMMPointPointPictures(_mptUniqueId);
		 }
		 else
		 {
			 lstPic=GenericDAO.getEquipmentPictures(_eqpUniqueId);
		 }
		 if(lstPic!=null && lstPic.size()>0)
		 {
			// Records whose file is missing on disk are dropped; if all are dropped the list is
			// empty and the else branch below closes the dialog.
			_alPics=new ArrayList<LossPictures>();
			for(LossPictures pics:lstPic)
			{
				String strPath=StringUtil.toString(pics.get_picPath());
				File fLocal = new File(strPath);
				if(fLocal.exists())
				{
					_alPics.add(pics);
				}
				
			}
		 }
		 int vCount=0;
		 if(_alPics!=null)
		 {
		  vCount=_alPics.size();
		 }
		 if(_alPics!=null && _alPics.size()>0)
		 {
			 _imageGuids=new ArrayList<String>();
				_alBitMap=loadBitMap();
				String strPath="";
				Bitmap rotBitmap=null;
				int ortn=0;
				_alTempPics=new ArrayList<LossPictures>();
				 // A video always gets an entry in both lists, while an image whose decode
				 // returned null gets none, so the two lists stay the same length and
				 // index-aligned.
				 for(LossPictures picInfo:_alPics)
				 {
					 _imageGuids.add(picInfo.get_guid());
					 strPath=picInfo.get_picPath();	
					if(Utils.isVideoFile(strPath)){
						Bitmap thb=getVideoImage(strPath);
						_alBitMap.add(thb);
						_alTempPics.add(picInfo);
					 }
					 else{
						 // Decoded to fit within 100 by 100 pixels, then scaled again into the
						 // same box before rotation.
						 rotBitmap=doBitmapSampling(strPath);
						if(rotBitmap!=null)
						 {
							rotBitmap=getScaledBitmap(rotBitmap);
								String pic = strPath;
	
								 // The degrees from Utils.getBitmapOrientation drive the rotation
								 // matrix; with 90, a 100 by 75 thumbnail becomes 75 by 100.
								 ortn = Utils.getBitmapOrientation(pic);
								 Matrix matrix = new Matrix();
			                     matrix.postRotate(ortn); 
			                     // If rotation throws, the assignment never happens, so the scaled
			                     // but unrotated bitmap is kept and still added below.
			                     try
			                     {
			                    	 rotBitmap = Bitmap.createBitmap(rotBitmap, 0, 0, rotBitmap.getWidth(), rotBitmap.getHeight(), matrix, true);

			                     }
			                     catch (Throwable e){
			                         e.printStackTrace();
	                             }
								 if(rotBitmap!=null)
								 {
									 _alBitMap.add(rotBitmap);
	                                 _alTempPics.add(picInfo);
								 }
						 }
					}
				 }
			  // When every image failed to decode, no adapter is set and the dialog stays open
			  // with an empty grid.
			  if(_alTempPics!=null && _alTempPics.size()>0){
		if(!_isEquipment)
		    	{
		    		imgAdapter=new ImageAdapter(_context.getActivity(),_alTempPics);
		    	}
			else
			{
					imgAdapter=new ImageAdapter(_eqpContext.getActivity(),_alTempPics);
			}
			_gvImages.setAdapter(imgAdapter);
			  }
		 }
		 else
		 {
			 // A failure while showing the toast is printed and ignored, so the dialog still
			 // closes below.
			 try
			 {
				 if(!_isEquipment)
				 {
					 Utils.showToast(_context.getActivity(),"Pictures not found...");
				 }
				 else
				 {
					 Utils.showToast(_eqpContext.getActivity(),"Pictures not found...");
				 }
			 }
			 catch(Exception e)
			 {
				 e.printStackTrace();
			 }
			 MMPointPicDialog.this.dismiss();;
				MMPointPicDialog.this.cancel();
		 }
		 
		
	}
	
	/**
	 * Returns null instead of throwing when decoding fails, which makes the caller skip that
	 * picture.
	 */
	private Bitmap doBitmapSampling(String filePath)
	{
		Bitmap bitmap=null;
		try
		{
			bitmap=ScalingUtilities.decodeFile(filePath, 100, 100, ScalingUtilities.ScalingLogic.FIT);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return bitmap;
	}
	
	private Bitmap getScaledBitmap(Bitmap src)
	{
		return ScalingUtilities.createScaledBitmap(src, 100, 100, ScalingUtilities.ScalingLogic.FIT);
	}
	
    /**
     * The count comes from the record list while each picture comes from _alBitMap at the same
     * position, so the two lists must stay aligned.
     */
    public class ImageAdapter extends BaseAdapter
    {
        private ArrayList<LossPictures> alImgPics;
        public ImageAdapter(Context c,ArrayList<LossPictures> list)
        {
        	alImgPics=list;
        }
        public int getCount()
        {
            if(alImgPics!=null && alImgPics.size()>0 )
                return alImgPics.size();
            else return 0;
        }

        /**
         * Items and ids are not used by this grid; taps are handled by listeners set in getView.
         */
        public Object getItem(int position)
        {
            return null;
        }

        public long getItemId(int position)
        {
            return 0;
        }
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			LayoutInflater inflater;
			 if(!_isEquipment)
			 {
				 inflater=(LayoutInflater) _context.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			 }
			 else
			 {
				 inflater=(LayoutInflater) _eqpContext.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			 }
			 // A recycled row keeps its views; only the bitmap, the icon and the listeners are
			 // reset for the new position.
			 if(convertView == null)
			 {    
				 convertView = inflater.inflate(R.layout.eqppicpicrow, null);
			 }
			 TableRow.LayoutParams _linearparams = null;
			 int lft = 0;
			 if(!_isEquipment)
			 {               
				 _linearparams = new TableRow.LayoutParams(Utils.convertDpeqvPix(_context.getActivity(), 140),Utils.convertDpeqvPix(_context.getActivity(), 140));
				 lft = Utils.convertDpeqvPix(_context.getActivity(), 20);
			 }
			 else {
				 _linearparams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
				 lft = Utils.convertDpeqvPix(_eqpContext.getActivity(), 25);
			 }
			 ImageView ivImage = (ImageView) convertView.findViewById(R.id.imageView11);          
			 _linearparams.setMarginStart(lft);
			 try
			 {                  
				// A position beyond _alBitMap is caught and printed, leaving a recycled row's
				// previous image in place.
				ivImage.setImageBitmap(_alBitMap.get(position));
			 }
			 catch (Exception e)
			 {               
				e.printStackTrace();
			 }
			 // The thumbnail and the small icon both open the same item, using the position
			 // captured when the row was bound.
			 ivImage.setOnClickListener(new View.OnClickListener()
			 {

				@Override
				public void onClick(View arg0)
				{
					try
					{
						
						switchToImageAnnotate(position);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			 });
			 
			 ImageView imgPicEdit = (ImageView)convertView.findViewById(R.id.imgPicEdit);
			 imgPicEdit.setOnClickListener(new View.OnClickListener()
			 {

				@Override
				public void onClick(View arg0)
				{
					try
					{
						
						switchToImageAnnotate(position);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			 });
			 // The small icon shows a play symbol for videos and an edit symbol for images,
			 // matching where switchToImageAnnotate sends each kind.
			 if(Utils.isVideoFile(alImgPics.get(position).get_picPath()))
			 {
				 if(!_isEquipment)
			       {
					 imgPicEdit.setImageDrawable(_context.getResources().getDrawable(R.drawable.playvideosmall));

			       }else{
			    	   imgPicEdit.setImageDrawable(_eqpContext.getResources().getDrawable(R.drawable.playvideosmall));

			       }
			 }
			 else
			 {
			 if(!_isEquipment)
			 {	  
				 imgPicEdit.setImageDrawable(_context.getResources().getDrawable(R.drawable.editareas));
			 }
			 else
			 {
				 imgPicEdit.setImageDrawable(_eqpContext.getResources().getDrawable(R.drawable.editareas));

			 }
			 }
			return convertView;
		}
    }
    
    /**
     * Dismisses first, then builds the annotation intent for any item. Only images are sent to
     * ImageAnnotateActivity through Utils.changeActivity; videos go to VideoViewerActivity with
     * just their path.
     */
    private void switchToImageAnnotate(int position)
    {
    	MMPointPicDialog.this.dismiss();
    	Intent intent=null;
    	if(!_isEquipment)
    	{
    		intent = new Intent(_context.getActivity(),ImageAnnotateActivity.class);	
    	}
    	else
    	{
    		intent = new Intent(_eqpContext.getActivity(),ImageAnnotateActivity.class);
    	}
    	LossPictures lossPic = _alTempPics.get(position);
    	String path = lossPic.get_picPath();
    	float[] latLon = getLatLon(path);
		// Without a location, both coordinates are sent as the string "0".
		if(latLon!=null && latLon.length>0) {
			intent.putExtra("latitude", String.valueOf(latLon[0]));
			intent.putExtra("longitude", String.valueOf(latLon[1]));
		}else {
			intent.putExtra("latitude", "0");
			intent.putExtra("longitude", "0");
		}
  
		intent.putExtra("ImagePath", path);
		intent.putExtra("Edit", "true");
		int ortn = Utils.getBitmapOrientation(path);
		intent.putExtra("orientation", ortn);
		
		// Id carries the owner's unique id and Type names its kind, so the annotation screen can
		// tell the two owners apart.
		if(_isEquipment)
		{
		intent.putExtra("Id", _eqpUniqueId);
		intent.putExtra("Type", "EQP");
		}
		else
		{
			intent.putExtra("Id", _mptUniqueId);
			intent.putExtra("Type", "MMPOINT");
		}
		intent.putExtra("lossPicNotes", StringUtil.toString(lossPic.get_notes()));
		// imposeTime is true unless get_dateSaved equals "1" ignoring case; a null value also
		// gives true.
		if(!"1".equalsIgnoreCase(lossPic.get_dateSaved())) {
			intent.putExtra("imposeTime", true);
		}
		else {
			intent.putExtra("imposeTime", false);
		}
		if(!Utils.isVideoFile(path))
		     {
    	if(!_isEquipment){
  	      Utils.changeActivity(_context.getActivity(),intent); 
    	}
    	else{
    		  Utils.changeActivity(_eqpContext.getActivity(),intent);
    	}
		}
    	else{
    	// A failure to start the viewer is swallowed, leaving the dialog already dismissed and no
    	// new screen shown.
    	try
        {
                Intent vwrIntent;
                if(!_isEquipment){
                	   vwrIntent=new Intent(_context.getActivity(),VideoViewerActivity.class);
                }else
                {
                	 vwrIntent=new Intent(_eqpContext.getActivity(),VideoViewerActivity.class);
                }
               
                vwrIntent.putExtra("VideoURL", path);
                
                if(!_isEquipment){ 
               	  _context.getActivity().startActivity(vwrIntent); 
          }
          else{
          	_eqpContext.getActivity().startActivity(vwrIntent); 
          }
        }
        catch(Throwable t) { 
                
        }
    	
    	}
    }
    
/**
 * Delegates to Utils.getLatLon; the caller treats null or an empty array as no location.
 */
private float[] getLatLon(String imgPath){
		
		return Utils.getLatLon(imgPath);
		
	}
    
    
}

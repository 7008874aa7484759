/*
 * Shows a grid of thumbnails for the stored custom shapes and, on a tap, sends the chosen shape's
 * JSON to the floor-plan screen for drawing. The constructor loads the shape objects, then
 * createBitmaps draws each outline into a 100x100 bitmap. It fills three parallel lists of
 * bitmaps, names and ids that share indexes, so a grid position maps straight to a shape id.
 * ImageAdapter reads its cells from these lists.
 */
package com.fenrotix.mitigation.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrotix.mitigation.DrawFloorPlanActivity2;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.beans.CustomPoints;
import com.fenrotix.mitigation.beans.FloorObject;
import com.fenrotix.mitigation.beans.LossPictures;
import com.fenrotix.mitigation.util.data.GenericDAO;

import java.io.FileOutputStream;
import java.util.ArrayList;

public class CustomShapesDialog extends Dialog {

	private GridView _gvShapes;
	private Button _btnCancel;
	private DrawFloorPlanActivity2 _act;
	private ArrayList<String> foNames = new ArrayList<String>();
	private ArrayList<String> foIds = new ArrayList<String>();
	private ArrayList<FloorObject> alFo;
	private ArrayList<Bitmap> alBmp = new ArrayList<Bitmap>();

	public CustomShapesDialog(DrawFloorPlanActivity2 act) {
		super(act.getActivity());
		_act = act;
		setContentView(R.layout.customshapesdialog);
		_gvShapes = (GridView) findViewById(R.id.gridView1);
		alFo = GenericDAO.getCustomShapeObject();
		// The bitmaps must exist before the adapter is set, because getCount returns the bitmap
		// count.
		createBitmaps();

		_gvShapes.setAdapter(new ImageAdapter(act.getActivity()));
		setTitle("To select a shape tap on a row below");

		_btnCancel = (Button) findViewById(R.id.buttonApply);
		_btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
				cancel();
			}
		});

		_gvShapes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				String foId = foIds.get(pos);
				String json = GenericDAO.getCustomShapeJson(foId);
				// The stored JSON is wrapped in braces before drawFloorObject receives it.
				json = "{" + json + "}";
				_act.drawFloorObject(1, json);
				dismiss();
				cancel();
			}
		});
	}

	public class ImageAdapter extends BaseAdapter {
		private Activity _act;
		private ArrayList<LossPictures> _alPics;

		public ImageAdapter(Activity localContext) {
			_act = localContext;
		}

		@Override
		public int getCount() {
			return alBmp.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater li = (LayoutInflater) _act
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ImageView iview = null;
			TextView txtView = null;

			// Reuses a recycled cell when the grid supplies one and inflates a new cell only
			// otherwise.
			if (convertView == null) {
				convertView = li.inflate(R.layout.customshapesgridview, null);
			}

			iview = (ImageView) convertView.findViewById(R.id.imageViewClose);
			
			Bitmap bmp = alBmp.get(position);
			iview.setImageBitmap(bmp);
			iview.setScaleType(ImageView.ScaleType.FIT_XY);
			txtView = (TextView) convertView.findViewById(R.id.textViewMsg);
			txtView.setText(foNames.get(position));
			return convertView;
		}

		protected void checkBoxStatus(boolean enabled) {
		}

	}

	/**
	 * For each shape, finds the bounding box of its points and then squares it by growing the
	 * shorter side to match the longer, so the outline keeps its proportions in the 100x100
	 * bitmap. For example, a 200x50 box becomes 200x200, and both scales become 0.5.
	 */
	private void createBitmaps() {
		for (FloorObject fo : alFo) {
			Path path = new Path();
			ArrayList<CustomPoints> cusPoints = GenericDAO
					.getCustomShapePoints(fo.get_uniqueId());
			double minX = 10000;
			double minY = 10000;
			double maxX = 0;
			double maxY = 0;

			for (CustomPoints cp : cusPoints) {
				if (cp.getX() <= minX) {
					minX = cp.getX();
				}
				if (cp.getY() <= minY) {
					minY = cp.getY();
				}
				if (cp.getX() >= maxX) {
					maxX = cp.getX();
				}
				if (cp.getY() >= maxY) {
					maxY = cp.getY();
				}
			}

			double pw = maxX - minX;
			double ph = maxY - minY;

			if (pw > ph) {
				double diff = pw - ph;
				ph += diff;
			} else if (ph > pw) {
				double diff = ph - pw;
				pw += diff;

			}

			Bitmap bitmap = null;
			float pWidth = 100;
			float pHeight = 100;

			bitmap = Bitmap.createBitmap((int) pWidth, (int) pHeight,
					Bitmap.Config.ARGB_8888);
			float xScale;
			float yScale;

			// Calculate the scale
			xScale = (float) (pWidth / pw);
			// When all points coincide, pw and ph are 0, and this floating-point division yields
			// infinity rather than throwing.
			yScale = (float) (pHeight / ph);

			int fx = 0, fy = 0, lx = 0, ly = 0;

			int i = 0;

			for (CustomPoints cp : cusPoints) {
				if (i == 0) {
					// Offsets are truncated to whole units before scaling, so a point at x = minX
					// + 40.7 lands at 40 times the scale.
					fx = (int) (cp.getX() - minX);
					fy = (int) (cp.getY() - minY);
					path.moveTo(fx * xScale, fy * yScale);
				} else {
					lx = (int) (cp.getX() - minX);
					ly = (int) (cp.getY() - minY);
					path.lineTo(lx * xScale, ly * yScale);
				}
				i++;
			}

			// After the last point, a segment back to the first point closes the outline; fx, fy
			// hold the first point and lx, ly the last.
			path.moveTo(lx * xScale, ly * yScale);

			path.lineTo(fx * xScale, fy * yScale);

			Canvas newCanvas = new Canvas(bitmap);

			Paint paint = new Paint();

			newCanvas.drawColor(Color.WHITE);

			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeWidth(2);

			newCanvas.drawPath(path, paint);

			// Each bitmap is also written as PNG data to foshape.jpg in external storage, so each
			// shape replaces the file written for the one before. Any failure here is ignored.
			try {
				FileOutputStream out = new FileOutputStream(
						Environment.getExternalStorageDirectory()
								+ "/foshape.jpg");
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
				out.close();
			} catch (Throwable e) {
			}

			// The three lists grow together here, so index i refers to the same shape in each.
			alBmp.add(bitmap);
			foNames.add(fo.get_name());
			foIds.add(fo.get_uniqueId());
		}
	}
}

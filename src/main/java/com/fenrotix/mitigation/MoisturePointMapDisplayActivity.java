/*
 * Shows one floor object's moisture map and lets the user place moisture points on it and record
 * readings for them. drawMap rebuilds a 230 by 230 bitmap on every call. The outline comes from
 * the object's wall coordinates, or is a plain 230-pixel square when there are no walls, and the
 * stored points are drawn on top. Stored coordinates become pixels through FloorObjectDimension
 * with a zoom of 200 and a 230 / span ratio, and taps follow that path in reverse. A tap moves a
 * chosen point to the tapped spot, and ReadingDialog inserts a new point with its first reading
 * and then redraws.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.DryMoistureContent;
import com.fenrotix.mitigation.beans.FloorObjectWalls;
import com.fenrotix.mitigation.beans.MoistureMappingPoints;
import com.fenrotix.mitigation.beans.NonFoObject;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.WorkGroupItems;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.InputFilterMinMax;
import com.fenrotix.mitigation.util.Messages;
import com.fenrotix.mitigation.util.MitigationExceptionUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

public class MoisturePointMapDisplayActivity extends Activity {
    private Button _btnNewPt;
    private ImageButton _ibNext;
    private ImageButton _ibHome;
    private ImageView _ivMap;
    private ImageButton _ibWkFlow;
    /**
     * Wall rows for this floor object, loaded once in onCreate. When the list is null or empty,
     * the drawing, tap and save code fall back to the generic square.
     */
    private ArrayList<FloorObjectWalls> _alFoWalls;
    /**
     * Moisture points, reloaded from the database on each draw so they match the latest saved
     * coordinates.
     */
    private ArrayList<MoistureMappingPoints> _alMstMap;
    /**
     * Corners of the generic square. Only drawMyRect fills this list, and Points() reads it when
     * the object has no walls.
     */
    private ArrayList<NonFoObject> _alNonFoObject;
    /**
     * Replaced together with _canvas by createBitmapImage on each drawMap. Every drawing method
     * paints through _canvas, so they can only run after that call.
     */
    private Bitmap _bmpMstMap;
    private Canvas _canvas;
    private NonFoObject nonFobj;
    private String _foUniqueId;
    private String _foName;
    private String _areaName;
    /**
     * Read from the intent and only handed back by moveBack.
     */
    private String _mstPointUniqueId;
    private ImageButton _btnBack;
    private boolean _isEdit;
    private int _fromScreen;
    /**
     * Map coordinates of a new point. The Save handler in ReadingDialog computes them and reads
     * them back through getOuter().
     */
    private float _px;
    private float _py;
    private Class _prevClass;
    private Class _nextClass;
    private TextView _tvMsg;
    private ArrayList<WorkGroupItems> _alWgItems;
    /**
     * Reset and rebuilt by every Points() call.
     */
    private ArrayList<PointF> _points;
    /**
     * When true, height entry is hidden and a zero height is stored. It is set from the name in
     * onCreate and set again on every tap.
     */
    private boolean isFloorOrCeiling;

    /**
     * One listener serves all the toolbar buttons and dispatches by comparing the clicked view
     * with the stored button fields. A view that matches none of them does nothing.
     */
    private View.OnClickListener Button_OnClick = new View.OnClickListener() {
        public void onClick(View v) {
            if (v == _btnNewPt)
               createNewPoint();
            else if (v == _ibNext) {
                // With _nextClass null, Next falls back to LineItemsAreaSelectActivity.
                if (_nextClass == null)
                    Utils.changeActivity(MoisturePointMapDisplayActivity.this,
                            LineItemsAreaSelectActivity.class);
                else
                    Utils.changeActivity(MoisturePointMapDisplayActivity.this,
                            _nextClass);
            } else if (v == _ibHome) {
                Utils.changeActivity(MoisturePointMapDisplayActivity.this,
                        HomeDrawerActivity.class);
            } else if (v == _ibWkFlow) {
                // The workflow dialog opens over this screen and receives only the activity as
                // context.
                WorkflowDialog wd = new WorkflowDialog(
                        MoisturePointMapDisplayActivity.this);
                wd.show();
            }
        }
    };

    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.moisturepointmapdisplay);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        _ivMap = (ImageView) findViewById(R.id.ImageView01);
        _btnNewPt = (Button) findViewById(R.id.ButtonNewPt);
       _btnNewPt.setOnClickListener(Button_OnClick);
        _ibNext = (ImageButton) findViewById(R.id.ButtonNxt);
        _ibHome = (ImageButton) findViewById(R.id.ButtonHome);
        _ibWkFlow = (ImageButton) findViewById(R.id.ButtonWkFlow);
        _ibNext.setOnClickListener(Button_OnClick);
        _ibHome.setOnClickListener(Button_OnClick);
        _ibWkFlow.setOnClickListener(Button_OnClick);
        _tvMsg = (TextView) findViewById(R.id.TextView03);
        // Hidden until drawPoints finds at least one point.
        _tvMsg.setVisibility(View.GONE);

        _btnBack = (ImageButton) findViewById(R.id.buttonChangeArea);
        _btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveBack();

            }
        });

        // If the extras bundle is missing, the call throws here and the exception is only logged.
        // The fields then stay null, and the empty-id check below sends the user to the loss list.
        try {
            _foUniqueId = getIntent().getExtras().getString("foUniqueId");
            _foName = getIntent().getExtras().getString("foName");
            _areaName = getIntent().getExtras().getString("areaName");

            _mstPointUniqueId = getIntent().getExtras().getString(
                    "mstPointUniqueId");
            _isEdit = getIntent().getExtras().getBoolean("isEdit");
            _fromScreen = getIntent().getExtras().getInt("fromScreen");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without an object id there is nothing to load. Setup stops after the switch to
        // LossListActivity, so the map is never drawn and the touch listener is never attached.
        if (StringUtil.isEmpty(_foUniqueId)) {
            Utils.changeActivity(MoisturePointMapDisplayActivity.this,
                    LossListActivity.class);
            return;
        }
        // The walls are loaded once here and reused by every draw, tap and save. The "1" argument
        // is passed in the same way to getMoistureMapPoints.
        _alFoWalls = GenericDAO.getFloorObjectWallsForMap(_foUniqueId, "1");
        // Here only the names FLOOR and CEILING, in any case, count as floor or ceiling. The touch
        // handler below applies a different rule based on the first letter.
        if ("CEILING".equalsIgnoreCase(_foName))
            isFloorOrCeiling = true;
        else if ("FLOOR".equalsIgnoreCase(_foName))
            isFloorOrCeiling = true;
        else {
            isFloorOrCeiling = false;
        }
        // The map is drawn before any tap can arrive. In the no-wall case this also fills
        // _alNonFoObject.
        drawMap();
        _ivMap.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN does any work. The listener returns false, leaving the event
                // unconsumed.
                final int action = event.getAction();
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: {
                        final PointF foInst = new PointF();
                        DisplayMetrics dm = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(dm);
                        // From the first tap on, any name starting with W counts as a wall, and
                        // every other name, FLOOR and CEILING included, counts as floor or
                        // ceiling. createNewPoint hands this current value to ReadingDialog.
                        if (_foName.startsWith("W"))
                            isFloorOrCeiling = false;// this indicates it is a
                        // walls
                        else
                            isFloorOrCeiling = true;

                        float pixelXRatio, pixelYRatio;
                        // Each axis gets its own ratio of the 230 bitmap pixels to the wall span
                        // in map pixels. This is the same scaling that showPointsInMap applies to
                        // markers, so a tap lands where a marker would be drawn.
                        if (_alFoWalls != null && _alFoWalls.size() > 0) {
                            FloorObjectDimension fodx1 = new FloorObjectDimension(
                                    Utils.getMaxX(_alFoWalls)
                                            - Utils.getMinX(_alFoWalls),
                                    ZoomFactor());
                            pixelXRatio = 230 / fodx1.GetPixel();
                            FloorObjectDimension fody1 = new FloorObjectDimension(
                                    Utils.getMaxY(_alFoWalls)
                                            - Utils.getMinY(_alFoWalls),
                                    ZoomFactor());
                            pixelYRatio = 230 / fody1.GetPixel();
                            // The tap is turned from view pixels back into the unscaled map space
                            // that Points() uses. With a wall span of 460 map pixels the ratio is
                            // 230 / 460 = 0.5, so a tap at x = 100 becomes x = 200. With no walls
                            // the tap is used as is, since the generic square is already in bitmap
                            // pixels.
                            foInst.x = event.getX() / pixelXRatio;
                            foInst.y = event.getY() / pixelYRatio;
                        } else {
                            foInst.x = event.getX();
                            foInst.y = event.getY();
                        }

                        // The hit test uses the unscaled polygon from Points(), which is why the
                        // tap was divided by the ratio first. A tap outside shows a message with
                        // both the converted and the raw screen coordinates.
                        if (_alFoWalls != null && _alFoWalls.size() > 0) {
                            boolean inside = Utils.IsPointInsideTheArea(
                                    Points(), foInst);
                            if (inside)
                                showPointPopup(foInst.x, foInst.y);
                            else
                                Utils.showMessage1(MoisturePointMapDisplayActivity.this,
                                        "Please click on the right area"
                                                + foInst.x + " ," + foInst.y
                                                + "," + event.getRawX() + ","
                                                + event.getRawY());
                        } else {
                            // Without walls any tap is accepted, since the generic square covers
                            // the whole 230-pixel bitmap.
                            showPointPopup(foInst.x, foInst.y);
                        }
                    }
                    break;
                }
                return false;
            }
        });
    }

    /**
     * The dialog gets pixel position 0,0 and the current isFloorOrCeiling. Its Save converts that
     * position into map coordinates, so a new point starts at the map's pixel origin and can then
     * be moved by tapping.
     */
    private void createNewPoint() {
        ReadingDialog rd = new ReadingDialog(MoisturePointMapDisplayActivity.this, "Add New Point", 0.0f, 0.0f, isFloorOrCeiling);

        rd.show();
    }

    // When the user taps the map, shows a list of the points to move to that location.
    private void showPointPopup(final float x, final float y) {
        // The points are read fresh from the database rather than taken from _alMstMap. When there
        // are none, the tap does nothing and no list appears.
        final ArrayList<MoistureMappingPoints> alMpt = GenericDAO
                .getMoistureMapPoints(_foUniqueId, "1");
        if (alMpt != null && alMpt.size() != 0) {
            int size = alMpt.size();
            final String items[] = new String[alMpt.size()];
            for (int i = 0; i < size; i++) {
                // List position i maps straight back to alMpt.get(i), so the labels and the rows
                // share one order.
                items[i] = alMpt.get(i).get_point_tx();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(MoisturePointMapDisplayActivity.this);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    MoistureMappingPoints ms = alMpt.get(item);
                    // The redraw runs even when the update fails, because updateCoordinates
                    // swallows its errors.
                    updateCoordinates(ms, x, y);
                    drawMap();
                }
            });
            builder.show();
        }
    }

    // Saves the tapped pixel location as the point's new coordinates.
    private void updateCoordinates(MoistureMappingPoints ms, float x, float y) {
        float newX, newY;
        // Reverses the drawing path. The pixel goes back to a map dimension and the smallest wall
        // coordinates are added back, undoing the offset that drawPoints subtracts. Without walls
        // no offset applies.
        if (_alFoWalls != null && _alFoWalls.size() > 0) {
            FloorObjectDimension fob = new FloorObjectDimension(ZoomFactor());
            fob.SetPixel(x);
            newX = (Utils.getMinX(_alFoWalls) + fob.GetDimension());

            FloorObjectDimension fob2 = new FloorObjectDimension(ZoomFactor());
            fob2.SetPixel(y);
            newY = (Utils.getMinY(_alFoWalls) + fob2.GetDimension());
        } else {
            FloorObjectDimension fob = new FloorObjectDimension(ZoomFactor());
            fob.SetPixel(x);
            newX = fob.GetDimension();

            FloorObjectDimension fob2 = new FloorObjectDimension(ZoomFactor());
            fob2.SetPixel(y);
            newY = fob2.GetDimension();
        }
        // Database errors are swallowed here. Since the caller redraws anyway, a failed write
        // leaves the point drawn where it was.
        try {
            ContentValues values = new ContentValues();
            values.put("X", Float.valueOf(newX));
            values.put("Y", Float.valueOf(newY));
            // Only the X and Y columns change, and the row is matched on the point's UNIQUEID.
            DBInitializer.getDbHelper().updateRowsWithArgs("MOISTUREMAPPINGPOINTS", values, "UNIQUEID=?", ms.get_uniqueId());
        } catch (Throwable t) {
        }

    }

    private void drawMap() {
        try {
            // Each call starts from a new blank bitmap, so nothing from an earlier draw remains.
            // Walls are drawn before points so the markers sit on top. If the bitmap cannot be
            // created, nothing is drawn and the ImageView keeps its old image.
            boolean bmpStatus = createBitmapImage();
            if (bmpStatus) {
                drawWallMap();
                drawPoints();
                _ivMap.setImageBitmap(_bmpMstMap);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void drawWallMap() {
        if (_alFoWalls != null && _alFoWalls.size() > 0) {// draw the polygon from the walls
            drawWallMapHavingFoWalls();
        } else {// we are making Generic Wall
            // The generic branch reloads the points, draws the square, shows the bitmap early and
            // draws its own markers. drawMap then runs drawPoints on the same canvas as well.
            _alMstMap = GenericDAO.getMoistureMapPoints(_foUniqueId, "1");
            drawMyRect();
            _ivMap.setImageBitmap(_bmpMstMap);
            drawPointsForMyRect();
        }
    }

    /**
     * Stored coordinates are converted with no wall offset and passed to showPointsInMap. With no
     * walls, that method draws them unscaled with a 15-pixel square.
     */
    private void drawPointsForMyRect() {
        float x, y;
        for (int i = 0; i < _alMstMap.size(); i++) {
            x = Float.parseFloat(_alMstMap.get(i).get_x());
            y = Float.parseFloat(_alMstMap.get(i).get_y());
            showPointsInMap(
                    (new FloorObjectDimension(x, ZoomFactor())).GetPixel(),
                    (new FloorObjectDimension(y, ZoomFactor())).GetPixel(),
                    "", _alMstMap.get(i)
                            .get_point_tx());
        }
    }

    /**
     * Paints the whole 230 by 230 bitmap in the house color and records its four corners in
     * _alNonFoObject. The corners are stored clockwise from the origin, and Points() uses them in
     * place of wall vertices.
     */
    private void drawMyRect() {
        try {
            // A new list on each call keeps the corners from piling up over repeated redraws.
            _alNonFoObject = new ArrayList<NonFoObject>();

            // Draw the House
            Paint paintHouse;
            paintHouse = new Paint();
            int houseColor = Color.rgb(171, 247, 243);
            paintHouse.setColor(houseColor);
            paintHouse.setStrokeWidth(3.0f);

            // 230 matches the bitmap size set in createBitmapImage, so the square fills the bitmap
            // exactly.
            int scaleX = 230;
            int scaleY = 230;
            _canvas.drawRect(0, 0, scaleX, scaleY, paintHouse);
            nonFobj = new NonFoObject();
            nonFobj.set_x("0");
            nonFobj.set_y("0");
            _alNonFoObject.add(nonFobj);
            nonFobj = new NonFoObject();
            nonFobj.set_x(StringUtil.toString(scaleX));
            nonFobj.set_y("0");
            _alNonFoObject.add(nonFobj);
            nonFobj = new NonFoObject();
            nonFobj.set_x(StringUtil.toString(scaleX));
            nonFobj.set_y(StringUtil.toString(scaleY));
            _alNonFoObject.add(nonFobj);
            nonFobj = new NonFoObject();
            nonFobj.set_x("0");
            nonFobj.set_y(StringUtil.toString(scaleY));
            _alNonFoObject.add(nonFobj);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    // Draws the moisture points on the map.
    private void drawPoints() {
        // Rows with no coordinates are set to "0" in memory only, so they are placed as if stored
        // at 0,0 while the database keeps its nulls.
        _alMstMap = GenericDAO.getMoistureMapPoints(_foUniqueId, "1");
        if (_alMstMap == null || _alMstMap.size() == 0) {
            _tvMsg.setVisibility(View.GONE);
            return;
        } else {
            // The message view is shown only while at least one point exists.
            _tvMsg.setVisibility(View.VISIBLE);
        }
        float x, y;
        for (int i = 0; i < _alMstMap.size(); i++) {
            if (_alMstMap.get(i).get_x() == null
                    || _alMstMap.get(i).get_y() == null) {
                _alMstMap.get(i).set_x("0");
                _alMstMap.get(i).set_y("0");
            }
            // Subtracting the smallest wall coordinates makes each position relative to the walls'
            // bounding box, the same origin Points() uses for the outline. For example, with a
            // minimum X of 10, a point stored at x 25 is drawn from 15.
            x = Float.parseFloat(_alMstMap.get(i).get_x())
                    - Utils.getMinX(_alFoWalls);
            y = Float.parseFloat(_alMstMap.get(i).get_y())
                    - Utils.getMinY(_alFoWalls);
            showPointsInMap(
                    (new FloorObjectDimension(x, ZoomFactor())).GetPixel(),
                    (new FloorObjectDimension(y, ZoomFactor())).GetPixel(),
                    "",
                    _alMstMap.get(i).get_point_tx());
        }
    }

    // Draws the point's label and red square on the map.
    private void showPointsInMap(float x, float y, String pointId, String name) {
        try {
            // The incoming x and y are in map pixels. With walls they are scaled into the bitmap
            // by 230 / span on each axis: a span of 920 pixels gives 0.25, so x 400 becomes 100.
            // Without walls they are drawn as they arrive.
            int size = 8;
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            TextView view = new TextView(this);
            view.setText("Pts1");
            view.setTextSize(18);

            if (_alFoWalls == null || _alFoWalls.size() == 0) {
                // drawText puts the text baseline at y + 1, so the label sits just above the
                // marker square's top edge.
                _canvas.drawText(name, x + 1, y + 1, paint);
                paint.setColor(Color.RED);
                // Generic-map markers are 15 pixels square, while wall maps use the 8-pixel size
                // set above.
                _canvas.drawRect(x, y, x + 15, y + 15, paint);
                _canvas.save();
                _canvas.restore();
                return;
            }
            // get the max min value coordinate to b/w to get the pixels.
            float xpx = (new FloorObjectDimension(Utils.getMaxX(_alFoWalls)
                    - Utils.getMinX(_alFoWalls), ZoomFactor())).GetPixel();
            float ypx = (new FloorObjectDimension(Utils.getMaxY(_alFoWalls)
                    - Utils.getMinY(_alFoWalls), ZoomFactor())).GetPixel();
            // get the device width and height
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Both ratios use the full wall span, so a point at the far corner of the walls lands
            // at 230, the bitmap edge. The canvas clips any part of a marker drawn beyond it.
            x *= (230 / xpx);
            y *= (230 / ypx);

            _canvas.drawText(name, x + 1, y + 1, paint);
            paint.setColor(Color.RED);
            _canvas.drawRect(x, y, x + size, y + size, paint);
            _canvas.save();
            _canvas.restore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Returns true if any of the coordinates is empty.
    private boolean isNonNumericValues(String x1, String x2, String y1,
                                       String y2) {
        if (StringUtil.isEmpty(x1) || StringUtil.isEmpty(x2)
                || StringUtil.isEmpty(y1) || StringUtil.isEmpty(y2)) {
            return true;
        }
        return false;
    }

    // Draws the map when walls exist for the floor object.
    private void drawWallMapHavingFoWalls() {
        try {
            float topX = 0, topY = 0;
            float startX = 0, startY = 0, endX = 0, endY = 0;
            float bottomStartX = 0, bottomStartY = 0, bottomEndX = 0, bottomEndY = 0;
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            _canvas.drawColor(Color.TRANSPARENT);
            // the rect wall has to be drawn first.
            drawMyRectHavingFoWalls(_canvas, Points());
            // The loop sorts each wall by its type into a top edge and a bottom edge. A Right wall
            // is used for the top edge only while no Top wall has been seen, and a Left wall for
            // the bottom only while no Bottom has been seen. The second such wall sets
            // rightSecondFound or leftSecondFound.
            Iterator<FloorObjectWalls> iterator = _alFoWalls.iterator();

            int countFloor1 = 0, countCeiling1 = 0;

            boolean topFound = false;
            boolean bottomFound = false;
            boolean rightSecondFound = false;
            boolean leftSecondFound = false;
            while (iterator.hasNext()) {
                FloorObjectWalls fw = iterator.next();
                // Only empty values are skipped; the bean holds numbers, so none is.
                if (isNonNumericValues("" + fw.get_x1(), "" + fw.get_x2(), "" + fw.get_y1(),
                        "" + fw.get_y2()))
                    continue;
                else if ("Top".equalsIgnoreCase(fw.get_wallType())) {
                    // Coordinates are shifted by the smallest wall X and Y, so the lowest corner
                    // becomes 0,0 in the same frame as Points().
                    topX = (float) fw.get_x1()
                            - Utils.getMinX(_alFoWalls);
                    topY = (float) fw.get_y1()
                            - Utils.getMinY(_alFoWalls);
                    endX = (float) fw.get_x2()
                            - Utils.getMinX(_alFoWalls);
                    endY = (float) fw.get_y2()
                            - Utils.getMinY(_alFoWalls);

                    // The start point copies the top wall's first end.
                    startX = topX;
                    startY = topY;
                    topFound = true;

                } else if ("Bottom".equalsIgnoreCase(fw.get_wallType())) {
                    bottomStartX = (float) fw.get_x1()
                            - Utils.getMinX(_alFoWalls);
                    bottomStartY = (float) fw.get_y1()
                            - Utils.getMinY(_alFoWalls);
                    bottomEndX = (float) fw.get_x2()
                            - Utils.getMinX(_alFoWalls);
                    bottomEndY = (float) fw.get_y2()
                            - Utils.getMinY(_alFoWalls);
                    bottomFound = true;
                } else if ("Right".equalsIgnoreCase(fw.get_wallType())) {
                    if (topFound) {
                        // do nothing
                    } else {
                        countFloor1++;
                        startX = (float) fw.get_x1()
                                - Utils.getMinX(_alFoWalls);
                        startY = (float) fw.get_y1()
                                - Utils.getMinY(_alFoWalls);
                        endX = (float) fw.get_x2()
                                - Utils.getMinX(_alFoWalls);
                        endY = (float) fw.get_y2()
                                - Utils.getMinY(_alFoWalls);

                        if (countFloor1 == 2) {
                            rightSecondFound = true;
                        }
                    }
                } else if ("Left".equalsIgnoreCase(fw.get_wallType())) {
                    if (bottomFound) {
                        // do nothing
                    } else {
                        countCeiling1++;
                        bottomStartX = (float) fw.get_x1()
                                - Utils.getMinX(_alFoWalls);
                        bottomStartY = (float) fw.get_y1()
                                - Utils.getMinY(_alFoWalls);
                        bottomEndX = (float) fw.get_x2()
                                - Utils.getMinX(_alFoWalls);
                        bottomEndY = (float) fw.get_y2()
                                - Utils.getMinY(_alFoWalls);

                        if (countCeiling1 == 2) {
                            leftSecondFound = true;
                        }
                    }
                }

                // While either top coordinate is still zero, a Left wall supplies its smaller x
                // and its smaller y, taken without the minimum shift.
                if (topX == 0 || topY == 0) {
                    if ("Left".equalsIgnoreCase(fw.get_wallType())) {
                        topX = (float) fw.get_x1() > (float) fw
                                .get_x2() ? (float) fw
                                .get_x2() : (float) fw.get_x1();
                        topY = (float) fw.get_y1() > (float) fw
                                .get_y2() ? (float) fw
                                .get_y2() : (float) fw.get_y1();
                    }
                }

                // At the end of each pass, the eight running edge values are converted to map
                // pixels through FloorObjectDimension with the zoom factor.
                startX = (new FloorObjectDimension(startX, ZoomFactor()))
                        .GetPixel();
                startY = (new FloorObjectDimension(startY, ZoomFactor()))
                        .GetPixel();
                endX = (new FloorObjectDimension(endX, ZoomFactor()))
                        .GetPixel();
                endY = (new FloorObjectDimension(endY, ZoomFactor()))
                        .GetPixel();

                bottomStartX = (new FloorObjectDimension(bottomStartX,
                        ZoomFactor())).GetPixel();
                bottomStartY = (new FloorObjectDimension(bottomStartY,
                        ZoomFactor())).GetPixel();
                bottomEndX = (new FloorObjectDimension(bottomEndX,
                        ZoomFactor())).GetPixel();
                bottomEndY = (new FloorObjectDimension(bottomEndY,
                        ZoomFactor())).GetPixel();

                DisplayMetrics metrics;
                // The span dimensions and display metrics are built only when both edges were
                // found, either Top with Bottom or the second Right with the second Left wall.
                if (topFound && bottomFound) {
                    FloorObjectDimension fodx1 = new FloorObjectDimension(
                            Utils.getMaxX(_alFoWalls)
                                    - Utils.getMinX(_alFoWalls), ZoomFactor());
                    FloorObjectDimension fody1 = new FloorObjectDimension(
                            Utils.getMaxY(_alFoWalls)
                                    - Utils.getMinY(_alFoWalls), ZoomFactor());
                    // get the device width and height
                    metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                } else if (rightSecondFound && leftSecondFound) {//consider the second side
                    FloorObjectDimension fodx1 = new FloorObjectDimension(
                            Utils.getMaxX(_alFoWalls)
                                    - Utils.getMinX(_alFoWalls), ZoomFactor());
                    FloorObjectDimension fody1 = new FloorObjectDimension(
                            Utils.getMaxY(_alFoWalls)
                                    - Utils.getMinY(_alFoWalls), ZoomFactor());
                    // get the device width and height
                    metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                }

            }
            paint = new Paint();
            paint.setColor(Color.BLACK);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Builds the polygon used for drawing and hit-testing. With walls, the polygon holds each
     * wall's first end, shifted by the minimum coordinates and converted to map pixels, in list
     * order. Without walls, it holds the four generic corners. Resetting _points first makes every
     * call recompute from the current data.
     */
    ArrayList<PointF> Points() {
        _points = null;
        if (_points == null) {
            _points = new ArrayList<PointF>();
            if (_alFoWalls != null && _alFoWalls.size() > 0) {
                for (FloorObjectWalls fow : _alFoWalls) {
                    PointF p1 = new PointF();
                    p1.x = (new FloorObjectDimension(
                            ((float) fow.get_x1() - (Utils.getMinX(_alFoWalls))),
                            ZoomFactor())).GetPixel();
                    p1.y = (new FloorObjectDimension(
                            ((float) fow.get_y1() - (Utils.getMinY(_alFoWalls))),
                            ZoomFactor())).GetPixel();
                    _points.add(p1);
                }
            } else {
                // This branch relies on drawMyRect having filled _alNonFoObject. The generic
                // corners are already bitmap pixels, so they are parsed but not converted.
                for (NonFoObject nfo : _alNonFoObject) {
                    PointF p1 = new PointF();
                    p1.x = Float.parseFloat(nfo.get_x());
                    p1.y = Float.parseFloat(nfo.get_y());
                    _points.add(p1);
                }
            }
        }
        return _points;
    }

    private boolean createBitmapImage() {
        try {
            // get the device width and height
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // The size is fixed at 230 pixels whatever the display. Every 230 ratio elsewhere
            // targets this bitmap.
            int pixelValue = 230;
            _bmpMstMap = Bitmap.createBitmap(pixelValue, pixelValue,
                    Bitmap.Config.ARGB_8888);
            _canvas = new Canvas(_bmpMstMap);
            return true;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Returning false tells drawMap to skip all drawing.
        return false;
    }

    // Draws and fills the outline of the floor object walls.
    private void drawMyRectHavingFoWalls(Canvas canvas, ArrayList<PointF> pointsList) {
        try {
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setColor(Color.rgb(39, 15, 220));
            paint.setStrokeWidth(2.0f);
            PointF p1, p2, p3;
            int totalPoints = pointsList.size();
            ArrayList<PointF> floorPoint = new ArrayList<PointF>();
            // Each pass draws the edge from vertex i to vertex i + 1, and the modulo joins the
            // last vertex back to the first, which closes the outline. With three vertices, the
            // edges are 0-1, 1-2 and 2-0. An empty list draws nothing.
            for (int i = 0; i < totalPoints; i++) {
                p1 = pointsList.get((i + 1) % totalPoints);
                p2 = pointsList.get(i);
                FloorObjectDimension fodx1 = new FloorObjectDimension(
                        Utils.getMaxX(_alFoWalls) - Utils.getMinX(_alFoWalls),
                        ZoomFactor());
                FloorObjectDimension fody1 = new FloorObjectDimension(
                        Utils.getMaxY(_alFoWalls) - Utils.getMinY(_alFoWalls),
                        ZoomFactor());
                float pixelX, pixelY;
                // get the device width and height
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);

                // These ratios fit the polygon's full span into the 230-pixel bitmap, the same
                // scaling showPointsInMap applies to markers and the touch handler reverses.
                pixelX = (230 / fodx1.GetPixel());
                pixelY = (230 / fody1.GetPixel());
                p3 = new PointF();
                p3.set((p2.x * pixelX), (p2.y * pixelY));
                // The scaled vertices are collected in drawing order, so the fill below follows
                // the same outline.
                floorPoint.add(p3);
                canvas.drawLine(p2.x * pixelX, p2.y * pixelY, p1.x * pixelX,
                        p1.y * pixelY, paint);

            }
            int houseColor = Color.rgb(171, 247, 243);
            // The fill uses the same house color as the generic square.
            Utils.FillPolygon(canvas, floorPoint, houseColor);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * One fixed zoom is passed to every FloorObjectDimension, so drawing, tapping and saving all
     * convert with the same factor.
     */
    float ZoomFactor() {
        return 200.0f;
    }

    // Goes back to the moisture map update screen.
    private void moveBack() {
        // Sends back the same six extras this screen was opened with, so the update screen reopens
        // on the same object and point. finish removes this screen from the back stack.
        Intent i = new Intent(MoisturePointMapDisplayActivity.this, MoistureMapUpdateActivity.class);
        i.putExtra("foUniqueId", _foUniqueId);
        i.putExtra("foName", _foName);
        i.putExtra("areaName", _areaName);
        i.putExtra("mstPointUniqueId", _mstPointUniqueId);
        i.putExtra("isEdit", _isEdit);
        i.putExtra("fromScreen", _fromScreen);
        startActivity(i);
        finish();
    }

    // Dialog to create a new moisture point with its reading.
    class ReadingDialog extends Dialog {
        private Button _btnSave, _btnClose;
        private TableRow trHeight, trRead;
        private TextView _tvHt;
        /**
         * A copy of isFloorOrCeiling taken when the dialog is made. It drives validation and
         * decides which height fields are shown.
         */
        private boolean _isFlorOrCeiling;
        /**
         * Pixel position of the new point. createNewPoint passes 0,0.
         */
        private float _x;
        private float _y;
        public EditText _etHft;
        public EditText _etReading;
        public EditText _etEmc;
        public EditText _etTemp;
        public EditText _etHinch;
        private Spinner _spnWallMat;
        private Spinner _spnMatUnit;
        private String eval;
        private ArrayAdapter<String> _matAdapter;
        /**
         * Set only when a real material is picked, and saved with the point. Both stay null until
         * then.
         */
        private String _selectedContentName, _selectedContentId;
        /**
         * The materials behind the spinner, offset by one because of the placeholder at position
         * 0.
         */
        private ArrayList<DryMoistureContent> _alMoistContent;


        public ReadingDialog(Context context, String title, float x, float y, boolean isFloorOrCeiling) {
            super(context);
            _x = x;
            _y = y;
            _isFlorOrCeiling = isFloorOrCeiling;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.takereading);
            setTitle(CachedInfo._lossName);
            // initializepopup must run before the listeners below are set, because it looks up
            // _btnSave and _btnClose.
            initializepopup();
            _btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (entriesValid()) {
                        // Converts the dialog's pixel position to map coordinates the same way
                        // updateCoordinates does, adding the smallest wall coordinates back when
                        // walls exist.
                        if (_alFoWalls != null && _alFoWalls.size() > 0) {
                            FloorObjectDimension fob = new FloorObjectDimension(ZoomFactor());
                            fob.SetPixel(_x);
                            _px = (Utils.getMinX(_alFoWalls) + fob.GetDimension());

                            FloorObjectDimension fob2 = new FloorObjectDimension(ZoomFactor());
                            fob2.SetPixel(_y);
                            _py = (Utils.getMinY(_alFoWalls) + fob2.GetDimension());
                        } else {
                            FloorObjectDimension fob = new FloorObjectDimension(ZoomFactor());
                            fob.SetPixel(_x);
                            _px = fob.GetDimension();

                            FloorObjectDimension fob2 = new FloorObjectDimension(ZoomFactor());
                            fob2.SetPixel(_y);
                            _py = fob2.GetDimension();
                        }

                        // The label value for the new point comes from the last POINT_TX stored
                        // for this object.
                        int point_tx_val = GenericDAO.getLastPointTxValue(_foUniqueId);
                        String mapPointsUniqueId = StringUtil.getGuid();
                        // The point row is written first so that the reading row can use its
                        // UNIQUEID as PARENTID.
                        createMapPointRecord(mapPointsUniqueId, point_tx_val, getOuter()._px, getOuter()._py);
                        createReadingRecord(mapPointsUniqueId);
                        // Marks the loss as holding unexported changes, as MMReadingUpdateDialog does.
                        Utils.updateLossTimeStamp(CachedInfo._lossId);
                        // The dialog closes and the map redraws whether or not the inserts
                        // succeeded, since both record methods catch their errors.
                        ReadingDialog.this.dismiss();
                        drawMap();
                    }
                }
            });
            _btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReadingDialog.this.dismiss();
                }
            });
        }

        // This method is used to validate whether the user has entered proper values or not
        private boolean entriesValid() {
            String feet = _etHft.getText().toString();
            String inches = _etHinch.getText().toString();
            // Wall points are checked only for height. Floor and ceiling points skip height but
            // need a material, an EMC value and a reading, checked in that order, so only the
            // first problem is reported.
            if (_isFlorOrCeiling == false) {
                if (StringUtil.isEmpty(feet) && StringUtil.isEmpty(inches)) {
                    showMessage(Messages.HEIGHT_FIELD_REQUIRED);
                    return false;
                }
                // isFeetZero counts empty or unparsable text as zero. Feet "0" with blank inches
                // is rejected, while blank feet with inches "6" passes.
                if (isFeetZero(feet) && isFeetZero(inches)) {
                    Utils.showMessage1(MoisturePointMapDisplayActivity.this, "Height can't be zero");
                    return false;
                }

            } else {
                if (_spnWallMat.getSelectedItemPosition() == 0) {
                    Utils.showMessage1(MoisturePointMapDisplayActivity.this, "Please select a wall material");
                    return false;
                } else if (isEmcValid() == false) {
                    Utils.showMessage1(MoisturePointMapDisplayActivity.this, Messages.INVALID_EMC_VAL);
                    return false;
                } else if (isReadingValid() == false) {
                    Utils.showMessage1(MoisturePointMapDisplayActivity.this, Messages.INVALID_MOIS_READING);
                    return false;
                }
            }
            return true;
        }

        private void showMessage(String msg) {
            Utils.showMessage1(MoisturePointMapDisplayActivity.this, msg);
        }

        private boolean isFeetZero(String feet) {
            boolean flag = false;
            int feetVal = 0;
            try {
                // The cast truncates the value: "2.9" gives 2 and passes, while "0.9" gives 0 and
                // counts as zero. Text that will not parse leaves feetVal at 0.
                feetVal = (int) Float.parseFloat(feet);
            } catch (Throwable t) {
            }
            if (feetVal == 0)
                flag = true;
            return flag;
        }

        private boolean isEmcValid() {
            // Only emptiness is checked here, so any text passes.
            String emcVal = _etEmc.getText().toString();
            if (StringUtil.isEmpty(emcVal))
                return false;
            else
                return true;
        }

        private boolean isReadingValid() {
            // As with EMC, any non-empty reading text passes.
            String readingVal = _etReading.getText().toString();
            if (StringUtil.isEmpty(readingVal))
                return false;
            else
                return true;
        }

        // This method is used to initialize the ids
        private void initializepopup() {
            trRead = (TableRow) findViewById(R.id.tableRow2);
            _tvHt = (TextView) findViewById(R.id.textViewHt);
            trHeight = (TableRow) findViewById(R.id.tableRow3);
            _etHft = (EditText) findViewById(R.id.etHft);
            _etHinch = (EditText) findViewById(R.id.etHin);
            // The inches field gets an InputFilterMinMax built with the bounds 1 and 11.
            InputFilter[] filter = new InputFilter[1];
            filter[0] = new InputFilterMinMax(1, 11);
            _etHinch.setFilters(filter);
            _etReading = (EditText) findViewById(R.id.etRh);
            _etEmc = (EditText) findViewById(R.id.etEmc);
            _etEmc.setText(eval);
            _etTemp = (EditText) findViewById(R.id.etTemp);
            _btnSave = (Button) findViewById(R.id.btnSave);
            // takereading.xml starts this Save gone: MMReadingUpdateDialog saves with btnSave1.
            _btnSave.setVisibility(View.VISIBLE);
            _btnClose = (Button) findViewById(R.id.btnClose);
            _spnWallMat = (Spinner) findViewById(R.id.Spinner01);
            _spnMatUnit = (Spinner) findViewById(R.id.Spinner02);
            populateMaterialSpinner();
            populateMatUnitSpinner();
            // Height entry is hidden for floor and ceiling points, which matches entriesValid
            // skipping the height checks for them.
            if (_isFlorOrCeiling) {
                _tvHt.setVisibility(View.GONE);
                _etHft.setVisibility(View.GONE);
                _etHinch.setVisibility(View.GONE);
            } else {
                _tvHt.setVisibility(View.VISIBLE);
                _etHft.setVisibility(View.VISIBLE);
                _etHinch.setVisibility(View.VISIBLE);
            }
        }

        //This method is used to populate the spinner
        private void populateMaterialSpinner() {
            // When no materials exist, a message is shown and the spinner is left without an
            // adapter.
            _alMoistContent = GenericDAO.getDryMoistureContent();
            if (_alMoistContent == null || _alMoistContent.size() == 0) {
                Utils.showMessage1(MoisturePointMapDisplayActivity.this, "Wall materials not found");
            } else {
                // Add extra data for placeholder
                int matSize = _alMoistContent.size();
                String arrMatName[] = new String[matSize + 1];
                // Index 0 is a placeholder, so spinner position p matches _alMoistContent.get(p -
                // 1). entriesValid treats position 0 as no choice.
                arrMatName[0] = "Select";
                int i = 1;
                for (DryMoistureContent dmr : _alMoistContent) {
                    arrMatName[i] = dmr.get_materialName();
                    i++;
                }
                _matAdapter = new ArrayAdapter<String>(MoisturePointMapDisplayActivity.this,
                        android.R.layout.simple_spinner_item, arrMatName);
                _matAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
                _spnWallMat.setAdapter(_matAdapter);
                _spnWallMat.setPrompt("Wall Materials");
                _spnWallMat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(final AdapterView<?> parent,
                                               final View view, int position, long id) {
                        // Picking the placeholder leaves the EMC field and the selected name and
                        // id unchanged.
                        if (position == 0)
                            return;
                        DryMoistureContent dryMoistureContent = _alMoistContent.get(position - 1);
                        _etEmc.setText("Material Unit:"+dryMoistureContent.Unit());
                        // The EMC field ends up holding the material's EMC value, and the user can
                        // still edit it before saving.
                        _etEmc.setText(dryMoistureContent.get_emcVal());
                        _selectedContentName = dryMoistureContent.get_materialName();
                        _selectedContentId = dryMoistureContent.get_contentIdNb();
                    }

                    @Override
                    public void onNothingSelected(final AdapterView<?> parent) {
                        // do nothing
                    }

                });

            }
        }

        //This is used to populate the material Unit spinner.The material unit may be a percent or may be a points
        private void populateMatUnitSpinner() {
            // Position 0, "%", is the default selection. The chosen text is stored as
            // MATERIALUNIT.
            String unitArr[] = new String[]{"%", "Pts"};
            ArrayAdapter<String> unitAdaptar = new ArrayAdapter<String>(MoisturePointMapDisplayActivity.this, android.R.layout.simple_spinner_item, unitArr);
            unitAdaptar.setDropDownViewResource(R.layout.simple_spinner_dropdown);
            _spnMatUnit.setAdapter(unitAdaptar);
        }


        // This method is used to create the reading record
        private void createReadingRecord(String mapPointsUniqueId) {
            String guid = StringUtil.getGuid();
            ContentValues cval = null;
            Calendar.getInstance().getTimeInMillis();

            StringUtil.getCreationOrUpdateDt();

            cval = new ContentValues();
            // The reading time comes from the shared CachedInfo.globalReadingDate rather than the
            // clock. The same value also decides the trip below.
            String readingDt = DateUtil.formatTo12Hours(CachedInfo.globalReadingDate);
            cval.put("TIMESTAMP", readingDt);
            cval.put("UNIQUEID", guid);
            cval.put("PARENTID", mapPointsUniqueId);
            cval.put("READING", _etReading.getText().toString());
            cval.put("EMC", _etEmc.getText().toString());
            String cdt = StringUtil.getUTCTime2().replaceAll("/", "-");
            cval.put("CREATION_DT", cdt);
            cval.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);

            // Only the first row of the returned array is read. A trip of 0 resets both trip and
            // trip day to 1, so the reading is always filed under a trip.
            int[][] arr = MitigationExceptionUtils.getTripAndTripDay(readingDt);
            int trip = arr[0][0];
            int tripDay = arr[0][1];
            if (trip == 0) {
                trip = 1;
                tripDay = 1;
            }

            cval.put("TRIP", trip);
            cval.put("TRIPDAY", tripDay);
            String tripGuid = GenericDAO.getTripGuid(trip);
            cval.put("TRIPID", tripGuid);

            cval.put("TEMP", _etTemp.getText().toString());
            cval.put("ACTIVE", "1");
            // The loss is looked up by CachedInfo._lossId, and its loss id is stored with the
            // reading.
            String lossGuid = GenericDAO.getLoss(CachedInfo._lossId, "1").get_loss_id_nb();
            cval.put("LOSS_ID_NB", lossGuid);

            DBHelper dbh = DBInitializer.getDbHelper();
            try {
                dbh.insertRow("MOISTUREREADING", cval);

                // For a loss that did not start on the device an export record is built. For one
                // created on the device, the loss is only flagged as changed.
                if (!GenericDAO.lossCreatedOnDevice()) {
                    createMoistureReadingExportRecord(cval);
                } else
                    GenericDAO.updateLossChangedStatus("1");

                // The trip table is updated only after the reading insert, and is skipped if the
                // insert throws.
                GenericDAO.addInfoToTripTable(trip, tripDay, cdt);

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }


        private void createMoistureReadingExportRecord(ContentValues val1) {
            StringBuilder sb = new StringBuilder();
            // The export text is an XML header naming MoistureMappingPoints and MoistureReading
            // with their key columns, then one entry built from the map below, then the footer.
            String xmlHeader = StringUtil.getExportXmlHeaderPart(
                    "MoistureMappingPoints", "UNIQUEID", "MoistureReading", "UNIQUEID", "PARENTID", "", "UniqueId", "UniqueId");
            sb.append(xmlHeader);

            final HashMap<String, String> hmp = new HashMap<String, String>();
            // Database column names are renamed to export names, and each value is turned into a
            // string with StringUtil.toString.
            hmp.put("UniqueId", StringUtil.toString(val1.get("UNIQUEID")));
            hmp.put("ParentId", StringUtil.toString(val1.get("PARENTID")));
            hmp.put("Reading", StringUtil.toString(val1.get("READING")));
            hmp.put("EMC", StringUtil.toString(val1.get("EMC")));
            hmp.put("CREATION_DT", StringUtil.toString(val1.get("CREATION_DT")));
            hmp.put("CREATION_USER_ID", StringUtil.toString(val1.get("CREATION_USER_ID")));
            hmp.put("ACTIVE", "1");
            hmp.put("TEMP", StringUtil.toString(val1.get("TEMP")));
            StringUtil.appendToStringBuffer(hmp, sb);
            sb.append(StringUtil.getExportXmlFooterPart());
        }

        //This method is used to create the moisture mapping point record.
        private void createMapPointRecord(String moistureMapPointUniqueId, int point_tx_val, float x, float y) {

            ContentValues val = new ContentValues();
            val.put("UNIQUEID", moistureMapPointUniqueId);
            val.put("POINT_TX", point_tx_val);
            val.put("PARENTID", _foUniqueId);
            // ParentType comes from the stored wall name: "Wall3" gives "3", floor gives "0" and
            // ceiling gives "-1". The Wall prefix check is case-sensitive, while the floor and
            // ceiling checks ignore case.
            String foName = GenericDAO.getWallName(_foUniqueId);
            if (foName.startsWith("Wall")) {
                String wallNumber = foName.substring(4);
                val.put("ParentType", wallNumber);
            } else if (foName.equalsIgnoreCase("floor")) {
                val.put("ParentType", "0");
            } else if ("ceiling".equalsIgnoreCase(foName)) {
                val.put("ParentType", "-1");
            } else if (_foName.endsWith("Face1")) {
                val.put("ParentType", "999");
            } else {
                val.put("ParentType", "1000");
            }
            val.put("X", Float.valueOf(x));
            val.put("Y", Float.valueOf(y));
            // This reads the activity's isFloorOrCeiling at save time, which is the value last set
            // by a tap or by onCreate.
            if (isFloorOrCeiling == false)
                val.put("HEIGHT", getAsFeet());
            else
                val.put("HEIGHT", "0.0");
            val.put("CONTENTID", _selectedContentId);
            val.put("CONTENTNAME", _selectedContentName);
            // getAsFeet has already run above and replaced blank feet or inches with "0". So feet
            // "5" with blank inches gives HEIGHT "5.0" and HEIGHT_TX "5'0''", and blank feet with
            // inches "6" gives "0'6''".
            if (isFloorOrCeiling)
                val.put("HEIGHT_TX", "0'0''");
            else {
                if (StringUtil.isEmpty(StringUtil.toString(_etHinch.getText()))) {
                    val.put("HEIGHT_TX", _etHft.getText().toString() + "'0''");
                } else {
                    val.put("HEIGHT_TX", _etHft.getText().toString() + "'" + _etHinch.getText().toString() + "''");
                }
            }
            // _spnMatUnit always has its two-item adapter, so the selected item is "%" or "Pts".
            val.put("MATERIALUNIT", _spnMatUnit.getSelectedItem().toString());
            val.put("ACTIVE", "1");
            DBHelper dbh = DBInitializer.getDbHelper();
            try {
                dbh.insertRow("MOISTUREMAPPINGPOINTS", val);
                // The same export-or-flag rule as for readings applies to the new point.
                if (!GenericDAO.lossCreatedOnDevice()) {
                    createMoistureMapPointsExportRecord(val);
                } else
                    GenericDAO.updateLossChangedStatus("1");
            } catch (Throwable t) {
                t.printStackTrace();
            }


        }


        private void createMoistureMapPointsExportRecord(ContentValues val1) {
            StringBuilder sb = new StringBuilder();
            // Built the same way as the reading export, here naming FloorObject and
            // MoistureMappingPoints. Removed is fixed at "0" for a new point.
            String xmlHeader = StringUtil.getExportXmlHeaderPart(
                    "FloorObject", "UNIQUEID", "MoistureMappingPoints", "UniqueId", "ParentId", "", "UNIQUEID", "UniqueId");
            sb.append(xmlHeader);

            final HashMap<String, String> hmp = new HashMap<String, String>();
            hmp.put("UniqueId", StringUtil.toString(val1.get("UNIQUEID")));
            hmp.put("Point_Tx", StringUtil.toString(val1.get("POINT_TX")));
            hmp.put("ParentId", StringUtil.toString(val1.get("PARENTID")));
            hmp.put("ParentType", StringUtil.toString(val1.get("ParentType")));
            hmp.put("X", StringUtil.toString(val1.get("X")));
            hmp.put("Y", StringUtil.toString(val1.get("Y")));
            hmp.put("Height", StringUtil.toString(val1.get("HEIGHT")));
            hmp.put("ContentId", StringUtil.toString(val1.get("CONTENTID")));
            hmp.put("ContentName", StringUtil.toString(val1.get("CONTENTNAME")));
            hmp.put("Height_Tx", StringUtil.toString(val1.get("HEIGHT_TX")));
            hmp.put("MaterialUnit", StringUtil.toString(val1.get("MATERIALUNIT")));
            hmp.put("ACTIVE", "1");
            hmp.put("Removed", "0");
            StringUtil.appendToStringBuffer(hmp, sb);
            sb.append(StringUtil.getExportXmlFooterPart());
        }

        // Converts the entered height to feet.
        private String getAsFeet() {
            if (StringUtil.isEmpty(_etHft.getText().toString()))
                _etHft.setText("0");
            // Blank feet are written back into the field as "0". With blank inches, s is ".0", so
            // the result is just the feet: "5" gives 5.0. Otherwise the inches are divided by 12:
            // feet 5 and inches 6 give 5.5.
            if (StringUtil.isEmpty(_etHinch.getText().toString())) {
                _etHinch.setText("0");
                float a = Float.parseFloat(_etHft.getText().toString());
                int b = Integer.parseInt("0");
                String s = "." + String.valueOf(b);
                float result = (a + (Float.parseFloat(s) / 12));
                return String.valueOf(result);
            } else {
                float a = Float.parseFloat(_etHft.getText().toString());
                int b = Integer.parseInt(_etHinch.getText().toString());

                float result = (a + ((float) b / 12));
                return String.valueOf(result);
            }
        }

        // Returns the enclosing activity.
        final MoisturePointMapDisplayActivity getOuter() {
            return MoisturePointMapDisplayActivity.this;
        }
    }

    // Goes back to the previous screen on the back key.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is consumed, and it routes through moveBack instead of the default
        // back handling. Other keys return false without calling super.
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveBack();
            handled = true;
        }

        return handled;
    }
}

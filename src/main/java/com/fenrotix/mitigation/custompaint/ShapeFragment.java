/*
 * Switches the shape drawn by a DrawingView when an options-menu item is chosen, setting a numeric
 * shape code on the view and resetting it.
 */
package com.fenrotix.mitigation.custompaint;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.fenrotix.mitigation.R;

public class ShapeFragment extends Fragment {
  
 protected DrawingView mDrawingView;


 
 @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Needed for this fragment to receive onOptionsItemSelected for the activity's menu items.
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
     
	  View v = inflater.inflate(R.layout.fragment_main, container, false);
    
	  // Assigned only here, so the menu handler relies on the view having been created first.
	  mDrawingView = (DrawingView) v.findViewById(R.id.drawingview);
    
    return v;
  }
  

     @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Shape codes understood by DrawingView.mCurrentShape
    switch (item.getItemId()) {
    case R.id.action_circle:
      mDrawingView.mCurrentShape = 5;
      mDrawingView.reset();
      break;
    case R.id.action_line:
      mDrawingView.mCurrentShape = 1;
      mDrawingView.reset();
      break;
    case R.id.action_rectangle:
    	 mDrawingView.mCurrentShape = 3;
      mDrawingView.reset();
      break;
     case R.id.action_smoothline:
         mDrawingView.mCurrentShape = 2;
         mDrawingView.reset();
         break;
     case R.id.action_square:
         mDrawingView.mCurrentShape = 4;
         mDrawingView.reset();
         break;
     case R.id.action_triangle:
         mDrawingView.mCurrentShape = 6;
         mDrawingView.reset();
         break;
    }
    // Unmatched ids leave the current shape untouched and reach the base handler.
    return super.onOptionsItemSelected(item);
  }
}

/*
 * Hosts a ShapeFragment in fragment_container and supplies the options menu whose items that
 * fragment handles.
 */
package com.fenrotix.mitigation.custompaint;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.fenrotix.mitigation.R;

public class CustomPaintActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main3);
		  // Only added on a fresh start; after recreation the framework restores the existing
		  // fragment, so adding again would stack a second copy.
		  if (savedInstanceState == null) {
		      getFragmentManager().beginTransaction()
		        .add(R.id.fragment_container, new ShapeFragment())
		        .commit();
		    }
		
		
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
      // Inflate the menu; this adds items to the action bar if it is present.
      getMenuInflater().inflate(R.menu.custompaintmenu, menu);
      return true;
    }

	@Override
    public boolean onOptionsItemSelected(final MenuItem item) {
       // The default Activity handling returns false, so the selection is then dispatched to the
       // fragment's own onOptionsItemSelected.
       return super.onOptionsItemSelected(item);
    }



}

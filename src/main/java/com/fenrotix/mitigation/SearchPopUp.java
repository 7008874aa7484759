/*
 * Popup offering three searches, from inventory, truck or loss, each opening its own search
 * screen, plus close and back buttons that both just finish the popup.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class SearchPopUp extends Activity
{

	Button close;
	Button _btloss;
	Button _bttruck;
	Button _btinventory;
	Button _btback;

	     public void onCreate(Bundle savedInstanceState)
		{
		        super.onCreate(savedInstanceState);
		        setContentView(R.layout.popup);
		        close = (Button) findViewById(R.id.button_close);
		        // The loss button is the view with id buttonChangeArea; the truck and inventory
		        // buttons are button2 and button3.
		        _btloss = (Button) findViewById(R.id.buttonChangeArea);
		        _bttruck = (Button) findViewById(R.id.button2);
		        _btinventory = (Button) findViewById(R.id.button3);
		        _btback = (Button) findViewById(R.id.button_back);
		        close.setOnClickListener(new View.OnClickListener() {
		                public void onClick(View v)
				{
		                finish();
		
		        	}
		         });
		     
		_bttruck.setOnClickListener(new View.OnClickListener()
		{
		    public void onClick(View view) {
			fromTruck();
			}
		});
		_btloss.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View view) {
			fromLoss();
			}
		});
		
		_btinventory.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View view) {
			frominventory();
			}
		});
		
		_btback.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View view) {
			finish();
			}
		});
		
		}
			
			
			
			protected void frominventory()
			{
				
				// The popup is not finished after launching, so it stays in the back stack beneath
				// the search screen. A long toast is shown on each launch.
				Intent intent=new Intent(this,FindfromInventory.class);
				startActivity(intent);
		    
		       Toast msg=Toast.makeText(getApplicationContext(), "entered in inventory", Toast.LENGTH_LONG);
		       msg.show();
			}
			protected void fromTruck()
		
			{
				
				Intent intent=new Intent(this,FindfromTruck.class);
				startActivity(intent);
				  
			       Toast msg=Toast.makeText(getApplicationContext(), "entered in truck", Toast.LENGTH_LONG);
			       msg.show();
			}
			public void fromLoss()
			
			{
				// Same pattern as the other two launches, with its own toast text.
				Intent intent=new Intent(this,FindfromLoss.class);
				startActivity(intent);
			       
			        	 Toast msg=Toast.makeText(getApplicationContext(), "whts up", Toast.LENGTH_LONG);
					       msg.show();
			}

}

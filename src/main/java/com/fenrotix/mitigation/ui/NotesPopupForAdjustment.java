/*
 * Shows a dialog for editing the note of one adjustment, identified by an id. On creation it fills
 * the text field from the notes string it was given, after decoding it. When that string is empty,
 * it reads instead from a notes map keyed by the id: the map passed to the four-argument
 * constructor, or else the one returned by the parent activity taken as a CustomPricingModi. Save
 * writes the field's text back into that same map, so the host sees the edit with no further call.
 * Both buttons hide the keyboard and close the dialog.
 */
package com.fenrotix.mitigation.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.fenrotix.mitigation.CustomPricingModi;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.LinkedHashMap;

public class NotesPopupForAdjustment extends Dialog implements OnClickListener{
	 private Button _btnSave,_btnCancel;
	 private EditText _etNotes;
	 private String _notes, _adjIdNb;
	 private Activity _parent;
	 /**
	  * Null unless the four-argument constructor set it; while it is null, both loading and saving
	  * use the parent's map instead.
	  */
	 private LinkedHashMap<String,String> _adjNotes;
		
	
	public NotesPopupForAdjustment(Activity context,String adjIdNb,String notes) {
		super(context);
		_notes=notes;	
		_adjIdNb=adjIdNb;
		_parent=context;
	}

	/** For a host other than CustomPricingModi (CustomPricingHome): the adjustment-notes map it keeps. */
	public NotesPopupForAdjustment(Activity context,String adjIdNb,String notes,LinkedHashMap<String,String> adjNotes) {
		this(context, adjIdNb, notes);
		_adjNotes=adjNotes;
	}
	 @Override
     public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.notespopup);
		 setTitle("Notes");		
		 // Runs after setContentView because the view lookups need the inflated layout, and before
		 // setNotes, which writes into the field those lookups find.
		 initialize();    
		 attachListener();
		 setNotes(_notes);
	 }
	 
	 private void attachListener(){
		 _btnSave.setOnClickListener(this);
		 _btnCancel.setOnClickListener(this);
	 }
	 
	 private void setNotes(String notes) {
		  
		 // Decodes %3C, %3E, %26, &lt; and &gt; back to characters, so "a%3Cb" is shown as "a<b".
		 if(!StringUtil.isEmpty(notes)){
			 String value=notes.replaceAll("%3C","<").replaceAll("%3E", ">").replaceAll("%26","&")
				    		 .replaceAll("&lt;","<").replaceAll("&gt;",">");
			 _etNotes.setText(value);
		 }else{
             try{
                 // Without a map given, this requires the parent to be a CustomPricingModi. Any
                 // Throwable here is printed and the field is left unchanged.
                 LinkedHashMap<String,String> m=_adjNotes!=null?_adjNotes:((CustomPricingModi)_parent).getMapAdjNotes();
                 if(m!=null){
                     String sdf=m.get(_adjIdNb);
                     _etNotes.setText(sdf);
                 }
             }catch (Throwable t){
                     t.printStackTrace();
             }

		 }
		 // Selecting everything lets the first keystroke replace the loaded note.
		 _etNotes.selectAll(); 
		 openKeyBoard();
	 }
	 private void openKeyBoard() {		
			InputMethodManager imm= (InputMethodManager) _parent.getSystemService(_parent.INPUT_METHOD_SERVICE);				  
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			
		}
	 private void initialize(){
		 _etNotes=(EditText)findViewById(R.id.editNotes);
		 _etNotes.setGravity(Gravity.TOP | Gravity.LEFT);
		 _btnSave=(Button)findViewById(R.id.btnSave);
		 _btnCancel=(Button)findViewById(R.id.btnCancel);
	 }
		@Override
		public void onClick(View v) {
			if(v==_btnSave){
                LinkedHashMap<String,String> m=_adjNotes!=null?_adjNotes:((CustomPricingModi)_parent).getMapAdjNotes();
                // The text is stored as typed, without the escaping that setNotes undoes; an
                // earlier note for the same id is replaced.
                m.put(_adjIdNb,_etNotes.getText().toString());
			     // The keyboard is hidden before dismiss, while the field still belongs to the
			     // showing window.
			     closeKeyBoard(_etNotes);
			     dismiss();
				 cancel();
		     }else if(v==_btnCancel){
				   closeKeyBoard(_etNotes);
				   dismiss();							  
			       cancel();	
			}
			
		}
		
    private void closeKeyBoard(EditText et) {
		
			
		InputMethodManager imm= (InputMethodManager) _parent.getSystemService(_parent.INPUT_METHOD_SERVICE);	
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}

}

/*
 * Lists locally stored documents, opens or deletes them, and hands syncing over to
 * DocumentDownloadActivity. The DOCTYPE extra picks the query: "USERDOC" loads all documents, and
 * anything else loads the LOSS_DOCUMENT entries for CachedInfo._lossId. setListData rebuilds the
 * adapter so that row positions match indexes in _alDocInfo, which viewDocument and deleteDocument
 * rely on. Viewing sends PDF and Word files to an external viewer. Other types with a known MIME
 * type open in FranchiseDocumentViewActivity on API 14 and above, and in the external viewer below
 * that.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.DocumentInfo;
import com.fenrotix.mitigation.ui.SimpleListAdapter;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.InetConnectionUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.File;
import java.util.ArrayList;

public class FranchiseDocumentListActivity extends Activity {
	private ArrayList<DocumentInfo> _alDocInfo;
	private String _docType;
    Button _btnBack;
    private Button _btnDelAll,_btnRefresh;
    /**
     * Document ids, kept in the same order as _alDocInfo and the list rows.
     */
    private ArrayList<String> _docGuids=new ArrayList<String>();
    private ListView _lvDocs;
    private SimpleListAdapter simpleListAdapter;
    private TextView alert ;

    @Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.documentlist);	
		try{
			_docType=getIntent().getExtras().getString("DOCTYPE");
		}catch(Throwable t){}

        // The layout's change-area button is relabelled and used as the sync button.
        _btnRefresh=(Button) findViewById(R.id.buttonChangeArea);
        _btnRefresh.setText("Sync from server");
		_btnBack = (Button) this.findViewById(R.id.BtnBack);
		_lvDocs= (ListView) this.findViewById(R.id.listView1);
		_btnBack.setOnClickListener(Button_OnClick);
        _btnRefresh.setOnClickListener(Button_OnClick);
        _btnDelAll = (Button) findViewById(R.id.buttonDelAll);
		setListData();
        alert=(TextView) findViewById(R.id.alert);
        // An empty or missing list hides delete-all and shows the alert text instead.
        if(_alDocInfo==null || _alDocInfo.size()==0){
            _btnDelAll.setVisibility(View.GONE);
            alert.setVisibility(View.VISIBLE);
        }
		_btnDelAll.setOnClickListener(Button_OnClick);
    }

	/**
	 * A new row is inflated on each call without reusing convertView; the label is drawn in black
	 * and the icon is hidden.
	 */
	class IconicAdapter extends ArrayAdapter {
	      private String[] items;	
	      IconicAdapter(String[] items) {			
	        super(FranchiseDocumentListActivity.this,R.layout.row1, items);
			this.items=items;
	      }

	      public View getView(int position, View convertView,ViewGroup parent) {
	        LayoutInflater inflater = getLayoutInflater();
	        View row = inflater.inflate(R.layout.row1, parent, false);
	        TextView label = (TextView) row.findViewById(R.id.label);
	        label.setText(items[position]);	      
	        label.setTextColor(Color.BLACK);
	        ImageView icon = (ImageView) row.findViewById(R.id.icon);
	        icon.setVisibility(View.GONE);
	        return row;
	      }
    }	
	
	/**
	 * One listener serves all three buttons: any view that is neither back nor delete-all is
	 * treated as the sync button.
	 */
	private OnClickListener Button_OnClick = new OnClickListener() {
		public void onClick(View v) {
			if (v == _btnBack) {
				moveBack();
			}else if(v==_btnDelAll){
				deleteAllDocuments();
                alert.setVisibility(View.VISIBLE);

            }else{
                if (!InetConnectionUtils.isInetConnectionAvailable(FranchiseDocumentListActivity.this)) {
                    InetConnectionUtils.showInetConnectionError(FranchiseDocumentListActivity.this);
                } else {
                    // This static flag on DocumentDownloadActivity prevents a second download from
                    // starting while one is running.
                    if(DocumentDownloadActivity._downloadInProgress){
                        Utils.showSuccessMessage(FranchiseDocumentListActivity.this,"Your previous download request is in progress retry later");
                        return;
                    }
                    Intent intent = new Intent(FranchiseDocumentListActivity.this,DocumentDownloadActivity.class);
                    intent.putExtra("DOCTYPE",_docType);
                    FranchiseDocumentListActivity.this.startActivity(intent);
                    // The download activity receives the same DOCTYPE; this instance finishes, and
                    // the list is still reloaded here before it closes.
                    finish();
                    setListData();
                }
            }
		}
	};

	/**
	 * The size is read once; deleteDocument does not change _alDocInfo, so every index stays
	 * valid, and the list is reloaded from the database once afterwards.
	 */
	private void deleteAllDocuments() {
		if(_alDocInfo!=null && _alDocInfo.size()>0){
			int size=_alDocInfo.size();
			for(int i=0;i<size;i++){deleteDocument(i);}
            setListData();
		}
	}

	private void setListData(){
		// The match ignores case; a null _docType falls through to the loss-document query.
		if("USERDOC".equalsIgnoreCase(_docType)){
		       _alDocInfo = GenericDAO.getAllDocs("","");
	    }else{
	    	_alDocInfo = GenericDAO.getAllDocs(CachedInfo._lossId, "LOSS_DOCUMENT");
	    }	
		
		if(_alDocInfo!=null && _alDocInfo.size()>0){
			int listsize=_alDocInfo.size();
			_docGuids=new ArrayList<String>();
			String[] doclist=new String[listsize];		
			for(int j=0;j<listsize;j++){
				doclist[j]=_alDocInfo.get(j).get_displayName();
				_docGuids.add(_alDocInfo.get(j).get_id());
			}				
			IconicAdapter _iconicAdapter=new IconicAdapter(doclist);		
			_lvDocs.setAdapter(_iconicAdapter);
			_lvDocs.setOnItemClickListener(new AdapterView.OnItemClickListener(){
							public void onItemClick(AdapterView<?> l, View v, int position, long id){
								viewDocument(position);
						    }
				});	
			_btnDelAll.setVisibility(View.VISIBLE);
		}else{
			_lvDocs.setAdapter(null);
			_btnDelAll.setVisibility(View.GONE);
		}
	}
	
	private void viewDocument(int pos){
		String filepath=_alDocInfo.get(pos).get_fileName();	
		
    	if(!StringUtil.isEmpty(filepath)){
    		String tmpFile=filepath.toUpperCase();       	
			String mimeType=null;
        	
        	// The upper-case copy makes the extension test case-insensitive, and only the
        	// extension of the real path is lower-cased: "/sdcard/Report.PDF" becomes
        	// "/sdcard/Report.pdf" with type application/pdf.
        	if(tmpFile.endsWith("PDF")){//send to native viewer
        		filepath=filepath.substring(0,filepath.lastIndexOf("."))+filepath.substring(filepath.lastIndexOf("."),filepath.length()).toLowerCase();
        		mimeType="application/pdf";        		
        		invokeDocViewer(filepath,mimeType);
        		return;
        	}else if(tmpFile.endsWith("DOC") || tmpFile.endsWith("DOCX")){//send to native viewer
        		filepath=filepath.substring(0,filepath.lastIndexOf("."))+filepath.substring(filepath.lastIndexOf("."),filepath.length()).toLowerCase();
        		// DOCX gets the Office Open XML MIME type, and plain DOC gets application/msword.
        		mimeType=tmpFile.endsWith("DOCX")?"application/vnd.openxmlformats-officedocument.wordprocessingml.document":"application/msword";
        		invokeDocViewer(filepath,mimeType);
        		return;
        	}
        	
        	// For "Scan.JPG", fnameWithoutExt is "Scan" and ext is ".jpg", so the dot is included
        	// when the MIME type is looked up; an empty MIME type means nothing opens.
        	String fnameWithoutExt = filepath.substring(0,filepath.lastIndexOf("."));
            String ext=filepath.substring(filepath.lastIndexOf("."),filepath.length());
            ext=ext.toLowerCase();
            filepath=fnameWithoutExt+ext;
    		mimeType=getMimeType(ext);       	

        	if(!StringUtil.isEmpty(mimeType)){
        		// On API 14 and above, the in-app viewer opens and this activity finishes; the
        		// viewer's back button recreates this list with the same DOCTYPE.
        		if(Build.VERSION.SDK_INT>=14){
        			Intent i=new Intent(this,FranchiseDocumentViewActivity.class);
        			i.putExtra("filePath", filepath);
                   i.putExtra("DOCTYPE",_docType);
                   startActivity(i);
        		    this.finish();
        		}else{
        			invokeDocViewer(filepath,mimeType);
        		}
        	}       	
    	}        	
	}	

	/**
	 * The database row is removed by ID first, then the file if it exists; errors are swallowed,
	 * so deleteAllDocuments continues with the next index.
	 */
	private void deleteDocument(int pos){
		String filepath=_alDocInfo.get(pos).get_fileName();	
		String id=_alDocInfo.get(pos).get_id();
		try{	
			DBInitializer.getDbHelper().tryExecuteWithArgs("delete from DOCUMENTS where ID=?", id);
			File f=new File(filepath);
			if(f.exists()){
				f.delete();
			}			
		}catch(Throwable t){
		}    	
	}	

	private void invokeDocViewer(String filepath, String mimeType){		
		Utils.invokeDocViewer(this, filepath,mimeType);
	}

	private String getMimeType(String ext){	
		return StringUtil.getMimeType(ext);
	}

	/**
	 * Back goes to HomeDrawerActivity through Utils.changeActivity; other keys return false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveBack();
			return true;
		}		
		return false;
	}
	
	private void moveBack() {
        Utils.changeActivity(this, HomeDrawerActivity.class);
    }
}

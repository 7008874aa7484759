/*
 * Shows a claim summary for the loss whose id is in CachedInfo._lossId. onCreate loads that loss
 * once from GenericDAO and fills in the claim number and loss type, the owner's contact details,
 * the loss date and address, and a downscaled, EXIF-rotated photo. The phone and email icons start
 * call and email intents. The address-type spinner, per-type phone rows and map geocoding work on
 * view fields that only initialize() assigns, so they must run after it. Map lookups run in
 * MapLoader off the UI thread, trying the platform Geocoder and then the Google web geocoding API
 * before launching a geo: URI.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.Address;
import com.fenrotix.mitigation.beans.Contact;
import com.fenrotix.mitigation.beans.ContactType;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.Phone;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.InetConnectionUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AddressActivity extends Activity implements View.OnClickListener {
	/**
	 * Assigned only in initialize(); showLossAddress, addRows and the map methods read them.
	 */
	private TextView _tvAddrTxt, _tvCity, _tvZip,_tvName;
	private Button _btnHome, _btnBack, _btnMap;
	private TextView _rbHome, _rbWork, _rbOther;
	private ImageView _btnCallHome, _btnCallWork, _btnCallOther;
	private Spinner _spnAddTypes;
	private ArrayList<Contact> _alContacts;
	/**
	 * Set by the spinner's touch listener so that addRows reacts only to selections after a real
	 * touch, not to the one made when the adapter is attached.
	 */
	private boolean _spinnerTouched = false;
	private TextView tvClaimNum, tvLocation, tvLossType;

	private static final int REQUEST_CALL = 1;
	private ImageView ivCall;
	ImageView imageView;
	/**
	 * Kept as a field because makecall reads the number back from the displayed text, not from the
	 * loss.
	 */
	private TextView tvPhone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, otherwise Android throws when the feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.claimsummary);
		imageView = (ImageView) findViewById(R.id.imageView26);
		ivCall = (ImageView) findViewById(R.id.imageView281);
		// Needs imageView, which is assigned just above.
		setLossImage();
		// The same loss object feeds both setters, which call its getters without a null check, so
		// getLoss must return a loss here.
		Loss loss = GenericDAO.getLoss(CachedInfo._lossId, "1");
		setClaimDetails(loss);
		setOwnerDetails(loss);
		_btnBack = (Button) findViewById(R.id.BtnBack);
		_btnHome = (Button) findViewById(R.id.BtnHome);
		_btnBack.setOnClickListener(this);
		_btnHome.setOnClickListener(this);
		
		ivCall.setOnClickListener(new View.OnClickListener() {
			@Override
		
			   public void onClick(View v) {
				  makecall(); 
			}
		});

	}

	/**
	 * Missing phone and email show as "---" through replaceBlank. The loss date comes from
	 * GenericDAO.getLossDate(), not from the loss object.
	 */
	private void setOwnerDetails(final Loss loss) {
		
		TextView tvOwnName=(TextView)findViewById(R.id.textViewOwnName);
		tvPhone=(TextView)findViewById(R.id.textViewOwnPhone);
		TextView tvOwnEmail=(TextView)findViewById(R.id.textViewOwnEmail);
		TextView tvOwnLossDate=(TextView)findViewById(R.id.textViewLossDt);
		TextView tvOwnAddr=(TextView)findViewById(R.id.txtAddr);
		
		tvOwnName.setText(loss.getContactName());
		tvPhone.setText(replaceBlank(loss.getPhoneNb()));
		tvOwnEmail.setText(replaceBlank(loss.getEmailTx()));

		String lossDateTx = GenericDAO.getLossDate();
		if (!StringUtil.isEmpty(lossDateTx)) {
		try{
			
			

			// Turns the "T" separator into a space and the URL-encoded colon "%3A" back into ":",
			// so "…T10%3A30%3A00" becomes "… 10:30:00" before it is parsed.
			lossDateTx = lossDateTx.replace("T", " ");
			lossDateTx = lossDateTx.replace("%3A", ":");

			lossDateTx = DateUtil.formatTo12Hours(DateUtil.convertToDate(lossDateTx));

			
			tvOwnLossDate.setText(lossDateTx);
			
		}catch(Exception e){
			tvOwnLossDate.setText(lossDateTx);
		}
			
		} else {
			// The date is empty here, so replaceBlank shows "---".
			tvOwnLossDate.setText(replaceBlank(lossDateTx));
		}
		
		
		// Without a street the address view is hidden. The city is appended after a bare comma,
		// e.g. "12 Main St" and "Springfield" give "12 Main St,Springfield".
		String addressTx = loss.getAddressTx();
		if (StringUtil.isEmpty(addressTx)) {
			tvOwnAddr.setVisibility(View.GONE);
		} else {
			tvOwnAddr.setVisibility(View.VISIBLE);
			if(!StringUtil.isEmpty(loss.get_address_city())){
			tvOwnAddr.setText(addressTx + "," + loss.get_address_city());
		} else {
			tvOwnAddr.setText(addressTx);
		}
		}
		
		
		
		ImageView ivEmail=(ImageView)findViewById(R.id.imageView29);
		ivEmail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The email is read from the captured loss each time the icon is clicked. The
				// rfc822 type steers the chooser towards apps that handle email.
				String strEmail=loss.getEmailTx();
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_EMAIL, new String[]{strEmail});
				intent.setType("message/rfc822");
				startActivity(Intent.createChooser(intent, "Choose an Email client :"));
			}
		});
	}
	
	
	/**
	 * Dials the text shown in tvPhone, so whitespace and the "---" placeholder from replaceBlank
	 * both count as no number. ACTION_CALL needs the CALL_PHONE permission.
	 */
	private void makecall() {
		String number = tvPhone.getText().toString();
		if(number.trim().length()>0 && !"---".equals(number)){
		String dial = "tel:" + number;
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setData(Uri.parse(dial));
		startActivity(callIntent);
		}else{
			Utils.showMessage1(this, "no Phone Number found");
		}
	}

	/**
	 * "---" is the placeholder that makecall checks for.
	 */
	private String replaceBlank(String val) {
		return StringUtil.isEmpty(val) ? "---" : val;
	}

	/**
	 * A blank claim number shows as "---", but the loss type is shown as it comes, even if empty.
	 */
	private void setClaimDetails(Loss loss) {
		String claimNb = StringUtil.toString(loss.getLossClaimNb());
		String lossType = StringUtil.toString(loss.get_loss_nm());
		TextView tvClaimNb = (TextView) findViewById(R.id.textView40);
		TextView tvLossType = (TextView) findViewById(R.id.textView41);
		tvClaimNb.setText(StringUtil.isEmpty(claimNb) ? "---" : claimNb);
		tvLossType.setText(lossType);
	}

	/**
	 * Decodes in two passes so a large photo is not loaded at full size. Example: a 4000x3000
	 * photo on a 1080x1920 screen gives maxSide 1920; 4000/2=2000 ≥ 1920 sets the sample size to
	 * 2, then 4000/4=1000 < 1920 stops, so it decodes at about 2000x1500.
	 */
	private void setLossImage() {
		String imagePath = GenericDAO.getLossPicPathForSummary(CachedInfo._lossId);
		if(!StringUtil.isEmpty(imagePath)){
		if(new File(imagePath).exists()){
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The bounds-only pass fills outWidth and outHeight without allocating pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, opts);
		int maxSide = Math.max(getResources().getDisplayMetrics().widthPixels,
				getResources().getDisplayMetrics().heightPixels);
		opts.inSampleSize = 1;
		// Doubles the sample size while the next halving still leaves the longest side at or above
		// the screen's longest side, so the image is never reduced below the screen.
		while (Math.max(opts.outWidth, opts.outHeight) / (opts.inSampleSize * 2) >= maxSide)
			opts.inSampleSize *= 2;
		// The flag must be cleared or the second decode would again return no bitmap.
		opts.inJustDecodeBounds = false;
		final Bitmap bmp = BitmapFactory.decodeFile(imagePath, opts);
		if (bmp != null) {
			Matrix matrix = new Matrix();
			// Rotates by the EXIF orientation so the photo displays upright.
			matrix.postRotate(getBitmapOrientation(imagePath));
			Bitmap rotatedBitmap = Bitmap.createBitmap(bmp, 0, 0,
					bmp.getWidth(), bmp.getHeight(), matrix, true);
			// createBitmap can hand back the source bitmap itself when no change is needed, and
			// recycling it then would blank the image about to be shown.
			if (rotatedBitmap != bmp)
				bmp.recycle();
			imageView.setImageBitmap(rotatedBitmap);
		} else {
			displayNotAvailableImage();
		}
		}else{
			displayNotAvailableImage();
		}
		}else{
			displayNotAvailableImage();
		}
	}

	private void displayNotAvailableImage() {
		imageView.setImageResource(R.drawable.noimage2);
	}

	/**
	 * Maps only the three pure-rotation EXIF values to degrees; every other value, including
	 * flipped orientations, gives 0.
	 */
	public static int getBitmapOrientation(String imagePath) {
		int exifOrientation = Utils.getExifOrientation(imagePath);
		switch (exifOrientation) {
		case ExifInterface.ORIENTATION_ROTATE_270:
			return 270;
		case ExifInterface.ORIENTATION_ROTATE_180:
			return 180;
		case ExifInterface.ORIENTATION_ROTATE_90:
			return 90;
		default:
			break;
		}
		return 0;
	}

	/**
	 * Uses the views that initialize() assigns; a null loss leaves them unchanged.
	 */
	private void setLossInfo() {
		Loss loss = GenericDAO.getLoss(CachedInfo._lossId, "1");

		if (loss != null) {
			tvClaimNum.setText(loss.getLossClaimNb());
			tvLocation.setText(loss.get_franid());
			tvLossType.setText(loss.get_loss_cause());
		}

	}

	private void showDefaultAddress() {
		Loss loss = GenericDAO.getLoss(CachedInfo._lossId, "1");
		if (loss != null) {
			showLossAddress(loss);
		}
	}

	/**
	 * Shows the map button because there is now an address to geocode.
	 */
	private void showLossAddress(Loss loss) {
		_tvName.setText(loss.getContactName());
		_tvAddrTxt.setText(StringUtil.toString(loss.getAddressTx()));
		_tvCity.setText(StringUtil.toString(loss.get_address_city()));
		_tvZip.setText(StringUtil.toString(loss.get_address_zip_cd()));
		_btnMap.setVisibility(View.VISIBLE);
	}

	/**
	 * The selected position indexes data directly, so the labels and their order must match the
	 * adapter's contents.
	 */
	private void setSpinnerValues() {
		final String[] data = { "Home", "Property", "Work", "Business" };
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(AddressActivity.this,
		        R.layout.spinner_text, data);
		_spnAddTypes.setAdapter(adapter);
		
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);

		// Only react to selections made by the user, not the initial one
		_spnAddTypes.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				_spinnerTouched = true;
				// Returning false lets the spinner still handle the touch and open its drop-down.
				return false;
			}
		});

		_spnAddTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				if (_spinnerTouched)
					addRows(data[pos]);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	private void initialize() {
		tvClaimNum = (TextView) findViewById(R.id.TextViewClaim);
		tvLossType = (TextView) findViewById(R.id.TextViewLossType);
		tvLocation = (TextView) findViewById(R.id.TextViewLocation);
		_tvName = (TextView) findViewById(R.id.TextViewName);
		_tvAddrTxt = (TextView) findViewById(R.id.TextViewAddr);
		_tvCity = (TextView) findViewById(R.id.TextViewCity);
		_tvZip = (TextView) findViewById(R.id.TextViewZip);
		_btnMap = (Button) findViewById(R.id.ButtonMap1);
		_btnMap.setOnClickListener(this);
		_rbHome = (TextView) findViewById(R.id.RadioButtonHomePhn);
		_rbWork = (TextView) findViewById(R.id.RadioButtonWorkPhn);
		_rbOther = (TextView) findViewById(R.id.RadioButtonOtherPhn);
		_rbHome.setVisibility(View.GONE);
		_rbWork.setVisibility(View.GONE);
		_rbOther.setVisibility(View.GONE);
		_btnMap.setVisibility(View.GONE);
		_btnBack = (Button) findViewById(R.id.BtnBack);
		_btnHome = (Button) findViewById(R.id.BtnHome);
		_btnBack.setOnClickListener(this);
		_btnHome.setOnClickListener(this);
		_spnAddTypes = (Spinner) findViewById(R.id.spinner1);
		_btnCallHome = (ImageView) findViewById(R.id.ButtonCallHome);
		_btnCallWork = (ImageView) findViewById(R.id.ButtonCallWork);
		_btnCallOther = (ImageView) findViewById(R.id.ButtonCallOther);
		_btnCallHome.setVisibility(View.GONE);
		_btnCallWork.setVisibility(View.GONE);
		_btnCallOther.setVisibility(View.GONE);
		_btnCallHome.setOnClickListener(this);
		_btnCallWork.setOnClickListener(this);
		_btnCallOther.setOnClickListener(this);
	}

	/**
	 * "Home" shows the loss's own address. Other labels look up a stored address by label. The
	 * fields are cleared and the map button hidden first, so a failed lookup leaves them blank and
	 * the map hidden.
	 */
	private void addRows(String loc) {
		final Loss loss = GenericDAO.getLoss(CachedInfo._lossId, "1");
		if (loss != null) {
			_tvName.setText(loss.getContactName());
			if (loc.equalsIgnoreCase("Home")) {
				showLossAddress(loss);
				return;
			}
			Address address = GenericDAO.getAddresssInfo(loc);
			clearText(_tvAddrTxt, _tvCity, _tvZip);
			_btnMap.setVisibility(View.GONE);
			if (address != null) {
				_tvAddrTxt.setText(StringUtil
						.toString(address.get_address_tx()));
				_tvCity.setText(StringUtil.toString(address
						.get_address_city_nm()));
				_tvZip.setText(StringUtil
						.toString(address.get_address_zip_cd()));
				_btnMap.setVisibility(View.VISIBLE);
			} else {
				if (loc.equalsIgnoreCase("Home"))
					showLossAddress(loss);
				else
					clearText();
			}
		}
	}

	/**
	 * Empties each view passed in; with no arguments nothing is changed.
	 */
	private void clearText(TextView... tvs) {
		for (TextView tv : tvs)
			tv.setText("");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the loss list instead of just finishing. Other keys return false and are
		// not passed on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Utils.changeActivity2(this, LossListActivity.class);
			return true;
		}
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	

	@Override
	public void onClick(View v) {
		// The call icons carry their number in the view tag, which setPhoneInfo sets at the moment
		// it makes each icon visible.
		if (v == _btnCallHome || v == _btnCallWork || v == _btnCallOther) {
			String phnNb = ((ImageView) v).getTag().toString();
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ phnNb));
			startActivity(intent);
		} else if (v == _btnHome) {
			Utils.changeActivity2(this, HomeDrawerActivity.class);
		} else if (v == _btnBack) {
			Utils.changeActivity2(this, LossListActivity.class);
		} else {
			// Any other view wired to this listener, i.e. the map button, needs a connection
			// before geocoding starts.
			if (InetConnectionUtils.isInetConnectionAvailable(this)==true)
				new MapLoader().execute("");
			else
				Utils.showMessage1(this,
						"Internet connection is required for selected action");
		}
	}

	/**
	 * Hides every row, then shows a row for each HOME, WORK or OTHER phone of the first
	 * property-owner contact. If several phones share a type, the last one in the list wins. With
	 * no contacts, all rows stay hidden.
	 */
	private void setPhoneInfo() {
		_rbHome.setVisibility(View.GONE);
		_rbWork.setVisibility(View.GONE);
		_rbOther.setVisibility(View.GONE);
		_btnCallHome.setVisibility(View.GONE);
		_btnCallWork.setVisibility(View.GONE);
		_btnCallOther.setVisibility(View.GONE);
		ArrayList<Contact> contacts = GenericDAO.getContacts(CachedInfo._lossId,
				ContactType.PropertyOwner);
		if (contacts == null || contacts.size() == 0)
			return;
		ArrayList<Phone> phones = GenericDAO.getPhone(contacts.get(0)
				.get_guid_tx());
		for (Phone ph : phones) {
			if ("HOME".equalsIgnoreCase(ph.get_phone_type())
					&& !StringUtil.isEmpty(ph.get_phone_nb())) {
				_rbHome.setVisibility(View.VISIBLE);
				_btnCallHome.setVisibility(View.VISIBLE);
				_btnCallHome.setTag(ph.get_phone_nb());
				_rbHome.setText(ph.get_phone_nb() + "(Home)");
			}
			if ("WORK".equalsIgnoreCase(ph.get_phone_type())
					&& !StringUtil.isEmpty(ph.get_phone_nb())) {
				_rbWork.setVisibility(View.VISIBLE);
				_btnCallWork.setVisibility(View.VISIBLE);
				_btnCallWork.setTag(ph.get_phone_nb());
				_rbWork.setText(ph.get_phone_nb() + "(Work)");
			}
			if ("OTHER".equalsIgnoreCase(ph.get_phone_type())
					&& !StringUtil.isEmpty(ph.get_phone_nb())) {
				_rbOther.setVisibility(View.VISIBLE);
				_btnCallOther.setVisibility(View.VISIBLE);
				_btnCallOther.setTag(ph.get_phone_nb());
				_rbOther.setText(ph.get_phone_nb() + "(Other)");
			}
		}
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread around the dialog. doInBackground runs
	 * showInMap2 on a worker thread, which uses runOnUiThread for its messages. The result is
	 * always null.
	 */
	class MapLoader extends AsyncTask<String, Integer, String> {
		ProgressScreenDialog progressDialog;

		public void onPreExecute() {
			progressDialog = new ProgressScreenDialog(AddressActivity.this,
					"Geocoding address");
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			showInMap2();
			return null;
		}

		public void onPostExecute(String r) {
			
			progressDialog.dismiss();
		}
	}

	/**
	 * Web geocoding fallback. An empty addr is rebuilt from the views as "street,city,zip" with
	 * the street's newlines flattened to spaces. It makes a blocking HTTP call, so it must stay
	 * off the main thread.
	 */
	private void showInMap1(String addr) {
		try {
			if (StringUtil.isEmpty(addr))
				addr = StringUtil.toString(_tvAddrTxt.getText().toString())
						.replaceAll("\n", " ")
						+ ","
						+ StringUtil.toString(_tvCity.getText().toString())
						+ ","
						+ StringUtil.toString(_tvZip.getText().toString());
			final String response = HttpUtils
					.getHttpGetResponse("https://maps.googleapis.com/maps/api/geocode/xml?address="
							+ Uri.encode(addr) + "&sensor=true");
			System.out.println(response);

			// The status check upper-cases the whole response, so the tag matches in any letter
			// case.
			if (response.toUpperCase().indexOf("<STATUS>OK</STATUS>") >= 0) {
				double[] loc = getLatLon(response);
				// Builds "geo:lat,lon?q=<encoded lat,lon(label)>&z=16". For example, 40.5, -74.2
				// and "1 Main St,Town,12345" give the q value "40.5,-74.2(1 Main St,Town,12345)",
				// encoded, followed by zoom level 16.
				String uriBegin = "geo:" + loc[0] + "," + loc[1];
				String query = loc[0] + "," + loc[1] + "(" + addr + ")";
				String encodedQuery = Uri.encode(query);
				String uriStr = uriBegin + "?q=" + encodedQuery + "&z=16";
				Uri uri = Uri.parse(uriStr);
				startActivity(new Intent(android.content.Intent.ACTION_VIEW,
						uri));
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						Utils.showMessage1(AddressActivity.this,
								"Failed to geocode address1, Response code::"
										+ response);
					}
				});
			}
		} catch (Throwable t) {
			t.printStackTrace();
			runOnUiThread(new Runnable() {
				public void run() {
					Utils.showMessage1(AddressActivity.this,
							"Failed to geocode address2");
				}
			});
		}
	}

	private double[] getLatLon(String response) {
		return ParsingUtil.getLatLon(response);
	}

	/**
	 * Tries the platform Geocoder first for at most one match. With no match it passes the built
	 * string to showInMap1. If the Geocoder is absent or throws IOException, it calls
	 * showInMap1("") instead, which rebuilds the same string from the views.
	 */
	private void showInMap2() {
		try {
			double latitude, longitude;
			if (Geocoder.isPresent()) {
				Geocoder geoCoder = new Geocoder(AddressActivity.this);
				String addressStr = StringUtil.toString(
						_tvAddrTxt.getText().toString()).replaceAll("\n", " ")
						+ ","
						+ StringUtil.toString(_tvCity.getText().toString())
						+ ","
						+ StringUtil.toString(_tvZip.getText().toString());
				List<android.location.Address> lstAddrs = geoCoder.getFromLocationName(
						addressStr, 1);
				if (lstAddrs != null && lstAddrs.size() > 0) {
					latitude = lstAddrs.get(0).getLatitude();
					longitude = lstAddrs.get(0).getLongitude();
					String uriBegin = "geo:" + latitude + "," + longitude;
					String query = latitude + "," + longitude + "("
							+ addressStr + ")";
					String encodedQuery = Uri.encode(query);
					String uriStr = uriBegin + "?q=" + encodedQuery + "&z=16";
					Uri uri = Uri.parse(uriStr);
					startActivity(new Intent(
							android.content.Intent.ACTION_VIEW, uri));
				} else
					// Fall back to the web geocoding service
					showInMap1(addressStr);
			} else
				showInMap1("");
		} catch (IOException e) {
			showInMap1("");
		} catch (final Throwable t) {
			t.printStackTrace();
			runOnUiThread(new Runnable() {
				public void run() {
					Utils.showMessage1(AddressActivity.this,
							"Failed to geocode address3::" + t.toString());
				}
			});
		}
	}
}

package com.fenrotix.mica.timecard.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.fenrotix.mica.timecard.HomeActivity;
import com.fenrotix.mica.timecard.ProgressScreenDialog;
import com.fenrotix.mica.timecard.beans.SupervisorInfo;
import com.fenrotix.mica.timecard.data.DBInitializer;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.FileOutputStream;
import java.util.ArrayList;

public class OutgoingQueueProcessor extends AsyncTask<String, Integer, String>
{

	private ProgressScreenDialog _dialog;

	private static boolean _running = false;

	private Activity _act;

	ArrayList<String> _woIds;

	public OutgoingQueueProcessor()
	{
	}

	public OutgoingQueueProcessor(Activity act)
	{
		_act = act;
	}

	public void processOutgoingMessage()
	{
		try
		{
			if (!_running)
			{
				_running = true;
				execute("");
			} else
			{
				if (_act != null)
				{
					try
					{

						Utils.showToast(_act, "System busy", Toast.LENGTH_LONG);
					} catch (Throwable e)
					{
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onPreExecute()
	{
		try
		{
			if (_act != null && _act instanceof HomeActivity)
			{
				_dialog = new ProgressScreenDialog(_act, "Sync in progress...");
				_dialog.show();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public String doInBackground(String... url)
	{
		String conurl;
		String response = "";
		Cursor c = null;
		final String[][] paramValues = new String[3][2];
		paramValues[0][0] = "header";
		paramValues[0][1] = getHeader(SupervisorInfo.supervisor_name, SupervisorInfo.supervisor_password, "");
		paramValues[1][0] = "body";
		paramValues[1][1] = "aa";
		paramValues[2][0] = "footer";
		paramValues[2][1] = "bb";
		final String reqxml = getQueryStringForGetRequest(paramValues);

		try
		{
			DBHelper dh = DBInitializer.getDbHelper();
			ContentValues cv = new ContentValues();
			cv.put("XMLDATA", reqxml);
			String guid = StringUtils.getGuid();
			cv.put("GUID", guid);
			cv.put("TIMESTAMP", StringUtils.getCurrentMillis());
			c = dh.executeSQL("SELECT * FROM OUTGOINGQUEUE ORDER BY TIMESTAMP");
			while (c.moveToNext())
			{
				final String xml = c.getString(0);
				final String queueGuid = c.getString(1);
				final String lossName = StringUtil.toString(c.getString(3));
				conurl = Constants.SERIVCE_URL + "?" + xml;
				System.out.println("conurl=" + Constants.SERIVCE_URL);
				// local copy of the outgoing message
				try
				{
					final String path = Environment.getRootDirectory() + "/outgoing.xml";
					FileOutputStream fos = new FileOutputStream(path);
					fos.write(xml.getBytes());
					fos.flush();
					fos.close();
				} catch (Throwable t)
				{

				}
				if (xml.contains("UPDEFAULTLOSSJOB"))
				{
					StringUtil su = new StringUtil();
					String xml1 = su.createLossExportRecordForDefaultWo(lossName);
					xml1 = xml1.replace("<", "%3C");
					xml1 = xml1.replace(">", "%3E");
					response = HttpUtils.getHttpPostResponse(conurl, xml1);
				} else
				{
					response = HttpUtils.getHttpGetResponse(conurl);
				}

				if (response != null && response.toLowerCase().indexOf("true") >= 0)
				{
					deleteOutgoingQueueEntry(queueGuid);
					if (xml.contains("UPDEFAULTLOSSJOB"))
					{
						// ///////for default loss and job////////////////
						ParsingUtil.updateDefaultWo(_act, response, lossName);
						// now refresh cursor.
						c.close();
						c = dh.executeSQL("SELECT * FROM OUTGOINGQUEUE ORDER BY TIMESTAMP");
					}
				}
			}
		} catch (Throwable t)
		{
			t.printStackTrace();
		} finally
		{
			if (c != null)
				c.close();
		}
		return response;
	}

	private String getHeader(String uid, String pass, String licKey)
	{
		String url = StringUtils.getHeaderXml(Constants.WO_DOWNLOAD_SERVICE, uid, pass);
		return url;
	}

	private String getQueryStringForGetRequest(String[][] paramNameValues)
	{
		StringBuffer sb = new StringBuffer();

		for (String[] s : paramNameValues)
		{
			sb.append(s[0]);
			sb.append("=");
			sb.append(s[1]);
			sb.append("&");
		}

		String qryStr = sb.toString();

		qryStr = qryStr.substring(0, qryStr.length() - 1);
		return qryStr;
	}

	private void deleteOutgoingQueueEntry(String guid)
	{
		try
		{
			DBHelper dh = DBInitializer.getDbHelper();
			dh.executeDDL("DELETE FROM OUTGOINGQUEUE WHERE GUID='" + String.valueOf(guid).replace("'", "''") + "'");
		} catch (Throwable t)
		{

		}
	}

	@Override
	public void onPostExecute(String responseMessage)
	{
		try
		{
			if (responseMessage != null)
			{
				if (responseMessage.toLowerCase().indexOf("true") >= 0)
				{

				}
			}
			_running = false;
			try
			{
				_dialog.dismiss();
			} catch (Throwable t)
			{
				t.printStackTrace();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}

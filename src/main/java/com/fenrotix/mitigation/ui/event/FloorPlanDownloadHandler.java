/*
 * An AsyncTask that downloads the floor-plan image of one level and opens it in
 * FplanFromServerActivity. getFloorPlan builds a GET query from a header, the level GUID as body,
 * and a footer, then calls execute. onPreExecute shows a progress dialog, and doInBackground
 * performs the GET off the UI thread. onPostExecute decodes the Base64 image, writes it to
 * external storage as <levelGuid>.jpg, and starts the viewer, or shows a toast describing which
 * step failed. Because an AsyncTask can be executed only once and _url is appended to, each
 * instance serves a single download.
 */
package com.fenrotix.mitigation.ui.event;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.fenrotix.mitigation.FplanFromServerActivity;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.util.Base64;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.FileOutputStream;

public class FloorPlanDownloadHandler extends AsyncTask<String,Integer,String>{

    private ProgressScreenDialog _dialog;
    private Activity _act;
    /**
     * Starts as the service URL; getFloorPlan appends the query string to it.
     */
    private String _url=Constants.SERIVCE_URL;
    private String _levelGuid;

    public FloorPlanDownloadHandler(Activity act,String levelGuid){
            _act=act;
            _levelGuid=levelGuid;
    }

    public void getFloorPlan(String levelGuid) {
        _levelGuid = levelGuid;
        // Three key/value pairs, which produce a query such as header=H&body=G&footer=bb.
        String[][] qsArr = new String[3][2];
        qsArr[0][0] = "header";
        qsArr[0][1] = getHeader(SupervisorInfo.supervisor_id, SupervisorInfo.supervisor_password, SupervisorInfo.supervisor_lickey);
        qsArr[1][0] = "body";
        qsArr[1][1] = levelGuid;
        qsArr[2][0] = "footer";
        qsArr[2][1] = "bb";
        _url = _url + "?" + getQueryStringForGetRequest(qsArr);
        // Starts the task: onPreExecute runs on the UI thread, then doInBackground receives _url
        // as strings[0].
        execute(_url);
    }

    @Override
    public String doInBackground(String... strings) {
        // Stays null when the request throws, and onPostExecute treats null as a failed download.
        String response=null;
        try {
            response = HttpUtils.getHttpGetResponse(strings[0]);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    public void onPreExecute() {
        String levelName="";
        _dialog = new ProgressScreenDialog(_act,"Information");
        try {
            // If the level lookup throws, levelName stays "" and the generic title is shown.
            levelName=GenericDAO.getDryLevel(_levelGuid).get_level_nm();
        } catch (Throwable e) {
        }
        if (!StringUtil.isEmpty(levelName)) {
            _dialog.setTitleMessage("Floor planner is loading level " + levelName + " - please wait");
        } else {
            _dialog.setTitleMessage("Floor planner is loading - please wait");
        }

        _dialog.show();
    }

    @Override
    public void onPostExecute(String result) {
        // Success means the lowercased response contains "true" anywhere.
        if (result!=null && result.toLowerCase().indexOf("true")>=0) {
            String img = null;
            try {
                img = ParsingUtil.processFpData(result);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (img != null) {
                byte[] imgData = decodeBase64String(img);
                String imgPath = Environment.getExternalStorageDirectory() + "/" + _levelGuid + ".jpg";
                try {
                    GenericDAO.updateDryLevel(_levelGuid);
                    FileOutputStream fos = new FileOutputStream(imgPath);
                    try {
                        fos.write(imgData);
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                    Intent i = new Intent(_act, FplanFromServerActivity.class);
                    i.putExtra("imagepath", "file://" + imgPath);
                    i.putExtra("levelGuid", _levelGuid);
                    _act.startActivity(i);
                    _act.finish();
                } catch (Throwable e) {
                    Utils.showToast(_act, "Failed to save image", Toast.LENGTH_LONG);
                }
            } else {
                Utils.showToast(_act, "Failed to decode image", Toast.LENGTH_LONG);
            }
        }
        else{
            Utils.showToast(_act, "Failed to download image", Toast.LENGTH_LONG);
        }
        // Reached on every path, so the dialog closes after both success and failure.
        _dialog.dismiss();
    }

    private byte[] decodeBase64String(String encoded) {
        // Decode
        return Base64.decode(encoded,0);
    }

    private String getHeader(String busId, String password, String pri) {
        return StringUtil.getUrlHeader(_act, busId, password, "DLDFPIMG","", "",pri);
    }

    /**
     * Joins each pair as key=value with "&" and drops the trailing "&". For example,
     * {{"a","1"},{"b","2"}} becomes "a=1&b=2". Values are appended exactly as given.
     */
    private String getQueryStringForGetRequest(String[][] data) {
        StringBuffer f = new StringBuffer();
        for (String[] pair : data) {
            f.append(pair[0]);
            f.append("=");
            f.append(pair[1]);
            f.append("&");
        }
        String qs = f.toString();
        return qs.substring(0, qs.length() - 1);// skip the last &
    }

}

/*
 * Uploads images that are waiting to be sent for each loss, in the background. A pass takes either
 * every loss or only the one whose id was given, and looks up the image ids still pending for it.
 * It posts an export record for those images to the service. If the reply is accepted, it bumps
 * the loss version and uploads each compressed image to the presigned URL parsed from that reply.
 * Each upload that succeeds marks the image and reports to the server, and the image is marked
 * again once the server acknowledges. Both run and the pass are synchronized on the instance.
 */
package com.fenrotix.mitigation.backgroundservices;

import android.content.Context;
import android.util.Log;

import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.S3UploadInfo;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.LossExportService;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

public class BackgroundLossUploader implements Runnable {

    private String _lossId;
    private Context _act;
    /**
     * Static, so other code can see it; it is true only while run is executing a pass.
     */
    public static boolean _threadRunning = false;
    /**
     * Reassigned at the start of every pass; it holds the losses that pass walks.
     */
    ArrayList<Loss> losses = null;
    private static final String CLOUND_UPLOAD_RESPONSE_HEADER = "CLOUDUPLOADRESPONSE";

    public BackgroundLossUploader(Context act) {
        _act = act;
    }

    public BackgroundLossUploader(Context act, String lossId) {
        this(act);
        this._lossId = lossId;
    }

    public synchronized void run() {

        // The check is made once, before the flag is set, so no pass starts while an export is
        // under way.
        if (LossExportService._isExporting)
            return;

        System.out.println("background task running...");
        _threadRunning = true;
        sendUnexportedImagesVer3();
        _threadRunning = false;
    }

    private synchronized void sendUnexportedImagesVer3() {
        String guid = null;
        String exportRecordString = null;
        String response = null;
        // A null or empty id selects all losses; otherwise the list holds the single loss looked
        // up by id with "1".
        if (StringUtil.isEmpty(_lossId))
            losses = GenericDAO.getLoss();
        else {
            losses = new ArrayList<Loss>();
            losses.add(GenericDAO.getLoss(_lossId, "1"));
        }
        try {
            for (Loss L : losses) {
                // This try wraps one loss, so a failure is logged with that loss's guid and the
                // loop moves on to the next loss.
                try {
                    // The guid is reset first, so a failure in get_guid_tx logs null rather than
                    // the previous loss's guid.
                    guid = null;
                    guid = L.get_guid_tx();
                    ArrayList<String> imageIds = GenericDAO.getImagesForBackgorundUpload(guid);
                    // Losses with no pending images make no network call.
                    if (imageIds == null || imageIds.isEmpty())
                        continue;

                    exportRecordString = new StringUtil().createLossExportRecordForBgUpload(imageIds, guid);// prepare loss

                    String service_header = getHeaderNoEmail("UPLOADPROJECTDATA");
                    // The final URL is the service URL, then ?header= and the header, then
                    // &footer=MT_ATT.
                    String URL = Constants.SERIVCE_URL + "?header=" + service_header;
                    String url = URL + "&footer=MT_ATT";
                    response = HttpUtils.getHttpPostResponse(url, exportRecordString);

                    // Any reply containing "true" in any case counts as accepted, for example
                    // "TRUE". A null reply, or one without "true", skips the version update and
                    // the uploads.
                    if (response == null || response.toLowerCase().indexOf("true") < 0)
                        continue;

                    // Update the Verionid of Loss
                    updateVerionId(guid);
                    // The same reply is parsed again for one upload entry per image, each with an
                    // image id and a presigned URL.
                    for (S3UploadInfo info : ParsingUtil.getS3ServerInfo(response)) {

                        byte[] file = Utils.getCompressedImage(info.getId());
                        // An image with no compressed bytes is skipped without any upload or
                        // status change.
                        if (file == null || file.length == 0)
                            continue;
                        String presignedurl = info.getPreSignedUrl();

                        try {
                            int responsecode = LossExportService.uploadToS3(presignedurl, file);
                            // Only 2xx counts as an upload, so 204 passes while 301 or 403 leaves
                            // the image unchanged; exceptions are swallowed per image.
                            if (responsecode >= 200 && responsecode < 300) {
                                LossExportService.updateCameraImage(info.getId(), 3);
                                boolean success = notifyS3UploadStatustoMicaServer(info.getId(), responsecode);
                                if (success) {
                                    Log.i("Pictue upload Process", "Picture uploaded");
                                    // The second mark depends on the server accepting the
                                    // notification.
                                    LossExportService.updateCameraImage(info.getId(), 4);
                                }
                            }
                        } catch (Throwable th) {

                        }
                    }
                } catch (Throwable th) {
                    Log.e("BackgroundLossUploader", "Background upload failed for loss " + guid, th);
                }
            }
        } catch (Throwable th) {
            Log.e("BackgroundLossUploader", "Background upload failed", th);
        }
    }


    /*
     * Notify the server of the upload status of an image
     */
    private boolean notifyS3UploadStatustoMicaServer(String imageId, int responseCode) {
        String requestxml = null;
        String uploadstatuscode = "0";
        // A 2xx code maps to status "4"; any other code maps to "0".
        if (responseCode >= 200 && responseCode < 300)
            uploadstatuscode = "4";

        try {
            requestxml = getCloundUploadRequestXml(imageId, uploadstatuscode);
            String pushreponose = null;
            String header = getHeader(CLOUND_UPLOAD_RESPONSE_HEADER);
            String URL = Constants.SERIVCE_URL + "?header=" + header;
            pushreponose = HttpUtils.getHttpPostResponse(URL, requestxml);
            // An exception or an invalid response yields false.
            if (HttpUtils.isValidResponseFromServer(pushreponose))
                return true;
        } catch (Throwable th) {

        }
        return false;
    }

    private String getCloundUploadRequestXml(String id, String uploadstatuscode) {
        // The file status in this request is always 4, and the passed code fills only the
        // thumbnail status.
        String idxml = "<ID>" + id + "</ID>  ";
        String thumbnailxml = "<THUMBNAIL_UPLOAD_STATUS_CODE>" + uploadstatuscode + "</THUMBNAIL_UPLOAD_STATUS_CODE>  ";
        String requestxml = "<ServiceDataModels><CLOUD_UPLOAD_RESPONSE> " + idxml +
                "<FILE_UPLOAD_STATUS_CODE>4</FILE_UPLOAD_STATUS_CODE>  " +
                thumbnailxml + "<FILE_TYPE>CAMERAIMAGE</FILE_TYPE> </CLOUD_UPLOAD_RESPONSE> </ServiceDataModels>";
        return requestxml;
    }

    /*
   Update the version id
    */
    private void updateVerionId(String vglossguid) {
        Utils.updateVerionId(vglossguid);
    }

    private String getHeaderNoEmail(String opName) {
        // Only the franchise passes through forXML before it is placed in the header; the last
        // argument is always "false".
        StringBuilder header = new StringBuilder(StringUtil.getLossUrlHeaderNoEmail(
                SupervisorInfo.supervisor_id, SupervisorInfo.supervisor_password, opName,
                StringUtil.forXML(SupervisorInfo.supervisor_franchise), SupervisorInfo.supervisor_pri_acct_cd, SupervisorInfo.supervisor_lickey, "false"));
        return header.toString();
    }
    /*
  Create header
   */
    private String getHeader(String operation) {
        // The header is built exactly as in getHeaderNoEmail, differing only in the operation name
        // passed.
        StringBuilder header = new StringBuilder(StringUtil.getLossUrlHeaderNoEmail(
                SupervisorInfo.supervisor_id, SupervisorInfo.supervisor_password, operation, StringUtil.forXML(SupervisorInfo.supervisor_franchise),
                SupervisorInfo.supervisor_pri_acct_cd, SupervisorInfo.supervisor_lickey, "false"));
        return header.toString();
    }
}

/*
 * Fetches one remote file over HTTPS into a local path and decides from its first two bytes
 * whether it is an image or a video. When Utils rejects the name for that kind, the file is
 * renamed to .jpg or .mp4 and checked by decoding a bitmap. The final path and media type (0
 * image, 1 video) go to the Target. The handler then receives threadNo as the message what, with
 * "Thread Completed" or "Failed" as its obj.
 */
package com.fenrotix.mitigation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import com.fenrotix.mitigation.util.MyByte;
import com.fenrotix.mitigation.util.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Downloads one media file to outputFilePath, passes the result to the target, then posts a
 * message to handler with threadNo as its what value.
 */
class LongThread implements Runnable {
    /**
     * Used as the message what, so one handler can tell several downloads apart.
     */
    int threadNo;
    Handler handler;
    String imageUrl;
    String outputFilePath;
    String imageId;
    int mediaType;
    Target fragment;
    static final String TAG = "LongThread";

    /** Records each downloaded file: AllPicFragment or PictureListsActivity. */
    interface Target {
        void updateCameraImage(String imageId, String path, int mediaType);
    }

    /**
     * Leaves handler and the other fields null, so run needs the full constructor's values to
     * work.
     */
    public LongThread() {
        //Default Constructor
        super();
    }

    public LongThread(int threadNo, String outputFile, String imageUrl, String imageId, int mediaType, Target fragment, Handler handler) {
        this.threadNo = threadNo;
        this.handler = handler;
        this.imageUrl = imageUrl;
        this.outputFilePath = outputFile;
        this.imageId = imageId;
        this.mediaType = mediaType;
        this.fragment = fragment;
    }

    public void run() {
        Log.i(TAG, "Starting Thread : " + threadNo);
        // Success means no exception was thrown, which can include the case where the Target was
        // not called because a bitmap could not be decoded.
        boolean isSuccess = saveBitmap();
        if(isSuccess) {
            sendMessage(threadNo, "Thread Completed");
        } else {
            sendMessage(threadNo, "Failed");
        }
        Log.i(TAG, "Thread Completed " + threadNo);
    }

    /*Sending message to Handler*/
    public void sendMessage(int threadNo, String message){
        // obtainMessage(what, obj) puts threadNo in what and the status text in obj before
        // delivering it to the handler's thread.
        handler.obtainMessage(threadNo,message ).sendToTarget();
    }

    private boolean saveBitmap() {
        try {
            HttpsURLConnection urlConnection = Utils.getUrlConnection(new URL(imageUrl));
            // Connecting may take up to 5 s, and each read may block up to 120 s.
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(120000);
            try (BufferedInputStream input = new BufferedInputStream(urlConnection.getInputStream());
                 FileOutputStream output = new FileOutputStream(outputFilePath)) {
                int bytesRead;
                byte[] data = new byte[1024];
                // Copies in 1024-byte chunks until read returns -1 at end of stream.
                while ((bytesRead = input.read(data, 0, 1024)) != -1) {
                    output.write(data, 0, bytesRead);
                }

                /* To set the media Type*/
                File file = new File(outputFilePath);
                // Reads the saved file back only to inspect its leading bytes; an empty file makes
                // getFileType throw, which ends in a false result.
                byte[] bytes = new byte[(int) file.length()];
                FileInputStream fileInputStream = new FileInputStream(file);
                fileInputStream.read(bytes);
                fileInputStream.close();
                String fileType = getFileType(bytes);

                // Anything that is not jpg or png, including a file detected as pdf, takes the
                // video branch.
                if ("jpg".equalsIgnoreCase(fileType) || "png".equalsIgnoreCase(fileType)) {
                    if (Utils.isImageFile(outputFilePath)) {
                        fragment.updateCameraImage(imageId, outputFilePath, 0);
                    } else {
                        // Swaps the extension, e.g. "/m/a.dat" becomes "/m/a.jpg"; a path with no
                        // dot makes substring throw, which returns false.
                        String newFileName = outputFilePath.toString().substring(0, outputFilePath.toString().lastIndexOf(".")) + ".jpg";
                        File oldFile = new File(outputFilePath);
                        oldFile.renameTo(new File(newFileName));
                        // The path is reported only if the renamed file decodes as a bitmap.
                        Bitmap bitmap = BitmapFactory.decodeFile(newFileName);
                        if (null != bitmap) {
                            fragment.updateCameraImage(imageId, newFileName, 0);
                        }
                    }

                } else {
                    if (Utils.isVideoFile(outputFilePath)) {
                        fragment.updateCameraImage(imageId, outputFilePath, 1);
                    } else {
                        String newFileName = outputFilePath.toString().substring(0, outputFilePath.toString().lastIndexOf(".")) + ".mp4";
                        File oldFile = new File(outputFilePath);
                        oldFile.renameTo(new File(newFileName));
                        // Same as the image case, but a video frame from Utils.getVideoImage
                        // confirms the file.
                        Bitmap bitmap = Utils.getVideoImage(newFileName);
                        if (null != bitmap) {
                            fragment.updateCameraImage(imageId, newFileName, 1);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // Network, I/O and parsing errors of any kind all end up as the "Failed" message.
            return false;
        }
        return true;
    }

    /**
     * Compares the first two bytes against the png, jpg and pdf signatures and treats every other
     * file as mp4; the array needs at least two bytes.
     */
    private String getFileType(byte[] b) {
        String fileType;
        if (toUnsignedInt(b[0]) == 0x89 && toUnsignedInt(b[1]) == 0x50) {
            fileType = "png";
        } else if (toUnsignedInt(b[0]) == 0xFF && toUnsignedInt(b[1]) == 0xD8) {
            fileType = "jpg";
        } else if (toUnsignedInt(b[0]) == 0x25 && toUnsignedInt(b[1]) == 0x50) {
            fileType = "pdf";
        } else {
            fileType = "mp4";
        }
        return fileType;
    }


    /**
     * Java bytes are signed, so 0x89 arrives as -119; converting to an unsigned int lets it match
     * the hex constants.
     */
    public static final int toUnsignedInt(byte x) {
        return MyByte.toUnsignedInt(x);
    }
}

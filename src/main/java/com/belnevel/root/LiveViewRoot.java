/*
 * Drives camera actions for the live view on the camera that CamApplication holds as
 * selectedCamera: tilt and pan requests, short and continuous PTZ moves, JPEG snapshots and
 * toggled video recording. Snapshot and recording each build a folder chain under external storage
 * named after the camera, create each missing level in order, then hand a file path to the camera.
 * Recording state lives in the camera, and recordingFile only remembers the last path started so
 * the stop branch can register it with the media database. Toast, getText and media scanning use
 * this Activity as their context.
 */
package com.belnevel.root;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.tutk.AirsightX10.CamApplication;
import com.tutk.AirsightX10.R;
import com.tutk.AirsightX10.util.Utils;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/*
 * @类的功能说明:监控 拍照录像 调整角度
 */
public class LiveViewRoot extends Activity {

	private String recordingFile;

	/**视频调整上下角度*/
	public void backUpDown(boolean isUp, CamApplication app) {
        // Up and down send the same request type 880 and differ only in the mode byte, 1 for up
        // and 0 for down; app.selectedCamera must be non-null because it is not checked here.
        if(isUp)// up
        {
            app.selectedCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
                    880,
                    AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(Camera.DEFAULT_AV_CHANNEL, (byte) (0x01)));
        }
        else // down
        {
            app.selectedCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
                    880,
                    AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(Camera.DEFAULT_AV_CHANNEL, (byte) (0x00)));
        }
    }

	/**视频调整左右角度*/
	public void backLeftRight(boolean isLeft, CamApplication app) {
        // This sends the same request as backUpDown with mode byte 2 for left; right sends 0, the
        // same byte as down.
        if(isLeft)// left
        {
            app.selectedCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
                    880,
                    AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(Camera.DEFAULT_AV_CHANNEL, (byte) (0x02)));
        }
        else // right
        {
            app.selectedCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
                    880,
                    AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(Camera.DEFAULT_AV_CHANNEL, (byte) (0x00)));
        }
    }

    /**拍照*/
    public void photograph(CamApplication app, Context m_con) {
        // Returns silently, with no toast, when there is no selected camera or its default channel
        // is not connected.
        if (app.selectedCamera == null)
            return;

        if (!app.selectedCamera.isChannelConnected(Camera.DEFAULT_AV_CHANNEL))
        {
            return;
        }

        if (isSDCardValid()) {
            // File.mkdir creates only one level, so P2PCam, the camera folder, photo and the
            // Utils.setFileName folder are made in that order; a false return or SecurityException
            // is ignored, and a missing folder then surfaces as a failed save.
            File dir01 = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/P2PCam");
            if (!dir01.exists()) {
                try {
                    dir01.mkdir();
                } catch (SecurityException se) {
                }
            }

            // The camera folder name joins the camera name, the text UID_ and the UID with no
            // separator, so name Door and UID ABC give DoorUID_ABC.
            File dir_to = new File(dir01.getAbsolutePath() + "/"
                    + app.selectedCamera.getName()
                    + "UID_" + app.selectedCamera.getUID());

            if (!dir_to.exists()) {
                try {
                    dir_to.mkdir();
                } catch (SecurityException se) {
                }
            }

            File dir02 = new File(dir_to.getAbsolutePath() + "/"
                    + "photo");
            if (!dir02.exists()) {
                try {
                    dir02.mkdir();
                } catch (SecurityException se) {
                }
            }

          File dir03 = new File(dir02.getAbsolutePath() + "/"+Utils.setFileName());
            if (!dir03.exists()) {
                try {
                    dir03.mkdir();
                } catch (SecurityException se) {
                }
            }
            // The file name comes from Utils.getFileNameWithTime, given the prefix IMG_ and the
            // suffix .jpg.
            String snapshot = dir03.getAbsoluteFile() + "/"+ Utils.getFileNameWithTime("IMG_", ".jpg");

            // 视频截图
            Bitmap shotcutImage = null;
            if (app.selectedCamera != null) {
                shotcutImage = app.selectedCamera.Snapshot(Camera.DEFAULT_AV_CHANNEL);
            }

            // The gallery scan runs only after the JPEG has been written; a null frame or a failed
            // write shows the failure toast instead.
            if (null != shotcutImage
                    && saveImage(snapshot, shotcutImage)) {
                Toast.makeText(m_con, getText(R.string.tips_snapshot_ok),
                        Toast.LENGTH_SHORT).show();
                // The scan registers the file with the gallery; its result is only logged.
                MediaScannerConnection.scanFile(this,
                        new String[] { snapshot },
                        new String[] { "image/*" },
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                Log.i("ExternalStorage", "-> uri=" + uri);
                            }
                        });
            } else
                Toast.makeText(m_con, getText(R.string.tips_snapshot_failed),
                        Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(m_con, m_con.getText(R.string.tips_no_sdcard).toString(), Toast.LENGTH_SHORT).show();
        }
    }

    private static boolean isSDCardValid() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Returns false for a null or empty path, or for any exception while writing. An existing file
     * is overwritten and the JPEG quality is 90.
     */
    private boolean saveImage(String snapshot, Bitmap shotcutImage) {
        // bErr is set only in the catch, so the finally block closes the stream and returns false
        // on failure; on success the try has already closed it and control falls through to return
        // true.
        boolean bErr = false;
        FileOutputStream fileoutputstream = null;
        if (snapshot != null && snapshot.length() > 0) {
            try {
                fileoutputstream = new FileOutputStream(snapshot, false);
                shotcutImage.compress(Bitmap.CompressFormat.JPEG, 90,
                        fileoutputstream);
                fileoutputstream.flush();
                fileoutputstream.close();
            } catch (Exception ex) {
                bErr = true;
            } finally {
                if (bErr) {
                    if (fileoutputstream != null) {
                        try {
                            fileoutputstream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Toggles recording on the selected camera. If it is not recording, the method starts with the
     * given file and remembers that path; otherwise it stops and registers the path remembered at
     * start. Returns the camera's start or stop result, or false when there is no camera.
     */
    private boolean Recording(String recordFileName, boolean record, CamApplication app, Context m_con) {
        if (app.selectedCamera != null) {
            if(app.selectedCamera.isRecord() == false) {
                String str_text_record = getText(R.string.tips_record_start).toString();
                Toast.makeText(m_con, str_text_record, Toast.LENGTH_SHORT).show();
                recordingFile = recordFileName;
                return app.selectedCamera.startRecord(Camera.DEFAULT_AV_CHANNEL, recordFileName, 1);
            } else {
            	Toast.makeText(m_con, R.string.tips_record_stop, Toast.LENGTH_SHORT).show();
            	// The registered file is recordingFile from the earlier start, not this call's
            	// recordFileName, which the stop branch never passes to the camera.
            	Utils.refreshVideoOnDB(this,recordingFile);
                return app.selectedCamera.stopRecord(Camera.DEFAULT_AV_CHANNEL);
            }
        } else {
            return false;
        }
    }

    /**录像*/
    public void recordvideo(CamApplication app, Context m_con) {
        // Unlike photograph, a missing or disconnected camera shows a toast here.
        if (app.selectedCamera == null
                || !app.selectedCamera.isChannelConnected(Camera.DEFAULT_AV_CHANNEL)) {
            String str_text_record = getText(R.string.connstus_unknown_device).toString();
            Toast.makeText(m_con, str_text_record, Toast.LENGTH_SHORT).show();
            return;
        }
        
        if (isSDCardValid()) {
            File dir01 = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/P2PCam");
            if (!dir01.exists()) {
                try {
                    dir01.mkdir();
                } catch (SecurityException se) {
                }
            }

            File dir02 = new File(dir01.getAbsolutePath() + "/"
                    + app.selectedCamera.getName() + "UID_"+app.selectedCamera.getUID());
            if (!dir02.exists()) {
                try {
                    dir02.mkdir();
                } catch (SecurityException se) {
                }
            }

            // The video folder mirrors the photo one as P2PCam/<name>UID_<uid>/vedio, without the
            // extra Utils.setFileName level.
            File dir03 = new File(dir02.getAbsolutePath() + "/"+ "vedio");
            if (!dir03.exists()) {
                try {
                    dir03.mkdir();
                } catch (SecurityException se) {
                }
            }

          String recordFileName = dir03.getAbsolutePath() + "/"
            + Utils.getFileNameWithTime(2);
            // Because Recording toggles, a second call while recording stops it; a false result
            // from either start or stop shows the record-failed toast.
            if (app.selectedCamera == null || !Recording(recordFileName, true, app, m_con)) {
                Toast.makeText(m_con, getText(R.string.tips_record_failed),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(m_con, m_con.getText(R.string.tips_no_sdcard).toString(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**相机微调：发送方向命令，200ms后发送停止命令*/
    public void moveLittle(CamApplication app,int direction){
        // Sends the given direction byte with the same fixed second byte 8 used by the other PTZ
        // calls. After 200 ms it sends a command with direction 0, which the method's own doc
        // calls stop.
        app.selectedCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
                AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND,
                AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte)direction, (byte)8, (byte)0, (byte)0, (byte)0, (byte)0));
    	// new Handler() binds to the calling thread's Looper, so this must run on a thread that
    	// has one, such as the UI thread, and the delayed command runs there.
    	Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	// app.selectedCamera is read when this runs, so if the selection changes within
            	// the 200 ms the command goes to the newly selected camera.
            	app.selectedCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
                        AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND,
                        AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte)0, (byte)8, (byte)0, (byte)0, (byte)0, (byte)0));
            }
        }, 200L);
    }
    
    /**根据点击，左右旋转*/
	public void ptzLeftRight(CamApplication app,boolean isleft) {
		// Direction 0x26 means left and 0x27 means right; unlike moveLittle, no follow-up command
		// is sent.
		if (isleft) {
			app.selectedCamera
					.sendIOCtrl(
							Camera.DEFAULT_AV_CHANNEL,
							AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND,
							AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent(
									(byte) 0x26, (byte) 0x08, (byte) 0x00,
									(byte) 0x00, (byte) 0x00, (byte) 0x00));
		} else {
			app.selectedCamera
					.sendIOCtrl(
							Camera.DEFAULT_AV_CHANNEL,
							AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND,
							AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent(
									(byte) 0x27, (byte) 0x08, (byte) 0x00,
									(byte) 0x00, (byte) 0x00, (byte) 0x00));
		}
	}
	
	/**根据点击，上下旋转*/
	public void ptzDownUp(CamApplication app,boolean isup) {
		// Direction 0x24 means up and 0x25 means down, again with no follow-up command.
		if (isup) {
			app.selectedCamera
					.sendIOCtrl(
							Camera.DEFAULT_AV_CHANNEL,
							AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND,
							AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent(
									(byte) 0x24, (byte) 0x08, (byte) 0x00,
									(byte) 0x00, (byte) 0x00, (byte) 0x00));
		} else {
			app.selectedCamera
					.sendIOCtrl(
							Camera.DEFAULT_AV_CHANNEL,
							AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND,
							AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent(
									(byte) 0x25, (byte) 0x08, (byte) 0x00,
									(byte) 0x00, (byte) 0x00, (byte) 0x00));
		}
	}
	
}

/*
 * Lists events or recorded video files from the selected camera's SD card, and downloads a chosen
 * file to external storage while showing a progress dialog. onCreate registers the activity as the
 * camera's listener and starts a one-hour search if the default channel is connected.
 * searchEventList clears the shared list, sends the request and shows a loading footer that times
 * out after five seconds. The camera callbacks wrap what they receive in Messages for the handler,
 * which fills the list, swaps footers and tracks download progress. Tapping a row either plays a
 * file already in the download folder or asks whether to download it.
 */
package com.belnevel.camera.sd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.AirsightX10.CamApplication;
import com.tutk.AirsightX10.R;
import com.tutk.AirsightX10.util.Utils;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Serves as both the screen and the camera listener: it registers in onCreate and unregisters in
 * onDestroy, so callbacks stop reaching it once it is destroyed.
 */
public class EventListDetailActivity extends Activity implements IRegisterIOTCListener {
	private static final int REQUEST_CODE_EVENT_DETAIL = 0;
	/**
	 * Search windows in hours, passed to initEventList as its type; EVENT_TIME_YEAR is 24*30*12 =
	 * 8640 hours, so month and year are taken as 30 and 360 days.
	 */
	private static final int EVENT_TIME_HOUR 	= 1;
	private static final int EVENT_TIME_HALF_DAY = 12;
	private static final int EVENT_TIME_DAY = 24;
	private static final int EVENT_TIME_WEEK = 24 * 7;
	private static final int EVENT_TIME_MONTH = 24 * 30;
	private static final int EVENT_TIME_YEAR = 24 * 30 * 12;

	private String mDevUUID;
	private String mDevUID;	
	private String mDevNickName;
	private int mCameraChannel;
	private String mViewAcc;
	private String mViewPwd;

	private ImageButton menubt;
	private ImageButton left_Bt;
	private TextView title;

	private ProgressDialog progressDialog;
	private ProgressDialog progressDialogcancelload;
	private int progress=0;
	/**
	 * Running download percentage as a float, summed from chunk byte counts in case 11 and reset
	 * to 0 when a download finishes or times out; progress holds its int truncation.
	 */
	float temp = 0;
	/**
	 * Counts case-12 messages since the last chunk; case 11 resets it, and reaching 20 aborts the
	 * download.
	 */
	private int times=0; 
	/**
	 * Byte size of the file being downloaded, set from the tapped row before the confirmation
	 * dialog and used as the divisor for the percentage.
	 */
	private int total=0;
	/**
	 * The adapter and the handler share this list; the synchronized wrapper makes single calls
	 * atomic, not sequences such as clear followed by adds.
	 */
	private List<EventInfo> list = Collections.synchronizedList(new ArrayList<EventInfo>());
	private EventListDetailAdapter adapter  = null;
	private ListView eventListView = null;
	private View loadingView = null;
	private View offlineView = null;
	private View noResultView = null;
	private CamApplication app = null;
	// One hour
	private int nDay = 1;
	/**
	 * True from sending a search until a 793 reply or the timeout; a 793 reply that arrives while
	 * it is false is dropped.
	 */
	private Boolean mIsSearchingEvent = false;
	/**
	 * Incremented on each search so that a delayed timeout can tell whether a newer search has
	 * started since it was posted.
	 */
	private int searchCount = 0;

	/**
	 * Target path of the last file chosen for download, set by creatFile; later used to register
	 * the finished video or to delete a timed-out partial file.
	 */
	private String 	currentUrl;
	/**
	 * Row model; each constructor fills a different set of fields. The STimeDay constructor is
	 * used for 793 event replies and the byte-array constructor for 61727 file records, so only
	 * the fields of the matching kind hold data.
	 */
	public class EventInfo{
		/**
		 * Random for each instance, so every row has an identifier that does not depend on its
		 * contents.
		 */
		private UUID m_uuid = UUID.randomUUID();
		public int EventType;
		public long Time;
		public int EventStatus; 
		// UNREADED; 
		public static final int EVENT_UNREADED = 0;
		// READED;
		public static final int EVENT_READED = 1; 
		// NORECORD;
		public static final int EVENT_NORECORD = 2;
		public AVIOCTRLDEFs.STimeDay EventTime;
		public byte[] fileName;
		public int fileSize;
		public byte[] time;

		public EventInfo(int EventType,AVIOCTRLDEFs.STimeDay EventTime,int EventStatus){
			this.EventType = EventType;
			this.EventTime = EventTime;
			this.EventStatus = EventStatus;
		}

		public EventInfo(int EventType,long Time,int EventStatus){
			this.EventType = EventType;
			this.Time = Time;
			this.EventStatus = EventStatus;
		}

		public EventInfo(byte[] fileName,int fileSize,byte[] time){
			this.fileName = fileName;
			this.fileSize = fileSize;
			this.time = time;
		}

		public String getUUID(){
			return m_uuid.toString();
		}
	}
	
	private AdapterView.OnItemClickListener listViewOnItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Positions at or beyond list.size() belong to the footer views (loading, offline, no
			// result), so taps on them are ignored.
			if(list.size() == 0)return;	
			if(list.size()<=position)return;
			// Decodes the bytes with the platform charset and cuts the string to the length
			// Utils.EffectivePwdLen returns for the array.
			String name = new String(list.get(position).fileName).substring(0, Utils.EffectivePwdLen(list.get(position).fileName));
			// Rejects any name that could point outside the download folder before a path is built
			// from it.
			if(!isPlainFileName(name))return;
			String url = creatFile(list.get(position).fileName);
			// creatFile returns null when a file with this name is already in the folder, so that
			// file is opened in a video viewer instead of downloaded again.
			if(url==null){
				// file already downloaded, play it
				String temp_url = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AirsightSDFiles/" + new String(list.get(position).fileName).substring(0, Utils.EffectivePwdLen(list.get(position).fileName));
				Intent intent = new Intent();  
	            intent.setAction(android.content.Intent.ACTION_VIEW);     
	            File file = new File(temp_url);
	            intent.setDataAndType(Uri.fromFile(file), "video/*");
	            startActivity(intent);   
			}else{
				// Must be set before the transfer starts, since case 11 divides by it.
				total = list.get(position).fileSize;                  
                isDownloadDialog(list.get(position).fileName,url);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.event_listview);

		Bundle bundle = getIntent().getExtras();

		mDevUUID = bundle.getString("dev_uuid");
		mDevUID = bundle.getString("dev_uid");
		mDevNickName = bundle.getString("dev_nickname");
		mCameraChannel = bundle.getInt("camera_channel");
		mViewAcc = bundle.getString("view_acc");
		mViewPwd = bundle.getString("view_pwd");

		app = (CamApplication) this.getApplication();
		
		adapter = new EventListDetailAdapter(this,list);
		title = (TextView)findViewById(R.id.title);
		menubt = (ImageButton)findViewById(R.id.right_bt);
		left_Bt = (ImageButton)findViewById(R.id.left_bt);
		left_Bt.setVisibility(View.VISIBLE);
		left_Bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		eventListView = (ListView)findViewById(R.id.lstEventListview);

		eventListView.setOnItemClickListener(listViewOnItemClickListener);
		loadingView = getLayoutInflater().inflate(R.layout.loading_events, null);
		offlineView = getLayoutInflater().inflate(R.layout.camera_is_offline, null);
		noResultView = getLayoutInflater().inflate(R.layout.no_result, null);

		menubt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setEventTimeDlg();
			}
		});
		// Registering before the first search makes sure the reply reaches this handler.
		if (app.selectedCamera != null) {
			app.selectedCamera.registerIOTCListener(this);
		}
		title.setText(R.string.text_cameraSD_vedio);

		// If the channel is not connected, no search is sent and the offline footer is shown;
		// handler case 2 removes it later.
		if (app.selectedCamera != null && app.selectedCamera.isChannelConnected(Camera.DEFAULT_AV_CHANNEL)) {
			initEventList(EVENT_TIME_HOUR);
		} else {
			eventListView.addFooterView(offlineView);
			eventListView.setAdapter(adapter);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (app.selectedCamera != null) {
			app.selectedCamera.unregisterIOTCListener(this);
		}
	}
	
	/**
	 * Accepts only a single path component: null, empty, "." and "..", or any name containing '/',
	 * '\\', the platform separator or a NUL char returns false. "clip.mp4" passes and
	 * "../clip.mp4" fails.
	 */
	private static boolean isPlainFileName(String name){
		if(name == null || name.length() == 0 || ".".equals(name) || "..".equals(name)){
			return false;
		}
		return name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf(File.separatorChar) < 0 && name.indexOf('\0') < 0;
	}

	/**
	 * Makes sure the folder exists, then returns null if a file with the trimmed name is already
	 * in it; otherwise it stores the full target path in currentUrl and returns it without
	 * creating the file. A SecurityException from mkdir is ignored; listFiles may then return null
	 * and the path is still returned.
	 */
	private String creatFile(byte[] filename){
		File rootFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AirsightSDFiles");
		if (!rootFolder.exists()) {
			try {
			rootFolder.mkdir(); 
			} catch (SecurityException se) {
			
			}
		}   
		File[] temp = rootFolder.listFiles();
		if(temp != null && temp.length>0){
			for(int i=0;i<temp.length;i++){
				if(temp[i].getName().equals(new String(filename).substring(0, Utils.EffectivePwdLen(filename)))){
					return null;
				}
			}
		}
		String path=rootFolder.getAbsolutePath() + "/" + new String(filename).substring(0, Utils.EffectivePwdLen(filename));
		currentUrl = path;       
		return path;
	}
	
	/**
	 * Removes a partial download; if the file does not exist, nothing is done.
	 */
	private void deleteFiles(String path){
		File file = new File(path);
		if(file.exists()){
			file.delete();
		}
	}
	
	private void searchEvent(int mt){
		initEventList(mt);
	}

	/**
	 * Turns hours into a start time: type 24 gives 24 * -60 = -1440 minutes, so the window runs
	 * from one day ago to now. The event type passed on is always 0.
	 */
	private void initEventList(int type)
	{
		Calendar curDate = Calendar.getInstance(); 
		curDate.setTime(new Date());
		curDate.add(Calendar.MINUTE, type * -60);

		searchEventList(curDate.getTimeInMillis(), System.currentTimeMillis(),0);
	}

	/**
	 * Yes resets progress, starts the transfer and then shows the progress dialog; No only closes
	 * the dialog.
	 */
	public void isDownloadDialog(final byte[] fileName,final String filePath){
		AlertDialog.Builder isDownload = new AlertDialog.Builder(EventListDetailActivity.this);
		isDownload.setCancelable(false);
		isDownload.setIcon(android.R.drawable.ic_dialog_info);
		isDownload.setTitle("Is Download this video files?");                                 
		isDownload.setPositiveButton("Yes",new DialogInterface.OnClickListener() {                                                                   
			public void onClick(DialogInterface dialog, int which) {                       
				progress = 0;  
				downloadVideoFile(fileName,filePath);                                                                                                                                        
                startProgressDialog();
			}                                                                            
		});                                                                             
		isDownload.setNegativeButton("No", new DialogInterface.OnClickListener() {      
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});                                                                              
		isDownload.show();    
	}
	
	/**
	 * Formats the UTC millis in the default time zone using SimpleDateFormat's default pattern,
	 * first going back one month if dayAdd is set.
	 */
	private static String getLocalTime(long UTCTime, boolean dayAdd) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(UTCTime);
		SimpleDateFormat TimeFormat = new SimpleDateFormat();
		TimeFormat.setTimeZone(TimeZone.getDefault());
		if(dayAdd)
			cal.add(Calendar.MONTH, -1);
		return TimeFormat.format(cal.getTime());
	}
    
	/**
	 * Does nothing when no camera is selected, so the loading footer and the timeout are only set
	 * up when a request is actually sent.
	 */
	private void searchEventList(long startTime, long endTime, int eventType){
		if (app.selectedCamera != null){
			// Clearing first keeps rows from an earlier search from mixing with the new reply.
			list.clear();
		    adapter.notifyDataSetChanged();
		    
			// request the file list from the camera's SD card
			app.selectedCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61726, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
			
			/*
			** ListView add footer view.
			*/
			eventListView.removeFooterView(noResultView);
			eventListView.addFooterView(loadingView);
			
			getLocalTime(startTime, false);
			getLocalTime(endTime, false);
			// The adapter is set again after the footer change, because older Android versions
			// only accept footers added before setAdapter.
			eventListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			mIsSearchingEvent = true;
			// Records this search's number. If search 1 is followed by search 2 within five
			// seconds, the first timeout sees 1 != 2 and leaves the newer loading footer in place.
			final int search = ++searchCount;

			// If no reply has cleared mIsSearchingEvent within five seconds, the loading footer is
			// replaced by the no-result footer.
			handler.postDelayed(new Runnable(){
				public void run() {
					if (mIsSearchingEvent && search == searchCount){
						mIsSearchingEvent = false;
						eventListView.removeFooterView(loadingView);
						eventListView.addFooterView(noResultView);
						adapter.notifyDataSetChanged();
					}
				}
			}, 5 * 1000);
		}
	}

	/**
	 * A Handler created without a looper argument binds to the thread that builds the activity, so
	 * every list and view change below runs on that thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {

			Bundle bundle = msg.getData();
			// For messages built by receiveSessionInfo, whose bundle is empty, buf is null and
			// sessionChannel reads 0.
			byte[] buf = bundle.getByteArray("data");
			int		sessionChannel = bundle.getInt("sessionChannel");

			switch (msg.what){
			case 3:
			case 4:
			case 5:
			case 6:
			case 8:
				// Acts only when no footer is shown, so the offline footer is never stacked on top
				// of the loading or no-result footer.
				if (eventListView.getFooterViewsCount() == 0){
					list.clear();
					eventListView.addFooterView(offlineView);
					eventListView.setAdapter(adapter);
				}
				break;
			case 2:
				if (sessionChannel == Camera.DEFAULT_AV_CHANNEL){
					eventListView.removeFooterView(offlineView);
					adapter.notifyDataSetChanged();
				}
				
				break;
			case 1000:
				Toast.makeText(EventListDetailActivity.this,"File is already exists", Toast.LENGTH_SHORT).show();
				
				break;
			case 11: {
				// bytes received in this chunk of the file transfer
				int count = Packet.byteArrayToInt_Little(buf);
				// Adds this chunk's share of the file: with total = 1,000,000 and count = 50,000,
				// temp rises by 5.0 and progress is its truncated int value.
				temp +=  (float)count/(float)total*100;
				times = 0;
				progress = (int) temp; 
				if(progressDialog!=null){
					progressDialog.setProgress(progress);
					// The download completes only when the truncated percentage equals exactly
					// 100; the transfer is then stopped and the file is registered with
					// Utils.refreshVideoOnDB.
					if(progress==100){  
						progress = 0;
						temp = 0;
						progressDialog.cancel();                                                      
						app.selectedCamera.stopFileTransfer(Camera.DEFAULT_AV_CHANNEL, 1);
						Utils.refreshVideoOnDB(EventListDetailActivity.this,currentUrl);
					}
				}
				break;
			}
			case 12:
				// Another completion path: once more than 99.9 percent has arrived, it finishes
				// the download the same way case 11 does.
				if(progressDialog!=null&&temp>99.9){
					progressDialog.setProgress(100);
					progressDialog.cancel();
					progress = 0;
					temp = 0;   
					app.selectedCamera.stopFileTransfer(Camera.DEFAULT_AV_CHANNEL, 1);  
					Utils.refreshVideoOnDB(EventListDetailActivity.this,currentUrl);
					times=0; 
				}     		
				// Below 99 percent, each message without a chunk in between counts toward the
				// 20-message limit; a temp between 99 and 99.9 takes neither branch.
				if(progressDialog!=null&&temp<99){ 
					times++; 
					if(times==20){        	
						Toast.makeText(EventListDetailActivity.this, "Download overtime,please try again later.", Toast.LENGTH_SHORT).show();

						progressDialog.cancel();
						progress = 0;
						temp = 0;     	
						app.selectedCamera.stopFileTransfer(Camera.DEFAULT_AV_CHANNEL, 1);                                                     
						deleteFiles(currentUrl);
						times = 0;
					}     			 
				}
				break;

			case 793:
				// Replies shorter than the 12-byte header are skipped.
				if (buf.length < 12)
					break;
				if (!mIsSearchingEvent)
					break;
				byte channel = buf[9];
				int count = buf[10];
				if (count > 0) {
					// Records start at offset 12 and each is SAvEvent.getTotalSize() bytes long;
					// within a record, bytes 0-7 hold the STimeDay, byte 8 the event type and byte
					// 9 the status. Record i starts at 12 + i * size.
					int pos = 12;
					int size = AVIOCTRLDEFs.SAvEvent.getTotalSize();
					for (int i = 0; i < count; i++) {

						byte[] b = new byte[8];
						System.arraycopy(buf, (i * size + pos), b, 0, 8);
						AVIOCTRLDEFs.STimeDay time = new AVIOCTRLDEFs.STimeDay(b);
						byte event = buf[i * size + pos + 8];
						byte status = buf[i * size + pos + 9];
						
						list.add(new EventInfo(event, time,status));
					}
				}

				adapter.notifyDataSetChanged();
				// The reply ends the search whether or not it held any records, so the pending
				// timeout does nothing.
				mIsSearchingEvent = false;
				eventListView.removeFooterView(loadingView);
				eventListView.removeFooterView(noResultView);
				if (list.size() == 0)
					Toast.makeText(EventListDetailActivity.this, getText(R.string.txtNoResultFound), Toast.LENGTH_SHORT).show();
				break;
			case 61727: {
				// The int at offset 0 is the record count: -1 and 0 only show a toast, and a
				// positive count is parsed. This path does not check mIsSearchingEvent, so a reply
				// that arrives after the timeout still adds rows.
				int total_count = Packet.byteArrayToInt_Little(buf, 0);
				
				if(total_count>0){
					Packet.byteArrayToInt_Little(buf, 4);
					for(int i=0;i<total_count;i++){  
						// each file record is 84 bytes long
						int Start = 84 * i;
						int audiofile_count = Packet.byteArrayToInt_Little(buf, Start + 8);
						byte[] b = new byte[24];
						System.arraycopy(buf, (Start + 12), b, 0, 24); 
						
						byte[] starttime = new byte[20];
						System.arraycopy(buf, (Start + 36), starttime, 0, 20);
						
						byte[] endtime = new byte[32];
						System.arraycopy(buf, (Start + 56), endtime, 0, 32);


						int fileSize = Packet.byteArrayToInt_Little(buf, Start + 88);
						list.add(new EventInfo(b, fileSize,endtime));
					}
					adapter.notifyDataSetChanged();
					mIsSearchingEvent = false;
					eventListView.removeFooterView(loadingView);
					eventListView.removeFooterView(noResultView);
				
				}else if(total_count==-1){
					Toast.makeText(EventListDetailActivity.this, "No SDCard", Toast.LENGTH_SHORT).show();
				}else if(total_count==0){
					Toast.makeText(EventListDetailActivity.this, "No Files", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			}

			super.handleMessage(msg);
		}

	};

	@Override
	public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp) {

	}

	@Override
	public void receiveFrameInfo(Camera camera, int sessionChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {

	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {

		// Forwards callbacks only from the selected camera; the result code becomes the message's
		// what.
		if (app.selectedCamera == camera) {
			Bundle bundle = new Bundle();
			Message msg = handler.obtainMessage();
			msg.what = resultCode;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void receiveChannelInfo(Camera camera, int sessionChannel, int resultCode) {

		if (app.selectedCamera == camera) {
			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", sessionChannel);
			Message msg = handler.obtainMessage();
			msg.what = resultCode;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel, int avIOCtrlMsgType, byte[] data) {

		// Uses the IOCtrl message type as what, so IOCtrl types and session and channel result
		// codes all go through the one switch in the handler.
		if (app.selectedCamera == camera) {
			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", sessionChannel);
			bundle.putByteArray("data", data);
			Message msg = new Message();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Orders Long values in ascending order, returning -1, 0 or 1.
	 */
	private class Sort implements Comparator<Long> {
		@Override
		public int compare(Long lhs, Long rhs) {
			return sortUp(lhs, rhs);
		}

		private int sortUp(Long lhs, Long rhs) {
			return (lhs).compareTo(rhs) < 0 ? -1 : (lhs).compareTo(rhs) > 0 ? 1 : 0;
		}
	}

	/**
	 * Sends the download request, stops any transfer on the default channel, then starts a new
	 * transfer that writes to filePath.
	 */
	public void downloadVideoFile(byte[] fileName,String filePath){
		app.selectedCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61728, AVIOCTRLDEFs.SMsgAVIoctrlDownloadSDVideoFileReq.parseContent(fileName));
		app.selectedCamera.stopFileTransfer(Camera.DEFAULT_AV_CHANNEL, 1);
		app.selectedCamera.startFileTransfer(Camera.DEFAULT_AV_CHANNEL, filePath, 1); 
	}
	
	private void setEventTimeDlg(){
		ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.HoloAlertDialog);
		AlertDialog.Builder adb = new AlertDialog.Builder(ctw);

		final AlertDialog dlg = adb.create();
		dlg.setTitle(getText(R.string.dialog_EventSearch));
		dlg.setIcon(android.R.drawable.ic_menu_more);

		final View view = dlg.getLayoutInflater().inflate(R.layout.select_event_time, null);
		dlg.setView(view);

		final Button btnOk = (Button) view.findViewById(R.id.btnOk);
		final RadioButton radio1 = (RadioButton) view.findViewById(R.id.radioHour);
		final RadioButton radio2 = (RadioButton) view.findViewById(R.id.radioHalfDay);
		final RadioButton radio3 = (RadioButton) view.findViewById(R.id.radioday);
		final RadioButton radio4 = (RadioButton) view.findViewById(R.id.radioweek);
		final RadioButton radio5 = (RadioButton) view.findViewById(R.id.radiomonth);
		final RadioButton radio6 = (RadioButton) view.findViewById(R.id.radioyear);
		

		// Preselects the radio button matching the current nDay; each radio button updates nDay at
		// once, even if the dialog is closed without pressing OK.
		radio1.setChecked(nDay == EVENT_TIME_HOUR);
		radio2.setChecked(nDay == EVENT_TIME_HALF_DAY);
		radio3.setChecked(nDay == EVENT_TIME_DAY);
		radio4.setChecked(nDay == EVENT_TIME_WEEK);
		radio5.setChecked(nDay == EVENT_TIME_MONTH);
		radio6.setChecked(nDay == EVENT_TIME_YEAR);

		radio1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nDay = EVENT_TIME_HOUR;
			}
		});
		radio2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nDay = EVENT_TIME_HALF_DAY;
			}
		});
		radio3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nDay = EVENT_TIME_DAY;
			}
		});
		radio4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nDay = EVENT_TIME_WEEK;
			}
		});
		radio5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nDay = EVENT_TIME_MONTH;
			}
		});
		radio6.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				nDay = EVENT_TIME_YEAR;
			}
		});
		
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
				// Starts a new search with nDay used as the number of hours.
				searchEvent(nDay);
			}
		});
		dlg.show();
	}

	public void startProgressDialog(){
		// Max is 100 to match the percentage from case 11; the orientation is then locked to
		// sensor portrait.
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("Downloading..."); 
		progressDialog.setCanceledOnTouchOutside(false);   //是否可以点动dialog 框中间消失 
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(100);
		progressDialog.show();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	}

}

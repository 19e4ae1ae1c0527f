/*
 * Lists the cameras held in the shared application object and opens an event detail screen for the
 * one tapped. A tap on an online camera makes three counter calls to Utils, broadcasts
 * "update.num.total" and starts EventListDetailActivity with the device's details. A tap on any
 * other camera shows a toast instead. A receiver for "update.num" and every onResume redraw the
 * list, and Back asks whether to end the process.
 */
package com.belnevel.camera.sd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnevel.broadcastreceiver.PushTotalNumRecive;
import com.tutk.AirsightX10.CamApplication;
import com.tutk.AirsightX10.R;
import com.tutk.AirsightX10.util.Utils;

public class EventListActivity extends Activity{ 
	
	/**
	 * The adapter is built over app.cameraList itself, so a list position is also an index into
	 * that list, which onItemClick relies on.
	 */
	private EventListAdapter adapter = null;    
	private ListView listView;
	private TextView title;
	private CamApplication app = null;
	private PushTotalNumRecive pushNumRecive;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_view);
		app = (CamApplication) getApplication();
		adapter = new EventListAdapter(this, app.cameraList);
		title = (TextView)findViewById(R.id.title);
		listView = (ListView) findViewById(R.id.lstEventList);
	
		listView.setAdapter(adapter);

		title.setText(R.string.ctxViewEvent);
		
		listView .setOnItemClickListener(new AdapterView.OnItemClickListener() { 

		    @Override 
		    public void onItemClick(AdapterView<?> parent, View view, int position, 
		            long id) { 

		    	// The choice is stored on the application object rather than locally, so it stays
		    	// readable after this screen is left.
		    	app.selectedCamera = app.cameraList.get(position);
				// The status must equal "online" exactly, since equals is case-sensitive.
				if(app.selectedCamera.exportStatus().equals("online")){
					// The count returned by the mode 5 call is read first and is then passed as
					// the value of the mode 4 call, which has a null key.
					int num = Utils.writeAndGetInShared(app.selectedCamera.mDevUID, EventListActivity.this, 5, 0L);
					Utils.writeAndGetInShared(app.selectedCamera.mDevUID, EventListActivity.this, 3, 0L);
					Utils.writeAndGetInShared(null, EventListActivity.this, 4, num);
					Intent Broadcast = new Intent();
					// Only other listeners receive this, because this activity registers for
					// "update.num" and not "update.num.total".
					Broadcast.setAction("update.num.total");
					sendBroadcast(Broadcast);
					Intent intent = new Intent();
					Bundle bData = new Bundle();
					// The same UID is sent under both keys, and the account is always "admin" on
					// channel 0.
					bData.putString("dev_uuid", app.selectedCamera.mDevUID);
		            bData.putString("dev_uid", app.selectedCamera.mDevUID);
		            bData.putString("dev_nickname", app.selectedCamera.getName());
		            bData.putString("view_acc", "admin");
		            bData.putString("view_pwd", app.selectedCamera.getPassword());
		            bData.putInt("camera_channel", 0);
		            
		            intent.putExtras(bData);
					intent.setClass(EventListActivity.this, EventListDetailActivity.class);
					startActivity(intent);
				}else{
					Toast.makeText(EventListActivity.this, app.selectedCamera.getName() + getResources().getText(R.string.txtCameraOffline), Toast.LENGTH_SHORT).show();
				}
		    } 
		}); 
		pushNumRecive = new PushTotalNumRecive(){

			@Override
			public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					// Any other action is ignored. Only "update.num" triggers a redraw.
					if(action.equals("update.num")){
						noti();
					}
			}
			
		};
		// The receiver is registered here and unregistered in onDestroy, so it keeps redrawing the
		// list while the activity is paused.
		registerBroadcast();
	}
	//注册广播
	private void registerBroadcast(){
		IntentFilter pushfilter = new IntentFilter();
		pushfilter.addAction("update.num");
		registerReceiver(pushNumRecive, pushfilter);
	}
	//取消注册广播
	private void unregisterBroadcast(){
		unregisterReceiver(pushNumRecive);
	}
	//销毁方法
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterBroadcast();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;
		switch (keyCode) {
		// Returning true consumes Back, so the activity never closes the usual way and the user
		// gets a confirmation dialog instead.
		case KeyEvent.KEYCODE_BACK: {
			exitDialog();
			bRet = true;
		}
		break;
		default:
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}
	@Override
	protected void onResume() {
		super.onResume();
		noti();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	private void exitDialog(){
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
	    {
	        @Override
	        public void onClick(DialogInterface dialog, int which)
	        {
	            switch (which){
	            case DialogInterface.BUTTON_POSITIVE:
	            	// This ends the whole process, not just this activity. The negative button
	            	// only closes the dialog.
	            	System.exit(0);
	                break;

	            case DialogInterface.BUTTON_NEGATIVE:
	                break;
	            }
	        }
	    };
	    AlertDialog.Builder builder = new AlertDialog.Builder(EventListActivity.this);
	    builder.setMessage(getResources().getString(R.string.yes_noExit)).setPositiveButton(getResources().getString(R.string.dlgDeleteSnapshotYes), dialogClickListener)
	        .setNegativeButton(getResources().getString(R.string.dlgDeleteSnapshotNo), dialogClickListener).show();
	}
	/**
	 * The list is redrawn from the current contents of cameraList, with no data reloaded.
	 */
	public void noti(){
		adapter.notifyDataSetChanged();
	}
}

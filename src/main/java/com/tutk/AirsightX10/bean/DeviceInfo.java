package com.tutk.AirsightX10.bean;

import com.tutk.AirsightX10.R;

/**
 * The live view's grid functions, in the order LiveViewActivity.executeAction handles them: pan,
 * tilt, snapshot, record, listen, talk, image quality, set preset, go to preset, zoom in, zoom out,
 * settings. The toggles start with their "off" image.
 */
public class DeviceInfo {

	public static int[] image_name = { R.drawable.camera_operate_leftright_off,
			R.drawable.camera_operate_updown_off, R.drawable.camera_video_all_photo,
			R.drawable.camera_operate_shooting_off, R.drawable.camera_operate_monitor_off,
			R.drawable.camera_operate_talkback_off, R.drawable.camera_operate_imgquality,
			R.drawable.camera_operate_setpoint, R.drawable.camera_operate_gopoint,
			R.drawable.camera_video_all_zoomin, R.drawable.camera_video_all_zoomout,
			R.drawable.camera_operate_setting };

	public static int[] function_name = { R.string.function_pan, R.string.function_tilt,
			R.string.function_snapshot, R.string.function_record, R.string.function_listen,
			R.string.function_talk, R.string.function_quality, R.string.function_set_preset,
			R.string.function_go_preset, R.string.function_zoom_in, R.string.function_zoom_out,
			R.string.function_settings };
}

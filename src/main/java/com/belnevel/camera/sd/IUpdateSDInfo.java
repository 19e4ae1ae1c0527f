package com.belnevel.camera.sd;

/**
 * Told by LiveViewActivity when it has saved new media, so a screen can refresh.
 */
public interface IUpdateSDInfo {
	void updateView();
}

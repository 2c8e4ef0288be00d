/*
 * Surface callback for video that starts streaming the controller's file once the surface is
 * created; setFile must have been called first, or file is null here. Change and destroy events
 * are ignored.
 */
package com.obvaren.emicall.filemanager;

import android.view.SurfaceHolder;

final class SurfaceCallback implements SurfaceHolder.Callback {
	final PlaybackController controller;
	SurfaceCallback(PlaybackController controller) {
		this.controller = controller;
	}
	
	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		controller.startStreaming(controller.file.getPath());
	}
    
	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		//do nothing
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		//do nothing
	}
	
}

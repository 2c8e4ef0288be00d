/*
 * Operations a file list screen needs from its browser: load a directory, report the current path,
 * and toggle a row's checkbox.
 */
package com.obvaren.emicall.filemanager;

import android.view.View;

public interface FileListController {

	void loadDirectory(String path);

	String getCurrentPath();

	void clickCheckbox( View itemView);

}

/*
 * Calls for controlling the recording service, checking GPS, and exporting or importing the save.
 */
package com.obdelin.gps;

public interface AndroidInterface 
{

	void updateService(int mode, int action);
	boolean isGPSEnabled();
	boolean isServiceActive();
	void restartService();
	void exportSave();
	void importSave();
}

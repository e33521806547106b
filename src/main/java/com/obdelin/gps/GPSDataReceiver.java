/*
 * Receives the service's "gpsDataBroadcast" intents in the activity. A stop flag marks the service
 * as stopped. Otherwise the fix is registered in the tile world, and when the service reports a
 * flush the cache file is replayed.
 */
package com.obdelin.gps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GPSDataReceiver extends BroadcastReceiver 
{
	AndroidLauncher androidLauncher;
	public GPSDataReceiver(AndroidLauncher androidLauncher)
	{
		this.androidLauncher = androidLauncher;
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		try
		{
			if(intent.getExtras().getBoolean("stop"))
			{
				androidLauncher.serviceHasStopped = true;
				return;
			}
			System.out.println("ACTIVITY POS: "+intent.getExtras().getDouble("lon")+"/"+intent.getExtras().getDouble("lat"));
			// Fixes that arrive before the game world exists are skipped here.
			if(androidLauncher.game!=null && androidLauncher.game.g!=null && androidLauncher.game.g.tileWorld!=null)
			{
				androidLauncher.game.g.tileWorld.registerTile(intent.getExtras().getDouble("lon"), intent.getExtras().getDouble("lat"));
				// The service sets this after flushing buffered positions to the cache file.
				if(intent.getExtras().getBoolean("saved"))
					androidLauncher.loadGPSData();
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

}

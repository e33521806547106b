/*
 * Hosts the libGDX game, asks for location permission and links the game to the GPS foreground
 * service. A background thread waits until game.g.tileWorld exists. It then registers a
 * GPSDataReceiver for "gpsDataBroadcast", starts the service and replays positions the service
 * cached in gps_locations.data. The service is driven by intents whose actions come from
 * Constants. The receiver sets serviceHasStopped when the service announces a stop, and
 * restartService reads that flag. Export and import open a document chooser, and onActivityResult
 * then streams the chosen Uri to or from game.g.data.
 */
package com.obdelin.gps;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.obdelin.gps.service.Constants;
import com.obdelin.gps.service.GPSPosition;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AndroidLauncher extends AndroidApplication implements AndroidInterface
{

	Main game;
	GPSDataReceiver gpsDataReceiver;
	/**
	 * Request codes let onActivityResult tell the export result from the import result.
	 */
	private static final int PERMISSIONS_REQUEST_GPS_ID = 3246;
	private static final int EXPORT_SAVE_ID = 1576;
	private static final int IMPORT_SAVE_ID = 1577;
	/**
	 * Set to true by GPSDataReceiver when the service broadcasts "stop", and set back to false by
	 * restartService.
	 */
	public boolean serviceHasStopped = false;
	private LocationManager locationManager;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		final AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.useImmersiveMode = false;
		config.useAccelerometer = false;
		game = new Main(this, getResources().getString(R.string.language));
		initialize(game, config);

		// Request Permission (android 6)
		if (Build.VERSION.SDK_INT >= 23)
		{
			// The request is only made when neither fine nor coarse location is granted, and it
			// asks for fine location only.
			if (checkSelfPermission(
					Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
					checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
			{
				// Location permission has not been granted, therefore, request it.
				ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION
                }, PERMISSIONS_REQUEST_GPS_ID);
			}
		}
		//get gps data
		final AndroidLauncher launcher = this;
		// Polls every 100 ms, because the receiver and the replay both write into
		// game.g.tileWorld, which must exist first.
		new Thread()
		{
			public void run()
			{
				// Wait until game loaded
				while (game == null || game.g == null || game.g.tileWorld == null)
				{
					try
					{
						Thread.sleep(100);
					} catch (InterruptedException e)
					{
						// An interrupt is only printed, and the loop keeps waiting.
						e.printStackTrace();
					}
				}
				// gpsDataReceiver stays null until this line runs, so onDestroy may find it unset.
				gpsDataReceiver = new GPSDataReceiver(launcher);
				LocalBroadcastManager.getInstance(launcher)
						.registerReceiver(gpsDataReceiver, new IntentFilter("gpsDataBroadcast"));
				startGPSBackgroudService();
				// Positions the service saved to disk while the activity was gone are replayed
				// here, once Main.create has loaded the save.
				synchronized (game)
				{
					loadGPSData();
				}
			}
		}.start();
	}

	/**
	 * Feeds each cached line, parsed as a GPSPosition, to registerTileAfterwards in longitude,
	 * latitude order, then deletes the file. GPSDataReceiver also calls this when the service
	 * reports that it flushed positions to the file.
	 */
	void loadGPSData()
	{
		int counter = 0;
		try
		{
			File f = new File(getCacheDir(), "gps_locations.data");
			if (f.exists())
			{
				FileInputStream in = new FileInputStream(f);
				InputStreamReader streamReader = new InputStreamReader(in);
				try (BufferedReader reader = new BufferedReader(streamReader))
				{
					String line;
					while ((line = reader.readLine()) != null)
					{
						GPSPosition gpsPosition = new GPSPosition(line);
						game.g.tileWorld.registerTileAfterwards(gpsPosition.getLongitude(),
								gpsPosition.getLatitude());
						counter++;
					}
				}
				// Deleting after the read keeps the same positions from being replayed again; an
				// exception while parsing skips the delete and keeps the file.
				f.delete();
			}
			System.out.println("ACTIVITY LOAD DATA: " + counter);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The service saves mode and action and restarts GPS only when the mode differs from the one
	 * it had.
	 */
	public void updateService(int mode, int action)
	{
		Intent startIntent = new Intent(this, ForegroundService.class);
		startIntent.setAction(Constants.UPDATE_SERVICE);
		startIntent.putExtra("mode", mode);
		startIntent.putExtra("action", action);
		startService(startIntent);
	}

	private void startGPSBackgroudService()
	{
		Intent startIntent = new Intent(this, ForegroundService.class);
		startIntent.setAction(Constants.START_SERVICE);
		startService(startIntent);
	}

	@Override
	public void onBackPressed()
	{
		// The activity closes only when the game reports that the back press was not consumed.
		if (game.onBackPressed()) finish();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// With recordAlways set, the service keeps recording after the activity is gone, and its
		// positions wait in the cache file.
		if (!game.g.data.recordAlways)
		{
			Intent stopIntent = new Intent(this, ForegroundService.class);
			stopIntent.setAction(Constants.STOP_SERVICE);
			startService(stopIntent);
		}
		try
		{
			// Any exception from unregistering is caught and printed.
			LocalBroadcastManager.getInstance(this).unregisterReceiver(gpsDataReceiver);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public boolean isGPSEnabled()
	{
		if (locationManager == null)
		{
			// Looked up once and reused on later calls.
			locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		}
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	@Override
	public boolean isServiceActive()
	{
		return !serviceHasStopped;
	}

	@Override
	public void restartService()
	{
		// Only a stopped service is restarted; the flag is cleared at once instead of waiting for
		// a broadcast.
		if (!isServiceActive())
		{
			startGPSBackgroudService();
			serviceHasStopped = false;
		}
	}

	@Override
	public void exportSave()
	{
		Date dt = new Date();
		// The suggested file name is "export-", then the current day as yyyy-MM-dd, then ".gps".
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		startActivityForResult(Intent.createChooser(new Intent().setType("*/*")
				.putExtra(Intent.EXTRA_LOCAL_ONLY, true)
				.putExtra(Intent.EXTRA_TITLE, "export-" + df.format(dt) + ".gps")
				.setAction(Intent.ACTION_CREATE_DOCUMENT), "Export"), EXPORT_SAVE_ID);
	}

	@Override
	public void importSave()
	{
		startActivityForResult(Intent.createChooser(new Intent().setType("*/*")
				.putExtra(Intent.EXTRA_LOCAL_ONLY, true).setAction(Intent.ACTION_GET_CONTENT), "Import"),
				IMPORT_SAVE_ID);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		// Only OK results are handled, and each chosen document is opened through the content
		// resolver.
		if (requestCode == EXPORT_SAVE_ID && resultCode == Activity.RESULT_OK)
		{
			Uri uri = intent.getData();
			System.out.println("SELECTED FILE1: " + uri + "(" + uri.getPath() + ")");
			try
			{
				try (BufferedOutputStream outputStream =
						new BufferedOutputStream(getContentResolver().openOutputStream(uri)))
				{
					game.g.data.export(outputStream);
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		} else if (requestCode == IMPORT_SAVE_ID && resultCode == Activity.RESULT_OK)
		{
			Uri uri = intent.getData();
			try
			{
				System.out.println("SELECTED FILE2: " + uri);
				if (uri == null)
				{
					System.out.println("ERROR: Uri is null");
				} else
				{
					BufferedInputStream inputStream =
							new BufferedInputStream(getContentResolver().openInputStream(uri));
					game.g.data.importFile(inputStream);
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}

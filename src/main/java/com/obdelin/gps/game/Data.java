/*
 * Keeps the app's lasting progress as a fixed 64-byte big-endian record in a local file: the tile
 * count, the last GPS position in millionths, oldValue, mode bits, GPS settings and two extra
 * longs. save writes the record only when something has marked the state dirty. load reads the
 * same layout back and pushes the values into the level calculation, the tile world position and
 * the options dialog, so main.g and those members must already exist. export streams every file
 * under appdata as a length-prefixed path and content and ends with STOP_VALUE, while importFile
 * hands an incoming stream to the import dialog.
 */
package com.obdelin.gps.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.obdelin.gps.Main;
import com.obdelin.gps.gui.T;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;

public class Data {
	private long tilesCounter = 0L;
	private Main main;

	private long lastPosX;
	private long lastPosY;

	public byte gps_mode = 0;
	public byte gps_action = 0;

	/**
	 * Dirty flag: addTile, updateLastGPSPos and reqSave set it, and save clears it after writing.
	 */
	private boolean shoudSave = false;
	private static final String	FILENAME_GENERAL		= "appdata/general.data";
	/**
	 * Written as 8 bytes after the last exported file; path lengths written before it come from
	 * array lengths, so they are never negative and can't equal -1.
	 */
	public static final long STOP_VALUE = -1L;

	public boolean recordAlways = true;

	/**
	 * Stored at offset 24; mergeGeneralDataFile only ever raises it.
	 */
	private long oldValue = 0;

	// extra variablen:
	private long tileLimitReachedTime;
	private long extraData;

	Data(Main m) {
		this.main = m;
	}

	void save() {
		if (shoudSave) {
			FileHandle data = Gdx.files.local(FILENAME_GENERAL);
			// false overwrites the file instead of appending.
			data.writeBytes(getSaveAsBytes(), false);
			shoudSave = false;
		}
	}

	/**
	 * Layout by offset: 0 tiles, 8 X, 16 Y, 24 oldValue, 32 mode bits (bit 0 set when recordAlways
	 * is false, bit 1 always set), 40 GPS settings, 48 tileLimitReachedTime, 56 extraData.
	 */
	private byte[] getSaveAsBytes() {
		byte[] bytes = new byte[64];
		long modes = 0;
		long gpsSettings = 0;
		longTo8Bytes(tilesCounter, bytes, 0);
		longTo8Bytes(lastPosX, bytes, 8);
		longTo8Bytes(lastPosY, bytes, 16);
		longTo8Bytes(oldValue, bytes, 24);
		// mode
		boolean modeA = !recordAlways;
		modes = setBit(modes, 0, modeA);
		boolean hasXPBar = true;
		modes = setBit(modes, 1, hasXPBar);

		// Read as a big-endian long, gps_mode lands in the top byte and gps_action in the next;
		// load splits the long back into bytes, so index 0 is gps_mode again.
		byte[] gpsSettingsBytes = new byte[] { gps_mode, gps_action, 0, 0, 0, 0, 0, 0 };
		gpsSettings = bytesToLong(gpsSettingsBytes, 0);
		longTo8Bytes(modes, bytes, 32);
		longTo8Bytes(gpsSettings, bytes, 40);
		longTo8Bytes(tileLimitReachedTime, bytes, 48);
		longTo8Bytes(extraData, bytes, 56);
		return bytes;
	}

	void load() {
		FileHandle data = Gdx.files.local(FILENAME_GENERAL);
		if (data.exists()) {
			byte[] bytes = data.readBytes();
			// Starting at -8 makes each idx+=8 yield the next offset: 0, 8, 16 and so on up to 56.
			int idx = -8;
			// A file shorter than 8 bytes changes nothing; one of 8 to 63 bytes restores only the
			// tile counter.
			if (bytes.length >= 8) {
				tilesCounter = bytesToLong(bytes, idx+=8);
				this.main.g.gui.calculateLevel(this.tilesCounter);
			}

			if (bytes.length >= 64) {
				lastPosX = bytesToLong(bytes, idx+=8);
				lastPosY = bytesToLong(bytes, idx+=8);
				// Dividing by 1000000 undoes the scaling in updateLastGPSPos, e.g. 52520008
				// becomes 52.520008.
				main.g.tileWorld.currentGpsPosX = 1.0 * this.lastPosX
						/ 1000000;
				main.g.tileWorld.currentGpsPosY = 1.0 * this.lastPosY
						/ 1000000;
				oldValue = bytesToLong(bytes, idx+=8);
				long modes = bytesToLong(bytes, idx+=8);
				// Bit 1 is written on save but not read back.
				recordAlways = !getBit(modes, 0);
				long gpsSettings = bytesToLong(bytes, idx+=8);
				byte[] gpsSettingsBytes = longTo8Bytes(gpsSettings);
				gps_mode = gpsSettingsBytes[0];
				gps_action = gpsSettingsBytes[1];
				this.tileLimitReachedTime = bytesToLong(bytes, idx+=8);
				this.extraData = bytesToLong(bytes, idx+=8);

				// The options dialog buttons show the just-loaded mode values.
				this.main.g.dialogs.optionsDialog.setButtonText(this);
			}
			
		}
	}

	public void mergeGeneralDataFile(byte[] bytes){
		// idx is increased before each read, so reading starts at offset 8 and skips the tile
		// counter; X, Y and oldValue come from offsets 8, 16 and 24.
		int idx = 0;
		if (bytes.length >= 64) {
			lastPosX = bytesToLong(bytes, idx+=8);
			lastPosY = bytesToLong(bytes, idx+=8);
			main.g.tileWorld.currentGpsPosX = 1.0 * this.lastPosX
					/ 1000000;
			main.g.tileWorld.currentGpsPosY = 1.0 * this.lastPosY
					/ 1000000;
			long oldValueTemp = bytesToLong(bytes, idx+=8);
			// The position is taken from the merged data, but oldValue keeps the larger of the
			// two.
			if (oldValueTemp>oldValue)oldValue = oldValueTemp;
		}
	}
	
	public void addTile() {
		this.tilesCounter++;
		this.shoudSave = true;
		this.main.g.gui.calculateLevel(this.tilesCounter);

	}

	public long getTilesCounter() {
		return tilesCounter;
	}

	public void updateLastGPSPos(double gpsX, double gpsY) {
		// The position is scaled to millionths and cast toward zero, e.g. 13.4050001 gives
		// 13405000.
		lastPosX = (long) (gpsX * 1000000);
		lastPosY = (long) (gpsY * 1000000);
		this.shoudSave = true;
	}

	/* Methoden, die Infos in Bytes rueckgaengig machen */
	public static long bytesToLong(byte[] bytes, int i) {
		// Big-endian: bytes[i] is the most significant byte. The & 0xFFL stops sign extension, so
		// byte 0x80 adds 128, not -128. It needs indices i to i+7 to exist.
		return 	(bytes[i++]	& 0xFFL) << 56 |
				(bytes[i++]	& 0xFFL) << 48 |
				(bytes[i++]	& 0xFFL) << 40 |
				(bytes[i++]	& 0xFFL) << 32 |
				(bytes[i++]	& 0xFFL) << 24 |
				(bytes[i++]	& 0xFFL) << 16 |
				(bytes[i++]	& 0xFFL) << 8 |
				(bytes[i++]	& 0xFFL);
	}

	/* und Methoden, die Infos in Bytes abspeichern */

	private void longTo8Bytes(long value, byte[] bytes, int i) {
		// The reverse of bytesToLong: each cast keeps the low 8 bits of the shifted value.
		bytes[i] = (byte) (value >>> 56);
		bytes[i + 1] = (byte) (value >>> 48);
		bytes[i + 2] = (byte) (value >>> 40);
		bytes[i + 3] = (byte) (value >>> 32);
		bytes[i + 4] = (byte) (value >>> 24);
		bytes[i + 5] = (byte) (value >>> 16);
		bytes[i + 6] = (byte) (value >>> 8);
		bytes[i + 7] = (byte) value;
	}

	private byte[] longTo8Bytes(long value) {
		return new byte[] {
					  (byte) (value >>> 56),
					  (byte) (value >>> 48),
					  (byte) (value >>> 40),
					  (byte) (value >>> 32),
					  (byte) (value >>> 24),
					  (byte) (value >>> 16),
					  (byte) (value >>> 8),
					  (byte) value
		};
	}
	
	@SuppressWarnings("unused")
	private byte[] intTo4Bytes(int value) {
		return new byte[]{
					 (byte) (value >>> 24),
					 (byte) (value >>> 16),
					 (byte) (value >>> 8),
					 (byte) value
			};
		}
	/* Hilfsmethoden fuer Bits */

	private boolean getBit(long value, int index) {
		// Shifts the wanted bit down to position 0 and tests it.
		return (value >> index & 1L) == 1L;
	}

	/**
	 * Sets or clears one bit; getSaveAsBytes calls it with indices 0 and 1.
	 */
	private long setBit(long value, int index, boolean c) {
		if (c) {
			return (1 << index) | value;
		} else {
			return ((~(1 << index)) & value);
		}
	}

	/* hier werden die Savegames in den Stream exportiert */
	public void export(BufferedOutputStream os) throws Exception{
		// Saving first makes the exported general.data carry any pending changes.
		this.main.g.save();
		FileHandle data = Gdx.files.local("appdata/");
		if (data.exists()) {
			exportDir(os, data);
			
			// > EOF (-1 auf 64 Bit als extra Befehl)
			os.write(longTo8Bytes(STOP_VALUE));
			
			this.main.g.dialogs.textInfoDialog.open("Info", T.get("export_success"));
		}else{
			this.main.g.dialogs.textInfoDialog.open("Info", T.get("export_no_data1")+"\n"+T.get("export_no_data2"));
		}
	}
	
	private void exportDir(BufferedOutputStream os, FileHandle data) throws Exception {
		// Recursion flattens files in subdirectories into the one stream, each under its full
		// path.
		for(FileHandle handle : data.list()){
			if(handle.isDirectory()){
				exportDir(os, handle);
			}else{
				String path = handle.path();
				
				// Dateiname
				long len_path = path.getBytes().length;
				os.write(longTo8Bytes(len_path));
				os.write(path.getBytes());
				
				// Datei-Inhalt
				byte[] inhalt = handle.readBytes();
				long len_inhalt = inhalt.length;
				os.write(longTo8Bytes(len_inhalt));
				os.write(inhalt);
				
			}
		}
	}
	
	public void importFile(BufferedInputStream is) throws Exception{		
		main.g.dialogs.importDialog.open(is);
	}
	
	
	/**
	 * Wird aufgerufen, sobald sich etwas aendert, das im Savegame gespeichert werden soll
	 */
	public void reqSave(){
		shoudSave = true;
	}

	
	/**
	 * Indexed by gps_mode; toggleGPSMode keeps the index within 0 to 2.
	 */
	private final int[] minTime = { 0, 1000, 5000 };
	public long getGPSRefreshRate() {
		return minTime[gps_mode];
	}
	
	public long getTimeUntilGPSTimeout(){
		// Timeout for a GPS fix is 1.5 times the refresh rate plus 1500: mode 0 gives 1500, mode 1
		// gives 3000 and mode 2 gives 9000.
		return getGPSRefreshRate() * 3/2 + 1500;
	}

	public void toggleGPSMode() {
		// Cycles 0, 1, 2, 0.
		gps_mode++;
		gps_mode %= 3;
		
	}
	
	public void toggleGPSAction() {
		gps_action++;
		gps_action %= 3;
		
	}
	
}

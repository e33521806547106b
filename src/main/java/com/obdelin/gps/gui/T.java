/*
 * Loads a language file of id=value lines into two parallel arrays and looks up translations by
 * id. create must run before get. Any language other than DE reads the English file.
 */
package com.obdelin.gps.gui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

public class T {
	private static String[] ids, strings;
	public static String DE = "DE", EN = "EN", language;
	
	public static void create(String language){
		T.language = language;
		FileHandle f;
		if(language.equals("DE")){
			f = Gdx.files.internal("strings/de.lang");
		}else{
			f = Gdx.files.internal("strings/en.lang");
		}
		String[] temp = f.readString("UTF-8").split("\n");
		String[] r;
		// Arrays are sized to the line count. Unused trailing slots stay null, which get passes
		// over because id.equals(null) is false.
		ids = new String[temp.length];
		strings = new String[temp.length];
		int index = 0;
		for(int i = 0; i < temp.length; i++){
			r = temp[i].split("=");
			// A line like key= splits into one part and is skipped, because split drops trailing
			// empty strings. Values that contain further '=' characters are rejoined.
			if(r.length >= 2 && temp[i].length() > 0){
				ids[index] = r[0];
				if(r.length == 2){
					strings[index] = r[1];
				}else{
					strings[index] = r[1];
					for(int j = 2; j < r.length; j++){
						strings[index] += "=";
						strings[index] += r[j];
					}
				}
				strings[index] = strings[index].replaceAll("\r", "");
				index++;
			}
		}
	}
	
	public static String get(String id){
		int index = -1;
		// There is no break, so with duplicate ids the last one wins. Unknown ids come back as
		// <id>.
		for(int i = 0; i < ids.length; i++){
			if(id.equals(ids[i])){
				index = i;
			}
		}
		if(index == -1){
			return "<" + id + ">";
		}else{
			return strings[index];
		}
	}
}

/*
 * Collects up to ten directories from the current user's Windows Recent folder by resolving its
 * .lnk shortcuts through WindowsShortcut; main prints them.
 */
package com.peldaria.enterprise.model;

import java.io.File;
import java.util.ArrayList;

public class RecentPlaces {

	public ArrayList<File> getRecenFiles() throws Exception {
		ArrayList<File> files = new ArrayList<File>();
		int i=0;
		for (File f : new File(System.getenv("APPDATA") + "\\Microsoft\\Windows\\Recent").listFiles()) {
			if (f.isFile() && f.getName().endsWith(".lnk")) {
				WindowsShortcut ws = new WindowsShortcut(f);
				if (ws.isDirectory()) {
					files.add(new File(ws.getRealFilename()));
					i++;
				}
				// Only shortcuts that resolve to directories raise the count, so the scan stops
				// once the tenth directory is added.
				if(i==10)
					return files;
			}
		}
		return files;
	}

	// WinDir/users/xxx/AppData/Roaming/Microsoft/Windows/Recent
	public static void main(String[] args) throws Exception {
		for (File f : new RecentPlaces().getRecenFiles())
			System.out.println(f);
	}

}

/*
 * Reads the transfer directory from Settings, shows its path as the title, and lists the names of
 * its entries, files and folders alike, in a plain list.
 */
package com.evvonia.sendfilestotv.ui.explorer;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evvonia.sendfilestotv.R;
import com.evvonia.sendfilestotv.myApplication;
import com.evvonia.sendfilestotv.ui.AppActivity;
import com.evvonia.sendfilestotv.util.Settings;

import java.io.File;
import java.util.Arrays;

/**
 * Lists the files of the transfer directory, by name.
 */
public class ExplorerActivity extends AppActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApplication.setWindowFit(getWindow());
		setContentView(R.layout.activity_explorer);

		String directory = new Settings(this).getString(Settings.Key.TRANSFER_DIRECTORY);
		setTitle(directory);

		// list() returns null when the path is not a readable directory, and that becomes an empty
		// list.
		String[] names = new File(directory).list();
		if (names == null)
			names = new String[0];
		// Natural String order is case-sensitive: uppercase sorts before lowercase, and "a.jpg"
		// comes before "b.txt".
		Arrays.sort(names);

		ListView files = findViewById(R.id.files);
		files.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
	}
}

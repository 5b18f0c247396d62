/*
 * A ListView that browses the file system: setDirectory fills it with a directory's entries,
 * directories first and then files, each group sorted by name, with a ".." row first whenever the
 * directory has a parent. A tap on ".." goes up and a tap on a directory goes into it; both refill
 * the list, and each refill fires DIRECTORY_CHANGED with the old and new directory to the
 * registered PropertyChangeListeners. A tap on a plain file fires SELECTION_CHANGED instead. The
 * inner adapter draws each row with an icon, name, permission string, size in KB and modification
 * time. The single parentDir object marks the ".." row, so the click handler and the adapter both
 * test for it with == rather than equals.
 */
package com.lf.android.javainfo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lf.android.javainfo.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

public class FileList extends ListView implements AdapterView.OnItemClickListener {

	/**
	 * Property name of the event fired after each refill, carrying the previous and new directory.
	 */
	public static final String PROP_DIRECTORY_CHANGED 	= "DIRECTORY_CHANGED";

	/**
	 * Property name of the event fired when a non-directory row is tapped, carrying the tapped
	 * File as new value.
	 */
	public static final String PROP_SELECTION_CHANGED 	= "SELECTION_CHANGED";

	protected File currentDir							= null;
	
	protected FileArrayAdapter listadapter				= null;
	
	/**
	 * Marker for the ".." row, recognised by identity only; its own relative path is never opened,
	 * since going up uses currentDir.getParentFile().
	 */
	protected File parentDir							= new File("..");

	/**
	 * Created on the first add; while null, firePropertyChanged returns at once.
	 */
	protected Vector<PropertyChangeListener> listeners	= null;

	public FileList(Context context) {
		super(context);
		init();
	}

	public FileList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FileList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		// A ListView holds one item-click listener, so a later setOnItemClickListener call would
		// replace this navigation handling.
		super.setOnItemClickListener(this);
	}
	

	public void setDirectory(File dir) {
		this.fill(dir);
	}

	public File getDirectory() {
		return this.currentDir;
	}

	public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
		if (this.listeners == null) this.listeners = new Vector<PropertyChangeListener>(0);
		this.listeners.addElement(listener);
	}

	public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
		if (this.listeners != null) {
			this.listeners.removeElement(listener);
		}
	}

	private void fill(File dir) {
		File olddir = this.currentDir;
		// currentDir is updated before listing, so it already names the new directory even if the
		// listing below throws.
		this.currentDir = dir;
		try {
			File[] entries = dir.listFiles();
			// listFiles returns null when dir is not a readable directory; that case shows an
			// empty list rather than failing.
			if (entries == null)
				entries = new File[0];
			entries = sortFilesWindows(entries, true);
			// The root directory has no parent and gets no ".." row; a directory with 3 entries
			// gets a 4-element array with the marker at index 0.
			if (this.currentDir.getParentFile() != null) {
				File[] temp = entries;
				entries = new File[temp.length + 1];
				entries[0] = this.parentDir;
				// With no entries the new array has length 1 and holds only the marker, so there
				// is nothing to copy.
				if (entries.length >= 2)
					System.arraycopy(temp, 0, entries, 1, temp.length);
			}
			this.listadapter = new FileArrayAdapter(super.getContext(), R.layout.entry, entries);
			super.setAdapter(listadapter);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		// equalsNull suppresses the event when the same directory is filled again, because
		// File.equals compares paths.
		firePropertyChanged(PROP_DIRECTORY_CHANGED, olddir, this.currentDir);
	}
	
	/**
	 * Splits the entries into directories and files, sorts each group, then writes them back into
	 * the same array and returns it, so the caller's array is reordered in place. With nameonly
	 * the order is String.compareTo on the bare name, which is case-sensitive: a directory "docs"
	 * and files "b.txt" and "Z.txt" come out as docs, Z.txt, b.txt. Otherwise File's natural order
	 * on the whole path is used.
	 */
	public static File[] sortFilesWindows(File[] unsorted, boolean nameonly) {
		int index = 0;
		Vector<File> dirsorter = new Vector<File>(0);
		Vector<File> filesorter = new Vector<File>(0);
		for (File file: unsorted) {
			if (file.isDirectory()) {
				dirsorter.addElement(file);
			}
			else {
				filesorter.addElement(file);
			}
		}
		if (nameonly) {
			Comparator<File> comparator = new Comparator<File>() {
				@Override
				public int compare(File o1, File o2) {
					return o1.getName().compareTo(o2.getName());
				}
				public boolean equals(File obj) {
					return obj != null;
				}
			};
			Collections.sort(dirsorter, comparator);
			Collections.sort(filesorter, comparator);
		}
		else {
			Collections.sort(dirsorter);
			Collections.sort(filesorter);
		}
		for (File file: dirsorter) {
			unsorted[index] = file;
			index++;
		}
		for (File file: filesorter) {
			unsorted[index] = file;
			index++;
		}
		dirsorter.removeAllElements();
		filesorter.removeAllElements();
		return unsorted;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row positions index the same array the adapter holds, so position 0 is the ".." marker
		// whenever one was added.
		File entry = this.listadapter.getItem(position);
		if (entry == this.parentDir) {
			// Goes up along the real path of the current directory, not through the marker's "..".
			this.fill(this.currentDir.getParentFile());
		}
		else if (entry.isDirectory()) {
			this.fill(new File(entry.getPath()));
		}
		else {
			// The old value is null, so the event fires on every tap, even when the same file is
			// tapped twice.
			this.firePropertyChanged(PROP_SELECTION_CHANGED, null, this.listadapter.getItem(position));
		}
	}
	
	/**
	 * Builds four characters: d or -, r or -, w or -, then a constant x; a readable, read-only
	 * file gives "-r-x".
	 */
	public static String getDRWX(File file) {
		StringBuilder builder = new StringBuilder();
		builder.append(file.isDirectory() ? 'd' : '-');
		builder.append(file.canRead() ? 'r' : '-');
		builder.append(file.canWrite() ? 'w' : '-');
		builder.append('x');
		return builder.toString();
	}
	
	/**
	 * Rounds down to whole kilobytes but shows at least 1 KB: 3000 bytes gives floor(2.93) = 2 KB,
	 * while 0 or 500 bytes gives 1 KB.
	 */
	public static String generateShortKB(long value) {
		int shortval = (int)Math.floor(value / 1024.0);
		if (shortval == 0) {
			shortval = value >= 0 ? 1 : -1;
		}
		return shortval+" KB";
	}
	
	/**
	 * A new PropertyChangeEvent with this list as source is built for each listener in
	 * registration order.
	 */
	private void firePropertyChanged(String prop, Object oldvalue, Object newvalue) {
		if (this.listeners == null || equalsNull(oldvalue, newvalue))
			return;
		for (PropertyChangeListener next: this.listeners) {
			next.propertyChange(new PropertyChangeEvent(this, prop, oldvalue, newvalue));
		}
	}

	/**
	 * True when both are null, or both are non-null and equal; (null, x) with x non-null is false.
	 */
	public static boolean equalsNull(Object obj1, Object obj2) {
		return obj1 != null && obj2 != null && obj1.equals(obj2) || obj1 == null && obj2 == null;
	}

	/**
	 * Keeps its own reference to the entry array so getItem and getView index it directly by row
	 * position.
	 */
	private class FileArrayAdapter extends ArrayAdapter<File> {

		private int 	layoutid	= 0;
		
		private File[] 	entries		= null;

		public FileArrayAdapter(Context context, int textviewresourceid, File[] entries) {
			super(context, textviewresourceid, entries);
			this.layoutid	= textviewresourceid;
			this.entries 	= entries;
		}

		public File getItem(int i) {
			return this.entries[i];
		}
		
		@Override
		public View getView(int position, View convertview, ViewGroup parent) {
			// Reuses a recycled row view when the ListView supplies one and inflates the layout
			// only otherwise.
			if (convertview == null) {
				LayoutInflater vi		= (LayoutInflater)super.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertview 			= vi.inflate(this.layoutid, null);
			}
			File entry = this.entries[position];
			ImageView entryimage = (ImageView)convertview.findViewById(R.id.entry_image);
			if (entry.isDirectory()) {
				entryimage.setImageResource(R.drawable.folder);
			}
			else if (entry != parentDir) {
				entryimage.setImageResource(R.drawable.document);
			}
			TextView entryname	= (TextView)convertview.findViewById(R.id.entry_name);
			if (entry == parentDir) {
				entryname.setText("..");
			}
			else {
				entryname.setText(entry.getName());
			}
			TextView entrydrwx		= (TextView)convertview.findViewById(R.id.entry_drwx);
			TextView entrysize		= (TextView)convertview.findViewById(R.id.entry_size);
			TextView entrymodified	= (TextView)convertview.findViewById(R.id.entry_modified);
			if (entry == parentDir) {
				entrydrwx.setText(super.getContext().getString(R.string.javainfo_chooser_parent));
				// The ".." row widens the permission column to the name column's width so the
				// label fits; a recycled view keeps whatever width was set last, which is why both
				// branches assign it.
				entrydrwx.getLayoutParams().width = entryname.getLayoutParams().width;
				// Size and date are cleared explicitly because a recycled view may still show a
				// previous file's values.
				entrysize.setText("");
				entrymodified.setText("");
			}
			else {
				entrydrwx.setText(getDRWX(entry));
				// A fixed width of 50 (layout units are pixels) for the permission text on normal
				// rows.
				entrydrwx.getLayoutParams().width = 50;
				entrysize.setText(generateShortKB(entry.length()));
				String isodate = null;
				try {
					// Pattern gives year-month-day, two spaces, then 24-hour hours and minutes; on
					// failure the field is left blank.
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
					isodate = formatter.format(new Date(entry.lastModified()));
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				if (isodate == null) isodate = "";
				entrymodified.setText(isodate);
			}
			return convertview;
		}

	}

}

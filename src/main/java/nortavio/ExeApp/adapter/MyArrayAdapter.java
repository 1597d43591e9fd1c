/*
 * Wraps the stock spinner adapter and changes only the text size of each row it builds, both in
 * the closed spinner and in its drop-down list.
 */
package nortavio.ExeApp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Spinner adapter of strings whose item and drop-down text use the given size (sp).
 */
public class MyArrayAdapter extends ArrayAdapter<String> {

	private final int textSize;

	public MyArrayAdapter(Context context, List<String> items, int textSize) {
		// simple_spinner_item is a single TextView, which is what lets getView and getDropDownView
		// cast the returned view.
		super(context, android.R.layout.simple_spinner_item, items);
		this.textSize = textSize;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getView(position, convertView, parent);
		// Set on each call, for new and recycled rows alike, since super only fills in the text.
		view.setTextSize(textSize);
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getDropDownView(position, convertView, parent);
		view.setTextSize(textSize);
		return view;
	}
}

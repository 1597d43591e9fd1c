/*
 * Screen with a title, a back control that closes it, and a list view that is found but given no
 * adapter. It keeps a static reference to itself while it is alive.
 */
package nortavio.ExeApp.survey1;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

public class DataActivity extends BaseActivity
{
	private static final String TAG = "DataActivity";
	public static DataActivity instance = null;
	TextView titleTextView, backTextView;
	ListView dataListView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_data);
		instance = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy()
	{
		// The reference is cleared only if it still points to this instance, so a newer
		// DataActivity is not cleared by an older one being destroyed.
		if (instance == this)
		{
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public void initUI()
	{
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(R.string.data);
		backTextView = (TextView) findViewById(R.id.backTextView);
		backTextView.setVisibility(View.VISIBLE);
		backTextView.setOnClickListener(onClickListener);
		dataListView = (ListView) findViewById(R.id.dataListView);
	}

	@Override
	public void initValue()
	{
	}

	View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.backTextView:
					finish();
					break;
			}
		}
	};
}

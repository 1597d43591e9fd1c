/*
 * Shows the current user's profile summary and the app version, plus entries that open other
 * screens or start a barcode scan. onActivityCreated runs initUI to bind the views and click
 * listeners, then initValue. initValue takes the application object, shows its USER and the
 * version text, and loads the profile through refreshData. onResume reloads the profile, so on
 * first display the profile is read twice. The scan entry starts CaptureActivity with request code
 * 10, and onActivityResult shows the returned result string in a toast when that code comes back
 * with RESULT_OK.
 */
package nortavio.ExeApp.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.util.List;

import org.litepal.crud.DataSupport;

import nortavio.ExeApp.data.ContactsSqlData;
import nortavio.ExeApp.survey1.AppApplication;
import nortavio.ExeApp.survey1.ContactsActivity;
import nortavio.ExeApp.survey1.DataActivity;
import nortavio.ExeApp.survey1.LogActivity;
import nortavio.ExeApp.survey1.R;
import nortavio.ExeApp.survey1.UsermsgActivity;
import nortavio.ExeApp.utils.CommonUtils;
import nortavio.ExeApp.utils.LogUtils;

public class MoreFragment extends BaseFragment {

	ImageView moreHeadImageView;

	LinearLayout userHeadLayout;
	LinearLayout dataLayout;
	LinearLayout reportLayout;
	LinearLayout logLayout;
	LinearLayout scanLayout;

	TextView moreNameTextView;
	TextView moreUsernameTextView;
	TextView versionTextView;

	AppApplication app;

	/**
	 * Most recently loaded contact row whose userName equals the current user; stays null until
	 * refreshData finds one.
	 */
	ContactsSqlData contactsSqlData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_more, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		initUI();
		initValue();
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Only the five layouts get click listeners; the image and text views are display targets
	 * filled by initValue and refreshData.
	 */
	public void initUI() {
		userHeadLayout = (LinearLayout) getActivity().findViewById(
				R.id.userHeadLayout);
		userHeadLayout.setOnClickListener(onClickListener);
		dataLayout = (LinearLayout) getActivity()
				.findViewById(R.id.dataLayout);
		dataLayout.setOnClickListener(onClickListener);
		reportLayout = (LinearLayout) getActivity().findViewById(
				R.id.reportLayout);
		reportLayout.setOnClickListener(onClickListener);
		logLayout = (LinearLayout) getActivity().findViewById(R.id.logLayout);
		logLayout.setOnClickListener(onClickListener);

		moreHeadImageView = (ImageView) getActivity().findViewById(
				R.id.moreHeadImageView);
		moreNameTextView = (TextView) getActivity().findViewById(
				R.id.moreNameTextView);
		moreUsernameTextView = (TextView) getActivity().findViewById(
				R.id.moreUsernameTextView);
		versionTextView = (TextView) getActivity().findViewById(
				R.id.versionTextView);

		scanLayout = (LinearLayout) getActivity().findViewById(R.id.scanLayout);
		scanLayout.setOnClickListener(onClickListener);
	}

	public void initValue() {
		app = (AppApplication) getActivity().getApplication();
		moreUsernameTextView.setText(app.USER);
		versionTextView.setText(getVersionName());
		refreshData();
	}

	/**
	 * Looks up the current user's own contact row. If there is none, the name and image views are
	 * left as they were.
	 */
	public void refreshData() {
		List<ContactsSqlData> contactsSqlDatas = DataSupport.where(
				"USER=? and userName=?", app.USER, app.USER).find(
				ContactsSqlData.class);
		if (contactsSqlDatas.size() > 0) {
			contactsSqlData = contactsSqlDatas.get(0);
			// The display name falls back from nickName to name to the USER value, treating null
			// and empty strings alike. A row with an empty nickName and a non-empty name shows the
			// name.
			if (contactsSqlData.getNickName() != null
					&& !contactsSqlData.getNickName().equals("")) {
				moreNameTextView.setText(contactsSqlData.getNickName());
			} else if (contactsSqlData.getName() != null
					&& !contactsSqlData.getName().equals("")) {
				moreNameTextView.setText(contactsSqlData.getName());
			} else {
				moreNameTextView.setText(app.USER);
			}

			// An image is attempted only when the stored image value is non-blank after trimming.
			// Its file name from CommonUtils.getSrcName is turned into a full-size path and a
			// small-size path.
			if (contactsSqlData.getImage() != null
					&& !TextUtils.isEmpty(contactsSqlData.getImage().trim())) {
				String path = CommonUtils.getContactsSrcPath(getActivity(),
						contactsSqlData.getUserName(),
						CommonUtils.getSrcName(contactsSqlData.getImage()));
				String path_min = CommonUtils.getContactsMinSrcPath(
						getActivity(), contactsSqlData.getUserName(),
						CommonUtils.getSrcName(contactsSqlData.getImage()));
				// The full-size file is preferred and the small one is the fallback; if neither
				// exists, the image view keeps whatever it showed before.
				if (new File(path).exists()) {
					Bitmap bitmap = BitmapFactory.decodeFile(path);
					moreHeadImageView.setImageBitmap(bitmap);
				} else if (new File(path_min).exists()) {
					Bitmap bitmap = BitmapFactory.decodeFile(path_min);
					moreHeadImageView.setImageBitmap(bitmap);
				}
			}
		}
	}

	@Override
	public void onResume() {
		// Re-reads the profile on every resume, so changes to the stored row appear on return.
		super.onResume();
		refreshData();
	}

	/**
	 * Reads the versionName of package "nortavio.ExeApp.survey1" and prefixes "Version" with no
	 * space. Any failure, such as the package not being found, yields an empty string.
	 */
	private String getVersionName() {
		String s = "";
		try {
			PackageInfo packInfo = getActivity().getPackageManager()
					.getPackageInfo("nortavio.ExeApp.survey1", 0);
			String version = packInfo.versionName;
			s = "Version" + version;
			return s;
		} catch (Exception e) {
			return s;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.logD("MainActivity", "requestCode:" + requestCode + ", resultCode:"
				+ resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		// 10 matches the request code used by scanning(); RESULT_OK is the Activity constant
		// reached through the instance. The scanned text is read from the "result" extra.
		if (requestCode == 10 && resultCode == getActivity().RESULT_OK) {
			Bundle bundle = data.getExtras();
			String scanResult = bundle.getString("result");
			Toast.makeText(getActivity(), "扫码结果：" + scanResult, Toast.LENGTH_SHORT)
					.show();
		}
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		// Dispatches by view id to the five entries registered in initUI.
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.userHeadLayout:
				ClickUser();
				break;
			case R.id.dataLayout:
				ClickData();
				break;
			case R.id.reportLayout:
				ClickReport();
				break;
			case R.id.logLayout:
				ClickLog();
				break;
			case R.id.scanLayout:
				scanning();
				break;
			}
		}
	};

	/**
	 * Launched for a result so the scan's answer comes back through onActivityResult under code
	 * 10.
	 */
	private void scanning() {
		Intent intent = new Intent(getActivity(), CaptureActivity.class);
		startActivityForResult(intent, 10);
	}

	private void ClickUser() {
		Intent intent = new Intent(getActivity(), UsermsgActivity.class);
		intent.putExtra("username", "admin");
		startActivity(intent);
	}

	private void ClickData() {
		startActivity(new Intent(getActivity(), DataActivity.class));
	}

	private void ClickReport() {
		startActivity(new Intent(getActivity(), ContactsActivity.class));
	}

	private void ClickLog() {
		startActivity(new Intent(getActivity(), LogActivity.class));
	}
}

/*
 * Template activity: onCreate runs the platform setup, then initUI, then initValue, so subclasses
 * set their layout before calling super.onCreate.
 */
package nortavio.ExeApp.survey1;

import android.app.Activity;
import android.os.Bundle;

/**
 * 基类，用于初始化数据层和UI层
 */
public abstract class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 初始化UI
		initUI();
		
		// 初始化参数
		initValue();
	}

	public abstract void initUI();

	public abstract void initValue();
}

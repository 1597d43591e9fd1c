package nortavio.ExeApp.survey1;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import nortavio.ExeApp.utils.SpUtils;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuildTest {
	@Test
	public void resourcesAndSettingsLoad() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("巡检", context.getString(R.string.app_name));
		SpUtils.setStringSp(context, SpUtils.SP_SERVICE, "http://127.0.0.1:1/");
		assertEquals("http://127.0.0.1:1/", SpUtils.getStringSp(context, SpUtils.SP_SERVICE));
	}
}

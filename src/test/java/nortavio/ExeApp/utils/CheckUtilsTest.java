/*
 * Checks how CheckUtils sorts server return codes. Codes 1001 to 1006 need a new login: checked
 * against the login screen they fail and start LoginActivity with FLAG_ACTIVITY_NEW_TASK. The
 * listed failure codes fail, and the other listed codes, including an empty one, pass without a
 * login.
 */
package nortavio.ExeApp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

import nortavio.ExeApp.AppTestBase;
import nortavio.ExeApp.survey1.LoginActivity;

public class CheckUtilsTest extends AppTestBase {
	@Test
	public void reloginCodesOpenLoginWhenMainIsNotShowing() {
		launch();
		LoginActivity login = next(LoginActivity.class);
		for (String code : new String[] {"1001", "1002", "1003", "1004", "1005", "1006"}) {
			assertTrue(code, CheckUtils.isNeedLoginForCheck(code));
			assertFalse(code, CheckUtils.checkRetCode(app, login, code));
			Intent again = shadowOf(app).getNextStartedActivity();
			assertEquals(LoginActivity.class.getName(), again.getComponent().getClassName());
			assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		}
	}

	@Test
	public void failureCodesFailAndOthersPassWithoutLogin() {
		launch();
		next(LoginActivity.class);
		for (String code : "3001 3003 4001 4003 4004 4005 4006 5001 9001 9003".split(" ")) {
			assertFalse(code, CheckUtils.checkRetCode(app, app, code));
		}
		for (String code : new String[] {"1000", "2002", "3000", "4000", "9002", "0000", ""}) {
			assertTrue(code, CheckUtils.checkRetCode(app, app, code));
			assertFalse(code, CheckUtils.isNeedLoginForCheck(code));
		}
		// None of the checks in this test started an activity.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}

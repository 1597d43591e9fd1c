package nortavio.ExeApp.survey1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.litepal.crud.DataSupport;

import nortavio.ExeApp.AppTestBase;
import nortavio.ExeApp.data.AccountData;

public class StartAndSessionTest extends AppTestBase {
	@Before
	public void wifi() {
		setNetwork(ConnectivityManager.TYPE_WIFI);
	}

	@Test
	public void manualLoginOpensGuideThenMain() {
		login("alice", "alice123", "4821");
		GuideActivity guide = next(GuideActivity.class);
		List<AccountData> saved = DataSupport.where("USER = ?", "alice").find(AccountData.class);
		assertEquals(1, saved.size());
		assertEquals("1,2,3,4", saved.get(0).getAppMenu());
		System.out.println("reached " + guide.getClass().getSimpleName());
	}
}

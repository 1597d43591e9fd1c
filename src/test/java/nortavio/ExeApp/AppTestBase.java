package nortavio.ExeApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import backend.BackendServer;
import nortavio.ExeApp.survey1.AppApplication;
import nortavio.ExeApp.survey1.LoadActivity;
import nortavio.ExeApp.survey1.LoginActivity;
import nortavio.ExeApp.utils.SpUtils;

/** Runs the app from its start in Robolectric against the backend stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected BackendServer server;
	protected AppApplication app;

	@Before
	public void startServer() throws Exception {
		server = BackendServer.start(0);
		app = (AppApplication) RuntimeEnvironment.getApplication();
		SpUtils.setStringSp(app, SpUtils.SP_SERVICE, "http://127.0.0.1:" + server.port() + "/");
	}

	@After
	public void stopServer() {
		app.isExit = true;
		server.stop();
	}

	/** Runs the main looper until the condition holds, while background threads work. */
	protected void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	protected void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Waits for the next started activity, checks its class and creates it. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Class<T> expected) {
		Intent[] found = new Intent[1];
		waitFor(expected.getSimpleName(), () -> (found[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(expected.getName(), found[0].getComponent().getClassName());
		return Robolectric.buildActivity(expected, found[0]).setup().get();
	}

	/** Runs every service the app has started, as the system would. */
	protected void runStartedServices() {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			try {
				Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
				Robolectric.buildService(cls, intent).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs the services the app starts, as the system would, until the condition holds. */
	protected void runServicesUntil(String what, BooleanSupplier done) {
		waitFor(what, () -> {
			runStartedServices();
			return done.getAsBoolean();
		});
		idleFor(10);
	}

	protected void setNetwork(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = type < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	protected void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** A tap is handled after what the main thread already has queued, as on a device. */
	protected void click(Activity activity, int id) {
		shadowOf(Looper.getMainLooper()).idle();
		View view = activity.findViewById(id);
		assertNotNull(view);
		view.performClick();
	}

	/** Starts the app at LoadActivity and lets its splash run out. */
	protected LoadActivity launch() {
		LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		idleFor(1100);
		return load;
	}

	/** From the start, logs in on the login screen as a person would; returns the login screen. */
	protected LoginActivity login(String user, String pwd, String code) {
		launch();
		LoginActivity login = next(LoginActivity.class);
		type(login, nortavio.ExeApp.survey1.R.id.accountEditText, user);
		type(login, nortavio.ExeApp.survey1.R.id.pwdEditText, pwd);
		type(login, nortavio.ExeApp.survey1.R.id.securityEditText, code);
		click(login, nortavio.ExeApp.survey1.R.id.loginButton);
		return login;
	}

	/** Stops the message polling a test started, as stopService would; its timer would outlive the test. */
	@After
	public void stopMessagePolling() {
		if (nortavio.ExeApp.survey1.DownMessageService.instance != null) {
			nortavio.ExeApp.survey1.DownMessageService.instance.onDestroy();
			nortavio.ExeApp.survey1.DownMessageService.instance = null;
		}
	}

	/** The same account logs in on another device, which makes this device's session stale. */
	protected static void otherDeviceLogsIn(String user, String pwd, String code) {
		int token = 11111111;
		nortavio.ExeApp.utils.NetThread.GetData(nortavio.ExeApp.utils.Urls.GETTOKEN() + "?USER=" + user + "&TOKEN=" + token
				+ "&CHECK=" + code + "&AUTH=" + nortavio.ExeApp.utils.MD5Utils.getAUTH(code, user, token, pwd));
	}

	/** Restarts the stand-in on a copy of the seed (and its files) changed by edit. */
	protected void reseed(java.util.function.Consumer<com.google.gson.JsonObject> edit) throws Exception {
		java.nio.file.Path dir = app.getCacheDir().toPath().resolve("seed"), files = dir.resolve("files");
		java.nio.file.Files.createDirectories(files);
		com.google.gson.JsonObject seed = com.google.gson.JsonParser.parseString(
				new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/server/seed.json")), "UTF-8")).getAsJsonObject();
		edit.accept(seed);
		java.nio.file.Files.write(dir.resolve("seed.json"), seed.toString().getBytes("UTF-8"));
		for (java.io.File f : new java.io.File("stubs/server/files").listFiles())
			java.nio.file.Files.copy(f.toPath(), files.resolve(f.getName()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		server.stop();
		server = BackendServer.start(0, dir.resolve("seed.json").toString());
		SpUtils.setStringSp(app, SpUtils.SP_SERVICE, "http://127.0.0.1:" + server.port() + "/");
	}
}

package com.welvirix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.welvirix.service.Welvirix_Activity;
import com.welvirix.service.Welvirix_ServiceController;
import com.welvirix.service.Welvirix_UnityJavaFacade;
import com.welvirix.utils.Welvirix_Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.server.WebApiServer;

/**
 * Starts the web API stand-in on the port that the test configuration file (src/test/assets)
 * names, resets the SDK's static state between tests, and starts games the way games do.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WelvirixTestSupport {

	static final String KEY = "test-key";
	static final String CONFIG = "geosophicsdk.properties";
	static WebApiServer server;

	private static final PrintStream stdout = System.out;
	private final ByteArrayOutputStream unityOut = new ByteArrayOutputStream();

	@BeforeClass
	public static void startServer() throws IOException {
		server = WebApiServer.start(47811);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void resetSdk() {
		Welvirix_Constants.setServiceActive(false);
		Welvirix_Constants.cleanStackCall();
		Welvirix_Constants.setLocationServiceActive(false);
		Welvirix_Constants.setRunningSource(null);
		Welvirix_Constants.propertiesPath = CONFIG;
		LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// The stand-in UnityPlayer prints what the game receives; keep a copy
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				synchronized (unityOut) {
					unityOut.write(b);
				}
				stdout.write(b);
			}
		}, true));
	}

	@After
	public void drainBackgroundTasks() throws Exception {
		awaitBackgroundTasks();
		System.setOut(stdout);
	}

	/** AsyncTasks run one after another: this one ends after those queued before it */
	static void awaitBackgroundTasks() throws Exception {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}
		}.execute().get(20, TimeUnit.SECONDS);
	}

	static Context context() {
		return Welvirix_Constants.getServiceContext() != null ? Welvirix_Constants.getServiceContext()
				: RuntimeEnvironment.getApplication();
	}

	/** A native game: its activity extends Welvirix_Activity */
	static ActivityController<Welvirix_Activity> startNativeGame() {
		ActivityController<Welvirix_Activity> game = Robolectric.buildActivity(Welvirix_Activity.class).setup();
		awaitSessionStart();
		return game;
	}

	/** The service is active and the server has the session start, so the user id is stored */
	static void awaitSessionStart() {
		await("service active", () -> Welvirix_ServiceController.isServiceActive());
		await("session start", () -> eventNames().stream().anyMatch(name -> name.endsWith("SESSION_START")));
	}

	/** A Unity game: the engine's activity, and initService through the facade */
	static Activity startUnityGame() {
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		unity("initService");
		awaitSessionStart();
		return UnityPlayer.currentActivity;
	}

	static void unity(String method, Object... params) {
		Welvirix_UnityJavaFacade.invokeJava(method, new ArrayList<Object>(Arrays.asList(params)));
	}

	/** Waits for the message that the Unity game receives for a method, e.g. "postScore:" */
	String awaitUnityMessage(String method) {
		String prefix = "GPCNativeUnityManager.HandleMessage [\"" + method + "\"";
		return await("Unity message " + method, () -> {
			String out;
			synchronized (unityOut) {
				out = unityOut.toString();
			}
			// only whole lines: the message may still be being written
			for (String line : out.substring(0, out.lastIndexOf('\n') + 1).split("\n"))
				if (line.startsWith(prefix))
					return line.substring(line.indexOf(' ') + 1);
			return null;
		});
	}

	/** The names of the events the server holds for this device's user, oldest first */
	static List<String> eventNames() {
		// The stored id: asking Welvirix_UserId here could race with the SDK's own first request
		int userId = context().getSharedPreferences(Welvirix_Constants.GPCSHAREDPREFS, 0).getInt("userId", -1);
		List<String> names = new ArrayList<String>();
		for (Map<String, Object> event : server.events(KEY))
			if (event.get("uid") != null && ((Number) event.get("uid")).intValue() == userId)
				names.add((String) event.get("name"));
		return names;
	}

	static void awaitEvent(final String name) {
		await("event " + name, () -> eventNames().contains(name));
	}

	static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Polls, idling the main looper, until the value is true or not null; fails after 10 s */
	static <T> T await(String what, Supplier<T> value) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			T v = value.get();
			if (v != null && !Boolean.FALSE.equals(v))
				return v;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}

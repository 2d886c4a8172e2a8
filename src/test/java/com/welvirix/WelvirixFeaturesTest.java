/*
 * Robolectric tests that start the SDK the way a game does, either through Welvirix_Activity or
 * through the Unity path, and then check what reached the test server, the shared preferences and
 * the Unity messages. Each test acts through Welvirix_ServiceController or the unity helper.
 * Results that background tasks produce are polled for with await-style helpers rather than read
 * at once. The static helpers at the end read event data, feed network-provider fixes to the
 * shadow location manager and poll for posted positions.
 */
package com.welvirix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Parcel;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.welvirix.api.get.Welvirix_GetInfoCall;
import com.welvirix.api.get.Welvirix_GetStatusCall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.service.Welvirix_Activity;
import com.welvirix.service.Welvirix_NicknameResponse;
import com.welvirix.service.Welvirix_ScoreResponse;
import com.welvirix.service.Welvirix_ServiceController;
import com.welvirix.storedInfo.Welvirix_UserId;
import com.welvirix.utils.Welvirix_Constants;
import com.welvirix.utils.Welvirix_OpenUDID_manager;
import com.welvirix.utils.Welvirix_OpenUDID_service;
import com.welvirix.view.Welvirix_View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

/**
 * One test for each thing a game does with the SDK, started the way a game starts it.
 */
public class WelvirixFeaturesTest extends WelvirixTestSupport {

	@Test
	public void sessionStartIsFirstOnANewDeviceThenLater() {
		ActivityController<Welvirix_Activity> game = startNativeGame();

		// The OpenUDID held in memory after start must be the one stored under "openudid" in
		// "openudid_prefs", the store that Welvirix_OpenUDID_manager.sync reads and writes.
		assertEquals(Welvirix_OpenUDID_manager.getOpenUDID(),
				context().getSharedPreferences("openudid_prefs", 0).getString("openudid", null));
		// Starting the session registers a location listener; sessionEndsWhenTheGameStops checks
		// that stopping removes it again.
		assertFalse(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
		awaitEvent("FIRST_SESSION_START");

		// A second activity starts a second session. Welvirix_SessionManager.isFirstServiceSession
		// writes false on its first read, so this start posts SESSION_START and
		// FIRST_SESSION_START stays counted once.
		game.pause().stop();
		Robolectric.buildActivity(Welvirix_Activity.class).setup();
		awaitSessionStart();
		awaitEvent("SESSION_START");
		assertEquals(1, eventNames().stream().filter("FIRST_SESSION_START"::equals).count());
	}

	@Test
	public void sessionEndsWhenTheGameStops() {
		ActivityController<Welvirix_Activity> game = startNativeGame();

		game.pause().stop();

		// The service is already inactive when stop returns, but SESSION_END is posted in the
		// background, so it is awaited.
		assertFalse(Welvirix_ServiceController.isServiceActive());
		assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
		awaitEvent("SESSION_END");
	}

	@Test
	public void leaderboardIsReadById() throws Exception {
		startUnityGame();
		Welvirix_ServiceController.postScore(3, 300);
		// 900 beats 300 on the same schema, so it is expected as the first entry of "scores"
		// below.
		int lid = Welvirix_ServiceController.postScore(3, 900).getLeaderboardId();

		JSONObject leaderboard = Welvirix_ServiceController.getLeaderboardById(lid);

		JSONObject best = leaderboard.getJSONArray("scores").getJSONObject(0);
		assertEquals(lid, leaderboard.getJSONObject("leaderboard").getInt("id"));
		assertEquals(900, best.getInt("score"));
		assertEquals(Welvirix_UserId.getUserId(), best.getInt("uid"));
		unity("getLeaderboardById", lid);
		// The Unity answer is compared as a string, so the JSON the facade sends must serialize
		// exactly like the leaderboard returned by the direct call.
		assertEquals("[\"getLeaderboardById:\"," + leaderboard + "]", awaitUnityMessage("getLeaderboardById:"));
	}

	@Test
	public void leaderboardStructureIsReadByIdAndBySchema() throws Exception {
		startUnityGame();
		int lid = Welvirix_ServiceController.postScore(4, 10).getLeaderboardId();

		JSONObject byId = Welvirix_ServiceController.getLeaderboardStructureRawDataById(lid);
		JSONObject bySchema = Welvirix_ServiceController.getLeaderboardStructureRawDataBySchemaId(4);

		// Both lookups reach the same leaderboard: by id it reports schema 4 and "schema 4" as its
		// second hierarchy entry, and by schema it reports the id lid.
		assertEquals(4, byId.getInt("schemaId"));
		assertEquals("schema 4", byId.getJSONArray("hierarchy").getString(1));
		assertEquals(lid, bySchema.getInt("id"));
		unity("getStructureLeaderboardsById", -1, 4);
		// The answer equals the by-schema structure, so with -1 as the id the schema argument 4 is
		// what gets looked up.
		assertEquals("[\"getStructureLeaderboardsById:\"," + bySchema + "]",
				awaitUnityMessage("getStructureLeaderboardsById:"));
	}

	@Test
	public void postedScoreTellsItsLeaderboardAndWhetherItIsTheBest() throws Exception {
		startUnityGame();

		Welvirix_ScoreResponse first = Welvirix_ServiceController.postScore(5, 1500);
		Welvirix_ScoreResponse lower = Welvirix_ServiceController.postScore(5, 1200);

		// 1500 is the first score on schema 5, so it is the best, while 1200 is lower and lands on
		// the same leaderboard without being a high score.
		assertTrue(first.isHighScore());
		assertFalse(lower.isHighScore());
		assertEquals(first.getLeaderboardId(), lower.getLeaderboardId());
		unity("postScore", 2000, 5);
		// The reply carries the leaderboard id, the high-score flag and the schema echoed back;
		// 2000 beats 1500, so the flag is true.
		assertEquals("[\"postScore:\"," + first.getLeaderboardId() + ",true,5]", awaitUnityMessage("postScore:"));
	}

	@Test
	public void userEventReachesTheServerWithItsData() throws Exception {
		startUnityGame();
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("level", 3);

		// Non-ASCII characters in the event data check that the text reaches the server unchanged.
		String bossData = "{\"boss\":\"\u0434\u0440\u0430\u043a\u043e\u043d\"}";

		assertTrue(Welvirix_ServiceController.postUserEvent("level_up", data));
		unity("postUserEvent", "boss_beaten", bossData);

		assertEquals("[\"postUserEvent:\",true]", awaitUnityMessage("postUserEvent:"));
		// The Object map is sent as a JSON object, so the server stores {"level":3}.
		assertEquals("{\"level\":3}", eventData("level_up"));
		awaitEvent("boss_beaten");
		assertEquals(bossData, eventData("boss_beaten"));
	}

	@Test
	public void nicknameIsSetWhenFreeAndATakenOneGetsASuggestion() throws Exception {
		startUnityGame();
		Welvirix_NicknameResponse free = Welvirix_ServiceController.updateUserNickname("ace");
		Welvirix_NicknameResponse again = Welvirix_ServiceController.updateUserNickname("ace");

		// another device, so another user
		context().getSharedPreferences("openudid_prefs", 0).edit().clear().commit();
		// Clearing the SDK store as well removes the stored userId, so the next request cannot
		// reuse the first user's id.
		context().getSharedPreferences(Welvirix_Constants.GPCSHAREDPREFS, 0).edit().clear().commit();
		// Without a stored value, sync makes and stores a new random OpenUDID.
		Welvirix_OpenUDID_manager.sync(context());
		unity("updateNickname", "ace");

		assertTrue(free.isNicknameAvailable());
		assertTrue(again.isNicknameAvailable());
		// The same user may take "ace" again, but the new user is refused and gets "ace1"
		// suggested, followed by the requested name.
		assertEquals("[\"updateNickname:\",\"ace1\",false,\"ace\"]", awaitUnityMessage("updateNickname:"));
	}

	@Test
	public void dashboardShowsTheServersHtmlAndResumesUnityOnClose() throws Exception {
		Activity unityActivity = startUnityGame();
		int lid = Welvirix_ServiceController.postScore(8, 77).getLeaderboardId();

		unity("showDashboard", lid, -1);

		// The dashboard is opened asynchronously, so the next started intent is polled until it
		// appears.
		Intent intent = await("dashboard started", () -> shadowOf(unityActivity).getNextStartedActivity());
		assertEquals(Welvirix_View.class.getName(), intent.getComponent().getClassName());
		Welvirix_View view = Robolectric.buildActivity(Welvirix_View.class, intent).setup().get();
		// Welvirix_View sets a bare WebView as its content, which makes it the only child of
		// android.R.id.content.
		WebView webView = (WebView) ((ViewGroup) view.findViewById(android.R.id.content)).getChildAt(0);
		ShadowWebView.LoadDataWithBaseURL shown = shadowOf(webView).getLastLoadDataWithBaseURL();
		assertTrue(shown.data.contains("<h1>Leaderboard " + lid + "</h1>"));
		assertTrue(shown.data.contains("<td>77</td>"));
		// Welvirix_View.onCreate passes the configured server URL as the base URL, so relative
		// links in the HTML resolve against it.
		assertEquals("http://127.0.0.1:47811", shown.baseUrl);

		view.finish();
		// Welvirix_View.finish sees RunningSource UNITY and calls resumeUnity, which sends this
		// message.
		assertEquals("[\"resume:\", 0]", awaitUnityMessage("resume:"));
	}

	@Test
	public void pauseServiceTogglesTheSession() {
		startUnityGame();

		// The first pauseService ends the session at once, and the second starts it again in the
		// background, hence the await.
		unity("pauseService");
		assertFalse(Welvirix_ServiceController.isServiceActive());
		awaitEvent("SESSION_END");

		unity("pauseService");
		await("service active again", () -> Welvirix_ServiceController.isServiceActive());
		awaitEvent("SESSION_START");
	}

	@Test
	public void callMadeOfflineIsResentAtTheNextSessionStart() throws Exception {
		ActivityController<Welvirix_Activity> game = startNativeGame();

		setOnline(false);
		try {
			Welvirix_ServiceController.postScore(10, 640);
			// Reaching this line means no exception was thrown, which fails the test.
			throw new AssertionError("an offline score must fail");
		} catch (Welvirix_BadRequestException expected) {
		}
		setOnline(true);
		game.pause().stop();
		// The recovery system resends the saved calls at this session start.
		Robolectric.buildActivity(Welvirix_Activity.class).setup();

		JSONObject board = await("saved score resent", () -> {
			try {
				return Welvirix_ServiceController.getLeaderboardStructureRawDataBySchemaId(10);
			} catch (Exception notYet) {
				// The lookup throws until the resent score has created the schema 10 leaderboard,
				// so failures become null and polling goes on.
				return null;
			}
		});
		JSONObject scores = Welvirix_ServiceController.getLeaderboardById(board.getInt("id"));
		assertEquals(640, scores.getJSONArray("scores").getJSONObject(0).getInt("score"));
	}

	@Test
	public void locationEventsAndPositionsArePosted() {
		startNativeGame();
		awaitEvent("LOCATION_ENABLED");
		await("location service flagged", () -> Welvirix_Constants.isLocationServiceActive());

		simulateFix(40.4);

		awaitPosition(40.4);
	}

	@Test
	public void locationDisabledIsPostedWhenTheProviderIsOffAtTheCheck() throws Exception {
		final List<Runnable> held = new ArrayList<Runnable>();
		// Background tasks are held instead of run, so the provider can be switched off before the
		// location check runs.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		Robolectric.buildActivity(Welvirix_Activity.class).setup();
		await("service active", () -> Welvirix_ServiceController.isServiceActive());
		ShadowLocationManager location = shadowOf(locationManager());
		location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

		ShadowPausedAsyncTask.reset();
		// The executor is restored, then the held tasks run in the order they were queued, now
		// seeing the provider off.
		for (Runnable task : held)
			task.run();

		awaitEvent("LOCATION_DISABLED");
		assertFalse(eventNames().contains("LOCATION_ENABLED"));
		assertFalse(Welvirix_Constants.isLocationServiceActive());

		// the provider is back: its next fix flags the service active and is posted
		location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		simulateFix(51.5);
		awaitEvent("LOCATION_ENABLED");
		awaitPosition(51.5);
	}

	@Test
	public void userIdIsTheServersIdForThisDeviceAndIsStored() {
		startNativeGame();

		int userId = Welvirix_UserId.getUserId();

		assertTrue(userId > 0);
		// The id the server gave is stored as "userId" in the SDK store and is read again from
		// there.
		assertEquals(userId, context().getSharedPreferences(Welvirix_Constants.GPCSHAREDPREFS, 0).getInt("userId", -1));
		assertEquals(userId, Welvirix_UserId.getUserId());
	}

	@Test
	public void openUdidServiceRepliesTheIntSentAndTheStoredOpenUdid() throws Exception {
		// sync runs first so that the service has an OpenUDID to put in its reply.
		Welvirix_OpenUDID_manager.sync(context());
		IBinder binder = Robolectric.buildService(Welvirix_OpenUDID_service.class).create().get().onBind(new Intent());
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		data.writeInt(7);

		// Transaction code 1 with an int in the data; the reply holds that int and then the
		// OpenUDID, so they are read in that order.
		assertTrue(binder.transact(1, data, reply, 0));

		assertEquals(7, reply.readInt());
		assertEquals(Welvirix_OpenUDID_manager.getOpenUDID(), reply.readString());
		// sync formats its random long with %016x, which gives 16 hex digits.
		assertEquals(16, Welvirix_OpenUDID_manager.getOpenUDID().length());
	}

	@Test
	public void appInfoAndStatusComeFromTheServer() throws Exception {
		startNativeGame();
		// One posted score ensures the info counts of users and scores are at least 1.
		Welvirix_ServiceController.postScore(14, 1);

		JSONObject info = new JSONObject(new Welvirix_GetInfoCall().runCall());

		assertTrue(info.getInt("users") >= 1);
		assertTrue(info.getInt("scores") >= 1);
		assertTrue(new Welvirix_GetStatusCall().runCall());
	}

	/** The data of the last event with this name that the server holds */
	static Object eventData(String name) {
		Object data = null;
		// Later matches overwrite earlier ones, so the last event with this name wins; null when
		// there is none.
		for (Map<String, Object> event : server.events(KEY))
			if (name.equals(event.get("name")))
				data = event.get("data");
		return data;
	}

	/** The network provider reports a fix at this latitude */
	static void simulateFix(double latitude) {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(latitude);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locationManager()).simulateLocation(fix);
	}

	/** The server holds a position at this latitude (positions of earlier tests stay) */
	static void awaitPosition(double latitude) {
		// Each stored position is a map whose "lat" is read as a Number and compared with ==, so
		// the latitude must come back unchanged.
		await("position at " + latitude, () -> server.positions(KEY).stream()
				.anyMatch(p -> ((Number) ((Map<?, ?>) p).get("lat")).doubleValue() == latitude));
	}

	static LocationManager locationManager() {
		return (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
	}
}

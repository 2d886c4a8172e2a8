/*
 * Tests for the rules and error paths under the features: failed requests turn into
 * Welvirix_BadRequestException with a known message prefix, a bad configuration stops initService,
 * and Unity still gets answers when calls fail. Further tests show that an inactive service
 * returns default values and that stops must match starts. The last test checks that a saved call
 * survives a failed resend.
 */
package com.welvirix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.api.get.Welvirix_GetStatusCall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_ConfigurationErrorException;
import com.welvirix.http.Welvirix_HttpGet;
import com.welvirix.service.Welvirix_Activity;
import com.welvirix.service.Welvirix_ScoreResponse;
import com.welvirix.service.Welvirix_ServiceController;
import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The rules and error paths that those features rest on.
 */
public class WelvirixRulesTest extends WelvirixTestSupport {

	/**
	 * Unlike Runnable, this lets lambdas throw checked exceptions.
	 */
	interface Call {
		void run() throws Exception;
	}

	/**
	 * Passes only when the call throws Welvirix_BadRequestException with a message that starts
	 * with the given prefix. The AssertionError from fail is a different type, so it passes
	 * through uncaught.
	 */
	static void assertBadRequest(String message, Call call) throws Exception {
		try {
			call.run();
			fail("expected a Welvirix_BadRequestException: " + message);
		} catch (Welvirix_BadRequestException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith(message));
		}
	}

	@Test
	public void failedRequestsBecomeBadRequests() throws Exception {
		startNativeGame();
		int lid = Welvirix_ServiceController.postScore(20, 1).getLeaderboardId();
		// Query for an existing leaderboard in html format; reading the answer as JSON below must
		// then fail to parse.
		final HashMap<String, String> htmlPage = new HashMap<String, String>();
		htmlPage.put("ckey", KEY);
		htmlPage.put("csecret", "test-secret");
		htmlPage.put("lid", String.valueOf(lid));
		htmlPage.put("format", "html");

		assertBadRequest("Request code 404: NotFound [No such leaderboard]",
				() -> Welvirix_ServiceController.getLeaderboardById(lid + 1000));
		assertBadRequest("Request content parsing problem",
				() -> Welvirix_HttpGet.doHttpGet("/v1/leaderboards/leaderboard", htmlPage, Welvirix_GetCall.Format.JSON));
		// With an empty consumer secret the server refuses requests with 401.
		Welvirix_Constants.setConsumerSecret("");
		assertBadRequest("Request code 401: Unauthorized", () -> new Welvirix_GetStatusCall().runCall());
		setOnline(false);
		assertBadRequest("Request failure: There is not Internet connection",
				() -> Welvirix_ServiceController.getLeaderboardById(lid));
	}

	@Test
	public void missingOrEmptyConfigurationStopsTheStart() {
		Welvirix_Constants.setContext(Robolectric.buildActivity(Activity.class).setup().get());

		// A missing key, an empty value and an absent file must each make initService throw
		// Welvirix_ConfigurationErrorException.
		for (String file : new String[] {"config-missing-key.properties", "config-empty-value.properties", "absent.properties"}) {
			Welvirix_Constants.propertiesPath = file;
			try {
				Welvirix_ServiceController.initService(Welvirix_Constants.RunningSource.NATIVE);
				fail("started with " + file);
			} catch (Welvirix_ConfigurationErrorException expected) {
			}
		}
		assertFalse(Welvirix_ServiceController.isServiceActive());
		// without a serverUrl the built-in server is reached over https
		Welvirix_Constants.setConfigServerUrl(null);
		Welvirix_Constants.setServerUrl();
		assertTrue(Welvirix_Constants.getServerUrl().startsWith("https://"));
	}

	@Test
	public void unityIsAnsweredWhenACallFails() {
		startUnityGame();

		// A failed lookup is still answered, with an empty object; an offline event is answered
		// with false.
		unity("getLeaderboardById", 999);
		assertEquals("[\"getLeaderboardById:\",{}]", awaitUnityMessage("getLeaderboardById:"));
		unity("getStructureLeaderboardsById", 999, -1);
		assertEquals("[\"getStructureLeaderboardsById:\",{}]", awaitUnityMessage("getStructureLeaderboardsById:"));
		setOnline(false);
		unity("postUserEvent", "lost", "{}");
		assertEquals("[\"postUserEvent:\",false]", awaitUnityMessage("postUserEvent:"));
	}

	@Test
	public void callsOnAnInactiveServiceAnswerEmpty() throws Exception {
		Welvirix_Constants.setContext(Robolectric.buildActivity(Activity.class).setup().get());

		Welvirix_ScoreResponse score = Welvirix_ServiceController.postScore(1, 1);
		// These are the defaults of Welvirix_ScoreResponse's no-argument constructor: leaderboard
		// -1 and no high score.
		assertEquals(-1, score.getLeaderboardId());
		assertFalse(score.isHighScore());
		assertFalse(Welvirix_ServiceController.postUserEvent("ignored", new HashMap<String, Object>()));
		// Lookups on an inactive service return empty JSON objects.
		assertEquals(0, Welvirix_ServiceController.getLeaderboardById(1).length());
		assertEquals(0, Welvirix_ServiceController.getLeaderboardStructureRawDataById(1).length());
		assertEquals(0, Welvirix_ServiceController.getLeaderboardStructureRawDataBySchemaId(1).length());
		unity("postScore", 5, 1);
		assertEquals("[\"postScore:\",-1,false,-1]", awaitUnityMessage("postScore:"));
		unity("updateNickname", "ghost");
		// The Unity answer on an inactive service uses "none" for both names and false for
		// availability.
		assertEquals("[\"updateNickname:\",\"none\",false,\"none\"]", awaitUnityMessage("updateNickname:"));
		Welvirix_ServiceController.stopService();
		assertFalse(Welvirix_ServiceController.isServiceActive());
	}

	@Test
	public void serviceStopsOnlyWhenEveryStartIsBalanced() {
		startUnityGame();
		unity("initService");
		// The second initService raises the call counter to 2.
		await("second start counted", () -> Welvirix_Constants.getCALLSTACKCOUNTER() == 2);

		unity("stopService");
		// One stop lowers the count but leaves the service active, and only the matching second
		// stop ends it.
		assertTrue(Welvirix_ServiceController.isServiceActive());
		unity("stopService");
		assertFalse(Welvirix_ServiceController.isServiceActive());

		awaitEvent("SESSION_END");
		// Two starts post one session start in total, whether first or later.
		assertEquals(1, eventNames().stream().filter(name -> name.endsWith("SESSION_START")).count());
	}

	@Test
	public void savedCallSurvivesAFailedResendAndKeepsItsData() throws Exception {
		ActivityController<Welvirix_Activity> game = startNativeGame();
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("coins", 12);

		setOnline(false);
		try {
			Welvirix_ServiceController.postUserEvent("offline_purchase", data);
			fail("an offline event must fail");
		} catch (Welvirix_BadRequestException expected) {
		}
		game.pause().stop();
		// This start is still offline: init takes the saved call out of the store, and the resend
		// fails and saves it again.
		ActivityController<Welvirix_Activity> offlineGame = Robolectric.buildActivity(Welvirix_Activity.class).setup();
		await("service active", () -> Welvirix_ServiceController.isServiceActive());
		// The failed resend has to finish before the game stops, or the call might not be saved
		// again.
		awaitBackgroundTasks();
		offlineGame.pause().stop();
		setOnline(true);
		// The third start is online and resends the call saved by the failed attempt.
		Robolectric.buildActivity(Welvirix_Activity.class).setup();

		awaitEvent("offline_purchase");
		int received = 0;
		for (Map<String, Object> event : server.events(KEY))
			if ("offline_purchase".equals(event.get("name"))) {
				received++;
				assertEquals("{\"coins\":12}", event.get("data"));
			}
		// The event arrives exactly once with its original data, so the failed resend left no
		// duplicate.
		assertEquals(1, received);
	}
}

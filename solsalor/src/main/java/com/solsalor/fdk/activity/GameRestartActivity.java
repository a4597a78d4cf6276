/*
 * Restarts the game by relaunching it through this activity: triggerRebirth records the caller's
 * process id and the relaunch intents, and onCreate kills that process, starts the intents as a
 * fresh task and then exits its own process.
 */
package com.solsalor.fdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;


import java.util.ArrayList;
import java.util.Arrays;

/**
 * GameRestartActivity restarts a new Game instance.
 */
public final class GameRestartActivity extends Activity {

	private static final String KEY_RESTART_INTENTS = "game_restart_intents";
	private static final String KEY_MAIN_PROCESS_PID = "game_main_process_pid";

	/**
	 * Restarts the game.
	 * @param context a {@link Context} instance
	 * @param intents the {@link Intent intents} to be used for restart. <br />
	 *                At least 1 (main {@link Intent}) required.
	 */
	public static void triggerRebirth(final Context context, final Intent... intents) {
		if (intents.length < 1) {
			throw new IllegalArgumentException("intents cannot be empty");
		}

		// CLEAR_TASK only takes effect together with NEW_TASK; combined, they make the first
		// intent start the game in an emptied task.
		intents[0].addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
		final Intent restartProxyInstance = new Intent(context, GameRestartActivity.class);
		// NEW_TASK lets this call work from a context that is not an activity.
		restartProxyInstance.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		restartProxyInstance.putParcelableArrayListExtra(KEY_RESTART_INTENTS, new ArrayList<>(Arrays.asList(intents)));
		restartProxyInstance.putExtra(KEY_MAIN_PROCESS_PID, Process.myPid());

		context.startActivity(restartProxyInstance);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Falls back to -1 when no pid was passed.
		final int fdkProcesPid = getIntent().getIntExtra(KEY_MAIN_PROCESS_PID, -1);
		Process.killProcess(fdkProcesPid);

		final ArrayList<Intent> gameRestartIntents = getIntent().getParcelableArrayListExtra(KEY_RESTART_INTENTS);

		// startActivities stacks the intents in order, so the last one ends up on top.
		startActivities(gameRestartIntents.toArray( new Intent[gameRestartIntents.size()] ));
		finish();
		// Ends this process too, so nothing from the old instance keeps running next to the new
		// one.
		Runtime.getRuntime().exit(0);
	}
}

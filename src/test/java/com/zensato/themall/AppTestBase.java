/*
 * Gives each test the same harness. Before a test, every AsyncTask goes through one counting
 * serial executor, and the mall server starts with its URLs handed to the application. After a
 * test, tasks, the main looper and image loads are drained before the server stops. Tests move
 * between screens by idling the main looper until an intent is started, then building that
 * activity from the intent.
 */
package com.zensato.themall;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyveto.ae.LuluLife.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zensato.themall.helpers.MallMeta;
import com.zensato.themall.stubs.MallServer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the app in Robolectric against the stand-in mall server, and follows the screens it opens
 * as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected MallServer server;

	/* the app's AsyncTasks that have not yet posted their result to the main looper */
	private static final AtomicInteger runningTasks = new AtomicInteger();

	@Before
	public void startServer() throws Exception {
		// Whatever executor the app asks for, tasks run one at a time in queue order. The count
		// rises before queueing and falls in finally, so a task that throws still lets it reach
		// zero.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			runningTasks.incrementAndGet();
			AsyncTask.SERIAL_EXECUTOR.execute(() -> {
				try {
					task.run();
				} finally {
					runningTasks.decrementAndGet();
				}
			});
		});
		// The stubs directory is resolved against the working directory, and both URLs are set
		// before any activity is built.
		server = new MallServer(new File("stubs"));
		TheMallApplication.serverUrl = server.start();
		TheMallApplication.mediaUrl = TheMallApplication.serverUrl + "media/";
	}

	/* a test ends only once every task that the app started has run and its result was handled */
	@After
	public void stopServer() throws Exception {
		try {
			// The finally stops the server even when this wait fails with a timeout.
			waitFor(() -> runningTasks.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle() && imageLoadsDone());
		} finally {
			server.stop();
		}
	}

	/* true when no image load is under way; else waits for the loads, whose results then wait on the main looper */
	private static boolean imageLoadsDone() throws Exception {
		Field field = ImageLoader.class.getDeclaredField("executor");
		field.setAccessible(true);
		ExecutorService loads = (ExecutorService) field.get(ImageLoader.getInstance());
		if (loads == null)
			return true;
		// Shutting down lets queued loads finish for up to 30 seconds. Returning false makes
		// waitFor idle the main looper again so their posted results are handled; the check passes
		// only on a later call that finds no executor.
		loads.shutdown();
		loads.awaitTermination(30, TimeUnit.SECONDS);
		ImageLoader.getInstance().stop();
		return false;
	}

	/* idles the main looper until the condition holds, while background tasks run */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		if (!waitFor(condition, 30000))
			throw new AssertionError("timed out");
	}

	public static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
		// Each pass idles the main looper before checking, so results posted by background threads
		// are handled first, then sleeps 20 ms. With millis of zero or less the condition is never
		// checked and false comes back.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return true;
		}
		return false;
	}

	/* the next activity the app starts, built from its intent as Android would */
	public static Activity nextScreen(final Activity from) throws Exception {
		final Intent[] next = new Intent[1];
		// getNextStartedActivity takes the intent off the queue, so each started intent is opened
		// once.
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return open(next[0]);
	}

	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) throws Exception {
		// Only explicit intents can be opened; implicit ones, such as a chooser or a map view,
		// fail here, so tests read those intents directly.
		assertNotNull(intent.getComponent());
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/* first start: the splash screen loads lululife.db and opens the welcome screen */
	public static Activity launch() throws Exception {
		return nextScreen(Robolectric.buildActivity(SplashActivity.class).setup().get());
	}

	/* from the first start through the chooser to the mall's menu, once it has loaded the mall */
	public static TheMallActivity openMall(String mallName) throws Exception {
		final TheMallActivity menu = (TheMallActivity) nextScreen(chooseMall(mallName));
		waitFor(() -> menu.container.getVisibility() == View.VISIBLE);
		return menu;
	}

	/* from the first start to a tap on the mall in the chooser; answers the chooser */
	public static Activity chooseMall(String mallName) throws Exception {
		Activity welcome = launch();
		welcome.findViewById(R.id.welcome_continue).performClick();
		Activity chooser = nextScreen(welcome);
		ListView list = (ListView) chooser.findViewById(R.id.selectMallList);
		// Country and city header rows are not MallMeta and are skipped. If no mall has the name,
		// nothing is clicked and the caller's next nextScreen times out.
		for (int position = 0; position < list.getCount(); position++) {
			if (list.getItemAtPosition(position) instanceof MallMeta
					&& ((MallMeta) list.getItemAtPosition(position)).name.equals(mallName)) {
				list.performItemClick(null, position, position);
				break;
			}
		}
		return chooser;
	}

	/* the texts that the activity's window shows */
	public static List<String> visibleTexts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		shadowOf(Looper.getMainLooper()).idle();
		collectTexts(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	/**
	 * Walks depth first in child order. An invisible or gone view hides its whole subtree, empty
	 * texts are left out, and buttons, being TextViews, add their labels.
	 */
	private static void collectTexts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
		}
	}
}

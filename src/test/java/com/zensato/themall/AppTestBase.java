package com.zensato.themall;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyveto.ae.LuluLife.R;
import com.zensato.themall.helpers.MallMeta;
import com.zensato.themall.stubs.MallServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the app in Robolectric against the stand-in mall server, and follows the screens it opens
 * as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected MallServer server;

	@Before
	public void startServer() throws Exception {
		server = new MallServer(new File("stubs"));
		TheMallApplication.serverUrl = server.start();
		TheMallApplication.mediaUrl = TheMallApplication.serverUrl + "media/";
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/* idles the main looper until the condition holds, while background tasks run */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		if (!waitFor(condition, 30000))
			throw new AssertionError("timed out");
	}

	public static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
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
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return open(next[0]);
	}

	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) throws Exception {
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

package com.zensato.themall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

public class StartupTest extends AppTestBase {

	@Test
	public void firstStartLoadsMallsAndOpensWelcome() throws Exception {
		Activity welcome = launch();
		assertEquals(WelcomeActivity.class, welcome.getClass());
		System.out.println(visibleTexts(welcome));
	}

	@Test
	public void chooserOpensMenu() throws Exception {
		TheMallActivity menu = openMall("Harbour Mall");
		System.out.println(visibleTexts(menu));
	}
}

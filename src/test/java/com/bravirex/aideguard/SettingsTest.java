/*
 * Tests the slide menu of the main screen and the screens it leads to: the day and night theme and
 * its persistence, the menu toggle and the order of its rows, song choice and playback, and the
 * links on the About screen. Before each test a user is stored as logged in. resOf and rowIcon
 * identify a drawable by the resource it was created from.
 */
package com.bravirex.aideguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravirex.aideguard.customview.SkyDayImage;
import com.bravirex.aideguard.customview.SkyNightImage;
import com.bravirex.aideguard.model.GlobalConfig;
import com.bravirex.aideguard.util.Comm;
import com.bravirex.aideguard.util.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppRun {

	@Before
	public void loggedIn() {
		storeUser("local", "13800138000");
	}

	static int resOf(Drawable d) {
		return shadowOf(d).getCreatedFromResId();
	}

	static int rowIcon(Activity main, int row) {
		ListView list = (ListView) main.findViewById(android.R.id.list);
		// A null convertView makes the adapter inflate a fresh row, so the icon reflects the
		// current theme.
		View v = list.getAdapter().getView(row, null, list);
		return resOf(((ImageView) v.findViewById(R.id.item_img)).getDrawable());
	}

	@Test
	public void themeSwitchesMenuAndSkyAndIsKept() throws Exception {
		ActivityController<SlideMainActivity> controller = Robolectric.buildActivity(SlideMainActivity.class).setup();
		SlideMainActivity main = controller.get();
		View content = main.findViewById(R.id.main_content);
		assertEquals(R.drawable.setbk, resOf(main.findViewById(R.id.bk).getBackground()));
		assertEquals(R.drawable.setsoundday, rowIcon(main, 0));
		assertNotNull(AlertTest.find(content, SkyDayImage.class));

		// One click on the theme view switches the background, the header image, the row icons and
		// the sky view to night.
		main.findViewById(R.id.theme).performClick();
		assertEquals(R.drawable.setnightbk, resOf(main.findViewById(R.id.bk).getBackground()));
		assertEquals(R.drawable.setheadnight, resOf(((ImageView) main.findViewById(R.id.theme)).getDrawable()));
		assertEquals(R.drawable.setsoundnight, rowIcon(main, 0));
		assertNotNull(AlertTest.find(content, SkyNightImage.class));
		assertNull(AlertTest.find(content, SkyDayImage.class));
		// Reporting night again while already night keeps the night sky in place.
		main.didThemeChange("night");
		assertNotNull(AlertTest.find(content, SkyNightImage.class));
		controller.pause().stop().destroy();

		// Clearing the static mgc forces a new GlobalConfig, so the night theme seen next must
		// come from what was stored.
		setStatic(GlobalConfig.class, "mgc", null);
		storeUser("local", "13800138000");
		SlideMainActivity again = Robolectric.buildActivity(SlideMainActivity.class).setup().get();
		assertEquals(R.drawable.setnightbk, resOf(again.findViewById(R.id.bk).getBackground()));
		assertNotNull(AlertTest.find(again.findViewById(R.id.main_content), SkyNightImage.class));
	}

	@Test
	public void menuOpensAndClosesAndItsRowsOpenScreens() throws Exception {
		SlideMainActivity main = Robolectric.buildActivity(SlideMainActivity.class).setup().get();
		View menu = main.findViewById(R.id.menu_content);
		// The menu starts hidden, and each click on btn toggles it.
		assertEquals(View.GONE, menu.getVisibility());
		main.findViewById(R.id.btn).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		main.findViewById(R.id.btn).performClick();
		assertEquals(View.GONE, menu.getVisibility());

		ListView list = (ListView) main.findViewById(android.R.id.list);
		// Rows 0 to 3 open these screens in this order.
		Class<?>[] screens = { SongActivity.class, FeedbackActivity.class, GetPwdActivity.class, AboutUsActivity.class };
		for (int row = 0; row < screens.length; row++) {
			list.performItemClick(null, row, row);
			assertEquals(screens[row].getName(), nextStarted(main).getComponent().getClassName());
		}
	}

	@Test
	public void songChosenPlaysIsMarkedAndKept() throws Exception {
		// Every media source reports a 500 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		ActivityController<SongActivity> controller = Robolectric.buildActivity(SongActivity.class).setup();
		ListView songs = (ListView) controller.get().findViewById(R.id.songlist);
		assertEquals(10, songs.getAdapter().getCount());
		// Song names follow Config.isCNLanuage at the moment each row is built, so flipping the
		// flag changes the name; the original value is saved and restored afterwards for the other
		// tests.
		boolean chinese = Config.isCNLanuage;
		Config.isCNLanuage = true;
		assertEquals("缓慢上升", songName(songs, 2));
		Config.isCNLanuage = false;
		assertEquals("Slow Rise", songName(songs, 2));

		songs.performItemClick(null, 2, 2);
		idle();
		// The flag is still false, so the confirmation uses the English name.
		assertEquals("选择歌曲Slow Rise", dialogMessage());
		Config.isCNLanuage = chinese;
		MediaPlayer player = (MediaPlayer) getStatic(Comm.class, "player");
		// Choosing row 2 starts Comm's static player on R.raw.music03.
		assertEquals(R.raw.music03, shadowOf(player).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		assertEquals(View.VISIBLE, songs.getAdapter().getView(2, null, songs).findViewById(R.id.song_mark).getVisibility());
		// Only the chosen row shows its mark.
		assertEquals(View.INVISIBLE, songs.getAdapter().getView(0, null, songs).findViewById(R.id.song_mark).getVisibility());
		controller.pause().stop();

		GlobalConfig.getInstance().setSongNameId(0);
		GlobalConfig.getInstance().load();
		// Resetting the id to 0 and then calling load() reads music03 back, which shows that the
		// choice was stored.
		assertEquals(R.raw.music03, GlobalConfig.getInstance().getSongNameId());
	}

	static String songName(ListView songs, int row) {
		// Reads the song_name text of a freshly built row.
		return ((TextView) songs.getAdapter().getView(row, null, songs).findViewById(R.id.song_name)).getText().toString();
	}

	@Test
	public void aboutOpensItsAddressAndTheHelpPages() throws Exception {
		Activity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		about.findViewById(R.id.url).performClick();
		Intent web = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// The url view opens the site address with ACTION_VIEW.
		assertEquals("http://www.appserver.example/", web.getDataString());

		about.findViewById(R.id.nav_right).performClick();
		Intent help = nextStarted(about);
		assertEquals(GuideActivity.class.getName(), help.getComponent().getClassName());
		Activity guide = Robolectric.buildActivity(GuideActivity.class, help).setup().get();
		guide.findViewById(R.id.nav_left).performClick();
		// nav_left on the guide finishes it.
		assertTrue(guide.isFinishing());
	}
}

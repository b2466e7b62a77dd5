/*
 * Plays the game through the real activity and checks it by pixel colour counts on the last frame
 * and by MainView's private fields, read and set under its lock. meet and stomp put the frog where
 * the next frame makes it land on or hit an enemy. That way scoring, damage, the boss and the
 * ending can be reached in seconds. Some tests also set the score, lives or progression directly.
 * Sounds, vibration and sensors are checked through Robolectric shadows.
 */
package to.land.is.taqoo.skb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The game, played through SKBActivity as a user would; the default screen is 320 x 470. */
public class GameTest extends AppTest {
	/**
	 * Compared as whole ARGB ints, so each colour is opaque: Color.rgb sets alpha to 255.
	 */
	static final int SKY = 0xffa0d1e9, GROUND = 0xffa5ca39, TITLE = Color.rgb(250, 210, 60),
			GAMEOVER = Color.rgb(90, 30, 30), BUTTON = Color.rgb(60, 120, 220),
			BUTTON_ON = Color.rgb(230, 90, 40), HURT = Color.rgb(220, 40, 40),
			BOSS = Color.rgb(120, 40, 160), PARTNER = Color.rgb(250, 150, 200), LIFE = Color.rgb(0, 100, 0),
			MARK = Color.rgb(255, 240, 120), POINT = Color.rgb(255, 200, 0);

	private MainView game;

	/**
	 * The title's colour on screen means that a first frame has been drawn.
	 */
	private void launch() throws InterruptedException {
		device = new Device();
		game = device.game;
		await(() -> count(TITLE) > 0);
	}

	private void play() throws InterruptedException {
		launch();
		device.tap(game, 160, 300);
		// p_gameStatus is a float field; the cast unboxes it.
		await(() -> (float) get(game, "p_gameStatus") == 1);
	}

	private float f(Object owner, String name) {
		// T is inferred as Float and unboxed.
		return get(owner, name);
	}

	private boolean played(String pool, int sound) {
		// The shadow records every resource the pool has played.
		return shadowOf((SoundPool) get(game, pool)).wasResourcePlayed(sound);
	}

	private long vibration() {
		// Duration of the last vibration in ms: in these tests, 50 for a tap, 300 for a hit and
		// 600 at game over.
		return shadowOf((Vibrator) device.activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
	}

	/**
	 * Live enemies of the type (-1: any pumpkin), well inside the screen and with no other enemy
	 * within 64 px, so that the frog meets one alone; when there are n.
	 */
	private List<Object> enemies(int type, int n) throws InterruptedException {
		List<Object> found = new ArrayList<>();
		await(() -> {
			// The whole scan holds MainView's lock, so no frame moves enemies between reading one
			// and checking its neighbours. found is cleared on every try.
			synchronized (game) {
				found.clear();
				List<?> all = get(game, "p_enemy_list");
				for (Object e : all) {
					int t = get(e, "type");
					float x = f(e, "pos_x"), y = f(e, "pos_y");
					// A type of -1 takes any type but 4, the boss. Example: two pumpkins at x 100
					// and x 150 with the same y are 50 px apart, so neither counts.
					if (f(e, "life") > 0 && (type < 0 ? t != 4 : t == type) && x > 10 && x < 260
							&& all.stream().noneMatch(o -> o != e && Math.abs(f(o, "pos_x") - x) < 64
									&& Math.abs(f(o, "pos_y") - y) < 64)) {
						found.add(e);
					}
				}
				return found.size() >= n;
			}
		});
		return found;
	}

	private Object enemy(int type) throws InterruptedException {
		return enemies(type, 1).get(0);
	}

	/**
	 * Places the frog, in the air, where the next frame brings it onto the enemy with its top dy
	 * below the enemy's: a falling frog can't be steered onto a random enemy in a short test.
	 */
	private void meet(Object enemy, float dy) {
		// The enemy's vertical speed is zeroed, and the frog is set at the enemy's next x, still
		// and jumping, one gravity step above the wanted y. The next frame's gravity then brings
		// the frog to the enemy's y + dy. Example: dy -13 puts the frog's top 13 px above the
		// enemy's top, which is a stomp; dy 0 meets the enemy side on.
		synchronized (game) {
			set(enemy, "vy", 0f);
			set(game, "p_char_x", f(enemy, "pos_x") + f(enemy, "vx"));
			set(game, "p_char_y", f(enemy, "pos_y") + dy - f(game, "p_gravity"));
			set(game, "p_char_vy", 0f);
			set(game, "p_char_jumping", 1);
		}
	}

	private int stomp(Object pumpkin) throws InterruptedException {
		// The points the stomp gave are the score after it minus this.
		int before = get(game, "p_score");
		meet(pumpkin, -13);
		// A life at or below 0 means the enemy is defeated.
		await(() -> f(pumpkin, "life") <= 0);
		return (int) get(game, "p_score") - before;
	}

	@Test
	public void launchShowsTheGameUnderTheBannerAndDrawsTheTitle() throws Exception {
		launch();
		assertSame(game.getParent(), device.banner.getParent());
		assertEquals(device.activity.getWindow().getDecorView().getWidth(), game.getWidth());
		// At this width the title art is 240 x 100 pixels of one colour.
		assertEquals(240 * 100, count(TITLE));
		assertTrue(count(SKY) > 0 && count(GROUND) > 0 && count(BUTTON) > 0);
		assertEquals(Color.BLACK, device.screen.picture().getPixel(5, 5));
		assertTrue(((MediaPlayer) get(game, "mp")).isPlaying());
		float cloud = f(game, "p_cloud_x");
		device.run(1000);
		float frames = cloud - f(game, "p_cloud_x");
		// The cloud moves one pixel a frame, so the distance is the frame count; 10 to 31 a second
		// is accepted.
		assertTrue(frames + " frames in a second", frames >= 10 && frames <= 31);
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp-mdpi")
	public void from480PixelsWideTheArtIsHalfAsLargeAgainAlsoAfterAPause() throws Exception {
		launch();
		// 1.5 times each side: 360 x 150 is 2.25 times the 240 x 100 title.
		assertEquals(360 * 150, count(TITLE));
		device.controller.pause();
		device.hideSurface();
		device.controller.resume();
		device.showSurface();
		// The surface comes back after resume and is drawn again at the same scale.
		await(() -> count(TITLE) == 360 * 150);
		assertEquals(1.5f * 1.5f, f(game, "p_gravity"), 0);
		assertTrue(((MediaPlayer) get(game, "mp")).isPlaying());
	}

	@Test
	@Config(qualifiers = "w640dp-h960dp-mdpi")
	public void from640PixelsWideTheArtIsTwiceAsLarge() throws Exception {
		launch();
		// Twice each side: 480 x 200.
		assertEquals(480 * 200, count(TITLE));
	}

	@Test
	public void aTapOnTheTitleStartsPlay() throws Exception {
		play();
		assertTrue(played("sp_push", R.raw.se_push));
		assertEquals(50, vibration());
		// The button shows its pressed colour first, then its normal one.
		await(() -> count(TITLE) == 0 && count(BUTTON_ON) > 0);
		await(() -> count(BUTTON_ON) == 0 && count(BUTTON) > 0);
	}

	@Test
	public void tapsJumpAndDoubleJumpAndTiltMovesTheFrogWithinTheScreen() throws Exception {
		play();
		float ground = f(game, "p_char_y");
		device.tap(game, 160, 300);
		// The second tap comes near the top of the first jump, where the vertical speed is under
		// 15.
		await(() -> (int) get(game, "p_char_jumping") == 1 && Math.abs(f(game, "p_char_vy")) < 15);
		device.tap(game, 160, 300);
		await(() -> (int) get(game, "p_char_jumping") == 2);
		await(() -> (int) get(game, "p_char_jumping") == 0);
		// The frog lands exactly on the y it started from.
		assertEquals(ground, f(game, "p_char_y"), 0);
		assertTrue(played("sp_jump", R.raw.se_jump));

		Sensor orientation = device.sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		for (float roll : new float[] {40, -40}) {
			// The third value is the roll: positive moves the frog to the left edge, negative to
			// the right one.
			shadowOf(device.sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(orientation).setValues(new float[] {0, 0, roll}).setTimestamp(1).build());
			float edge = roll > 0 ? 0 : game.getWidth() - f(game, "p_char_w");
			await(() -> f(game, "p_char_x") == edge);
			// A further 200 ms shows that it stays clamped there.
			device.run(200);
			assertEquals(edge, f(game, "p_char_x"), 0);
		}
	}

	@Test
	public void landingOnAPumpkinDefeatsItAndScoresThenItFallsAway() throws Exception {
		play();
		Object pumpkin = enemy(-1);
		int type = get(pumpkin, "type");
		float x = f(pumpkin, "pos_x"), vx = f(pumpkin, "vx");
		// Pumpkins walk to the left.
		assertTrue(vx < 0);
		device.run(100);
		assertTrue(f(pumpkin, "pos_x") < x);
		// (type + 1) * 100 points, times the chain multiplier 1, times jumps + 1.
		assertEquals((type + 1) * 100 * 2, stomp(pumpkin));
		assertTrue(played("sp_kick", R.raw.se_kick));
		// Once defeated, the pumpkin leaves the enemy list only after it has fallen below the
		// ground.
		await(() -> !((List<?>) get(game, "p_enemy_list")).contains(pumpkin));
		assertTrue(f(pumpkin, "pos_y") > f(game, "p_ground_y"));
	}

	@Test
	public void chainedStompsRaiseTheMultiplierAndTheScoreStopsAtItsCap() throws Exception {
		play();
		List<Object> two = enemies(-1, 2);
		int firstType = get(two.get(0), "type"), secondType = get(two.get(1), "type");
		// The first stomp has multiplier 1 and one jump: (type + 1) * 200. The second, chained,
		// has multiplier 3, so it gives three times its own base.
		assertEquals((firstType + 1) * 200, stomp(two.get(0)));
		assertEquals(3 * (secondType + 1) * 200, stomp(two.get(1)));

		// A score that only long play reaches.
		set(game, "p_score", 999999900);
		// 999999900 plus any stomp passes the cap, so both the score and the high score stop at
		// 999999999.
		stomp(enemy(-1));
		assertEquals(999999999, (int) get(game, "p_score"));
		assertEquals(999999999, (int) get(game, "p_hi_score"));
	}

	@Test
	public void aSideHitCostsALifeThenTheFrogIsInvincibleForAWhile() throws Exception {
		play();
		int lives = count(LIFE);
		Object pumpkin = enemy(-1);
		meet(pumpkin, 0);
		// Example: starting from four lives, one hit leaves 3, and the life bar loses a quarter of
		// its pixels.
		await(() -> (int) get(game, "p_player_life") == 3);
		assertEquals(300, vibration());
		assertTrue(played("sp_damage", R.raw.se_damage));
		await(() -> count(HURT) > 0 && count(LIFE) == lives * 3 / 4);

		// Hitting the same pumpkin while invincible costs nothing, and play goes on.
		meet(pumpkin, 0);
		device.run(300);
		assertEquals(3, (int) get(game, "p_player_life"));
		assertEquals(1, f(game, "p_gameStatus"), 0);
	}

	@Test
	public void theLastHitEndsTheGameAndTheHighScoreComesBackOnTheNextLaunch() throws Exception {
		play();
		assertTrue(stomp(enemy(-1)) > 0);
		Object pumpkin = enemy(-1);
		// The last hit is staged only once p_char_absolute is at or below 0.
		await(() -> f(game, "p_char_absolute") <= 0);
		// Life and position are set under one lock, so no frame runs between the two.
		synchronized (game) {
			// The last life: four hits of long play.
			set(game, "p_player_life", 0);
			meet(pumpkin, 0);
		}
		await(() -> count(GAMEOVER) > 0);
		// Kept so it can be compared with the score that comes back from the stored preferences on
		// the next launch.
		int score = get(game, "p_hi_score");
		assertEquals(600, vibration());
		device.tap(game, 160, 300);
		await(() -> count(TITLE) > 0);

		// Leaving and launching again builds a new activity and MainView, so the high score read
		// afterwards is the stored one.
		device.leave();
		launch();
		assertEquals(score, (int) get(game, "p_hi_score"));
	}

	@Test
	public void theLastHitInTheEndingEndsTheGameAndATapReturnsToTheTitle() throws Exception {
		play();
		Object pumpkin = enemy(-1);
		synchronized (game) {
			// The ending, with a summoned pumpkin left and the last life: long play.
			set(game, "p_ending", 1f);
			set(game, "p_player_life", 0);
			meet(pumpkin, 0);
		}
		await(() -> count(GAMEOVER) > 0);
		device.tap(game, 160, 300);
		await(() -> count(TITLE) > 0);
	}

	@Test
	public void theBossComesSummonsTakesNineStompsAndItsFallStartsTheEnding() throws Exception {
		play();
		// Forty seconds of play, the frog unhurt, would take a skilled player.
		set(game, "p_progression", 1195f);
		await(() -> count(BOSS) > 0);
		Object boss = enemy(4);
		// The boss starts with 9 lives, one per stomp.
		assertEquals(9, f(boss, "life"), 0);
		List<?> before = List.copyOf((List<?>) get(game, "p_enemy_list"));
		// Waits for an enemy that wasn't there before: the boss summons.
		await(() -> ((List<?>) get(game, "p_enemy_list")).stream().anyMatch(e -> !before.contains(e)));

		meet(boss, 0);
		await(() -> f(boss, "life") == 8);
		// The other seven stomps.
		set(boss, "life", 1f);
		meet(enemy(4), 0);
		await(() -> f(boss, "life") == 0);
		// At least 5 * 100 * 200 * 2 = 200000 points.
		assertTrue((int) get(game, "p_score") >= 5 * 100 * 200 * 2);
		await(() -> count(PARTNER) > 0);
		float centre = game.getWidth() * 0.5f;
		// The frog ends at the centre, just to the left of the partner, whose x is the centre.
		await(() -> f(game, "p_char_e_x") == centre && f(game, "p_char_x") == centre - f(game, "p_char_w"));
		assertTrue(played("sp_thankyou", R.raw.se_thankyou));
		// At least 96 x 40 = 3840 white pixels.
		assertTrue(count(Color.WHITE) >= 96 * 40);

		device.tap(game, 160, 300);
		await(() -> count(TITLE) > 0);
		// The high score is stored in the "pref" preferences under HI-SCORE.
		assertEquals((int) get(game, "p_hi_score"), device.activity.getSharedPreferences("pref", 0).getInt("HI-SCORE", -1));
	}

	@Test
	public void theScorePanelShowsScoresLivesProgressAndTheMark() throws Exception {
		play();
		// Scores are drawn in white in the strip from y 50 to 130 of the left 240 px.
		assertTrue(count(Color.WHITE, 0, 50, 240, 130) > 0);
		// All life pixels, divided by those of the one life icon from (12, 106) to (36, 130),
		// round to 4 lives.
		assertEquals(4, Math.round(count(LIFE) / (float) count(LIFE, 12, 106, 36, 130)));
		int point = count(POINT, 0, 360, 30, 376);
		// The POINT pixels in this strip decrease as play goes on.
		await(() -> count(POINT, 0, 360, 30, 376) < point);
		assertEquals(0, count(MARK));
		// Only chained stomps take the frog above the top.
		synchronized (game) {
			set(game, "p_char_y", 0f);
			set(game, "p_char_vy", -10f);
			set(game, "p_char_jumping", 1);
		}
		await(() -> count(MARK) > 0);
	}

	@Test
	public void pauseTakesTheBannerAwayAndClosingStopsFramesSensorAndMusic() throws Exception {
		// The repository's stub data, so that the banner loads.
		serve(Paths.get("stubs/api/data"));
		launch();
		await(() -> device.banner.getChildCount() == 1);
		device.controller.pause();
		// Pausing removes the banner's view at once.
		assertEquals(0, device.banner.getChildCount());
		// Holding MainView's lock stops the next frame: its Timer thread blocks on the lock while
		// the surface is destroyed and the activity stops.
		synchronized (game) {
			// A frame falls due and waits while the surface goes; it runs after.
			await(() -> Thread.getAllStackTraces().keySet().stream()
					.anyMatch(t -> t.getName().startsWith("Timer") && t.getState() == Thread.State.BLOCKED));
			device.leave();
		}
		// Once the lock is released, the blocked frame runs; a crash there would fail the test in
		// @After.
		device.run(200);
		// After leaving, the timer is dropped, the sensor listener is unregistered, the music
		// player has ended and the banner's scheduler is shut down.
		assertNull(get(game, "mTimer"));
		assertFalse(shadowOf(device.sensors).hasListener(game));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf((MediaPlayer) get(game, "mp")).getState());
		assertTrue(device.banner.scheduler.isShutdown());
		// The device has already left, so @After must not leave it again.
		device = null;
	}
}

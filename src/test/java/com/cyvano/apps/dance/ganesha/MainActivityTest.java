/*
 * These Robolectric tests open MainActivity the way a user would, through FirstPage, then drive it
 * by clicks. They check backgrounds by resource id, MediaPlayer state and view tags. The talk
 * tests run the real Record and Playback threads against shadowed audio: Voice feeds the
 * microphone, an audio data listener collects what the track is given, and await polls while
 * idling the main looper so the threads' handler messages reach the activity.
 */
package com.cyvano.apps.dance.ganesha;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void decodeRawSounds() {
		// Every source gets media info of 1000 ms with no delay, so the shadow MediaPlayer can
		// prepare and play the raw sounds.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** Picks figure i on FirstPage and opens the MainActivity that it starts. */
	private static MainActivity open(int i) {
		FirstPage first = Robolectric.buildActivity(FirstPage.class).setup().get();
		first.findViewById(new int[] {R.id.figure1, R.id.figure2, R.id.figure3}[i]).performClick();
		assertTrue(first.isFinishing());
		// Robolectric does not launch the next activity by itself, so the Intent FirstPage started
		// is replayed into a freshly built MainActivity.
		Intent next = shadowOf(first).getNextStartedActivity();
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	private static int background(View v) {
		// Backgrounds are compared by the resource id the shadow recorded when the drawable was
		// created.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	private static void assertAnimating(MainActivity a, int anim) {
		assertEquals(anim, background(a.ganesha));
		assertTrue(((AnimationDrawable) a.ganesha.getBackground()).isRunning());
	}

	@Test
	public void pickingAFigureOpensMainActivityWithIt() {
		MainActivity a = open(1);
		assertEquals(1, a.selectedganesha);
		assertAnimating(a, R.drawable.anim_normal_ganesha2);
	}

	@Test
	public void opensInNormalModeWithLoopingMusic() {
		MainActivity a = open(0);
		assertAnimating(a, R.drawable.anim_normal_ganesha1);
		assertTrue(a.mediaPlayernormal.isPlaying());
		assertTrue(a.mediaPlayernormal.isLooping());
		assertEquals(R.drawable.normal_hover, background(a.btnnormal));
		assertTrue(a.flagnormal);
	}

	@Test
	public void danceTurnsOnAndOff() {
		MainActivity a = open(0);
		a.btndance.performClick();
		assertAnimating(a, R.drawable.anim_dance_ganesha1);
		assertTrue(a.mediaPlayer_dance.isPlaying());
		assertFalse(a.mediaPlayernormal.isPlaying());
		assertEquals(R.drawable.dance_hover, background(a.btndance));
		assertEquals(R.drawable.normal, background(a.btnnormal));

		a.btndance.performClick();
		// Turning dance off leaves figure 1's still frame, not the normal animation.
		assertEquals(R.drawable.g1_g1, background(a.ganesha));
		assertFalse(a.mediaPlayer_dance.isPlaying());
		assertEquals("not_dance", a.btndance.getTag());
	}

	@Test
	public void blessShowsThePujaPlateForTheFirstTwoFigures() {
		MainActivity a = open(1);
		a.btnbless.performClick();
		assertAnimating(a, R.drawable.anim_bless_ganesha2);
		assertEquals(View.VISIBLE, a.imgpuja.getVisibility());
		assertTrue(a.mediaPlayer_bless.isPlaying());

		a.btnbless.performClick();
		assertEquals(R.drawable.g2_g1, background(a.ganesha));
		assertEquals(View.GONE, a.imgpuja.getVisibility());
		assertFalse(a.mediaPlayer_bless.isPlaying());

		MainActivity third = open(2);
		third.btnbless.performClick();
		assertAnimating(third, R.drawable.anim_bless_ganesha3);
		assertEquals(View.GONE, third.imgpuja.getVisibility());
	}

	@Test
	public void changeCyclesTheFiguresInTheModeThatIsOn() {
		MainActivity a = open(0);
		View change = a.findViewById(R.id.button_change);
		change.performClick();
		assertAnimating(a, R.drawable.anim_normal_ganesha2);
		change.performClick();
		assertAnimating(a, R.drawable.anim_normal_ganesha3);
		change.performClick();
		// Change wraps from the third figure back to the first.
		assertAnimating(a, R.drawable.anim_normal_ganesha1);

		a.btndance.performClick();
		change.performClick();
		assertAnimating(a, R.drawable.anim_dance_ganesha2);
	}

	@Test
	public void soundTurnsTheMusicOfTheModeOffAndOn() {
		MainActivity a = open(0);
		View sound = a.findViewById(R.id.button_sound);
		a.btndance.performClick();
		sound.performClick();
		assertFalse(a.mediaPlayer_dance.isPlaying());
		assertEquals(R.drawable.sound_off, background(sound));

		// Toggling dance off and on while sound is off must not restart the music.
		a.btndance.performClick();
		a.btndance.performClick();
		assertFalse(a.mediaPlayer_dance.isPlaying());

		sound.performClick();
		assertTrue(a.mediaPlayer_dance.isPlaying());
		assertFalse(a.mediaPlayernormal.isPlaying());
		assertEquals(R.drawable.sound_on, background(sound));
	}

	@Test
	public void theBellRingsOnATapAndStopsOnTheNext() {
		MainActivity a = open(0);
		a.bell.performClick();
		assertEquals("Move", a.bell.getTag());
		assertTrue(a.mediaPlayerbell.isPlaying());

		a.bell.performClick();
		assertEquals("Stand", a.bell.getTag());
		assertFalse(a.mediaPlayerbell.isPlaying());
	}

	@Test
	public void backStopsTheMusicAndReturnsToFirstPage() {
		MainActivity a = open(0);
		a.onBackPressed();
		assertFalse(a.mediaPlayernormal.isPlaying());
		assertEquals(FirstPage.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void fileDetailGivesTheDurationOrZero() {
		MainActivity a = open(0);
		ShadowMediaMetadataRetriever.addMetadata("/sdcard/clip.3gp",
				MediaMetadataRetriever.METADATA_KEY_DURATION, "2500");
		assertEquals(2500L, (long) a.getFileDetail("/sdcard/clip.3gp"));
		// A path with no metadata registered in the shadow gives 0 instead of throwing.
		assertEquals(0L, (long) a.getFileDetail("/sdcard/missing.3gp"));
	}

	// ---- talk mode: Record listens, Playback repeats ----

	/** A microphone that gives speechReads reads of speech, then silence, a read a millisecond. */
	private static final class Voice implements ShadowAudioRecord.AudioRecordSource {
		final ByteArrayOutputStream spoken = new ByteArrayOutputStream();
		final AtomicInteger loudReads = new AtomicInteger();
		final int speechReads;

		Voice(int speechReads) {
			this.speechReads = speechReads;
		}

		@Override
		public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
			try {
				// The 1 ms sleep keeps the reading thread from spinning; an interrupt returns 0
				// bytes.
				Thread.sleep(1);
			} catch (InterruptedException e) {
				return 0;
			}
			Arrays.fill(data, offset, offset + size, (byte) 0);
			if (loudReads.get() < speechReads) {
				for (int i = offset; i + 1 < offset + size; i += 2) {
					// Only high bytes are set, alternately 0x10 and 0xf0, so samples are 4096 and
					// -4096; their peak of 4096 is above Record's THRESHOLD of 1500, while the
					// zeroed silence peaks at 0.
					data[i + 1] = (byte) (i % 4 == 0 ? 0x10 : 0xf0);
				}
				// spoken holds exactly the speech bytes, which Record should keep from its first
				// read onward.
				spoken.write(data, offset, size);
				loudReads.incrementAndGet();
			}
			// Every call fills the whole requested size, so Record always reads whole buffers.
			return size;
		}
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 250 times with 20 ms between tries, about five seconds, idling the main
		// looper each time so posted handler messages are run.
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void talkListensThenRepeatsWhatWasSaid() throws InterruptedException {
		Voice voice = new Voice(2);
		// Two reads of speech, then silence until Record ends the utterance.
		ShadowAudioRecord.setSource(voice);
		ByteArrayOutputStream played = new ByteArrayOutputStream();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			synchronized (played) {
				played.write(data, 0, data.length);
			}
		});
		MainActivity a = open(0);
		Record record = ReflectionHelpers.getField(a, "record1");
		a.btntalk.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// While listening the figure shows its still frame; the talk animation is expected only
		// once Record's message arrives.
		assertEquals(R.drawable.g1_g1, background(a.ganesha));
		assertTrue(record.isRec());

		await(() -> background(a.ganesha) == R.drawable.anim_talk_ganesha1);
		assertTrue(((AnimationDrawable) a.ganesha.getBackground()).isRunning());

		// A return to the still frame means Playback has finished, and recording has restarted for
		// the next utterance.
		await(() -> background(a.ganesha) == R.drawable.g1_g1);
		assertTrue(record.isRec());
		byte[] speech = voice.spoken.toByteArray();
		byte[] heard;
		synchronized (played) {
			heard = played.toByteArray();
		}
		// The heard bytes are longer than the speech because Record also keeps the quiet that
		// ended it. They must begin with the speech and be zeros afterwards.
		assertTrue(heard.length > speech.length);
		assertArrayEquals(speech, Arrays.copyOf(heard, speech.length));
		for (int i = speech.length; i < heard.length; i++) {
			assertEquals(0, heard[i]);
		}
		// Switches away from talk before the test ends.
		a.btnnormal.performClick();
	}

	@Test
	public void leavingTalkStopsRecordingSoNothingIsRepeated() throws InterruptedException {
		// Speech never stops, so Record cannot end an utterance on its own and any message could
		// only come from a missed stop.
		Voice voice = new Voice(Integer.MAX_VALUE);
		ShadowAudioRecord.setSource(voice);
		MainActivity a = open(0);
		Record record = ReflectionHelpers.getField(a, "record1");
		a.btntalk.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Waits until capture is under way and has kept speech.
		await(() -> voice.loudReads.get() > 2);

		a.btndance.performClick();
		// stopRecord takes effect at once, before the thread notices.
		assertFalse(record.isRec());
		// WAITING means the thread has left its capture loop, released the AudioRecord and parked
		// in wait.
		await(() -> record.getState() == Thread.State.WAITING);
		shadowOf(Looper.getMainLooper()).idle();
		// After idling, the dance animation still shows, so no talk message replaced it.
		assertAnimating(a, R.drawable.anim_dance_ganesha1);
	}
}

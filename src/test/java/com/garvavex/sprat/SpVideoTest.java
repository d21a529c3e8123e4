/*
 * Drives SpVideo through the calls the engine makes and checks what reaches the platform and the
 * engine. Each test starts a fresh A with the recorded engine events cleared and adds one SpVideo
 * to its current page. Embedded plays go through a shadowed VideoView and only start once the
 * surface callback arrives; external plays go through an activity started for result. The
 * assertions follow player states, view sizes, engine event strings and Flurry calls in the order
 * they happen.
 */
package com.garvavex.sprat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

import com.flurry.android.FlurryAgent;

import io.smartface.haberbesiktas.A;

@RunWith(RobolectricTestRunner.class)
public class SpVideoTest {

    private A activity;
    private SpVideo video;

    @Before
    public void start() {
        // The event list is static and outlives a test, so it is emptied before the activity
        // starts.
        ShadowSpratAndroidActivity.events.clear();
        activity = Robolectric.buildActivity(A.class).setup().visible().get();
        video = new SpVideo(activity);
        activity.currentPage.addView(video);
    }

    /** Plays embedded as the engine does; the new view's surface then appears. */
    private ShadowVideoView play(String target) {
        // Third argument false plays embedded; the last argument, 4, comes back as the second
        // field of each engine event, as in "32 4".
        video.playVideo__N(target, 0, false, 4);
        // A play waits for its surface, so calling surfaceCreated by hand lets the queued play
        // reach the VideoView.
        video.surfaceCreated(video.surfaceView.getHolder());
        return shadowOf(video.surfaceView);
    }

    /** The player the video view prepares for the URI, as the system would. */
    private static MediaPlayer prepared(String uri) throws IOException {
        // Every data source reports a 60000 ms duration with no preparation delay, so prepare()
        // returns a ready player at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(uri);
        mp.prepare();
        return mp;
    }

    private String size() {
        // Layout changes are posted, so the main looper is drained before the size is read.
        shadowOf(Looper.getMainLooper()).idle();
        return video.getWidth() + "x" + video.getHeight();
    }

    @Test
    public void playsABundledVideoEmbeddedAndReportsItsStartAndEnd() throws Exception {
        // 100x80 at 10,20 is the size the view must return to when playback ends.
        video.setPosition__N(10, 20, 100, 80, 0, 0);
        video.setProperties__N(2, 1, 5);
        // Flurry calls made during set-up are dropped, so only the play's own calls are compared.
        FlurryAgent.getEvents().clear();
        ShadowVideoView player = play("resources://intro.mp4");
        String uri = "content://biz.mobinex.android.apps.haberbesiktas.videoprovider/intro.mp4";
        assertEquals(uri, player.getVideoURIString());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertEquals("100x80", size());
        // Preparing fires engine events 32 and 37 and resizes the view away from its positioned
        // 100x80.
        player.getOnPreparedListener().onPrepared(prepared(uri));
        assertEquals(Arrays.asList("32 4", "37 4"), ShadowSpratAndroidActivity.events);
        assertEquals("320x414", size());

        video.pauseVideo__N();
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
        // Playing the same target after a pause resumes the same view, so the shadow taken earlier
        // sees START again.
        play("resources://intro.mp4");
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        // Completion puts the view back to its positioned size.
        player.getOnCompletionListener().onCompletion(null);
        assertEquals("100x80", size());
        video.stopVideo__N();
        assertEquals(ShadowVideoView.STOP, player.getCurrentVideoState());
        assertEquals(View.GONE, video.surfaceView.getVisibility());
        // Events 32 and 37 arrive only once, although the video was played twice.
        assertEquals(Arrays.asList("32 4", "37 4", "6 4"), ShadowSpratAndroidActivity.events);
        String started = "logEvent VideoPlaying {} true", ended = "endTimedEvent VideoPlaying";
        // Flurry, unlike the engine, sees a start and then an end for each of the two plays.
        assertEquals(Arrays.asList(started, ended, started, ended), FlurryAgent.getEvents());
        // the hidden view's surface goes; a new play starts once it is back
        video.surfaceDestroyed(video.surfaceView.getHolder());
        play("resources://intro.mp4");
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        // the provider serves the bundled file the URI names
        AssetFileDescriptor bundled = activity.getContentResolver().openAssetFileDescriptor(
                Uri.parse("content://biz.mobinex.android.apps.haberbesiktas.videoprovider/database.sqlite"), "r");
        // A file the provider can find opens as a descriptor; this one reports a length of 0.
        assertEquals(0, bundled.getLength());
        // The AssertionError is not caught here, so the test fails if the unbundled file ever
        // opens.
        try {
            activity.getContentResolver().openAssetFileDescriptor(Uri.parse(uri), "r");
            throw new AssertionError("intro.mp4 is not bundled");
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void anExternalPlayerIsStartedForResult113AndItsEndReported() {
        // Third argument true hands the URL to another app through startActivityForResult, with id
        // 8.
        video.playVideo__N("https://example.com/goal.mp4", 0, true, 8);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(113, started.requestCode);
        assertEquals(Intent.ACTION_VIEW + " https://example.com/goal.mp4 video/mp4",
                started.intent.getAction() + " " + started.intent.getData() + " " + started.intent.getType());
        // Returning from the external player fires all three events, 32, 37 and 6, for id 8.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("32 8", "37 8", "6 8"), ShadowSpratAndroidActivity.events);
    }

    @Test
    public void failuresFire33AndPlaysWaitForTheEndOfAnAnimation() {
        // A null target fails with event 33 for id 3, before any embedded play.
        video.playVideo__N(null, 0, true, 3);
        ShadowVideoView player = play("/mnt/ext/a.mp4");
        // An error from the embedded player reports 33 for its own id, 4, and leaves the path it
        // had.
        player.getOnErrorListener().onError(null, 1, 0);
        assertEquals(Arrays.asList("33 3", "33 4"), ShadowSpratAndroidActivity.events);
        assertEquals("/mnt/ext/a.mp4", player.getVideoPath());

        // While an animation runs, a play is held: the view keeps the previous path until
        // showAfterAnimation.
        video.hideBeforeAnimation();
        video.playVideo__N("/mnt/ext/b.mp4", 0, false, 5);
        assertEquals("/mnt/ext/a.mp4", player.getVideoPath());
        video.showAfterAnimation();
        assertEquals("/mnt/ext/b.mp4", player.getVideoPath());
    }
}

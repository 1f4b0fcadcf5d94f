/*
 * Robolectric tests of ImageManager's static API against StubServer. request() hands an Image to a
 * callback, and render() first puts a placeholder drawable into an ImageView, then the picture,
 * with img_tag set. init() cleans the file cache once the stored clean time is older than the
 * expiry. setUp stores a clean time of now before each init, so no clean runs beside the loads.
 * waitFor, shared with JobManagerTest, pumps the main looper every 10 ms for up to 10 s.
 */
package com.ixderex.mp3.android.onlinedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.utils.OutOfMemoryHandler;
import com.ixderex.mp3.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stub.Catalogue;
import stub.StubServer;

/**
 * ImageManager is a process singleton: it keeps the Context of the first init and registers its
 * out-of-memory receiver then, and Robolectric drops receivers after each test. So the test of
 * the receiver runs first (method names in order), and every test uses that first Context.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ImageManagerTest {

    private static final String CLEAN_TIME = "cachecleantime";
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static Context ctx;

    /**
     * Images given to callback, in arrival order; request() returns the one added after its own
     * call.
     */
    private final List<Image> loaded = new ArrayList<Image>();
    private final ImageManager.IImageLoadCallback callback = new ImageManager.IImageLoadCallback() {
        public void onLoad(String url, Image img) {
            loaded.add(img);
        }
    };

    @Before
    public void setUp() {
        StubServer.start();
        if (ctx == null) {
            ctx = RuntimeEnvironment.getApplication();
        }
        // the file cache was cleaned just now, so init queues no clean beside the loads
        prefs().edit().putLong(CLEAN_TIME, new Date().getTime()).commit();
        ImageManager.init(ctx);
    }

    @Test
    public void a_outOfMemoryTrimsTheCacheAndFinishRecyclesIt() {
        String url = Catalogue.get().albums().get(0).picSmall;
        List<Image> images = new ArrayList<Image>();
        // Twelve scaled requests of one url, at sides 1 to 12, give twelve distinct images that
        // can be recycled one by one.
        for (int side = 1; side <= 12; side++) {
            images.add(request(url, side, true));
        }
        // Idling the main looper lets the out-of-memory handling registered by the first init run
        // before the checks.
        OutOfMemoryHandler.handle();
        ShadowLooper.idleMainLooper();
        // trimmed to the 10 most recent entries
        assertTrue(images.get(0).isRecycled() && images.get(1).isRecycled());
        // Twelve entries less the ten kept leaves exactly indices 0 and 1 recycled, so index 2,
        // the oldest survivor, must still be live.
        assertFalse(images.get(2).isRecycled());

        ImageManager.finish();
        for (Image img : images) {
            assertTrue(img.isRecycled());
        }
        // a second finish with a full cache unregisters nothing twice
        request(url, 1, true);
        ImageManager.finish();
    }

    @Test
    public void initCleansTheFileCacheOnceExpired() throws Exception {
        // The last clean was one minute ago, so a two-minute expiry has not passed and nothing
        // changes; a 30-second expiry has passed, so the second init cleans.
        long lastClean = new Date().getTime() - 60 * 1000;
        prefs().edit().putLong(CLEAN_TIME, lastClean).commit();
        writeFiles("a.jpg", "b.png", "c.txt");
        ImageManager.init(ctx, ImageManager.POSTFIX_JPG, 2 * 60 * 1000);
        assertEquals(lastClean, prefs().getLong(CLEAN_TIME, 0));

        ImageManager.init(ctx, ImageManager.POSTFIX_JPG, 30 * 1000);
        assertTrue(prefs().getLong(CLEAN_TIME, 0) > lastClean);
        // The deletions are awaited rather than checked at once; only the .jpg and .png files go,
        // and c.txt stays.
        waitFor(() -> !file("a.jpg").exists() && !file("b.png").exists());
        assertTrue(file("c.txt").exists());

        // with no clean time stored, the first init cleans (the expiry time is kept)
        prefs().edit().remove(CLEAN_TIME).commit();
        writeFiles("d.jpg");
        ImageManager.init(ctx, ImageManager.POSTFIX_JPG);
        waitFor(() -> !file("d.jpg").exists());
        // Because init without an expiry keeps the last one, a day is set again, so later inits
        // that pass none do not inherit 30 s.
        ImageManager.init(ctx, ImageManager.POSTFIX_JPG, DAY);
    }

    @Test
    public void renderShowsThePlaceholderThenThePicture() {
        ImageView album = new ImageView(ctx);
        ImageView avatar = new ImageView(ctx);
        ImageManager.render(Catalogue.get().albums().get(0).picBig, album, 200, 200, 0, false, false,
                ImageManager.TYPE_DEFAULT_IMAGE);
        ImageManager.render(Catalogue.get().singers().get(0).avatarBig, avatar, 100, 100, 8, true, true,
                ImageManager.TYPE_DEFAULT_AVATAR);
        // The placeholders are already in place when render returns, each taken from its type's
        // default resource.
        assertEquals(R.drawable.default_pic, shadowOf(album.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.default_avatar, shadowOf(avatar.getDrawable()).getCreatedFromResId());

        waitFor(() -> album.getTag(R.id.img_tag) != null && avatar.getTag(R.id.img_tag) != null);
        // The album picture keeps the catalogue size ALBUM_BIG, while the avatar comes back at the
        // requested 100.
        assertBitmap(Catalogue.ALBUM_BIG, album);
        assertBitmap(100, avatar);
    }

    @Test
    public void renderInListRow() {
        final ImageView row = new ImageView(ctx);
        ListView list = new ListView(ctx);
        list.setAdapter(new BaseAdapter() {
            public int getCount() {
                return 1;
            }

            public Object getItem(int position) {
                return null;
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                return row;
            }
        });
        // Measuring and laying out at 300 by 300 gives the list a size and its row before render
        // receives the list along with the view.
        int spec = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
        list.measure(spec, spec);
        list.layout(0, 0, 300, 300);

        ImageManager.render(Catalogue.get().singers().get(0).avatarSmall, list, row, 64, 64, 0, false, false,
                ImageManager.TYPE_DEFAULT_RECT_IMAGE);
        assertEquals(R.drawable.default_rect_pic, shadowOf(row.getDrawable()).getCreatedFromResId());
        waitFor(() -> row.getTag(R.id.img_tag) != null);
        // The row gets the catalogue size AVATAR_SMALL, not the 64 that was requested.
        assertBitmap(Catalogue.AVATAR_SMALL, row);
    }

    @Test
    public void requestThenSameUrlFromMemoryAndFile() {
        String url = Catalogue.get().singers().get(0).avatarMiddle;
        // The request log records "GET " plus the url without its scheme, which is the form
        // requestsOf matches.
        String path = url.substring("http://".length());
        StubServer.clearRequests();
        // Side 0 without scaling returns the picture at its own width, AVATAR_MIDDLE.
        Image first = request(url, 0, false);
        assertEquals(Catalogue.AVATAR_MIDDLE, first.getWidth());
        assertEquals(1, requestsOf(path));

        // The same url and size come back as the very same object from memory; a scaled 60-pixel
        // copy then costs no second download, so the count stays at 1.
        assertSame(first, request(url, 0, false));
        assertEquals(60, request(url, 60, true).getWidth());
        assertEquals(1, requestsOf(path));
    }

    @Test
    public void missingAndEmptyUrls() throws Exception {
        String missing = Catalogue.FILES + "/pic/none_90.png";
        ImageView view = new ImageView(ctx);
        StubServer.clearRequests();
        ImageManager.render(missing, view, 90, 90, 0, false, false, ImageManager.TYPE_DEFAULT_BIG_IMAGE);
        // For a missing picture, request hands null to the callback.
        assertNull(request(missing, 80, true));
        // render and request each fetch the missing url, so the log reaches two GETs.
        waitFor(() -> requestsOf("music.example/pic/none_90.png") == 2);
        // The pause and one more idle let any late result be applied before the placeholder is
        // checked.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.default_big_pic, shadowOf(view.getDrawable()).getCreatedFromResId());
        assertNull(view.getTag(R.id.img_tag));

        ImageView empty = new ImageView(ctx);
        // An empty url leaves the view with no drawable at all, yet request still calls back once,
        // so loaded grows to 1.
        ImageManager.render("", empty, 90, 90, 0, false, false, ImageManager.TYPE_DEFAULT_IMAGE);
        ImageManager.request("", callback, 90, 90, 0, false, false, ImageManager.TYPE_NONE);
        ShadowLooper.idleMainLooper();
        assertNull(empty.getDrawable());
        assertEquals(1, loaded.size());
    }

    /** Requests url at side x side and waits for the callback. */
    private Image request(String url, int side, boolean needScale) {
        final int before = loaded.size();
        ImageManager.request(url, callback, side, side, 0, false, needScale, ImageManager.TYPE_NONE);
        waitFor(() -> loaded.size() > before);
        return loaded.get(before);
    }

    static void waitFor(BooleanSupplier done) {
        // 10000000000 ns is a 10 s budget on System.nanoTime; an interrupt stops waiting early and
        // also ends in the failure.
        for (long end = System.nanoTime() + 10000000000L; System.nanoTime() < end; ) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        fail("timed out");
    }

    private static void assertBitmap(int side, ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(side, bitmap.getWidth());
        assertEquals(side, bitmap.getHeight());
    }

    /**
     * Counts only exact "GET path" entries, so other methods, or paths with anything appended, are
     * not counted.
     */
    private static int requestsOf(String path) {
        int n = 0;
        for (String r : StubServer.requests()) {
            n += r.equals("GET " + path) ? 1 : 0;
        }
        return n;
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    private static File file(String name) {
        return ctx.getFileStreamPath(name);
    }

    /**
     * openFileOutput creates each empty file in the same private folder that file() reads, where
     * the cache clean is watched.
     */
    private static void writeFiles(String... names) throws Exception {
        for (String name : names) {
            ctx.openFileOutput(name, Context.MODE_PRIVATE).close();
        }
    }

    @Test
    public void twoViewsRenderTheSameUrlBeforeItLoads() {
        String url = Catalogue.get().albums().get(1).picBig;
        ImageView first = new ImageView(ctx);
        ImageView second = new ImageView(ctx);
        // Both renders are issued before the first load completes, and each view must still end
        // with the picture at the scaled 120.
        ImageManager.render(url, first, 120, 120, 0, false, true, ImageManager.TYPE_DEFAULT_IMAGE);
        ImageManager.render(url, second, 120, 120, 0, false, true, ImageManager.TYPE_DEFAULT_IMAGE);
        waitFor(() -> first.getTag(R.id.img_tag) != null && second.getTag(R.id.img_tag) != null);
        assertBitmap(120, first);
        assertBitmap(120, second);
    }
}

/*
 * Runs each catalogue job of the managers that OnlineManagerEngine hands out against StubServer
 * and compares the parsed results with the Catalogue's data. The jobs are run first synchronously
 * and then through listener callbacks, and a last group checks rules such as page-size clamping,
 * caching, empty input, error replies and failed downloads. setUp starts StubServer and takes the
 * engine for the Robolectric application before every test, so all tests here work on the engine
 * returned by getInstance. Requests are observed by clearing StubServer's log, running a job and
 * filtering the log by endpoint. Async results are caught by a proxy listener that records each
 * callback's argument, and await pumps the main looper until that callback has been recorded.
 */
package com.ixderex.mp3.android.onlinedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixderex.mp3.android.onlinedata.json.parser.SearchResultDataParser;
import com.ixderex.mp3.android.onlinedata.xml.type.AlbumListData;
import com.ixderex.mp3.android.onlinedata.xml.type.AlbumListItemData;
import com.ixderex.mp3.android.onlinedata.xml.type.HDSongListData;
import com.ixderex.mp3.android.onlinedata.xml.type.HotArtistAlbumListData;
import com.ixderex.mp3.android.onlinedata.xml.type.HotArtistListData;
import com.ixderex.mp3.android.onlinedata.xml.type.OfficialDiyListItemData;
import com.ixderex.mp3.android.onlinedata.xml.type.RadioArtistChannelData;
import com.ixderex.mp3.android.onlinedata.xml.type.RadioPublicChannelData;
import com.ixderex.mp3.android.onlinedata.xml.type.SearchResultData;
import com.ixderex.mp3.android.onlinedata.xml.type.SingerDetails;
import com.ixderex.mp3.android.onlinedata.xml.type.SongDetail;
import com.ixderex.mp3.android.onlinedata.xml.type.TopListSongsData;
import com.ixderex.mp3.android.utils.EnvironmentUtilities;
import com.ixderex.mp3.android.utils.MusicUtils;
import com.ixderex.mp3.android.utils.NowPlaylistSingleton;
import com.ixderex.mp3.android.utils.object.BaiduMp3MusicFile;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stub.Catalogue;
import stub.Catalogue.Song;
import stub.StubServer;

/**
 * The catalogue jobs through OnlineManagerEngine's managers, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineCatalogueTest {

    /**
     * Prefix of every recorded request line to the music REST API. requests() appends an endpoint
     * to it and keeps only the lines that start with the result, so an empty endpoint keeps every
     * API request and drops the statistics requests.
     */
    private static final String API = "GET openapi.baidu.com/rest/2.0/music/";

    /**
     * Source of every expected value. The assertions assume the server replies from this same
     * data, so titles, ids and orders are taken from it rather than written out.
     */
    private final Catalogue c = Catalogue.get();
    private Context ctx;
    private OnlineManagerEngine engine;

    @Before
    public void setUp() {
        // Called before every test, so each manager call below has a server to reach.
        StubServer.start();
        ctx = RuntimeEnvironment.getApplication();
        engine = OnlineManagerEngine.getInstance(ctx);
    }

    // ---- helpers

    private static <T, R> List<R> map(List<T> items, Function<T, R> f) {
        List<R> list = new ArrayList<R>();
        for (T t : items) {
            list.add(f.apply(t));
        }
        return list;
    }

    /**
     * Parsed items carry mSongId as text, so catalogue ids are turned into strings before
     * comparing; id 1001 becomes "1001".
     */
    private List<String> ids(List<Song> songs) {
        return map(songs, s -> s.id + "");
    }

    /**
     * Keeps catalogue order, which is the order the search and HD lists are expected to come back
     * in.
     */
    private List<Song> songs(Predicate<Song> keep) {
        List<Song> list = new ArrayList<Song>();
        for (Song s : c.songs()) {
            if (keep.test(s)) {
                list.add(s);
            }
        }
        return list;
    }

    /** The requests to the API endpoint that the job makes. */
    private static List<String> requests(String endpoint, Runnable job) {
        // Clearing first means only requests made while the job runs are counted. The log is read
        // right after the job returns, so a request started on another thread counts only if it
        // arrived by then.
        StubServer.clearRequests();
        job.run();
        List<String> list = new ArrayList<String>();
        for (String r : StubServer.requests()) {
            if (r.startsWith(API + endpoint)) {
                list.add(r);
            }
        }
        return list;
    }

    /**
     * The cache test relies on this count: a result of 1 for two identical calls means the second
     * call did not reach the API.
     */
    private static int fetches(String endpoint, Runnable job) {
        return requests(endpoint, job).size();
    }

    /** Where the lyric manager keeps the song's lyric; removed first. */
    private static String lyricFile(Song s) {
        // The path is built with the same lyric-name rule as the lyric manager, so the returned
        // absolute path is exactly what a successful lyric call is expected to return.
        File file = new File(EnvironmentUtilities.getTingLyricPath(), MusicUtils.buildLyricName(s.title, s.author)
                + ".lrc");
        // Deleting the file first means any file found afterwards was written by the call under
        // test.
        file.delete();
        return file.getAbsolutePath();
    }

    /** A listener of the given interface that records each callback's argument by its name. */
    private static <L> L listener(Class<L> type, Map<String, Object> got) {
        // One handler answers every method of the interface. It stores a[0] under the method name
        // and returns null, so the recorded callbacks must take at least one argument. A later
        // call of the same callback overwrites the earlier value.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
            got.put(m.getName(), a[0]);
            return null;
        }));
    }

    private static Object await(Map<String, Object> got, String callback) throws InterruptedException {
        // The loop runs at most 1000 rounds of 10 ms, about ten seconds, before the assertion
        // fails. It tests containsKey rather than the value because a callback may deliver null,
        // as emptyQueryOrIdGivesNullWithoutARequest expects.
        for (int i = 0; i < 1000 && !got.containsKey(callback); i++) {
            // The managers deliver callbacks on the main looper, which runs posted tasks here only
            // when idled, so the callbacks arrive on this test thread.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(callback + " was called", got.containsKey(callback));
        return got.get(callback);
    }

    // ---- one test a job (sync)

    @Test
    public void searchSongGivesSingerAndAlbumOnPageOneOnly() {
        OnlineSearchDataManager search = engine.getOnlineSearchDataManager(ctx);
        List<Song> hits = songs(s -> s.title.contains("Paper") || s.author.contains("Paper"));
        // The padded query must find the same songs as "Paper", so the manager is expected to trim
        // the text before searching.
        SearchResultData first = search.searchSongSync(" Paper ", 1, 10);
        // the <em> marks of the reply are gone
        assertEquals(map(hits, s -> s.id + " " + s.title), map(first.mItems, s -> s.mSongId + " " + s.mTitle));
        // The total is kept as text, so the expected size is turned into a string.
        assertEquals(hits.size() + "", first.mTotalCount);
        assertEquals("The Paper Boats", first.mArtistInfo.mName);
        assertEquals("Paper Sky", first.mAlbumInfo.mTitle);

        // Page 2 with a page size of 1 skips one hit, so it must hold only the second hit. On that
        // page the artist and album blocks must be absent.
        SearchResultData second = search.searchSongSync("Paper", 2, 1);
        assertEquals(Arrays.asList(hits.get(1).id + ""), map(second.mItems, s -> s.mSongId));
        assertNull(second.mArtistInfo);
        assertNull(second.mAlbumInfo);
    }

    @Test
    public void searchSuggestion() {
        assertEquals(Arrays.asList("林小雨", "小雨", "雨后"),
                engine.getOnlineSearchDataManager(ctx).getSearchSuggestionSync("雨"));
    }

    @Test
    public void searchLyricPrefixesARelativeLink() {
        OnlineSearchDataManager search = engine.getOnlineSearchDataManager(ctx);
        Song relative = c.song(1007);
        Song absolute = c.song(1001);
        // Song 1007's lrclink is relative in the catalogue, so the sync search must return it with
        // Catalogue.FILES in front. Song 1001's link is already absolute and must come back
        // unchanged.
        assertEquals(Catalogue.FILES + relative.lrclink, search.searchLyricSync(relative.title, relative.author));
        assertEquals(absolute.lrclink, search.searchLyricSync(absolute.title, absolute.author));
    }

    @Test
    public void searchSingerPhoto() {
        // The photo is looked up by singer name alone; the expected value is the big avatar of the
        // catalogue singer with id "14".
        assertEquals(c.singer("14").avatarBig,
                engine.getOnlineSearchDataManager(ctx).searchSingerPhotoSync("Max Stone"));
    }

    @Test
    public void searchAlbumPicture() {
        // The album picture is found by album title plus singer name, and the expected value is
        // album 305's big picture.
        assertEquals(c.album("305").picBig,
                engine.getOnlineSearchDataManager(ctx).searchAlbumPictureSync("Stone Road", "Max Stone"));
    }

    @Test
    public void songDetailWithFileLinks() {
        Song s = c.song(1003);
        // The song detail is fetched by numeric id, and five fields of the reply are checked
        // against the catalogue song.
        SongDetail d = engine.getOnlineSongDetailsDataManager(ctx).getSongDetailSync(s.id);
        assertEquals(Arrays.asList(s.id + "", s.title, s.author, s.album, s.lrclink),
                Arrays.asList(d.mSongId, d.mTitle, d.mAuthor, d.mAlbumTitle, d.mLrcLink));
        // Each file link is reduced to "bitrate link", so the items must come in the order 128
        // then 320, each with the link the catalogue gives for that bitrate.
        assertEquals(Arrays.asList("128 " + s.fileLink("128"), "320 " + s.fileLink("320")),
                map(d.getItems(), u -> u.mFileBitrate + " " + u.mFileLink));
    }

    @Test
    public void hotSingers() {
        HotArtistListData list = engine.getOnlineSingerDataManager(ctx).getHotSingerListSync(ctx, 1, 10);
        assertEquals(map(c.singers(), s -> s.name), map(list.getItems(), s -> s.mName));
        // The total is the whole hot-singer count, not the size of the page asked for.
        assertEquals(c.singers().size(), list.getTotalCount());
    }

    @Test
    public void singerAlbums() {
        // The catalogue keys singers by a string id while the manager takes a number; both refer
        // to singer 11.
        Catalogue.Singer lena = c.singer("11");
        assertEquals(map(lena.albums, a -> a.title), map(engine.getOnlineSingerDataManager(ctx)
                .getSingerAlbumListSync(ctx, 11, 1, 10).getItems(), a -> a.mTitle));
    }

    @Test
    public void singerSongs() {
        Catalogue.Singer lena = c.singer("2101");
        assertEquals(ids(lena.songs), map(engine.getOnlineSingerDataManager(ctx)
                .getSingerSongListSync(ctx, 2101, 1, 10).getItems(), s -> s.mSongId));
    }

    @Test
    public void singerDetails() {
        Catalogue.Singer rain = c.singer("2102");
        SingerDetails d = engine.getOnlineSingerDataManager(ctx).getSingerDetailsSync(ctx, 2102);
        // mSongsTotal is text, so the song count is compared as a string.
        assertEquals(Arrays.asList(rain.name, rain.intro, rain.songs.size() + ""),
                Arrays.asList(d.mName, d.mIntro, d.mSongsTotal));
    }

    @Test
    public void topListByCode() {
        TopListSongsData list = engine.getOnlineTopListDataManager(ctx)
                .getTopListSync(ctx, OnlineTopListDataManager.EXTRA_TYPE_HOT_SONGS, 1, 10);
        assertEquals(ids(c.topLists().get(1).songs), map(list.getItems(), s -> s.mSongId));
    }

    @Test
    public void topListDescriptions() {
        // Each description is flattened to "type name desc". The reply must cover every catalogue
        // top list in catalogue order, with mType equal to the list id.
        assertEquals(map(c.topLists(), t -> t.id + " " + t.name + " " + t.desc), map(engine
                .getOnlineTopListDataManager(ctx).getTopListDescSync(ctx).getItems(),
                d -> d.mType + " " + d.mName + " " + d.mDesc));
    }

    @Test
    public void newSongs() {
        assertEquals(ids(c.newSongs()), map(engine.getOnlineCustomDataManager(ctx)
                .getNewSongExpressListSync(ctx, 10).getItems(), s -> s.mSongId));
    }

    @Test
    public void newAlbums() {
        // Album ids are strings on both sides, so they are compared without conversion.
        assertEquals(map(c.newAlbums(), a -> a.id), map(engine.getOnlineCustomDataManager(ctx)
                .getNewAlbumListSync(ctx, 10).getItems(), a -> a.mAlbumId));
    }

    @Test
    public void recommendedAlbums() {
        // Recommended albums are the catalogue's DIY lists, identified in the reply by mCode.
        assertEquals(map(c.diyLists(), d -> d.id), map(engine.getOnlineCustomDataManager(ctx)
                .getRecommendAlbumListSync(ctx, 1, 10).getItems(), d -> d.mCode));
    }

    @Test
    public void songsOfARecommendedAlbum() {
        Catalogue.SongList trip = c.diyLists().get(1);
        // The DIY list is asked for by its string id, and its songs must come back in catalogue
        // order.
        assertEquals(ids(trip.songs), map(engine.getOnlineCustomDataManager(ctx)
                .getRecommendAlbumSongListSync(ctx, trip.id).getItems(), s -> s.mSongId));
    }

    @Test
    public void radioCatalogue() {
        // Each category is flattened to its title followed by the list's toString, with public
        // channel names first and artist names after. A category "T" with channel "a" and artist
        // "b" gives "T[a, b]", the same shape built from the parsed reply.
        List<String> expected = new ArrayList<String>();
        for (Catalogue.RadioCategory r : c.radio()) {
            List<String> names = map(r.channels, ch -> ch.name);
            names.addAll(map(r.artists, a -> a.name));
            expected.add(r.title + names);
        }
        assertEquals(expected, map(engine.getOnlineRadioDataManager(ctx).getRadioListSync().getItems(),
                r -> r.mTitle + map(r.getItems(), ch -> ch.mName)));
    }

    @Test
    public void publicChannelSongs() {
        Catalogue.SongList ch = c.radio().get(0).channels.get(0);
        // The arguments after the channel id are the count 2 and then page 1. The reply must
        // therefore be the channel's first two songs.
        assertEquals(ids(ch.songs.subList(0, 2)), map(engine.getOnlineRadioDataManager(ctx)
                .getPublicChannelListSync(Long.parseLong(ch.id), 2, 1).getItems(), s -> s.mSongId));
    }

    @Test
    public void artistChannelSongs() {
        // Singer 13's artist channel, with count 10 and page 1, must list all of that singer's
        // songs in order.
        assertEquals(ids(c.singer("13").songs), map(engine.getOnlineRadioDataManager(ctx)
                .getArtistChannelListSync(13, 10, 1).getItems(), s -> s.mSongId));
    }

    @Test
    public void hdSongs() {
        // The HD list must hold exactly the catalogue songs flagged hd, in catalogue order,
        // compared by song_id.
        assertEquals(ids(songs(s -> s.hd)), map(engine.getOnlineHighQualityManager(ctx).getHDSongListSync()
                .getItems(), s -> s.song_id));
    }

    @Test
    public void albumList() {
        AlbumListData list = engine.getOnlineAlbumDataManager(ctx).getAlbumListSync(ctx, 1, 10);
        // Only albums flagged recommend are expected, and the total must count just those rather
        // than every catalogue album.
        List<String> recommended = new ArrayList<String>();
        for (Catalogue.Album a : c.albums()) {
            if (a.recommend) {
                recommended.add(a.id);
            }
        }
        assertEquals(recommended, map(list.getItems(), a -> a.mAlbumId));
        assertEquals(recommended.size(), list.getTotalCount());
    }

    @Test
    public void songsOfAnAlbum() {
        Catalogue.Album rain = c.album("303");
        // The album is asked for by its string id. The reply carries the album's title, its songs
        // and their count together.
        AlbumListItemData album = engine.getOnlineAlbumDataManager(ctx).getAlbumSongListSync(ctx, rain.id);
        assertEquals(rain.title, album.mTitle);
        assertEquals(ids(rain.songs), map(album.mItems, s -> s.mSongId));
        assertEquals(rain.songs.size(), album.getTotalCount());
    }

    @Test
    public void lyricOfAPlaylistSongIsDownloadedAndLogged() throws Exception {
        Song s = c.song(1002);
        // The song is put into the now-playing list under id 60002, and getOnlineMusicLyricSync
        // finds it there by that id.
        BaiduMp3MusicFile song = playlistSong(60002, s);
        String path = lyricFile(s);
        // Cleared so the statistics poll below only sees requests made by this lyric call.
        StubServer.clearRequests();
        assertEquals(path, engine.getLyricManager(ctx).getOnlineMusicLyricSync(60002, true, true));
        // The written file must hold the lyric text exactly, read back as UTF-8.
        assertEquals(s.lyricText(), new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
        // the link came from the song detail and stays on the song
        assertEquals(s.lrclink, song.mLyricLink);
        boolean logged = false;
        // The lyric log arrives on another thread, so the log is polled for up to about five
        // seconds. It looks for a statistics request that names both the lrc action and the song
        // id 1002.
        for (int i = 0; i < 500 && !logged; i++) {
            Thread.sleep(10);
            for (String r : StubServer.requests()) {
                logged |= r.startsWith("GET stats.example/v.gif") && r.contains("lrc") && r.contains("1002");
            }
        }
        assertTrue("lyric log sent", logged);
    }

    private static BaiduMp3MusicFile playlistSong(long playlistId, Song s) {
        // Each call adds to the shared NowPlaylistSingleton list, and nothing in this class
        // removes entries. Songs added by earlier tests therefore stay in it for later ones.
        BaiduMp3MusicFile song = new BaiduMp3MusicFile();
        song.mIdInMusicInfo = playlistId;
        song.mSongId = s.id;
        song.mTrackName = s.title;
        song.mArtistName = s.author;
        song.mAlbumName = s.album;
        NowPlaylistSingleton.getInstance().getBaiduMp3MusicFiles().add(song);
        return song;
    }

    // ---- one async test a manager, through its listener on the main looper

    @Test
    public void searchAsync() throws Exception {
        Map<String, Object> got = new HashMap<String, Object>();
        OnlineSearchDataManager.OnlineSearchDataResultListener l =
                listener(OnlineSearchDataManager.OnlineSearchDataResultListener.class, got);
        OnlineSearchDataManager search = engine.getOnlineSearchDataManager(ctx);
        // The padded query must still find song 1009 first, so the async path trims as well.
        search.searchSongAsync(" Dust ", 1, 10, l);
        assertEquals("1009", ((SearchResultData) await(got, "onSearchSongComplete")).mItems.get(0).mSongId);
        // The same listener is reused, because each callback is stored under its own name and the
        // earlier result stays in the map.
        search.searchLyricAsync("Dust", "Max Stone", l);
        // the async lyric search does not prefix the link
        assertEquals(c.song(1009).lrclink, await(got, "onSearchLyricComplete"));
    }

    @Test
    public void songDetailAsync() throws Exception {
        Map<String, Object> got = new HashMap<String, Object>();
        engine.getOnlineSongDetailsDataManager(ctx).getSongDetailAsync(1004, listener(
                OnlineSongDetailsDataManager.OnlineSongDetailsDataResultListener.class, got));
        // Song 1004's title must come back through onGetSongDetailComplete.
        assertEquals("小雨", ((SongDetail) await(got, "onGetSongDetailComplete")).mTitle);
    }

    @Test
    public void singerAsync() throws Exception {
        Map<String, Object> got = new HashMap<String, Object>();
        engine.getOnlineSingerDataManager(ctx).getSingerAlbumListAsync(ctx, 12, 1, 10,
                listener(OnlineSingerDataManager.OnlineSingerDataResultListener.class, got));
        HotArtistAlbumListData list = (HotArtistAlbumListData) await(got, "onGetSingerAlbumListComplete");
        // Singer 12's albums must arrive through the callback in catalogue order, compared by
        // album id.
        assertEquals(map(c.singer("12").albums, a -> a.id), map(list.getItems(), a -> a.mAlbumId));
    }

    @Test
    public void topListAsyncIsStampedWithItsCode() throws Exception {
        Map<String, Object> got = new HashMap<String, Object>();
        engine.getOnlineTopListDataManager(ctx).getTopListAsync(ctx, OnlineTopListDataManager.EXTRA_TYPE_ROCK_SONGS,
                1, 10, listener(OnlineTopListDataManager.OnlineTopListDataResultListener.class, got));
        TopListSongsData list = (TopListSongsData) await(got, "onGetTopListComplete");
        // The async result must carry the requested code in mType. Its songs must match the
        // catalogue's third top list (index 2).
        assertEquals(OnlineTopListDataManager.EXTRA_TYPE_ROCK_SONGS, list.mType);
        assertEquals(ids(c.topLists().get(2).songs), map(list.getItems(), s -> s.mSongId));
    }

    @Test
    public void customAsync() throws Exception {
        Map<String, Object> got = new HashMap<String, Object>();
        engine.getOnlineCustomDataManager(ctx).getRecommendAlbumSongListAsync(ctx, "late-night",
                listener(OnlineCustomDataManager.OnlineCustomDataResultListener.class, got));
        OfficialDiyListItemData list = (OfficialDiyListItemData) await(got, "onGetRecommendAlbumSongListComplete");
        // "late-night" is expected to name the third DIY list, whose songs must come back in
        // order.
        assertEquals(ids(c.diyLists().get(2).songs), map(list.getItems(), s -> s.mSongId));
    }

    @Test
    public void albumAsyncReportsListAndSongs() throws Exception {
        Map<String, Object> got = new HashMap<String, Object>();
        OnlineAlbumDataManager albums = engine.getOnlineAlbumDataManager(ctx);
        OnlineAlbumDataManager.OnlineAlbumDataResultListener l =
                listener(OnlineAlbumDataManager.OnlineAlbumDataResultListener.class, got);
        // Page 2 with a page size of 1 must start with album 303. The arguments here are the page,
        // then the size, as in getAlbumListSync.
        albums.getAlbumListAsync(ctx, 2, 1, l);
        assertEquals("303", ((AlbumListData) await(got, "onGetAlbumListComplete")).getItems().get(0).mAlbumId);
        // The same listener gets the song list through a different callback name, so both results
        // stay readable.
        albums.getAlbumSongListAsync(ctx, "304", l);
        assertEquals(ids(c.album("304").songs),
                map(((AlbumListItemData) await(got, "onGetAlbumSongListComplete")).mItems, s -> s.mSongId));
    }

    @Test
    public void radioAsync() throws Exception {
        Map<String, Object> got = new HashMap<String, Object>();
        // Singer 14's artist channel is asked for with count 10 and page 1.
        engine.getOnlineRadioDataManager(ctx).getArtistChannelListAsync(14, 10, 1,
                listener(OnlineRadioDataManager.OnlineRadioDataResultListener.class, got));
        RadioArtistChannelData list = (RadioArtistChannelData) await(got, "onGetArtistChannelListComplete");
        assertEquals(ids(c.singer("14").songs), map(list.getItems(), s -> s.mSongId));
    }

    @Test
    public void hdSongsAsync() throws Exception {
        Map<String, Object> got = new HashMap<String, Object>();
        engine.getOnlineHighQualityManager(ctx).getHDSongListAsync(
                listener(OnlineHighQualityManager.HDSongsListListener.class, got));
        HDSongListData list = (HDSongListData) await(got, "onGetHDSongsListComplete");
        // The async HD list must match the sync one: the catalogue songs flagged hd, in order.
        assertEquals(ids(songs(s -> s.hd)), map(list.getItems(), s -> s.song_id));
    }

    // ---- rules

    @Test
    public void pageSizeIsClampedOnlyAtTheEnds() {
        OnlineCustomDataManager custom = engine.getOnlineCustomDataManager(ctx);
        // Each pair is the requested size and the page_size expected in the query: 0 becomes 10, 2
        // stays 2, and 250 is cut to 100. The regex needs & or the end after the number, so
        // page_size=100 cannot pass for 10.
        for (int[] sizes : new int[][] {{0, 10}, {2, 2}, {250, 100}}) {
            String request = requests("officialdiy/diylist", () -> custom.getRecommendAlbumListSync(ctx, 1, sizes[0]))
                    .get(0);
            assertTrue(request, request.matches(".*page_size=" + sizes[1] + "(&.*)?"));
        }
    }

    @Test
    public void cachesAreReadWrittenAndReleasedAsCommented() {
        OnlineSingerDataManager singers = engine.getOnlineSingerDataManager(ctx);
        OnlineAlbumDataManager albums = engine.getOnlineAlbumDataManager(ctx);
        OnlineCustomDataManager custom = engine.getOnlineCustomDataManager(ctx);
        OnlineTopListDataManager tops = engine.getOnlineTopListDataManager(ctx);
        // Released first so entries cached by earlier tests cannot hide the first fetch.
        singers.releaseCacheData();
        albums.releaseCacheData();
        tops.releaseCacheData();
        // cached by url until released
        Runnable hot = () -> singers.getHotSingerListSync(ctx, 1, 3);
        assertEquals(1, fetches("artist/artistlist", () -> { hot.run(); hot.run(); }));
        Runnable album = () -> albums.getAlbumSongListSync(ctx, "301");
        assertEquals(1, fetches("album/info", () -> { album.run(); album.run(); }));
        Runnable top = () -> tops.getTopListSync(ctx, "1", 1, 10);
        assertEquals(1, fetches("billboard/billlist", () -> { top.run(); top.run(); }));
        singers.releaseCacheData();
        albums.releaseCacheData();
        tops.releaseCacheData();
        // The empty endpoint counts every API request, so 3 means each of the three jobs fetched
        // again after the release.
        assertEquals(3, fetches("", () -> { hot.run(); album.run(); top.run(); }));
        // singer details are kept, new songs are written but never read, song details never kept
        assertEquals(1, fetches("artist/info", () -> {
            // Singer 2104 is used nowhere else in this class, so the first call here must fetch
            // and only the second may come from cache.
            singers.getSingerDetailsSync(ctx, 2104);
            singers.getSingerDetailsSync(ctx, 2104);
        }));
        assertEquals(2, fetches("plaza/newarrival", () -> {
            custom.getNewSongExpressListSync(ctx, 3);
            custom.getNewSongExpressListSync(ctx, 3);
        }));
        assertEquals(2, fetches("song/info", () -> {
            engine.getOnlineSongDetailsDataManager(ctx).getSongDetailSync(1001);
            engine.getOnlineSongDetailsDataManager(ctx).getSongDetailSync(1001);
        }));
    }

    @Test
    public void emptyQueryOrIdGivesNullWithoutARequest() throws Exception {
        OnlineSearchDataManager search = engine.getOnlineSearchDataManager(ctx);
        Map<String, Object> got = new HashMap<String, Object>();
        // The empty endpoint counts every API request, so none of these calls, the async search
        // included, may reach the API.
        assertEquals(0, fetches("", () -> {
            assertNull(search.searchSongSync("  ", 1, 10));
            assertNull(search.getSearchSuggestionSync(""));
            assertNull(search.searchLyricSync("Dust", ""));
            assertNull(search.searchSingerPhotoSync(""));
            assertNull(search.searchAlbumPictureSync("", "Max Stone"));
            assertNull(engine.getOnlineSongDetailsDataManager(ctx).getSongDetailSync(-1));
            assertNull(engine.getOnlineSingerDataManager(ctx).getSingerDetailsSync(ctx, -1));
            assertNull(engine.getOnlineTopListDataManager(ctx).getTopListSync(ctx, "", 1, 10));
            // lyric ids outside the online range, or not in the playlist, give ""
            assertEquals("", engine.getLyricManager(ctx).getOnlineMusicLyricSync(59999, true, true));
            assertEquals("", engine.getLyricManager(ctx).getMyfavMusicLyricSync(50404, true, true));
            // The async search is started inside the counted job so that any request it made would
            // be counted. Its callback is awaited after the count.
            search.searchSongAsync("   ", 1, 10,
                    listener(OnlineSearchDataManager.OnlineSearchDataResultListener.class, got));
        }));
        // The callback is expected with a null argument, which await accepts because it checks for
        // the key.
        assertNull(await(got, "onSearchSongComplete"));
    }

    @Test
    public void errorCodeRepliesAreKept() {
        // Id 999 is unknown, so the reply is parsed into an object that keeps the error code and
        // has no title.
        SongDetail none = engine.getOnlineSongDetailsDataManager(ctx).getSongDetailSync(999);
        assertEquals(22005, none.getErrorCode());
        assertNull(none.mTitle);
        RadioPublicChannelData channel = engine.getOnlineRadioDataManager(ctx).getPublicChannelListSync(999, 10, 1);
        // The channel reply keeps the same code twice, as text in mErrorCode and as a number from
        // getErrorCode.
        assertEquals("22005", channel.mErrorCode);
        assertEquals(22005, channel.getErrorCode());
    }

    @Test
    public void aLyricFileOnDiskIsUsedBeforeTheNetwork() {
        Song s = c.song(1005);
        playlistSong(50005, s);
        String path = lyricFile(s);
        LyricManager lyrics = engine.getLyricManager(ctx);
        // no download allowed: the link is found but no path comes back
        assertEquals("", lyrics.getMyfavMusicLyricSync(50005, false, true));
        // With download allowed, the same call writes the lyric to the path that lyricFile gave.
        assertEquals(path, lyrics.getMyfavMusicLyricSync(50005, true, true));
        // Once the file exists, a third call returns its path without any API request, not even
        // the lookup that found the link.
        assertEquals(0, fetches("", () -> assertEquals(path, lyrics.getMyfavMusicLyricSync(50005, true, true))));
    }

    @Test
    public void searchReplyWithAnEmptyArtistOrAlbumBlockKeepsTheRest() throws Exception {
        String songs = "{\"song_list\":[{\"song_id\":\"1001\"}],";
        // The parser is fed raw JSON directly. An empty array for artist and a null album each
        // leave only that block null, while the song list is still parsed.
        SearchResultData noArtist = new SearchResultDataParser(false)
                .parse(songs + "\"artist\":[],\"album\":{\"title\":\"Paper Sky\"}}");
        assertEquals("1001", noArtist.mItems.get(0).mSongId);
        assertNull(noArtist.mArtistInfo);
        assertEquals("Paper Sky", noArtist.mAlbumInfo.mTitle);
        SearchResultData noAlbum = new SearchResultDataParser(false)
                .parse(songs + "\"artist\":{\"name\":\"The Paper Boats\"},\"album\":null}");
        assertEquals("The Paper Boats", noAlbum.mArtistInfo.mName);
        assertNull(noAlbum.mAlbumInfo);
    }

    @Test
    public void cachedCountsOfSingerSongsAndRecommendedAlbums() {
        OnlineDataController odc = new OnlineDataController(ctx);
        Catalogue.Singer lena = c.singer("2101");
        // The count getters are expected to answer from what the list call before them stored.
        // Each list call therefore comes first, with page size 1, and the count must still be the
        // full total.
        odc.getHotArtistSongList(lena.tingUid, 1, 1);
        assertEquals(lena.songs.size(), odc.getHotArtistSongListCount(lena.tingUid));
        odc.getOfficialAlbumList(1, 1);
        assertEquals(c.diyLists().size(), odc.getOfficialAlbumListCount());
    }

    @Test
    public void lyricWithoutIdOrDetailLinkIsSearched() {
        // no id, and an id the song detail has no lyric link for
        for (long id : new long[] {0, 999}) {
            // Id 0 uses song 1003's title and author. Id 999 uses song 1004's, and in both cases
            // the lyric is expected to be found by that title and author.
            Song s = c.song(id == 0 ? 1003 : 1004);
            BaiduMp3MusicFile song = new BaiduMp3MusicFile();
            song.mSongId = id;
            song.mTrackName = s.title;
            song.mArtistName = s.author;
            String path = lyricFile(s);
            assertEquals(path, engine.getLyricManager(ctx).getMusicLyricSync(song, true, true));
        }
    }

    @Test
    public void aBrokenLyricDownloadLeavesNoFile() throws Exception {
        Song s = c.song(1006);
        String path = lyricFile(s);
        // A free local port with a backlog of 1 serves exactly one connection for this test.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("music.example"))) {
            // a reply that stops after half of its announced length
            new Thread(() -> {
                try (Socket socket = server.accept()) {
                    // The request is read once and ignored; only the reply matters.
                    socket.getInputStream().read(new byte[4096]);
                    OutputStream out = socket.getOutputStream();
                    // The reply announces 20 body bytes but sends only the 10 of "[00:01.00]". The
                    // socket is then closed by try-with-resources, so the body ends early.
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 20\r\n\r\n[00:01.00]".getBytes(StandardCharsets.UTF_8));
                    out.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
            BaiduMp3MusicFile song = new BaiduMp3MusicFile();
            song.mTrackName = s.title;
            song.mArtistName = s.author;
            // The song has no id and a direct link, so the lyric manager downloads from this
            // server.
            song.mLyricLink = "http://music.example:" + server.getLocalPort() + "/lrc/1006.lrc";
            assertEquals("", engine.getLyricManager(ctx).getMusicLyricSync(song, true, true));
        }
        assertFalse("no partial lyric", new File(path).exists());
    }

    @Test
    public void aFailedPictureDownloadLeavesNoFile() throws Exception {
        OnlineDataController odc = new OnlineDataController(ctx);
        String dir = EnvironmentUtilities.getImageMusicPath();
        // The picture file is deleted first so the path checked below can only come from this
        // download.
        new File(dir, "Blue Harbour.png").delete();
        // A link that does not exist must give null rather than a path.
        assertNull(odc.downloadAlbumImageFile(dir, "Blue Harbour", Catalogue.FILES + "/pic/none.png"));
        String path = odc.downloadAlbumImageFile(dir, "Blue Harbour", c.albums().get(0).picBig);
        // Bytes 1 to 3 of every PNG file are "PNG", so this checks that a real image was written.
        assertEquals("PNG", new String(Files.readAllBytes(new File(path).toPath()), 1, 3, StandardCharsets.US_ASCII));
    }
}

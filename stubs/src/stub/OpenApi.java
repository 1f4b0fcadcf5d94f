// Stand-in for the open music API (/rest/2.0/music/...): every answer is computed from the Catalogue.
package stub;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stub.Catalogue.Album;
import stub.Catalogue.RadioCategory;
import stub.Catalogue.Singer;
import stub.Catalogue.Song;
import stub.Catalogue.SongList;

/**
 * One method per endpoint. A reply carries {@code error_code} {@link #OK}; a missing or malformed
 * parameter gives {@code {"error_code":22001,"error_msg":…}}, an id the catalogue lacks
 * {@code {"error_code":22005,"error_msg":…}} (HTTP 200 both, as the parsers read them).
 */
final class OpenApi {

    static final String PREFIX = "/rest/2.0/music/";
    static final int OK = 22000, BAD_PARAM = 22001, NO_ITEM = 22005;

    private static final class Failure extends RuntimeException {
        final int code;

        Failure(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final Catalogue c = Catalogue.get();

    /** The reply to {@code endpoint} (the path after {@link #PREFIX}), or null for an unknown endpoint. */
    JSONObject answer(String endpoint, Map<String, String> p) throws JSONException {
        try {
            switch (endpoint) {
                case "search/common": return search(p);
                case "search/suggestion": return suggestion(p);
                case "search/lyrics": return lyrics(p);
                case "search/photo": return photo(p);
                case "song/info": return songInfo(p);
                case "artist/artistlist": return artistList(p);
                case "artist/albumlist": return artistAlbums(p);
                case "artist/songlist": return artistSongs(p);
                case "artist/info": return artistInfo(p);
                case "billboard/billlist": return billboard(p);
                case "plaza/columnDesc": return topListDesc();
                case "plaza/newarrival": return ok().put("song_list", songs(page(c.newSongs(), p)));
                case "plaza/recommendalbum": return newAlbums(p);
                case "album/albumlist": return albumList(p);
                case "album/info": return albumInfo(p);
                case "officialdiy/diylist": return diyList(p);
                case "officialdiy/songlist": return diySongs(p);
                case "radio/catalog": return radioCatalog();
                case "radio/songlist": return radioChannel(p);
                case "radio/artistsonglist": return radioArtist(p);
                case "hot/highsonglist": return hdSongs();
                default: return null;
            }
        } catch (Failure f) {
            return new JSONObject().put("error_code", f.code).put("error_msg", f.getMessage());
        }
    }

    private JSONObject search(Map<String, String> p) throws JSONException {
        String q = required(p, "query");
        List<Song> hits = filter(c.songs(), s -> matches(s.title, q) || matches(s.author, q));
        List<Song> page = page(hits, p);
        JSONArray list = array(page, s -> new JSONObject().put("song_id", s.id + "").put("title", em(s.title, q))
                .put("author", em(s.author, q)).put("album_id", s.albumItem.id).put("album_title", s.album)
                .put("lrclink", s.lrclink).put("copy_type", "1"));
        JSONObject o = ok().put("query", q).put("rs_words", "").put("song_list", list)
                .put("pages", pages(hits.size(), page.size()));
        if (number(p, "page_no", 1L) == 1) {
            for (Singer s : filter(c.singers(), s -> matches(s.name, q))) {
                o.put("artist", singer(new JSONObject(), s));
                break;
            }
            for (Album a : filter(c.albums(), a -> matches(a.title, q))) {
                o.put("album", album(a));
                break;
            }
        }
        return o;
    }

    private JSONObject suggestion(Map<String, String> p) throws JSONException {
        String q = required(p, "query");
        Set<String> words = new LinkedHashSet<>();
        for (Singer s : filter(c.singers(), s -> matches(s.name, q))) {
            words.add(s.name);
        }
        for (Song s : filter(c.songs(), s -> matches(s.title, q))) {
            words.add(s.title);
        }
        return ok().put("suggestion_list", new JSONArray(words));
    }

    /** query = title$$$singer */
    private JSONObject lyrics(Map<String, String> p) throws JSONException {
        String q = required(p, "query");
        String[] parts = q.split("\\$\\$\\$", 2);
        String singer = parts.length > 1 ? parts[1] : "";
        List<Song> hits = filter(c.songs(), s -> matches(s.title, parts[0]) && matches(s.author, singer));
        List<Song> page = page(hits, p);
        JSONArray list = array(page, s -> new JSONObject().put("song", s.title).put("singer", s.author)
                .put("lrclink", s.lrclink));
        return ok().put("query", q).put("pages", pages(hits.size(), page.size())).put("lrcys_list", list);
    }

    /** type 0: query = singer; type 1: query = album$$singer. */
    private JSONObject photo(Map<String, String> p) throws JSONException {
        String q = required(p, "query");
        String type = required(p, "type");
        JSONArray list;
        if (type.equals("0")) {
            list = array(filter(c.singers(), s -> matches(s.name, q)),
                    s -> picture(s.name, s.avatarBig, Catalogue.AVATAR_BIG));
        } else if (type.equals("1")) {
            String[] parts = q.split("\\$\\$", 2);
            String singer = parts.length > 1 ? parts[1] : "";
            list = array(filter(c.albums(), a -> matches(a.title, parts[0]) && matches(a.singer.name, singer)),
                    a -> picture(a.singer.name, a.picBig, Catalogue.ALBUM_BIG));
        } else {
            throw new Failure(BAD_PARAM, "bad type: " + type);
        }
        return ok().put("photolist", list);
    }

    private JSONObject songInfo(Map<String, String> p) throws JSONException {
        Song s = c.song(number(p, "songid", null));
        if (s == null) {
            throw new Failure(NO_ITEM, "no song " + p.get("songid"));
        }
        String size = s.data().length + "";
        JSONArray urls = new JSONArray().put(new JSONObject().put("file_bitrate", "128")
                .put("file_link", s.fileLink("128")).put("file_extension", "mp3").put("file_size", size)
                .put("is_udition_url", "1"));
        if (s.hd) {
            urls.put(new JSONObject().put("file_bitrate", "320").put("file_link", s.fileLink("320"))
                    .put("file_extension", "mp3").put("file_size", size).put("is_udition_url", "0"));
        }
        return ok().put("songinfo", song(s)).put("songurl", new JSONObject().put("url", urls));
    }

    private JSONObject artistList(Map<String, String> p) throws JSONException {
        return ok().put("nums", c.singers().size())
                .put("artist", array(page(c.singers(), p), s -> singer(new JSONObject(), s)));
    }

    private JSONObject artistAlbums(Map<String, String> p) throws JSONException {
        Singer s = singer(p, "artistid");
        return ok().put("albumnums", s.albums.size()).put("albumlist", albums(page(s.albums, p)));
    }

    private JSONObject artistSongs(Map<String, String> p) throws JSONException {
        Singer s = singer(p, "artistid");
        return ok().put("songnums", s.songs.size()).put("songlist", songs(page(s.songs, p)));
    }

    private JSONObject artistInfo(Map<String, String> p) throws JSONException {
        Singer s = singer(p, "artistid");
        return singer(ok(), s).put("intro", s.intro);
    }

    /** {"billboard<type>":{…, song_list:[…]}}; auto_id is the rank in the whole list. */
    private JSONObject billboard(Map<String, String> p) throws JSONException {
        SongList t = item(c.topLists(), required(p, "type"));
        JSONArray list = array(page(t.songs, p), s -> song(s).put("auto_id", (t.songs.indexOf(s) + 1) + "")
                .put("update_date", t.date).put("artist_name", s.author).put("song_title", s.title)
                .put("is_new", c.newSongs().contains(s) ? "1" : "0").put("rank_change", "0"));
        return ok().put("billboard" + t.id, topList(t).put("song_list", list));
    }

    private JSONObject topListDesc() throws JSONException {
        return ok().put("desc", array(c.topLists(), OpenApi::topList));
    }

    private JSONObject newAlbums(Map<String, String> p) throws JSONException {
        JSONObject albumList = new JSONObject().put("total", c.newAlbums().size())
                .put("list", albums(page(c.newAlbums(), p)));
        return ok().put("plaze_album_list", new JSONObject().put("RM", new JSONObject().put("album_list", albumList)));
    }

    /** is_recommend=1: the recommended albums only. */
    private JSONObject albumList(Map<String, String> p) throws JSONException {
        List<Album> all = "1".equals(p.get("is_recommend")) ? filter(c.albums(), a -> a.recommend) : c.albums();
        return ok().put("nums", all.size()).put("albumList", albums(page(all, p)));
    }

    private JSONObject albumInfo(Map<String, String> p) throws JSONException {
        Album a = c.album(required(p, "albumid"));
        if (a == null) {
            throw new Failure(NO_ITEM, "no album " + p.get("albumid"));
        }
        return ok().put("albumInfo", album(a)).put("songlist", songs(a.songs));
    }

    private JSONObject diyList(Map<String, String> p) throws JSONException {
        return ok().put("total", c.diyLists().size())
                .put("albumList", array(page(c.diyLists(), p), d -> diy(new JSONObject(), d)));
    }

    private JSONObject diySongs(Map<String, String> p) throws JSONException {
        SongList d = item(c.diyLists(), required(p, "code"));
        return diy(ok(), d).put("list", songs(d.songs));
    }

    private JSONObject radioCatalog() throws JSONException {
        JSONArray catalog = new JSONArray();
        for (RadioCategory r : c.radio()) {
            JSONArray channels = new JSONArray();
            for (SongList ch : r.channels) {
                channels.put(new JSONObject().put("name", ch.name).put("channelid", ch.id).put("thumb", ch.pic)
                        .put("artistid", "").put("avatar", ""));
            }
            for (Singer s : r.artists) {
                channels.put(new JSONObject().put("name", s.name).put("channelid", "").put("thumb", "")
                        .put("artistid", s.artistId).put("avatar", s.avatarSmall));
            }
            catalog.put(new JSONObject().put("title", r.title).put("cid", r.cid).put("channellist", channels));
        }
        return ok().put("catalog", catalog);
    }

    private JSONObject radioChannel(Map<String, String> p) throws JSONException {
        String id = required(p, "channelid");
        List<SongList> channels = new ArrayList<>();
        for (RadioCategory r : c.radio()) {
            channels.addAll(r.channels);
        }
        SongList ch = item(channels, id);
        return ok().put("channelinfo", new JSONObject().put("channel", ch.name).put("channelid", ch.id)
                .put("songlist", radioSongs(page(ch.songs, p))));
    }

    private JSONObject radioArtist(Map<String, String> p) throws JSONException {
        Singer s = singer(p, "artist_id");
        return ok().put("result", new JSONObject().put("channel", s.name).put("artistid", s.artistId)
                .put("avatar", s.avatarMiddle).put("count", s.songs.size())
                .put("songlist", radioSongs(page(s.songs, p))));
    }

    private JSONObject hdSongs() throws JSONException {
        return ok().put("result", array(filter(c.songs(), s -> s.hd), s -> new JSONObject()
                .put("song_id", s.id + "").put("title", s.title).put("artist_id", s.singer.artistId)
                .put("author", s.author).put("album_id", s.albumItem.id).put("album_title", s.album)));
    }

    // ---- items

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("error_code", OK);
    }

    /** The song keys the song lists, song/info and the recommended lists read. */
    private static JSONObject song(Song s) throws JSONException {
        return new JSONObject().put("song_id", s.id + "").put("title", s.title).put("author", s.author)
                .put("ting_uid", s.singer.tingUid).put("artist_id", s.singer.artistId)
                .put("album_id", s.albumItem.id).put("album_title", s.album)
                .put("album_no", (s.albumItem.songs.indexOf(s) + 1) + "").put("pic_small", s.albumItem.picSmall)
                .put("pic_big", s.albumItem.picBig).put("lrclink", s.lrclink).put("copy_type", "1")
                .put("publishtime", s.albumItem.publishTime).put("file_duration", s.duration + "")
                .put("versions", s.version).put("area", s.singer.area);
    }

    private interface Item<T> {
        JSONObject json(T t) throws JSONException;
    }

    private static <T> JSONArray array(List<T> items, Item<T> item) throws JSONException {
        JSONArray list = new JSONArray();
        for (T t : items) {
            list.put(item.json(t));
        }
        return list;
    }

    private static JSONArray songs(List<Song> songs) throws JSONException {
        return array(songs, OpenApi::song);
    }

    private static JSONArray radioSongs(List<Song> songs) throws JSONException {
        return array(songs, s -> new JSONObject().put("songid", s.id + "").put("title", s.title)
                .put("artist", s.author).put("thumb", s.albumItem.picSmall).put("copy_type", "1"));
    }

    private static JSONObject singer(JSONObject o, Singer s) throws JSONException {
        return o.put("artist_id", s.artistId).put("ting_uid", s.tingUid).put("name", s.name).put("area", s.area)
                .put("company", s.company).put("albums_total", s.albums.size() + "")
                .put("songs_total", s.songs.size() + "").put("avatar_big", s.avatarBig)
                .put("avatar_middle", s.avatarMiddle).put("avatar_small", s.avatarSmall)
                .put("avatar_mini", s.avatarMini);
    }

    private static JSONObject album(Album a) throws JSONException {
        return new JSONObject().put("album_id", a.id).put("title", a.title).put("author", a.singer.name)
                .put("artist_id", a.singer.artistId).put("artist_ting_uid", a.singer.tingUid)
                .put("songs_total", a.songs.size() + "").put("publishtime", a.publishTime)
                .put("pic_small", a.picSmall).put("pic_big", a.picBig).put("info", a.info)
                .put("publishcompany", a.singer.company);
    }

    private static JSONArray albums(List<Album> albums) throws JSONException {
        return array(albums, OpenApi::album);
    }

    private static JSONObject topList(SongList t) throws JSONException {
        return new JSONObject().put("type", t.id).put("name", t.name).put("desc", t.desc).put("pic", t.pic)
                .put("update_date", t.date).put("songs_total", t.songs.size() + "");
    }

    private static JSONObject diy(JSONObject o, SongList d) throws JSONException {
        return o.put("createTime", d.date).put("name", d.name).put("pic", d.pic).put("code", d.id)
                .put("desc", d.desc);
    }

    private static JSONObject picture(String author, String link, int size) throws JSONException {
        return new JSONObject().put("author", author).put("pic", link).put("sizew", size + "")
                .put("sizeh", size + "");
    }

    private static JSONObject pages(int total, int onPage) throws JSONException {
        return new JSONObject().put("total", total + "").put("rn_num", onPage + "");
    }

    // ---- parameters and matching

    private static String required(Map<String, String> p, String name) {
        String v = p.get(name);
        if (v == null || v.trim().isEmpty()) {
            throw new Failure(BAD_PARAM, "missing " + name);
        }
        return v.trim();
    }

    /** The parameter as a number; {@code absent} when it is missing, or a failure if that is null. */
    private static long number(Map<String, String> p, String name, Long absent) {
        if (p.get(name) == null && absent != null) {
            return absent;
        }
        try {
            return Long.parseLong(required(p, name));
        } catch (NumberFormatException e) {
            throw new Failure(BAD_PARAM, "bad " + name + ": " + p.get(name));
        }
    }

    /** page_no (from 1, default 1) of page_size items (default 10). */
    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        long no = number(p, "page_no", 1L);
        long size = number(p, "page_size", 10L);
        if (no < 1 || size < 1) {
            throw new Failure(BAD_PARAM, "bad page " + no + " / " + size);
        }
        int from = (int) Math.min(all.size(), (no - 1) * size);
        return all.subList(from, (int) Math.min(all.size(), from + size));
    }

    private Singer singer(Map<String, String> p, String name) {
        Singer s = c.singer(required(p, name));
        if (s == null) {
            throw new Failure(NO_ITEM, "no singer " + p.get(name));
        }
        return s;
    }

    private static SongList item(List<SongList> lists, String id) {
        for (SongList l : lists) {
            if (l.id.equals(id)) {
                return l;
            }
        }
        throw new Failure(NO_ITEM, "no list " + id);
    }

    private static <T> List<T> filter(List<T> all, Predicate<T> keep) {
        List<T> list = new ArrayList<>();
        for (T t : all) {
            if (keep.test(t)) {
                list.add(t);
            }
        }
        return list;
    }

    /** Case-blind containment; an empty query part matches everything. */
    private static boolean matches(String text, String q) {
        return text.toLowerCase(Locale.ROOT).contains(q.trim().toLowerCase(Locale.ROOT));
    }

    /** Marks the first match as the search does: "<em>Harbour</em> Lights". */
    private static String em(String text, String q) {
        int at = text.toLowerCase(Locale.ROOT).indexOf(q.toLowerCase(Locale.ROOT));
        if (at < 0) {
            return text;
        }
        return text.substring(0, at) + "<em>" + text.substring(at, at + q.length()) + "</em>"
                + text.substring(at + q.length());
    }
}

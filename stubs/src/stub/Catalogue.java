// Stand-in data: the music catalogue of the stand-in server, read from stubs/catalogue.json, with its song files, lyrics and pictures.
package stub;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The catalogue: singers, their albums and songs, top lists, recommended lists, radio channels.
 * Files the answers link to live on {@link #FILES}: {@code /song/<id>_<bitrate>.mp3} (128 for every
 * song, 320 too for HD songs, both the bytes of {@link Song#audio()}), {@code /lrc/<id>.lrc} and
 * {@code /pic/<name>_<size>.png} (square pictures, one size per kind, see the constants).
 */
public final class Catalogue {

    public static final String FILES = "http://music.example";
    public static final int AVATAR_MINI = 48, AVATAR_SMALL = 64, AVATAR_MIDDLE = 120, AVATAR_BIG = 240;
    public static final int ALBUM_SMALL = 90, ALBUM_BIG = 150, CHANNEL_THUMB = 60, TOPLIST_PIC = 80, DIY_PIC = 100;
    /** Song files are as long as a 128 kbit/s file of the song's duration: 16000 bytes a second. */
    public static final int BYTES_PER_SECOND = 16000;

    public static final class Singer {
        public final String artistId, tingUid, name, area, company, intro;
        public final String avatarMini, avatarSmall, avatarMiddle, avatarBig;
        public final List<Album> albums = new ArrayList<>();
        public final List<Song> songs = new ArrayList<>();

        Singer(JSONObject o, Catalogue c) {
            artistId = o.optString("artist_id");
            tingUid = o.optString("ting_uid");
            name = o.optString("name");
            area = o.optString("area");
            company = o.optString("company");
            intro = o.optString("intro");
            avatarMini = c.pictureLink("artist" + artistId, AVATAR_MINI);
            avatarSmall = c.pictureLink("artist" + artistId, AVATAR_SMALL);
            avatarMiddle = c.pictureLink("artist" + artistId, AVATAR_MIDDLE);
            avatarBig = c.pictureLink("artist" + artistId, AVATAR_BIG);
        }
    }

    public static final class Album {
        public final String id, title, publishTime, info;
        public final boolean recommend;
        public final Singer singer;
        public final String picSmall, picBig;
        public final List<Song> songs = new ArrayList<>();

        Album(JSONObject o, Catalogue c) {
            id = o.optString("album_id");
            title = o.optString("title");
            publishTime = o.optString("publishtime");
            info = o.optString("info");
            recommend = o.optBoolean("recommend");
            singer = c.singer(o.optString("artist_id"));
            singer.albums.add(this);
            picSmall = c.pictureLink("album" + id, ALBUM_SMALL);
            picBig = c.pictureLink("album" + id, ALBUM_BIG);
        }
    }

    public static final class Song {
        public final long id;
        public final String title, author, album, version, lrclink;
        public final Album albumItem;
        public final Singer singer;
        public final boolean hd;
        /** Seconds. */
        public final int duration;
        final List<String> lyric = new ArrayList<>();
        private byte[] audio;

        Song(JSONObject o, Catalogue c) throws JSONException {
            id = Long.parseLong(o.optString("song_id"));
            title = o.optString("title");
            albumItem = c.album(o.optString("album_id"));
            singer = albumItem.singer;
            author = singer.name;
            album = albumItem.title;
            version = o.optString("version");
            lrclink = o.optString("lrclink");
            hd = o.optBoolean("hd");
            duration = o.optInt("duration");
            JSONArray lines = o.getJSONArray("lyric");
            for (int i = 0; i < lines.length(); i++) {
                lyric.add(lines.getString(i));
            }
            albumItem.songs.add(this);
            singer.songs.add(this);
        }

        /** The song file's bytes as served: deterministic bytes, seeded by the id. */
        public byte[] audio() {
            return data().clone();
        }

        synchronized byte[] data() {
            if (audio == null) {
                audio = new byte[duration * BYTES_PER_SECOND];
                new Random(id).nextBytes(audio);
            }
            return audio;
        }

        /** The file link for a bitrate ("128", or "320" for an HD song). */
        public String fileLink(String bitrate) {
            return FILES + "/song/" + id + "_" + bitrate + ".mp3";
        }

        /** The .lrc file the lrclink names. */
        public String lyricText() {
            return "[ti:" + title + "]\n[ar:" + author + "]\n[al:" + album + "]\n" + String.join("\n", lyric) + "\n";
        }
    }

    /** A top list (id = type), a recommended list (id = code) or a radio channel (id = channel id). */
    public static final class SongList {
        public final String id, name, desc, date, pic;
        public final List<Song> songs = new ArrayList<>();

        SongList(JSONObject o, String idKey, String descKey, String dateKey, String picName, int picSize,
                Catalogue c) throws JSONException {
            id = o.optString(idKey);
            name = o.optString("name");
            desc = o.optString(descKey);
            date = o.optString(dateKey);
            pic = c.pictureLink(picName + id, picSize);
            songs.addAll(c.songs(o.getJSONArray("songs")));
        }
    }

    /** A radio catalogue entry: public channels or artist channels (one per singer). */
    public static final class RadioCategory {
        public final String cid, title;
        public final List<SongList> channels = new ArrayList<>();
        public final List<Singer> artists = new ArrayList<>();

        RadioCategory(JSONObject o, Catalogue c) throws JSONException {
            cid = o.optString("cid");
            title = o.optString("title");
            JSONArray a = o.optJSONArray("channels");
            for (int i = 0; a != null && i < a.length(); i++) {
                channels.add(new SongList(a.getJSONObject(i), "channelid", "", "", "channel", CHANNEL_THUMB, c));
            }
            a = o.optJSONArray("artists");
            for (int i = 0; a != null && i < a.length(); i++) {
                artists.add(c.singer(a.getString(i)));
            }
        }
    }

    private static Catalogue sCatalogue;

    private final List<Singer> singers = new ArrayList<>();
    private final List<Album> albums = new ArrayList<>();
    private final List<Song> songs = new ArrayList<>();
    private final List<SongList> topLists = new ArrayList<>();
    private final List<SongList> diyLists = new ArrayList<>();
    private final List<RadioCategory> radio = new ArrayList<>();
    private final List<Song> newSongs;
    private final List<Album> newAlbums = new ArrayList<>();
    /** Picture path -> side in pixels, for every picture a link names. */
    private final Map<String, Integer> pictures = new LinkedHashMap<>();
    private final Map<String, byte[]> pictureBytes = new LinkedHashMap<>();

    public static synchronized Catalogue get() {
        if (sCatalogue == null) {
            File file = new File(System.getProperty("stub.dir", "stubs"), "catalogue.json");
            try {
                sCatalogue = new Catalogue(new JSONObject(new String(Files.readAllBytes(file.toPath()),
                        StandardCharsets.UTF_8)));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (JSONException e) {
                throw new IllegalStateException(file + ": " + e.getMessage(), e);
            }
        }
        return sCatalogue;
    }

    private Catalogue(JSONObject o) throws JSONException {
        JSONArray a = o.getJSONArray("singers");
        for (int i = 0; i < a.length(); i++) {
            singers.add(new Singer(a.getJSONObject(i), this));
        }
        a = o.getJSONArray("albums");
        for (int i = 0; i < a.length(); i++) {
            albums.add(new Album(a.getJSONObject(i), this));
        }
        a = o.getJSONArray("songs");
        for (int i = 0; i < a.length(); i++) {
            songs.add(new Song(a.getJSONObject(i), this));
        }
        a = o.getJSONArray("toplists");
        for (int i = 0; i < a.length(); i++) {
            topLists.add(new SongList(a.getJSONObject(i), "type", "comment", "update_date", "toplist", TOPLIST_PIC, this));
        }
        a = o.getJSONArray("diylists");
        for (int i = 0; i < a.length(); i++) {
            diyLists.add(new SongList(a.getJSONObject(i), "code", "desc", "createTime", "diy-", DIY_PIC, this));
        }
        a = o.getJSONArray("radio");
        for (int i = 0; i < a.length(); i++) {
            radio.add(new RadioCategory(a.getJSONObject(i), this));
        }
        newSongs = songs(o.getJSONArray("newsongs"));
        a = o.getJSONArray("newalbums");
        for (int i = 0; i < a.length(); i++) {
            newAlbums.add(album(a.getString(i)));
        }
    }

    public List<Song> songs() {
        return Collections.unmodifiableList(songs);
    }

    public List<Singer> singers() {
        return Collections.unmodifiableList(singers);
    }

    public List<Album> albums() {
        return Collections.unmodifiableList(albums);
    }

    public List<SongList> topLists() {
        return Collections.unmodifiableList(topLists);
    }

    public List<SongList> diyLists() {
        return Collections.unmodifiableList(diyLists);
    }

    public List<RadioCategory> radio() {
        return Collections.unmodifiableList(radio);
    }

    public List<Song> newSongs() {
        return Collections.unmodifiableList(newSongs);
    }

    public List<Album> newAlbums() {
        return Collections.unmodifiableList(newAlbums);
    }

    /** The song with this id, or null. */
    public Song song(long id) {
        for (Song s : songs) {
            if (s.id == id) {
                return s;
            }
        }
        return null;
    }

    /** The singer whose artist id or ting uid this is, or null. */
    public Singer singer(String id) {
        for (Singer s : singers) {
            if (s.artistId.equals(id) || s.tingUid.equals(id)) {
                return s;
            }
        }
        return null;
    }

    public Album album(String id) {
        for (Album a : albums) {
            if (a.id.equals(id)) {
                return a;
            }
        }
        return null;
    }

    private List<Song> songs(JSONArray ids) throws JSONException {
        List<Song> list = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) {
            list.add(song(Long.parseLong(ids.getString(i))));
        }
        return list;
    }

    private String pictureLink(String name, int size) {
        String path = "/pic/" + name + "_" + size + ".png";
        pictures.put(path, size);
        return FILES + path;
    }

    /** The PNG a picture link names (a square of the picture's side, coloured by its name), or null. */
    synchronized byte[] picture(String path) {
        Integer size = pictures.get(path);
        if (size == null) {
            return null;
        }
        byte[] png = pictureBytes.get(path);
        if (png == null) {
            png = image("png", size, path.hashCode());
            pictureBytes.put(path, png);
        }
        return png;
    }

    static byte[] image(String format, int size, int rgb) {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                image.setRGB(x, y, x == y ? 0xFFFFFF : rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, format, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}

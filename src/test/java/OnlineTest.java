import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;
import org.junit.After;
import org.junit.Test;

/**
 * The online part against the stand-in server of stubs/, started on a free localhost port: a song
 * downloaded in chunks, kept, played and removed; name entry; score upload and the leaderboards;
 * and with no server the failure message after each of them.
 */
public class OnlineTest {
    private static final String FAILED = "Connection failed. Try again later.";
    /** The overall board as the game sends it: 10000 + game id 50, + 20000 with two difficulties. */
    private static final int ALL_MIXES = 30050;
    /** Song 1's board as the game sends it. */
    private static final int SONG_ONE = 20001;

    private Emulator emulator;
    private Process server;
    private int port;

    @After
    public void stop() throws Exception {
        if (emulator != null) {
            emulator.stop();
        }
        stopServer();
    }

    /** Where the build put the download-only songs: next to the game's classes, in ../server. */
    private static File songFolder() throws Exception {
        // This needs the game's classes as files on disk; a class inside a jar has no file URI,
        // and the File constructor rejects it.
        File classes = new File(OnlineTest.class.getClassLoader().getResource("GameMenu.class").toURI()).getParentFile();
        return new File(classes.getParentFile(), "server");
    }

    private void startServer() throws Exception {
        String java = new File(System.getProperty("java.home"), "bin/java").getPath();
        server = new ProcessBuilder(java, "stubs/StandInServer.java", "0", songFolder().getPath())
                .redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        assertTrue("stand-in said: " + line, line != null && line.startsWith("listening on http://localhost:"));
        port = Integer.parseInt(line.replaceAll("\\D*(\\d+)/$", "$1"));
    }

    private void stopServer() throws Exception {
        if (server != null) {
            server.destroy();
            // Waiting for the process to end frees its port before the next test.
            server.waitFor();
            server = null;
        }
    }

    private void boot() throws Exception {
        boot(null);
    }

    /** Starts the program (keeping its record stores in rmsFolder when given) up to the main menu. */
    private void boot(File rmsFolder) throws Exception {
        emulator = Emulator.start(rmsFolder, "Glu-NetworkDownload-URL: http://localhost:" + port + "/",
                "Glu-Complete-Songlist: true");
        emulator.waitForMenu(31, 20000);
        // Fire takes the preselected answer to the sound question.
        emulator.key(Emulator.FIRE);
        emulator.waitForMenu(18, 30000);
    }

    private int intField(String name) throws Exception {
        return ((Integer) emulator.get(name)).intValue();
    }

    private Object staticOf(String className, String field) throws Exception {
        Field f = emulator.midlet.getClass().getClassLoader().loadClass(className).getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    private static Object field(Object o, String name) throws Exception {
        // getField finds public fields only.
        return o.getClass().getField(name).get(o);
    }

    /** Picks the item with this label in the menu the screen shows. */
    private void choose(int screen, String label) throws Exception {
        emulator.waitForMenu(screen, 10000);
        // Unlike the menu tests, the first matching label is picked here; -1 means it is absent.
        int index = Arrays.asList((String[]) emulator.get("songTitles")).indexOf(label);
        assertTrue(label + " is offered", index >= 0);
        while (intField("lastIndex") != index) {
            emulator.key(intField("lastIndex") < index ? Emulator.DOWN : Emulator.UP);
        }
        emulator.key(Emulator.FIRE);
    }

    private void answerYes() throws Exception {
        choose(31, "Yes");
    }

    /** Shows the failure message, and its key leads back to the main menu. */
    private void failsBackToTheMenu() throws Exception {
        emulator.waitForMenu(61, 15000);
        assertEquals(FAILED, emulator.get("textContent"));
        emulator.key(Emulator.FIRE);
        emulator.waitForScreen(18, 5000);
    }

    /** The player has five stars on each of the first two mixes: seven mixes are open. */
    private void earnTenStars() throws Exception {
        choose(18, "Play");
        emulator.waitForMenu(48, 10000);
        Object[] songs = (Object[]) emulator.get("entries2");
        // Five stars on the first difficulty of each of the first two mixes.
        songs[0].getClass().getField("stars").set(songs[0], new byte[] {5, 0, 0});
        songs[1].getClass().getField("stars").set(songs[1], new byte[] {5, 0, 0});
        // saveProgress is static and writes the record store, so a restart on the same folder
        // keeps the stars.
        Method save = emulator.midlet.getClass().getClassLoader().loadClass("GameMenu").getDeclaredMethod("saveProgress");
        save.setAccessible(true);
        save.invoke(null);
        // Leaving and entering the list again is what makes song 7 show as unlocked in
        // pickSongSeven.
        emulator.key(Emulator.SOFT_RIGHT);
        choose(18, "Play");
        emulator.waitForMenu(48, 10000);
    }

    /** From the song list, the seventh mix (song 7, download only) with the first difficulty. */
    private void pickSongSeven() throws Exception {
        emulator.waitForMenu(48, 10000);
        Object song = ((Object[]) emulator.get("entries2"))[6];
        assertEquals(7, field(song, "id"));
        assertEquals(true, field(song, "unlocked"));
        // The song list keeps its selection in selectedIndex, not in lastIndex.
        while (intField("selectedIndex") != 6) {
            emulator.key(intField("selectedIndex") < 6 ? Emulator.DOWN : Emulator.UP);
        }
        emulator.key(Emulator.FIRE);
    }

    private void untilPlaying() throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (emulator.screen() != 101 && System.currentTimeMillis() < end) {
            int screen = emulator.screen();
            // Fire is pressed on the loading screen only once loading reaches 100.
            if (screen == 100 && intField("loadPercent") >= 100) {
                emulator.key(Emulator.FIRE);
            } else if (screen == 26) {
                emulator.key(Emulator.SOFT_RIGHT);
            }
            Thread.sleep(50);
        }
        emulator.waitForScreen(101, 1000);
        assertTrue("the chart has notes", ((Integer) staticOf("GameData", "noteCount")).intValue() > 0);
        int clock = ((Integer) staticOf("GameData", "clock")).intValue();
        // The clock must advance more than 500 in one second, showing the song runs and has not
        // merely loaded.
        Thread.sleep(1000);
        assertTrue("the song runs", ((Integer) staticOf("GameData", "clock")).intValue() > clock + 500);
    }

    /** Pause, then leave the song for the song list. */
    private void quitToSongList() throws Exception {
        emulator.key(Emulator.SOFT_RIGHT);
        choose(30, "Mix list");
        answerYes();
        emulator.waitForMenu(48, 10000);
    }

    private int[] storedSongs() throws Exception {
        int count = ((Integer) staticOf("RecordStore2", "count")).intValue();
        int[] index = (int[]) staticOf("RecordStore2", "index");
        int[] ids = new int[count];
        for (int i = 0; i < count; i++) {
            // The index holds three ints per stored song, id first, so the ids sit at 0, 3, 6 and
            // so on.
            ids[i] = index[i * 3];
        }
        return ids;
    }

    @Test
    public void aSongIsDownloadedInChunksKeptPlayedFromTheCacheAndRemovedByTheReset() throws Exception {
        File rms = Files.createTempDirectory("online").toFile();
        startServer();
        boot(rms);
        earnTenStars();
        pickSongSeven();
        answerYes();
        emulator.waitForMenu(47, 10000);
        emulator.key(Emulator.FIRE);
        emulator.waitForScreen(100, 5000);
        TreeSet<Integer> shown = new TreeSet<>();
        // Polling every 2 ms catches percentages between the chunks.
        while (emulator.screen() == 100 && intField("loadPercent") < 100) {
            if ((Boolean) emulator.get("downloading")) {
                shown.add(intField("downloadPercent"));
            }
            Thread.sleep(2);
        }
        // subSet(1, 100) keeps 1 to 99. At least two such values show the song came in more than
        // one chunk.
        assertTrue("progress between 0 and 100 % is shown: " + shown, shown.subSet(1, 100).size() >= 2);
        byte[][] files = (byte[][]) emulator.get("chartData");
        assertArrayEquals(Files.readAllBytes(new File(songFolder(), "song7.chart").toPath()), files[0]);
        assertArrayEquals(Files.readAllBytes(new File(songFolder(), "song7.mp3").toPath()), files[1]);
        assertArrayEquals(new int[] {7}, storedSongs());
        untilPlaying();
        quitToSongList();

        // after a restart, with the server gone, the kept copy plays
        emulator.stop();
        // With the server gone, song 7 can only play from the record store.
        stopServer();
        boot(rms);
        choose(18, "Play");
        pickSongSeven();
        emulator.waitForMenu(47, 10000);
        emulator.key(Emulator.FIRE);
        untilPlaying();
        assertEquals(Files.readAllBytes(new File(songFolder(), "song7.mp3").toPath()).length,
                ((byte[][]) emulator.get("chartData"))[1].length);
        quitToSongList();

        // the reset question says the downloaded mixes go too, and they do
        emulator.key(Emulator.SOFT_RIGHT);
        choose(18, "Options");
        choose(22, "Reset progress");
        answerYes();
        long end = System.currentTimeMillis() + 10000;
        // The stored songs may not be removed at once, so this waits up to 10 seconds.
        while (storedSongs().length > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertArrayEquals(new int[0], storedSongs());
    }

    /** Online scores without a player id: the name entry comes first, then the connection. */
    private void openOnlineScores() throws Exception {
        choose(18, "Online scores");
        emulator.waitForMenu(49, 10000);
    }

    @Test
    public void theNameEnteredRegistersThePlayerAtTheServer() throws Exception {
        startServer();
        boot();
        openOnlineScores();
        // down and up step a letter, left and right move between the six places, round the end
        emulator.key(Emulator.DOWN);
        emulator.key(Emulator.RIGHT);
        emulator.key(Emulator.UP);
        emulator.key(Emulator.LEFT);
        emulator.key(Emulator.LEFT);
        emulator.key(Emulator.DOWN);
        emulator.key(Emulator.FIRE);
        answerYes();
        emulator.waitForScreen(62, 5000);
        emulator.waitForScreen(20, 15000);
        assertEquals("EIHERP", emulator.get("defaultName"));
        assertEquals("the stand-in's first player", 1, intField("sessionId"));
        assertEquals("EIHERP", emulator.get("infoCaption"));
    }

    @Test
    public void savedStarsSurviveAnUploadFromAFreshStart() throws Exception {
        File rms = Files.createTempDirectory("online").toFile();
        startServer();
        boot(rms);
        earnTenStars();
        // Restarting between saving, uploading and playing shows the stars come from the record
        // store and outlive the upload.
        emulator.stop();
        boot(rms);
        openOnlineScores();
        emulator.key(Emulator.FIRE);
        answerYes();
        emulator.waitForMenu(20, 15000);
        emulator.stop();
        boot(rms);
        choose(18, "Play");
        pickSongSeven();
    }

    /**
     * Another player's scores, sent as the game sends them (its own message encoder): a player id
     * from the session message, then the song 1 and overall boards.
     */
    private void otherPlayer(String name, int score) throws Exception {
        Method encode = emulator.midlet.getClass().getClassLoader().loadClass("GameMenu")
                .getDeclaredMethod("encodePayload", byte[].class);
        encode.setAccessible(true);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The short and the byte after it both count the bytes after the short. For ZED that is 7:
        // one byte, one byte, then writeUTF's 2-byte length and 3 letters. This holds for
        // single-byte characters only.
        out.writeShort(name.length() + 4);
        out.writeByte(name.length() + 4);
        out.writeByte(1);
        out.writeUTF(name);
        // The type is set in the game before each encode, and the reply's first byte echoes it.
        emulator.set("requestType", (byte) 84);
        DataInputStream reply = post((byte[]) encode.invoke(null, (Object) bytes.toByteArray()));
        assertEquals(84, reply.readByte());
        reply.readByte();
        int id = reply.readInt();
        // reset reuses the buffer; out still writes into it.
        bytes.reset();
        out.writeInt(id);
        out.writeShort(0);
        out.writeUTF(name);
        out.writeByte(2);
        out.writeByte(0);
        out.writeInt(SONG_ONE);
        out.writeInt(score);
        out.writeInt(ALL_MIXES);
        out.writeInt(score);
        emulator.set("requestType", (byte) 83);
        assertEquals(83, post((byte[]) encode.invoke(null, (Object) bytes.toByteArray())).readByte());
    }

    /** Posts a message to the stand-in; the reply from its type byte on. */
    private DataInputStream post(byte[] message) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:" + port + "/").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(message);
        }
        DataInputStream in = new DataInputStream(http.getInputStream());
        // The first four bytes of a reply come before its type byte.
        in.skipBytes(4);
        return in;
    }

    /** The board of this id among the downloaded leaderboards. */
    private Object board(int id) throws Exception {
        for (Object entry : (Object[]) emulator.get("entries")) {
            if (((Integer) field(entry, "id")).intValue() == id) {
                return entry;
            }
        }
        throw new AssertionError("no board " + id);
    }

    private void assertBoard(int id, String[] names, int[] scores, int rank) throws Exception {
        Object board = board(id);
        assertArrayEquals(names, (String[]) field(board, "names"));
        assertArrayEquals(scores, (int[]) field(board, "scores"));
        assertEquals(rank, field(board, "rank"));
    }

    @Test
    public void uploadedScoresAreRankedOnTheLeaderboardsWithThePlayersOwnRank() throws Exception {
        startServer();
        boot();
        otherPlayer("ZED", 9000);
        // the player's best on the first mix
        choose(18, "Play");
        emulator.waitForMenu(48, 10000);
        Object first = ((Object[]) emulator.get("entries2"))[0];
        int[] best = (int[]) field(first, "scores");
        // This writes into the game's own array, so no save is needed before the upload.
        best[0] = 5000;
        emulator.key(Emulator.SOFT_RIGHT);
        openOnlineScores();
        emulator.key(Emulator.FIRE);
        answerYes();
        emulator.waitForScreen(19, 15000);
        emulator.waitForMenu(20, 15000);
        // The boards sent as 20001 and 30050 are read back under ids 1 and 10050.
        assertBoard(1, new String[] {"ZED", "DJHERO"}, new int[] {9000, 5000}, 2);
        assertBoard(10050, new String[] {"ZED", "DJHERO"}, new int[] {9000, 5000}, 2);
        // the ranking screen opens on the game's own overall board: rank, name and score of the player
        assertEquals("All mixes", emulator.get("infoName"));
        assertArrayEquals(new String[] {"ZED", "DJHERO"}, (String[]) emulator.get("boardNames"));
        // The rank label carries a trailing space.
        assertEquals("2 ", emulator.get("infoLabel"));
        assertEquals("5000", emulator.get("infoCountText"));
        // right pages on through the boards, round the end to the first mix's
        emulator.key(Emulator.RIGHT);
        assertEquals(field(board(1), "title"), emulator.get("infoName"));

        // a better score later: with a player id the upload goes straight after the question
        emulator.key(Emulator.SOFT_RIGHT);
        best[0] = 12000;
        choose(18, "Online scores");
        answerYes();
        emulator.waitForMenu(20, 15000);
        assertBoard(1, new String[] {"DJHERO", "ZED"}, new int[] {12000, 9000}, 1);
        assertEquals("1 ", emulator.get("infoLabel"));
    }

    @Test
    public void withNoServerEachOnlineJobShowsTheFailureAndReturnsToTheMenu() throws Exception {
        // The port is taken and then released at once, so nothing listens on it when the game
        // connects.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        boot();
        // name entry, then the session
        openOnlineScores();
        emulator.key(Emulator.FIRE);
        answerYes();
        failsBackToTheMenu();
        assertEquals(-1, intField("sessionId"));

        // the upload of a player who has an id
        emulator.set("sessionId", 1);
        choose(18, "Online scores");
        answerYes();
        failsBackToTheMenu();

        // a song download
        earnTenStars();
        pickSongSeven();
        answerYes();
        emulator.waitForMenu(47, 10000);
        emulator.key(Emulator.FIRE);
        failsBackToTheMenu();
        assertArrayEquals(new int[0], storedSongs());
        assertNull(emulator.get("chartData"));

        // a server whose answer to the session message ends before the player id, as it says
        // and then before the length it announced: the failure each time, and still no id
        emulator.set("sessionId", -1);
        // The game already targets this port, so binding it here makes this socket its server.
        try (ServerSocket peer = new ServerSocket(port)) {
            // Six bytes are sent each time. With 6 claimed, the body is complete but holds no id;
            // with 10 claimed, the connection closes four bytes short.
            for (int claimed : new int[] {6, 10}) {
                // The answering thread starts before the game connects, and each call serves
                // exactly one connection.
                answerWithTheHeaderOnly(peer, claimed);
                openOnlineScores();
                emulator.key(Emulator.FIRE);
                answerYes();
                failsBackToTheMenu();
                assertEquals(-1, intField("sessionId"));
            }
        }
    }

    /**
     * Answers the next message on this socket with the 6-byte header of a session reply alone,
     * under a Content-Length of claimed bytes, then closes the connection.
     */
    private static void answerWithTheHeaderOnly(final ServerSocket peer, final int claimed) {
        new Thread(() -> {
            try (Socket client = peer.accept()) {
                DataInputStream in = new DataInputStream(client.getInputStream());
                int length = 0;
                // Headers are read up to the blank line that ends them.
                for (String line = in.readLine(); !line.isEmpty(); line = in.readLine()) {
                    if (line.toLowerCase().startsWith("content-length:")) {
                        // "content-length:" is 15 characters long.
                        length = Integer.parseInt(line.substring(15).trim());
                    }
                }
                // The request body is read in full before any answer is written.
                in.readFully(new byte[length]);
                OutputStream out = client.getOutputStream();
                out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + claimed + "\r\nConnection: close\r\n\r\n").getBytes("US-ASCII"));
                out.write(new byte[] {0, 3, 0, 0, 84, 0});
                out.flush();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).start();
    }
}

/*
 * A plain stand-in for the game's server; it is not the real server and knows nothing of it
 * beyond the messages GameMenu sends (encodePayload, requestSession, downloadChunk,
 * submitScores) and the leaderboards readLeaderboard parses. JDK only.
 *
 *   java stubs/StandInServer.java <port> <song folder>     (port 0 picks a free one)
 *
 * It listens on localhost and prints "listening on http://localhost:<port>/" once it takes
 * requests. Songs are served from the folder (song<id>.chart is file 0; song<id>.mp3 or
 * song<id>.mid is file 1, by the requested format). Players and their scores live in memory
 * only, so they are gone when it stops.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {
    static final int SESSION = 84, CHUNK = 81, UPLOAD = 83, REFUSED = -4;
    static final int BLOCK = 8192;
    static final int TOP = 10;

    static File songs;
    /** Player id -> name, in order of registration. */
    static final Map<Integer, String> players = new HashMap<>();
    /** Board id -> the rows uploaded to it. */
    static final Map<Integer, List<Row>> boards = new HashMap<>();
    static long uploads;

    static class Row {
        int player;
        int score;
        long when;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2 || !new File(args[1]).isDirectory()) {
            System.err.println("usage: java stubs/StandInServer.java <port> <song folder>");
            System.exit(2);
        }
        songs = new File(args[1]);
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", StandInServer::handle);
        server.start();
        System.out.println("listening on http://localhost:" + server.getAddress().getPort() + "/");
    }

    static void handle(HttpExchange exchange) throws IOException {
        byte[] reply = null;
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                reply = answer(exchange.getRequestBody().readAllBytes());
            }
        } catch (IOException e) {
            reply = null;
        }
        if (reply == null) {
            exchange.sendResponseHeaders(400, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        }
        exchange.close();
    }

    /**
     * One message: a header of header[1] 16-bit words (payload length in bytes 2-3, checksum in
     * 14-15, type in 16), then the payload. Returns the whole reply, or null for a message that
     * is not well formed.
     */
    static synchronized byte[] answer(byte[] message) throws IOException {
        int headerLength = message.length > 1 ? (message[1] & 0xff) * 2 : 0;
        if (headerLength < 18 || message.length < headerLength || message[0] != 1
                || ((message[2] & 0xff) << 8 | message[3] & 0xff) != message.length - headerLength
                || !checksumMatches(message, headerLength)) {
            return null;
        }
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(
                message, headerLength, message.length - headerLength));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        int type = message[16];
        if (type == SESSION) {
            type = session(in, out);
        } else if (type == CHUNK) {
            type = chunk(in, out);
        } else if (type == UPLOAD) {
            type = upload(in, out);
        } else {
            type = REFUSED;
        }
        byte[] payload = type == REFUSED ? new byte[0] : bytes.toByteArray();
        // reply header: 3 words; payload length, then the answered type (REFUSED = not served)
        byte[] reply = new byte[6 + payload.length];
        reply[0] = 1;
        reply[1] = 3;
        reply[2] = (byte) (payload.length >> 8);
        reply[3] = (byte) payload.length;
        reply[4] = (byte) type;
        System.arraycopy(payload, 0, reply, 6, payload.length);
        return reply;
    }

    /** Registers a player: short size, byte size, byte 1, UTF name. Replies the new player id. */
    static int session(DataInputStream in, DataOutputStream out) throws IOException {
        in.readShort();
        in.readByte();
        in.readByte();
        String name = in.readUTF().trim();
        if (name.isEmpty()) {
            return REFUSED;
        }
        int id = players.size() + 1;
        players.put(id, name);
        out.writeInt(id);
        return SESSION;
    }

    /**
     * One block of a song file: int session, 2 bytes, int song id, short, byte format (0 mp3,
     * 4 MIDI), byte file (0 chart, 1 audio), int bytes held, byte game id, byte. Replies int song
     * id, short, byte format, byte file, int file size, int block size, the block.
     */
    static int chunk(DataInputStream in, DataOutputStream out) throws IOException {
        in.readInt();
        in.readShort();
        int song = in.readInt();
        short version = in.readShort();
        int format = in.readByte();
        int file = in.readByte();
        int held = in.readInt();
        String name = "song" + song + (file == 0 ? ".chart" : format == 4 ? ".mid" : format == 0 ? ".mp3" : "");
        File source = new File(songs, name);
        if (file < 0 || file > 1 || !source.isFile()) {
            return REFUSED;
        }
        byte[] data = Files.readAllBytes(source.toPath());
        if (held < 0 || held > data.length) {
            return REFUSED;
        }
        int block = Math.min(BLOCK, data.length - held);
        out.writeInt(song);
        out.writeShort(version);
        out.writeByte(format);
        out.writeByte(file);
        out.writeInt(data.length);
        out.writeInt(block);
        out.write(data, held, block);
        return CHUNK;
    }

    /**
     * Scores of a registered player: int player id, 2 bytes, UTF name, byte count, byte format,
     * count x (int board id, int score). Keeps each player's best score per board and replies
     * every board sent, as readLeaderboard reads it: short boards; per board int id, short rows,
     * rows x (int player id, int rank, UTF name, int score). The rows are the top ten and the
     * sender's own row.
     */
    static int upload(DataInputStream in, DataOutputStream out) throws IOException {
        int player = in.readInt();
        in.readShort();
        String name = in.readUTF().trim();
        int count = in.readUnsignedByte();
        in.readByte();
        if (!players.containsKey(player)) {
            return REFUSED;
        }
        if (!name.isEmpty()) {
            players.put(player, name);
        }
        Map<Integer, Integer> sent = new LinkedHashMap<>();
        for (int i = 0; i < count; i++) {
            sent.put(in.readInt(), in.readInt());
        }
        out.writeShort(sent.size());
        for (Map.Entry<Integer, Integer> e : sent.entrySet()) {
            List<Row> rows = boards.computeIfAbsent(e.getKey(), k -> new ArrayList<>());
            keepBest(rows, player, e.getValue());
            rows.sort((a, b) -> a.score != b.score ? Integer.compare(b.score, a.score) : Long.compare(a.when, b.when));
            int[] ranks = new int[rows.size()];
            int shown = 0;
            for (int i = 0; i < rows.size(); i++) {
                // equal scores share a rank: 100, 90, 90, 80 rank 1, 2, 2, 4
                ranks[i] = i > 0 && rows.get(i).score == rows.get(i - 1).score ? ranks[i - 1] : i + 1;
                if (i < TOP || rows.get(i).player == player) {
                    shown++;
                }
            }
            out.writeInt(e.getKey());
            out.writeShort(shown);
            for (int i = 0; i < rows.size(); i++) {
                Row row = rows.get(i);
                if (i < TOP || row.player == player) {
                    out.writeInt(row.player);
                    out.writeInt(ranks[i]);
                    out.writeUTF(players.get(row.player));
                    out.writeInt(row.score);
                }
            }
        }
        return UPLOAD;
    }

    /** A score of 0 is no result: it puts no row on the board. */
    static void keepBest(List<Row> rows, int player, int score) {
        if (score <= 0) {
            return;
        }
        for (Row row : rows) {
            if (row.player == player) {
                if (score > row.score) {
                    row.score = score;
                    row.when = ++uploads;
                }
                return;
            }
        }
        Row row = new Row();
        row.player = player;
        row.score = score;
        row.when = ++uploads;
        rows.add(row);
    }

    /**
     * The check GameMenu.encodePayload writes in header bytes 14-15: a 16-bit hashMix over the
     * header (with those bytes zero) and the payload, keyed by a hash of "CHECKSUM_SALT" and the
     * usage count in header bytes 8-9.
     */
    static boolean checksumMatches(byte[] message, int headerLength) {
        byte[] header = java.util.Arrays.copyOf(message, headerLength);
        header[14] = 0;
        header[15] = 0;
        byte[] payload = java.util.Arrays.copyOfRange(message, headerLength, message.length);
        int usage = (message[8] & 0xff) << 8 | message[9] & 0xff;
        int seed = hashMix(hashMix(0, null, "CHECKSUM_SALT".getBytes(), 4), null, (usage + "_0_0_0_0_0").getBytes(), 4);
        byte[] key = new byte[8];
        for (int i = 0; i < 4; i++) {
            key[i] = key[i + 4] = (byte) (seed >> (24 - 8 * i));
        }
        int check = hashMix(hashMix(0, key, header, 2), key, payload, 2);
        return ((message[14] & 0xff) << 8 | message[15] & 0xff) == check;
    }

    /** GameMenu.hashMix: a one-at-a-time hash over both arrays, folded to 16 bits for bits 2. */
    static int hashMix(int hash, byte[] first, byte[] second, int bits) {
        for (byte[] part : new byte[][] {first, second}) {
            if (part != null) {
                for (byte b : part) {
                    int sum = hash + b;
                    int mixed = sum + (sum << 10);
                    hash = mixed ^ mixed >> 6;
                }
            }
        }
        int mixed = hash + (hash << 3);
        int shifted = mixed ^ mixed >> 11;
        hash = shifted + (shifted << 15);
        return bits == 2 ? (hash >> 16 & 0xffff ^ hash & 0xffff) : hash;
    }
}

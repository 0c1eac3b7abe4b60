import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class GameMenu {
	private Image[] images;

	private int[] imageInfo;

	public static byte mode = 0;

	public static boolean connected = false;

	private static boolean fullScreenToggle = false;

	private static GameCanvas canvas;
	private static boolean running = true;

	public static int screenHeight;
	public static int screenWidth;

	private static long startTime;
	private static long endTime;

	private static int phase2 = 0;

	private static String choice;
	private static String customLabel;
	private static String fileName;
	private static String serverUrl;

	public static int endSongTimeout = 0;

	private static boolean prefetchMidi = false;
	private static boolean prefetchHq = false;
	private static boolean realizeMidi = false;
	private static boolean realizeHq = false;
	private static boolean cpetMidi = false;
	private static boolean cpetHq = false;
	private static boolean amrPreload = false;

	private static byte errorCode2 = -0x04;
	private static byte clientVersion = 0x02;
	private static byte requestType;

	private static volatile boolean busy;

	private static int loadStatus = 1;

	private static byte successState = 4;

	public static byte chartData[][];

	private static int chunkProgress[];

	private static int chunkIndex;

	private static HttpConnection connection = null;

	private static byte[] responseData = null;

	private static int downloadPercent = 0;

	private static boolean busy2 = false;

	private static String demoUrl;

	private static String upgradePrompt;

	private static String unavailableText;
	private static String infoText;
	private static String playExpiredText;

	private static String timeExpiredText;

	private static int playLimit;

	private static int playsLeft;

	private static int timeLimit;

	private static int timeUsed;

	private static int gameLimit;

	private static String demoMessage;

	private static String timeSuffix;

	private static String gameSuffix;

	private static boolean playCounted;

	private static int nextScreen;

	private static boolean timeExpired;

	private static boolean resultShown;

	private static boolean upgradeAvailable;

	private static Graphics graphics;

	private static Image backgroundImage;
	private static Graphics bufferGraphics;
	public static boolean altMode;

	private static Hashtable players;

	private static int[] clipStack2;

	private static int[] keyRemap;

	public static int frameCount2;

	public static MenuData currentEntry;
	private static String defaultName;

	private static int sessionId;

	private static MenuData[] entries2;

	private static String[] menuItems3;

	public static int currentScreen;

	public static Font2 canvasBuffer;

	private static int dialogType;

	private static int returnScreen;

	private static String pendingUrl;

	private static int dialogSelection;

	/**
	 * Posts the given payload to the server and returns the response body, or
	 * null if nothing could be read.
	 */
	private static byte[] sendRequest(byte[] request) {
		connection = null;
		responseData = null;
		try {
			// Mode 3 opens the connection for both reading and writing; the true flag asks for
			// timeout exceptions.
			connection = (HttpConnection) Connector.open(serverUrl, 3, true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("User-Agent",
					"Profile/MIDP-1.0 Configuration/CLDC-1.0");
			connection.setRequestProperty("Content-Type",
					"application/octet-stream");
			connection.setRequestProperty("Content-Length",
					String.valueOf(request.length));
			connection.setRequestProperty("Connection", "close");
			OutputStream os = connection.openOutputStream();
			os.write(request);
			os.flush();
			closeOutput(os);
			// Asking for the response code sends the request and waits for the reply before the
			// body is read.
			connection.getResponseCode();
			DataInputStream dis = connection.openDataInputStream();
			// getLength is -1 when the server sends no length; then nothing is read and null is
			// returned.
			int length = (int) connection.getLength();
			if (length > 0) {
				int read = 0;
				int offset = 0;
				responseData = new byte[length];
				// Read until the whole body has arrived or the stream ends
				for (; offset != length && read != -1; read = dis.read(
						responseData, offset, length - offset), offset += read) {
				}
			}
		} catch (Exception e) {
			loadStatus = 0;
		} finally {
			closeConnection();
			// Turning full-screen mode off and then on forces the canvas back into full screen,
			// even if it already reports that mode.
			if (fullScreenToggle) {
				((Canvas) canvas).setFullScreenMode(false);
				((Canvas) canvas).setFullScreenMode(true);
			}
		}
		return responseData;
	}

	private static void closeConnection() {
		closeOutput(null);
		Connection current;
		if ((current = connection) != null) {
			try {
				current.close();
			} catch (IOException e) {
			}
		}
		closeInput(null);
		connection = null;
	}

	/**
	 * Fetches the next block of the current file. It returns true only when file 1 is complete. A
	 * false return with loadStatus 4 means the block arrived and more remain; loadStatus 0 means
	 * failure. Call initDownload first.
	 */
	private static boolean downloadChunk() {
		busy2 = true;
		busy = false;
		loadStatus = 2;
		requestType = 81;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		ByteArrayInputStream bis = null;
		DataInputStream bis2 = null;

		try {
			// The request is 20 bytes: session, two zero bytes, entry id, a short of 10, mode,
			// file index, bytes already held, client version and a zero byte.
			dos.writeInt(sessionId);
			dos.writeByte(0x00);
			dos.writeByte(0x00);

			dos.writeInt(currentEntry.value);

			dos.writeShort(0x000A);
			dos.writeByte(mode);
			dos.writeByte(chunkIndex);
			dos.writeInt(chunkProgress[chunkIndex]);
			dos.writeByte(clientVersion);
			dos.writeByte(0);

			// Encode the data into a crypted output
			byte[] buffer = encodePayload(bos.toByteArray());
			closeOutput(dos);
			closeOutput(bos);

			buffer = sendRequest(buffer);
			if (buffer == null) {
				loadStatus = 0;
				return false;
			}
			bis = new ByteArrayInputStream(buffer);
			bis2 = new DataInputStream(bis);

			// Read the header
			byte header[] = new byte[6];
			try {
				bis2.readFully(header);

				// The second header byte gives the header length in 16-bit words
				int bytesLeft = ((header[1] & 0xFF) << 1);

				if (bytesLeft > 6) {
					// Read them in and discard them
					bis2.readFully(new byte[bytesLeft - 6]);
				}
			} catch (Exception e) {
				loadStatus = 0;
				return false;
			}

			// The fifth header byte echoes the request type; anything but 81 is treated as a
			// failed download.
			if (header[4] != 81) {
				System.out.println("Unexpected response!");
				loadStatus = 0;
				return false;
			}

			// Skip fields that are not needed
			bis2.readInt();
			bis2.readShort();
			bis2.readByte();
			bis2.readByte();

			// Get the total size of the file
			int totalSize = bis2.readInt();
			int blockSize = bis2.readInt();

			// The block must fit in what was received and in the space left in the file, so the
			// copy below stays in bounds.
			if (totalSize < 0 || blockSize < 0
					|| blockSize > bis2.available()
					|| chunkProgress[chunkIndex] > totalSize
					|| blockSize > totalSize - chunkProgress[chunkIndex]) {
				System.out.println("Unexpected response!");
				loadStatus = 0;
				return false;
			}

			try {
				// A new array is allocated only for a file's first block; later blocks write into
				// the array already there.
				if (chunkProgress[chunkIndex] == 0
						|| chartData[chunkIndex] == null) {
					chartData[chunkIndex] = new byte[totalSize];
				}

			} catch (OutOfMemoryError e) {
				System.out.println("Failed to allocate memory");
				// The rethrown error is caught by the outer handler, so running out of memory ends
				// as a failed download.
				throw e;
			}

			// This catches a server that changes the total size partway through a file.
			if (chartData[chunkIndex].length != totalSize) {
				System.out.println("Unexpected response!");
				loadStatus = 0;
				return false;
			}

			byte[] songBytes = new byte[blockSize];

			// Copy the bytes into a local array and then into the main array
			bis2.read(songBytes);
			System.arraycopy(songBytes, 0, chartData[chunkIndex],
					chunkProgress[chunkIndex], blockSize);
			chunkProgress[chunkIndex] += blockSize;

			downloadPercent = 0;

			// Generate some progress data
			if (chunkIndex == 1) {
				// Only file 1 reports progress. Example: 30000 of 120000 bytes gives 25.
				downloadPercent = (chunkProgress[chunkIndex] * 100)
						/ totalSize;
			}

			// If we have completed the download of this file then set
			// the status accordingly
			if (chunkProgress[chunkIndex] == totalSize) {
				// Finishing file 0 moves on to file 1 but still returns false, so the caller keeps
				// asking for blocks.
				if (chunkIndex == 0) {
					chunkIndex = 1;
				} else if (chunkIndex == 1) {
					loadStatus = 4;
					return true;
				}
			}

			loadStatus = 4;
			return false;
		} catch (Throwable e) {
			e.printStackTrace();
			loadStatus = 0;
			return false;
		} finally {
			busy2 = false;

			// Close all streams
			closeOutput(dos);
			closeOutput(bos);
			closeInput(bis2);
			closeInput(bis);
		}
	}

	/**
	 * Two files, both empty with no bytes held, so the first downloadChunk for each allocates its
	 * array.
	 */
	public static void initDownload() {
		chartData = new byte[2][];
		chunkProgress = new int[2];
		for (int i = 0; i < chunkProgress.length; i++) {
			chunkProgress[i] = 0;
		}
	}

	private static boolean requestSession() {
		busy = false;
		loadStatus = 2;
		requestType = 84;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		ByteArrayInputStream bis = null;
		DataInputStream bis2 = null;

		try {
			// Calculate the message size
			int messageSize = (defaultName == null ? 0
					: defaultName.length() + 2) + 2;

			dos.writeShort(messageSize);
			// The same size is sent again as a single byte, keeping only its low 8 bits.
			dos.writeByte(messageSize);
			dos.writeByte(1);
			dos.writeUTF(defaultName);

			// Encode the data into a crypted output
			byte[] buffer = encodePayload(bos.toByteArray());
			closeOutput(dos);
			closeOutput(bos);

			buffer = sendRequest(buffer);
			if (buffer == null) {
				loadStatus = 0;
				return false;
			}
			bis = new ByteArrayInputStream(buffer);
			bis2 = new DataInputStream(bis);

			// Read the header
			byte headerBytes[] = new byte[6];
			try {
				bis2.readFully(headerBytes);

				// The second header byte gives the header length in 16-bit words
				int buff = ((headerBytes[1] & 0xFF) << 1);
				if (buff > 6) {
					// Read them in and discard them
					bis2.readFully(new byte[buff - 6]);
				}
			} catch (Exception e2) {
				loadStatus = 0;
				return false;
			}

			// A rejection from the server leaves loadStatus at -4, which callers can tell apart
			// from 0 for a network or format failure.
			if (headerBytes[4] == errorCode2) {
				loadStatus = errorCode2;
				return false;
			}
			if (headerBytes[4] != 84) {
				System.out.println("Unexpected response!");
				loadStatus = 0;
				return false;
			}
			sessionId = bis2.readInt();
		} catch (Exception e) {
			loadStatus = 0;
		} finally {
			closeOutput(dos);
			closeOutput(bos);
			closeInput(bis2);
			closeInput(bis);
		}

		loadStatus = 4;
		return true;
	}

	private static boolean submitScores() {
		busy = false;
		loadStatus = 2;
		requestType = 83;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);

		try {
			dos.writeInt(sessionId);
			dos.writeByte(0x00);
			dos.writeByte(0x00);
			dos.writeUTF(defaultName);
			// The count includes one extra record, the version record written after the loop. It
			// is a single byte, so more than 254 entries would wrap.
			dos.writeByte((byte) (entries2.length + 1));
			dos.writeByte(mode);

			int totalSize = 0;
			for (int i = 0; i < entries2.length; i++) {
				// With altIds set, every id is sent 20000 higher, and so is the version record
				// below.
				dos.writeInt(GameSettings.altIds ? entries2[i].value + 20000
						: entries2[i].value);
				int size = entries2[i].dataSize();
				dos.writeInt(size);
				totalSize += size;
			}
			// Example: client version 2 gives id 10002, or 30002 with altIds. Its size is the sum
			// of the entry sizes.
			dos.writeInt(10000 + clientVersion
					+ (GameSettings.altIds ? 20000 : 0));
			dos.writeInt(totalSize);

			// Encode the data into a crypted output
			byte[] buffer = encodePayload(bos.toByteArray());
			closeOutput(dos);
			closeOutput(bos);

			buffer = sendRequest(buffer);
			if (buffer == null) {
				loadStatus = 0;
				return false;
			}
			ByteArrayInputStream bis = new ByteArrayInputStream(buffer);
			DataInputStream bis2 = new DataInputStream(bis);

			// Read the header
			byte header[] = new byte[6];
			try {
				bis2.readFully(header);

				// The second header byte gives the header length in 16-bit words
				int bytesLeft = ((header[1] & 0xFF) << 1);
				if (bytesLeft > 6) {
					// Read them in and discard them
					bis2.readFully(new byte[bytesLeft - 6]);
				}
				if (header[4] != 83) {
					System.out.println(new StringBuffer()
							.append("Unexpected response: ").append(header[4])
							.toString());
					loadStatus = 0;
					return false;
				}
			} catch (Exception e) {
				loadStatus = 0;
				return false;
			}
			closeInput(bis2);
		} catch (Exception e) {
			loadStatus = 0;
		}

		loadStatus = 4;
		return true;
	}

	/**
	 * Runs one demo action and returns the screen or action it leads to, or 0 when nothing
	 * follows.
	 */
	private static int handleDemoAction(int action) {
		int result = 0;
		switch (action) {
		case 32: {
			resultShown = true;
			// "|" in the info text marks a line break. The two placeholders take "plays
			// left/limit" and the time limit in seconds.
			String text = format(replace(infoText, "|", "\n"),
					new String[] {
							new StringBuffer().append(playsLeft).append("/")
									.append(playLimit).toString(),
							String.valueOf(timeLimit / 1000) });
			StringBuffer buffer = new StringBuffer();
			buffer.append(text);
			timeSuffix = getString(570360206);
			gameSuffix = getString(570360237);
			if (timeLimit > 0) {
				buffer.append("\n");
				// Both times are in milliseconds and each is truncated separately. Example: limit
				// 120000, used 45500 gives 120 - 45 = 75.
				buffer.append(timeLimit / 1000 - timeUsed / 1000);
				buffer.append(timeSuffix);
			}
			if (gameLimit > 0) {
				buffer.append("\n");
				buffer.append(gameLimit);
				buffer.append(gameSuffix);
			}
			if (playLimit > 0) {
				buffer.append("\n");
				buffer.append(getString(570360249));
				buffer.append(playsLeft);
			}
			showText(buffer.toString(), null, canvasBuffer, 0, 0, screenWidth,
					screenHeight);
			setSoftkeys(3);
			result = 32;
			break;
		}
		case 33:
			// This is an assignment, so upgradeAvailable is reset on every visit; the upgrade
			// dialog opens only when choice is "2".
			if (upgradeAvailable = "2".equals(choice)) {
				dialogType = 38;
				menuItems3[0] = new StringBuffer().append(getString(570360298))
						.append("|").append(upgradePrompt).toString();
				if (nextScreen == 18 && !timeExpired) {
					returnScreen = 18;
				} else {
					returnScreen = 40;
					dialogSelection = 0;
				}
				dialogSelection = 0;
				pendingUrl = demoUrl;
				result = 31;
			}
			break;
		case 34:
			clearKeys();
			showText(demoMessage, null, canvasBuffer, 0, 0, screenWidth,
					screenHeight);
			setSoftkeys(1);
			result = 34;
			nextScreen = 18;
			break;
		case 35:
			showText(unavailableText, null, canvasBuffer, 17);
			break;
		case 101:
			// At most one play is charged each time playCounted is clear. The new count is saved
			// at once so it survives a restart.
			if (!playCounted && playsLeft > 0) {
				playsLeft--;
				saveRecord(4, 1, new byte[] { (byte) playsLeft });
				playCounted = true;
			}
			// falls through
		case 57:
			if (currentScreen == 18) {
				boolean playsExpired;
				// A play already charged this session does not count as expired, so the player who
				// used the last play still reaches the info screen.
				if (playLimit > 0 && playsLeft <= 0 && !playCounted) {
					demoMessage = playExpiredText;
					nextScreen = 18;
					playsExpired = true;
				} else {
					playsExpired = false;
				}
				if (playsExpired) {
					demoMessage = playExpiredText;
					result = handleDemoAction(34);
				} else if (!resultShown) {
					result = handleDemoAction(32);
				}
			}
			break;
		default:
			break;
		}
		return result;
	}

	private static void loadDemoProperties() {
		demoUrl = getProperty("Glu-Demo-URL", null);
		menuItems3[3] = getProperty("Glu-Demo-Menu", getString(570360225));
		playLimit = Integer.parseInt(getProperty("Glu-Demo-Play-Limit", "0"));
		timeLimit = Integer.parseInt(getProperty("Glu-Demo-Time-Limit", "0"));
		// Every limit must be a decimal integer, or parseInt throws. The game limit defaults to 2
		// and the others to 0, which turns them off.
		gameLimit = Integer.parseInt(getProperty("Glu-Demo-Game-Limit", "2"));
		infoText = getProperty("Glu-Demo-Info-Text", getString(570360239));
		playExpiredText = getProperty("Glu-Demo-Play-Exp", getString(570360333));
		timeExpiredText = getProperty("Glu-Demo-Time-Exp-Prompt",
				getString(570360344));
		if ((upgradePrompt = getProperty("Glu-Demo-Upgrade-Prompt", null)) == null) {
			"2".equals(choice);
			upgradePrompt = getString(570360332);
		}
		unavailableText = getProperty("Glu-Demo-Unavailable-Text",
				getString(570360329));
	}

	/**
	 * Advances the demo timer and maps key presses on the demo screens to the
	 * next demo action, or 0 if there is none.
	 */
	private static int updateDemo(int elapsed) {
		int result = 0;
		// Each key is a bitmask. Either key of a pair counts as back or as confirm.
		boolean backPressed = isKeyPressed(8388608) || isKeyPressed(2097152);
		boolean confirmPressed = isKeyPressed(16) || isKeyPressed(4194304);
		int next;
		// Time runs only on screens above 100 with a time limit set, and expires only while phase2
		// is 0. The elapsed time is added to timeUsed in milliseconds.
		if (currentScreen > 100 && timeLimit > 0) {
			timeUsed += elapsed;
			boolean expired;
			if (phase2 == 0 && timeUsed > timeLimit) {
				demoMessage = timeExpiredText;
				expired = true;
			} else {
				expired = false;
			}
			if (!expired) {
				return result;
			}
			demoMessage = timeExpiredText;
			timeExpired = true;
			nextScreen = 40;
			next = 34;
		} else {
			switch (currentScreen) {
			case 32:
				if (confirmPressed) {
					next = 57;
					break;
				}
				if (backPressed) {
					next = 18;
					break;
				}
				return result;
			case 33:
				// When the next screen is 100 or above, confirm leaves this screen; otherwise back
				// does.
				if (nextScreen >= 100 ? confirmPressed : backPressed) {
					if (!upgradeAvailable && nextScreen >= 100) {
						next = 40;
						break;
					}
					next = 18;
					break;
				}
				return result;
			case 34:
				if (confirmPressed) {
					next = 33;
					break;
				}
				return result;
			default:
				return result;
			}
		}
		result = next;
		return result;
	}

	///////////////////////////////////////////////////////////////////////////
	// GraphicsWrapper

	/**
	 * Set the Graphics Object used to draw with.
	 * 
	 * @param gfx
	 *            The Graphics Object to draw with.
	 */
	public static void setGraphics(Graphics gfx) {
		graphics = gfx;
	}

	/**
	 * The old buffer is dropped before the new one is made, so both never need to be referenced at
	 * once.
	 */
	private static void createBuffer(int b, int c) {
		backgroundImage = null;
		backgroundImage = Image.createImage(b, c);
		bufferGraphics = backgroundImage.getGraphics();
	}

	/**
	 * Translate the coordinate system.
	 * 
	 * @param x
	 *            Translate in the X direction.
	 * @param y
	 *            Translate in the Y direction.
	 */
	public static void translate(int x, int y) {
		graphics.translate(x, y);
	}

	/**
	 * Returns the current colour for the Graphics.
	 * 
	 * @return The current colour.
	 */
	public static int getColor() {
		return graphics.getColor();
	}

	/**
	 * Sets the current colour for the Graphics.
	 * 
	 * @param colour
	 *            The colour to render in the RGB format (0x00RRGGBB).
	 */
	public static void setColor(int colour) {
		graphics.setColor(colour);
	}

	/**
	 * Sets the current font for the Graphics.
	 * 
	 * @param font
	 *            The font to draw with.
	 */
	public static void setFont(Font font) {
		graphics.setFont(font);
	}

	/**
	 * Returns the X coordinate of the top left of the Clipping area of the
	 * Graphics.
	 * 
	 * @return The X coordinate of the top left.
	 */
	public static int getClipX() {
		return graphics.getClipX();
	}

	/**
	 * Returns the Y coordinate of the top left of the Clipping area of the
	 * Graphics.
	 * 
	 * @return The Y coordinate of the top left.
	 */
	public static int getClipY() {
		return graphics.getClipY();
	}

	/**
	 * Returns the width of the Clipping area for the Graphics.
	 * 
	 * @return The width of the clip area.
	 */
	public static int getClipWidth() {
		return graphics.getClipWidth();
	}

	/**
	 * Returns the height of the Clipping area for the Graphics.
	 * 
	 * @return The height of the clip area.
	 */
	public static int getClipHeight() {
		return graphics.getClipHeight();
	}

	/**
	 * Sets the Clip of the current Graphics to the area defined by the
	 * parameters.
	 * 
	 * @param x
	 *            Left X coordinate of the clip area.
	 * @param y
	 *            Top Y coordinate of the clip area.
	 * @param width
	 *            Width of the clip area.
	 * @param height
	 *            Height of the clip area.
	 */
	public static void setClip(int x, int y, int width, int height) {
		graphics.setClip(x, y, width, height);
	}

	/**
	 * Draw a line.
	 * 
	 * @param x1
	 *            Point 1 x
	 * @param y1
	 *            Point 1 y
	 * @param x2
	 *            Point 2 x
	 * @param y2
	 *            Point 2 y
	 */
	public static void drawLine(int x1, int y1, int x2, int y2) {
		graphics.drawLine(x1, y1, x2, y2);
	}

	/**
	 * Fill a rectangle.
	 * 
	 * @param x
	 *            Left X coordinate of rectangle.
	 * @param y
	 *            Top Y coordinate of rectangle.
	 * @param width
	 *            Width of rectangle to draw.
	 * @param height
	 *            Height of rectangle to draw.
	 */
	public static void fillRect(int x, int y, int width, int height) {
		graphics.fillRect(x, y, width, height);
	}

	/**
	 * Draw a rectangle.
	 * 
	 * @param x
	 *            Left X coordinate of rectangle.
	 * @param y
	 *            Top Y coordinate of rectangle.
	 * @param width
	 *            Width of rectangle to draw.
	 * @param height
	 *            Height of rectangle to draw.
	 */
	public static void drawRect(int x, int y, int width, int height) {
		graphics.drawRect(x, y, width, height);
	}

	private static void drawText(String text, int x, int y) {
		// x is the horizontal centre of the text and y its top.
		graphics.drawString(text, x, y, Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * Copy chars to the Graphics and draw them.
	 * 
	 * @param data
	 *            The char array to be copied into the graphics and drawn.
	 * @param offset
	 *            The offset from the start of the char array to start the copy
	 *            from.
	 * @param length
	 *            The number of chars to copy into the graphics.
	 * @param x
	 *            The X coordinate of the top left of the area the text is to be
	 *            rendered in.
	 * @param y
	 *            The Y coordinate of the top left of the area the text is to be
	 *            rendered in.
	 */
	public static void drawChars(char data[], int offset, int length, int x,
			int y) {
		graphics.drawChars(data, offset, length, x, y, Graphics.TOP
				| Graphics.LEFT);
	}

	/**
	 * Draw an image at some position in this graphics element.
	 * 
	 * @param image
	 *            The image to render.
	 * @param x
	 *            The X coordinate to render the image at.
	 * @param y
	 *            The Y coordinate to render the image at.
	 * @param anchor
	 *            The anchor point to use for the position.
	 */
	private static void drawImage(Image image, int x, int y, int anchor) {
		graphics.drawImage(image, x, y, anchor);
	}

	/**
	 * Draw a region from the top row of an Image.
	 * 
	 * @param image
	 *            The source Image.
	 * @param x
	 *            The source X coordinate (left); the source Y is always 0.
	 * @param width
	 *            The width of the region to render.
	 * @param height
	 *            The height of the region to render.
	 * @param transform
	 *            The transform to use to render the region.
	 * @param x_dest
	 *            The X coordinate of the point to render the region at.
	 * @param y_dest
	 *            The Y coordinate of the point to render the region at.
	 * @param anchor
	 *            The anchor point to use for the destination point. See
	 *            Graphics for the formatting of this anchor point.
	 */
	private static void drawRegion(Image image, int x, int width, int height,
			int transform, int x_dest, int y_dest, int anchor) {
		graphics.drawRegion(image, x, 0, width, height, transform, x_dest,
				y_dest, anchor);
	}

	/**
	 * Loads the sound with the given resource id.
	 */
	public static void playSound(int a) {
		loadPlayer(a, (byte[]) null, 0);
	}

	/**
	 * Id 0 means no sound. A player is made only when none is cached for the id, or when a reload
	 * is forced. startSound runs even if no player could be made.
	 */
	public static void loadPlayer(int id, byte[] d, int type) {
		if (id == 0) {
			return;
		}
		if (players == null) {
			players = new Hashtable();
		}
		boolean playerPrefetch = false;
		boolean playerRealize = false;
		boolean playerCPET = false;

		// Is it MIDI or HQ ?
		int format = type;
		if (d == null) {
			// Without data, bits 24 to 28 of the id give the format.
			format = id & 0x1F000000;
		}
		boolean isMIDI = (format == 0x0B000000);
		boolean isHQ = (format == 0x0A000000);
		// Set MIDI flags
		if (isMIDI) {
			if (prefetchMidi) {
				playerPrefetch = true;
			}
			if (realizeMidi) {
				playerRealize = true;
			}
			if (cpetMidi) {
				playerCPET = true;
			}
		}
		// Set HQ flags
		else if (isHQ) {
			if (prefetchHq) {
				playerPrefetch = true;
			}
			if (realizeHq) {
				playerRealize = true;
			}
			if (cpetHq) {
				playerCPET = true;
			}
		}
		Integer key = new Integer(id);
		if ((players.get(key) == null) || (DJHERO.forceReload)) {
			if (playerCPET) {
				releaseSound(id);
			}

			Player mnja = createPlayer(id, d, type);
			if (mnja != null) {
				try {
					// Realize takes precedence over prefetch. A failure here is ignored and the
					// player is still cached.
					if (playerRealize) {
						mnja.realize();
					} else if (playerPrefetch) {
						mnja.prefetch();
					}
				} catch (Exception e) {
				}
				players.put(key, mnja);
			}
			startSound(id);
		}
	}

	/**
	 * Returns null if the stream cannot be opened or no player can be made. Any unknown type is
	 * played as WAV.
	 */
	private static Player createPlayer(int id, byte[] d, int type) {
		Player plyr = null;
		InputStream is_static = null;

		// Is it MIDI or HQ ?
		if (d == null) {
			type = id & 0x1F000000;
		}
		String mime = null;
		boolean isMIDI = (type == 0x0B000000);
		boolean isMP3 = (type == 0x0A000000);
		boolean isAMR = (type == 0x12000000);
		boolean isADPCM = (type == 0x10000000);

		if (isMIDI) {
			mime = "audio/midi";
		} else if (isMP3) {
			mime = "audio/mpeg";
		} else if (isAMR) {
			mime = "audio/amr";
		} else if (isADPCM) {
			mime = "audio/adpcm";
		} else {
			mime = "audio/x-wav";
		}
		try {
			is_static = null;
			if (d == null) {
				is_static = openStream(id);
			} else {
				is_static = new ByteArrayInputStream(d);
			}
			plyr = Manager.createPlayer(is_static, mime);
		} catch (Exception e) {
			plyr = null;
		}
		return plyr;
	}
}

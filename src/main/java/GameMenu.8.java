import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMenu {

	private Image image;
	private Image[] frameImages;
	private int[] imageIds;
	private int flags2;
	public static boolean active = false;
	private static int tickCount = 0;
	private static boolean firstRun = true;
	private static boolean paused = false;
	public static int screenHeight;
	public static int screenWidth;
	private static int centerX;
	private static long activateTime;
	public static Thread thread;
	private static String title;
	private static String subtitle;
	private static boolean loading = false;
	private static byte gameId = 2;
	private static byte[] dataBuffer = null;
	private static int[] palette;
	private static HttpConnection connection = null;
	private static int progressPercent = 0;
	private static boolean showProgress = false;
	private static String messageText;
	private static String errorText;
	private static String statusText;
	private static String userName;
	private static String promptText;
	private static String scoreText;
	private static String levelText;
	private static String versionText;
	private static boolean repaintNeeded;
	private static boolean soundEnabled;
	private static Graphics graphics;
	private static Random random;
	private static int[] keyCodes;
	private static int[] keyStates;
	public static int keyFlags;
	private static Command backCommand;
	private static char[] charBuffer;
	private static GameMenu instance;
	private static int screenState;
	private static int nextScreen;
	private static int layoutId;
	public static int rectYIndex;
	public static int rectWidthIndex;
	public static int rectHeightIndex;
	private static int rectSize;
	private static Layout layout;
	private static int layoutState;
	private static int layoutOffset;
	public static MenuData currentItem;
	private static int userId;
	private static short[] anchorPoints;
	private static short[] bankSizes;
	private static GameMenu[] sprites;
	private static short spriteCount;
	private static short[] spriteSlots;
	private static byte[] spriteFlags;
	private static byte[] spriteAnchors;
	private static short[] boxWidths;
	private static short[] boxHeights;
	private static byte[] boxAnchors;
	private static int groupCount;
	private static boolean[] groupLoaded;
	static byte[][] frameTypes;
	static short[][][] frameParts;
	static int[][][] frameOffsets;
	static byte[][] animTypes;
	static short[][][] animFrames;
	static int[][][] animTimes;
	private static short[][] groupRefs;
	static short[][][] moduleData;
	static int[][][] moduleOffsets;
	private static byte[] groupSizes;
	private static boolean[][] memberLoaded;
	private static byte[][][] memberMasks;
	static byte[][] groupModes;
	private static int[][][] memberImageIds;
	private static int bankBase;
	private static int entryCount;
	private static MenuEntry[] entries;
	public static boolean visible;
	private static final String[][] keypadLabels;
	private static Font2 menuFont;
	private static int cellWidth;
	private static int cellHeight;
	private static int rows;
	private static int cols;
	private static int panelWidth;
	private static int panelHeight;
	private static int panelX;
	private static int panelY;
	private static int selRow;
	private static int selCol;
	public static boolean listActive;
	private static String[] listItems;
	private static String listTitle;
	private static Font2 listFont;
	private static int listX;
	private static int listY;
	private static int listWidth;
	private static int listHeight;
	private static int visibleRows;
	private static int firstVisible;
	private static int itemCount;
	private static int selectedIndex;
	private static IconSet selectionIcon;
	private static IconSet selectionFrame;
	private static IconSet selectionGlow;
	private static int rowIconHeight;
	private static int rowHeight;
	public static boolean textActive;
	private static String textTitle;
	private static String textBody;
	private static String[] textLines;
	private static Font2 textFont;
	private static int scrollPos;
	private static int textY;
	private static int textOffset;
	private static int animFrame;
	private static int animTimer;
	private static int scrollTime;
	private static String footerText;
	static final int[] rect;
	private static int ownEntryIndex;
	private static IconSet emptyStar;
	private static IconSet fullStar;
	private static int starSpacing;
	public static Font2 smallFont;
	public static Font2 largeFont;
	public static int pointerX;
	public static int pointerY;
	public static boolean pointerDown;
	public static boolean pointerReleased;
	private static boolean pointerDragged;

	/**
	 * Unloads one member of a resource group and releases every sprite image
	 * that no other loaded member still needs. The group itself is released
	 * once none of its members is loaded.
	 */
	private static void unloadGroupMember(int group, int member) {
		if (groupLoaded[group]) {
			int index = member;
			boolean unloaded;
			if (memberLoaded[group][index]) {
				// The member is marked unloaded before the scan below, so its own mask no longer
				// counts as a user and only other loaded members can keep a sprite alive.
				memberLoaded[group][index] = false;
				for (int id = 0; id < spriteCount; id++) {
					GameMenu sprite;
					if ((sprite = getSprite(id, false)) != null) {
						boolean stillUsed = false;
						for (int otherGroup = 0; otherGroup < groupCount && !stillUsed; otherGroup++) {
							if (groupLoaded[otherGroup]) {
								for (int otherMember = 0; otherMember < groupSizes[otherGroup]; otherMember++) {
									if (memberLoaded[otherGroup][otherMember]
											&& hasBit(memberMasks[otherGroup][otherMember], id)) {
										stillUsed = true;
										break;
									}
								}
							}
						}
						if (!stillUsed) {
							byte flags = spriteFlags[id];
							// The shift binds after the addition, so this clears bit (flags + 24)
							// of flags2; flags 2 clears bit 26.
							sprite.flags2 &= ~(1 << flags + 24);
							if (!sprite.hasExtraFlags()) {
								sprite.image = null;
							}
							if (memberImageIds[group][index] != null && sprite.imageIds != null) {
								int[] ids = memberImageIds[group][index];
								if (sprite.imageIds != null) {
									int removed = 0;
									for (int k = 0; k < ids.length; k++) {
										int pos;
										if ((pos = sprite.indexOf(ids[k])) != -1) {
											removed++;
											// Removal shifts the later ids and images one place
											// left inside the same arrays. Their length is only
											// cut down after all ids are processed.
											for (; pos < sprite.imageIds.length - 1; pos++) {
												sprite.imageIds[pos] = sprite.imageIds[pos + 1];
												sprite.frameImages[pos] = sprite.frameImages[pos + 1];
											}
										}
									}
									// When every id was removed, both arrays become null, not
									// zero-length.
									if (sprite.imageIds.length == removed) {
										sprite.imageIds = null;
										sprite.frameImages = null;
									} else {
										// The first (length - removed) slots hold the survivors in
										// their old order, so a prefix copy is enough.
										int[] keptIds = new int[sprite.imageIds.length - removed];
										Image[] keptImages = new Image[sprite.frameImages.length - removed];
										System.arraycopy(sprite.imageIds, 0, keptIds, 0, keptIds.length);
										System.arraycopy(sprite.frameImages, 0, keptImages, 0, keptImages.length);
										sprite.imageIds = keptIds;
										sprite.frameImages = keptImages;
									}
								}
							}
							if (!sprite.hasExtraFlags()) {
								// A sprite that still carries extra flags keeps its slot even
								// after its images are dropped.
								setSprite(id, (GameMenu) null);
							}
						}
					}
				}
				memberImageIds[group][index] = null;
				unloaded = true;
			} else {
				unloaded = false;
			}
			if (unloaded) {
				boolean anyLoaded = false;
				for (int k = 0; k < groupSizes[group]; k++) {
					if (memberLoaded[group][k]) {
						anyLoaded = true;
						break;
					}
				}
				// Per-group data is released only after the last member is gone. Unloading a
				// member that is not loaded changes nothing.
				if (!anyLoaded && groupLoaded[group]) {
					groupLoaded[group] = false;
					memberImageIds[group] = null;
					frameTypes[group] = null;
					frameParts[group] = null;
					frameOffsets[group] = null;
					animTypes[group] = null;
					animFrames[group] = null;
					animTimes[group] = null;
					groupRefs[group] = null;
					moduleData[group] = null;
					moduleOffsets[group] = null;
					memberLoaded[group] = null;
					memberMasks[group] = null;
					groupModes[group] = null;
				}
				return;
			}
		}
	}

	/** Returns the size of a sprite or box as width in the high and height in the low 16 bits. */
	static int getPackedSize(int id) {
		int width;
		int height;
		if (isSprite(id)) {
			GameMenu sprite = getSprite(id, false);
			// With flag bit 4 set, width and height are swapped.
			if ((spriteFlags[id] & 4) == 0) {
				width = sprite.getWidth2();
				height = sprite.getHeight2();
			} else {
				width = sprite.getHeight2();
				height = sprite.getWidth2();
			}
		} else {
			int box = id - spriteCount;
			width = boxWidths[box];
			height = boxHeights[box];
		}
		// The height must fit in 16 unsigned bits or it spills into the width. Width 40 and height
		// 30 give 0x0028001E.
		return width << 16 | height;
	}

	/**
	 * Ids below spriteCount are sprites. Ids from spriteCount up are boxes, indexed from id -
	 * spriteCount.
	 */
	static boolean isSprite(int id) {
		if (id < spriteCount) {
			return true;
		}
		return false;
	}

	static boolean isBox(int id) {
		if (id >= spriteCount) {
			return true;
		}
		return false;
	}

	private static void setSprite(int id, GameMenu sprite) {
		// Ids go through spriteSlots, so several ids can share one sprite slot.
		sprites[spriteSlots[id]] = sprite;
	}

	static GameMenu getSprite(int id, boolean create) {
		GameMenu sprite = sprites[spriteSlots[id]];
		if (create && sprite == null) {
			sprite = new GameMenu();
			setSprite(id, sprite);
		}
		return sprite;
	}

	static byte getSpriteFlags(int id) {
		return spriteFlags[id];
	}

	/** Finds the bank that holds the given index and combines it with the base address. */
	private static int toBankAddress(int index) {
		int bank = 0;
		// The loop subtracts bank sizes until the rest fits the current bank. The full index, not
		// the rest, is added. With bank sizes {100, 50}, index 120 gives bankBase + 65536 + 120.
		// The index must be below the total of all bank sizes, or the loop runs past the array.
		for (int rest = index; rest >= bankSizes[bank]; rest -= bankSizes[bank], bank++) {}
		return bankBase + (bank << 16) + index;
	}

	public static boolean setAnchor(int spriteIndex, int id, int x, int y) {
		if (spriteIndex == -1) {
			int box = id - spriteCount;
			short width = boxWidths[box];
			short height = boxHeights[box];
			int target;
			byte anchor = isSprite(target = box + spriteCount) ? spriteAnchors[target] : boxAnchors[target - spriteCount];
			short[] points;
			(points = anchorPoints)[anchor << 1] = (short) (x + width / 2);
			points[(anchor << 1) + 1] = (short) (y + height / 2);
		}
		// This always returns false.
		return false;
	}

	private static boolean readLeaderboard(DataInputStream stream) {
		if (stream == null) {
			return false;
		}
		try {
			// A zero or negative count returns true and leaves the previous entries in place.
			if ((entryCount = stream.readShort()) <= 0) {
				return true;
			}
			Vector validEntries = new Vector<>();
			for (int i = 0; i < entryCount; i++) {
				MenuEntry entry;
				(entry = new MenuEntry()).id = stream.readInt();
				if (Settings.variantMode) {
					// In variant mode, ids above 20000 lose that offset, so 20007 becomes 7. All
					// other ids become 0.
					if (entry.id > 20000) {
						entry.id -= 20000;
					} else {
						entry.id = 0;
					}
				}
				// This game's own entry uses id 10000 + gameId. It is kept even when no menu item
				// matches.
				if (entry.id == 10000 + gameId) {
					entry.title = getString(570360248);
				} else {
					MenuData item;
					if ((item = findItemById(entry.id)) != null) {
						entry.title = item.texts[0];
					} else {
						entry.title = null;
					}
				}
				short count = stream.readShort();
				Vector scores = new Vector<>();
				Vector names = new Vector<>();
				for (int k = 0; k < count; k++) {
					int playerId = stream.readInt();
					int rank = stream.readInt();
					String name = stream.readUTF();
					int score = stream.readInt();
					// The user's rank and score are taken from any row, even beyond the top ten or
					// with a zero score.
					if (playerId == userId) {
						entry.rank = rank;
						entry.score = score;
					}
					// only the first ten non-zero scores are kept
					if (k < 10 && score != 0) {
						names.addElement(name);
						scores.addElement(new Integer(score));
					}
				}
				// At most ten scores are kept, and fewer when zero scores were skipped.
				entry.scores = new int[Math.min(Math.min(count, scores.size()), 10)];
				entry.names = new String[entry.scores.length];
				for (int k = 0; k < names.size(); k++) {
					entry.names[k] = names.elementAt(k).toString();
					entry.scores[k] = Integer.parseInt(scores.elementAt(k).toString());
				}
				if (entry.id == 10000 + gameId) {
					validEntries.addElement(entry);
				} else if (entry.title != null) {
					validEntries.addElement(entry);
				}
			}
			// If no entry survives, entries becomes null and the result is false.
			if ((entryCount = validEntries.size()) != 0) {
				entries = new MenuEntry[entryCount];
				for (int i = 0; i < entryCount; i++) {
					entries[i] = (MenuEntry) validEntries.elementAt(i);
					if (entries[i].id == 10000 + gameId) {
						// ownEntryIndex is only written when this game's entry is present, so it
						// otherwise keeps its earlier value.
						ownEntryIndex = i;
					}
				}
				return true;
			}
			entries = null;
			return false;
		} catch (Exception e) {
			entries = null;
			e.printStackTrace();
			System.out.print(e.toString());
			return false;
		}
	}

	public static void paintKeypad() {
		if (!visible) {
			return;
		}
		graphics.setColor(0);
		fillRect(0, 0, screenWidth, screenHeight);
		for (int row = 0; row < rows; row++) {
			// This is (cellHeight - font height) / 2, which centres the label in its cell.
			int padY = cellHeight - menuFont.getHeight() >> 1;
			int y = row * cellHeight + panelY + padY;
			for (int col = 0; col < cols; col++) {
				String label = keypadLabels[row][col];
				int padX = cellWidth - menuFont.stringWidth(label) >> 1;
				int x = col * cellWidth + panelX + padX;
				if (selRow == row && selCol == col) {
					// The selected cell is drawn 2 pixels down and right.
					menuFont.drawString(label, x + 2, y + 2, 20);
				} else {
					menuFont.drawString(label, x, y, 20);
				}
			}
		}
	}

	/** Maps pointer input on the on-screen keypad to key presses. */
	public static void handleKeypadPointer() {
		if (!visible) {
			return;
		}
		if (pointerReleased) {
			int x = pointerX;
			int y = pointerY;
			int px = x;
			if (UiUtil.inRect(x, y, panelX, panelY, panelWidth, panelHeight)) {
				// This reduces to (px - panelX) / cellWidth. With panelX 20, cellWidth 40 and px
				// 105 it gives column 2.
				int col = (panelWidth - (panelX + panelWidth - px)) / cellWidth;
				int row = (panelHeight - (panelY + panelHeight - y)) / cellHeight;
				// The highlight is cleared on release, so the pressed offset disappears.
				selCol = -1;
				selRow = -1;
				// The panel may be larger than the label grid, and rows may differ in length.
				if (keypadLabels.length > row && keypadLabels[row].length > col) {
					// Only the first character of a label picks the key. Digits 9 down to 0 map to
					// bits 11 up to 20, '*' to bit 9 and '#' to bit 10.
					switch (keypadLabels[row][col].charAt(0)) {
					case '#':
						pressKey(1024);
						break;
					case '*':
						pressKey(512);
						break;
					case '0':
						pressKey(1048576);
						break;
					case '1':
						pressKey(524288);
						break;
					case '2':
						pressKey(262144);
						break;
					case '3':
						pressKey(131072);
						break;
					case '4':
						pressKey(65536);
						break;
					case '5':
						pressKey(32768);
						break;
					case '6':
						pressKey(16384);
						break;
					case '7':
						pressKey(8192);
						break;
					case '8':
						pressKey(4096);
						break;
					case '9':
						pressKey(2048);
						break;
					default:
						break;
					}
				}
			}
		}
		if (pointerDown) {
			int x = pointerX;
			int y = pointerY;
			int px = x;
			if (UiUtil.inRect(x, y, panelX, panelY, panelWidth, panelHeight)) {
				// While the pointer is held, the cell under it is highlighted. paintKeypad only
				// compares against these values.
				selCol = (panelWidth - (panelX + panelWidth - px)) / cellWidth;
				selRow = (panelHeight - (panelY + panelHeight - y)) / cellHeight;
			}
		}
	}

	private static void showKeypad(Font2 font) {
		if (font == null) {
			return;
		}
		// This centres the panel, so panelWidth and panelHeight must already be set.
		panelX = screenWidth - panelWidth >> 1;
		panelY = screenHeight - panelHeight >> 1;
		menuFont = font;
		visible = true;
	}

	public static void relayoutKeypad() {
		if (!visible) {
			return;
		}
		showKeypad(menuFont);
	}

	private static void showList(String[] items, String titleText) {
		String listName = titleText;
		String[] listEntries = items;
		int[] area;
		(area = rect)[0] = 0;
		area[rectYIndex] = 0;
		area[rectWidthIndex] = screenWidth;
		area[rectHeightIndex] = screenHeight - area[rectYIndex];
		loadScreen(50331913);
		int offset = layoutOffset;
		// The layout offset applies only while the track info is read, then goes back to 0.
		layout.setOffset(offset);
		readTrackInfo(layoutId, area);
		layout.setOffset(0);
		// The list area is written into the shared rect array.
		initList(listEntries, listName, area[0], area[rectYIndex], area[rectWidthIndex], area[rectHeightIndex]);
	}

	private static void initList(String[] items, String titleText, int x, int y, int width, int height) {
		UiUtil.clearInput();
		listActive = true;
		listItems = items;
		listTitle = titleText;
		listFont = largeFont;
		listX = x;
		listY = y;
		listWidth = width;
		listHeight = height;
		itemCount = listItems.length;
		int areaHeight = listHeight;
		rowHeight = 3 * listFont.getHeight();
		// Each row takes rowHeight plus 10 pixels of spacing, and there are never more rows than
		// items. A height of 300 with a 12-pixel font gives rowHeight 36 and 300 / 46 = 6 rows.
		visibleRows = Math.min(visibleRows = areaHeight / (rowHeight + 10), itemCount);
		firstVisible = 0;
		selectedIndex = 0;
		// The icons are built once and reused by later lists. rowIconHeight is only read the first
		// time.
		if (selectionIcon == null) {
			(selectionIcon = new IconSet(10)).setAnimation(11);
			selectionIcon.setPosition(0, 0);
			selectionIcon.reset();
		}
		if (selectionFrame == null) {
			(selectionFrame = new IconSet(10)).setAnimation(20);
			selectionFrame.setPosition(0, 0);
			selectionFrame.reset();
			rowIconHeight = IconSet.metrics[5];
			(selectionGlow = new IconSet(10)).setAnimation(19);
			selectionGlow.setPosition(0, 0);
		}
		// The arrows are switched on for more than one item but are not switched off here.
		if (listItems.length > 1) {
			UiUtil.upArrowEnabled = true;
			UiUtil.downArrowEnabled = true;
		}
	}

	public static void updateList(int elapsed) {
		if (!listActive) {
			return;
		}
		// Input is ignored until the layout reaches state 1.
		if (layoutState != 1) {
			updateScreen(elapsed);
		}
		if (layoutState != 1) {
			return;
		}
		// Key 256 moves up and 128 moves down. Returning here means only one move happens per
		// frame.
		if (isKeyPressed(256)) {
			selectListItem(selectedIndex - 1);
			return;
		}
		if (isKeyPressed(128)) {
			selectListItem(selectedIndex + 1);
		}
	}

	public static void paintList() {
		if (!listActive) {
			return;
		}
		int totalHeight;
		// When all rows fit, the list is centred vertically in its area.
		int y = (totalHeight = visibleRows * (rowHeight + 10) + 10) < listHeight ? listY + (listHeight - totalHeight >> 1) : listY;
		int middleX = listX + (listWidth >> 1);
		int iconHeight = rowIconHeight;
		clearScreen(1516846);
		paintBackground();
		String heading;
		if ((heading = listTitle) != null) {
			int headerHeight = getElement(10).getHeight();
			int headingWidth = largeFont.stringWidth(heading);
			Math.max(centerX, headingWidth);
			int headingY = 0 + (headerHeight >> 1) - (largeFont.getHeight() >> 1);
			largeFont.drawString(heading, centerX, headingY, 17);
		}
		UiUtil.upArrow.setPosition(middleX, y - (iconHeight >> 1));
		if (pointerDragged || pointerReleased) {
			int rowY = y;
			for (int row = firstVisible; row < firstVisible + visibleRows; row++) {
				if (UiUtil.inRect(pointerX, pointerY, listX, rowY, listWidth, rowHeight)) {
					int index;
					// The row number wraps through the item count.
					boolean changed = (index = (row + listItems.length) % listItems.length) != selectedIndex;
					selectedIndex = index;
					if (pointerReleased) {
						// A release on a row ORs bits 4 and 22 into keyFlags.
						keyFlags |= 0x400010;
					}
					break;
				}
				rowY = rowY + iconHeight + rowHeight;
				if (row != firstVisible + visibleRows - 1) {
					rowY += 10;
				}
			}
		}
		// The clip is only needed when the list scrolls.
		if (visibleRows != itemCount) {
			setClip(listX, y, listWidth, totalHeight);
		}
		int row = firstVisible;
		int end = firstVisible + visibleRows;
		int first = firstVisible;
		// The highlight width comes from the first visible item and is at least centerX.
		int highlightWidth = Math.max(listFont.stringWidth(listItems[first]), centerX);
		int highlightX = centerX - highlightWidth / 2;
		for (; row < end; row++) {
			int index;
			if ((index = (row + listItems.length) % listItems.length) == selectedIndex) {
				int boxWidth = highlightWidth;
				int boxY = y;
				int boxX = highlightX;
				int iconY = boxY + rowIconHeight / 2;
				graphics.setColor(13639367);
				fillRect(boxX, boxY, boxWidth, rowIconHeight);
				selectionFrame.paintAt(boxX, iconY);
				selectionIcon.paintAt(boxX, iconY);
			}
			listFont.drawString(listItems[index], middleX, y, 17);
			int scoreY = y + iconHeight;
			int dataIndex = row;
			// In variant mode the second row shows data slot 2. The data is indexed by row, not by
			// the wrapped item index.
			if (Settings.variantMode && row == 1) {
				dataIndex = 2;
			}
			int score = currentItem.scores[dataIndex];
			byte stars = currentItem.stars[dataIndex];
			listFont.drawString(new StringBuffer().append(getString(570360336)).append(score).toString(), middleX, scoreY, 17);
			int starsTop = scoreY + iconHeight;
			// Drawing starts at the rightmost star, two spacings right of the middle. With spacing
			// 16 this is 40 - 8 = 32.
			int starX = listX + (listWidth >> 1) + (5 * starSpacing >> 1) - (starSpacing >> 1);
			int starY = starsTop + (listFont.getHeight() >> 1);
			// stars are drawn right to left, the filled ones on the right
			for (int star = 0; star < 5; star++) {
				// A star value of 5 or more fills all five stars, and 0 or less fills none.
				if (star >= 5 - stars) {
					fullStar.setPosition(starX, starY);
					fullStar.paint();
				} else {
					emptyStar.setPosition(starX, starY);
					emptyStar.paint();
				}
				starX -= starSpacing;
			}
			y = starsTop + iconHeight;
			if (row != end - 1) {
				y += 10;
			}
		}
		// The full-screen clip is restored after drawing.
		setClip(0, 0, screenWidth, screenHeight);
		UiUtil.downArrow.setPosition(middleX, y);
	}

	private static String getSelectedItem() {
		if (listItems != null) {
			return listItems[selectedIndex];
		}
		return "";
	}

	/** Selects an item, wrapping around the list and scrolling it into view if needed. */
	private static void selectListItem(int target) {
		boolean scroll = false;
		// A jump of more than one, as when wrapping from 0 to -1, always scrolls.
		if (Math.abs(selectedIndex - target) > 1) {
			scroll = true;
		} else if (visibleRows != itemCount) {
			int wrapped = (target + listItems.length) % listItems.length;
			scroll = true;
			for (int row = firstVisible; row < firstVisible + visibleRows; row++) {
				if ((row + listItems.length) % listItems.length == wrapped) {
					scroll = false;
					break;
				}
			}
		}
		int delta;
		if ((delta = selectedIndex - target) != 0) {
			Math.abs(delta);
		}
		// A target of -1 wraps to the last item, and itemCount wraps to 0.
		int index = (target + listItems.length) % listItems.length;
		if (scroll) {
			// Moving forward puts the target on the bottom row, and moving back puts it on the top
			// row.
			if (index >= visibleRows) {
				if (index > selectedIndex) {
					firstVisible = index - visibleRows + 1;
				} else {
					firstVisible = index;
				}
			} else if (index == 0) {
				firstVisible = 0;
			} else {
				firstVisible = Math.max(--firstVisible, 0);
			}
		}
		selectedIndex = index;
	}

	public static void relayoutList() {
		if (!listActive) {
			return;
		}
		int[] area;
		(area = new int[rectSize])[0] = 0;
		area[rectYIndex] = 0;
		area[rectWidthIndex] = screenWidth;
		area[rectHeightIndex] = screenHeight - area[rectYIndex];
		reloadLayout();
		int offset = layoutOffset;
		layout.setOffset(offset);
		readTrackInfo(layoutId, area);
		// initList resets the selection to 0, so the selection is saved first and applied again
		// afterwards.
		int selected = selectedIndex;
		initList(listItems, listTitle, area[0], area[rectYIndex], area[rectWidthIndex], area[rectHeightIndex]);
		selectListItem(selected);
	}

	private static void showText(String titleText, String bodyText, boolean reset) {
		UiUtil.clearInput();
		textActive = true;
		textTitle = titleText;
		textBody = bodyText;
		textFont = smallFont;
		largeFont.stringWidth(textTitle);
		// Without reset, the animation and scroll state carry over.
		if (reset) {
			loadScreen(50331912);
			animTimer = 0;
			animFrame = 0;
			scrollPos = 0;
			scrollTime = 0;
		}
		setContent(titleText, bodyText, null);
	}

	public static void updateText(int elapsed) {
		if (!textActive) {
			return;
		}
		updateScreen(elapsed);
		if ((animTimer += elapsed) >= 200) {
			animTimer = 0;
			// The frame cycles 0 to 3 and advances every 200 ms.
			animFrame = (animFrame + 1) % 4;
		}
		// 102400 is 100 in 10-bit fixed point. The time is clamped to 0..2000 ms, and the time
		// from before this frame is used.
		scrollPos = interpolate(0, 102400, Element.clamp(scrollTime, 0, 2000)) >> 10;
		scrollTime += elapsed;
	}

	public static void paintText() {
		if (!textActive) {
			return;
		}
		paintBackground();
		String heading;
		if ((heading = textTitle) != null) {
			int headerHeight = getElement(11).getHeight();
			int headingWidth = largeFont.stringWidth(heading);
			Math.max(centerX, headingWidth);
			int headingY = 0 + (headerHeight >> 1) - (largeFont.getHeight() >> 1);
			largeFont.drawString(heading, centerX, headingY, 17);
		}
		if (layoutState == 1) {
			Region region;
			textY = (region = layout.getRegion(16)).getY() + (region.height >> 1) - textOffset;
		} else {
			// This keeps the text off-screen until the layout is ready.
			textY = -1000;
		}
		if (textLines != null) {
			for (int line = 0; line < textLines.length; line++) {
				textFont.drawString(textLines[line], centerX, textY + textFont.getHeight() * line, 17);
			}
		}
		if (footerText != null) {
			// The footer sits three text lines above the bottom, and the progress line four lines
			// above it.
			textFont.drawString(footerText, centerX, screenHeight - textFont.getHeight() * 3, 17);
		}
		if (showProgress) {
			textFont.drawString(new StringBuffer().append("").append(progressPercent).append("%").toString(), centerX, screenHeight - (textFont.getHeight() << 2), 17);
		}
	}
}

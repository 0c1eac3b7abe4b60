import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

// Per-frame update and menu-action dispatch of the game menu screen,
// together with the state fields that drive it.
public final class GameMenu {

	private int[] values;
	private static boolean active;
	private static boolean[] flags = new boolean[3];
	public static byte mode = 0;
	public static boolean connected = false;
	private static MainCanvas canvas;
	public static Thread[] threads = new Thread[11];
	public static Object[] resources;
	public static int screenWidth;
	private static String selectedName = null;
	private static long timestamp;
	private static String choice;
	private static String customLabel;
	public static boolean backPressed;
	private static String caption;
	private static int counter = 0;
	private static boolean prefetchMidi = false;
	private static boolean prefetchHq = false;
	private static boolean realizeMidi = false;
	private static boolean realizeHq = false;
	private static boolean cpetMidi = false;
	private static boolean cpetHq = false;
	private static int loadStatus = 1;
	public static byte[][] chartData;
	private static HttpConnection connection = null;
	private static byte[] receiveBuffer = null;
	private static String statusText;
	private static String infoText;
	private static String hintText;
	private static String promptText;
	private static String backText;
	private static int defaultFlagA;
	private static int gameLimit;
	private static String label;
	private static int nextScreen;
	private static boolean pending;
	public static boolean altMode;
	private static boolean allowInput;
	public static int mediaTimeDivisor;
	private static int tickCount;
	private static int delay;
	private static Command command;
	private static GameMenu instance;
	private static int headerC;
	private static int cursor;
	private static int offset;
	private static int count;
	public static int frameCount;
	private static int navState;
	private static int scrollOffset;
	private static int total;
	private static boolean savedSync;
	private static boolean savedAudio;
	private static int entryCount;
	public static byte lastAction;
	public static int gameType;
	public static int bankIndex;
	private static int topIndex;
	private static int bottomIndex;
	public static MenuData currentEntry;
	public static int currentIndex;
	private static int lastSongId;
	private static int inputState;
	public static boolean hasData;
	private static boolean canRemove;
	private static final int[] lookupTable;
	private static String defaultName;
	private static int errorType;
	public static boolean loaded;
	private static String[] menuItems2;
	private static int sequenceIndex;
	private static ScoreEntry[] entries;
	private static int lineIndex;
	private static int selectedIndex;
	private static int lastIndex;
	private static int cursorIndex;
	private static int[] encoreCounts;
	private static int[] durations;
	private static MenuData[] entries2;
	private static boolean newGame;
	private static String[] menuItems3;
	private static String[] optionBh;
	private static String[] artistMenu;
	private static String[] optionTs;
	private static int leftLabelId;
	private static int labelId;
	private static int savedIndex;
	private static boolean isRetry;
	private static boolean isEncore;
	private static int phase;
	public static int currentScreen;
	private static int returnScreen;
	private static int nextScreen2;
	public static Font2 canvasBuffer;
	private static boolean confirmed;
	private static int confirmTarget;
	private static int messageFallback;
	private static String chosenName;
	private static int bufPos;
	private static int cursorX;
	private static int cursorY;
	private static int centerX;
	private static int centerY;
	private static int phaseAngle;
	private static int baseX;
	private static int baseY;
	private static GameMenu instance2;
	private static GameMenu activeFrame;
	private static GameMenu[] children;
	private static boolean advancedMode;
	private static boolean soundState;
	private static String lastSelectionText;
	private static boolean timedAdvance;
	public static boolean autoPlay;

	/**
	 * Update loop
	 * 
	 * @param anp elapsed time
	 */
	private static void tick(int anp) {
                // Elapsed time is clamped to 100 on every screen below 100, so a stall counts as
                // one short step. For example, a 350 ms gap is handled as 100. Screens 100 and
                // above get the raw value.
                if(anp>100 && currentScreen<100) anp = 100;
		int next = 0;
		if (timedAdvance) {
			advanceTick(anp);
		}

		if (hasFlag(0x100000)) {
			soundState = !soundState;
                }
		Cursor.update(anp);

                // Bit 0x10 sets both up and left. autoPlay makes up true on every tick, with no
                // key pressed.
                boolean up = (hasFlag(0x10) || autoPlay);
		boolean ok = (hasFlag(0x800000) || hasFlag(0x200000));
		boolean left = (hasFlag(0x10) || hasFlag(0x400000));
		
		// On screens 57, 51 and 62, ok jumps straight to state 18 and ends the tick. Timer 2, the
		// scroll save and every handler below are skipped for that tick.
		if (ok && (currentScreen == 57 || currentScreen == 51 || currentScreen == 62)) {
			advanceState(18);
			return;
		}

		if (isTimerActive(2)) {
			// When timer 2 runs out, all sounds stop, whatever screen is showing.
			if (tickTimer(2, anp)) {
				// end of timer
				stopAllSounds();
			}
		}
		
		switch (navState) {
		case (byte) 0:
		case (byte) 1: {
			// a command pressed while the list scrolls is saved until the scroll is over
			next = 0;
			if (headerC != -1 && left) {
				next = 1;
			}
			if (cursor != -1 && ok) {
				next = 1;
			}
			// On screen 48 a locked entry cancels the save, so the command falls through unsaved.
			// This needs entries2 non-null and cursorIndex in range whenever screen 48 is current.
			if (currentScreen == 48 && !entries2[cursorIndex].unlocked) {
				next = 0;
			}
			// The live flags are cleared so nothing below acts on them this tick. They come back
			// only through case 4.
			if (next != 0) {
				savedSync = left;
				savedAudio = ok;
				up = false;
				ok = false;
				left = false;
				scrollBack();
			}
			break;
		}
		case (byte) 4:
			// restore the saved command after the scroll is over
			up = false;
			// up is never restored, so a replayed command never counts as up. Setting navState to
			// -1 makes the replay happen once.
			left = savedSync;
			ok = savedAudio;
			savedSync = (false);
			savedAudio = (false);
			navState = -1;
			Cursor.stop();
			break;
		}
		
		if (currentScreen == 0x1B && backPressed) {
			handleBackPressed();
		}
		
		// The cursor goes back to its base every tick. Only screen 9 moves it away for that frame.
		cursorX = baseX;
		cursorY = baseY;

		next = 0;
		if (flags[2]) {
			next = nextScreenFor(anp);
		}

		// A nonzero result from nextScreenFor, which is asked only when flags[2] is set, overrides
		// all the per-screen handling below.
		if (next != 0) {
			// user asks to change screen
		} else if (currentScreen >= 100) {
			// Screens 100 and above are run by tickState and skip the menu logic.
			next = tickState(anp);
		} else {
			if (ok) {
				// Pending buffered input makes ok go to screen 1 before any screen-specific
				// handling.
				if (bufPos>0) {
					next = 1;
				} else {
					if (currentScreen == 18) {
						menuItems3[0] = getString(570360247);
                                                confirmTarget = 40;
						next = 31;
						pushCommand(currentScreen);
					} else if (flags[2] && ok && (currentScreen == 33 || currentScreen == 34)) {
						next = 18;
					}
				}
			}

			// Selection is handled only when left comes without ok. When both are set, ok wins.
			if (left && !ok) {
				// item in a menu is selected, branch out to appropriate screen

				int sel = getSelectedIndex();
				String itemLabel = getSelectedTitle();

				switch (currentScreen) {
				// The first matching label wins, so the order of these tests is part of the
				// behaviour.
				case 0x12:
					savedIndex = lastIndex;
					if (itemLabel.equals(getString(570360242))) {
						next = 0x38;
					} else if (itemLabel.equals(getString(570360153))) {
						next = 0x39;
					} else if (itemLabel.equals(getString(570360326))) {
						next = 0x34;
					} else if (itemLabel.equals(getString(570360328))) {
						next = 0x33;
					} else if (itemLabel.equals(getString(570360184))) {
                                                if ( flags[2]) {
							next = 0x23;
						} else if (connected) {
							if (errorType == -1) {
								next = 0x31;
								returnScreen = 0x13;
							} else {
								isRetry = false;
								menuItems3[0] = new StringBuffer()
										.append(getString(570360208)).append("|")
										.append(getString(570360297)).toString();
                                                                confirmTarget = 19;
								messageFallback = 18;
								next = 31;
							}
						}
					} else if (itemLabel.equals(getString(570360172))) {
						next = 0x16;
						advancedMode = true;
					} else if (itemLabel.equals(customLabel == null ? getString(570360240) : customLabel)) {
						next = 0x24;
					} else if (flags[2] && itemLabel.equals(getString(570360225))) {
						nextScreen = 18;
						next = 0x21;
					} else if (itemLabel.equals(getString(570360314))) {
						next = 63;
					} else if (itemLabel.equals(getString(570360301))) {
						next = 58;
					} else if (itemLabel.equals(getString(570360177))) {
						next = 0x3b;
					} else if (itemLabel.equals("Test")) {
						// Test
						next = 0x3c;
					} else {
						menuItems3[0] = getString(570360247);
						confirmTarget = 40;
						next = 31;
					}
					break;
				case 0x16:
					if (itemLabel.equals(getString(570360195))) {
						menuItems3[0] = new StringBuffer().append(getString(570360283))
								.append(" | ")
								.append(getString(570360313)).toString();
                                                confirmTarget = 64;
						next = 31;
					}

					if (itemLabel.equals(getString(570360260))) {
						if (RecordStore2.enabled && connected) {
							menuItems3[0] = new StringBuffer()
									.append(getString(570360124))
									.append(" | ").append(getString(570360345)).toString();
						} else {
							menuItems3[0] = getString(570360124);
						}
                                                confirmTarget = 24;
						next = 31;
						// The break skips the rebuild below, so this branch leaves the options
						// list as it is.
						break;
					}

					// Labels are matched by prefix, so the displayed item may carry extra text
					// after it.
					if (itemLabel.startsWith(getString(570360300))) {
						next = 0x37;
					} else if ((itemLabel.startsWith(getString(570360259)) || itemLabel.startsWith(getString(570360123)))) {
						toggleAltMode();
					}

					// The list is rebuilt and shown again after every other choice. The selection
					// is then put back to sel so the cursor stays on the item just used.
					buildOptionsMenu();
					showDialog(optionBh, getString(570360172), canvasBuffer);
					setSelectedIndex(sel);
					break;
				case 0x19:
					if (itemLabel.equals(getString(570360220))) {
						labelId = 570360220;
						leftLabelId = 570360317;
					} else if (itemLabel.equals(getString(570360149))) {
						labelId = 570360149;
						leftLabelId = 570360322;
					} else if (itemLabel.equals(getString(570360326))) {
						labelId = 570360111;
						leftLabelId = 570360112;
					} else if (itemLabel.equals(getString(570360338))) {
						labelId = 570360338;
						leftLabelId = 570360122;
					} else if (itemLabel.equals(getString(0))) {
						labelId = 0;
						leftLabelId = 0;
					}
					next = 0x1a;
					break;
				case 0x1e:
					if (itemLabel.equals(getString(570360217))) {

						applyOption(GameData.profile);
						if (connected) {
							isEncore = false;
							hasData = false;
							canRemove = false;
							currentIndex = -1;

							int index = -1;
							// The loop keeps the last match. With no match, index stays -1 and
							// hasData stays false.
							for (int i = 0; i < SongList.ids.length; i++) {
								if (SongList.ids[i] == currentEntry.songId) {
									index = i;
								}
							}

							if (index >= 0 && SongList.records[index] != 0) {
								hasData = true;
							}

							if (RecordStore2.enabled) {
								canRemove = RecordStore2.indexOf(currentEntry.songId) >= 0;
							}

							GameData.reload();
						}
						next = 100;
					} else if (itemLabel.equals(getString(570360300))) {
						next = 0x37;
					} else if (itemLabel.startsWith(getString(570360172))) {
						next = 22;
						advancedMode = false;
					} else if (itemLabel.startsWith(getString(570360123))
							|| itemLabel.startsWith(getString(570360259))) {
						toggleAltMode();
						next = 30;
					} else if (itemLabel.equals(getString(570360134))) {
						if (flags[2] && defaultFlagA > 0
								&& (defaultFlagA) <= 0) {
							label = (backText);
							next = 34;
						} else {
							menuItems3[0] = getString(570360190);
							collectGarbage();
							confirmTarget = 48;
							next = 31;
						}
					} else if (itemLabel.equals(getString(570360202))) {
						next = 25;
					} else if (itemLabel.equals(getString(570360301))) {
						next = 58;
					} else if (itemLabel.equals(getString(570360177))) {
						next = 59;
					}
					clearInput(-1);
					break;
				case 0x2f:
					if (getSelectedItem().equals(getString(570360065))) {
						lastAction = 0;
					} else if (getSelectedItem().equals(getString(570360066))){
						lastAction = 1;
					} else if (getSelectedItem().equals(getString(570360067))){
						lastAction = 2;
					}
					next = 100;
					break;
				case 0x30:
					if (flags[2] && cursorIndex >= gameLimit) {
						next = 0x23;
					}
					break;
				case 0x34:
					if (itemLabel.equals(getString(570360174))) {
						next = 0x35;
					} else if (itemLabel.equals(getString(570360238))) {
						next = 0x36;
					}
					break;
				case 0x35:
					releaseItems();
					// The old assets are unloaded only when the choice really changes.
					// selectedIndex must be a valid row of instrumentAssets.
					if (gameType != selectedIndex) {
						unloadTile(GameData.instrumentAssets[gameType][0],
								GameData.instrumentAssets[gameType][1]);
					}
					gameType = selectedIndex;
					saveState();
					advanceState(1);
					break;
				case 0x36:
					releaseItems();
					if (bankIndex != selectedIndex) {
						// Same rule as above, using the artist tables indexed by bankIndex.
						unloadTile(GameData.artistImages[bankIndex],
								GameData.artistSprites[bankIndex]);
					}
					bankIndex = selectedIndex;
					saveState();
					advanceState(1);
					break;
				case 0x3a:
					// toggle the selected key option and rebuild the list
					boolean changed = false;
					if (itemLabel.startsWith(getString(570360176))) {
						changed = true;
						GameData.keyToggle176 = !GameData.keyToggle176;
					} else if (itemLabel.startsWith(getString(570360139))) {
						changed = true;
						GameData.keyToggle139 = !GameData.keyToggle139;
					} else if (itemLabel.startsWith(getString(570360272))) {
						changed = true;
						GameData.keyToggle272 = !GameData.keyToggle272;
					} else if (itemLabel.startsWith(getString(570360148))) {
						changed = true;
						GameData.keyToggle148 = !GameData.keyToggle148;
					} else if (itemLabel.startsWith(getString(570360235))) {
						changed = true;
						GameData.keyToggle235 = !GameData.keyToggle235;
					} else if (itemLabel.startsWith("Single key press: ")) {
						changed = true;
						GameData.singleKeyPress = !GameData.singleKeyPress;
					} else if (itemLabel.startsWith(getString(570360277))) {
						changed = true;
						GameData.keyToggle277 = !GameData.keyToggle277;
					} else if (itemLabel.startsWith(getString(570360197))) {
						changed = true;
						GameData.keyToggle197 = !GameData.keyToggle197;
					} else if (itemLabel.startsWith(getString(570360294))) {
						changed = true;
						GameData.keyToggle294 = !GameData.keyToggle294;
					}
					if (changed) {
						buildKeyStatusMenu();
						showDialog(artistMenu, getString(570360301), canvasBuffer);
						setSelectedIndex(sel);
					}
					break;
				case 0x3b:
					// sync status
					boolean changed_1 = false;
					if (itemLabel.startsWith("State Sync")) {
						changed_1 = true;
						GameData.stateSync = !GameData.stateSync;
					} else if (itemLabel.startsWith("Time Sync:")) {
						changed_1 = true;
						GameData.timeSync = !GameData.timeSync;
					} else if (itemLabel.startsWith("Time Sync Offset:")) {
						changed_1 = true;
						// The offset cycles in steps of 100 from -1000 to 1000 and then wraps. For
						// example, 1000 becomes 1100, which is reset to -1000.
						GameData.timeSyncOffset += 100;
						if (GameData.timeSyncOffset > 1000) {
							GameData.timeSyncOffset = -1000;
						}
					} else if (itemLabel.startsWith("Realize MIDI")) {
						changed_1 = true;
						realizeMidi = !realizeMidi;
					} else if (itemLabel.startsWith("Realize HQ")) {
						changed_1 = true;
						realizeHq = !realizeHq;
					} else if (itemLabel.startsWith("Prefetch MIDI")) {
						changed_1 = true;
						prefetchMidi = !prefetchMidi;
					} else if (itemLabel.startsWith("Prefetch HQ")) {
						changed_1 = true;
						prefetchHq = !prefetchHq;
					} else if (itemLabel.startsWith("CPET MIDI")) {
						changed_1 = true;
						cpetMidi = !cpetMidi;
					} else if (itemLabel.startsWith("CPET HQ")) {
						changed_1 = true;
						cpetHq = !cpetHq;
					} else if (itemLabel.startsWith("Prepare MIDI")) {
						changed_1 = true;
						GameData.prepareMidi = !GameData.prepareMidi;
					} else if (itemLabel.startsWith("Prepare HQ")) {
						changed_1 = true;
						GameData.prepareHq = !GameData.prepareHq;
					} else if (itemLabel.startsWith("BPM Rounding:")) {
						changed_1 = true;
						GameData.bpmRounding = !GameData.bpmRounding;
					} else if (itemLabel.startsWith("BPM Rounding (half):")) {
						changed_1 = true;
						GameData.bpmRoundingHalf = !GameData.bpmRoundingHalf;
					} else if (itemLabel.startsWith("Media Time Divisor:")) {
						changed_1 = true;
						// The divisor cycles 1, 1000, 1000000, then back to 1, because 1000000000
						// is over the limit. It only cycles if it starts at a nonzero value.
						mediaTimeDivisor *= 1000;
						if (mediaTimeDivisor > 1000000) {
							mediaTimeDivisor = 1;
						}
					} else if (itemLabel.startsWith("MIDI Offset")) {
						changed_1 = true;
						GameData.midiOffset += 100;
						if (GameData.midiOffset > 1000) {
							GameData.midiOffset = -1000;
						}
					} else if (itemLabel.startsWith("HQ Offset:")) {
						changed_1 = true;
						GameData.hqOffset += 100;
						if (GameData.hqOffset > 1000) {
							GameData.hqOffset = -1000;
						}
					} else if (itemLabel.startsWith("MSQN Error:")) {
						changed_1 = true;
						// msqnError cycles from 0 to 10000 in steps of 1000. trackDelay below
						// cycles from -15 to 15 one step at a time.
						GameData.msqnError += 1000;
						if (GameData.msqnError > 10000) {
							GameData.msqnError = 0;
						}
					} else if (itemLabel.startsWith("Track Delay:")) {
						changed_1 = true;
						GameData.trackDelay++;
						if (GameData.trackDelay > 15) {
							GameData.trackDelay = -15;
						}
					}
					if (changed_1) {
						buildSyncStatusMenu();
						showDialog(optionTs, getString(570360177),
								canvasBuffer);
						setSelectedIndex(sel);
					}
					break;
				case 0x3f:
					if (itemLabel.equals(getString(570360202))) {
						next = 0x19;
					} else if (itemLabel.equals(getString(570360232))) {
						next = 28;
					} else if (itemLabel.equals(getString(570360154))) {
						next = 0x1b;
					}
					break;
				}
				
				// Any screen change from the first switch pushes the current screen so it can be
				// returned to. The one exception is screen 30, which is not stacked.
				if (next != 0 && next != 30) {
					pushCommand(currentScreen);
				}
				
				switch (currentScreen) {
				case 0x4:
					selectStringIndex(menuItems2[sel]);
					lastSelectionText = getString(570360306).toString();
					next = 5;
					break;
				case 0x1f:
					// confirmation windows
					next = itemLabel.equals(getString(570360191)) ? confirmTarget : messageFallback;
					confirmed = itemLabel
							.equals(getString(570360191));
					if (!(confirmed && confirmTarget == 18) && (confirmTarget == 0x39 || confirmTarget == 0x13)) {
						isRetry = confirmed;
					}
					break;
				case 0x24:
					if ("2".equals(choice)) {
						next = 0x26;
					}
					break;
				case 0x30:
					// An entry can be opened only if it is unlocked. When flags[2] is set, its
					// index must also be below gameLimit.
					if (entries2[cursorIndex].unlocked
							&& (!flags[2] || flags[2]
									&& cursorIndex < gameLimit)) {
						currentEntry = (entries2[cursorIndex]);
						if (connected) {
                                                        int index = cursorIndex;
                                                        
							isEncore = false;
							isRetry = false;
							loadStatus = 2;
                                                        hasData = false;
                                                        canRemove = false;
                                                        currentIndex = -1;
                                                        if (durations[index]>0) hasData = true;
                                                        else hasData = false;
                                                        
							if (RecordStore2.enabled) {
                                                                if (encoreCounts[index]>0) {
                                                                    canRemove = true;
                                                                }
                                                                else {
                                                                    canRemove = false;
                                                                }
                                                        }

							// sameSong is true when this song's chart is already held in
							// chartData[1].
							boolean sameSong = currentEntry.songId == lastSongId &&
									  chartData != null &&
									  chartData[1] != null;

							// This case asks through screen 65, whose answer sets isEncore in case
							// 0x41. Screen 48 is pushed so that going back returns to the list.
							if (mode == 0 &&
									hasData && !canRemove &&
									durations[index] == 1 &&
									!sameSong)
							{
								menuItems3[0] = new StringBuffer().append(getString(570360208)).append("|").append(getString(570360296)).toString();
								confirmTarget = 47;
								messageFallback = 47;
								next = 65;
								pushCommand(48);
							} else
							if (!hasData && !canRemove) {
								menuItems3[0] = new StringBuffer().append(getString(570360208)).append("|").append(getString(570360297)).toString();
        							confirmTarget = 47;
								messageFallback = 48;
								next = 31;
								pushCommand(48);
							} else {
								next = 47;
							}
						} else {
                                                        // Without a connection, the entry opens directly and
                                                        // is treated as having data.
                                                        hasData = true;
                                                        canRemove = false;
							next = 47;
						}
					}
					break;
				case 0x31:
					defaultName = getEnteredName();
					if (connected) {

						confirmTarget = 62;
						if (returnScreen == 47) {
							messageFallback = 47;
						} else {
							messageFallback = 18;
						}

						menuItems3[0] = new StringBuffer().append(getString(570360208)).append("|").append(getString(570360297)).toString();
						next = 31;
					} else {
						next = 47;
					}
					break;
				case 0x37:
					altMode = true;
					if (itemLabel.equals(getString(570360175))) {
						stopAllSounds();
						altMode = false;
					} else {
						setVolume(inputState);
						if (!altMode) {
							toggleAltMode();
						} else {
							stopAllSounds();
							playSound2(184549705);
						}
					}
					next = 1;
					break;
				case 0x3d:
					if (nextScreen2 != -1) {
						next = nextScreen2;
					} else {
						next = 18;
					}
					break;
				case 0x41:
					isEncore = itemLabel.equals(getString(570360191));
					next = itemLabel.equals(getString(570360191)) ? confirmTarget : messageFallback;
					break;
				}
			}
			
			// This switch runs on every tick, whether or not an item was selected above.
			switch (currentScreen) {
			case 0x2:
				// Screen 2 moves to 3 by direct assignment rather than through advanceState, and
				// it resets phase for the step loop.
				currentScreen = 3;
				canvasBuffer = new Font2(-65536L);
				phase = 0;
				initTables();
				resetLogLevel();
				break;
			case 0x3:
				// initialize, one step per update
				switch (phase) {
				case 0:
					loadStringTable();
					lastSelectionText = getString(570360306).toString();
					resetTimer();
					break;
				case 2:
					loadConfig(false);
					break;
				case 3:
					updateScreenSize(((Displayable)canvas).getWidth(), ((Displayable)canvas).getHeight());
					break;
				case 4:
					loadState();
					break;
				case 5:
					RecordStore2.init();
					break;
				case 6:
					loadHeader();
					break;
				case 7:
					RecordStore2.finishInit();
					altMode = false;
					phase = 0;
					if (sequenceIndex == -1) {
						next = 4;
					} else {
						next = 5;
					}
					break;
				}
				phase++;
				break;
			case 0x5:
				// Screen 5 keeps feeding rising step numbers to runInitStep until it returns true.
				if (runInitStep(phase++)) {
					phase = 0;
					stopTimer();
					next = 6;
				}
				break;
			case 0x7:
			case 0x8:
				altMode = confirmed;
				if (altMode) {
					allowInput = false;
				}
				next = 9;
				break;
			case 0x9:
				// Each tick adds at most 200, and past 1500 the screen moves to 10. k runs from
				// -250 to 249, so k*k/62500 runs from 1 down to 0. This makes cursorY bounce
				// between centerY and 0 three times. For example, at 0 it is centerY and at 250 it
				// is 0. cursorX slides from screenWidth to screenWidth - centerX.
				phaseAngle += Math.min(anp, 200);
				if (up) {
					next = 12;
				} else if (phaseAngle > 1500) {
					next = 10;
				} else {
					int k = ((phaseAngle % 500) - 250);
					cursorY = ((centerY * (k * k)) / 62500);
					cursorX = ((screenWidth - centerX) + (centerX * (1500 - phaseAngle)) / 1500);
					activeFrame = children[0];
				}
				break;
			case 0xA:
				if (up) {
					next = 12;
				} else {
					// Here phaseAngle is used as a frame index into children. It advances once per
					// expiry of timer 1.
					if (tickTimer(1, anp)) {
						phaseAngle++;
					}

					if (phaseAngle < children.length) {
						activeFrame = children[phaseAngle];
					} else {
						next = 11;
					}
				}
				break;
			case 0xB:
				if (up || tickTimer(1, anp)) {
					next = 12;
				}
				break;
			case 0xC:
				// Screen 12 waits until thread slot 0 is cleared.
				if (threads[0] == null) {
					next = 13;
				}
				break;
			case 0xD:
				if (up || tickTimer(1, anp)) {
					instance2 = null;
					next = 14;
				} else {
					phaseAngle += anp;
				}
				break;
			case 0xE:
			case 0xF:
				// The first tick starts a 3000 ms timer. On expiry, or on up, the same screen is
				// entered again through advanceState.
				if (!isTimerActive(0)) {
					setTimer(0, 3000);
				} else if (tickTimer(0, anp) || up) {
					next = currentScreen;
				}
				break;
			case 0x11:
				next = 18;
				break;
			case 0x13:
				// The loading screens wait for lineIndex to reach 100 and then for their worker
				// slot to clear. The slots are 8 here, 10 for 0x18, 9 for 0x33, 6 for 0x39 and 7
				// for 0x3e. Until the slot clears, resetCounters runs every tick.
				if (connected && lineIndex >= 100) {
					if (threads[8] == null) {
						// On a failed or empty load, the screen moves to 61 with nextScreen2 set
						// to 18. Screen 0x3d later follows nextScreen2 to get there.
						if (loadStatus == 4 && entries != null && entries.length > 0) {
							next = 0x14;
						} else {
							next = 61;
							nextScreen2 = 18;
						}
					} else {
						resetCounters();
					}
				}
				break;
			case 0x18:
				if (lineIndex >= 100) {
					if (null == threads[10]) {
						if (RecordStore2.enabled && connected) {
							next = 0x40;
						} else {
							next = 1;
						}
					} else {
						resetCounters();
					}
				}
				break;
			case 0x1D:
				stopAllSounds();
				next = 100;
				break;
			case 0x26:
				selectedName = chosenName;
				next = 40;
				break;
			case 0x33:
				if (lineIndex >= 100) {
					if (null == threads[9]) {
						next = 0x32;
					} else {
						resetCounters();
					}
				}
				break;
			case 0x39:
				if (lineIndex >= 100) {
					if (threads[6] == null) {
						if (entries2 != null) {
							next = 0x30;
                                                        if(!connected) newGame = true;
						} else {
							// Without a connection and with no entries, the screen stays where it
							// is.
							if (connected) {
								next = 61;
							}
						}
					} else {
						resetCounters();
					}
				}
				break;
			case 0x3c:
				if (threads[6] == null) {
					next = 18;
				}
				break;
			case 0x3e:
				if (connected) {
					if (lineIndex >= 100) {
						if (threads[7] == null) {
							if (loadStatus == 4) {
								next = returnScreen;
								returnScreen = -1;
							} else {
								next = 61;
								if (returnScreen == 47) {
									nextScreen2 = returnScreen;
								} else {
									nextScreen2 = 18;
								}
								returnScreen = -1;
							}
						} else {
							resetCounters();
						}
					} else {
						// loadStatus 0 leaves early, before lineIndex reaches 100.
						if (loadStatus == 0) {
							next = 61;
							if (returnScreen == 47) {
								nextScreen2 = returnScreen;
							} else {
								nextScreen2 = 18;
							}
							returnScreen = -1;
						}
					}
				}
				break;
			}
			
		}
		
		// At most one screen change happens per tick, and it is applied here at the end.
		if (next != 0) {
			advanceState(next);
		}
	}

}

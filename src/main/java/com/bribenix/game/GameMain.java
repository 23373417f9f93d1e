/*
 * Runs the whole game from one canvas. A background thread started by the constructor polls input
 * and repaints about every 60 ms, and paint hands each frame to the tick method of the integer
 * state; that state's draw method runs only if the tick left the state unchanged. setState is the
 * single way screens change: it runs the cleanup for the state being left, then the setup for the
 * new one, and remembers the old state in lastState so help, confirm and pause screens can return.
 * World actors are described by the ActorTypes tables and brought into a fixed pool of 120 shells,
 * kept as a free list and an active doubly linked list, as they come into view or as scripts need
 * them. Changing map goes through the loading state, whose phases release the old map and read the
 * new one, before finishLoad starts it in one of three ways chosen by startMode.
 */
package com.bribenix.game;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class GameMain extends a.a.a.Canvas implements Runnable {
	/**
	 * Created once by initActors and reused across maps; initActors puts it in slot 0 for every
	 * map, and many methods read its stats directly.
	 */
	public static PlayerCharacter player;
	/**
	 * Screen number that paint dispatches on; change it only through setState so the matching
	 * release and init handlers run.
	 */
	public static int state;
	/**
	 * State that was active before the last setState call. Screens return with
	 * setState(lastState), which overwrites this field again, so only one level of return is
	 * remembered.
	 */
	public static int lastState;
	public static a.a.a.Graphics graphics;
	public static com.b.a.a.DirectGraphics wrappedGraphics;
	public static boolean pendingFlag;
	public static int logoTimer;
	public static short textMode;// 对话框样式
	public static short dialogActorIndex;// 对话说话人编号
	public static short dialogFlag;
	public static short dialogStyle;
	public static short dialogTextIndex;
	public static Actor dialogActor;
	public static String dialogText;
	public static int dialogCursor;
	public static byte choiceSet;
	public static ActorState dialogSprite;// 对话时头像的展示
	/**
	 * While true, keyPressed and keyReleased drop events entirely, so the bits in Input.keyState
	 * stay as they were.
	 */
	public static boolean keyLocked;
	public static int lastKeyCode;
	public static MapRenderer mapView;
	public static a.a.a.Image logoImage1;
	public static a.a.a.Image logoImage2;
	public static a.a.a.Image logoImage3;
	public static int menuIndex;
	public static boolean noSaveNotice;
	public static boolean confirmActive;
	/**
	 * Per-frame camera pan in the same fixed-point units as cameraX (pixels shifted left by 8),
	 * computed once by initCamera.
	 */
	public static int stepX;
	public static int stepY;
	/**
	 * Pan destination in fixed-point units; initCamera aims at it and stepCamera counts stepCount
	 * frames toward it.
	 */
	public static int targetX;
	public static int targetY;
	/**
	 * Current pan position in fixed-point units; stepCamera shifts it right by 8 before handing it
	 * to Camera.setFocus.
	 */
	public static int cameraX;
	public static int cameraY;
	public static int stepCount;
	/**
	 * Chooses the path finishLoad takes once loading ends: 0 starts a new game, 1 continues from a
	 * save, 2 arrives through startWarp.
	 */
	public static byte startMode;
	public static String[] textLines;
	public static long pauseStartTime;
	/**
	 * Typewriter state for drawStoryText: characters shown on the current line, total wrapped
	 * lines, pages of three lines, and the current line and page within them.
	 */
	public static int storyCharCount;
	public static int storyLineCount;
	public static int storyPageCount;
	public static int storyLine;
	public static int storyPage;
	/**
	 * Story part being shown, 2 and then 1; checkStoryAdvance steps it down when a part finishes.
	 */
	public static short storyStage;
	/**
	 * Set by drawStoryText once the last page is dismissed; checkStoryAdvance consumes it.
	 */
	public static boolean storyPageDone;
	private static a.a.a.Image backgroundImage;
	private static a.a.a.Image loadingImage;
	/**
	 * Heads of the two slot lists threaded through nextLinks and prevLinks: the active list, -1
	 * when empty, and the free list of unused shells, -1 when the pool is used up.
	 */
	public static int activeHead;
	public static int freeHead;
	/**
	 * Walk cursor shared by updateActors, updateAllFrames and drawActors. Each reads the successor
	 * before acting on the current slot, so the walk goes on even if that slot is moved to the
	 * free list meanwhile.
	 */
	public static int nextSlot;
	/**
	 * Indexed by table actor id: the pool slot holding that actor, or -1 while it is inactive.
	 */
	public static short[] actorSlots;
	/**
	 * Indexed by table actor id: the tile mask from buildMask for that actor's bounds, filled by
	 * startMap so updateActors can reject far actors with one AND.
	 */
	public static long[] actorMasks;
	/**
	 * Group turn in progress. turnGroup indexes the ActorTypes group tables and is -1 with no
	 * turn; turnStep runs from 0 to that group's turn length, -1 meaning not begun; turnTick
	 * counts finer ticks.
	 */
	public static int turnGroup;
	public static int turnStep;
	public static int turnTick;
	/**
	 * Table id and live object of the actor whose stat 16399 steers the camera and transitions
	 * during a turn; endMapTurn deactivates its shell.
	 */
	public static int turnActorId;
	public static Actor turnActor;
	public static a.a.a.Image[] hudImages;
	public static a.a.a.Image[] borderImages;
	public static a.a.a.Image[] leftEdgeImages;
	public static a.a.a.Image[] topEdgeImages;
	public static a.a.a.Image[] arrowImages;
	public static a.a.a.Image[] numberImages;
	public static a.a.a.Image statusImage;
	/**
	 * Reference timestamp set by startMap; each paused span is added to it, so the current time
	 * minus playTime is time spent playing.
	 */
	public static long playTime;
	private static int dialogSignCount;
	private static short[] dialogSigns;
	/**
	 * Colour for dialog text; tickDialog copies savedColor into it when paging, so a style in
	 * force at the cut continues on the next page.
	 */
	private static int textColor;
	private static int savedColor;
	/**
	 * Character range [textStart, textEnd) of the current dialog or choice text; the draw methods
	 * pull textEnd back to the first character that did not fit.
	 */
	private static int textStart;
	private static int textEnd;
	private static int prevTextStart;
	private static int[][] dialogLayout;
	private static int[] dialogRect;
	private static int[] choiceRect;
	/**
	 * Frames without a confirm press in dialog mode 2; past 18 the dialog advances by itself.
	 */
	private static int autoAdvanceTimer;
	private static int[] dialogLineBreaks;
	private static int choiceIndex;// 当前选择项
	private static String[] choiceItems;
	private static short[][] choiceItemSigns;
	private static String choiceText;
	private static short[] choiceTextSigns;
	/**
	 * Choice list window: visibleChoices rows are shown, starting at item choiceScroll, out of
	 * choiceCount items.
	 */
	private static byte visibleChoices;
	private static byte choiceCount;
	private static byte choiceScroll;
	private static long frameStartTime;
	/**
	 * Sprite ids to load for the new map and to release for the previous map, filled during
	 * loading phases.
	 */
	private static int[] spritesToLoad;
	private static int[] spritesToRelease;
	/**
	 * Loading step counter; advanceLoad does the work tied to certain values and increments it on
	 * each call.
	 */
	private static int loadPhase;
	/**
	 * Frames spent on the loading screen, also the bar fill in percent; tickLoading finishes only
	 * once this and loadPhase both reach 100.
	 */
	private static int loadProgress;
	private static int pageCount;
	/**
	 * Arrival point, facing and event flag stored by startWarp and used by finishLoad in start
	 * mode 2.
	 */
	private static int warpX;
	private static int warpY;
	private static int warpDirection;
	private static boolean warpShowsEvent;
	private static int itemIndex;
	public static boolean exitRequested = false;
	public static Renderer renderer = TransformRenderer.getInstance();
	public static ActorTypes actorTypes = ActorTypes.getInstance();
	public static BulletManager bulletManager = new BulletManager();
	/**
	 * Table actor id of this map's arena manager, or -1 until refreshArena finds one; startMap
	 * clears it for each new map.
	 */
	public static short arenaId = -1;
	/**
	 * Frames left of the death message; while above zero any key cuts it short, and at zero the
	 * continue prompt takes input.
	 */
	public static short deathTimer = 0;
	/**
	 * True while the main menu intro slide runs; drawMainMenu clears it once blockSlide reaches
	 * 66.
	 */
	private static boolean blockIntro = true;
	private static int menuSlotA = 0;
	private static int menuSlotB = 0;
	private static int menuSlotC = 0;
	private static int menuSlotD = 0;
	private static a.a.a.Image marrowImage = null;
	private static a.a.a.Image blockImage = null;
	private static a.a.a.Image unusedImageA = null;
	private static a.a.a.Image unusedImageB = null;
	/**
	 * Intro slide offset in pixels, raised by 3 per drawn frame, so the block rises for 22 frames
	 * (3 × 22 = 66).
	 */
	private static short blockSlide = 0;
	private static String startHint = "按任意键开始游戏！";
	/**
	 * Main menu labels; handleMainMenu's switch acts on positions 0 to 4 in this order and
	 * drawMainMenu shows the entry at choiceIndex.
	 */
	public static final String[] mainMenuItems = {
			"新游戏",
			"继续游戏",
			"帮助",
			"关于",
			"退出"
	};
	/**
	 * Pause menu labels; tickPauseMenu acts on menuIndex 0 to 3 in this order.
	 */
	public static final String[] pauseMenuItems = {
			"继续游戏",
			"帮助",
			"返回主菜单",
			"退出"
	};
	public static String noSaveText = "没 有 存 档。";
	public static String overwriteWarning = "新游戏将删除存档!";
	/**
	 * Camera pan speed in fixed point: 1280 >> 8 gives 5 pixels per frame.
	 */
	public static int cameraSpeed = 1280;
	private static int playerActorId = 0;
	private static int unusedA = 0;
	private static int unusedB = 0;
	private static int unusedC = 0;
	private static int unusedD = 0;
	private static a.a.a.Image loadAnimA = null;
	private static a.a.a.Image loadAnimB = null;
	private static a.a.a.Image[] hintImages = {
			null,
			null,
			null
	};
	private static a.a.a.Image progressFill = null;
	private static a.a.a.Image progressFrame = null;
	private static String loadingText = "数据载入中请稍等...";
	private static int loadFrame = 0;
	private static int hintIndex = 0;
	public static int listPage = 0;
	public static int selectedSlot = 0;
	public static a.a.a.Image uiBar = null;
	public static a.a.a.Image selectBox = null;
	public static a.a.a.Image weaponIcons1 = null;
	public static a.a.a.Image weaponIcons2 = null;
	public static a.a.a.Image bulletCount = null;
	public static a.a.a.Image digitImage = null;
	public static a.a.a.Image dangerImage = null;
	public static int dangerBlinkTick = 0;
	private static final int[] highlightColors = {
			255,
			255,
			65280,
			16711680,
			16777215
	};
	private static final a.a.a.Font[] fonts = {
			Screen.defaultFont,
			Screen.altFont,
			Screen.titleFont
	};
	private static final int[] fontIndices = {
			0,
			1,
			2
	};
	private static final int[] colorIndices = {
			0,
			1,
			2
	};
	private static final int[] styleIndices = {
			0,
			1,
			2
	};
	public static int scoreShown = 0;
	/**
	 * Frame loop condition; once stepYesNo clears it, run leaves its loop and calls exitGame.
	 */
	public static volatile boolean running = true;
	/**
	 * Map being left, recorded by changeMap so loading phase 1 can release its sprites; -1 before
	 * the first map.
	 */
	public static int previousMap = -1;
	public static int currentMap = 0;
	/**
	 * Pool of 120 actor shells addressed by slot; nextLinks and prevLinks chain slots into the
	 * active and free lists, and drawLinks chains each frame's draw order.
	 */
	public static Actor[] actors = new Actor[120];
	public static int[] nextLinks = new int[120];
	public static int[] prevLinks = new int[120];
	public static int[] drawLinks = new int[120];
	/**
	 * Class used by syncActorState when a shell is set up for a negative actor id; set by
	 * setPendingClass and cleared once a shell is built.
	 */
	public static int pendingClassId;
	/**
	 * Passed to mapView.updateViewport on the next update and then cleared; startMap sets it for
	 * each new map.
	 */
	public static boolean forceMapRefresh;
	/**
	 * Saved actor and tile data per map, keyed by the decimal string of cacheKey and holding short
	 * arrays; clearCaches empties it for a new game.
	 */
	private static Hashtable actorCache;
	/**
	 * Vertical offset of the status screen item text, starting at the box height and falling by 2
	 * each frame.
	 */
	public static int textScroll;
	public static final int[] textBoxRect;
	private static int unusedE;
	/**
	 * Set to 1 when the canvas is hidden during a dialog, so the pause menu's continue goes to
	 * state 16 instead of 4.
	 */
	public static int resumeToEvent;
	/**
	 * Set by hideNotify; paint then shows only a continue prompt until a key is pressed.
	 */
	public static boolean paused;
	public static int rankBoxX;
	public static int rankBoxY;
	public static int[] rankMarks;
	public static int rankPage;
	public static int rankCursor;
	/**
	 * Six best scores in descending order with matching names; insertScore shifts both arrays
	 * together so they stay aligned.
	 */
	public static int[] highScores;
	public static String[] highScoreNames;
	public static NameInput nameInput;
	/**
	 * Whether the name screen accepts a name; true only when the final score earns a rank.
	 */
	public static boolean nameEntryEnabled;
	private static String endingText;
	private static String[] endingLines;
	/**
	 * Vertical position of the first credit line, lowered every frame by drawEnding.
	 */
	private static int endingScrollY;
	private static int endingLineCount;
	/**
	 * Arena manager shared across maps; refreshArena points it at the current map's arena actor.
	 */
	public static SelectionManager arena;
	/**
	 * While true the score tally is on screen and tickScore stops running event updates.
	 */
	public static boolean showingScore;
	/**
	 * Enemies counted for the current map's tally; each is worth 100 points, and releaseMap resets
	 * it.
	 */
	public static short killCount;
	private static String[] helpTexts;
	private static String[] aboutTexts;
	private final String helpAboutPath = "/bin/help_about.bin";

	static {
		MapRenderer.initBuffer();
		pendingClassId = -1;
		forceMapRefresh = true;
		actorCache = new Hashtable<>();
		textScroll = 0;
		textBoxRect = new int[] {
				29,
				213,
				176,
				76
		};
		unusedE = 0;
		resumeToEvent = 0;
		paused = false;
		rankBoxX = 40;
		rankBoxY = 80;
		rankMarks = new int[6];
		rankPage = 1;
		rankCursor = 0;
		highScores = new int[6];
		highScoreNames = new String[6];
		nameInput = new NameInput();
		nameEntryEnabled = false;
		// Credit text with '|' ending each line; initCredits only adds a line at a separator, so
		// the last line also needs a trailing '|'.
		endingText = "随着巨大的爆炸声，|恐怖组织的基地|顿时化为乌有，|麦克成功完成任务，|给予恐怖组织|一沉重打击，|阻止了世界陷入核危机|后来H国元首|授予麦克|特级荣誉勋章，|麦克成为了|人们心中的传奇。|";
		endingLines = new String[50];
		endingScrollY = 300;
		endingLineCount = 0;
		arena = new SelectionManager();
		showingScore = false;
		killCount = 0;
		helpTexts = null;
		aboutTexts = null;
	}

	public GameMain() {
		// Set-up order matters: the tables and HUD images are in place before the save is loaded,
		// and the frame thread is started last.
		setFullScreenMode(true);
		actorTypes.loadActorTable();
		loadHelpAbout();
		// With state still 0, setState(0) first runs the logo release, on nothing yet, and then
		// loads the three logo images.
		setState(0);
		GameStats.init();
		actorTypes.loadDialogTable();
		actorTypes.loadChoiceTable();
		loadHudImages();
		// Empty names replace nulls so the high-score table prints blanks instead of the text
		// null.
		for (int i = 0; i < highScoreNames.length; i++) {
			if (highScoreNames[i] == null) {
				highScoreNames[i] = "";
				highScores[i] = 0;
			}
		}
		SaveStore.load("CS_GAME", 1);
		new Thread(this).start();
	}

	/**
	 * Stops the running group turn: counters go back to -1, the turn actor's shell is deactivated
	 * if it still holds a slot, and the player, when part of the turn (scriptIndex at least 0),
	 * leaves its script and has its state flags masked and fixed flags added.
	 */
	public static void endMapTurn() {
		turnGroup = -1;
		turnStep = -1;
		turnTick = -1;
		// Indexes actorSlots with turnActorId, so a turn must have a valid non-negative actor id
		// when it ends.
		short turnActorSlot = actorSlots[turnActorId];
		if (turnActorSlot >= 0) {
			actors[turnActorSlot].deactivate(false);
		}
		turnActorId = -1;
		turnActor = null;
		ScreenEffects.setTransition(3);
		if (player.scriptIndex >= 0) {
			player.endTurn();
			player.setAction(0, -1, true);
			player.stateFlags &= 0x300000ff;
			player.addFlags(1077936128);
		}
	}

	/**
	 * Runs whole update frames back to back, without drawing, until the turn counters drop below
	 * zero; checkSkipTurn uses it to fast-forward a turn.
	 */
	public static void runUntilTurnEnds() {
		while (turnGroup >= 0 && turnStep >= 0) {
			updateAll();
		}
	}

	/**
	 * Advances the group turn by one frame. The first call with turnStep at -1 starts it through
	 * beginTurn; later calls add a step each frame, or one step every third tick while
	 * ScreenEffects.paused is set. Example under pause from turnTick 0: ticks 1 and 2 add nothing
	 * and tick 3 adds step 1. When the step reaches the group's length the turn ends, and state 19
	 * returns to the state before it.
	 */
	public static void stepTurn() {
		if (turnStep < 0) { // new turn.
			beginTurn();
		} else {
			if (ScreenEffects.paused) {
				turnTick++;
				if (turnTick % 3 == 0) {
					turnStep++;
				}
			} else {
				turnTick += 3;
				turnStep++;
			}

			if (turnStep >= ActorTypes.groupTurnLengths[turnGroup]) { // end of turn reached.
				endMapTurn();
				if (state == 19) {
					setState(lastState);
				}
			} else if (turnActor.getStat(16399) != 2 && turnActor.getStat(16399) != 1) {
				// Unless the turn actor's stat 16399 is 1 or 2, the camera focus follows that
				// actor in pixels taken from its 8-bit fixed-point position, passing true to
				// Camera.update only on its frame 0. Otherwise the camera updates with true, and
				// for value 1 the player steers it.
				Camera.focusX = turnActor.posX >> 8;
				Camera.focusY = turnActor.posY >> 8;
				if (turnActor.frameIndex == 0) {
					Camera.update(true);
				} else {
					Camera.update(false);
				}
			} else {
				Camera.update(true);
				if (turnActor.getStat(16399) == 1) {
					player.updateCamera();
				}
			}
		}
	}

	/**
	 * Loads HUD images lazily: each entry is read only while null, so a later call reloads only
	 * what was released. Variants are built from the first image of a set with Image.createImage
	 * transform codes, so each set reads one file, and the variants are rebuilt only together with
	 * that first image.
	 */
	public static void loadHudImages() {
		if (hudImages == null) {
			hudImages = new a.a.a.Image[8];
		}
		if (hudImages[0] == null) {
			hudImages[0] = MathUtil.loadImage("face");
		}
		if (hudImages[1] == null) {
			hudImages[1] = MathUtil.loadImage("money");
		}
		if (hudImages[2] == null) {
			hudImages[2] = MathUtil.loadImage("hp");
		}
		if (hudImages[3] == null) {
			hudImages[3] = MathUtil.loadImage("suzi");
		}
		if (hudImages[4] == null) {
			hudImages[4] = MathUtil.loadImage("shop");
		}
		if (hudImages[5] == null) {
			hudImages[5] = MathUtil.loadImage("menu");
		}
		if (hudImages[6] == null) {
			hudImages[6] = MathUtil.loadImage("shoulei");
		}
		if (hudImages[7] == null) {
			hudImages[7] = MathUtil.loadImage("fengshu");
		}
		if (borderImages == null) {
			borderImages = new a.a.a.Image[4];
		}
		if (borderImages[0] == null) {
			borderImages[0] = MathUtil.loadImage("border");
			int width = borderImages[0].getWidth();
			int height = borderImages[0].getHeight();
			borderImages[1] = a.a.a.Image.createImage(borderImages[0], 0, 0, width, height, 1);
			borderImages[2] = a.a.a.Image.createImage(borderImages[0], 0, 0, width, height, 2);
			borderImages[3] = a.a.a.Image.createImage(borderImages[0], 0, 0, width, height, 3);
		}
		if (leftEdgeImages == null) {
			leftEdgeImages = new a.a.a.Image[2];
		}
		if (leftEdgeImages[0] == null) {
			leftEdgeImages[0] = MathUtil.loadImage("L_edge");
			int width = leftEdgeImages[0].getWidth();
			int height = leftEdgeImages[0].getHeight();
			leftEdgeImages[1] = a.a.a.Image.createImage(leftEdgeImages[0], 0, 0, width, height, 3);
		}
		if (topEdgeImages == null) {
			topEdgeImages = new a.a.a.Image[2];
		}
		if (topEdgeImages[0] == null) {
			topEdgeImages[0] = MathUtil.loadImage("T_edge");
			int width = topEdgeImages[0].getWidth();
			int height = topEdgeImages[0].getHeight();
			topEdgeImages[1] = a.a.a.Image.createImage(topEdgeImages[0], 0, 0, width, height, 3);
		}
		if (arrowImages == null) {
			arrowImages = new a.a.a.Image[2];
		}
		if (arrowImages[0] == null) {
			arrowImages[0] = MathUtil.loadImage("arrow");
			int width = arrowImages[0].getWidth();
			int height = arrowImages[0].getHeight();
			arrowImages[1] = a.a.a.Image.createImage(arrowImages[0], 0, 0, width, height, 2);
		}
		if (numberImages == null) {
			numberImages = new a.a.a.Image[2];
		}
		if (numberImages[0] == null) {
			numberImages[0] = MathUtil.loadImage("num1");
		}
		if (numberImages[1] == null) {
			numberImages[1] = MathUtil.loadImage("num2");
		}
	}

	/**
	 * New-game reset: every story variable and flag goes back to 0 and all saved per-map actor
	 * data is dropped.
	 */
	public static void clearCaches() {
		for (int i = 0; i < GameStats.variables.length; i++) {
			GameStats.variables[i] = 0;
		}
		for (int i = 0; i < GameStats.flags.length; i++) {
			GameStats.flags[i] = 0;
		}
		actorCache.clear();
	}

	public static void initScoreScreen() {
		// Centres a 288-pixel window vertically; on a 320-pixel screen boxY is (320 − 288) / 2 =
		// 16.
		int boxY = (Screen.height - 288) / 2;
		ScreenEffects.mainWindow = ScreenEffects.openWindow(10, boxY, 220, 288, 1, ScreenEffects.windowColor, 3);
		ScreenEffects.setBackgroundRect(10, boxY, 220, 288);
		ScreenEffects.startFade((byte) 0, 0, 1000);
	}

	public static void resetListState() {
		textLines = null;
		listPage = 0;
		ScreenEffects.closeAllWindows();
	}

	/**
	 * Either key saves, then returns to the pause menu if the previous state was 7, otherwise to
	 * the main menu.
	 */
	public static void tickScoreScreen() {
		if (Input.isPressed(4096)) {
			SaveStore.save("CS_GAME", 1);
			if (lastState == 7) {
				setState(7);
			} else {
				setState(2);
			}
		}
		if (Input.isPressed(8192)) {
			SaveStore.save("CS_GAME", 1);
			if (lastState == 7) {
				setState(7);
			} else {
				setState(2);
			}
		}
	}

	public static void initNameScreen() {
		int boxY = (Screen.height - 160) / 2;
		ScreenEffects.mainWindow = ScreenEffects.openWindow(10, boxY, 220, 160, 1, ScreenEffects.windowColor, 3);
		ScreenEffects.setBackgroundRect(10, boxY, 220, 160);
		ScreenEffects.startFade((byte) 0, 0, 1000);
		nameInput.setup(20, 150, 100, 30, 16711680, 0, 16777215);
		nameEntryEnabled = false;
		// A name is asked for only when the score beats at least one stored score; otherwise the
		// screen just shows the score.
		if (findRank(PlayerCharacter.score) != -1) {
			nameEntryEnabled = true;
		}
	}

	public static void resetNameState() {
		textLines = null;
		listPage = 0;
		ScreenEffects.closeAllWindows();
	}

	/**
	 * Without a rank either key returns to the main menu. With a rank, key 4096 stores the name,
	 * giving an empty one a default, and shows the table; key 8192 leaves only from mode 0 with
	 * nothing typed, and in mode 1 drops back to mode 0. The input box updates after the keys are
	 * handled.
	 */
	public static void tickNameInput() {
		if (!nameEntryEnabled) {
			if (Input.isPressed(4096)) {
				setState(2);
			}
			if (Input.isPressed(8192)) {
				setState(2);
			}
		} else {
			if (Input.isPressed(4096)) {
				if (nameInput.text.length() == 0) {
					nameInput.text = "无名";
				}
				// Inserted before the state change so the table drawn in state 25 already holds
				// the new entry.
				insertScore(PlayerCharacter.score, nameInput.text);
				setState(25);
			}
			if (Input.isPressed(8192)) {
				if (nameInput.mode == 0) {
					if (nameInput.text == null || nameInput.text.length() <= 0) {
						setState(2);
					}
				} else if (nameInput.mode == 1) {
					nameInput.mode = 0;
				}
			}
			nameInput.update();
		}
	}

	public static void resetTextState() {
		storyPage = 0;
		storyLine = 0;
		storyPageCount = 0;
		storyLineCount = 0;
		storyCharCount = 0;
		textLines = null;
	}

	/**
	 * The story has two parts. When part 2 finishes its pages, the second background loads and the
	 * typewriter rewinds for part 1; when part 1 finishes, a new game starts on map 0 with cleared
	 * caches. storyPageDone is cleared before the decrement, so the stage-1 check in this same
	 * call does not fire at once.
	 */
	public static void checkStoryAdvance() {
		if (storyStage == 2 && storyPageDone) {
			backgroundImage = MathUtil.loadImage("story2");
			storyPageDone = false;
			resetTextState();
			storyStage--;
		}
		if (storyStage == 1 && storyPageDone) {
			clearCaches();
			startMode = 0;
			changeMap(0);
		}
	}

	/**
	 * If an arena id is already known, it is reloaded first. Otherwise the scan stops at the first
	 * class-200 entry, loads its arena from table offset 15, and restarts the scan. Either way,
	 * class 52/201 actors whose trigger id matches the arena are then attached.
	 */
	public static void refreshArena() {
		boolean arenaFound = false;
		if (arenaId != -1) {
			arena.setActorSlot(arenaId);
			arena.sp = -1;
			arena.scriptId = arena.getStat(5);
			arena.loadState();
			arenaFound = true;
		}

		// Walks from the highest id down, reading each actor's class through the action id at
		// table offset 0.
		for (int actorId = ActorTypes.actorCount - 1; actorId >= 0; actorId--) {
			short actionId = ActorTypes.actorData[ActorTypes.actorOffsets[actorId] + 0];
			short classId = ActorTypes.classIds[actionId];
			if (classId == 200 && !arenaFound) {
				// The arena id is read from offset 15 of the owning actor's table entry.
				arenaId = ActorTypes.actorData[ActorTypes.actorOffsets[actorId] + 15];
				arena.setActorSlot(arenaId);
				if (arenaId == 26) {}
				arena.sp = -1;
				arena.scriptId = arena.getStat(5);
				arena.loadState();
				// rescan all actors now that the arena is known
				actorId = ActorTypes.actorCount;
				arenaFound = true;
			} else if ((classId == 52 || classId == 201) && arenaFound) {
				// an inactive actor gets the shell at the free list head
				int targetActorIdx = freeHead;
				Enemy arenaEnemy;
				if (actorSlots[actorId] >= 0) {
					targetActorIdx = actorSlots[actorId];
					arenaEnemy = (Enemy) actors[targetActorIdx];
				} else {
					arenaEnemy = (Enemy) getActor(actorId);
				}
				if (arena.actorSlot == 26) {}
				// Only members whose triggerId equals the arena's actor slot are selected; an
				// actor activated above for this check stays in the pool unselected.
				if (arenaEnemy.triggerId == arena.actorSlot) {
					arena.select(targetActorIdx);
				}
			}
		}
	}

	public static int getPhase() {
		return loadPhase;
	}

	/**
	 * Public entry to advanceLoad: does the work for the current phase and returns the phase after
	 * it.
	 */
	public static int advancePhase() {
		return advanceLoad();
	}

	private static void initDeathScreen() {
		// 30 frames of the death message, about 1.8 s at the 60 ms frame budget, before the retry
		// prompt.
		deathTimer = 30;
	}

	private static void loadLogo() {
		logoImage1 = MathUtil.loadImage("logo_1");
		logoImage2 = MathUtil.loadImage("logo_2");
		logoImage3 = MathUtil.loadImage("logo_3");
	}

	private static void releaseLogoImages() {
		backgroundImage = null;
		logoImage1 = null;
		logoImage2 = null;
		logoImage3 = null;
		marrowImage = null;
		blockImage = null;
	}

	/**
	 * Each logo shows for 20 frames, about 1.2 s at the 60 ms budget. An image that failed to load
	 * is skipped, and after frame 60 or when none remain the main menu opens. The image just
	 * replaced is dropped so only one is held.
	 */
	private static void tickLogo() {
		logoTimer++;
		if (logoTimer < 20 && logoImage1 != null) {
			backgroundImage = logoImage1;
		} else if (logoTimer < 40 && logoImage2 != null) {
			backgroundImage = logoImage2;
			logoImage1 = null;
		} else if (logoTimer < 60 && logoImage3 != null) {
			backgroundImage = logoImage3;
			logoImage2 = null;
		} else {
			logoImage3 = null;
			setState(2);
		}
	}

	/**
	 * Rebuilds the main menu on every entry; all five items are visible, so the list does not
	 * scroll.
	 */
	private static void initMenu() {
		menuSlotA = 0;
		menuSlotB = 0;
		menuSlotC = 0;
		menuSlotD = 0;
		textLines = null;
		confirmActive = false;
		menuIndex = 1;
		backgroundImage = MathUtil.loadImage("BackGround");
		marrowImage = MathUtil.loadImage("Marrow");
		blockImage = MathUtil.loadImage("BGBlock");
		choiceItems = mainMenuItems;
		setupChoices((byte) 5, (byte) choiceItems.length);
		ScreenEffects.mainWindow = ScreenEffects.openWindow(10, 160, 220, 121, 1, ScreenEffects.windowColor, 3);
		ScreenEffects.setBackgroundRect(10, 160, 220, 121);
		ScreenEffects.startFade((byte) 0, 0, 1000);
	}

	private static void releaseMenu() {
		backgroundImage = null;
		unusedImageB = null;
		ScreenEffects.closeAllWindows();
	}

	private static void stepMenu() {
		// Confirm is handled before the cursor moves, so a press acts on the item highlighted
		// before this frame's movement.
		handleMainMenu(choiceIndex);
		moveChoiceCursor();
	}

	private static void initYesNo() {
		int boxY = (Screen.height - 106) / 2;
		choiceItems = new String[] {
				"是",
				"否"
		};
		setupChoices((byte) 2, (byte) choiceItems.length);
		// Set after setupChoices, which resets the cursor to 0, so the dialog opens on the second
		// answer.
		choiceIndex = 1;
		ScreenEffects.mainWindow = ScreenEffects.openWindow(10, boxY, 220, 106, 1, ScreenEffects.windowColor, 3);
		ScreenEffects.setBackgroundRect(10, boxY, 220, 106);
		ScreenEffects.startFade((byte) 0, 0, 1000);
	}

	private static void releaseTextScreen() {
		ScreenEffects.closeAllWindows();
	}

	/**
	 * Key 16384 confirms: the first answer saves and ends the game, first releasing the map when
	 * reached from the pause menu; the second returns to the previous state.
	 */
	private static void stepYesNo() {
		moveChoiceCursor();
		if (Input.isPressed(16384)) {
			if (choiceIndex == 0) {
				SaveStore.save("CS_GAME", 1);
				if (lastState == 7) {
					releaseMap(true);
				}
				// The frame loop ends and exits the app.
				running = false;
			} else {
				setState(lastState);
			}
		}
	}

	/** Builds a bit mask of the map tiles covered by the given bounds. */
	public static long buildMask(short[] bounds) {
		// Coordinates are shifted right by 8, so one tile spans 256 units; bounds are left, top,
		// right, bottom, with right and bottom clamped to the map and left and top to 0.
		int lastCol = mapView.map.width - 1 >> 8;
		int maxRowTile = mapView.map.height - 1 >> 8;
		int maxColTile = bounds[2] >> 8;
		if (maxColTile > lastCol) {
			maxColTile = lastCol;
		}
		int bottomTile = bounds[3] >> 8;
		if (bottomTile <= maxRowTile) {
			maxRowTile = bottomTile;
		}
		int topTile = bounds[1] >> 8;
		if (topTile < 0) {
			topTile = 0;
		}
		int leftTile = bounds[0] >> 8;
		if (leftTile < 0) {
			leftTile = 0;
		}
		int columns = lastCol + 1;

		// Bit row × columns + col is set for each covered tile. Example: a 1024 × 512 map has 4
		// columns and last row 1; bounds {300, 0, 700, 200} cover columns 1 and 2 of row 0,
		// setting bits 1 and 2, mask 6.
		long mask = 0L;
		long bit = 1L << topTile * columns;
		for (int row = topTile; row <= maxRowTile; row++) {
			for (int col = leftTile; col <= maxColTile; col++) {
				mask |= bit << col;
			}
			bit <<= columns;
		}
		return mask;
	}

	/**
	 * Takes the shell at the free-list head for a table actor, or for pendingClassId with a
	 * negative id. syncActorState may first replace the shell with the subclass the actor needs;
	 * if the shell's activate refuses, null is returned and the slot stays free. On success the
	 * slot leaves the free list and is pushed on the front of the active list.
	 */
	public static Actor activateActor(int actorId, boolean forced) {
		Assert.check(freeHead >= 0, "No available actor shells!");
		// Preconditions: a free shell exists, and a non-negative actor id is not already active.
		Assert.check(actorId < 0 || actorSlots[actorId] < 0, "actor #" + actorId + " has been already activated.");

		short slotIdx = (short) freeHead;
		syncActorState(actorId, slotIdx, forced);
		if (slotIdx < 0) {
			return null;
		} else if (actors[slotIdx].activate(slotIdx, actorId, forced)) {
			if (actorId >= 0) {
				actorSlots[actorId] = slotIdx;
			}

			freeHead = nextLinks[slotIdx];
			if (freeHead >= 0) {
				prevLinks[freeHead] = -1;
			}

			nextLinks[slotIdx] = activeHead;
			if (activeHead >= 0) {
				prevLinks[activeHead] = slotIdx;
			}
			activeHead = slotIdx;

			Assert.countActivation();

			return actors[slotIdx];
		} else {
			return null;
		}
	}

	/**
	 * Resets cursor and scroll to the top; callers wanting another default item set choiceIndex
	 * afterwards.
	 */
	private static void setupChoices(byte listMode, byte listCount) {
		visibleChoices = listMode;
		choiceCount = listCount;
		choiceIndex = 0;
		choiceScroll = 0;
	}

	/**
	 * Before leaving, active actors write their state back to the actor table and into actorCache
	 * under the current map, so a later warp arriving on this map can restore them through
	 * restoreActorStates in finishLoad.
	 */
	public static void startWarp(int targetMapId, int toX, int toY, int toDirection, boolean toEvent) {
		warpX = toX;
		warpY = toY;
		warpDirection = toDirection;
		warpShowsEvent = toEvent;
		saveActorStates();
		cacheActorStates(currentMap);
		startMode = 2;
		changeMap(targetMapId);
	}

	/**
	 * Stores under the decimal string of cacheKey; Hashtable.put replaces any earlier entry for
	 * the same type, map and actor.
	 */
	public static final void putCache(int type, int mapId, int actorId, short[] buffer) {
		actorCache.put(String.valueOf(cacheKey(type, mapId, actorId)), buffer);
	}

	/**
	 * Puts a shell of the right subclass in a slot before activation. A negative id does nothing
	 * unless forced, and then takes its class from pendingClassId. A table actor with bit 2 set in
	 * its flags word keeps the existing shell unless forced. Unlisted classes get a plain Actor,
	 * except that a slot holding the player keeps it, and any pending class id is cleared once a
	 * shell is set up.
	 */
	public static final void syncActorState(int actorId, int actorSlotId, boolean forcedUpdate) {
		if (actorId >= 0 || forcedUpdate) {
			int classId;
			if (actorId >= 0) {
				if ((ActorTypes.actorData[ActorTypes.actorOffsets[actorId] + 2] & 2) != 0 && !forcedUpdate) {
					return;
				}
				classId = ActorTypes.classIds[ActorTypes.actorData[ActorTypes.actorOffsets[actorId] + 0]];
			} else {
				classId = pendingClassId;
			}
			if (classId < 0) {
				Assert.log("ClassID 不存在 ");
			} else {
				switch (classId) {
					case 2:
						actors[actorSlotId] = new ItemActor();
						break;
					case 3:
						actors[actorSlotId] = new SelectionManager();
						break;
					case 21:
					case 22:
					case 23:
					case 24:
					case 25:
					case 26:
					case 29:
					case 30:
					case 31:
					case 32:
					case 33:
					case 34:
					case 68:
						actors[actorSlotId] = new EnemyActor();
						break;
					case 27:
					case 28:
					case 52:
					case 53:
					case 54:
					case 55:
					case 201:
						actors[actorSlotId] = new Enemy();
						break;
					default:
						if (actors[actorSlotId] != player) {
							actors[actorSlotId] = new Actor();
						}
						break;
				}

				actors[actorSlotId].activeIndex = -1;
				if (pendingClassId >= 0) {
					pendingClassId = -1;
				}
			}
		}
	}

	/**
	 * Shifts lower entries down one place and writes the new one at findRank's position, dropping
	 * the sixth. Example: 500, 400, 300, 200, 100, 50 and a new 350 give rank 2 and 500, 400, 350,
	 * 300, 200, 100. The name screen calls this only with nameEntryEnabled set, so the rank is not
	 * -1.
	 */
	public static void insertScore(int score, String name) {
		int newRank = findRank(score);
		for (int i = 5; i > newRank; i--) {
			highScores[i] = highScores[i - 1];
			highScoreNames[i] = highScoreNames[i - 1];
		}
		highScores[newRank] = score;
		highScoreNames[newRank] = name;
	}

	/**
	 * Resets the clip to the whole screen before filling, so an earlier clip cannot leave part of
	 * the screen unfilled.
	 */
	private static void fillScreen(a.a.a.Graphics g, int color) {
		g.setColor(color);
		g.setClip(0, 0, Screen.width, Screen.height);
		g.fillRect(0, 0, Screen.width, Screen.height);
	}

	private static void drawTextPage(a.a.a.Graphics g, int xx, int yy) {
		// Six lines a page: 13 lines give (13 − 1) / 6 + 1 = 3 pages. An out-of-range page wraps,
		// so −1 becomes page 2, the last.
		pageCount = (textLines.length - 1) / 6 + 1;
		if (listPage >= pageCount || listPage < 0) {
			listPage = (listPage + pageCount) % pageCount;
		}

		int textLineOffset = listPage * 6;
		for (int i = 0; i < 6 && textLineOffset + i < textLines.length; i++) {
			MathUtil.drawString(g, textLines[textLineOffset + i], xx, yy + (Screen.lineHeight + 3) * i, 33, 16777215, -1);
		}

		// The arrows appear only when a previous or next page exists.
		if (listPage != 0) {
			MathUtil.drawString(g, "<<", Screen.centerX - Screen.charWidth, 266, 40, 8421504, 16777215);
		}
		if (listPage != pageCount - 1) {
			MathUtil.drawString(g, ">>", Screen.centerX + Screen.charWidth, 266, 36, 8421504, 16777215);
		}
	}

	/**
	 * Draws dialog characters textStart to textEnd one at a time, wrapping at the rectangle's
	 * right edge (rect holds x, y and width at indexes 1 to 3) or at a newline sign. Signs are
	 * triples of character index, kind and argument: kind 0 breaks the line, 1 sets the speaking
	 * actor's action to argument − 1, 2 switches colour and font to a text style, 3 returns to
	 * style 0. Only the first sign found for a character applies.
	 */
	public static void drawDialogText(a.a.a.Graphics g, int maxLines, int selectedLine, int[] rect, int outlineColor) {
		int xx = rect[1] + 4;
		int yy = rect[2] + 4;
		if (selectedLine > 0) {
			g.setColor(16711680);
			g.fillRect(xx, selectedLine * Screen.lineHeight + yy, rect[3], Screen.lineHeight);
		}

		g.setColor(textColor);
		g.setFont(Screen.defaultFont);
		int lines = 0;
		for (int i = textStart; i < textEnd; i++) {
			boolean forceNewLine = false;
			int k = 0;
			int signIndex = 0;
			while (signIndex < dialogSigns.length / 3) {
				if (i != dialogSigns[k + 0]) {
					k += 3;
					signIndex++;
					continue;
				}

				switch (dialogSigns[k + 1]) {
					case 0:
						forceNewLine = true;
						break;
					case 1:
						if (dialogActor != null) {
							dialogActor.setAction(dialogSigns[k + 2] - 1);
						}
						break;
					case 2: {
						short styleIndex = dialogSigns[k + 2];
						g.setColor(getTextColor(styleIndex));
						g.setFont(getTextFont(styleIndex));
						break;
					}
					case 3:
						g.setColor(getTextColor(0));
						g.setFont(getTextFont(0));
						break;
					default:
						System.out.println("matchDialogSign():no match the dialog text sign = " + dialogSigns[++signIndex]);
						break;
				}
				break;
			}

			char c = dialogText.charAt(i);
			if (forceNewLine || g.getFont().charWidth(c) + xx > rect[1] + rect[3]) {
				lines++;
				xx = rect[1] + 4;
				yy += Screen.lineHeight;
				// Once maxLines breaks have happened, textEnd becomes this character, which ends
				// the loop and makes it the first character of the next page when tickDialog pages
				// on.
				if (lines >= maxLines) {
					textEnd = i;
					continue;
				}
			}

			// With an outline colour of 0 or more the character is first drawn at four one-pixel
			// offsets in that colour to outline it.
			savedColor = g.getColor();
			if (outlineColor >= 0) {
				g.setColor(outlineColor);
				g.drawChar(c, xx + 1, yy, 20);
				g.drawChar(c, xx - 1, yy, 20);
				g.drawChar(c, xx, yy + 1, 20);
				g.drawChar(c, xx, yy - 1, 20);
			}

			g.setColor(savedColor);
			g.drawChar(c, xx, yy, 20);
			xx += g.getFont().charWidth(c);
			// Reaching the last character restores textEnd to the full length, which tells
			// tickDialog the whole text has been shown.
			if (i == dialogText.length() - 1) {
				textEnd = dialogText.length();
			}
		}

		// Kept so the next page can start in the colour in force at the cut.
		savedColor = g.getColor();
	}

	/**
	 * Same layout rules as drawDialogText for a given string and sign table, but without the inner
	 * padding and ignoring action signs; draws the question above a choice list.
	 */
	private static void drawDialogSigns(a.a.a.Graphics g, String s, short[] signs, int maxLines, int[] rect, int outlineColor) {
		int xx = rect[1];
		int yy = rect[2] + 3;
		g.setColor(textColor);
		g.setFont(Screen.defaultFont);
		int lines = 0;
		for (int i = textStart; i < textEnd; i++) {
			boolean forceNewLine = false;
			int k = 0;
			int signIndex = 0;
			while (signIndex < signs.length / 3) {
				if (i != signs[k + 0]) {
					k += 3;
					signIndex++;
					continue;
				}

				switch (signs[k + 1]) {
					case 0:
						forceNewLine = true;
						break;
					case 1:
						break;
					case 2: {
						short styleIndex = signs[k + 2];
						g.setColor(getTextColor(styleIndex));
						g.setFont(getTextFont(styleIndex));
						break;
					}
					case 3:
						g.setColor(getTextColor(0));
						g.setFont(getTextFont(0));
						break;
					default:
						System.out.println("matchDialogSign():no match the dialog text sign = " + signs[++signIndex]);
						break;
				}
				break;
			}

			char c = s.charAt(i);
			if (forceNewLine || g.getFont().charWidth(c) + xx > rect[1] + rect[3]) {
				lines++;
				xx = rect[1];
				yy += Screen.lineHeight;
				if (lines >= maxLines) {
					textEnd = i;
					continue;
				}
			}

			savedColor = g.getColor();
			if (outlineColor >= 0) {
				g.setColor(outlineColor);
				g.drawChar(c, xx + 1, yy, 20);
				g.drawChar(c, xx - 1, yy, 20);
				g.drawChar(c, xx, yy + 1, 20);
				g.drawChar(c, xx, yy - 1, 20);
			}

			g.setColor(savedColor);
			g.drawChar(c, xx, yy, 20);
			xx += g.getFont().charWidth(c);
			if (i == s.length() - 1) {
				textEnd = s.length();
			}
		}
	}

	/**
	 * Draws visibleChoices rows starting at choiceScroll, Screen.lineHeight apart below rect's y,
	 * with the row at choiceIndex in a highlight colour.
	 */
	private static void drawChoiceList(a.a.a.Graphics g, int[] rect, int color, int outlineColor) {
		int xx = rect[1];
		int yy = rect[2] + 3;
		int width = rect[3];
		int lineHeight = Screen.lineHeight;
		for (int i = choiceScroll; i < visibleChoices + choiceScroll; i++) {
			if (choiceIndex == i) {
				MathUtil.drawStringInBox(g, choiceItems[i], xx, yy + (i - choiceScroll) * lineHeight, width, Screen.lineHeight, 126, outlineColor);
			} else {
				MathUtil.drawStringInBox(g, choiceItems[i], xx, yy + (i - choiceScroll) * lineHeight, width, Screen.lineHeight, color, outlineColor);
			}
		}
	}

	/**
	 * Choice list at the caller's anchor with arrow images beside the selected item. Text width is
	 * estimated as characters × Screen.charWidth, and each arrow sits its own width plus a third
	 * of that text width from x.
	 */
	public static void drawQuitBox(a.a.a.Graphics g, int[] box, int color, int outlineColor, int anchor) {
		int xx = box[1];
		int yy = box[2] + 3;
		int width = box[3];
		int lineHeight = Screen.lineHeight;
		for (int i = choiceScroll; i < visibleChoices + choiceScroll; i++) {
			if (choiceIndex == i) {
				// arrows on both sides of the selected item
				int textWidth = choiceItems[i].length() * Screen.charWidth;
				g.drawImage(arrowImages[0], xx - arrowImages[0].getWidth() - textWidth / 3, (i - choiceScroll) * lineHeight + yy, anchor);
				g.drawImage(arrowImages[1], textWidth / 3 + arrowImages[1].getWidth() + xx, (i - choiceScroll) * lineHeight + yy, anchor);
			}
			MathUtil.drawString(g, choiceItems[i], xx, yy + (i - choiceScroll) * lineHeight, anchor, color, outlineColor);
		}
	}

	public static boolean hasModeFlag(byte flag) {
		return (ActorTypes.modeFlags & flag) != 0;
	}

	/**
	 * Advances and then draws the sprite, reporting whether its flag 4 is set afterwards; false
	 * when there is no sprite.
	 */
	public static boolean drawSpriteOnce(a.a.a.Graphics g, ActorState sprite) {
		if (sprite == null) {
			return false;
		}
		sprite.advance();
		sprite.draw(g, null);
		return sprite.hasFlag(4);
	}

	/**
	 * Typewriter for story text, three lines a page. Each call wraps the text to the rect width,
	 * draws the page's earlier lines in full and the current one up to storyCharCount, then moves
	 * one character on. It returns true only on the call where the last page is dismissed.
	 */
	public static boolean drawStoryText(a.a.a.Graphics g, String text, int[] rect, int unusedStyle) {
		if (text == null) {
			System.out.println("m_showString is null");
			return false;
		}

		int xx = rect[1] + 4;
		int yy = rect[2] + 4;
		int width = rect[3];
		textLines = MathUtil.wrapText(text, Screen.defaultFont, width);

		storyLineCount = textLines.length;
		// Page count rounds up: 7 lines give 3 pages, the last holding 7 % 3 = 1 line.
		storyPageCount = storyLineCount % 3 == 0 ? storyLineCount / 3 : storyLineCount / 3 + 1;

		MathUtil.drawString(g, textLines[storyLine + storyPage * 3].substring(0, storyCharCount), xx, yy + storyLine * Screen.lineHeight, 20, 16777215, 8421504);

		if (storyLine > 0) {
			for (int i = 0; i < storyLine; i++) {
				MathUtil.drawString(g, textLines[storyPage * 3 + i], xx, yy + Screen.lineHeight * i, 20, 16777215, 8421504);
			}
		}

		int length = textLines[storyLine + storyPage * 3].length();
		int linesOnPage;
		if (storyLineCount >= (storyPage + 1) * 3) {
			linesOnPage = 3;
		} else {
			linesOnPage = storyLineCount % 3;
		}

		// Confirm while a line is still typing shows the page's last line in full; Input.clear
		// keeps the same press from also turning the page.
		if (storyCharCount != length && Input.isPressed(16384)) {
			storyLine = linesOnPage - 1;
			storyCharCount = textLines[storyLine + storyPage * 3].length();
			Input.clear();
			return false;
		}

		if (storyCharCount <= length) {
			storyCharCount++;
		}
		// Past the line's end the next line starts. At the page's end the last line stays complete
		// and confirm turns the page; after the final page the counters are pinned to it and
		// storyPageDone is set.
		if (storyCharCount > length) {
			storyLine++;

			if (storyLine < linesOnPage) {
				storyCharCount = 0;
			}

			if (storyLine == linesOnPage && storyPage < storyPageCount) {
				storyLine = linesOnPage - 1;
				storyCharCount = length;
				if (Input.isPressed(16384)) {
					storyLine = 0;
					storyPage++;
					storyCharCount = 0;
					if (storyPage == storyPageCount) {
						storyPage = storyPageCount - 1;
						storyLine = linesOnPage - 1;
						storyCharCount = length;
						storyPageDone = true;
						return true;
					}
				}
				return false;
			}
		}

		return false;
	}

	/**
	 * Copies four shorts from table offset 10 into buffer, which must hold at least four. Callers
	 * pass the shared Actor.boxA, so its contents only last until the next call.
	 */
	public static short[] readActorData(int actorId, short[] buffer) {
		System.arraycopy(ActorTypes.actorData, ActorTypes.actorOffsets[actorId] + 10, buffer, 0, 4);
		return buffer;
	}

	/**
	 * One loading step per call: phase 1 releases the previous map and its sprites, 15 reads the
	 * tile map and builds mapView, 25 lists the sprites the new map needs, 59 loads them, and 80
	 * loads the map's story and actor tables and overlay. Other phases only count; the list from
	 * 25 must exist before 59 reads it.
	 */
	private static int advanceLoad() {
		if (loadPhase == 1) {
			if (loadPhase == 1) {
				releaseMap(false);
				if (previousMap != -1) {
					spritesToRelease = SpriteData.getReleaseList(previousMap);
					SpriteData.release(spritesToRelease, ActorTypes.animations, ActorTypes.frameSets);
				}
			}
		} else if (loadPhase == 15) {
			TileMap loader = TileMap.getInstance();
			loader.load(currentMap, "/bin/map.bin");
			mapView = new MapRenderer(loader);
		} else if (loadPhase == 25) {
			spritesToLoad = SpriteData.getLoadList(currentMap);
		} else if (loadPhase == 59) {
			SpriteData.load("/bin/animation.bin", spritesToLoad, ActorTypes.animations, ActorTypes.frameSets);
			SpriteData.resetFrames(ActorTypes.frameSets);
			loadPhase = 59;
		} else if (loadPhase == 80) {
			GameStats.loadMap(currentMap);
			actorTypes.loadMap(currentMap);
			MapRenderer.loadOverlay(currentMap);
		} else if (loadPhase == 100) {}

		loadPhase++;
		return loadPhase;
	}

	/**
	 * Gives every slot a fresh plain Actor, then reuses the one player object in slot 0 with its
	 * animation state cleared.
	 */
	private static void initActors() {
		for (int i = 0; i < actors.length; i++) {
			actors[i] = new Actor();
			if (actors[i].animState != null) {
				actors[i].animState.dispose();
				actors[i].animState = null;
			}
		}

		if (player == null) {
			player = new PlayerCharacter();
		}
		player.animState = null;
		actors[0] = player;
	}

	/**
	 * Chains all 120 slots into the free list 0 → 1 → … → 119 and empties the active list, so the
	 * first activation takes slot 0.
	 */
	private static void resetActorPool() {
		if (Assert.debug) {
			Assert.activeCount = 0;
		}
		for (int i = 0; i < 120; i++) {
			nextLinks[i] = i + 1;
			prevLinks[i] = i - 1;
			actors[i].activeIndex = -1;
		}
		prevLinks[0] = -1;
		nextLinks[119] = -1;
		activeHead = -1;
		freeHead = 0;
	}

	/**
	 * The first pass walks the table from the end. It activates an actor that is marked critical
	 * (flag 4), or whose coarse tile mask and exact bounds both meet the view. Otherwise it
	 * deactivates the actor. Classes 52 and 201 are left to the arena.
	 */
	private static void updateActors() {
		// One tile mask for the camera view, compared against each actor's cached mask before the
		// exact rectangle test.
		long viewMask = buildMask(Camera.viewRect);

		for (int actorId = ActorTypes.actorCount - 1; actorId >= 0; actorId--) {
			short actorFlags = ActorTypes.actorData[ActorTypes.actorOffsets[actorId] + 2];
			boolean isCritical = (actorFlags & 4) == 4;
			boolean inMask = (actorMasks[actorId] & viewMask) != 0L;
			boolean inView = MathUtil.intersects(Camera.viewRect, readActorData(actorId, Actor.boxA));

			boolean go = isCritical || inMask && inView;
			boolean deactive = !go;

			short actorSlot = actorSlots[actorId];
			short actionId = ActorTypes.actorData[ActorTypes.actorOffsets[actorId] + 0];
			short classId = ActorTypes.classIds[actionId];
			if (classId != 52 && classId != 201) { // left to the arena
				if (go) {
					if (actorSlot < 0) {
						Actor actor = activateActor(actorId, false);
						if (actor != null) {
							try {
								actor.init();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} else if (deactive) {
					if (actorSlot >= 0) {
						Actor actor = deactivateActor(actorSlot);
						if (actor != null) {
							actor.deactivate(false);
						}
					}
					// Flags with both 0x40 and 0x02 set lose bit 2 in the table, so syncActorState
					// builds a new shell the next time this actor activates.
					if ((actorFlags & 0x42) == 66) {
						Actor.setAnimWord(actorId, (short) 2, actorFlags & ~2);
					}
				}
			}
		}

		// Second pass over active shells: turn members run their scripts, scripted slides and
		// actions run while any are pending, and all others get their normal update.
		boolean turnRunning = turnStep >= 0 && turnGroup >= 0;
		int slotIdx = activeHead;
		while (slotIdx >= 0) {
			nextSlot = nextLinks[slotIdx];
			Actor actor = actors[slotIdx];
			if (ActorTypes.classIds[actor.classId] != 52 && ActorTypes.classIds[actor.classId] != 201) {
				if (turnRunning && actor.scriptIndex >= 0) {
					actor.updateFrameInternal();
					actor.runScript();
				} else if (GameStats.scriptedMoveCount > 0 && actor.sliding && state != 19) {
					// When the last pending slide or action finishes during a blocking event,
					// control passes to state 16 and the rest of the pass stops.
					actor.updateFrameInternal();
					actor.updateSlide();
					if (!GameStats.hasScriptedMoves() && GameStats.currentEvent != null && GameStats.currentEvent.blocking) {
						setState(16);
						return;
					}
				} else if (GameStats.scriptedActionCount > 0 && actor.scriptedAction && state != 19) {
					actor.updateScriptedAction();
					if (!GameStats.hasScriptedActions() && GameStats.currentEvent != null && GameStats.currentEvent.blocking) {
						setState(16);
						return;
					}
				} else {
					actor.updateFrameInternal();
					// During a camera pan (state 17) every actor except the player keeps updating,
					// and the camera does not follow anyone.
					if (state == 17) {
						if (actor != player) {
							actor.update();
							actor.updateMovement();
						}
					} else {
						if ((GameStats.scriptedActionCount > 0 || GameStats.scriptedMoveCount > 0) && actor == player) {
							// While scripts run, reaching the player ends the whole pass. Actors
							// after it in the list, and the arena update below, are skipped this
							// frame.
							return;
						}
						actor.update();
						actor.updateMovement();
						// An update that switched to state 16 ends the pass at once, leaving later
						// actors and the arena for the next frame.
						if (state == 16) {
							return;
						}
						// A camera target takes priority over following the player.
						if (Camera.target != null) {
							Camera.target.updateCamera();
						} else if (player == actor) {
							player.updateCamera();
						}
					}
				}
			}
			slotIdx = nextSlot;
		}

		if (arenaId != -1) {
			arena.updateArena();
		}
	}

	/**
	 * Writes each flagged active actor's flags, pixel position, animation id and state into table
	 * words 2, 8, 9, 7 and 3, the words restoreActorStates also copies back into those fields.
	 */
	private static final void saveActorStates() {
		for (int slotIdx = activeHead; slotIdx >= 0; slotIdx = nextLinks[slotIdx]) {
			Actor actor = actors[slotIdx];
			if (actor != null && actor.hasFlags(-2147483628)) {
				Actor.setAnimWord(actor.actorSlot, (short) 2, actor.stateFlags);
				Actor.setAnimWord(actor.actorSlot, (short) 8, actor.posX >> 8);
				Actor.setAnimWord(actor.actorSlot, (short) 9, actor.posY >> 8);
				Actor.setAnimWord(actor.actorSlot, (short) 7, actor.animId);
				Actor.setAnimWord(actor.actorSlot, (short) 3, actor.state);// 设定方向
			}
		}
	}

	private static void tickStatusScreen() {
		if (Input.isPressed(8192)) {
			setState(4);
		}
	}

	private static void initStatusScreen() {
		if (statusImage == null) {
			statusImage = MathUtil.loadImage("UIshuxing");
		}
		itemIndex = GameStats.currentItemIndex();
		// Starts at the box height; drawStatusScreen lowers it by 2 each frame and resets it here
		// once the text has scrolled past.
		textScroll = textBoxRect[3];
	}

	/**
	 * Splits endingText at each '|' into endingLines. After a separator the next check is three
	 * characters later, so every line after the first must hold at least two characters, and at
	 * most 50 lines fit. The lines then start at y 320 and scroll up.
	 */
	private static void initCredits() {
		int lineStart = 0;
		endingLineCount = 0;
		endingScrollY = 240;
		for (int i = 1; i < endingText.length(); i++) {
			if (endingText.charAt(i) == '|') {
				endingLines[endingLineCount] = new String(endingText.substring(lineStart, i));
				i++;
				endingLineCount++;
				lineStart = i;
				i++;
			}
		}
		endingScrollY = 320;
	}

	/**
	 * Leaving the credits resets the arena and releases the map together with its animations.
	 */
	private static void releaseCredits() {
		arena.reset();
		releaseMap(true);
	}

	private static void initIdle() {}

	/**
	 * Opens part 2 of the story and, if the image loaded, starts a slide effect sized to its
	 * height.
	 */
	private static void initStory() {
		backgroundImage = MathUtil.loadImage("story");
		storyStage = 2;
		if (backgroundImage != null) {
			ScreenEffects.startSlide(0, 0, 240, backgroundImage.getHeight(), 16, false);
			ScreenEffects.setSlideDirection((byte) 0);
		}
	}

	private static void resetStory() {
		storyPageDone = false;
		storyStage = 2;
		backgroundImage = null;
		resetTextState();
	}

	private static void checkStory() {
		checkStoryAdvance();
	}

	private void loadHelpAbout() {
		// Reads a count and that many UTF strings for help, then the same for about; on a read
		// error the exception is printed and whatever was read stays in place.
		DataInputStream dis = new DataInputStream(a.a.c.ResourceLoader.getResourceAsStream(getClass(), helpAboutPath));
		try {
			int count = dis.readInt();
			helpTexts = new String[count];
			for (int i = 0; i < count; i++) {
				helpTexts[i] = dis.readUTF();
			}
			int aboutCount = dis.readInt();
			aboutTexts = new String[aboutCount];
			for (int i = 0; i < aboutCount; i++) {
				aboutTexts[i] = dis.readUTF();
			}
			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void startLoader() {
		new LoadingThread().start();
	}

	/**
	 * Aims a pan from the screen centre at targetX, targetY, both in pixels shifted left by 8. The
	 * step has length cameraSpeed along the angle between them, and stepCount is the pixel
	 * distance over the pixel speed: 100 pixels at 1280 (5 pixels a frame) gives 20 steps.
	 */
	private static void initCamera() {
		cameraX = Camera.cameraX + Screen.width / 2 << 8;
		cameraY = Camera.cameraY + Screen.height / 2 << 8;
		int angle = MathUtil.atan2(targetX - cameraX, targetY - cameraY);
		stepX = MathUtil.cosScale(cameraSpeed, angle);
		stepY = MathUtil.sinScale(cameraSpeed, angle);
		if (cameraSpeed <= 0) {
			cameraSpeed = 1280;
		}
		stepCount = MathUtil.distance(Math.abs(cameraX - targetX) >> 8, Math.abs(cameraY - targetY) >> 8) / (cameraSpeed >> 8);
	}

	private static void initSilent() {}

	/**
	 * Moves the focus one step per frame and runs a normal update; at zero steps left the pan ends
	 * in state 16.
	 */
	private void stepCamera() {
		if (stepCount == 0) {
			setState(16);
		} else {
			stepCount--;
			cameraX += stepX;
			cameraY += stepY;
			Camera.setFocus(cameraX >> 8, cameraY >> 8);
			updateAll();
		}
	}

	private static void onMapStarted() {}

	/**
	 * Resets both counters, starts the loader and picks one of the three hint images to show.
	 */
	private static void initLoading() {
		loadPhase = 0;
		loadProgress = 0;
		loadFrame = 0;
		hintIndex = MathUtil.random(0, 2);
		loadingImage = MathUtil.loadImage("loading");
		unusedA = 0;
		startLoader();
	}

	private static void releaseLoading() {
		ScreenEffects.closeAllWindows();
		backgroundImage = null;
		loadingImage = null;
		loadAnimA = null;
		loadAnimB = null;
		hintImages[0] = null;
		hintImages[1] = null;
		hintImages[2] = null;
		progressFill = null;
		progressFrame = null;
	}

	/**
	 * Even a quick load keeps this screen for 100 frames, because loadProgress counts frames and
	 * must reach 100 too.
	 */
	private static void tickLoading() {
		loadProgress++;
		if (loadProgress >= 100 && loadPhase >= 100) {
			loadProgress = 0;
			finishLoad();
		}
	}

	/**
	 * During the countdown any key cuts it short and releases the map. Afterwards key 4096 reloads
	 * the save and goes straight to loading in start mode 1 for the current map, while key 8192
	 * returns to the main menu.
	 */
	private static void tickDeathScreen() {
		if (deathTimer > 0) {
			deathTimer--;
			if (Input.anyKeyPressed()) {
				deathTimer = 0;
				releaseMap(true);
			}
		} else {
			if (Input.isPressed(4096)) {
				if (arena != null) {
					arena.reset();
				}
				warpShowsEvent = false;
				SaveStore.load("CS_GAME", 1);
				startMode = 1;
				setState(3);
			}
			if (Input.isPressed(8192)) {
				setState(2);
			}
		}
	}

	/**
	 * Same two-answer window as initYesNo, also opening on the second answer.
	 */
	private static void initConfirm() {
		menuIndex = 0;
		int boxY = (Screen.height - 106) / 2;
		choiceItems = new String[] {
				"是",
				"否"
		};
		setupChoices((byte) 2, (byte) choiceItems.length);
		ScreenEffects.mainWindow = ScreenEffects.openWindow(10, boxY, 220, 106, 1, ScreenEffects.windowColor, 3);
		ScreenEffects.setBackgroundRect(10, boxY, 220, 106);
		ScreenEffects.startFade((byte) 0, 0, 1000);
		choiceIndex = 1;
	}

	private static void clearScreen() {
		ScreenEffects.closeAllWindows();
	}

	private static void tickConfirm() {
		moveChoiceCursor();
		// 20480 is 4096 | 16384, so either of those keys closes it, as does 8192; each way returns
		// to the previous state.
		if (Input.isPressed(20480)) {
			setState(lastState);
		} else if (Input.isPressed(8192)) {
			setState(lastState);
		}
	}

	private static void releaseActionData() {
		SpriteData.resetFrames(ActorTypes.frameSets);
	}

	private static void initNothing() {}

	private static void tickLoop() {
		// Whether a turn was running before this frame's update; a turn started during the update
		// cannot be skipped until the next frame.
		boolean turnActive = turnGroup >= 0;
		updateAll();
		checkSkipTurn(turnActive);
	}

	private static void tickGameplay() {
		// The pause request only changes state; this frame's update still runs, and paint skips
		// the play-screen draw because state is no longer 4.
		if (Input.isPressed(8192)) {
			setState(7);
		}
		tickLoop();
	}

	/**
	 * State 19 update for a turn shown on its own: actors and the turn step advance, bullets do
	 * not, and the viewport follows the camera.
	 */
	private void tickPlaying() {
		updateActors();
		stepTurn();
		mapView.updateViewport(Camera.cameraX, Camera.cameraY, forceMapRefresh);
		forceMapRefresh = false;
	}

	/**
	 * Pulls the question, its signs, the options and their signs for choiceSet; three rows show
	 * with at least three options, otherwise two. The question box sits at y 320 − 80 − 10 = 230
	 * and the options window centres on 160, at y 128; both rectangles hold x, y and width at
	 * indexes 1 to 3 as the draw methods expect.
	 */
	private static void initChoice() {
		choiceText = ActorTypes.choiceTexts[choiceSet];
		choiceTextSigns = ActorTypes.choiceSigns[choiceSet];
		choiceItems = ActorTypes.choiceOptions[choiceSet];
		choiceItemSigns = ActorTypes.choiceOptionSigns[choiceSet];
		textStart = 0;
		textEnd = choiceText.length();

		if (choiceItems.length >= 3) {
			setupChoices((byte) 3, (byte) choiceItems.length);
		} else {
			setupChoices((byte) 2, (byte) choiceItems.length);
		}
		int boxY = 320 - 80 - 10;
		ScreenEffects.mainWindow = ScreenEffects.openWindow(10, boxY, 220, 80, 6, ScreenEffects.windowColor, 3);
		dialogRect = new int[] {
				0,
				10,
				boxY,
				220,
				80
		};

		int choiceY = 160 - 64 / 2;
		ScreenEffects.subWindow = ScreenEffects.openWindow(50, choiceY, 140, 64, 6, ScreenEffects.windowColor, 3);
		choiceRect = new int[] {
				0,
				50,
				choiceY,
				140,
				64
		};
		// Drops keys left from the previous screen so they do not pick an option straight away.
		Input.clear();
	}

	private static void releaseChoice() {
		Input.clear();
		ScreenEffects.closeWindow(ScreenEffects.mainWindow);
		ScreenEffects.closeWindow(ScreenEffects.subWindow);
	}

	/**
	 * Input waits until ScreenEffects.windowsDirty is set. Up and down move the cursor with
	 * wrap-around, scrolling when it leaves the visible rows: with five options and three rows,
	 * moving down from 2 to 3 sets the scroll to 1. Key 16384 stores the chosen index in
	 * choiceResults for this choiceSet and returns to state 16.
	 */
	private static void tickChoiceMenu() {
		updateAllFrames();
		if (ScreenEffects.windowsDirty) {
			if (Input.isPressed(1) || Input.isHeld(1)) {
				choiceIndex--;
				if (choiceIndex < choiceCount - visibleChoices && choiceScroll >= choiceCount - visibleChoices) {
					choiceScroll--;
				}
				if (choiceIndex == -1) {
					choiceIndex = choiceItems.length - 1;
					choiceScroll = (byte) (choiceCount - visibleChoices);
				}
				Input.clear();
			} else if (Input.isPressed(2) || Input.isHeld(2)) {
				choiceIndex++;
				if (choiceIndex >= visibleChoices && choiceIndex <= choiceCount && choiceScroll + visibleChoices < choiceCount) {
					choiceScroll++;
				}
				if (choiceIndex == choiceItems.length) {
					choiceIndex = 0;
					choiceScroll = 0;
				}
				Input.clear();
			}

			// Key 8 shows the rest of the question after a cut, or starts again from the top once
			// all of it has been shown.
			if (Input.isPressed(8)) {
				if (textEnd == choiceText.length()) {
					textStart = 0;
					textEnd = choiceText.length();
				} else {
					prevTextStart = textStart;
					textStart = textEnd;
					textEnd = choiceText.length();
				}
				Input.clear();
			}

			if (Input.isPressed(16384)) {
				ActorTypes.choiceResults[choiceSet] = choiceIndex;
				setState(16);
				Input.clear();
			}
		}
	}

	/**
	 * Loads speaker, text and signs by dialogTextIndex, builds the portrait for dialogStyle, and
	 * places the box by textMode: modes 0, 2 and 3 at the bottom (y 320 − 64 − 10 − 4 = 242), mode
	 * 1 centred at y 160 − 26 = 134.
	 */
	private static void initDialog() {
		dialogActor = GameStats.getActor(dialogActorIndex);
		dialogText = GameStats.dialogTexts[dialogTextIndex];
		dialogSigns = GameStats.dialogSigns[dialogTextIndex];
		dialogSignCount = dialogSigns.length / 3;
		initDialogBox(dialogStyle);
		textStart = 0;
		textEnd = dialogText.length();
		textColor = 16777215;

		switch (textMode) {
			case 0:
			case 2:
			case 3: {
				int boxY = 320 - 64 - 10 - 4;
				ScreenEffects.mainWindow = ScreenEffects.openWindow(10, boxY, 220, 64, 6, ScreenEffects.windowColor, 3);
				dialogRect = new int[] {
						0,
						10,
						boxY,
						220,
						64
				};
				break;
			}
			case 1: {
				int boxY = 160 - 53 / 2;
				ScreenEffects.mainWindow = ScreenEffects.openWindow(20, boxY, 200, 53, 6, ScreenEffects.windowColor, 3);
				dialogRect = new int[] {
						0,
						20,
						boxY,
						200,
						53
				};
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Drops all dialog data and disposes the portrait, so initDialogBox builds a new one for the
	 * next dialog.
	 */
	private static void releaseDialog() {
		if (dialogActor != null) {
			dialogActor = null;
		}
		dialogText = null;
		dialogSignCount = 0;
		dialogSigns = null;
		dialogLayout = null;
		dialogRect = null;
		dialogLineBreaks = null;
		if (dialogSprite != null) {
			dialogSprite.dispose();
			dialogSprite = null;
		}
	}

	/**
	 * In mode 2 a dialog advances by itself: after 19 frames without a press, bit 0x4000, which is
	 * 16384, the key checked just below, is set in Input.keyState.
	 */
	private static void tickDialog() {
		updateAllFrames();
		if (ScreenEffects.windowsDirty) {
			switch (textMode) {
				case 2:
					if (Input.isPressed(16384)) {
						autoAdvanceTimer = 0;
						break;
					}
					autoAdvanceTimer++;
					if (autoAdvanceTimer > 18) {
						autoAdvanceTimer = 0;
						// 模拟按下 select 以继续
						Input.keyState |= 0x4000;
					}
					break;
				default:
					break;
			}
			if (Input.isPressed(16384)) {
				// All text shown: the window is restored and control passes to state 16. Otherwise
				// the next page starts at the cut, keeping the colour in force there.
				if (textEnd == dialogText.length()) {
					ScreenEffects.restoreWindow(ScreenEffects.mainWindow);
					setState(16);
				} else {
					textStart = textEnd;
					textEnd = dialogText.length();
					textColor = savedColor;
				}
				Input.clear();
			}
		}
	}

	private static void initNothing2() {}

	/**
	 * Leaving state 16 clears the pending event flag and any held keys.
	 */
	private static void resetDialogFlag() {
		GameStats.eventPending = false;
		Input.clear();
	}

	/**
	 * State 16 runs the event system each frame until a score tally is showing. With the tally up,
	 * the first key jumps the animated count to killCount and the second closes it, adding
	 * killCount × 100 to the score: 7 kills add 700.
	 */
	private static void tickScore() {
		if (!showingScore) {
			GameStats.update();
		}
		if (arena != null && showingScore && Input.anyKeyPressed()) {
			if (scoreShown < killCount) {
				scoreShown = killCount;
			} else {
				showingScore = false;
				PlayerCharacter.score += killCount * 100;
				scoreShown = 0;
			}
		}
	}

	/** Packs cache type (2 bits), map id (6 bits) and actor id (24 bits). */
	public static final int cacheKey(int type, int mapId, int actorId) {
		// Example: type 0, map 3, actor 17 gives (3 << 24) | 17 = 50331665. Map ids above 63 and
		// actor ids above 16777215 lose their high bits and share keys with smaller ids.
		return (type & 3) << 30 | (mapId & 0x3f) << 24 | 0xffffff & actorId;
	}

	public static void drawHelp(a.a.a.Graphics g) {
		fillScreen(g, 0);
		if (backgroundImage != null) {
			g.drawImage(backgroundImage, 0, 0, 20);
		}
		ScreenEffects.drawAllWindows(g);
		int x = Screen.centerX;
		int y = ScreenEffects.windowTable[ScreenEffects.mainWindow][2] + 10;
		MathUtil.drawString(graphics, "帮助", x, y, 17, 16777215, -1);
		g.setColor(8421504);
		g.drawLine(x / 2, y + 20, x / 2 + x, y + 20);
		drawTextPage(g, x, y + 40);
		ScreenEffects.drawOverlay(g);
		MathUtil.drawString(g, Screen.labels[1], 230, 266, 40, 8421504, 16777215);
	}

	/**
	 * Draws and then advances, the reverse of drawSpriteOnce, so the current frame is shown before
	 * the step.
	 */
	public static void drawSprite(a.a.a.Graphics g, ActorState sprite) {
		if (sprite != null) {
			sprite.draw(g);
			sprite.advance();
		}
	}

	public static void drawAbout(a.a.a.Graphics g) {
		fillScreen(g, 0);
		if (backgroundImage != null) {
			g.drawImage(backgroundImage, 0, 0, 20);
		}
		int x = Screen.centerX;
		int y = ScreenEffects.windowTable[ScreenEffects.mainWindow][2] + 10;
		if (textLines != null) {
			y += 20;
			MathUtil.drawLines(textLines, 120, y, 16777215, -1, 33);
		}
		MathUtil.drawString(g, Screen.labels[1], 230, 266, 40, 8421504, 16777215);
	}

	/**
	 * Draws the world under a translucent layer, then every item, then the selected item again in
	 * its highlight colour on top.
	 */
	public static void drawPauseMenu(a.a.a.Graphics g) {
		drawWorld(g);
		MathUtil.fillAlpha(g, 0, 0, Screen.width, Screen.height, 1614823488);
		for (int i = 0; i < pauseMenuItems.length; i++) {
			MathUtil.drawString(g, pauseMenuItems[i], Screen.centerX, (Screen.lineHeight + 5) * i + 106, 17, 8421504, 16777215);
		}
		MathUtil.drawString(g, pauseMenuItems[menuIndex], Screen.centerX, (Screen.lineHeight + 5) * menuIndex + 106, 17, 65280, 16777215);
	}

	/**
	 * Layer order: clear, world (map, actors, bullets, HUD), effects, overlay, and windows on top.
	 */
	public static final void drawGameScreen(a.a.a.Graphics g) {
		fillScreen(g, 0);
		ScreenEffects.updateScroll();
		drawWorld(g);
		ScreenEffects.drawEffects(g);
		ScreenEffects.drawOverlay(g);
		ScreenEffects.drawAllWindows(g);
	}

	/**
	 * A full-screen effect hides the map, so only actors and the HUD are drawn. Otherwise the map
	 * comes first, then actors, the arena's members, bullets and effects (hidden while the score
	 * tally shows), and the HUD last.
	 */
	public static void drawWorld(a.a.a.Graphics g) {
		if (ScreenEffects.isFullScreenEffect()) {
			drawActors(g);
			drawHud(g);
		} else {
			mapView.render(g, Camera.cameraX, Camera.cameraY);
			drawActors(g);
			if (arenaId != -1) {
				arena.paint(g);
			}
			if (!showingScore) {
				bulletManager.render(g);
				bulletManager.renderEffects(g);
				ScreenEffects.drawEffects(g);
			}
			drawHud(g);
		}
	}

	/**
	 * Drops every per-map table, the turn and event data and the bullets, and resets the tally.
	 * The flag goes to the tile map's release and decides whether animations and frame sets are
	 * disposed too.
	 */
	public static void releaseMap(boolean flag) {
		ActorTypes.actorData = null;
		ActorTypes.actorOffsets = null;
		actorSlots = null;
		actorMasks = null;
		if (mapView != null) {
			mapView.map.release(flag);
		}
		releaseAnimations(flag);
		ActorTypes.groupTurnLengths = null;
		ActorTypes.groupSizes = null;
		ActorTypes.groupMembers = null;
		ActorTypes.groupData = null;
		turnGroup = -1;
		turnStep = -1;
		turnActorId = -1;
		GameStats.eventScripts = null;
		GameStats.eventConditions = null;
		GameStats.dialogTexts = null;
		BulletManager.clearAll();
		killCount = 0;
		showingScore = false;
		System.gc();
	}

	/**
	 * Builds a draw list each frame by inserting each visible active actor (draw order 0 or more
	 * and the flag test passing) into drawLinks sorted by ascending draw order, ahead of any with
	 * the same order. It then walks that list, leaving classes 52 and 201 to the arena's own
	 * paint.
	 */
	public static void drawActors(a.a.a.Graphics g) {
		int slot = activeHead;
		int head = -1;
		while (slot >= 0) {
			int order = actors[slot].drawOrder;
			if (order >= 0 && actors[slot].hasFlags(-2147483640)) {
				// insert the actor into the draw list sorted by draw order
				int prev = -1;
				int cur = head;
				while (cur >= 0 && actors[cur].drawOrder < order) {
					prev = cur;
					cur = drawLinks[cur];
				}
				if (prev < 0) {
					head = slot;
				} else {
					drawLinks[prev] = slot;
				}
				drawLinks[slot] = cur;
			}
			slot = nextLinks[slot];
		}
		nextSlot = head;
		while (nextSlot >= 0) {
			short classId = ActorTypes.classIds[actors[nextSlot].classId];
			if (classId != 52 && classId != 201) {
				actors[nextSlot].draw(g);
			}
			nextSlot = drawLinks[nextSlot];
		}
	}

	/**
	 * With the flag false nothing is released; with it true all animations and frame sets are
	 * disposed and the tile map singleton is cleared.
	 */
	public static void releaseAnimations(boolean flag) {
		if (flag) {
			for (int i = 0; i < ActorTypes.animationCount; i++) {
				if (ActorTypes.animations[i] != null) {
					ActorTypes.animations[i].dispose();
					ActorTypes.animations[i] = null;
					System.out.println("DEBUG >>\u3000realse animation[" + i + "].");
				}
			}
			for (int i = 0; i < ActorTypes.frameSets.length; i++) {
				if (ActorTypes.frameSets[i] != null) {
					ActorTypes.frameSets[i].dispose();
					ActorTypes.frameSets[i] = null;
				}
			}
			TileMap.instance = null;
			return;
		}
	}

	/**
	 * Bars are scaled against stats[2]: with stats[1] at 30 of 120 the 75-pixel bar is 30 × 75 /
	 * 120 = 18 pixels. When stat 16402 is 1 the top bar shows stats[3] and a second, 62-pixel bar
	 * shows stats[1]. Numbers come from a digit strip in hudImages[3] that holds ten digits side
	 * by side.
	 */
	public static void drawHud(a.a.a.Graphics g) {
		Actor actor = player;
		if (hudImages[0] != null) {
			hudImages[0].getHeight();
			if (player.getStat(16402) == 1) {
				g.setColor(16466191);
				g.fillRect(54, 6, 75 * player.stats[3] / actor.stats[2], 6);
				g.setColor(58879);
				g.fillRect(55, 25, actor.stats[1] * 62 / actor.stats[2], 4);
			} else {
				g.setColor(16466191);
				if (actor.stats[1] > 0) {
					g.fillRect(54, 6, actor.stats[1] * 75 / actor.stats[2], 6);
				}
			}
			g.drawImage(hudImages[0], 0, 0, 20);
			g.drawImage(hudImages[6], 140, 0, 20);

			int digitWidth = hudImages[3].getWidth() / 10;
			int digitHeight = hudImages[3].getHeight();
			// The number's box is its digit count times one digit's width.
			int length = String.valueOf(player.stats[37]).length() * digitWidth >> 1;
			MathUtil.drawNumber(g, hudImages[3], String.valueOf(player.stats[37]), new int[] {
					0,
					hudImages[6].getWidth() + 140 + 5,
					7,
					length << 1,
					digitHeight
			});

			g.drawImage(hudImages[7], 140, 20, 20);

			int scoreLength = digitWidth * String.valueOf(PlayerCharacter.score).length() >> 1;
			MathUtil.drawNumber(g, hudImages[3], String.valueOf(PlayerCharacter.score), new int[] {
					0,
					hudImages[6].getWidth() + 140 + 15,
					25,
					scoreLength << 1,
					digitHeight
			});
		}
	}

	/**
	 * Key 4096 fast-forwards a running turn when the turn actor's stat 16399 is 0.
	 */
	public static void checkSkipTurn(boolean turnActive) {
		if (turnActor != null && turnActor.getStat(16399) == 0 && turnActive && Input.isPressed(4096)) {
			runUntilTurnEnds();
		}
	}

	/**
	 * Cleanup for the state being left runs before state changes and setup for the new one after,
	 * so each init sees the new state and lastState already set. Returning with
	 * setState(lastState) makes the screen being closed the new lastState.
	 */
	public static void setState(int newGameState) {
		lastState = state;
		logoTimer = 0;
		switch (lastState) {
			case 0:
				releaseLogoImages();
				break;
			case 2:
				releaseMenu();
				break;
			case 3:
				releaseLoading();
				break;
			case 4:
				initNothing();
				break;
			case 7:
				addPlayTime();
				break;
			case 8:
				releaseTextScreen();
				break;
			case 9:
				clearText();
				break;
			case 10:
				clearText2();
				break;
			case 15:
				releaseDialog();
				break;
			case 16:
				resetDialogFlag();
				break;
			case 17:
				initSilent();
				break;
			case 18:
				releaseChoice();
				break;
			case 21:
				clearScreen();
				break;
			case 25:
				resetListState();
				break;
			case 26:
				resetNameState();
				break;
			case 27:
				resetStory();
				break;
			case 28:
				releaseCredits();
				break;
			default:
				break;
		}
		state = newGameState;
		switch (newGameState) {
			case 0:
				loadLogo();
				break;
			case 2:
				initMenu();
				break;
			case 3:
				initLoading();
				break;
			case 4:
				releaseActionData();
				break;
			case 7:
				markPauseStart();
				break;
			case 8:
				initYesNo();
				break;
			case 9:
				initHelp();
				break;
			case 10:
				initAbout();
				break;
			case 15:
				initDialog();
				break;
			case 16:
				initNothing2();
				break;
			case 17:
				initCamera();
				break;
			case 18:
				initChoice();
				break;
			case 20:
				initStatusScreen();
				break;
			case 21:
				initConfirm();
				break;
			case 23:
				initDeathScreen();
				break;
			case 25:
				initScoreScreen();
				break;
			case 26:
				initNameScreen();
				break;
			case 27:
				initStory();
				break;
			case 28:
				initCredits();
				break;
			default:
				break;
		}
	}

	public static void drawBackground(a.a.a.Graphics g) {
		if (backgroundImage != null) {
			g.drawImage(backgroundImage, 0, 0, 20);
		}
		drawRankTable(g);
	}

	/** The high-score table (state 25): six ranks from rankBoxX, rankBoxY, best first. */
	private static void drawRankTable(a.a.a.Graphics g) {
		ScreenEffects.drawAllWindows(g);
		g.setFont(Screen.defaultFont);
		MathUtil.drawString(g, "排行榜", Screen.centerX, rankBoxY - 40, 17, 16776960, -1);
		for (int i = 0; i < highScores.length; i++) {
			int y = rankBoxY + i * (Screen.lineHeight + 8);
			MathUtil.drawString(g, (i + 1) + ". " + highScoreNames[i], rankBoxX, y, 20, 16777215, -1);
			MathUtil.drawString(g, String.valueOf(highScores[i]), Screen.width - rankBoxX, y, 24, 16777215, -1);
		}
	}

	public static void drawNameScreen(a.a.a.Graphics g) {
		fillScreen(g, 0);
		if (backgroundImage != null) {
			g.drawImage(backgroundImage, 0, 0, 20);
		}
		ScreenEffects.drawAllWindows(g);
		ScreenEffects.drawOverlay(g);
		MathUtil.drawString(g, "你的当前分数是：" + PlayerCharacter.score, 5, 5, 20, 16777215, -1);
		if (nameEntryEnabled) {
			nameInput.draw(g);
		}
	}

	/**
	 * 5 is 1 | 4 and 10 is 2 | 8, the up and down key pairs that moveChoiceCursor also reads; the
	 * index wraps at both ends.
	 */
	public static boolean moveMenuCursor(int size) {
		if (Input.isPressed(5)) {
			if (menuIndex == 0) {
				menuIndex = size - 1;
			} else {
				menuIndex--;
			}
			return true;
		} else if (Input.isPressed(10)) {
			if (menuIndex == size - 1) {
				menuIndex = 0;
			} else {
				menuIndex++;
			}
		}
		return false;
	}

	/**
	 * Puts a freshly loaded map into play: shells and pool are reset, every table actor is marked
	 * inactive with its tile mask cached, then the player is activated and the camera placed on it
	 * before the first viewport update.
	 */
	public static void startMap() {
		initActors();
		resetActorPool();

		for (int actorId = 0; actorId < ActorTypes.actorCount; actorId++) {
			actorSlots[actorId] = -1;
			readActorData(actorId, Actor.boxA);
			actorMasks[actorId] = buildMask(Actor.boxA);
		}

		Camera.clamped = false;
		ScreenEffects.clearStateFlags();
		// Right after resetActorPool the free head is slot 0, where initActors put the player;
		// forcing the activation skips the table's bit-2 check.
		activateActor(playerActorId, true);
		player.init();
		Actor.globalTimer = 0;
		GameStats.eventPending = false;
		player.updateCamera();
		Camera.update(false);
		GameStats.scriptedActionCount = 0;
		GameStats.scriptedMoveCount = 0;
		forceMapRefresh = true;
		ScreenEffects.effectTick = 0;
		ScreenEffects.effectPhase = 0;
		Input.clear();
		mapView.updateViewport(Camera.cameraX, Camera.cameraY, forceMapRefresh);
		playTime = System.currentTimeMillis();

		// Clearing the arena id makes refreshArena find the arena again from this map's table.
		arenaId = -1;
		arena.reset();
		refreshArena();

		SaveStore.save("CS_GAME", 1);
		System.gc();
	}

	/**
	 * Three modes in priority order: the no-save notice closes on any key; the overwrite confirm
	 * starts a new game on the first answer or rebuilds the menu on the second; otherwise 20480
	 * (4096 | 16384) acts on the given item.
	 */
	public static void handleMainMenu(int item) {
		if (noSaveNotice) {
			if (Input.anyKeyPressed()) {
				noSaveNotice = false;
			}
		} else if (confirmActive) {
			if (Input.isPressed(20480)) {
				if (choiceIndex == 0) {
					clearCaches();
					startMode = 0;
					changeMap(0);
					confirmActive = false;
				} else {
					ScreenEffects.closeAllWindows();
					initMenu();
					confirmActive = false;
				}
			}
		} else if (Input.isPressed(20480)) {
			switch (item) {
				case 0:
					PlayerCharacter.score = 0;
					// An existing save turns New Game into an overwrite confirm opening on the
					// second answer; without one the story begins directly.
					if (SaveStore.hasSave()) {
						confirmActive = true;
						ScreenEffects.closeAllWindows();
						int boxY = (Screen.height - 106) / 2;
						choiceItems = new String[] {
								"是",
								"否"
						};
						setupChoices((byte) 2, (byte) choiceItems.length);
						ScreenEffects.mainWindow = ScreenEffects.openWindow(10, boxY, 220, 106, 1, ScreenEffects.windowColor, 3);
						ScreenEffects.setBackgroundRect(10, boxY, 220, 106);
						ScreenEffects.startFade((byte) 0, 0, 1000);
						choiceIndex = 1;
						break;
					}
					setState(27);
					break;
				case 1:
					// Continue loads the save and reloads the current map in start mode 1, or
					// shows the no-save notice.
					if (SaveStore.load("CS_GAME", 1)) {
						startMode = 1;
						changeMap(currentMap);
						break;
					}
					noSaveNotice = true;
					break;
				case 2:
					setState(9);
					break;
				case 3:
					setState(10);
					break;
				case 4:
					setState(8);
					break;
				default:
					break;
			}
		}
	}

	private static void drawLogo(a.a.a.Graphics g) {
		fillScreen(g, 16777215);
		if (backgroundImage != null) {
			g.drawImage(backgroundImage, 120, 160, 3);
		}
	}

	/**
	 * Runs once loading has finished: variables with scope 2 are zeroed for the new map, then the
	 * map starts according to startMode, each mode calling startMap first.
	 */
	public static void finishLoad() {
		for (int i = 0; i < GameStats.variables.length; i++) {
			if (GameStats.variableScopes[i] == 2) {
				GameStats.variables[i] = 0;
			}
		}
		turnActor = null;
		selectedSlot = 0;
		switch (startMode) {
			case 0:
				startMap();
				// New game: player reset and the fresh state saved at once.
				player.reset();
				setState(4);
				SaveStore.save("CS_GAME", 1);
				break;
			case 1:
				startMap();
				player.reset();
				// Continue: stats come from the save, then the camera is placed on the player
				// again.
				SaveStore.restoreStats(player);
				player.updateCamera();
				Camera.update(false);
				setState(4);
				break;
			case 2:
				startMap();
				player.setPosition(warpX, warpY);
				player.setDirection(player.toDirection(warpDirection));
				player.setAction(0, -1, true);
				// The view moves to the arrival point first: a clamped camera keeps the player inside it.
				player.updateCamera();
				Camera.update(false);
				// Actors near the arrival point are activated before restoring, because
				// restoreActorStates only updates actors that already hold a slot.
				updateActors();
				restoreActorStates(currentMap);
				player.updateCamera();
				Camera.update(false);
				if (warpShowsEvent) {
					setState(16);
					break;
				}
				setState(4);
				break;
			default:
				break;
		}
		if (currentMap == 0) {
			ScreenEffects.effectFlags[6] = 1;
		} else {
			ScreenEffects.effectFlags[6] = 0;
		}
		Input.clear();
		Camera.update(false);
		if (currentMap == 1 || currentMap != 7) {}
		SaveStore.save("CS_GAME", 1);
		onMapStarted();
	}

	/**
	 * Builds the portrait for a frame id other than -1 at x 30, or x 200 when dialogFlag is 1, at
	 * y 242; an existing portrait is kept.
	 */
	public static void initDialogBox(int dialogFrameId) {
		if (dialogFrameId != -1) {
			short spriteId = ActorTypes.dialogAnimationId;
			int dialogPosition = 30;
			if (dialogFlag == 1) {
				dialogPosition = 200;
			}
			if (dialogSprite == null) {
				dialogSprite = new ActorState(ActorTypes.animations[spriteId], dialogPosition, 242, dialogFrameId);
			}
		}
	}

	/**
	 * During the intro the block image rises from the bottom 3 pixels per frame. Afterwards the
	 * screen shows the no-save notice, the overwrite confirm or the selected menu label between
	 * two arrow images.
	 */
	private static void drawMainMenu(a.a.a.Graphics g) {
		if (backgroundImage != null) {
			g.drawImage(backgroundImage, 0, 0, 20);
		}
		g.setColor(16777215);
		if (blockIntro) {
			g.drawImage(blockImage, 120, 320 - blockSlide, 17);
			blockSlide += 3;
			if (blockSlide == 66) {
				blockIntro = false;
			}
		}
		if (!blockIntro) {
			if (noSaveNotice) {
				MathUtil.drawConfirm(g, noSaveText, null, null, 16711680, 16777215);
			} else if (confirmActive) {
				ScreenEffects.drawAllWindows(g);
				int x = Screen.centerX;
				int y = Screen.centerY - Screen.defaultFont.getHeight();
				MathUtil.drawString(g, overwriteWarning, x, y, 33, 16711680, -1);
				g.setColor(8421504);
				g.drawLine(x / 2, y, x / 2 + x, y);
				drawQuitBox(g, new int[] {
						0,
						x,
						y,
						60,
						60
				}, 16711680, -1, 17);
			} else {
				int x = Screen.centerX;
				int y = ScreenEffects.windowTable[ScreenEffects.mainWindow][2] + 8;
				g.drawImage(blockImage, 120, 254, 17);
				g.setColor(16776960);
				g.setFont(Screen.defaultFont);
				g.drawString(mainMenuItems[choiceIndex], 120, 266, 17);
				g.drawRegion(marrowImage, 0, 0, marrowImage.getWidth(), marrowImage.getHeight(), 0, blockSlide % 3 + 160, 267, 0);
				g.drawRegion(marrowImage, 0, 0, marrowImage.getWidth(), marrowImage.getHeight(), 3, 80 - marrowImage.getWidth() - blockSlide % 3, 267, 0);
			}
		}
	}

	/**
	 * textStyles rows hold a colour index at 0 and a font index at 1; an unknown font index falls
	 * back to the default font.
	 */
	public static a.a.a.Font getTextFont(int style) {
		a.a.a.Font font;
		switch (ActorTypes.textStyles[style][1]) {
			case 0:
				font = Screen.defaultFont;
				break;
			case 1:
				font = Screen.altFont;
				break;
			case 2:
				font = Screen.titleFont;
				break;
			default:
				font = Screen.defaultFont;
				break;
		}
		return font;
	}

	/**
	 * Wraps the first help text to 210 pixels for drawTextPage and opens a 266-pixel-high window
	 * centred vertically.
	 */
	public static void initHelp() {
		textLines = null;
		if (textLines == null) {
			textLines = MathUtil.wrapText(helpTexts[0], Screen.defaultFont, 210);
		}
		int boxY = (Screen.height - 266) / 2;
		ScreenEffects.mainWindow = ScreenEffects.openWindow(10, boxY, 220, 266, 1, ScreenEffects.windowColor, 3);
		ScreenEffects.setBackgroundRect(10, boxY, 220, 266);
		ScreenEffects.startFade((byte) 0, 0, 1000);
	}

	private static void drawExitConfirm(a.a.a.Graphics g) {
		fillScreen(g, 0);
		if (backgroundImage != null) {
			g.drawImage(backgroundImage, 0, 0, 20);
		}
		ScreenEffects.drawAllWindows(g);
		int x = Screen.centerX;
		int y = Screen.centerY - Screen.defaultFont.getHeight();
		MathUtil.drawString(g, "是否退出游戏?", x, y, 33, 16777215, -1);
		g.setColor(8421504);
		g.drawLine(x / 2, y, x / 2 + x, y);
		drawQuitBox(g, new int[] {
				0,
				x,
				y,
				60,
				60
		}, 16777215, -1, 17);
		ScreenEffects.drawOverlay(g);
	}

	/**
	 * Colour index 0 gives a fixed colour; any other index reads Screen.colors.
	 */
	public static int getTextColor(int style) {
		short colorIndex = ActorTypes.textStyles[style][0];
		int color;
		switch (colorIndex) {
			case 0:
				color = 16777215;
				break;
			default:
				color = Screen.colors[colorIndex];
				break;
		}
		return color;
	}

	public static void clearText() {
		textLines = null;
		listPage = 0;
		ScreenEffects.closeAllWindows();
	}

	private void drawCameraMove(a.a.a.Graphics g) {
		drawGameScreen(g);
	}

	/**
	 * 8192 returns; keys 8 and 4 page forward and back within the page count set by the last draw.
	 */
	public static void tickHelpPage() {
		if (Input.isPressed(8192)) {
			setState(lastState);
		}
		if (Input.isPressed(8)) {
			if (listPage < pageCount - 1) {
				listPage++;
			}
		} else if (Input.isPressed(4) && listPage > 0) {
			listPage--;
		}
	}

	/**
	 * Key events become bits: a press sets the mapped bit in Input.keyState and a release clears
	 * it, and either way the result goes to Input.setState.
	 */
	public static void pressKey(int key) {
		Input.keyState |= key;
		if (Assert.traceKeys) {
			System.out.print("press -----> ");
		}
		Input.setState(Input.keyState);
	}

	/**
	 * Images load on first draw and are dropped by releaseLoading. The spinner alternates two
	 * images each frame, and the bar shows loadProgress percent of its width: 25 percent of a
	 * 200-pixel fill is 50 pixels.
	 */
	private static void drawLoading(a.a.a.Graphics g) {
		fillScreen(g, 0);
		g.setColor(16776960);
		if (loadAnimA == null) {
			loadAnimA = MathUtil.loadImage("li0");
		}
		if (loadAnimB == null) {
			loadAnimB = MathUtil.loadImage("li1");
		}
		if (hintImages[0] == null) {
			hintImages[0] = MathUtil.loadImage("hint1");
		}
		if (hintImages[1] == null) {
			hintImages[1] = MathUtil.loadImage("hint2");
		}
		if (hintImages[2] == null) {
			hintImages[2] = MathUtil.loadImage("hint3");
		}
		if (progressFill == null) {
			progressFill = MathUtil.loadImage("PB1");
		}
		if (progressFrame == null) {
			progressFrame = MathUtil.loadImage("PB2");
		}
		g.drawImage(loadFrame % 2 == 0 ? loadAnimA : loadAnimB, 120, 110, 3);
		g.drawImage(hintImages[hintIndex], Screen.centerX, 230, 3);
		g.drawString(loadingText, 60, 275, 0);
		g.drawImage(progressFrame, 120, 300, 17);
		g.drawRegion(progressFill, 0, 0, progressFill.getWidth() * loadProgress / 100, progressFill.getHeight(), 0, 120 - progressFill.getWidth() / 2, 300, 20);
		loadFrame++;
	}

	public static void initAbout() {
		textLines = null;
		textLines = MathUtil.wrapText(aboutTexts[0], Screen.defaultFont, 230);
		int boxY = (Screen.height - 266) / 2;
		ScreenEffects.mainWindow = ScreenEffects.openWindow(10, boxY, 220, 266, 1, ScreenEffects.windowColor, 3);
		ScreenEffects.setBackgroundRect(10, boxY, 220, 266);
		ScreenEffects.startFade((byte) 0, 0, 1000);
	}

	public static void releaseKey(int key) {
		Input.keyState &= ~key;
		if (Assert.traceKeys) {
			System.out.print("release <----- ");
		}
		Input.setState(Input.keyState);
	}

	private static void drawDeathScreen(a.a.a.Graphics g) {
		fillScreen(g, 0);
		if (deathTimer > 0) {
			MathUtil.drawString(g, "你已经死亡。", Screen.centerX, Screen.centerY, 33, 16777215, 8421504);
		} else {
			MathUtil.drawConfirm(g, "是否继续游戏?", "是", "否", 16777215, 8421504);
		}
	}

	/**
	 * Action id at table offset 0, or -1 for a negative id.
	 */
	public static short getActionId(int actor) {
		if (actor < 0) {
			return -1;
		}
		return ActorTypes.actorData[ActorTypes.actorOffsets[actor] + 0];
	}

	public static void clearText2() {
		textLines = null;
		textLines = null;
		ScreenEffects.closeAllWindows();
	}

	private static void drawMusicConfirm(a.a.a.Graphics g) {
		fillScreen(g, 0);
		if (backgroundImage != null) {
			g.drawImage(backgroundImage, 0, 0, 20);
		}
		ScreenEffects.drawAllWindows(g);
		int x = Screen.centerX;
		int y = Screen.centerY - Screen.defaultFont.getHeight();
		MathUtil.drawString(g, "是否开启音乐?", x, y, 33, 16777215, -1);
		g.setColor(8421504);
		g.drawLine(x / 2, y, x / 2 + x, y);
		drawQuitBox(g, new int[] {
				0,
				x,
				y,
				60,
				60
		}, 16777215, -1, 17);
		ScreenEffects.drawOverlay(g);
	}

	public static void tickAbout() {
		logoTimer += 2;
		if (Input.isPressed(8192)) {
			setState(lastState);
		}
	}

	/**
	 * Sets the class the next activation with a negative actor id will use, taken from the given
	 * table actor.
	 */
	public static void setPendingClass(int idx) {
		pendingClassId = ActorTypes.classIds[getActionId(idx)];
	}

	/**
	 * Play HUD over the game screen: three weapon icons 26 pixels apart, the selected one boxed
	 * and drawn from the second strip, a fixed fourth icon with ammo[3], the selected slot's ammo
	 * unless it is slot 0, and a blinking danger badge. The images load on first use.
	 */
	private static void drawPlayScreen(a.a.a.Graphics g) {
		int[] textboxBounds = new int[] {
				0,
				100,
				240,
				50
		};
		drawGameScreen(g);
		if (uiBar == null) {
			uiBar = MathUtil.loadImage("UI1");
		}
		if (selectBox == null) {
			selectBox = MathUtil.loadImage("SelectBox");
		}
		if (weaponIcons1 == null) {
			weaponIcons1 = MathUtil.loadImage("Weapons1");
		}
		if (weaponIcons2 == null) {
			weaponIcons2 = MathUtil.loadImage("Weapons2");
		}
		if (bulletCount == null) {
			bulletCount = MathUtil.loadImage("BulletCount");
		}
		if (digitImage == null) {
			digitImage = MathUtil.loadImage("LNumbers");
		}
		if (dangerImage == null) {
			dangerImage = MathUtil.loadImage("danger");
		}
		g.drawImage(uiBar, 0, 320, 36);
		for (int i = 0; i < 3; i++) {
			g.drawRegion(weaponIcons1, i * 25, 0, 22, 20, 0, i * 26 + 7, 293, 0);
		}
		g.drawImage(selectBox, selectedSlot * 26 + 6, 292, 0);
		g.drawRegion(weaponIcons2, selectedSlot * 25, 0, 24, 21, 0, selectedSlot * 26 + 6, 292, 0);
		g.drawRegion(weaponIcons2, 75, 0, 24, 21, 0, 172, 292, 0);
		MathUtil.drawNumber(g, hudImages[3], String.valueOf(PlayerCharacter.ammo[3]), new int[] {
				0,
				172,
				305,
				100,
				hudImages[3].getHeight()
		});

		if (selectedSlot != 0) {
			g.drawImage(bulletCount, 98, 296, 0);
			MathUtil.drawNumber(g, hudImages[3], String.valueOf(PlayerCharacter.ammo[selectedSlot]), new int[] {
					0,
					133,
					298,
					100,
					hudImages[3].getHeight()
			});
		}
		// Danger shows below a third of stats[2]: with 120 it appears from 39 down, and the badge
		// row alternates every frame.
		if (player.stats[1] < player.stats[2] / 3) {
			g.drawRegion(dangerImage, 0, dangerBlinkTick % 2 * 30, 84, 30, 0, 0, 46, 0);
		}
		dangerBlinkTick++;
	}

	/**
	 * Returns the shell to the free list if its tryRelease agrees, otherwise returns null and
	 * changes nothing. The slot is unlinked from the active list, moving activeHead when it was
	 * first, its actor id is marked inactive, and it is pushed onto the free list head.
	 */
	public static Actor deactivateActor(int slot) {
		int actorId = actors[slot].actorSlot;
		Assert.check(actorId < 0 || actorSlots[actorId] >= 0, "actor " + actorId + " has not been activated yet.");

		Actor releasedActor = null;
		if (actors[slot].tryRelease()) {
			if (actorId >= 0) {
				actorSlots[actorId] = -1;
			}

			if (prevLinks[slot] >= 0) {
				nextLinks[prevLinks[slot]] = nextLinks[slot];
			} else {
				activeHead = nextLinks[slot];
			}

			if (nextLinks[slot] >= 0) {
				prevLinks[nextLinks[slot]] = prevLinks[slot];
			}
			prevLinks[slot] = -1;

			nextLinks[slot] = freeHead;
			if (freeHead >= 0) {
				prevLinks[freeHead] = slot;
			}
			freeHead = slot;

			Assert.activeCount--;
			if (Assert.debug) {
				Assert.log(" -- _active_actors_count " + Assert.activeCount);
			}

			releasedActor = actors[slot];
		}
		return releasedActor;
	}

	public static void markPauseStart() {
		pauseStartTime = System.currentTimeMillis();
	}

	private void drawTurnScreen(a.a.a.Graphics g) {
		drawGameScreen(g);
	}

	/**
	 * Activates and initialises the actor on demand, which needs a free shell, then returns its
	 * shell.
	 */
	public static Actor getActor(int actorIdx) {
		if (actorSlots[actorIdx] < 0) {
			activateActor(actorIdx, true).init();
		}
		return actors[actorSlots[actorIdx]];
	}

	/**
	 * Leaving the pause menu adds the time since markPauseStart to playTime, taking the pause out
	 * of play time.
	 */
	public static void addPlayTime() {
		playTime += System.currentTimeMillis() - pauseStartTime;
	}

	private static void drawChoiceScreen(a.a.a.Graphics g) {
		drawGameScreen(g);
		if (ScreenEffects.windowsDirty) {
			drawDialogSigns(g, choiceText, choiceTextSigns, 4, dialogRect, 65535);
			drawChoiceList(g, choiceRect, 65535, 11010048);
		}
	}

	/**
	 * First group that lists the slot, or -1.
	 */
	public static int findGroup(int slot) {
		for (int i = 0; i < ActorTypes.groupCount; i++) {
			for (int j = 0; j < ActorTypes.groupSizes[i]; j++) {
				if (ActorTypes.groupMembers[i][j] == slot) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * 20480 confirms. Continue goes once to state 16 instead of 4 after an interrupted dialog, and
	 * returning to the main menu releases the map first.
	 */
	public static void tickPauseMenu() {
		moveMenuCursor(pauseMenuItems.length);
		if (Input.isPressed(20480)) {
			switch (menuIndex) {
				case 0:
					if (resumeToEvent == 1) {
						resumeToEvent = 0;
						setState(16);
						break;
					}
					setState(4);
					break;
				case 1:
					setState(9);
					break;
				case 2:
					releaseMap(true);
					setState(2);
					break;
				case 3:
					setState(8);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Modes 0 and 3 show the portrait and two lines, applying setPhase(-1) to the portrait each
	 * frame when dialogFlag is set. Mode 1 shows text only, and other modes draw nothing over the
	 * game screen.
	 */
	private static void drawDialogScreen(a.a.a.Graphics g) {
		drawGameScreen(g);
		switch (textMode) {
			case 0:
			case 3:
				if (dialogFlag == 0) {
					if (ScreenEffects.windowsDirty) {
						drawSprite(g, dialogSprite);
						drawDialogText(g, 2, -1, dialogRect, 8421504);
					}
					break;
				}
				if (ScreenEffects.windowsDirty) {
					if (dialogSprite != null) {
						dialogSprite.setPhase(-1);
					}
					drawSprite(g, dialogSprite);
					drawDialogText(g, 2, -1, dialogRect, 8421504);
				}
				break;
			case 1:
				if (ScreenEffects.windowsDirty) {
					drawDialogText(g, 2, -1, dialogRect, 8421504);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * First rank whose score is strictly lower, so ties go below existing entries: with 500, 400,
	 * 300 on top, 400 takes index 2. Returns -1 when no stored score is lower.
	 */
	public static int findRank(int newScore) {
		int newRank = -1;
		for (int i = 0; i < 6; i++) {
			if (newScore > highScores[i]) {
				newRank = i;
				break;
			}
		}
		return newRank;
	}

	/**
	 * Same wrap and scroll rules as tickChoiceMenu, also taking keys 4 and 8. Moving up past index
	 * 0 wraps to the last item with the last rows scrolled in.
	 */
	public static void moveChoiceCursor() {
		if (Input.isPressed(4) || Input.isHeld(4) || Input.isPressed(1) || Input.isHeld(1)) {
			choiceIndex--;
			if (choiceIndex < choiceCount - visibleChoices && choiceScroll >= choiceCount - visibleChoices) {
				choiceScroll--;
			}
			if (choiceIndex == -1) {
				choiceIndex = choiceItems.length - 1;
				choiceScroll = (byte) (choiceCount - visibleChoices);
			}
			Input.clear();
		} else if (Input.isPressed(8) || Input.isHeld(8) || Input.isPressed(2) || Input.isHeld(2)) {
			choiceIndex++;
			if (choiceIndex >= visibleChoices && choiceIndex <= choiceCount && choiceScroll + visibleChoices < choiceCount) {
				choiceScroll++;
			}
			if (choiceIndex == choiceItems.length) {
				choiceIndex = 0;
				choiceScroll = 0;
			}
			Input.clear();
		}
	}

	/**
	 * While the tally shows, the count rises by one per frame up to killCount and the points are
	 * computed from the count shown.
	 */
	private static void drawScoreScreen(a.a.a.Graphics g) {
		drawGameScreen(g);
		updateAllFrames();
		if (arena != null && showingScore) {
			String text = "消灭恐怖分子: " + scoreShown;
			text += " X 100 |";
			text += "本关积分 : ";
			text += scoreShown * 100;

			scoreShown++;
			if (scoreShown > killCount) {
				scoreShown = killCount;
			}

			ScreenEffects.drawWindowFrame(g, 0, 100, 240, 50, -1, 0);
			textLines = MathUtil.wrapText(text, Screen.defaultFont, 210);
			MathUtil.drawLines(textLines, 10, 100, 65310, 0, 20);
		}
	}

	/**
	 * Advances every active actor's animation without running its logic, used while dialogs,
	 * choices and the tally hold the game.
	 */
	public static void updateAllFrames() {
		for (int sampledSlot = activeHead; sampledSlot >= 0; sampledSlot = nextSlot) {
			nextSlot = nextLinks[sampledSlot];
			actors[sampledSlot].updateFrameInternal();
		}
	}

	/**
	 * Records both maps and enters loading; startMode must already be set for finishLoad.
	 */
	private static void changeMap(int mapId) {
		previousMap = currentMap;
		currentMap = mapId;
		setState(3);
	}

	/**
	 * Prints stats at fixed spots of the status image and scrolls the item's description;
	 * itemTexts holds two strings per item and the second is shown.
	 */
	private static void drawStatusScreen(a.a.a.Graphics g) {
		g.drawImage(statusImage, 0, 0, 0);
		g.setColor(0);
		g.drawString(player.stats[19] + "", 141, 36, 0);
		g.drawString(player.stats[7] + "/" + player.stats[15], 141, 59, 0);
		g.drawString(player.stats[1] + "/" + player.stats[2], 76, 92, 0);
		g.drawString(player.stats[3] + "/" + player.stats[4], 76, 112, 0);
		g.drawString(player.stats[5] + "", 76, 134, 0);
		g.drawString(player.stats[6] + "", 76, 155, 0);

		if (itemIndex >= 0) {
			int textHeight = TextDrawer.drawScrolling(g, GameStats.itemTexts[itemIndex * 2 + 1], textScroll -= 2, textBoxRect[0], textBoxRect[1], textBoxRect[2], textBoxRect[3], 20);
			if (-textScroll > textHeight) {
				textScroll = textBoxRect[3];
			}
		}
	}

	public static void exitGame() {
		com.bribenix.game.app.GameMidlet.instance.destroy(true);
		com.bribenix.game.app.GameMidlet.instance.exit();
	}

	/**
	 * For each flagged active actor, getSlotTables gives two index lists: words read through
	 * getStat and entries of stats. Their values are joined in that order into one short array and
	 * cached as type 0 for the map, and restoreActorStates reads it back through the same lists. A
	 * table of any other length is reported and skipped.
	 */
	private static final void cacheActorStates(int mapId) {
		int slotIdx = activeHead;
		while (slotIdx >= 0) {
			Actor actor = actors[slotIdx];
			if (actor != null && actor.hasFlags(-2147483628)) {
				byte[][] extraData = actor.getSlotTables();
				if (extraData != null) {
					if (extraData.length != 2) {
						System.out.println("ERROR: " + actor + ", 获得保存信息出错！约定返回为2维数组");
						slotIdx = nextLinks[slotIdx];
						continue;
					}

					int attrSize;
					if (extraData[0] == null) {
						attrSize = 0;
					} else {
						attrSize = extraData[0].length;
					}
					int slotSize;
					if (extraData[1] == null) {
						slotSize = 0;
					} else {
						slotSize = extraData[1].length;
					}

					short[] buffer = new short[attrSize + slotSize];
					int index = 0;
					if (extraData[0] != null) {
						for (int i = 0; i < attrSize; i++, index++) {
							buffer[index] = actor.getStat(extraData[0][i]);
						}
					}
					if (extraData[1] != null) {
						for (int i = 0; i < slotSize; i++, index++) {
							buffer[index] = actor.stats[extraData[1][i]];
						}
					}
					putCache(0, mapId, actor.actorSlot, buffer);
				}
			}
			slotIdx = nextLinks[slotIdx];
		}
	}

	private static void drawEnding(a.a.a.Graphics g) {
		fillScreen(g, 0);
		for (int i = 0; i < endingLineCount; i++) {
			g.setColor(16777215);
			g.setFont(Screen.defaultFont);
			g.drawString(endingLines[i], Screen.centerX, endingScrollY + i * 25, 17);
		}

		MathUtil.fillAlpha(g, 0, 0, 240, 40, -16777216);
		MathUtil.fillAlpha(g, 0, 40, 240, 40, -1610612736);
		MathUtil.fillAlpha(g, 0, 80, 240, 40, Integer.MIN_VALUE);
		MathUtil.fillAlpha(g, 0, 120, 240, 80, 0);
		MathUtil.fillAlpha(g, 0, 200, 240, 40, Integer.MIN_VALUE);
		MathUtil.fillAlpha(g, 0, 240, 240, 40, -1610612736);
		MathUtil.fillAlpha(g, 0, 280, 240, 40, -16777216);

		if (Input.isHeld(20480)) {
			endingScrollY -= 4;
		} else {
			endingScrollY--;
		}

		if (endingScrollY < endingLineCount * -16) {
			setState(26);
			System.out.println("终结");
		}
	}

	/**
	 * One world update: actors, bullets, then the turn step or the camera, passing false during a
	 * pan in state 17, and the viewport last so it follows this frame's camera.
	 */
	public static void updateAll() {
		updateActors();
		BulletManager.updateAll();
		if (turnGroup >= 0) {
			stepTurn();
		} else if (state == 17) {
			Camera.update(false);
		} else {
			Camera.update(true);
		}
		mapView.updateViewport(Camera.cameraX, Camera.cameraY, forceMapRefresh);
		forceMapRefresh = false;
	}

	/**
	 * Applies cache entries whose key holds mapId. Type 0 restores an active actor: the first
	 * list's words go back to the table, and words 2, 8, 9, 7 and 3 also into flags, position
	 * (shifted left by 8), animation and state; the second list's stats follow only while
	 * hasFlags(-2147483520) is false, reading on from the same position. Type 1 writes a tile
	 * whose two 12-bit coordinates are packed in the id.
	 */
	private static final void restoreActorStates(int mapId) {
		Enumeration keys = actorCache.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			int packed = Integer.parseInt(key);
			if (mapId != (packed >> 24 & 0x3f)) {
				continue;
			}
			int id = packed & 0xffffff;
			short[] data = (short[]) actorCache.get(key);
			switch (packed >> 30 & 3) {
				case 0: {
					// Actors not active at this moment are skipped, and their entry stays in the
					// cache.
					if (actorSlots[id] < 0) {
						continue;
					}
					Actor actor = actors[actorSlots[id]];
					if (actor != null && actor.hasFlags(-2147483628)) {
						byte[][] layout = actor.getSlotTables();
						if (layout != null) {
							int index;
							if (layout[0] != null) {
								int length = layout[0].length;
								index = 0;
								for (int i = 0; i < length; i++) {
									short value = data[index++];
									Actor.setAnimWord(actor.actorSlot, layout[0][i], value);
									if (layout[0][i] == 2) {
										actor.stateFlags = value;
									} else if (layout[0][i] == 8) {
										actor.posX = value << 8;
									} else if (layout[0][i] == 9) {
										actor.posY = value << 8;
									} else if (layout[0][i] == 7) {
										actor.animId = value;
										actor.setActionState(actor.animId);
									} else if (layout[0][i] == 3) {
										actor.state = value;
										actor.setAction(actor.state);
									}
								}
							} else {
								index = 0;
							}
							if (!actor.hasFlags(-2147483520) && layout[1] != null) {
								int length = layout[1].length;
								for (int i = 0; i < length; i++) {
									actor.stats[layout[1][i]] = data[index];
									index++;
								}
							}
						}
					}
					continue;
				}
				case 1:
					mapView.map.setTile(data[0], id >> 12 & 0xfff, id & 0xfff, data[1]);
					continue;
				default:
					continue;
			}
		}
	}

	/**
	 * Part 2 and part 1 each type their own text into a box that starts below the background image
	 * and is 20 pixels narrower than it, so both read that image's size.
	 */
	private static void drawStory(a.a.a.Graphics g) {
		fillScreen(g, 0);
		if (backgroundImage != null) {
			g.drawImage(backgroundImage, 0, 0, 20);
		}
		if (storyStage == 2) {
			drawStoryText(g, "\u73b0\u5728\u4e16\u754c\u8303\u56f4\u5185\u9891\u9891\u53d7\u5230\u5404\u79cd\u6050\u6016\u88ad\u51fb\uff0c\u4f7f\u4e00\u4e9b\u56fd\u5bb6\u8499\u53d7\u5de8\u5927\u7684\u635f\u5931\u3002\u4e0d\u4e45\u524d\u4e00\u8d77\u91cd\u5927\u6050\u6016\u72af\u7f6a\u4e8b\u4ef6\u53d1\u751f\u5728H\u56fd\u5883\u5185\u7684\u8de8\u56fd\u5927\u6865\uff0c\u9020\u6210\u91cd\u5927\u7684\u4eba\u5458\u4f24\u4ea1\u3002\u636e\u6089\uff0c\u8be5\u6050\u6016\u7ec4\u7ec7\u5df2\u7ecf\u5728\u7814\u5236\u6740\u4f24\u529b\u5de8\u5927\u7684\u5c0f\u578b\u6838\u6b66\u5668\uff0cH\u56fd\u6d3e\u51fa\u5927\u91cf\u90e8\u961f\u524d\u5f80\u6050\u6016\u7ec4\u7ec7\u6839\u636e\u5730\uff0c\u5374\u53d7\u5230\u6050\u6016\u5206\u5b50\u987d\u5f3a\u7684\u62b5\u6297\uff0c\u4f24\u4ea1\u60e8\u91cd\u3002", new int[] {
					0,
					0,
					backgroundImage.getHeight(),
					backgroundImage.getWidth() - 20,
					0
			}, 0);
		} else {
			drawStoryText(g, "国际特级反恐小队队长麦克接受任务，孤身前往恐怖组织所在地,阻止恐怖分子使用核弹的邪恶计划。", new int[] {
					0,
					0,
					backgroundImage.getHeight(),
					backgroundImage.getWidth() - 20,
					0
			}, 0);
		}
		ScreenEffects.drawOverlay(g);
	}

	/**
	 * Clears every active actor's script index, then activates each member of the current group as
	 * needed, gives it its order in the group as script index and runs its first script step.
	 * turnActor must be set before this runs.
	 */
	public static void beginTurn() {
		for (int actorIdx = activeHead; actorIdx >= 0; actorIdx = nextLinks[actorIdx]) {
			actors[actorIdx].scriptIndex = -1;
		}

		turnStep = 0;
		turnTick = 0;

		for (int order = 0; order < ActorTypes.groupSizes[turnGroup]; order++) {
			Actor member = getActor(ActorTypes.groupMembers[turnGroup][order]);
			member.scriptIndex = order;
			member.frameIndex = 0;
			member.runScript();
		}

		if (turnActor.getStat(16399) == 0 || turnActor.getStat(16399) == 1) {
			ScreenEffects.setTransition(0);
		}
	}

	/**
	 * Each frame runs the current state's tick and draws only if the tick left the state
	 * unchanged, so a new screen's first draw comes a frame after its init. While paused only the
	 * continue prompt is drawn and nothing updates.
	 */
	@Override
	public void paint(a.a.a.Graphics g) {
		if (paused) {
			g.setColor(0);
			g.fillRect(0, 0, Screen.width, Screen.height);
			g.setColor(16777215);
			g.drawString("按任意键继续", 120, 160, 17);
			if (Input.anyKeyPressed()) {
				paused = false;
			}
		} else {
			graphics = g;
			wrappedGraphics = com.b.a.a.DirectUtils.getDirectGraphics(g);
			// Effect flags are fetched once per frame, before any tick or draw reads them.
			ScreenEffects.effectFlags = ScreenEffects.getStateFlags();
			switch (state) {
				case 0:
					tickLogo();
					if (state == 0) {
						drawLogo(g);
					}
					break;
				case 2:
					stepMenu();
					if (state == 2) {
						drawMainMenu(g);
					}
					break;
				case 3:
					tickLoading();
					if (state == 3) {
						drawLoading(g);
					}
					break;
				case 4:
					tickGameplay();
					if (state == 4) {
						drawPlayScreen(g);
					}
					break;
				case 7:
					tickPauseMenu();
					if (state == 7) {
						drawPauseMenu(g);
					}
					break;
				case 8:
					stepYesNo();
					if (state == 8) {
						drawExitConfirm(g);
					}
					break;
				case 9:
					tickHelpPage();
					if (state == 9) {
						drawHelp(g);
					}
					break;
				case 10:
					tickAbout();
					if (state == 10) {
						drawAbout(g);
					}
					break;
				case 15:
					tickDialog();
					if (state == 15) {
						drawDialogScreen(g);
					}
					break;
				case 16:
					tickScore();
					if (state == 16) {
						drawScoreScreen(g);
					}
					break;
				case 17:
					stepCamera();
					if (state == 17) {
						drawCameraMove(g);
					}
					break;
				case 18:
					tickChoiceMenu();
					if (state == 18) {
						drawChoiceScreen(g);
					}
					break;
				case 19:
					tickPlaying();
					if (state == 19) {
						drawTurnScreen(g);
					}
					break;
				case 20:
					tickStatusScreen();
					if (state == 20) {
						drawStatusScreen(g);
					}
					break;
				case 21:
					tickConfirm();
					if (state == 21) {
						drawMusicConfirm(g);
					}
					break;
				case 23:
					tickDeathScreen();
					if (state == 23) {
						drawDeathScreen(g);
					}
					break;
				case 25:
					tickScoreScreen();
					if (state == 25) {
						drawBackground(g);
					}
					break;
				case 26:
					tickNameInput();
					if (state == 26) {
						drawNameScreen(g);
					}
					break;
				case 27:
					checkStory();
					if (state == 27) {
						drawStory(g);
					}
					break;
				case 28:
					initIdle();
					if (state == 28) {
						drawEnding(g);
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Keys map to bit masks through Input.mapKey; lastKeyCode keeps the raw code of the last key
	 * pressed until a release.
	 */
	@Override
	public void keyPressed(int keyCode) {
		if (!keyLocked) {
			int key = Input.mapKey(keyCode);
			lastKeyCode = keyCode;
			pressKey(key);
		}
	}

	@Override
	public void keyReleased(int keyCode) {
		if (!keyLocked) {
			int key = Input.mapKey(keyCode);
			lastKeyCode = 0;
			releaseKey(key);
		}
	}

	/**
	 * Hiding the canvas pauses it and notes the time. Gameplay opens the pause menu, and a dialog
	 * is closed into the pause menu with resumeToEvent set so continue goes on to state 16.
	 */
	@Override
	public void hideNotify() {
		paused = true;
		pauseStartTime = System.currentTimeMillis();
		if (state == 4) {
			setState(7);
		}
		if (state == 15) {
			resumeToEvent = 1;
			ScreenEffects.restoreWindow(ScreenEffects.mainWindow);
			setState(7);
		}
	}

	@Override
	public void showNotify() {
		// A pause menu adds the hidden span itself when it is left (addPlayTime).
		if (state != 7) {
			playTime += System.currentTimeMillis() - pauseStartTime;
		}
		Input.clear();
	}

	/**
	 * Frame loop: each pass polls input and repaints, waiting for the paint to finish, then yields
	 * until 60 ms from the pass start have gone; a slow frame just starts the next one at once.
	 */
	@Override
	public void run() {
		while (running) {
			long frameEnd = System.currentTimeMillis() + 60L;
			frameStartTime = System.currentTimeMillis();
			Input.poll();
			repaint();
			serviceRepaints();
			while (frameEnd > System.currentTimeMillis()) {
				Thread.yield();
			}
		}
		if (!running) {
			exitGame();
		}
	}
}

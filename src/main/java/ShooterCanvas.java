/*
 * Runs a vertical-scrolling shooter on one MIDP canvas. Built with the (MIDlet, int) constructor,
 * it instead runs a timed start-up screen that decrypts a bundled resource into a logo and twenty
 * strings, then hands control to GameMidlet through exitGame. In the game, the thread loop in run
 * updates the playing state roughly every 55 ms (player movement and fire, bombs, actors, enemies
 * and their shots, items, pickups, body collisions) and then repaints. paint switches on state to
 * draw menus, loading, help and ranking screens; during play it also settles shot hits, boss
 * hand-over, player death and respawn, game over and stage clear, so game state changes in both
 * the update step and painting. Key events move between states and set held-direction flags,
 * scores persist in a record store, and static package methods give other classes such as Actor
 * access to one canvas's fields.
 */
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Canvas that either shows the splash (two-argument constructor) or runs the game (GameMidlet
 * constructor). Player and enemy shot positions are kept in tenths of a pixel, while enemy, item
 * and player positions are whole pixels.
 */
public final class ShooterCanvas extends Canvas implements Runnable{
	private static final int WHITE = 0xffffff;
	private static final int RED = 0xff0000;
	private static final int BLACK = 0;

	private boolean started;
	private boolean loaded;
	/**
	 * Logical screen size, fixed at 240 by 320. Every layout, clamp and culling bound in the game
	 * uses these two fields; only the start-up screen reads getWidth and getHeight.
	 */
	private short screenWidth;
	private short screenHeight;
	/**
	 * updateStageClear compares level with this to choose between the next-stage screen (state 6)
	 * and the all-clear screen (state 7), so it must equal the number of levels that have scripts
	 * and spawn tables.
	 */
	private byte maxStage;
	/**
	 * Level that a new game starts from. drawStageIntro resets score, lives, bombs and weapon only
	 * when level equals this value, so later stages keep the running totals.
	 */
	private byte startStage;
	/**
	 * Record ids of every stored score, appended by loadRanking and saveRecord; nothing in this
	 * class reads them back.
	 */
	private Vector recordIds; //保存记录id号
	/**
	 * Best five scores, kept highest first by loadRanking and submitScore and drawn by
	 * drawRanking.
	 */
	private int[] scores; //保存记录并进行排序
	private int score;
	private GameMidlet midlet;	//游戏MIDlet
	private Thread gameThread;			//游戏线程
	private Random random;				//随机数
	/**
	 * Actor currently fighting, taken from actors in level group 0 and advanced by paint when one
	 * is destroyed. The play-state update and draw code dereference it without a null check, so a
	 * level must be loaded before state 4 runs.
	 */
	private Actor boss;	//当前出场的boss
	/**
	 * True from the start of a game until it ends or is left. While set, the right soft key on
	 * help, about or ranking returns to the pause menu instead of the main menu.
	 */
	private boolean resumable;
	/**
	 * Loop condition of the game thread; the game loop exits once this is false.
	 */
	boolean running;
	/**
	 * Paint counter driving every animation frame choice, such as (frameCounter % 20) / 10 for
	 * two-frame enemies. It wraps just below Integer.MAX_VALUE so the modulo results stay
	 * non-negative.
	 */
	private int frameCounter;
	/**
	 * Stage-clear countdown, set to 100 when the last actor is destroyed and stepped down by
	 * updateStageClear.
	 */
	private int fadeTimer;
	/**
	 * Screen selector read by run, paint and the key handlers: 0 init, 1 main menu, 2 mode select,
	 * 3 about, 4 playing, 5 help, 6 stage cleared, 7 all stages cleared, 8 stage loading, 9 pause
	 * menu, 10 ranking. Only state 4 gets per-frame updates in run.
	 */
	private byte state; 
	/**
	 * Step within the current state, reset to 0 by setState. The menu uses 0 to 3 for its opening
	 * animation, and stage loading uses 0 to 2 for its load phases.
	 */
	private byte subState;
	/**
	 * Thirty-three offsets on a circle of radius about 10, whose first and last entries are the
	 * same point. This class reads them only for the burst of a type 3 enemy shot; getWaveDx and
	 * getWaveDy expose them to other classes.
	 */
	private byte[] waveDx;
	private byte[] waveDy;
	/**
	 * Player half-extents in pixels, x then y, added to the other object's half-size in every
	 * player collision test.
	 */
	private byte[] playerHitBox;
	
	private static Image[] feeImages = new Image[2];
	private static Image[] titleImages = new Image[2];	//主界面标题
	private static Image arrowImage; //指示箭头
	private static Image gauzeImage; //纱网背景图片
	
	private static final byte[] stageFrameCounts = {1, 1, 1};
	private static Image[] stageImages; //地形
	private static Image[] playerImages = new Image[3];	//玩家本机,分别为左移、正常、右移
	private static final Image[] shot1Images = new Image[1]; 	//武器1子弹
	private static final Image[] shot2Images = new Image[2];	//武器2子弹
	private static final Image[] shot3Images = new Image[1]; 	//武器3子弹
	private static Image[] subShotImages = new Image[4]; 	//子机图片
	private static Image[] subShotDanImages = new Image[4];//子机子弹
	private static final Image[] hitImages = new Image[2];	//子弹击中时动画
	private static Image[] boomIconImages = new Image[2]; 	//核弹图标旋转动画
	private static final Image[] sa1Images = new Image[1]; 	//特殊技能1
	private static final Image[] sa2Images = new Image[6];	//特殊技能2
	private static final Image[] sa3Images = new Image[1]; 	//特殊技能3
	private static Image lifeIcon; //生命图标
	private static Image mutiIcon; //乘号图标
	private static Image numImage;	//数字图片
	
	/**
	 * Frames since the last bomb was fired. It is reset to 0 on firing and advanced once per frame
	 * while any bomb flag is set. It ends bombs 0 and 1, drives the screen flash at values 2, 4, 6
	 * and 8, and selects the frame of bomb 1.
	 */
	private int specialTimer;
	/**
	 * One active flag per weapon type, so the bomb in use matches the weapon at firing time. Entry
	 * 2 is recomputed in every paint from whether any type 5 shot is still alive.
	 */
	private boolean bombActive[]; //是否使用炸弹
	private int playerX;
	private int playerY;
	/**
	 * Pixels moved per frame on each held axis.
	 */
	private int moveSpeed;
	private boolean alive;
	/**
	 * Frames of the death animation. paint advances it and respawns the player once it reaches 40
	 * if lives remain.
	 */
	private int deathTimer;
	/**
	 * While positive, input is ignored and the player rises 4 px per frame, which brings a
	 * respawned ship in from below the screen.
	 */
	private int invincibleTimer;
	/**
	 * While positive, onPlayerHit ignores every hit and the ship is drawn only on frames where the
	 * value is a multiple of 3.
	 */
	private int blinkTimer;
	private int lives;	//			初始生命数
	private int bombs;	//			初始炸弹数
	/**
	 * Weapon type 0 to 2; it selects the shot pattern, the side-pod shot and the bomb kind.
	 */
	private int weaponType;	//		初始武器型号
	/**
	 * Weapon level 1 to 4. Level 2 and above add the side pods, and collectItems never raises it
	 * past 4.
	 */
	private int weaponLevel;//		初始等级
	/**
	 * Player and bomb shot pool of 40 slots, with positions and velocities in tenths of a pixel;
	 * spawnShot fills the first free slot.
	 */
	private boolean[] shotActive; //40个子弹槽
	private int[]  shotType;
	private int[]  shotX;
	private int[]  shotY;
	private int[]  shotVx;
	private int[]  shotVy;
	/**
	 * Main gun fires on the frame this drops below zero. A reset to 3 therefore fires every 4
	 * frames and a reset to 2 every 3 frames.
	 */
	private int fireCooldown;
	/**
	 * Side-pod timer. It fires on the frame it reaches 0 and is then set to 10, so pods fire every
	 * 10 frames.
	 */
	private int secondaryCooldown;
	/**
	 * Distance scrolled so far, increased by scrollSpeed each frame. It positions the background,
	 * and the stage script advances whenever it is a multiple of 30, which is every 30 frames at
	 * speed 1.
	 */
	private int frameTick;
	/**
	 * Scroll step per frame, also added to many enemy descent speeds. drawStageIntro resets it to
	 * 1 and setScrollSpeed changes it from outside.
	 */
	private int scrollSpeed;
	private boolean upHeld;
	private boolean downHeld;
	private boolean leftHeld;
	private boolean rightHeld;
	
	/**
	 * Explosion frames; drawHitEffect and drawBombFrame index the enemy set, and drawBossBomb and
	 * drawBombFrame index the boss set.
	 */
	private static Image[] bombEnemyImages = new Image[6]; //炸弹敌人动画
	private static Image[] bombBossImages = new Image[6]; 	//炸弹boss动画
	
	/**
	 * Enemy frames indexed by enemy type and then frame. addEnemy sizes a new enemy from frame 0,
	 * so every type a level spawns must have frame 0 loaded.
	 */
	private static Image[][] enemyImages = new Image[60][6]; //敌人图片
	/**
	 * Enemy pool of 20 parallel slots; addEnemy reuses a slot only when it is inactive and its
	 * explosion has finished.
	 */
	private boolean enemyActive[];
	private int enemyType[];
	private int enemyX[];
	private int enemyY[];
	/**
	 * Per-type behaviour step read and advanced by updateEntities and fireEnemyBullets. Spawners
	 * also pass speed choices or item-carrier markers through it.
	 */
	private int enemyState[];
	private int enemyVx[];
	private int enemyVy[];
	/**
	 * Full width and height in pixels from frame 0 of the enemy image; collision tests halve them.
	 */
	private int enemyWidth[];
	private int enemyHeight[];
	private int enemyHp[];
	private int enemyMaxHp[];
	/**
	 * Item type dropped on death when below 4; 99 means nothing is dropped.
	 */
	private int enemyDropType[];
	/**
	 * Explosion frame counter, set to 0 on death and advanced by the draw methods up to 18. Slots
	 * at 99 were never exploded and are free.
	 */
	private int enemyDeathTimer[];
	/**
	 * Per-enemy frame counter used by fireEnemyBullets for types 13, 20 and 39.
	 */
	private int enemyTimer[];
	/**
	 * Set when a player shot damages the enemy; only the type 39 turret draw uses it (to pick a
	 * hit frame), and each draw pass clears it.
	 */
	private boolean enemyHitFlag[];
	/**
	 * Set by addEnemyShot when this enemy fires, so a type 39 turret is drawn as a white flash for
	 * that frame.
	 */
	private boolean enemyFlashFlag[];
	private Image[][] enemyShotImages;
	
	/**
	 * Enemy shot pool of 100 slots, with positions and velocities in tenths of a pixel.
	 */
	private boolean[] enemyShotActive;
	private int[] enemyShotType;
	private int[] enemyShotX;
	private int[] enemyShotY;
	private int[] enemyShotVx;
	private int[] enemyShotVy;
	/**
	 * Per-shot frame count. It starts at 10 for type 3 and at 0 otherwise and drops by 1 each
	 * frame.
	 */
	private int[] enemyShotLife;
	/**
	 * Scratch velocity written by computeVelocity for aimed shots and readable or replaceable
	 * through the static accessors.
	 */
	private int shotVector[];
	
	/**
	 * Item frames, two per item type: types 0 to 2 are weapon pickups and type 3 is a bomb.
	 */
	private static Image[][] itemImages = new Image[4][2]; //道具图片
	private boolean[] itemActive;
	private int[] itemType;
	private int[] itemX;
	private int[] itemY;
	private int[] itemVx;
	private int[] itemVy;
	/**
	 * Frames an item keeps bouncing inside the screen: 500, about 27 seconds at 55 ms a frame.
	 * After that it drifts off and is removed.
	 */
	private int[] itemLife;
	/**
	 * Loading step counter. It is passed as the group number to loadStep and also sets the length
	 * of the progress bar.
	 */
	private int introTimer; //引子定时
	/**
	 * Frame count on the main menu, used for the door animation and the arrow blink.
	 */
	private int pageTimer;
	/**
	 * Current level, starting at 1; it indexes actorSpawnTable, stageFrameCounts and the per-level
	 * image and script switches.
	 */
	private byte level;
	/**
	 * False until runStageScript has built the script for the current level.
	 */
	private boolean levelLoaded;
	/**
	 * Pattern numbers run one per script step by spawnPattern; 0 is an empty step.
	 */
	private int stageScript[];
	/**
	 * Set once the script runs out and the boss fight begins; actor updates and boss drawing
	 * happen only while it is true.
	 */
	private boolean stageStarted;
	/**
	 * Frames since lives ran out; drawGameOver returns to the menu at 100.
	 */
	private int gameOverTimer;
	/**
	 * True from the last actor's destruction until updateStageClear leaves the play state.
	 */
	private boolean stageClearing;
	/**
	 * Mode-choice sprite cut from the fee image in 116 by 22 frames; its current frame becomes
	 * SaveData.mode.
	 */
	private Sprite cursorSprite;
	/**
	 * Index in actors of the actor currently fighting.
	 */
	private byte bossIndex;
	/**
	 * Actor types per level, in fighting order; level 3 fights type 3 and then type 4.
	 */
	private byte[][] actorSpawnTable; //每关依次出场的boss种类
	private Actor[] actors;
	/**
	 * Body collision half-extents indexed by actor type minus 1.
	 */
	private short[][] actorHitBox;
	private String pauseMenuItems[];
	private String[] mainMenuItems;
	/**
	 * Highlighted entry, shared by the main menu and the pause menu; each entry point resets it to
	 * 0.
	 */
	private int menuIndex;
	/**
	 * Width in pixels of one digit cell in the number image.
	 */
	private int charWidth;
	private int spareCount;
	/**
	 * Half-extents for player shots hitting an actor, indexed by actor type minus 1; bomb shots
	 * widen them.
	 */
	private short[][] bossHitBox;
	private int scriptIndex;
	/**
	 * Hit points indexed by enemy type minus 10. For example, type 39 gets entry 29, which is 500,
	 * and type 50 gets entry 40, which is 80. killEnemy also adds this amount to the score.
	 */
	private short[] enemyHpTable;
	private byte[][] bulletHitBox;
	/**
	 * Four item velocities; addItem negates them for choices 4 to 7, giving eight directions.
	 */
	private byte[][] itemVelocityTable;
	/**
	 * Values stored in lastKey after a left or right soft key press, so later checks do not depend
	 * on device key codes.
	 */
	private final int softKeyLeft = -12345;
	private final int softKeyRight = -54321;
	/**
	 * Last soft key pressed; keyReleased sets it to 9999, which matches neither soft key.
	 */
	private int lastKey;
	/**
	 * Start-up screen time in milliseconds, counted in steps of frameDelay rather than read from
	 * the clock. After the start-up screen it stays at 2048, and the integrity checks subtract it.
	 */
	private static long elapsedTime;
	private static MIDlet appMidlet;
	private Image logoImage;
	/**
	 * Target frame length of the start-up loop in milliseconds.
	 */
	private int frameDelay;
	/**
	 * Length of the start-up screen: 2048 / 64 gives 32 shown frames.
	 */
	private long totalDuration;
	/**
	 * Number of decodedStrings entries already passed through unscrambleText, one per start-up
	 * paint.
	 */
	private int decodedCount = 0;
	/**
	 * Required first byte of the data decryptData accepts.
	 */
	private static final byte magicByte = 2;
	//RC4
	private final byte[] rc4Box = new byte[256];
	/**
	 * RC4 indices carried between rc4Crypt calls; rc4Init resets them.
	 */
	private int rc4I;
	private int rc4J;
	//SHA-1
	private int sha1H0;
	/**
	 * SHA-1 chaining values, set by sha1Reset and updated by every sha1Block.
	 */
	private int sha1H1;
	private int sha1H2;
	private int sha1H3;
	private int sha1H4;
	/**
	 * Bits consumed so far in whole 64-byte blocks; sha1Finish adds the buffered tail.
	 */
	private long sha1Count;
	/**
	 * Bytes waiting in sha1Buffer for a full 64-byte block.
	 */
	private int sha1BufLen;
	private byte[] sha1Buffer;
	private int[] sha1Words;
	/**
	 * Twenty strings built by initSplash from the decrypted data and unscrambled one per start-up
	 * paint; three of them feed the checkIntegrity methods.
	 */
	private static String[] decodedStrings;
	/**
	 * Raw resource bytes read by the static initialiser, then replaced by the decrypted payload in
	 * initSplash and released.
	 */
	private static byte[] data;
	/**
	 * Shared start-up flag: 0 until the start-up loop finishes and calls markVerified. The game
	 * loop, paint, getCheckedTime, openResource and getCurrentDisplayable each behave differently
	 * while it is below 1.
	 */
	private static int verifyState;
	
	private static int tamperConst0 = -604042134;
	private static long tamperConst1 = 19526L;
	private static int tamperConst2 = 1779230842;
	private static long tamperConst3 = 543800982L;
	private static int tamperConst4 = -877030048;
	private static long tamperConst5 = 318824632L;
	private static int tamperConst6 = 3173054;
	private static long tamperConst7 = -72193853L;
	private static int tamperConst8 = 1779230842;
	private static long tamperConst9 = -216685423L;
	private static int tamperConst10 = -2011654096;
	private static long tamperConst11 = 3173054L;
	private static int tamperConst12 = -351742060;
	private static long tamperConst13 = -500198721L;
	private static int tamperConst14 = -1155193378;
	private static long tamperConst15 = 466586878L;
	private static int tamperConst16 = -217504228;
	private static long tamperConst17 = 74989245L;
	private static int tamperConst18 = 318824632;
	private static long tamperConst19 = -1897857232L;
	static {
		// Reads the bundled resource "/_bb" once per class load with a single read into a
		// 1116-byte array. Any exception is swallowed, leaving zeros, which decryptData then
		// rejects because the first byte is not magicByte.
		decodedStrings = new String[20];
		data = new byte[1116];
		verifyState = 0;
		Object context = null;
		byte[] buffer = new byte[1116];
		try {
			InputStream stream;
			stream = "".getClass().getResourceAsStream("/_bb");
			stream.read(data);
			stream.close();
		}catch(Exception exc) {}
	}
	/**
	 * Game constructor. It sets up every pool and table, loads SaveData, enters state 0, starts
	 * the game thread and then loads the ranking, so the thread may already be running while the
	 * scores are read.
	 */
	public ShooterCanvas(GameMidlet midlet){
		spareCount = 0;
		started = false;
		loaded = false;
		screenWidth = 240;
		screenHeight = 320;
		maxStage = 3;
		startStage = 1;
		recordIds = new Vector();
		scores = new int[5];
		score = 0;
		random = new Random();
		resumable = false;
		running = true;
		frameCounter = 0;
		fadeTimer = 0;
		state = 0;
		subState = 0;
		// The y table is the x table shifted by a quarter turn, so pairs of entries at the same
		// index trace the circle.
		waveDx = new byte[]{10, 10, 9, 8, 7, 6, 3, 2, 0, -2, -3, -6, -7, -8, -9, -10, -10, -10, -9, -8, -7, -6, -3, -2, 0, 2, 3, 6, 7, 8, 9, 10, 10};
		waveDy = new byte[]{0, -2, -3, -6, -7, -8, -9, -10, -10, -10, -9, -8, -7, -6, -3, -2, 0, 2, 3, 6, 7, 8, 9, 10, 10, 10, 9, 8, 7, 6, 3, 2, 0};
		playerHitBox = new byte[]{3, 4};
		specialTimer = 0;
		bombActive = new boolean[]{false, false, false}; //是否使用炸弹
		moveSpeed = 5;
		alive = true;
		deathTimer = 0;
		invincibleTimer = 0;
		blinkTimer = 0;
		lives = 3;
		bombs = 3;
		weaponType = 0;
		weaponLevel = 1;
		// Shot pool sized 40; spawnShot drops a shot when all slots are taken.
		shotActive = new boolean[40]; //40个子弹槽
		shotType = new int[40];
		shotX = new int[40];
		shotY = new int[40];
		shotVx = new int[40];
		shotVy = new int[40];

		scrollSpeed = 1;
		upHeld = false;
		downHeld = false;
		leftHeld = false;
		rightHeld = false;
		enemyActive = new boolean[20];
		enemyType = new int[20];
		enemyX = new int[20];
		enemyY = new int[20];
		enemyState = new int[20];
		enemyVx = new int[20];
		enemyVy = new int[20];
		enemyWidth = new int[20];
		enemyHeight = new int[20];
		enemyHp = new int[20];
		enemyMaxHp = new int[20];
		enemyDropType = new int[20];
		enemyDeathTimer = new int[20];
		enemyTimer = new int[20];
		enemyHitFlag = new boolean[20];
		enemyFlashFlag = new boolean[20];
		enemyShotImages = new Image[5][3];
		enemyShotActive = new boolean[100];
		enemyShotType = new int[100];
		enemyShotX = new int[100];
		enemyShotY = new int[100];
		enemyShotVx = new int[100];
		enemyShotVy = new int[100];
		enemyShotLife = new int[100];
		shotVector = new int[2];
		itemActive = new boolean[10];
		itemType = new int[10];
		itemX = new int[10];
		itemY = new int[10];
		itemVx = new int[10];
		itemVy = new int[10];
		itemLife = new int[10];
		introTimer = 0; //引子定时
		pageTimer = 0;
		level = 1;
		levelLoaded = false;
		stageScript = null;
		stageStarted = false;
		gameOverTimer = 0;
		stageClearing = false;
		bossIndex = 0;
		actorSpawnTable = new byte[][]{{1}, {2}, {3 ,4}}; //每关依次出场的boss种类
		// Entry 0 is unused because actor types start at 1.
		actorHitBox = new short[][]{{-1, -1}, {27, 27}, {27, 27}, {27, 27}};
		pauseMenuItems = new String[]{"回到游戏","游戏帮助","回主菜单"};
		Runtime.getRuntime().totalMemory();
		mainMenuItems = new String[]{"开始游戏","排行榜","游戏帮助","关于游戏","退出游戏"};
		menuIndex = 0;
		// Half of a 16 px glyph, giving 8 px per digit.
		charWidth = 16 >> 1;
		// Indexed by actor type minus 1. For type 1, a shot within 41 px horizontally and 20 px
		// vertically of the centre hits.
		bossHitBox = new short[][]{{41, 20}, {50, 9}, {18, 14}, {15,25}};
		scriptIndex = 0;
		// Types 10 to 59 map to indices 0 to 49. An enemy of hp 80 dies on the fifteenth 6-point
		// hit: 13 hits leave 2, the fourteenth drives it to -4, and the next one kills it.
		enemyHpTable = new short[]{80,100,80,80,4,5,6,7,
								8,9,0,1,2,3,4,5,6,7,8,9,20,21,22,
								23,24,25,26,27,28,500,30,31,32,33,
								34,35,20,0,0,0,80,100,2,3,4,5,6,7,8,9};
		// Half-extents of enemy shots, indexed by enemyShotType 0..4.
		bulletHitBox = new byte[][]{{2, 2}, {2, 2}, {3, 3}, {3, 3}, {50, 4}};
		// Each row is an x and y step per frame; all four point upward, and the negated copies
		// point downward.
		itemVelocityTable = new byte[][]{{2, -1}, {1, -2}, {-1, -2}, {-2, -1}};
		lastKey = 12345;
		setFullScreenMode(true);	//全屏
		this.midlet = midlet;	//将MIDlet句柄保存
		// SaveData must be loaded before the menu, because starting a game reads its mode and
		// counters.
		SaveData.load();
		// State 0 makes the first paint call startGame, which loads the menu images.
		setState((byte)0);
		//开始游戏线程
		gameThread = new Thread(this);
		// The thread runs the game branch of run, because verifyState was raised by the start-up
		// canvas.
		gameThread.start();
		loadRanking();
	}
	/**
	 * Every state change goes through here so subState starts at 0. Callers that need another
	 * subState, such as returning straight to the running menu, set it afterwards.
	 */
	private void setState(byte state){
		this.state = state;
		subState = 0;
	}
	//线程执行动作
	public final void run() {
		// Two loops share this method. Before verification it counts start-up frames and then
		// hands over to the game; afterwards it is the game loop, which updates only state 4 and
		// repaints every state.
		if(verifyState < 1) {
			// elapsedTime advances by frameDelay only on frames where the canvas is shown, so
			// hidden time does not shorten the 32-frame display.
			while(elapsedTime < totalDuration) {
				if (isShown()){			//仅当显示时执行
						//记录当前时间
						long startTime = System.currentTimeMillis();	//当前时间
						// Runs each shown start-up frame before repaint; the method body is empty.
						idleTick();
						repaint();			//调用重画函数
						serviceRepaints();	//保证及时重画
						//记录循环完毕时的时间
						int elapsedMs = (int)(System.currentTimeMillis() - startTime);
						// A frame shorter than frameDelay sleeps for the rest; either way the
						// counter grows by exactly frameDelay.
						if (elapsedMs < frameDelay) {	//每轮循环最少间隔一帧
							try {
								Thread.sleep(frameDelay - elapsedMs);	//间隔
							}catch(Exception ex) {	
							}
							elapsedTime += frameDelay;
							continue;
						}
						elapsedTime += frameDelay;
				}
			}
			// markVerified raises verifyState before exitGame, so the game canvas created by the
			// midlet runs its game loop and normal paint.
			markVerified();
			try {
				// Any exception from the hand-over is swallowed, and the start-up thread ends
				// either way.
				exitGame();
			}catch(Exception ex) {}
			return;
		}
		//running为true时执行
		long frameStart = 0;
		long frameMs = 0;	//每帧时间
		long frameEnd = 0;
		// Runs until running is cleared. Each pass updates, repaints and waits out the rest of a
		// 55 ms frame.
		while (running) {
			// Target frame length, giving about 18 frames per second when work is quick.
			frameMs = 55;
			//每一次循环记录开始时的时间点
			frameStart = System.currentTimeMillis();
			//暂停一定时间
			Thread.yield();
			//根据当前游戏状态执行相应的工作
			switch (state) {
			// Play-state update. Only this state changes the world here; other states change
			// through key events and paint.
			case 4:  
							frameTick += scrollSpeed;

							// player
							if (invincibleTimer > 0) {
								// Respawn glide: from 340 (screenHeight + 20) the ship climbs 4 px
								// a frame for 20 frames and ends at 260.
								playerY -= 4;
							} else if (alive && invincibleTimer <= 0) {
								// Each limit is checked before the move, so a ship at y 12 moving
								// up lands on 7, and the next held frame snaps it to 10.
								if (upHeld)
								{
									if(playerY <= 10)
										playerY = 10; 
									else//defend a border
										playerY -= moveSpeed;
								}
								if(downHeld)
								{
									if(playerY >= screenHeight - 10)
										playerY = screenHeight - 10;
									else //defend a border
										playerY += moveSpeed;
								}
								if(leftHeld)
								{
									if(playerX <= 7)
										playerX = 7;
									else //defend a border
										playerX -= moveSpeed;
								}
								if(rightHeld)
								{
									if(playerX >= screenWidth - 7)
										playerX = screenWidth - 7;
									else //defend a border
										playerX += moveSpeed;
								}
							}
							// Both timers count down only here, so they freeze while the game is
							// paused.
							if (invincibleTimer > 0)
								invincibleTimer--;
							if (blinkTimer > 0)
								blinkTimer--;

							// fire
							fireCooldown--;
							// The fire pattern depends on weapon type and level. Higher levels add
							// shots and at level 4 shorten the reset to 2, which fires every 3
							// frames instead of 4.
							if (fireCooldown < 0) {
								switch (weaponType) {
								// Type 0 and type 2 use the same fan geometry and differ only in
								// shot type, and therefore in image.
								case 0:
									if (weaponLevel == 1) {
										spawnShot(0, -10, -90, playerX - 5, playerY - 10);
										spawnShot(0, 10, -90, playerX + 5, playerY - 10);
										fireCooldown = 3;
									} else if (weaponLevel == 2){
										spawnShot(0, -15, -100, playerX - 5, playerY - 10);
										spawnShot(0, 0, -100, playerX, playerY - 10);
										spawnShot(0, 15, -100, playerX + 5, playerY - 10);
										fireCooldown = 3;
									} else if (weaponLevel == 3) {
										// Velocities are tenths of a pixel per frame, so -100
										// climbs 10 px per frame and -20 drifts 2 px left.
										spawnShot(0, -20, -100, playerX - 10, playerY - 8);
										spawnShot(0, -5, -110, playerX - 5, playerY - 10);
										spawnShot(0, 5, -110, playerX + 5, playerY - 10);
										spawnShot(0, 20, -100, playerX + 10, playerY - 8);
										fireCooldown = 3;
									} else if (weaponLevel == 4) {
										spawnShot(0, 0, -120, playerX, playerY - 10);
										spawnShot(0, -15, -120, playerX - 7, playerY - 8);
										spawnShot(0, 15, -120, playerX + 7, playerY - 8);
										spawnShot(0, -25, -110, playerX - 14, playerY - 6);
										spawnShot(0, 25, -110, playerX + 14, playerY - 6);
										fireCooldown = 2;
									}
									break;
								case 1:
									if (weaponLevel == 1) {
										spawnShot(1, 0, -110, playerX - 3, playerY - 19);
										spawnShot(1, 0, -110, playerX + 3, playerY - 19);
										fireCooldown = 3;
									} else if (weaponLevel == 2) {
										spawnShot(1, 0, -120, playerX - 2, playerY - 19);
										spawnShot(1, 0, -120, playerX + 2, playerY - 19);
										spawnShot(1, 0, -110, playerX - 5, playerY - 17);
										spawnShot(1, 0, -110, playerX + 5, playerY - 17);
										fireCooldown = 3;
									} else if (weaponLevel == 3) {
										spawnShot(1, 0, -120, playerX, playerY - 19);
										spawnShot(1, 0, -120, playerX - 3, playerY - 17);
										spawnShot(1, 0, -120, playerX + 3, playerY - 17);
										spawnShot(1, 0, -110, playerX - 6, playerY - 14);
										spawnShot(1, 0, -110, playerX + 6, playerY - 14);
										fireCooldown = 3;
									} else if (weaponLevel == 4) {
										spawnShot(1, 0, -130, playerX, playerY - 19);
										spawnShot(1, 0, -130, playerX - 3, playerY - 17);
										spawnShot(1, 0, -130, playerX + 3, playerY - 17);
										spawnShot(1, 0, -115, playerX - 6, playerY - 14);
										spawnShot(1, 0, -115, playerX + 6, playerY - 14);
										spawnShot(1, 0, -115, playerX - 9, playerY - 11);
										spawnShot(1, 0, -115, playerX + 9, playerY - 11);
										fireCooldown = 2;
									}
									break;
								case 2:
									if (weaponLevel == 1) {
										spawnShot(2, -10, -90, playerX - 5, playerY - 10);
										spawnShot(2, 10, -90, playerX + 5, playerY - 10);
										fireCooldown = 3;
									} else if (weaponLevel == 2) {
										spawnShot(2, -15, -100, playerX - 5, playerY - 10);
										spawnShot(2, 0, -100, playerX, playerY - 10);
										spawnShot(2, 15, -100, playerX + 5, playerY - 10);
										fireCooldown = 3;
									} else if (weaponLevel == 3) {
										spawnShot(2, -20, -100, playerX - 10, playerY - 8);
										spawnShot(2, -5, -110, playerX - 5, playerY - 10);
										spawnShot(2, 5, -110, playerX + 5, playerY - 10);
										spawnShot(2, 20, -100, playerX + 10, playerY - 8);
										fireCooldown = 3;
									} else if (weaponLevel == 4) {
										spawnShot(2, 0, -120, playerX, playerY - 10);
										spawnShot(2, -15, -120, playerX - 7, playerY - 8);
										spawnShot(2, 15, -120, playerX + 7, playerY - 8);
										spawnShot(2, -25, -110, playerX - 14, playerY - 6);
										spawnShot(2, 25, -110, playerX + 14, playerY - 6);
										fireCooldown = 2;
									}
									break;
								}
							}
							// Side pods sit 10 px either side of the ship. Their shots start slow
							// (-30 or -50) and updateShots speeds them up.
							if (weaponLevel >= 2) {
								if (secondaryCooldown > 0) {
									secondaryCooldown--;
								}
								if (secondaryCooldown == 0) {
									switch (weaponType) {
									case 0:
										spawnShot(10, 0, -30, playerX - 10, playerY);
										spawnShot(10, 0, -30, playerX + 10, playerY);
										secondaryCooldown = 10;
										break;
									case 1:
										spawnShot(11, 0, -30, playerX - 10, playerY);
										spawnShot(11, 0, -30, playerX + 10, playerY);
										secondaryCooldown = 10;
										break;
									case 2:
										spawnShot(12, 0, -50, playerX - 10, playerY);
										spawnShot(12, 0, -50, playerX + 10, playerY);
										secondaryCooldown = 10;
										break;
									}
								}
							}
							// Moves player shots before anything checks them; hits are tested
							// later in paint by drawShots.
							updateShots();
							// While a bomb is active, all enemy shots are cleared every frame.
							// specialTimer counts the bomb's frames: bomb 0 ends at 70 and bomb 1
							// at 89. The break lets only the first active bomb advance the timer.
							for (int i = 0; i < bombActive.length; i++) {
								if (!bombActive[i])
									continue;
								for (int j = 0; j < enemyShotActive.length; j++) {
									enemyShotActive[j] = false;
								}
								switch (i) {
								case 0:
									if (specialTimer >= 70)
										bombActive[0] = false;
									break;
								case 1:
									if (specialTimer >= 89) {
										bombActive[1] = false;
									}
									break;
								}
								specialTimer++;
								break;
							}
					// Update order: actors, then enemies and enemy shots, then item movement, pickup
					// and finally body collisions.
					updateActors();
					// Runs the stage script, moves enemies, fires enemy shots and moves them, and
					// tests enemy shots against the player.
					updateEntities();
					updateItems();
					collectItems();
					checkCollisions();
					break;
			}
			//得到每次循环绘屏，及时后需时间间隔
			repaint();//调用重画函数  

			serviceRepaints();//保证及时重画

			//记录循环完毕时的时间点
			frameEnd = System.currentTimeMillis() ;
			// Time this frame took, including painting, since serviceRepaints waits for paint to
			// finish.
			long elapsedThisFrame = frameEnd - frameStart;

			//计算得到的绘屏间隔与最小帧间隔比较
			if (elapsedThisFrame < frameMs) {
				//如果时间间隔小,则需要暂停一定时间
				try {
					// Sleeps the remainder so frames average 55 ms; an interrupt is only logged.
					Thread.sleep(frameMs - elapsedThisFrame);
				} catch (Exception ex) {
					logMessage("sleep error in run()");
				}
			}
		}
	}
	/**
	 * Called on every path into or out of play, because keyReleased clears these flags only in
	 * state 4 and a flag left set would keep the ship moving.
	 */
	private void clearMoveFlags() {
		upHeld = false;
		downHeld = false;
		leftHeld = false;
		rightHeld = false;
	}
	/**
	 * Losing the display during play opens the pause menu instead of running on unseen.
	 */
	public final void hideNotify(){
		// When verifyState is exactly 1, the first hide only raises it to 2 and does not pause.
		if(verifyState == 1) {
			verifyState++;
			
			return;
		}
		if(state == 4){
			setState((byte)9);
			menuIndex = 0;
			clearMoveFlags();
		}
	}
	protected final void showNotify(){

	}
	/**
	 * Sets the per-frame scroll step used by the background, the stage script cadence and enemy
	 * speeds.
	 */
	final void setScrollSpeed(int s){scrollSpeed = s;}
	//销毁/创建图片
	private boolean loadStep(int step,boolean create,int guage){
		// Step 0 is the menu images, step 1 the shared sprite images and step 2 the current
		// level's images. Steps 1 and 2 load one group per call and report true only at group 50.
		switch(step){
		case 0:
			// loadImageIfNull keeps anything already loaded, so repeated calls do no extra work.
			if(create){
				for(int i = 0;i < feeImages.length; i++){
					feeImages[i] = loadImageIfNull(feeImages[i], "/fee_"+i+".png");
				}
				for(int i = 0;i < titleImages.length; i++){
					titleImages[i] = loadImageIfNull(titleImages[i], "/title_"+i+".png");
				}
				arrowImage = loadImageIfNull(arrowImage, "/arrow.png");
				numImage = loadImageIfNull(numImage, "/num.png");
				gauzeImage = loadImageIfNull(gauzeImage, "/gauze.png");
			}else{
				// Releases the title, arrow and number images, but keeps fee and gauze. numImage
				// is reloaded by sprite group 15 before play.
				for(int i = 0;i < titleImages.length; i++){
					titleImages[i] = null;
				}
				arrowImage = null;
				numImage = null;
				System.gc();
			}
			return true;
		case 1:
			return loadSpriteImages(create, guage);
		case 2:
			return loadLevelImages(create, guage);
		// Any other step is logged and reports false.
		default:
			System.out.println("error in loadData(int step,boolean is)");
			System.out.println("step = "+step);
			return false;
		}
	}
	/**
	 * Loads one group per call, the group number chosen by guage, and returns true only at 50.
	 * Numbers without a case load nothing. With create false it releases nothing and returns
	 * false.
	 */
	private boolean loadSpriteImages(boolean create, int guage){
		// A negative guage is logged and reports false.
		if(guage < 0){
			System.out.println("error in loadData_1 guage < 0");
			return false;
		}
		if(create){
			switch(guage){
			case 0:
				for(int i = 0;i < playerImages.length; i++){
					playerImages[i] = loadImageIfNull(playerImages[i], "/player_"+i+".png");
				}
			break;
			case 1:
				for(int i = 0;i < subShotImages.length; i++){
					subShotImages[i] = loadImageIfNull(subShotImages[i], "/subShot_"+i+".png");
				}
			break;
			case 2:
				shot1Images[0] = loadImageIfNull(shot1Images[0], "/shot1.png");
			break;
			case 3:
				shot2Images[0] = loadImageIfNull(shot2Images[0], "/shot2_0.png");
			break;
			case 4:
				shot2Images[1] = loadImageIfNull(shot2Images[1], "/shot2_1.png");
			break;
			case 5:
				// Reuses the side-pod image loaded by group 1, which always comes earlier in the
				// loading sequence.
				shot3Images[0] = subShotImages[1];
			break;
			case 6:
				for(int i = 0;i < bombEnemyImages.length; i++){
					bombEnemyImages[i] = loadImageIfNull(bombEnemyImages[i], "/bomb_enemy_"+i+".png");
					bombBossImages[i] = loadImageIfNull(bombBossImages[i], "/bomb_boss_"+i+".png");
				}
			break;
			case 7:
				for(int i = 0;i < sa1Images.length; i++){
					sa1Images[i] = loadImageIfNull(sa1Images[i], "/sa1_"+i+".png");	
				}
			break;
			case 8:
				for(int i = 0;i < sa2Images.length; i++){
					// Frame 5 reuses frame 3, which the loop has loaded by then. Bomb 1 reaches
					// frame 5 at specialTimer 72 to 89.
					if(i == 5) sa2Images[i] = sa2Images[3];
					else sa2Images[i] = loadImageIfNull(sa2Images[i], "/sa2_"+i+".png");	
				}
			break;
			case 9:
				for(int i = 0;i < sa3Images.length; i++){
					sa3Images[i] = loadImageIfNull(sa3Images[i], "/sa3_"+i+".png");	
				}
			
			break;
			case 11:
				hitImages[0] = loadImageIfNull(hitImages[0], "/hited_0.png");
				hitImages[1] = loadImageIfNull(hitImages[1], "/hited_1.png");
			break;
			case 12:
				// Enemy shot types 0 to 3 have one frame and type 4 has three.
				for(int i = 0;i < enemyShotImages.length; i++){
					int num = 0;
					if(i <= 3) num = 1;
					if(i == 4) num = 3;
					for(int j = 0;j < num; j++){
						enemyShotImages[i][j] = loadImageIfNull(enemyShotImages[i][j], 
								"/eshot"+i+"_"+j+".png");
					}
				}
			break;
			case 13:
				for(int i = 0;i < itemImages.length; i++){
					itemImages[i][0] = loadImageIfNull(itemImages[i][0], "/item_"+i+"_0.png");
					itemImages[i][1] = loadImageIfNull(itemImages[i][1], "/item_"+i+"_1.png");
				}
			break;	
			case 14:
				lifeIcon = loadImageIfNull(lifeIcon, "/lifeIco.png");
				mutiIcon = loadImageIfNull(mutiIcon, "/mutiIco.png");
			break;
			// Reloads the digit strip that step 0 releases when leaving the menu.
			case 15:
				numImage = loadImageIfNull(numImage, "/num.png");
			break;
			case 16:
				for(int i = 0;i < boomIconImages.length; i++){
					boomIconImages[i] = loadImageIfNull(boomIconImages[i], "/boomIcon_"+i+".png");
				}
			break;				
			case 17:
				subShotDanImages[0] = loadImageIfNull(subShotDanImages[0], "/subShotDan_0.png");
				subShotDanImages[1] = subShotImages[1];
				subShotDanImages[2] = loadImageIfNull(subShotDanImages[2], "/subShotDan_2.png");
				subShotDanImages[3] = loadImageIfNull(subShotDanImages[3], "/subShotDan_3.png");
			break;
			// Only this group reports completion, so the caller keeps calling with rising guage
			// values until 50.
			case 50://all load
				return true;
			}
		}
		return false;
	}
	/**
	 * Level loading, one group per guage value. Actors are built only while actors is null, so the
	 * create == false branch must clear them between levels.
	 */
	private boolean loadLevelImages(boolean create, int guage){
		// A negative guage is logged and reports false.
		if(guage < 0){
			System.out.println("error in loadData_2 guage < 0");
			return false;
		}
		if(create){
			//common part of level
			switch(guage){
			// Builds one Actor per type listed for the level and makes the first one the current
			// boss.
			case 0: //actors
				if (actors == null) {
					actors = new Actor[actorSpawnTable[level - 1].length];
					for (int i = 0; i < actors.length; i++) {
						actors[i] = new Actor(this, actorSpawnTable[level - 1][i]);
					}
					boss = actors[0];
					bossIndex = 0;
				}
			break;
			case 1:
				// The background frame count comes from stageFrameCounts, one image per frame,
				// from the level's folder.
				stageImages = new Image[stageFrameCounts[level - 1]]; //地形
				for(int i = 0;i < stageImages.length; i++) {
					stageImages[i] = loadImageIfNull(stageImages[i], "/stage" + level + "/" + i
							+ ".png");
				}
			break;
			}
			// Level-specific enemy frames. Each type spawned by the level's script or patterns
			// must be loaded here, because addEnemy reads frame 0 for the enemy's size.
			switch(level){//指定level部分
			case 1:
				switch(guage){
				// Level 1 uses types 40 to 42 with two frames each.
				case 3:
					for(int i = 0;i < 2; i++){ 
						enemyImages[40][i] = loadImageIfNull(enemyImages[40][i],
								"/enemy/e40_"+i+".png");
						enemyImages[41][i] = loadImageIfNull(enemyImages[41][i],
								"/enemy/e41_"+i+".png");
						enemyImages[42][i] = loadImageIfNull(enemyImages[42][i],
								"/enemy/e42_"+i+".png");
					}
				break;
				case 4:
					for(int i = 0;i < 2; i++){
						enemyImages[10][i] = loadImageIfNull(enemyImages[10][i],
								"/enemy/e10_"+i+".png");
					}
				break;
				case 5:
					for(int i = 0;i < 2; i++){
						enemyImages[46][i] = loadImageIfNull(enemyImages[46][i],
								"/enemy/e46_"+i+".png");
					}
				break;
				}
			break;
			case 2:
				switch(guage){
				case 2:
					for(int i = 0;i < 2; i++){
						enemyImages[11][i] = loadImageIfNull(enemyImages[11][i],
								"/enemy/e11_"+i+".png");
					}
				break;
				case 3:
					for(int i = 0;i < 2; i++){
						enemyImages[12][i] = loadImageIfNull(enemyImages[12][i],
								"/enemy/e12_"+i+".png");
					}
				break;
				case 4:
					for(int i = 0;i < 2; i++){
						enemyImages[13][i] = loadImageIfNull(enemyImages[13][i],
								"/enemy/e13_"+i+".png");
					}
				break;
				}
			break;
			case 3:
				switch(guage){
				case 2:
					for(int i = 0;i < 2; i++){
						enemyImages[50][i] = loadImageIfNull(enemyImages[50][i],
								"/enemy/e50_"+i+".png");
					}
				break;
				case 3:
					enemyImages[51][0] = loadImageIfNull(enemyImages[51][0],
							"/enemy/e51_0.png");
				break;
				}
			}
			
			// Reaching group 50 signals that every level group has been processed.
			if(guage == 50) return true;
		}else{
			// Release branch. It drops actor images and actors so group 0 rebuilds them for the
			// next level, then frees the background and every enemy frame of every type.
			if(actors != null) {
			for (int i = 0; i < actors.length; i++) {
				if (actors[i].images == null) continue;
				for(int j = 0;j < actors[i].images.length; j++) {
					actors[i].images[j] = null;
				}
				actors[i].images = null;
			}
			actors = null;
			boss = null;
			}
			if(stageImages != null) {
				for(int i = 0;i < stageImages.length; i++){
					stageImages[i] = null;
				}
				stageImages = null;
			}
			// enemyImages is static, so this clears frames for all levels, not just the current
			// one.
			for(int i = 0;i < enemyImages.length; i++){
				for(int j = 0;j < enemyImages[i].length; j++) {
					enemyImages[i][j] = null;
				}
			}
			System.gc();
		}
		return false;
	}
	/**
	 * Loads from the jar only when the slot is empty. A failed load is printed and returns null,
	 * leaving the slot empty for a later retry.
	 */
	private static Image loadImageIfNull(Image image,String url){
		if(image == null){
			try{
				image = Image.createImage(url);
			}catch(Exception ex){System.out.println("create Image error");}
		}
		return image;
	}
	/**
	 * Body contact: only enemy types 40 and up, plus the active boss, can ram the player. Ground
	 * and turret types below 40 are passed over.
	 */
	private void checkCollisions() {
		for (int i = 0; i < 20; i++) {
			// Checked before enemyActive, but skipping either way gives the same result.
			if (enemyType[i] < 40) continue;
			if (!enemyActive[i]) continue;
			if (!alive) continue;

			// Box test on centres. A 20 px wide enemy touches when the centres are within 10 + 3 =
			// 13 px horizontally.
			if (Math.abs(enemyX[i] - playerX) <= enemyWidth[i] / 2 + playerHitBox[0]
					&& Math.abs(enemyY[i] - playerY) <= enemyHeight[i] / 2 + playerHitBox[1]) {
				onPlayerHit();
			}
		}
		// Uses the actor body box, for example 27 + 3 = 30 px each way for type 1.
		if (alive &&  boss.active) {
			if (Math.abs(boss.x - playerX) <= actorHitBox[boss.type - 1][0]
					+ playerHitBox[0]
					&& Math.abs(boss.y - playerY) <= actorHitBox[boss.type - 1][1]
							+ playerHitBox[1]) {
				onPlayerHit();
			}
		}
	}
	/**
	 * Respawn after a lost life. It restores bombs to 3, gives 60 blink frames and 20 glide
	 * frames, and delays the first shot by 10 frames (20 >> 1).
	 */
	private void resetPlayer() {
		alive = true;
		deathTimer = 0;
		// Bombs are refilled to 3 on every respawn, not only at game start.
		bombs = 3;
		blinkTimer = 60;
		invincibleTimer = 20;
		fireCooldown = invincibleTimer >> 1;
		secondaryCooldown = 0;
		playerX = screenWidth / 2;
		// Starts 20 px below the screen so the glide carries the ship up into view.
		playerY = screenHeight + 20;
	}
	/**
	 * Per-frame enemy logic. It advances the script, moves each enemy by its type's rules, lets
	 * enemies fire, moves enemy shots and tests them against the player.
	 */
	private void updateEntities() {
		// With scroll speed 1 this runs every 30 frames; the first call only loads the script.
		if(frameTick % 30 == 0) { 
			runStageScript();
		}
		for (int i = 0;i < 20; i++) {
			// Culls slots past 100 px beyond the sides or top, or 50 px below the bottom. A culled
			// slot keeps its death timer, so no explosion plays.
			if (enemyX[i] < -100 || enemyX[i] > screenWidth + 100 || enemyY[i] < -100 || enemyY[i] > screenHeight + 50) {
				enemyActive[i] = false;
				continue;
			}
			if (enemyActive[i]) {
				switch (enemyType[i]) {
				// Type 10 descends at scroll speed + 1. It passes through state 1 for exactly one
				// frame when it reaches a third of the screen height (106 px), and
				// fireEnemyBullets fires then.
				case 10:
					enemyVy[i] = scrollSpeed + 1;
					switch (enemyState[i]) {
					case 0:
						if (enemyY[i] < screenHeight / 3)
							break;
						enemyState[i]++;
						break;
					case 1:
						// State 1 becomes 2 next frame, so the enemy fires once.
						enemyState[i]++;
					}
					break;
				// Types 11 and 12 arrive with state 1 to 4 as an extra speed. It is applied once
				// and replaced by 100, the descending state.
				case 11:
				case 12:
					if (enemyState[i] < 100) {
						if (enemyState[i] >= 0) {
							enemyVy[i] = scrollSpeed + enemyState[i];
							enemyState[i] = 100;
						}
					}
					switch (enemyState[i]) {
					case 100:
						// Type 11 fires at a third of the height (106 px) and type 12 at half (160
						// px); state 101 lasts one frame and is the firing frame.
						if (enemyType[i] == 11 && enemyY[i] >= screenHeight / 3) {
						enemyState[i]++;
						}
						if (enemyType[i] == 12 && enemyY[i] >= screenHeight >> 1) {
							enemyState[i]++;
						}
						break;
					case 101:
						enemyState[i]++;
						break;
					}
					break;
				// Type 13 state 1 or -1 comes from the side patterns and becomes a horizontal
				// speed of 2 or -2. States 14 to 16 mark item carriers, which fall faster and
				// never fire.
				case 13:
					switch (enemyState[i]) {
					case 1:
					case -1:
						enemyVy[i] = scrollSpeed + 1;
						enemyVx[i] = enemyState[i] << 1;
						enemyState[i] = 0;
						break;
					// State 99 keeps carriers out of the type 13 firing check, which only fires in
					// state 0.
					case 14:
					case 15:
					case 16:
						enemyVy[i] = scrollSpeed + 2;
						enemyState[i] = 99;
						break;
					default:
					}
					break;
				// Turrets ride on the boss at the offset chosen by their state and vanish once the
				// boss is no longer an active type 1.
				case 39:
					if (boss.type != 1 || boss.type == 1
							&& !boss.active) {
						enemyActive[i] = false;
					} else {
						enemyX[i] = boss.x
								+ boss.turretOffsets[enemyState[i]][0];
						enemyY[i] = boss.y
								+ boss.turretOffsets[enemyState[i]][1];
					}
					break;
				// Type 40 drops 5 px a frame and fires once, on the frame after it passes a
				// quarter of the height (80 px).
				case 40:
					enemyVy[i] = 5;
					switch (enemyState[i]) {
					case 0:
						if (enemyY[i] >= screenHeight >> 2)
							enemyState[i]++;
						break;
					case 1:
						enemyState[i]++;
						break;
					case 2:
						break;
					}
					break;
				// States 0 and 1 sweep right at 5 or left at 3 until a third (80 px) or two thirds
				// (160 px) across. State 2 is type 41's single firing frame, and in state 3 the
				// descent slows by 1 whenever y is a multiple of 4, until the enemy climbs away.
				case 41:
				case 42:
					switch (enemyState[i]) {
					case 0:
						enemyVx[i] = 5;
						enemyVy[i] = 7;
						if (enemyX[i] >= screenWidth / 3)
							enemyState[i] = 2;
						break;
					case 1:
						enemyVx[i] = -3;
						enemyVy[i] = 7;
						if (enemyX[i] <= (screenWidth / 3) << 1)
							enemyState[i] = 2;
						break;
					case 2:
						enemyState[i]++;
						break;
					case 3:
						if (enemyY[i] % 4 == 0)
							enemyVy[i]--;
						break;
					}
					break;
				// Type 46 only falls, at twice the scroll speed plus 1, and never fires; patterns
				// 46 to 48 use it as an item carrier.
				case 46:
					enemyVy[i] = (scrollSpeed << 1) + 1;
					break;
				case 50:
					// States 0..9 set speed scrollSpeed + state and go to 10. State 11 lasts one
					// frame and is the firing frame. States 58..60 (patterns 58..60) set speed
					// scrollSpeed + 1 and count on to 61.
					if (enemyState[i] >= 0) {
						if (enemyState[i] < 10) {
							enemyVx[i] = 0;
							enemyVy[i] = scrollSpeed + enemyState[i];
							enemyState[i] = 10;
						}
					}
					if (enemyState[i] >= 58 && enemyState[i] <= 60) {
						enemyVx[i] = 0;
						enemyVy[i] = scrollSpeed + 1;
						enemyState[i]++;
					}
					switch (enemyState[i]) {
					case 10:
						if (enemyY[i] >= screenHeight / 3)
							enemyState[i] = 11;
						break;
					case 11:
						enemyState[i] = 12;
					default:
					}
					break;
				// Type 51 drops at 4 px a frame to a third of the height, stops, and counts states
				// 1 to 9 while parked. It fires at state 5 and at state 10 leaves upward at 4 px a
				// frame until culled.
				case 51:
					switch (enemyState[i]) {
					// Checks position before stopping, so the enemy can end up to 3 px past the
					// line.
					case 0:
						enemyVy[i] = 4;
						if (enemyY[i] < screenHeight / 3)
							break;
						enemyVy[i] = 0;
						enemyState[i]++;
						break;
					// State 10 has no increment, so the upward speed holds.
					case 10:
						enemyVy[i] = -4;
						break;
					default:
						enemyState[i]++;
						break;
					}

					break;
				}
				// Velocities are applied after the state logic, so a speed set this frame takes
				// effect at once.
				enemyX[i] += enemyVx[i];
				enemyY[i] += enemyVy[i];
			}
		}
		// Firing comes after movement, so enemies that just reached a firing state shoot in the
		// same frame.
		fireEnemyBullets();
		// Moves enemy shots; type 4 is pinned to the boss instead of moving.
		for (int i = 99; i >= 0;  i--) {
			if (enemyShotActive[i]) { 
				// enemyShotLife starts at 0 and drops by 1 per frame, so a type 4 shot tracks the
				// actor for 26 frames and then moves on its own velocity.
				if (enemyShotType[i] == 4 && enemyShotLife[i] > -26) {
					// Positions are stored in tenths, so the boss pixel position is scaled by 10
					// here.
					enemyShotX[i] = boss.x * 10;
					enemyShotY[i] = (boss.y + boss.partOffsets[7][1] + boss.bodyOffsets[0] + 84) * 10;
				} else {
					enemyShotX[i] += enemyShotVx[i];
					enemyShotY[i] += enemyShotVy[i];
				}
			}
		}
		// Ages each shot, bursts type 3, culls off-screen shots and tests the rest against the
		// player.
		for (int i = 99; i >= 0;  i--) {				
			if (!enemyShotActive[i]) continue;
			enemyShotLife[i]--;
			// A type 3 shot lives 11 frames (life 10 down to -1), then bursts into 17 type 0
			// shots using doubled circle vectors.
			if (enemyShotType[i] == 3 && enemyShotLife[i] < 0) {
				enemyShotActive[i] = false;
				int x = enemyShotX[i] / 10;
				int y = enemyShotY[i] / 10;
				for (int j = 0;j < waveDx.length; j += 2) {
					addEnemyShot(0, x, y, waveDx[j] << 1, waveDy[j] << 1, 999);
				}
			}
			// Culls at the screen edge; the shot's tenths position is converted to pixels first.
			if (enemyShotX[i] / 10 < 0 || enemyShotX[i] / 10 > screenWidth || enemyShotY[i] / 10 < 0 || enemyShotY[i] / 10 > screenHeight) {
				enemyShotActive[i] = false;
				continue;
			}
			// A dead player cannot be hit again, which also limits a frame to one lost life.
			if (!alive) continue;
			// The player box plus the shot's box from bulletHitBox; type 4 is 50 px wide on each
			// side.
			if (Math.abs(enemyShotX[i] / 10 - playerX) <= playerHitBox[0]
					+ bulletHitBox[enemyShotType[i]][0]
					&& Math.abs(enemyShotY[i] / 10 - playerY) <= playerHitBox[1]
							+ bulletHitBox[enemyShotType[i]][1]) {
				// Type 4 stays alive after hitting, so it keeps touching until the player's blink
				// frames run out.
				if (enemyShotType[i] != 4) enemyShotActive[i] = false;
				onPlayerHit();
			}
		}
	}
	/**
	 * Boss logic starts only after the script ends. Actor.update runs every frame, and
	 * Actor.attack only while the boss is vulnerable.
	 */
	private void updateActors() {
		if (!stageStarted)
			return;
		if (boss.active) {
			Actor.update(boss);
			if (boss.vulnerable) {
				Actor.attack(boss);
			}
		}
	}
	/**
	 * Draws the title background under a gauze band and then three items centred from a third of
	 * the way down, 20 px apart; anchor 17 is TOP | HCENTER.
	 */
	private void drawPauseMenu(Graphics g) {
		drawScrollBand(g, 0, 0, screenWidth, screenHeight, true);
		for (int i = 0; i < pauseMenuItems.length; i++) {
			g.setColor(WHITE);
			if (menuIndex == i)
				g.setColor(RED);	//当前选中条目变红
			// The selected entry is drawn red; all others are white.
			g.drawString(pauseMenuItems[i],
					screenWidth >> 1,
					(screenHeight / 3) + 20 * i,17);
		}
		drawSoftKeys(g, "确定", "返回");
	}
	/**
	 * Draws the current screen. Before verification it only shows the logo and unscrambles one
	 * decodedStrings entry per call; afterwards it dispatches on state, and the play state also
	 * runs game logic.
	 */
	protected final void paint(Graphics g){
		if (verifyState < 1) {
			// Twenty calls convert all twenty entries; the 32 start-up frames leave room for that.
			if(decodedCount < 20) {
				decodedStrings[decodedCount] = unscrambleText(decodedStrings[decodedCount]);
				decodedCount++;
			}
			g.setColor(BLACK);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(WHITE);
			if(logoImage != null) {
				g.drawImage(logoImage, getWidth() / 2,getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
			}
			return;
		}
		// Wraps before overflow so the modulo-based animation indices stay non-negative.
		frameCounter = (frameCounter + 1) % 2147483646;
		g.setColor(RED);
		// The free heap in bytes is printed at (10, 20) on every screen before the state's own
		// drawing, which may cover it.
		g.drawString(""+Runtime.getRuntime().freeMemory(),10,20,20);
		g.setFont(Font.getFont(0, 0, 0));

		switch(state) {
		// State 0 loads the menu images and moves to the main menu on the first paint.
		case 0: //init
			startGame();
		break;
		case 1: //menu
			// Counted every menu frame, including during the door animation.
			pageTimer++;
			g.setColor(BLACK);
			g.fillRect(0, 0, screenWidth, screenHeight);

			g.drawImage(titleImages[0], 0, 0, Graphics.LEFT| Graphics.TOP);//欢迎标题
			
			//欢迎动画,分为上下条部分
			if(subState == 0){	//关门
				// Closing doors: two gauze bands grow 10 px a frame from the middle (160 px), so
				// they meet the edges after 16 frames.
				if((screenHeight >> 1) - pageTimer * 10 <= 0){
					subState++;
				}else{
				// Top band grows upward from the middle line.
				drawScrollBand(g, 0, (screenHeight >> 1) - pageTimer * 10,
							screenWidth, pageTimer * 10, false);
				drawScrollBand(g, 0, screenHeight >> 1,
							screenWidth, pageTimer * 10, false);
				}
			}
			else if(subState == 1){	//开门
				// pageTimer also rose by 1 above, so the doors open 1 step a frame: from 16,
				// frames show 15, 14 and so on down to 0, where the animation ends.
				pageTimer -= 2;
				// Because the net step is 1, the count always lands exactly on 0.
				if(pageTimer == 0){
					subState++;
					pageTimer = 0;
				}else{
				drawScrollBand(g, 0, (screenHeight >> 1) - pageTimer * 10,
							screenWidth, pageTimer * 10, false);
				drawScrollBand(g, 0, screenHeight >> 1,
							screenWidth, pageTimer * 10, false);
				}
			}
			else if(subState == 2){
				// One pass-through frame before the menu accepts keys in subState 3.
				subState++;	//menu run
			}
			else if(subState == 3){		
				//画菜单
			int bandWidth = screenWidth, bandHeight = 90;
				drawScrollBand(g, 0, 50, bandWidth, bandHeight,false);//上条
				g.drawImage(titleImages[1], 3, 50, Graphics.LEFT| Graphics.TOP);
				
				// Only the selected entry is shown, near the bottom; up and down change which one.
				drawCenteredText(mainMenuItems[menuIndex],
						bandWidth >> 1, screenHeight - 20, (Graphics.BOTTOM | Graphics.HCENTER), g);
				// Arrows show for 15 frames in every 30. Keys reset pageTimer, so arrows appear at
				// once after a move.
				if(pageTimer % 30 < 15){
					// The 9 by 6 clip shows rows 0 to 5 of the arrow image above the text.
					g.setClip((bandWidth >> 1) - 4,
							screenHeight - 20 - 25,
							9, 6);
					g.drawImage(arrowImage, (bandWidth >> 1) - 4,
							screenHeight - 20 - 25, Graphics.LEFT | Graphics.TOP);
					// The second clip sits below the text.
					g.setClip((bandWidth >> 1) - 4,
							screenHeight - 20 + 5,
							9, 6);
					// Drawing 6 px higher puts rows 6 to 11 of the same image into the lower clip.
					g.drawImage(arrowImage, (bandWidth >> 1) - 4,
							screenHeight - 20 + 5 - 6, Graphics.LEFT | Graphics.TOP);
					g.setClip(0, 0, screenWidth, screenHeight);
				}
			}
		
		break;
		case 2: //select
			// Mode choice: the fee picture centred, with the cursor sprite's current frame centred
			// at y 282.
			g.drawImage(feeImages[0], screenWidth / 2,
					screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
			g.getFont();
			cursorSprite.setPosition((screenWidth - cursorSprite.getWidth()) / 2, 282);
			cursorSprite.paint(g);
		break;
		case 3: //about
			// About screen: four outlined lines centred near the top and a back label on the right
			// soft key.
			clearScreen(g);
			//突出显示
			drawOutlinedText(g, "关于",screenWidth / 2 , 11, WHITE ,BLACK ,
					17);
				drawOutlinedText(g, "示例游戏工作室                      ", screenWidth / 2 , 28, WHITE
						 ,BLACK , 17);
				drawOutlinedText(g, "ICP许可证：B2-00000000", screenWidth / 2, 62, WHITE ,BLACK ,
						17);
				drawOutlinedText(g, "客服电话：000-00000000",screenWidth / 2, 79, WHITE , BLACK ,
						17);
				drawSoftKeys(g, "", "返回");
		break;
		case 4:{  //游戏中
			// Two copies of the background offset by the scroll amount modulo 321 keep it
			// seamless. At frameTick 100 they sit at y 100 and y -220.
			g.drawImage(stageImages[0], 0, frameTick % (screenHeight+1), Graphics.LEFT | Graphics.TOP);
			g.drawImage(stageImages[0], 0, (frameTick % (screenHeight+1)) - screenHeight, Graphics.LEFT | Graphics.TOP);
			
			// Bomb flash: specialTimer values 2, 4, 6 and 8 fill the screen in the weapon's
			// colour.
			if(specialTimer > 0 && specialTimer < 10 && specialTimer % 2 == 0) {
				switch (weaponType) {
				case 0:
					g.setColor(0, 0, 255);
				break;
				case 1:
					g.setColor(255, 0, 0);
				break;
				case 2:
					g.setColor(0, 255, 255);
				break;
				}
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.setColor(WHITE);
			}	
			
			drawMidEnemies(g);
			//boss
			if (stageStarted) {
				// Actor death is detected while drawing: hp below 0 switches the actor off and
				// spawns its death wave.
				if (boss.hp < 0 && boss.active) {
					boss.active = false;
					spawnWave(boss.deathWave);
				}
				if (boss.active) {
					Actor.draw(boss, g);
					drawSpecialEnemies(g);
				} else if (Actor.drawDestroyed(boss, g)) {
					// Once the destroyed animation finishes, the next actor starts where the last
					// one died, or, after the last actor, the stage-clear sequence begins.
					if (bossIndex < actors.length - 1) {
						boss = actors[++bossIndex];
						boss.active = true;
						// Copies the previous actor's position so the next form appears in place.
						boss.x = actors[bossIndex - 1].x;
						boss.y = actors[bossIndex - 1].y;
						spawnWave(boss.type);
					} else {
						// Stopping stageStarted halts actor updates and boss drawing; fadeTimer
						// 100 starts updateStageClear.
						stageStarted = false;
						stageClearing = true;
						fadeTimer = 100;
					}
				}
			}
			
			drawTopEnemies(g);
			drawItems(g);
			drawShots(g);
			if(alive)
			{
				// While blinking, the ship appears on one frame in three; the image follows the
				// held left or right key.
				if(blinkTimer > 0 && blinkTimer % 3 == 0)
				{
					if(leftHeld){
					g.drawImage(playerImages[0],
								playerX, playerY, Graphics.HCENTER | Graphics.VCENTER);
					}else if(rightHeld){
					g.drawImage(playerImages[2],
								playerX, playerY, Graphics.HCENTER | Graphics.VCENTER);
					}else
					g.drawImage(playerImages[1],
								playerX, playerY, Graphics.HCENTER | Graphics.VCENTER);
				}else if(blinkTimer <= 0)
				{
					if(leftHeld){
					g.drawImage(playerImages[0],
								playerX, playerY, Graphics.HCENTER | Graphics.VCENTER);
					}else if(rightHeld){
					g.drawImage(playerImages[2],
								playerX, playerY, Graphics.HCENTER | Graphics.VCENTER);
					}else
					g.drawImage(playerImages[1],
								playerX, playerY, Graphics.HCENTER | Graphics.VCENTER);
				}
			// Side pods drawn 10 px to each side once the weapon level reaches 2. Weapon 2's pods
			// alternate between two images every two frames.
			if(weaponLevel >= 2)
			{
				// Weapon 2's pod images are frames 2 and 3; types 0 and 1 use their own index.
				if(weaponType == 2) {
					if(frameCounter % 4 < 2) {
						g.drawImage(subShotImages[2],
								playerX - 10, playerY, Graphics.HCENTER | Graphics.VCENTER);
						g.drawImage(subShotImages[2],
								playerX + 10, playerY, Graphics.HCENTER | Graphics.VCENTER);
					}else{
						g.drawImage(subShotImages[3],
								playerX - 10, playerY, Graphics.HCENTER | Graphics.VCENTER);
						g.drawImage(subShotImages[3],
								playerX + 10, playerY, Graphics.HCENTER | Graphics.VCENTER);
					}
				}else{
					g.drawImage(subShotImages[weaponType],
							playerX - 10, playerY, Graphics.HCENTER | Graphics.VCENTER);
					g.drawImage(subShotImages[weaponType],
							playerX + 10, playerY, Graphics.HCENTER | Graphics.VCENTER);
				}	
			}
		}else if(deathTimer < 40) {
			// Death: 40 frames. For the first 6, an explosion plays while the ship drifts up and
			// right; afterwards it falls faster each frame, by 5 px at frame 6 up to 38 px at
			// frame 39.
			g.drawImage(playerImages[1],
						playerX, playerY, Graphics.HCENTER | Graphics.VCENTER);
			// drawBombFrame with timers 0 to 5 shows enemy explosion frame 0 and then boss
			// explosion frame 0, three frames each.
			if(deathTimer< 6){
				drawBombFrame(g , deathTimer, playerX, playerY);
				playerY -= 2;
				playerX += 1;
			}else {
				playerY += deathTimer - 1;
			}
			deathTimer++;
		}else if(lives > 0) {
				// With lives left the ship respawns; with none it stays dead, and drawGameOver
				// takes over.
				resetPlayer();
		}
			// Enemy shots and the HUD are drawn last so they stay on top of the world.
			drawEnemyShots(g);
			drawHud(g);
			drawGameOver(g);
			// Runs the stage-clear exit; it does nothing unless stageClearing is set.
			updateStageClear();
		break;}
		case 5: //help
			clearScreen(g);
			drawCenteredText("帮助", screenWidth / 2, 11, 17, g);
			drawCenteredText("2或上：向上移动", screenWidth / 2, 28, 17, g);
			drawCenteredText("8或下：向下移动", screenWidth / 2, 45, 17, g);
			drawCenteredText("4或左：向左移动", screenWidth / 2, 62, 17, g);
			drawCenteredText("6或右：向右移动", screenWidth / 2, 79, 17, g);
			drawCenteredText("0：炸弹", screenWidth / 2, 96, 17, g);
			drawCenteredText("左软键：系统菜单", screenWidth / 2, 113, 17, g);
			drawSoftKeys(g, "", "返回");
		break;
		// Waits for any key, which raises level and loads the next stage.
		case 6: //next stage
			clearScreen(g);
			drawCenteredText("按任意键继续", screenWidth >> 1, screenHeight >> 1, 17, g);
		break;
		case 7:
			drawCenteredText("恭喜你通过所有关卡", screenWidth >> 1, screenHeight >> 1, 33, g);
			drawCenteredText("按任意键继续", screenWidth >> 1, (screenHeight >> 1) + 20, 33, g);
		break;
		// Each call performs one load step and draws the progress bar.
		case 8: //intro
			drawStageIntro(g);
		break;
		case 9: 
			drawPauseMenu(g);
		break;
		case 10: //ranking
			drawRanking(g);
		break;
		default:
		}
	
	}

	/**
	 * Loads the menu images, cuts the mode cursor from the second fee image and enters the menu.
	 * Any exception is swallowed, leaving the state at 0, so the next paint tries again.
	 */
	private void startGame(){
		try{
			subState = 2;
			loadStep(0, true, 999); //打开menu
			// Frame size 116 by 22; the number of frames in the image sets how many modes the
			// cursor offers.
			cursorSprite = new Sprite(feeImages[1], 116, 22);
			setState((byte)1);
			pageTimer = 0;
			menuIndex = 0;
		}catch(Exception ex) {
		}
	}
	/**
	 * Draws types 10 to 29 below the boss layer, from slot 19 down. An inactive slot plays its
	 * 18-frame explosion until enemyDeathTimer reaches 18.
	 */
	private void drawMidEnemies(Graphics g) {

		for (int i = 19; i >= 0; i--) {
			if (enemyType[i] >= 10 && enemyType[i] <= 29) {
				if (enemyActive[i]) {
					switch (enemyType[i]) {
					case 10:
					case 11:
					case 12:
					case 13:
						// Two frames alternating every 10 paints.
						g.drawImage(enemyImages[enemyType[i]][(frameCounter % 20) / 10],
								enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
						break;
					}
					// Flags are cleared after drawing; this layer never reads them.
					enemyFlashFlag[i] = false;
					enemyHitFlag[i] = false;
				} else if (enemyDeathTimer[i] < 18) {
					// Advancing the timer here is what frees the slot for addEnemy after 18
					// frames.
					drawHitEffect(g, enemyDeathTimer[i], enemyX[i], enemyY[i]);
					enemyDeathTimer[i]++;
				}
			}
		}
	}
	/**
	 * Draws types 30 to 39 on top of the boss. It is called only while the boss is active, so
	 * turret explosions stop when the boss dies.
	 */
	private void drawSpecialEnemies(Graphics g) {
		for (int i = 0; i < 20; i++) {
			if (enemyType[i] >= 30 && enemyType[i] <= 39) {
				if (enemyActive[i]) {
					switch (enemyType[i]) {
					case 39:
						// A turret that fired this frame shows a white 10 px disc instead of its
						// image.
						if (enemyFlashFlag[i]) {
							g.setColor(WHITE);
							g.fillArc(enemyX[i] - 5, enemyY[i] - 5, 10, 10, 0, 360);
						} else if (enemyHitFlag[i]) {
							// The turret's state 0 to 3 picks frame 0 or 1 (state / 2); a hit adds
							// 2 to show the damaged frame.
							g.drawImage(enemyImages[enemyType[i]][enemyState[i] / 2 + 2],
								enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
						} else {
							g.drawImage(enemyImages[enemyType[i]][enemyState[i] / 2],
								enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
						}
						break;
					}
					enemyHitFlag[i] = enemyFlashFlag[i] = false;
				} else if (enemyDeathTimer[i] < 18) {
					drawHitEffect(g, enemyDeathTimer[i], enemyX[i], enemyY[i]);
					enemyDeathTimer[i]++;
				}
			}
		}
	}
	/**
	 * Draws types 40 and up, last among the enemies, so they appear above ground enemies and the
	 * boss.
	 */
	private void drawTopEnemies(Graphics g) {
		for (int i = 19; i >= 0; i--) {
			if (enemyType[i] >= 40) {
				if (enemyActive[i]) {
					switch (enemyType[i]) {
					case 40:
					case 41:
					case 42:
					case 50:
						g.drawImage(enemyImages[enemyType[i]][(frameCounter % 20) / 10],
								enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
						break;
					case 46:
						// Type 46 alternates frames every two paints, faster than the others.
						g.drawImage(enemyImages[enemyType[i]][(frameCounter % 4) / 2],
								enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
						break;
					case 51:
						g.drawImage(enemyImages[enemyType[i]][(0)],
								enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
						break;
					}
					enemyFlashFlag[i] = false;
					enemyHitFlag[i] = false;
				} else if (enemyDeathTimer[i] < 18) {
					drawHitEffect(g, enemyDeathTimer[i], enemyX[i], enemyY[i]);
					enemyDeathTimer[i]++;
				}
			}
		}
	}
	/**
	 * Loading screen. It releases the last level, loads 51 sprite groups and then 51 level groups
	 * one per paint, and finally resets the stage and enters play.
	 */
	private void drawStageIntro(Graphics g) {
		switch (subState) {
		case 0:
			// Release first, so group 0 rebuilds actors for the new level.
			loadStep(2, false, 999);
			introTimer = -1;
			subState++;
			break;
		case 1:
			// introTimer counts 0 to 50 across calls; loadStep returns true on 50.
			if (loadStep(1, true, introTimer)) {
				introTimer = -1;
				subState++;
			}
			break;
		case 2:
			// Level groups follow; when they are done, every pool is emptied and the player placed
			// for the glide in.
			if (loadStep(2, true, introTimer)){
				// Only a fresh game resets the score, lives, bombs and weapon, starting with
				// weapon type 1 at level 1.
				if (level == startStage){
					resumable = true;
					score = 0;
					lives = 3;
					bombs = 3;
					weaponType = 1;
					weaponLevel = 1;
				}
				clearMoveFlags();
				alive = true;
				deathTimer = 0;
				blinkTimer = 60;
				invincibleTimer = 20;
				// At stage start both guns wait 20 frames, longer than after a respawn.
				fireCooldown = invincibleTimer;
				secondaryCooldown = invincibleTimer;
				playerX = screenWidth / 2;
				playerY = screenHeight + 20;
				levelLoaded = false;
				frameCounter = 0;
				frameTick = 0;
				scrollSpeed = 1;
				stageStarted = false;
				stageClearing = false;
				for (int i = 0;i < bombActive.length; i++) {
					bombActive[i] = false;
				}
				for (int i = 0;i < 40; i++) {
					shotActive[i] = false;
				}
				for(int i = 0;i < 20; i++) {
					enemyActive[i] = false;
					// A death timer of 99 marks slots free with no explosion to play; a drop type
					// of 99 means no item.
					enemyDeathTimer[i] = enemyDropType[i] = 99;
				}
				for (int i = 0;i < 100; i++) {
					enemyShotActive[i] = false;
				}
				for (int i = 0;i < 10; i++) {
					itemActive[i] = false;
				}
				introTimer = -1;
				setState((byte)4);
			}
			break;
		}
		// Advancing after the switch makes the counter start at 0 for each phase, since each phase
		// leaves it at -1.
		introTimer++;
		clearScreen(g);
		drawCenteredText("伟大的星际战斗开始了...  ", (screenWidth >> 1),
				(screenHeight >> 1), (Graphics.HCENTER | Graphics.BASELINE), g);
		g.setColor(WHITE);
		// Progress bar: one 6 px line every 2 px, starting 70 px from the left. At introTimer 50
		// the last line sits 98 px in.
		for (int i = 0;i < introTimer << 1; i += 2) {
			g.drawLine(((screenWidth - 100) >> 1) + i,
					(screenHeight >> 1) + 10, ((screenWidth - 100) >> 1) + i,
					(screenHeight >> 1) + 16);
		}
	}
	/**
	 * An empty label draws nothing on that side.
	 */
	private void drawSoftKeys(Graphics g, String left, String right) {
		g.setColor(WHITE);
		if (left.length() != 0) {
			g.drawString(left,1 , screenHeight - 1, (Graphics.BOTTOM | Graphics.LEFT));
		}
		if (right.length() != 0) {
			g.drawString(right, screenWidth - 1, screenHeight - 1,
					(Graphics.BOTTOM | Graphics.RIGHT));
		}
	}
	//在给定纵向区域平铺纱网图, 可先画标题背景
	private void drawScrollBand(Graphics g, int x, int y, int width, int height, boolean leaveBackground) {
		// Gauze is tiled in 60 by 10 cells over rows from y, clipped to the band. For a 240 px
		// width, 5 columns are drawn and the last one falls outside the clip.
		if(leaveBackground) g.drawImage(titleImages[0], 0, 0, Graphics.LEFT| Graphics.TOP);
		// Only y and height come from the band; the clip always starts at x 0.
		g.setClip(0, y, width, height);
		int j = 0,i = 0;
		// One extra row and column cover any partial cell at the edge.
		for (j = 0;j < (height / 10 + 1); j++) {
			for (i = 0;i < (width / 60 + 1); i++) {
				g.drawImage(gauzeImage, i * 60, y + j * 10,
						Graphics.LEFT| Graphics.TOP);
			}
		}
		g.setClip(0, 0, screenWidth, screenHeight);
	}
	/**
	 * Five rows 20 px apart from y 30: the rank at x 20 and the score from x 130, both drawn with
	 * digit images.
	 */
	private void drawRanking(Graphics g) {
		clearScreen(g);
		g.setColor(WHITE);
		g.drawString("排行榜", screenWidth >> 1,
				3, 17);
		for (int i = 0; i < scores.length; i++) {
			//ranking number
			drawNumberString(g, 1, (i + 1) +"", 20, 30 + 20 * i);
			//ranking score
			drawNumberString(g, 1, (scores[i]) +"", (screenWidth >> 1)+ 10, 30 + 20 * i);
		}
		drawSoftKeys(g, "", "返回");
	}
	/**
	 * Fills 1 px past each edge.
	 */
	private void clearScreen(Graphics g) {
		g.setColor(BLACK);
		g.fillRect(-1, -1, screenWidth + 2, screenHeight + 2);
	}
	/**
	 * After the last life, the text blinks (10 of every 20 frames) from frame 40, and at frame 100
	 * the game returns to the running menu.
	 */
	private void drawGameOver(Graphics g) {
		if (lives <= 0) {
			// gameOverTimer counts only while lives are 0 and is reset on leaving.
			if (gameOverTimer >= 40 && gameOverTimer % 20 < 10) {
				g.setColor(RED);
				g.drawString("游戏结束", screenWidth / 2,
						screenHeight / 2, 17);
			}
			if (gameOverTimer >= 100) {
				gameOverTimer = 0;
				setState((byte)1);
				subState = 3;
				pageTimer = 0;
				menuIndex = 0;
				resumable = false;
				// Frees the level images and records the score before the menu runs.
				loadStep(2, false, 999);
				submitScore();
			} else {
				gameOverTimer++;
			}
		}
	}
	/**
	 * The player idles for 30 frames, then climbs faster as fadeTimer falls, by (70 - fadeTimer) /
	 * 10 px a frame: 1 px at 60, up to 7 px at 0. The screen changes when the countdown ends or
	 * the ship is more than 10 px above the top.
	 */
	private void updateStageClear() {
		if (stageClearing) {
			if (fadeTimer > 0)
				fadeTimer--;
			// Until fadeTimer drops below 70, the ship stays put.
			if (fadeTimer < 70) {
				if (playerY + 10 > 0)
					playerY -= (70 - fadeTimer) / 10;
			}
			// Either condition ends the wait; the ship may leave before the countdown does.
			if (fadeTimer > 0 && playerY + 10 >= 0)
				return;
			// Levels before maxStage go to the press-any-key screen; after the last one, the score
			// is saved.
			if (level < maxStage) {
				setState((byte)6);
				return;
			}
				setState((byte)7);
				submitScore();
			
		}
	}
	/**
	 * Draws text with the number image. A one-character string's hashCode is its char code, and
	 * the strip starts at '0'. For example, '7' is 55, code 23, so the strip is shifted left by
	 * (23 - 16) * 8 = 56 px inside the 8 px clip.
	 */
	private void drawNumberString(Graphics g, int n_c, String text, int x, int y) {
		int code = 0, cellX = 0;
		for(int i =0; i < text.length();i++){
			String character = text.substring(i, i + 1);
			//数字图按字符码排列
			code = character.hashCode() - 32;
			// Each character sits in its own 8 px cell.
			cellX = i * charWidth + x;
			// The clip is the cell's height as well, so only one glyph shows.
			g.setClip(cellX, y, charWidth, numImage.getHeight());
			// Shifting the whole strip left brings the wanted glyph into the clip.
			g.drawImage(numImage, cellX - (code - 16)* charWidth, y, Graphics.LEFT | Graphics.TOP);
		}
		g.setClip(0, 0, screenWidth, screenHeight);
	}
	/**
	 * HUD: life icon, a multiply sign and spare lives at the left, the score from x 67, then a
	 * spinning bomb icon and the bomb count.
	 */
	private void drawHud(Graphics g){
		g.setColor(WHITE);
			g.drawImage(lifeIcon, 6, 6,
					(Graphics.LEFT | Graphics.TOP));
			g.drawImage(mutiIcon, 14, 10,
					(Graphics.LEFT | Graphics.TOP));
			// lives includes the ship in play, so spares are lives - 1, shown as 0 once negative.
			if((lives-1)<0) {
			drawNumberString(g, 1, 0+"", 24, 9);
			}else{
			drawNumberString(g, 1, (lives-1) +"", 24, 9);
			}
			drawNumberString(g, 1, score +"", 67, 9);
			g.drawImage(boomIconImages[(frameCounter % 30) / 15], 120, 4,
					(Graphics.LEFT | Graphics.TOP));
			g.drawImage(mutiIcon, 144, 10,
					(Graphics.LEFT | Graphics.TOP));
			drawNumberString(g, 1, bombs +"", 157, 9);
	}
	
	/**
	 * Seven images over a 21-frame cycle, three frames each, mixing enemy and boss explosion
	 * frames.
	 */
	private static void drawBombFrame(Graphics g, int timer, int x, int y) {
		if(timer%21 < 3) g.drawImage(bombEnemyImages[0],
				x , y , Graphics.HCENTER | Graphics.VCENTER);
		else if(timer%21 < 6) g.drawImage(bombBossImages[0],
				x , y , Graphics.HCENTER | Graphics.VCENTER);
		else if(timer%21 < 9) g.drawImage(bombBossImages[1],
				x, y , Graphics.HCENTER | Graphics.VCENTER);
		else if(timer%21 < 12) g.drawImage(bombEnemyImages[1],
				x , y , Graphics.HCENTER | Graphics.VCENTER);
		else if(timer%21 < 15) g.drawImage(bombEnemyImages[2],
				x, y , Graphics.HCENTER | Graphics.VCENTER);
		else if(timer%21 < 18) g.drawImage(bombEnemyImages[3],
				x , y , Graphics.HCENTER | Graphics.VCENTER);
		else if(timer%21 < 21) g.drawImage(bombEnemyImages[4],
				x, y , Graphics.HCENTER | Graphics.VCENTER);

	}
	/**
	 * Six enemy explosion frames over 18 paints, three paints each; other timer values draw
	 * nothing.
	 */
	private static void drawHitEffect(Graphics g, int timer, int x, int y) {
		if(timer >= 0 && timer < 18) g.drawImage(bombEnemyImages[timer / 3],
				x, y, Graphics.HCENTER | Graphics.VCENTER);
	}
	/**
	 * Ignored while the blink timer runs, which covers respawn and bomb use. Otherwise the ship
	 * sheds its weapon as items, gives up a bomb item when it holds 3 or more, loses a life and
	 * drops to weapon level 1.
	 */
	private void onPlayerHit(){
		if (blinkTimer <= 0) {
			// Levels 1 and 2 drop one item of the current weapon type; levels 3 and 4 drop two.
			switch (weaponLevel) {
			case 1:
			case 2: //level in 1 2
				addItem(weaponType, playerX, playerY - 30);
				break;
			case 3:
			case 4: 
				addItem(weaponType, playerX - 20, playerY - 50);
				addItem(weaponType, playerX + 10, playerY - 30);
				break;
			}
			// The bomb item does not reduce the bomb count.
			if (bombs >= 3)
				addItem(3, playerX, playerY - 50);
			// alive becomes false before any later test this frame, so the other hit checks skip
			// the player.
			lives--;
				alive = false;
			weaponLevel = 1;
		}
	}
	/**
	 * Stores a shot in the first free of 40 slots, converting pixels to tenths. It is dropped when
	 * the pool is full or the player is dead, which also stops bombs and fire after death.
	 */
	private void spawnShot(int type, int vx, int vy, int x, int y){
		if(!alive) return;
		// Scans from slot 0, so the drawing and hit order follow the slot order.
		for (int i = 0; i < 40; i++) {
			if (shotActive[i])
				continue;
			shotActive[i] = true;
			shotType[i] = type;
			shotVx[i] = vx;
			shotVy[i] = vy;
			shotX[i] = x * 10;
			shotY[i] = y * 10;
			return;
		}
	}
	/**
	 * Integrates shot motion in tenths of a pixel.
	 */
	private void updateShots(){
		for (int i = 39; i >= 0; i--) {
			if (shotActive[i]) {
				// Side-pod shots accelerate upward by 2 tenths per frame each frame.
				if (shotType[i] == 10 || shotType[i] == 11 || shotType[i] == 12 ){
					shotVy[i] -= 2;
				}
				// Weapon 2 bomb shots accelerate by an amount set by their slot: slot 7 gains 2
				// per frame, slot 10 gains 1.
				if (shotType[i] == 5){
					shotVy[i] -= i % 5 == 0 ? 1 : i % 5;
				}

				shotX[i] += shotVx[i];
				shotY[i] += shotVy[i];
			}
		}
	}
	/**
	 * Settles every hit by player and bomb shots, then draws the shots. Hits are tested here in
	 * paint, after the enemy and boss layers are drawn.
	 */
	private void drawShots(Graphics g){
		// Cleared, then set again below while any type 5 shot lives, so bomb 2 ends when its last
		// shot leaves the top.
		bombActive[2] = false;
		for (int i = 0; i < 40; i++) {
			if (!shotActive[i])
				continue;
			switch (shotType[i]) {
			case 0: //for player
			case 1:	
			case 2:

			case 10:	//for subShot
			case 11:
			case 12:
				// Cull past 10 px above the top or past either side; shots are never culled at the
				// bottom.
				if (shotY[i] / 10 < -10
						|| shotX[i] / 10 < 0
						|| shotX[i] / 10 > screenWidth) {
					shotActive[i] = false;
					continue;
				}
				//enemies
				for (int j = 0; j < 20; j++) {
					if (!enemyActive[j])
						continue;
					// Point-in-box on the enemy's half size; the shot is used up on the first
					// enemy it touches.
					if (Math.abs(shotX[i] / 10 - enemyX[j]) <= enemyWidth[j] >> 1
							&& Math.abs(shotY[i] / 10 - enemyY[j]) <= enemyHeight[j] >> 1) {
						shotActive[i] = false;
						// An enemy already at 0 or below dies on this hit; otherwise it loses 6
						// and a spark is drawn.
						if (enemyHp[j] <= 0) {
							killEnemy(j);
						} else {
							enemyHitFlag[j] = true;
							enemyHp[j] -= 6;
							if (frameCounter % 4 < 2) {
								g.drawImage(hitImages[0], shotX[i] / 10,
										shotY[i] / 10, Graphics.HCENTER | Graphics.VCENTER);
							} else {
								g.drawImage(hitImages[1], shotX[i] / 10,
										shotY[i] / 10, Graphics.HCENTER | Graphics.VCENTER);
							}
						}
						break;
					}
				}
				//boss
				if (shotActive[i] && boss.active && boss.vulnerable) {
					// Only a shot that hit no enemy reaches the boss, and only while the boss is
					// vulnerable.
					if (Math.abs(shotX[i] / 10 - boss.x) <= bossHitBox[boss.type - 1][0]
							&& Math.abs(shotY[i] / 10 - boss.y) <= bossHitBox[boss.type - 1][1]) {
						shotActive[i] = false;
						Actor.damage(boss, 6);
						if (frameCounter % 4 < 2) {
							g.drawImage(hitImages[0], shotX[i] / 10,
									shotY[i] / 10, Graphics.HCENTER | Graphics.VCENTER);
						} else {
							g.drawImage(hitImages[1], shotX[i] / 10,
									shotY[i] / 10, Graphics.HCENTER | Graphics.VCENTER);
						}
						break;
					}
				}
			break;
			case 3: 
			case 4:
				// Bombs 0 and 1 last as long as their flag, which the run loop clears by
				// specialTimer.
				if (!bombActive[shotType[i] - 3]) {
					shotActive[i] = false;
					continue;
				}
				// Every active enemy anywhere takes 6 per frame, with no position test.
				for (int j = 0; j < 20; j++) {
					if (!enemyActive[j])
						continue;
					if (enemyHp[j] <= 0) {
						killEnemy(j);
					} else {
						enemyHitFlag[j] = true;
						enemyHp[j] -= 6;
					}
				}
				//boss
				if (boss.active && boss.vulnerable) {
					// The boss takes 6 per frame within its box enlarged by 48 px each way.
					if (Math.abs(shotX[i] / 10 - boss.x) <= bossHitBox[boss.type - 1][0] + 48
							&& Math.abs(shotY[i] / 10 - boss.y) <= bossHitBox[boss.type - 1][1] + 48) {
						Actor.damage(boss, 6);
					}
				}
			break;
			case 5:
				// Any living type 5 shot keeps bomb 2 active.
				bombActive[2] = true;
				// Removed once 66 px past the top, which matches the height of its hit area.
				if (shotY[i] / 10 + 66 < 0) {
					shotActive[i] = false;
					continue;
				}
				for (int j = 0; j < 20; j++) {
					if (!enemyActive[j])
						continue;
					// Hits enemies in a column 8 px wider and 66 px taller on each side than the
					// enemy's own half size.
					if (Math.abs(shotX[i] / 10 - enemyX[j]) <= (enemyWidth[j] >> 1) + 8
							&& Math.abs(shotY[i] / 10 - enemyY[j]) <= (enemyHeight[j] >> 1) + 66) {
						if (enemyHp[j] <= 0) {
							killEnemy(j);
						} else {
							enemyHitFlag[j] = true;
							enemyHp[j] -= 6;
						}
					}
				}
				//boss
				if (boss.active && boss.vulnerable) {
					if (Math.abs(shotX[i] / 10 - boss.x) <= bossHitBox[boss.type - 1][0] + 8
							&& Math.abs(shotY[i] / 10 - boss.y) <= bossHitBox[boss.type - 1][1] + 66) {
						// The boss takes 50 per frame inside this column.
						Actor.damage(boss, 50);
					}
				}

				break;
			}
		}
		// Second pass draws the shots that survived the hit tests.
		for (int i = 0;i < 40; i++) {
			if (!shotActive[i])
				continue;

			switch (shotType[i]) {
			case (0):
				g.drawImage(shot1Images[0],
						shotX[i] / 10, shotY[i] / 10,
						Graphics.HCENTER | Graphics.VCENTER);
			break;
			case (1):
				// Weapon 1's shot image changes at level 2.
				if (weaponLevel < 2) {
				g.drawImage(shot2Images[0],
						shotX[i] / 10, shotY[i] / 10,
						Graphics.HCENTER | Graphics.VCENTER);
				}else {
				g.drawImage(shot2Images[1],
						shotX[i] / 10, shotY[i] / 10,
						Graphics.HCENTER | Graphics.VCENTER);
				}
			break;
			case (2):
				g.drawImage(shot3Images[0],
						shotX[i] / 10, shotY[i] / 10,
						Graphics.HCENTER | Graphics.VCENTER);
			break;
			case (3):
				// Bomb 0's image shows only on odd frames, so it flickers.
				if(frameCounter % 2 == 1) {
					g.drawImage(sa1Images[0], shotX[i] / 10,
						shotY[i] / 10, Graphics.HCENTER | Graphics.VCENTER);
				}
			break;
			case (4):
				if(frameCounter % 2 == 1) {
					g.drawImage(sa2Images[0],
							playerX, playerY + i - 100, Graphics.HCENTER | Graphics.VCENTER);
				}
				// specialTimer / 18 + 1 runs from 1 to 5 over bomb 1's 90 frames; the image is
				// drawn relative to the player, offset by slot index.
				g.drawImage(sa2Images[(specialTimer / 18) + 1],
						playerX, playerY + i - 100, Graphics.HCENTER | Graphics.VCENTER);
			break;
			case (5):
				g.drawImage(sa3Images[0], shotX[i] / 10,
						shotY[i] / 10, Graphics.HCENTER | Graphics.VCENTER);
			break;
			case (10): //for subShot
				g.drawImage(subShotDanImages[0],
						shotX[i] / 10, shotY[i] / 10,
						Graphics.HCENTER | Graphics.VCENTER);
			break;
			case (11):
				g.drawImage(subShotDanImages[1],
						shotX[i] / 10, shotY[i] / 10,
						Graphics.HCENTER | Graphics.VCENTER);
			break;
			case (12):
				if( frameCounter % 4 < 2) { //动画
					g.drawImage(subShotDanImages[2],
							shotX[i] / 10, shotY[i] / 10,
						Graphics.HCENTER | Graphics.VCENTER);
				}else{
					g.drawImage(subShotDanImages[3],
							shotX[i] / 10, shotY[i] / 10,
						Graphics.HCENTER | Graphics.VCENTER);
				}
			break;
			}
		}
	}
	/**
	 * Score grows by the killed enemy's maximum hp.
	 */
	private void addScore(int ehp){
		score += ehp;
	}
	/**
	 * One script step per call. The first call only builds the level's script; each later call
	 * spawns one pattern; the call after the last pattern starts the boss.
	 */
	private void runStageScript() {
		// Each level has a fixed array; levels without a case keep the previous script.
		if (!levelLoaded) {
			switch (level) {
			case 1:
				stageScript = new int[]{41, 0, 41, 42, 42, 46, 0, 40, 0, 41, 0, 42, 48, 0, 40,  
						0, 40, 0, 42, 0, 43, 0, 0, 43, 40, 0, 42, 41, 43, 0, 47, 0, 41, 0, 42,
						0, 10, 0, 41, 0, 43, 0, 43, 0 ,10, 0, 42, 0, 46, 0, 0, 40, 0, 0, 42, 0, 41,
						10, 42, 0, 41, 0, 0, 42, 0, 46, 0, 40, 0, 41, 0, 0, 48, 0, 41, 0, 40,
						0, 42, 0, 43, 0, 0, 43, 40, 0, 42, 41, 43, 0, 0, 0, 41, 0, 42, 0, 10, 
						0, 41, 0, 43, 0, 43, 0, 10, 0, 47, 0, 40, 0, 41, 0, 41, 0, 43, 0, 42, 0,
						46, 0, 0, 47, 41, 0, 40, 0, 0, 0};
			break;
			case 2:
				stageScript = new int[]{0, 0, 16,
						12, 0, 20, 0, 0,
						13, 16, 0, 11,
						12, 14, 13, 0, 0, 18, 0, 19,
						0, 20, 15, 0, 0,
						18, 18, 18, 0, 13, 0, 11,
						13, 12, 16, 0, 19, 12, 11,
						0, 0, 19, 20, 18, 20, 13, 0, 11, 20, 0, 0,
						16, 0, 0, 13, 12, 11, 13, 18, 20, 0, 0,
						18, 18, 19,
						19, 18, 0,
						11, 0,
						0, 12, 11, 13, 0, 20, 0, 18,
						15, 0, 0, 18, 11, 0, 13, 0, 13, 0, 16, 0, 0,
						15, 0, 11, 12, 11, 13, 11, 0, 0, 0, 18,
						12, 11,
						12, 11, 13,
						12, 0,
						19, 0, 20, 0,
						13, 0, 14, 0,
						18, 0, 0};
			break;
			case 3:
				stageScript = new int[]{0, 58, 0, 0,
						0, 59, 0, 0,
						51, 0, 0, 50,
						52, 51, 52, 52, 0, 50, 0, 0,
						0, 51, 51, 51, 51, 0, 0, 51, 0, 0,
						0, 0, 60, 0, 0, 50, 0, 52,
						0, 52, 0, 51, 51, 50, 51, 0, 0, 52, 52, 52,
						0, 60, 0,0, 51, 0, 0, 52, 0, 0, 50, 0, 0, 0, 52, 0,
						0, 51, 0, 0, 0, 58, 0, 0, 0, 52, 0, 52, 0, 52, 0, 51,
						0, 51, 0, 51, 0, 50, 0, 0, 0, 59, 0, 0,
						52, 51, 52, 0,
						51, 0, 0,
						52, 0, 0, 0, 51, 0, 0, 50, 0, 0,
						52, 0, 0, 58, 0, 0, 0, 0, 0};
			}
			// Loading takes a whole step, so the first pattern appears on the next call.
			levelLoaded = true;
			scriptIndex = 0;
			return; 
		}
		// scriptIndex keeps rising past the end, so the boss start below fires once.
		if (scriptIndex < stageScript.length) {
			spawnPattern(stageScript[scriptIndex++]);
		} else if (scriptIndex++ == stageScript.length) {
			// Ends the stream phase: the boss becomes active and its opening wave spawns.
			stageStarted = true;
			boss.active = true;
			spawnWave(boss.type);
		}
	}
	/**
	 * Only type 1 has a wave: one type 39 turret per turret offset, whose state is its index.
	 */
	private void spawnWave(byte type){
		switch (type) {
			case 1:
				for (int i = 0; i < boss.turretOffsets.length; i++) {
					spawnEnemy(39, 
							boss.turretOffsets[i][0] + boss.x,
							boss.turretOffsets[i][1] + boss.y, i);
				}
			break;
		}
	}
	/**
	 * Picks a free slot from 19 down, skipping active slots and those still exploding. It is
	 * dropped silently when none is free.
	 */
	private void addEnemy(int type,int x,int y,int eState,int dropType){
		for (int i = 19; i >= 0; i--) {
			// A death timer below 18 means the explosion is still being drawn in this slot.
			if (enemyActive[i] || enemyDeathTimer[i] < 18) continue;
			enemyActive[i] = true; enemyDeathTimer[i] = 99;
			enemyTimer[i] = 0; enemyHitFlag[i] = false;
			enemyFlashFlag[i] = false;
			enemyType[i] = type;
			enemyX[i] = x; enemyY[i] = y;
			enemyState[i] = eState;
			enemyDropType[i] = dropType;
			enemyVx[i] = enemyVy[i] = 0;
			// Size comes from frame 0, so the type's images must be loaded first.
			enemyWidth[i] = enemyImages[type][0].getWidth();
			enemyHeight[i] = enemyImages[type][0].getHeight();
			// Hit points are looked up by type minus 10, so types below 10 are not valid here.
			enemyMaxHp[i] = enemyHp[i] = enemyHpTable[type - 10];
			return;
		}
	}
	/**
	 * Spawns an enemy that drops nothing (drop type 99).
	 */
	private void spawnEnemy(int type,int x,int y,int eState){
		addEnemy(type, x, y, eState, 99);
	}
	/**
	 * Spawns an enemy that drops an item of dropType when killed.
	 */
	private void spawnEnemyGroup(int type,int x,int y,int eState,int dropType)	{
		//被击破后掉落道具的敌人
		addEnemy(type, x, y, eState, dropType);
	}

	/**
	 * Turns a script number into a group of spawns. Numbers without spawns (0, 29, 44, 45, 49) and
	 * unknown numbers add nothing.
	 */
	private void spawnPattern(int pattern){
		switch (pattern) {
		case 0:
			break;
		case 10:
			spawnEnemy(10, screenWidth / 5,-10,0);
			spawnEnemy(10, (screenWidth / 5) << 1,-60,0);
			spawnEnemy(10, (screenWidth / 5)* 3,-20,0);
			spawnEnemy(10, (screenWidth / 5) << 2,-70,0);
			spawnEnemy(10, screenWidth / 5,-70,0);
			break;
		case 11:
			spawnEnemy(11, screenWidth / 3,-22,1);
			spawnEnemy(11, (screenWidth / 3) << 1,-66,2);
			break;
		case 12:
			spawnEnemy(12, screenWidth >> 2,-23,1);
			spawnEnemy(12, screenWidth >> 1,-50,2);
			spawnEnemy(12, (screenWidth / 3) << 1,-50,1);
			break;
		case 13:
			// Three from each side, off-screen at y 0; state 1 or -1 sets the horizontal
			// direction.
			spawnEnemy(13,-15,0,1);
			spawnEnemy(13,-45,0,1);
			spawnEnemy(13,-75,0,1);
			spawnEnemy(13,screenWidth + 15,0,-1);
			spawnEnemy(13,screenWidth + 45,0,-1);
			spawnEnemy(13,screenWidth + 75,0,-1);
		break;
		case 14:
			// Patterns 14 to 16 are lone type 13 carriers. The drop is 3 (a bomb), the next
			// weapon, or the current weapon to power it up.
			spawnEnemyGroup(13, screenWidth / 3,-22,14,3);
		break;
		case 15:
			spawnEnemyGroup(13, screenWidth >> 1,-22,15, (weaponType + 1) % 3);
		break;
		case 16:
			spawnEnemyGroup(13, (screenWidth / 3) << 1,-22,16, weaponType);
		break;
		case 17:
			spawnEnemy(11, screenWidth / 3,-22,1);
			spawnEnemy(12, screenWidth >> 1,-80,3);
			spawnEnemy(11, (screenWidth / 3) << 1,-66,2);
			spawnEnemy(12, screenWidth / 3,-22,2);
		break;
		case 18:
			// Random groups: 4 to 7 enemies at x = 30, 60 and on up to 210. Each gets a y from -91
			// to 0 and a state from 1 to 4 that sets its extra speed.
			int count = Math.abs(random.nextInt() % 4) + 4;
			for(int i = 1;i <= count; i++) {
				// nextInt % 70 + 22 lies from -47 to 91, so the negated absolute value is from -91
				// to 0.
				spawnEnemy(12, screenWidth / 8 * i, 
						-Math.abs(random.nextInt() % 70 + 22),
						Math.abs(random.nextInt() % 4) + 1);	
			}
		break;
		case 19:
			int count2 = Math.abs(random.nextInt() % 4) + 4;
			for(int i = 1;i <= count2; i++) {
				spawnEnemy(11, screenWidth / 8 * i, 
						-Math.abs(random.nextInt() % 70 + 22),
						Math.abs(random.nextInt() % 4) + 1);	
			}
		break;
		case 20:
			int count3 = Math.abs(random.nextInt() % 4) + 4;
			for(int i = 1;i <= count3; i++) {
				if(random.nextInt() < 0){
				spawnEnemy(12, screenWidth / 8 * i, 
						-Math.abs(random.nextInt() % 70 + 22),
						Math.abs(random.nextInt() % 4) + 1);	
				}else{
				spawnEnemy(11, screenWidth / 8 * i, 
						-Math.abs(random.nextInt() % 70 + 22),
						Math.abs(random.nextInt() % 4) + 1);	
				}
			}
		break;
		case 29:
		break;
		case 40:
			spawnEnemy(40, screenWidth >> 2,-20,0);
			spawnEnemy(40, screenWidth >> 1,0,0);
			spawnEnemy(40, (screenWidth >> 2)* 3, -20, 0);
		break;
		case 41:
			spawnEnemy(40, screenWidth / 3,0,0);
			spawnEnemy(40, (screenWidth / 3) << 1,0,0);
		break;
		case 42:
			// 4 to 7 type 41 enemies, each randomly entering the left or right sweep, plus one
			// more from each side.
			int count4 = Math.abs(random.nextInt() % 4) + 4;
			for(int i = 1;i <= count4; i++) {
				if(random.nextInt() < 0){
				spawnEnemy(41, screenWidth / 8 * i, 
						-Math.abs(random.nextInt() % 70 + 22),
						0);	
				}else{
				spawnEnemy(41, screenWidth / 8 * i, 
						-Math.abs(random.nextInt() % 70 + 22),
						1);	
				}
			}
				spawnEnemy(41, -20,-20,0);
				spawnEnemy(41, screenWidth + 20,-20,1);
		break;
		case 43:
			// Two diagonal lines of four type 42, one from each top corner; every one fires aimed
			// shots each frame.
			spawnEnemy(42,0,0,0);
			spawnEnemy(42,-15,-15,0);
			spawnEnemy(42,-30,-30,0);
			spawnEnemy(42,-45,-45,0);
			spawnEnemy(42,screenWidth,0,1);
			spawnEnemy(42,screenWidth + 15,-15,1);
			spawnEnemy(42,screenWidth + 30,-30,1);
			spawnEnemy(42,screenWidth + 45,-45,1);
		break;
		case 44:
		break;
		case 45:
		break;
		case 46:
			// Patterns 46 to 48 are lone type 46 carriers of the current weapon, the next weapon,
			// or a bomb.
			spawnEnemyGroup(46, screenWidth / 3,0,0, weaponType);
		break;
		case 47:
			spawnEnemyGroup(46, (screenWidth / 3) << 1,0,0, (weaponType + 1)% 3);
		break;
		case 48:
			spawnEnemyGroup(46, screenWidth >> 1,0,0,3);
		break;
		case 49:
		break;
		case 50:
			// Type 50 enemies take state 1 or 2 as extra speed.
			spawnEnemy(50, screenWidth >> 2,-36,2);
			spawnEnemy(50, screenWidth >> 1,-18,1);
			spawnEnemy(50, (screenWidth / 4) * 3,-25,2);
		break;
		case 51:
			spawnEnemy(51, screenWidth / 5,-10,0);
			spawnEnemy(51, (screenWidth / 5) * 3,-10,0);
			spawnEnemy(51, (screenWidth / 5) << 1,-80,0);
			spawnEnemy(51, (screenWidth / 5) << 2,-80,0);
		break;
		case 52:
			int count5 = Math.abs(random.nextInt() % 4) + 4;
			for(int i = 1;i <= count5; i++) {
				spawnEnemy(50, screenWidth / 8 * i, 
						-Math.abs(random.nextInt() % 70 + 22),
						Math.abs(random.nextInt() % 4) + 1);	
			}
		break;
		// Patterns 58 to 60 are type 50 carriers; their state is the pattern number, which
		// updateEntities treats as its own case.
		case 58:
			spawnEnemyGroup(50, screenWidth / 3,-18,58,3);
		break;
		case 59:
			spawnEnemyGroup(50, screenWidth >> 1,-18,59, weaponType);
		break;
		case 60:
			spawnEnemyGroup(50, (screenWidth / 3) << 1,-18,60,(weaponType + 1) % 3);
		break;
		}
	}
	/**
	 * Drops the carried item, scores the enemy's maximum hp and starts its explosion; drawing then
	 * frees the slot after 18 frames.
	 */
	private void killEnemy(int j){
		if (enemyDropType[j] < 4){
			addItem(enemyDropType[j], enemyX[j], enemyY[j]);
		}
		addScore(enemyMaxHp[j]); //getscore
		enemyActive[j] = false;
		enemyDeathTimer[j] = 0;
	}
	/**
	 * Stamps the text in black at the nine offsets within 1 px, then draws it in textColor on top,
	 * always with anchor 17.
	 */
	private static void drawOutlinedText(Graphics g, String text, int x, int y,
			int textColor, int outlineColor, int anchor) {//绘制突出文字
		g.setColor(BLACK);
		for (byte i = -1; i <= 1; i++) {
			for (byte j = -1; j <= 1; j++)
				g.drawString(text, x + i, y + j, 17);
		}
			g.setColor(textColor);
			g.drawString(text, x, y, 17);
	}
	/**
	 * Enemy shot velocities are tenths of a pixel, and addEnemyShot adds 10 to each component. Pattern 2
	 * aims at the player and just to its right.
	 */
	private void spawnBulletPattern(int pattern,int x,int y,int shooter){
		// Pattern 0 is a four-shot fan of type 2, pattern 1 a three-shot fan of type 0, and
		// pattern 2 two aimed type 0 shots.
		switch (pattern) {
		case 0:
			addEnemyShot(2, x, y, -40, 20, shooter);
			addEnemyShot(2, x, y, -10, 25, shooter);
			addEnemyShot(2, x, y, 10, 25, shooter);
			addEnemyShot(2, x, y, 40, 25, shooter);
			break;
		case 1:
			addEnemyShot(0, x, y, -8, 15, shooter);
			addEnemyShot(0, x, y, 0, 18, shooter);
			addEnemyShot(0, x, y, 8, 15, shooter);
			break;
		case 2:
			// Speed 4 gives at most 16 tenths on each axis before the drift added by addEnemyShot.
			shotVector = computeVelocity(x, y, playerX, playerY, 4);
			addEnemyShot(0, x, y, shotVector[0], shotVector[1], shooter);
		
			shotVector = computeVelocity(x, y, playerX + 10, playerY, 4);
			addEnemyShot(0, x, y, shotVector[0], shotVector[1], shooter);
			break;
		}
	}
	/**
	 * Fires for each active enemy whose type and state mark a firing frame; it runs after movement
	 * each frame.
	 */
	private void fireEnemyBullets(){
		for (int i = 0; i < 20; i++) {
			if (!enemyActive[i])
				continue;
			switch (enemyType[i]) {
			case 10:
				if(enemyState[i] == 1) {
					if( random.nextInt() < 0)
						spawnBulletPattern(1, enemyX[i], enemyY[i], i);
					else spawnBulletPattern(2, enemyX[i], enemyY[i], i);
				}
			break;
			case 11:
			case 12: 
				if(enemyState[i] == 101) {
					if( random.nextInt() < 0)
						spawnBulletPattern(1, enemyX[i], enemyY[i], i);
					else spawnBulletPattern(2, enemyX[i], enemyY[i], i);
				}
			break;
			case 13:
				// A type 13 fires once, 30 frames after spawning, and only in state 0, so item
				// carriers never shoot.
				enemyTimer[i]++;
				if(enemyTimer[i] == 30) {
					if(enemyState[i] == 0) spawnBulletPattern(1, enemyX[i], enemyY[i], i);
				}
			break;
			// Type 20 only counts; no pattern spawns this type.
			case 20:
					enemyTimer[i]++;
			break;
			// Turrets fire only while the boss is type 1 and in phase 1, on a 120-frame cycle
			// counted per turret.
			case 39: // boss炮台
				if(boss.type != 1 || boss.phase != 1) continue;
				enemyTimer[i]++;
				// The timer wraps to 0 after 119, so the schedule below repeats every 120 frames.
				enemyTimer[i] = enemyTimer[i] % 120;
				switch (enemyState[i]) {
				// Turret 0 opens with a fan at frame 1, then three staggered streams of four shots
				// each, from x + 40, x + 20 and x, every 4 frames between frames 20 and 48, and
				// fans at 52 and 84.
				case 0:
					if (enemyTimer[i] == 1)
						spawnBulletPattern(0, enemyX[i], enemyY[i], i);
					if ((enemyTimer[i] >= 20) && (enemyTimer[i] <= 32) && (enemyTimer[i] % 4 == 0))
						addEnemyShot(2, enemyX[i] + 40, enemyY[i], 30, 40, i);
					if ((enemyTimer[i] >= 28) && (enemyTimer[i] <= 40) && (enemyTimer[i] % 4 == 0))
						addEnemyShot(2, enemyX[i] + 20, enemyY[i], 30, 40, i);
					if ((enemyTimer[i] >= 36) && (enemyTimer[i] <= 48) && (enemyTimer[i] % 4 == 0))
						addEnemyShot(2, enemyX[i], enemyY[i], 30, 40, i);
					if ((enemyTimer[i] == 52) || (enemyTimer[i] == 84))
						spawnBulletPattern(1, enemyX[i], enemyY[i], i);
				break;
				case 1:
					if (enemyTimer[i] == 5)
						spawnBulletPattern(1, enemyX[i], enemyY[i], i);
					if ((enemyTimer[i] == 60) || (enemyTimer[i] == 90))
						spawnBulletPattern(1, enemyX[i], enemyY[i], i);
				break;
				case 2:
					if (enemyTimer[i] == 5)
						spawnBulletPattern(1, enemyX[i], enemyY[i], i);
					if ((enemyTimer[i] == 68) || (enemyTimer[i] == 98))
						spawnBulletPattern(1, enemyX[i], enemyY[i], i);
				break;
				// Turret 3 mirrors turret 0 to the left, 4 frames later.
				case 3:
					if (enemyTimer[i] == 1)
						spawnBulletPattern(0, enemyX[i], enemyY[i], i);
					if ((enemyTimer[i] >= 24) && (enemyTimer[i] <= 36) && (enemyTimer[i] % 4 == 0))
						addEnemyShot(2, enemyX[i] - 40, enemyY[i], -30, 40, i);
					if ((enemyTimer[i] >= 32) && (enemyTimer[i] <= 44) && (enemyTimer[i] % 4 == 0))
						addEnemyShot(2, enemyX[i] - 20, enemyY[i], -30, 40, i);
					if ((enemyTimer[i] >= 40) && (enemyTimer[i] <= 52) && (enemyTimer[i] % 4 == 0))
						addEnemyShot(2, enemyX[i], enemyY[i], -30, 40, i);
					if ((enemyTimer[i] == 76) || (enemyTimer[i] == 106))
						spawnBulletPattern(1, enemyX[i], enemyY[i], i);
				break;
				}
			break;
			case (40):
				if(enemyState[i] == 1) spawnBulletPattern(1, enemyX[i], enemyY[i], i);
			break;
			case (41):
				// Type 41 fires on its one-frame state 2; type 42 fires every frame.
				if(enemyState[i] == 2) spawnBulletPattern(2, enemyX[i], enemyY[i], i);
			break;
			case (42):
				spawnBulletPattern(2, enemyX[i], enemyY[i], i);
			break;
			case (46):

			break;
			case (50):
				if (enemyState[i] == 11) {
					if(random.nextInt() >= 0) {
						spawnBulletPattern(1, enemyX[i], enemyY[i], i);
					} else {
						spawnBulletPattern(2, enemyX[i], enemyY[i], i);
					}
				}
			break;
			case (51):
				if (enemyState[i] == 5) {
					if(random.nextInt() < 0)
						spawnBulletPattern(1, enemyX[i], enemyY[i], i);
					else spawnBulletPattern(2, enemyX[i], enemyY[i], i);
				}
			break;
			}
		}
	}
	/**
	 * Takes a free slot from 99 down and drops the shot silently when full. Every shot gets
	 * +10 on both axes, so it drifts 1 px per frame right and down on top of its vector. A shooter
	 * of 999 means no enemy flashes.
	 */
	private void addEnemyShot(int type,int x,int y,int vx,int vy,int shooter){
		for (int i = 99; i >= 0; i--) {
			if (enemyShotActive[i])
				continue;
			enemyShotActive[i] = true;
			enemyShotType[i] = type;
			enemyShotX[i] = x * 10;
			enemyShotY[i] = y * 10;
			enemyShotVx[i] = vx + 10;
			enemyShotVy[i] = vy + 10;
			// Type 3 starts at 10 so it can count down to its burst; all others start at 0 and go
			// negative.
			if (type == 3)
				enemyShotLife[i] = 10;
			else
				enemyShotLife[i] = 0;
			if (shooter == 999)
				return;
			enemyFlashFlag[shooter] = true;
			return;
		}
	}
	/**
	 * Draws enemy shots from slot 99 down, converting tenths to pixels.
	 */
	private void drawEnemyShots(Graphics g){
		for (int i = 99; i >= 0; i--) {
			if (enemyShotActive[i]) {
				switch (enemyShotType[i]) {
				case 0: //enemy
				case 1:
				case 2:
				case 3:
					g.drawImage(enemyShotImages[enemyShotType[i]][0],
								enemyShotX[i] / 10, enemyShotY[i] / 10,
								Graphics.HCENTER | Graphics.VCENTER);
				break;
				// Type 4 cycles three frames, two paints each.
				case (4):
					g.drawImage(enemyShotImages[enemyShotType[i]][(frameCounter % 6) / 2],
								enemyShotX[i] / 10, enemyShotY[i] / 10,
								Graphics.HCENTER | Graphics.VCENTER);
				break;
				}
			}
		}
	}
	/**
	 * Draws items of types 0 to 3, alternating two frames every 5 paints.
	 */
	private void drawItems(Graphics g){
		for (int i = 9;i >= 0; i--) {
			if(itemActive[i] && itemType[i] <= 3) {
			g.drawImage(itemImages[itemType[i]][(frameCounter % 10) / 5],
					itemX[i],
					itemY[i],
					Graphics.HCENTER | Graphics.VCENTER);
			}
		}
	}
	/**
	 * Uses the first free slot from 9 down and drops the item when all 10 are taken. It gives the
	 * item 500 frames of life and a random diagonal velocity.
	 */
	private void addItem(int type,int x,int y){
		for (int i = 9; i >= 0; i--) {
			if (itemActive[i])
				continue;
			itemActive[i] = true;
			itemType[i] = type;
			itemLife[i] = 500;
			itemX[i] = x;
			itemY[i] = y;
			// 0 to 7: 0 to 3 use the table and 4 to 7 negate it, so half the choices go up and
			// half go down.
			byte vSet = (byte) Math.abs(random.nextInt() % 8);
			if (vSet < 4) {
				itemVx[i] = itemVelocityTable[vSet][0];
				itemVy[i] = itemVelocityTable[vSet][1];
			} else {
				itemVx[i] = -itemVelocityTable[vSet - 4][0];
				itemVy[i] = -itemVelocityTable[vSet - 4][1];
			}
			return;
		}
	}
	/**
	 * Bounces items inside a 10 px margin during their life, then lets them fly off and removes
	 * them 10 px outside the screen.
	 */
	private void updateItems(){
		for (int i = 9; i >= 0; i--) {
			if (itemActive[i]) {
				itemLife[i]--;
				// Once life runs out, walls no longer reflect the item.
				if (itemLife[i] <= 0) { //寿命结束后飞出屏幕即消失
					if (itemX[i] < -10 || itemX[i] > screenWidth + 10
							|| itemY[i] < -10 || itemY[i] > screenHeight + 10) {
						itemActive[i] = false;
					}
				} else {
					// Clamps to the margin and flips the velocity, so an item never sticks outside
					// it.
					if (itemX[i] < 10 || itemX[i] > screenWidth - 10) {
						if (itemX[i] < 10)
							itemX[i] = 10;
						if (itemX[i] > screenWidth - 10)
							itemX[i] = screenWidth - 10;
						itemVx[i] = -itemVx[i];
					}
					if (itemY[i] < 10 || itemY[i] > screenHeight - 10) {
						if (itemY[i] < 10)
							itemY[i] = 10;
						if (itemY[i] > screenHeight - 10)
							itemY[i] = screenHeight - 10;
						itemVy[i] = -itemVy[i];
					}
				}
				itemX[i] += itemVx[i];
				itemY[i] += itemVy[i];
			}
		}
	}
	
	/**
	 * Picks up items within 21 px horizontally and 12 px vertically of the ship, while it is
	 * alive.
	 */
	private void collectItems(){
		for (int i = 9; i >= 0; i--) {
			if (!itemActive[i])
				continue;
			if (alive && Math.abs(playerX - itemX[i]) <= 16 + 5
					&& Math.abs(playerY - itemY[i]) <= 7 + 5) {
				switch (itemType[i]) {
				case 0:
				case 1:
				case 2:
					// Same weapon raises the level up to 4, then gives 1000 points; a different
					// weapon switches type and keeps the level.
					if (weaponType == itemType[i]) {
						if (weaponLevel >= 4)
							score += 1000;
						else
							weaponLevel++;
					} else {
						weaponType = itemType[i];
					}
					break;
				case 3:
					bombs++;
					break;
				}
				itemActive[i] = false;
			}
		}
	}
	/**
	 * Aims from one point to another. The longer axis gets ±4, the shorter its share of 4 by
	 * integer division, then both are scaled by speed. From (100, 50) to (130, 130) with speed 4
	 * this gives {4, 16}. Equal or zero distances give ±4 on both axes.
	 */
	public static int[] computeVelocity(int fromX, int fromY, int toX, int toY, int speed){
		int v1 = 0, v2 = 0,
		result[] = new int[2];
		// The shorter axis rounds toward zero, so shallow angles can collapse to 0 on that axis.
		if ((Math.abs(fromX - toX)) > (Math.abs(fromY - toY))) {
			if (toX < fromX)
				v1 = -4;
			else
				v1 = 4;
			if (toY < fromY)
				v2 = -((Math.abs(fromY - toY) << 2) / Math.abs(fromX - toX));
			else
				v2 = (Math.abs(fromY - toY) << 2) / Math.abs(fromX - toX);
		} else if ((Math.abs(fromX - toX)) < (Math.abs(fromY - toY))) {
			if (toY < fromY)
				v2 = -4;
			else
				v2 = 4;
			if (toX < fromX)
				v1 = -((Math.abs(fromX - toX) << 2) / Math.abs(fromY - toY));
			else
				v1 = (Math.abs(fromX - toX) << 2) / Math.abs(fromY - toY);
		} else {
			if (toX < fromX)
				v1 = -4;
			else
				v1 = 4;
			if (toY < fromY)
				v2 = -4;
			else
				v2 = 4;
		}
		// A new array each call; callers store it in shotVector.
		result = new int[]{v1 * speed, v2 * speed};
		return result;
	}
	/**
	 * Draws text in white at the given anchor.
	 */
	private static void drawCenteredText(String text, int x, int y,
			int anchor,Graphics g){
		g.setColor(WHITE);
		g.drawString(text,x,y,anchor);
	}
	/**
	 * Writes s to standard output.
	 */
	private static void logMessage(String s){
		System.out.println(s);
	}
	/**
	 * 2, 8, 4, 6 and 5 act as the help screen says, also on phones whose number keys carry no game
	 * action: such a key is handled as the device's key for that action.
	 */
	private int actionKey(int keycode) {
		switch (keycode) {
		case KEY_NUM2: return getKeyCode(UP);
		case KEY_NUM8: return getKeyCode(DOWN);
		case KEY_NUM4: return getKeyCode(LEFT);
		case KEY_NUM6: return getKeyCode(RIGHT);
		case KEY_NUM5: return getKeyCode(FIRE);
		}
		return keycode;
	}
	/**
	 * Maps number keys to their game actions, then records soft keys, then handles the key for the
	 * current state.
	 */
	protected final void keyPressed(int keycode) { //按下任意按钮
		keycode = actionKey(keycode);
		// Soft key codes differ between devices, so several raw codes map to the same sentinel.
		switch (keycode) {
		case -7:
		case -22:
		case 22:
			lastKey = softKeyRight;
			break;
		case 21:
		case -6:
		case -21:
			lastKey = softKeyLeft;
			break;
		}
		// State-specific handling of the mapped key.
		switch(state){
		// Main menu: keys count only after the door animation, in subState 3.
		case (1):
			if (subState != 3)break; //cannot operate
			// Up wraps from the first entry to the last; down wraps with modulo.
			switch (getGameAction(keycode)){
			case Canvas.UP:
				menuIndex--;
				if (menuIndex < 0) menuIndex = mainMenuItems.length - 1;
				pageTimer = 0; break;	//此处使item跳变
			case Canvas.DOWN:
				menuIndex = (menuIndex + 1) % mainMenuItems.length;
				pageTimer = 0; break;	//此处使item跳变
			default:
				// The left soft key or fire opens the selected entry.
				if (lastKey == softKeyLeft || getGameAction(keycode) == Canvas.FIRE) {
					pageTimer = 0;
					switch (menuIndex) {
					case 0:
						// When SaveData's mode and its count meet these thresholds, the game skips
						// the mode screen and loads the first stage.
						if (SaveData.mode == 0 && SaveData.modeZeroCount >= 2 
								|| (SaveData.mode == 1 && SaveData.modeOneCount >= 10)) {
							level = startStage;
							setState((byte)8);
						} else setState((byte)2);
					break;
					case 1:
						setState((byte)10);
					break;
					case 2:
						setState((byte)5);
					break;
					case 3:
						setState((byte)3);
					break;
					case 4:
						midlet.notifyDestroyed();
					break;
					}
				}
			}
		break;
		case (2):
			if (getGameAction(keycode) == Canvas.FIRE) {
				// The cursor's frame index becomes the mode. Mode 2 exits. A new game starts at
				// the first stage, whichever stage the last one ended in.
				SaveData.mode = cursorSprite.getFrame();
				// level must be reset before state 8, since loading reads it.
				level = startStage;
				// Depending on mode and SaveData's counters, this shows ContinueDialog, exits for
				// mode 2, or loads the stage.
				if(SaveData.mode == 0 && SaveData.modeZeroCount < 2) showContinueDialog(2 - SaveData.modeZeroCount);
				else if(SaveData.mode == 1 && SaveData.modeOneCount < 10) showContinueDialog(1);
				else if(SaveData.mode == 2) midlet.notifyDestroyed();
				else setState((byte)8);
			}else if(getGameAction(keycode) ==  Canvas.LEFT){
				cursorSprite.prevFrame();
			}else if(getGameAction(keycode) == Canvas.RIGHT){
				cursorSprite.nextFrame();
			}
		break;
		case (10):
		case (5):
		case (3): 
			// Help, about and ranking close on the right soft key, going to the pause menu during
			// a game or to the running menu otherwise.
			if (lastKey == softKeyRight) {
				if (resumable) setState((byte)9);
				else {
					setState((byte)1);
					pageTimer = 0;
					subState = 3;
				}
			}break;
		// Play: '0' fires a bomb; direction keys set held flags; another key pressed while lastKey
		// holds the left soft key pauses.
		case (4):
		switch (keycode) {
		// 48 is the '0' key; the handling then returns, so it never sets a direction.
		case 48: case -9999: {
			// Only one bomb at a time, and only with a bomb in stock while alive.
			if (bombs > 0 && alive && !bombActive[0] &&
					!bombActive[1] && !bombActive[2]) {
			// 50 blink frames make the player immune while the bomb plays.
			blinkTimer = 50;
			specialTimer = 0;
			bombs--;
			// The flag chosen matches the weapon, which also picks the shots spawned below.
			bombActive[weaponType] = true;
			switch (weaponType) {
			case 0:
				spawnShot(3, 0, -3, playerX, playerY - 90);
			break;
			case 1:
				spawnShot(4, 0, 0, playerX, playerY - 90);
			break;
			case 2:
				// Five type 5 columns start 66 to 190 px below the screen at staggered speeds and
				// accelerate upward in updateShots.
				spawnShot(5, 0, -10, screenWidth / 5, screenHeight + 66);
				spawnShot(5, 0, -15, (screenWidth / 5) << 2, screenHeight + 132);
				spawnShot(5, 0, 0, (screenWidth / 5) << 1, screenHeight + 150);
				spawnShot(5, 0, -5, (screenWidth / 5) * 3, screenHeight + 150);
				spawnShot(5, 0, -10, screenWidth / 5 + 15, screenHeight + 190);
			break;
			}
			}
			return;
		}
		}
		// Direction flags are set on press and cleared by keyReleased, giving continuous movement
		// while held.
		switch (getGameAction(keycode)) {
		case Canvas.UP:
			upHeld = true;
		break;
		case Canvas.DOWN:
			downHeld = true;
		break;
		case Canvas.LEFT:
			leftHeld = true;
		break;
		case Canvas.RIGHT:
			rightHeld = true;
		break;
		default:
		// Left soft key pauses and clears held keys, so movement does not resume by itself.
		if(lastKey == softKeyLeft){ 
			setState((byte)9);
			menuIndex = 0;
			clearMoveFlags();
		}
		}
		break;
		// Any key on the stage-cleared screen raises level and loads the next stage.
		case 6:
			level++;
			setState((byte)8); //游戏过渡 新场景
		break;
		case (7):
			// Any key on the all-clear screen releases the level and returns to the running menu.
			loadStep(2, false, 999);
			setState((byte)1);
			menuIndex = 0;
			pageTimer = 0;
			subState = 3;
			resumable = false;
		break;
		// Pause menu: resume, help or return to the main menu. The right soft key also resumes.
		case (9): 
			switch(getGameAction(keycode)){
			case Canvas.UP:
				menuIndex--;
				if(menuIndex<0) menuIndex = pauseMenuItems.length - 1;
			break;
			case Canvas.DOWN:
				menuIndex = (menuIndex + 1) % pauseMenuItems.length;
			break;
			default:
			// Return to the menu submits the score and frees the level images.
			if(lastKey == softKeyLeft || getGameAction(keycode) == Canvas.FIRE){
				switch(menuIndex){
				case 0: //return
					clearMoveFlags();
					setState((byte)4);
				break;
				case 1: //help
					setState((byte)5);
				break;
				case 2: //back to menu
					clearMoveFlags();
					setState((byte)1);
					menuIndex = 0;
					pageTimer = 0;
					subState = 3;
					resumable = false;
					loadStep(2, false, 999);
					submitScore();
				break;
				}
			}else if(lastKey == softKeyRight){
				clearMoveFlags();
				setState((byte)4);
			}
			}
		break;
		}
	}
	/**
	 * Maps the key, clears the soft key memory and, only during play, releases the matching
	 * direction.
	 */
	protected final void keyReleased(int keycode) { 
		keycode = actionKey(keycode);
		// 9999 matches neither soft key sentinel.
		lastKey = 9999;
		switch(state){
		case 4:
			switch(getGameAction(keycode)){
			case Canvas.UP:
				upHeld = false;	
			break;
			case Canvas.DOWN:
				downHeld = false;
			break;
			case Canvas.LEFT:
				leftHeld = false; 
			break;
			case Canvas.RIGHT:
				rightHeld = false;
			break;
			}
		break;
		}
	}
	/**
	 * Keeps the best five scores of all records and remembers every record id: a score replaces
	 * the lowest one kept when it is higher. Scores are then bubble-sorted, highest first.
	 */
	private void loadRanking() {
		// Uses the same store name as saveRecord and creates the store if absent.
		RecordStore rs = null;
		try {
			recordIds.removeAllElements();
			// Records are decimal score strings written by saveRecord.
			rs = RecordStore.openRecordStore("baiChi999", true);
			RecordEnumeration re = rs.enumerateRecords(null, null, true);
			while (re.hasNextElement()) {
				int id = re.nextRecordId();
				String rank = new String(rs.getRecord(id));
				int lowest = 0;
				// Finds the lowest kept score to compare against.
				for (int i = 1; i < scores.length; i++)
					if (scores[i] < scores[lowest]) lowest = i;
				if (Integer.parseInt(rank) > scores[lowest])
					scores[lowest] = Integer.parseInt(rank);
				recordIds.addElement(new Integer(id));
			}
		} catch (RecordStoreException rse) {
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException rse) {
				}
			}
		}
		// Four bubble passes over five entries leave them highest first.
		int temp = 0;
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4 - i; j++) {
				if (scores[j] < scores[j+1]) {
					temp = scores[j];
					scores[j] = scores[j+1];
					scores[j+1] = temp;
				}
			}
		}

	}
	/**
	 * Appends rank as a new record and remembers its id. It returns false only when the store
	 * lacks room; the id argument is replaced by the new id.
	 */
	private boolean saveRecord(int id, String rank) {	//保存记录
		RecordStore rs = null;
		try{
  		//打开记录库
  		//如果记录库不存在则创建它
			rs = RecordStore.openRecordStore("baiChi999", true);
  		
  		//空间不足则不保存，否则添加记录
			if (rs.getSizeAvailable()<rank.getBytes().length) {
				return false;
			} else {
				byte[] rankBytes = rank.getBytes();
				id=rs.addRecord(rankBytes, 0, rankBytes.length);	//添加记录
				recordIds.addElement(new Integer(id));	//记录id保存到Vector中
			}
		} catch (RecordStoreException rse) {
		} finally {
			if (rs != null) {
				try {
      				rs.closeRecordStore();
				} catch (RecordStoreException rse) {
    			}
			}
		}
		// A swallowed RecordStoreException also ends here, so true does not prove the record was
		// written.
		return true;
	}
	/**
	 * Inserts the score into the sorted top five when it beats an entry, shifting the rest down
	 * and dropping the fifth, then stores one record. For {900, 500, 300, 0, 0} and 600, the list
	 * becomes {900, 600, 500, 300, 0}.
	 */
	private void submitScore() {
		for (int j = 0; j <= 4; j++) {
			// A tie does not enter, because the test is <=.
			if (score <= scores[j]) continue;
			for (int m = 4; m > j; m--)
				scores[m] = scores[m-1];
			scores[j] = score;
			saveRecord(-1, score+"");
			break;
		}
	}
	/**
	 * Shows ContinueDialog for this canvas, passing times to it.
	 */
	private void showContinueDialog(int times) {
		new ContinueDialog(this).show(times);
	}
	/**
	 * Reads every 7 characters of '0' and '1' as one 7-bit character code, so "1000001" becomes
	 * 'A'. A length that is not a multiple of 7 makes substring throw.
	 */
	private static String decodeBinary(String u) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < u.length();) {
            // The cast to byte is lossless, because 7 bits stay below 128.
            byte v = (byte) Integer.parseInt(u.substring(i, i + 7),2);
            buffer.append((char) v);
            i += 7;
        }
        return buffer.toString();
    }
	/**
	 * Reads four fields in a row, each a 7-bit binary length followed by that many bit characters,
	 * and decodes each with decodeBinary. A length prefix of "0001110" takes the next 14 bits,
	 * which make 2 characters.
	 */
	public final String[] splitFields(String t){
        int storeLength = Integer.parseInt(t.substring(0, 7), 2);
        String selectData = t.substring(7, 7 + storeLength);
        int idLength = Integer.parseInt(t.substring(7 + storeLength, 7 + storeLength + 7), 2);
        String gameId = t.substring(7 + storeLength + 7, 7 + storeLength + 7 + idLength);
        int imsiLength = Integer.parseInt(t.substring((7 + storeLength + 7 + idLength) , 7 + storeLength + 7 + idLength + 7), 2);
        String imsi = t.substring(7 + storeLength + 7 + idLength + 7, 7 + storeLength + 7 + idLength + 7 + imsiLength);
        int customLength = Integer.parseInt(t.substring(7 + storeLength + 7 + idLength + 7 + imsiLength, 7 + storeLength + 7 + idLength + 7 + imsiLength + 7), 2);
        String customexpl = t.substring(7 + storeLength + 7 + idLength + 7 + imsiLength + 7, 7 + storeLength + 7 + idLength + 7 + imsiLength + 7 + customLength);
        String z[] = new String[4];
        z[0] = decodeBinary(selectData);
        z[1] = decodeBinary(gameId);
        z[2] = decodeBinary(imsi);
        z[3] = decodeBinary(customexpl);
        return z;
    }

	/**
	 * Package helpers for other classes. The canvas argument is ignored by the helpers that touch
	 * only static data.
	 */
	static Image loadImage(ShooterCanvas canvas, Image image, String url) {
		return loadImageIfNull(image, url);
	}

	static short getScreenWidth(ShooterCanvas canvas) {
		return canvas.screenWidth;
	}

	static Image[][] getEnemyImages() {
		return enemyImages;
	}

	static int getFrameCounter(ShooterCanvas canvas) {
		return canvas.frameCounter;
	}

	/**
	 * Boss explosion counterpart of drawHitEffect: six frames over 18 ticks.
	 */
	static void drawBossBomb(ShooterCanvas canvas, Graphics g, int timer, int x, int y) {
		if(timer >= 0 && timer < 18) g.drawImage(bombBossImages[timer / 3],
				x, y, Graphics.HCENTER | Graphics.VCENTER);
	}

	static Actor getBoss(ShooterCanvas canvas) {
		return canvas.boss;
	}

	static short getScreenHeight(ShooterCanvas canvas) {
		return canvas.screenHeight;
	}

	static void drawExplosion(ShooterCanvas canvas, Graphics g, int timer, int x, int y) {
		drawBombFrame(g, timer, x, y);
	}

	/**
	 * Replaces the scratch vector reference rather than copying into it.
	 */
	static int[] setShotVector(ShooterCanvas canvas, int[] vector) {
		canvas.shotVector = vector;
		return vector;
	}

	static int[] getShotVector(ShooterCanvas canvas) {
		return canvas.shotVector;
	}

	static int[] getEnemyTypes(ShooterCanvas canvas) {
		return canvas.enemyType;
	}

	static boolean[] getEnemyActive(ShooterCanvas canvas) {
		return canvas.enemyActive;
	}

	/**
	 * Always passes 999, so enemy shots added through here never flag a shooter to flash.
	 */
	static void spawnEnemyShot(ShooterCanvas canvas, int type, int x, int y, int vx, int vy, int shooter) {
		canvas.addEnemyShot(type, x, y, vx, vy, 999);
	}

	static byte[] getWaveDx(ShooterCanvas canvas) {
		return canvas.waveDx;
	}

	static byte[] getWaveDy(ShooterCanvas canvas) {
		return canvas.waveDy;
	}

	static Random getRandom(ShooterCanvas canvas) {
		return canvas.random;
	}

	static int getPlayerX(ShooterCanvas canvas) {
		return canvas.playerX;
	}

	static int getPlayerY(ShooterCanvas canvas) {
		return canvas.playerY;
	}

	static void addScoreFor(ShooterCanvas canvas, int ehp) {
		canvas.addScore(ehp);
	}

	static void changeState(ShooterCanvas canvas, byte state) {
		canvas.setState(state);
	}

	static GameMidlet getMidlet(ShooterCanvas canvas) {
		return canvas.midlet;
	}

	/**
	 * RC4 key schedule: the box starts as 0 to 255, then each slot is swapped with one chosen by
	 * the running sum of box and key bytes.
	 */
	private void rc4Init(byte[] key)
    {
        for(int i = 0; i < 256; i++)
        {
            rc4Box[i] = (byte)i;
        }

        int j = 0;
        for(int i = 0; i < 256; i++)
        {
            // + binds tighter than &, so the mask applies to the whole sum; signed bytes still
            // give the right value modulo 256.
            j = 255 & j + rc4Box[i] + key[i % key.length];
            byte x = rc4Box[i];
            rc4Box[i] = rc4Box[j];
            rc4Box[j] = x;
        }

        // Keystream indices restart for each new key.
        rc4I = 0;
        rc4J = 0;
    }

    /**
     * Hash used by the checkIntegrity methods. Starting from 147, for each byte from last to first
     * the value is multiplied by 147 and XORed with the signed byte, in int arithmetic that wraps.
     */
    private static final int hashString(String output)
	{
		int ret = 147;
		byte value[] = output.getBytes();
        try
		{
			for(int i = value.length; i > 0;)
				ret = ret * 147 ^ value[--i];

        }
		catch(Exception exception)
		{
            return ret;
        }
        return ret;
    }
    
	/**
	 * Returns the clock after start-up verification and 0 before it.
	 */
	public static long getCheckedTime(){
		if (verifyState >= 1) return System.currentTimeMillis();
		return 0L;
	}

    /**
     * Opens a jar resource only after verification, otherwise returns null. Without a class, the
     * path is made absolute with a leading '/' and loaded through String's class.
     */
    public static InputStream openResource(Class class1, String s){
		if (verifyState >= 1) {
			if(class1 != null)
				return class1.getResourceAsStream(s);
			if(!s.startsWith("/"))
				s = "/" + s;
				
			return "".getClass().getResourceAsStream(s);
		}
		return null;
    }

	/**
	 * Reverses a simple per-character scramble: each character has 1 subtracted and is then XORed
	 * with its index, so 'e' (101) at index 2 becomes 100 XOR 2, which is 102, 'f'.
	 */
	private String unscrambleText(String input){
		char textbuf[] = new char[input.length()];
		input.getChars(0, input.length(), textbuf, 0);
		char c2 = '\0';
		for(int i = 0; i < textbuf.length; i++){
			// - binds tighter than ^, so the subtraction happens first; c2 is both the index and
			// the XOR value.
			textbuf[i] = (char)(textbuf[i] - 1 ^ c2++);
		}

		return new String(textbuf);
	}
	
	/**
	 * RC4 keystream: each byte of src is XORed with the next keystream byte into dst. The indices
	 * persist, so consecutive calls continue one stream.
	 */
	private void rc4Crypt(byte[] src, int srcOff, byte[] dst, int dstOff, int len)
    {
        int n = rc4I;
        int n2 = rc4J;
        for(int i = 0; i < len; i++)
        {
            n = 255 & n + 1;
            n2 = 255 & n2 + rc4Box[n];
            byte v = rc4Box[n];
            rc4Box[n] = rc4Box[n2];
            rc4Box[n2] = v;
            // The output index is the masked sum of the two swapped box values.
            v = (byte)(rc4Box[255 & rc4Box[n] + rc4Box[n2]] ^ src[srcOff + i]);
            dst[dstOff + i] = v;
        }

        rc4I = n;
        rc4J = n2;
    }

    /**
     * Starts a new SHA-1 state with fresh 64-byte block and 80-word schedule buffers; sha1Finish
     * releases them, so each digest needs a reset first.
     */
    private final void sha1Reset(){
        sha1H0 = 0x67452301;
        sha1H1 = 0xefcdab89;
        sha1H2 = 0x98badcfe;
        sha1H3 = 0x10325476;
        sha1H4 = 0;
        sha1Count = 0L;
        sha1BufLen = 0;
        sha1H4 = 0xc3d2e1f0;
        sha1Buffer = new byte[64];
        sha1Words = new int[80];
    }
	
	/**
	 * Writes val as four bytes, most significant first.
	 */
	private static void writeIntBE(byte[] dst, int off, int val){
        dst[off] = (byte)(val >>> 24);
        dst[off + 1] = (byte)(val >>> 16);
        dst[off + 2] = (byte)(val >>> 8);
        dst[off + 3] = (byte)val;
    }

	/**
	 * SHA-1 compression of one 64-byte block: the 16 big-endian words are expanded to 80, then
	 * four rounds of 20 steps each with their own mixing function and constant.
	 */
	private void sha1Block(byte[] block, int offset)
    {
        int w[] = sha1Words;
        for(int i = 0; i < 16; i++)
        {
            w[i] = block[offset] << 24 | (block[offset + 1] & 0xff) << 16 | (block[offset + 2] & 0xff) << 8 | block[offset + 3] & 0xff;
            offset += 4;
        }

        // Each extra word is the XOR of four earlier words rotated left by 1.
        for(int i = 16; i < 80; i++)
        {
            int t = w[i - 3] ^ w[i - 8] ^ w[i - 14] ^ w[i - 16];
            w[i] = t << 1 | t >>> 31;
        }

        int a = sha1H0;
        int b = sha1H1;
        int c = sha1H2;
        int d = sha1H3;
        int e = sha1H4;
        int i = 0;
        // Rounds use choose, parity, majority and parity again; c takes b rotated left by 30 each
        // step.
        for(; i < 20; i++)
        {
            int t = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + w[i] + 0x5a827999;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = t;
        }

        for(; i < 40; i++)
        {
            int t = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[i] + 0x6ed9eba1;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = t;
        }

        for(; i < 60; i++)
        {
            int t = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + w[i] + 0x8f1bbcdc;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = t;
        }

        for(; i < 80; i++)
        {
            int t = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[i] + 0xca62c1d6;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = t;
        }

        sha1H0 += a;
        sha1H1 += b;
        sha1H2 += c;
        sha1H3 += d;
        sha1H4 += e;
        // Counts the processed block in bits, 64 bytes times 8.
        sha1Count += 512L;
    }

    /**
     * Pads the buffered tail with 0x80, zeros and the 64-bit bit count, compresses the final block
     * or blocks, releases the buffers, and writes the five words big-endian at offset.
     */
    private final void sha1Finish(byte[] digest, int offset){
        byte buffer[] = sha1Buffer;
        if(buffer != null)
        {
            int pos = sha1BufLen;
            // The total bit count includes the buffered bytes: 7 bytes add 56 bits.
            long count = sha1Count + (pos << 3);
            // -128 is the byte 0x80 that marks the end of the message.
            buffer[pos++] = -128;
            // The length field needs bytes 56 to 63, so a tail that ends past 56 needs one extra
            // block of zeros.
            if(pos > 56)
            {
                while(pos < 64)
                    buffer[pos++] = 0;
                sha1Block(buffer, 0);
                pos = 0;
            }
            while(pos < 56)
                buffer[pos++] = 0;
            // The bit count goes in the last 8 bytes, high word first.
            writeIntBE(buffer, 56, (int)(count >> 32));
            writeIntBE(buffer, 60, (int)count);
            sha1Block(buffer, 0);
            // Released buffers mean a repeat call skips padding and returns the same digest.
            sha1Buffer = null;
            sha1Words = null;
        }
        writeIntBE(digest, offset, sha1H0);
        writeIntBE(digest, offset + 4, sha1H1);
        writeIntBE(digest, offset + 8, sha1H2);
        writeIntBE(digest, offset + 12, sha1H3);
        writeIntBE(digest, offset + 16, sha1H4);
    }
    
	/**
	 * Finishes the current hash and returns its 20 bytes.
	 */
	private final byte[] sha1Digest()
    {
        byte digest[] = new byte[20];
        sha1Finish(digest, 0);
        return digest;
    }
    
	/**
	 * Feeds bytes into the hash: it tops up a partial block first, then compresses whole blocks
	 * straight from data, and buffers the remainder.
	 */
	private final void sha1Update(byte data[], int offset, int len)
    {
        // A partial block is completed only when enough input arrives; otherwise all input is
        // appended below.
        if(sha1BufLen > 0)
        {
            int c = 64 - sha1BufLen;
            if(len >= c)
            {
                System.arraycopy(data, offset, sha1Buffer, sha1BufLen, c);
                sha1Block(sha1Buffer, 0);
                sha1BufLen = 0;
                offset += c;
                len -= c;
            }
        }
        // Whole blocks are hashed in place without copying.
        while(len >= 64)
        {
            sha1Block(data, offset);
            offset += 64;
            len -= 64;
        }
        // Fewer than 64 bytes remain here, so they fit in the buffer.
        System.arraycopy(data, offset, sha1Buffer, sha1BufLen, len);
        sha1BufLen += len;
    }
    
	/**
	 * Returns the display's current screen after verification; before it, or when there is no
	 * current screen, it returns null.
	 */
	public static Displayable getCurrentDisplayable(){
        return Display.getDisplay(appMidlet).getCurrent() == null ? null : verifyState < 1 ? null : Display.getDisplay(appMidlet).getCurrent();
    }
    
	/**
	 * Raises verifyState; called once when the start-up loop finishes.
	 */
	private void markVerified(){
		verifyState++;
    }

    /**
     * Reads four bytes as a big-endian int.
     */
    private static int readIntBE(byte[] b, int off)
    {
        return (b[off] & 0xff) << 24 | (b[off + 1] & 0xff) << 16 | (b[off + 2] & 0xff) << 8 | b[off + 3] & 0xff;
    }
	
	/**
	 * Input layout: a byte equal to magicByte, 7 header bytes, then an RC4 body. The RC4 key is
	 * the SHA-1 of the header bytes and the key. The decrypted body ends with a SHA-1 of the 8 raw
	 * header bytes and the rest of the body, and starts with the output length and a required -1.
	 * A 1116-byte input gives a 1108-byte body and 1080 output bytes.
	 */
	private byte[] decryptData(byte[] key, byte[] data)
    {
        int len = data.length;
        // At least 36 bytes are needed: 8 of header, 8 of decrypted fields and 20 of digest.
        if(len < 36 || data[0] != magicByte)
            throw new IllegalArgumentException();
        sha1Reset();
        // Bytes 1 to 7 and the key form the RC4 key, so the first byte is checked but not hashed.
        sha1Update(data, 1, 7);
        sha1Update(key, 0, key.length);
        rc4Init(sha1Digest());
        byte payload[] = new byte[len - 8];
        rc4Crypt(data, 8, payload, 0, len - 8);
        sha1Reset();
        sha1Update(data, 0, 8);
        // The digest covers everything before the trailing 20 bytes of the decrypted body.
        sha1Update(payload, 0, len - 28);
        byte sha1[] = sha1Digest();
        // Any digest mismatch throws, rejecting the whole input.
        for(int i = 0; i < 20; i++)
            if(sha1[i] != payload[(len - 28) + i])
                throw new IllegalArgumentException();

        int plainText0 = readIntBE(payload, 0);
        int plainText1 = readIntBE(payload, 4);
        // The output array uses the declared length, which must be at least len - 36 for the copy
        // below to fit.
        byte result[] = new byte[plainText0];
        if(plainText1 == -1)
        {
            // Copies the bytes between the 8 decrypted header bytes and the digest.
            System.arraycopy(payload, 8, result, 0, len - 36);
            return result;
        } else
        {
            throw new IllegalArgumentException();
        }
    }

	/**
	 * Builds a 16-byte key from two unscrambled 8-character texts and decrypts data with it. Any
	 * failure returns null.
	 */
	private byte[] loadKeyedData() {
        byte k[] = new byte[16];
        try {
            // Each text must yield at least 8 bytes, or arraycopy throws and the method returns
            // null.
            System.arraycopy(unscrambleText("6311he@6").getBytes(), 0, k, 0, 8);
            System.arraycopy(unscrambleText("g47<82c@").getBytes(), 0, k, 8, 8);
            return decryptData(k, data);
        } catch(Exception ex){
        	return null;
        }
    }

    /**
     * Decrypts the resource, turns its first 80 bytes into twenty big-endian ints stored as
     * decimal strings, and builds the logo from the rest. Any failure, including a null payload,
     * clears data and destroys the midlet.
     */
    private void initSplash() {
		try {
            data = loadKeyedData();
            int index = 0;
            // Twenty 4-byte ints fill exactly the first 80 bytes.
            for(int i = 0; i < decodedStrings.length; i++){
                int len = (data[index] & 0xff) << 24 | (data[index + 1] & 0xff) << 16 | (data[index + 2] & 0xff) << 8 | data[index + 3] & 0xff;
                decodedStrings[i] = "" + len;
                index += 4;
            }
            // The logo image starts right after the 80 bytes of ints.
            logoImage = Image.createImage(data, 80, data.length - 80);
            data = null;
            // Releasing data frees the payload once the logo exists.
            if(logoImage == null) appMidlet.notifyDestroyed();
        }
        catch(Exception exception){
            data = null;
            appMidlet.notifyDestroyed();
        }
    }
	
	/**
	 * Draws the string with a one-pixel black outline on four sides, then in white; anchor 20 is
	 * TOP | LEFT.
	 */
	private static final void drawOutlinedString(Graphics g, String str, int x, int y) {
    	g.setColor(BLACK);
		g.drawString(str, x, y-1, 20);
		g.drawString(str, x-1, y, 20);
		g.drawString(str, x+1, y, 20);
		g.drawString(str, x, y + 1,  20);
		g.setColor(WHITE);	
		g.drawString(str, x, y,  20);
	}
	
	/**
	 * Hands control from the start-up screen to the game through GameMidlet's afterSplash and
	 * launchGame, so appMidlet must be a GameMidlet.
	 */
	public void exitGame()throws Exception{
		((GameMidlet)appMidlet).afterSplash();
		((GameMidlet)appMidlet).launchGame();
	}
	
	/**
	 * Empty per-frame hook called by the start-up loop.
	 */
	private void idleTick() {
	}
	
	/**
	 * Returns true when tamperConst0 differs from the hash of decodedStrings[0] minus elapsedTime,
	 * which is 2048 once the start-up loop has finished.
	 */
	public static boolean checkIntegrity0() {
		return (tamperConst0 != (hashString(decodedStrings[0]) - elapsedTime));
	}
	
	/**
	 * Same comparison for decodedStrings[15] against tamperConst15.
	 */
	public static boolean checkIntegrity1() {
        return (tamperConst15 != (hashString(decodedStrings[15]) - elapsedTime));
    }
    
    /**
     * Same comparison for decodedStrings[18] against tamperConst18.
     */
    public static boolean checkIntegrity2() {
        return (tamperConst18 != (hashString(decodedStrings[18]) - elapsedTime));
    }
	
	/**
	 * Start-up constructor. It sets a 64 ms frame and a 2048 ms total, stores the midlet
	 * statically, decrypts the payload and shows itself; the loop begins only when startThread is
	 * called.
	 */
	public ShooterCanvas(MIDlet mid, int i) {
		// 2048 / 64 gives 32 shown frames before hand-over.
		frameDelay = 64;
        totalDuration = 2048L;
        elapsedTime = 0L;
        appMidlet = mid;
		initSplash();
        this.setFullScreenMode(true);
        Display.getDisplay(appMidlet).setCurrent(this);
	}
	
	/**
	 * Starts the run loop for this canvas on a new thread.
	 */
	public void startThread() {
        (new Thread(this)).start();
    }
}

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A boss, types 1..4. Its eight parts are drawn at partOffsets around x and y; type 1 carries four
 * turrets (enemy type 39) at turretOffsets. It enters from above, fights once in place, and the
 * canvas destroys it once hp goes below zero.
 */
public final class Actor {
	//攻击方式
	private static final byte AIMED = 0;	//瞄准连射
	private static final byte RING = 1;		//环形弹
	private static final byte FAN = 2;		//扇形弹
	private static final byte SHELL = 3;	//爆裂弹
	private static final byte LASER = 4;	//激光
	// Indexed by type - 1: two attack patterns, starting hp and sideways speed of each boss.
	private static final byte[][] patterns = {{AIMED, RING}, {FAN, SHELL}, {RING, SHELL}, {LASER, AIMED}};
	private static final short[] startHp = {1200, 1600, 1600, 2400};
	private static final byte[] speeds = {1, 2, 3, 2};
	// Part 0 is the body, part 7 the gun that the shots and the laser leave from.
	private static final int[][][] parts = {
			{{0, 0}, {-40, -6}, {40, -6}, {-16, -22}, {16, -22}, {-24, 16}, {24, 16}, {0, 24}},
			{{0, 0}, {-44, 0}, {44, 0}, {-24, -12}, {24, -12}, {-30, 12}, {30, 12}, {0, 14}},
			{{0, 0}, {-24, -4}, {24, -4}, {-12, -18}, {12, -18}, {-14, 18}, {14, 18}, {0, 20}},
			{{0, 0}, {-26, -10}, {26, -10}, {-14, -28}, {14, -28}, {-18, 22}, {18, 22}, {0, 30}}};
	// The body hovers up and down by these steps.
	private static final byte[] hover = {0, 1, 2, 1, 0, -1, -2, -1};

	Image[] images;		//各部件图片
	boolean active;
	boolean vulnerable;	//可被击中
	int x;
	int y;
	byte type;
	int hp;
	int phase;			//0入场, 1就位(type 1 由炮台作战), 2可被击中
	byte deathWave;		//被击破时出现的敌人波次
	int[][] turretOffsets;	//炮台位置, 下标为炮台的状态
	int[][] partOffsets;	//各部件位置
	int[] bodyOffsets;		//[0]: 机体的上下浮动

	private final ShooterCanvas canvas;
	private final int placeY;
	private int vx;
	private boolean hit;
	private byte pattern;
	private int attackTimer;
	private int deathTimer;

	Actor(ShooterCanvas canvas, byte type) {
		this.canvas = canvas;
		this.type = type;
		partOffsets = parts[type - 1];
		bodyOffsets = new int[1];
		images = new Image[partOffsets.length];
		for (int i = 0; i < images.length; i++) {
			images[i] = ShooterCanvas.loadImage(canvas, images[i], "/boss" + type + "/" + i + ".png");
		}
		if (type == 1) {
			// The turrets' frames: 0 and 1 for the left and right pair, 2 and 3 when hit.
			Image[] turret = ShooterCanvas.getEnemyImages()[39];
			for (int i = 0; i < 4; i++) {
				turret[i] = ShooterCanvas.loadImage(canvas, turret[i], "/enemy/e39_" + i + ".png");
			}
			turretOffsets = new int[][]{{-30, 12}, {-12, 20}, {12, 20}, {30, 12}};
		}
		hp = startHp[type - 1];
		vx = speeds[type - 1];
		x = ShooterCanvas.getScreenWidth(canvas) >> 1;
		y = -60;
		placeY = ShooterCanvas.getScreenHeight(canvas) >> 2;
		pattern = -1;
	}
	static void update(Actor a) {
		a.bodyOffsets[0] = hover[(ShooterCanvas.getFrameCounter(a.canvas) >> 1) % hover.length];
		switch (a.phase) {
		case 0: //入场
			if (Math.abs(a.y - a.placeY) > 3) {
				a.y += a.y < a.placeY ? 3 : -3;
				break;
			}
			a.y = a.placeY;
			a.phase = 1;
			break;
		case 1: //type 1 的炮台全部被击毁前不可被击中
			if (a.type == 1 && turretsLeft(a)) break;
			a.phase = 2;
			a.vulnerable = true;
			break;
		case 2: //在屏幕内左右移动
			int width = ShooterCanvas.getScreenWidth(a.canvas);
			a.x += a.vx;
			if (a.x <= 50 || a.x >= width - 50) {
				a.x = a.x <= 50 ? 50 : width - 50;
				a.vx = -a.vx;
			}
			break;
		}
	}
	private static boolean turretsLeft(Actor a) {
		int[] types = ShooterCanvas.getEnemyTypes(a.canvas);
		boolean[] active = ShooterCanvas.getEnemyActive(a.canvas);
		for (int i = 0; i < types.length; i++) {
			if (active[i] && types[i] == 39) return true;
		}
		return false;
	}
	/**
	 * Runs one of the boss's two patterns, chosen at random after a pause of 20 frames. Shots
	 * leave from part 7.
	 */
	static void attack(Actor a) {
		a.attackTimer++;
		if (a.pattern < 0) {
			if (a.attackTimer < 20) return;
			Random random = ShooterCanvas.getRandom(a.canvas);
			a.pattern = patterns[a.type - 1][Math.abs(random.nextInt() % 2)];
			a.attackTimer = 0;
		}
		int t = a.attackTimer;
		int gunY = a.y + a.partOffsets[7][1] + a.bodyOffsets[0];
		int end = 0;
		switch (a.pattern) {
		case AIMED: //瞄准玩家, 沿同一方向连射三发
			if (t == 0) {
				ShooterCanvas.setShotVector(a.canvas, ShooterCanvas.computeVelocity(a.x, gunY,
						ShooterCanvas.getPlayerX(a.canvas), ShooterCanvas.getPlayerY(a.canvas), 5));
			}
			if (t % 4 == 0) {
				int[] v = ShooterCanvas.getShotVector(a.canvas);
				ShooterCanvas.spawnEnemyShot(a.canvas, 1, a.x, gunY, v[0], v[1], 999);
			}
			end = 8;
			break;
		case RING: //两圈环形弹, 第二圈错开半格
			if (t == 0 || t == 10) {
				byte[] dx = ShooterCanvas.getWaveDx(a.canvas);
				byte[] dy = ShooterCanvas.getWaveDy(a.canvas);
				for (int j = t / 10; j < dx.length; j += 2) {
					ShooterCanvas.spawnEnemyShot(a.canvas, 0, a.x, gunY, dx[j] << 1, dy[j] << 1, 999);
				}
			}
			end = 10;
			break;
		case FAN: //两次五向扇形弹
			if (t == 0 || t == 8) {
				for (int j = -2; j <= 2; j++) {
					ShooterCanvas.spawnEnemyShot(a.canvas, 1, a.x, gunY, j * 15, 25, 999);
				}
			}
			end = 8;
			break;
		case SHELL: //两发瞄准玩家的爆裂弹
			if (t == 0 || t == 16) {
				int[] v = ShooterCanvas.computeVelocity(a.x, gunY,
						ShooterCanvas.getPlayerX(a.canvas), ShooterCanvas.getPlayerY(a.canvas), 3);
				ShooterCanvas.spawnEnemyShot(a.canvas, 3, a.x, gunY, v[0], v[1], 999);
			}
			end = 16;
			break;
		case LASER: //激光: 先随机体移动, 再向下扫过
			if (t == 0) {
				ShooterCanvas.spawnEnemyShot(a.canvas, 4, a.x, gunY + 84, -10, 30, 999);
			}
			end = 40;
			break;
		}
		if (t >= end) {
			a.pattern = -1;
			a.attackTimer = 0;
		}
	}
	static void draw(Actor a, Graphics g) {
		for (int i = 0; i < a.images.length; i++) {
			g.drawImage(a.images[i], a.x + a.partOffsets[i][0],
					a.y + a.partOffsets[i][1] + a.bodyOffsets[0], Graphics.HCENTER | Graphics.VCENTER);
		}
		if (a.hit) { //被击中时机体闪白
			g.setColor(0xffffff);
			g.fillArc(a.x - 6, a.y + a.bodyOffsets[0] - 6, 12, 12, 0, 360);
			a.hit = false;
		}
	}
	/**
	 * The parts explode one after another, 3 frames apart, then a large blast covers the body.
	 * The score gains the boss's starting hp on the first call. True once all is over.
	 */
	static boolean drawDestroyed(Actor a, Graphics g) {
		if (a.deathTimer == 0) {
			ShooterCanvas.addScoreFor(a.canvas, startHp[a.type - 1]);
		}
		int t = a.deathTimer++;
		for (int i = 0; i < a.images.length; i++) {
			int px = a.x + a.partOffsets[i][0];
			int py = a.y + a.partOffsets[i][1] + a.bodyOffsets[0];
			if (t < 24) {
				g.drawImage(a.images[i], px, py, Graphics.HCENTER | Graphics.VCENTER);
			}
			if (t >= i * 3 && t < i * 3 + 21) {
				ShooterCanvas.drawExplosion(a.canvas, g, t - i * 3, px, py);
			}
		}
		if (t >= 24) {
			ShooterCanvas.drawBossBomb(a.canvas, g, t - 24, a.x, a.y);
		}
		return t >= 42;
	}
	static void damage(Actor a, int n) {
		a.hp -= n;
		a.hit = true;
	}
}

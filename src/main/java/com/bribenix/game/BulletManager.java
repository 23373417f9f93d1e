/*
 * Runs a fixed pool of 100 bullets, each a row of shorts whose meaning is set by index, and a pool
 * of 20 effect rows. fire copies group templates into free rows through initBullet, which sets the
 * start velocity, drops bullets spawned out of view and tests an immediate hit. updateAll moves
 * each active bullet by its type, tests hits against actors or the player and drops bullets that
 * leave the view. render counts down pause frames and draws and animates the rest. Angles are
 * whole degrees with y pointing down, so 90 is up; the sine and tangent tables, scaled by 1<<20,
 * turn angles into velocities and back.
 */
package com.bribenix.game;

import a.a.a.Graphics;

/**
 * 子弹管理类
 */
public class BulletManager {

	/**
	 * One ActorState is shared by every bullet and effect; it is built from the sprite data of
	 * whichever bullet or effect needs it first, and again for a bullet of another sprite.
	 */
	public static ActorState sprite;
	/**
	 * Scratch box for the bullet's own box; collideWithTerrain and checkPlayerHit overwrite it on
	 * each call.
	 */
	private static short[] tmpBox = new short[4];
	/**
	 * Scratch box for the second rectangle: the camera test in isInView, or the actor or player
	 * box in checkPlayerHit.
	 */
	private static short[] otherBox = new short[4];
	/**
	 * Copy of the bullet box at the last hit on a class-201 actor; each such hit puts a new array
	 * here.
	 */
	public static short[] lastHitBox = new short[4];

	/**
	 * 方向角度表，每3项对应一个动画方向
	 */
	private static short[] dirAngles = { 90, 90, 90, 45, 135, 135, 0, 180, 360, 225, 315, 315, 270, 270, 270 };

	/**
	 * 0~90度的正弦值表(放大1<<20)
	 */
	private static final int[] sinTable = { 0, 18300, 36594, 54878, 73144, 91389, 109606, 127789, 145933, 164033, 182083,
			200077, 218011, 235878, 253673, 271391, 289026, 306573, 324027, 341382, 358634, 375776, 392803, 409711,
			426494, 443147, 459665, 476043, 492276, 508359, 524287, 540056, 555660, 571095, 586356, 601438, 616337,
			631048, 645567, 659890, 674011, 687927, 701634, 715127, 728402, 741455, 754282, 766879, 779243, 791370,
			803255, 814896, 826289, 837430, 848315, 858943, 869308, 879409, 889242, 898805, 908093, 917105, 925837,
			934288, 942453, 950332, 957921, 965219, 972222, 978930, 985339, 991448, 997255, 1002758, 1007955, 1012846,
			1017428, 1021701, 1025662, 1029310, 1032645, 1035666, 1038371, 1040760, 1042831, 1044585, 1046021, 1047138,
			1047937, 1048416, 1048576 };
	/**
	 * 0~90度的正切值表(放大1<<20)，用于由斜率求角度
	 */
	private static final int[] tanTable = { 0, 18302, 36617, 54953, 73323, 91738, 110209, 128748, 147367, 166078,
			184892, 203822, 222881, 242082, 261439, 280965, 300674, 320581, 340702, 361053, 381650, 402510, 423652,
			445094, 466856, 488959, 511424, 534276, 557537, 581235, 605395, 630048, 655223, 680953, 707273, 734220,
			761835, 790158, 819237, 849120, 879859, 911513, 944142, 977812, 1012598, 1048575, 1085832, 1124460, 1164561,
			1206248, 1249644, 1294883, 1342116, 1391507, 1443241, 1497521, 1554577, 1614665, 1678072, 1745123, 1816186,
			1891681, 1972084, 2057946, 2149899, 2248678, 2355140, 2470290, 2595316, 2731633, 2880938, 3045285, 3227185,
			3429737, 3656819, 3913338, 4205608, 4541881, 4933162, 5394455, 5946770, 6620448, 7461005, 8539966, 9976534,
			11985278, 14995335, 20008021, 30027287, 60072878, 0x7fffffff };

	/**
	 * 取1/4周期的正弦
	 */
	private static final int sin(int i) {
		// i is a whole degree from 0 to 90; sinTable[90] is 1<<20, the scaled value of 1.
		return sinTable[i];
	}

	/**
	 * 取1/4周期的余弦
	 */
	private static final int cos(int i) {
		// Uses cos(i) = sin(90 - i) over the 91-entry table, so cos(0) reads sinTable[90] =
		// 1048576.
		return sinTable[(sinTable.length - 1 - i)];
	}

	/**
	 * 获得向量的角度
	 */
	public static final int vectorAngle(int dx, int dy) {
		int angle = 0;
		if (dx != 0 && dy != 0) {
			// Looks up the scaled slope |dy/dx| as a first-quadrant angle, then maps it by the
			// signs. For example, dx=10 and dy=-10 give 1048576, which tanToAngle turns into 45;
			// dx=-10 and dy=-10 give 180-45 = 135.
			angle = tanToAngle(Math.abs((dy << 20) / dx));
			if (dx < 0 && dy < 0)// 90~180
				angle = 180 - angle;
			else if (dx < 0 && dy > 0)// 180~270
				angle += 180;
			else if (dx > 0 && dy > 0)// 270~360
				angle = 360 - angle;
		} else {
			// On an axis the angle is fixed. A zero vector takes the dx==0 branch and returns 90.
			if (dx == 0) {
				if (dy > 0)
					angle = 270;
				else
					angle = 90;
			} else if (dy == 0) {
				if (dx > 0)
					angle = 0;
				else
					angle = 180;
			}
		}
		return angle;
	}

	/**
	 * 取得二点之间的角度。带简单的象限检查!
	 */
	public static final int angleBetween(int x1, int y1, int x2, int y2) {
		int angle = 0;
		int dy = y2 - y1;
		// Same mapping as vectorAngle, applied to the vector from point 1 to point 2; equal points
		// give 90.
		int dx = x2 - x1;
		if (dx != 0 && dy != 0) {
			angle = tanToAngle(Math.abs((dy << 20) / dx));
			if (dx < 0 && dy < 0)// 90~180
				angle = 180 - angle;
			else if (dx < 0 && dy > 0)// 180~270
				angle += 180;
			else if (dx > 0 && dy > 0)// 270~360
				angle = 360 - angle;// 因为我们的y轴向下,需要变换一下
		} else {
			if (dx == 0) {
				angle = dy > 0 ? 270 : 90;
			} else if (dy == 0) {
				angle = dx > 0 ? 0 : 180;
			}
		}
		return angle;
	}

	/**
	 * 检测与地形的碰撞,返回值0、2:水平方向碰撞，1、3:垂直方向碰撞，-1:无
	 */
	private static int collideWithTerrain(short[] b) {
		// Only bullets with the terrain flag set by initBullet from template bit 0x20 are tested.
		if (b[28] == 0)
			return -1;

		int result = -1;
		short velX = b[15];
		short velY = b[16];
		short x = b[13];
		short y = b[14];
		short otherX;
		short otherY;
		int tileW = 16, tileH = 16;
		int i, step;
		boolean flip = b[21] == 1;

		// The box comes from the current action and frame of the sprite, placed at the bullet's
		// position.
		computeBox(b, tmpBox);
		if (tmpBox[0] == tmpBox[2] && tmpBox[1] == tmpBox[3]) {
			System.out.println("BOX is null");
			return -1;
		}
		// Splits the move into sub-steps of at most about one 16-pixel tile on the faster axis.
		// For example, velocity (40, 5) gives max(40/16+1, 5/16+1) = 3 steps of 13 pixels in x, so
		// a fast bullet cannot skip past a tile.
		step = Math.abs(b[15]) / tileW + 1;
		i = Math.abs(b[16]) / tileH + 1;
		if (step < i)
			step = i;
		i = 0;
		short offsetX, offsetY;
		if (step > 1) {
			offsetX = (short) (b[15] / step);
			offsetY = (short) (b[16] / step);
		} else {
			offsetX = b[15];
			offsetY = b[16];
		}
		while (i < step) {
			// 检查水平方向
			if (velX != 0) {
				// When flipped, the box's left and right edges swap roles, so the edge that leads
				// in the direction of travel is probed.
				if (velX > 0) {
					x = (short) ((flip ? tmpBox[0] : tmpBox[2]) + offsetX);
				} else if (velX < 0) {
					x = (short) ((flip ? tmpBox[2] : tmpBox[0]) + offsetX);
				}

				y = tmpBox[1];
				int tileX = x / tileW, tileY = y / tileH;
				// Probes the leading edge at the box top. On ground, b[13] snaps to the tile's
				// left edge when moving right or its right edge when moving left, and 2 is
				// returned.
				if (Actor.isGroundTile(GameMain.mapView.map.tileAt(tileX, tileY)))// 上角
				{
					if (velX > 0)
						b[13] = (short) (tileX * tileW);
					else if (velX < 0)
						b[13] = (short) ((tileX + 1) * tileW);
					return 2;
				}
				otherY = tmpBox[3];
				int otherTileY = otherY / tileH;
				// Same probe at the box bottom, returning 0.
				if (Actor.isGroundTile(GameMain.mapView.map.tileAt(tileX, otherTileY)))// 下角
				{
					if (velX > 0)
						b[13] = (short) (tileX * tileW);
					else if (velX < 0)
						b[13] = (short) ((tileX + 1) * tileW);
					return 0;
				}
			}
			// 检查垂直方向
			if (velY != 0) {
				// The vertical probe runs after the horizontal one in each sub-step. It tests the
				// leading top or bottom edge at the box's left corner (result 3), then its right
				// corner (result 1), snapping b[14] to the tile edge.
				if (velY > 0) {
					y = (short) (tmpBox[3] + offsetY);
				} else if (velY < 0) {
					y = (short) (tmpBox[1] + offsetY);
				}
				x = tmpBox[0];
				int tileX = x / tileW, tileY = y / tileH;
				if (Actor.isGroundTile(GameMain.mapView.map.tileAt(tileX, tileY))) {
					if (velY > 0)
						b[14] = (short) (tileY * tileH);
					else if (velY < 0)
						b[14] = (short) ((tileY + 1) * tileH);
					return 3;
				}
				otherX = tmpBox[2];
				int otherTileX = otherX / tileW;

				if (Actor.isGroundTile(GameMain.mapView.map.tileAt(otherTileX, tileY))) {
					if (velY > 0)
						b[14] = (short) (tileY * tileH);

					else if (velY < 0)
						b[14] = (short) ((tileY + 1) * tileH);
					return 1;
				}

			}
			// The probe offset grows by the first offset each pass: 13, 26, 39.
			offsetX += b[15] / step;
			offsetY += b[16] / step;
			i++;
		}

		// Stays -1 when no sub-step probe meets ground.
		return result;
	}

	/**
	 * 更新所有子弹
	 */
	public static final void updateAll() {
		for (int i = 0; i < bullets.length; i++) {
			if (bullets[i][22] != 0) {
				// Paused bullets (b[12] > 0) are not moved or tested; render counts that pause
				// down.
				if (bullets[i][12] <= 0) {
					stepBullet(bullets[i], i);
					// Owner 2 bullets never deal damage.
					if (bullets[i][23] != 2)
						checkPlayerHit(bullets[i]);
					// 不在屏幕内的自动删除
					if (bullets[i][22] == 1 && !isInView(bullets[i]))
						deactivate(bullets[i], false);
				}
			}
		}
	}

	/**
	 * 按类型移动子弹: 0,1,7,8,9 直线加速运动, 2 追踪玩家, 3 触地反弹, 4 上下折返, 5 减速后水平运动, 6 追踪敌人
	 * 
	 * @param b
	 *            子弹数据
	 * @param bulletIndex
	 *            子弹序号
	 */
	private static void stepBullet(short[] b, int bulletIndex) {

		if (b[22] == 0 || b[0] == -1 || b[3] == 0 && b[23] != 2)
			return;// 友方子弹为0也要运行
		// Once the pause has run out, b[12] only keeps falling below zero, so the check below lets
		// the move go on.
		b[12]--;
		if (b[12] > 0)
			return;
		// 地形碰撞
		if (b[22] == 1 && b[28] == 1 && GameMain.state == 4) {
			int hit = collideWithTerrain(b);
			if (hit >= 0) {
				deactivate(b, true);
				return;
			}
		}
		switch (b[0]) {
		case 0:
		case 1:
		case 7:
		case 8:
		case 9:
			// Position takes the old velocity before acceleration is added, so the first move uses
			// exactly the spawn velocity.
			b[13] += b[15];
			b[14] += b[16];
			b[15] += b[7];// x acc
			b[16] += b[8];// y acc
			break;
		case 2: {// 追踪玩家, 子弹角度要跟着变
			// The player's position holds 8 fractional bits; the aim point sits 17 pixels above
			// posY.
			int playerX = GameMain.player.posX >> 8;
			int playerY = (GameMain.player.posY >> 8) - 17;
			int angle = angleBetween(b[13], b[14], playerX, playerY);
			int speed = b[5] * 1;
			int[] acc = velocityFromAngle(speed, angle);
			b[15] = (short) acc[0];
			b[16] = (short) acc[1];
			b[13] += b[15];
			b[14] += b[16];
			// 判断结束必须用到的
			if (b[24]++ >= 15)
				b[0] = 0;
			break;
		}
		case 3:// 触地反弹
			b[13] += b[15];
			b[14] += b[16];
			b[15] += b[7];// x acc
			b[16] += b[8];// y acc
			// 碰撞检测
			if (b[22] == 1 && b[28] == 1) {
				int hit = collideWithTerrain(b);
				// On a vertical hit the y velocity reverses at half strength (8 becomes -4), the
				// bullet steps back by it, x speed halves and b[24] counts the bounce.
				if (hit == 3 || hit == 1)// 垂直方向碰撞
				{
					if (b[16] != 0) {
						b[16] = (short) (-b[16] / 2);
						b[14] += b[16];
						// 减速
						b[15] /= 2;
						b[24]++;
					}
					return;
				}
				if (hit == 0 || hit == 2) {
					if (b[15] != 0) {
						b[15] = (short) (-b[15] / 2);
						b[13] += b[15];
						// 减速
						b[16] /= 2;
						b[24]++;
					}
					return;
				}
			}
			// 判断结束必须用到的
			if (b[24] >= 4)
				deactivate(b, true);
			break;
		case 4:// 上下折返运动
			b[13] += b[15];
			b[14] += b[16];
			b[15] += b[7];// x acc
			b[16] += b[8];// y acc
			// b[24] holds the spawn y velocity as a limit. When speed in the acceleration's
			// direction reaches it, the acceleration flips and is applied once more. For example,
			// with limit 6 and acc 1, vy climbs to 6, then acc becomes -1 and vy drops to 5.
			if ((b[16] ^ b[8]) > 0 && Math.abs(b[16]) >= Math.abs(b[24]))
			// 运动方向与当前的加速度方向一致而且速度已经超过上限
			{
				b[8] = (short) -b[8];
				b[16] += b[8];
			}
			break;
		case 5:// 竖直速度反向后改为水平运动
			b[13] += b[15];
			b[14] += b[16];
			b[15] += b[7];// x acc
			b[16] += b[8];// y acc
			// Once vy's sign differs from the spawn vy kept in b[24], vertical motion stops and vx
			// becomes the template speed b[5], signed by the current x direction.
			if ((b[24] ^ b[16]) < 0) {
				b[16] = 0;
				b[8] = 0;
				b[15] = (short) (b[15] > 0 ? b[5] : -b[5]);
			}
			break;
		case 6:// 追踪敌人
			if (GameMain.state == 4) {
				// 先直线运动，到达一定距离后改变方向，找出敌人，直线前进
				if (b[26] < 5) {
					b[26]++;
					b[13] += b[15];
					b[14] += b[16];
					b[15] += b[7];// x acc
					b[16] += b[8];// y acc
				}

				else if (b[26] == 5)// 开始追踪
				{
					b[26]++;
					b[8] = 0;// y acc
					b[7] = 0;// x acc
					// Keeps the current speed as b[5] and points the velocity right along x; the
					// steering below turns it from there.
					b[5] = (short) MathUtil.distance(b[15], b[16]);
					b[15] = b[5];
					b[16] = 0;
				}

				else {
					// 记录攻击目标实例
					Actor target;
					// b[24] is an index into GameMain.actors. The claim holds only while that
					// actor's trackerId is still this bullet's slot; a newer tracker overwrites
					// trackerId, and this bullet then searches again.
					if (b[24] >= 0 && GameMain.actors[b[24]].trackerId == bulletIndex) {
						target = GameMain.actors[b[24]];
					} else {
						// 第一次,或者不是自己的目标了,重新寻找
						target = Actor.findNearestActor(200, b[13], b[14]);
						if (target != null) {
							b[24] = (short) target.activeIndex;
							target.trackerId = bulletIndex;
						} else
							b[24] = -1;
					}
					if (target != null) {
						// 检查角度,再改变前进方向,改变量不超过+-45
						target.getWorldBox(1, Actor.boxA);
						int targetAngle = angleBetween(b[13],
								b[14],
								(Actor.boxA[0] + Actor.boxA[2]) >> 1,
								(Actor.boxA[1] + Actor.boxA[3]) >> 1);
						// Turns at most 45 degrees per frame, the short way round. For example,
						// current 10 and target 300 differ by 290, which is more than 180, so the
						// new angle is 10-45 = -35, stored as 325. Differences above 315 wrap near
						// 0 and are taken as they are.
						int curAngle = vectorAngle(b[15], b[16]);
						// 改变象限或者要改变45度以上，改变45度
						if (Math.abs(targetAngle - curAngle) > 45
								&& Math.abs(targetAngle - curAngle) < 360 - 45) {
							if (Math.abs(targetAngle - curAngle) <= 180) {
								targetAngle = curAngle
										+ ((targetAngle > curAngle) ? 45 : -45);

							} else {
								targetAngle = curAngle
										+ ((targetAngle > curAngle) ? -45 : 45);
							}
						}
						if (targetAngle < 0)
							targetAngle += 360;
						else if (targetAngle > 360)
							targetAngle -= 360;
						{
							int[] acc = velocityFromAngle(b[5], targetAngle);
							b[15] = (short) acc[0];
							b[16] = (short) acc[1];
						}
						// 动画方向
						int ci;
						int dir = 0;
						// Picks the first table entry within 23 degrees and uses its group of
						// three as the direction. For example, 325 matches 315 at index 10, giving
						// direction 3, which is added to the base action b[25].
						for (ci = 0; ci < dirAngles.length; ci++) {
							if (Math.abs(targetAngle - dirAngles[ci]) <= 23) {
								dir = ci / 3;
								break;
							}
						}
						b[2] = (short) (dir + b[25]);
						// 图像处理
						if (b[15] < 0) {
							b[21] = 1;
						} else
							b[21] = 0;
					}
					// 直线前进
					b[13] += b[15];
					b[14] += b[16];
				}
			}
			break;
		}

	}

	/**
	 * 算子弹在层中的实际碰撞框
	 */
	private static final void computeBox(short[] b, short[] box) {
		// This may rebuild the shared sprite, so the box always comes from this bullet's own
		// sprite data.
		holdSpriteOf(b);
		short[] bbox = sprite.loadBoxRow((byte) 1, b[2], b[19]);
		// 碰撞框坐标- 修正值
		box[0] = (short) (bbox[0] + b[13]);
		box[1] = (short) (bbox[1] + b[14]);
		box[2] = (short) (bbox[2] + b[13]);
		box[3] = (short) (bbox[3] + b[14]);
	}

	/**
	 * <pre>
	 * 0 类型 	
	 * 1 动画索引 	
	 * 2 sprite里的动作索引 	
	 * 3 攻击力 	
	 * 4 角度 	
	 * 5 速度
	 * 6 后续动作索引
	 * 7 _x加速度
	 * 8 _y加速度
	 * 9  _x偏移
	 * 10  _y偏移
	 * 11 标志位
	 * 12 暂停帧
	 * 13 实际_x
	 * 14 实际_y
	 * 15 当前x速度	
	 * 16 当前y速度
	 * 17  _y修正
	 * 18 x修正
	 * 19    当前帧号码
	 * 20    当前帧驻留时间
	 * 21    翻转
	 * 22    激活(1为激活，0未激活）
	 * 23    子弹归属(1:击中敌人,0:击中玩家,2:不检测）
	 * 24    特殊记录
	 * 25    子弹种类起始动作索引
	 * 26    特殊记录2
	 * 27    循环播放(0为停在最后一帧)
	 * 28    地形碰撞
	 * </pre>
	 */
	private static short[][] bullets = new short[100][10 + 26];

	/**
	 * 0 动画索引 2 暂停帧 5 x 6 y 10 激活
	 */
	private static short[][] effects = new short[20][5 + 8];

	/**
	 * 创建子弹
	 * 
	 * @param efType
	 *            子弹组
	 * @param x
	 * @param y
	 * @param mirrored
	 *            是否镜像
	 * @param btype
	 *            子弹归属
	 */
	public void fire(short[][] efType, int x, int y, boolean mirrored,
			short btype) {
		// Each row's first value selects a template group in Assets.bulletGroups. Each template
		// takes the next free slot (b[22]==0); templates beyond the free slots are dropped.
		Assert.check(efType != null && efType.length > 0, "子弹组为null，或长度为0！！");

		for (int i = 0; i < efType.length; i++) {
			int bulletsLeft = Assets.bulletGroups[efType[i][0]].length;
			for (int j = 0, bi = 0; j < bullets.length
					&& bi < bulletsLeft; j++) {
				if (bullets[j][22] == 0) {
					initBullet(Assets.bulletGroups[efType[i][0]][bi],
							bullets[j],
							x,
							y,
							mirrored,
							btype,
							j);
					bi++;

				}
			}
		}
	}

	public void updateSprite() {
		// This advances the one shared sprite, not any single bullet's frame; bullets keep their
		// own frame in b[19].
		if (sprite != null)
			sprite.advance();
	}

	public void render(Graphics g) {
		// Pause frames are counted down here, once per render call. A bullet is drawn only after
		// its pause has ended.
		g.setClip(0, 0, Screen.width, Screen.height);
		int drawn = 0;
		for (int j = 0; j < bullets.length; j++) {
			// 过不激活项,计算子弹状态,绘制
			if (bullets[j][22] != 0) {
				// 过暂停项
				if (bullets[j][12] > 0) {
					bullets[j][12]--;
				} else
				{
					drawBullet(bullets[j], g);
					drawn++;
				}
			}
		}
	}

	/**
	 * Builds the shared sprite again when it does not hold this bullet's sprite data.
	 */
	private static void holdSpriteOf(short[] b) {
		// Sprite data is compared by reference. An animation index of -1 leaves the current sprite
		// as it is.
		if (b[1] != -1 && (sprite == null || sprite.spriteData != ActorTypes.animations[b[1]]))
			sprite = new ActorState(ActorTypes.animations[b[1]],
					b[13],
					b[14]);
	}

	private void drawBullet(short[] b, Graphics g) {
		holdSpriteOf(b);
		// Converts world coordinates to screen coordinates through the camera offset.
		int nz = b[14] - Camera.cameraY;
		sprite.drawWithRemap(g,
				b[2],
				b[19],
				b[13] - Camera.cameraX,
				nz,
				b[21] == 1,
				null);
		b[20]++;
		short actionOffset = sprite.spriteData.actionOffsets[b[2]];
		// The frame table holds two shorts per frame. Bits 10 to 14 of the first short are the
		// frame's length in render calls; for example, 0x0C00 gives 3.
		short frameData = sprite.spriteData.frameTable[actionOffset + (b[19] << 1)];
		if (b[20] >= (frameData >> 10 & 31)) {
			b[20] = 0;
			// 到最后一帧的时候
			b[19]++;
			if (b[19] >= sprite.spriteData.actionFrameCounts[b[2]]) {
				// Follow-up animations (type -1) and type 7 end after one play. Other types hold
				// the last frame when b[27] is 0, or else loop.
				if (b[0] == -1 || b[0] == 7) {
					deactivate(b, false);
				} else {
					// 循环或者停在最后一帧
					if (b[27] == 0)
					{
						b[19]--;
					} else
						b[19] = 0;

				}
			}
		}

	}

	/**
	 * 停用子弹; subThrow为true且有后续动作时改为播放后续动作
	 * 
	 * @param b
	 * @param subThrow
	 */
	private static void deactivate(short[] b, boolean subThrow) {
		// With a follow-up action, the slot stays active as a harmless animation: type -1, attack
		// 0 and no terrain test. stepBullet and checkPlayerHit then skip it, and drawBullet ends
		// it after the last frame. Clearing b[6] makes this happen only once.
		if (subThrow) {
			if (b[6] >= 0)
			{
				b[2] = b[6];
				b[19] = 0;
				b[20] = 0;
				b[3] = 0;
				b[6] = -1;
				b[0] = -1;
				b[28] = 0;
			} else
				b[22] = 0;
		} else
			b[22] = 0;// 清零
	}

	/**
	 * 按子弹模板初始化一颗子弹
	 * 
	 * @param template
	 * @param bd
	 * @param x
	 * @param y
	 * @param mirrored
	 * @param btype
	 * @param bindex
	 */
	private void initBullet(short[] template, short[] bd, int x, int y,
			boolean mirrored, short btype, int bindex) {
		// Copies fields 0 to 13 of the template; the position field 13 is set again below.
		System.arraycopy(template, 0, bd, 0, 14);
		bd[3] *= 2;
		if (bd[3] == 200) {

		}
		bd[11] = template[11];

		// 根据11修正
		bd[28] = (short) ((bd[11] & 0x0020) >> 5);
		bd[27] = (short) ((bd[11] & 0x0010) >> 4);
		if (mirrored) {
			// Mirroring reflects the angle about the vertical (30 becomes 150) and negates the x
			// acceleration and x offset.
			bd[4] = (short) (180 - bd[4]);
			bd[7] = (short) -bd[7];
			bd[9] = (short) -bd[9];
		}
		bd[13] = (short) (bd[9] + x);
		bd[14] = (short) (bd[10] + y);
		if (bd[0] == 0 || bd[0] == 3 || bd[0] == 4 || bd[0] == 5 || bd[0] == 7
				|| bd[0] == 8 || bd[0] == 9)// 这些计算方式一样
		{
			short angle = bd[4];
			int[] acc = velocityFromAngle(bd[5], angle);
			bd[15] = (short) acc[0];
			bd[16] = (short) acc[1];
		} else if (bd[0] == 1 || bd[0] == 2)// 直接获得到玩家的角度
		{
			int playerX = GameMain.player.posX >> 8;
			int playerY = (GameMain.player.posY >> 8) - 17;
			int angle = angleBetween(bd[13], bd[14], playerX, playerY);
			int[] acc = velocityFromAngle(bd[5], angle);
			bd[15] = (short) acc[0];
			bd[16] = (short) acc[1];
		} else if (bd[0] == 6 && GameMain.state == 4)// 直奔敌人
		// 目标只能用序号，不能用实例
		{

			short angle = bd[4];
			bd[24] = -1;
			int[] acc = velocityFromAngle(bd[5], angle);
			bd[15] = (short) acc[0];
			bd[16] = (short) acc[1];
			if (bd[15] < 0)
				bd[21] = 1;
			else
				bd[21] = 0;
			// 当前角色能索引的范围
			bd[25] = bd[2];
			int dir, ci;
			for (ci = 0, dir = 0; ci < dirAngles.length; ci++) {
				if (Math.abs(angle - dirAngles[ci]) <= 23) {
					dir = ci / 3;
					break;
				}
			}
			bd[2] = (short) (dir + bd[25]);
			bd[26] = 0;
		}

		if (bd[0] == 4 || bd[0] == 5)
		// 初始值,折返时的Y速度上限
		{
			// Types 4 and 5 keep the spawn y velocity as their limit or sign reference. Type 6
			// keeps its target index of -1.
			bd[24] = bd[16];
		} else if (bd[0] != 6)
			bd[24] = 0;
		bd[19] = 0;
		bd[20] = 0;
		bd[21] = (short) (mirrored ? 1 : 0);
		bd[22] = 1;
		bd[23] = btype;
		short faceID = bd[1];
		SpriteData myCSprite = ActorTypes.animations[faceID];
		holdSpriteOf(bd);
		sprite.setActionId(bd[2]);
		Assert.check(myCSprite != null, "子弹动画空");
		short[] bbox = sprite.loadBoxRow((byte) 1, bd[2], bd[19]);
		// 碰撞框坐标- 修正值
		bd[18] = bbox[0];
		bd[17] = bbox[1];
		// 只在屏幕生成才有效
		if (!isInView(bd))
			deactivate(bd, false);
		// Tests a hit in the spawn frame, so a bullet spawned inside a target hits before it
		// moves.
		if (btype != 2)
			checkPlayerHit(bd);
	}

	public static final int[] velocityFromAngle(int speed, int angle) {
		// The angle is folded into a first-quadrant reference angle, and the signs are set
		// afterwards. x is negative between 90 and 270, and y is negative between 0 and 180
		// because y points down. For example, speed 10 at 30 degrees gives 908093*10>>20 = 8 and
		// 524287*10>>20 = 4, so the result is (8, -4); the shift truncates.
		if (angle < 0)
			angle += 360;// 转为正角度
		int myCos = 0, mySin = 0;
		if (angle == 180 || angle == 0) {
			myCos = cos(0);
			mySin = sin(0);
		} else if (angle == 90 || angle == 270) {
			myCos = cos(90);
			mySin = sin(90);
		} else if (angle > 0 && angle < 90) {
			myCos = cos(angle);
			mySin = sin(angle);

		} else if (angle > 90 && angle < 180) {
			myCos = cos(180 - angle);
			mySin = sin(180 - angle);

		} else if (angle > 180 && angle < 270) {
			myCos = cos(angle - 180);
			mySin = sin(angle - 180);
		}
		// 270~360
		else {
			myCos = cos(360 - angle);
			mySin = sin(360 - angle);
		}
		int sx, sy;
		sx = ((myCos * speed) >> 20);
		sy = ((mySin * speed) >> 20);
		return new int[] { (angle > 90 && angle < 270) ? -sx : sx,
				(angle > 0 && angle < 180) ? -sy : sy };
	}

	private static final int tanToAngle(int myTan) {
		int angle = 90;
		// Scans from the top down and returns the lower degree of the first bracket holding the
		// value. For example, 524288 falls between tanTable[26] and tanTable[27], giving 26.
		for (int i = tanTable.length - 2; i >= 0; i--) {
			if (tanTable[i] <= myTan && myTan <= tanTable[i + 1]) {
				angle = i;
				break;
			}
		}
		return angle;
	}

	/**
	 * 清空全部子弹
	 */
	public static final void clearAll() {
		for (int i = 0; i < bullets.length; i++) {
			// Only the active flag is cleared; initBullet overwrites the rest of the row on reuse.
			bullets[i][22] = 0;
		}
		// The shared sprite belongs to the map's animations, which are released with it.
		sprite = null;
	}

	/**
	 * 是否在当前屏，只判断全屏
	 * 
	 * @param bd
	 */
	private static final boolean isInView(short[] bd) {
		boolean tempIn = false;
		// 无碰撞框时只判断坐标点
		if (bd[18] == 0 && bd[17] == 0)
			tempIn = (bd[13]) >= Camera.viewRect[0]
					&& (bd[13]) <= Camera.viewRect[2]
					&& (bd[14]) >= Camera.viewRect[1]
					&& (bd[14]) <= Camera.viewRect[3];
		else {
			computeBox(bd, otherBox);
			tempIn = MathUtil.intersects(Camera.viewRect,
					otherBox);
		}
		return tempIn;
	}

	/**
	 * 检测子弹击中并修改角色状态
	 * 
	 * @param b
	 */
	private static void checkPlayerHit(short[] b) {
		// Only active, non-follow-up bullets deal damage, and only while GameMain.state is 4.
		if (b[22] == 0 || GameMain.state != 4 || b[0] == -1)
			return;

		// 区分子弹归属: 1 击中敌人, 0 击中玩家
		if (b[23] == 1 && b[3] != 0) {
			int ai = GameMain.activeHead;
			// Walks the active actor list through nextLinks. The first actor whose box overlaps
			// takes the hit, and the walk returns, so one call damages at most one actor.
			while (ai != -1) {
				Actor actor = GameMain.actors[ai];
				// 避开X
				short kind = ActorTypes.classIds[actor.classId];
				// Kinds 52 and 201 are passed over while not targetable.
				if (kind == 52 || kind == 201) {
					if (!actor.targetable) {
						ai = GameMain.nextLinks[ai];
						continue;
					}
				}
				// 避开X_END

				if ((ActorTypes.flags[actor.classId] & 1) != 0
						&& actor.stats[1] > 0
						&& actor.stunTime == 0)// 正常状态
				{
					computeBox(b, tmpBox);
					actor.getWorldBox(1, otherBox);
					if (MathUtil.intersects(tmpBox, otherBox)) {
						if (ActorTypes.classIds[actor.classId] == 201
								&& b[23] == 1) {
							lastHitBox = new short[4];
							System.arraycopy(tmpBox,
									0,
									lastHitBox,
									0,
									4);
							if (((Enemy) actor).shake == 0)
								((Enemy) actor).shake = 4;
						}
						// The attack value is read before b[3] changes, so the actor takes the
						// full value.
						short attackValue = b[3];
						if (actor.stunTime > 0)
							b[3] = 0;
						else
							b[3] -= actor.stats[1];

						actor.takeHit(attackValue);

						// Class-201 actors and hurt-locked actors keep their current action.
						if (ActorTypes.classIds[actor.classId] != 201
								&& !actor.hurtLocked)
							actor.setAction(0);

						// Once an enemy has been hit, the bullet always turns into its follow-up
						// or ends.
						b[3] = 0;
						if (b[3] <= 0) {
							// 档住了,就不飞了
							if (actor.stats[1] <= 0) {
								deactivate(b, true);
								return;
							} else
								deactivate(b, true);

						}
						return;
					}
				}
				ai = GameMain.nextLinks[ai];
			}

		} else if (b[23] == 0 && b[3] != 0) {
			computeBox(b, tmpBox);
			GameMain.player.getWorldBox(1, otherBox);
			if (MathUtil.intersects(tmpBox, otherBox)) {
				GameMain.player.takeHit(b[3]);
				// Type 8 stays active after hitting the player, so it can hit again on later
				// frames.
				if (b[0] != 8)
					deactivate(b, true);
			}
		}
	}

	public void renderEffects(Graphics g) {
		g.setClip(0, 0, Screen.width, Screen.height);
		for (int t = 0; t < effects.length; t++) {
			// Slot 10 is the active flag, slot 2 the pause countdown, slot 0 the animation, and
			// slots 5 and 6 the position.
			if (effects[t][10] == 0)
				continue;
			if (effects[t][2] > 0) {
				effects[t][2]--;
				continue;
			}
			// 播放
			short faceID = effects[t][0];

			// The sprite is built from this effect's animation only when none exists; otherwise
			// the current shared sprite is drawn at the effect's position.
			if (sprite == null && faceID != -1) {
				sprite = new ActorState(ActorTypes.animations[faceID],
						effects[t][5],
						effects[t][6]);
			}
			sprite.setFocus(effects[t][5], effects[t][6]);
			sprite.draw(g, null);
			// The shared sprite advances once for each effect drawn in this pass.
			updateSprite();

			// 播放结束后停用
			if (sprite.hasFlag(4))
				effects[t][10] = 0;
		}
	}

}

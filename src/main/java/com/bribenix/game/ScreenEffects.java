/*
 * Holds all screen-level effect state in static fields and draws it over the game each frame: six
 * animated window slots, letterbox transitions, a translucent fade, a tile-wipe slide, rain and
 * snow particles, queued line segments, a HUD bar and a camera shake. Starters such as
 * setTransition, startFade, setSlideDirection and openWindow only store parameters and switch on a
 * stateFlags entry or a slot state. drawOverlay, drawEffects and drawAllWindows run per frame.
 * Each draw method advances its own counters and, when its animation ends, clears its flag or
 * moves its slot to a follow-on state, so effect speed is tied to the frame rate.
 */
package com.bribenix.game;

import java.util.Random;

import a.a.a.Graphics;

public class ScreenEffects {
    public static boolean showHud = false;
    /**
     * Read only by drawHud: hudWidth is the outline's inner width, hudFillWidth the length of the
     * red fill and hudHeight the outline height.
     */
    public static int hudHeight;
    public static int hudFillWidth;
    public static int hudWidth;

    /**
     * Counted down by isBlinkOn, where an odd remaining value means the blink is on.
     */
    public static int blinkTimer;
    /**
     * Shared by rain and snow; rain uses it as the common drift of -1 or 1 pixel per frame while a
     * gust lasts.
     */
    private static int gustDirection = 0;
    private static int gustTimer = 0;     //风向持续的时间
    private static byte slideDirection;
    private static int clipX;
    private static int clipY;
    private static int clipWidth;
    private static int clipHeight;
    private static int tileSize;
    private static int tileCount;
    private static boolean slideHorizontal;
    private static int fadeAlpha;
    private static int fadeColor;
    /**
     * One counter for all six slots: any slot that is animating resets it to 0, and a slot in
     * state 1 raises windowsDirty once it passes 3.
     */
    private static int stableFrames = 0; // 记录当前窗口停留时间
    /**
     * Letterbox progress from 0 to 18, stepped once per drawTransition call; at 18 the bars are
     * fully in.
     */
    public static int transitionStep;
    public static int transitionMode;
    /**
     * Starting heights of the top and bottom letterbox bars, which modes 0, 1 and 2 interpolate
     * from.
     */
    public static int topOffset;
    public static int bottomOffset;
    /**
     * Amplitude in pixels of the camera shake that updateScroll applies while scrollFrames is
     * above 0.
     */
    public static int scrollSpeed;
    public static int scrollFrames;
    public static byte fadeDirection;
    public static int fadeBand;
    public static int fadeStep;
    /**
     * Clip rectangle for the fade overlay; setBackgroundRect keeps quadX and quadY matching it.
     */
    public static int bgX;
    public static int bgY;
    public static int bgWidth = Screen.width;
    public static int bgHeight = Screen.height;

    /**
     * Number of five-int records (colour, x1, y1, x2, y2) in queuedEvents; queueEvent caps it at
     * 10.
     */
    public static int queuedCount;
    public static int[] queuedEvents = new int[50]; //5的倍数数组
    public static boolean paused;
    public static int effectTimer;
    public static int[] effectFlags;
    /**
     * Set by turn scripts through setMode; Actor.getTurnSpeed reads 0, 1 and 2, and -1 means none.
     */
    public static int difficulty = -1;
    public static int mainWindow = -1;
    public static int subWindow = -1;
    public static int windowColor;
    public static int effectTick;
    public static int effectPhase;

    /**
     * The particle arrays below are sized from raincnt when the class loads, so later changes to
     * raincnt do not resize them, and snowcnt must stay at or below their length because snow
     * reuses them.
     */
    public static int raincnt = 120;
    private static int rainX[] = new int[raincnt];
    private static int rainY[] = new int[raincnt];
    private static int rainSpeed[] = new int[raincnt];
    private static int windect[] = new int[raincnt];
    private static byte flen[] = new byte[raincnt];
    /**
     * Until set, the next rain call only seeds positions and draws nothing; the first frame is
     * spent on setup.
     */
    private static boolean rainInit = false;
    private static boolean snowInit = false;
    /**
     * When false, rain and snow particles stop moving and gusts stop changing, but the particles
     * are still drawn.
     */
    public static boolean israin = true;
    public static int rainStep = 1;
    public static int spriteIndex = 0;
    public static int snowSpeedStep = 10;
    public static int snowSpread = 3;
    public static int windTime = 20; // 风向持续的时间
    public static int snowcnt = 30;
    /**
     * -1 while idle; drawSlide raises it before each frame, so a new slide starts drawing at frame
     * 0.
     */
    private static int slideFrame = -1;
    /**
     * Corners of the fade polygon in order top-left, top-right, bottom-right, bottom-left.
     */
    private static int[] quadX = {0, Screen.width, Screen.width, 0};
    private static int[] quadY = {0, 0, Screen.height, Screen.height};
    /**
     * Effect switches set through setStateFlag: index 2 drives the slide, 8 the letterbox and 10
     * the fade.
     */
    private static int[] stateFlags = new int[19];
    public static int gradientFrom = 1064807167;
    public static int gradientMid = 1064763647;
    public static int gradientTo = 1064807167;
    public static int noWindow = -1;
    public static int repeatCount = 1;
    public static int defaultMode = 2;
    public static int altMode = 2;
    public static int lastWindowId = -1;
    public static int focusSlot = -1;
    public static int holdSlot = -1;
    public static int lockSlot = -1;
    public static int restoreSlot = -1;
    public static boolean windowsDirty = false;
    /**
     * Per slot: [0] state (0 free), [1]..[4] x, y, width, height, [5] the value passed as p4, [6]
     * and [7] horizontal and vertical inset counters, [8] p5 or the state-4 direction, [9] the
     * opening state saved when opening ends.
     */
    public static int[][] windowTable = new int[6][10];

    /**
     * Takes the first free slot (state 0) and returns its index, or -1 when all six are in use.
     * The caller must keep the index for drawWindow, restoreWindow and closeWindow.
     */
    public static int openWindow(int x, int y, int w, int h, int state, int p4, int p5) {
        int r = -1;
        for (int i = 0; i < 6; i++) {
            if (windowTable[i][0] == 0) {
                windowTable[i][0]= state;
                windowTable[i][1] = x;
                windowTable[i][2] = y;
                windowTable[i][3] = w;
                windowTable[i][4] = h;
                windowTable[i][5] = p4;

                // The insets start at their maximum, so the window begins small and grows. States
                // 2, 5 and 6 count the inset in steps of 6 or 4 pixels; state 4 counts in single
                // pixels up to a quarter of the size. For state 2 with w = 120 the count is 60 / 6
                // - 1 = 9, so the first frame is inset 54 px per side.
                if (windowTable[i][0] == 4) {
                    windowTable[i][6] = (w / 4) - 1; // 初始距离中心目标点横向扩散的距离
                    windowTable[i][7] = (h / 4) - 1; // 初始距离中心目标点纵向扩散的距离
                } else if (windowTable[i][0] == 2) {
                    windowTable[i][6] = (w / 2) / 6 - 1; // 初始距离中心目标点横向扩散的距离
                    windowTable[i][7] = (h / 2) / 6 - 1; // 初始距离中心目标点纵向扩散的距离
                } else if (windowTable[i][0] == 6) {
                    windowTable[i][7] = (h / 2) / 4 - 1;// 上下刷新
                } else if (windowTable[i][0] == 5) {
                    windowTable[i][6] = (w / 2) / 4 - 1;  //左右刷新
                }
                windowTable[i][8] = p5; // 窗口切换为新窗口的过度效果
                r = i;
                break; // 跳出
            }
        }
        return r;
    }

    /**
     * Shakes the camera by alternating +scrollSpeed and -scrollSpeed on both axes. With
     * scrollFrames 4 the steps are +s, -s, +s, -s, so the camera ends where it started; with 3 it
     * ends offset by -s.
     */
    public static void updateScroll() {
        if (scrollFrames > 0) {
            if ((scrollFrames & 1) == 0) {
                Camera.cameraX += scrollSpeed;
                Camera.cameraY += scrollSpeed;
            } else {
                Camera.cameraX -= scrollSpeed;
                Camera.cameraY -= scrollSpeed;
            }
            scrollFrames--;
        }
    }

    /**
     * Switching flag 2 on makes drawOverlay run drawSlide each frame; direction 0 makes the bars
     * shrink from tileSize instead of grow from 0.
     */
    public static void setSlideDirection(byte direction) {
        slideDirection = direction;
        setStateFlag(1, 2);
    }


    /**
     * direction == 1 fades alpha up from 0; any other value fades down from 255. duration must not be
     * 0.
     */
    public static void startFade(byte direction, int band, int duration) {
        if (direction == 1) {
            fadeAlpha = 0;
        } else {
            fadeAlpha = 255;
        }
        fadeDirection = direction;
        fadeBand = band;
        // 17850 = 255 * 70. For duration=700 this gives 25 per frame, about 10 frames for the full
        // range.
        fadeStep = 17850 / duration;
        // Flag 10 makes drawOverlay call drawFadeOverlay every frame. Only a downward fade clears
        // it on reaching alpha 0; an upward fade stays at 255 with the flag still on.
        setStateFlag(1, 10);
    }

    /**
     * Modes 1 and 5 count down from 18, modes 2 and 4 count up from 0, mode 0 holds the bars at 64
     * and 32, and mode 3 removes the bars and switches flag 8 off. Modes 2 and 1 reuse whatever
     * topOffset and bottomOffset were left from the previous mode.
     */
    public static void setTransition(int mode) {
        if (mode == 1) {
            transitionMode = 1;
            transitionStep = 18;
            setStateFlag(1, 8);
        } else if (mode == 2) {
            transitionMode = 2;
            transitionStep = 0;
            setStateFlag(1, 8);
        } else if (mode == 4) {
            topOffset = 0;
            bottomOffset = 0;
            transitionMode = 4;
            transitionStep = 0;
            setStateFlag(1, 8);
        } else if (mode == 5) {
            topOffset = 64;
            bottomOffset = 32;
            transitionMode = 5;
            transitionStep = 18;
            setStateFlag(1, 8);
        } else if (mode == 0) {
            transitionStep = 0;
            topOffset = 64;
            bottomOffset = 32;
            transitionMode = 0;
            setStateFlag(1, 8);
        } else if (mode == 3) {
            transitionMode = 3;
            topOffset = 0;
            bottomOffset = 0;
            transitionStep = 0;
            setStateFlag(0, 8);
        } else if (mode == 6) {
            // Mode 6 leaves flag 8 and transitionStep as they were; isFullScreenEffect reports
            // this mode.
            MathUtil.fillBackground(GameMain.graphics, 0, 0, Screen.height);
            transitionMode = 6;
        }
    }

    /**
     * A zero argument keeps the previous value. duration is divided by 70, the same per-frame time
     * used in startFade, so 700 gives 10 frames of shake.
     */
    public static void setScroll(int speed, int duration) {
        if (speed != 0) {
            scrollSpeed = speed;
        }
        if (duration != 0) {
            scrollFrames = duration / 70;
        }
    }

    public static void setBackgroundRect(int x, int y, int width, int height) {
        bgX = x;
        bgY = y;
        bgWidth = width;
        bgHeight = height;
        quadX = new int[]{
                x,
                x + width,
                x + width,
                x};
        quadY = new int[]{
                y,
                y,
                y + height,
                y + height};
    }

    /**
     * Coordinates are in world space; drawQueuedEvents subtracts the camera position. Calls beyond
     * 10 queued records are dropped silently.
     */
    public static void queueEvent(int color, int x1, int y1, int x2, int y2) {
        if (queuedCount < 10) {
            queuedEvents[queuedCount * 5] = color;
            queuedEvents[queuedCount * 5 + 1] = x1;
            queuedEvents[queuedCount * 5 + 2] = y1;
            queuedEvents[queuedCount * 5 + 3] = x2;
            queuedEvents[queuedCount * 5 + 4] = y2;
            queuedCount++;
        }
    }

    /**
     * 滑动动画
     *
     * @param x 区域的x坐标
     * @param y 区域的y坐标
     * @param width 区域的宽度
     * @param height 区域的高度
     * @param spacing 相邻块之间的距离
     * @param horizontal true: 横向动画   false: 纵向动画
     */
    public static void startSlide(int x, int y, int width, int height, int spacing, boolean horizontal) {
        clipX = x;
        clipY = y;
        clipWidth = width;
        clipHeight = height;
        tileSize = spacing;
        if (horizontal) {
            // spacing must not be 0. With width 100 and spacing 10 this gives 11 bars, one more
            // than fit exactly, so the last partial bar is covered.
            tileCount = clipWidth / tileSize + 1;
        } else {
            tileCount = clipHeight / tileSize + 1;
        }
        slideHorizontal = horizontal;
    }

    //绘制展示效果
    public static void drawTransition(Graphics g) {
        int topY;
        int _bottomOffset;
        int _showOffset = 0;

        // 依然在过渡
        if (transitionMode == 1) {
            // Each counting mode steps once per call and chains on reaching its end: modes 1 and 5
            // go to 3 (bars off), 2 goes to 6 (screen covered) and 4 goes to 0 (bars held).
            transitionStep = transitionStep - 1;
            if (transitionStep < 0) {
                transitionStep = 0;
                setTransition(3);
            }
        } else if (transitionMode == 2) {
            transitionStep = transitionStep + 1;
            if (transitionStep > 18) {
                transitionStep = 18;
                setTransition(6);
            }
        } else if (transitionMode == 4) {
            transitionStep = transitionStep + 1;
            if (transitionStep > 18) {
                transitionStep = 18;
                setTransition(0);
            }
        } else if (transitionMode == 5) {
            transitionStep = transitionStep - 1;
            if (transitionStep < 0) {
                transitionStep = 0;
                setTransition(3);
            }
        } else if (transitionMode == 0) {
            transitionStep = 0;
        }
        // Modes 0, 1 and 2 interpolate from the stored offsets to 161 px. With topOffset 64 and
        // step 9 the top bar is 64 + 97 * 9 / 18 = 112, and the bottom one is 32 + 129 * 9 / 18 =
        // 96.
        if ((transitionMode == 2) || (transitionMode == 1) || (transitionMode == 0)) {
            int _step = transitionStep;
            if (transitionStep > 18) {
                _step = 18;
            }
            topY = topOffset + (160 - topOffset + 1) * _step / 18;
            _bottomOffset = bottomOffset + (160 - bottomOffset + 1) * _step / 18;
            _showOffset = _step;
        } else {
            // Modes 4 and 5 grow from nothing to 64 px on top and 32 px at the bottom; at step 9
            // the bars are 32 and 16.
            if ((transitionMode == 4) || (transitionMode == 5)) {
                _showOffset = transitionStep;
                topY = _showOffset * 64 / 18;
                _bottomOffset = _showOffset * 32 / 18;
            }else{
                topY = 0;
                _bottomOffset = 0;
            }
        }
        g.setClip(0, 0, Screen.width, Screen.height);
        g.setColor(0);
        g.fillRect(0, 0, Screen.width, topY);//上黑幕
        g.fillRect(0, Screen.height - _bottomOffset, Screen.width, _bottomOffset);//下黑幕
        // The two-tone edge lines are drawn only while the bars are moving and are left out once
        // the step reaches 18.
        if (_showOffset != 18) {
            g.setColor(0x414141);
            g.drawLine(0, topY, Screen.width, topY);
            g.drawLine(0, Screen.height - _bottomOffset - 1, Screen.width, Screen.height - _bottomOffset - 1);
            g.setColor(0x6a6a6a);
            g.drawLine(0, topY + 1, Screen.width, topY + 1);
            g.drawLine(0, Screen.height - _bottomOffset - 2, Screen.width, Screen.height - _bottomOffset - 2);
        }
    }

    /**
     * 绘制窗口
     *
     * @param graphics 绘图画布
     * @param windowId 窗口id
     */
    public static void drawWindow(Graphics graphics, int windowId) {
        // Only negative ids are rejected; callers must pass an index returned by openWindow.
        if (windowId < 0) {
            Assert.check(false, "windowID \u4e0d\u6b63\u786e");
            return;
        }

        switch (windowTable[windowId][0]) {
            case 1:   //刚打开窗口，显示数据
                drawWindowFrame(graphics,
                        windowTable[windowId][1],
                        windowTable[windowId][2],
                        windowTable[windowId][3],
                        windowTable[windowId][4],
                        windowTable[windowId][5],
                        0);
                // A window that has stayed open for more than 3 frames sets windowsDirty; this is
                // the only place that sets it.
                stableFrames++;
                if (stableFrames > 3) {
                    windowsDirty = true;
                }

                break;
            case 2:   //双交方式打开窗口
            case 5:   //左右刷新
            case 6:   //上下刷新
                stableFrames = 0;
                windowsDirty = false;

                // The animation steps repeatCount times per call but draws only after the last
                // step. repeatCount starts at 1 and becomes 3 for good once any state-4 window is
                // drawn, which speeds up every later window animation.
                for (int i = 0; i < repeatCount; i++) {
                    int _offsetX;
                    int _offsetY;
                    if( windowTable[windowId][0] == 2){
                        // Example, state 2 with width 120 and height 60: the insets start at 9 and
                        // 4. The vertical one reaches 0 after 4 steps and the horizontal one after
                        // 9, and only then does the slot become state 1.
                        _offsetX = windowTable[windowId][6] * 6;
                        _offsetY = windowTable[windowId][7] * 6;
                    } else {
                        _offsetX = windowTable[windowId][6] * 4;
                        _offsetY = windowTable[windowId][7] * 4;
                    }
                    if (i == repeatCount - 1) {
                        drawWindowFrame(graphics,
                                windowTable[windowId][1] + _offsetX,
                                windowTable[windowId][2] + _offsetY,
                                windowTable[windowId][3] - _offsetX * 2,
                                windowTable[windowId][4] - _offsetY * 2, windowTable[windowId][5], 0);
                    }

                    if(windowTable[windowId][0] == 2){
                        if (windowTable[windowId][6] > 0) {
                            windowTable[windowId][6]--;
                        }

                        if (windowTable[windowId][7] > 0) {
                            windowTable[windowId][7]--;
                        }
                    } else if(windowTable[windowId][0] == 5){
                        if (windowTable[windowId][6] > 0) {
                            windowTable[windowId][6]--;
                        }
                    } else if(windowTable[windowId][0] == 6){       //上下刷新
                        if (windowTable[windowId][7] > 0) {
                            windowTable[windowId][7]--;
                        }
                    }

                    // Saving the opening state in [9] lets restoreWindow choose the matching
                    // closing animation.
                    if (windowTable[windowId][6] == 0 && windowTable[windowId][7] == 0) {
                        windowTable[windowId][9] = windowTable[windowId][0];    //保存当前状态
                        windowTable[windowId][0] = 1; // 直接跳转到打开完毕状态
                    }
                }
                break;
            case 3:   //双交方式关闭窗口
            case 7:   //左右关闭
            case 8:   //上下关闭
                stableFrames = 0;
                windowsDirty = false;

                for (int i = 0; i < repeatCount; i++) {
                    int _max_offset_x;
                    int _max_offset_y;
                    int _offsetX;
                    int _offsetY;
                    // Closing mirrors opening: the insets grow back toward the same maxima
                    // openWindow computed, and the slot is freed (state 0) on reaching them.
                    // States 7 and 8 move one axis only, so the other stays at full size.
                    if( windowTable[windowId][0] == 3) {
                        _offsetX = windowTable[windowId][6] * 6;
                        _offsetY = windowTable[windowId][7] * 6;
                        _max_offset_x = (windowTable[windowId][3]/2)/6 - 1;
                        _max_offset_y = (windowTable[windowId][4]/2)/6 - 1;
                    } else {
                        _offsetX = windowTable[windowId][6] * 4;
                        _offsetY = windowTable[windowId][7] * 4;
                        _max_offset_x = (windowTable[windowId][3]/2)/4 - 1;
                        _max_offset_y = (windowTable[windowId][4]/2)/4 - 1;
                    }
                    if (i == repeatCount - 1) {
                        drawWindowFrame(graphics, windowTable[windowId][1] + _offsetX, windowTable[windowId][2] + _offsetY,
                                windowTable[windowId][3] - _offsetX * 2,
                                windowTable[windowId][4] - _offsetY * 2,
                                windowTable[windowId][5], 0);
                    }
                    if( windowTable[windowId][0] == 3) {
                        if (windowTable[windowId][6] < _max_offset_x) {
                            windowTable[windowId][6]++;
                        }
                        if (windowTable[windowId][7] < _max_offset_y) {
                            windowTable[windowId][7]++;
                        }
                    } else if( windowTable[windowId][0] == 7){ //左右关闭
                        if (windowTable[windowId][6] < _max_offset_x) {
                            windowTable[windowId][6]++;
                        }
                    } else if( windowTable[windowId][0] == 8){ //上下关闭
                        if (windowTable[windowId][7] < _max_offset_y) {
                            windowTable[windowId][7]++;
                        }
                    }

                    if( windowTable[windowId][0] == 3) {
                        if (windowTable[windowId][6] == _max_offset_x && windowTable[windowId][7] == _max_offset_y) {
                            windowTable[windowId][0] = 0;
                        }
                    } else if(windowTable[windowId][0] == 7) { //左右关闭
                        if (windowTable[windowId][6] == _max_offset_x) {
                            windowTable[windowId][0] = 0;
                        }
                    } else if(windowTable[windowId][0] == 8) { //上下关闭
                        if (windowTable[windowId][7] == _max_offset_y) {
                            windowTable[windowId][0] = 0;
                        }
                    }
                }
                break;
            case 4:   //由窗口上下同时向中间扩散显示
                stableFrames = 0;
                repeatCount = 3; // 重复3次
                // State 4 never leaves this case on its own. Direction 0 grows the insets to a
                // quarter of the size minus 1 and then flips [8] to 1; direction 1 shrinks them to
                // 0 and flips back. Passing state 4 on to drawWindowFrame draws the frame without
                // its fill.
                if (windowTable[windowId][8] == 0) {
                    for (int i = 0; i < repeatCount; i++) {
                        int _offsetX = windowTable[windowId][6];
                        int _offsetY = windowTable[windowId][7];

                        if (i == repeatCount - 1) {
                            drawWindowFrame(graphics, windowTable[windowId][1] + _offsetX, windowTable[windowId][2] + _offsetY,
                                    windowTable[windowId][3] - _offsetX * 2,
                                    windowTable[windowId][4] - _offsetY * 2, windowTable[windowId][5], windowTable[windowId][0]);
                        }

                        if (windowTable[windowId][6] < (windowTable[windowId][3]) / 4 - 1) {
                            windowTable[windowId][6]++;
                        }

                        if (windowTable[windowId][7] < (windowTable[windowId][4]) / 4 - 1) {
                            windowTable[windowId][7]++;
                        }
                        if (windowTable[windowId][6] == (windowTable[windowId][3]) / 4 - 1 &&
                                windowTable[windowId][7] == (windowTable[windowId][4]) / 4 - 1) {
                            windowTable[windowId][8] = 1;
                        }
                    }
                }else{
                    for (int i = 0; i < repeatCount; i++) {
                        int _offsetX = windowTable[windowId][6];
                        int _offsetY = windowTable[windowId][7];

                        if (i == repeatCount - 1) {
                            drawWindowFrame(graphics, windowTable[windowId][1] + _offsetX, windowTable[windowId][2] + _offsetY,
                                    windowTable[windowId][3] - _offsetX * 2,
                                    windowTable[windowId][4] - _offsetY * 2, windowTable[windowId][5], windowTable[windowId][0]);
                        }
                        if (windowTable[windowId][6] > 0) {
                            windowTable[windowId][6]--;
                        }

                        if (windowTable[windowId][7] > 0) {
                            windowTable[windowId][7]--;
                        }
                        if (windowTable[windowId][6] == 0 && windowTable[windowId][7] == 0) {
                            windowTable[windowId][8] = 0;
                        }
                    }
                }
                break;
            case 0:
                break;
        }
    }

    /**
     * 渐变效果
     */
    public static void drawFadeOverlay(Graphics g, int x, int y, int width, int height) {
        if (fadeDirection == 1) {
            fadeAlpha += fadeStep;
            if (fadeAlpha >= 255) {
                fadeAlpha = 255;
            }
        } else {
            fadeAlpha -= fadeStep;
            if (fadeAlpha <= 0) {
                fadeAlpha = 0;
                // Once fully transparent, the fade also resets its rectangle to the whole screen
                // and switches itself off, so the next fade covers the full screen unless
                // setBackgroundRect is called again.
                setBackgroundRect(0, 0, Screen.width, Screen.height);
                setStateFlag(0, 10);
            }
        }
        // fadeAlpha is kept within 0..255, so shifting it into the top byte gives a valid alpha
        // over the 24-bit colour.
        int _color = (fadeAlpha << 24) | fadeColor;
        g.setClip(x, y, width, height);
        GameMain.wrappedGraphics.fillPolygon(quadX, 0, quadY, 0, 4, _color);
    }


    /**
     * 窗口中的框框色彩
     *
     * @param graphics  绘制对象
     * @param x         左上角x坐标
     * @param y         左上角y坐标
     * @param width     宽度
     * @param height    高度
     * @param behindbg
     * @param state     为4时不填充底色
     */
    public static void drawWindowFrame(Graphics graphics, int x, int y, int width, int height, int behindbg, int state) {
        // State 4 windows are drawn outline-only.
        if (state != 4) {
            MathUtil.fillAlpha(graphics, x, y, width, height, 0x601A8C72);
        }


        // Each image group is skipped when its first image is missing, so a frame can be drawn
        // with only some of its parts.
        if(GameMain.leftEdgeImages[1] != null) {
            // The tile count is truncated, so a remainder is left bare: a height of 100 with
            // 32-pixel tiles draws 3 tiles covering 96 px.
            int _count = height / GameMain.leftEdgeImages[1].getHeight();//重复纵向裁剪次数
            int _w_offset = GameMain.leftEdgeImages[1].getWidth() >> 1;
            int _h = GameMain.leftEdgeImages[1].getHeight();

            for (int i = 0; i < _count; i++) {
                // Image 0 goes on the left edge and image 1 on the right. Each is centred on the
                // border line and pulled 2 px inward.
                graphics.drawImage(GameMain.leftEdgeImages[1], x + width - _w_offset - 2, _h / 2 + y + i * _h, 0x14);
                graphics.drawImage(GameMain.leftEdgeImages[0], (x - _w_offset + 2), _h / 2 + y + i * _h, 0x14);
            }
        }

        if(GameMain.topEdgeImages[0] != null) {
            int _count = width / GameMain.topEdgeImages[0].getWidth();
            int _h_offset = GameMain.topEdgeImages[0].getHeight() >> 1;
            int _w = GameMain.topEdgeImages[0].getWidth();

            for (int i = 0; i < _count; i++) {
                graphics.drawImage(GameMain.topEdgeImages[0], _w / 2 + x + i * _w, y - _h_offset + 2, 0x14);
                graphics.drawImage(GameMain.topEdgeImages[1], _w / 2 + x + i * _w, y + height - _h_offset - 2, 0x14);
            }
        }

        // The corners are drawn last so that they cover the ends of the edge tiles, using the same
        // half-size offset and 2-pixel pull-in.
        if(GameMain.borderImages[0] != null) {
            //四个角的border
            int _w_offset = GameMain.borderImages[0].getWidth() >> 1;
            int _h_offset = GameMain.borderImages[0].getHeight() >> 1;
            //画边框
            graphics.drawImage(GameMain.borderImages[0], (x - _w_offset + 2), (y - _h_offset + 2), 0x14);
            graphics.drawImage(GameMain.borderImages[1], (x - _w_offset + 2), (y + height - _h_offset - 2), 0x14);
            graphics.drawImage(GameMain.borderImages[2], (x + width - _w_offset - 2), (y - _h_offset + 2), 0x14);
            graphics.drawImage(GameMain.borderImages[3], (x + width - _w_offset - 2), (y + height - _h_offset - 2), 0x14);
        }
    }

    public static void setPaused(boolean b) {
        if (paused != b) {
            paused = b;
        }
    }

    /**
     * Frees the slot at once, with no closing animation; restoreWindow gives the animated close.
     */
    public static void closeWindow(int windowID) {
        if (windowTable == null || windowID < 0) {
            return;
        }
        windowTable[windowID][0] = 0;
    }

    public static void setStateFlag(int data, int index) {
        // Indexes outside 0..18 are ignored.
        if (index >= 0 && index < 19) {
            stateFlags[index] = data;
        }
    }

    /**
     * 绘制队列中的线段
     * @param g
     */
    public static void drawQueuedEvents(Graphics g) {
        // Empties the whole queue on each call, drawing the newest record first.
        while (queuedCount > 0) {
            queuedCount--;
            g.setClip(0, 0, Screen.width, Screen.height);
            g.setColor(queuedEvents[queuedCount * 5]);
            g.drawLine(queuedEvents[queuedCount * 5 + 1] - Camera.cameraX, queuedEvents[queuedCount * 5 + 2] - Camera.cameraY, queuedEvents[queuedCount * 5 + 3] - Camera.cameraX, queuedEvents[queuedCount * 5 + 4] - Camera.cameraY);
        }
    }


    /**
     * 画雨
     * @param g
     * @param startX 画面起始X坐标(屏幕偏移)
     * @param startY 画面起始Y坐标
     * @param wide 画面宽度
     * @param high 画面高度
     */
    private static void drawRainEffect(Graphics g, int startX, int startY, int wide, int high) {
        // A new Random on each call. nextInt() % n can be negative, so the values below range from
        // -(n-1) to n-1.
        Random _random = new Random();

        if (!rainInit) {
            for (int i = 0; i < raincnt; i++) {
                // The seed positions can fall up to a full width or height before the origin; the
                // wrap on later frames brings them into range, since -120 on a 240-wide area
                // becomes (-120 + 240) % 240 = 120.
                rainX[i] = _random.nextInt() % 100 * wide / 100 + startX;
                rainY[i] = _random.nextInt() % 100 * high / 100 + startY;
                windect[i] = _random.nextInt() % 2;
                flen[i] = (byte) (_random.nextInt() % 2);
            }

            rainInit = true;
        } else {
            g.setColor(255, 255, 255);
            if (israin) {
                if (gustTimer > 1) {
                    gustTimer--;
                } else {
                    // The gust lasts windTime minus 7 to plus 7 frames. The loop rejects 0, so the
                    // direction is always -1 or 1.
                    gustTimer = windTime + _random.nextInt() % 8;
                    gustDirection = _random.nextInt() % 2;
                    while (gustDirection == 0) {
                        gustDirection = _random.nextInt() % 2;
                    }
                }
            }
            for (int i = 0; i < raincnt; i++) {
                if (israin) {
                    rainX[i] += windect[i];
                    rainY[i]++;

                    // Adding the width before % keeps the result non-negative for drops that moved
                    // at most one width out: x = startX - 1 with width 240 wraps to startX + 239.
                    rainX[i] = ((rainX[i] - startX + wide) % wide) + startX;
                    rainY[i] = ((rainY[i] - startY + high) % high) + startY;

                    if (gustTimer <= 1) {
                        // Only the outcomes -9, -8 and -7 pass, about 15% of draws, so most drops
                        // take the shared gust direction when it changes.
                        if ((_random.nextInt() % 10) < -6) {
                            windect[i] = _random.nextInt() % 2;

                            while (windect[i] == 0) {
                                windect[i] = _random.nextInt() % 2;
                            }

                        } else {
                            windect[i] = gustDirection;     //刷新风向
                        }
                    }
                }

                if (flen[i] != 0) {
                    g.drawLine(rainX[i] - startX, rainY[i] - startY, rainX[i] - startX, rainY[i] - startY);
                } else {
                    g.drawRect(rainX[i] - startX, rainY[i] - startY, 1, 1);
                }
            }
        }
    }

    /**
     * Returns the live array rather than a copy, so writes through it change the effect switches
     * directly.
     */
    public static final int[] getStateFlags() {
        return stateFlags;
    }

    public static void clearStateFlags() {
        for (int i = 0; i < stateFlags.length; i++) {
            stateFlags[i] = 0;
        }
    }

    /**
     * Saved states 2, 5 and 6 become closing states 3, 7 and 8; any other saved value leaves the
     * slot as it is.
     */
    public static void restoreWindow(int windowID) {
        if (windowTable == null) {
            return;
        }
        if (windowTable[windowID][9] == 2) {
            windowTable[windowID][0] = 3;
        } else if(windowTable[windowID][9] == 5) {
            windowTable[windowID][0] = 7;
        } else if(windowTable[windowID][9] == 6) {
            windowTable[windowID][0] = 8;
        }
    }

    /**
     * 按状态标记绘制各种效果
     */
    public static void drawEffects(Graphics graphics) {
        // Later effects draw over earlier ones: slide, rain, snow, letterbox, fade, then the HUD.
        if (effectFlags[2] > 0) {
            drawSlide(graphics);
        }
        if (effectFlags[5] > 0) {
            drawRainEffect(graphics, Camera.cameraX, Camera.cameraY, Screen.width, Screen.height);
        }
        if (effectFlags[6] > 0) {
            drawSnowEffect(graphics, Camera.cameraX, Camera.cameraY, Screen.width, Screen.height);
        }
        if (effectFlags[8] > 0) {
            drawTransition(graphics);
        }
        if (effectFlags[10] > 0) {
            drawFadeOverlay(graphics, bgX, bgY, bgWidth, bgHeight);
        }
        if (effectFlags[14] > 0) {
            drawHud(graphics);
        }
    }

    /**
     * 画雪效果
     * @param graphics
     * @param x        画面起始X坐标
     * @param y        画面起始Y坐标
     * @param width    画面宽度
     * @param height   画面高度
     */
    private static void drawSnowEffect(Graphics graphics, int x, int y, int width, int height) {
        // This reuses the rain arrays.
        Random random = new Random();
        if (!snowInit) {
            for (int i = 0; i < snowcnt; i++) {
                // Flakes start 8 px apart horizontally, so 30 of them span 0 to 232.
                rainX[i] = i * 8;
                rainY[i] = random.nextInt() % 100 * height / 100 + y;
                rainSpeed[i] = snowSpeedStep + random.nextInt() % 6;
                windect[i] = Math.abs(snowSpread + random.nextInt() % 5);
                flen[i] = (byte) (random.nextInt() % 6);
            }
            snowInit = true;
        } else {
            graphics.setColor(167, 167, 167);
            if (israin && gustTimer <= 1) {
                gustTimer = windTime + random.nextInt() % 80;
                gustDirection = Math.abs(random.nextInt() % 5);
            }
            for (int i = 0; i < snowcnt; i++) {
                if (israin) {
                    if (flen[i] == 0) {
                        // Flakes with flen 0 move 3 left and 5 down as short dots; the others move
                        // 5 left and 7 down and are drawn as long streaks.
                        rainY[i] = rainY[i] + 5;
                        rainX[i] = rainX[i] - 3;
                    } else {
                        rainY[i] = rainY[i] + 7;
                        rainX[i] = rainX[i] - 5;
                    }
                    // Same non-negative wrap as the rain, applied after moving.
                    rainY[i] = (rainY[i] - y + height) % height + y;
                    rainX[i] = (rainX[i] - x + width) % width + x;
                    int _add = random.nextInt() % 10;

                    if (_add > 8) {
                        windect[i]++;
                    }
                    if (_add < 2) {
                        windect[i]--;
                    }
                    if (windect[i] < 0) {
                        windect[i] = 0;
                    }
                    if (windect[i] > 5) {
                        windect[i] = 4;
                    }
                }
                if (flen[i] == 0) {
                    graphics.drawLine(rainX[i] - x, rainY[i] - y, rainX[i] - x - 1, rainY[i] - y + 1);
                } else {
                    graphics.drawLine(rainX[i] - x, rainY[i] - y, rainX[i] - x - 7, rainY[i] - y + 13);
                }
            }
        }
    }

    /**
     * 删除所有打开的窗口数据
     */
    public static void closeAllWindows() {
        // Closes every slot at once, with no closing animations.
        if (windowTable == null) {
            return;
        }

        for (int i = 0; i < 6; i++) {
            windowTable[i][0] = 0;
        }

        windowsDirty = false;
    }

    /**
     * 系统窗口绘制
     */
    public static void drawAllWindows(Graphics g) {
        // The clip is reset first because the fade and slide narrow it. Slots are drawn in index
        // order, so a higher slot appears above a lower one.
        g.setClip(0, 0, Screen.width, Screen.height);
        if (windowTable == null) {
            return;
        }
        for (int i = 0; i < 6; i++) { //一共6个窗口，循环检测是否需要绘制
            drawWindow(g, i);
        }
    }

    /**
     * 绘制底部状态条
     */
    public static void drawHud(Graphics g) {
        if (showHud) {
            g.setColor(16777215);
            // The bar sits at a fixed 40,304. The fill is inset 1 px inside the outline.
            g.drawRoundRect(40, 304, hudWidth + 1, hudHeight, 2, 2);
            // The fill is drawn one pixel shorter than the outline height so that it stays inside
            // it.
            g.setColor(16711680);
            g.fillRect(41, 305, hudFillWidth, hudHeight - 1);

        }
    }

    public static boolean isBlinkOn() {
        // Counts down one per call, then tests odd: starting from 5, calls return false, true,
        // false, true, false, then false forever.
        if (blinkTimer > 0) {
            blinkTimer--;
        }
        return (blinkTimer % 2) == 1;
    }

    private static boolean drawSlide(Graphics g) {
        slideFrame++;
        boolean b = false;
        // A slide lasts tileCount * 2 frames (0 to 2 * tileCount - 1); after that it switches flag
        // 2 off and resets, ready for the next setSlideDirection.
        if (slideFrame < -tileCount || slideFrame >= tileCount * 2) {
            setStateFlag(0, 2);
            slideDirection = -1;
            slideFrame = -1;
            b = false;
        } else {
            g.setClip(clipX, clipY, clipWidth, clipHeight);
            g.setColor(0);
            int tmpFrame;
            // Direction 0 shrinks the bars from tileSize down, and any other direction grows them
            // from 0.
            if (slideDirection == 0) {
                tmpFrame = tileSize - slideFrame;
            } else {
                tmpFrame = slideFrame;
            }
            if (slideHorizontal) {
                for (int i = 0; i < tileCount; i++) {
                    // Bar i is one pixel narrower than bar i - 1, so the bars fill in one after
                    // another rather than all at once.
                    g.fillRect(tileSize * i, 0, tmpFrame - i, clipHeight);
                }
            } else {
                for (int i = 0; i < tileCount; i++) {
                    g.fillRect(0, tileSize * i, clipWidth, tmpFrame - i);
                }
            }
            b = true;
        }
        return b;
    }

    public static void setMode(int mode) {
        difficulty = mode;
    }

    /**
     * True once a closing letterbox has covered the screen (mode 6), so the map is not drawn.
     */
    public static boolean isFullScreenEffect() {
        return transitionMode == 6;
    }

    /**
     * The screen-space layer over everything but the windows: queued line segments, then the
     * slide and fade that the menu screens start.
     */
    public static void drawOverlay(Graphics g) {
        // Queued lines go first so that the slide and fade cover them.
        drawQueuedEvents(g);
        if (stateFlags[2] > 0) {
            drawSlide(g);
        }
        if (stateFlags[10] > 0) {
            drawFadeOverlay(g, bgX, bgY, bgWidth, bgHeight);
        }
    }
}

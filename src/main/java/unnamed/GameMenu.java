/*
 * Draws the game's in-world menus and acts on their keys in the same call: the victory and score
 * screen (world state 18), the upgrade screen (19), the store (20), the six-tab pause panel (2),
 * the load, help and sound sub pages, and the paid shop. enterState, setupTab, setupUpgradeList
 * and setupItemList set up the shared static levelGrid list and the cursorRect and cursorOffsets
 * rectangles. drawList then draws that grid's rows by its type and handles moving and confirming
 * the selection. Steps that need a yes or no open DialogBox in one frame and poll isConfirmed or
 * isCancelled in later frames, with upgradeCost carrying the amount between them. The constructor
 * fills the GameData tables through loadData and loads the uiBin archive, which every draw method
 * reads.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMenu {

	private GameScreen gameMain;
	/**
	 * Image archive "ui02", created on demand by loadUiPack or getUiBin. getCachedImage also sets
	 * currentImage, so any code that reads currentImage depends on which getCachedImage call ran
	 * last.
	 */
	public static BinArchive uiBin;

	/* 确认升级时要扣除的金币 */
	private int upgradeCost;

	/* 升级界面的当前页签 */
	private int tabIndex;

	/**
	 * Top, bottom, left and right flags passed to drawFrameBorder and GameScreen.drawFrame. All
	 * four sides are drawn.
	 */
	public static boolean[] borders = { true, true, true, true };

	/**
	 * x, y, width and height of the list on the upgrade and store screens. menuOffsets is the
	 * matching rectangle for their scrolling description. Both are copied into cursorRect and
	 * cursorOffsets when those screens are set up.
	 */
	private int[] menuPositions;
	private int[] menuOffsets;

	/* 音量 */
	private int volume;
	/* 当前选中的存档 */
	private int selectedSlot;

	/* 帧数 */
	private int frameCounter;

	/* 当前是否有子菜单 */
	private boolean subMenuOpen;

	/* 子菜单页面 */
	private int subPage;

	/* 购买面板是否打开 */
	private boolean purchaseOpen;
	/* 购买数量 */
	private int purchaseCount;

	/**
	 * Counts 0 to 3 and wraps, stepping once at the end of each paint call.
	 */
	private int animStep;

	// 胜利画面的帧计数
	private int vicIndex;

	// 胜利画面的抖动偏移
	private int victX;

	// 当前显示状态文字
	private int stepIndex;
	// 胜利信息变换长宽（计算除数）
	private int[] ratingScales;

	// 实时存储游戏
	private boolean recordSaved;

	private boolean saveFlag;

	// 对话字符串相关
	private IntArray infoString;
	/**
	 * Stage code strings, kept in the same order as the stage indexes in infoString.
	 * showNextUnlock reads the last digit of each to label the stage main or side.
	 */
	private Vector infoItems;

	/**
	 * Loaded once by loadImages. Its null check stops the three images from being loaded again.
	 */
	private Image activeMenuImage;

	Image kuaijieImage;

	/* 商城当前选项 */
	private int shopIndex;

	/* 高亮色 */
	private int highlightColor;
	/* 是否闪烁 */
	private boolean blinkOn;
	/* 高亮闪烁计时器 */
	private int blinkTimer;

	/* 暂停菜单当前页签 */
	private int activeTab;

	// 描述面板
	private TextView wordPane;

	// 任务描述区域
	private static final int attrRect[] = { 40, 84, 160, 86 };

	/* 人物出场动画步骤 */
	private int portraitStep;

	// 人物名
	private String[] playerNames;

	/**
	 * Target geometry of the pause panel, set in enterState state 2. panelOffsetX and panelOffsetY
	 * are passed to drawPanel as its color and alpha, and a color of 0 skips the translucent fill.
	 */
	private int panelX;
	private int panelY;
	private int panelWidth;
	private int panelHeight;
	private int panelOffsetX;
	private int panelOffsetY;

	/**
	 * Open-animation flags for the pause panel. panelOpened gates the banner and all tab content
	 * in drawPauseMenu.
	 */
	private boolean panelOpening;
	private boolean panelClosing;
	private boolean panelOpened;

	/**
	 * Current animated panel size, which grows toward panelWidth and panelHeight.
	 */
	private int panelCurW;
	private int panelCurH;

	/**
	 * The one list model shared by every list screen. Because it is static, its selection and
	 * scroll survive between screens until a setup method reconfigures it. Its type picks how
	 * drawList draws cells. Its cells hold column values row by row.
	 */
	private static ListMenu levelGrid;

	/* 钱币总计 */
	public static int coinsTotal;
	/* 击杀总计 */
	public static int killsTotal;

	/* 待显示信息 */
	private Vector pendingMessages;

	private String[] menus;

	/**
	 * Owned counts per item kind (A) and per equipment kind (B), indexed by kind minus one.
	 * loadData sizes them, setupItemList copies them from the world, and drawList shows them.
	 */
	private int[] ownedCountA;
	private int[] ownedCountB;
	private int[] ownedCountC;

	/**
	 * One flag per title. checkAchievements sets them, and only titles whose flag is set can be
	 * equipped.
	 */
	public boolean[] unlockedFlags;

	/* 当前装备的称号 */
	public int equippedIndex;

	/**
	 * Pause-menu list rectangle and description rectangle, as x, y, width and height.
	 */
	private static int[] layoutA;
	private static int[] layoutB;
	/**
	 * Point at either the pause pair (layoutA and layoutB) or the upgrade and store pair. drawList
	 * uses cursorRect for the empty-list text and the scroll arrows, and drawScrollText uses
	 * cursorOffsets.
	 */
	private static int[] cursorRect;
	private static int[] cursorOffsets;

	/**
	 * Submenu labels for a consumable row. shortcutLabels is used instead for an equipment row,
	 * whose first two choices assign shortcut slot A or B.
	 */
	private String[] useCancelLabels;

	private String[] shortcutLabels;

	/* 子菜单激活标志 */
	private boolean subMenuActive;

	/* 子菜单光标位置 */
	private int subCursor;

	/* 子菜单标签 */
	private String[] subLabels;

	// 箭头动画
	private int animDirection;
	/**
	 * Bounce state for the list and purchase arrows. animPhase / animPeriod is the pixel offset,
	 * and updateArrowBounce moves it.
	 */
	private int animPhase;
	private int animPeriod;

	/**
	 * Fill color for drawScrollText. The outline is always 0.
	 */
	private int textColor;

	private int textOffset;

	/* 滚动文字的偏移 */
	private int scrollOffset;

	static {
		GameCanvas.font.stringWidth("宽");
		// List rectangle and description rectangle used by the pause-menu tabs through setupTab.
		layoutA = new int[] { 36, 70, 162, 110 };
		layoutB = new int[] { 40, 198, 160, 26 };
	}

	/**
	 * Fields are given their defaults first. Next, loadData creates levelGrid and fills the
	 * GameData tables, which the owned-count arrays are sized from. After that the ui archive is
	 * loaded and then the standalone images.
	 */
	public GameMenu(GameScreen gameMain) {
		String[] places = { "关卡", "商店", "旅店", "武馆" };
		tabIndex = 0;
		/* 主菜单坐标 */
		menuPositions = new int[] { 10, 62, 220, 96 };
		menuOffsets = new int[] { 15, 190, 210, 28 };
		volume = 0;
		selectedSlot = 0;
		frameCounter = 0;
		subMenuOpen = false;
		subPage = 0;
		purchaseOpen = false;
		/* 购买数量 */
		purchaseCount = 0;
		animStep = 0;
		vicIndex = 0;
		stepIndex = 0;
		victX = 0;
		// 长宽
		ratingScales = new int[] { 3, 2, 1 };
		// 实时存取游戏标记
		recordSaved = false;
		saveFlag = false;
		// 对话信息
		infoString = new IntArray();
		String[] shopOffers = { "掉落翻倍", "购买金币", "购买生命" };
		highlightColor = 16777215;
		blinkOn = true;
		blinkTimer = 0;
		String[] titleWords = { "降世死神", "截拳圣皇", "截拳武神", "锲而不舍", "唯我独尊", "血流成河", "至尊杀神" };
		playerNames = new String[] { "比利-李", "杰米-李" };
		menus = new String[] { "继续游戏", "读取进度", "游戏设置", "游戏帮助", "返回菜单", "QQ社区" };
		String[] pauseItems = { "继续游戏", "读取进度", "游戏帮助", "返回菜单", "QQ社区" };
		/* 当前装备 */
		equippedIndex = -1;
		useCancelLabels = new String[] { "使用", "取消" };
		shortcutLabels = new String[] { "快捷键7", "快捷键9", "取消" };
		subMenuActive = false;
		subCursor = 0;
		animDirection = 1;
		animPhase = 0;
		animPeriod = 1;
		textColor = 2935295;
		textOffset = 0;
		// 滚动位置
		scrollOffset = -1000;

		// loadData must run before any menu is set up, because every setup method writes into
		// levelGrid and reads GameData lengths.
		this.gameMain = gameMain;
		loadData();
		loadUiPack();
		ImageDrawer.init();
		loadImages();
	}

	/**
	 * Puts the scroll sentinel back, so the next description too wide for its box starts half a
	 * box in from the right.
	 */
	public final void resetScroll() {
		scrollOffset = -1000;
	}

	/** Hit notice from Player.takeDamage. The menus keep no hit state, so there is nothing to do. */
	public final void onPlayerHit() {
	}

	/**
	 * Prepares per-state fields when the world enters a new state. It always empties the pending
	 * unlock list first.
	 */
	public final void enterState() {
		infoString.size = 0;
		switch (gameMain.world.state) {
		case 1:
			return;
		case 2:
			// The pause menu opens on tab 0. Its panel grows from height 0 inside a 176x220 box
			// until drawPauseMenu marks it opened.
			activeTab = 0;
			setupTab();
			portraitStep = 0;
			panelX = 32;
			panelY = 10;
			panelWidth = 176;
			panelHeight = 220;
			panelOffsetX = 0;
			panelOffsetY = 0;
			panelOpening = true;
			panelClosing = false;
			panelOpened = false;
			panelCurH = 0;
			panelCurW = 0;
			DialogBox.reset();
			subMenuActive = false;
			subMenuOpen = false;
			return;

		case 18:
			GameController.playScoreBgm();
			// spentTime must be computed here, because the victory panel reads it on every frame.
			// The counters reset so the reveal animation and the one-time save start again.
			gameMain.world.computeSpentTime();
			vicIndex = 0;
			stepIndex = 0;
			recordSaved = false;
			saveFlag = false;
			return;

		case 19:
			setupUpgradeList();
			return;
		// Store list: one row per item kind and then one per equipment kind. Column 0 is 0 for an
		// item and 1 for equipment, and column 1 is the index. With 5 item kinds and 3 equipment
		// kinds there are 8 rows, and rows 0 to 4 are items. drawStore treats rows below 5 as
		// items, so this layout expects exactly five item kinds.
		case 20: {
			cursorRect = menuPositions;
			cursorOffsets = menuOffsets;
			levelGrid.setType(6);
			// Both counting loops only add up the two array lengths.
			int listSize = 0;
			for (int i = 0; i < ownedCountA.length; i++) {
				listSize++;
			}
			for (int i = 0; i < ownedCountB.length; i++) {
				listSize++;
			}
			levelGrid.setType(6);
			levelGrid.setRect(menuPositions);
			levelGrid.setSize(listSize, 3);
			levelGrid.setColumnWidth(0, 10);
			levelGrid.setColumnWidth(1, 60);
			levelGrid.visibleRows = 4;
			levelGrid.count = listSize;

			int itemIndex = 0;
			for (int i = 0; i < ownedCountA.length; i++) {
				levelGrid.setCell(itemIndex, 0, 0);
				levelGrid.setCell(itemIndex, 1, i);
				itemIndex++;
			}
			for (int i = 0; i < ownedCountB.length; i++) {
				levelGrid.setCell(itemIndex, 0, 1);
				levelGrid.setCell(itemIndex, 1, i);
				itemIndex++;
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Runs on return from a sub state. Coming back from the pause state (2) clears any dialog it
	 * left open.
	 */
	public final void enterSubState() {
		switch (gameMain.world.previousState) {
		case 0:
			return;
		case 2:
			DialogBox.reset();
			break;
		default:
			break;
		}
	}

	/**
	 * Per-frame draw and input step for the states this class owns. Each state's code reads
	 * GameCanvas.lastKey itself.
	 */
	public final void paint(Graphics graphics) {
		if (gameMain.world != null && gameMain.world.player != null) {
			// The equipped title is pushed to the player on every frame, so changes in the title
			// tab take effect at once.
			gameMain.world.player.setVariant(equippedIndex);
		}

		switch (gameMain.world.state) {
		case 18: {
			// 胜仗面板
			int star = gameMain.world.starRating;
			int combo = gameMain.world.comboCount;
			int score = gameMain.world.damage;
			int spentTime = gameMain.world.spentTime;

			// During frames 45 to 53, odd frames shift the drawing 1 pixel right and even frames 1
			// pixel left, so the panel shakes while the reward row appears.
			if (vicIndex > 44 && vicIndex < 54) {
				victX = vicIndex % 2 == 1 ? 1 : -1;
			} else {
				victX = 0;
			}
			vicIndex++;

			// 背景
			if (getBackground() != null) {
				graphics.drawImage(getBackground(), victX, 0, 20);
			}

			// 人物
			if (GameController.loadingImages == null) {
				// anim02 is loaded on first use and kept in GameController.loadingImages. A failed
				// load is ignored.
				try {
					GameController.loadingImages = new BinArchive("anim02", 7, 7);
					GameController.loadingImages.closeStream();
				} catch (Exception e1) {
				}
			}
			GameController.loadingImages.getCachedImage(1);
			if (GameController.loadingImages.currentImage != null) { // 底座
				// Ten copies of the base image, 25 pixels apart, are anchored bottom-left at y 194
				// to form the floor strip. The character then cycles through frames 2, 3 and 4 as
				// vicIndex rises.
				for (int i = 0; i < 10; i++) {
					graphics.drawImage(GameController.loadingImages.currentImage, i * 25, 194, 36);
				}
				// 角色
				GameController.loadingImages.getCachedImage(2 + vicIndex % 3);
				graphics.drawImage(GameController.loadingImages.currentImage, 120, 240, 33);
			}

			// 评级
			if (vicIndex > 40) {
				// The rating image is picked by star plus 21 and appears from frame 41.
				Image winBit = uiBin.getCachedImage(star + 21);

				// 缩放动画
				if (vicIndex < 44) {
					// Frames 41 to 43 pick scale 3, 2, 2 from ratingScales through (vicIndex - 40) /
					// 2. From frame 44 the rating image is drawn at normal size.
					int scale = ratingScales[(vicIndex - 40) / 2];
					GameScreen.scaler.setSource(winBit, winBit.getWidth(), winBit.getHeight());
					GameScreen.scaler.scaleTo(winBit.getWidth() * scale, winBit.getHeight() * scale);
					PixelBuffer scaled = GameScreen.scaler.result;
					// Anchor 3 is horizontal center plus vertical center, so only the first two
					// offset checks apply. They center the scaled pixels on (120 + victX, 120).
					// For example, a 40x20 image at scale 3 becomes 120x60 with its top-left at
					// (60, 90).
					int anchor = 3;
					int drawX = 120 + victX;
					int drawY = 120;
					if ((anchor & 1) != 0) {
						drawX -= scaled.width / 2;
					}
					if ((anchor & 2) != 0) {
						drawY -= scaled.height / 2;
					}
					if ((anchor & 0x20) != 0) {
						drawY -= scaled.height;
					}
					if ((anchor & 8) != 0) {
						drawX -= scaled.width;
					}
					graphics.drawRGB(scaled.pixels, 0, scaled.width, drawX, drawY, scaled.width, scaled.height, true);
				} else {
					graphics.drawImage(winBit, 120 + victX, 120, 3);
				}
			}

			// 标题
			uiBin.getCachedImage(39);
			if (uiBin.currentImage != null) {
				graphics.drawImage(uiBin.currentImage, 120 + victX, 4, 17);
			} else {
				MathUtil.drawOutlined("关卡评分", 16777215, 10821633, 120, 4, 17);
			}

			// Image 49 holds four stacked label rows of height singleH, one for each of the four
			// score lines. Each line appears after its start frame (11, 21, 31, 51). For its first
			// three frames only a growing quarter of the width is shown: on frame 12, 2/4 of the
			// width.
			Image fenBack = uiBin.getCachedImage(49);
			int singleW = fenBack.getWidth();
			int singleH = fenBack.getHeight() / 4;
			// 连击
			if (vicIndex > 10) {
				if (vicIndex < 14) {
					GameCanvas.drawImageClipped(fenBack, 14 + victX, 44, 0, 0, singleW / 4 * (vicIndex - 10), singleH);
				} else {
					GameCanvas.drawImageClipped(fenBack, 14 + victX, 44, 0, 0, singleW, singleH);
					uiBin.getCachedImage(47);
					if (uiBin.currentImage != null) {
						drawNumberLeft(uiBin.currentImage, combo, 12, 1, 0, 212 + victX,
								44 + (15 - uiBin.currentImage.getHeight()) / 2, 20);
					} else {
						MathUtil.drawOutlined(combo + "", 16777215, 10821633, 202, 44, 17);
					}
				}
			}
			// Each following row sits singleH + 6 pixels below the one before.
			int rowY = 44 + (singleH + 6);
			// 用时
			if (vicIndex > 20) {
				if (vicIndex < 24) {
					GameCanvas.drawImageClipped(fenBack, 14 + victX, rowY, 0, singleH, singleW / 4 * (vicIndex - 20),
							singleH);
				} else {
					GameCanvas.drawImageClipped(fenBack, 14 + victX, rowY, 0, singleH, singleW, singleH);
					drawOutlined(graphics, formatTime(spentTime), 226 + victX, rowY + (singleH - 18) / 2, 24, 16777215,
							10821633);
				}
			}
			rowY += singleH + 6;
			if (vicIndex > 30) {
				if (vicIndex < 34) {
					GameCanvas.drawImageClipped(fenBack, 14 + victX, rowY, 0, singleH << 1,
							singleW / 4 * (vicIndex - 30), singleH);
				} else {
					GameCanvas.drawImageClipped(fenBack, 14 + victX, rowY, 0, singleH << 1, singleW, singleH);
				}
			}

			// 显示奖励金钱
			rowY += 88;
			// Width of label plus reward number, used to center the pair on the 240-pixel screen.
			// For a score of 1234 that is 3 * 15 + label width + 12.
			int rewardWidth = extraDigits(score) * 15 + fenBack.getWidth() + 12;
			if (vicIndex > 50) {
				if (vicIndex < 54) {
					GameCanvas.drawImageClipped(fenBack, (240 - rewardWidth) / 2, rowY, 0, singleH * 3,
							singleW / 4 * (vicIndex - 50), singleH);
				} else {
					GameCanvas.drawImageClipped(fenBack, (240 - rewardWidth) / 2 + victX, rowY, 0, singleH * 3, singleW,
							singleH);
					uiBin.getCachedImage(47);
					if (uiBin.currentImage != null) {
						drawNumber(uiBin.currentImage, score, 12, 1, 0,
								(240 - rewardWidth) / 2 + fenBack.getWidth() + 12 + victX,
								rowY + (16 - uiBin.currentImage.getHeight()) / 2, 20);
					} else {
						MathUtil.drawOutlined(score + "", 15399429, 16422917,
								(240 - rewardWidth) / 2 + fenBack.getWidth() + 12 + victX,
								rowY + 8 - GameCanvas.lineHeight / 2, 20);
					}
				}
			}

			// The left soft key label shows only after frame 50, once the reward is on screen.
			if (vicIndex > 50) {
				drawLeftSoftKey();
			}

			// 按键
			if (DialogBox.isOpen()) {
				// Confirming and cancelling both leave the same way, through scene 4 and map state
				// 12. The break skips key handling while any dialog is open.
				if (DialogBox.isConfirmed()) {
					gameMain.world.queueScene(4);
					gameMain.world.setMapState(12, 0, 0);
					DialogBox.close();
				}
				if (DialogBox.isCancelled()) {
					gameMain.world.queueScene(4);
					gameMain.world.setMapState(12, 0, 0);
					DialogBox.close();
				}
				break;
			}

			// stepIndex is 0 before the save, becomes 1 after it, and goes up by one with each
			// unlock message. With two unlocks, step 1 shows the first, step 2 shows the second,
			// and step 3 reaches size + 1 and leaves. With none, step 1 leaves at once.
			if (stepIndex == 1) {
				if (infoString.size <= 0) {
					gameMain.world.queueScene(4);
					gameMain.world.setMapState(12, 0, 0);
					break;
				}
				showNextUnlock();
				break;
			}
			if (stepIndex > 1) {
				if (stepIndex >= infoString.size + 1) { // 对话结束后离开
					gameMain.world.queueScene(4);
					gameMain.world.setMapState(12, 0, 0);
				} else {
					showNextUnlock();
				}
			}

			if (vicIndex < 50) {
				// Until frame 50 all keys are ignored except the left soft key. It jumps vicIndex
				// to 60 so the whole panel shows at once.
				if (MathUtil.isLeftSoftKey()) {
					vicIndex = 60;
				}
				break;
			}

			switch (GameCanvas.lastKey) {
			case -7:
				// Key -7 only acts while a dialog is open. It clears the dialog and then saves
				// through the same steps as the fire keys below. recordSaved keeps both paths from
				// saving twice.
				if (DialogBox.isOpen()) {
					DialogBox.reset();

					if (!recordSaved) {
						recordSaved = true;

						// 保存进度
						int gradeIndex = GameController.currentMission * 3 + gameMain.world.getDifficulty() - 1;
						// gradeIndex picks one of three grade entries per mission. For example,
						// mission 2 at difficulty 3 gives 2 * 3 + 3 - 1 = 8. A negative result is
						// clamped to 0.
						System.out.println("00 gs.Record_over[gs.RecordID]="
								+ GameScreen.slotLevels[GameScreen.selectedSlot] + "  nm=" + gradeIndex);
						if (gradeIndex < 0) {
							gradeIndex = 0;
						}

						// A grade of 0 means the stage has never been cleared. The first clear
						// raises the slot's shown completion percentage by 2 on the main map and
						// by 1 elsewhere.
						if (gameMain.world.mapDifficulty[gradeIndex] == 0) {
							if (GameController.mapMain == 0) {
								GameScreen.slotLevels[GameScreen.selectedSlot] += 2;
							} else {
								GameScreen.slotLevels[GameScreen.selectedSlot]++;
							}
						}

						// 开放主线
						if (gameMain.world.stage < 8 && GameController.mapMain == 0) {
							// collectUnlocks runs before playerFlags for the next stage is set,
							// because it checks that flag for 0 to tell whether the next main
							// stage is new. Only a 4-star result also opens side stages.
							collectUnlocks(star == 4);
							gameMain.world.playerFlags[gameMain.world.stage + 1] = 1;
						}
						// The stored grade is the star rating plus one. It is only ever raised, so
						// replaying with a worse rating keeps the best one.
						if (gameMain.world.mapDifficulty[gradeIndex] < star + 1) {
							gameMain.world.mapDifficulty[gradeIndex] = star + 1;
						}

						MathUtil.playClickSound();
						DialogBox.show("游戏已保存!", 10);
						System.out.println("游戏已保存");
						// The mission is cleared and the reward gold added before saveSlot, so the
						// saved slot already holds both. Raising stepIndex to 1 starts the unlock
						// messages on the next frame.
						GameController.clearMission();
						gameMain.world.player.addGold(score, false);
						gameMain.saveSlot(GameScreen.selectedSlot);
						stepIndex++;
					}
				}
				break;

			// 保存进度
			case -6:
			// Keys -6, -5 and 53 (the MIDP code for the 5 key) save straight away, without waiting
			// for a dialog. The saved notice is shown again on each such press.
			case -5:
			case 53:
				MathUtil.playClickSound();
				DialogBox.show("游戏已保存!", 10);
				if (!recordSaved) {
					recordSaved = true;

					int gradeIndex = GameController.currentMission * 3 + gameMain.world.getDifficulty() - 1;
					System.out.println("00 gs.Record_over[gs.RecordID]="
							+ GameScreen.slotLevels[GameScreen.selectedSlot] + "  nm=" + gradeIndex);
					if (gradeIndex < 0) {
						gradeIndex = 0;
					}

					if (gameMain.world.mapDifficulty[gradeIndex] == 0) {
						if (GameController.mapMain == 0) {
							GameScreen.slotLevels[GameScreen.selectedSlot] += 2;
						} else {
							GameScreen.slotLevels[GameScreen.selectedSlot]++;
						}
					}

					// 开放主线
					if (gameMain.world.stage < 8 && GameController.mapMain == 0) {
						collectUnlocks(star == 4);
						gameMain.world.playerFlags[gameMain.world.stage + 1] = 1;
					}
					if (gameMain.world.mapDifficulty[gradeIndex] < star + 1) {
						gameMain.world.mapDifficulty[gradeIndex] = star + 1;
					}

					GameController.clearMission();
					gameMain.world.player.addGold(score, false);
					gameMain.saveSlot(GameScreen.selectedSlot);
					stepIndex++;
				}
				break;
			default:
				break;
			}
			break;
		}

		// The price of the next tier is tier * 500 + 500. For example, tier 3 costs 2000.
		case 19:
			drawUpgrade(graphics, gameMain.world.player.getTier(), gameMain.world.player.getGold(),
					gameMain.world.player.getTier() * 500 + 500);

			if (DialogBox.isOpen()) {
				// 是否升级
				if (DialogBox.isConfirmed()) {
					// On confirm, tab 0 upgrades the selected skill and tab 1 raises the tier.
					// Either way the cost stored in upgradeCost when the dialog opened is
					// deducted.
					if (tabIndex == 0) {
						gameMain.world.player.upgradeSkill(levelGrid.selected);
					} else {
						gameMain.world.player.setTier(gameMain.world.player.getTier() + 1);
					}
					gameMain.world.player.addGold(-upgradeCost, false);
					DialogBox.close();
				}

				// 否
				if (DialogBox.isCancelled()) {
					DialogBox.close();
				}
			}
			break;

		// 购买
		case 20:
			drawStore(graphics, gameMain.world.player.getGold());
			break;
		default:
			break;
		}
		// Wraps animStep back to 0 after 3.
		animStep++;
		if (animStep > 3) {
			animStep = 0;
		}
	}

	/**
	 * Draws the upgrade screen. Tab 0 is the skill list with per-row costs, and tab 1 is the tier
	 * bar with the next tier's price. The method also handles back, confirm and tab-switch keys.
	 * maxLevelCost is the next tier's price passed in by paint.
	 */
	private void drawUpgrade(Graphics graphics, int currentLevel, int money, int maxLevelCost) {
		// 背景图
		drawBackground(graphics);

		// 顶部横幅
		uiBin.getCachedImage(56);
		if (uiBin.currentImage != null) {
			int width = uiBin.currentImage.getWidth();
			// Tile count is 240 / width rounded to the nearest whole number. For example, a
			// 70-pixel banner gives (240 + 35) / 70 = 3 tiles.
			int k = (240 + width / 2) / width;
			int n = 0;
			for (int i = 0; i < k; i++) {
				graphics.drawImage(uiBin.currentImage, n, 2, 20);
				n += width;
			}
		} else {
			graphics.setColor(5899272);
			graphics.fillRect(0, 0, 240, 34);
			graphics.setColor(16768512);
			graphics.drawLine(0, 34, 240, 34);
		}

		drawFrameBorder(graphics, 0, 0, 240, 240, borders);

		// 标题图像
		uiBin.getCachedImage(26);
		if (uiBin.currentImage != null) {
			graphics.drawImage(uiBin.currentImage, 120, 22, 17);
		}

		// Three one-pixel lines in different colors form the separator above the gold row. The
		// same three-color pattern is used for every border in this class.
		graphics.setColor(591113);
		graphics.fillRect(3, 181, 234, 1);
		graphics.setColor(8213276);
		graphics.fillRect(3, 182, 234, 1);
		graphics.setColor(14461488);
		graphics.fillRect(3, 183, 234, 1);

		// 选项卡
		Image tabSelected = uiBin.getCachedImage(52);
		Image tabUnselected = uiBin.getCachedImage(48);

		// Image 52 stacks a selected half over an unselected half. Image 48 is a 2x2 icon sheet:
		// its column says selected or not, and its row is 1 - i. Tabs start at x 58 and are spaced
		// by their width plus 25.
		int tx = 58;
		int fullW = tabSelected.getWidth();
		int fullH = tabSelected.getHeight() / 2;
		int iconW = tabUnselected.getWidth() / 2;
		int iconH = tabUnselected.getHeight() / 2;
		for (int i = 0; i < 2; i++) {
			GameCanvas.drawImageClipped(tabSelected, tx, 7, 0, (tabIndex == i ? 0 : 1) * fullH, fullW, fullH);
			GameCanvas.drawImageClipped(tabUnselected, tx + (fullW - iconW) / 2, 7 + (fullH - iconH) / 2,
					(tabIndex == i ? 0 : 1) * iconW, (1 - i) * iconH, iconW, iconH);
			tx += fullW + 25;
		}

		// 左右箭头
		uiBin.getCachedImage(31);
		// The arrow image is drawn as-is on the left and through drawSprite with transform 2 on
		// the right, both centered vertically on the tab row.
		int arrowY = 7 + (fullH - uiBin.currentImage.getHeight()) / 2;
		graphics.drawImage(uiBin.currentImage, 30, arrowY, 20);
		GameCanvas.drawSprite(uiBin.currentImage, 210, arrowY, 24, 2);

		switch (tabIndex) {
		// 技能升级
		case 0:
			drawSkillList();
			break;
		// 体质升级
		case 1: {
			updateArrowBounce();
			// 等级图像
			uiBin.getCachedImage(51);
			int tx1 = 42;
			// Ten tier marks 15 pixels apart. The first currentLevel marks use the filled column
			// of image 51. For example, tier 3 shows 3 filled and 7 empty.
			for (int i = 0; i < 10; i++) {
				GameCanvas.drawImageClipped(uiBin.currentImage, tx1, 70, (i > currentLevel - 1 ? 1 : 0) * 15, 0, 15, 14);
				tx1 += 15;
			}

			uiBin.getCachedImage(43);
			// Label width + 25 + 6 per extra digit of the price, used to center the label and gold
			// amount together. If the label image is missing this is 0.
			int totalWidth = uiBin.currentImage == null ? 0
					: extraDigits(maxLevelCost) * 6 + 25 + uiBin.currentImage.getWidth();
			// Tier 10 is the cap. At that tier the price is hidden and confirm does nothing.
			if (currentLevel >= 10) {
				graphics.setColor(16773120);
				GameScreen.fontData.drawString(graphics, "已升至顶级！", 120, 105, 17);
			} else if (uiBin.currentImage != null) {
				graphics.drawImage(uiBin.currentImage, (240 - totalWidth) / 2, 100, 20);
				drawGold(graphics, maxLevelCost, (240 - totalWidth) / 2 + uiBin.currentImage.getWidth() + 2, 100);
			} else {
				MathUtil.drawOutlined("升级需要:", 16773120, 0, 120, 100, 17);
				drawGold(graphics, maxLevelCost, 110, 130);
			}

			drawScrollText("提升体质可增加生命值上限。", cursorOffsets, true, 17);
			break;
		}
		default:
			break;
		}

		drawOutlined(graphics, "金币", 54, 160, 24, 16768825, 270135);
		drawGold(graphics, money, 56, 164);
		drawSoftKeys();

		if (DialogBox.isOpen()) {
			return;
		}
		// Keys are read only when no dialog is open. Key -7 returns through scene 1. Skill
		// upgrades on tab 0 are confirmed inside drawList instead.
		switch (GameCanvas.lastKey) {
		case -7:
			gameMain.world.queueScene(1);
			return;
		case -6:
		case 53:
			// Gold is checked before the confirm dialog opens. The price is kept in upgradeCost
			// for paint to deduct once the player confirms.
			if (currentLevel < 10 && tabIndex != 0) {
				MathUtil.playSelectSound();
				if (money < maxLevelCost) {
					DialogBox.show("金币不足请到商城购买金币!", 10);
					return;
				}
				DialogBox.open("确认升级？", "是", "否");
				upgradeCost = maxLevelCost;
				return;
			}
			break;
		case -4:
		case 54:
			// Switching tabs wraps between the two tabs and rebuilds the list for the new tab.
			tabIndex = GameCanvas.nextIndex(tabIndex, 2, true);
			setupUpgradeList();
			break;
		case -3:
		case 52:
			tabIndex = GameCanvas.prevIndex(tabIndex, 2, true);
			setupUpgradeList();
			return;
		default:
			break;
		}
	}

	/**
	 * Takes the 43x16 labels from image 40, the row at y 0 and the row at y 32. They are anchored
	 * bottom-left (36) and bottom-right (40) at y 240.
	 */
	private static void drawSoftKeys() {
		ImageDrawer.drawRegion(uiBin.getCachedImage(40), 0, 240, 0, 0, 43, 16, 36);
		ImageDrawer.drawRegion(uiBin.getCachedImage(40), 240, 240, 0, 32, 43, 16, 40);
	}

	private static void drawLeftSoftKey() {
		ImageDrawer.drawRegion(uiBin.getCachedImage(40), 0, 240, 0, 0, 43, 16, 36);
	}

	public static void drawRightSoftKey() {
		ImageDrawer.drawRegion(uiBin.getCachedImage(40), 240, 240, 0, 32, 43, 16, 40);
	}

	/**
	 * Only the skill tab (0) uses the list. Tab 1 leaves the grid as it was, and drawUpgrade does
	 * not draw it there.
	 */
	private void setupUpgradeList() {
		switch (tabIndex) {
		// 技能列表
		case 0:
			cursorRect = menuPositions;
			cursorOffsets = menuOffsets;
			levelGrid.setType(5);
			levelGrid.setRect(menuPositions);
			levelGrid.setSize(GameData.skillCodes.length, 3);
			levelGrid.setColumnWidth(0, 40);
			levelGrid.setColumnWidth(1, 40);
			levelGrid.visibleRows = 4;
			levelGrid.count = GameData.skillCodes.length;
			break;
		default:
			break;
		}
	}

	/**
	 * Draws a full-screen page opened from the system tab, chosen by page: 15 is load slots, 3 and
	 * 37 are scrolling text, 38 is sound, and any other value shows only the frame. It also
	 * handles that page's keys and exit.
	 */
	public final void drawSubPage(Graphics graphics, int page) {
		frameCounter++;
		// The frame counter wraps at 16 bits. Only its parity and value mod 4 are used.
		frameCounter &= 0xffff;
		// Music volume is read in steps of 20, so volume runs 0 to 5 on this page.
		volume = MusicPlayer.getVolume() / 20;
		drawBackground(graphics);

		// 顶部横幅
		uiBin.getCachedImage(56);
		if (uiBin.currentImage != null) {
			int width = uiBin.currentImage.getWidth();
			int k = (240 + width / 2) / width;
			int n = 0;
			for (int i = 0; i < k; i++) {
				graphics.drawImage(uiBin.currentImage, n, 2, 20);
				n += width;
			}
		} else {
			graphics.setColor(5899272);
			graphics.fillRect(0, 0, 240, 34);
			graphics.setColor(16768512);
			graphics.drawLine(0, 34, 240, 34);
		}

		drawFrameBorder(graphics, 0, 0, 240, 240, borders);

		graphics.setColor(591113);
		graphics.fillRect(3, 261, 234, 1);
		graphics.setColor(8213276);
		graphics.fillRect(3, 262, 234, 1);
		graphics.setColor(14461488);
		graphics.fillRect(3, 263, 234, 1);

		// 页签与标题
		Image tabImage = uiBin.getCachedImage(64);
		Image titleImage = uiBin.getCachedImage(77);
		int tabX = (240 - tabImage.getWidth()) / 2;
		int tabW = tabImage.getWidth();
		int tabH = tabImage.getHeight();
		int titleW = titleImage.getWidth();
		// The title image has four rows: row 3 for page 15, row 1 for page 3, row 0 for page 38,
		// and row 2 for anything else.
		int titleH = titleImage.getHeight() / 4;
		for (int i = 0; i < 1; i++) {
			GameCanvas.drawImageClipped(tabImage, tabX, 7, 0, 0, tabW, tabH);
			GameCanvas.drawImageClipped(titleImage, tabX + (tabW - titleW) / 2, 7 + (tabH - titleH) / 2, 0,
					page == 15 ? titleH * 3 : page == 3 ? titleH : page == 38 ? 0 : titleH << 1, titleW, titleH);
		}
		GameCanvas.drawSprite(uiBin.getCachedImage(31), tabX - 5, 7 + tabH / 2, 10, 0);
		GameCanvas.drawSprite(uiBin.getCachedImage(31), tabX + tabW + 5, 7 + tabH / 2, 6, 2);

		uiBin.getCachedImage(26);
		if (uiBin.currentImage != null) {
			graphics.drawImage(uiBin.currentImage, 120, 22, 17);
		}

		// 读取进度
		if (page == 15) {
			drawLeftSoftKey();
			// Slots sit at y 80, 115 and 150. Their touch codes 1001 to 1003 are only registered
			// while no dialog is open, so touches do not reach the list behind a dialog.
			for (int slot = 0; slot < 3; slot++) {
				int rowY = 80 + slot * 35;
				if (!DialogBox.isOpen()) {
					GameCanvas.addTouchArea(1001 + slot, 50, rowY - 15, 140, 30);
				}
				uiBin.getCachedImage(27);
				int barH = uiBin.currentImage.getHeight();
				int barW = uiBin.currentImage.getWidth();
				graphics.setColor(2066827);
				graphics.fillRect(64, rowY - barH / 2, 112, barH / 2);
				graphics.setColor(537949);
				graphics.fillRect(64, rowY, 112, barH / 2);
				ImageDrawer.drawRegion(uiBin.currentImage, 60, rowY, 0, 0, 15, barH, 6);
				ImageDrawer.drawRegion(uiBin.currentImage, 180, rowY, barW - 15, 0, 15, barH, 10);
				// The selected slot gets a box whose color switches every frame. Each slot shows
				// its play time and completion percentage, or a no-save label.
				if (slot == selectedSlot) {
					graphics.setColor(frameCounter % 2 == 1 ? 10784256 : 14538144);
					graphics.drawRect(50, 80 + slot * 35 - 15, 140, 30);
					MathUtil.drawText(GameScreen.hasRecord[slot]
							? formatTime(GameScreen.slotScores[slot]) + "    " + GameScreen.slotLevels[slot] + "%"
							: "无存档", 16771584, 3997755, 120, 80 + slot * 35, 3);
				} else {
					MathUtil.drawText(GameScreen.hasRecord[slot]
							? formatTime(GameScreen.slotScores[slot]) + "    " + GameScreen.slotLevels[slot] + "%"
							: "无存档", 16777215, 1980458, 120, 80 + slot * 35, 3);
				}
			}

			if (DialogBox.isOpen()) {
				if (DialogBox.isConfirmed()) {
					// In scene 6 confirming only loads an existing save. Elsewhere an empty slot
					// starts a new game: it requests scene 6, queues scene 16 and records the
					// chosen slot.
					if (GameScreen.currentScene == 6) {
						if (GameScreen.hasRecord[selectedSlot]) {
							gameMain.startGame(false, selectedSlot);
						}
					} else {
						System.out.println(" !!!1haveRecord=" + GameScreen.hasRecord[selectedSlot]);
						if (GameScreen.hasRecord[selectedSlot]) {
							gameMain.startGame(false, selectedSlot);
						} else {
							gameMain.requestScene(6);
							gameMain.world.queueScene(16);
							GameScreen.selectedSlot = selectedSlot;
							System.out.println("GameMain.GM_START_JQ ");
						}
					}
					DialogBox.close();
				}
				if (DialogBox.isCancelled()) {
					DialogBox.close();
				}
			} else {
				boolean touched = false;
				// Touching the slot that is already selected counts as confirm. Touching another
				// slot only selects it.
				if (MathUtil.inRange(1001, 1003, GameCanvas.lastKey)) {
					if (GameCanvas.lastKey == 1001 + selectedSlot) {
						touched = true;
					} else {
						selectedSlot = GameCanvas.lastKey - 1001;
					}
				}
				// In scene 6 an empty slot shows a notice instead of a dialog. Elsewhere the
				// dialog asks either to load or to start a new save.
				if (MathUtil.isLeftSoftKey() || MathUtil.isFireKey() || touched) {
					MathUtil.playClickSound();
					String s;
					if (GameScreen.currentScene == 6) {
						if (!GameScreen.hasRecord[selectedSlot]) {
							DialogBox.show("无记录", 10);
						} else {
							s = "读取存档？";
							DialogBox.open(s, "是", "否");
						}
					} else {
						s = GameScreen.hasRecord[selectedSlot] ? "读取存档？" : "新的存档？";
						DialogBox.open(s, "是", "否");
					}
				}
				if (MathUtil.isUp()) {
					selectedSlot--;
				}
				if (MathUtil.isDown()) {
					selectedSlot++;
				}
				// Slots are 0 to 2, and up and down wrap round at the ends.
				selectedSlot = GameScreen.clampSlot(0, 2, selectedSlot);
			}
		} else if (page == 3) {
			// Help text is drawn by the screen's background text sprite. Page 37 uses the
			// foreground sprite the same way.
			gameMain.bgSprite.textColor = 16777215;
			gameMain.bgSprite.drawLinesWith(20, 50, 20, false, 1, null);
		} else if (page == 37) {
			gameMain.fgSprite.textColor = 16777215;
			gameMain.fgSprite.drawLinesWith(20, 50, 20, false, 1, null);
		} else if (page == 38) {
			// 声音设置
			graphics.drawImage(uiBin.getCachedImage(27), 113, 100, 6);
			// The side arrows move in opposite directions by the shake offset for frameCounter mod
			// 4, so they pulse around the volume bar.
			GameCanvas.drawSprite(uiBin.getCachedImage(76), 108 + GameController.shakeOffsets[frameCounter % 4], 100, 10, 0);
			GameCanvas.drawSprite(uiBin.getCachedImage(76), 194 - GameController.shakeOffsets[frameCounter % 4], 100, 6, 2);
			if (uiBin.getCachedImage(79) != null) {
				GameCanvas.drawSprite(uiBin.getCachedImage(79), 103, 95, 10, 0);
			} else {
				MathUtil.drawOutlined("声音：", 16443768, 5899272, 105, 105, 33);
			}
			// Five volume marks, filled up to the current volume. Left and right change it,
			// clamped to 0 to 5.
			for (int i = 0; i < 5; i++) {
				GameCanvas.drawImageClipped(uiBin.getCachedImage(51), 114 + i * 15, 92, i < volume ? 0 : 15, 0, 15, 15);
			}
			if (MathUtil.isLeftPressed()) {
				volume--;
			}
			if (MathUtil.isRightPressed()) {
				volume++;
			}
			if (volume < 0) {
				volume = 0;
			}
			if (volume > 5) {
				volume = 5;
			}
			// Volume steps become a level of 0 to 100, passed with double its value as the second
			// argument.
			int level = volume * 20;
			// When the music was silent and becomes audible, the current track is started looping
			// again. If there is no current track, or the scene is 2, the title track plays
			// instead.
			if (MusicPlayer.getVolume() == 0 && level > 0) {
				MusicPlayer.setVolume(level, level << 1);
				System.out.println(MusicPlayer.getCurrentTrack());
				if (!MusicPlayer.getCurrentTrack().equals("") && GameScreen.currentScene != 2) {
					MusicPlayer.loop(MusicPlayer.getCurrentTrack());
				} else {
					MusicPlayer.loop("title");
				}
			} else {
				MusicPlayer.setVolume(level, level << 1);
			}
		}

		drawSoftKeys();
		// Only key -7 on any page, or key -6 outside page 15, gets past this switch to the exit
		// code. On page 15, -6 is the slot confirm handled above.
		switch (GameCanvas.lastKey) {
		case -7:
			break;
		case -6:
			if (page != 15) {
				break;
			}
			return;
		case -5:
		case 53:
			return;
		default:
			return;
		}
		// The sound page stores its volume only on exit. In scene 6 the sub menu just closes.
		// Elsewhere the game returns to scene 2.
		if (page == 38) {
			GameScreen.saveVolume(volume);
		}
		if (GameScreen.currentScene == 6) {
			subMenuOpen = false;
			return;
		}
		gameMain.requestScene(2);
	}

	/**
	 * Draws the store list with gold and the purchase-count panel. Store actions happen while the
	 * panel is open.
	 */
	private void drawStore(Graphics graphics, int money) {
		drawBackground(graphics);

		// 顶部横幅
		uiBin.getCachedImage(56);
		if (uiBin.currentImage != null) {
			int width = uiBin.currentImage.getWidth();
			int k = (240 + width / 2) / width;
			int n = 0;
			for (int i = 0; i < k; i++) {
				graphics.drawImage(uiBin.currentImage, n, 2, 20);
				n += width;
			}
		} else {
			graphics.setColor(5899272);
			graphics.fillRect(0, 0, 240, 34);
			graphics.setColor(16768512);
			graphics.drawLine(0, 34, 240, 34);
		}

		drawFrameBorder(graphics, 0, 0, 240, 240, borders);

		uiBin.getCachedImage(26);
		if (uiBin.currentImage != null) {
			graphics.drawImage(uiBin.currentImage, 120, 22, 17);
		}

		graphics.setColor(591113);
		graphics.fillRect(3, 181, 234, 1);
		graphics.setColor(8213276);
		graphics.fillRect(3, 182, 234, 1);
		graphics.setColor(14461488);
		graphics.fillRect(3, 183, 234, 1);

		// 选项卡
		Image tabImage = uiBin.getCachedImage(54);
		Image titleImage = uiBin.getCachedImage(41);
		int tabX = (240 - tabImage.getWidth()) / 2;
		int tabW = tabImage.getWidth();
		int tabH = tabImage.getHeight();
		int titleW = titleImage.getWidth();
		int titleH = titleImage.getHeight();
		for (int i = 0; i < 1; i++) {
			GameCanvas.drawImageClipped(tabImage, tabX, 7, 0, 0, tabW, tabH);
			graphics.drawImage(titleImage, tabX + (tabW - titleW) / 2, 7 + (tabH - titleH) / 2, 20);
		}

		drawItemList();

		// 金币栏绘制
		drawOutlined(graphics, "金币", 54, 160, 24, 16768825, 270135);
		drawGold(graphics, money, 56, 164);

		// 购买数量面板
		if (purchaseOpen) {
			// The count panel is a 176x176 box at (32, 32) with its own soft key labels at y 203.
			drawPanel(graphics, 1647470, 80, 32, 32, 176, 176);
			ImageDrawer.drawRegion(uiBin.getCachedImage(40), 37, 203, 0, 0, 43, 16, 36);
			ImageDrawer.drawRegion(uiBin.getCachedImage(40), 203, 203, 0, 32, 43, 16, 40);
			MathUtil.drawText("购买数量", 16771584, 3997755, 120, 57, 17);
			if (uiBin.getCachedImage(47) != null) {
				HudRenderer.drawNumber(uiBin.getCachedImage(47), 120 + countDigits(purchaseCount) * 15 / 2, 120, purchaseCount,
						10, 12);
			} else {
				MathUtil.drawOutlined(purchaseCount + "", 16777215, 10821633, 120, 120 + GameCanvas.lineHeight / 2,
						33);
			}
			uiBin.getCachedImage(76);
			// Arrows sit one digit width (15 pixels) per digit out from x 120 and bounce outward
			// by animPhase / animPeriod.
			int rightArrowX = 120 + countDigits(purchaseCount) * 15;
			GameController.uiImages.getCachedImage(29);
			drawTransformedImage(GameController.uiImages.currentImage, rightArrowX + animPhase / animPeriod, 120, 3, 6);
			int leftArrowX = 120 - countDigits(purchaseCount) * 15;
			GameController.uiImages.getCachedImage(29);
			drawTransformedImage(GameController.uiImages.currentImage, leftArrowX - animPhase / animPeriod, 120, 3, 5);

			switch (GameCanvas.lastKey) {
			case -7:
				purchaseOpen = false;
				return;
			// Buying needs a count above 0. It sets the dialog style first, then checks gold
			// against price times count. The panel closes after key -6 whatever the result.
			case -6:
				if (purchaseCount != 0) {
					DialogBox.setBackground(GameController.uiImages.getCachedImage(37), 1647470, 100, 3, 3);
					DialogBox.setTextColor(16777215);
					DialogBox.setBlocking(true);
					// Rows below 5 are items and index itemPrices directly. Rows from 5 up are
					// equipment and use index row - 5.
					if (levelGrid.selected < 5) {
						// 道具
						if (gameMain.world.player.getGold() >= GameData.itemPrices[levelGrid.selected] * purchaseCount) {
							// Each item kind is capped at 3 carried. For example, owning 2 and
							// buying 2 is refused.
							if (purchaseCount + gameMain.world.itemCounts[levelGrid.selected] <= 3) {
								gameMain.world.addItem(new ConsumableItem((byte) (1 + levelGrid.selected)), purchaseCount,
										false);
								DialogBox.show("购买成功！", 10);
								gameMain.world.player.addGold(-GameData.itemPrices[levelGrid.selected] * purchaseCount,
										false);
							} else {
								DialogBox.show("最大携带数量3！", 10);
							}
						} else {
							DialogBox.show("金币不足请到商城购买金币！", 10);
						}
					} else {
						// 装备
						if (gameMain.world.player.getGold() >= GameData.equipPrices[levelGrid.selected - 5]
								* purchaseCount) {
							// Equipment ids start at 1. The amount added is the kind's stack size
							// times the count bought.
							EquipItem equip = new EquipItem((byte) (1 + levelGrid.selected - 5));
							gameMain.world.addItem(equip, EquipItem.getStackSize(equip.id) * purchaseCount, false);
							DialogBox.show("购买成功！", 10);
							gameMain.world.player.addGold(-GameData.equipPrices[levelGrid.selected - 5] * purchaseCount,
									false);
						} else {
							DialogBox.show("金币不足请到商城购买金币！", 10);
						}
					}
				}
				purchaseOpen = false;
				break;
			case -4:
			case 54:
				// The count has no upper limit here. The gold check and the carry cap bound what
				// is actually bought.
				purchaseCount++;
				return;
			case -3:
			case 52:
				// The count is clamped at 0.
				purchaseCount--;
				if (purchaseCount < 0) {
					purchaseCount = 0;
					return;
				}
				break;
			default:
				break;
			}
			return;
		}

		if (DialogBox.isOpen()) {
			return;
		}
		drawSoftKeys();
		// Keys are read only with no dialog open. Key -7 leaves through scene 1, and the fire keys
		// open the count panel at 0.
		switch (GameCanvas.lastKey) {
		case -7:
			gameMain.world.queueScene(1);
			break;
		case -6:
		case -5:
		case 53:
			purchaseOpen = true;
			purchaseCount = 0;
			return;
		default:
			break;
		}
	}

	/**
	 * Counts decimal digits. It returns 1 for zero and for any negative number, and 3 for 305.
	 */
	private static int countDigits(int number) {
		int digits = 1;
		while (number / 10 > 0) {
			number /= 10;
			digits++;
		}
		return digits;
	}

	/**
	 * Draws the screen border on the sides flagged in sides, using image 36 for the top corners
	 * and image 50 for the bottom ones. If image 36 is missing, a one-pixel rectangle around the
	 * 240x240 screen is drawn instead.
	 */
	private static void drawFrameBorder(Graphics graphics, int x, int y, int w, int h, boolean[] sides) {
		graphics.setClip(0, 0, 240, 240);
		Image image;
		if ((image = uiBin.getCachedImage(36)) == null) {
			graphics.setColor(255);
			graphics.drawRect(0, 0, 239, 239);
			graphics.setClip(0, 0, 240, 240);
			return;
		}
		// 上
		if (sides[0]) {
			graphics.setColor(591113);
			// The top lines are shortened by half the corner width at each end, so the corner
			// images cover the joins.
			graphics.fillRect(0 + image.getWidth() / 2, 0, 240 - image.getWidth(), 1);
			graphics.setColor(8213276);
			graphics.fillRect(0 + image.getWidth() / 2, 1, 240 - image.getWidth(), 1);
			graphics.setColor(14461488);
			graphics.fillRect(0 + image.getWidth() / 2, 2, 240 - image.getWidth(), 1);
		}
		// 下
		if (sides[1]) {
			graphics.setColor(591113);
			graphics.fillRect(0, 239, 240, 1);
			graphics.setColor(8213276);
			graphics.fillRect(0, 238, 240, 1);
			graphics.setColor(14461488);
			graphics.fillRect(0, 237, 240, 1);
		}
		// 左
		if (sides[2]) {
			graphics.setColor(591113);
			// The left lines start one corner height down and are shortened by one and a half
			// corner heights.
			graphics.fillRect(0, 0 + image.getHeight(), 1, 240 - image.getHeight() * 3 / 2);
			graphics.setColor(8213276);
			graphics.fillRect(1, 0 + image.getHeight(), 1, 240 - image.getHeight() * 3 / 2);
			graphics.setColor(14461488);
			graphics.fillRect(2, 0 + image.getHeight(), 1, 240 - image.getHeight() * 3 / 2);
		}
		// 右
		if (sides[3]) {
			graphics.setColor(591113);
			graphics.fillRect(239, 0 + image.getHeight() / 2, 1, 240 - image.getHeight());
			graphics.setColor(8213276);
			graphics.fillRect(238, 0 + image.getHeight() / 2, 1, 240 - image.getHeight());
			graphics.setColor(14461488);
			graphics.fillRect(237, 0 + image.getHeight() / 2, 1, 240 - image.getHeight());
		}
		// 四角
		GameCanvas.drawFlippedV(image, 0, 0, 20);
		// Top corners: drawFlippedV at the left, and transform 3 anchored top-right at the right.
		// Bottom corners: image 50 drawn plainly at the left and mirrored at the right.
		GameCanvas.drawSprite(image, 240, 0, 24, 3);
		Image bottom = uiBin.getCachedImage(50);
		graphics.drawImage(bottom, 0, 240, 36);
		GameCanvas.drawMirrored(bottom, 240, 240, 40);
		graphics.setClip(0, 0, 240, 240);
	}

	/**
	 * Draws frame 4 of anim00 as the full-screen background, or fills the screen with black if it
	 * cannot be loaded.
	 */
	public static void drawBackground(Graphics g) {
		if (getBackground() == null) {
			GameCanvas.fillScreen(0);
			return;
		}
		g.drawImage(getBackground(), 0, 0, 20);
	}

	/**
	 * Shows one stage-opened message, for entry stepIndex - 1, as a non-blocking dialog with
	 * duration -1. It then advances stepIndex so the next call shows the next entry.
	 */
	private void showNextUnlock() {
		DialogBox.setBlocking(false);
		// The stage code's last digit 1 labels the stage main, and any other digit labels it side.
		int index = stepIndex - 1;
		if (index < infoString.size) {
			System.out.println("InfoString.getInt(i)=" + infoString.data[index]);

			// 关卡开启提示
			DialogBox.show((Integer.parseInt(infoItems.elementAt(index) + "") % 10 == 1 ? "主线" : "支线") + "关卡【"
					+ GameData.stageNames[infoString.data[index]] + "】开启", -1);
			stepIndex++;
		}
	}

	/**
	 * Rebuilds the list of stages the last victory opens. It is called once, from the save step in
	 * paint.
	 */
	private void collectUnlocks(boolean open) {
		// 初始化
		infoString = new IntArray();
		infoItems = new Vector();

		// 本章是否还没有满评级的关卡
		boolean clear = true;
		// clear stays true only if none of the current mission's three grade entries was already
		// 5.
		for (int m = 0; m < 3; m++) {
			if (gameMain.world.mapDifficulty[GameController.currentMission * 3 + m] == 5) {
				clear = false;
				break;
			}
		}

		// 个位 1 为主线，十位为章节
		for (int i = 0; i < GameData.stageCodes.length; i++) {
			// Side stages of the next chapter (tens digit = stage + 1, last digit not 1) are added
			// only on a 4-star result with clear still true. For example, at stage 2 the code 32
			// qualifies.
			if (clear && open && GameData.stageCodes[i] / 10 == gameMain.world.stage + 1
					&& GameData.stageCodes[i] % 10 != 1) {
				infoString.add(i);
				infoItems.addElement("" + GameData.stageCodes[i]);
			}

			// The main stage of the chapter after that (tens digit = stage + 2, last digit 1) is
			// added while the next stage's player flag is still 0. For example, at stage 2 the
			// code 41 qualifies.
			if (GameData.stageCodes[i] / 10 == gameMain.world.stage + 2 && GameData.stageCodes[i] % 10 == 1
					&& gameMain.world.playerFlags[gameMain.world.stage + 1] == 0) {
				infoString.add(i);
				infoItems.addElement(GameData.stageCodes[i] + "");
			}
		}
	}

	/**
	 * Formats seconds as hh:mm:ss with each part padded to two digits. For example, 3725 gives
	 * 01:02:05, and hours above 99 just print more digits.
	 */
	private static String formatTime(int seconds) {
		int hours = seconds / 3600;
		long minutes = seconds / 60 % 60;
		long secs = seconds % 60;
		String s = "";
		if (hours < 10) {
			s = s + "0";
		}
		s = s + hours + ":";
		if (minutes < 10L) {
			s = s + "0";
		}
		s = s + minutes;
		s = s + ":";
		if (secs < 10L) {
			s = s + "0";
		}
		return s + secs;
	}

	/**
	 * Creates the three-entry sprite array and anim00 on first call. A load failure is ignored, so
	 * the returned frame may be missing.
	 */
	public static Image getBackground() {
		if (IntroAnimation.sprites == null) {
			IntroAnimation.sprites = new BinArchive[3];
		}
		try {
			if (IntroAnimation.sprites[0] == null) {
				IntroAnimation.sprites[0] = new BinArchive("anim00", 32, 32);
				IntroAnimation.sprites[0].closeStream();
			}
		} catch (Exception e) {
		}
		return IntroAnimation.sprites[0].getCachedImage(4);
	}

	/**
	 * Loads the standalone PNGs once. The tip image is created but its result is not stored.
	 */
	private void loadImages() {
		if (activeMenuImage == null) {
			try {
				activeMenuImage = Image.createImage("/ActiveMenu.png");
				kuaijieImage = Image.createImage("/kuaijie.png");
				Image.createImage("/tip.png");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Draws image 6 of the mmenu archive at x 120, oriented by direction (0 flipped vertically, 1
	 * plain, 2 and 3 through drawSprite transforms 5 and 4). A digit from image 46 goes on top: 2,
	 * 8, 4 or 6.
	 */
	private static void drawArrow(Graphics graphics, int direction, int x, int y, int anchor) {
		if (IntroAnimation.mainSprite == null) {
			try {
				IntroAnimation.mainSprite = new BinArchive("mmenu", 20, 20);
				IntroAnimation.mainSprite.closeStream();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Image image = IntroAnimation.mainSprite.getCachedImage(6);
		switch (direction) {
		case 0:
			GameCanvas.drawFlippedV(image, 120, y, anchor);
			getUiBin().getCachedImage(46);
			HudRenderer.drawNumber(getUiBin().currentImage, 120, y, 2, anchor, 11);
			return;
		case 1:
			graphics.drawImage(image, 120, y, anchor);
			getUiBin().getCachedImage(46);
			HudRenderer.drawNumber(getUiBin().currentImage, 120, y, 8, anchor, 11);
			return;
		case 2:
			GameCanvas.drawSprite(image, 120, y, anchor, 5);
			getUiBin().getCachedImage(46);
			HudRenderer.drawNumber(getUiBin().currentImage, 114, y + 3, 4, anchor, 11);
			return;
		case 3:
			GameCanvas.drawSprite(image, 120, y, anchor, 4);
			getUiBin().getCachedImage(46);
			HudRenderer.drawNumber(getUiBin().currentImage, 121, y + 3, 6, anchor, 11);
			break;
		default:
			break;
		}
	}

	/**
	 * Paid shop: one of three offers is shown at a time, using images 11 + shopIndex and 14 +
	 * shopIndex. The selection stays between 0 and 2 without wrapping, and confirm passes
	 * shopIndex + 1 to platform.purchase.
	 */
	public final void drawShop(Graphics graphics) {
		GameCanvas.fillScreen(0);

		// 顶部横幅
		uiBin.getCachedImage(56);
		if (uiBin.currentImage != null) {
			int width = uiBin.currentImage.getWidth();
			int k = (240 + width / 2) / width;
			int n = 0;
			for (int i = 0; i < k; i++) {
				graphics.drawImage(uiBin.currentImage, n, 2, 20);
				n += width;
			}
		} else {
			graphics.setColor(5899272);
			graphics.fillRect(0, 0, 240, 34);
			graphics.setColor(16768512);
			graphics.drawLine(0, 34, 240, 34);
		}

		uiBin.getCachedImage(54);
		graphics.drawImage(uiBin.currentImage, 120, uiBin.getCachedImage(56).getHeight() / 2, 3);

		// 标题
		uiBin.getCachedImage(78);
		if (uiBin.currentImage != null) {
			graphics.drawImage(uiBin.currentImage, 120, uiBin.getCachedImage(56).getHeight() / 2, 3);
		} else {
			drawOutlined(graphics, "商城", 120,
					uiBin.getCachedImage(56).getHeight() / 2 - uiBin.getCachedImage(54).getHeight(), 17, 16777215, 16777215);
		}

		// 下面区域
		GameScreen.drawFrame(graphics, 0, 0, 240, 235, borders);

		// Centers the offer image vertically on y 120. The up and down arrows only appear when
		// there is an offer in that direction.
		int boxY = 120 - GameController.uiImages.getCachedImage(11).getHeight() / 2;
		for (int item = shopIndex; item < shopIndex + 1; item++) {
			GameCanvas.graphics.drawImage(GameController.uiImages.getCachedImage(item + 11), 60, boxY, 17);
			GameCanvas.graphics.drawImage(GameController.uiImages.getCachedImage(item + 14), 180,
					boxY + GameController.uiImages.getCachedImage(11).getHeight() / 2, 3);

			// 选择边框光标
			highlightColor = blinkOn ? 16777215 : 16724787;
			graphics.setColor(highlightColor);
			int boxX = 60 - GameController.uiImages.getCachedImage(11).getWidth() / 2;
			// Three nested one-pixel boxes. Each width is 240 minus twice its left edge, so the
			// boxes stay centered on the screen.
			graphics.drawRect(boxX - 5, boxY - 5, 240 - (boxX - 5 << 1),
					GameController.uiImages.getCachedImage(11).getHeight() + 10);
			graphics.drawRect(boxX - 4, boxY - 4, 240 - (boxX - 4 << 1),
					GameController.uiImages.getCachedImage(11).getHeight() + 8);
			graphics.drawRect(boxX - 3, boxY - 3, 240 - (boxX - 3 << 1),
					GameController.uiImages.getCachedImage(11).getHeight() + 6);
		}
		if (shopIndex > 0) {
			drawArrow(graphics, 0, 120, boxY - 5, 33);
		}
		if (shopIndex < 2) {
			drawArrow(graphics, 1, 120, boxY + GameController.uiImages.getCachedImage(11).getHeight() + 5, 17);
		}

		// 光标闪烁
		blinkTimer++;
		// The highlight color switches every 4 frames.
		if (blinkTimer == 4) {
			blinkTimer = 0;
			blinkOn = !blinkOn;
		}

		drawSoftKeys();
		if (DialogBox.isOpen()) {
			return;
		}
		// The shop ignores keys while a dialog is open. Key -7 returns through scenes 6 and 1.
		switch (GameCanvas.lastKey) {
		case -7:
			gameMain.requestScene(6);
			gameMain.world.queueScene(1);
			return;
		case -6:
		case -5:
		case 53:
			switch (shopIndex) {
			case 0:
				// For offer 0, a false result from purchase shows that the feature is already on.
				if (!GameScreen.platform.purchase(1)) {
					MathUtil.playSelectSound();
					DialogBox.show("您已开启此功能", -1);
					return;
				}
				break;
			case 1:
				GameScreen.platform.purchase(2);
				return;
			case 2:
				GameScreen.platform.purchase(3);
				break;
			default:
				break;
			}
			return;
		case -2:
		case 56:
			// Down moves to the next offer and up to the previous one, both clamped rather than
			// wrapped.
			shopIndex++;
			if (shopIndex > 2) {
				shopIndex = 2;
			}
			break;
		case -1:
		case 50:
			shopIndex--;
			if (shopIndex < 0) {
				shopIndex = 0;
				return;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Draws the pause overlay with its growing panel, six tabs and the active tab's content. Tab
	 * keys are read first, before anything is drawn.
	 */
	public final void drawPauseMenu(Graphics graphics) {
		// Tab switching and back only work when no dialog, submenu or sub page is open. The same
		// flag decides whether tab touch areas are registered.
		boolean tabKeysRead = !DialogBox.isOpen() && !subMenuOpen && !subMenuActive;
		if (tabKeysRead) {
			int key = GameCanvas.lastKey;
			switch (key) {
			case -7:
				if (!subMenuActive) {
					gameMain.world.queueScene(1);
				}
				break;
			case -4:
			case 54:
				activeTab = GameCanvas.nextIndex(activeTab, 6, true);
				setupTab();
				break;
			case -3:
			case 52:
				activeTab = GameCanvas.prevIndex(activeTab, 6, true);
				setupTab();
				break;
			default:
				// Touch codes 1001 to 1006 select a tab directly. setupTab runs even when the
				// touched tab is already active, which resets its list and scroll.
				if (MathUtil.inRange(1001, 1006, GameCanvas.lastKey)) {
					if (GameCanvas.lastKey - 1001 != activeTab) {
						activeTab = GameCanvas.lastKey - 1001;
					}
					setupTab();
				}
				break;
			}
		}

		// Darkens the whole screen behind the panel.
		ImageDrawer.fillAlpha(0, 0, 240, 240, 0, 70);
		int bannerY = panelY + 48;
		if (panelOpened) {
			if (getUiBin().getCachedImage(56) == null) {
				graphics.setColor(11545135);
				graphics.fillRect(panelX, panelY + 14, panelWidth, 34);
				graphics.setColor(16768512);
				graphics.drawLine(panelX, panelY + 34 + 14, panelWidth + panelX, panelY + 34 + 14);
			} else {
				graphics.drawImage(getUiBin().getCachedImage(56), 120, bannerY, 40);
				graphics.drawImage(getUiBin().getCachedImage(56), 120, bannerY, 36);
				graphics.drawImage(getUiBin().getCachedImage(56), 80, bannerY, 40);
				graphics.drawImage(getUiBin().getCachedImage(56), 160, bannerY, 36);
			}
		}

		// 面板展开动画
		int[] rect = new int[4];
		// Target height is never below three text lines.
		int targetW = panelWidth;
		int targetH = panelHeight;
		if (targetH > panelHeight) {
			targetH = panelHeight;
		}
		if (targetH < GameCanvas.lineHeight * 3) {
			targetH = GameCanvas.lineHeight * 3;
		}
		// Height grows by a fifth of the target per frame until it passes the target, then it
		// clamps. For 220 the steps are 44, 88, 132, 176, 220, and the sixth frame (264) clamps
		// and marks the panel opened.
		if (panelOpening) {
			panelOpened = false;
			panelCurW = targetW;
			panelCurH += targetH / 5;
			if (panelCurH > targetH) {
				panelCurH = targetH;
				panelOpened = true;
				panelOpening = false;
			}
		}
		// The panel is centered on the 240x240 screen at its current size.
		int left = (240 - panelCurW) / 2;
		int top = (240 - panelCurH) / 2;
		rect[0] = left;
		rect[1] = top;
		rect[2] = panelCurW;
		rect[3] = panelCurH;
		drawPanel(graphics, panelOffsetX, panelOffsetY, left, top, panelCurW, panelCurH);

		// 选项卡
		Image tab = uiBin.getCachedImage(53);
		Image tabSelected = uiBin.getCachedImage(54);
		int tx = rect[0] + 14;
		int ty = rect[1] + 23;
		// The active tab is 50 pixels wide, with its label taken from row activeTab of the six-row
		// image 38. Other tabs are one sixth of image 53, showing column ii, and each tab starts
		// where the last one ended.
		for (int ii = 0; ii < 6; ii++) {
			if (tabKeysRead) {
				GameCanvas.addTouchArea(1001 + ii, tx, ty, ii == activeTab ? 50 : tab.getWidth() / 6, 23);
			}
			if (ii == activeTab) {
				graphics.drawImage(tabSelected, tx, ty, 20);
				uiBin.getCachedImage(38);
				GameCanvas.drawImageClipped(uiBin.currentImage, tx + (50 - uiBin.currentImage.getWidth()) / 2,
						ty + (23 - uiBin.currentImage.getHeight() / 6) / 2, 0,
						activeTab * uiBin.currentImage.getHeight() / 6, uiBin.currentImage.getWidth(),
						uiBin.currentImage.getHeight() / 6);
				tx += 50;
			} else {
				tab.getHeight();
				tab.getWidth();
				tab.getHeight();
				GameCanvas.drawImageClipped(tab, tx, ty + (23 - tab.getHeight()) / 2, ii * tab.getWidth() / 6, 0,
						tab.getWidth() / 6, tab.getHeight());
				tx += tab.getWidth() / 6;
			}
		}

		if (panelOpened) {
			if (getUiBin().getCachedImage(66) != null) {
				graphics.drawImage(getUiBin().getCachedImage(66), 120, 140, 3);
			}
			switch (activeTab) {
			case 1:
			case 2:
			case 3:
				graphics.setColor(591113);
				graphics.fillRect(rect[0] + 1, rect[1] - 1 + rect[3] - 35, rect[2] - 2, 1);
				graphics.setColor(8213276);
				graphics.fillRect(rect[0] + 1, rect[1] - 2 + rect[3] - 35, rect[2] - 2, 1);
				graphics.setColor(14461488);
				graphics.fillRect(rect[0] + 1, rect[1] - 3 + rect[3] - 35, rect[2] - 2, 1);
				break;
			default:
				break;
			}

			switch (activeTab) {
			// 人物状态
			case 0: {
				updateArrowBounce();
				byte roleId = gameMain.world.player.getKind();
				// Kind 21 uses portrait 57 and the first player name. Any other kind uses portrait
				// 75 and name index kind - 21.
				Image portrait = getUiBin().getCachedImage(roleId == 21 ? 57 : 75);
				// Steps 0 and 1 show images 29 and 28 and advance on even counter frames. From
				// step 2 the default branch draws the portrait and name plate.
				switch (portraitStep) {
				case 0:
					uiBin.getCachedImage(29 - portraitStep);
					graphics.drawImage(uiBin.currentImage, 48, 185, 20);
					if (GameScreen.counter % 2 == 0) {
						portraitStep++;
					}
					break;
				case 1:
					uiBin.getCachedImage(29 - portraitStep);
					graphics.drawImage(uiBin.currentImage, 48, 183, 20);
					if (GameScreen.counter % 2 == 0) {
						portraitStep++;
					}
					break;
				case 3:
					graphics.drawImage(portrait, 37, 78, 20);
					uiBin.getCachedImage(27);
					graphics.drawImage(uiBin.currentImage, 48, 179, 20);
					if (GameScreen.counter % 2 == 0) {
						portraitStep++;
					}
					break;
				default:
					if (portrait != null) {
						graphics.drawImage(portrait, 37, 78, 20);
					}
					uiBin.getCachedImage(27);
					graphics.drawImage(uiBin.currentImage, 48, 179, 20);
					MathUtil.drawText(playerNames[roleId - 21], 16235843, 398117, 48 + uiBin.currentImage.getWidth() / 2,
							179 + (uiBin.currentImage.getHeight() - 12) / 2, 17);
					break;
				}

				// 当前值/最大值
				int hp = gameMain.world.player.getRemainingLife();
				// Numbers are drawn leftward from numX: max HP first, then the slash (column 10 of
				// the 11-column digit image), then current HP one digit further left.
				int maxHp = gameMain.world.player.getMaxHealth();
				uiBin.getCachedImage(46);
				int digitW = uiBin.currentImage.getWidth() / 11;
				int numX = 195 - digitW;
				drawNumberLeft(uiBin.currentImage, maxHp, 11, 1, 0, numX, 84, 20);
				int slashX = numX - extraDigits(maxHp) * digitW - digitW;
				GameCanvas.drawImageClipped(uiBin.currentImage, slashX, 84, 10 * uiBin.currentImage.getWidth() / 11, 0, digitW,
						uiBin.currentImage.getHeight());
				drawNumberLeft(uiBin.currentImage, hp, 11, 1, 0, slashX - digitW, 84, 20);
				// Width of the lost-health part of a 49-pixel bar. For example, 40 of 100 HP gives
				// 60 * 49 / 100 = 29. maxHp must not be 0.
				int lost = (maxHp - hp) * 49 / maxHp;
				uiBin.getCachedImage(73);
				GameCanvas.drawImageClipped(uiBin.currentImage, 131, 91, 0, 0, uiBin.currentImage.getWidth(),
						uiBin.currentImage.getHeight());
				// The lost part is cut from the right end of image 74 and placed so it ends at x
				// 204.
				GameCanvas.drawImageClipped(uiBin.getCachedImage(74), 204 - lost, 91, 73 - lost, 0, lost,
						uiBin.currentImage.getHeight());

				// 攻击
				int attack = gameMain.world.player.getAttackPower();
				uiBin.getCachedImage(30);
				graphics.drawImage(uiBin.currentImage, 131, 119, 20);
				uiBin.getCachedImage(44);
				drawNumber(uiBin.currentImage, attack, 12, 1, 0, 131, 137, 20);

				// 称号
				int title = gameMain.world.player.getVariant();
				// The title icon (86 + title) goes first. The title name row from image 60 is
				// moved right by the icon width plus 2.
				int titleX = 130;
				if (title >= 0) {
					Image titleIcon;
					if ((titleIcon = uiBin.getCachedImage(title + 86)) != null) {
						graphics.drawImage(titleIcon, 130, 150, 20);
						titleX = 130 + (titleIcon.getWidth() + 2);
					}
					uiBin.getCachedImage(60);
					GameCanvas.drawImageClipped(uiBin.currentImage, titleX, 150 + (titleIcon.getHeight() - 13) / 2, 0,
							title * 13, uiBin.currentImage.getWidth(), 13);
				}
				drawGold(graphics, gameMain.world.player.getGold(), 133, 104);
				return;
			}
			// 物品
			case 1:
				drawItemList();
				// The submenu's cursor wraps at both ends. The left soft key runs the choice and
				// closes the submenu, and the right soft key only closes it.
				if (subMenuActive) {
					ImageDrawer.fillAlpha(90, 120, 60, subLabels.length * 20, 2229562, 80);
					ImageDrawer.fillAlpha(90, 120 + 20 * subCursor, 60, 20, 15489018, 80);
					graphics.setColor(8213276);
					graphics.drawRect(89, 119, 62, subLabels.length * 20 + 2);
					graphics.setColor(16772457);
					graphics.drawRect(90, 120, 60, subLabels.length * 20);
					for (int i = 0; i < subLabels.length; i++) {
						MathUtil.drawText(subLabels[i], 16771584, 11868928, 120, 130 + i * 20, 3);
					}
					if (MathUtil.isDown()) {
						subCursor++;
					}
					if (MathUtil.isUp()) {
						subCursor--;
					}
					if (subCursor < 0) {
						subCursor = subLabels.length - 1;
					}
					if (subCursor > subLabels.length - 1) {
						subCursor = 0;
					}
					// For a consumable, choice 0 uses it and rebuilds the list, since counts may
					// change. For equipment, choices 0 and 1 assign it to shortcut slot A or B.
					// The cancel choice does nothing.
					if (MathUtil.isLeftSoftKey()) {
						if (levelGrid.getCell(levelGrid.selected, 0) == 0) {
							if (subCursor == 0) {
								gameMain.world.useItem(levelGrid.getCell(levelGrid.selected, 1));
								setupItemList();
							}
						} else {
							if (subCursor == 0) {
								gameMain.world.setSlotA(levelGrid.getCell(levelGrid.selected, 1));
							}
							if (subCursor == 1) {
								gameMain.world.setSlotB(levelGrid.getCell(levelGrid.selected, 1));
							}
						}
						subMenuActive = false;
					}
					if (MathUtil.isRightSoftKey()) {
						subMenuActive = false;
					}
				}
				drawSoftKeys();
				return;
			// 技能
			case 2:
				drawSkillList();
				return;
			// 称号
			case 3:
				drawList();
				// The selected title's description scrolls below the list. A confirmed dialog
				// equips the title only if it is unlocked.
				if (levelGrid.count > 0) {
					drawScrollText(GameData.titleDescriptions[levelGrid.selected], cursorOffsets, true, 17);
				}
				if (DialogBox.isOpen()) {
					if (DialogBox.isConfirmed()) {
						if (unlockedFlags[levelGrid.selected]) {
							equippedIndex = levelGrid.selected;
						}
						DialogBox.close();
					}
					if (DialogBox.isCancelled()) {
						DialogBox.close();
					}
				}
				drawSoftKeys();
				return;
			// 任务
			case 4: {
				int mission = GameController.currentMission;
				updateArrowBounce();
				// A negative mission means no active mission.
				if (mission < 0) {
					MathUtil.drawOutlined("无任务", 15793920, 3997755, 120, 120, 33);
					break;
				}
				uiBin.getCachedImage(55);
				if (uiBin.currentImage != null) {
					graphics.drawImage(uiBin.currentImage, 120, 63, 17);
				}
				drawOutlined(graphics, GameData.stageNames[mission], 120, 66, 17, 16768513, 5899319);
				GameController.drawMissionBanner(graphics, attrRect[0], attrRect[1], attrRect[2], attrRect[3]);
				graphics.setColor(16730369);
				GameScreen.fontData.drawString(graphics, "通关要求：", 66, attrRect[1] + attrRect[3] + 8, 20);
				graphics.setColor(16768513);
				GameScreen.fontData.drawString(graphics, "敌人全灭", 126, attrRect[1] + attrRect[3] + 8, 20);
				graphics.setColor(16730369);
				GameScreen.fontData.drawString(graphics, "通关奖励：", 66, attrRect[1] + attrRect[3] + 8 + 18 + 2, 20);
				graphics.setColor(16768513);
				GameScreen.fontData.drawString(graphics, "金币x" + GameData.stageRewards[mission], 126,
						attrRect[1] + attrRect[3] + 8 + 18 + 2, 20);
				return;
			}
			// 系统
			case 5:
				// An open sub page takes over the whole tab content.
				if (subMenuOpen) {
					drawSubPage(graphics, subPage);
					return;
				}
				drawList();
				if (levelGrid.count > 0) {
					drawScrollText("按左软键执行相关的操作", cursorOffsets, true, 17);
				}
				if (DialogBox.isOpen() && (DialogBox.isConfirmed() || DialogBox.isCancelled())) {
					// Only row 4 (return to main menu) acts on confirm. Every other answer just
					// closes the dialog.
					if (levelGrid.selected == 4 && DialogBox.isConfirmed()) {
						gameMain.requestScene(2);
					}
					DialogBox.close();
				}
				drawSoftKeys();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Coin icon 32 is drawn at (x, y), and the amount starts 2 pixels right of it, using the
	 * 11-column digit image 46.
	 */
	private static void drawGold(Graphics g, int number, int x, int y) {
		uiBin.getCachedImage(32);
		g.drawImage(uiBin.currentImage, x, y, 20);
		int numX = x + (uiBin.currentImage.getWidth() + 2);
		uiBin.getCachedImage(46);
		drawNumber(uiBin.currentImage, number, 11, 1, 0, numX, y + 2, 20);
	}

	/**
	 * Panel frame with a 14-pixel header strip for label 26. A color above 0 fills the body
	 * translucently with alpha. If image 36 is missing, a plain rectangle is drawn instead.
	 */
	public static void drawPanel(Graphics graphics, int color, int alpha, int x, int y, int w, int h) {
		graphics.setClip(0, 0, 240, 240);
		// 标题
		Image label = uiBin.getCachedImage(26);
		Image bk;
		// Edges use the three-color pattern. The left edge stops 7 pixels short of the bottom, and
		// the top and bottom lines are shortened by half the corner width at each end.
		if ((bk = uiBin.getCachedImage(36)) == null) {
			graphics.setColor(16768512);
			graphics.drawRect(x, y, w - 1, h - 1);
			return;
		}

		if (color > 0) {
			ImageDrawer.fillAlpha(x, y + 14, w, h - 14, color, alpha);
		}

		graphics.setColor(591113);
		graphics.fillRect(x, y + 14, 1, h - 21);
		graphics.setColor(8213276);
		graphics.fillRect(x + 1, y + 14, 1, h - 21);
		graphics.setColor(14461488);
		graphics.fillRect(x + 2, y + 14, 1, h - 21);

		graphics.setColor(591113);
		graphics.fillRect(x + w - 1, y + 14, 1, h - 14);
		graphics.setColor(8213276);
		graphics.fillRect(x + w - 2, y + 14, 1, h - 14);
		graphics.setColor(14461488);
		graphics.fillRect(x + w - 3, y + 14, 1, h - 14);

		graphics.setColor(591113);
		graphics.fillRect(x + bk.getWidth() / 2, y + h - 1, w - bk.getWidth(), 1);
		graphics.setColor(8213276);
		graphics.fillRect(x + bk.getWidth() / 2, y + h - 2, w - bk.getWidth(), 1);
		graphics.setColor(14461488);
		graphics.fillRect(x + bk.getWidth() / 2, y + h - 3, w - bk.getWidth(), 1);

		graphics.setColor(591113);
		graphics.fillRect(x + bk.getWidth() / 2, y + 14 + 3, w - bk.getWidth(), 1);
		graphics.setColor(8213276);
		graphics.fillRect(x + bk.getWidth() / 2, y + 14 + 2, w - bk.getWidth(), 1);
		graphics.setColor(14461488);
		graphics.fillRect(x + bk.getWidth() / 2, y + 14 + 1, w - bk.getWidth(), 1);

		if (label != null) {
			graphics.drawImage(label, x + w / 2, y, 17);
		}

		// 四角
		GameCanvas.drawFlippedV(bk, x, y + 14, 20);
		GameCanvas.drawSprite(bk, x + w, y + 14, 24, 3);
		graphics.drawImage(bk, x, y + h, 36);
		GameCanvas.drawMirrored(bk, x + w, y + h, 40);
	}

	/**
	 * Returns the shared archive, creating it on first call. A load failure is printed and null
	 * may be returned.
	 */
	public static BinArchive getUiBin() {
		try {
			if (uiBin == null) {
				uiBin = new BinArchive("ui02", 93, 93);
				uiBin.closeStream();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uiBin;
	}

	/**
	 * Same lazy load as getUiBin, with log messages. The constructor calls it.
	 */
	private static void loadUiPack() {
		if (uiBin == null) {
			try {
				uiBin = new BinArchive("ui02", 93, 93);
				uiBin.closeStream();
				System.out.println("create bin 'ui02' OK");
			} catch (Exception e) {
				System.out.println("create bin 'ui' error : ");
				e.printStackTrace();
			}
		}
	}

	// 从 x 向左逐位绘制数字
	private static void drawNumberLeft(Image image, int number, int n, int anchor, int padding, int x, int y,
			int spacing) {
		// The image is a strip of n equal digit cells, and digit d sits in cell d. The units digit
		// is drawn at x and each higher digit one cell further left, so x marks the last digit.
		// Zero draws cell 0, and a negative number draws nothing.
		int fontHeight = image.getHeight();
		int sy = 0;

		if (number == 0) {
			drawClip(GameCanvas.graphics, image, x, y, 0, sy, image.getWidth() / n, fontHeight, 20);
			return;
		}

		while (number > 0) {
			drawClip(GameCanvas.graphics, image, x, y, number % 10 * image.getWidth() / n, sy, image.getWidth() / n,
					fontHeight, 20);
			number /= 10;
			// 下一打印坐标
			x -= image.getWidth() / n;
		}
	}

	// 从 x 开始向右绘制数字
	private static void drawNumber(Image image, int num, int n, int anchor, int addW, int x, int y, int spacing) {
		// Starts extraDigits(num) cells right of x and draws from the units digit leftward, so the
		// first digit lands at x. For example, 305 with 10-pixel cells puts 5 at x + 20, 0 at x +
		// 10 and 3 at x.
		int digit = extraDigits(num);
		int h = image.getHeight();
		int sy = 0;

		if (num == 0) {
			drawClip(GameCanvas.graphics, image, x, y, 0, sy, image.getWidth() / n, h, 20);
			return;
		}

		int xx = x + digit * image.getWidth() / n;
		while (num > 0) {
			drawClip(GameCanvas.graphics, image, xx, y, num % 10 * image.getWidth() / n, sy, image.getWidth() / n, h,
					20);
			num /= 10;
			// 倒过来，从右往左.
			xx -= image.getWidth() / n;
		}
	}

	/**
	 * Draws one cell (sx, sy, w, h) of img. The anchor bits turn (x, y) into the cell's top-left,
	 * the clip is set to just that cell, and the whole image is drawn shifted by the cell offset.
	 */
	private static void drawClip(Graphics g, Image img, int x, int y, int sx, int sy, int w, int h, int anchor) {
		int offsetX = x; // 绘图坐标
		int offsetY = y;
		if ((anchor & 8) == 8) { // 8 RIGHT
			offsetX -= w;
		}
		if ((anchor & 0x20) == 32) { // 32 BOTTOM
			offsetY -= h;
		}
		if ((anchor & 1) == 1) { // 1 HCENTER
			offsetX -= w >> 1;
		}
		if ((anchor & 2) == 2) { // 2 VCENTER
			offsetY -= h >> 1;
		}
		g.setClip(offsetX, offsetY, w, h);
		g.drawImage(img, offsetX - sx, offsetY - sy, 20);
		// Restores the full-screen clip so later drawing is not cut to the cell.
		g.setClip(0, 0, 240, 240);
	}

	// 数字位数减一
	private static int extraDigits(int num) {
		// Integer division truncates toward zero, so 0 gives 0, 99 gives 1, and -15 gives 1.
		int digit = 0;
		int tempNum = num;
		while ((tempNum /= 10) != 0) {
			digit++;
		}
		return digit;
	}

	// 带描边的文字
	static void drawOutlined(Graphics graphics, String s, int x, int y, int anchor, int color, int outline) {
		// The outline color is drawn one pixel left, right, up and down before the main color goes
		// on top.
		graphics.setColor(outline);
		graphics.drawString(s, x - 1, y, anchor);
		graphics.drawString(s, x + 1, y, anchor);
		graphics.drawString(s, x, y - 1, anchor);
		graphics.drawString(s, x, y + 1, anchor);
		graphics.setColor(color);
		graphics.drawString(s, x, y, anchor);
	}

	/**
	 * Shows the first pending title message and removes it. It only runs on stage 12, with
	 * messages waiting and no dialog open, so repeated calls show them one at a time.
	 */
	public final void showNextAchievement() {
		if (gameMain.world.stage != 12) {
			return;
		}
		if (pendingMessages == null || pendingMessages.isEmpty()) {
			return;
		}
		if (DialogBox.isOpen()) {
			return;
		}

		DialogBox.setBlocking(false);
		DialogBox.show("" + pendingMessages.elementAt(0), 20);
		pendingMessages.removeElementAt(0);
	}

	/**
	 * Rebuilds the message list for titles unlocked in this pass. Titles already unlocked are
	 * skipped, so each title is announced once.
	 */
	public final void checkAchievements() {
		if (pendingMessages == null) {
			pendingMessages = new Vector();
		}
		pendingMessages.removeAllElements();

		for (int i = 0; i < unlockedFlags.length; i++) {
			if (unlockedFlags[i]) {
				continue;
			}

			// A title with a coin goal is judged only on coins, otherwise on its kill goal if it
			// has one, otherwise by the special rules below.
			if (GameData.titleCoinGoals[i] > 0) {
				if (coinsTotal >= GameData.titleCoinGoals[i]) {
					unlockedFlags[i] = true;
					pendingMessages.addElement(GameScreen.titleSprite.getLine(1) + "[" + GameData.titleNames[i] + "]");
				}
			} else if (GameData.titleKillGoals[i] > 0) {
				if (killsTotal >= GameData.titleKillGoals[i]) {
					unlockedFlags[i] = true;
					pendingMessages.addElement(GameScreen.titleSprite.getLine(1) + "[" + GameData.titleNames[i] + "]");
				}
			} else {
				// 关卡全部达到要求评级
				if (i == 0 || i == 1) {
					// Every grade entry must reach 4 for title 0, or 5 for title 1. An empty grade
					// array counts as achieved.
					boolean achieved = true;
					for (int j = 0; j < gameMain.world.mapDifficulty.length; j++) {
						// Title 0 needs grade 4 or more on every stage, title 1 grade 5.
						if (gameMain.world.mapDifficulty[j] < (i == 0 ? 4 : 5)) {
							achieved = false;
							break;
						}
					}
					unlockedFlags[i] = achieved;
					if (achieved) {
						pendingMessages.addElement(GameScreen.titleSprite.getLine(1) + "[" + GameData.titleNames[i] + "]");
					}
				}

				// 前六个称号全部获得
				if (i == 6) {
					// Title 6 needs titles 0 to 5. The loop runs in index order, so titles
					// unlocked earlier in this pass count.
					boolean allUnlocked = true;
					for (int j = 0; j < 6; j++) {
						if (!unlockedFlags[j]) {
							allUnlocked = false;
							break;
						}
					}
					if (allUnlocked) {
						unlockedFlags[i] = true;
						pendingMessages.addElement(GameScreen.titleSprite.getLine(1) + "[" + GameData.titleNames[i] + "]");
					}
				}
			}
		}
	}

	/**
	 * Draws one cell of a skill row: column 0 the name from image 63 (13-pixel rows), column 1
	 * five level stars, column 2 the next upgrade cost.
	 */
	private void drawSkillCell(int x, int y, int w, int h, int row, int column, boolean selected) {
		// 名称
		if (column == 0) {
			if (selected) {
				uiBin.getCachedImage(55);
				GameCanvas.graphics.drawImage(uiBin.currentImage, x + 15, y + h / 2 - 6, 6);
			}
			uiBin.getCachedImage(63);
			GameCanvas.drawImageClipped(uiBin.currentImage, x + 5, y + (h - 13) / 2, 0, row * 13,
					uiBin.currentImage.getWidth(), 13);
			return;
		}
		// 等级星
		if (column == 1) {
			// The stored skill level is zero-based, so a stored 2 shows 3 filled stars.
			int level = gameMain.world.player.skillLevels[row] + 1;
			int midY = y + h / 2;
			int starX = x + w - 10;
			uiBin.getCachedImage(51);
			// The five 15-pixel stars start 85 pixels left of the cell's right edge.
			starX -= 75;
			for (int i = 0; i < 5; i++) {
				if (level > i) {
					ImageDrawer.drawRegion(uiBin.currentImage, starX + i * 15, midY, 0, 0, 15, 14, 6);
				} else {
					ImageDrawer.drawRegion(uiBin.currentImage, starX + i * 15, midY, 15, 0, 15, 14, 6);
				}
			}
			return;
		}
		// 升级花费
		if (column == 2) {
			drawGold(GameCanvas.graphics, skillUpgradeCost(row, gameMain.world.player.skillLevels[row] + 1), x + 5,
					y + (h - 10) / 2);
		}
	}

	// 基础花费乘以 3 的 (等级-1) 次方，满级返回 0
	private static int skillUpgradeCost(int skill, int level) {
		// Level 5 or more means no further upgrade, so the cost is 0.
		if (level >= 5) {
			return 0;
		}
		short base = GameData.skillCosts[skill];
		// Cost is the base times 3 to the power (level - 1). For example, base 100 at level 3
		// costs 900. Callers pass the stored level plus one, so a new skill costs exactly its
		// base.
		int power = level - 1;
		int factor;
		if (power <= 0) {
			factor = 1;
		} else {
			int value = 1;
			for (int i = 0; i < power; i++) {
				value *= 3;
			}
			factor = value;
		}
		return base * factor;
	}

	/**
	 * Copies owned counts from the world's items and builds the item grid (type 1) from kinds with
	 * a count above 0: items first, then equipment, with the same column meaning as the store
	 * list.
	 */
	private void setupItemList() {
		int listSize = 0;
		if (gameMain.world.items != null) {
			for (int i = 0; i < gameMain.world.items.length; i++) {
				if (gameMain.world.items[i] != null) {
					// Category 1 goes to the equipment counts and category 2 to the item counts,
					// indexed by kind minus one.
					switch (gameMain.world.items[i].getCategory()) {
					case 1:
						ownedCountB[gameMain.world.items[i].getKind() - 1] = gameMain.world.itemCounts[i];
						break;
					case 2:
						ownedCountA[gameMain.world.items[i].getKind() - 1] = gameMain.world.itemCounts[i];
						break;
					default:
						break;
					}
				}
			}
			for (int i = 0; i < ownedCountA.length; i++) {
				if (ownedCountA[i] > 0) {
					listSize++;
				}
			}
			for (int i = 0; i < ownedCountB.length; i++) {
				if (ownedCountB[i] > 0) {
					listSize++;
				}
			}
		}
		levelGrid.setType(1);
		levelGrid.setRect(layoutA);
		levelGrid.setSize(listSize, 3);
		levelGrid.setColumnWidth(0, 20);
		levelGrid.setColumnWidth(1, 50);
		levelGrid.visibleRows = 5;
		levelGrid.count = listSize;
		int itemIndex = 0;
		for (int i = 0; i < ownedCountA.length; i++) {
			if (ownedCountA[i] > 0) {
				levelGrid.setCell(itemIndex, 0, 0);
				levelGrid.setCell(itemIndex, 1, i);
				itemIndex++;
			}
		}
		for (int i = 0; i < ownedCountB.length; i++) {
			if (ownedCountB[i] > 0) {
				levelGrid.setCell(itemIndex, 0, 1);
				levelGrid.setCell(itemIndex, 1, i);
				itemIndex++;
			}
		}
	}

	private void setupTab() {
		// Every pause tab uses the pause rectangles. The switch then sets up the grid, or the
		// mission text, for the new tab.
		cursorRect = layoutA;
		cursorOffsets = layoutB;
		switch (activeTab) {
		case 1:
			setupItemList();
			break;
		case 2:
			// 技能列表
			levelGrid.setType(3);
			levelGrid.setRect(layoutA);
			levelGrid.setSize(GameData.skillCodes.length, 2);
			levelGrid.setColumnWidth(0, 50);
			levelGrid.setColumnWidth(1, 50);
			levelGrid.visibleRows = 5;
			levelGrid.count = GameData.skillCodes.length;
			break;
		case 3:
			// 称号列表
			levelGrid.setType(2);
			levelGrid.setRect(layoutA);
			levelGrid.setSize(GameData.titleNames.length, 3);
			levelGrid.setColumnWidth(0, 15);
			levelGrid.setColumnWidth(1, 50);
			levelGrid.visibleRows = 5;
			levelGrid.count = GameData.titleNames.length;
			break;
		case 4:
			// The text view is created once and reused. The mission banner is only prepared when a
			// mission is active.
			if (wordPane == null) {
				wordPane = new TextView();
				wordPane.scrollBarWidth = 8;
				wordPane.textColor = 16777215;
			}
			if (GameController.currentMission >= 0) {
				GameController.showMissionBanner(GameData.stageTasks[GameController.currentMission], attrRect[2], attrRect[3]);
			}
			break;
		case 5:
			// 系统菜单
			levelGrid.setType(4);
			levelGrid.setRect(layoutA);
			// The system list has 5 rows in one full-width column.
			levelGrid.setSize(5, 1);
			levelGrid.setColumnWidth(0, 100);
			levelGrid.visibleRows = 5;
			break;
		default:
			break;
		}
		// Each tab change restarts the description scroll.
		scrollOffset = -1000;
	}

	/**
	 * Builds levelGrid if needed, then reads resource entries 3, 4, 6, 7, 8 and 5 into the
	 * GameData tables. Each line of an entry is split on '|' into fields in a fixed order. A bad
	 * line is printed and stops that table with the rest of its entries left unset.
	 */
	public final void loadData() {
		if (levelGrid == null) {
			levelGrid = new ListMenu(0, 1, 1, this);
		}
		try {
			// Each entry's stream is closed after parsing, and the resource file is closed before
			// the next entry is opened.
			DataInputStream dis = GameScreen.resourceFile.openEntry(3);
			try {
				TextView dt = new TextView();
				dt.loadText(dis);
				dis.close();

				int size = dt.lineCount;
				GameData.itemNames = new String[size];
				GameData.itemPrices = new short[size];
				GameData.itemValues = new short[size];
				GameData.itemDescriptions = new String[size];

				for (int i = 0; i < size; i++) {
					String[] parts = TextView.split(dt.getLine(i), "|");
					int k = 0;
					GameData.itemNames[i] = parts[k++];
					GameData.itemPrices[i] = Short.parseShort(parts[k++]);
					GameData.itemValues[i] = Short.parseShort(parts[k++]);
					GameData.itemDescriptions[i] = parts[k++];
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			GameScreen.resourceFile.closeStream();

			dis = GameScreen.resourceFile.openEntry(4);
			try {
				TextView dt = new TextView();
				dt.loadText(dis);
				dis.close();

				int size = dt.lineCount;
				GameData.skillCodes = new String[size];
				GameData.skillNames = new String[size];
				GameData.skillIntros = new String[size];
				GameData.baseDamage = new byte[size];
				GameData.damageGrowth = new byte[size];
				GameData.skillSlots = new byte[size];
				GameData.skillCosts = new short[size];
				GameData.skillMoveNames = new String[size];
				GameData.skillMoveIntros = new String[size];
				GameData.skillDescriptions = new String[size];
				for (int i = 0; i < size; i++) {
					String[] parts = TextView.split(dt.getLine(i), "|");
					int k = 0;
					GameData.skillCodes[i] = parts[k++];
					GameData.skillNames[i] = parts[k++];
					GameData.skillIntros[i] = parts[k++];
					GameData.baseDamage[i] = Byte.parseByte(parts[k++]);
					GameData.damageGrowth[i] = Byte.parseByte(parts[k++]);
					GameData.skillSlots[i] = Byte.parseByte(parts[k++]);
					GameData.skillCosts[i] = Short.parseShort(parts[k++]);
					GameData.skillMoveNames[i] = parts[k++];
					GameData.skillMoveIntros[i] = parts[k++];
					GameData.skillDescriptions[i] = parts[k++];
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			GameScreen.resourceFile.closeStream();

			dis = GameScreen.resourceFile.openEntry(6);
			try {
				TextView dt = new TextView();
				dt.loadText(dis);
				dis.close();

				int size = dt.lineCount;
				GameData.titleNames = new String[size];
				GameData.titleDescriptions = new String[size];
				GameData.titleStates = new byte[size];
				GameData.titleExp = new short[size];
				GameData.titleCoinGoals = new short[size];
				GameData.titleKillGoals = new short[size];

				for (int i = 0; i < size; i++) {
					String[] parts = TextView.split(dt.getLine(i), "|");
					int k = 0;
					GameData.titleNames[i] = parts[k++];
					GameData.titleDescriptions[i] = parts[k++];
					GameData.titleStates[i] = Byte.parseByte(parts[k++]);
					GameData.titleExp[i] = Short.parseShort(parts[k++]);
					GameData.titleCoinGoals[i] = Short.parseShort(parts[k++]);
					GameData.titleKillGoals[i] = Short.parseShort(parts[k++]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			GameScreen.resourceFile.closeStream();

			dis = GameScreen.resourceFile.openEntry(7);
			try {
				TextView dt = new TextView();
				dt.loadText(dis);
				dis.close();

				int size = dt.lineCount;
				GameData.stageNames = new String[size];
				GameData.stageOpenTypes = new byte[size];
				GameData.stageIntros = new String[size];
				GameData.stageDialogs = new String[size];
				GameData.stageEndings = new String[size];
				GameData.stageRewards = new byte[size];
				GameData.stageTasks = new String[size];
				GameData.stageCodes = new byte[size];
				GameData.stageValues = new short[size];

				for (int i = 0; i < size; i++) {
					String[] parts = TextView.split(dt.getLine(i), "|");
					int k = 0;
					GameData.stageNames[i] = parts[k++];
					GameData.stageOpenTypes[i] = Byte.parseByte(parts[k++]);
					GameData.stageIntros[i] = parts[k++];
					GameData.stageDialogs[i] = parts[k++];
					GameData.stageEndings[i] = parts[k++];
					GameData.stageRewards[i] = Byte.parseByte(parts[k++]);
					GameData.stageTasks[i] = parts[k++];
					GameData.stageCodes[i] = Byte.parseByte(parts[k++]);
					GameData.stageValues[i] = Short.parseShort(parts[k++]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			GameScreen.resourceFile.closeStream();

			dis = GameScreen.resourceFile.openEntry(8);
			try {
				TextView dt = new TextView();
				dt.loadText(dis);
				dis.close();

				int size = dt.lineCount;
				GameData.equipNames = new String[size];
				GameData.equipPrices = new short[size];
				GameData.equipAttack = new byte[size];
				GameData.equipSpeed = new byte[size];
				GameData.equipInfos = new String[size];
				GameData.equipDescriptions = new String[size];

				for (int i = 0; i < size; i++) {
					String[] parts = TextView.split(dt.getLine(i), "|");
					int k = 0;
					GameData.equipNames[i] = parts[k++];
					GameData.equipPrices[i] = Short.parseShort(parts[k++]);
					GameData.equipAttack[i] = Byte.parseByte(parts[k++]);
					GameData.equipSpeed[i] = Byte.parseByte(parts[k++]);
					GameData.equipInfos[i] = parts[k++];
					GameData.equipDescriptions[i] = parts[k++];
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			GameScreen.resourceFile.closeStream();

			dis = GameScreen.resourceFile.openEntry(5);
			try {
				TextView dt = new TextView();
				dt.loadText(dis);
				dis.close();

				int size = dt.lineCount;
				GameData.levelNames = new String[size];
				GameData.levelExp = new short[size];
				GameData.levelAttack = new byte[size];
				GameData.levelSpeed = new byte[size];
				GameData.levelHints = new byte[size];

				for (int i = 0; i < size; i++) {
					String[] parts = TextView.split(dt.getLine(i), "|");
					int k = 0;
					GameData.levelNames[i] = parts[k++];
					GameData.levelExp[i] = Short.parseShort(parts[k++]);
					GameData.levelAttack[i] = Byte.parseByte(parts[k++]);
					GameData.levelSpeed[i] = Byte.parseByte(parts[k++]);
					GameData.levelHints[i] = Byte.parseByte(parts[k++]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			GameScreen.resourceFile.closeStream();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The owned-count and flag arrays are sized from the loaded tables, so a table that failed
		// to load here throws.
		ownedCountA = new int[GameData.itemNames.length];
		ownedCountC = new int[GameData.skillCodes.length];
		ownedCountB = new int[GameData.equipNames.length];
		unlockedFlags = new boolean[GameData.titleNames.length];

		for (int i = 0; i < ownedCountA.length; i++) {
			ownedCountA[i] = 0;
		}
		// Skill counts start at 1, while item, equipment and title values start empty.
		for (int i = 0; i < ownedCountC.length; i++) {
			ownedCountC[i] = 1;
		}
		for (int i = 0; i < ownedCountB.length; i++) {
			ownedCountB[i] = 0;
		}
		for (int i = 0; i < unlockedFlags.length; i++) {
			unlockedFlags[i] = false;
		}
	}

	/**
	 * Draws the visible rows of levelGrid for its type and handles move, touch and confirm keys.
	 * What a confirm does depends on the world state and, in the pause menu, on the active tab.
	 */
	private void drawList() {
		// 没有选项
		if (levelGrid.count <= 0) {
			// An empty list shows a placeholder centered in cursorRect and reads no keys.
			updateArrowBounce();
			drawOutlined(GameCanvas.graphics, "无", cursorRect[0] + cursorRect[2] / 2,
					cursorRect[1] + cursorRect[3] / 2 - 18, 17, 15793920, 3997755);
			return;
		}

		// 每行高度
		int rowH = levelGrid.height / levelGrid.visibleRows;
		// Rows accept keys and register touch areas only while no dialog or item submenu is open.
		boolean rowKeysRead = !DialogBox.isOpen() && !subMenuActive;

		// 渲染
		for (int i = levelGrid.scrollTop; i < levelGrid.count && i < levelGrid.visibleRows + levelGrid.scrollTop; i++) {
			// Touch codes are 2001 plus the row's position on screen, not its list index.
			int curX = levelGrid.x;
			if (rowKeysRead) {
				GameCanvas.addTouchArea(2001 + i - levelGrid.scrollTop, curX, levelGrid.y + rowH * (i - levelGrid.scrollTop),
						levelGrid.width, rowH);
			}

			for (int ii = 0; ii < levelGrid.columnCount; ii++) {
				GameMenu owner = levelGrid.owner;
				int cellY = levelGrid.y + rowH * (i - levelGrid.scrollTop);
				// Column widths are percentages of the grid width. For example, 20 percent of 162
				// is 32 pixels.
				int cellW = levelGrid.columnWidths[ii] * levelGrid.width / 100;
				boolean isSelected = levelGrid.selected == i;
				int editType = levelGrid.type;
				// Cells are stored row by row, columnCount values per row.
				int cell = levelGrid.cells[i * levelGrid.columnCount + ii];
				switch (editType) {
				// 物品
				case 1:
					if (isSelected) {
						ImageDrawer.fillAlpha(curX, cellY + (rowH - 14) / 2, cellW + 3, 14, 21640, 60);
					}
					if (ii == 0) {
						// Icons: items use image 67 + index and equipment image 81 + index.
						uiBin.getCachedImage(levelGrid.getCell(i, 0) == 0 ? 67 + levelGrid.getCell(i, 1)
								: 81 + levelGrid.getCell(i, 1));
						GameCanvas.graphics.drawImage(uiBin.currentImage, curX + cellW / 2 + 8, cellY + rowH / 2, 3);
						break;
					}
					if (ii == 1) {
						if (isSelected) {
							uiBin.getCachedImage(55);
							if (uiBin.currentImage != null) {
								GameCanvas.graphics.drawImage(uiBin.currentImage, curX, cellY + rowH / 2, 6);
							}
						}
						uiBin.getCachedImage(62);
						// Name rows come from image 62 in 13-pixel rows, with equipment names
						// after the first five rows.
						if (levelGrid.getCell(i, 0) == 0) {
							GameCanvas.drawImageClipped(uiBin.currentImage, curX + 5, cellY + (rowH - 13) / 2, 0, cell * 13,
									uiBin.currentImage.getWidth(), 13);
							break;
						}
						GameCanvas.drawImageClipped(uiBin.currentImage, curX + 5, cellY + (rowH - 13) / 2, 0, (cell + 5) * 13,
								uiBin.currentImage.getWidth(), 13);
						break;
					}
					// 数量
					if (ii == 2) {
						if (levelGrid.getCell(i, 0) == 0) {
							drawOutlined(GameCanvas.graphics, owner.ownedCountA[levelGrid.getCell(i, 1)] + "",
									curX + cellW / 2, cellY + (rowH - 18) / 2, 17, 16771486, 14881589);
							break;
						}
						drawOutlined(GameCanvas.graphics, owner.ownedCountB[levelGrid.getCell(i, 1)] + "",
								curX + cellW / 2, cellY + (rowH - 18) / 2, 17, 16771486, 14881589);
					}
					break;
				// 称号
				case 2:
					if (isSelected) {
						// Title rows: icon 86 + index, name row from image 60, and a state label
						// in the third column (equipped, unlocked, or locked).
						ImageDrawer.fillAlpha(curX + (ii << 2), cellY + (rowH - 14) / 2, cellW + 4, 14, 21640, 60);
					}
					if (ii == 0) {
						uiBin.getCachedImage(i + 86);
						GameCanvas.graphics.drawImage(uiBin.currentImage, curX + cellW / 2, cellY + rowH / 2, 3);
						break;
					}
					if (ii == 1) {
						if (isSelected) {
							uiBin.getCachedImage(55);
							if (uiBin.currentImage != null) {
								GameCanvas.graphics.drawImage(uiBin.currentImage, curX, cellY + rowH / 2, 6);
							}
						}
						uiBin.getCachedImage(60);
						GameCanvas.drawImageClipped(uiBin.currentImage, curX + 5, cellY + (rowH - 13) / 2, 0, i * 13,
								uiBin.currentImage.getWidth(), 13);
						break;
					}
					if (ii == 2) {
						if (owner.equippedIndex == i) {
							MathUtil.drawText("已装备", 16189419, 3997755, curX + cellW - 5, cellY + (rowH - 12) / 2, 24);
							break;
						}
						if (owner.unlockedFlags[i]) {
							MathUtil.drawText("已开启", 15793920, 3997755, curX + cellW - 5, cellY + (rowH - 12) / 2, 24);
							break;
						}
						MathUtil.drawText("未开启", 8355711, 3997755, curX + cellW - 5, cellY + (rowH - 12) / 2, 24);
					}
					break;
				// 技能
				case 3:
					if (isSelected) {
						ImageDrawer.fillAlpha(curX, cellY + (rowH - 14) / 2, cellW + 6, 14, 21640, 60);
					}
					owner.drawSkillCell(curX, cellY, cellW, rowH, i, ii, isSelected);
					break;
				// 系统菜单
				case 4:
					if (isSelected) {
						uiBin.getCachedImage(27);
						GameCanvas.graphics.drawImage(uiBin.currentImage, curX + cellW / 2, cellY + rowH / 2, 3);
					}
					uiBin.getCachedImage(72);
					if (uiBin.currentImage == null) {
						MathUtil.drawOutlined(owner.menus[i], 16773120, 11868928, curX + cellW / 2,
								cellY + rowH / 2 + 9, 33);
						break;
					}
					// Menu labels come from image 72 in 13-pixel rows. If it is missing, the menus
					// strings are drawn instead.
					ImageDrawer.drawRegion(uiBin.currentImage, curX + cellW / 2, cellY + rowH / 2, 0, i * 13, 55, 13, 3);
					break;
				// 技能升级
				case 5:
					if (isSelected && ii == 0) {
						// Types 5 and 6 highlight the whole 234-pixel row, and only once per row
						// (on column 0).
						ImageDrawer.fillAlpha(3, cellY + (rowH - 14) / 2, 234, 14, 21640, 60);
					}
					owner.drawSkillCell(curX, cellY, cellW, rowH, i, ii, isSelected);
					break;
				// 商品
				case 6:
					if (isSelected && ii == 0) {
						ImageDrawer.fillAlpha(3, cellY + (rowH - 14) / 2, 234, 14, 21640, 60);
					}
					if (ii == 0) {
						uiBin.getCachedImage(levelGrid.getCell(i, 0) == 0 ? 67 + levelGrid.getCell(i, 1)
								: 81 + levelGrid.getCell(i, 1));
						GameCanvas.graphics.drawImage(uiBin.currentImage, curX + cellW / 2, cellY + rowH / 2, 3);
						break;
					}
					// 名称
					if (ii == 1) {
						if (isSelected) {
							uiBin.getCachedImage(55);
							if (uiBin.currentImage != null) {
								GameCanvas.graphics.drawImage(uiBin.currentImage, curX, cellY + rowH / 2, 6);
							}
						}
						int nameColor = isSelected ? 16315783 : 2935295;
						if (levelGrid.getCell(i, 0) == 0) {
							drawOutlined(GameCanvas.graphics, GameData.itemNames[cell], curX + 5, cellY + rowH / 2 - 9, 20,
									nameColor, 0);
							break;
						}
						// Equipment names show their stack size in brackets.
						drawOutlined(GameCanvas.graphics,
								GameData.equipNames[cell] + "(" + EquipItem.getStackSize(cell + 1) + ")", curX + 5,
								cellY + rowH / 2 - 9, 20, nameColor, 0);
						break;
					}
					// 价格
					if (ii == 2) {
						if (levelGrid.getCell(i, 0) == 0) {
							drawGold(GameCanvas.graphics, GameData.itemPrices[levelGrid.getCell(i, 1)], curX + 5,
									cellY + (rowH - 10) / 2);
							break;
						}
						drawGold(GameCanvas.graphics, GameData.equipPrices[levelGrid.getCell(i, 1)], curX + 5,
								cellY + (rowH - 10) / 2);
					}
					break;
				default:
					break;
				}
				// Moves to the next column by the same percentage width used for the cell.
				curX += levelGrid.columnWidths[ii] * levelGrid.width / 100;
			}
		}

		// 上下箭头
		if (levelGrid.scrollTop > 0) {
			// Bouncing arrows above and below cursorRect show whether rows are hidden above or
			// below.
			GameController.uiImages.getCachedImage(29);
			drawTransformedImage(GameController.uiImages.currentImage, cursorRect[0] + cursorRect[2] / 2,
					cursorRect[1] - animPhase / animPeriod, 33, 3);
		}
		if (levelGrid.scrollTop + levelGrid.visibleRows < levelGrid.count) {
			GameController.uiImages.getCachedImage(29);
			drawTransformedImage(GameController.uiImages.currentImage, cursorRect[0] + cursorRect[2] / 2,
					cursorRect[1] + cursorRect[3] + animPhase / animPeriod, 17, 0);
		}
		// The bounce advances once per drawList call, and once more where the empty-list branch
		// calls it.
		updateArrowBounce();

		if (rowKeysRead) {
			int key = GameCanvas.lastKey;
			switch (key) {
			case -6:
			case -5:
			case 53:
				break;
			// 下移
			case -2:
			case 56:
				if (!purchaseOpen) {
					// Up and down wrap around the list, scroll the selection into view and restart
					// the description scroll. They are ignored while the store count panel is
					// open.
					levelGrid.selected = GameCanvas.nextIndex(levelGrid.selected, levelGrid.count, true);
					levelGrid.ensureVisible();
					scrollOffset = -1000;
				}
				return;
			// 上移
			case -1:
			case 50:
				if (!purchaseOpen) {
					levelGrid.selected = GameCanvas.prevIndex(levelGrid.selected, levelGrid.count, true);
					levelGrid.ensureVisible();
					scrollOffset = -1000;
				}
				return;
			default:
				// Touching a visible row selects it. Touching the row already selected falls
				// through as a confirm.
				if (MathUtil.inRange(2001, 2005, key)) {
					if (key - 2001 + levelGrid.scrollTop != levelGrid.selected) {
						levelGrid.selected = key - 2001 + levelGrid.scrollTop;
						return;
					}
					break;
				}
				return;
			}

			// In the pause state, confirm acts on the active tab's list. On the upgrade screen's
			// skill tab, it starts a skill upgrade.
			if (gameMain.world.state == 2) {
				if (activeTab == 5) {
					switch (levelGrid.selected) {
					case 0:
						gameMain.world.queueScene(1);
						return;
					case 1:
						subMenuOpen = true;
						subPage = 15;
						return;
					case 2:
						subMenuOpen = true;
						subPage = 38;
						return;
					case 3:
						subMenuOpen = true;
						subPage = 3;
						gameMain.bgSprite.scrollToTop();
						return;
					// 回主菜单
					case 4:
						MathUtil.playClickSound();
						DialogBox.open("回主菜单？", "是", "否");
						return;
					case 5:
						// The community row opens only when the platform reports feature 0 as
						// activated. Otherwise a notice dialog opens.
						if (GameScreen.platform.isActivated(0)) {
							ScoreUploader.openCommunity();
							MusicPlayer.stopAll();
							return;
						}
						MathUtil.playSelectSound();
						DialogBox.open("激活游戏后进入QQ社区!", "", "");
						break;
					default:
						break;
					}
					return;
				}

				// 快捷键使用
				if (activeTab == 1) {
					// Consumables get use and cancel, and equipment gets the two shortcut slots
					// and cancel.
					String[] tempLabels = levelGrid.getCell(levelGrid.selected, 0) == 0 ? useCancelLabels
							: shortcutLabels;
					subMenuActive = true;
					subCursor = 0;
					subLabels = tempLabels;
					// Replaces the pressed key with a value no handler matches. Otherwise
					// drawItemList, which runs right after in the same frame, would take this
					// press as the submenu's own confirm.
					GameCanvas.lastKey = 268435455;
					return;
				}

				// 称号
				if (activeTab == 3) {
					MathUtil.playClickSound();
					// Only unlocked titles that are not already equipped open the equip dialog.
					if (unlockedFlags[levelGrid.selected]) {
						if (equippedIndex == levelGrid.selected) {
							DialogBox.show("已装备！", 10);
							return;
						}
						DialogBox.open("装备称号？", "是", "否");
						return;
					}
					DialogBox.show("称号未获得！", 10);
					return;
				}
			} else if (gameMain.world.state == 19 && this.tabIndex == 0) {
				MathUtil.playSelectSound();
				// Stored skill level 4 is the top. At that level no cost is checked and no dialog
				// opens.
				if (gameMain.world.player.skillLevels[levelGrid.selected] == 4) {
					DialogBox.show("已升至顶级", 10);
					return;
				}

				// The cost is checked against gold before the dialog opens and kept in
				// upgradeCost, which paint deducts on confirm.
				int cost = skillUpgradeCost(levelGrid.selected, gameMain.world.player.skillLevels[levelGrid.selected] + 1);
				if (gameMain.world.player.getGold() < cost) {
					DialogBox.show("金币不足请到商城购买金币!", 10);
					return;
				}
				DialogBox.open("确定升级？", "是", "否");
				upgradeCost = cost;
			}
		}
	}

	/**
	 * Draws the list, then the selected row's item or equipment description, picked by column 0.
	 */
	private void drawItemList() {
		// 描述面板
		drawList();
		if (levelGrid.count > 0) {
			int k = levelGrid.selected;
			if (levelGrid.getCell(k, 0) == 0) {
				drawScrollText(GameData.itemDescriptions[levelGrid.getCell(k, 1)], cursorOffsets, true, 17);
				return;
			}
			drawScrollText(GameData.equipDescriptions[levelGrid.getCell(k, 1)], cursorOffsets, true, 17);
		}
	}

	/**
	 * Draws the list, then the selected skill's description, which is indexed by row.
	 */
	private void drawSkillList() {
		drawList();
		if (levelGrid.count > 0) {
			// 描述
			drawScrollText(GameData.skillDescriptions[levelGrid.selected], cursorOffsets, true, 17);
		}
	}

	/**
	 * Draws text inside the attr rectangle, inset 5 pixels on each side. Text that fits is
	 * centered. Wider text scrolls left through the box using the field scrollOffset.
	 */
	private void drawScrollText(String text, int attr[], boolean slide, int align) {
		int txtX = attr[0] + 5;
		int txtY = attr[1];
		int txtW = attr[2] - 10;
		int txtH = attr[3];

		int width = txtW;
		int height = txtH;
		// Alignment is fixed at top with horizontal center, and scrolling is always on.
		int drawAlign = 17;
		int textWidth = GameCanvas.font.stringWidth(text);

		/* 是否 启用滚动标志 */
		boolean isScroll = true;

		if (!isScroll) {
			GameCanvas.graphics.setClip(txtX, txtY, width, height);
			drawOutlined(GameCanvas.graphics, text, txtX, txtY, drawAlign, textColor, 0);
			return;
		}

		if (textWidth <= width) {
			GameCanvas.graphics.setClip(txtX, txtY, width, height);
			if (drawAlign == 17) {
				drawOutlined(GameCanvas.graphics, text, txtX + width / 2, txtY + (height - 18) / 2, 17, textColor, 0);
			} else {
				drawOutlined(GameCanvas.graphics, text, txtX, txtY + (height - 18) / 2, 20, textColor, 0);
			}
		} else {
			// 文字过长时横向滚动
			if (scrollOffset == -1000) {
				// On first use after a reset, the text starts with its left edge half a box in
				// from the right.
				scrollOffset = width / 2;
			}
			GameCanvas.graphics.setClip(txtX, txtY, width, height);
			drawOutlined(GameCanvas.graphics, text, txtX + width - scrollOffset, txtY + (height - 18) / 2, 20,
					textColor, 0);
			// The text moves 5 pixels left per frame. Once its right end passes the box's left
			// edge, offset 0 starts it again at the right edge. For example, in a 150-pixel box a
			// 300-pixel text restarts after about 90 frames.
			scrollOffset += 5;
			if (txtX + width - scrollOffset < txtX - textWidth) {
				scrollOffset = 0;
			}
		}

		// Restores the full-screen clip for later drawing.
		GameCanvas.graphics.setClip(0, 0, 240, 240);
	}

	/**
	 * Turns the anchor bits into a top-left position using the drawn size, then draws plainly for
	 * transform 0 or through ImageDrawer for any other transform.
	 */
	private static void drawTransformedImage(Image image, int x, int y, int anchor, int transform) {
		int width = image.getWidth();
		int height = image.getHeight();
		// 旋转 90 度的变换交换宽高
		if (transform == 4 || transform == 7 || transform == 6 || transform == 5) {
			int temp = width;
			width = height;
			height = temp;
		}
		if ((anchor & 8) == 8) {
			x -= width;
		}
		if ((anchor & 0x20) == 32) {
			y -= height;
		}
		if ((anchor & 1) == 1) {
			x -= width >> 1;
		}
		if ((anchor & 2) == 2) {
			y -= height >> 1;
		}
		if (transform == 0) {
			GameCanvas.graphics.drawImage(image, x, y, 20);
			return;
		}
		ImageDrawer.drawTransformed(image, x, y, transform);
	}

	// 箭头来回跳动
	private void updateArrowBounce() {
		// The phase moves one step in the current direction. The direction flips once phase /
		// animPeriod leaves 0 to 5, so with period 1 the offset swings from -1 to 6 and back.
		animPhase += animDirection;
		if (animPhase / animPeriod > 5 || animPhase / animPeriod < 0) {
			animDirection = -animDirection;
		}
	}
}

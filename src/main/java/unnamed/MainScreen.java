/*
 * Runs the text-message purchase flow, the animated "more games" promo screen, the screens that
 * open a URL, and the online ranking and challenge screens. Each product's count of messages
 * already sent is kept as one byte in record 1 of a record store. The constructor loads it, and
 * onResult rewrites it after each successful send. drawOverlay draws whatever the controller's
 * current scene needs and reads GameCanvas.lastKey to move between scenes or billing states. A
 * purchase goes purchase → scene 203 in state 1 → left soft key → enterState(5), which hands the
 * message to the payer → onResult picks state 10, 11 or 12. Network callbacks set requestType,
 * rankMode, fetchMode and rankText, and the 60000–60005 scenes read these to choose between
 * waiting text, the ranking list and the last answer.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import st.STA;

public final class MainScreen implements AppContext {
    public static boolean loadedFlag = false;
    public static boolean busyFlag = false;
    private GameScreen controller;
    private SmsSender payer;
    public TextView panel;
    public ListPainter effects;
    
    /**
     * Messages already sent per product, indexed like the BillingData arrays; loaded from the save
     * bytes and raised by onResult.
     */
    private int[] sentCounts = new int[BillingData.productCount];
    /**
     * Purchase prompt text per product, rebuilt by buildItemTexts whenever a count changes so the
     * remaining-message figure stays current.
     */
    private static String[] itemDescs = new String[BillingData.productCount];
    /**
     * While true, scenes 201 and 204 draw nothing and ignore keys; openUrl sets it to false.
     */
    private boolean keyHandled;
    /**
     * The 19 images /moregame/0.png to 18.png, loaded once by loadMoreGameImages and used by index
     * in scenes 200 and 202.
     */
    private Image[] images = new Image[19];
   
    /**
     * True when the promo screen was entered as scene 200 and false for 202. It picks which half
     * of images[9] is drawn, whether the right soft key quits or returns to the menu, and which
     * scene scene 204 goes back to.
     */
    private boolean isMoreGame = false;
    /**
     * X of the scrolling banner images[14]. It moves 2 px left on every fourth call and wraps to
     * 240 once fully off the left edge.
     */
    private int scrollX = 206;
    /**
     * Selected promoted game, always 1 to 3. It picks the title, the preview image 15 + index − 1,
     * the three text lines and the Tj<n>Url property.
     */
    private int selectedIndex = 1;
    /**
     * Cycles 0 to 3, one step per draw. Phases 0–1 and 2–3 show the two frames of the small
     * animations.
     */
    private int animPhase;
    /**
     * Counts draw calls up to 20 and drives the slide-in of images[11].
     */
    private int introFrame;
    /**
     * Reveal progress of the preview image. It is reset to 0 whenever the selection changes, so
     * the black squares cover the image again.
     */
    private static int sweepStep;
    /**
     * trackLeft/Top/Right/Bottom bound the rectangle around the preview that the light trail runs
     * along; they are set once with segments.
     */
    private int trackLeft = 0;
    private int trackTop = 0;
    private int trackRight = 0;
    private int trackBottom = 0;
    /**
     * Sixteen trail points as {x, y}. Row 0 is the head and the last row is the tail.
     */
    private int[][] segments;
    /**
     * dirX and dirY are the head's step per move, always 2 px along one axis.
     */
    private int dirX = 0;
    private int dirY = 0;
    /**
     * 1 after a left key and 2 after a right key. The matching arrow is drawn 5 px further out on
     * the next draw, and then the value is cleared.
     */
    private int moveHint = 0;
    
    /**
     * Billing state shown in scene 203: 1 prompt, 5 sending, 10 partly sent, 11 failed, 12 done,
     * −1 after the done screen is acknowledged.
     */
    public int pendingAction;
    /**
     * Product index the current billing state refers to.
     */
    private int currentIndex;
    /**
     * Runs 0 to 29 in paintSending to animate its progress dots.
     */
    private int tickCounter = 0;
    public ScoreUploader netData = null;
    private String uploadTarget;
    private String uploadData;
    private int uploadType = 0;
    private TextView helpPanel;
    /**
     * Message shown on the online scenes when they are not waiting, filled from network results or
     * failures.
     */
    private String rankText = "";
    /**
     * Ranking query state read by scene 60003: 0 waiting for data, 1 list ready, 2 show rankText.
     */
    private int requestType = 0;
    /**
     * First argument passed to NetClient.queryRank; kept so a retry after login repeats the same
     * query.
     */
    private int requestCount = 4;
    private int maxItems = 57;
    /**
     * Set by openRanking so that the first query after opening sends request(1001) instead of
     * queryRank.
     */
    private boolean firstRequest;
    /**
     * Challenge state read by scene 60004: 0 while a challenge request is out; 1, 2 and 3 show
     * rankText.
     */
    private int rankMode = 0;
    /**
     * Opponent fetch state read by scene 60005: 0 while the request is out; 1 and 2 show rankText.
     */
    private int fetchMode = 0;
    /**
     * Chooses what a successful event 8 does in onNetEvent: 0 and 1 go to challenge modes 1 and 3,
     * 2 submits the score; −1 means none is set.
     */
    private int uploadMode = -1;
    /**
     * Set to 0 on the first query. Event 7 continues with list mode 1 only when it is 1, and
     * otherwise queries again with mode 0.
     */
    private int queryMode = -1;
    
    public MainScreen(GameScreen controller) {
        String[] labels = {"\u597d\u53cb", "\u4ec7\u5bb6", "\u76f8\u8fd1", "\u9ad8\u624b"};
        this.controller = controller;
        
        // A FeeMode property of "0" picks payer kind 3; any other value, or no property, picks
        // kind 0.
        if (this.payer == null) {
            if (STA.instance.getAppProperty("FeeMode") != null && STA.instance.getAppProperty("FeeMode").equals("0")) {
                this.payer = PayFactory.create(this, 3);
            } else {
                this.payer = PayFactory.create(this, 0);
            }
            this.payer.getStatusCode(STA.instance);
        }
        
        // Counts must be loaded before buildItemTexts, because the texts include how many messages
        // are already sent.
        loadSentCounts();
        buildItemTexts();
    }
    
	/**
	 * Fills sentCounts from the save record, creating a record of 10 zero bytes when the store is
	 * empty. In a new MIDP record store the first added record gets ID 1, which is the ID read
	 * here and written by onResult. The store is closed only when no exception is thrown, and an
	 * exception is printed. Product i maps to byte i, so only the first 10 products are saved and
	 * the rest start at 0. Values come back through a byte cast, so a stored 200 reads as −56.
	 */
	private void loadSentCounts() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("doubledragon_v1_v10_v10_v10QQ", true);
            if (store != null) {
                if (store.getNumRecords() == 0) {
                    SaveData.buffer = null;
                    SaveData.buffer = new byte[10];
                    store.addRecord(SaveData.buffer, 0, 10);
                } else {
                    SaveData.buffer = null;
                    SaveData.buffer = store.getRecord(1);
                }
                if (store != null) {
                    store.closeRecordStore();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // One byte per product in the save record
        for (int i = 0; i < BillingData.productCount; i++) {
            int index = 0 + i;
            if (index < 10) {
                int value = 0;
                for (int j = 0; index < 10 && j < 1; j++, index++) {
                    value |= 255 & SaveData.buffer[index];
                }
                sentCounts[i] = (byte) value;
            } else {
                sentCounts[i] = 0;
            }
        }
    }
    

    /**
     * FeeMode "1" forces product 0 to a single message before the texts are built. Each text gives
     * the description, the total price, the number of messages and the price per message; the
     * per-message price uses integer division, so 10 over 3 messages shows 3. Products needing
     * more than one message also get "sent n, m left". For example, quantity 6, tier 3 and 1 sent
     * gives 2 per message, 1 sent and 2 remaining.
     */
    private void buildItemTexts() {
    	if(STA.instance.getAppProperty("FeeMode")!=null&&STA.instance.getAppProperty("FeeMode").equals("1")){
			 BillingData.productTiers[0] = 1;
    	}
        for (int i = 0; i < BillingData.productCount; i++) {
            int remaining = BillingData.productTiers[i] - sentCounts[i];
            int perUnit = BillingData.productQuantities[i] / BillingData.productTiers[i];
            itemDescs[i] = BillingData.descriptions[i] 
            		+ "只需支付信息费" + BillingData.productQuantities[i] + "元，"
                    + "需发送" + BillingData.productTiers[i] + "条短信，"
                    + perUnit + "元/条（不含通信费）"                  
                    + (BillingData.productTiers[i] > 1 ? "，你已发送" + sentCounts[i] + "条，还需发送" + remaining + "条。" : "");
        }
    }
	/**
	 * Exiting goes to promo scene 200 first; from there the right soft key quits the MIDlet.
	 */
	public final void exitApp() {
        controller.requestScene(200);        
    }

    /**
     * Run when the controller changes scene. Scenes 200 and 202 prepare the promo screen. Scenes
     * 201 and 204 drop focus, stop music and open the URL held in an application property; 204
     * takes the one named after selectedIndex, such as Tj2Url. Scene 125 only drops focus and
     * stops music.
     */
    public final void onSceneChanged() {
        switch (controller.getScene()) {
            case 200:
                loadMoreGameImages();
                isMoreGame = true;
                break;
            case 202:
                loadMoreGameImages();
                isMoreGame = false;
                break;
            case 201:
                GameCanvas.setFocus(false);
                MusicPlayer.stopAll();
                openUrl(STA.instance.getAppProperty("GameCenterUrl"));
                break;
            case 204:
                GameCanvas.setFocus(false);
                MusicPlayer.stopAll();
                openUrl(STA.instance.getAppProperty("Tj" + selectedIndex + "Url"));
                break;
            case 125:
                GameCanvas.setFocus(false);
                MusicPlayer.stopAll();
                break;
            default:
                break;
        }
    }
    /**
     * Draws the current scene and handles the key read for this call. The promo scenes advance
     * their animations by one step on each call, so the speeds below are per call.
     */
    public final void drawOverlay()
    {
sceneSwitch:
        switch(controller.getScene())
        {
        default:
            break;

        case 200:
        case 202:
            Graphics g = GameCanvas.graphics;
            g.setColor(0);
            g.fillRect(0, 0, 240, 240);
            g.drawImage(images[2], 0, 0, Graphics.LEFT | Graphics.TOP);
            g.drawImage(images[1], 0, 240, Graphics.LEFT | Graphics.BOTTOM);
            g.setClip(0, 5, 240, images[14].getHeight());
            g.setColor(0xffffff);
            g.drawImage(images[14], scrollX, 5, Graphics.LEFT | Graphics.TOP);
            // The banner moves only when animPhase is 0, that is one 2 px step every four calls.
            if(animPhase == 0){
            	scrollX -= 2;
            }
            if(scrollX < -images[14].getWidth()){
            	scrollX = 240;
            }
            g.setClip(0, 0, 240, 240);
            // introFrame stops at 20. images[11] is drawn at three offsets for frames 0–4, 5–9 and
            // 10 on. images[12] is skipped on frames 12 and 15, which makes it blink twice before
            // staying.
            if(introFrame < 20){
            	introFrame++;
            }
            if(introFrame < 5){
                g.drawImage(images[11], 19, -49, Graphics.LEFT | Graphics.TOP);
            }else if(introFrame < 10){
                g.drawImage(images[11], 4, -34, Graphics.LEFT | Graphics.TOP);
            }else{
            	g.drawImage(images[11], -16, -14, Graphics.LEFT | Graphics.TOP);
            	if(introFrame != 12 && introFrame != 15){
            		g.drawImage(images[12], 3, 3, Graphics.LEFT | Graphics.TOP);
            		g.drawImage(images[12], 3, 3, Graphics.LEFT | Graphics.TOP);
            	}
            }
            animPhase++;
            animPhase &= 3;
            // Phases 0–1 use the top half of images[7] and the unshifted positions of images[6]
            // and images[8]; phases 2–3 use the bottom half and shift those two by 2 px.
            g.drawRegion(images[7], 0, animPhase < 2 ? 0 : images[7].getHeight()/2, images[7].getWidth(), images[7].getHeight()/2, 0, 0, 240, Graphics.LEFT | Graphics.BOTTOM);
            g.drawImage(images[6], 1 + (animPhase < 2 ? 0 : 2), 233, Graphics.LEFT | Graphics.BOTTOM);
            g.drawImage(images[8], 21, 234 + (animPhase < 2 ? 0 : 2), Graphics.LEFT | Graphics.BOTTOM);
            g.drawRegion(images[9], isMoreGame ? images[9].getWidth()/2 : 0, 0, images[9].getWidth()/2, images[9].getHeight(), 0, 236, 236, Graphics.RIGHT | Graphics.BOTTOM);
            int j = 0;
            drawOutlinedText(g, BillingData.titles[selectedIndex-1][j], 120, 37, Graphics.HCENTER | Graphics.TOP, 0x999999, 0x999999);
            Image img = images[15 + selectedIndex - 1];
            g.drawImage(img, 120, 70, Graphics.HCENTER | Graphics.TOP);
            g.setColor(0);
            // Black squares shrinking diagonally to reveal the preview image
            for(int i = 0; i < 8; i++){
            	for(int j2 = 0; j2 < 4; j2++){
            		int radius = i + j2 + 16 - sweepStep + 3;
            		int radius2 = i + j2 + 16 - sweepStep + 3;
            		if(radius < 0 || radius2 < 0){
            			continue;
            		}
            		if(radius > 16){
            			radius = 16;
            		}
            		if(radius2 > 16){
            			radius2 = 16;
            		}
            		g.fillRect((240 - img.getWidth()) / 2 + (i << 4) + (16 - radius >> 1), (j2 << 4) + 70 + (16 - radius2 >> 1), radius, radius2);
            	}
            }
            sweepStep++;
            // Created on the first promo draw only. All points start at the track's top-left
            // corner and the head first moves down.
            if(segments == null){
            	segments = new int[16][2];
            	dirX = 0;
            	dirY = 2;
            	trackLeft = (240 - img.getWidth())/2 - 3;
            	trackTop = 67;
            	trackRight = (240 + img.getWidth())/2;
            	trackBottom = 70 + img.getHeight();
            	for(int row = 0; row < segments.length; row++){
        			segments[row][0] = (240 - img.getWidth())/2 - 3;
        			segments[row][1] = 67;
            	}
            }
            // Light trail running around the preview frame
            for(int row = 0; row < 3; row++){
            	if(segments[0][0] < trackLeft + 2 && segments[0][1] < trackTop + 10){
            		dirX = 0;dirY = 2;
            	}else if(segments[0][1] <= trackTop && segments[0][0] < trackRight + 10){
            		dirX = -2;dirY = 0;
            	}
            	if(segments[0][0] >= trackRight && segments[0][1] > trackBottom - 10){
            		dirX = 0;dirY = -2;
            	}else if(segments[0][1] >= trackBottom && segments[0][0] > trackLeft - 10){
            		dirX = 2;dirY = 0;
            	}
            	segments[0][0] += dirX;
            	segments[0][1] += dirY;
            	// Each point takes the previous position of the point ahead of it, so the 16
            	// points trail behind the head.
            	for(int row2 = segments.length - 1; row2 >= 1; row2--){
            		segments[row2][0] = segments[row2 - 1][0];
            		segments[row2][1] = segments[row2 - 1][1];
            	}
            	// Solid orange edges are filled behind the tail, chosen by which edge line the
            	// tail point sits on. On the left edge, only the left edge down to the tail is
            	// filled. On the bottom line, the left edge plus the bottom up to the tail. On the
            	// right line, left and bottom plus the right edge from the tail down. On the top,
            	// all three plus the top from the tail to the right corner.
            	if(segments[segments.length - 1][0] == trackLeft){
            		g.setColor(0xff6633);
            		g.fillRect(trackLeft, trackTop, 2, segments[segments.length - 1][1] - trackTop);
            		
            	}else if(segments[segments.length - 1][1] == trackBottom + 1){
            		g.setColor(0xff6633);
            		g.fillRect(trackLeft, trackTop, 2, trackBottom + 1 - trackTop);
            		g.fillRect(trackLeft, trackBottom + 1, segments[segments.length - 1][0] - trackLeft, 2);
            	
            	}else if(segments[segments.length - 1][0] == trackRight + 1){
            		g.setColor(0xff6633);
            		g.fillRect(trackLeft, trackTop, 2, trackBottom + 1 - trackTop);
            		g.fillRect(trackLeft, trackBottom + 1, trackRight + 3 - trackLeft, 2);
            		g.fillRect(trackRight + 1, segments[segments.length - 1][1], 2, trackBottom + 1 - segments[segments.length - 1][1]);
            	
            	}else if(segments[segments.length - 1][1] == trackTop){
            		g.setColor(0xff6633);
            		g.fillRect(trackLeft, trackTop, 2, trackBottom + 1 - trackTop);
            		g.fillRect(trackLeft, trackBottom + 1, trackRight + 3 - trackLeft, 2);
            		g.fillRect(trackRight + 1, trackTop, 2, trackBottom + 1 - trackTop);
            		g.fillRect(segments[segments.length - 1][0], trackTop, trackRight + 3 - segments[segments.length - 1][0], 2);
            	
            	}
            	for(int row2 = 0; row2 < segments.length; row2++){
                	// The colour rises by 0x1300 for every two points nearer the head. The tail
                	// row stays 0xff6633 and the head is 0xff6633 + 8 × 0x1300 = 0xfffe33.
                	g.setColor(0xff6633 + (segments.length - row2) / 2 * 0x1300);
                	g.fillRect(segments[row2][0], segments[row2][1], 2, 2);
                }
            	// As the head ends its lap, while it is within the first 18 px of the top edge, a
            	// double white frame flashes around the preview.
            	if(segments[0][0] >= trackLeft + 2 && segments[0][0] <= trackLeft + 20 && segments[0][1] < trackTop + 10){
                	g.setColor(0xffffff);
                	g.drawRect((240 - img.getWidth()) / 2 - 2, 68, img.getWidth() + 1 + 2, img.getHeight() + 1 + 2);
                	g.drawRect((240 - img.getWidth()) / 2 - 3, 67, img.getWidth() + 5, img.getHeight() + 5);	
                }
                // When the head gets back to the top-left start, the selection advances (3 wraps
                // to 1) and the reveal restarts. This does not happen while the confirm dialog is
                // open.
                if(segments[0][0] == trackLeft + 2 && segments[0][1] < trackTop + 10 && !DialogBox.isOpen()){
                	selectedIndex = (selectedIndex == 3)? 1 : (selectedIndex + 1);
                	sweepStep = 0;
                }
            }
            
            // Page indicator in the bottom-left of the track: three 17×8 cells 18 px apart, the
            // selected one red with images[13] over it. Each cell shows a 4×5 window of images[10]
            // shifted left by 4 × i, so cell i shows the i-th 4 px slice.
            g.setColor(0xffffff);
            g.fillRect(trackLeft + 2, trackBottom - 10, 56, 10);
            Image img2 = images[10];
            for(int i = 0; i < 3; i++){
            	if((selectedIndex - 1) == i){
            		g.setColor(0xff0000);
            	}else{
            		g.setColor(0x333333);
            	}
            	g.fillRect(trackLeft + i * 18 + 4, trackBottom-9, 17, 8);
            	if((selectedIndex - 1) == i){
            		g.drawImage(images[13], trackLeft + i * 18+10, trackBottom-9, 36);
            	}
            	g.setClip(trackLeft + i * 18+10, trackBottom-7, 4, 5);
            	g.drawImage(img2, trackLeft + i * 18+10 - (i << 2), trackBottom-7, Graphics.LEFT | Graphics.TOP);
            	g.setClip(0, 0, 240, 240);
            }
            
            g.setColor(0xffffff);
            g.drawRect((240 - img.getWidth()) / 2 - 1, 69, img.getWidth() + 1, img.getHeight() + 1);
            g.drawRect((240 - img.getWidth()) / 2 - 4, 66, img.getWidth() + 7, img.getHeight() + 7);

            // images[0] marks the left side, and transform 3 (a 180° turn in MIDP) of the same
            // image marks the right. moveHint pushes the pressed side 5 px outward, and the halves
            // of images[18] sit 5 px beyond each arrow.
            int x1 = (240 - img.getWidth())/2 - 5;
            int x2 = (240 + img.getWidth())/2 + 5;
            int y1 = 70 + img.getHeight()/2;
            g.drawImage(images[0], x1 - (moveHint == 1 ? 5 : 0), y1, Graphics.RIGHT | Graphics.VCENTER);
            g.drawRegion(images[0], 0, 0, images[0].getWidth(), images[0].getHeight(), 3, x2 + (moveHint == 2 ? 5 : 0), y1, Graphics.LEFT | Graphics.VCENTER);
            
            g.drawRegion(images[18], 0, 0, images[18].getWidth()/2, images[18].getHeight(), 0, x1 - (moveHint == 1 ? 5 : 0) - 5, y1, Graphics.RIGHT | Graphics.VCENTER);
            g.drawRegion(images[18], images[18].getWidth()/2, 0, images[18].getWidth()/2, images[18].getHeight(), 0, x2 + (moveHint == 2 ? 5 : 0) + 5, y1, Graphics.LEFT | Graphics.VCENTER);
            int y0 = 70 + images[15].getHeight() + 15;
            for(int j2 = 0; j2 < 3; j2++){
            	drawOutlinedText(g, BillingData.sceneTexts[selectedIndex-1][j2], 120, y0, Graphics.HCENTER | Graphics.TOP, 0xffffff, 0xffffff);
                y0 +=18 + 5;
            }
            // Cleared before the keys are read, so a hint set below is drawn on the next call and
            // lasts one call.
            moveHint = 0;
            
            // While the download dialog is open, keys are not handled here. A confirmation moves
            // to scene 204 to open the selected game's URL, and the dialog is closed either way.
            if(DialogBox.isOpen()){
            	if(DialogBox.isConfirmed()){
            		controller.requestScene(204);
            	}
            	DialogBox.close();
            }else{
		        // −3 or '4' moves left and −4 or '6' moves right, with wrap-around between 1 and
		        // 3. A move puts the trail head back at the start, going down, and restarts the
		        // reveal. −6, '5' and −5 open the download dialog; −7 leaves the screen.
		        switch(GameCanvas.lastKey){
		            case -3: 
		            	case 52: 
		            selectedIndex = (selectedIndex == 1)? 3 : (selectedIndex - 1);
		            moveHint = 1;
		            segments[0][0] = (240 - img.getWidth())/2 - 3;
		            segments[0][1] = trackTop;
		            dirX = 0;dirY = 2;
		            sweepStep = 0;
		            break;
		            case -4:
		            	case 54: 
			                selectedIndex = (selectedIndex == 3)? 1 : (selectedIndex + 1);
			                moveHint = 2;
			                segments[0][0] = (240 - img.getWidth())/2 - 3;
				            segments[0][1] = trackTop;
				            dirX = 0;dirY = 2;
				            sweepStep = 0;
			                break;
		            case -6: 
			            case 53:	
			            case -5:
			                	DialogBox.open("下载游戏可能会退出游戏，是否确定？", "确定", "取消");
			                	DialogBox.activate();
			                break;
			            case -7:
			            	// Scene 200 was reached from exitApp, so −7 ends the MIDlet; scene 202
			            	// returns to the main menu.
			            	if(isMoreGame)
			            		STA.instance.notifyDestroyed();
			            	else
			            		controller.goToMainMenu();
			                break;
		                default:
		                    break;
		            }
            }
            break;

        // Shown after a URL was opened. 268435455 is the no-key value set by openUrl and
        // enterState, so any real key refocuses the canvas and returns to the main menu.
        case 201:
            if(keyHandled)
                break sceneSwitch;
            GameCanvas.graphics.setColor(0);
            GameCanvas.graphics.fillRect(0, 0, 240, 240);
            GameCanvas.graphics.setColor(0xffffff);
            GameCanvas.graphics.drawString("按任意键返回", 120, 120, Graphics.HCENTER | Graphics.TOP);
            if(GameCanvas.lastKey == 268435455)
                break sceneSwitch;
            GameCanvas.setFocus(true);
            controller.goToMainMenu();
            break;

        case 203:
            String s;
            switch(pendingAction)
            {
            case 10:
                s = new StringBuffer().append("发送成功，还需发送").append(BillingData.productTiers[currentIndex] - sentCounts[currentIndex]).append("条，").append(BillingData.productQuantities[currentIndex] / BillingData.productTiers[currentIndex]).append("元/条（不含通信费）。").toString();
                break;

            default:
                break;
            }
            // Draws the panel for the current billing state; the cases below only add soft-key
            // labels and handle keys.
            controller.drawMenuOverlay(pendingAction);
            switch(pendingAction)
            {
            default:
                break;

            // Prompt and partly-sent states. The left soft key moves to state 5 and sends the
            // message only when panel.isLineVisible(false, 5, false, 2) returns true. The right
            // soft key reports a cancel to the controller.
            case 1:
            case 10:
                controller.drawLeftSoftKey("确定");
                controller.drawRightSoftKey("取消");
                switch(GameCanvas.lastKey)
                {
                default:
                    break;

                case -6:
                    if(panel.isLineVisible(false, 5, false, 2))
                    {
                    	enterState(5, currentIndex);
                        break sceneSwitch;
                    }
                    break;

                case -7:
                    requestAgain();
                    break;
                }
                break sceneSwitch;

            // After a failed send, retry goes back to the prompt for the same product, and back
            // reports a cancel.
            case 11:
                controller.drawLeftSoftKey("重试");
                controller.drawRightSoftKey("返回");
                switch(GameCanvas.lastKey)
                {
                default:
                    break;

                case -6:
                	enterState(1, currentIndex);
                    break sceneSwitch;

                case -7:
                    requestAgain();
                    break;
                }
                break sceneSwitch;

            // Done state. The left soft key reports success for the product. Setting pendingAction
            // to −1 means none of these cases match on later calls, so the success is reported
            // once.
            case 12:
                controller.drawLeftSoftKey("确定");
                switch(GameCanvas.lastKey)
                {
                default:
                    break;

                case -6:
                	controller.onDialogChoice(true, currentIndex);
                    pendingAction = -1;
                    break sceneSwitch;
                }
                return;
            }
            break;

        // Same as scene 201, but a key returns to the promo scene that opened the URL, chosen by
        // isMoreGame.
        case 204:
            if(keyHandled)
                break sceneSwitch;
            GameCanvas.graphics.setColor(0);
            GameCanvas.graphics.fillRect(0, 0, 240, 240);
            GameCanvas.graphics.setColor(0xffffff);
            GameCanvas.graphics.drawString("按任意键返回", 120, 120, Graphics.HCENTER | Graphics.TOP);
            if(GameCanvas.lastKey == 268435455)
                break sceneSwitch;
            GameCanvas.setFocus(true);
            if(isMoreGame)
                controller.requestScene(200);
            else
                controller.requestScene(202);
            break;

        // Online scenes: scene 60003 shows the ranking list once its rows are in (fire or the left
        // soft key challenges the chosen player); otherwise the connecting text while a request is
        // out, then the last answer or failure text. The right soft key goes back to the main menu.
        case 60000:
        case 60002:
        case 60003:
        case 60004:
        case 60005:
            int scene = controller.getScene();
            GameCanvas.graphics.setColor(0);
            GameCanvas.graphics.fillRect(0, 0, 240, 240);
            GameCanvas.graphics.setColor(0xffffff);
            // The soft-key labels are drawn on the key images, as in scene 203.
            GameCanvas.graphics.drawImage(GameController.uiImages.getCachedImage(1), 240, 240, 40);
            // The ranking list is shown only once startQuery has run with type 1. Up (−1) and down
            // (−2) move the selection; fire or the left soft key challenges the selected row, and
            // only when rankData has rows.
            if (scene == 60003 && requestType == 1) {
                ListView.paint(GameCanvas.graphics);
                GameCanvas.graphics.drawImage(GameController.uiImages.getCachedImage(1), 0, 240, 36);
                controller.drawLeftSoftKey("挑战");
                if (GameCanvas.lastKey == -1 || GameCanvas.lastKey == -2) {
                    ListView.move(GameCanvas.lastKey == -1 ? -1 : 1);
                } else if ((GameCanvas.lastKey == -5 || GameCanvas.lastKey == -6) && ScoreUploader.rankData.length > 0) {
                    startChallenge(ListView.selection, 0);
                }
            } else {
                // && binds tighter than ||. Scene 60002 (login) always waits, and the other scenes
                // wait only while their mode field is 0. Scene 60000 never waits, so it always
                // shows rankText.
                boolean waiting = scene == 60002 || scene == 60003 && requestType == 0 || scene == 60004 && rankMode == 0 || scene == 60005 && fetchMode == 0;
                PromptCanvas.drawWrapped(GameCanvas.graphics, waiting ? "正在连接中...请稍后!" : rankText, 10, 100, 220);
            }
            controller.drawRightSoftKey("返回");
            if (GameCanvas.lastKey == -7) {
                // Resetting ScoreUploader.phase before leaving clears the online state for the
                // next visit.
                ScoreUploader.phase = 0;
                controller.goToMainMenu();
            }
            break;
        }
    }

    /**
     * Clears keyHandled and sets lastKey to the no-key value, so the "press any key" screen waits
     * for a new key instead of reacting to the one that opened it. A failing platformRequest is
     * ignored.
     */
    private void openUrl(String s) {
        keyHandled = false;
        GameCanvas.lastKey = 268435455;
        try {
            STA.instance.platformRequest(s);
        } catch (Exception e) {
        }
    }

    /**
     * Always draws centred at x 120 with anchor 0x11, which is HCENTER | TOP in MIDP, whatever x
     * and anchor are passed. The four offset copies that form the outline are drawn only when the
     * two colours differ; every call in this file passes equal colours.
     */
    private static void drawOutlinedText(Graphics graphics, String s, int x, int y, int anchor, int color, int outlineColor) {
        graphics.setFont(GameCanvas.font);
        if (outlineColor != color) {        	 
            graphics.setColor(outlineColor);        	
            graphics.drawString(s, 120-1, y , 0x11);
            graphics.drawString(s, 120+1, y , 0x11);
            graphics.drawString(s, 120, y -1, 0x11);
            graphics.drawString(s, 120, y +1, 0x11);
        }
        graphics.setColor(color);
        graphics.drawString(s, 120, y , 0x11);
    }

    /**
     * Resets the selection, intro and banner each time a promo scene opens. Images are loaded only
     * while images[0] is null. A loading exception is printed and leaves the remaining slots
     * unset.
     */
    private void loadMoreGameImages() {
        selectedIndex = 1;
        introFrame = 0;
        scrollX = 206;
        if(images[0] == null){
        	try {
                for (int i = 0; i < 19; i++) {
                    this.images[i] = Image.createImage("/moregame/" + i + ".png");
                }
            } catch (Exception e) {
            	e.printStackTrace();
            	System.out.println("加载更多游戏图片异常");
            }
        }
    }
    
    /**
     * id 1 is a successful send and −1 a failure. A repeatable product counts the message and
     * rebuilds its text. It shows state 10 until the count reaches its tier, then 12. For example,
     * with tier 3 and 1 already sent, the new count 2 gives state 10 with 1 left, and the next
     * success gives 12. A non-repeatable product goes straight to 12.
     */
    public final void onResult(int id) {
        GameCanvas.setFocus(true);
        switch (id) {
            case 1:
                if (BillingData.repeatable[currentIndex]) {
                    sentCounts[currentIndex]++;
                    buildItemTexts();
                    if (sentCounts[currentIndex] < BillingData.productTiers[currentIndex]) {
                        enterState(10, currentIndex);
                    } else {
                        enterState(12, currentIndex);
                    }
                } else {
                    enterState(12, currentIndex);
                }
                // Writes every count back into the save bytes, one byte per product for the first
                // 10, then overwrites record 1. This runs for non-repeatable products too. If the
                // store fails, the exception is printed and the counts stay only in memory.
                for (int i = 0; i < BillingData.productCount; i++) {
                    int index = 0 + i;
                    if (index < 10) {
                        int value = sentCounts[i];
                        for (int j = 0; index < 10 && j < 1; j++, index++) {
                            SaveData.buffer[index] = (byte) (255 & value);
                        }
                    }
                }
                RecordStore store = null;
                try {
                    store = RecordStore.openRecordStore("doubledragon_v1_v10_v10_v10QQ", true);
                    if (store == null) {
                        break;
                    }
                    store.setRecord(1, SaveData.buffer, 0, SaveData.buffer.length);
                    if (store != null) {
                        store.closeRecordStore();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case -1:
            	enterState(11, currentIndex);
                break;
            default:
                break;
        }
    }

    /**
     * Returns false, starting nothing, when a repeatable product already has all its messages
     * sent. Otherwise it opens scene 203 at the prompt for that product.
     */
    public final boolean purchase(int action) {
        if (BillingData.repeatable[action] && sentCounts[action] >= BillingData.productTiers[action]) {
            return false;
        }
        controller.requestScene(203);
        enterState(1, action);
        return true;
    }

    /**
     * True only for repeatable products whose sent count has reached their tier; non-repeatable
     * products always give false.
     */
    public final boolean isActivated(int action) {
        if (BillingData.repeatable[action] && sentCounts[action] >= BillingData.productTiers[action]) {
            return true;
        }
        return false;
    }

    /**
     * Switches the billing state for product i. Setting lastKey to the no-key value keeps the key
     * that caused the switch from acting on the new state. The panel and painter are created on
     * the first call, before any message is shown.
     */
    private void enterState(int action, int i) {
        GameCanvas.lastKey = 268435455;
        MusicPlayer.stopAll();
        pendingAction = action;
        currentIndex = i;
        if (panel == null) {
        	panel = new TextView();
            panel.textColor = 0xffffff;
            effects = new ListPainter();
        }
        switch (pendingAction) {
            case 1:
                controller.showMessage(action, currentIndex, itemDescs[currentIndex]);
                break;
            case 10:
                String msg = "发送成功，还需发送" + (BillingData.productTiers[currentIndex] - sentCounts[currentIndex]) 
                    + "条，" + (BillingData.productQuantities[currentIndex] / BillingData.productTiers[currentIndex]) + "元/条（不含通信费）。";
                    controller.showMessage(action, currentIndex, msg);
                    break;
            case 11:
                controller.showMessage(action, currentIndex, BillingData.failureMessages[currentIndex]);
                break;
            // The sending state drops focus and hands the message to the payer. With FeeMode "0",
            // it passes the per-message price (total / tier) and the product's type codes;
            // otherwise the service and order codes. When BillingData.ready is false, a fixed pair
            // of arguments is sent instead. The outcome arrives in onResult.
            case 5:
            	controller.showMessage(action, currentIndex, BillingData.sendingStatus[currentIndex]);
            	GameCanvas.setFocus(false);
                if (BillingData.ready) {
                	if(STA.instance.getAppProperty("FeeMode")!=null&&STA.instance.getAppProperty("FeeMode").equals("0")){
                		 payer.onMessage(BillingData.productQuantities[currentIndex]/ BillingData.productTiers[currentIndex], BillingData.typeCodes[currentIndex], BillingData.subTypeCodes[currentIndex]);
                	}else{
                		payer.send(BillingData.serviceCodes[currentIndex], BillingData.orderCodes[currentIndex]);
                	}
                } else {
                    payer.send("10086", "test");
                }
               
                break;
            case 12:                
                controller.showMessage(action, currentIndex, BillingData.successMessages[currentIndex]);
                break;
            default:
                break;
        }
    }
   
    /**
     * Only the text is used: it is set on the panel and wrapped to 210×200. The level and index
     * arguments are ignored.
     */
    public final void showMessage(int level, int i, String text) {
        panel.setText(text);
        panel.setSize(210, 200);
        panel.wrapText(210, 200);
    }

    /**
     * paintPrompt, paintNotice and paintResult all paint the same panel with the same layout.
     */
    public final void paintPrompt() {
        effects.paintList(panel, 5, 10, 20);
    }

    public final void paintNotice() {
        effects.paintList(panel, 5, 10, 20);
    }

    public final void paintResult() {
        effects.paintList(panel, 5, 10, 20);
    }

    /**
     * Status text sits one line above centre. tickCounter cycles 0 to 29, and the dot count is
     * tickCounter / 5, so a 2×2 dot 8 px to the right is added every 5 calls, up to 5 dots, before
     * the row starts over.
     */
    public final void paintSending(Graphics g) {
        g.setColor(0x0);
        g.fillRect(0, 0, 240, 240);
        g.setColor(0xffffff);
        int fh = GameCanvas.lineHeight;
        int y = 120 - fh;
        g.drawString(BillingData.sendingStatus[currentIndex], 120, y, 0x11);
        tickCounter++;
        tickCounter = tickCounter % 30;
        for (int i = 0; i < tickCounter / 5; i++) {
        	g.fillRect(103 + (i << 3), y + fh + 5, 2, 2);
        }
    }

    /**
     * Reports a cancel (false) for the current product; used by the right soft key in scene 203.
     */
    private void requestAgain() {
        controller.onDialogChoice(false, currentIndex);
    }

    /**
     * Only id 3 builds anything: a 230×160 text view with an 8 px scroll bar, created with a new
     * painter on first use. Ids 0 to 2 do nothing.
     */
    private void showHelpPanel(int id, String text) {
        switch (id) {
            case 0:
            case 2:
                break;
            case 1:
                break;
            case 3:
                if (helpPanel == null) {
                    helpPanel = new TextView();
                    effects = new ListPainter();
                }
                helpPanel.textColor = 0xffffff;
                helpPanel.setText(text);
                helpPanel.setSize(230, 160);
                helpPanel.scrollBarWidth = 8;
                break;
            case 4:
                ScoreUploader su = null;
                if (su.player != null && su.player.challengeMode == 1 && su.opponent == null) {
                    ScoreUploader.phase = 1;
                    uploadMode = 2;
                    NetClient.request(1002);
                } else {
                    ScoreUploader.phase = 0;
                    showHelpPanel(1, "正在上传...");
                    su.submitScore(uploadType, uploadTarget, uploadData, "");
                }
                break;
        }
    }

    private void showRankText(int mode, String info) {
        switch (mode) {
            case 1:
                ((ScoreUploader) null).setPhase(6);
                break;
            case 2:
                // Splits the ranking data at "|#|"; the parts are not used further
                String delim = "|#|";
                String[] parts;
                Vector v = new Vector();
                String delimiter;
                if (delim != null) {
                  delimiter = delim;
                } else {
                  delimiter = "\n";
                }
                int length = info.length();
                int dlen = delimiter.length();
                int end = 0;
                int start = 0;
                if (length == 0) {
                  v.addElement(info);
                }
                while (end < length) {
                  if ((end = info.indexOf(delimiter, start)) == -1) {
                    end = length;
                  }
                  v.addElement(info.substring(start, end));
                  start = end + dlen;
                }
                parts = new String[v.size()];
                for (int i = 0; i < parts.length; i++) {
                  parts[i] = ((String) v.elementAt(i));
                }
                break;
            case 3:
            	// Wraps the text to 230 px at its newline breaks.
            	TextView.wrapText(info, "\n", 230, false);
                break;
        }
    }

    public final void setInputEnabled(boolean enabled)
    {
    	controller.setInputEnabled(enabled);
    }

    /**
     * With failed set, phases 7, 8 and 9 move the query, challenge or fetch scene to mode 2 so its
     * text is shown. Phases 1 and 6 store the data as that text. Without failure, only phases 2
     * and 3 are handled, and rank data that is null or the literal "null" is replaced by the
     * no-data message.
     */
    public final void onNetResponse(int phase, boolean failed, String data) {
        if (failed) {
            switch (phase) {
                case 2:
                    showHelpPanel(3, data);
                    break;
                case 3:
                    showRankText(3, data);
                    break;
                case 1:
                case 6:				
				    rankText = data;
				    TextView.wrapText(rankText, "\n", 230, false);
                    break;
                case 7:
                    startQuery(requestCount, 2);
                    break;
                case 8:
                    startChallenge(0, 2);
                    break;
                case 9:
                    startFetch(2);
                    break;
            }
            return;
        }
        switch (phase) {
            case 2:
                showHelpPanel(3, data);
                break;
            case 3:
                if (data == null || data.equals("null")) {
                    showRankText(3, "无排行榜数据");
                    break;
                }
                showRankText(2, data);
                break;
        }
    }

    public final void onNetExit(int param) {
        ((ScoreUploader) null).reset();
        // Gives input back, which openRanking turned off.
        setInputEnabled(true);
        // Left from an online scene (ranking, challenge): back to the main menu; else (the
        // community, opened from the pause menu) back to play.
        if (controller.getScene() >= 60000) {
            controller.goToMainMenu();
        } else {
            controller.resumeGame();
        }
    }

    /**
     * Scene 60000 never waits, so the failure message is shown directly.
     */
    public final void onNetFailure(String message) {
        rankText = message;
        controller.requestScene(60000);
    }

    /**
     * Switches to scene 60003 before setting the type, so the scene reads the new type on its next
     * draw. Type 0 sends a request: request(1001) for the first query after openRanking, then
     * queryRank(count, 10, 1) after that. Type 1 builds the list view, and type 2 just shows
     * rankText.
     */
    private void startQuery(int i, int i2) {
        controller.requestScene(60003);
        this.requestType = i2;
        this.requestCount = i;
        switch (this.requestType) {
            case 0:
                ScoreUploader.phase = 1;
                ((ScoreUploader) null).setPhase(7);
                if (this.firstRequest) {
                    this.queryMode = 0;
                    NetClient.request(1001);
                    this.firstRequest = false;
                } else {
                    NetClient.queryRank(this.requestCount, 10, 1);
                }
                break;
            case 1:
                controller.initListView();
                break;
        }
    }

    /**
     * Opens scene 60004. Mode 0 sends a challenge with the chosen row's uid, data value and score;
     * modes 1 to 3 only show rankText.
     */
    private void startChallenge(int i, int i2) {
    	controller.requestScene(60004);
        this.rankMode = i2;
        switch (this.rankMode) {
            case 0:
                ScoreUploader.phase = 1;
                ((ScoreUploader) null).setPhase(8);
                System.out.println(" 挑战了==========" + ScoreUploader.rankData[i].dataValue);
                NetClient.challenge(ScoreUploader.rankData[i].uid, ScoreUploader.rankData[i].dataValue, ScoreUploader.rankData[i].score);
        }
    }

    /**
     * Refreshes the opponent before switching; mode 0 sends a request with the opponent's score,
     * and other modes show rankText.
     */
    private void startFetch(int fetchType) {
    	controller.requestScene(60005);
		ScoreUploader.opponent = NetClient.getOpponentInfo();
		this.fetchMode = fetchType;
		switch (this.fetchMode) {
		case 0:
		    ((ScoreUploader) null).setPhase(9);
		    ScoreUploader.phase = 1;
		    NetClient.request(ScoreUploader.opponent.score);
		    break;
		}
    }

    /**
     * Turns input off until onNetExit. When logged in, it queries directly; otherwise it starts a
     * login, and scene 60002 shows the connecting text until event 7 arrives.
     */
    public final void openRanking() {
        controller.setInputEnabled(false);
        this.firstRequest = true;
        NetClient netClient = null;
        if (netClient.isLoggedIn()) {
        	startQuery(4, 0);
        } else {
            NetClient.login(1, 17);
            controller.requestScene(60002);
        }
    }

    /**
     * rankText is set from every result first, so any scene that falls to a failure mode shows
     * that result's message. Code 0 means success throughout. For event 10, code −1 still
     * continues through request(1002), with uploadMode 1 instead of 0. Event 8's success path
     * follows uploadMode, event 9 fills the ranking list, and event 11 ends the opponent fetch as
     * mode 1 or 2.
     */
    public final void onNetEvent(int event, ResultEvent res) {
        rankText = res.message;
        switch (event) {
            case 7:
                if (res.code == 0) {
                    ScoreUploader.player = NetClient.getUserInfo();
					if (queryMode == 1) {
						startQuery(requestCount, 1);
					} else {
						startQuery(requestCount, 0);
					}
                } else {
                    startQuery(requestCount, 2);
                }
                break;
            case 10:
                if (res.code == 0) {
                    uploadMode = 0;
                    NetClient.request(1002);
                } else {
                    if (res.code == -1) {
                        uploadMode = 1;
                        NetClient.request(1002);
                    } else {
                        startChallenge(0, 2);
                    }
                }
                break;
            case 8:
                if (res.code == 0) {
                    ScoreUploader.opponent = NetClient.getOpponentInfo();

                    if (uploadMode == 0) {
                        startChallenge(0, 1);
                    } else {
                        if (uploadMode == 1) {
                            startChallenge(0, 3);
                        } else if (uploadMode == 2) {
                            ScoreUploader.phase = 0;
                            ScoreUploader.submitScore(uploadType, uploadTarget, uploadData, "");
                        }
                    }
                } else {
                    startChallenge(0, 2);
                }
                break;
            case 9:
                if (res.code == 0) {
                    ((ScoreUploader) null).rankData = ((NetClient) null).getItems();
                    startQuery(requestCount, 1);
                } else {
                    startQuery(requestCount, 2);
                }
                break;
            case 11:
                if (res.code == 0) {
                	startFetch(1);
                } else {
                	startFetch(2);
                }
                break;
        }
    }
}

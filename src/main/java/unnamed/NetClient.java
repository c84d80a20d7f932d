/*
 * Runs the commands the game sends to the server: each builds a Request with a numeric path id,
 * adds the session params through ResponseHandler, puts its own "_"-prefixed fields and hands it
 * to Codec.send. Most commands first call releaseDisplay to put the browser view on screen. login
 * may answer locally without a request when the stored verification params in params still hold,
 * and only then falls through to the view. The shared state is static: params filled from replies,
 * the ready and exiting flags set when the view is entered, state for the login mode in effect,
 * and a record store opened on first save.
 */
package unnamed;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

import st.STA;

/**
 * The online client's services: the persistent params the server sets (params), the browser view
 * (releaseDisplay), the commands the game calls (login, request, queryRank, challenge, send) and
 * the values of the reply last handled. One client exists, so its members are static.
 */
public final class NetClient {
	/** What the server set with "param" elements: _uid, _sid, _a8, the _vertify* values... */
	static final Hashtable params = new Hashtable();
	/** HttpWorker caches a page whose request named a cache key once the client is set up. */
	static boolean ready;
	/**
	 * Holds the mode that login last went ahead with.
	 */
	public static int state;
	public static boolean exiting = false;
	private static RecordStore recordStore = null;

	public static String getPlatform() {
		// String.valueOf turns a missing property into the text "null" rather than returning null.
		return String.valueOf(System.getProperty("microedition.platform"));
	}
	public static String getScreenSize() {
		// Gives width and height joined by "*", such as "240*320".
		return PromptCanvas.screenWidth + "*" + PromptCanvas.screenHeight;
	}
	public static String getLargeFontHeight() {
		return String.valueOf(Font.getFont(0, 0, Font.SIZE_LARGE).getHeight());
	}
	public static String getMediumFontHeight() {
		return String.valueOf(Font.getFont(0, 0, Font.SIZE_MEDIUM).getHeight());
	}
	public static String getSmallFontHeight() {
		return String.valueOf(Font.getFont(0, 0, Font.SIZE_SMALL).getHeight());
	}
	public static boolean isLoggedIn() {
		// True only when _uid exists and is non-empty; _sid is not checked here.
		if (params.get("_uid") != null && params.get("_uid").toString().length() > 0) return true;
		else return false;
	}
	public static int getStatus() {
		((PromptCanvas)null).setState(2);
		return 1;
	}

	/**
	 * Acts only when the view is not already showing, so repeated calls do not stack threads. The
	 * displayable being replaced is stored in PromptCanvas.previous before setCurrent, since
	 * afterwards getCurrent would return the view itself. A new thread runs the view on each
	 * entry.
	 */
	private static void releaseDisplay() {
		if (Display.getDisplay(STA.instance).getCurrent() != PromptCanvas.view) {
			PromptCanvas.previous = Display.getDisplay(STA.instance).getCurrent();
			// The view is an expected loss of focus: the game's frames go on, so the scene asked
			// for with the view (60002...) is the one the game is in when the view is left.
			GameCanvas.setFocus(false);
			ready = true;
			exiting = true;
			if (((PromptCanvas)null).visible) {
				((PromptCanvas)null).closeView();
			}
			Display.getDisplay(STA.instance).setCurrent(PromptCanvas.view);
			PromptCanvas.workerThread = new Thread(PromptCanvas.view);
			((PromptCanvas)null).running = true;
			((PromptCanvas)null).workerThread.start();
			((ResponseHandler)null).startWorker();
		}
	}

	public static void saveRecord(byte[] data) {
		try {
			if (recordStore == null) {
				// On first use the store "mboxclient" is opened or created, and an empty record is
				// added so that setRecord(1, ...) has a record to overwrite. Any failure,
				// including null data, is printed and swallowed.
				recordStore = RecordStore.openRecordStore("mboxclient",true);
				byte[] mark = new byte[0];
				recordStore.addRecord(mark, 0, mark.length);
			}
			recordStore.setRecord(1, data, 0, data.length);
		} catch(Exception e){e.printStackTrace();}
	}

	/**
	 * Modes 17 and 18 go through checkVerify first. When it returns -1 the answer is given through
	 * ScoreUploader and the method returns without showing the view. Any other result, and every
	 * other mode, falls through to releaseDisplay.
	 */
	static void login(int status, int mode) {
		switch (mode) {
			case 17: mode = checkVerify(mode); if (mode == -1) { ((ScoreUploader)null).handleResponse(1, new ResultEvent(0,0,null)); return; } break;
			case 18: mode = checkVerify(mode); if (mode == -1) { ((PromptCanvas)null).onExit(); ((ScoreUploader)null).handleResponse(2, new ResultEvent(0,0,null)); return; } break;
		}
		releaseDisplay();
		state = mode;
		if (status == 2) ((PromptCanvas)null).setState(0);
		else {
			((GameState)null).setCommand(mode);
			((PromptCanvas)null).setState(1);
		}
	}
	// returns -1 when the check passes, otherwise the given id
	private static int checkVerify(int id) {
		Calendar nowTime;
		switch (id) {
			case 17:
				String session = (String) params.get("_uid");
				String user_id = (String) params.get("_sid");
				if (session == null || session.length() == 0 || user_id == null || user_id.length() == 0) return id;
				return -1;
			case 18:
				String vertifyUser = (String) params.get("_vertifyUser");
				String vertifyValue = (String) params.get("_vertifyValue");
				String lastvTime = (String) params.get("_lastvTime");
				String vCInterval = (String) params.get("_vCInterval");
				String vTInterval = (String) params.get("_vTInterval");
				// Returns the id, which asks for a server check, when _vertifyUser is missing or
				// 0. It does the same when _vertifyValue has reached _vCInterval, or when
				// _lastvTime is _vTInterval or more days back or in the future. Otherwise it
				// counts one more local pass in _vertifyValue. A missing or non-numeric value
				// among the others makes parseInt throw NumberFormatException.
				if (vertifyUser == null || Integer.parseInt(vertifyUser) == 0) return id;
				else {
					int vertifyValueInt = Integer.parseInt(vertifyValue);
					if (vertifyValueInt >= Integer.parseInt(vCInterval)) return id;
					else {
						int distance = 0;
						nowTime = Calendar.getInstance();
						// date encoded as yyyyMMdd
						long now = nowTime.getTime().getTime();
						int last = Integer.parseInt(lastvTime);
						// _lastvTime packs year, month and day as yyyyMMdd. Month is shifted to
						// Calendar's zero-based form, and the time of day stays the current one,
						// so the difference divides into whole days of 86400000 ms.
						nowTime.set(Calendar.YEAR, last / 10000);
						nowTime.set(Calendar.MONTH, last / 100 % 100 - 1);
						nowTime.set(Calendar.DAY_OF_MONTH, last % 100);
						distance = (int) ((now - nowTime.getTime().getTime()) / 86400000L);
						if(distance >= Integer.parseInt(vTInterval) || distance < 0) return id;
						else params.put("_vertifyValue", String.valueOf(vertifyValueInt + 1));
					}
				}
		}
		return -1;
	}

	static void request(int status) {
		((ResponseHandler)null).startWorker();
		((ResponseHandler)null).requestById(status);
	}
	static void queryRank(int type, int size, int withDataValue) {
		((ResponseHandler)null).startWorker();
		int Value = withDataValue;
		int div = size;
		Request request = new Request();
		// The path id is the type plus 1504, so type 0 asks for 1504 and type 1 for 1505.
		ResponseHandler.setRequestPath(request, type + 1504);
		request.params = new Hashtable<>();
		((ResponseHandler)null).addSessionParams(request);
		request.params.put("_size", String.valueOf(div));
		request.params.put("_withDataValue", String.valueOf(Value));
		((Codec)null).send(request, null);
	}
	/**
	 * Posts a result under path 2100. Hashtable.put throws NullPointerException on a null value,
	 * so opponent, key, value and info must not be null.
	 */
	static void send(int myScore, String opponent, int opponentScore, int winnerFlag, String key, String value, String info) {
		releaseDisplay();
		((GameState)null).setMessage("\u6b63\u5728\u8fde\u63a5\u4e2d...\u8bf7\u7a0d\u540e!");
		((PromptCanvas)null).setState(1);
		String ExtInfo = info;
		String DataValue = value;
		String DataKey = key;
		int Winner = winnerFlag;
		int OppScore = opponentScore;
		String OppUin = opponent;
		int score = myScore;
		Request request = new Request();
		ResponseHandler.setRequestPath(request, 2100);
		request.params = new Hashtable<>();
		((ResponseHandler)null).addSessionParams(request);
		request.params.put("_score", String.valueOf(score));
		request.params.put("_oppUin", OppUin);
		request.params.put("_oppScore", String.valueOf(OppScore));
		request.params.put("_winner", String.valueOf(Winner));
		request.params.put("_dataKey", DataKey);
		request.params.put("_dataValue", DataValue);
		request.params.put("_extInfo", ExtInfo);
		((Codec)null).send(request, null);
	}
	/**
	 * The same as send, but under path 1509 with only the opponent, key and opponent score.
	 */
	static void challenge(String opponent, String key, int opponentScore) {
		releaseDisplay();
		((GameState)null).setMessage("\u6b63\u5728\u8fde\u63a5\u4e2d...\u8bf7\u7a0d\u540e!");
		((PromptCanvas)null).setState(1);
		int OppScore = opponentScore;
		String DataKey = key;
		String OppUin = opponent;
		Request request = new Request();
		ResponseHandler.setRequestPath(request, 1509);
		request.params = new Hashtable<>();
		((ResponseHandler)null).addSessionParams(request);
		request.params.put("_oppUin", OppUin);
		request.params.put("_oppScore", String.valueOf(OppScore));
		request.params.put("_dataKey", DataKey);
		((Codec)null).send(request, null);
	}
	protected final void sendInvite(String opponent) {
		releaseDisplay();
		((GameState)null).setMessage("\u6b63\u5728\u8fde\u63a5\u4e2d...\u8bf7\u7a0d\u540e!");
		((PromptCanvas)null).setState(1);
		String OppUin = opponent;
		Request request = new Request();
		ResponseHandler.setRequestPath(request, 1510);
		request.params = new Hashtable<>();
		((ResponseHandler)null).addSessionParams(request);
		request.params.put("_oppUin", OppUin);
		((Codec)null).send(request, null);
	}
	public static GameState getMessageBox() {
		return (GameState)null;
	}
	public static PromptCanvas getGameView() {
		return (PromptCanvas)null;
	}
	public static PlayerInfo getUserInfo() {
		return ((ResponseHandler)null).currentUser;
	}
	public static OpponentInfo getOpponentInfo() {
		return ResponseHandler.currentOpponent;
	}
	public static RankEntry[] getItems() {
		// Copies the last parsed results into a new array, which is empty when there are none.
		RankEntry items[] = new RankEntry[ResponseHandler.results.size()];
		if(ResponseHandler.results.size() > 0) ResponseHandler.results.copyInto(items);
		return items;
	}
	static Request getSettings() {
		return Codec.current;
	}
	static Codec getCache() {
		return Codec.instance;
	}
}

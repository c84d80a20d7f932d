package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ResponseHandler {

	public int sequenceNo;
	public int lastError;
	int retryCount;
	public static boolean hasError;

	int pendingCount;
	static PlayerInfo currentUser;
	static OpponentInfo currentOpponent;
	/** The data objects of the reply being handled (HttpWorker empties it after each reply). */
	static final Vector results = new Vector();
	/** Set by HttpWorker once a reply is handled; PromptCanvas takes it. */
	static boolean received;

	/**
	 * Start the network worker thread if it is not running yet.
	 */
	public static void startWorker() {
		LoaderContext host;

		host = null;

		if (!((LoaderContext) null).started) {
			host.started = true;
			host.worker = new HttpWorker(host);
			host.worker.setPriority(5);
			host.worker.start();
		}
	}

	/**
	 * Process a batch of parsed response elements, laying them out or acting on them.
	 */
	public static void handleElements(final Hashtable[] elements) {
		GameState state;


		if (NetClient.exiting) {
			if (((NetClient) null).getGameView().hasBack) {
				// Clear the message box content.
				((NetClient) null).getMessageBox().clear();
			}
			// Drop the previously decoded images.
			PromptCanvas.messageQueue.removeAllElements();
		}

		// Process each element in the batch.
		for (int i = 0; i < elements.length; i++) {
			// Get the element type.
			final Hashtable element = elements[i];
			// A missing type gives "", which matches no tag, so the element is skipped.
			final String name = getString(element, "type");

			// Resolve the element type name to an index using the tags table.
			int typeIndex = -1;
			// The first matching name wins, and its position in tagNames picks the case below.
			// Index 6 has no case and is ignored.
			for (int t = 0; t < HtmlElement.tagNames.length; t++) {
				if (HtmlElement.tagNames[t].equals(name)) {
					typeIndex = t;
					break;
				}
			}

			// Dispatch to the appropriate handler based on resolved type index.
			switch (typeIndex) {
				case 0:
					((NetClient) null).getMessageBox().addText(element);
					break;

				case 1: // input field
					// Read input widget attributes.
					final String inputName = getString(element, "name");
					final String inputPrompt = getString(element, "prompt");
					int maxLength = getInt(element, "len", 20);
					final int inputWidth = getInt(element, "size", 0);
					final int inputMode = getInt(element, "imp", 0);
					int inputLen = 0;
					// An imp value outside 1..7 leaves the constraints at 0.
					switch (inputMode) {
						case 1: inputLen = 2; break;
						case 2: inputLen = 65536; break;
						case 3: inputLen = 5; break;
						case 4: inputLen = 3; break;
						case 5: inputLen = 1; break;
						case 6: inputLen = 4; break;
						case 7: inputLen = 131072; break;
					}
					final int constraints = inputLen;
					final int inputKind = getInt(element, "lv", 1);

					// Create a new InputItem widget element.
					final InputItem input = new InputItem(
							(state = ((NetClient) null).getMessageBox()).sourceId,
							state.elements.size(),
							state.elementRefs.size(),
							constraints, maxLength, inputKind, null	);
					input.note = inputPrompt;
					input.title = inputName;

					// Wrap to a new line if the input does not fit.
					if (state.cursorX + inputWidth > state.maxWidth) {
						state.newLine();
					}

					// Position the input at the current cursor and advance.
					input.setBounds(state.cursorX, state.cursorY, inputWidth, PromptCanvas.lineHeight);
					state.cursorX = state.cursorX + inputWidth;

					// Track the maximum height for alignment.
					if (input.height > state.rowHeight) {
						state.rowHeight = input.height;
					}

					// Add the input to the element list and link registry.
					state.addElement(input);
					// InputItem was given elementRefs.size() before this call, so this empty link
					// fills exactly that slot.
					state.addLink("", "", "");

					// Set the initial focus when this is the first linked element.
					if (state.elementRefs.size() == 1) {
						state.firstFocus = state.findFocus(GameState.focusDirection);
						state.focusIndex = state.firstFocus;
					}
					break;

				case 2: // action link
					// Read action link attributes.
					state = ((NetClient) null).getMessageBox();
					final String href = getString(element, "href");
					final String actionName = getString(element, "name");
					final String label = getString(element, "value");
					final int actionAlign = getInt(element, "lv", 0);
					// An lv other than 0, 1 or 2 adds neither an element nor a link.
					switch (actionAlign) {
						case 0: // Inline text link
							final TextLabel action = new TextLabel(null,
									state.sourceId,
									state.elements.size(), true,
									state.elementRefs.size()	);
							action.text = label;

							int textWidth = PromptCanvas.smallFont.stringWidth(label);
							if (state.cursorX + textWidth > state.maxWidth) {
								state.newLine();
							}
							action.setBounds(state.cursorX, state.cursorY, textWidth, PromptCanvas.lineHeight);

							state.cursorX += textWidth;
							if (action.height > state.rowHeight) {
								state.rowHeight = action.height;
							}

							state.addElement(action);
							state.addLink(href, getString(element, "cache"), getString(element, "addField"));
							break;

						case 1: // Action shown in label slot 10
							PromptCanvas.labels[10] = label;
							state.hasLeftAction = true;
							state.addLink(href, getString(element, "cache"), getString(element, "addField"), actionAlign);
							break;

						case 2: // Action shown in label slot 11
							state.hasRightAction = true;
							PromptCanvas.labels[11] = label;
							state.addLink(href, getString(element, "cache"), getString(element, "addField"), actionAlign);
							break;
					}
					break;

				case 3:
					// Store a key-value parameter pair.
					final String paramName = getString(element, "name");
					// A name ending in _server also replaces the base URL for later requests.
					if (paramName.endsWith("_server")) {
						String value = getString(element, "value");
						HttpRequest.MBOX_BASE_URL = value;
					}
					// Both name and value must be present, because Hashtable rejects null keys and
					// values.
					NetClient.params.put(element.get("name"),
							element.get("value"));
					break;

				case 4:
					((NetClient) null).getMessageBox().newLine();
					break;

				case 5: { // image
					// Step 1 — decode inline image data if present.
					final String b64data;
					// Decoded images go into messageQueue in element order. An image id is the
					// 1-based position in that queue.
					if ((b64data = getString(element, "value")).length() > 0) {
						try {
							final byte[] d = Base64.decode(b64data);
							final Image img = Image.createImage(d, 0, d.length);
							PromptCanvas.messageQueue.addElement(img);
						} catch (Exception e) {
							e.printStackTrace();
							// The placeholder keeps the place, so the ids of later images still match.
							PromptCanvas.messageQueue.addElement(GameState.placeholderImage);
						}
					}

					// Step 2 — build the image HtmlElement.
					state = ((NetClient) null).getMessageBox();
					final String imgHref = getString(element, "href");

					final boolean hasLink = imgHref.length() > 0;
					int imgId = getInt(element, "id", -1);

					Image imgResource;
					// An id outside 1..size falls back to the placeholder and becomes -1. With 3
					// images queued, id 3 reads elementAt(2).
					if (PromptCanvas.messageQueue.size() > 0 && imgId > 0 && imgId <= PromptCanvas.messageQueue.size()) {
						imgResource = (Image) PromptCanvas.messageQueue.elementAt(imgId - 1);
					} else {
						imgResource = GameState.placeholderImage;
						imgId = -1;
					}

					final int imgW = imgResource.getWidth();
					final int imgH = imgResource.getHeight();

					final ImageItem img2 = new ImageItem(
							state.sourceId,
							state.elements.size(),
							hasLink,
							state.elementRefs.size());

					// The wrap check runs before the row height and bounds are set, so the image
					// lands on the new row.
					if (state.cursorX + imgW > state.maxWidth) {
						state.newLine();
					}
					if (imgH > state.rowHeight) {
						state.rowHeight = imgH;
					}
					img2.setBounds(state.cursorX, state.cursorY, imgW, imgH);

					final int imgAlign = getInt(element, "align", 1);
					final int imgValign = getInt(element, "valign", 2);
					img2.imageIndex = imgId;
					img2.align = imgAlign;
					img2.valign = imgValign;
					state.cursorX += imgW;

					state.addElement(img2);

					if (hasLink) {
						state.addLink(imgHref, getString(element, "cache"), getString(element, "addField"));
					}
					break;
				}

				case 7: { // response
					// Step 1 — parse code/subcode/msg from the element.
					final Hashtable responseData;
					// The id selects both the follow-up action and which collected object to
					// remember.
					final int dataCount = getInt(element, "id", -1);
					Hashtable data;
					ResultEvent result;
					try {
						responseData = element;
						final String errorCode = getString(responseData, "code");
						final String subCode = getString(responseData, "subCode");
						final String message = getString(responseData, "msg");
						// When code, subCode and msg are all empty, value carries packed pairs.
						// The layout is a 2-byte count, then for each pair a 1-byte key length,
						// the key, a 2-byte value length and the value.
						if (errorCode.length() == 0 && subCode.length() == 0 && message.length() == 0) {
							// Decode raw payload data.
							final byte[] packed = getString(responseData, "value").getBytes("UTF-8");
							int readPos = 0;
							int entryCount = Codec.readShort(packed, readPos);
							readPos += 2;
							Hashtable params = null;
							// A zero count leaves data null, so the getInt below throws and the
							// catch yields code -1.
							if (entryCount != 0) {
								params = new Hashtable(entryCount);
								for (int k = 0; k < entryCount; k++) {
									// The byte is signed, so a key length over 127 is negative and
									// makes new String throw.
									final short keyLen = packed[readPos];
									readPos++;
									final String key = new String(packed, readPos, keyLen, "UTF-8");
									readPos += keyLen;
									final short valLen = Codec.readShort(packed, readPos);
									final String value = new String(packed, readPos + 2, valLen, "UTF-8");
									readPos += 2 + valLen;
									params.put(key, value);
								}
							}
							data = params;
						} else {
							data = new Hashtable(3);
							data.put("code", errorCode);
							data.put("subCode", subCode);
							data.put("msg", message);
						}
						result = new ResultEvent(getInt(data, "code", -1), getInt(data, "subCode", -1), getString(data, "msg"));
					} catch (Exception e) {
						e.printStackTrace();
						result = new ResultEvent(-1, -1, "");
					}

					// Step 2 — dispatch based on action ID.
					switch (dataCount) {
						case 1:
							switch (result.code) {
								case 1:
									if (((NetClient) null).getGameView().currentAction != 1) {
										((NetClient) null).getGameView().handleAction(1);
									}
									((NetClient) null).getGameView().onMessage(result.message);
									break;
								case 2:
									((NetClient) null).getStatus();
									((NetClient) null).getGameView().onMessage(result.message);
									break;
							}
							break;
						case 2:
							switch (result.code) {
								// Both params must hold numeric strings, and this parse is outside
								// the try. With an interval of 3 the value runs 0, 1, 2, 3, 0.
								case 0:	// advance the verify counter, wrapping at the interval
									final String val = (String) NetClient.params.get("_vertifyValue");
									final int toggled = Integer.parseInt(val) == Integer.parseInt((String) NetClient.params.get("_vCInterval")) ? 0 : Integer.parseInt(val) + 1;
									NetClient.params.put("_vertifyValue", String.valueOf(toggled));
									((NetClient) null).getGameView().onExit();
									break;
								case 1:
									((NetClient) null).getGameView().onMessage(result.message);
									((NetClient) null).getGameView().handleAction(5);
									break;
								default:
									break;
							}
							break;
						default:
							if (NetClient.exiting) {
								((NetClient) null).getGameView().onExit();
								break;
							}
							((Codec) null).reset();
							break;
					}

					// Remember the last object received for this id.
					switch (dataCount) {
						// Only the last object in results counts. The matching data elements must
						// come before this response in the same reply, because results is emptied
						// after each reply.
						case 7:
							currentUser = null;
							Object candidate;
							if (results.size() > 0 && (candidate = results.elementAt(results.size() - 1)) instanceof PlayerInfo) {
								currentUser = (PlayerInfo) candidate;
							}
							break;
						case 8:
						case 10:
							currentOpponent = null;
							if (results.size() > 0 && (candidate = results.elementAt(results.size() - 1)) instanceof OpponentInfo) {
								currentOpponent = (OpponentInfo) candidate;
							}
							break;
						case 9:
							break;
					}

					// Notify the listener of the response.
					((ScoreUploader) null).handleResponse(dataCount, result);
					break;
				}

				case 8: // horizontal rule
					// Read horizontal rule attributes.
					final String ruleLabel = getString(element, "value");
					final String ruleHref = getString(element, "href");
					final int ruleWidth = getInt(element, "space", 0);
					final int ruleHeight = getInt(element, "height", 0);
					// The default is 0xFF000000.
					final int ruleColor = getInt(element, "color", -16777216);

					final boolean ruleHasLink = ruleHref.length() > 0;

					// Use the explicit value as text, or none.
					String ruleText = ruleLabel.length() > 0 ? ruleLabel : null;

					// Create a new RuleItem horizontal divider.
					final RuleItem rule = new RuleItem(
							(state = ((NetClient) null).getMessageBox()).sourceId,
							state.elements.size(),
							ruleHasLink,
							ruleHasLink ? state.elementRefs.size() : -1	);

					// Configure the rule: set text, spacing, height, color.
					rule.setContent(ruleText, ruleWidth, ruleHeight, ruleColor);
					rule.y = state.cursorY;

					// Move the cursor to the end of the row, leaving the given space.
					state.cursorX = state.maxWidth - ruleWidth;

					// Track row height for alignment.
					if (ruleHeight > state.rowHeight) {
						state.rowHeight = ruleHeight;
					}

					// Add the rule to the element list.
					state.addElement(rule);

					// Register a hyperlink if the rule is tappable.
					if (ruleHasLink) {
						state.addLink(ruleHref, getString(element, "cache"), getString(element, "addField"));
					}
					break;

				case 9: // horizontal offset
					// Read horizontal pixel offset.
					final int offset = getInt(element, "pixel", 0);
					state = ((NetClient) null).getMessageBox();

					// Shift cursor X by the pixel offset.
					state.cursorX = state.cursorX + offset;

					// Wrap to the next line if the offset exceeds available width.
					if (state.cursorX > state.maxWidth) {
						state.newLine();
					}
					break;

				case 10: // form post
					// Build and send a POST form from the element data.
					state = ((NetClient) null).getMessageBox();
					final Request postRequest;
					(postRequest = new Request()).post = true;
					postRequest.path = getString(element, "href");

					// Gather form fields and send the post.
					final InputItem[] postFields = state.getFieldsFor(getString(element, "addField"));
					postRequest.setCache(getString(element, "cache"));
					// The request is stored before sending, so it is already recorded while the
					// send runs.
					state.pendingRequest = postRequest;
					((ResponseHandler) null).sendRequest(postRequest, postFields);

					NetClient.getMessageBox().setMessage("正在连接中...请稍后!");
					// Returns at once, so later elements and the closing layout step are not
					// processed.
					return;

				case 11: // data objects collected into the result list
					switch (getInt(element, "id", -1)) {
						// Each getInt parses its value even where the result is unused, so a
						// non-numeric field throws here.
						case 7: // player entry
							final PlayerInfo playerInfo;
							(playerInfo = new PlayerInfo()).uid = getString(element, "uid");
							playerInfo.age = getInt(element, "age", 0);
							getString(element, "dataKey");
							getString(element, "dataValue");
							getInt(element, "honor", 0);
							getInt(element, "level", 0);
							getInt(element, "lost", 0);
							playerInfo.nickName = getString(element, "nickName");
							playerInfo.score = getInt(element, "score", 0);
							playerInfo.sex = getInt(element, "sex", 0);
							playerInfo.challengeMode = getInt(element, "status", 0);
							getInt(element, "win", 0);
							results.addElement(playerInfo);
							break;
						case 8:
						case 10: // score entry
							final OpponentInfo opponentInfo;
							(opponentInfo = new OpponentInfo()).uid = getString(element, "uid");
							getInt(element, "age", 0);
							getString(element, "dataKey");
							getString(element, "dataValue");
							getInt(element, "level", 0);
							getString(element, "nickName");
							opponentInfo.score = getInt(element, "score", 0);
							getInt(element, "sex", 0);
							results.addElement(opponentInfo);
							break;
						case 9: // data value entry
							final RankEntry rankEntry;
							(rankEntry = new RankEntry()).uid = getString(element, "uid");
							getInt(element, "age", 0);
							getString(element, "dataKey");
							rankEntry.dataValue = getString(element, "dataValue");
							getString(element, "nickName");
							rankEntry.score = getInt(element, "score", 0);
							getInt(element, "sex", 0);
							getInt(element, "time", 0);
							getInt(element, "iType", 0);
							results.addElement(rankEntry);
							break;
					}
			}
		}

		if (NetClient.exiting) {
			// Close the last row and update the scrollbar.
			if (((NetClient) null).getGameView().hasBack) {
				state = ((NetClient) null).getMessageBox();
				// The +1 leaves a one-pixel gap after the last row.
				state.cursorY += state.rowHeight + 1;
				if (state.cursorY > state.visibleHeight) {
					state.scrollable = true;
					// Scaling by 10000 keeps integer precision. With visibleHeight 200, cursorY
					// 500 and bodyHeight 202, 200*10000/500 = 4000, and 4000*200/10000 = 80.
					state.thumbHeight = state.visibleHeight * 10000 / state.cursorY * (state.bodyHeight - 2) / 10000;
					// The thumb is never shorter than one line.
					if (state.thumbHeight < PromptCanvas.lineHeight) {
						state.thumbHeight = PromptCanvas.lineHeight;
					}
				}
			}
			// An empty reply shows a busy message instead of a blank box.
			if (((NetClient) null).getMessageBox().elements.size() == 0) {
				NetClient.getMessageBox().setMessage("网络连接繁忙, 请稍后再试!");
			}
		}
	}

	/**
	 * Get a string from the hashtable, defaulting to "" if the key is missing.
	 */
	public static String getString(final Hashtable table, final String key) {
		final String val;
		// A value that is not a String throws ClassCastException.
		if ((val = (String) table.get(key)) != null) {
			return val;
		}
		return "";
	}

	/**
	 * Get an integer from the hashtable, using the default value if the key is missing or empty.
	 */
	public static int getInt(final Hashtable table, final String key, final int def) {
		final String val;
		// A value that is present but non-numeric throws NumberFormatException rather than
		// returning def.
		if ((val = (String) table.get(key)) != null && val.length() != 0) {
			return Integer.parseInt(val);
		}
		return def;
	}

	/**
	 * Show an error message in the game view and set the error state.
	 */
	public static void showError(final String msg) {
		// While exiting, the error is shown in the game view. Otherwise the codec is reset and the
		// failure goes to the platform. hasError is set in both cases.
		if (NetClient.exiting) {
			((NetClient) null).getGameView().onMessage(msg);
		} else {
			((Codec) null).reset();
			GameScreen.platform.onNetFailure(msg);
		}
		hasError = true;
	}

	/**
	 * Set the HTTP request path based on the action ID.
	 */
	static void setRequestPath(final Request request, final int nativeId) {
		// An id not listed leaves request.path unchanged.
		switch (nativeId) {
			case 1: request.path = "invoke/pay.m?_type=1"; break;
			case 2: request.path = "invoke/pay.m?_type=2"; break;
			case 10: request.path = "index.m"; break;
			case 12: request.path = "scoreTop.m"; break;
			case 16: request.path = "profile.m"; break;
			case 17: request.path = "loginInput.m"; break;
			case 18: request.path = "verify.m"; break;
			case 20: request.path = "onlineList.m"; break;
			case 100: request.path = "help.m"; break;
			case 101: request.path = "login.m"; break;
			case 102: request.path = "logout.m"; break;
			case 1001: request.path = "invoke/getUserInfo.m"; break;
			case 1002: request.path = "invoke/getOppUserInfo.m"; break;
			case 1003: request.path = "invoke/getServTime.m"; break;
			case 1504: request.path = "invoke/getFeedInfo.m?_type=0"; break;
			case 1505: request.path = "invoke/getFeedInfo.m?_type=1"; break;
			case 1506: request.path = "invoke/getFeedInfo.m?_type=2"; break;
			case 1507: request.path = "invoke/getFeedInfo.m?_type=3"; break;
			case 1508: request.path = "invoke/getFeedInfo.m?_type=4"; break;
			case 1509: request.path = "invoke/joinChallenge.m"; break;
			case 1510: request.path = "invoke/giveUpChallenge.m"; break;
			case 2002: request.path = "invoke/getRankData.m?_type=2"; break;
			case 2003: request.path = "invoke/getRankData.m?_type=1"; break;
			case 2005: request.path = "invoke/getRankData.m?_type=3"; break;
			case 2100: request.path = "invoke/uploadData.m"; break;
		}
	}

	/**
	 * Send a request by native action ID, with appropriate query parameters.
	 */
	public static void requestById(final int nativeId) {
		final Request request;
		setRequestPath(request = new Request(), nativeId);
		request.params = new Hashtable();

		// For the verify action (18), also send the value stored under the user id key.
		String vertKey = (String) NetClient.params.get("_uid");
		String vertValue;
		// The key sent is the uid string itself. It is added only for id 18 and only when a value
		// is stored under that uid.
		if (nativeId == 18 && vertKey != null && (vertValue = (String) NetClient.params.get(vertKey)) != null) {
			request.params.put(vertKey, vertValue);
		}
		// Session params are added after the verify pair, so they win on a clash of keys.
		addSessionParams(request);
		((Codec) null).send(request, null);
	}

	/**
	 * Send a request to the given path with the provided form fields.
	 */
	public static void sendRequest(final Request request, final InputItem[] fields) {
		// An empty path sends nothing.
		if (request.path.length() == 0) {
			return;
		}
		((Codec) null).send(request, fields);
	}

	/**
	 * Add session parameters (_uid, _sid, _a8) to a request.
	 */
	static void addSessionParams(final Request request) {
		final String uid = (String) NetClient.params.get("_uid");
		final String sid = (String) NetClient.params.get("_sid");
		final String a8 = (String) NetClient.params.get("_a8");
		// Each absent value is sent as "", so all three keys are always present.
		if (uid == null) {
			request.params.put("_uid", "");
		} else {
			request.params.put("_uid", uid);
		}
		if (sid == null) {
			request.params.put("_sid", "");
		} else {
			request.params.put("_sid", sid);
		}
		if (a8 == null) {
			request.params.put("_a8", "");
			return;
		}
		request.params.put("_a8", a8);
	}
}

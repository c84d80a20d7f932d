package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import st.STA;

/**
 * The editor of an input box of the online view (InputItem): a TextBox with the box's constraints
 * and length. OK puts the text into the box (pressed turns true); both commands go back to the view.
 */
public final class PressState extends TextBox implements CommandListener {
	public boolean pressed;
	private InputItem field;
	private final Command ok = new Command("\u786e\u5b9a", Command.OK, 1);

	public PressState(int constraints, int maxLen, NetClient c) {
		// No title; the text starts empty until edit fills it.
		super(null, "", maxLen, constraints);
		addCommand(this.ok);
		addCommand(new Command("\u8fd4\u56de", Command.BACK, 2));
		setCommandListener(this);
	}

	public final void edit(InputItem field) {
		this.field = field;
		// Opens with the box's whole current text.
		setString(field.fullText);
		Display.getDisplay(STA.instance).setCurrent(this);
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == this.ok) {
			// Only OK writes the text back; Back leaves the box unchanged.
			this.field.setText(getString());
			this.pressed = true;
		}
		// Both commands return to the online view, not to the game's screen.
		Display.getDisplay(STA.instance).setCurrent(PromptCanvas.view);
	}
}

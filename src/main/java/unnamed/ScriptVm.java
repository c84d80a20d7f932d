package unnamed;

/**
 * Runs the compiled cut-scene scripts (raw entry 1). Instruction k is ops[k] with the operands
 * argA[k] and argB[k]; script i starts at entry[i], and ops[entry[count]] is a closing 0 (end).
 * Every instruction calls one GameScreen callback; a callback that hands the scene to a stage
 * or a dialogue pauses the flow, and the stage or dialogue resumes it.
 */
public final class ScriptVm {
    private static short[] entry;
    private static byte[] ops, argA, argB;
    private GameScreen owner;
    private int pc;
    public boolean finished = true;

    /** Drops the tables of an earlier load so they can be collected before the next one. */
    public static void initBuffers() {
        entry = null;
        ops = null;
        argA = null;
        argB = null;
    }

    public ScriptVm(GameScreen owner) {
        this.owner = owner;
    }

    /**
     * count is not kept. The tables are static, so every ScriptVm shares the last load.
     */
    public final void load(int count, short[] table, byte[] code, byte[] first, byte[] second) {
        entry = table;
        ops = code;
        argA = first;
        argB = second;
    }

    public final void start(int id) {
        // An id outside entry throws. id equal to count starts on the closing 0, which ends at
        // once and calls onStop.
        this.pc = entry[id];
        this.finished = false;
    }

    /** Runs instructions until one pauses the flow or the script ends. */
    public final void step() {
        // Stops when a callback clears flow.running or an end sets finished. Callbacks that do
        // neither let the next instruction run in the same call.
        while (this.owner.flow.running && !this.finished) {
            // pc moves past the instruction before its callback runs, so a paused script resumes
            // at the one after it.
            int at = this.pc++;
            switch (ops[at]) {
                case 0:
                    this.finished = true;
                    this.owner.onStop();
                    break;
                case 1:
                    this.owner.showScriptDialog(argA[at], argB[at]);
                    break;
                case 2:
                    this.owner.continueScript();
                    break;
                case 3:
                    this.owner.enterIdleStage(argA[at]);
                    break;
                case 4:
                    this.owner.setupActors(argA[at]);
                    break;
                case 5:
                    this.owner.startFadeOut();
                    break;
                case 6:
                    this.owner.startFadeIn();
                    break;
                case 7:
                    this.owner.playActorExit();
                    break;
                case 8:
                    this.owner.spawnHelper();
                    break;
                case 9:
                    this.owner.startFallingImage();
                    break;
                case 10:
                    this.owner.startActivationPrompt();
                    break;
                case 11:
                    this.owner.startRetryPrompt();
                    break;
                case 12:
                    this.owner.initTextBlock();
                    break;
                case 13:
                    this.owner.onDialogEnd();
                    break;
                // Unknown op codes are skipped without effect.
                default:
                    break;
            }
        }
    }
}

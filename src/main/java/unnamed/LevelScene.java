/*
 * Decodes a level binary into per-id tables and then moves the player between cells through a
 * timed mode machine. While idle, a non-negative focusIndex makes update call beginSelection.
 * beginSelection resolves branch cells, plans the loading steps and hands over to processStates.
 * processStates runs mode 1 (teardown), 2, 3 (time-sliced loading inside update), 4 (entering the
 * cell) and 5 (finish), and each timed mode lasts 400 ms. In idle mode and mode 5, update forwards
 * renderer ticks and the current CellState's key results to applyAction, which turns action codes
 * into new focus targets and keeps the history stack used for going back. selectedIndex,
 * focusIndex, historySize and the image cache are static, so all instances share them.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * LevelScene — owns one level's data and drives everything that happens over
 * time: decoding the level binary, loading cells in time slices, running the
 * transition between cells and forwarding input and painting.
 *
 * <h3>Modes</h3>
 * Mode 0 is idle; modes 2 to 4 show the progress screen, mode 3 loads.
 */
public final class LevelScene {

    // ─── IDs ─────────────────────────────────────────────────────────

    public static  int  selectedIndex = -1;
    /**
     * Pending target cell id, where -1 means no move is pending. Entering a cell copies this value
     * into selectedIndex and resets it to -1.
     */
    public static  int  focusIndex    = -1;

    /**
     * loadLevel stores the same renderer in both fields; applyAction reads the lock state, dialogs
     * and exit requests through menu.
     */
    private LevelRenderer renderer;
    private LevelRenderer menu;
    /**
     * Raw level bytes, kept so that cell records, sub-lists and branch pairs can be decoded later
     * at the positions held in offsets.
     */
    private byte[]        data;
    /**
     * Action-code table: applyAction maps a non-negative action code c to the target cell id
     * codes[c].
     */
    private short[]       codes;
    /**
     * Start of each id's record in data, indexed by id over all three id ranges.
     */
    private short[]       offsets;
    /**
     * Group of each id. Playable cells with the same value are built and released together, and -1
     * marks an id with no group.
     */
    private byte[]        cellTypes;

    /**
     * Built state of the selected playable cell. It is null while a sub-list or branch cell is
     * selected and after teardown.
     */
    private CellState     currentCell;

    /**
     * Ids of the selected sub-list; action -2 follows its first entry.
     */
    private short[]              neighbors;
    /**
     * The two action codes of a branch cell: entry 0 is taken when renderer.isSelectable reports
     * true, otherwise entry 1.
     */
    private short[]              choices;
    /**
     * Built state per playable id, filled by the load steps in update and null until built or
     * after releaseCell.
     */
    private CellState[]  cells;
    /**
     * Per playable cell, a flat list of (key, action code) pairs taken from the left and right
     * bindings of its record.
     */
    private short[][]     pairTable;
    private short[][]     subLists;
    private short[][]     pairs;
    /**
     * Id ranges: [0, cellCount) are playable cells, [subStart, subStart+subCount) are sub-lists,
     * and [pairStart, pairStart+pairCount) are branches. For example, cellCount 10, subCount 3 and
     * 2 branches give playable 0–9, sub-lists 10–12 and branches 13–14.
     */
    private int                  cellCount;
    private int                  subStart;
    private int                  subCount;
    private int                  pairStart;
    private int                  pairCount;
    // ─── Input / history ─────────────────────────────────────────────
    private boolean              backtracking;
    /**
     * When set, the next forward move pushes the current selection onto history. It comes from
     * renderer.isAnimated on entry and is cleared for branch cells.
     */
    private boolean              dirty;
    /**
     * Stack of previously selected ids with historySize entries, sized to the total number of ids.
     */
    private short[]              history;
    private static int           historySize;
    /**
     * Load plan: firstPhaseCount steps call renderer.beginCell, secondPhaseCount steps call
     * renderer.endCell, then one step decodes each candidate. stepIndex runs from 0 up to
     * totalSteps.
     */
    private int                  totalSteps;
    private int                  stepIndex;
    private int                  firstPhaseCount;
    private int                  secondPhaseCount;
    /**
     * Share of the progress bar reserved for the chunked pass, set to 75 by beginSelection, so the
     * main steps fill 0–25 and the chunked pass fills 25–100.
     */
    private int                  loadPercent;
    /**
     * True during the second pass, which makes one step per item reported by
     * ImageSource.pendingCount.
     */
    private boolean              chunked;
    private short[]              candidates;
    /**
     * Last value of each playable cell, restored when the cell is re-entered without backtracking
     * set.
     */
    private byte[]               savedIndex;
    /**
     * Per group flag marking type groups whose cells are currently loaded.
     */
    private boolean[]            visited;
    /**
     * Together with waitStart, keeps the full progress screen visible for 150 ms after loading
     * ends.
     */
    private boolean              waiting;
    private long                 waitStart;
    // ─── Transition ──────────────────────────────────────────────────

    private int          pendingFlags;

    /**
     * Milliseconds spent in the current timed mode; setMode resets it and processStates runs once
     * it reaches duration.
     */
    private int timer;
    private int duration;
    private int mode;
    /**
     * Together with pendingTarget, this is a snapshot taken by beginSelection. processStates
     * compares the two values to decide whether timed modes are needed.
     */
    private int previousSelected;
    private int pendingTarget;
    /**
     * Set by action code 37; it forces every built cell to be released and rebuilt on the next
     * selection.
     */
    private boolean resetRequested;

    /**
     * Construct a scene from the level resource with the given id.
     */
    public LevelScene(int levelId, LevelRenderer renderer) {
        // loadLevel sets focusIndex to the level's start cell, so the first idle update begins the
        // move into it.
        loadLevel(levelId, renderer);
    }

    /**
     * Advances the scene by dt milliseconds. Mode 3 spends the call loading; other non-idle modes
     * add dt to timer and call processStates once duration is reached. In idle mode a pending
     * focus starts a transition. Only idle mode and mode 5 reach the renderer tick and key
     * handling at the end.
     */
    public final void update(int dt) {
        if (mode != 0) {
            GameMidlet.requestSkipUpdate();
            if (mode == 3) {
                if (stepIndex < totalSteps) {
                    // load in slices of at most 50 ms per call
                    long chunkStart = System.currentTimeMillis();
                    // Runs at least one step, then keeps going while steps remain and less than 50
                    // ms have passed. For example, steps of 4 ms each give 13 steps per call,
                    // since the check passes after 0, 4, … 48 ms.
                    do {
                        int si = stepIndex;
                        if (chunked) {
                            // In the chunked pass each step only calls ImageSource.reset once.
                            ImageSource.reset();
                        } else if (si < firstPhaseCount) {
                            // First-phase steps pass the target cell's type group and the step
                            // index to the renderer.
                            byte cellId = cellTypes[focusIndex];
                            renderer.beginCell(cellId, si);
                        } else {
                            // The index is rebased past the first phase, so the second phase
                            // counts from 0 again.
                            si -= firstPhaseCount;
                            if (si < secondPhaseCount) {
                                renderer.endCell(focusIndex, si);
                            } else {
                                si -= secondPhaseCount;
                                // After both phases the rebased index picks the candidate id whose
                                // record is decoded into a new CellState.
                                short cellId = candidates[si];
                                // Created here because processStates drops the cache on entry and
                                // on reset, and readImages needs it whenever an image id is
                                // present.
                                if (imageCache == null) {
                                    imageCache = new Hashtable();
                                }
                                byte[] buf = data;
                                int off = offsets[cellId];
                                // The record starts with four header bytes (state count, style
                                // info, image count, tint info), followed by a 4-byte title text
                                // id.
                                byte stateCount = buf[off++];
                                Vector bindings = new Vector();
                                Image[][] imgArr = new Image[1][];
                                ImageSet[] setArr = new ImageSet[1];
                                byte stateInfo = buf[off++];
                                byte imgCount = buf[off++];
                                CellState selfState = new CellState();
                                renderer.attach(cellId, selfState, 0);
                                renderer.setCellStyle(selfState, stateInfo, stateCount, imgCount);
                                byte createInfo = buf[off++];
                                renderer.setCellTint(selfState, createInfo);
                                int titleId = readInt(buf, off);
                                off += 4;
                                String title = renderer.getCellText(cellId, titleId, -1);
                                // An image group is count entries of a 4-byte id plus a kind byte,
                                // so this single entry consumes 5 bytes.
                                off = readImages(buf, off, 1, imgArr, setArr);
                                Image idleImage = imgArr[0] == null ? null : imgArr[0][0];
                                ImageSet idleSet = setArr[0];
                                byte titleInfo = buf[off++];
                                // The title is set only when text or an image exists, and an image
                                // set is preferred over a single image.
                                if (title != null || idleSet != null || idleImage != null) {
                                    if (idleSet != null) {
                                        renderer.setCellText(selfState, title, idleSet, titleInfo);
                                    } else {
                                        renderer.setCellText(selfState, title, idleImage, titleInfo);
                                    }
                                }
                                byte selfLeft = buf[off++];
                                // Each binding is a slot byte followed by a target byte. 255 means
                                // no target, so the pair is recorded only otherwise, but the slot
                                // is always passed to setCellSlot.
                                int leftTarget = buf[off++] & 255;
                                if (leftTarget != 255) {
                                    bindings.addElement(new Integer(selfLeft));
                                    bindings.addElement(new Integer(leftTarget));
                                }
                                renderer.setCellSlot(selfState, selfLeft, 0);
                                byte selfRight = buf[off++];
                                int rightTarget = buf[off++] & 255;
                                if (rightTarget != 255) {
                                    bindings.addElement(new Integer(selfRight));
                                    bindings.addElement(new Integer(rightTarget));
                                }
                                renderer.setCellSlot(selfState, selfRight, 1);
                                // stateCount entries follow, each starting with a kind byte; an
                                // unknown kind consumes only that byte.
                                for (int i = 0; i < stateCount; ++i) {
                                    int kind = buf[off++];
                                    switch (kind) {
                                        case 0: {
                                            int textId = readInt(buf, off);
                                            off += 4;
                                            String text;
                                            // For cell 18, entries 0 and 2 are swapped: i=0 maps
                                            // to 2, i=2 maps to 0, and other indices stay as they
                                            // are. setEntry uses the same mapping below.
                                            if (cellId == 18) {
                                                text = renderer.getCellText(cellId, textId, i == 0 ? 2 : (i == 2 ? 0 : i));
                                            } else {
                                                text = renderer.getCellText(cellId, textId, i);
                                                // For cell 0 with text id -2, the text of entries 6
                                                // and 7 is replaced by fixed strings.
                                                if (cellId == 0 && textId == -2) {
                                                    if (i == 6) {
                                                        text = "精品游戏推荐";
                                                    }
                                                    if (i == 7) {
                                                        text = "QQ游戏中心";
                                                    }
                                                }
                                            }
                                            off = readImages(buf, off, 3, imgArr, setArr);
                                            // unsignedByte turns a stored 255 into -1, meaning no
                                            // target type.
                                            short targetType = unsignedByte(buf[off++]);
                                            if (cellId == 18) {
                                                renderer.setEntry(cellId, selfState, i == 0 ? 2 : (i == 2 ? 0 : i), kind, text, setArr[0], imgArr[0], targetType);
                                                break;
                                            }
                                            renderer.setEntry(cellId, selfState, i, kind, text, setArr[0], imgArr[0], targetType);
                                            break;
                                        }
                                        // Kind 1 layout: text id, 4 label images, a count byte,
                                        // that many alternative text ids, then the same number of
                                        // images and a target byte.
                                        case 1: {
                                            int textId = readInt(buf, off);
                                            off += 4;
                                            String text;
                                            text = renderer.getCellText(cellId, textId, i);
                                            off = readImages(buf, off, 4, imgArr, setArr);
                                            Image[] labelImages = imgArr[0];
                                            ImageSet labelSet = setArr[0];
                                            int cnt = buf[off++];
                                            String[] altLabels = new String[cnt];
                                            for (int j = 0; j < cnt; ++j) {
                                                textId = readInt(buf, off);
                                                off += 4;
                                                altLabels[j] = renderer.getCellText(cellId, textId, i);
                                            }
                                            off = readImages(buf, off, cnt, imgArr, setArr);
                                            short targetType = unsignedByte(buf[off++]);
                                            renderer.setChoices(cellId, selfState, i, text, labelSet, labelImages, altLabels, setArr[0], imgArr[0], targetType);
                                            break;
                                        }
                                        case 4: {
                                            int textId = readInt(buf, off);
                                            off += 4;
                                            String text;
                                            text = renderer.getCellText(cellId, textId, i);
                                            off = readImages(buf, off, 1, imgArr, setArr);
                                            // Kind 4 is registered as kind 1 with no target type
                                            // (-1) and a single image.
                                            renderer.setEntry(cellId, selfState, i, 1, text, setArr[0], imgArr[0], -1);
                                            break;
                                        }
                                        case 2: {
                                            // Kinds 2 and 3 are read only to keep the offset
                                            // aligned. Kind 2 takes 4+20+3 = 27 bytes after its
                                            // kind byte and kind 3 takes 9+15+2 = 26; their images
                                            // still go through readImages.
                                            off += 4;
                                            off = readImages(buf, off, 4, imgArr, setArr);
                                            off += 3;
                                            break;
                                        }
                                        case 3: {
                                            off += 9;
                                            off = readImages(buf, off, 3, imgArr, setArr);
                                            off += 2;
                                            break;
                                        }
                                    }
                                }
                                // Attach phase 0 comes before the entries and phase 1 after them.
                                // The cell then starts in state 0 and becomes available in cells.
                                renderer.attach(cellId, selfState, 1);
                                renderer.finishCell(selfState);
                                selfState.setState(0);
                                cells[cellId] = selfState;
                                // The Vector holds pairs flattened, for example [3, 12, 5, 40],
                                // which become the short array stored for this cell.
                                if (bindings.size() > 0) {
                                    short[] bp = new short[bindings.size()];
                                    for (int i = 0; i < bindings.size(); ++i) {
                                        bp[i] = (short) ((Integer) bindings.elementAt(i)).intValue();
                                    }
                                    pairTable[cellId] = bp;
                                }
                            }
                        }
                    } while (++stepIndex < totalSteps && (int) (System.currentTimeMillis() - chunkStart) < 50);
                } else {
                    int p;
                    // Once the main steps are done and ImageSource reports pending items, the step
                    // counter restarts for p chunked steps, so progress moves on from 25%. This
                    // happens only once per load because chunked stays set.
                    if (!chunked && (p = ImageSource.pendingCount()) > 0) {
                        stepIndex = 0;
                        totalSteps = p;
                        chunked = true;
                    } else {
                        // keep the finished progress screen up for at least 150 ms
                        long now = System.currentTimeMillis();
                        // The first call after loading records the time; processStates runs on the
                        // first call at least 150 ms later.
                        if (!waiting) {
                            waiting = true;
                            waitStart = now;
                        }
                        int elapsed = (int) (now - waitStart);
                        boolean done;
                        if (elapsed < 150) {
                            done = false;
                        } else {
                            waiting = false;
                            done = true;
                        }
                        if (done) {
                            processStates();
                        }
                    }
                }
                return;
            }
            // Timed modes 1, 2, 4 and 5 end when timer reaches duration (400 ms); mode 5 keeps
            // ticking the level meanwhile.
            timer += dt;
            if (timer < duration) {
                if (mode != 5) {
                    return;
                }
            } else {
                // The timer is clamped so it never exceeds duration before the next mode resets
                // it.
                timer = duration;
                processStates();
                return;
            }
        } else {
            // Idle with a pending target: start the transition instead of ticking this call.
            if (focusIndex != -1) {
                GameMidlet.requestSkipUpdate();
                beginSelection();
                return;
            }
        }
        // The renderer's tick returns an action code, where -1 means none.
        applyAction(renderer.tick(selectedIndex, dt));
        if (currentCell != null) {
            int[] result = currentCell.handleKey(dt);
            // The cell's value is stored on every tick, so savedIndex always holds the latest
            // value of the selected cell.
            savedIndex[selectedIndex] = (byte) currentCell.getValue();
            if (result != null) {
                // Result kind 1 carries an action code directly; kind 0 carries a key that is
                // looked up in the cell's bindings.
                if (result[0] == 1) {
                    applyAction(result[1]);
                } else {
                    if (result[0] == 0) {
                        boolean matched = false;
                        short[] neighborList;
                        // Every pair whose key equals result[1] fires its action. For example, [3,
                        // 12, 5, 40] with key 5 calls applyAction(40).
                        if ((neighborList = pairTable[selectedIndex]) != null) {
                            for (int si = 0; si < neighborList.length; ) {
                                short targetId = neighborList[si++];
                                short actionCode = neighborList[si++];
                                if (targetId == result[1]) {
                                    applyAction(actionCode);
                                    matched = true;
                                }
                            }
                        }
                        // An unbound key whose resource type is 2 acts as a back step (action -3).
                        if (!matched && result[1] != -1 && ResourceLoader.typeOf(result[1]) == 2) {
                            applyAction(-3);
                        }
                    }
                }
            }
        }
    }

    public final void paint(Graphics g) {
        // While loading (modes 2 to 4) only the progress screen is drawn, using the target's group
        // and id.
        if (isBusy()) {
            renderer.drawProgress(g, getProgress(), cellTypes[focusIndex], focusIndex);
        } else {
            renderer.drawLevel(selectedIndex, g);
            if (currentCell != null) {
                renderer.drawCursor(selectedIndex, g, currentCell);
            }
        }
    }

    public final void onPointer(int px, int py) {
        // Pointer input is accepted only when idle or in mode 5, matching when update handles
        // keys.
        if (mode != 0) {
            if (mode != 5) {
                return;
            }
        }
        if (currentCell != null) {
            currentCell.handlePointer(px, py);
        }
        if (renderer != null) {
            renderer.pointerAt(selectedIndex, px, py);
        }
    }

    private boolean isBusy() {
        return mode >= 2 && mode <= 4;
    }

    public final void pause() {
        // Ignored while loading; otherwise the cell and the renderer's selection are reset.
        if (!isBusy()) {
            if (currentCell != null) {
                currentCell.reset();
            }
            renderer.clearSelection();
        }
    }

    public final void resume() {
        renderer.restore();
    }

    /**
     * Header layout: byte 0 is the code count and byte 1 is skipped. Then come the big-endian
     * codes, then group count, cell count, sub-list count and branch count bytes, then one type
     * byte and one big-endian offset per id, and finally the start cell byte.
     */
    private void loadLevel(int levelId, LevelRenderer renderer) {
        this.renderer = menu = renderer;
        byte[] bytes = ResourceLoader.readBytes(levelId);
        data = bytes;
        int count = bytes[0] & 255;
        int i = 2;
        codes = new short[count];
        for (int j = 0; j < count; ++j) {
            // Two bytes form a big-endian value; for example, 0x01 and 0x2C give 300.
            int hi = bytes[i++] & 255;
            int lo = bytes[i++] & 255;
            codes[j] = (short) (hi << 8 | lo);
        }
        // The fifth count byte is the number of type groups, indexed by cellTypes values.
        visited = new boolean[bytes[i++] & 255];
        cellCount = bytes[i++] & 255;
        subStart = cellCount;
        subCount = bytes[i++] & 255;
        pairStart = subStart + subCount;
        int branchCount = bytes[i++] & 255;
        // Total ids over the three ranges; the type and offset tables have one entry per id.
        count = cellCount + subCount + branchCount;
        cellTypes = new byte[count];
        for (int j = 0; j < count; ++j) {
            cellTypes[j] = bytes[i++];
        }
        offsets = new short[count];
        for (int j = 0; j < count; ++j) {
            int hi = bytes[i++] & 255;
            int lo = bytes[i++] & 255;
            offsets[j] = (short) (hi << 8 | lo);
        }
        // The start cell becomes the pending focus, which the first idle update enters.
        focusIndex = bytes[i] & 255;
        cells = new CellState[cellCount];
        pairTable = new short[cellCount][];
        subLists = new short[subCount][];
        pairs = new short[branchCount][];
        savedIndex = new byte[cellCount];
        int loaderId = cellCount;
        // All sub-lists are decoded now; loaderId moves on from cellCount through the sub-list
        // range and then the branch range.
        for (int j = 0; j < subCount; ++j) {
            loadSubList(loaderId);
            loaderId++;
        }
        for (int j = 0; j < branchCount; ++j) {
            byte[] bytes2 = data;
            // Because pairStart equals cellCount + subCount, this index is simply loaderId, the
            // branch's own id.
            int offset2 = offsets[cellCount + subCount + (loaderId - pairStart)];
            // Each branch record is two unsigned bytes, the action codes of its two choices, with
            // 255 read as -1.
            int a = unsignedByte(bytes2[offset2++]);
            int b = unsignedByte(bytes2[offset2]);
            short[] p = new short[2];
            p[0] = (short) a;
            p[1] = (short) b;
            pairs[loaderId - pairStart] = p;
            loaderId++;
        }
        pairCount = branchCount;
        history = new short[cellCount + branchCount + subCount];
        historySize = 0;
        backtracking = false;
    }

    // ═══════════════════════════════════════════════════════════════════
    //  PHASE STATE MACHINE
    // ═══════════════════════════════════════════════════════════════════
    private void setMode(int newMode) {
        // Every mode change restarts the timer, so each timed mode gets its full duration.
        timer = 0;
        mode = newMode;
    }

    private boolean hasSteps() {
        return totalSteps > 0;
    }

    /**
     * Runs the action of the current mode, then tries the following modes in order. A mode whose
     * condition holds becomes the new timed mode and stops the loop. A mode whose condition fails
     * is skipped, but its action still runs on the next pass. Case 5 ends the loop by returning to
     * idle.
     */
    private void processStates() {
        boolean proceed;
        int next = mode;
        do {
            switch (next) {
                case 1: {
                    // Teardown runs only when a cell was selected before; the very first entry
                    // skips it.
                    boolean skipDestroy = LevelScene.selectedIndex == -1;
                    if (!skipDestroy) {
                        // On reset, every built cell is released and the image cache and current
                        // cell are dropped.
                        if (resetRequested) {
                            int i;
                            resetRequested = false;
                            i = cellCount;
                            while (--i >= 0) {
                                releaseCell(i);
                            }
                            imageCache = null;
                            currentCell = null;
                        }
                        // fromType holds the target's group and toType holds the group of the
                        // current selection.
                        byte fromType = cellTypes[focusIndex];
                        byte toType = -1;
                        if (LevelScene.selectedIndex != -1) {
                            toType = cellTypes[LevelScene.selectedIndex];
                        }
                        if (toType != -1) {
                            // When moving to a different, incompatible group, every visited group
                            // except the target's is cleared and its built playable cells are
                            // released.
                            if (toType != fromType && !renderer.isCompatible(toType, fromType)) {
                                for (int i = visited.length; --i >= 0; ) {
                                    if (visited[i]) {
                                        if (i != fromType) {
                                            renderer.clearGroup(i);
                                            for (int j = cellTypes.length; --j >= 0; ) {
                                                if (cellTypes[j] == i && isPlayable(j)) {
                                                    releaseCell(j);
                                                }
                                            }
                                            visited[i] = false;
                                        }
                                    }
                                }

                            }
                        } else if (isPlayable(LevelScene.selectedIndex)) {
                            // A playable selection with no group is released on its own when it is
                            // left.
                            releaseCell(LevelScene.selectedIndex);
                        }
                        currentCell = null;
                        neighbors = null;
                        choices = null;
                        ResourceLoader.flush();
                    }
                }
                break;
                case 4: {
                    // Entry: the target's group is marked visited, the cache is dropped and focus
                    // becomes the selection.
                    if (cellTypes[focusIndex] != -1) {
                        visited[cellTypes[focusIndex]] = true;
                    }
                    imageCache = null;
                    renderer.setLocked(false);
                    int cur = LevelScene.selectedIndex;
                    int i;
                    LevelScene.selectedIndex = focusIndex;
                    focusIndex = -1;
                    // History is cut back to the last occurrence of the new selection. For
                    // example, [2, 5, 7] entering 5 leaves [2].
                    for (i = historySize; --i >= 0; ) {
                        if (history[i] == LevelScene.selectedIndex) {
                            historySize = i;
                            break;
                        }
                    }
                    boolean b = isPlayable(LevelScene.selectedIndex);
                    if (!b) {
                        boolean isSubList = LevelScene.selectedIndex >= subStart && LevelScene.selectedIndex < subStart + subCount;
                        if (isSubList) {
                            if (subLists[LevelScene.selectedIndex - subStart] == null) {
                                loadSubList(LevelScene.selectedIndex);
                            }
                            neighbors = subLists[LevelScene.selectedIndex - subStart];
                            dirty = renderer.isAnimated(LevelScene.selectedIndex);
                        } else {
                            loadChoices(LevelScene.selectedIndex);
                        }
                    } else {
                        // A forward move sets backtracking, so the cell starts in state 0;
                        // returning with it cleared restores the saved value.
                        currentCell = cells[LevelScene.selectedIndex];
                        if (backtracking) {
                            currentCell.setState(0);
                        } else {
                            currentCell.setState(savedIndex[LevelScene.selectedIndex] & 255);
                        }
                        // Attach phases 2 and 3 surround activate, continuing the 0 and 1 used
                        // when the cell was built.
                        renderer.attach(LevelScene.selectedIndex, currentCell, 2);
                        currentCell.activate();
                        renderer.attach(LevelScene.selectedIndex, currentCell, 3);
                        dirty = renderer.isAnimated(LevelScene.selectedIndex);
                    }
                    renderer.enterCell(cur, LevelScene.selectedIndex, currentCell);
                }
                break;
                case 5:
                    setMode(0);
                    GameMidlet.getInstance().transitionFinished();
                    return;
            }
            // next is the following mode; the checks below decide whether it becomes a timed mode.
            ++next;
            proceed = false;
            int savedSelected = previousSelected;
            int savedFocus = pendingTarget;
            // Mode 3 is entered only when there are load steps, which also keeps totalSteps above
            // zero for getProgress.
            if (next == 3) {
                proceed = hasSteps();
            } else if (savedSelected != savedFocus || hasSteps()) {
                switch (next) {
                    case 1: {
                        // The 400 ms teardown mode applies only when leaving an existing
                        // selection.
                        proceed = savedSelected != -1;
                        if (proceed) {
                            pendingFlags = 0;
                            if (hasSteps()) {
                                pendingFlags |= 2;
                            }
                            duration = 400;
                            proceed = duration > 0;
                        }
                    }
                    break;
                    case 2: {
                        proceed = savedSelected != -1 && hasSteps();
                        if (proceed) {
                            pendingFlags = 3;
                            duration = 400;
                            proceed = duration > 0;
                        }
                    }
                    break;
                    case 4: {
                        // mode still holds the mode processStates was called in, so the timed mode
                        // 4 follows only a finished load.
                        proceed = mode == 3;
                        if (proceed) {
                            pendingFlags = 2;
                            duration = 400;
                            proceed = duration > 0;
                        }
                    }
                    break;
                    case 5: {
                        pendingFlags = 1;
                        if (hasSteps()) {
                            pendingFlags |= 2;
                        }
                        duration = 400;
                        proceed = duration > 0;
                    }
                }
            }

            if (proceed) {
                break;
            }
        }
        while (true);

        switch (next) {
            // Entering mode 3 locks the renderer and resets the load counters before update starts
            // stepping.
            case 3: {
                renderer.setLocked(true);
                stepIndex = 0;
                chunked = false;
                ResourceLoader.flush();
            }
            break;

        }
        setMode(next);
    }

    /**
     * Starts a transition to focusIndex: resolves branches, chooses which cells to build and how
     * many load steps are needed, then runs processStates.
     */
    private void beginSelection() {
        previousSelected = LevelScene.selectedIndex;
        // branch cells resolve straight to one of their two targets
        while (true) {
            // Each pass applies one branch choice, which sets focusIndex to codes[choice], so
            // chains of branches resolve to a non-branch target. loadChoices clears dirty, so
            // branch ids are never pushed onto history.
            if (focusIndex < subStart + subCount || focusIndex >= subStart + subCount + pairCount) {
                break;
            }
            LevelScene.selectedIndex = focusIndex;
            loadChoices(focusIndex);
            if (renderer.isSelectable(focusIndex)) {
                applyAction(choices[0]);
            } else {
                applyAction(choices[1]);
            }
        }
        // The previous selection is restored after the branch passes; it stays current until mode
        // 4.
        LevelScene.selectedIndex = previousSelected;
        pendingTarget = focusIndex;
        firstPhaseCount = 0;
        byte fromType = cellTypes[focusIndex];
        byte toType = -1;
        if (!resetRequested && LevelScene.selectedIndex != -1) {
            toType = cellTypes[LevelScene.selectedIndex];
        }
        // When the target's group differs from the current one, every unbuilt (or, on reset,
        // every) available playable cell of that group is a candidate. An incompatible group also
        // adds renderer.countSpan first-phase steps.
        if (fromType != -1 && fromType != toType) {
            if (!renderer.isCompatible(fromType, toType)) {
                firstPhaseCount = renderer.countSpan(fromType);
            }
            Vector v = new Vector();
            for (int i = 0; i < cellTypes.length; i++) {
                if (cellTypes[i] == fromType) {
                    if (isPlayable(i)) {
                        if (cells[i] == null || resetRequested) {
                            if (renderer.isAvailable(i)) {
                                v.addElement(new Short((short) i));
                            }
                        }
                    }
                }
            }
            int count = v.size();
            candidates = new short[count];
            for (int i = 0; i < count; i++) {
                candidates[i] = (Short) v.elementAt(i);
            }
        } else {
            // Within the same group only the target itself is built, and only if it is playable
            // and not built yet.
            int id = focusIndex;
            boolean play = isPlayable(id);
            if (!play) {
                candidates = new short[0];
            } else if (cells[id] == null) {
                candidates = new short[]{(short) id};
            } else {
                candidates = new short[0];
            }
        }
        secondPhaseCount = renderer.countSteps(focusIndex);
        // For example, 4 first-phase steps, 2 second-phase steps and 3 candidates make 9 steps.
        totalSteps = firstPhaseCount + secondPhaseCount + candidates.length;
        loadPercent = 100 - 25;
        processStates();
    }

    private boolean isPlayable(int id) {
        // True for any id below cellCount, including -1.
        return id < cellCount;
    }

    /**
     * Select the two targets of a branch cell (id >= pairStart).
     */
    private void loadChoices(int id) {
        // Branch ids map to pairs by subtracting pairStart; the choices are action codes, not cell
        // ids.
        choices = pairs[id - pairStart];
        dirty = false;
    }

    /**
     * Reads count entries of a 4-byte id and a kind byte, and returns the offset just past them
     * (5*count bytes). It yields either an ImageSet or an Image array through the one-element
     * output arrays. imageCache must be non-null when any id is not -1.
     */
    private static int readImages(byte[] buf, int off, int count,
                                  Image[][] outImgs, ImageSet[] outSets) {
        outImgs[0] = null;
        outSets[0] = null;

        // Read all stem IDs + kinds into temp arrays.
        int[] stems = new int[count];
        byte[] kinds = new byte[count];
        boolean hasStem = false;
        boolean allExternal = false;
        for (int i = 0; i < count; i++) {
            stems[i] = readInt(buf, off);
            off += 4;
            // hasStem becomes true once any id differs from -1 and stays true.
            if (!hasStem && stems[i] == -1) {
                hasStem = false;
            } else {
                hasStem = true;
            }
            kinds[i] = buf[off++];
            if (allExternal || kinds[i] == 2 || kinds[i] == 3) {
                allExternal = true;
            } else {
                allExternal = false;
            }
        }

        // When every id is -1, both outputs stay null and only the bytes are consumed.
        if (!hasStem) {
            return off;
        }

        if (allExternal) {
            // any kind 2 or 3 entry makes the whole group an image set
            Bounds[] entries = new Bounds[count];
            for (int i = 0; i < count; i++) {
                // Bounds are cached by id in the shared cache, so the same id loads once per cache
                // lifetime.
                int stem = stems[i];
                Integer key = new Integer(stem);
                Bounds e = (Bounds) imageCache.get(key);
                if (e == null) {
                    e = ImageSource.loadBounds(stem);
                    imageCache.put(key, e);
                }
                entries[i] = e;
            }
            outSets[0] = new ImageSet(entries, true);
        } else {
            // otherwise plain images, cached by stem id
            outImgs[0] = new Image[count];
            for (int i = 0; i < count; i++) {
                int stem = stems[i];
                Integer key = new Integer(stem);
                Image img = (Image) imageCache.get(key);
                if (img == null) {
                    // Kind 0 loads through ResourceLoader and kind 1 through ImageSource; other
                    // kinds leave the slot null. Null results are not cached, so they are tried
                    // again next time.
                    if (kinds[i] == 0) {
                        img = ResourceLoader.loadImage(stem);
                    } else if (kinds[i] == 1) {
                        img = ImageSource.loadImage(stem);
                    }
                    if (img != null) {
                        imageCache.put(key, img);
                    }
                }
                outImgs[0][i] = img;
            }
        }
        return off;
    }

    /**
     * Load the id list of a sub-list cell.
     */
    private void loadSubList(int id) {
        // A sub-list record is a count byte followed by that many id bytes, with 255 read as -1.
        byte[] bytes2 = data;
        int offset2 = offsets[cellCount + (id - subStart)];
        int n = bytes2[offset2++] & 255;
        short[] list = new short[n];
        for (int j = 0; j < n; j++) {
            int b = unsignedByte(bytes2[offset2++]);
            list[j] = (short) b;
        }
        subLists[id - subStart] = list;
    }

    private static short unsignedByte(byte b) {
        // Maps 0–254 to themselves and 255 to -1, the "none" marker used throughout the level
        // data.
        short v = (short) (b & 255);
        if (v == 255) {
            v = -1;
        }
        return v;
    }

    public static int readInt(byte[] a, int off) {
        // Big-endian signed 32-bit read; for example, 00 00 01 2C gives 300.
        int b0 = a[off++];
        int b1 = a[off++] & 255;
        int b2 = a[off++] & 255;
        int b3 = a[off] & 255;
        return b0 << 24 | b1 << 16 | b2 << 8 | b3;
    }

    /**
     * Interprets an action code: -1 does nothing, -2 follows the first sub-list neighbor, and -3
     * goes back one history entry. Any other negative code is ignored. A non-negative code selects
     * codes[code] as the next focus, unless a special code consumes it.
     */
    private void applyAction(int code) {
        short prevId = -1;
        if (historySize > 0) {
            // The top of history is read first so a back step or a move to the previous cell can
            // reuse it.
            prevId = history[historySize - 1];
        }
        if (code == -1) {
            return;
        }
        // The neighbor value is applied again as an action code, not as a cell id.
        if (code == -2) {
            if (neighbors != null && neighbors.length > 0) {
                code = neighbors[0];
                applyAction(code);
                return;
            }
            return;
        }
        if (code == -3) {
            // Going back clears backtracking so the returned cell restores its saved value.
            backtracking = false;
            focusIndex = prevId;
            historySize--;
            return;
        }
        if (code < 0) {
            return;
        }
        int newId = codes[code];
        // Codes 16 and 17 are gated while locked: the first attempt shows a prompt and continues,
        // and a later attempt shows dialog 1 and stops.
        if (code == 17 || code == 16) {
            if (!menu.unlocked) {
                if (menu.prompted) {
                    menu.exitMode = 1;
                    menu.showDialog(1);
                    return;
                }
                menu.prompted = true;
                menu.showPrompt();
            }
        } else if (code == 14) {
            // Code 14 does nothing while locked.
            if (!menu.unlocked) {
                return;
            }
        }
        // These code and target combinations exit, open a URL from an application property, or
        // exit and request a launch; all of them cancel navigation by setting newId to -1.
        if (newId == 30 && code == 50) {
            menu.exitMode = 2;
            menu.controller.stop();
            menu.exit();
            newId = -1;
        } else if (newId == 29 && code == 51) {
            menu.openUrl(DCGotham.getInstance().getAppProperty("QQGameUrl"));
            newId = -1;
        } else if (newId == 6 && code == 44) {
            menu.exitMode = 2;
            menu.controller.stop();
            menu.launchAfterExit = true;
            menu.exit();
            newId = -1;
        }
        if (newId != -1) {
            backtracking = true;
            // Setting focusIndex here makes the next idle update start the transition.
            focusIndex = newId;
            if (isPlayable(selectedIndex)) {
                savedIndex[selectedIndex] = (byte) currentCell.getValue();
            }
            // Moving to the cell on top of history counts as going back: the entry is popped and
            // the saved value will be restored.
            if (prevId == newId) {
                backtracking = false;
                historySize--;
            } else if (dirty) {
                history[historySize++] = (short) selectedIndex;
            }
        }
        renderer.select(code);
        // Code 37 forces a rebuild of every cell. It targets the current cell if nothing else is
        // pending, and it restarts a running transition from teardown.
        if (code == 37) {
            resetRequested = true;
            if (focusIndex == -1) {
                focusIndex = selectedIndex;
            }
            if (mode != 0) {
                mode = 1;
                beginSelection();
            }
        }
    }

    private void releaseCell(int id) {
        // Disposes the built state and clears the slot so a later load step builds it again.
        if (cells[id] != null) {
            cells[id].dispose();
            cells[id] = null;
        }
    }

    // ═══════════════════════════════════════════════════════════════════
    //  HELPER
    // ═══════════════════════════════════════════════════════════════════
    public final int getProgress() {
        // Maps the load to a percentage: mode 2 gives 0, mode 4 and the 150 ms hold give 100, and
        // other modes give -1.
        int result = -1;
        if (mode == 2) {
            result = 0;
        } else if (mode == 4) {
            result = 100;
        } else if (mode == 3) {
            if (waiting) {
                result = 100;
            } else {
                // The main pass fills 0–25 and the chunked pass fills 25–100. For example, step 4
                // of 8 gives 4*25/8 = 12, and chunked step 5 of 10 gives 25 + 5*75/10 = 62.
                int basePct = 100 - loadPercent;
                if (chunked) {
                    int chunkOff = stepIndex * loadPercent / totalSteps;
                    result = basePct + chunkOff;
                } else {
                    result = stepIndex * basePct / totalSteps;
                }
            }
        }
        return result;
    }

    /**
     * Shared by all instances and keyed by image id, holding both Image and Bounds values. It is
     * created by the first candidate decode and dropped on entry and on reset, so it lasts for one
     * load.
     */
    private static Hashtable imageCache;
}

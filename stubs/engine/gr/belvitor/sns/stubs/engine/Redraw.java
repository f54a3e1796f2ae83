package gr.belvitor.sns.stubs.engine;

import android.os.SystemClock;

import java.util.List;

import lib.common.EventIdle;

/**
 * Stand-in for the engine's stitch-out player: how many of the design's stitches (in sewing order) are shown,
 * steps by stitch, block and colour, and playback that shows one more stitch each delay (ms) until paused. The
 * view draws the stitches shown while the player is open (Doc.Paint).
 */
class Redraw {
	static boolean open, playing;
	static int shown, delay = 100;

	static void reset() {
		open = playing = false;
		delay = 100;
	}

	/** How many stitches the view draws. */
	static int limit() {
		return open ? shown : Integer.MAX_VALUE;
	}

	static int total() {
		return Doc.design.stitches();
	}

	/** Opens at the start, at the speed the player's bar starts with. */
	static void open() {
		open = true;
		playing = false;
		delay = 100;
		show(0);
	}

	static void close() {
		open = playing = false;
		Doc.dirty = true;
		Doc.Paint();
	}

	/** Shows the first n stitches (kept within the design) and renders them; returns the buttons' states. */
	static boolean[] show(int n) {
		shown = Math.max(0, Math.min(total(), n));
		Doc.dirty = true;
		Doc.Paint();
		return enabled();
	}

	/** Start, previous colour, block and stitch, play/pause, next colour, block and stitch, end. */
	static boolean[] enabled() {
		boolean back = shown > 0, on = shown < total();
		return new boolean[]{back, back, back, back, total() > 0, on, on, on, on};
	}

	/** The stitch where the next (or previous) block or colour begins. */
	static int next(boolean colours, boolean forward) {
		int to = forward ? total() : 0, stitch = 0;
		List<int[]> stops = Threads.stops();
		for (int i = 0; i < (colours ? stops.size() : Doc.design.blocks.size()); i++) {
			int start = colours ? stops.get(i)[2] : stitch;
			if (!colours)
				stitch += Doc.design.blocks.get(i).points.length / 2;
			if (forward && start > shown)
				return start;
			if (!forward && start < shown)
				to = start;
		}
		return to;
	}

	/**
	 * Play stitches one more stitch each delay and returns when playback ends or is paused; meanwhile the app's
	 * messages run (its idle redraw, the pause and speed controls).
	 */
	static boolean[] play() {
		playing = shown < total();
		while (playing && open) {
			long next = SystemClock.uptimeMillis() + delay;
			while (playing && open && SystemClock.uptimeMillis() < next) {
				SystemClock.sleep(1);
				EventIdle.PumpMessages(0);
			}
			if (playing && open)
				show(shown + 1);
			playing &= shown < total();
		}
		return enabled();
	}

	static boolean[] pause() {
		playing = false;
		return enabled();
	}
}

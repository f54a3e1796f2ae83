package gr.belvitor.sns.stubs.engine;

import android.graphics.Color;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import gr.belvitor.sns.eos.ColorZone;

/**
 * Stand-in for the engine's thread charts and colour tool: a small table of thread palettes (name and colour of
 * each thread), the design's colour list (one entry a run of blocks in one colour, in sewing order), recolouring an
 * entry or the selection, and the tool's start / apply / end (an end without apply puts the colours back).
 */
class Threads {
	static final String[] PALETTE_NAMES = {"Polyester 40", "Rayon 40"};
	/** Per palette: name, "#RRGGBB", name, "#RRGGBB", ... */
	static final String[][] PALETTES = {
			{"1001 White", "#FFFFFF", "1002 Black", "#000000", "1010 Red", "#D32F2F", "1011 Pink", "#D81B60",
					"1012 Rose", "#F48FB1", "1020 Orange", "#F57C00", "1030 Yellow", "#FBC02D", "1040 Green", "#2E7D32",
					"1041 Lime", "#8BC34A", "1050 Blue", "#1565C0", "1051 Sky", "#4FC3F7", "1060 Purple", "#7B1FA2",
					"1070 Brown", "#6D4C41", "1080 Grey", "#9E9E9E", "1090 Navy", "#1A237E", "1095 Gold", "#C9A227"},
			{"2001 Snow", "#FAFAFA", "2002 Jet", "#111111", "2010 Scarlet", "#E53935", "2011 Fuchsia", "#C2185B",
					"2020 Tangerine", "#FB8C00", "2030 Lemon", "#FFEB3B", "2040 Emerald", "#388E3C", "2050 Royal", "#1E88E5",
					"2060 Violet", "#8E24AA", "2070 Chestnut", "#795548", "2080 Silver", "#BDBDBD", "2090 Teal", "#00897B"}};

	static String palette = PALETTE_NAMES[0];
	/** While the colour tool is open: its colour list (block ranges), and the block colours and palette it began with. */
	static List<int[]> toolStops;
	static int[] saved;
	static String savedPalette;

	static void reset() {
		palette = PALETTE_NAMES[0];
		toolStops = null;
		saved = null;
	}

	static String[] palette() {
		for (int i = 0; i < PALETTE_NAMES.length; i++)
			if (PALETTE_NAMES[i].equals(palette))
				return PALETTES[i];
		return PALETTES[0];
	}

	/** The index of the name of the current palette's thread nearest to the colour. */
	static int nearest(int color) {
		String[] p = palette();
		int best = 0;
		double min = Double.MAX_VALUE;
		for (int i = 0; i < p.length; i += 2) {
			int c = Color.parseColor(p[i + 1]);
			double d = Math.pow(Color.red(c) - Color.red(color), 2) + Math.pow(Color.green(c) - Color.green(color), 2)
					+ Math.pow(Color.blue(c) - Color.blue(color), 2);
			if (d < min) {
				min = d;
				best = i;
			}
		}
		return best;
	}

	/** The design's colour list: per entry {first block, end block, first stitch}. */
	static List<int[]> stops() {
		if (toolStops != null)
			return toolStops;
		List<int[]> stops = new ArrayList<>();
		List<Design.Block> blocks = Doc.design.blocks;
		int stitch = 0;
		for (int i = 0; i < blocks.size(); i++) {
			if (i == 0 || (blocks.get(i).color & 0xFFFFFF) != (blocks.get(i - 1).color & 0xFFFFFF))
				stops.add(new int[]{i, i + 1, stitch});
			else
				stops.get(stops.size() - 1)[1] = i + 1;
			stitch += blocks.get(i).points.length / 2;
		}
		return stops;
	}

	static String hex(int color) {
		return String.format(Locale.ROOT, "#%06X", color & 0xFFFFFF);
	}

	/** Per colour: its first stitch (counted from 1), the nearest thread's name, "#RRGGBB". */
	static String[] designColors() {
		List<String> list = new ArrayList<>();
		for (int[] s : stops()) {
			int color = Doc.design.blocks.get(s[0]).color;
			list.add(Integer.toString(s[2] + 1));
			list.add(palette()[nearest(color)]);
			list.add(hex(color));
		}
		return list.toArray(new String[0]);
	}

	static ColorZone[] zones() {
		List<int[]> stops = stops();
		ColorZone[] zones = new ColorZone[stops.size()];
		for (int i = 0; i < zones.length; i++) {
			zones[i] = new ColorZone();
			zones[i].nStartIndex = stops.get(i)[2];
			zones[i].color = 0xFF000000 | Doc.design.blocks.get(stops.get(i)[0]).color;
		}
		return zones;
	}

	/** Recolours the colour list's entry row; returns its colour as "#RRGGBB", or null for no such row. */
	static String changeColor(int row, int color) {
		List<int[]> stops = stops();
		if (row < 0 || row >= stops.size())
			return null;
		recolor(stops.get(row), color);
		return hex(color);
	}

	static void recolor(int[] stop, int color) {
		for (int i = stop[0]; i < stop[1]; i++)
			Doc.design.blocks.get(i).color = color;
		Doc.dirty = true;
	}

	/** Gives each colour of the design the nearest thread of the palette. */
	static void changePalette(String name) {
		palette = name;
		String[] p = palette();
		for (int[] s : stops())
			recolor(s, Color.parseColor(p[nearest(Doc.design.blocks.get(s[0]).color) + 1]));
	}

	static void start() {
		toolStops = null;
		toolStops = stops();
		saved = new int[Doc.design.blocks.size()];
		for (int i = 0; i < saved.length; i++)
			saved[i] = Doc.design.blocks.get(i).color;
		savedPalette = palette;
	}

	/** Keeps the colours as they are now; the colours the tool began with can be had back by undo. */
	static void apply() {
		if (saved == null)
			return;
		List<Design.Block> before = Doc.copy(Doc.design.blocks);
		boolean changed = false;
		for (int i = 0; i < saved.length; i++) {
			changed |= before.get(i).color != saved[i];
			before.get(i).color = saved[i];
		}
		saved = null;
		if (changed) {
			Doc.undo.push(before);
			Doc.redo.clear();
			Doc.report();
		}
	}

	/** Closes the tool; colours not applied go back to those it began with. */
	static void end() {
		if (saved != null) {
			for (int i = 0; i < saved.length; i++)
				Doc.design.blocks.get(i).color = saved[i];
			palette = savedPalette;
			saved = null;
			Doc.dirty = true;
		}
		toolStops = null;
	}

	/** The colour new blocks get; a selection takes it at once. */
	static void setCurrent(int color) {
		Doc.color = color;
		if (Doc.selection.isEmpty())
			return;
		Doc.snapshot();
		for (Design.Block b : Doc.selection)
			b.color = color;
		Doc.report();
	}

	/** The colour the colour dialog starts from: the selection's, or else the current one. */
	static int current() {
		return Doc.selection.isEmpty() ? Doc.color : 0xFF000000 | Doc.selection.get(0).color;
	}

	/** Fills the colour dialog: its labels, then the palette's thread codes with the nearest to the current colour chosen. */
	static void initDialog(Object dialog) throws ReflectiveOperationException {
		String[] p = palette();
		String[] names = new String[p.length / 2];
		int[] colors = new int[names.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = p[2 * i];
			colors[i] = Color.parseColor(p[2 * i + 1]);
		}
		int sel = nearest(current()) / 2;
		Method setString = dialog.getClass().getMethod("SetString", String.class, String.class);
		setString.invoke(dialog, "IDC_STATIC_ACTIVEPALETTE", "Active palette: " + palette);
		setString.invoke(dialog, "IDC_STATIC_SELECTED_COLOR", "Selected color: " + names[sel]);
		dialog.getClass().getMethod("IDC_COMBO_CODES", String[].class, int[].class, int.class).invoke(dialog, names, colors, sel);
	}
}

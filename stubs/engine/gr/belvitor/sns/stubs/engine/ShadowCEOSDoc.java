package gr.belvitor.sns.stubs.engine;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.io.File;
import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import gr.belvitor.sns.eos.CEOSDoc;
import lib.common.CF_Size;

/** Engine stand-in: serves CEOSDoc's natives on the stand-in's document model. */
@Implements(CEOSDoc.class)
public class ShadowCEOSDoc {
	@Implementation
	protected static boolean NewDocument() {
		Doc.NewDocument();
		return true;
	}

	/** Adds the design of the file to the document; 1 when read. */
	@Implementation
	protected static int onOpenDocument(String path) {
		return Doc.open(path);
	}

	@Implementation
	protected static int onRunAutopanch(Bitmap bitmap) {
		return Digitise.Autopunch(bitmap);
	}

	@Implementation
	protected static int onRunPhotoStitch(Bitmap bitmap) {
		return Digitise.PhotoStitch(bitmap);
	}

	@Implementation
	protected static int onRunCrossStitch(Bitmap bitmap) {
		return Digitise.CrossStitch(bitmap);
	}

	@Implementation
	protected static boolean SaveSewNet(String file, byte[][] unused) {
		return Doc.save(new File(file), true);
	}

	/** NORMAL, REALISTIC or POINTS; any other value gives NORMAL. Returns the type in effect. */
	@Implementation
	protected static int SetTypeView(int type) {
		Doc.viewType = type == CEOSDoc.REALISTIC || type == CEOSDoc.POINTS ? type : CEOSDoc.NORMAL;
		return Doc.viewType;
	}

	@Implementation
	protected static boolean InitAutoSave(int seconds) {
		Doc.InitAutoSave(seconds);
		return true;
	}

	@Implementation
	protected static boolean onAutoSave() {
		return Doc.onAutoSave();
	}

	/** The autosaved design left by a session that did not end, or null. */
	@Implementation
	protected static String GetAutoSave() {
		File f = Doc.autoSaveFile();
		return f.exists() ? f.getPath() : null;
	}

	@Implementation
	protected static boolean endAutoSave() {
		Doc.autoSaveMs = 0;
		File f = Doc.autoSaveFile();
		return !f.exists() || f.delete();
	}

	@Resetter
	public static void reset() {
		Doc.reset();
	}

	/** The screen's background colour (opaque white until set). */
	@Implementation
	protected static int GetScreenColor() {
		return Engine.setting("SCREEN_COLOR", 0xFFFFFFFF);
	}

	@Implementation
	protected static void SetScreenColor(int screenColor) {
		Engine.setSetting("SCREEN_COLOR", screenColor);
	}

	/** True for imperial units. */
	@Implementation
	protected static boolean _GetSystemMetrics() {
		return Engine.setting("UNITS", 0) == 1;
	}

	@Implementation
	protected static void _SetSystemMetrics(boolean us) {
		Engine.setSetting("UNITS", us ? 1 : 0);
	}

	/** {icon cx x cy, HTML info} of a design file (absolute path or asset path), or null if it can't be read. */
	@Implementation
	protected static Object[] ReadIconAndInfo(String file, int cx, int cy) {
		try (InputStream in = Engine.open(file)) {
			Design d = Design.read(in);
			return new Object[]{d.render(cx, cy), d.info()};
		} catch (Exception e) {
			return null;
		}
	}

	/** The largest width and height among the hoops of the current unit system (0.1 mm). */
	@Implementation
	protected static CF_Size GetMaxHoopDimensions() {
		CF_Size max = new CF_Size();
		for (Object[] h : _GetSystemMetrics() ? Engine.INCH_HOOPS : Engine.METRIC_HOOPS) {
			max.m_cx = Math.max(max.m_cx, (Integer) h[1]);
			max.m_cy = Math.max(max.m_cy, (Integer) h[2]);
		}
		return max;
	}

	@Implementation
	protected static RectF GetSelectBoundRect() {
		return Doc.GetSelectBoundRect();
	}

	@Implementation
	protected static RectF GetBoundRect() {
		return Doc.design.bounds();
	}

	@Implementation
	protected static void ResizeDesign(float width, float height) {
		Doc.ResizeDesign(width, height);
	}

	@Implementation
	protected static void mirrorVertically() {
		Doc.mirror(true);
	}

	@Implementation
	protected static void mirrorHorizontally() {
		Doc.mirror(false);
	}

	/** Distances come in 0.1 mm, or in inches when the units are imperial. */
	@Implementation
	protected static void RepeatDesign(int nx, float dx, int ny, float dy) {
		float k = _GetSystemMetrics() ? 254 : 1;
		Doc.RepeatDesign(nx, dx * k, ny, dy * k);
	}

	@Implementation
	protected static void CheckDesignPositionAgainstHoop() {
		Doc.CheckDesignPositionAgainstHoop();
	}

	@Implementation
	protected static void CenterDesign() {
		Doc.CenterDesign();
	}

	@Implementation
	protected static void ReoorderByColor() {
		Blocks.ReorderByColor();
	}

	@Implementation
	protected static void ConvertStitchToBlock() {
		Props.ConvertStitchToBlock();
	}

	/** Shows the hoop's 10 mm grid or not; returns 1 when on. */
	@Implementation
	protected static int SetGrid(boolean on) {
		Doc.grid = on;
		Doc.dirty = true;
		return on ? 1 : 0;
	}

	@Implementation
	protected static boolean IsGrid() {
		return Doc.grid;
	}

	/** The chosen hoop's name (its file name without ".hop"), or null when none was chosen. */
	@Implementation
	protected static String GetNameSelectedHoop() {
		String p = Doc.hoopPath;
		return p == null ? null : p.substring(p.lastIndexOf('/') + 1, p.endsWith(".hop") ? p.length() - 4 : p.length());
	}

	/** Chooses the hoop by its path under the unit system's hoop folder (e.g. "/130x180.hop"). */
	@Implementation
	protected static void SetNameSelectedHoop(String path) {
		Doc.hoopPath = path;
		Doc.dirty = true;
	}

	@Implementation
	protected static Bitmap[] LoadHoopPreviews(String[] paths, int cx, int cy) {
		return Doc.LoadHoopPreviews(paths, cx, cy);
	}

	/** Takes the fabric's asset path "Fabric/<group>/<sub>/<name>.ini". */
	@Implementation
	protected static void SetFabric(String path) {
		Fabric.set(path);
	}

	/** The chosen fabric as "<group>/<sub>/<name>", or null. */
	@Implementation
	protected static String GetCurrentFabric() {
		return Fabric.current;
	}

	/** Changes the design's stitch density by that percent. */
	@Implementation
	protected static void SetDensity(int percent) {
		Fabric.density(percent);
	}

	@Implementation
	protected static int GetTotalNumStitches() {
		return Doc.design.stitches();
	}
}

package gr.belvitor.sns.stubs.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import gr.belvitor.sns.eos.CEOSApp;
import lib.utils.AGlobals;
import lib.utils.FileUtils;

/** Engine stand-in: serves AGlobals' natives, the engine's command dispatcher among them. */
@Implements(AGlobals.class)
public class ShadowAGlobals {
	/** Runs an engine command for the object with that handle; commands the stand-in doesn't know do nothing. */
	@Implementation
	protected static long CallCommand(long ID, long cmd, long wparam, long lparam) {
		Object target = Engine.get(ID);
		try {
			if (target instanceof CEOSApp && cmd == CEOSApp.CMD_INITINSTANCE) {
				Engine.init((CEOSApp) target);
				return 1;
			}
		} catch (Exception e) {
			FileUtils.AddToLog(e);
		}
		return 0;
	}

	@Implementation
	protected static void ReleaseGlobalInstance(long id) {
		Engine.delete(id);
	}
}

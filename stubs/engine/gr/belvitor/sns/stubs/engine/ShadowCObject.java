package gr.belvitor.sns.stubs.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import lib.common.CObject;

/** Engine stand-in: serves CObject's natives (engine object handles). */
@Implements(CObject.class)
public class ShadowCObject {
	@Implementation
	protected static long NewInstance(String className) {
		return Engine.newObject();
	}

	@Implementation
	protected static void SetObject(long id, Object obj) {
		Engine.bind(id, obj);
	}

	@Implementation
	protected static void DeleteInstance(long id) {
		Engine.delete(id);
	}

	@Resetter
	public static void reset() {
		Engine.reset();
	}
}

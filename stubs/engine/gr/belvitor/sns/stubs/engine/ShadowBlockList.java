package gr.belvitor.sns.stubs.engine;

import androidx.recyclerview.widget.LinearLayoutManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import gr.belvitor.sns.eos.BlockList.BlockList;
import lib.utils.GlobalRef;

/** Engine stand-in: makes the editor's block list adapter. Its rows are not filled yet. // TODO J34 */
@Implements(BlockList.class)
public class ShadowBlockList {
	@Implementation
	protected static GlobalRef CreateGlobalInstance(Class<?> type, LinearLayoutManager list) throws ReflectiveOperationException {
		Object adapter = type.getConstructor(LinearLayoutManager.class).newInstance(list);
		long id = Engine.newObject();
		Engine.bind(id, adapter);
		return new GlobalRef(adapter, id);
	}
}

package gr.belvitor.sns.stubs.engine;

import androidx.recyclerview.widget.LinearLayoutManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import gr.belvitor.sns.eos.BlockList.BlockList;
import lib.utils.GlobalRef;

/** Engine stand-in: makes the editor's block list adapter and serves its natives on Blocks. */
@Implements(BlockList.class)
public class ShadowBlockList {
	@Implementation
	protected static GlobalRef CreateGlobalInstance(Class<?> type, LinearLayoutManager list) throws ReflectiveOperationException {
		Object adapter = type.getConstructor(LinearLayoutManager.class).newInstance(list);
		long id = Engine.newObject();
		Engine.bind(id, adapter);
		// a new editor: the tools start afresh
		Blocks.reset();
		Blocks.list = (BlockList) adapter;
		return new GlobalRef(adapter, id);
	}

	@Implementation
	protected void SetSizeImage(int w, int h) {
		Blocks.rowWidth = Math.max(1, w);
		Blocks.rowHeight = Math.max(1, h);
	}

	@Implementation
	protected void OnClick(int pos) {
		Blocks.OnClick(pos);
	}

	@Implementation
	protected void Reorder(int org, int dest) {
		Blocks.Reorder(org, dest);
	}
}

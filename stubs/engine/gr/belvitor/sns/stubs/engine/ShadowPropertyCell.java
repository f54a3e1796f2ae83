package gr.belvitor.sns.stubs.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import gr.belvitor.sns.eos.DialogBarEmbParam.grid.PropertyCell;

/** Engine stand-in: the property page's cells, choices and buttons (Props). */
@Implements(PropertyCell.class)
public class ShadowPropertyCell {
	@Implementation
	protected void onSelect(long c_object, int id, int pos) {
		Props.onSelect(id, pos);
	}

	@Implementation
	protected void onClick(long c_object, int id) {
		Props.onClick(id);
	}
}

/*
 * Checks the host's widget catalogue and the layout it inflates. The parent item lists the XL
 * widget before the small one, and each item resolves a "Footprints" label and an icon. The host
 * holds one view of each widget class, in that same order.
 */
package com.htc.footprints.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.ViewGroup;

import com.htc.home.HostActivity;
import com.htc.home.WidgetItemInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HostCatalogueTest {
	@Test
	public void hostListsTheXlWidgetThenTheSmallOneAndInflatesEach() {
		Fixture.device();
		HostActivity host = Fixture.host().get();

		WidgetItemInterface[] items = new ParentItem().listSubItems();
		assertEquals("FootprintsWidgetXLItem", items[0].getName());
		assertEquals("FootprintsWidgetItem", items[1].getName());
		for (WidgetItemInterface item : items) {
			assertEquals("Footprints", host.getString(item.getTextResource()));
			assertNotNull(host.getDrawable(item.getIconResource()));
		}
		assertEquals("Footprints widgets", host.getString(new ParentItem().getTextResource()));

		assertEquals(FootprintsWidgetXLView.class, host.getWidgets().get(0).getClass());
		assertEquals(FootprintsWidgetView.class, host.getWidgets().get(1).getClass());
		// The child counts, three under mainview and two in main_panel, fix the shape of the
		// inflated layouts, so a change to either layout changes these numbers.
		assertEquals(3, ((ViewGroup) host.findViewById(R.id.mainview)).getChildCount());
		assertEquals(2, ((ViewGroup) host.findViewById(R.id.main_panel)).getChildCount());
		assertNotNull(host.findViewById(R.id.action_bar));
		assertNotNull(host.findViewById(R.id.btn_add_footprint));
	}
}

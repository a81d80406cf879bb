package android.widget;

import android.view.View;

/**
 * The adapter view that StepListView's listeners are told about. It is a view of the framework's
 * own AdapterView family (MyListView is a ListView): these listeners are framework listeners too,
 * so the framework calls them and setOnItemClickListener(null) clears them.
 */
public interface MyAdapterView<T extends Adapter> {

	interface OnItemClickListener extends AdapterView.OnItemClickListener {
		void onItemClick(MyAdapterView<?> parent, View view, int position, long id);

		@Override
		default void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			onItemClick((MyAdapterView<?>) parent, view, position, id);
		}
	}

	interface OnItemLongClickListener extends AdapterView.OnItemLongClickListener {
		boolean onItemLongClick(MyAdapterView<?> parent, View view, int position, long id);

		@Override
		default boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			return onItemLongClick((MyAdapterView<?>) parent, view, position, id);
		}
	}
}

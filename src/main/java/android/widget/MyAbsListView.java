package android.widget;

/**
 * The list view that StepListView's scroll listener is told about; see MyAdapterView.
 */
public interface MyAbsListView extends MyAdapterView<ListAdapter> {

	interface OnScrollListener extends AbsListView.OnScrollListener {
		void onScrollStateChanged(MyAbsListView view, int scrollState);

		void onScroll(MyAbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount);

		@Override
		default void onScrollStateChanged(AbsListView view, int scrollState) {
			onScrollStateChanged((MyAbsListView) view, scrollState);
		}

		@Override
		default void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			onScroll((MyAbsListView) view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}

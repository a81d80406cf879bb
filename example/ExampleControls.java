import android.view.MotionEvent;

import com.htc.footprints.widgets.ControlScreen;
import com.htc.footprints.widgets.Fixture;
import com.htc.footprints.widgets.R;
import com.htc.widget.ManipulateSwitcherTemp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * An app's screen (ControlScreen) with a StepListView and a QVGAPanelXL over the footprints of
 * -Dfootprints, as in ExampleHost; prints the selected row that each control reports, before and
 * after a drag up on each.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleControls {
	@Test
	public void run() throws Exception {
		Fixture.device();
		ExampleHost.putFootprints();
		ControlScreen screen = Robolectric.setupActivity(ControlScreen.class);
		Fixture.idle(500);
		report(screen, "shown");

		Fixture.touch(screen.list, MotionEvent.ACTION_DOWN, 0);
		Fixture.idle(16);
		Fixture.touch(screen.list, MotionEvent.ACTION_MOVE, -60);
		Fixture.idle(16);
		Fixture.touch(screen.list, MotionEvent.ACTION_MOVE, -120);
		Fixture.idle(250);
		Fixture.touch(screen.list, MotionEvent.ACTION_MOVE, -120);
		Fixture.touch(screen.list, MotionEvent.ACTION_UP, -120);
		Fixture.swipe(screen.findViewById(R.id.switcher), -80);
		report(screen, "after a drag up on each");
	}

	private static void report(ControlScreen screen, String when) {
		System.out.println("StepListView, " + when + ": row " + last(screen.listRows.toArray())
				+ "; QVGAPanelXL: row " + last(screen.panelRows.toArray()) + " ("
				+ ExampleHost.describe(((ManipulateSwitcherTemp) screen.findViewById(R.id.switcher)).getCurrentView()) + ")");
	}

	private static Object last(Object[] rows) {
		return rows.length == 0 ? "none yet" : rows[rows.length - 1];
	}
}

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.htc.footprints.widgets.Fixture;
import com.htc.footprints.widgets.R;
import com.htc.home.AbstractWidgetView;
import com.htc.home.HostActivity;
import com.htc.widget.ManipulateSwitcherTemp;
import com.htc.widget.MultiAnimator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneId;

/**
 * Starts the plug-in in the host stand-in, with the SD card mounted, after putting the footprints
 * of the file named by -Dfootprints (one a line: name | picture | audio or nothing | time) in
 * through the footprint provider stand-in; then prints what each widget shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
	@Test
	public void run() throws Exception {
		Fixture.device();
		putFootprints();
		HostActivity host = Fixture.host().get();
		for (AbstractWidgetView widget : host.getWidgets()) {
			View shown;
			if (widget.getLayoutResource() == R.layout.footprints_widget_xl) {
				shown = ((MultiAnimator) host.findViewById(R.id.mainview)).getDisplayView().getChildView();
			} else {
				shown = ((ManipulateSwitcherTemp) host.findViewById(R.id.main_panel)).getCurrentView();
			}
			System.out.println(widget.getClass().getSimpleName() + ": " + describe(shown));
		}
	}

	/** Puts the footprints of the file named by -Dfootprints in, as the footprint app would. */
	static void putFootprints() throws Exception {
		String list = System.getProperty("footprints", "");
		if (!list.isEmpty()) {
			File file = new File(list).getAbsoluteFile();
			for (String line : Files.readAllLines(file.toPath())) {
				if (line.isBlank() || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\\|", -1);
				long time = LocalDateTime.parse(f[3].trim()).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
				Fixture.add(f[0].trim(), time, new File(file.getParentFile(), f[1].trim()),
						f[2].isBlank() ? null : new File(file.getParentFile(), f[2].trim()));
			}
		}
	}

	static String describe(View card) {
		TextView hint = card.findViewById(R.id.no_sd_card);
		if (hint.getVisibility() == View.VISIBLE) {
			return hint.getText().toString();
		}
		StringBuilder text = new StringBuilder();
		for (int id : new int[] { R.id.footprint_name, R.id.date, R.id.count }) {
			TextView field = card.findViewById(id);
			if (field != null && !TextUtils.isEmpty(field.getText())) {
				text.append(text.length() > 0 ? " | " : "").append(field.getText());
			}
		}
		return text.toString();
	}
}

package com.galtedex.hardap.transport;

import static com.galtedex.Loopers.idleUntil;
import static org.junit.Assert.assertTrue;

import android.widget.PopupMenu;

import com.galtedex.hardap.transport.action.SysInfo;
import com.galtedex.hardap.transport.action.WifiAPAction;
import com.galtedex.hardap.transport.model.WifiAPInfo;
import com.lorretec.appstore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void opensWithItsMenuAndTheTwoButtonsSetWanAndTheWifiApOnTheGateway() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertTrue(activity.onCreateOptionsMenu(new PopupMenu(activity, null).getMenu()));

		activity.findViewById(R.id.top).performClick();
		idleUntil(() -> {
			try {
				return "DHCP".equals(new SysInfo().getWanInfo().getWansettype());
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});

		activity.findViewById(R.id.bottom).performClick();
		idleUntil(() -> {
			try {
				for (WifiAPInfo ap : new WifiAPAction().getWifiAPInfo()) {
					if (ap.getSsid_id() == 6 && "2.4G wifi sec".equals(ap.getSsid())) {
						return true;
					}
				}
				return false;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}
}

/*
 * Checks GamePlayRecordService on a new database for each test. Records are inserted by entity or
 * by package name, and a repeated insert must keep one record. Records are deleted by package.
 * They come back newest first, and deletePlayRecord(1) leaves only the newest.
 */
package com.lorretec.appstore.database.implRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorretec.appstore.bean.PlayRecordGameEntity;
import com.lorretec.appstore.database.FreshDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GamePlayRecordServiceTest {

	private GamePlayRecordService records;

	@Before
	public void openThisTestsDatabase() throws Exception {
		FreshDatabase.forThisTest();
		records = new GamePlayRecordService(RuntimeEnvironment.getApplication());
	}

	private List<String> packages() {
		List<String> names = new ArrayList<String>();
		for (PlayRecordGameEntity record : records.searhPlayRecord()) {
			names.add(record.getPackageName());
		}
		names.sort(null);
		return names;
	}

	@Test
	public void keepsOneRecordPerGameUntilItIsDeleted() {
		PlayRecordGameEntity blocks = new PlayRecordGameEntity();
		blocks.setPackageName("com.example.blocks");
		blocks.setAppName("Block Puzzle");
		records.insertPlayRecord(blocks);
		records.insertPlayRecord("com.example.racer");
		// The repeated insert of racer must not add a row, as the single racer in packages() below
		// shows.
		records.insertPlayRecord("com.example.racer");

		assertEquals(List.of("com.example.blocks", "com.example.racer"), packages());
		assertTrue(records.isExistPlayRecord("com.example.racer"));

		records.deletePlayRecordByPackageName("com.example.blocks");
		assertEquals(List.of("com.example.racer"), packages());
	}

	/** Play dates are written in the default zone: pick one in which it is now this hour. */
	private static void clockShows(int hour) {
		// The offset is the wanted hour minus the current UTC hour, with the minutes unchanged. At
		// 20:xx UTC, clockShows(11) gives -9 hours and clockShows(13) gives -7, so local time
		// reads 11:xx and then 13:xx.
		int utcHour = (int) (System.currentTimeMillis() / 3600000L % 24);
		TimeZone.setDefault(new SimpleTimeZone((hour - utcHour) * 3600000, "at" + hour));
	}

	@Test
	public void theGamePlayedLastComesFirstAndPruningKeepsIt() {
		TimeZone saved = TimeZone.getDefault();
		try {
			clockShows(11);
			records.insertPlayRecord("com.example.blocks");
			clockShows(13);
			records.insertPlayRecord("com.example.racer");
		} finally {
			// The default zone is process-wide, so it is restored even when an insert throws.
			TimeZone.setDefault(saved);
		}
		// newest first: 13 o'clock must not be written as 01
		assertEquals("com.example.racer", records.searhPlayRecord().get(0).getPackageName());

		// Racer is the newer of the two records, so deleting with 1 must keep it and drop blocks.
		records.deletePlayRecord(1);
		assertEquals(List.of("com.example.racer"), packages());
	}
}

/*
 * Exercises SearchActivity against a local StoreServer started fresh for each test. One test types
 * on the on-screen letter keys, checks the results and opens one. The other enters text in touch
 * mode, where the letter keys are hidden, and checks the no-result state. The loading image
 * returning to GONE marks the end of each search.
 */
package com.lorretec.appstore.activity;

import static com.lorretec.Until.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorretec.appstore.R;
import com.lorretec.appstore.download.aidl.FreshDownloads;
import com.lorretec.appstore.view.TwoWayGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private StoreServer store;

	@Before
	public void startTheStore() throws Exception {
		FreshDownloads.forThisTest();
		store = Screens.startStore();
	}

	@After
	public void stopTheStore() {
		store.stop();
	}

	private static String text(SearchActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Types a key of the on-screen keyboard and waits for the answer to that search. */
	private static void type(SearchActivity screen, int key) throws Exception {
		screen.findViewById(key).performClick();
		// Waiting for the loading image to hide keeps one key's answer from arriving after the
		// next key is typed and mixing two result sets.
		until("the answer", () -> screen.findViewById(R.id.layout_loading_image).getVisibility() == View.GONE);
	}

	@Test
	public void theOnScreenKeyboardSearchesAsItTypesAndOpensAResult() throws Exception {
		SearchActivity screen = Robolectric.buildActivity(SearchActivity.class,
				new Intent(app, SearchActivity.class)).setup().get();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.letters).getVisibility());
		TwoWayGridView results = screen.findViewById(R.id.twoway_gridview);

		type(screen, R.id.t);
		type(screen, R.id.v);
		assertEquals("TV", text(screen, R.id.editSearchText));
		// Typing T then V leaves "TV" in the field, and the server's answer to it has two apps,
		// the second being TV Weather.
		until("the results", () -> results.getChildCount() == 2);
		assertEquals("共找到2款应用", text(screen, R.id.tv_total_search_count));
		assertEquals("TV Weather", ((TextView) results.getChildAt(1).findViewById(R.id.name)).getText().toString());

		Screens.clickItem(screen, results, 1);
		assertEquals("com.example.weather", shadowOf(app).getNextStartedActivity().getStringExtra("packageName"));

		// The delete key goes through type as well, so the shorter query's answer has arrived
		// before the field is read.
		type(screen, R.id.delete);
		assertEquals("T", text(screen, R.id.editSearchText));
	}

	@Test
	public void typedTextSearchesTooAndASearchWithoutResultSaysSo() throws Exception {
		// A touch extra of "true" hides the letter keys, so the query below is set straight on the
		// text field.
		SearchActivity screen = Robolectric.buildActivity(SearchActivity.class,
				new Intent(app, SearchActivity.class).putExtra("touch", "true")).setup().get();
		assertEquals(View.GONE, screen.findViewById(R.id.letters).getVisibility());
		((EditText) screen.findViewById(R.id.editSearchText)).setText("zzz");
		// No key is pressed here; setting the text is expected to start the search, and an empty
		// answer shows tips_sorry instead of search_hint.
		until("the answer", () -> screen.findViewById(R.id.layout_loading_image).getVisibility() == View.GONE);
		assertEquals(View.GONE, screen.findViewById(R.id.search_hint).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tips_sorry).getVisibility());
	}
}

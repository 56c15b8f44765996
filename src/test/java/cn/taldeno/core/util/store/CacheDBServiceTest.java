/*
 * Checks the application's key-value cache: a second value under a key replaces the first, and
 * list items are kept per key and matched with isSame. A list that is read back can be edited and
 * written whole with putList, and deleting a key or clearing the cache empties it.
 */
package cn.taldeno.core.util.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.taldeno.core.TestApp;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class CacheDBServiceTest {

	public static class Keyword extends SharedPreferencesDTO<Keyword> {
		private String word;

		public Keyword() {
		}

		Keyword(String word) {
			this.word = word;
		}

		public String getWord() {
			return word;
		}

		public void setWord(String word) {
			this.word = word;
		}

		@Override
		public boolean isSame(Keyword other) {
			// Items match by word alone, so word must be set before comparing.
			return word.equals(other.word);
		}
	}

	@Test
	public void keepsValuesAndListsUnderTheirKeys() {
		CacheDBService cache = ((TestApp) RuntimeEnvironment.getApplication()).getCacheService();
		cache.addCache("city", "nanjing");
		cache.addCache("city", "suzhou");
		assertEquals("suzhou", cache.getCache("city"));

		cache.addListItem("history", new Keyword("a"));
		cache.addListItem("history", new Keyword("b"));
		assertTrue(cache.hasListItem("history", new Keyword("b")));
		assertFalse(cache.hasListItem("history", new Keyword("c")));
		// A blank Keyword gives the element type; the list keeps the order items were added in, so
		// b is second.
		List<Keyword> list = cache.getListWithCast(new Keyword(), "history");
		assertEquals("b", list.get(1).getWord());
		list.remove(0);
		cache.putList("history", list);
		assertEquals(1, cache.getListWithCast(new Keyword(), "history").size());

		cache.deleteCache("history");
		// A deleted list key reads back as an empty list, not null.
		assertTrue(cache.getListWithCast(new Keyword(), "history").isEmpty());
		cache.clearCache();
		assertNull(cache.getCache("city"));
	}
}

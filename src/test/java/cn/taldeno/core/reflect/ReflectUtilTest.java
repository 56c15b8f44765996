/*
 * Checks ReflectUtil.copy, which builds a bean from a JSONObject. Each key fills the field of that
 * name, with the value converted to the field's type, nested beans and lists included. Keys that
 * have no field are ignored, and a value that cannot be converted fails with ReflectException.
 */
package cn.taldeno.core.reflect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.taldeno.core.json.JSONObject;

import java.util.List;

import org.junit.Test;

public class ReflectUtilTest {

	public static class Photo {
		private String path;

		public String getPath() {
			return path;
		}
	}

	public static class House {
		private long id;
		private String name;
		private double lat;
		private boolean isnew;
		private String data;
		private Photo cover;
		private List<Photo> photos;
		private List<String> tags;
		private int[] sizes;
		private int setterCalls;

		public void setName(String name) {
			this.name = name;
			setterCalls++;
		}
	}

	@Test
	public void keysFillFieldsAndSettersWithTheirTypes() throws Exception {
		House h = ReflectUtil.copy(House.class, new JSONObject("{\"id\":\"12\",\"name\":34,\"lat\":32.05,"
				+ "\"isnew\":1,\"data\":{\"a\":[1]},\"cover\":{\"path\":\"c.jpg\"},"
				+ "\"photos\":[{\"path\":\"1.jpg\"},{\"path\":\"2.jpg\"}],\"tags\":[\"new\",5],"
				+ "\"sizes\":[70,90],\"unknown\":\"x\",\"setterCalls\":null}"));
		assertEquals(12L, h.id);
		assertEquals("34", h.name);
		// setterCalls is 1: its null key leaves the int unchanged, and setName bumps it once, so
		// name is set through its setter.
		assertEquals(1, h.setterCalls);
		assertEquals(32.05, h.lat, 0);
		assertTrue(h.isnew);
		// A JSON object going into a String field is kept as its JSON text.
		assertEquals("{\"a\":[1]}", h.data);
		assertEquals("c.jpg", h.cover.getPath());
		assertEquals(2, h.photos.size());
		assertEquals("2.jpg", h.photos.get(1).getPath());
		assertEquals("[new, 5]", h.tags.toString());
		assertArrayEquals(new int[] { 70, 90 }, h.sizes);
		// An explicit null gives a null String.
		assertNull(ReflectUtil.copy(House.class, new JSONObject("{\"name\":null}")).name);
	}

	@Test
	public void valueOfTheWrongKindFails() throws Exception {
		try {
			ReflectUtil.copy(House.class, new JSONObject("{\"id\":\"twelve\"}"));
			fail();
		} catch (ReflectException expected) {
		}
	}
}

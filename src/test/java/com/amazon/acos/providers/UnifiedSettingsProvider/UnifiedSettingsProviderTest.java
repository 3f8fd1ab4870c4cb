/*
 * Robolectric tests that use the unified settings provider only through the application's
 * ContentResolver, on the settings and storage URIs. Each test writes rows with insert, reads one
 * column back as a space-joined string with rows, and counts notifications with observe, whose
 * observers increment the shared changes field.
 */
package com.amazon.acos.providers.UnifiedSettingsProvider;

import static com.amazon.android.settings.UnifiedSettingsMetadata.*;
import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnifiedSettingsProviderTest {
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
	private int changes;

	private String insert(Uri uri, String pkg, String column, String value) {
		ContentValues values = new ContentValues();
		values.put("PACKAGE_NAME", pkg);
		values.put(column, value);
		// String.valueOf turns a null result URI into the text "null", which the failure test
		// compares against.
		return String.valueOf(resolver.insert(uri, values));
	}

	private String rows(Uri uri, String column, String selection, String... args) {
		StringBuilder s = new StringBuilder();
		// Rows come back sorted by package name descending, so expected strings list packages in
		// reverse, such as "other new" for packages b then a.
		try (Cursor c = resolver.query(uri, new String[] { column }, selection, args, "PACKAGE_NAME DESC")) {
			// The cursor's notification URI must be the queried URI itself.
			assertEquals(uri, c.getNotificationUri());
			assertEquals(1, c.getColumnCount());
			while (c.moveToNext()) s.append(c.getString(0)).append(' ');
		}
		return s.toString().trim();
	}

	private void observe(Uri uri) {
		resolver.registerContentObserver(uri, false, new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange) { changes++; }
		});
	}

	@Test
	public void insertKeepsOneSettingsRowPerPackageAndNotifies() {
		observe(SETTINGS_CONTENT_URI);
		assertEquals(SETTINGS_CONTENT_URI + "/1", insert(SETTINGS_CONTENT_URI, "a", "DCP_NAME", "old"));
		// The second row for package a gets id 2, yet the query shows only "new", so the older row
		// for that package is replaced rather than kept.
		assertEquals(SETTINGS_CONTENT_URI + "/2", insert(SETTINGS_CONTENT_URI, "a", "DCP_NAME", "new"));
		insert(SETTINGS_CONTENT_URI, "b", "DCP_NAME", "other");
		assertEquals("other new", rows(SETTINGS_CONTENT_URI, "DCP_NAME", null));
		// Three inserts give three notifications, since the observer was registered before the
		// first insert.
		assertEquals(3, changes);
	}

	@Test
	public void storagePathsAreKeptApartFromSettings() {
		insert(STORAGE_CONTENT_URI, "a", "STORAGE_PATHS", "/old");
		// Id 2 shows the replaced storage row still used up id 1.
		assertEquals(STORAGE_CONTENT_URI + "/2", insert(STORAGE_CONTENT_URI, "a", "STORAGE_PATHS", "/a"));
		assertEquals("/a", rows(STORAGE_CONTENT_URI, "STORAGE_PATHS", null));
		assertEquals("", rows(SETTINGS_CONTENT_URI, "PACKAGE_NAME", null));
	}

	@Test
	public void queryAppliesSelectionAndOrder() {
		for (String pkg : new String[] { "a", "c", "b" }) insert(SETTINGS_CONTENT_URI, pkg, "APP_NAME", pkg.equals("c") ? "x" : "app");
		// The selection drops c, whose APP_NAME is x, and the descending order puts b before a.
		assertEquals("b a", rows(SETTINGS_CONTENT_URI, "PACKAGE_NAME", "APP_NAME=?", "app"));
	}

	@Test
	public void deleteReturnsCountAndNotifies() {
		insert(STORAGE_CONTENT_URI, "a", "STORAGE_PATHS", "/a");
		insert(STORAGE_CONTENT_URI, "b", "STORAGE_PATHS", "/b");
		// Registering after the two inserts makes the count reflect only the delete.
		observe(STORAGE_CONTENT_URI);
		assertEquals(1, resolver.delete(STORAGE_CONTENT_URI, "PACKAGE_NAME=?", new String[] { "a" }));
		assertEquals("b", rows(STORAGE_CONTENT_URI, "PACKAGE_NAME", null));
		assertEquals(1, changes);
	}

	@Test
	public void insertOfUnknownColumnOrUriReturnsNull() {
		assertEquals("null", insert(SETTINGS_CONTENT_URI, "a", "NO_SUCH_COLUMN", "x"));
		// A path other than settings or storage also yields a null result.
		assertEquals("null", insert(Uri.parse("content://unifiedsettings/other"), "a", "APP_NAME", "x"));
		assertEquals("", rows(SETTINGS_CONTENT_URI, "PACKAGE_NAME", null));
	}
}

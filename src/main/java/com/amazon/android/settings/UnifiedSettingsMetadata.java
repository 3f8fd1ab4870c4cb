/*
 * Content URIs of the unified settings provider, one for settings rows and one for storage paths.
 */
package com.amazon.android.settings;

import android.net.Uri;

public class UnifiedSettingsMetadata {
	public static final Uri SETTINGS_CONTENT_URI = Uri.parse("content://unifiedsettings/settings");
	public static final Uri STORAGE_CONTENT_URI = Uri.parse("content://unifiedsettings/storage");
}

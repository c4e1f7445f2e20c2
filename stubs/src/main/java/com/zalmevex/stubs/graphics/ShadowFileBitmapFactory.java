package com.zalmevex.stubs.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNativeBitmapFactory;

/**
 * Stand-in for android.graphics.BitmapFactory.decodeFile under Robolectric's native graphics on
 * this test JVM: the framework's own decodeFile closes its file through an interceptor that needs
 * java.io opened to reflection, so there it throws and leaves an empty file behind. This one does
 * what Android does: the file's bitmap, or null when the file is missing or can't be decoded. Every
 * other BitmapFactory member stays Robolectric's native one. Tests that load image files register
 * it with {@code @Config(shadows = ShadowFileBitmapFactory.class)}.
 */
@Implements(value = BitmapFactory.class, isInAndroidSdk = false, callNativeMethodsByDefault = true)
public class ShadowFileBitmapFactory extends ShadowNativeBitmapFactory {

	@Implementation
	protected static Bitmap decodeFile(String pathName, BitmapFactory.Options opts) {
		try (InputStream in = new FileInputStream(pathName)) {
			return BitmapFactory.decodeStream(in, null, opts);
		} catch (IOException e) {
			return null;
		}
	}
}

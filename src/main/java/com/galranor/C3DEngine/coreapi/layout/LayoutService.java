/*
 * An Android service that cannot be bound, because onBind always returns null.
 */
package com.galranor.C3DEngine.coreapi.layout;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class LayoutService extends Service {
	@Override
	public IBinder onBind( Intent intent ) {
		return null;
	}
}

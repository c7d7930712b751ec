/*
 * An Android service that cannot be bound, because onBind always returns null.
 */
package com.galranor.C3DEngine.coreapi.buffer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BufferService extends Service {
	@Override
	public IBinder onBind( Intent intent ) {
		return null;
	}
}

package com.solrilin.ai.writer.start

import android.app.Application
import android.content.ComponentName
import android.os.Handler
import android.os.Looper
import android.os.Messenger
import org.robolectric.Shadows.shadowOf

/**
 * Robolectric binds services to a null binder, so Firebase Sessions' client (started with the
 * app) fails on its first message and Crashlytics' handler ends the JVM. Its service here gets a
 * binder that takes the messages and drops them.
 */
fun bindFirebaseSessionsService(app: Application) {
    shadowOf(app).setComponentNameAndServiceForBindService(
        ComponentName(app, "com.google.firebase.sessions.SessionLifecycleService"),
        Messenger(Handler(Looper.getMainLooper())).binder
    )
}

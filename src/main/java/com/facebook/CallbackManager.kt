package com.facebook

import android.content.Intent
import com.facebook.internal.CallbackManagerImpl

interface CallbackManager {

    /**
     * Called to retrieve the facebook callback corresponding to the given request code.
     *
     * @param requestCode  The request code.
     *
     * @param resultCode  The result code.
     *
     * @param data The result data.
     *
     * @return True if the activity result was successfully handled.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    /**
     * Factory for creating instances of callback manager implementation.
     */
    object Factory {
        /**
         * JvmStatic lets Java callers write CallbackManager.Factory.create() without INSTANCE.
         * Every call builds a separate CallbackManagerImpl; nothing is cached here.
         */
        @JvmStatic
        fun create(): CallbackManager = CallbackManagerImpl()
    }

    /**
     * Holds the parameters of an activity result.
     */
    data class ActivityResultParameters(
        val requestCode: Int,
        val resultCode: Int,
        val data: Intent?
    )
}

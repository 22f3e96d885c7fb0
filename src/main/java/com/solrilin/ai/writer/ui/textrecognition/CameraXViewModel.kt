/*
 * Lazily builds one LiveData that delivers the process camera provider. The first call creates it
 * and registers a listener on the provider future, and every later call returns that same holder.
 * Observers get a value only when the future succeeds; on failure the error is only logged and the
 * LiveData stays empty.
 */
package com.solrilin.ai.writer.ui.textrecognition

import android.app.Application
import android.util.Log
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.ExecutionException

/** View model for interacting with CameraX. */
class CameraXViewModel(application: Application) : AndroidViewModel(application) {
    private var cameraProviderLiveData: MutableLiveData<ProcessCameraProvider>? = null

    fun getProcessCameraProvider(): LiveData<ProcessCameraProvider>? {
        if (cameraProviderLiveData == null) {
            cameraProviderLiveData = MutableLiveData()

            val cameraProviderFuture = ProcessCameraProvider.getInstance(
                getApplication()
            )

            cameraProviderFuture.addListener(
                {
                    try {
                        // setValue is allowed because the listener runs on the main executor, and
                        // get() returns without waiting because listeners fire after the future
                        // completes.
                        cameraProviderLiveData?.setValue(cameraProviderFuture.get())
                    } catch (e: ExecutionException) {
                        Log.e("CameraXViewModel", "Camera provider initialization failed", e)
                    } catch (e: InterruptedException) {
                        Log.e("CameraXViewModel", "Camera provider initialization interrupted", e)
                    }
                },
                ContextCompat.getMainExecutor(getApplication())
            )
        }
        return cameraProviderLiveData
    }
}

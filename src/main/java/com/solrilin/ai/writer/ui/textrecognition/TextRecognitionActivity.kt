/*
 * Shows a live camera preview and lets the user take a photo or pick and crop a gallery image,
 * then runs text recognition on that still image and hands the recognized text back to the caller.
 * onCreate asks for any missing storage and camera permissions, builds a live processor fed by
 * camera frames and a still processor whose callbacks end the activity, and binds the camera use
 * cases once the camera provider arrives. Binding is requested from several places (provider
 * observer, post-layout, onResume, permission grant); each request is skipped while permissions
 * are missing and starts by unbinding everything. Showing a still image unbinds the camera, and
 * the still processor's success or failure callback finishes the activity with RESULT_OK.
 */
package com.solrilin.ai.writer.ui.textrecognition

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Rational
import android.view.OrientationEventListener
import android.view.Surface
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.core.UseCaseGroup
import androidx.camera.core.ViewPort
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ViewModelProvider
import co.solvaza.library.extension.showToast
import com.canhub.cropper.CropImageContract
import com.canhub.cropper.CropImageContractOptions
import com.canhub.cropper.CropImageOptions
import com.canhub.cropper.CropImageView
import com.google.android.gms.common.annotation.KeepName
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import com.solrilin.ai.writer.R
import com.solrilin.ai.writer.bases.BaseActivity
import com.solrilin.ai.writer.databinding.ActivityTextRecognitionBinding
import com.solrilin.ai.writer.databinding.ToolbarDetailFragmentBinding
import com.solrilin.ai.writer.models.Endpoint
import com.solrilin.ai.writer.models.EndpointConfigHelper
import com.solrilin.ai.writer.views.TransitionName
import java.util.concurrent.Executors
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.BitmapLoader
import unnamed.EventTracker
import unnamed.ImageProcessor
import unnamed.Logger3
import unnamed.StoragePermissions
import unnamed.TextRecognitionCallback2
import unnamed.TextRecognitionProcessor
import unnamed.TransitionHelper
import unnamed.gone
import unnamed.hide
import unnamed.invisible
import unnamed.setSafeClick
import unnamed.show

@KeepName
class TextRecognitionActivity : BaseActivity<ActivityTextRecognitionBinding>(ActivityTextRecognitionBinding::class.java) {

    companion object {

        private const val TAG = "TextRecognitionActivity"

        /**
         * Intent extra key holding an Endpoint key; it picks the toolbar title and the endpoint
         * passed to EventTracker.
         */
        const val END_POINT_EXTRA_DATA = "END_POINT_EXTRA_DATA"

        /**
         * Result extra key for the recognized text; it is attached only when that text is
         * non-empty.
         */
        const val DATA_TEXT_RECOGNITION_RESULT = "DATA_TEXT_RECOGNITION_RESULT"

        private const val SIZE_ORIGINAL = "w:original"

        /**
         * When selectedSize equals this, tryReloadAndDetectInImage does nothing until
         * imageMaxWidth has been measured.
         */
        private const val SIZE_SCREEN = "w:screen"

        /**
         * Milliseconds to wait after a successful recognition before hiding the loading view and
         * finishing.
         */
        private const val TIME_DELAY = 700L

        /**
         * Returns null when no context is given, so callers must handle a null intent; only the
         * endpoint's key travels in the extra.
         */
        fun createIntent(context: Context?, endpoint: Endpoint): Intent? {
            if (context == null) return null

            return Intent(context, TextRecognitionActivity::class.java).apply {
                putExtra(END_POINT_EXTRA_DATA, endpoint.key)
            }
        }
    }

    /**
     * Built on first use and then reused, so repeated denials show the same dialog instead of
     * stacking new ones.
     */
    private var alertPermissionDialog: AlertDialog? = null

    /**
     * Stays null when the intent has no extras, which gives an empty title and a null endpoint
     * lookup in trackerScan.
     */
    private var keyEndpoint: String? = null

    /**
     * Receives frames from the analysis use case; its results go to NoOpResultCallback and are
     * dropped.
     */
    private var liveImageProcessor: ImageProcessor? = null

    /**
     * Runs on captured or picked bitmaps; its callback finishes the activity.
     */
    private var stillImageProcessor: ImageProcessor? = null

    private var cameraProvider: ProcessCameraProvider? = null

    /**
     * Set to true on each analysis rebind, so the first frame afterwards sizes the overlay; later
     * frames skip that step.
     */
    private var needUpdateGraphicOverlayImageSourceInfo: Boolean = false

    private var selectedSize: String? = SIZE_ORIGINAL

    /**
     * Back camera, so frames are not flipped; LENS_FACING_FRONT would mark overlay dimensions as
     * flipped.
     */
    private var lensFacing = CameraSelector.LENS_FACING_BACK

    private var cameraSelector: CameraSelector? = null

    private var previewUseCase: Preview? = null

    private var analysisUseCase: ImageAnalysis? = null

    /**
     * When false, bindPreviewUseCase returns early, which leaves both preview and photo capture
     * unbound.
     */
    private var isCameraLiveViewportEnabled = true

    /**
     * Content URI of the last successful crop; cleared when loading it throws.
     */
    private var imageUri: Uri? = null

    private var targetRotation: Int = 0

    private var imageCapture: ImageCapture? = null

    private var camera: Camera? = null

    /**
     * A single thread, so the analyzer handles one frame at a time; it is shut down in onDestroy.
     */
    private var imageAnalysisExecutor = Executors.newSingleThreadExecutor()

    private var orientationListener: OrientationEventListener? = null

    private var binding: ActivityTextRecognitionBinding? = null

    /**
     * Preview view width captured after layout; zero until then, and used as the viewport fallback
     * when binding is null.
     */
    private var imageMaxWidth = 0

    private var imageMaxHeight = 0

    private var requestPermissionLauncher: ActivityResultLauncher<Array<String>>? = null

    /**
     * Returns true only when permissionNeeded finds nothing missing; bindAllCameraUseCases refuses
     * to bind when it returns false.
     */
    private var permissionListener: (() -> Boolean)? = null

    /**
     * Registered as a field initializer so the launcher exists before the activity starts; a
     * failed or cancelled crop changes nothing and the camera view stays.
     */
    private val resultCropThumbnailPhoto =
        registerForActivityResult(CropImageContract()) { result: CropImageView.CropResult ->
            if (result.isSuccessful) {
                imageUri = result.uriContent
                tryReloadAndDetectInImage()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTextRecognitionBinding.inflate(layoutInflater).apply {
            setContentView(root)
        }

        intent.extras?.let {
            // A missing key falls back to WRITING, but that default applies only when the intent
            // carries extras at all.
            keyEndpoint = it.getString(END_POINT_EXTRA_DATA, Endpoint.WRITING.key)
        }

        requestPermissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) {
            // An empty result map passes the all-check in handlePermissions, so it goes to the
            // grant branch and binds the camera.
            handlePermissions(
                permissions = it,
                onPermissionAllGrant = {
                    bindAllCameraUseCases()
                },
                onPermissionDenied = {
                    showToast(getString(R.string.permission_denied))
                }
            )
        }

        permissionListener = {
            permissionNeeded(this).isEmpty()
        }

        // Requests only the permissions still missing; the result arrives in the callback
        // registered above.
        requestPermissionLauncher?.launch(permissionNeeded(this))
        createLiveImageProcess()
        createStillImageProcess()
        overridePendingTransition(0, 0)
        // Built once from lensFacing, so a later change to lensFacing would not reach the
        // selector.
        cameraSelector = CameraSelector.Builder().requireLensFacing(lensFacing).build()
        // Created here, before any binding, so bindPreviewUseCase can add it to the viewport
        // group.
        imageCapture = ImageCapture.Builder().setTargetAspectRatio(AspectRatio.RATIO_4_3).build()

        ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        )[CameraXViewModel::class.java]
            .getProcessCameraProvider()
            ?.observe(this) { provider: ProcessCameraProvider? ->
                cameraProvider = provider
                // Each emitted provider is stored and then bound; the call still does nothing
                // while permissions are missing.
                bindAllCameraUseCases()
            }

        initView()
    }

    override fun hasPurchases(isPremium: Boolean) {
    }

    override fun onDestroy() {
        super.onDestroy()
        stillImageProcessor?.stop()
        liveImageProcessor?.stop()
        orientationListener?.disable()
        // Stops the analyzer thread; frames still queued are not processed after this.
        imageAnalysisExecutor.shutdown()
    }

    override fun onPause() {
        super.onPause()
        overridePendingTransition(0, 0)
    }

    override fun onResume() {
        super.onResume()
        // Rebinds whenever the activity returns to the foreground, subject to the same permission
        // check.
        bindAllCameraUseCases()
    }

    private fun alertDialogRequestPermission() {
        // Prevents a second show while the dialog is already on screen.
        if (alertPermissionDialog?.isShowing == true) return

        if (alertPermissionDialog == null)
            alertPermissionDialog = MaterialAlertDialogBuilder(this, R.style.AlertDialogThemeNormal)
                .setTitle(getString(R.string.permission_necessary))
                .setMessage(getString(R.string.allow_application_to_access_this_device_permission))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.ok).uppercase()) { dialog, _ ->
                    try {
                        val intent = Intent().apply {
                            action = android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                            // Opens this app's detail page in system settings, where the user can
                            // grant the permissions by hand.
                            data = Uri.fromParts("package", packageName, null)
                        }
                        startActivity(intent)
                    } catch (e: Exception){
                        // If the settings screen cannot be opened, the dialog is just dismissed.
                        dialog.dismiss()
                    }
                }
                .setNegativeButton(getString(R.string.cancel).uppercase()) { dialog, _ ->
                    showToast(getString(R.string.this_feature_is_unavailable_without_device_permission_access))
                    dialog.dismiss()
                }
                .create()

        alertPermissionDialog?.show()
    }

    private fun handlePermissions(
        permissions: Map<String, Boolean>,
        onPermissionAllGrant: () -> Unit,
        onPermissionDenied: (() -> Unit)?
    ) {
        // Granted only when every requested permission in the result is true.
        val permissionAllGrant = permissions.entries.all {
            it.value
        }

        if (permissionAllGrant) {
            onPermissionAllGrant.invoke()
        } else {
            // when the system no longer asks for a missing permission, point the user to the app settings
            val permissionAllDoNotShowRationale = permissionNeeded(this).all {
                shouldShowRequestPermissionRationale(it)
            }

            // Example: if CAMERA was denied with "don't ask again",
            // shouldShowRequestPermissionRationale returns false for it, the all-check fails and
            // the settings dialog opens; if every missing permission can still be asked for, only
            // the denial toast appears.
            if (!permissionAllDoNotShowRationale) {
                alertDialogRequestPermission()
            } else {
                onPermissionDenied?.invoke()
            }
        }
    }

    private fun initView() {
        binding?.let { binding ->
            // set title toolbar
            val title = when (keyEndpoint) {
                Endpoint.REPHRASE.key -> getString(R.string.paraphrase)
                Endpoint.EMAIL.key -> getString(R.string.email_composer)
                Endpoint.EXPAND.key -> getString(R.string.expand_shorten)
                Endpoint.WRITING.key -> getString(R.string.essay)
                else -> ""
            }

            setupToolbar(
                toolbar = binding.toolbar,
                title = title,
                onClose = {
                    finish()
                }
            )

            // Runs after layout, so the preview view has its real size; that size feeds the
            // viewport aspect ratio when binding again.
            binding.rootView.post {
                imageMaxWidth = binding.previewView.width
                imageMaxHeight = binding.previewView.height
                bindAllCameraUseCases()
            }

            binding.tvUseImage.setSafeClick {
                startChooseImageIntentForResult()
            }

            binding.insertImage.setSafeClick {
                takePhoto()
            }

            binding.icInformation.setOnClickListener {
                // Toggles the tips text, swapping the heading and the icon to match.
                if (binding.tvTipDescription.isVisible) {
                    binding.tvTipDescription.hide()
                    binding.tvTipsTitle.text = getString(R.string.scan_text)
                    binding.icInformation.setImageResource(R.drawable.ic_information)
                } else {
                    binding.tvTipDescription.show()
                    binding.tvTipsTitle.text = getString(R.string.tips)
                    binding.icInformation.setImageResource(R.drawable.ic_tips_back)
                }
            }

            orientationListener = object : OrientationEventListener(this) {
                override fun onOrientationChanged(orientation: Int) {
                    // Maps the sensor angle to a Surface rotation; e.g. 100 falls in 45..134 and
                    // gives ROTATION_270, while 350 or -1 (unknown orientation) give ROTATION_0.
                    val rotation = when (orientation) {
                        in 45..134 -> Surface.ROTATION_270
                        in 135..224 -> Surface.ROTATION_180
                        in 225..314 -> Surface.ROTATION_90
                        else -> Surface.ROTATION_0
                    }
                    targetRotation = rotation
                    // Updating the live use cases lets the next capture use the new rotation
                    // without rebinding.
                    previewUseCase?.targetRotation = rotation
                    imageCapture?.targetRotation = rotation
                }
            }.apply { enable() }

            // Starts in camera mode, with the live preview shown and the still image hidden.
            onPreviewCamera()

        }
    }

    @Suppress("SameParameterValue")
    private fun setupToolbar(
        toolbar: ToolbarDetailFragmentBinding,
        title: String,
        onBack: (() -> Unit)? = null,
        onClose: () -> Unit,
    ) {
        // onBack defaults to null here, so the back icon's click does nothing unless a handler is
        // passed.
        toolbar.txtTitle.text = title
        toolbar.imgClose.apply {
            setOnClickListener {
                onClose()
            }
        }
        toolbar.imgBack.apply {
            setOnClickListener {
                onBack?.invoke()
            }
        }
        // Gives the close icon and title shared-element names through TransitionHelper.
        with(TransitionHelper) {
            toolbar.imgClose.setViewName(TransitionName.iconRight)
            toolbar.txtTitle.setViewName(TransitionName.title)
        }
    }

    /**
     * Returns only permissions not yet granted, in the order primary storage, camera, then the
     * optional storage permission when StoragePermissions.optional() returns one; e.g. with only
     * camera granted the result is the primary storage permission, plus the optional one if it
     * exists and is missing.
     */
    private fun permissionNeeded(context: Context): Array<String> {
        val permissions = mutableListOf<String>()
        val storagePermission = ContextCompat.checkSelfPermission(
            context,
            StoragePermissions.primary()
        ) == PackageManager.PERMISSION_GRANTED

        val cameraPermission = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED

        if (!storagePermission) permissions.add(StoragePermissions.primary())
        if (!cameraPermission) permissions.add(Manifest.permission.CAMERA)

        StoragePermissions.optional()?.let {
            if (ContextCompat.checkSelfPermission(
                    context,
                    it
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                permissions.add(it)
            }
        }

        return permissions.toTypedArray()
    }

    private fun startChooseImageIntentForResult() {
        // Gallery only, with crop guidelines shown and PNG output; the cropped URI comes back
        // through resultCropThumbnailPhoto.
        resultCropThumbnailPhoto.launch(
            CropImageContractOptions(
                null,
                CropImageOptions(
                    imageSourceIncludeGallery = true,
                    imageSourceIncludeCamera = false,
                    guidelines = CropImageView.Guidelines.ON,
                    outputCompressFormat = Bitmap.CompressFormat.PNG
                )
            )
        )
    }

    private fun takePhoto() {
        // Nothing happens when the capture use case was never built.
        val imageCapture = imageCapture ?: return
        // The capture time in milliseconds becomes the display name of the saved image.
        val name = System.currentTimeMillis()
        val contentValues = ContentValues()

        contentValues.apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            // RELATIVE_PATH is a MediaStore column only from API 29, so older versions save to the
            // default location.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/CameraX-Image")
            }
        }

        // The photo is written into MediaStore's external images collection, not into app storage.
        val outputOptions =
            ImageCapture.OutputFileOptions.Builder(
                contentResolver,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                contentValues
            ).build()

        // Set up image capture listener, which is triggered after photo has
        // been taken
        imageCapture.takePicture(
            outputOptions,
            ContextCompat.getMainExecutor(this),
            object : ImageCapture.OnImageSavedCallback {
                override fun onError(exc: ImageCaptureException) {
                    this@TextRecognitionActivity.showToast(exc.message.toString())
                }

                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    // If decoding fails, the method returns quietly and the camera stays bound.
                    val bitmap = BitmapLoader.decode(contentResolver, output.savedUri)
                    if (bitmap == null) {
                        return
                    }

                    binding?.graphicOverlay?.clearGraphics()
                    // If the still processor failed to build, nothing below runs and the camera
                    // stays bound.
                    stillImageProcessor?.run {
                        onLoading(true)
                        // Switches to the still image and unbinds the camera before recognition
                        // starts.
                        onPreviewImage()
                        binding?.previewImage?.setImageBitmap(bitmap)
                        binding?.graphicOverlay?.let { overlay ->
                            overlay.setImageDimensions(bitmap.width, bitmap.height, false)
                            processBitmap(bitmap, overlay)
                        }
                    }

                }
            }
        )
    }

    private fun bindAllCameraUseCases() {
        // A null listener lets binding go ahead; only an explicit false stops it.
        if (permissionListener?.invoke() == false) return
        cameraProvider?.let {
            try {
                // Clears earlier bindings so the many callers can bind again without conflict.
                it.unbindAll()
                // Any exception while binding is swallowed, which leaves the camera unbound with
                // no message.
                bindPreviewUseCase()
                bindAnalysisUseCase()
            } catch (e: Exception) {
            }
        }
    }

    private fun bindAnalysisUseCase() {
        val cameraProvider = cameraProvider ?: return
        analysisUseCase?.let {
            cameraProvider.unbind(it)
        }

        // The old processor is stopped and a new one built each time analysis is bound again.
        liveImageProcessor?.stop()
        createLiveImageProcess()

        val builder = ImageAnalysis.Builder()

        analysisUseCase = builder.build()

        needUpdateGraphicOverlayImageSourceInfo = true
        analysisUseCase?.setAnalyzer(imageAnalysisExecutor) { imageProxy: ImageProxy ->

            if (needUpdateGraphicOverlayImageSourceInfo) {
                val isImageFlipped = lensFacing == CameraSelector.LENS_FACING_FRONT
                val rotationDegrees = imageProxy.imageInfo.rotationDegrees
                // For 90 or 270 degrees the sides are swapped, so the overlay matches the upright
                // image; e.g. a 640x480 frame at 90 degrees gives an overlay of 480x640.
                if (rotationDegrees == 0 || rotationDegrees == 180) {
                    binding?.graphicOverlay?.setImageDimensions(imageProxy.width, imageProxy.height, isImageFlipped)
                } else {
                    binding?.graphicOverlay?.setImageDimensions(imageProxy.height, imageProxy.width, isImageFlipped)
                }
                needUpdateGraphicOverlayImageSourceInfo = false
            }

            // Exceptions from the live processor are swallowed, so one bad frame does not stop the
            // analyzer.
            try {
                binding?.graphicOverlay?.let { overlay ->
                    liveImageProcessor?.processImageProxy(imageProxy, overlay)
                }
            } catch (e: Exception) {
            }
        }

        cameraSelector?.let {
            // Analysis is bound on its own, outside the viewport group used for preview and
            // capture.
            cameraProvider.bindToLifecycle(this, it, analysisUseCase)
        }
    }

    private fun bindPreviewUseCase() {
        if (!isCameraLiveViewportEnabled) {
            return
        }

        val cameraProvider = cameraProvider ?: return
        previewUseCase?.let {
            cameraProvider.unbind(it)
        }

        // Uses 4:3, the same ratio as the capture use case.
        val builder = Preview.Builder().setTargetAspectRatio(AspectRatio.RATIO_4_3)

        previewUseCase = builder.build().apply {
            setSurfaceProvider(binding?.previewView?.surfaceProvider)
        }

        // Falls back to the stored size only when binding is null; before layout the view width
        // can still be zero.
        val width = binding?.previewView?.width ?: imageMaxWidth
        val height = binding?.previewView?.height ?: imageMaxHeight
        // the viewport follows the aspect ratio of the preview view
        val viewPortBuilder = ViewPort.Builder(
            Rational(width, height),
            this.previewUseCase?.targetRotation ?: Surface.ROTATION_0
        ).setScaleType(ViewPort.FILL_CENTER)

        // Preview and capture share one viewport with FILL_CENTER, so the saved photo is cropped
        // to the area the preview shows.
        val useCaseGroup = UseCaseGroup.Builder().setViewPort(viewPortBuilder.build())
        previewUseCase?.let {
            useCaseGroup.addUseCase(it)
        }
        imageCapture?.let {
            useCaseGroup.addUseCase(it)
        }

        cameraSelector?.let {
            // The returned Camera is kept in a field.
            camera = cameraProvider.bindToLifecycle(this, it, useCaseGroup.build())
        }
    }

    private fun tryReloadAndDetectInImage() {
        Logger3.log(TAG, "tryReloadAndDetectInImage")
        try {
            // Returns when no crop URI has been stored.
            val imageUri = imageUri ?: return

            if (SIZE_SCREEN == selectedSize && imageMaxWidth == 0) {
                return
            }

            // A decode failure returns quietly; an exception instead clears imageUri.
            val bitmap = BitmapLoader.decode(contentResolver, imageUri)
            if (bitmap == null) {
                return
            }

            binding?.graphicOverlay?.clearGraphics()
            stillImageProcessor?.run {
                onPreviewImage()
                binding?.previewImage?.setImageBitmap(bitmap)
                binding?.graphicOverlay?.let { overlay ->
                    overlay.setImageDimensions(bitmap.width, bitmap.height, false)
                    processBitmap(bitmap, overlay)
                    // Unlike in takePhoto, the loading view is shown after processing has been
                    // started.
                    onLoading(true)
                }
            }
        } catch (e: Exception) {
            this.imageUri = null
        }
    }

    private fun onUnBindCameraPreview() {
        // Unbinds every use case, analysis included, so live frames stop while a still image is
        // shown.
        cameraProvider?.unbindAll()
        binding?.graphicOverlay?.also {
            it.clearGraphics()
        }
    }

    private fun onLoading(isLoading: Boolean) {
        binding?.loadingContainer?.isVisible = isLoading
    }

    private fun onPreviewImage() {
        // invisible keeps the preview's layout space, while the tips view is removed from the
        // layout.
        binding?.previewView?.invisible()
        binding?.previewImage?.show()
        binding?.viewTips?.gone()

        onUnBindCameraPreview()
    }

    private fun onPreviewCamera() {
        binding?.previewView?.show()
        // Does not bind the camera again; binding is left to bindAllCameraUseCases.
        binding?.previewImage?.gone()
    }

    private fun createLiveImageProcess() {
        liveImageProcessor = try {
            val textRecognizerOptions =
                TextRecognizerOptions.Builder()
                    .build()
            // Initialized right away; results go to NoOpResultCallback and are dropped.
            TextRecognitionProcessor(this, textRecognizerOptions, NoOpResultCallback()).apply {
                initialize()
            }
        } catch (e: Exception) {
            Logger3.log(TAG, "Can not created processor, " + e.message)
            // On failure the function returns before the assignment, so the field keeps its
            // previous value.
            return
        }
    }

    private fun createStillImageProcess() {
        stillImageProcessor = try {
            val textRecognizerOptions =
                TextRecognizerOptions.Builder()
                    .build()
            TextRecognitionProcessor(this, textRecognizerOptions, object : TextRecognitionCallback2{
                override fun onSuccess(text: Text) {
                    // Finishing is scheduled first, then the scan is tracked.
                    onResultSuccess(text)
                    trackerScan()
                }

                override fun onFailure(e: Exception) {
                    onResultFail(e)
                }
            }).apply {
                // Switched to still mode and prepared before it gets any bitmap.
                setStillMode()
                prepareStillDetection()
            }
        } catch (e: Exception) {
            Logger3.log(TAG, "Can not created processor, " + e.message)
            return
        }
    }



    private fun onResultFail(e: Exception) {
        showToast(e.message.toString())
        onLoading(false)
        // Failure still finishes with RESULT_OK, but with no text attached.
        onFinish()
    }

    private fun onResultSuccess(text: Text) {

        // lifecycleScope is cancelled on destroy, so finish is skipped if the activity is
        // destroyed during the delay.
        lifecycleScope.launch {
            delay(TIME_DELAY)
            onLoading(false)
            onFinish(text.text)
        }
    }

    /**
     * Finishes with RESULT_OK; the recognized text is attached only when it is not empty.
     */
    private fun onFinish(data: String? = "") {
        // A null or empty string both take this branch.
        if (data.isNullOrEmpty()) {
            setResult(Activity.RESULT_OK)
        } else {
            Intent().apply {
                putExtra(DATA_TEXT_RECOGNITION_RESULT, data)
                setResult(Activity.RESULT_OK, this)
            }
        }

        finish()
    }

    private fun trackerScan() {
        // A null or unknown keyEndpoint is passed to EndpointConfigHelper.getEndpoint as it is.
        EventTracker.track(EndpointConfigHelper.getEndpoint(keyEndpoint))
    }
}

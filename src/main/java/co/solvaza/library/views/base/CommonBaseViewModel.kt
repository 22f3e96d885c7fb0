package co.solvaza.library.views.base

import android.app.Application
import androidx.lifecycle.AndroidViewModel

/**
 * Base of the library's view models.
 */
open class CommonBaseViewModel(app: Application) : AndroidViewModel(app)

/*
 * Declares a callback that builds a nullable View from a name, parent, context and attributes.
 */
package unnamed

import android.content.Context
import android.util.AttributeSet
import android.view.View

public interface ViewFactory {
    public fun onCreateView(parent: View?, name: String, context: Context, attrs: AttributeSet?): View?
}

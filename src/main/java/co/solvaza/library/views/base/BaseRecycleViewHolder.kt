/*
 * Shared holder base required by the adapters' type bounds; it only wraps the row view.
 */
package co.solvaza.library.views.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseRecycleViewHolder(
    view: View
) : RecyclerView.ViewHolder(view)

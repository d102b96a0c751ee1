@file:JvmName("ViewTreeSavedStateUtils")

package com.star.sdk.data

import android.view.View

import androidx.savedstate.R

/**
 * Sets the [SavedStateRegistryOwner] associated with this view's `SavedStateRegistry`.
 *
 * Note that `SavedStateRegistry` may compound state from child views and therefore, when
 * integrating views that use their own internal `SavedStateRegistry`s with the AndroidX
 * `SavedStateRegistry`, you may want to create a `SavedStateRegistry` for this
 * view and associate it with the
 * hierarchy via this method. Otherwise, it will be impossible to collect and restore the
 * saved state from the `SavedStateRegistry`s in this view's child views.
 *
 * @param owner The [SavedStateRegistryOwner] that associates with this view.
 */
fun View.setViewTreeSavedStateRegistryOwner(owner: SavedStateRegistryOwner?) {
    // The owner is stored as a view tag under the AndroidX id, so lookups by that id find it.
    // Passing null clears it.
    setTag(R.id.view_tree_saved_state_registry_owner, owner)
}

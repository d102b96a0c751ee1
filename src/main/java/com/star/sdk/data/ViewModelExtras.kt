/*
 * Returns the owner's default creation extras when it is a c, else
 * ModelCreationExtras.Empty.INSTANCE.
 */
package com.star.sdk.data

import androidx.lifecycle.c

object ViewModelExtras {
    @JvmStatic
    fun getCreationExtras(owner: ViewModelOwner): ModelCreationExtras {
        return if (owner is c) {
            owner.defaultViewModelCreationExtras;
        } else {
            ModelCreationExtras.Empty.INSTANCE
        }
    }
}

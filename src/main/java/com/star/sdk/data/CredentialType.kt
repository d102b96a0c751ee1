/*
 * Carries one nullable credential type string across Parcel boundaries, with a Builder that fills
 * it from a plain value or from another instance. The parcel constructor reads the string from the
 * same position that writeToParcel writes it, so the two must stay in step. CREATOR sends all
 * unparcelling through that constructor.
 */
package com.star.sdk.data

import android.os.Parcel
import android.os.Parcelable

class CredentialType : Parcelable {
    val type: String?

    constructor(parcel: Parcel) {
        type = parcel.readString()
    }

    private constructor(builder: Builder) {
        type = builder.type
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
    }

    companion object CREATOR : Parcelable.Creator<CredentialType> {
        override fun createFromParcel(parcel: Parcel): CredentialType {
            return CredentialType(parcel)
        }

        override fun newArray(size: Int): Array<CredentialType?> {
            return arrayOfNulls<CredentialType>(size)
        }
    }

    class Builder {
        var type: String? = null
            private set

        fun build():  CredentialType {
            return CredentialType(this)
        }

        /**
         * A null other leaves the builder unchanged; otherwise its type replaces the current one,
         * even when that type is null.
         */
        fun merge(other: CredentialType?): Builder {
            if(other == null)return this
            return setType(other.type)
        }

        fun readFromParcel(parcel: Parcel): Builder {
            return merge(parcel.readParcelable(CredentialType::class.java.classLoader))
        }

        fun setType(type: String?): Builder {
            this.type = type
            return this
        }
    }
}

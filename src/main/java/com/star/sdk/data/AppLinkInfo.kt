/*
 * Carries seven nullable link display strings (name, title, subtitle, description, url, image and
 * icon URLs) across a Parcel. The base class's fields come first, then these strings. The
 * constructor must read them in exactly the order writeToParcel writes them, or each field would
 * receive a neighbour's value.
 */
package com.star.sdk.data

import android.os.Parcel
import android.os.Parcelable

class AppLinkInfo : ParcelableBase {

    companion object  {
        // This public field name is referenced by system code.
        @JvmField
        val CREATOR = object : Parcelable.Creator<AppLinkInfo> {
            override fun createFromParcel(parcel: Parcel): AppLinkInfo = AppLinkInfo(parcel)
            override fun newArray(size: Int): Array<AppLinkInfo?> = arrayOfNulls(size)
        }
    }

    val name: String?
    val title: String?
    val subtitle: String?
    val description: String?
    val url: String?
    val imageUrl: String?
    val iconUrl: String?

    constructor(parcel: Parcel) : super(parcel) {
        name = parcel.readString()
        title = parcel.readString()
        subtitle = parcel.readString()
        description = parcel.readString()
        url = parcel.readString()
        imageUrl = parcel.readString()
        iconUrl = parcel.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * super is called first so the base fields come before these strings, matching the
     * super(parcel) read in the constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)

        parcel.writeString(name)
        parcel.writeString(title)
        parcel.writeString(subtitle)
        parcel.writeString(description)
        parcel.writeString(url)
        parcel.writeString(imageUrl)
        parcel.writeString(iconUrl)
    }
}

/*
 * Entry point of the picture selector for callers that load it by name: getSdk returns the helper
 * whose selectAvatarPic and selectImage they call.
 */
package com.star.sdk.picselection

import com.star.sdk.picselection.help.StarPictureHelp

class StarPictureSdk {
    fun getSdk(): StarPictureHelp = StarPictureHelp
}

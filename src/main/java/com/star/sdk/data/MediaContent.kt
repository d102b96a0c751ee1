/*
 * Base class for parcelable photo or video content whose parameters live in a private Bundle.
 * Subclass builders fill Builder.parameters, optionally through mergeFrom, and the protected
 * constructor copies that Bundle so keys added to the builder afterwards don't reach the built
 * object. Parceling writes only the Bundle, and the Parcel constructor reads it back.
 */
package com.star.sdk.data

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

/**
 * 这是具体类型的内容，像图片、视频类型的。
 */
abstract class MediaContent : Parcelable {

  enum class MediaType {
    PHOTO,
    VIDEO
  }

  private val extras: Bundle

  /**
   * 内容的媒体类型
   */
  abstract val mediaType: MediaType

  constructor(parcel: Parcel) {
    // A missing bundle in the parcel yields an empty one, so extras is never null.
    this.extras = parcel.readBundle(javaClass.classLoader) ?: Bundle()
  }

  protected constructor(builder: Builder) {
    this.extras = Bundle(builder.parameters)
  }

  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeBundle(this.extras)
  }

  /**
   * 是用于构建的基抽象基类 [MediaContent] 类
   */
  abstract class Builder {

    val parameters = Bundle()

    /**
     * 从现有的内容中复制内容。
     *
     * @param media 要复制的媒体内容，如果为空则不复制内容。
     * @returns 该生成器，用于链接调用。
     */
    open fun mergeFrom(media: MediaContent?): Builder {
      return if (media == null) this else addParameters(media.getExtras())
    }

    /**
     * 将参数添加到所需的Bundle中，或覆盖内部Bundle中已有的参数。
     *
     * @param parameters 媒体内容的参数。
     * @returns 该生成器，用于链接调用。
     */
    fun addParameters(parameters: Bundle): Builder {
      this.parameters.putAll(parameters)
      return this
    }

    companion object {
      /**
       * 从 Parcel 中读取媒体内容列表，忽略其它类型的元素
       */
      fun readParcelList(parcel: Parcel): List<MediaContent> =
        parcel.readParcelableArray(MediaContent::class.java.classLoader)
          ?.mapNotNull { it as? MediaContent }
          .orEmpty()
    }
  }

  private fun getExtras(): Bundle {
    return this.extras
  }
}

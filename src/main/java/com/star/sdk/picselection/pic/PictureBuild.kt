/*
 * Holds picking options through chained setters that each return this, and owns one
 * PictureSelection made by whichever constructor matches the host. The companion codes 0 to 4 are
 * the file-type values that BasePictureSelect turns into MIME strings. The type and quality
 * setters ignore out-of-range input and keep the previous value.
 */
package com.star.sdk.picselection.pic

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

class PictureBuild {
    /**
     * 如果要在AppCompatActivity中使用图片选择,请使用此构造函数
     */
    constructor(activity: AppCompatActivity) {
        pictureSelection = PictureSelection(activity)
    }

    /**
     * 图片选择类
     */
    private val pictureSelection: PictureSelection

    /**
     * 裁切后输出的宽及高
     */
    var cropOutputX: Int = 300
        private set;
    var cropOutputY: Int = 300
        private set;

    /**
     * 设置裁切输出宽及高
     * @param outputX 裁切后输出的宽,默认300
     * @param outputY 裁切后输出的高,默认300
     * @return PictureBuild
     */
    fun setCropXY(outputX: Int = 300, outputY: Int = 300): PictureBuild {
        // Both sides default to 300, so setCropXY() with no arguments restores 300×300.
        this.cropOutputX = outputX
        this.cropOutputY = outputY
        return this;
    }

    /**
     * 允许选择的图片大小,单位字节
     */
    var maxImgFileSize: Int = 0
        private set;

    /**
     * 设置选择的图片大小
     * @param maxImgFileSize 要选择的图片大小,单位k
     * @return PictureBuild
     */
    fun setMaxImgFileSize(maxImgFileSize: Int): PictureBuild {
        // Kilobytes become bytes, e.g. 500 gives 512000; inputs above 2097151 exceed the Int range
        // and wrap.
        this.maxImgFileSize = maxImgFileSize * 1024;
        return this
    }

    /**
     * 允许选择的视频大小,单位字节
     */
    var maxVideoFileSize: Int = 0
        private set

    /**
     * 设置视频允许选择的大小
     * @param maxVideoFileSize 允许选择的视频大小,单位k
     */
    fun setMaxVideoFileSize(maxVideoFileSize: Int): PictureBuild {
        // Uses the same kilobyte-to-byte conversion as the image limit, e.g. 2048 gives 2097152
        // bytes.
        this.maxVideoFileSize = maxVideoFileSize * 1024
        return this;
    }

    companion object {
        /**
         * 表示文件类型是所有类型
         */
        const val MIMETYPE_ALL: Int = 0;

        /**
         * 表示文件类型是图片
         */
        const val MIMETYPE_IMAGE: Int = 1

        /**
         * 表示文件类型是视频
         */
        const val MIMETYPE_VIDEO: Int = 2

        /**
         * 表示文件类型是音频
         */
        const val MIMETYPE_AUDIO: Int = 3

        /**
         * 表示文件类型是图片和视频
         */
        const val MIMETYPE_IMAGE_AND_VIDEO: Int = 4;
    }

    /**
     * 要选择的文件类型,默认图片
     */
    private var mimeType: Int = MIMETYPE_IMAGE

    /**
     * 获取选择的文件类型
     */
    public fun getMimeType(): Int {
        return this.mimeType
    }

    /**
     * 设置要选择的文件类型
     */
    public fun setMimeType(mimeType: Int): PictureBuild {
        // Only 0 through 4, the companion codes, are accepted; e.g. 7 leaves the previous type,
        // which is image by default.
        if (mimeType >= 0 && mimeType < 5) {
            this.mimeType = mimeType;
        }
        return this;
    }

    /**
     * 如果要在activity中使用图片选择,请使用此构造函数
     */
    constructor(activity: Activity) {
        pictureSelection = PictureSelection(activity)
    }

    /**
     * 选取图片的质量,0-100
     */
    private var quality: Int = 20

    /**
     * 获取图像选择的质量
     */
    public fun getQuality(): Int {
        return this.quality;
    }

    /**
     * 设置图像的质量
     * @param quality 要设置的质量,0-100,默认20
     */
    fun setQuality(quality: Int = 20): PictureBuild {
        // The range is inclusive, so 0 and 100 are accepted while 150 leaves the current value.
        if (quality in 0..100) {
            this.quality = quality;
        }
        return this;
    }

    /**
     * 是否要压缩图片:默认false
     */
    var isCompression: Boolean = false

    /**
     * 设置是否要压缩图片
     */
    fun isCompression(isCompression: Boolean): PictureBuild {
        this.isCompression = isCompression
        return this
    }

    /**
     * 是否要裁切:默认false
     */
    var isCrop: Boolean = false

    /**
     * 设置是否要裁切
     */
    fun isCrop(isCrop: Boolean): PictureBuild {
        this.isCrop = isCrop
        return this
    }

    /**
     * Returns the PictureSelection made in the constructor, so repeated calls give the same
     * object.
     */
    fun build(): PictureSelection {
        return pictureSelection.also { it.pictureBuild = this };
    }

    /**
     * 如果要在Fragment中使用图片选择,请使用此构造函数
     */
    constructor(fragment: Fragment) {
        pictureSelection = PictureSelection(fragment)
    }

    /**
     * 如果要在FragmentActivity中使用图片选择,请使用此构造函数
     */
    constructor(activity: FragmentActivity) {
        pictureSelection = PictureSelection(activity)
    }
}

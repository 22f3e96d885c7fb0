/*
 * Carries the optional tone, length and technique choices for a writing request, built step by
 * step through the nested Builder and passed between Android components as a Parcelable. The
 * parcel constructor reads the three strings in the same order that writeToParcel writes them, and
 * CREATOR rebuilds instances from that constructor.
 */
package com.solrilin.ai.writer.models

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class WritingParam(
    val tone: String?,
    val length: String?,
    val technique: String?
) : Parcelable {

    private constructor(builder: Builder) : this(
        builder.tone,
        builder.length,
        builder.technique
    )

    /**
     * Reads must stay in the order tone, length, technique to match writeToParcel; reordering
     * either side silently swaps the fields.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString() ,
        source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(tone)
        // Qualified with the outer class so the property is taken from this object rather than
        // resolved against the Parcel receiver of with.
        writeString(this@WritingParam.length)
        writeString(technique)
    }

    class Builder {
        var tone: String? = null
        var length: String? = null
        var technique: String? = null

        fun tone(tone: String?) = apply { this.tone = tone }
        fun length(length: String?) = apply { this.length = length }
        fun usingTechnique(technique: String?) = apply { this.technique = technique }

        /**
         * Copies whatever the setters left, so any field never set stays null.
         */
        fun build(): WritingParam {
            return WritingParam(this)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WritingParam> =
            object : Parcelable.Creator<WritingParam> {
                override fun createFromParcel(source: Parcel) = WritingParam(source)

                override fun newArray(size: Int) = arrayOfNulls<WritingParam>(size)
            }
    }
}

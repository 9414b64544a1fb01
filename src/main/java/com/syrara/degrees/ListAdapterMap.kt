/*
 * Holds two string key–value pairs as a read-only Map that can also be passed through an Android
 * Parcel. Lookups compare against the two stored keys, and the entries, keys and values views are
 * built on first access and then reused. The Parcel constructor must read the four strings in the
 * same order writeToParcel writes them, and CREATOR sends unparcelling through that constructor.
 */
package com.syrara.degrees

import android.os.Parcel
import android.os.Parcelable

class ListAdapterMap(
    val firstKey: String,
    val firstValue: String,
    val secondKey: String,
    val secondValue: String
) : Map<String, String>, Parcelable {
    /**
     * Reads first key, first value, second key, second value, matching writeToParcel; a null
     * string read here throws through the !! operator.
     */
    constructor(inParcel: Parcel) : this(
        inParcel.readString()!!,
        inParcel.readString()!!,
        inParcel.readString()!!,
        inParcel.readString()!!
    )

    override fun containsKey(key: String): Boolean {
        return key == firstKey || key == secondKey
    }

    override fun containsValue(value: String): Boolean {
        return value == firstValue || value == secondValue
    }

    override fun get(key: String): String {
        // The first key is checked before the second, so if both keys were equal the first value
        // is returned; a key matching neither returns an empty string rather than null.
        return when (key) {
            firstKey -> firstValue
            secondKey -> secondValue
            else -> ""
        }
    }

    override val entries: Set<Map.Entry<String, String>> by lazy {
        setOf(Entry(firstKey, firstValue), Entry(secondKey, secondValue))
    }

    override val keys: Set<String> by lazy {
        setOf(firstKey, secondKey)
    }

    /**
     * Fixed at two whatever the keys hold, so isEmpty always returns false.
     */
    override val size: Int = 2

    override val values: Collection<String> by lazy {
        listOf(firstValue, secondValue)
    }

    override fun isEmpty(): Boolean {
        return size == 0
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeString(firstKey)
        dest?.writeString(firstValue)
        dest?.writeString(secondKey)
        dest?.writeString(secondValue)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ListAdapterMap

        return (firstKey == other.firstKey &&
                firstValue == other.firstValue &&
                secondKey == other.secondKey &&
                secondValue == other.secondValue)
    }

    override fun hashCode(): Int {
        // Combines the four fields in the same order equals compares them, so maps that are equal
        // get equal hash codes.
        var result = firstKey.hashCode()
        result = 31 * result + firstValue.hashCode()
        result = 31 * result + secondKey.hashCode()
        result = 31 * result + secondValue.hashCode()
        return result
    }

    class Entry(override val key: String, override val value: String) : Map.Entry<String, String>

    companion object CREATOR : Parcelable.Creator<ListAdapterMap> {
        override fun createFromParcel(source: Parcel): ListAdapterMap {
            return ListAdapterMap(source)
        }

        override fun newArray(size: Int): Array<ListAdapterMap?> {
            return arrayOfNulls(size)
        }

    }
}

/*
 * Room entity for the histories table, storing one generation's inputs, result and action, with
 * identity based only on the generated id.
 */
package com.solrilin.ai.writer.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "histories")
class History(
    @PrimaryKey(autoGenerate = true)
    val id: Long,
    @ColumnInfo(name = "paragraphInput")
    val paragraphInput: String?,
    @ColumnInfo(name = "toneInput")
    val toneInput: String?,
    @ColumnInfo(name = "receiverInput")
    val receiverInput: String?,
    @ColumnInfo(name = "contentInput")
    val contentInput: String?,
    @ColumnInfo(name = "resultOutput")
    val resultOutput: String?,
    @ColumnInfo(name = "action")
    val action: String?
) {
    /**
     * Has no backing field, so it is resolved from action on every access rather than stored.
     */
    val endpoint: Endpoint
        get() = EndpointConfigHelper.getEndpoint(action)

    /**
     * Content is ignored: two instances are equal when their id-based hash codes match.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is History)
            return false
        return other.hashCode() == hashCode()
    }

    override fun hashCode(): Int {
        // The Long id is narrowed to its low 32 bits, so only those bits take part in equality.
        return id.toInt()
    }
}

/*
 * Walks an advertising payload one structure at a time. Each structure starts with a length byte
 * that counts its type byte plus its data.
 */
package com.normevik.sphygmometer.ble

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID

/**
 * Reads an advertisement (length, type, data structures): its service UUIDs (16, 32 and 128 bit) and its
 * manufacturer data.
 */
object ParseAdData {
    private const val BASE_UUID_LSB = -0x7fffff7fa064cb05L
    private const val BASE_UUID_MSB_LOW = 0x1000L

    class AdData {
        val UUIDs = ArrayList<UUID>()
        var manufacturerByte: ByteArray? = null
    }

    fun parse(scanRecord: ByteArray): AdData {
        val data = AdData()
        var i = 0
        while (i < scanRecord.size) {
            val length = scanRecord[i].toInt() and 0xff
            // A zero length ends the payload, and a structure running past the array's end stops
            // the walk.
            if (length == 0 || i + length >= scanRecord.size) break
            val type = scanRecord[i + 1].toInt() and 0xff
            // The view covers only this structure's data and reads it little-endian, so 03 03 0F
            // 18 yields 0x180F.
            val body = ByteBuffer.wrap(scanRecord, i + 2, length - 1).order(ByteOrder.LITTLE_ENDIAN)
            when (type) {
                0x02, 0x03 -> while (body.remaining() >= 2) data.UUIDs.add(shortUuid(body.short.toLong() and 0xffff))
                0x04, 0x05 -> while (body.remaining() >= 4) data.UUIDs.add(shortUuid(body.int.toLong() and 0xffffffffL))
                0x06, 0x07 -> while (body.remaining() >= 16) {
                    // In little-endian order the least significant half comes first, so it is read
                    // before the most significant half.
                    val lsb = body.long
                    data.UUIDs.add(UUID(body.long, lsb))
                }
                0xff -> data.manufacturerByte = scanRecord.copyOfRange(i + 2, i + 1 + length)
            }
            i += length + 1
        }
        return data
    }

    /**
     * The short value goes into the upper 32 bits of the most significant half, combined with the
     * constant base halves.
     */
    private fun shortUuid(value: Long) = UUID((value shl 32) or BASE_UUID_MSB_LOW, BASE_UUID_LSB)
}

/*
 * Stores booleans and strings in one private SharedPreferences file. Writes go through apply,
 * which updates memory at once and saves to disk in the background. Reads of keys never written
 * return the default, or null for strings.
 */
package com.sytemex.player.utils

import android.content.Context
import android.content.SharedPreferences
import com.blankj.utilcode.util.Utils

/**
 * 应用的本地键值存储
 */
object SpUtils {

    private const val SP_NAME = "sp_player"

    private const val KEY_ORIGINAL_CHANNEL = "key_original_channel"
    private const val KEY_CHANNEL_ID = "key_channel_id"

    /**
     * This is a getter, so the file is looked up through Utils.getApp() on every access. The
     * platform caches SharedPreferences by name, so this does not reread the file.
     */
    private val sp: SharedPreferences
        get() = Utils.getApp().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    fun readBoolean(key: String, defValue: Boolean): Boolean = sp.getBoolean(key, defValue)

    fun writeBoolean(key: String, value: Boolean) {
        sp.edit().putBoolean(key, value).apply()
    }

    fun readString(key: String): String? = sp.getString(key, null)

    fun writeString(key: String, value: String) {
        sp.edit().putString(key, value).apply()
    }

    fun setKeyOriginalChannel(channel: String) {
        writeString(KEY_ORIGINAL_CHANNEL, channel)
    }

    fun getOriginalChannel(): String? = readString(KEY_ORIGINAL_CHANNEL)

    fun getKeyChannelId(): String? = readString(KEY_CHANNEL_ID)
}

/*
 * Tracks the app's distribution channel and derives user groups. initChannelInfo reads the channel
 * packed into the APK into sChannelId, while getChannelId prefers values saved in SpUtils and
 * falls back to that field. isMarketChannel checks the resolved id against a fixed numeric range,
 * and getEightUserType buckets the device by its Android ID.
 */
package com.sytemex.player.utils

import android.content.Context
import android.text.TextUtils
import com.blankj.utilcode.util.LogUtils
import com.leon.channel.helper.ChannelReaderUtil
import java.util.UUID

/*
 * 获取渠道信息相关
 */
object ChannelUtils {

    //默认渠道
    private const val CHANNEL_ID_DEFAULT = "5060000"

    //本地apk渠道ID
    private var sChannelId = "5060002"

    private var yingyongbao = 5060012

    private const val LAST_MARKET_CHANNEL_ID_START = 5060007
    private const val LAST_MARKET_CHANNEL_ID_END = 5060013

    /**
     * 提前初始化channelId 外部调用
     */
    fun initChannelInfo(context: Context?) {
        // Must run before getApkChannelId, or the getChannelId fallback, can return the packaged
        // channel; until then sChannelId keeps its initial value, and a null or empty read also
        // leaves it unchanged.
        val channel = ChannelReaderUtil.getChannel(context)
        analyzeChannelString(channel)
    }

    /**
     * 获取渠道号
     */
    fun getChannelId(): String {
        // Any exception while reading SpUtils is swallowed, and the APK channel is returned.
        try {

            //优先取 已保存的渠道id, 其次是原始渠道id, 都没有时用apk的渠道id
            val channelId = SpUtils.getKeyChannelId()
            if (!channelId.isNullOrEmpty()) {
                return channelId
            }

            val originalChannel = SpUtils.getOriginalChannel()
            if (!originalChannel.isNullOrEmpty()) return originalChannel

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return sChannelId
    }

    /**
     * 获取APK的渠道号
     */
    fun getApkChannelId(): String {
        return sChannelId
    }

    private fun analyzeChannelString(channel: String?) {
        if (!channel.isNullOrEmpty()) {
            sChannelId = channel
        }
    }

    /**
     * 判断渠道是否应用商店渠道
     */
    fun isMarketChannel(channelIdStr: String): Boolean {
        return try {
            val channelId = Integer.parseInt(channelIdStr)
            // The range is inclusive: "5060010" gives true and "5060014" false, while non-numeric
            // input such as "abc" throws in parseInt and gives false.
            channelId in LAST_MARKET_CHANNEL_ID_START..LAST_MARKET_CHANNEL_ID_END
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 判断渠道是否应用商区渠道
     */
    fun isMarketChannel(): Boolean {
        return isMarketChannel(getChannelId())
    }

    val isTestMode: Boolean
        get() = false

    /**
     * 8组用户，依据手机的AndroidID的最后一位字符划分
     */
    fun getEightUserType(): Int {
        return try {
            var id = DeviceUtils.getAndroidId()
            // With no Android ID a random UUID is used, so the group can differ between calls.
            if (TextUtils.isEmpty(id)) id = UUID.randomUUID().toString()
            val lastIndex = id.length - 1
            val suffix = id[lastIndex]
            getGroup(suffix)
        } catch (e: Exception) {
            LogUtils.e("8组用户分群解析错误")
            0
        }
    }

    private fun getGroup(suffix: Char): Int {
        // Maps the character to 0..35 and takes it mod 8, ignoring case: '9' gives 1, 'f' or 'F'
        // gives 15 % 8 = 7, and any other character gives 0.
        return if (suffix in '0'..'9') {
            val num = suffix - '0'
            num % 8
        } else if (suffix in 'a'..'z') {
            val num = suffix - 'a' + 10
            num % 8
        } else if (suffix in 'A'..'Z') {
            val num = suffix - 'A' + 10
            num % 8
        } else {
            0
        }
    }

}

package com.normevex.sim.http.bean

/**
 * @param originalChannel 服务器记录的本设备原始渠道
 */
class SetDeviceInfoResponse(val originalChannel: String?)

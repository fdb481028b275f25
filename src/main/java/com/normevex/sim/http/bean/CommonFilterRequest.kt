package com.normevex.sim.http.bean

import com.normevex.sim.http.header.BaseRequestData

/**
 * @param type 过滤场景
 */
class CommonFilterRequest(val type: Int) : BaseRequestData()

package com.normevex.sim.http.bean

/**
 * @param isFilter 是否处于应用商店审核（隐藏部分功能）
 */
class CommonFilterResponse(val isFilter: Boolean)

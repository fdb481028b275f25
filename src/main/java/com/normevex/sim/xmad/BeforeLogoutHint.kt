package com.normevex.sim.xmad

import com.obraren.sceneadsdk.adcore.logout.IBeforeLogoutHint

/**
 * 前置登出回调
 */
class BeforeLogoutHint : IBeforeLogoutHint {

    /**
     * 前置登出回调，无需处理
     */
    override fun run() {
    }
}

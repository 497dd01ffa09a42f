package app.service

import account2.ServiceLevel

/**
 * 服务等级变化监听器
 */
interface ServiceLevelListener {
    /**
     * 服务等级变化回调
     * @param oldServiceLevel 旧的服务等级
     * @param newServiceLevel 新的服务等级
     */
    fun onServiceLevelChanged(oldServiceLevel: ServiceLevel, newServiceLevel: ServiceLevel)
}

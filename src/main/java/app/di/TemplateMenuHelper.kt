/*
 * Picks a template service base URL and a China-server flag from the environment resolved for the
 * wrapped account's component, resolving it afresh on each call so that no other state is kept. It
 * also decides, from a passed-in account, whether template creation is allowed.
 */
package app.di

import account2.Account2
import android.util.Log
import config.env.ServiceEnvironment
import di.ServiceEnvironmentResolver

class TemplateMenuHelper(private val account: Account2) {

    fun getTemplateUrl(): String {
        // Each listed environment maps to its own host; any value not named here takes the else
        // host, including PROD_YX, which isChinaServer counts as China.
        return when (ServiceEnvironmentResolver.resolve(account.component)) {
            ServiceEnvironment.PROD -> "https://templates.svc.www.global.example"
            ServiceEnvironment.STAGE -> "https://templates.svc.stage.global.example"
            ServiceEnvironment.STAGE_YX -> "https://stage.cn.example/third/template"
            ServiceEnvironment.STAGE1_YX -> "https://stage-1.cn.example/third/template"
            ServiceEnvironment.STAGE2_YX -> "https://stage-2.cn.example/third/template"
            ServiceEnvironment.STAGE3_YX -> "https://stage-3.cn.example/third/template"
            ServiceEnvironment.STAGE4_YX -> "https://stage-4.cn.example/third/template"
            ServiceEnvironment.STAGE5_YX -> "https://stage-5.cn.example/third/template"
            ServiceEnvironment.STAGE6_YX -> "https://stage-6.cn.example/third/template"
            ServiceEnvironment.STAGE7_YX -> "https://stage-7.cn.example/third/template"
            ServiceEnvironment.STAGE8_YX -> "https://stage-8.cn.example/third/template"
            ServiceEnvironment.STAGE9_YX -> "https://stage-9.cn.example/third/template"
            ServiceEnvironment.STAGE10_YX -> "https://stage-10.cn.example/third/template"
            else -> "https://template.svc.app.cn.example"
        }

    }

    /**
     * True only for PROD_YX and STAGE_YX through STAGE10_YX; PROD, STAGE and any other value give
     * false.
     */
    fun isChinaServer(): Boolean {
        val env  = ServiceEnvironmentResolver.resolve(account.component)
        return when (env) {
            ServiceEnvironment.PROD_YX,
            ServiceEnvironment.STAGE_YX,
            ServiceEnvironment.STAGE1_YX,
            ServiceEnvironment.STAGE2_YX,
            ServiceEnvironment.STAGE3_YX,
            ServiceEnvironment.STAGE4_YX,
            ServiceEnvironment.STAGE5_YX,
            ServiceEnvironment.STAGE6_YX,
            ServiceEnvironment.STAGE7_YX,
            ServiceEnvironment.STAGE8_YX,
            ServiceEnvironment.STAGE9_YX,
            ServiceEnvironment.STAGE10_YX-> true
            else-> false
        }
    }

    fun canCreateTemplate(
        isSharedTemplate: Boolean,
        account: Account2
    ): Boolean {
        Log.d("create_template menu", "account type is:${account.level} and isSharedTemplate is:${isSharedTemplate}")
        // Uses the parameter account, not the constructor one; an inactive business account is the
        // only case refused, and isSharedTemplate reaches only the log line.
        return account.isActive || !account.isBusiness
    }


    fun isAvailable(): Boolean = true
}

package dialog

/**
 * 基本 DialogInterceptor
 * 1.满足某个条件，处理当前 dialog
 * 2.没满足条件，进行处理下一个弹窗
 *
 * @property needHandleDialog 是否处理当前 dialog
 * @property handleAction 满足执行条件，处理当前 dialog
 */
open class DialogInterceptor(
    private val needHandleDialog: (() -> Boolean)?,
    private val handleAction: (() -> Unit)?
) : Interceptor {

    override fun intercept(chain: DialogChain) {
        // A null condition counts as false. A handled dialog does not advance the chain.
        if (needHandleDialog?.invoke() ?: false) {
            handleAction?.invoke()
        } else {
            // 执行下一个 dialog
            chain.handleNextDialog()
        }
    }
}

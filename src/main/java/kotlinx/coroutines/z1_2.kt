package kotlinx.coroutines

internal open class z1_2(
    parent: w1_2?
) : e2_2(true), w_2 {
    init { S(parent) }

    /**
     * Computed once, after S(parent) in init has attached the parent, since initializers run in
     * order.
     */
    private val b: Boolean = x0()

    // Walks up the chain of parent handles and reports whether any job on it returns true from I().
    private fun x0(): Boolean {
        var parentJob = (L() as? u_2)?.w() ?: return false
        while (true) {
            if (parentJob.I()) return true
            parentJob = (parentJob.L() as? u_2)?.w() ?: return false
        }
    }

    override fun I(): Boolean = b

    override fun J(): Boolean = true
}

package scanning

/**
 * The groups of the backwards scanning test of the capture flow.
 */
enum class BackwardsScanGroup(val groupName: String) {
    A_CONTROL("A_Control"),
    B_BACKWARDS_SCAN("B_BackwardsScan")
}

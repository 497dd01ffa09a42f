/*
 * Derives an account's stored number and whether the account pays.
 */
@file:JvmName("AccountKt")

package account2

/**
 * 商务版账号存为负值
 */
val Account2.userIdCompat: Int
    get() = if (isActive && isBusiness) -id else id

val Account2.isPayingUser: Boolean
    get() = level != ServiceLevel.BASIC

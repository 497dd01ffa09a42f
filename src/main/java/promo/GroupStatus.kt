package promo

/**
 * Each state maps to a fixed integer, 0 while the group is still being fetched.
 */
enum class GroupStatus(val status: Int) {
    // 未知, 也就是还在拉取活动组的状态
    EX_UNKNOWN(0),

    // 正常状态, 不是赢回/主推活动组的状态
    NORMAL(1),

    // 用户已获得赢回活动组资格的状态
    WIN_GROUP(2),

    // 用户来源不在赢回的投放活动组的状态
    NOT_AVAILABLE(3);
}

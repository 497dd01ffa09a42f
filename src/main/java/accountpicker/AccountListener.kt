package accountpicker

/**
 * The object graph of one account, as the account manager keeps it.
 */
interface AccountListener

/*
 * Carries two lists of string values together as one data-class value.
 */
package app.sync

data class ManageRevokeResult(
    val remoteNbsToWipe: List<String>,
    val nonLinkedNotebooks: List<String>
)

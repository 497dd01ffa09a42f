/*
 * Supplies the Builder used to create an AccountComponent for an account.
 */
package com.evernote.client

interface AccountComponentProvider {
    fun getBuilder(): AccountComponent.Builder
}

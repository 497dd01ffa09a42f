/*
 * Supplies a TemplateMenuHelper to whatever needs template menu decisions.
 */
package app.di

interface TemplateMenuProvider {
    fun getTemplateMenu(): TemplateMenuHelper
}

package com.evernote.markup.tool

/**
 * The markup tools under the name the markup screens are launched with; the tools themselves are
 * the drawing canvas's [daltetro.style.ToolType].
 */
typealias MarkupTool = daltetro.style.ToolType

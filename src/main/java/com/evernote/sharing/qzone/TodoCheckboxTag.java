/*
 * Note renderer that replaces the default checkbox output with an HTML input element. Each element
 * is named from a running to-do counter and marked checked when the source attributes say so.
 */
package com.evernote.sharing.qzone;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

import app.contact.DefaultNoteRenderer;
import app.contact.ResourceResolver;
import app.contact.ResourceStore;
import app.contact.XmlWriter;

public class TodoCheckboxTag extends DefaultNoteRenderer
{
    public TodoCheckboxTag(ResourceStore resourceStore,
            ResourceResolver resourceResolver)
    {
        super(resourceStore, resourceResolver);
    }

    @Override
    public void renderCheckbox(Writer writer, Map<String, String> attributes)
        throws IOException
    {
        XmlWriter xwriter = new XmlWriter(writer);
        xwriter.startTag("input");
        // The counter is read before it is incremented, so consecutive checkboxes in one rendering
        // get consecutive names.
        xwriter.writeStringAttribute("name", "todo-" + todoCount);
        xwriter.writeStringAttribute("type", "checkbox");
        todoCount++;
        // Only the exact string "true" checks the box. A missing attribute or "TRUE" leaves it
        // unchecked.
        if ("true".equals(attributes.get("checked")))
        {
            xwriter.writeStringAttribute("checked", "checked");
        }

        xwriter.endTag("input");
    }
}

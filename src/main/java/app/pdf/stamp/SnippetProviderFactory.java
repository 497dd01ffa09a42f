/*
 * Creates a snippet provider that splits the given document into sections.
 */
package app.pdf.stamp;

import com.evernote.skitchkit.models.DaltetroDomDocument;

public class SnippetProviderFactory {
    public SnippetProvider createProvider(DaltetroDomDocument document) {
        return new SnippetProviderImpl(document);
    }
}

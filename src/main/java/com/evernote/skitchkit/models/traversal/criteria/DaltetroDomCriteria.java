package com.evernote.skitchkit.models.traversal.criteria;

import com.evernote.skitchkit.models.DaltetroDomNode;

/**
 * A predicate over a document, fed node by node by DaltetroDomDocCriteriaTraverser.
 */
public interface DaltetroDomCriteria {
    public void checkNodeBasedOnCriteria(DaltetroDomNode node);

    public boolean isCriteriaMet();
}

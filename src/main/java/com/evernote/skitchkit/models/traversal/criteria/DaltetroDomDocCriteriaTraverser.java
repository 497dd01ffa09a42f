/*
 * Runs a list of criteria over every node of a tree and routes each node type to the same check.
 * The constructor starts the traversal right away, so the criteria have their answers once
 * construction returns. Each criterion then reports through isCriteriaMet. Signs are never passed
 * to the criteria. setCriteriaList after construction affects only later traverseNodes calls.
 */
package com.evernote.skitchkit.models.traversal.criteria;

import com.evernote.skitchkit.models.DaltetroDomArrow;
import com.evernote.skitchkit.models.DaltetroDomBitmap;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomPageNumber;
import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.evernote.skitchkit.models.DaltetroDomText;
import com.evernote.skitchkit.models.DaltetroDomVector;
import com.evernote.skitchkit.models.DaltetroDomWaterMark;
import com.evernote.skitchkit.models.traversal.DaltetroDomTraverser;
import com.evernote.skitchkit.signs.DaltetroDomSign;

import java.util.List;

/**
 * This traverser walks the daltetro dom, handing each visited node to the criteria list.
 * That way each node visited is checked against every criteria in the list.
 */
public class DaltetroDomDocCriteriaTraverser extends DaltetroDomTraverser{

    /**
     * Checked in list order for each visited node; a null list throws as soon as a node is
     * visited.
     */
    private List<DaltetroDomCriteria> mCriteraList;

    public DaltetroDomDocCriteriaTraverser(List<DaltetroDomCriteria> mCriteraList,
                                         DaltetroDomNode rootNode) {
        super();
        this.mCriteraList = mCriteraList;
        // Traversal happens inside the constructor, so the list must be complete before
        // construction.
        super.traverseNodes(rootNode);
    }

    private void checkCriteriaList(DaltetroDomNode node) {
        // Every criterion sees every node with no early exit, so a criterion that has already
        // failed still receives the later nodes.
        for (DaltetroDomCriteria criteria : mCriteraList) {
                criteria.checkNodeBasedOnCriteria(node);
        }
    }

    @Override
    public void execute(DaltetroDomNode node) {
        checkCriteriaList(node);
    }

    public List<DaltetroDomCriteria> getCriteriaList() {
        return mCriteraList;
    }

    public void setCriteriaList(List<DaltetroDomCriteria> mCriteraList) {
        this.mCriteraList = mCriteraList;
    }

    @Override
    public void execute(DaltetroDomVector vector) {
        checkCriteriaList(vector);
    }

    @Override
    public void execute(DaltetroDomArrow arrow) {
        checkCriteriaList(arrow);
    }

    @Override
    public void execute(DaltetroDomBitmap bitmap) {
        checkCriteriaList(bitmap);
    }

    @Override
    public void execute(DaltetroDomWaterMark watermark) {
        checkCriteriaList(watermark);
    }

    @Override
    public void execute(DaltetroDomPageNumber pageNumber) {
        checkCriteriaList(pageNumber);
    }

    @Override
    public void execute(DaltetroDomText daltetroDomText) {
        checkCriteriaList(daltetroDomText);
    }

    @Override
    public void execute(DaltetroDomStamp daltetroDomStamp) {
        checkCriteriaList(daltetroDomStamp);
    }

    @Override
    public void execute(DaltetroDomSign daltetroDomSign) {
    }


}

/*
 * Node holding page documents addressed by page number, with annotation checks and clearing across
 * all pages.
 */
package com.evernote.skitchkit.models;

public interface DaltetroMultipageDomDocument extends DaltetroDomNode {
  String TYPE = "MultiPageDocument";
  
  void addPage(DaltetroDomDocument document);

  void clearAnnotations();

  boolean containsAnnotations();

  int getNumberOfPages();

  DaltetroDomDocument getPage(int pageNumber);
}
